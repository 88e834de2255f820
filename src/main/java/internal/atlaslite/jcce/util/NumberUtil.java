/*
 * Parses strings into primitive numbers, returning the caller's default instead of throwing when
 * the text is undefined or does not parse.
 */
package internal.atlaslite.jcce.util;

/**
* Utility methods for manipulating numbers.
*/
public abstract class NumberUtil {

   /**
    * Out-of-range values count as unparsable: "200" exceeds the byte range, so defValue is
    * returned.
    */
   public static byte parseByte(final String str, final byte defValue) {
      byte parsed = defValue;
      if (StringUtil.isDefined(str)) {
         try {
            parsed = Byte.parseByte(str);
         }
         catch (final NumberFormatException ignored) {
         }
      }
      return parsed;
   }

   /**
    * Text such as "12abc" or " 5" fails Integer.parseInt and yields defValue.
    */
   public static int parseInt(final String str, final int defValue) {
      int parsed = defValue;
      if (StringUtil.isDefined(str)) {
         try {
            parsed = Integer.parseInt(str);
         }
         catch (final NumberFormatException ignored) {
         }
      }
      return parsed;
   }

   /**
    * Overloads parseInt by the default's type, so passing a short default selects this version.
    * "40000" overflows a short and yields defValue.
    */
   public static short parseInt(final String str, final short defValue) {
      short parsed = defValue;
      if (StringUtil.isDefined(str)) {
         try {
            parsed = Short.parseShort(str);
         }
         catch (final NumberFormatException ignored) {
         }
      }
      return parsed;
   }
   
   public static long parseLong(final String str, final long defValue) {
      long parsed = defValue;
      if (StringUtil.isDefined(str)) {
         try {
            parsed = Long.parseLong(str);
         }
         catch (final NumberFormatException ignored) {
         }
      }
      return parsed;
   }

   /**
    * Float.parseFloat trims whitespace and accepts forms such as "NaN", "Infinity" and "1.5f".
    */
   public static float parseFloat(final String str, final float defValue) {
      float parsed = defValue;
      if (StringUtil.isDefined(str)) {
         try {
            parsed = Float.parseFloat(str);
         }
         catch (final NumberFormatException ignored) {
         }
      }
      return parsed;
   }

   /**
    * Double.parseDouble accepts the same forms as parseFloat; anything else yields defValue.
    */
   public static double parseDouble(final String str, final double defValue) {
      double parsed = defValue;
      if (StringUtil.isDefined(str)) {
         try {
            parsed = Double.parseDouble(str);
         }
         catch (final NumberFormatException ignored) {
         }
      }
      return parsed;
   }

} //end NumberUtil class
