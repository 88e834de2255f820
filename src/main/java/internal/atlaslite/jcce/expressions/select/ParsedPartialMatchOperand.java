package internal.atlaslite.jcce.expressions.select;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>Represents a parsed partial match operand.</p>
 */
public class ParsedPartialMatchOperand
implements Iterable<ParsedPartialMatchOperand.ArgumentPart>
{
    private static final char SINGLE_CHAR_WILDCARD = '?';
    private static final char MULTI_CHAR_WILDCARD = '*';
    private static final char ESCAPE_CHAR = '\\';
    private static final String SINGLE_CHAR_WILDCARD_STR = "?";
    private static final String MULTI_CHAR_WILDCARD_STR = "*";

    /**
     * <p>The parts of the operand.</p>
     */
    private final List<ArgumentPart> parts;

    /**
     * <p>Special regex characters that are escaped for a literal match.</p>
     */
    private static final String REGEX_SPECIAL_CHARS = "\\.{}()^$[]|+";

    /**
     * <p>Constructs an operand, performing all syntax checks you could
     * expect at parsing time.</p>
     *
     * @param str a partial match operand String, pre-parsing
     * @throws ExpressionParseException if an error occurs
     */
    public ParsedPartialMatchOperand(String str)
    throws ExpressionParseException
    {
        List<ArgumentPart> tmpParts = new ArrayList<ArgumentPart>();
        parse(tmpParts, str);

        // Parts are fixed after construction. Removing through iterator() is not supported.
        parts = Collections.unmodifiableList(tmpParts);
    }


    /**
     * <p>Allows iteration over the parts of the operand.</p>
     *
     * @return the iterator
     */
    @Override
    public Iterator<ArgumentPart> iterator()
    {
        return parts.iterator();
    }


    /**
     * @return the number of parts
     */
    public int size()
    {
        return parts.size();
    }


    /**
     * @param ignoreCase whether or not case is ignored
     * @return the parsed expression as a regular expression
     */
    public Pattern toPattern(boolean ignoreCase)
    {
        // No ^ or $ anchors are added. Each part maps to its regex piece in order.
        StringBuilder buffer = new StringBuilder();

        for (ArgumentPart part : this)
        {
            // A '?' becomes ".", which matches exactly one character. A '*'
            // becomes ".*".
            if (part.isLiteral())
                escapeForRegEx(buffer, part.getLiteralValue());
            else if (part.isSingleCharWildcard())
                buffer.append(".");
            else
                buffer.append(".*");
        }

        // DOTALL lets both wildcards match line terminators too.
        int flags = Pattern.MULTILINE | Pattern.DOTALL;

        if (ignoreCase)
        {
            // UNICODE_CASE extends case-insensitive matching beyond US-ASCII.
            flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }

        return Pattern.compile(buffer.toString(), flags);
    }


    /**
     * <p>Appends the RegEx-escaped String to the specified StringBuilder.</p>
     *
     * @param buffer the StringBuilder to which to escape
     * @param str the String to escape
     */
    private static void escapeForRegEx(StringBuilder buffer, String str)
    {
        // Each special character gets one backslash, so "a.b*" becomes "a\.b\*".
        for (int index = 0; index < str.length(); index++)
        {
            char letter = str.charAt(index);

            // Escaped wildcards in literals must stay literal in the regex.
            if (REGEX_SPECIAL_CHARS.indexOf(letter) >= 0 ||
                letter == SINGLE_CHAR_WILDCARD ||
                letter == MULTI_CHAR_WILDCARD)
                buffer.append('\\');

            buffer.append(letter);
        }
    }


    /**
     * <p>Parses the operand into {@code elements}, throwing an exception
     * if any malformed wildcard is detected.</p>
     *
     * @param elements the parts to populate
     * @param str the String to parse into parts
     * @throws ExpressionParseException if the expression contains malformed
     *         wildcard expressions
     */
    private void parse(List<ArgumentPart> elements, String str)
    throws ExpressionParseException
    {
        StringBuilder buffer = new StringBuilder();

        for (int index = 0; index < str.length(); index++)
        {
            char currentChar = str.charAt(index);
            char nextChar =
                    index + 1 < str.length() ? str.charAt(index + 1) : '\0';

            // A backslash makes the next character literal, even '?', '*' or another backslash.
            // For example, "a\*b" gives the single literal "a*b".
            if (currentChar == ESCAPE_CHAR)
            {
                // If we encounter the escape char, we record the next char
                // as a literal plain character. Skip over the next char.
                currentChar = nextChar;
                // Skips the escaped character. A trailing backslash reads the '\0' placeholder,
                // which is dropped below, so it adds nothing. Any actual NUL in the input, escaped
                // or not, is dropped the same way.
                index++;
            }
            else if (currentChar == SINGLE_CHAR_WILDCARD ||
                     currentChar == MULTI_CHAR_WILDCARD)
            {
                // If we encounter a wildcard char, add the current buffer, if
                // any, as a literal.
                if (buffer.length() > 0)
                {
                    elements.add(new LiteralPart(buffer.toString()));
                    buffer.delete(0, buffer.length());
                }

                if (currentChar == SINGLE_CHAR_WILDCARD)
                {
                    // Add the single char wildcard.
                    elements.add(new SingleWildcardPart());
                }
                else
                {
                    // Multi char wildcards must not appear sequentially.
                    if (!elements.isEmpty() && elements.get(elements.size() - 1).isMultiCharWildcard())
                    {
                        // Only directly adjacent '*' parts are rejected. "**" and "a**" throw,
                        // while "*?*" and "*\**" parse.
                        throw new ExpressionParseException(
                                "Multi-character match wildcard character '" +
                                MULTI_CHAR_WILDCARD + "' may not appear " +
                                "sequentially in \"" + str + "\".");
                    }

                    // Add the multi char wildcard.
                    elements.add(new MultiWildcardPart());
                }

                // There is no character to write to the buffer this time, so
                // we skip to the next character.
                continue;
            }

            // Only append the character if it's a real character. '\0' is
            // a pseudo-character we only use to simplify the algorithm.
            if (currentChar != '\0')
                buffer.append(currentChar);
        }

        // Append the trailing literal, if needed.
        if (buffer.length() > 0)
            elements.add(new LiteralPart(buffer.toString()));
    }


    @Override
    public int hashCode()
    {
        return HashCodeUtil.hash(0, parts);
    }


    @Override
    public boolean equals(Object that)
    {
        if (this == that)
            return true;
        else if (that instanceof ParsedPartialMatchOperand)
            return CollectionUtil.equals(parts, ((ParsedPartialMatchOperand) that).parts);
        else
            return false;
    }


    @Override
    public String toString()
    {
        StringBuilder ret = new StringBuilder();

        for (ArgumentPart part : this.parts)
            ret.append(part);

        return ret.toString();
    }




    /**
     * <p>Represents an individual part of the ParsedPartialMatchExpression.
     * </p>
     */
    public abstract static class ArgumentPart
    {
        /**
         * @return true if the part represents a literal value
         */
        public boolean isLiteral()
        {
            return false;
        }


        /**
         * @return the part's literal value as a String
         */
        public String getLiteralValue()
        {
            return null;
        }


        /**
         * @return true if the part represent a single character wildcard
         */
        public boolean isSingleCharWildcard()
        {
            return false;
        }


        /**
         * @return true if the part represent a multi character wildcard
         */
        public boolean isMultiCharWildcard()
        {
            return false;
        }


        /**
         * Built from the same four values that equals compares. Every wildcard of one kind is
         * therefore equal to the others and hashes alike.
         */
        @Override
        public int hashCode()
        {
            int ret = 0;

            ret = HashCodeUtil.hash(ret, isLiteral());
            ret = HashCodeUtil.hash(ret, getLiteralValue());
            ret = HashCodeUtil.hash(ret, isSingleCharWildcard());
            ret = HashCodeUtil.hash(ret, isMultiCharWildcard());

            return ret;
        }


        @Override
        public boolean equals(Object that)
        {
            if (this == that)
                return true;
            else if (that instanceof ArgumentPart)
            {
                return isLiteral() == ((ArgumentPart) that).isLiteral() &&
                        StringUtil.areReferencesEqual(
                            getLiteralValue(),
                                ((ArgumentPart) that).getLiteralValue()) &&
                        isSingleCharWildcard() ==
                                ((ArgumentPart) that).isSingleCharWildcard() &&
                        isMultiCharWildcard() ==
                                ((ArgumentPart) that).isMultiCharWildcard();
            }
            else
                return false;
        }
    }




    /**
     * <p>Represents an individual non-wildcard part of the
     * ParsedPartialMatchExpression.</p>
     */
    private static class LiteralPart
    extends ArgumentPart
    {
        private final String value;


        /**
         * <p>Constructs an instance.</p>
         *
         * @param value the expression's literal value
         */
        LiteralPart(String value)
        {
            this.value = value;
        }


        @Override
        public boolean isLiteral()
        {
            return true;
        }


        @Override
        public String getLiteralValue()
        {
            return this.value;
        }


        @Override
        public String toString()
        {
            // Re-escapes '?', '*' and '\' so that toString of an operand parses back to equal
            // parts. The literal "a*b" prints as "a\*b".
            if (this.value != null)
            {
                StringBuilder out = new StringBuilder();

                for (int index = 0; index < this.value.length(); index++)
                {
                    char letter = this.value.charAt(index);

                    if (letter == SINGLE_CHAR_WILDCARD ||
                        letter == MULTI_CHAR_WILDCARD  ||
                        letter == ESCAPE_CHAR)
                    {
                        out.append(ESCAPE_CHAR);
                    }

                    out.append(letter);
                }

                return out.toString();
            }
            else
                return "";
        }
    }




    /**
     * <p>Represents a single character wildcard element.</p>
     */
    private static class SingleWildcardPart
    extends ArgumentPart
    {
        /**
         * <p>Constructs an instance.</p>
         */
        SingleWildcardPart()
        {
        }


        @Override
        public boolean isSingleCharWildcard()
        {
            return true;
        }


        @Override
        public String toString()
        {
            return SINGLE_CHAR_WILDCARD_STR;
        }
    }




    /**
     * <p>Represents a multi character wildcard element.</p>
     */
    private static class MultiWildcardPart
    extends ArgumentPart
    {
        /**
         * <p>Constructs an instance with no parameters.</p>
         */
        MultiWildcardPart()
        {
        }


        @Override
        public boolean isMultiCharWildcard()
        {
            return true;
        }


        @Override
        public String toString()
        {
            return MULTI_CHAR_WILDCARD_STR;
        }
    }
}
