/*
 * Pairs a scanner keyword with the token reported for it, as one entry of a keyword table; both
 * values are set once in the constructor and have no setters.
 */
package internal.atlaslite.jcce.expressions.xnf;

class ScannerKeywordTableEntry
{
    private ScannerKeyword  m_scannerKeyword;
    private ScannerToken    m_scannerToken;


    public ScannerKeywordTableEntry( ScannerKeyword scannerKeyword, ScannerToken scannerToken )
    {
        m_scannerKeyword = scannerKeyword;
        m_scannerToken = scannerToken;
    }

    public ScannerKeyword getScannerKeyword()
    {
        return m_scannerKeyword;
    }

    public ScannerToken getScannerToken()
    {
        return m_scannerToken;
    }

}
