/*
 * Declares how JWE objects are made, either blank or from a compact serialization, along with the
 * switches that decide whether parsing decrypts and validates. The Reader variant throws by
 * default, so only the compact text form can be read through this interface unless an
 * implementation overrides it.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.JWValidationException;

import java.io.Reader;

/**
 * Makes JWE objects: new ones, or parsed (and decrypted) from their compact serialization.
 */
public interface JWEFactory<H extends JWEHeader, R extends JWERecipient<H>, T>
    extends JSONSerializer.IndentSource {
  JWEHeaderFactory<H> getHeaderFactory();

  boolean isImmutable();

  boolean isValidate();

  void setValidate(boolean validate);

  boolean isDecrypt();

  void setDecrypt(boolean decrypt);

  boolean isLikelyCompactSerialization(String data);

  T newInstance();

  /**
   * In AbstractJWEFactory, the algorithm validator, key selector and critical-parameter handler
   * are consulted only when decryption is on.
   */
  T newInstance(String data, JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
                HasCriticalParameterHandler criticalHandler)
      throws JWValidationException, JSONParseException;

  /** The JWE JSON serialization is not read. */
  default T newInstance(Reader reader, JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
                        HasCriticalParameterHandler criticalHandler)
      throws JWValidationException, JSONParseException {
    // Always throws, whatever the arguments.
    throw new UnsupportedOperationException("The JWE JSON serialization is not supported");
  }
}
