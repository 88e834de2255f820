package internal.atlaslite.jcce.expressions.xnf;

import java.util.ArrayList;
import java.util.List;

// This class maps keyword strings to their table entries
// 
// ******************************************************************** //
class ScannerKeywordTable
{
    /**
     * Each entry pairs a keyword with the ScannerToken that request() substitutes for a matching
     * identifier.
     */
    public static final ScannerKeywordTableEntry AND = new ScannerKeywordTableEntry(ScannerKeyword.AND, ScannerToken.AND);
    public static final ScannerKeywordTableEntry OR  = new ScannerKeywordTableEntry(ScannerKeyword.OR, ScannerToken.OR  );
 
    private ScannerKeywordTable()
    {
      m_alTableEntries.add(AND);
      m_alTableEntries.add(OR );
        
    } // Constructor
        
    
    /**
     * @return the shared table instance
     */
    public static ScannerKeywordTable getInstance() 
    {
        // The table is created on first use and shared by every later call.
        if(null == m_instance)
            m_instance = new ScannerKeywordTable();
            
        return m_instance;
        
    } // getInstance 
    

    /**
     * Map a string to an entry in the table.
     *
     * @param strKeyword A string to be mapped to a corresponding entry 
     *                   in the table
     * @return The entry associated with the string by the table. If 
     * no such entry exist, return null 
     */ 
    public ScannerKeywordTableEntry map(String strKeyword)
    {
        // Linear scan with exact, case-sensitive comparison; null means the text is an ordinary
        // identifier.
        for(int idx = 0; idx < m_alTableEntries.size(); idx++)
        {
            final ScannerKeywordTableEntry tte = m_alTableEntries.get(idx);
            
            if(tte.getScannerKeyword().getKeyword().equals(strKeyword)) 
                return tte;
        }
        
        return null; 
        
    } // map
    
    
    private List<ScannerKeywordTableEntry> m_alTableEntries = new ArrayList<>();
    private static ScannerKeywordTable     m_instance       = null             ;

} // class ScannerKeywordTable
