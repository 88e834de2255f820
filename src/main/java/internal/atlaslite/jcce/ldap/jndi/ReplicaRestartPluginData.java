package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Holds a redirect target (host, port, connection limit, secure flag) and records whether any
 * setter changed it after construction.
 */
public class ReplicaRestartPluginData implements HasBuildString
{
    private String m_strHost;
    private int m_iPort;
    private int m_iMaxConnections;
    private boolean m_secureConnection;

    /**
     * Only a setter that stores a differing value sets this. Nothing in this class clears it, so
     * once true it stays true.
     */
    private boolean m_bDataChanged;

    /**
     * Constructor
     *
     * @param strHost redirected host address
     * @param iPort redirected host port
     * @param iMaxConn maximum number of connections from client
     * @param bSecureConn indicates whether client uses ssl connection or not
     */
    public ReplicaRestartPluginData(String strHost, int iPort, int iMaxConn, boolean bSecureConn)
    {
        m_strHost = strHost;
        m_iPort = iPort;
        m_iMaxConnections = iMaxConn;
        m_secureConnection = bSecureConn;

        // data hasn't been changed yet
        m_bDataChanged = false;
    }

    public void setHost(String strHost)
    {
        // Storing an equal host leaves the changed flag untouched. The comparison is left to
        // StringUtil.areReferencesEqual.
        if (!StringUtil.areReferencesEqual(getHost(), strHost))
        {
            m_strHost = strHost;
            m_bDataChanged = true;
        }
    }
    
    public String getHost()
    {
        return m_strHost;
    }

    public void setPort(int port)
    {
        // Setting the same port again does not count as a change; the same holds for the other
        // setters.
        if (getPort() != port)
        {
            m_iPort = port;
            m_bDataChanged = true;
        }
    }

    public int getPort()
    {
        return m_iPort;
    }

    public void setMaxConnections(int maxConnections)
    {
        if (getMaxConnections() != maxConnections)
        {
            m_iMaxConnections = maxConnections;
            m_bDataChanged = true;
        }
    }

    public int getMaxConnections()
    {
        return m_iMaxConnections;
    }

    public void setSecureConnection(boolean bIsSecure)
    {
        if (isSecureConnection() != bIsSecure)
        {
            m_secureConnection = bIsSecure;
            m_bDataChanged = true;
        }
    }

    public boolean isSecureConnection()
    {
        return m_secureConnection;
    }

    /**
     * Returns true if any field has changed, otherwise
     * it returns false.
     */
    public boolean hasDataChanged()
    {
        return m_bDataChanged;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int indentLevel)
    {
        StringUtil.toStringSimpleClass(sb, this, indentLevel);
        StringUtil.toString(sb, "Host", getHost(), indentLevel+1);
        StringUtil.toString(sb, "Port", getPort(), indentLevel+1);
        StringUtil.toString(sb, "Secure connection", isSecureConnection(), indentLevel+1);
        StringUtil.toString(sb, "Max connections", getMaxConnections(), indentLevel+1);
        // The changed flag is part of the dump, so objects with equal fields can print
        // differently.
        StringUtil.toString(sb, "Changed", hasDataChanged(), indentLevel+1);
        return sb;
    }

    /**
     * @return a display string form for this object.  Specifically,
     * this does not include a printed object reference.
     */
    @Override
    public final String toString()
    {
        return buildString(new StringBuilder(), 0).toString();
    }
}
