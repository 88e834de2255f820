/*
 * Holds a JSON object as an insertion-ordered map from member name to typed JWValue, with typed
 * getters and setters over it. A change counter goes up on every set and on every removal that
 * takes something out. Setters ask the factory for a value factory registered under the name and
 * use it when the value fits its type; otherwise they use a generic wrapper of the given kind.
 * Parsing runs through BodyHandler: each top-level name picks a new value from the factory, or a
 * JSON tree value when none is registered. Nested events are forwarded to that value until it
 * completes.
 */
package internal.atlaslite.jcce.jw;

import com.fasterxml.jackson.databind.JsonNode;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.value.JWArrayOfCertificatesValue;
import internal.atlaslite.jcce.jw.value.JWArrayOfStringsValue;
import internal.atlaslite.jcce.jw.value.JWBooleanValue;
import internal.atlaslite.jcce.jw.value.JWByteArrayValue;
import internal.atlaslite.jcce.jw.value.JWCustomValueFactory;
import internal.atlaslite.jcce.jw.value.JWJsonNodeValue;
import internal.atlaslite.jcce.jw.value.JWKeyValue;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON object of named, typed values. Values whose name the factory knows get that type;
 * others are kept as JSON trees.
 */
public abstract class AbstractJWBody<B extends JWBody, F extends JWBodyFactory<?>> implements JWBody {
  private final F m_factory;
  private final Map<String, JWValue<?>> m_values = new LinkedHashMap<>();
  /**
   * Counts every put, even one that stores an equal value again, and every removal that took
   * something out.
   */
  private int m_changeNumber;

  protected AbstractJWBody(F factory) {
    m_factory = factory;
  }

  protected F getFactory() {
    return m_factory;
  }

  protected Map<String, JWValue<?>> getValues() {
    return m_values;
  }

  @Override
  public int getChangeNumber() {
    return m_changeNumber;
  }

  @Override
  public Collection<? extends String> getValueNames() {
    // A read-only view: it follows later changes to the map, but the map cannot be changed through
    // it.
    return Collections.unmodifiableSet(m_values.keySet());
  }

  @Override
  public void clearValue(String name) {
    // Clearing an absent name changes nothing, so the counter moves only when a member went away.
    if (m_values.remove(name) != null) {
      m_changeNumber++;
    }
  }

