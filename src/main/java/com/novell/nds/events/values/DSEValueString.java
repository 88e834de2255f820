/*
 * Holds a directory string value read as characters from the event stream and supplies static
 * comparison helpers used by string-based values such as DSEValuePath. The helpers walk both
 * strings in step and return the difference of the first unequal characters, after skipping
 * whitespace and, for telephone numbers, dashes.
 */
package com.novell.nds.events.values;

import com.novell.nds.events.InvalidDataFormat;
import com.novell.nds.io.DSEEventInputStream;

import java.io.IOException;

public abstract class DSEValueString extends DSEValue {
    public String getString() { return value; }
    public String toString() { return this.value; }

    protected DSEValueString(int syn, DSEEventInputStream in)
        throws InvalidDataFormat
    {
        super(syn);
        try {
            this.value = in.readChars();
        } catch (IOException ex) {
            throw new InvalidDataFormat(ex);
        }
    }

    /**
     * Leaves value null, so getString and toString return null until it is assigned.
     */
    protected DSEValueString(int syn) {
        super(syn);
    }

    private static boolean isWhiteSpace(char c) {
        return
            c == ' '  ||
            c == '\t' ||
            c == '\n' ||
            c == '\r' ;
    }

    public static int dsCompareCaseExact(String s, String t)  {
        int c = 0;
        int i = 0;
        int j = 0;
        int sLength = s.length();
        int tLength = t.length();
        // With an empty string the result is just the length difference, so two empty strings
        // compare equal.
        if (sLength == 0 || tLength == 0) {
            return sLength - tLength;
        }
        for (i = 0, j = 0; (i < sLength) && (j < tLength) && (c == 0); ) {
                char si = s.charAt(i);
                char tj = t.charAt(j);
                // Whitespace runs are skipped only when both strings are at whitespace; for
                // example "a  b" and "a b" compare 0, since both indexes jump to the 'b'.
                if (isWhiteSpace(si) && isWhiteSpace(tj)) {
                   i = skipWhite(i, s);
                   j = skipWhite(j, t);
                }
                else {
                   c = si - tj;
                   i++;
                   j++;
                }
        }
        return c;
    }

    public static int dsCompareCaseIgnore(String s, String t)  {
        int c = 0;
        int i = 0;
        int j = 0;
        int sLength = s.length();
        int tLength = t.length();
        if (sLength == 0 || tLength == 0) {
            return sLength - tLength;
        }
        for (i = 0, j = 0; (i < sLength) && (j < tLength) && (c == 0); ) {
                // Upper-casing both characters makes "Abc" and "aBC" compare 0.
                char si = Character.toUpperCase(s.charAt(i));
                char tj = Character.toUpperCase(t.charAt(j));
                if (isWhiteSpace(si) && isWhiteSpace(tj)) {
                   i = skipWhite(i, s);
                   j = skipWhite(j, t);
                }
                else {
                   c = si - tj;
                   i++;
                   j++;
                }
        }
        return c;
    }

    public static int dsCompareTelephone(String s, String t)  {
        int c = 0;
        int i = 0;
        int j = 0;
        int sLength = s.length();
        int tLength = t.length();
        if (sLength == 0 || tLength == 0) {
            return sLength - tLength;
        }
        for (i = 0, j = 0; (i < sLength) && (j < tLength) && (c == 0); ) {
           char si = s.charAt(i);
           char tj = t.charAt(j);
           // Whitespace and dashes are skipped in each string on its own, so "555-1234" and "555
           // 1234" compare 0.
           if (isWhiteSpace(si)) {
              i = skipWhite(i, s);
           }
           else {
             if (si == '-') {
                i++;
             }
             else {
                 if (isWhiteSpace(tj)) {
                      j = skipWhite(j, t);
                 }
                 else {
                     if (tj == '-') {
                         j++;
                     }
                     else {
                        c = si - tj;
                        i++;
                        j++;
                     }
                 }
             }
           }
        }
        return c;
    }

    /**
     * Returns the first index at or after i that is not whitespace, or the string length if only
     * whitespace remains.
     */
    private static int skipWhite(int i, String s) {
        int length = s.length();
        while (i < length){
            if (isWhiteSpace(s.charAt(i))) {
                i++;
            }
            else {
                break;
            }
        }
        return i;
    }

    /**
     * Set by the stream constructor from readChars.
     */
    protected String value;
};
