/*
 * Percent-encodes text for URIs and decodes it back, using UTF-8 for anything outside ASCII. Each
 * instance holds a 128-entry table of which ASCII codes must be escaped. The encode methods
 * consult that table, join surrogate pairs into code points and pass escaped values to the static
 * encode helpers, which write one %XX per UTF-8 byte. Decoding is static and uses no table:
 * _decode walks the text, reads %XX through hexValue, and pulls continuation bytes through
 * decodeFromUTF8 and getOne. DecodingInputStream applies the same %XX rule byte by byte to a
 * stream.
 */
package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Arrays;

public class PercentCodex
{
    public final static String RFC_2234_ALPHA =  "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public final static String RFC_2234_DIGIT = "0123456789";
    public final static String RFC_3986_UNRESERVED = RFC_2234_ALPHA + RFC_2234_DIGIT + "-._~";
    public final static String RFC_3986_GEN_DELIMS = ":/?#[]@";
    public final static String RFC_3986_SUB_DELIMS = "!$&'()*+,;=";
    /**
     * pchar is the unreserved chars, the sub-delims, ':' and '@'; fromUnreservedChars turns it
     * into a table where only these stay literal.
     */
    public final static String RFC_3986_PCHAR = RFC_3986_UNRESERVED + RFC_3986_SUB_DELIMS + ":@";
    /**
     * The string constructors always escape these, on top of the control codes and space.
     */
    public final static String BASE_RESERVED_CHARS = RFC_3986_GEN_DELIMS + "%";

    /**
     * Leaves every pchar character literal and escapes every other ASCII code, space included,
     * because fromUnreservedChars marks every code not in RFC_3986_PCHAR.
     */
    public static final PercentCodex PCHAR_CODEX = new PercentCodex(fromUnreservedChars(RFC_3986_PCHAR));

    private final static char[] TO_HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Indexed by ch - '0', so the 55 slots cover '0' (48) to 'f' (102); the slots between the
     * digit and letter runs stay 0.
     */
    private final static byte[] FROM_HEX = new byte[55]; static {// ASCII '0' - 'f'
        for (int i = 0; i <= 0x9; ++i) FROM_HEX[i] = (byte) i;
        // Fills both 'A'-'F' and 'a'-'f' with 10..15; for example 'c' - '0' = 51 gets 12.
        for (int i = 0; i < 6; ++i) FROM_HEX[i + 'A' - '0'] = FROM_HEX[i + 'a' - '0'] = (byte) (i + 10);
    }

    /**
     * Returns 0..15 for a hex digit. Any other char throws ArrayIndexOutOfBoundsException, either
     * from the array bounds (below '0' or above 'f') or from the check below, for a 0 slot that is
     * not '0' itself, such as ':' (slot 10) or 'G' (slot 23). Callers catch that exception type to
     * detect bad input.
     */
    private static int hexValue(int ch) {
        int v = FROM_HEX[ch - '0'];
        if (v == 0 && ch != '0') throw new ArrayIndexOutOfBoundsException(ch - '0');
        return v;
    }

    /**
     * Builds a table for the boolean[] constructor. Every entry starts true (escape), and each
     * ASCII char in the argument is set false, so the listed chars pass through literally. Chars
     * at or above 128 are ignored, and an argument that StringUtil.isDefined rejects leaves every
     * code escaped.
     */
    public static boolean[] fromUnreservedChars(String fromReservedChars) {
        boolean[] unreservedChars = new boolean[128];
        Arrays.fill(unreservedChars, true);
        if (StringUtil.isDefined(fromReservedChars)) {
            for (int i = 0; i < fromReservedChars.length(); i++) {
                char c = fromReservedChars.charAt(i);
                if (c >= 0 && c < unreservedChars.length)
                    unreservedChars[c] = false;
            }
        }
        return unreservedChars;
    }

    /**
     * true means the ASCII code at that index is written as %XX; codes from 128 up are always
     * escaped as UTF-8 and are never looked up here.
     */
    private final boolean[] m_reservedChars = new boolean[128];

