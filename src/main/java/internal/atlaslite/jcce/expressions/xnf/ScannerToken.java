/*
 * Defines a fixed set of token kinds as static constants of a class with a private constructor, so
 * callers compare tokens with ==. Each constant carries an int id that is used only by the debug
 * string. Single-character tokens use ids 1 to 34, the escaped character uses 500, logical and
 * compound comparison operators use 1000 to 1007, and end of file uses 5000.
 */
package internal.atlaslite.jcce.expressions.xnf;

import internal.atlaslite.jcce.util.StringUtil;

/**
*
* Scanner Tokens used by the XNF grammer
*/
class ScannerToken
{
    public static final ScannerToken INVALID_CHAR   = new ScannerToken(1);
    public static final ScannerToken WHITE_SPACE    = new ScannerToken(2);
    /**
     * Tokens are told apart by object identity, not by id, so WHITE_SPACE and NEW_LINE are
     * different tokens under == even though both print id 2.
     */
    public static final ScannerToken NEW_LINE       = new ScannerToken(2);
    public static final ScannerToken NOT            = new ScannerToken(3);
    public static final ScannerToken D_QUOTE        = new ScannerToken(4);
    public static final ScannerToken ADDRESS        = new ScannerToken(5);
    public static final ScannerToken QUOTE          = new ScannerToken(6);
    public static final ScannerToken L_PAREN        = new ScannerToken(7);
    public static final ScannerToken R_PAREN        = new ScannerToken(8);
    public static final ScannerToken MULTIPLY       = new ScannerToken(9);
    public static final ScannerToken PLUS           = new ScannerToken(10);
    public static final ScannerToken COMMA          = new ScannerToken(11);
    public static final ScannerToken MINUS          = new ScannerToken(12);
    public static final ScannerToken PERIOD         = new ScannerToken(13);
    public static final ScannerToken DIVIDE         = new ScannerToken(14);
    public static final ScannerToken NUMBER         = new ScannerToken(15);
    public static final ScannerToken COLON          = new ScannerToken(16);
    public static final ScannerToken SEMI           = new ScannerToken(17);
    public static final ScannerToken LESS           = new ScannerToken(18);
    public static final ScannerToken EQUAL          = new ScannerToken(19);
    public static final ScannerToken GREATER        = new ScannerToken(20);
    public static final ScannerToken IDENTIFIER     = new ScannerToken(21);
    public static final ScannerToken L_BRACKET      = new ScannerToken(22);
    public static final ScannerToken BACKSLASH      = new ScannerToken(23);
    public static final ScannerToken R_BRACKET      = new ScannerToken(24);
    public static final ScannerToken EXPONENT       = new ScannerToken(25);
    public static final ScannerToken L_BRACE        = new ScannerToken(26);
    public static final ScannerToken R_BRACE        = new ScannerToken(27);
    public static final ScannerToken POUND          = new ScannerToken(28);
    public static final ScannerToken DOLLAR         = new ScannerToken(29);
    public static final ScannerToken PERCENT        = new ScannerToken(30);
    public static final ScannerToken AT             = new ScannerToken(31);
    public static final ScannerToken QUESTION       = new ScannerToken(32);
    public static final ScannerToken VBAR           = new ScannerToken(33);
    public static final ScannerToken ENYE           = new ScannerToken(34);


    /**
     * Multi-character and logical tokens sit in the 500 and 1000 ranges, away from the
     * single-character ids.
     */
    public static final ScannerToken ESCAPEDCHARACTER   = new ScannerToken(500);

    public static final ScannerToken DOUBLE_EQUALS      = new ScannerToken(1002);
    public static final ScannerToken NOT_EQUAL          = new ScannerToken(1003);
    public static final ScannerToken GREATER_OR_EQUAL   = new ScannerToken(1004);
    public static final ScannerToken LESS_OR_EQUAL      = new ScannerToken(1005);
    public static final ScannerToken CONTAINS           = new ScannerToken(1006);
    public static final ScannerToken NOT_CONTAINS       = new ScannerToken(1007);

    /**
     * AND and OR take ids 1000 and 1001, below the comparison operators declared above them.
     */
    public static final ScannerToken AND            = new ScannerToken(1000);
    public static final ScannerToken OR             = new ScannerToken(1001);

    /**
     * The id 5000 is above every other id.
     */
    public static final ScannerToken END_OF_FILE    = new ScannerToken(5000);

    private int m_iId;

    /**
     * Being private, this keeps the set of tokens closed to the constants above, which is what
     * makes reference comparison reliable.
     */
    private ScannerToken( int iId )
    {
        m_iId = iId;
    }

    /**
     * Returns one line holding the id, indented by StringUtil.getSpaces(iDepth). For example,
     * EQUAL gives that indent followed by "ScannerToken: 19" and a newline.
     */
    public String toString( int iDepth )
    {
        StringBuffer results = new StringBuffer(50);

        results.append( StringUtil.getSpaces(iDepth) + "ScannerToken: " + m_iId + "\n");

        return results.toString();
    }
}
