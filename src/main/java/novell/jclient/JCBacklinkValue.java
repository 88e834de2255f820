/*
 * Holds one back-link value, a remote ID and a server distinguished name, with syntax number 23
 * set by both constructors; attribute name, operation, flags and timestamp go to the superclass.
 */
package novell.jclient;

public class JCBacklinkValue extends JCValue
{
  private long remoteID;
  private String serverDN;

  public JCBacklinkValue()
  {
    // Remote ID stays zero and server DN null until the setters run.
    syntax = 23;
  }

  public JCBacklinkValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                         long remoteID, String serverDN)
  {
    super(attributeName, 23, operation, flags, timestamp);
    this.remoteID = remoteID;
    this.serverDN = serverDN;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_BACK_LINK, attributename=" + attributeName
           + ", remoteID=" + remoteID
           + ", serverDN=" + serverDN;
  }

  public long getRemoteID()
  {
    return remoteID;
  }

  public void setRemoteID(long remoteID)
  {
    this.remoteID = remoteID;
  }

  public String getServerDN()
  {
    return serverDN;
  }

  public void setServerDN(String serverDN)
  {
    this.serverDN = serverDN;
  }
}
