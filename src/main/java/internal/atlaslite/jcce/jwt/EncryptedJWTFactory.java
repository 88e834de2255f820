package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.JWEFactory;
import internal.atlaslite.jcce.net.HasClockSkew;

import java.io.Reader;

/**
 * Interface implemented by factories that create encrypted JSON Web Tokens
 * @param <T>	The type of {@link EncryptedJWT}s that this factory creates
 * @param <C>	The type of {@link JWTClaims claims} that the factory's
 * 				{@link EncryptedJWT}s can support and validate
 */
public interface EncryptedJWTFactory<
		T extends EncryptedJWT<C>, C extends JWTClaims>
		extends JWEFactory<EncryptedJWTHeader, JWTRecipient, T>, HasClaimsRegistry, HasClockSkew {

	/**
	 * @return {@code true} means to validate this instance's
	 * {@link JWTClaims claims}' audience, not-before, and expiration times
	 * (provided that their corresponding factory's are configured to
	 * validate them)
	 */
	default boolean isValidateTimeWindow() {
		// By default the time window is always validated. Implementations must override both
		// accessors to make it configurable.
		return true;
	}
	
	/**
	 * Sets whether to validate this instance's {@link JWTClaims claims}'
	 * audience, not-before, and expiration times (provided that their
	 * corresponding factory's are configured to validate them)
	 * @param validateTimeWindow	{@code true} means to validate the time window
	 * @throws UnsupportedOperationException	Changing the setting is not
	 * 											supported
	 */
	default void setValidateTimeWindow(boolean validateTimeWindow)
			throws UnsupportedOperationException {
		// By default the setting can't be changed.
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Returns the claims factory associated with
	 * this factory
	 * @return The factory's claims factory
	 */
	JWTClaimsFactory<? extends C> getClaimsFactory();
	
	/**
	 * Returns the {@link JWT} header factory associated with this factory
	 * @return The JWT header factory
	 */
	default EncryptedJWTHeaderFactory getJWTHeaderFactory() {
		// Assumes the header factory is an EncryptedJWTHeaderFactory; any other type causes a
		// ClassCastException.
		return (EncryptedJWTHeaderFactory)getHeaderFactory();
	}

	/**
	 * Returns a new instance for a specified subject
	 * @param subject	The subject; may be {@code null}
	 * @return An empty {@link JWT}
	 */
	T newInstance(String subject);
	
	/**
	 * Returns a signed (JWS) envelope that wraps a payload
	 * @param payload	Payload content; may not be {@code null}
	 * @return The new envelope
	 */
	JWTSignedEnvelope<T, C> wrap(T payload);
	
	/**
	 * Unwraps a signed data (JWS) envelope that encloses an encrypted JWT
	 * @param data						The signed data (JWS Compact Serialization)
	 * @param algValidator				The algorithm identifier validator
	 * 									(assumed complementary to the serialization's
	 * 									algorithm)
	 * @param keySelector				The key selector (assumed complementary to
	 * 									the serialization's algorithm)
	 * @return The signed envelope
	 * @throws JWValidationException	Error parsing the data
	 * @throws JSONParseException		Error parsing the JSON serialization
	 */
	default JWTSignedEnvelope<T, C> unwrap(
			String data,
			JOSEAlgValidator algValidator,
			JOSEKeySelector keySelector)
		throws JWValidationException, JSONParseException {
		// No critical parameter handler is supplied.
		return unwrap(data, algValidator, keySelector, null);
	}

	/**
	 * Same as {@link #unwrap(String, JOSEAlgValidator, JOSEKeySelector)}, except
	 * specifies a critical parameter handler
	 * @param data						The signed data (JWS Compact Serialization)
	 * @param algValidator				The algorithm identifier validator
	 * 									(assumed complementary to the serialization's
	 * 									algorithm)
	 * @param keySelector				The key selector (assumed complementary to
	 * 									the serialization's algorithm)
	 * @param criticalHandler			Optional handler for JWT header's
	 * 									unknown critical parameters (may be
	 * 									{@code null})
	 * @return The signed envelope
	 * @throws JWValidationException	Error parsing the data
	 * @throws JSONParseException		Error parsing the JSON serialization
	 */
	JWTSignedEnvelope<T, C> unwrap(
			String data,
			JOSEAlgValidator algValidator,
			JOSEKeySelector keySelector,
			HasCriticalParameterHandler criticalHandler)
		throws JWValidationException, JSONParseException;
		
	/**
	 * @see AbstractJWTFactory#newInstance(String, JOSEAlgValidator, JOSEKeySelector, HasCriticalParameterHandler)
	 */
	@Override
	default T newInstance(
			String data,
			JOSEAlgValidator algValidator,
			JOSEKeySelector keySelector,
			HasCriticalParameterHandler criticalDataHandler)
		throws JWValidationException, JSONParseException {
		// The same validator and key selector serve both the outer envelope and the inner JWT.
		// Callers that need separate keys use the six-argument form.
		return newInstance(
				data, algValidator, keySelector, algValidator, keySelector,
				criticalDataHandler);
	}

	/**
	 * @see AbstractJWTFactory#newInstance(String, JOSEAlgValidator, JOSEKeySelector, JOSEAlgValidator, JOSEKeySelector)
	 */
	default T newInstance(
			String data,
			JOSEAlgValidator unwrapAlgValidator, JOSEKeySelector unwrapKeySelector,
			JOSEAlgValidator payloadAlgValidator, JOSEKeySelector payloadKeySelector)
		throws JWValidationException, JSONParseException {
		// No critical parameter handler is supplied.
		return newInstance(
				data,
				unwrapAlgValidator,
				unwrapKeySelector,
				payloadAlgValidator, payloadKeySelector,
				null);
	}

	/**
	 * @see AbstractJWTFactory#newInstance(String, JOSEAlgValidator, JOSEKeySelector, JOSEAlgValidator, JOSEKeySelector, HasCriticalParameterHandler)
	 */
	T newInstance(
			String data,
			JOSEAlgValidator unwrapAlgValidator, JOSEKeySelector unwrapKeySelector,
			JOSEAlgValidator payloadAlgValidator, JOSEKeySelector payloadKeySelector,
			HasCriticalParameterHandler criticalDataHandler)
		throws JWValidationException, JSONParseException;
	
	/**
	 * Not supported
	 */
	@Override
	default T newInstance(
			Reader reader,
			JOSEAlgValidator algValidator,
			JOSEKeySelector keySelector,
			HasCriticalParameterHandler criticalDataHandler)
		throws JWValidationException, JSONParseException {
		// Reader input, meaning the JSON serialization, is always rejected. Only compact strings
		// are parsed.
		throw new UnsupportedOperationException("JWTs do not support the JWS/JWE JSON Serialization");
	}
}
