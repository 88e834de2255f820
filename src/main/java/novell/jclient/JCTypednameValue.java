/*
 * Holds a typed-name attribute value, an entry DN string plus integer level and interval, on top
 * of the JCValue fields, changed singly or all at once through setTypedName.
 */
package novell.jclient;

public class JCTypednameValue extends JCValue
{
  private String entryDN;
  private int level;
  private int interval;

  public JCTypednameValue()
  {
    syntax = 25;
    // Starts the DN as an empty string rather than null, so toString prints nothing after entryDN=
    // for a default-built value.
    entryDN = "";
    level = 0;
    interval = 0;
  }

  public JCTypednameValue(String attributeName, int syntax,
                          long size, JCTimestamp timeStamp,
                          String sEntryDN,
                          int iLevel,
                          int iInterval) {
    // Code 25 is fixed here, while the caller's syntax argument is passed on separately.
    super(attributeName, 25, syntax, size, timeStamp);
    entryDN = sEntryDN;
    level = iLevel;
    interval = iInterval;
  }

  /**
   * @return an integer representation of the value, always 0
   */
  public int toNumber() {
    return 0;
  }

  public String toString() {
    return "Syntax=SYNTAX_TYPED_NAME, attributename=" + attributeName
            + ", entryDN=" + entryDN
            + ", level=" + level
            + ", interval=" + interval;
  }

  public String getEntryDN()
  {
     return entryDN;
  }

  public int getLevel()
  {
    return level;
  }

  public int getInterval()
  {
    return interval;
  }

  public void setEntryDN(String sDN)
  {
     entryDN = sDN;
  }

  public void setLevel(int iLevel)
  {
    level = iLevel;
  }

  public void setInterval(int iInterval)
  {
    interval = iInterval;
  }

  public void setTypedName(String sEntryDN, int iLevel, int iInterval)
  {
    entryDN = sEntryDN;
    level = iLevel;
    interval = iInterval;
  }

}
