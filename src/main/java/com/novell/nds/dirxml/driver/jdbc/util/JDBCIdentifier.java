/*
 * Parses a possibly qualified SQL name by splitting at the last dot outside double quotes and
 * parsing the left part recursively, so "db.s.t" becomes name t with qualifier s, whose own
 * qualifier is db. Case rules come from JDBCMetaData: equals picks case-sensitive or
 * case-insensitive matching from it, and toStoredCase and normalize rewrite names through it.
 * Comparisons also accept a String, which is first parsed with this identifier's metaData. The
 * hash code covers only the uppercased name and is cached after first use.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

public class JDBCIdentifier {
    static final char QUALIFIER_CHAR = '.';
    static final String QUALIFIER_STRING = ".";
    protected static final char DELIMITER_CHAR = '\"';
    protected static final String DELIMITER_STRING = "\"";
    private static final int OPEN_DELIM_INDEX = 0;

    private int hashCode;
    private boolean hashCodeSet;
    private boolean qualified;
    private String name;
    private String literal;
    private JDBCIdentifier qualifier;
    private int length;
    private JDBCMetaData metaData;

    static Class stringClass;

    /**
     * A dot lies outside quotes when the quote characters after it, up to strLen inclusive, are
     * even in number: in s1."a.b" the inner dot has one quote after it and is rejected, while the
     * dot after s1 has two and is accepted.
     */
    protected static boolean IsQualifier(String s, int qStartPos, int strLen) {
        int cnt = 0;
        for (int I = qStartPos + 1; I <= strLen; I++) {
            if (s.charAt(I) == DELIMITER_CHAR) {
                cnt++;
            }
        }
        if (cnt % 2 == 0) {
            return true;
        } else {
            return false;
        }
    }

    //-- Searches backwards for a qualifier character that lies outside
    //-- of a delimited part.
    protected static int GetNextQualifierIndex(String s, int curQPos) {
        // Starting one past curQPos lets the first lastIndexOf include curQPos itself; each retry
        // steps left of the rejected dot, and -1 means no dot lies outside quotes.
        int returnIndex = curQPos + 1;

        do {
            returnIndex--;
            returnIndex = s.lastIndexOf(QUALIFIER_CHAR, returnIndex);
        } while (returnIndex != -1 && !IsQualifier(s, returnIndex, curQPos));
        return returnIndex;
    }

    private JDBCIdentifier() {}

    void toStoredCase() {
        name = metaData.toStoredCase(name);
        if (qualified) {
            qualifier.toStoredCase();
        }
    }

    public JDBCIdentifier(String id, JDBCMetaData metaData) {
        String trimId;

        hashCodeSet = false;
        this.metaData = metaData;

        // literal keeps the untrimmed input, while name and the qualifier parts keep any quote
        // characters.
        literal = id;
        trimId = id.trim();
        length = trimId.length();

        // An empty id gives length 0 and a search from -1, which finds nothing and leaves an empty
        // unqualified name.
        int qualifierIndex = GetNextQualifierIndex(trimId, length - 1);

        if (qualifierIndex == -1) {
            name = trimId;
        } else {
            qualified = true;
            name = trimId.substring(qualifierIndex + 1, length);
            qualifier = new JDBCIdentifier(
                    trimId.substring(OPEN_DELIM_INDEX, qualifierIndex), metaData);
            // From here length counts only the name, so "s.table" gives 5.
            length = name.length();
        }
    }

    public boolean isQualified() {
        return qualified;
    }

    public int hashCode() {
        int I;

        if (! hashCodeSet) {
            hashCode = 0;

            //-- Case insensitive polynomial hash over the name.
            for (I = 0; I < name.length(); I++) {
                // Uppercasing makes names that differ only in case hash alike, which fits both
                // equality modes, and leaving the qualifier out fits equality that can match by
                // name alone. The modulus keeps the running value below 2^23, so hashCode * 127
                // plus a character stays within int range.
                hashCode = (hashCode * 127 + Character.toUpperCase(
                    name.charAt(I))) % 8388593;
            }

            hashCodeSet = true; //-- Indicate that the hash code has been set.
        }

        return hashCode;
    }

    String toQualifiedString() {
        if (qualified) {
            return qualifier.toQualifiedString() + QUALIFIER_STRING + name;
        }

        return name;
    }

    public JDBCIdentifier getQualifier() {
        return qualifier;
    }

    //-- This constructor creates a "clone" of a JDBCIdentifier.

    private JDBCIdentifier(String name, JDBCIdentifier qualifier,
                            int hashCode, JDBCMetaData metaData) {
        // The clone's literal is the bare name, and the supplied hash is taken as is without
        // recomputation.
        this.name = name;
        this.literal = name;
        length = name.length();

        this.hashCode = hashCode;
        hashCodeSet = true;

        this.metaData = metaData;

        this.qualifier = qualifier;

        if (this.qualifier == null) {
            qualified = false;
        } else {
            qualified = true;
        }
    }

    JDBCIdentifier cloneUnqualified() {
        // Reusing the hash fits because it depends only on the name, which the clone keeps.
        return new JDBCIdentifier(name, null, hashCode(), metaData);
    }

    JDBCMetaData getMetaData() {
        return metaData;
    }

    void setQualifier(JDBCIdentifier qualifier) {
        this.qualifier = qualifier;
        qualified = true;
    }

    //-- The length that this method returns is the length of the name
    //-- and does NOT include the length of the qualifier.
    public int length() {
        return length;
    }

    public String toLiteralString() {
        return literal;
    }

    public void normalize() {
        name = metaData.normalize(name);
    }

    public String toNormalCase() {
        return metaData.normalize(name);
    }

    public String toString() {
        return name;
    }
    /**
     * Accepts either a String or a JDBCIdentifier, so that users of
     * this class don't have to check the instance type.
     */
    public boolean equals(Object identifier) {
        if (identifier == null) {
            return false;
        }

        // A String is parsed into an identifier with this metaData before comparing; any other
        // object must have exactly this object's runtime class.
        if (this == identifier) {
            return true;
        } else if (identifier.getClass() ==
                (stringClass
                    == null ? stringClass = loadClass("java.lang.String") : stringClass)) {
            return this.equals(
                        new JDBCIdentifier((String)identifier, metaData));
        } else if (identifier.getClass() == this.getClass()) {
            return this.equals((JDBCIdentifier)identifier);
        } else {
            return false;
        }
    }

    public boolean equals(JDBCIdentifier identifier) {
        if (identifier == null) {
            return false;
        }
        // Case sensitivity comes from this identifier's metaData, not from the argument's.
        if (metaData.isCaseSensitive()) {
            return this.equalsCase(identifier);
        } else {
            return this.equalsIgnoreCase(identifier);
        }
    }

    public boolean equalsIgnoreCase(Object identifier) {
        if (identifier == null) {
            return false;
        }

        if (this == identifier) {
            return true;
        } else if (identifier.getClass() ==
                (stringClass == null
                    ? stringClass = loadClass("java.lang.String") : stringClass)) {
            return this.equalsIgnoreCase(
                            new JDBCIdentifier((String)identifier, metaData));
        } else if (identifier.getClass() == this.getClass()) {
            return this.equalsIgnoreCase((JDBCIdentifier)identifier);
        } else {
            return false;
        }
    }

    public boolean equalsIgnoreCase(JDBCIdentifier identifier) {
        if (identifier == null) {
            return false;
        }
        // Qualifiers are compared only when both sides have one; otherwise the names decide, so
        // "x.t" equals "t" but "x.t" differs from "y.t".
        if (this.qualified && identifier.isQualified()) {
                return this.qualifier.equalsIgnoreCase(
                identifier.getQualifier()) &&
                this.name.equalsIgnoreCase(identifier.toString());
        } else {
            return this.name.equalsIgnoreCase(identifier.toString());
        }
    }

    public boolean equalsCase(Object identifier) {
        if (identifier == null) {
            return false;
        }

        if (this == identifier) {
            return true;
        } else if (identifier.getClass() ==
            (stringClass == null
                ? stringClass = loadClass("java.lang.String") : stringClass)) {
            return this.equalsCase(
                        new JDBCIdentifier((String)identifier, metaData));
        } else if (identifier.getClass() == this.getClass()) {
            return this.equalsCase((JDBCIdentifier)identifier);
        } else {
            return false;
        }
    }

    public boolean equalsCase(JDBCIdentifier identifier) {
        if (identifier == null) {
            return false;
        }

        if (this.qualified && identifier.isQualified()) {
            return this.qualifier.equalsCase(
            identifier.getQualifier()) && this.name.compareTo(identifier.toString()) == 0;
        } else {
            // compareTo is 0 only for identical character sequences, so case matters here.
            return this.name.compareTo(identifier.toString()) == 0;
        }
    }

    boolean isComposite() {
        return (name.indexOf("+") != -1);
    }

    static Class loadClass(String name) {
        try {
            // The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError,
            // so callers need no throws clause.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
