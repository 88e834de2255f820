/*
 * Describes a factory for JSON web bodies. It holds a per-name registry of value factories that
 * bodies consult when setting and parsing values, and flags for immutability and validation. It
 * also reports the JSON indent as an IndentSource, which a JSONSerializer can take through
 * setIndent.
 */
package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Makes JSON web bodies; knows the value factory of each named value.
 */
public interface JWBodyFactory<T extends JWBody> extends JSONSerializer.IndentSource {
  boolean isImmutable();

  boolean isValidate();

  void setValidate(boolean validate);

  void setJsonIndent(int indent);

  JWValueFactory<?> getValueFactory(String valueName);

  void registerValueFactory(String valueName, JWValueFactory<?> valueFactory);

  T newInstance();

  T newInstance(Reader jsonReader) throws JWValidationException, JSONParseException;

  default T newInstance(InputStream json) throws JWValidationException, JSONParseException {
    // Byte input is decoded as UTF-8 before it reaches the Reader-based newInstance.
    return newInstance(new InputStreamReader(json, StringUtil.UTF_8));
  }
}
