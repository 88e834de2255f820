package internal.atlaslite.jcce.crypto;

/**
 * XORs data with a key (repeated as needed), in place; decrypting is the same operation.
 */
public final class OneTimePad {
  private OneTimePad() {
  }

  public static void encrypt(byte[] data, byte[] key) {
    for (int i = 0; i < data.length; i++) {
      data[i] ^= key[i % key.length];
    }
  }

  public static void decrypt(byte[] data, byte[] key) {
    encrypt(data, key);
  }
}
