package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.crypto.OneTimePad;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Utility methods for obfuscating and deobfuscating strings (meant to hide passwords on disk, not through transit).
 */
public class ObfuscateUtil {
   private static final char ENCODED_PERCENT_CHAR = '%';
   private static final char ENCODED_PERCENT_REPLACEMENT_CHAR = '~';


   /**
    * Obfuscate the given string. De-obfuscate with {@link #unObfuscate}.
    * @return An obfuscated version of src.
    */
   public static String obfuscate(final String src, final String key) {
      final byte[] srcBytes = StringUtil.toUTF8Bytes(src);
      final byte[] keyBytes = StringUtil.toUTF8Bytes(key);
      OneTimePad.encrypt(srcBytes,keyBytes);

      try {
         String result = URLEncoder.encode(new String(srcBytes,StandardCharsets.ISO_8859_1),StringUtil.UTF_8.name());

         // Replace each % produced by the URL encoding with ~
         final StringBuilder tmp = new StringBuilder(result);
         for (int cindex = 0; cindex < tmp.length(); ++cindex) {
            if (tmp.charAt(cindex) == ENCODED_PERCENT_CHAR) tmp.setCharAt(cindex,ENCODED_PERCENT_REPLACEMENT_CHAR);
         } //end for each char
         return tmp.toString();
      } //end try
      catch (final Exception e) {
         throw new IllegalStateException("Error trying to obfuscate",e);
      }
   }

   /**
    * De-obfuscate a string obfuscated with {@link #obfuscate}.
    */
   public static String unObfuscate(final String src, final String key) {
      try {
         // Restore the % characters that obfuscate() replaced.
         final StringBuilder tmp = new StringBuilder(src);
         for (int index = 0; index < tmp.length(); ++index) {
            if (tmp.charAt(index) == ENCODED_PERCENT_REPLACEMENT_CHAR) tmp.setCharAt(index,ENCODED_PERCENT_CHAR);
         } //end for each char
         final String tmpStr = tmp.toString();

         final String decStr = URLDecoder.decode(tmpStr,StringUtil.UTF_8.name());
         final byte[] decBytes = decStr.getBytes(StandardCharsets.ISO_8859_1);
         final byte[] keyBytes = StringUtil.toUTF8Bytes(key);
         OneTimePad.decrypt(decBytes,keyBytes);
         return new String(decBytes,StandardCharsets.UTF_8);
      } //end try
      catch (final Exception e) {
         throw new IllegalStateException("Error trying to un-obfuscate: " + src,e);
      }
   } //end unObfuscate()


   /**
    * Creates a byte array which is based upon a hash of the input parms. Given the same inputs, this method will
    * create the same output.
    *
    * @param ns The name space string.
    * @param item The string to be hashed.
    * @param hashLength The desired size of the returned array.
    *
    * @return A byte array based upon the ns and item.
    */
   public static byte[] hashToByteArray(String ns, String item, int hashLength) {
      final byte[] resultArray = new byte[hashLength];

      if (null == ns) ns = "";
      if (null == item) item = "";

      // Copy those alphanumeric characters from ns and item to create the
      // initial hash string
      StringBuilder sb = new StringBuilder(ns.length() + item.length() + 1);
      for (int spos = 0; spos < ns.length(); ++spos) {
         if (Character.isLetterOrDigit(ns.charAt(spos))) sb.append(ns.charAt(spos));
      }
      for (int spos = 0; spos < item.length(); ++spos) {
         if (Character.isLetterOrDigit(item.charAt(spos))) sb.append(item.charAt(spos));
      }

      // If there are no characters to hash, we need something so we take the original parms and
      // fill the resultArray to its max size with upper and lower case letters
      // and digits cycling through the list of each type of character
      if (0 == sb.length()) {
         fillWithDigitsAndLetters(ns.length(),item.length(),resultArray);
         mixUp(ns.length(),item.length(),resultArray);
         return resultArray;
      }

      // If the created hash string is shorter than 5 characters, fill the result alternating among
      // letters (upper and lower case) and digits and then substitute up to three characters from sb.
      else if (5 > sb.length()) {
         fillWithDigitsAndLetters(ns.length(),item.length(),sb,resultArray);
         mixUp(ns.length(),item.length(),resultArray);
         return resultArray;
      }

      mixUp(ns.length(),item.length(),sb);
      StringBuilder resultSB = new StringBuilder(hashLength);
      int crib = getHashValue(sb.toString(),1000);
      int nsHash = getHashValue(ns,1000);
      int itemHash = getHashValue(item,1000);
      int itemHashPos = 0;

      for (int pos = 0; pos < hashLength; ++pos) {
         // Get a hash value for one of the characters in sb
         int curHash = getHashValue(Character.valueOf(sb.charAt(itemHashPos)),1000);

         // Pick one of the "buckets" of characters and map the character return one from it.
         int currMapMod = pos % 3;
         if (0 == currMapMod) {
            // Upper case letters
            resultSB.append((char)('A' + (crib + curHash) % 25));
         }
         else if (1 == currMapMod) {
            // Lower case letters
            resultSB.append((char)('a' + (crib + nsHash + curHash) % 25));
         }
         else if (2 == currMapMod) {
            // Digits
            resultSB.append((char)('0' + (crib + nsHash + itemHash + curHash) % 9));
         }

         // Cycle through the characters in sb (change itemHashPos)
         ++itemHashPos;
         if (sb.length() == itemHashPos) itemHashPos = 0;
      }

      mixUp(ns.length(),hashLength,resultSB);
      // Copy the hash value set resultSB into the resultArray
      for (int spos = 0; spos < hashLength; ++spos) {
         resultArray[spos] = (byte)resultSB.charAt(spos);
      }

      return resultArray;
   } //end hashToByteArray()


