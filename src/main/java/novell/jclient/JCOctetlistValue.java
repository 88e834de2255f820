/*
 * Holds one octet-list attribute value under syntax number 13: an array of byte strings, replaced
 * whole or grown one string at a time.
 */
package novell.jclient;

public class JCOctetlistValue extends JCValue
{
  private byte[][] octetstrings;

  public JCOctetlistValue()
  {
    syntax = 13;
  }

  public JCOctetlistValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                          byte[][] octetstrings)
  {
    super(attributeName, 13, operation, flags, timestamp);
    this.octetstrings = octetstrings;
  }

  public String toString()
  {
    // Prints only how many strings there are, 0 for a null list, never their bytes.
    return "Syntax=SYNTAX_OCTET_LIST, attributename=" + attributeName
           + ", count=" + (octetstrings == null ? 0 : octetstrings.length);
  }

  public byte[][] getOctetstrings()
  {
    return octetstrings;
  }

  public void setOctetstrings(byte[][] octetstrings)
  {
    this.octetstrings = octetstrings;
  }

  /**
   * Appends one octet string to the end of the list.
   */
  public void addOctetstring(byte[] octets)
  {
    // A null list counts as empty, so the first add on a no-arg instance gives a one-element
    // array; each add copies into a new array one longer.
    int n = octetstrings == null ? 0 : octetstrings.length;
    byte[][] list = new byte[n + 1][];
    if (n > 0)
    {
      System.arraycopy(octetstrings, 0, list, 0, n);
    }
    list[n] = octets;
    octetstrings = list;
  }
}
