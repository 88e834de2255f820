package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.AbstractJWS;
import internal.atlaslite.jcce.jws.GenericJWSignature;
import internal.atlaslite.jcce.jws.JWSHeader;
import internal.atlaslite.jcce.jws.JWSignature;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;

/**
 * A generic signed envelope for an encrypted JWT
 * @param <E>	Type of {@link EncryptedJWT encrypted JWT} content
 * @param <C>	The type of claims that the encrypted JWT can hold
 */
public class GenericJWTSignedEnvelope<
		E extends EncryptedJWT<C>, C extends JWTClaims>
		extends AbstractJWS<JWSHeader, JWSignature<JWSHeader>, JWTSignedEnvelope<E, C>>
		implements JWTSignedEnvelope<E, C> {
	
	/**
	 * Constructor: just forwards to super
	 * @param envelopeFactory	The envelope factory
	 * @param jwtFactory		The enclosed {@link EncryptedJWT} factory (which
	 * 							supports both serialized input and object output
	 * 							models)
	 */
	GenericJWTSignedEnvelope(
			GenericJWTSignedEnvelopeFactory<E, C> envelopeFactory,
			EncryptedJWTFactory<E, C> jwtFactory) {
		super(envelopeFactory);
		m_jwtFactory = jwtFactory;
	}

	/**
	 * Returns the factory that creates this instance's
	 * {@link EncryptedJWT encrypted JWT} payload
	 * @return The {@link EncryptedJWT encrypted JWT} factory
	 */
	protected EncryptedJWTFactory<E, C> getJwtFactory() {
		return m_jwtFactory;
	}
	
	/**
	 * @see AbstractJWS#newSignature(JWSHeader)
	 */
	@Override
	protected JWSignature<JWSHeader> newSignature(JWSHeader header) {
		return new GenericJWSignature(header, this);
	}
	
	/* (non-Javadoc)
	 * @see internal.atlaslite.jcce.jws.AbstractJWS#getCompactSerialization()
	 */
	@Override
	public String getCompactSerialization()
			throws IllegalStateException, IOException, JWValidationException {
		// Fills in the JWT content type only if the caller left it unset, so the nested payload
		// can be recognized when read.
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
		throw new UnsupportedOperationException("JWTs do not support the JWE JSON Serialization");
	}

	/**
	 * Converts this envelope's raw payload, if necessary, to the
	 * {@link EncryptedJWT encrypted JWT} and then returns it
	 * @see internal.atlaslite.jcce.jwt.JWTSignedEnvelope#getPayload(JOSEAlgValidator, JOSEKeySelector, HasCriticalParameterHandler)
	 */
	@Override
	public E getPayload(JOSEAlgValidator algValidator, JOSEKeySelector keySelector,
			HasCriticalParameterHandler criticalDataHandler)
			throws JWValidationException {
		// Builds the encrypted JWT from the raw bytes only when bytes exist and no JWT is held, so
		// edits made to a held JWT are kept.
		if (m_rawPayload != null && m_payload == null) {	// create from serialization
			try {
				// Compact serializations are pure ASCII, so US-ASCII recovers the string without
				// loss.
				m_payload = getJwtFactory().
						newInstance(new String(m_rawPayload, StringUtil.US_ASCII),
								algValidator, keySelector, criticalDataHandler);
				m_rawPayloadChangeNumber = getPayloadChangeNumber();
			}
			catch (JSONParseException jpe) {
				throw new JWValidationException("Invalid serialized, encrypted JWT", jpe);
			}
		}
			
		return m_payload;
	}
	
	/**
	 * @see internal.atlaslite.jcce.jwt.JWTSignedEnvelope#setPayload(EncryptedJWT)
	 */
	@Override
	public void setPayload(E jwt) {
		m_payload = jwt;
		m_rawPayload = null;
	}
	
	/**
	 * Serializes the {@link EncryptedJWT encrypted JWT} to raw payload data
	 * @return The raw payload data
	 */
	@Override
	public byte[] getRawPayload() throws JWValidationException {
		// The raw bytes are regenerated from the held JWT when none are cached or the change
		// number has moved.
		if (m_rawPayload == null ||
				m_rawPayloadChangeNumber != getPayloadChangeNumber()) {// create from JWT

			if (m_payload == null) {
				// When there are raw bytes but no parsed JWT, null is returned instead of an
				// exception.
				if (m_rawPayload != null) {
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
	 * Same as {@link #setPayload(EncryptedJWT)}, except sets the raw data
	 */
	@Override
	public void setRawPayload(byte[] data) throws JWValidationException {
		// Clears the parsed JWT and resets the change number, so the raw bytes become the source
		// for the next getPayload.
		m_payload = null;
		m_rawPayload = data;
		m_rawPayloadChangeNumber = Integer.MIN_VALUE;
	}

	/**
	 * @return The combined change number of the enclosed JWT's payload and header
	 */
	@Override
	public int getPayloadChangeNumber() {
		// The value is Integer.MIN_VALUE with no JWT. Otherwise the payload and header counters
		// are added, so an edit to either is detected.
		int changeNumber = Integer.MIN_VALUE;

		if (m_payload != null) {
			changeNumber = m_payload.getPayloadChangeNumber() +
					m_payload.getHeader().getChangeNumber();
		}
		
		return changeNumber;
	}

	private final EncryptedJWTFactory<E, C> m_jwtFactory;
														// the factory that creates this instance's
														// enclosed encrypted JWT object
	private E m_payload;
	private byte[] m_rawPayload;
	private int m_rawPayloadChangeNumber = Integer.MIN_VALUE;
}
