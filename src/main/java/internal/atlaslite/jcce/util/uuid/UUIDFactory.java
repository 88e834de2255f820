/*
 * Hands out random UUID strings through a static method; the private constructor stops
 * instantiation.
 */
package internal.atlaslite.jcce.util.uuid;

import java.util.UUID;

/**
 * Makes identifiers.
 */
public final class UUIDFactory {
  private UUIDFactory() {}

  public static String newRandomUUID() {
    return UUID.randomUUID().toString();
  }
}
