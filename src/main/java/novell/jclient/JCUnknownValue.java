/*
 * Wraps an attribute value of unrecognised syntax as a raw byte array, stored and returned by
 * reference without copying.
 */
package novell.jclient;

public class JCUnknownValue extends JCValue
{
  private byte[] data;

  public JCUnknownValue()
  {
    syntax = 0;
    data = null;
  }

  public JCUnknownValue(String attributeName, int syntax,
                          long size, JCTimestamp timeStamp,
                          byte[] buffer) {
    super(attributeName, 0, syntax, size, timeStamp);
    data = buffer;
  }

  /**
   * @return an integer representation of the value, always 0
   */
  public int toNumber() {
    return 0;
  }

  public String toString() {
    // The array is concatenated through its default toString, giving its type and identity hash
    // rather than its bytes, and null prints as null.
    return "Syntax=SYNTAX_UNKNOWN, attributename=" + attributeName
            + ", data=" + data;
  }

  public byte[] getData()
  {
    return data;
  }

  public void setData(byte[] buffer)
  {
    data = buffer;
  }

}
