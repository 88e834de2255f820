/*
 * Encrypts and decrypts character strings under a password, producing a byte array that starts
 * with a text tag and is followed by a serialized SealedObject holding the UTF-8 plaintext.
 * encrypt writes the {AES-CBC} form with a random IV, and encrypt_old writes the {AES} form.
 * decrypt handles only data fully tagged {AES-CBC} and passes everything else to decrypt_old,
 * which also accepts untagged data sealed with a PBEWithMD5AndDES key. AES keys come from
 * generateKey, which hashes the UTF-8 password with SHA-1, and plaintext byte buffers are zeroed
 * once used.
 */
package com.novell.nds.dirxml.remote.crypto;

import com.novell.nds.dirxml.driver.ssl.SecureRandomFactory;
import com.novell.nds.dirxml.remote.CryptString;
import com.novell.nds.dirxml.remote.CryptoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class JCECryptString implements CryptString
{
    /**
     * The {AES} tag is five bytes and the {AES-CBC} tag nine, which is where the counts 5 and 9 in
     * the tag-matching switches come from.
     */
    private static final byte[] AES_TAG = { '{', 'A', 'E', 'S', '}' } ;
    private static final byte[] AES_CBC_TAG = { '{', 'A', 'E', 'S', '-', 'C', 'B', 'C', '}' } ;

    @Override
    public byte[] encrypt( char[] string, char[] key ) throws CryptoException
    {
        try
        {
            byte[] plainText = toBytes(string);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // For 128 bits the key is the first 16 bytes of the SHA-1 digest of the password.
            SecretKey generatedKey = new SecretKeySpec(generateKey(key, 128), "AES");

            byte[] IV = new byte[16];
            java.security.SecureRandom random = new SecureRandom();
            random.nextBytes(IV);
            IvParameterSpec ivSpec = new IvParameterSpec(IV);

            cipher.init(Cipher.ENCRYPT_MODE, generatedKey, ivSpec);

            // SealedObject serializes plainText and encrypts it with the initialized cipher,
            // keeping the cipher's parameters, including the IV, for getObject to use.
            SealedObject cipherTextObject = new SealedObject(plainText, cipher);

            Arrays.fill(plainText, (byte)0);

            ByteArrayOutputStream bas = new ByteArrayOutputStream(256);
            // Output layout: 9 tag bytes, one length byte (16), the 16 IV bytes, then the
            // serialized SealedObject, so the IV starts at offset 10.
            byte ivLength = (byte) IV.length;

            bas.write(AES_CBC_TAG);
            bas.write(ivLength);
            bas.write(IV);
            new ObjectOutputStream(bas).writeObject(cipherTextObject);
            return bas.toByteArray();

        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw new CryptoException(t.toString());
        }
    }

    @Override
    public boolean isEncryptionTypeNew(byte[] cipherText)
    {
        int i = 0;

        // Counts the leading bytes that match {AES-CBC}, and only a full 9-byte match returns
        // true. Data tagged {AES} matches just "{AES" before '}' differs from '-', so it gives 4
        // and false, as shorter or untagged data does.
        while ((i < AES_CBC_TAG.length) && (i < cipherText.length) && (AES_CBC_TAG[i] == cipherText[i]))
        {
            i++;
        }

        switch (i)
        {
            case 5:
                return false;
            case 9:
                return true;
        }

        return false;
    }

    @Override
    public char[] decrypt( byte[] cipherText, char[] key ) throws CryptoException
    {
        try
        {
            int i = 0;
            while ( i < AES_CBC_TAG.length && i < cipherText.length && AES_CBC_TAG[i] == cipherText[i] )
                i++;

            char[] returnText;

            // i is the length of the matching {AES-CBC} prefix, so {AES} data stops at 4 and takes
            // the default branch to decrypt_old along with untagged data.
            switch (i)
            {
                case 5:
                    // AES_TAG was seen;
                    return decrypt_old(cipherText, key);
                case 9:
                {
                    // AES_CBC_TAG was seen;
                    int start = AES_CBC_TAG.length;

                    // Retrieve IV length
                    byte ivLength = cipherText[start];

                    byte[] IV = Arrays.copyOfRange(cipherText, start+1, 17);

                    byte[] actualCipherText = Arrays.copyOfRange(cipherText, 17, cipherText.length);

                    ByteArrayInputStream bis = new ByteArrayInputStream(actualCipherText, start, actualCipherText.length-start);
                    SealedObject cipherTextObject = readSealedObject(bis);

                    SecretKey generatedKey = null;
                    if (start == 0)
                    {
                        PBEKeySpec pbeKeySpec = new PBEKeySpec(key);
                        SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
                        generatedKey = keyFac.generateSecret(pbeKeySpec);
                    }
                    else
                    {
                        generatedKey = new SecretKeySpec(generateKey(key, 128), "AES");
                    }

                    byte[] plainText = (byte[]) cipherTextObject.getObject(generatedKey);
                    bis = new ByteArrayInputStream(plainText);
                    InputStreamReader reader = new InputStreamReader(bis, "UTF8");
                    char[] buffer = new char[plainText.length];
                    int c;
                    int index = 0;

                    while ((c = reader.read()) != -1) buffer[index++] = (char) c;

                    returnText = new char[index];
                    System.arraycopy(buffer, 0, returnText, 0, index);
                    // The char buffer and the decrypted bytes are overwritten before returning, so
                    // only returnText keeps the plaintext.
                    Arrays.fill(buffer, ' ');
                    Arrays.fill(plainText, (byte)0);
                }
                    break;
                default:
                    // No tag was seen;
                    return decrypt_old(cipherText, key);
            }

            return returnText;
        }
        catch ( Throwable t )
        {
            // Unlike encrypt, nothing is printed here; any Throwable, including a class refused in
            // readSealedObject, becomes CryptoException.
            throw new CryptoException(t.toString()) ;
        }
    }

    /**
     * Deserializes one SealedObject from bis, resolving only the SealedObject class and byte
     * arrays. Any other class descriptor in the stream throws InvalidClassException before that
     * class is resolved.
     */
    private static SealedObject readSealedObject(ByteArrayInputStream bis) throws IOException, ClassNotFoundException
    {
        ObjectInputStream ois = new ObjectInputStream(bis)
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                if (!SealedObject.class.getName().equals(name) && !"[B".equals(name))
                    throw new InvalidClassException(name, "Unexpected class in encrypted data");
                return super.resolveClass(desc);
            }
        };
        return (SealedObject) ois.readObject();
    }

    /**
     * The encoder's backing array can be longer than the encoded data, so only position to limit
     * is copied, and the whole backing array is then zeroed.
     */
    private byte[] toBytes(char[] chars)
    {
        CharBuffer charBuffer = CharBuffer.wrap(chars);
        ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);

        byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());

        Arrays.fill(byteBuffer.array(), (byte)0);

        return bytes;
    }

    /**
     * Derives bits/8 key bytes, rounded up, by chained SHA-1: each 20-byte digest supplies the
     * next bytes and is hashed again if more are needed. For 128 bits, 16 bytes come from the
     * first digest. For 256 bits, 20 come from SHA-1(password) and 12 from SHA-1 of that digest.
     */
    private byte[] generateKey(char[] password, int bits) throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException
    {
        int bytesNeeded = (bits + 7) / 8;
        int i = 0;

        byte[] data = new byte[bytesNeeded];

        MessageDigest md = MessageDigest.getInstance("SHA-1");

        byte[] pwdBytes = toBytes(password);

      for (;;)
      {
          byte[] hash = md.digest(pwdBytes);

          int len = (hash.length > bytesNeeded) ? bytesNeeded : hash.length;

          System.arraycopy(hash, 0, data, i, len);

          i += len;
          bytesNeeded -= len;

          if (bytesNeeded <= 0)
              break;

          pwdBytes = hash;
      }

      return data;
    }

    // Writes the older {AES} tagged format
    public byte[] encrypt_old( char[] string, char[] key ) throws CryptoException
    {
        try
        {
            byte[] plainText = toBytes(string);

            // Plain "AES" uses the provider's default mode and padding, and no IV is written, so
            // the output is just the {AES} tag followed by the serialized SealedObject.
            Cipher cipher = Cipher.getInstance("AES");

            SecretKey generatedKey = new SecretKeySpec(generateKey(key, 128), "AES");

            cipher.init(Cipher.ENCRYPT_MODE, generatedKey, SecureRandomFactory.getSecureRandom());

            SealedObject cipherTextObject = new SealedObject(plainText, cipher);

            Arrays.fill(plainText, (byte)0);

            ByteArrayOutputStream bas = new ByteArrayOutputStream(256) ;
            bas.write(AES_TAG);
            new ObjectOutputStream(bas).writeObject(cipherTextObject) ;
            return bas.toByteArray();
        }
        catch ( Throwable t )
        {
            t.printStackTrace();
            throw new CryptoException(t.toString()) ;
        }
    }

    // Reads the older {AES} tagged format, or untagged PBE data
    @Override
    public char[] decrypt_old( byte[] cipherText, char[] key ) throws CryptoException
    {
        try
        {
            int i = 0 ;
            while ( i < AES_TAG.length && i < cipherText.length && AES_TAG[i] == cipherText[i] )
                i++ ;
            // Fewer than five matching bytes means untagged data: the whole array is deserialized
            // and the key is derived from the password by PBEWithMD5AndDES. A full {AES} match
            // skips the tag and uses the SHA-1 derived AES key.
            int start = i < AES_TAG.length ? 0 : AES_TAG.length ;
            ByteArrayInputStream bis = new ByteArrayInputStream(cipherText, start, cipherText.length-start);
            SealedObject cipherTextObject = readSealedObject(bis) ;
            SecretKey generatedKey = null;
            if (start == 0)
            {
                PBEKeySpec pbeKeySpec = new PBEKeySpec(key);
                SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
                generatedKey = keyFac.generateSecret(pbeKeySpec);
            }
            else
            {
                generatedKey = new SecretKeySpec(generateKey(key, 128), "AES");
            }

            byte[] plainText = (byte[]) cipherTextObject.getObject(generatedKey);
            bis = new ByteArrayInputStream(plainText) ;
            InputStreamReader reader = new InputStreamReader(bis, "UTF8") ;
            // One char per byte is enough, since UTF-8 decoding never yields more UTF-16 units
            // than input bytes; the result is then trimmed to index chars.
            char[] buffer = new char[plainText.length] ;
            int c ;
            int index = 0 ;
            while ( ( c = reader.read() ) != -1 )
                buffer[index++] = (char)c ;
            char[] returnText = new char[index] ;
            System.arraycopy(buffer, 0, returnText, 0, index) ;
            Arrays.fill(buffer, ' ');
            Arrays.fill(plainText, (byte)0);
            return returnText ;
        }
        catch ( Throwable t )
        {
            throw new CryptoException(t.toString()) ;
        }
    }
}
