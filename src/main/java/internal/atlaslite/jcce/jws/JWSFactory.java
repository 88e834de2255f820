/*
 * Declares how JWS objects are made: empty through newInstance(), or read from a compact string
 * and checked with an alg validator, key selector and critical-parameter handler. The validate and
 * verify flags decide which checks that read runs, and the setters may throw on immutable
 * factories, as AbstractJWSFactory does. The Reader form has a default that always throws
 * UnsupportedOperationException, so JSON input is read only where an implementation overrides it.
 */
package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.JWValidationException;

import java.io.Reader;

/**
 * Makes JWS objects: new ones, or parsed (and verified) from their compact serialization.
 */
public interface JWSFactory<H extends JWSHeader, S extends JWSignature<H>, T>
    extends JSONSerializer.IndentSource {
  JWSHeaderFactory<H> getHeaderFactory();

  boolean isImmutable();

  boolean isValidate();

  void setValidate(boolean validate);

  boolean isVerify();

  void setVerify(boolean verify);

  boolean isLikelyCompactSerialization(String data);

  T newInstance();

  T newInstance(String data, JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
                HasCriticalParameterHandler criticalHandler)
      throws JWValidationException, JSONParseException;

  /** The JWS JSON serialization is not read. */
  default T newInstance(Reader reader, JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
                        HasCriticalParameterHandler criticalHandler)
      throws JWValidationException, JSONParseException {
    throw new UnsupportedOperationException("The JWS JSON serialization is not supported");
  }
}
