package novell.jclient;

/**
 * Which attributes JClient.readEntry or a search returns: all of them, or those named in
 * attributeNames (a null list also means all), optionally only values newer than the timestamp.
 */
public class JCReadFilter
{
  public boolean     allAttributes;
  public JCTimestamp timestamp;
  public String[]    attributeNames;

  public JCReadFilter()
  {
  }

  public JCReadFilter(boolean allAttributes, JCTimestamp timestamp, String attributeName)
  {
    this(allAttributes, timestamp, attributeName == null ? null : new String[] { attributeName });
  }

  public JCReadFilter(boolean allAttributes, JCTimestamp timestamp, String[] attributeNames)
  {
    this.allAttributes = allAttributes;
    this.timestamp = timestamp;
    this.attributeNames = attributeNames;
  }

  public static JCReadFilter allAttributes()
  {
    return new JCReadFilter(true, null, (String[]) null);
  }
}
