/*
 * Builds a Jackson tree from a stream of JSON events and wraps it as the value. Each start event
 * attaches a new container to the current parent and pushes it, and each end event pops it. A
 * scalar attaches to the top container under the last member name, or becomes the whole value when
 * nothing is open. Because every kind of event is accepted, this handler overrides each refusal of
 * the base class.
 */
package internal.atlaslite.jcce.jw.value;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.tree.JSONNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Any JSON value, kept as a tree. Used for values without a registered type.
 */
public class JWJsonNodeValue extends JWValue<JSONNode> {
  private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
  /**
   * Containers still open, innermost on top; when it is empty, the next node added becomes the
   * root.
   */
  private final Deque<JsonNode> m_open = new ArrayDeque<>();
  /**
   * Last member name seen; the next node added into an object is stored under it.
   */
  private String m_name;

  public JWJsonNodeValue(JSONNode value) {
    super(value);
  }

  public JWJsonNodeValue() {
    this(null);
  }

  @Override
  public Class<? extends JSONNode> getValueClass() {
    return JSONNode.class;
  }

  /** The text of a string value, else the JSON text. */
  @Override
  public String getValueAsString() {
    // Scalar nodes give their bare text, so a JSON string "ab" yields ab without quotes; objects
    // and arrays give their JSON form.
    return (getValue() == null) ? null
        : getValue().getNode().isValueNode() ? getValue().getNode().asText() : getValue().toString();
  }

  @Override
  public void toJson(JSONHandler handler) throws IOException {
    if (getValue() == null) {
      handler.nullValue();
    } else {
      getValue().toJson(handler);
    }
  }

  private JSONHandler add(JsonNode node) {
    JsonNode parent = m_open.peek();
    // With nothing open, the node replaces the whole value, so parsing a second document through
    // the same handler starts over.
    if (parent == null) {
      setValue(new JSONNode(node));
    } else if (parent.isArray()) {
      ((ArrayNode) parent).add(node);
    } else {
      ((ObjectNode) parent).set(m_name, node);
    }
    return this;
  }

  @Override
  public JSONHandler startObject() {
    ObjectNode node = NODES.objectNode();
    // The container is attached before it is pushed, so it lands in its parent and not inside
    // itself.
    add(node);
    m_open.push(node);
    return this;
  }

  @Override
  public JSONHandler startArray() {
    ArrayNode node = NODES.arrayNode();
    add(node);
    m_open.push(node);
    return this;
  }

  @Override
  public JSONHandler endObject() {
    m_open.pop();
    return this;
  }

  @Override
  public JSONHandler endArray() {
    m_open.pop();
    return this;
  }

  @Override
  public JSONHandler name(String name) {
    m_name = name;
    return this;
  }

  @Override
  public JSONHandler stringValue(String value) {
    return add(NODES.textNode(value));
  }

  @Override
  public JSONHandler numberValue(String value) {
    BigDecimal number = new BigDecimal(value);
    // Integral numbers become big-integer nodes, so "1e2" has scale -2 and becomes 100. "1.50" has
    // scale 2 and stays the decimal 1.50.
    return add((number.scale() <= 0) ? NODES.numberNode(number.toBigIntegerExact())
        : NODES.numberNode(number));
  }

  @Override
  public JSONHandler booleanValue(boolean value) {
    return add(NODES.booleanNode(value));
  }

  @Override
  public JSONHandler nullValue() {
    // Unlike the base class, null is kept as a null node, so a null inside an object or array is
    // not lost. At the top level the value becomes a tree holding a single null rather than null
    // itself.
    return add(NODES.nullNode());
  }
}
