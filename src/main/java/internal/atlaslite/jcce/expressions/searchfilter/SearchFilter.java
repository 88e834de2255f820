package internal.atlaslite.jcce.expressions.searchfilter;

import internal.atlaslite.jcce.expressions.select.SourceAttrValues;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>A search filter made of constant text and name references of the form
 * {@code @{name}}.</p>
 */
public class SearchFilter
{
    private static final char DELIM = '@';
    private static final char LBRACKET = '{';
    private static final char RBRACKET = '}';
    /**
     * Parts are kept in input order. Text accumulates until the next "@{" or the end, so two
     * constants are never adjacent.
     */
    private final Collection<Part> parts = new ArrayList<Part>();


    /**
     * @param str the search filter string
     * @throws IllegalArgumentException if the argument is not a syntactically
     *         correct search expression
     * @throws InvalidNameReference if a name reference in the expression is
     *         not recognized
     */
    public SearchFilter(String str)
    throws IllegalArgumentException
    {
        // name collects either literal text or a reference name. inText tells which of the two it
        // currently holds.
        boolean inText = true;
        StringBuilder name = new StringBuilder();

        for (int offset = 0; offset < str.length(); offset++)
        {
            char character = str.charAt(offset);

            if (character == DELIM)
            {
                // If the next char is DELIM, then DELIM is to be escaped.
                if (offset + 1 < str.length() && str.charAt(offset + 1) == DELIM)
                {
                    // A doubled '@' yields one literal '@', both in text and inside a reference
                    // name. For example, "a@@b" gives the constant "a@b".
                    name.append(character);
                    offset++;
                }
                // DELIM should be followed with '{', also.
                else if (offset + 1 < str.length() &&
                         str.charAt(offset + 1) == LBRACKET)
                {
                    // Opening a reference while another is open with a non-empty name, as in
                    // "@{a@{b}", is rejected.
                    if (name.length() > 0)
                    {
                        if (!inText)
                        {
                            throw new InvalidNameReference(str);
                        }
                        else
                        {
                            parts.add(new Constant(name.toString()));
                            name.setLength(0);
                        }
                    }
                    inText = false;
                    // Skips the '{' so it does not become part of the name.
                    offset++;
                }
                // A single DELIM not followed by LBRACKET is invalid.
                else
                {
                    throw new InvalidNameReference(str);
                }
            }
            // Inside a reference, RBRACKET ends it unless it is doubled.
            else if (character == RBRACKET && !inText)
            {
                // If the next char is RBRACKET, then don't end reference.
                if (offset + 1 < str.length() && str.charAt(offset + 1) == RBRACKET)
                {
                    // We append the char because it's being escape-d.
                    name.append(character);
                    // Skips the second '}'. "@{a}}b}" gives the reference name "a}b".
                    offset++;
                }
                // Otherwise the reference ends here.
                else
                {
                    // An empty reference "@{}" is rejected.
                    if (name.length() == 0)
                    {
                        throw new InvalidNameReference(str);
                    }
                    else
                    {
                        parts.add(new ValueReference(name.toString()));
                        name.setLength(0);
                    }
                   inText = true;
                }
            }
            // Otherwise, it's just an ordinary character.
            else
            {
                // Outside a reference '}' is ordinary text, so "}}" in text stays two characters.
                name.append(character);
            }
        }

        // A reference still open at the end is rejected whether or not it has collected a name,
        // e.g. "@{a" and "a@{".
        if (name.length() > 0)
        {
            if (!inText)
            {
                throw new InvalidNameReference(str);
            }
            else
            {
                parts.add(new Constant(name.toString()));
            }
        }
        else if (!inText)
        {
            throw new InvalidNameReference(str);
        }
    }


    /**
     * @return the parts
     */
    protected Collection<? extends Part> getParts()
    {
        return parts;
    }


    /**
     * <p>Appends a value to a filter, escaping the characters that have a
     * special meaning in a filter value.</p>
     *
     * @param out the string builder to write to
     * @param value the value to append
     */
    private static void appendFilterValue(StringBuilder out, String value)
    {
        // Backslash, '*', '(', ')' and NUL become a backslash plus two hex digits, so these
        // characters are not read as filter syntax. For example, "a*(b)" is written as
        // "a\2a\28b\29".
        for (int indx = 0; indx < value.length(); indx++)
        {
            char chr = value.charAt(indx);

            switch (chr)
            {
                case '\\': out.append("\\5c"); break;
                case '*': out.append("\\2a"); break;
                case '(': out.append("\\28"); break;
                case ')': out.append("\\29"); break;
                case '\0': out.append("\\00"); break;
                default: out.append(chr);
            }
        }
    }