  @Override
  public void setJWValue(String name, JWValue<?> value) {
    if (value == null) {
      clearValue(name);
    } else {
      m_values.put(name, value);
      m_changeNumber++;
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <V> JWValue<V> getJWValue(String name, Class<? extends V> type) {
    JWValue<?> value = m_values.get(name);
    // The value's declared class is checked against the requested type, so a mismatch gives null
    // instead of a later cast error. Example: asking for String.class on a value whose class is
    // Long returns null. A null type skips the check.
    if ((value != null) && (type != null) && !type.isAssignableFrom(value.getValueClass())) {
      return null;
    }
    return (JWValue<V>) value;
  }

  /** A value for the name: of the registered type where it fits, else the given one. */
  @SuppressWarnings("unchecked")
  protected <V> void setValue(String name, V value, JWValue<?> fallback) {
    if (value == null) {
      clearValue(name);
      return;
    }
    // The unchecked cast is guarded by isInstance: the registered factory is used only when the
    // value is an instance of its value class. Otherwise the caller's fallback wrapper is stored,
    // for example when a string is set under a name registered for another type.
    JWValueFactory<Object> factory = (JWValueFactory<Object>) getFactory().getValueFactory(name);
    setJWValue(name, ((factory != null) && factory.getValueClass().isInstance(value))
        ? factory.newValue(value) : fallback);
  }

  private Object getRaw(String name) {
    JWValue<?> value = m_values.get(name);
    // Returns the unwrapped Java object, so the typed getters below can test its class.
    return (value == null) ? null : value.getValue();
  }

  @Override
  public String getStringValue(String name) {
    JWValue<?> value = m_values.get(name);
    return (value == null) ? null : value.getValueAsString();
  }

  @Override
  public void setStringValue(String name, String value) {
    setValue(name, value, new JWValue.Scalar<>(value, String.class));
  }

  @Override
  public boolean getBooleanValue(String name, boolean defaultValue) {
    Object raw = getRaw(name);
    // A stored Boolean comes back directly. Otherwise the string form is parsed, so only "true" in
    // any case is true, and a missing member gives the default.
    if (raw instanceof Boolean) {
      return (Boolean) raw;
    }
    String s = getStringValue(name);
    return (s == null) ? defaultValue : Boolean.parseBoolean(s);
  }

  @Override
  public void setBooleanValue(String name, boolean value) {
    setValue(name, value, new JWBooleanValue(value));
  }

  @Override
  public long getLongValue(String name, long defaultValue) {
    Object raw = getRaw(name);
    // Numbers held directly, or as a numeric JSON tree from an unregistered member, are read as
    // long with truncation (1.9 gives 1). A string such as "42" is not converted and gives the
    // default.
    if (raw instanceof Number) {
      return ((Number) raw).longValue();
    }
    if ((raw instanceof JSONNode) && ((JSONNode) raw).getNode().isNumber()) {
      return ((JSONNode) raw).getNode().asLong();
    }
    return defaultValue;
  }

  @Override
  public void setLongValue(String name, long value) {
    setValue(name, value, new JWValue.Scalar<>(value, Long.class));
  }

  @Override
  public JWKey getJWKeyValue(String name) {
    Object raw = getRaw(name);
    return (raw instanceof JWKey) ? (JWKey) raw : null;
  }

  @Override
  public void setJWKeyValue(String name, JWKey jwk) {
    setValue(name, jwk, new JWKeyValue(jwk));
  }

  @Override
  public byte[] getByteArrayValue(String name) {
    Object raw = getRaw(name);
    if (raw instanceof byte[]) {
      return (byte[]) raw;
    }
    String s = getStringValue(name);
    // A value not held as bytes, such as a string parsed into an unregistered member, is taken as
    // Base64url text and decoded.
    return (s == null) ? null : Base64Url.decode(s);
  }

  @Override
  public void setByteArrayValue(String name, byte[] value) {
    setValue(name, value, new JWByteArrayValue(value));
  }

  @Override
  public MediaType getMediaTypeValue(String name) {
    return MediaType.fromContentType(getStringValue(name));
  }

  @Override
  public void setMediaTypeValue(String name, MediaType mediaType) {
    setStringValue(name, (mediaType == null) ? null : mediaType.toContentType());
  }

  @Override
  public String getRawMediaTypeValue(String name) {
    return getStringValue(name);
  }

  @Override
  public void setRawMediaTypeValue(String name, String value) {
    setStringValue(name, value);
  }

  /** Strings of an array value; a single string is an array of one; none: empty. */
  @SuppressWarnings("unchecked")
  @Override
  public Collection<? extends String> getArrayOfStringsValue(String name) {
    Object raw = getRaw(name);
    // The checks run in order: a typed collection, then a parsed JSON tree, then any other object
    // as one string. Example: a tree ["a",1] gives "a" and "1", because asText turns the number
    // into text.
    if (raw instanceof Collection) {
      return (Collection<? extends String>) raw;
    }
    if (raw instanceof JSONNode) {
      JsonNode node = ((JSONNode) raw).getNode();
      List<String> ret = new ArrayList<>();
      if (node.isArray()) {
        node.forEach(next -> ret.add(next.asText()));
      } else {
        ret.add(node.asText());
      }
      return ret;
    }
    return (raw == null) ? Collections.emptyList() : Collections.singletonList(raw.toString());
  }

  @Override
  public void setArrayOfStringsValue(String name, Collection<? extends String> values) {
    setValue(name, values, new JWArrayOfStringsValue(values));
  }

  @Override
  public void addToArrayOfStringsValue(String name, String value) {
    // Copies into a new list first, because the current collection may be an immutable empty or
    // single-element list. The whole array is then stored again, which also raises the change
    // counter.
    Collection<String> values = new ArrayList<>(getArrayOfStringsValue(name));
    values.add(value);
    setArrayOfStringsValue(name, values);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Collection<? extends X509Certificate> getArrayOfCertificatesValue(String name) {
    Object raw = getRaw(name);
    // Only a value held as a collection counts. Nothing is converted, and a missing member gives
    // null, not an empty collection.
    return (raw instanceof Collection) ? (Collection<? extends X509Certificate>) raw : null;
  }

  @Override
  public void setArrayOfCertificatesValue(String name,
                                          Collection<? extends X509Certificate> certificates) {
    setValue(name, certificates, new JWArrayOfCertificatesValue(certificates));
  }

  @Override
  public <V extends HasToJson & HasFromJson> V getCustomValue(String name,
                                                               Class<? extends V> valueClass) {
    Object raw = getRaw(name);
    return valueClass.isInstance(raw) ? valueClass.cast(raw) : null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <V extends HasToJson & HasFromJson> void setCustomValue(String name, V value) {
    // Custom values skip the name registry: the value factory is found from the value's runtime
    // class.
    setJWValue(name, (value == null) ? null
        : JWCustomValueFactory.getInstance((Class<V>) value.getClass()).newValue(value));
  }

  @Override
  public JSONNode getGenericValue(String name) {
    Object raw = getRaw(name);
    return (raw instanceof JSONNode) ? (JSONNode) raw : null;
  }

  @Override
  public void setGenericValue(String name, JSONNode value) {
    setJWValue(name, (value == null) ? null : new JWJsonNodeValue(value));
  }

  @Override
  public String getValueAsString(String name) {
    return getStringValue(name);
  }

  @Override
  public void validate() throws JWValidationException {
  }

  @Override
  public void toJson(JSONHandler handler) throws IOException {
    handler.startObject();
    // Map order is insertion order, so members come out in the order first set or parsed.
    // Replacing a value keeps its position.
    for (Map.Entry<String, JWValue<?>> e : m_values.entrySet()) {
      handler.name(e.getKey());
      e.getValue().toJson(handler);
    }
    handler.endObject();
  }

  @Override
  public StringBuilder buildString(StringBuilder sb, int indent) {
    StringUtil.toStringSimpleClass(sb, this, indent);
    for (Map.Entry<String, JWValue<?>> e : m_values.entrySet()) {
      StringUtil.toString(sb, e.getKey(), e.getValue(), indent + 1);
    }
    return sb;
  }

  @Override
  public String toString() {
    return buildString(new StringBuilder(), 0).toString();
  }

  /** Parses a JSON object into this body's values. */
  @Override
  public JSONHandler getHandler() {
    return new BodyHandler();
  }

  /**
   * Tracks nesting depth: 0 outside the body and 1 directly inside it. Each member value receives
   * every event from its start to its end. When the depth is back at 1 after a value event, the
   * member is complete and is stored.
   */
  private class BodyHandler implements JSONHandler {
    private int m_depth;
    private String m_name;
    private JWValue<?> m_current;

    private JSONHandler value() throws IOException {
      if (m_current == null) {
        // Reached when a value event arrives with no member in progress, such as a top-level array
        // or scalar where an object was expected. The validation error is wrapped so JSONParser
        // can unwrap it.
        throw new ParsingValidationException(new JWValidationException("A JSON object is expected"));
      }
      return m_current;
    }

    private JSONHandler finishIfDone() {
      // Example: for {"a":[1,2]}, the name at depth 1 creates the value and startArray raises the
      // depth to 2. The numbers leave it at 2, and endArray drops it to 1, so the array is stored
      // then. A scalar member is stored at once, because its event leaves the depth at 1.
      if (m_depth == 1) {
        setJWValue(m_name, m_current);
        m_current = null;
      }
      return this;
    }

    @Override
    public JSONHandler startObject() throws IOException {
      // The body's own opening brace is consumed here and not forwarded. An object opening at
      // depth 1 or deeper goes to the current value.
      if (m_depth++ == 0) {
        return this;
      }
      value().startObject();
      return this;
    }

    @Override
    public JSONHandler endObject() throws IOException {
      // Closing the body itself, back to depth 0, forwards nothing. An object that closes back to
      // depth 1 completes its member.
      if (--m_depth == 0) {
        return this;
      }
      value().endObject();
      return finishIfDone();
    }

    @Override
    public JSONHandler startArray() throws IOException {
      // The event is forwarded before the depth changes, so an array at the top level fails in
      // value() instead of being counted.
      value().startArray();
      m_depth++;
      return this;
    }

    @Override
    public JSONHandler endArray() throws IOException {
      value().endArray();
      m_depth--;
      return finishIfDone();
    }

    @Override
    public JSONHandler name(String name) throws IOException {
      // Only names at depth 1 start a member; deeper names belong to an object inside the current
      // value. A repeated top-level name replaces the earlier member when stored, because
      // setJWValue puts into the map.
      if (m_depth == 1) {
        m_name = name;
        JWValueFactory<?> factory = getFactory().getValueFactory(name);
        // The factory's value type parses the member. Without a registered factory, a JSON tree
        // value keeps whatever arrives.
        m_current = (factory != null) ? factory.newValue() : new JWJsonNodeValue();
        return this;
      }
      value().name(name);
      return this;
    }

    @Override
    public JSONHandler stringValue(String value) throws IOException {
      value().stringValue(value);
      return finishIfDone();
    }

    @Override
    public JSONHandler numberValue(String value) throws IOException {
      value().numberValue(value);
      return finishIfDone();
    }

    @Override
    public JSONHandler booleanValue(boolean value) throws IOException {
      value().booleanValue(value);
      return finishIfDone();
    }

    @Override
    public JSONHandler nullValue() throws IOException {
      value().nullValue();
      return finishIfDone();
    }
  }
}
