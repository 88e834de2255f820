package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.AbstractJWE;
import internal.atlaslite.jcce.jwe.GenericJWERecipient;
import internal.atlaslite.jcce.jwe.JWEHeader;
import internal.atlaslite.jcce.jwe.JWERecipient;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;

/**
 * A generic (JWE) encryption envelope for a signed JWT
 * @param <S>	Type of {@link SignedJWT signed JWT} content
 * @param <C>	The type of {@link JWTClaims claims} that the enclosed signed JWT can hold
 */
class GenericJWTEncryptedEnvelope<S extends SignedJWT<C>, C extends JWTClaims>
		extends AbstractJWE<JWEHeader, JWERecipient<JWEHeader>, JWTEncryptedEnvelope<S, C>>
		implements JWTEncryptedEnvelope<S, C> {
	
	/**
	 * Constructor: just forwards to super
	 * @param envelopeFactory	The envelope factory
	 * @param jwtFactory		The enclosed {@link SignedJWT} factory (which supports
	 * 							both serialized input and object output models)
	 */
	GenericJWTEncryptedEnvelope(
			GenericJWTEncryptedEnvelopeFactory<S, C> envelopeFactory,
			SignedJWTFactory<S, C> jwtFactory) {
		super(envelopeFactory);
		m_jwtFactory = jwtFactory;
	}

	/**
	 * Returns the factory that creates this instance's
	 * {@link SignedJWT signed JWT} payload
	 * @return The {@link SignedJWT signed JWT} factory
	 */
	protected SignedJWTFactory<? extends S, ? extends C> getJwtFactory() {
		return m_jwtFactory;
	}
	
	/**
	 * @see AbstractJWE#newRecipient(JOSEHeader)
	 */
	@Override
	protected JWERecipient<JWEHeader> newRecipient(JWEHeader recipientHeader) {
		return new GenericJWERecipient(recipientHeader, this);
	}
	
	/* (non-Javadoc)
	 * @see internal.atlaslite.jcce.jwe.AbstractJWE#getCompactSerialization()
	 */
	@Override
	public String getCompactSerialization()
			throws IllegalStateException, IOException, JWValidationException {
		// The content type is set only when absent, so a value the caller set is kept. It marks
		// the payload as a JWT so a reader can tell the token is nested.
		if (getHeader().getContentType() == null) {
			getHeader().setContentType(MediaType.APPLICATION_JWT);		// necessary or convenient for
		}																// parsing
		return super.getCompactSerialization();
	}

	/**
	 * Not supported
	 */
	@Override
	public void toJson(JSONHandler handler) throws IOException {
		throw new UnsupportedOperationException("JWTs do not support the JWS JSON Serialization");
	}

	/**
	 * Converts this envelope's raw payload, if necessary, and then returns
	 * the payload.
	 * @see internal.atlaslite.jcce.jwt.JWTEncryptedEnvelope#getPayload(JOSEAlgValidator, JOSEKeySelector, HasCriticalParameterHandler)
	 */
	@Override
	public S getPayload(JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
			HasCriticalParameterHandler criticalDataHandler)
			throws JWValidationException {

		// The payload is parsed only when raw bytes exist and no JWT is held. Otherwise the held
		// JWT, with any edits made to it, is returned, which is null if nothing was ever set.
		if (m_rawPayload != null && m_payload == null) {	// create from serialization
			try {
				// A compact serialization is base64url segments joined by dots, so US-ASCII
				// decodes it exactly.
				m_payload = getJwtFactory().
						newInstance(new String(m_rawPayload, StringUtil.US_ASCII),
								algValidator, keySelector, criticalDataHandler);
				m_rawPayloadChangeNumber = getPayloadChangeNumber();
			}
			catch (JSONParseException jpe) {
				throw new JWValidationException("Invalid serialized, signed JWT", jpe);
			}
		}
			
		return m_payload;
	}
	
	/**
	 * Sets the {@link SignedJWT signed JWT} payload
	 * @see internal.atlaslite.jcce.jwt.JWTEncryptedEnvelope#setPayload(SignedJWT)
	 */
	@Override
	public void setPayload(S jwt) {
		m_payload = jwt;
		m_rawPayload = null;
	}
	
	/**
	 * Converts the {@link SignedJWT signed JWT} to raw payload data
	 * @return The serialized signed JWT, or {@code null} if there is no signed
	 * JWT but an encrypted payload is present
	 * @see internal.atlaslite.jcce.jwe.JWE#getRawPayload()
	 */
	@Override
	public byte[] getRawPayload() throws JWValidationException {
		// The raw bytes are rebuilt from the JWT when none are cached or the cached ones are
		// stale.
		if (m_rawPayload == null ||
				m_rawPayloadChangeNumber != getPayloadChangeNumber()) {		// create from JWT

			if (m_payload == null) {
				// While the content is still encrypted there is nothing to serialize, so null is
				// returned instead of an error.
				if (haveEncryptedPayload()) {
					return null;
				}
				throw new IllegalStateException("No payload has been set");
			}
			
			try {
				m_rawPayload = StringUtil.toBytes(
						m_payload.getSerialization(), StringUtil.US_ASCII);

				m_rawPayloadChangeNumber = getPayloadChangeNumber();
			}
			catch (IllegalStateException | IOException jpe) {
				throw new JWValidationException("Error generating raw payload", jpe);
			}
		}
			
		return m_rawPayload;
	}
	
	/**
	 * @see internal.atlaslite.jcce.jwe.JWE#setRawPayload(byte[])
	 */
	@Override
	public void setRawPayload(byte[] data) throws JWValidationException {
		// Setting raw bytes drops the parsed JWT and resets the change number, so the next
		// getPayload parses these bytes.
		m_payload = null;
		m_rawPayload = data;
		m_rawPayloadChangeNumber = Integer.MIN_VALUE;
	}

	/**
	 * @see internal.atlaslite.jcce.jwe.JWE#getPayloadChangeNumber()
	 */
	@Override
	public int getPayloadChangeNumber() {
		// The value is Integer.MIN_VALUE when no JWT is held. Otherwise it sums the payload and
		// header counters, so a header-only edit also changes it; for example 3 + 2 gives 5.
		int changeNumber = Integer.MIN_VALUE;

		if (m_payload != null) {
			changeNumber = m_payload.getPayloadChangeNumber() +
					m_payload.getHeader().getChangeNumber();
		}
		
		return changeNumber;
	}

	private final SignedJWTFactory<S, C> m_jwtFactory;	// the factory that creates this instance's
														// enclosed signed JWT object
	private S m_payload;
	private byte[] m_rawPayload;
	private int m_rawPayloadChangeNumber = Integer.MIN_VALUE;
}