    /**
     * Escapes name references in {@code str}
     *
     * @param str the string to examine
     * @return the escaped string
     */
    public static String escapeNameReference(String str)
    {
        // Doubles every '@' and every '}', so "a@b}" becomes "a@@b}}".
        StringBuilder ret = new StringBuilder();

        for (int indx = 0; indx < str.length(); indx++)
        {
            char chr = str.charAt(indx);

            if (chr == DELIM)
                ret.append(DELIM);
            else if (chr == RBRACKET)
                ret.append(RBRACKET);

            ret.append(chr);
        }

        return ret.toString();
    }


    /**
     * @return the names of the values used
     */
    public Collection<String> getValueNames()
    {
        // Only references report a name. Duplicates are kept, in the order they appear.
        Collection<String> ret = new ArrayList<String>(parts.size());

        for (Part part: getParts())
        {
            if (part.getValueName() != null)
                ret.add(part.getValueName());
        }

        return ret;
    }


    /**
     * @param values the values to replace name references with
     * @return the evaluated search filter
     */
    public String toString(SourceAttrValues values)
    {
        // Constants are written unchanged. Only values substituted for references are escaped.
        StringBuilder ret = new StringBuilder();

        for (Part part: getParts())
            part.toString(ret, values);

        return ret.toString();
    }


    @Override
    public String toString()
    {
        StringBuilder ret = new StringBuilder();

        for (Part part: getParts())
            ret.append(part.toString());

        return ret.toString();
    }


    @Override
    public int hashCode()
    {
        int ret = 0;

        for (Part part: getParts())
            ret = HashCodeUtil.hash(ret, part.hashCode());

        return ret;
    }


    @Override
    public boolean equals(Object that)
    {
        if (this == that)
            return true;
        else if (that instanceof SearchFilter)
        {
            return CollectionUtil.equals(
                    getParts(), ((SearchFilter) that).getParts());
        }
        else
            return false;
    }




    /**
     * <p>
     * An atomic part of a search filter.
     * </p>
     */
    private abstract class Part
    {
        /**
         * @param sb the string builder to write to
         * @param values the values to fill in references with
         */
        public abstract void toString(StringBuilder sb, SourceAttrValues values);


        /**
         * @return the name of the referenced value
         */
        public String getValueName()
        {
            return null;
        }
    }




    /**
     * <p>
     * A constant part.
     * </p>
     */
    private class Constant
    extends Part
    {
        private final String value;


        /**
         * <p>Constructs a constant.</p>
         *
         * @param text the text of the constant
         */
        Constant(String text)
        {
            this.value = text;
        }


        @Override
        public void toString(StringBuilder out, SourceAttrValues values)
        {
            out.append(value);
        }


        @Override
        public String toString()
        {
            return value;
        }


        @Override
        public int hashCode()
        {
            // Uses the same text that equals compares, so equal constants hash alike.
            return toString() != null ? toString().hashCode() : 0;
        }


        @Override
        public boolean equals(Object that)
        {
            if (this == that)
                return true;
            else if (that instanceof Constant)
            {
                // A Constant never equals a ValueReference, even when the text is the same.
                return StringUtil.areReferencesEqual(
                        toString(), that.toString());
            }
            else
                return false;
        }
    }




    /**
     * <p>
     * A reference to a source attribute.
     * </p>
     */
    private class ValueReference
    extends Part
    {
        private final String name;


        /**
         * <p>Constructs a reference.</p>
         *
         * @param name the name of the value
         */
        ValueReference(String name)
        {
            this.name = name;
        }


        @Override
        public String getValueName()
        {
            return name;
        }


        @Override
        public void toString(StringBuilder out, SourceAttrValues values)
        {
            // Only the first value of the attribute is used. If it is null, String.valueOf writes
            // the text "null", which is then escaped like any other value.
            appendFilterValue(
                    out,
                    String.valueOf(
                            CollectionUtil.getFirst(
                                    values.getValues(getValueName()))));
        }


        @Override
        public String toString()
        {
            StringBuilder ret = new StringBuilder();
            ret.append(DELIM).append(LBRACKET);
            ret.append(getValueName());
            ret.append(RBRACKET);

            return ret.toString();
        }


        @Override
        public int hashCode()
        {
            return getValueName() != null ? getValueName().hashCode() : 0;
        }


        @Override
        public boolean equals(Object that)
        {
            if (this == that)
                return true;
            else if (that instanceof ValueReference)
            {
                return StringUtil.areReferencesEqual(
                        getValueName(), ((ValueReference) that).getValueName());
            }
            else
                return false;
        }
    }




    /**
     * <p>
     * Exception thrown by SearchFilter upon encountering a bad name reference.
     * </p>
     */
    private static class InvalidNameReference
    extends IllegalArgumentException
    {
        /**
         * <p>Constructs an instance.</p>
         *
         * @param value the search filter being parsed
         */
        InvalidNameReference(String value)
        {
            super(
                    "Search filter \"" + value + "\" is invalid. Name "
                    + "references must be of the form \"" + DELIM + LBRACKET
                    + "name" + RBRACKET + "\"."
                    + "If a literal '" + DELIM
                    + "' is needed double it: \"" + DELIM + DELIM + "\"");
        }
    }
}
