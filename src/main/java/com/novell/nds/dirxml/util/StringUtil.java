package com.novell.nds.dirxml.util;

import java.util.Comparator;

/**
 * Static string helpers.
 */
public class StringUtil
{
    private StringUtil()
    {
    }

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Orders objects by their string forms, ignoring case.
     */
    private static final Comparator CASE_IGNORE = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            return o1.toString().compareToIgnoreCase(o2.toString());
        }
    };

    /**
     * Orders numbers and numeric strings by value; where either side is not a number,
     * by the string forms.
     */
    private static final Comparator NUMERIC_STRING = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            try
            {
                return Double.compare(toDouble(o1), toDouble(o2));
            }
            catch (NumberFormatException e)
            {
                return o1.toString().compareTo(o2.toString());
            }
        }

        private double toDouble(Object o)
        {
            return (o instanceof Number) ? ((Number) o).doubleValue()
                                         : Double.parseDouble(o.toString().trim());
        }
    };

    public static Comparator getCaseIgnoreComparator()
    {
        return CASE_IGNORE;
    }

    public static Comparator getNumericStringComparator()
    {
        return NUMERIC_STRING;
    }

    public static boolean startsWithIgnoreCase(String str, String prefix)
    {
        return str.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Index of the first occurrence of sub in str, ignoring case, or -1.
     */
    public static int indexOfIgnoreCase(String str, String sub)
    {
        for (int i = 0; i + sub.length() <= str.length(); i++)
        {
            if (str.regionMatches(true, i, sub, 0, sub.length()))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Upper-case hexadecimal digits, two per byte.
     */
    public static String encodeAsciiHex(byte[] bytes)
    {
        StringBuffer result = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            result.append(HEX[(bytes[i] >> 4) & 0xF]).append(HEX[bytes[i] & 0xF]);
        }
        return result.toString();
    }

    /**
     * A 16-byte GUID in the form {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}; the first three
     * fields are stored low byte first. Other lengths give the plain hex form.
     */
    public static String GUIDToString(byte[] guid)
    {
        if (guid.length != 16)
        {
            return encodeAsciiHex(guid);
        }
        byte[] ordered = { guid[3], guid[2], guid[1], guid[0], guid[5], guid[4], guid[7], guid[6] };
        String first = encodeAsciiHex(ordered);
        String rest = encodeAsciiHex(guid).substring(16);
        return "{" + first.substring(0, 8) + "-" + first.substring(8, 12) + "-"
            + first.substring(12) + "-" + rest.substring(0, 4) + "-" + rest.substring(4) + "}";
    }

    public static String join(String[] parts, String separator)
    {
        return String.join(separator, parts);
    }

    /**
     * Substring by start and length. A negative start counts from the end, a negative
     * length takes the rest; both are clipped to the string.
     */
    public static String substring(String str, int start, int length)
    {
        int len = str.length();
        if (start < 0)
        {
            start = Math.max(0, start + len);
        }
        start = Math.min(start, len);
        int end = (length < 0) ? len : (int) Math.min((long) start + length, len);
        return str.substring(start, end);
    }

    /**
     * Lower case, character by character (the length does not change).
     */
    public static String toLowerCaseChars(String str)
    {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /**
     * Upper case, character by character (the length does not change).
     */
    public static String toUpperCaseChars(String str)
    {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = Character.toUpperCase(chars[i]);
        }
        return new String(chars);
    }
}
