package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.JWEFactory;
import internal.atlaslite.jcce.jws.AbstractJWSFactory;
import internal.atlaslite.jcce.jws.JWSHeaderFactory;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.util.LazyAllocator;

/**
 * An abstract signed JWT factory implementation
 * @param <T>	The type of {@link SignedJWT JWT}s this factory creates
 * @param <C>	The type of {@link JWTClaims claims} that this factory creates (for both
 * 				the {@link SignedJWT JWT} and encapsulating
 * 				{@link JWTEncryptedEnvelope encrypted envelope} instances)
 */
public abstract class AbstractSignedJWTFactory<
		T extends SignedJWT<C>, C extends JWTClaims>
		extends AbstractJWSFactory<SignedJWTHeader, JWTSignature, T>
		implements SignedJWTFactory<T, C> {
	
	/**
	 * Constructor: forwards to the full constructor with the default
	 * envelope factory
	 * @param jwtHeaderFactory		The header factory
	 * @param claimsFactory			The claims factory
	 * @param validate			{@code true} means to validate {@link JWT}
	 * 							headers/claims
	 */
	protected AbstractSignedJWTFactory(
			JWSHeaderFactory<SignedJWTHeader> jwtHeaderFactory,
			JWTClaimsFactory<? extends C> claimsFactory,
			boolean validate) {
		// Passing null selects the default lazily allocated envelope factory.
		this(jwtHeaderFactory, claimsFactory, null, validate);
	}
	
	/**
	 * Constructor
	 * @param jwtHeaderFactory		The header factory
	 * @param claimsFactory			The claims factory
	 * @param envelopeFactory		The (lazy-allocated factory) for this
	 * 								instance's 
	 * 								{@link JWTEncryptedEnvelope encrypted envelopes}
	 * 								(used to recursively unwrap encrypted JWT
	 * 								envelopes). May be {@code null} to use a
	 * 								default allocator
	 * @param validate			{@code true} means to validate {@link JWT}
	 * 							headers/claims
	 */
	protected AbstractSignedJWTFactory(
			JWSHeaderFactory<SignedJWTHeader> jwtHeaderFactory,
			JWTClaimsFactory<? extends C> claimsFactory,
			LazyAllocator<JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>>> envelopeFactory,
			boolean validate) {
		super(jwtHeaderFactory, validate);
		
		m_claimsFactory = claimsFactory;
		m_envelopeFactory = (envelopeFactory == null)?
						new EncryptedEnvelopeFactoryAllocator(): envelopeFactory;
	}
	

	/**
	 * Returns the (lazy-allocated factory) for this instance's
	 * 								{@link JWTEncryptedEnvelope encrypted envelopes}
	 * 								(used to recursively unwrap encrypted JWT
	 * 								envelopes)
	 * @return The factory for this instance's
	 * 								{@link JWTEncryptedEnvelope encrypted envelopes}
	 * 								(used to recursively unwrap encrypted JWT
	 * 								envelopes)
	 */
	protected JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>>
			getEnvelopeFactory() {
		// The envelope factory is created on first use, not at construction.
		return m_envelopeFactory.get();
	}
	
	/* (non-Javadoc)
	 * @see JWSFactory#isLikelyCompactSerialization(java.lang.String)
	 */
	@Override
	public boolean isLikelyCompactSerialization(String data) {
		// Any parseable JOSE compact type counts, encrypted as well as signed. Only
		// JWValidationException is turned into false.
		try {
			JOSEType.fromCompactSerialization(data);
			return true;
		}
		catch(JWValidationException jwve) {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see AbstractJWSFactory#setValidate(boolean)
	 */
	@Override
	public void setValidate(boolean validate) {
		super.setValidate(validate);
		// The claims factory's validate flag is kept in step with this factory's.
		getClaimsFactory().setValidate(validate);
	}

	/**
	 * @see HasClockSkew#getMaxClockSkew()
	 */
	@Override
	public long getMaxClockSkew() {
		return m_maxClockSkew;
	}

	/* (non-Javadoc)
	 * @see HasClockSkew#setMaxClockSkew(long)
	 */
	@Override
	public void setMaxClockSkew(long maxSkew) {
		// Each setter calls checkMutable() before touching any state.
		checkMutable();

		// Negative skew is clamped, so -100 is stored as 0.
		if (maxSkew < 0L) {
			maxSkew = 0L;
		}
		m_maxClockSkew = maxSkew;
	}
	
	/**
	 * @see SignedJWTFactory#isValidateTimeWindow()
	 */
	@Override
	public boolean isValidateTimeWindow() {
		return m_validateTimeWindow;
	}
	
	/**
	 * @see SignedJWTFactory#setValidateTimeWindow(boolean)
	 */
	@Override
	public void setValidateTimeWindow(boolean validateTimeWindow)
			throws UnsupportedOperationException {
		checkMutable();
		m_validateTimeWindow = validateTimeWindow;
	}

	/* (non-Javadoc)
	 * @see JWTFactory#getClaimsFactory()
	 */
	@Override
	public JWTClaimsFactory<? extends C> getClaimsFactory() {
		return m_claimsFactory;
	}
	
	/* (non-Javadoc)
	 * @see JWTFactory#registerClaim(JWTClaimDefinition)
	 */
	@Override
	public void registerClaim(JWTClaimDefinition<?> claim) {
		checkMutable();
		
		// The claim is registered with both the claims factory and the header factory, so either
		// side recognizes it.
		getClaimsFactory().registerClaim(claim);
		getJWTHeaderFactory().registerClaim(claim);
	}

	/**
	 * @see JWTFactory#newInstance(String)
	 */
	@Override
	public T newInstance(String subject) {
		T jwt = newInstance();
		jwt.getClaims().setSubject(subject);
		return jwt;
	}

	
	/**
	 * @see JWTFactory#wrap(JWT)
	 */
	@Override
	public JWTEncryptedEnvelope<T, C> wrap(T jwt) {
		JWTEncryptedEnvelope<T, C> envelope =
				getEnvelopeFactory().newInstance();
		envelope.setPayload(jwt);
		
		return envelope;
	}
	
	/**
	 * @see JWTFactory#unwrap(String, JOSEAlgValidator, JOSEKeySelector, HasCriticalParameterHandler)
	 */
	@Override
	public JWTEncryptedEnvelope<T, C> unwrap(
			String data,
			JOSEAlgValidator algValidator,
			JOSEKeySelector keySelector,
			HasCriticalParameterHandler criticalHandler)
		throws JWValidationException, JSONParseException {
		// Only an encrypted token that carries a nested JWT is accepted. A plain signed token is
		// rejected here.
		JOSEType joseType = JOSEType.fromCompactSerialization(data);

		if (joseType != JOSEType.ENCRYPTED) {

			throw new JWValidationException("Not an encrypted JWT");
		}
		else if (!AbstractJWTFactory.isNestedJWT(data)) {
			throw new JWValidationException("Not a nested JWT");
		}

		return getEnvelopeFactory().newInstance(
				data, algValidator, keySelector, criticalHandler);
	}

	/**
	 * @see JWTFactory#newInstance(String, JOSEAlgValidator, JOSEKeySelector, JOSEAlgValidator, JOSEKeySelector, HasCriticalParameterHandler)
	 */
	@Override
	public T newInstance(
			String data,
			JOSEAlgValidator unwrapAlgValidator,
			JOSEKeySelector unwrapKeySelector,
			JOSEAlgValidator algValidator,
			JOSEKeySelector keySelector,
			HasCriticalParameterHandler criticalDataHandler)
		throws JWValidationException, JSONParseException {
		JOSEType joseType = JOSEType.fromCompactSerialization(data);
		
		// A signed token is parsed directly with the payload validator and key selector. The
		// unwrap pair goes unused.
		if (joseType == JOSEType.SIGNED) {			// not a nested JWT
			return super.newInstance(
					data, algValidator, keySelector, criticalDataHandler);
		}
		
		// decrypt/unwrap, and then validate the signed JWT
		return unwrap(data, unwrapAlgValidator, unwrapKeySelector,
				criticalDataHandler).getPayload(algValidator, keySelector, criticalDataHandler);
	}
	
	/**
	 * Lazily allocates the default factory for this instance's encrypted envelopes
	 */
	private class EncryptedEnvelopeFactoryAllocator
			extends LazyAllocator<JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>>> {
		
		/**
		 * Constructor: just forwards to super
		 */
		EncryptedEnvelopeFactoryAllocator() {
			super(new HasAllocate<JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>>>() {
	
				@Override
				public JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>> allocate() {
					// The default envelope factory is built over this factory, so inner JWTs are
					// parsed with this factory's settings.
					JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>> factory =
							GenericJWTEncryptedEnvelopeFactory.getNewInstance(
									AbstractSignedJWTFactory.this);

					boolean isValidate = isValidate();

					try {
						AbstractSignedJWTFactory.this.setValidate(true);
					
						AbstractSignedJWTFactory.this.setValidate(isValidate);
						// The envelope factory takes this factory's validate setting and is set to
						// decrypt. If its settings can't be changed, it is returned unchanged.
						factory.setValidate(AbstractSignedJWTFactory.this.isValidate());
						factory.setDecrypt(true);
					}
					catch (UnsupportedOperationException uoe) {
						// settings can't be changed; use the factory as is
					}
					
					return factory;
				}
				
			});
		}
		
	}

	private final JWTClaimsFactory<? extends C> m_claimsFactory;
	private final LazyAllocator<JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>>> m_envelopeFactory;
	/**
	 * Defaults: a maximum clock skew of 500, with time-window validation on.
	 */
	private long m_maxClockSkew = 500;
	private boolean m_validateTimeWindow = true;
}
