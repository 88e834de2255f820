/*
 * Holds one replica pointer attribute value under syntax number 16. Its five parts are plain
 * fields filled by the full constructor; each has a getter and all but rootID have a setter, so on
 * a no-arg instance rootID stays 0.
 */
package novell.jclient;

/**
 * A replica pointer: the server holding the replica, the replica's type and number, the entry ID
 * of the partition root on that server and the server's network addresses.
 */
public class JCReplicapointerValue extends JCValue
{
  private String     serverDN;
  private int        replicaType;
  private int        replicaNumber;
  private long       rootID;
  private JCReferral referral;

  /**
   * Sets only the syntax; serverDN and referral stay null and the numbers stay 0 until set.
   */
  public JCReplicapointerValue()
  {
    syntax = 16;
  }

  public JCReplicapointerValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                               String serverDN, int replicaType, int replicaNumber, long rootID,
                               JCReferral referral)
  {
    super(attributeName, 16, operation, flags, timestamp);
    this.serverDN = serverDN;
    this.replicaType = replicaType;
    this.replicaNumber = replicaNumber;
    this.rootID = rootID;
    this.referral = referral;
  }

  /**
   * The referral's addresses are left out of the text, so two pointers that differ only in
   * addresses print the same.
   */
  public String toString()
  {
    return "Syntax=SYNTAX_REPLICA_POINTER, attributename=" + attributeName
           + ", serverDN=" + serverDN
           + ", replicaType=" + replicaType
           + ", replicaNumber=" + replicaNumber
           + ", rootID=" + rootID;
  }

  public String getServerDN()
  {
    return serverDN;
  }

  public void setServerDN(String serverDN)
  {
    this.serverDN = serverDN;
  }

  public int getReplicaType()
  {
    return replicaType;
  }

  public void setReplicaType(int replicaType)
  {
    this.replicaType = replicaType;
  }

  public int getReplicaNumber()
  {
    return replicaNumber;
  }

  public void setReplicaNumber(int replicaNumber)
  {
    this.replicaNumber = replicaNumber;
  }

  public long getRootID()
  {
    return rootID;
  }

  public JCReferral getReferral()
  {
    return referral;
  }

  public void setReferral(JCReferral referral)
  {
    this.referral = referral;
  }
}
