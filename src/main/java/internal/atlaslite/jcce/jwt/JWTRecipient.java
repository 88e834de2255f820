package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwe.JWERecipient;

/**
 * The recipient of an encrypted JWT.
 */
public interface JWTRecipient extends JWERecipient<EncryptedJWTHeader> {
}
