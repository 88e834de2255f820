package internal.atlaslite.jcce.xml.w3c;

public class XMLParserPoolInstance {
  
    /** the parser count passed to the pool. */
    public static final int DEFAULT_PARSERS = 20;

    /** the instance. */
    private static XMLParserPoolInstance m_instance = null;

    /** the XML parser pool. */
    private static XMLParserPool m_pool = null;
   
    /** default constructor. */
    private XMLParserPoolInstance() {
        m_pool = new XMLParserPool(DEFAULT_PARSERS);
    }
        
    /**
     * get the XMLParserPoolInstance.
     * @return This instance
     */
    public static synchronized XMLParserPoolInstance getInstance() {
        if (null == m_instance) {
            m_instance = new XMLParserPoolInstance();
        }
        return m_instance;
    }
        
    /**
     * get the XMLParserPool.
     * @return The parser pool
     */
    public static synchronized XMLParserPool getPool() {
        if (null == m_instance) {
            m_instance = new XMLParserPoolInstance();
        }
        return m_pool;
    }

}
