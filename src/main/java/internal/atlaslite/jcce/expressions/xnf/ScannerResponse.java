/*
 * Holds one scanner result: the token kind plus optional matched text. Callers test the kind with
 * isToken and read the text with getText; toString(int) gives an indented debug dump.
 */
package internal.atlaslite.jcce.expressions.xnf;

import internal.atlaslite.jcce.util.StringUtil;

/**
*
* A simple container class to hold response tokens and text returned by the scanner.
*/

class ScannerResponse
{
    /**
     * This one instance is shared by every end-of-file result and has null text, so calling
     * setText on it would change it for all of them.
     */
    public static final ScannerResponse END_OF_FILE = new ScannerResponse(ScannerToken.END_OF_FILE);

    private String          m_strText;
    private ScannerToken    m_scannerToken;

    public ScannerResponse( ScannerToken scannerToken, String strText )
    {
        m_scannerToken = scannerToken;
        m_strText = strText;
    }

    public ScannerResponse( ScannerToken scannerToken )
    {
        this(scannerToken, null);
    }

    public void setText( String strText )
    {
        m_strText = strText;
    }

    public String getText()
    {
        return m_strText;
    }

    public ScannerToken getToken()
    {
        return m_scannerToken;
    }

    public boolean isToken( ScannerToken scannerToken )
    {
        // Compares by reference, which works because the only ScannerToken instances are its
        // static constants.
        return scannerToken == m_scannerToken;
    }

    public String toString( int iDepth )
    {
        StringBuffer results = new StringBuffer(128);

        results.append( StringUtil.getSpaces(iDepth) + "ScannerResponse:\n");

        results.append(m_scannerToken.toString(iDepth + 1));

        // A response built without text prints only the header and the token line.
        if ( null != m_strText )
        {
            results.append( StringUtil.getSpaces(iDepth + 1) + "Text: " + m_strText + "\n");
        }

        return results.toString();
    }
}
