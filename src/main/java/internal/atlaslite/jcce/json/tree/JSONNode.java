/*
 * Wraps a Jackson tree node and replays it as JSONHandler events by walking it recursively, so a
 * serializer or a parsing handler such as a body's can consume it. Equality and hash code come
 * from the wrapped node. toString gives the node's compact JSON text through a shared
 * ObjectMapper.
 */
package internal.atlaslite.jcce.json.tree;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Any JSON value, held as a tree (a Jackson node).
 */
public class JSONNode implements HasToJson {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private final JsonNode m_node;

  public JSONNode(JsonNode node) {
    m_node = node;
  }

  public JsonNode getNode() {
    return m_node;
  }

  @Override
  public void toJson(JSONHandler handler) throws IOException {
    write(handler, m_node);
  }

  private static void write(JSONHandler h, JsonNode n) throws IOException {
    if (n.isObject()) {
      h.startObject();
      for (Iterator<Map.Entry<String, JsonNode>> it = n.fields(); it.hasNext(); ) {
        Map.Entry<String, JsonNode> e = it.next();
        h.name(e.getKey());
        write(h, e.getValue());
      }
      h.endObject();
    } else if (n.isArray()) {
      h.startArray();
      for (JsonNode next : n) {
        write(h, next);
      }
      h.endArray();
    } else if (n.isNumber()) {
      // Numbers pass as their text form, the same shape the parser sends for number tokens.
      h.numberValue(n.asText());
    } else if (n.isBoolean()) {
      h.booleanValue(n.booleanValue());
    } else if (n.isNull()) {
      h.nullValue();
    } else {
      // Every node type not matched above ends here and is written as a string from its asText
      // form.
      h.stringValue(n.asText());
    }
  }

  /** The JSON text of the node. */
  @Override
  public String toString() {
    try {
      return MAPPER.writeValueAsString(m_node);
    } catch (IOException ex) {
      // If Jackson fails, the node's own toString is used, so this method does not propagate the
      // write error.
      return m_node.toString();
    }
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof JSONNode) && m_node.equals(((JSONNode) obj).m_node);
  }

  @Override
  public int hashCode() {
    return m_node.hashCode();
  }
}
