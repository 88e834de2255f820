/*
 * Makes a JWE header factory whose headers are EncryptedJWTHeader instances, by passing that
 * constructor to the superclass.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwe.JWEHeaderFactory;

/**
 * Makes headers of encrypted JWTs.
 */
public class EncryptedJWTHeaderFactory extends JWEHeaderFactory<EncryptedJWTHeader> {
  public EncryptedJWTHeaderFactory() {
    super(EncryptedJWTHeader::new);
  }
}
