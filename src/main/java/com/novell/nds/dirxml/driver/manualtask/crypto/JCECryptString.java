/*
 * Encrypts a char array under a key derived from a passphrase, and decrypts it back. encrypt
 * encodes the chars as UTF-8, lets the cipher pick its own parameters and prefixes them to the
 * ciphertext, so decrypt can rebuild the same cipher from the blob and the passphrase alone.
 * decrypt reads that prefix, decrypts the rest and decodes the UTF-8 back into chars. Both
 * overwrite their intermediate plaintext buffers and report every failure as CryptoException.
 */
package com.novell.nds.dirxml.driver.manualtask.crypto;

import com.novell.nds.dirxml.driver.ssl.SecureRandomFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.AlgorithmParameters;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/** A class for Encrypting/Decrypting character strings. */
public abstract class JCECryptString {

    /** The algorithm used for Encrypting. */
    private static final String ALGORITHM = "PBEWithMD5AndDES";
    
    static {
       /* Ensure JCE + provider is installed */
       Security.addProvider(Security.getProvider("SunJCE"));
    }
    /**
     * Encrypt the string using the indicated key.
     * The result holds a 4-byte big-endian length of the encoded cipher
     * parameters, followed by those parameters and then the ciphertext.
     */
    public static byte[] encrypt(char[] bytesToEncrypt, char[] passPhrase)
        throws CryptoException {
        try {

            // The initial size of two bytes per char is only a guess, and the stream grows if the
            // UTF-8 form is longer.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(
                                                 bytesToEncrypt.length * 2);
            OutputStreamWriter osw = new OutputStreamWriter(baos, "UTF8");
            osw.write(bytesToEncrypt, 0, bytesToEncrypt.length);
            // The writer buffers encoded bytes, so without this flush toByteArray could miss the
            // tail of the text.
            osw.flush();
            byte[] mybytes = baos.toByteArray();

            PBEKeySpec pbeKeySpec = new PBEKeySpec(passPhrase);
            SecretKeyFactory skf = SecretKeyFactory.getInstance(ALGORITHM);
            SecretKey key = skf.generateSecret(pbeKeySpec);

            Cipher cipher = Cipher.getInstance(ALGORITHM);

            // No parameters are passed, so the cipher generates its own salt and iteration count
            // from the shared SecureRandom, and they are read back below.
            cipher.init(Cipher.ENCRYPT_MODE,key,
                                SecureRandomFactory.getSecureRandom());
            byte[] crypted = cipher.doFinal(mybytes);
            // These encoded parameters go into the output because decrypt needs the same salt and
            // count to derive a matching cipher.
            byte[] cryptedparms = cipher.getParameters().getEncoded();
            byte[] parmlen = new byte[4];
            int tmp = cryptedparms.length;
            // The length is written big-endian, so 300 parameter bytes give 0x00, 0x00, 0x01,
            // 0x2C.
            parmlen[0] = (byte)((tmp>>24)&0xff);
            parmlen[1] = (byte)((tmp>>16)&0xff);
            parmlen[2] = (byte)((tmp>>8)&0xff);
            parmlen[3] = (byte)(tmp&0xff);
            byte[] retval  =
                    new byte[parmlen.length + cryptedparms.length + crypted.length];
            System.arraycopy(parmlen, 0, retval, 0, parmlen.length);
            System.arraycopy(cryptedparms, 0, retval, parmlen.length ,
                    cryptedparms.length);
            System.arraycopy(crypted, 0, retval, parmlen.length +
                    cryptedparms.length, crypted.length);
            // Zeroes this plaintext byte array once the ciphertext has been built.
            Arrays.fill(mybytes, (byte)0);
            return (retval);
        }
        catch (Throwable th) {
            // Any failure, including runtime errors, reaches the caller only as CryptoException
            // carrying the cause's text.
            throw new CryptoException(th.toString());
        }
    }


    /**
     * Decrypt the string using the indicated key
     */
    public static char[] decrypt(byte[] bytesToDecrypt, char[] passPhrase)
        throws CryptoException {
        try {
            int lenparm = 0;
            // Rebuilds the big-endian length from the first four bytes; the parameters follow at
            // offset 4, and the ciphertext starts at 4 + lenparm.
            lenparm += (bytesToDecrypt[0] & 0xff) << 24;
            lenparm += (bytesToDecrypt[1] & 0xff) << 16;
            lenparm += (bytesToDecrypt[2] & 0xff) << 8;
            lenparm += (bytesToDecrypt[3] & 0xff);
            byte[] parmarray = new byte[lenparm];
            System.arraycopy(bytesToDecrypt,4,parmarray, 0,lenparm);

            PBEKeySpec pbeKeySpec = new PBEKeySpec(passPhrase);
            SecretKeyFactory skf = SecretKeyFactory.getInstance(ALGORITHM);
            SecretKey key = skf.generateSecret(pbeKeySpec);
            AlgorithmParameters parms = AlgorithmParameters.getInstance(ALGORITHM);
            parms.init(parmarray);

            Cipher cipher = Cipher.getInstance(ALGORITHM);

            cipher.init(Cipher.DECRYPT_MODE,key , parms);

            byte[] crypted = cipher.doFinal(bytesToDecrypt,4+lenparm,
                                   bytesToDecrypt.length-(4+lenparm));

            ByteArrayInputStream bais = new ByteArrayInputStream(crypted);
            InputStreamReader isr = new InputStreamReader(bais,"UTF8");
            char[] charb = new char[256];
            int count = 0;
            int tmp;
            // The decoded length is not known in advance, so chars are read one at a time into a
            // buffer that doubles when full; for example, 300 chars grow it from 256 to 512.
            while ((tmp = isr.read()) != -1) {
                if (count == charb.length) {
                    // grow the buffer and wipe the old one
                    char[] bigger = new char[charb.length * 2];
                    System.arraycopy(charb, 0, bigger, 0, count);
                    Arrays.fill(charb, ' ');
                    charb = bigger;
                }
                charb[count++] = (char)tmp;
            }
            char[] retval = new char[count];
            System.arraycopy(charb,0,retval,0,count);
            // The working buffer and the decrypted bytes are both overwritten, so only the exactly
            // sized retval holds the plaintext.
            Arrays.fill(charb, ' ');
            Arrays.fill(crypted, (byte)0);
            return (retval);
        }
        catch (Throwable th) {
            throw new CryptoException(th.toString());
        }
    }

}