   private static int getHashValue(Object o, int mod) {
      int val = o.hashCode();

      if (0 > val) val = -val;

      if (0 != mod) val %= mod;

      return val;
   }


   private static void mixUp(int c1Hash, int c2Hash, byte[] randData) {
      StringBuilder sb = new StringBuilder(new String(randData,StandardCharsets.ISO_8859_1));
      mixUp(c1Hash,c2Hash,sb);
      for (int pos = 0; pos < sb.length(); ++pos) {
         randData[pos] = (byte)sb.charAt(pos);
      }
   }


   private static void mixUp(int c1Hash, int c2Hash, StringBuilder randSB) {
      if (null == randSB || 0 == randSB.length()) { return; }

      int endPos = randSB.length() - 1;
      for (int pos = 0; pos < endPos; pos += 2, endPos -= 2) {
         char tempChar = randSB.charAt(pos);
         randSB.setCharAt(pos,randSB.charAt(endPos));
         randSB.setCharAt(endPos,tempChar);
      }

      int posA = c1Hash % randSB.length();
      int posB = c2Hash % randSB.length();
      if (posA != posB) {
         char tempChar = randSB.charAt(posA);
         randSB.setCharAt(posA,randSB.charAt(posB));
         randSB.setCharAt(posB,tempChar);
      }
   }


   private static void fillWithDigitsAndLetters(int crib1, int crib2, StringBuilder sb, byte[] resultArray) {
      if (null == resultArray || 0 == resultArray.length) { return; }

      fillWithDigitsAndLetters(crib1,crib2,resultArray);

      int randLength = resultArray.length;

      if (1 <= sb.length()) resultArray[randLength / 2] = (byte)sb.charAt(0);
      if (2 <= sb.length()) resultArray[0] = (byte)sb.charAt(sb.length() - 1);
      if (3 <= sb.length()) resultArray[resultArray.length - 1] = (byte)sb.charAt(1);
   }


   private static void fillWithDigitsAndLetters(int crib1, int crib2, byte[] resultArray) {
      if (null == resultArray || 0 == resultArray.length) { return; }

      int randLength = resultArray.length;

      int nextUpperCrib = (crib1 % 25);
      int nextLowerCrib = (crib2 % 25);
      int nextDigitsCrib = (randLength % 9);

      for (int pos = 0; pos < randLength; ++pos) {
         // cycle on the upper case character slots
         if (0 == pos % 3) {
            resultArray[pos] = (byte)('A' + nextUpperCrib);
            if (25 == ++nextUpperCrib) nextUpperCrib = 0;
         }
         else if (1 == pos % 3) {
            // cycle on the lower case character slots
            resultArray[pos] = (byte)('a' + nextLowerCrib);
            if (25 == ++nextLowerCrib) nextLowerCrib = 0;
         }
         if (2 == pos % 3) {
            resultArray[pos] = (byte)('0' + nextDigitsCrib);
            if (9 == ++nextDigitsCrib) nextDigitsCrib = 0;
         }
      }
   } //end fillWithDigitsAndLetters()
} //end ObfuscateUtil class
