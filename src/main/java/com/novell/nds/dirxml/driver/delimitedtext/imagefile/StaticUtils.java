package com.novell.nds.dirxml.driver.delimitedtext.imagefile;

import com.novell.xml.util.Base64Codec;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This static class contains a few static utility methods used by the com.novell.nds.dirxml.driver.delimitedtext.* classes.
 * 
 */
public class StaticUtils {

    /**
     * This method is a simple wrapper for the StringTokenizer that allows you to parse an array of elements contained within a String.
     * 
     * @return String[] - an array of tokens found in the string.
     * @param input
     *            the String from which you are parsing the array of elements.
     * @param delimiter
     *            the character used to separate each element in the string.
     */
    public static String[] getTokens(String input, String delimiter) throws java.lang.Throwable {
        // With returnDelims false, empty tokens never appear and each delimiter character
        // separates on its own. An empty input gives an empty array.
        StringTokenizer st = new StringTokenizer(input, delimiter, false);
        String[] result = new String[st.countTokens()];
        for (int i = 0; i < result.length; i++) {
            result[i] = st.nextToken();
        }
        return result;
    }

    /**
     * This method is a simple wrapper for the StringTokenizer that allows you to parse a two-dimensional array of elements contained within a String.
     * 
     * @return String[][] - a two-dimensional array of tokens found in the string.
     * @param input
     *            the String from which you are parsing the two-dimensional array of elements.
     * @param delimiter
     *            the character used to separate each primary element in the Array from the next.
     * @param delimiter2
     *            the character used to separate the secondary elements within each primary element.
     */
    public static String[][] getTokens(String input, String delimiter, String delimiter2) throws java.lang.Throwable {
        // For example, "destdir=/tmp;format=png" gives [["destdir","/tmp"],["format","png"]]. An
        // inner array may hold one element, as with "key", or three, as with "a=b=c".
        StringTokenizer st = new StringTokenizer(input, delimiter, false);
        String[][] result = new String[st.countTokens()][];
        StringTokenizer st2;
        for (int i = 0; i < result.length; i++) {
            st2 = new StringTokenizer(st.nextToken(), delimiter2, false);
            result[i] = new String[st2.countTokens()];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = st2.nextToken();
            }
        }
        return result;
    }

    /**
     * Read an image file from the file system, encode it to Base64 and return a String. Return empty String on error.
     */
    public static String readImage(String path) {
        // This is returned for any IOException, including a missing file.
        String result = "";
        try {
            FileInputStream fis = new FileInputStream(new File(path));
            try {
                BufferedInputStream bis = new BufferedInputStream(fis);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int r = -1;
                // The read goes one byte at a time, and the BufferedInputStream keeps this from
                // becoming one system call per byte.
                while ((r = bis.read()) != -1) {
                    baos.write(r);
                }
                bis.close();
                baos.flush();
                return new String(Base64Codec.encode(baos.toByteArray()));
            } finally {
                fis.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return result;
    }
}
