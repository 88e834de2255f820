package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.JWBody;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * The claims set of a JSON Web Token
 */
public interface JWTClaims extends JWBody, HasJWTClaims {
	
	/**
	 * @return The JWT issuer (or {@code null} if none is provided)
	 */
	String getIssuer();

	/**
	 * Sets the JWT issuer
	 * @param issuer	The issuer value (may be {@code null})
	 */
	void setIssuer(String issuer);
	
	/**
	 * @return The JWT subject (or {@code null} if none is provided)
	 */
	String getSubject();
	
	/**
	 * Sets the JWT subject
	 * @param subject	The subject (may be {@code null})
	 */
	void setSubject(String subject);
	
	/**
	 * @return The JWT audience (or {@code null} if none is provided)
	 */
	Collection<? extends String> getAudience();

	/**
	 * Sets the JWT audience
	 * @param audience	The audience (may be {@code null})
	 */
	void setAudience(Collection<? extends String> audience);

	/**
	 * Sets the JWT audience to a single-element set
	 * @param audience	The audience (may be {@code null})
	 */
	default void setAudience(String audience) {
		// A null argument yields a one-element set holding null, not a null audience.
		setAudience(Collections.singleton(audience));
	}

	/**
	 * @return The JWT expiration (or {@code null} if none is provided)
	 */
	Date getExpirationDate();

	/**
	 * @return The JWT expiration (or 0 if none is provided)
	 */
	long getExpiration();

	/**
	 * Sets the JWT expiration
	 * @param expiration	The JWT expiration (may be {@code null})
	 */
	void setExpiration(Date expiration);
	
	/**
	 * Sets the JWT expiration
	 * @param expiration	The JWT expiration
	 */
	void setExpiration(long expiration);

	/**
	 * @return The JWT "not before" time (or {@code null} if none is provided)
	 */
	Date getNotBeforeDate();

	/**
	 * @return The JWT "not before" time (or 0 if none is provided)
	 */
	long getNotBefore();

	/**
	 * Sets the JWT "not before" time
	 * @param notBefore	The JWT "not before" time (may be {@code null})
	 */
	void setNotBefore(Date notBefore);
	
	/**
	 * Sets the JWT "not before" time
	 * @param notBefore	The JWT "not before" time
	 */
	void setNotBefore(long notBefore);

	/**
	 * @return The JWT "issued at" time (or {@code null} if none is provided)
	 */
	Date getIssuedAtDate();

	/**
	 * @return The JWT "issued at" time (or 0 if none is provided)
	 */
	long getIssuedAt();

	/**
	 * Sets the JWT "issued at" time
	 * @param issuedAt	The JWT "issued at" time (may be {@code null})
	 */
	void setIssuedAt(Date issuedAt);
	
	/**
	 * Sets the JWT "issued at" time
	 * @param issuedAt	The JWT "issued at" time
	 */
	void setIssuedAt(long issuedAt);
	
	/**
	 * @return The JWT ID (or {@code null} if none is provided)
	 */
	String getJWTId();
	
	/**
	 * Sets the JWT ID
	 * @param id	The JWT ID (may be {@code null})
	 */
	void setJWTId(String id);
}
