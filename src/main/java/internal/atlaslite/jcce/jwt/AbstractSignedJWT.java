package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.AbstractJWS;
import internal.atlaslite.jcce.jws.AbstractJWSignature;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * An abstract signed JWT implementation
 * @param <C>	The type of {@link JWTClaims claims} that this JWT provides
 * @param <F>	The type of {@link SignedJWTFactory} that creates this JWT
 */
public abstract class AbstractSignedJWT<
	T extends SignedJWT<C>, C extends JWTClaims, F extends SignedJWTFactory<T, C>>
		extends AbstractJWS<SignedJWTHeader, JWTSignature, T>
		implements SignedJWT<C> {
	
	/**
	 * Constructor: forwards the factory to super and copies its time-window
	 * validation setting
	 * @param factory	The creating factory
	 */
	protected AbstractSignedJWT(F factory) {
		super(factory);
		// The setting is copied once here, so changing it on the factory later does not affect
		// JWTs that already exist.
		m_validateTimeWindow = factory.isValidateTimeWindow();
	}								

	/* (non-Javadoc)
	 * @see AbstractJWS#getFactory()
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected F getFactory() {
		return (F)super.getFactory();
	}
	
	/**
	 * @return {@code true} if the time window is to be validated
	 */
	protected boolean isValidateTimeWindow() {
		return m_validateTimeWindow;
	}
	
	/**
	 * @see internal.atlaslite.jcce.jwt.SignedJWT#getClaims()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public C getClaims() {
		// Claims are created on first access from the factory's claims factory. After that this
		// getter never returns null.
		if (m_claims == null) {
			m_claims = (C) getFactory().getClaimsFactory().newInstance();
		}
		
		return m_claims;
	}
	
	/**
	 * @see internal.atlaslite.jcce.jwt.JWT#getJWTHeader()
	 */
	@Override
	public JWTHeader getJWTHeader() {
	// Goes through getSignature(), which creates the only signature if none exists yet. So reading
	// the header of a fresh JWT never finds an empty signature list.
	return getSignature().getHeader();
	}
	
	/**
	 * @see AbstractJWS#getSignature()
	 */
	@Override
	public JWTSignature getSignature() {
		// The first call creates the single signature, and later calls return that same one.
		return getSignatures().isEmpty()? newSignature(): super.getSignature();
	}
	
	/**
	 * @see AbstractJWS#newSignature()
	 */
	@Override
	public JWTSignature newSignature() {
		// A signed JWT keeps exactly one signature, so a second creation attempt throws instead of
		// adding a signature.
		if (!getSignatures().isEmpty()) {
			throw new UnsupportedOperationException(
					"A signed JWT instance may have only a single signature.");
		}
		
		return super.newSignature();
	}
	
	/* (non-Javadoc)
	 * @see AbstractJWS#getSerialization()
	 */
	@Override
	public String getSerialization()
		throws IllegalStateException, IOException, JWValidationException {
		// Only the compact form is produced for a signed JWT.
		return getCompactSerialization();

	}
	
	/**
	 * @see AbstractJWS#getRawPayload()
	 */
	@Override
	public byte[] getRawPayload() throws JWValidationException {
		// The cached bytes are reused until the claims' change number moves. The initial
		// Integer.MIN_VALUE means nothing has been serialized yet.
		if (m_rawPayload == null ||
				m_payloadChangeNumber != getClaims().getChangeNumber()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Writer writer = new OutputStreamWriter(bytes, StringUtil.UTF_8);
			
			JSONSerializer json = new JSONSerializer(writer);
			json.setIndent(getFactory());
			
			try {
				getClaims().toJson(json);
				// OutputStreamWriter buffers, so without this flush the byte array could be
				// missing its tail.
				writer.flush();
			}
			catch (IOException ioe) {
				throw new JWValidationException("Error serializing payload to JSON", ioe);
			}
			
			m_rawPayload = bytes.toByteArray();
			// Recorded after serializing, so the next call returns these bytes unless the claims
			// change again.
			m_payloadChangeNumber = getClaims().getChangeNumber();
		}
		return m_rawPayload;
	}
	
	/**
	 * @see AbstractJWS#setRawPayload(byte[])
	 */
	@Override
	public void setRawPayload(byte[] data) throws JWValidationException {
		// The bytes are kept exactly as given. The parsed claims' change number is stored with
		// them, so getRawPayload hands back these same bytes until the claims are edited.
		m_rawPayload = data;
		// data must not be null, since ByteArrayInputStream throws on a null array.
		InputStream in = new ByteArrayInputStream(data);

		try {
			m_claims = getFactory().getClaimsFactory().newInstance(in);
			m_payloadChangeNumber = getClaims().getChangeNumber();
		}
		catch (JSONParseException jpe) {
			throw new JWValidationException("Error parsing claims payload", jpe);
		}
	}
	
	/**
	 * @see AbstractJWS#getPayloadChangeNumber()
	 */
	@Override
	public int getPayloadChangeNumber() {
		return m_payloadChangeNumber;
	}
	
	/* (non-Javadoc)
	 * @see AbstractJWS#newSignature(JWSHeader)
	 */
	@Override
	protected JWTSignature newSignature(SignedJWTHeader header) {
		return new SignedJWTSignature(header);
	}

	/* (non-Javadoc)
	 * @see AbstractJWS#validate()
	 */
	@Override
	public void validate() throws JWValidationException {
		super.validate();
		if (isValidateTimeWindow()) {
			// The time window is checked only after the base validation passes, and only when
			// enabled. The allowed skew comes from the factory.
			JWTValidationHelper.validateTimeWindow(this, getFactory().getMaxClockSkew());
		}
	}

	/**
	 * This class supports the signature associated with the JWT object (it is
	 * used for both verification and creation)
	 */
	protected class SignedJWTSignature
			extends AbstractJWSignature<SignedJWTHeader>
			implements JWTSignature {
		
		/**
		 * Constructor: just forwards to super
		 * @param header	The header
		 */
		protected SignedJWTSignature(SignedJWTHeader header) {
			// The inner class binds the signature to its enclosing JWT.
			super(header, AbstractSignedJWT.this);
		}
	}
	
	private final boolean m_validateTimeWindow;
	private C m_claims;
	private byte[] m_rawPayload;
	private int m_payloadChangeNumber = Integer.MIN_VALUE;
}
