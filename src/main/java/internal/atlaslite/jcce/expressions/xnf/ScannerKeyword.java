package internal.atlaslite.jcce.expressions.xnf;

// This class represents a specific Keyword of the scanner.
// 
// ******************************************************************** //
class ScannerKeyword
{
    /**
     * The private constructor limits keywords to these two instances, so they can be compared by
     * reference.
     */
    public static final ScannerKeyword AND = new ScannerKeyword("AND");
    public static final ScannerKeyword OR  = new ScannerKeyword("OR" );

    /**
     * @param strKeyWord the keyword text
     */
    private ScannerKeyword(String strKeyWord)
    {
        m_strKeyWord = strKeyWord;

    } // ScannerKeyword


    /**
     * @return the keyword
     */
    public String getKeyword()
    {
        return m_strKeyWord;

    } // getKeyword


    private String m_strKeyWord;

} // ScannerKeyword