    public PercentCodex() {
        this((String) null);
    }

    /**
     * The array is copied, so later changes to the caller's array do not reach this codex; it must
     * have exactly 128 entries.
     */
    public PercentCodex(boolean[] set) throws IllegalArgumentException {
        if (set == null || set.length != m_reservedChars.length)
            throw new IllegalArgumentException("Argument must be a 128-element array");
        System.arraycopy(set, 0, m_reservedChars, 0, set.length);
    }

    /**
     * Marks 0x00-0x20 (control codes and space) plus BASE_RESERVED_CHARS as escaped and everything
     * from '!' to 0x7F as literal, then marks each char of reservedChars. Each of those chars must
     * be below 128, since it indexes the table directly.
     */
    public PercentCodex(String reservedChars) {
        Arrays.fill(m_reservedChars, 0, 0x21, true);
        Arrays.fill(m_reservedChars, 0x21, m_reservedChars.length, false);
        for (int i = 0; i < BASE_RESERVED_CHARS.length(); i++)
            m_reservedChars[BASE_RESERVED_CHARS.charAt(i)] = true;
        if (reservedChars != null) {
            for (int i = 0; i < reservedChars.length(); i++)
                m_reservedChars[reservedChars.charAt(i)] = true;
        }
    }

    /**
     * Uses the same baseline as the one-string constructor. allowedReserved is applied last, so a
     * char in both strings ends up literal, and it can also unmark baseline chars such as '/'.
     * Each char in either string must be below 128.
     */
    public PercentCodex(String additionalReservedChars, String allowedReserved) {
        Arrays.fill(m_reservedChars, 0, 0x21, true);
        Arrays.fill(m_reservedChars, 0x21, m_reservedChars.length, false);

        // Baseline set of reserved characters
        for (int i = 0; i < BASE_RESERVED_CHARS.length(); i++)
            m_reservedChars[BASE_RESERVED_CHARS.charAt(i)] = true;

        // add in any additional reserved characters specified by the caller
        if (additionalReservedChars != null) {
            for (int i = 0; i < additionalReservedChars.length(); i++)
                m_reservedChars[additionalReservedChars.charAt(i)] = true;
        }

        // unset any specified characters
        if (allowedReserved != null) {
            for (int i = 0; i < allowedReserved.length(); i++)
                m_reservedChars[allowedReserved.charAt(i)] = false;
        }
    }

    /**
     * Percent-encode the input sequence
     *
     * @param src Sequence to encode
     * @return Encoded string
     */
    public String encode(CharSequence src) {
        // Scratch space for encodeAsUTF8, reused for every char; 6 bytes fit the longest form it
        // writes.
        byte[] buffer = new byte[6];
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            int c = src.charAt(i);
            if (c < 0x80) {
                if (m_reservedChars[c]) encode(result, c, buffer);
                else result.append((char) c);
            }
            else {
                // A high surrogate followed by a low one is merged into one code point, consuming
                // both chars. A lone surrogate falls through and is encoded as its own 3-byte
                // value.
                if (0xD800 <= c && c <= 0xDBFF && i + 1 < src.length()) {
                    int d = src.charAt(i + 1);
                    if (0xDC00 <= d && d <= 0xDFFF) {
                        ++i;
                        // Takes the low 10 bits of each half. U+1F600 arrives as D83D DE00, giving
                        // (0x3D << 10) + 0x200 + 0x10000 = 0x1F600, which encode writes as
                        // %F0%9F%98%80.
                        c = ((c & ~0xD800) << 10) + (d & ~0xDC00) + 0x10000;
                    }
                }
                encode(result, c, buffer);
            }
        }

