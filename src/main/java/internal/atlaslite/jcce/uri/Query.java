/*
 * Holds a URI query as its raw text, when one was given, and as its percent-decoded form. set
 * stores the raw string and decodes it leniently into m_query; setQuery stores decoded text and
 * drops the raw copy. toString returns the raw text when present, otherwise re-encodes m_query
 * with QUERY_CODEX, which leaves pchar chars plus '/' and '?' literal.
 */
package internal.atlaslite.jcce.uri;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

public class Query extends UriComponent
{
    public static final String RFC_3986_QUERY = PercentCodex.RFC_3986_PCHAR + "/?";
    public static final PercentCodex QUERY_CODEX = new PercentCodex(PercentCodex.fromUnreservedChars(RFC_3986_QUERY));

    private String m_query;

    /**
     * Create an empty query
     */
    public Query() {
    }

    /**
     * Create a query with specified request string
     */
    public Query(String query) {
        set(query);
    }

    /**
     * Copy constructor
     *
     * @param query Source query
     */
    public Query(Query query) {
        super(query);
        m_query = query.getQuery();
    }

    //> ==================================================================================================
    // Overrides
    //> ==================================================================================================
    @Override
    protected PercentCodex getCodex() {
        return QUERY_CODEX;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when neither a raw string nor decoded text is defined.
        return super.isEmpty() && !StringUtil.isDefined(getQuery());
    }

    //> ==================================================================================================
    // Public functions
    //> ==================================================================================================
    public void set(String queryString) {
        setRaw(queryString);
        parse(queryString);
    }

    public void setQuery(String q) {
        // Clearing raw forces toString to re-encode the new value.
        setRaw(null);
        m_query = q;
    }

    public String getQuery() {
        return m_query;
    }

    protected void parse(String qs) {
        m_query = PercentCodex.decode(qs);
    }

    //> ==================================================================================================
    // Object implementation
    //> ==================================================================================================
    @Override
    public int hashCode() {
        // Hashes only the decoded text, in line with equals.
        return HashCodeUtil.hash(0, m_query);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Query) {
            // Raw text is ignored, so "a%20b" and "a b" compare equal even though toString returns
            // each of them unchanged.
            Query other = (Query) obj;
            return
                StringUtil.areReferencesEqual(m_query, other.m_query);
        }
        return false;
    }

    @Override
    protected String postEncode(String qs) {
        return qs;
    }

    @Override
    public String toString() {
        return getRaw() != null ?
                getRaw() :
                getQuery() != null ?
                        postEncode(getCodex().encode(getQuery())) :
                        "";
    }
}
