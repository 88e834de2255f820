/*
 * Holds a JWS as a list of signatures plus a payload kept by subclasses, and produces its compact
 * and flattened JSON serializations. The header used everywhere is the one on the first signature.
 * If the list is empty, getSignature creates and stores that signature on demand.
 * setSigningParameters stores the algorithm and key and writes the algorithm into that header.
 * getCompactSerialization reapplies the algorithm, encodes the header and payload, and hands
 * signing to AbstractJWSignature.sign; toJson splits that compact form.
 */
package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.JOSE;
import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A JWS (RFC 7515): a payload with signatures. Compact serialization signs with the key set by
 * setSigningParameters.
 */
public abstract class AbstractJWS<H extends JWSHeader, S extends JWSignature<H>, T>
    implements JOSE<H> {
  private final JWSFactory<H, S, T> m_factory;
  private final List<S> m_signatures = new ArrayList<>();
  private String m_signingAlg;
  private Key m_signingKey;

  protected AbstractJWS(JWSFactory<H, S, T> factory) {
    m_factory = factory;
  }

  protected JWSFactory<H, S, T> getFactory() {
    return m_factory;
  }

  @Override
  public JOSEType getJOSEType() {
    return JOSEType.SIGNED;
  }

  public List<S> getSignatures() {
    return Collections.unmodifiableList(m_signatures);
  }

  public S getSignature() {
    // On an empty JWS this adds a signature as a side effect, so later calls return that same
    // first entry.
    return m_signatures.isEmpty() ? newSignature() : m_signatures.get(0);
  }

  public S newSignature() {
    return addSignature(getFactory().getHeaderFactory().newInstance());
  }

  /** Adds a signature with the given header. */
  protected S addSignature(H header) {
    S signature = newSignature(header);
    m_signatures.add(signature);
    return signature;
  }

  protected abstract S newSignature(H header);

  @Override
  public H getHeader() {
    return getSignature().getHeader();
  }

  public abstract byte[] getRawPayload() throws JWValidationException;

  public abstract void setRawPayload(byte[] data) throws JWValidationException;

  public abstract int getPayloadChangeNumber();

  /** The algorithm and key to sign with. */
  public void setSigningParameters(String alg, Key key) {
    m_signingAlg = alg;
    m_signingKey = key;
    // Also writes the algorithm into the current header, which creates the first signature if
    // there is none yet.
    getHeader().setAlgorithm(alg);
  }

  public String getCompactSerialization()
      throws IllegalStateException, IOException, JWValidationException {
    H header = getHeader();
    // Restores the stored algorithm in case the header's alg was changed after
    // setSigningParameters; without stored parameters the header's own alg is used.
    if (m_signingAlg != null) {
      header.setAlgorithm(m_signingAlg);
    }
    if (!StringUtil.isDefined(header.getAlgorithm())) {
      throw new IllegalStateException("No signing algorithm has been set");
    }
    String encodedHeader = Base64Url.encode(StringUtil.toUTF8Bytes(JSONUtils.toString(header)));
    // The encoded header is also passed on its own so sign can read the alg from it; the key stays
    // null if setSigningParameters was never called.
    String input = encodedHeader + "." + Base64Url.encode(getRawPayload());
    return input + "." + AbstractJWSignature.sign(encodedHeader, input, m_signingKey);
  }

  /** Checks the header; subclasses check their payload too. */
  public void validate() throws JWValidationException {
    getHeader().validate();
  }

  /** The flattened JWS JSON serialization (RFC 7515 section 7.2.2). */
  @Override
  public void toJson(JSONHandler handler) throws IOException {
    String[] parts;
    try {
      // Limit -1 keeps trailing empty strings, so "h.p." with an empty signature still gives three
      // parts: "h", "p", "".
      parts = getCompactSerialization().split("\\.", -1);
    } catch (JWValidationException ex) {
      throw new IOException(ex.getMessage(), ex);
    }
    handler.startObject();
    handler.name("protected").stringValue(parts[0]);
    handler.name("payload").stringValue(parts[1]);
    handler.name("signature").stringValue(parts[2]);
    handler.endObject();
  }
}
