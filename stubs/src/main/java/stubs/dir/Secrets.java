package stubs.dir;

// Stand-in directory server: the host's own protection of the secrets it stores (driver and named
// passwords, protected values): AES under a key made from the setting stubs.secret.

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Secrets
{
	private static byte[] crypt(int mode, byte[] data, byte[] key) throws GeneralSecurityException
	{
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key);
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, 0, 16, "AES"));
		return c.doFinal(data);
	}

	private static byte[] hostKey()
	{
		return System.getProperty("stubs.secret", "stand-in host").getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] protect(byte[] data, byte[] key) throws GeneralSecurityException
	{
		return crypt(Cipher.ENCRYPT_MODE, data, key == null ? hostKey() : key);
	}

	public static byte[] unprotect(byte[] data, byte[] key) throws GeneralSecurityException
	{
		return crypt(Cipher.DECRYPT_MODE, data, key == null ? hostKey() : key);
	}
}
