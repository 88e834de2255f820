/*
 * Converts a client's additional authorization parameters, kept per grant type, to and from JSON.
 * toJson writes one object member for each grant type that has parameters. As a JSONHandler it
 * accepts only an object of such members, each holding an object of scalar values, and tracks the
 * nesting, the current grant type and the current name across callbacks. Reading a grant-type
 * member first clears that type's stored parameters, so parsed values replace the old ones.
 * Arrays, nulls, unknown members and deeper objects raise a ParsingValidationException.
 */
package internal.atlaslite.jcce.oauth2.client;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.JWValidationException;

import java.io.IOException;
import java.util.Map;

/**
 * A client's additional authorization parameters as JSON: one member per grant type
 * ("allAuthParams", "codeAuthParams", ...), each an object of name/value strings.
 */
class AdditionalAuthParams implements JSONHandler, HasToJson {
  private final OAuth2ClientBase<?> m_client;
  /**
   * 1 inside the outer object and 2 inside a grant type's object.
   */
  private int m_depth;
  private GrantType m_type;
  private String m_name;

  AdditionalAuthParams(OAuth2ClientBase<?> client) {
    m_client = client;
  }

  /**
   * EXTENSION gives "extAuthParams"; any other constant gives its lower-cased name plus
   * "AuthParams", so a constant named CODE would give "codeAuthParams".
   */
  private static String memberName(GrantType type) {
    return ((type == GrantType.EXTENSION) ? "ext" : type.name().toLowerCase()) + "AuthParams";
  }

  /**
   * Always throws; the return type lets callers write "return refuse(...)".
   */
  private JSONHandler refuse(String what) throws IOException {
    throw new ParsingValidationException(new JWValidationException(
        "Unexpected " + what + " in additional auth parameters"));
  }

  @Override
  public void toJson(JSONHandler handler) throws IOException {
    handler.startObject();
    for (GrantType type : GrantType.values()) {
      // Grant types without parameters are left out, so a client with none writes "{}".
      if (!m_client.getAdditionalAuthParams(type).isEmpty()) {
        handler.name(memberName(type)).startObject();
        for (Map.Entry<? extends String, ? extends String> e : m_client.getAdditionalAuthParams(type)) {
          handler.name(e.getKey()).stringValue(e.getValue());
        }
        handler.endObject();
      }
    }
    handler.endObject();
  }

  @Override
  public JSONHandler startObject() throws IOException {
    // Allows the outer object (depth 1) and one object per grant type (depth 2); a third level is
    // refused.
    return (++m_depth <= 2) ? this : refuse("object");
  }

  @Override
  public JSONHandler endObject() {
    m_depth--;
    return this;
  }

  @Override
  public JSONHandler startArray() throws IOException {
    return refuse("array");
  }

  @Override
  public JSONHandler endArray() throws IOException {
    return refuse("array");
  }

  @Override
  public JSONHandler name(String name) throws IOException {
    // At depth 1 a name must be a grant-type member; at deeper levels it is a parameter name kept
    // for the next value.
    if (m_depth == 1) {
      for (GrantType type : GrantType.values()) {
        if (memberName(type).equals(name)) {
          m_type = type;
          // Clearing here makes a member in the JSON replace that type's existing parameters;
          // grant types absent from the JSON keep theirs.
          m_client.setAdditionalAuthParams(type, (Map<String, String>) null);
          return this;
        }
      }
      return refuse("member " + name);
    }
    m_name = name;
    return this;
  }

  @Override
  public JSONHandler stringValue(String value) throws IOException {
    // Values are accepted only inside a grant type's object; a scalar directly in the outer object
    // is refused.
    if (m_depth != 2) {
      return refuse("string");
    }
    m_client.addAdditionalAuthParam(m_type, m_name, value);
    return this;
  }

  @Override
  public JSONHandler numberValue(String value) throws IOException {
    // Numbers are stored as their text, e.g. 30 becomes "30".
    return stringValue(value);
  }

  @Override
  public JSONHandler booleanValue(boolean value) throws IOException {
    // Booleans are stored as "true" or "false".
    return stringValue(Boolean.toString(value));
  }

  @Override
  public JSONHandler nullValue() throws IOException {
    return refuse("null");
  }
}
