package internal.atlaslite.jcce.jwt.claims;

import java.util.UUID;

/**
 * A new, random JWT ID (jti) claim.
 */
public class JWTId extends JWTClaim<String> {
  public JWTId() {
    super(JWTClaimDefinition.JWT_ID, UUID.randomUUID().toString());
  }
}
