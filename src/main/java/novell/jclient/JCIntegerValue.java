/*
 * Holds one integer attribute value under syntax number 8, stored as a long but also offered as an
 * int.
 */
package novell.jclient;

public class JCIntegerValue extends JCValue
{
  private long integer;

  public JCIntegerValue()
  {
    syntax = 8;
  }

  public JCIntegerValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                        long integer)
  {
    super(attributeName, 8, operation, flags, timestamp);
    this.integer = integer;
  }

  /**
   * The cast keeps only the low 32 bits: 4294967297L (2^32 + 1) returns 1, and 2147483648L returns
   * -2147483648.
   */
  public int toNumber()
  {
    return (int) integer;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_INTEGER, attributename=" + attributeName
           + ", integer=" + integer;
  }

  public long getInteger()
  {
    return integer;
  }

  public void setInteger(long integer)
  {
    this.integer = integer;
  }
}