        return result.toString();
    }

    /**
     * Stream version of encode(). Writes percent-encoded data to the specified stream
     *
     * @param to      Sink to write to
     * @param source  Data to encode
     * @param bPlusForSpaces If true, spaces are written as '+' and line breaks are encoded as CRLF
     * @throws IOException
     */
    public void encode(OutputStream to, final CharSequence source, boolean bPlusForSpaces) throws IOException {
        // Works like encode(CharSequence) apart from plus mode, and writes bytes straight to the
        // stream instead of building a string.
        byte[] buffer = new byte[6];
        for (int i = 0; i < source.length(); ++i) {
            int c = source.charAt(i);

            if (bPlusForSpaces) {
                if (c == ' ') { to.write('+'); continue; }
                // Line breaks are normalised: a bare '\n' and a '\r\n' pair both become %0D%0A,
                // while a lone '\r' falls through to the table check below.
                if (c == '\n') {
                    encode(to, '\r', buffer);
                    encode(to, '\n', buffer);
                    continue;
                }
                if (c == '\r' && i + 1 < source.length() && source.charAt(i + 1) == '\n') {
                    encode(to, '\r', buffer);
                    encode(to, '\n', buffer);
                    // Skips the '\n' that was already written as part of the pair.
                    ++i;
                    continue;
                }
            }
            if (c < 0x80) {
                // to.write(int) writes the low 8 bits, which for c < 0x80 is the ASCII byte
                // itself.
                if (m_reservedChars[c]) encode(to, c, buffer);
                else to.write(c);
            }
            else {
                if (0xD800 <= c && c <= 0xDBFF && i + 1 < source.length()) {
                    char d = source.charAt(i + 1);
                    if (0xDC00 <= d && d <= 0xDFFF) {
                        ++i;
                        c = ((c & ~0xD800) << 10) + (d & ~0xDC00) + 0x10000;
                    }
                }
                encode(to, c, buffer);
            }
        }
    }

    /**
     * Decode input string, and throw if the input cannot be decoded
     *
     * @param s Sequence to decode
     * @return Decoded string
     * @throws ParseException
     */
    public static String decodeStrict(CharSequence s) throws ParseException {
        // The ParseException's error offset is the index of the '%' that starts the first bad
        // sequence.
        return _decode(s, true);
    }

    /**
     * Decode input string. No exceptions will be thrown. Invalid percent sequences are kept as they are
     *
     * @param s Sequence to decode
     * @return Decoded string
     */
    public static String decode(CharSequence s) {
        try {
            // Non-strict decoding keeps bad sequences as literal text instead of throwing.
            return _decode(s, false);
        }
        catch (ParseException ex) {
            return "";
        }
    }

    /**
     * Only %XX sequences are replaced; '+' and every other char is copied as is. A '%' with fewer
     * than two chars after it is copied literally, even in strict mode.
     */
    protected static String _decode(CharSequence s, boolean bStrict) throws ParseException {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                int iSave = i;

                try {
                    // Reads the two hex digits and leaves i on the second; for example "%41" gives
                    // 0x41, which is appended as 'A'.
                    int value = hexValue(s.charAt(++i)) << 4 | hexValue(s.charAt(++i));
                    if (value < 0x80) {
                        c = (char) value;
                    }
                    else {
                        // The one-element array lets decodeFromUTF8, through getOne, advance the
                        // read position. i is set to one before that position because the loop's
                        // i++ follows.
                        int[] pos = {i + 1};
                        int code = decodeFromUTF8(value, s, pos);
                        i = pos[0] - 1;
                        // Code points above 0xFFFF need two Java chars: 0x1F600 becomes the high
                        // char D83D, appended here, and the low char DE00, left in c.
                        if (code > 0xFFFF) {
                            result.append((char) (0xD800 + ((code - 0x10000) >> 10)));   // high surrogate
                            c = (char) (0xDC00 + ((code - 0x10000) & 0x03FF));           // low surrogate
                        }
                        else c = (char) code;
                    }
                } catch (Throwable ex) {
                    // Any failure, including a truncated or malformed continuation, rewinds to the
                    // '%'. Non-strict mode then emits it literally and resumes with the char after
                    // it, so "%zz" comes out unchanged.
                    if (bStrict) throw new ParseException("Invalid percent encoding.", iSave);
                    c = '%'; i = iSave;
                }
            }

            result.append(c);
        }

        return result.toString();
    }

    public static void encode(StringBuilder result, int c) {
        // Appends the escaped form of one code point, using a fresh scratch buffer.
        encode(result, c, new byte[6]);
    }

    protected static void encode(StringBuilder result, int c, byte[] buffer) {
        // ASCII becomes one %XX; anything else becomes one %XX per UTF-8 byte. The & 0xF undoes
        // the sign extension of bytes at 0x80 and above.
        if (c < 0x80) result.append('%').append(TO_HEX[c >> 4 & 0xF]).append(TO_HEX[c & 0xF]);
        else for (int count = encodeAsUTF8(buffer, c), j = 0; j < count; ++j)
            result.append('%').append(TO_HEX[buffer[j] >> 4 & 0xF]).append(TO_HEX[buffer[j] & 0xF]);
    }

    /**
     * Stream counterpart of the StringBuilder helper, writing the same characters as bytes.
     */
    protected static void encode(OutputStream to, int c, byte[] buffer) throws IOException {
        if (c < 0x80) { to.write('%'); to.write(TO_HEX[c >> 4 & 0xF]); to.write(TO_HEX[c & 0xF]); }
        else for (int count = encodeAsUTF8(buffer, c), j = 0; j < count; ++j)
        {
            to.write('%');
            to.write(TO_HEX[buffer[j] >> 4 & 0xF]);
            to.write(TO_HEX[buffer[j] & 0xF]);
        }
    }

    /**
     * Writes the UTF-8 form of c into buffer and returns its length; values above 0x10FFFF use the
     * 5- and 6-byte patterns. For example 0xE9 takes 2 bytes: (0xE9 >> 6) | 0xC0 = 0xC3 and (0xE9
     * & 0x3F) | 0x80 = 0xA9.
     */
    private static int encodeAsUTF8(byte[] buffer, int c) {
        if (c <= 0x7f) {
            buffer[0] =  (byte) c;
            return 1;
        }
        else if (c <= 0x7ff) {
            buffer[0] = (byte) ((c >> 6) | 0xC0);
            buffer[1] = (byte) ((c & 0x3F) | 0x80);
            return 2;
        }
        else if (c <= 0xffff) {
            buffer[0] = (byte) ((c >> 12) | 0xE0);
            buffer[1] = (byte) (((c >> 6) & 0x3F) | 0x80);
            buffer[2] = (byte) ((c & 0x3F) | 0x80);
            return 3;
        }
        else if (c <= 0x1fffff) {
            buffer[0] = (byte) ((c >> 18) | 0xF0);
            buffer[1] = (byte) (((c >> 12) & 0x3F) | 0x80);
            buffer[2] = (byte) (((c >> 6) & 0x3F) | 0x80);
            buffer[3] = (byte) ((c & 0x3F) | 0x80);
            return 4;
        }
        else if (c <= 0x3ffffff) {
            buffer[0] = (byte) ((c >> 24) | 0xF8);
            buffer[1] = (byte) (((c >> 18) & 0x3F) | 0x80);
            buffer[2] = (byte) (((c >> 12) & 0x3F) | 0x80);
            buffer[3] = (byte) (((c >> 6) & 0x3F) | 0x80);
            buffer[4] = (byte) ((c & 0x3F) | 0x80);
            return 5;
        }
        else if (c <= Integer.MAX_VALUE) {
            buffer[0] = (byte) ((c >> 30) | 0xFC);
            buffer[1] = (byte) (((c >> 24) & 0x3F) | 0x80);
            buffer[2] = (byte) (((c >> 18) & 0x3F) | 0x80);
            buffer[3] = (byte) (((c >> 12) & 0x3F) | 0x80);
            buffer[4] = (byte) (((c >> 6) & 0x3F) | 0x80);
            buffer[5] = (byte) ((c & 0x3F) | 0x80);
            return 6;
        }

        return 0;
    }

    /**
     * b is the lead byte that was already read. The mask tests run longest first because a 0xF0
     * lead also matches the 0xE0 and 0xC0 masks. Each getOne call consumes the next %XX at pos and
     * keeps its low 6 bits; for example %E2%82%AC gives (0x02 << 12) | (0x02 << 6) | 0x2C =
     * 0x20AC.
     */
    private static int decodeFromUTF8(int b, CharSequence s, int[] pos) throws IOException {
        int r = b;
        if (b > 0x7f) {
            if      ((b & 0xFC) == 0xFC)
                r = (b & 0x03) << 30 | (getOne(s, pos) & 0x3F) << 24 | (getOne(s, pos) & 0x3F) << 18 |
                    (getOne(s, pos) & 0x3F) << 12 | (getOne(s, pos) & 0x3F) << 6 | (getOne(s, pos) & 0x3F);
            else if ((b & 0xF8) == 0xF8)
                r = (b & 0x07) << 24 | (getOne(s, pos) & 0x3F) << 18 | (getOne(s, pos) & 0x3F) << 12 |
                    (getOne(s, pos) & 0x3F) << 6 | (getOne(s, pos) & 0x3F);
            else if ((b & 0xF0) == 0xF0)
                r = (b & 0x0F) << 18 |
                    (getOne(s, pos) & 0x3F) << 12 | (getOne(s, pos) & 0x3F) << 6 | (getOne(s, pos) & 0x3F);
            else if ((b & 0xE0) == 0xE0)
                r = (b & 0x1F) << 12 |
                    (getOne(s, pos) & 0x3F) << 6 | (getOne(s, pos) & 0x3F);
            else if ((b & 0xC0) == 0xC0)
                r = (b & 0x3F) << 6 |
                    (getOne(s, pos) & 0x3F);
        }

        return r;
    }

    /**
     * pos[0] must point at a '%' followed by two hex digits, and on success it is moved past them.
     * A missing '%', too few chars or a non-hex digit all surface as IOException, and pos is left
     * unchanged.
     */
    private static byte getOne(CharSequence s, int[] pos) throws IOException {
        try {
            int i = pos[0];
            if (i + 2 >= s.length() ||
                s.charAt(i++) != '%')
                throw new IOException();
            byte b = (byte) (hexValue(s.charAt(i++)) << 4 | hexValue(s.charAt(i++)));
            pos[0] = i;
            return b;
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            throw new IOException(ex);
        }
    }

    public static InputStream getDecodingInputStream(InputStream source) {
        // Wraps source so that reads yield decoded bytes; closing the wrapper closes source.
        return new DecodingInputStream(source);
    }

    private static class DecodingInputStream extends InputStream {
        private final InputStream m_source;

        private DecodingInputStream(InputStream source) {
            m_source = source;
        }

        protected InputStream getSource() {
            return m_source;
        }

        /**
         * Returns one decoded byte per call: %XX becomes its value, end of stream stays -1, and
         * any other byte, '+' included, passes through. InputStream's inherited bulk reads call
         * this method once per byte.
         */
        @Override
        public int read() throws IOException {
            int c = getSource().read();
            if (c == '%') {
                // evaluate as % | byte 1 | byte 0
                c = getSource().read();
                if (c != -1) {
                    int high = c;
                    c = getSource().read();
                    if (c != -1) {
                        try {
                            c = hexValue(high) << 4 | hexValue(c);
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            // A non-hex digit makes hexValue throw, and turning that into -1 lets
                            // the check below report it.
                            c = -1;
                        }
                    }
                }
                // A '%' followed by end of stream, or by a character that is not a hex digit, is
                // reported as an error.
                if (c == -1)
                    throw new IOException("Invalid percent-encoded octet: expected two hex digits following '%'");
            }
            return c;
        }

        @Override
        public int available() throws IOException {
            // Counts the bytes still in source, where each %XX is three bytes that decode to one.
            return getSource().available();
        }

        @Override
        public void close() throws IOException {
            getSource().close();
        }
    }
}
