/*
 * Pairs a JWS header with the JWS it belongs to, and holds the package-level sign and verify
 * routines that AbstractJWS and AbstractJWSFactory call. Both routines parse the encoded header
 * with nimbus-jose-jwt and choose a signer or verifier from the key's Java type. They run it over
 * the US-ASCII bytes of the signing input. Parse and crypto errors from the library become
 * JWValidationException.
 */
package internal.atlaslite.jcce.jws;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.util.Base64URL;

import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.Key;
import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.Set;
import javax.crypto.SecretKey;

/**
 * A signature of a JWS: signs and checks its signing input (nimbus-jose-jwt does the crypto).
 */
public abstract class AbstractJWSignature<H extends JWSHeader> implements JWSignature<H> {
  private final H m_header;
  private final AbstractJWS<H, ?, ?> m_jws;

  protected AbstractJWSignature(H header, AbstractJWS<H, ?, ?> jws) {
    m_header = header;
    m_jws = jws;
  }

  @Override
  public H getHeader() {
    return m_header;
  }

  protected AbstractJWS<H, ?, ?> getJWS() {
    return m_jws;
  }

  /** Signs "header.payload" (encoded header given) with the key; empty for "none". */
  static String sign(String encodedHeader, String signingInput, Key key)
      throws JWValidationException {
    try {
      // A header that parses as unsecured gets an empty signature, so the compact form ends with a
      // dot.
      if (com.nimbusds.jose.Header.parse(new Base64URL(encodedHeader))
          instanceof com.nimbusds.jose.PlainHeader) {
        return "";
      }
      com.nimbusds.jose.JWSHeader header =
          com.nimbusds.jose.JWSHeader.parse(new Base64URL(encodedHeader));
      // Order matters: EC private keys are tested before the general PrivateKey branch, which
      // would otherwise give them to the RSA signer. A public or null key gets no signer.
      JWSSigner signer = (key instanceof SecretKey) ? new MACSigner((SecretKey) key)
          : (key instanceof ECPrivateKey) ? new ECDSASigner((ECPrivateKey) key)
          : (key instanceof PrivateKey) ? new RSASSASigner((PrivateKey) key) : null;
      if (signer == null) {
        // This IllegalStateException is not caught below, so it reaches callers unwrapped.
        throw new IllegalStateException("No signing key for " + header.getAlgorithm());
      }
      return signer.sign(header, signingInput.getBytes(StringUtil.US_ASCII)).toString();
    } catch (ParseException | JOSEException ex) {
      throw new JWValidationException("Unable to sign: " + ex.getMessage(), ex);
    }
  }

  /** Checks the signature of "header.payload"; critical parameters given are understood. */
  static void verify(String encodedHeader, String signingInput, String signature, Key key,
                     Set<String> critical) throws JWValidationException {
    try {
      com.nimbusds.jose.JWSHeader header =
          com.nimbusds.jose.JWSHeader.parse(new Base64URL(encodedHeader));
      // Only a secret, EC public or RSA public key gets a verifier; any other key, including a
      // private one, is reported as an invalid signature. The critical names passed in are treated
      // as understood.
      JWSVerifier verifier = (key instanceof SecretKey) ? new MACVerifier((SecretKey) key, critical)
          : (key instanceof ECPublicKey) ? new ECDSAVerifier((ECPublicKey) key, critical)
          : (key instanceof RSAPublicKey) ? new RSASSAVerifier((RSAPublicKey) key, critical) : null;
      if ((verifier == null) || !verifier.verify(header,
          signingInput.getBytes(StringUtil.US_ASCII), new Base64URL(signature))) {
        throw new JWValidationException("Invalid signature");
      }
    } catch (ParseException | JOSEException ex) {
      throw new JWValidationException("Unable to verify signature: " + ex.getMessage(), ex);
    }
  }
}
