package com.novell.nds.dirxml.driver.ssl;

import java.security.SecureRandom;

/**
 * The source of random numbers shared by the SSL and encryption code. It is created once,
 * when first asked for, and seeds itself.
 */
public class SecureRandomFactory {
  private static SecureRandom random;

  private SecureRandomFactory() {
  }

  public static synchronized SecureRandom getSecureRandom() {
    if (random == null) {
      random = new SecureRandom();
    }
    return random;
  }
}
