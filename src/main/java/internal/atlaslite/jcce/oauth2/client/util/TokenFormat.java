package internal.atlaslite.jcce.oauth2.client.util;

/**
 * What a token looks like to this client.
 */
public enum TokenFormat {
  SIGNED, ENCRYPTED_SYMMETRIC, ENCRYPTED_ASYMMETIC, OPAQUE
}
