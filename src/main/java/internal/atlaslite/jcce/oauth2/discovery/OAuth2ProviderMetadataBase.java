/*
 * Stores authorization server metadata as a map from field name to value, kept as a String, a
 * Boolean or a List of strings, and answers reads of an absent field from the subclass's default
 * values. Subclasses supply defaults, field types, required fields and output order through the
 * four abstract methods. getHandler parses a JSON object into the map through load, validate
 * checks the stored map against the subclass tables, and toJson writes the map back in the
 * subclass's field order. The setters return the instance typed as T, so calls can be chained.
 */
package internal.atlaslite.jcce.oauth2.discovery;

import com.fasterxml.jackson.databind.JsonNode;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.value.JWJsonNodeValue;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Authorization server metadata (RFC 8414): typed fields, with defaults for absent ones.
 */
public abstract class OAuth2ProviderMetadataBase<T extends OAuth2ProviderMetadataBase<T>>
    implements HasFromJson, HasToJson {
  /** The type of a field's value. */
  public enum Type {
    /**
     * The kind of value validate expects for a field; FIELD_TYPES here uses only STRING and
     * COLLECTION, so BOOLEAN comes into play only through a subclass's table.
     */
    STRING, COLLECTION, BOOLEAN
  }

  /** A field value. */
  public interface MetadataValue<V> {
    /**
     * get returns this unwrapped value whenever a field has no stored value but has a default.
     */
    V getValue();
  }

  /** A string field value. */
  public static class StringValue implements MetadataValue<String> {
    private final String m_value;

    public StringValue(String value) {
      m_value = value;
    }

    @Override
    public String getValue() {
      return m_value;
    }
  }

  /** A boolean field value. */
  public static class BooleanValue implements MetadataValue<Boolean> {
    private final boolean m_value;

    public BooleanValue(boolean value) {
      m_value = value;
    }

    @Override
    public Boolean getValue() {
      return m_value;
    }
  }

  /** A field value that is a list of strings. */
  public static class CollectionValue implements MetadataValue<Collection<? extends String>> {
    private final List<String> m_value;

    public CollectionValue(Collection<? extends String> value) {
      // The collection is copied, so later changes to the caller's collection don't reach a shared
      // default.
      m_value = new ArrayList<>(value);
    }

    @Override
    public Collection<? extends String> getValue() {
      // A default list reaches getCollectionValue callers through this view, so they cannot change
      // the shared default.
      return Collections.unmodifiableList(m_value);
    }
  }

  /**
   * BooleanValue holds nothing but its flag, so one shared instance for each value is enough.
   */
  protected static final MetadataValue<Boolean> BOOLEAN_TRUE = new BooleanValue(true);
  protected static final MetadataValue<Boolean> BOOLEAN_FALSE = new BooleanValue(false);
  /**
   * The default auth method for the token, revocation and introspection endpoints.
   */
  private static final String BASIC = "client_secret_basic";
  /**
   * Example: metadata without grant_types_supported reads as [authorization_code, implicit]. A
   * field not listed here reads as null, an empty list or false, depending on the getter.
   */
  protected static final Map<? extends String, ? extends MetadataValue<?>> DEFAULT_VALUES =
      CollectionUtil.finalHashMap(
          CollectionUtil.newEntry("response_modes_supported",
                                  new CollectionValue(List.of("query", "fragment"))),
          CollectionUtil.newEntry("grant_types_supported",
                                  new CollectionValue(List.of("authorization_code", "implicit"))),
          CollectionUtil.newEntry("token_endpoint_auth_methods_supported",
                                  new CollectionValue(List.of(BASIC))),
          CollectionUtil.newEntry("revocation_endpoint_auth_methods_supported",
                                  new CollectionValue(List.of(BASIC))),
          CollectionUtil.newEntry("introspection_endpoint_auth_methods_supported",
                                  new CollectionValue(List.of(BASIC))));
  protected static final Map<? extends String, ? extends Type> FIELD_TYPES;
  /**
   * A field counts as present for validate if it is stored or has a default.
   */
  protected static final Collection<? extends String> REQUIRED_FIELDS =
      CollectionUtil.finalHashSet("issuer", "response_types_supported");

  static {
    Map<String, Type> types = new LinkedHashMap<>();
    for (String name : new String[] {"issuer", "authorization_endpoint", "token_endpoint",
        "jwks_uri", "registration_endpoint", "revocation_endpoint", "introspection_endpoint",
        "service_documentation", "op_policy_uri", "op_tos_uri"}) {
      types.put(name, Type.STRING);
    }
    for (String name : new String[] {"scopes_supported", "response_types_supported",
        "response_modes_supported", "grant_types_supported", "token_endpoint_auth_methods_supported",
        "token_endpoint_auth_signing_alg_values_supported", "ui_locales_supported",
        "revocation_endpoint_auth_methods_supported",
        "revocation_endpoint_auth_signing_alg_values_supported",
        "introspection_endpoint_auth_methods_supported",
        "introspection_endpoint_auth_signing_alg_values_supported",
        "code_challenge_methods_supported"}) {
      types.put(name, Type.COLLECTION);
    }
    // Wrapped as unmodifiable because the same table is shared by every instance.
    FIELD_TYPES = Collections.unmodifiableMap(types);
  }

  /**
   * Holds only fields that were set or loaded; defaults are never copied in, so toJson writes only
   * these. Null is never stored, because set removes the entry instead.
   */
  private final Map<String, Object> m_values = new LinkedHashMap<>();
  /**
   * Only exposed through isValidate; validate itself does not read it.
   */
  private final boolean m_validate;

  protected OAuth2ProviderMetadataBase(String issuer, boolean validate) {
    m_validate = validate;
    // A null issuer leaves the field absent, so a required "issuer" check fails until it is set.
    if (issuer != null) {
      m_values.put("issuer", issuer);
    }
  }

  protected OAuth2ProviderMetadataBase(T source, boolean validate) {
    m_validate = validate;
    // The cast reaches the source's private map. putAll copies the entries, but the list objects
    // are shared; the setters here replace lists rather than change them in place.
    m_values.putAll(((OAuth2ProviderMetadataBase<?>) source).m_values);
  }

  protected abstract Map<? extends String, ? extends MetadataValue<?>> getDefaultValues();

  protected abstract Map<? extends String, ? extends Type> getFieldTypes();

  protected abstract Collection<? extends String> getRequiredFields();

  /**
   * Maps a field name to its position in the output; toJson writes names missing from the map
   * last.
   */
  protected abstract Map<? extends String, ? extends Integer> getFieldOrder();

  protected boolean isValidate() {
    return m_validate;
  }

  private Object get(String name) {
    Object ret = m_values.get(name);
    // A stored value always wins over a default. Because null is never stored, a null result from
    // the map means the field is absent.
    if ((ret == null) && getDefaultValues().containsKey(name)) {
      ret = getDefaultValues().get(name).getValue();
    }
    return ret;
  }

  @SuppressWarnings("unchecked")
  private T set(String name, Object value) {
    // Removing on null makes "set to null" and "never set" the same state. The unchecked cast
    // holds as long as T is the concrete subclass.
    if (value == null) {
      m_values.remove(name);
    } else {
      m_values.put(name, value);
    }
    return (T) this;
  }

  public String getStringValue(String name) {
    Object value = get(name);
    // A value of another type, such as a boolean loaded under this name, gives null.
    return (value instanceof String) ? (String) value : null;
  }

  public T setStringValue(String name, String value) {
    return set(name, value);
  }

  /** The values of a list field; empty when absent. */
  @SuppressWarnings("unchecked")
  public Collection<? extends String> getCollectionValue(String name) {
    Object value = get(name);
    // An absent field with no default, or a field holding a string, gives an empty list.
    return (value instanceof Collection) ? (Collection<? extends String>) value
        : Collections.emptyList();
  }

  public T setCollectionValue(String name, Collection<? extends String> value) {
    return set(name, (value == null) ? null : new ArrayList<String>(value));
  }

  public T addToCollectionValue(String name, String value) {
    // Starts from the current value, default included. Example: with grant_types_supported absent,
    // adding "refresh_token" stores [authorization_code, implicit, refresh_token], so the default
    // becomes an explicit value.
    List<String> values = new ArrayList<>(getCollectionValue(name));
    values.add(value);
    return set(name, values);
  }

  public boolean getBooleanValue(String name) {
    // An absent field, or a value that is not a Boolean, reads as false.
    return Boolean.TRUE.equals(get(name));
  }

  public T setBooleanValue(String name, boolean value) {
    return set(name, value);
  }

  public String getIssuer() {
    return getStringValue("issuer");
  }

  public String getTokenEndpoint() {
    return getStringValue("token_endpoint");
  }

  public String getJwksUri() {
    return getStringValue("jwks_uri");
  }

  public String getRevocationEndpoint() {
    return getStringValue("revocation_endpoint");
  }

  public String getIntrospectionEndpoint() {
    return getStringValue("introspection_endpoint");
  }

  public Collection<? extends String> getTokenEndpointAuthMethodsSupported() {
    return getCollectionValue("token_endpoint_auth_methods_supported");
  }

  /** Checks that the required fields are there and each field has its type. */
  public void validate() throws ProviderMetadataValidationException {
    for (String name : getRequiredFields()) {
      // Uses get, so a field that has a default satisfies the requirement.
      if (get(name) == null) {
        throw new ProviderMetadataValidationException("Required field missing: " + name);
      }
    }
    // Only stored values are type-checked; a field with no entry in getFieldTypes passes whatever
    // its value.
    for (Map.Entry<String, Object> e : m_values.entrySet()) {
      Type type = getFieldTypes().get(e.getKey());
      Object value = e.getValue();
      // STRING needs a String, BOOLEAN a Boolean, any other type a Collection. Example:
      // "scopes_supported": "openid" is loaded as a string and fails with "scopes_supported: Must
      // be of type COLLECTION".
      if ((type != null) && !((type == Type.STRING) ? (value instanceof String)
          : (type == Type.BOOLEAN) ? (value instanceof Boolean) : (value instanceof Collection))) {
        throw new InvalidFieldValueException(e.getKey(), "Must be of type " + type);
      }
    }
  }

  /** Parses a metadata JSON object into this instance. */
  @Override
  public JSONHandler getHandler() {
    return new JWJsonNodeValue() {
      // Counts the objects and arrays currently open, so the top-level object can be told apart
      // from nested ones.
      private int m_depth;

      @Override
      public JSONHandler startObject() {
        m_depth++;
        return super.startObject();
      }

      @Override
      public JSONHandler startArray() {
        m_depth++;
        return super.startArray();
      }

      @Override
      public JSONHandler endArray() {
        m_depth--;
        return super.endArray();
      }

      @Override
      public JSONHandler endObject() {
        // super.endObject runs first so the tree is complete before it is read at depth zero.
        super.endObject();
        if (--m_depth == 0) {
          // Runs only when the outermost object closes, and loads each top-level field.
          getValue().getNode().fields().forEachRemaining(e -> load(e.getKey(), e.getValue()));
        }
        return this;
      }
    };
  }

  /**
   * Arrays become lists of each element's asText, and booleans stay Boolean. JSON null removes the
   * field, and any other node, numbers included, becomes its text (3 becomes "3"). A repeated name
   * overwrites the earlier value but keeps its original place, because the map keeps insertion
   * order.
   */
  private void load(String name, JsonNode node) {
    Object value;
    if (node.isArray()) {
      List<String> values = new ArrayList<>();
      node.forEach(next -> values.add(next.asText()));
      value = values;
    } else if (node.isBoolean()) {
      value = node.booleanValue();
    } else if (node.isNull()) {
      value = null;
    } else {
      value = node.asText();
    }
    set(name, value);
  }

  /** Writes the fields, in the field order. */
  @SuppressWarnings("unchecked")
  @Override
  public void toJson(JSONHandler handler) throws IOException {
    // Only stored fields are written, never defaults.
    List<String> names = new ArrayList<>(m_values.keySet());
    Map<String, Integer> order = (Map<String, Integer>) getFieldOrder();
    // List.sort is stable, so fields with no position keep their insertion order after the ordered
    // ones. Example: with order {issuer: 0}, stored names [x, issuer] are written as issuer, x.
    names.sort(Comparator.comparing(n -> order.getOrDefault(n, Integer.MAX_VALUE)));
    handler.startObject();
    for (String name : names) {
      Object value = m_values.get(name);
      handler.name(name);
      if (value instanceof Collection) {
        handler.startArray();
        for (Object next : (Collection<?>) value) {
          // Each element is written as a string through toString.
          handler.stringValue(next.toString());
        }
        handler.endArray();
      } else if (value instanceof Boolean) {
        handler.booleanValue((Boolean) value);
      } else {
        // Strings, and any other type, are written through toString.
        handler.stringValue(value.toString());
      }
    }
    handler.endObject();
  }
}
