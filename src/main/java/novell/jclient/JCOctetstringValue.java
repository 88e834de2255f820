/*
 * Holds one octet-string attribute value under syntax number 9, keeping the caller's byte array
 * itself rather than a copy.
 */
package novell.jclient;

public class JCOctetstringValue extends JCValue
{
  private byte[] octets;

  public JCOctetstringValue()
  {
    syntax = 9;
  }

  public JCOctetstringValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                            byte[] octets)
  {
    super(attributeName, 9, operation, flags, timestamp);
    this.octets = octets;
  }

  /**
   * Concatenating the array prints its type and identity hash, not the bytes.
   */
  public String toString()
  {
    return "Syntax=SYNTAX_OCTET_STRING, attributename=" + attributeName
           + ", octets=" + octets;
  }

  public byte[] getOctets()
  {
    return octets;
  }

  public void setOctets(byte[] octets)
  {
    this.octets = octets;
  }
}
