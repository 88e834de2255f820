/*
 * Carries a telephone-number attribute value as one string under syntax 10, which both
 * constructors set; the string is stored and returned unchanged.
 */
package novell.jclient;

public class JCTelnumberValue extends JCValue
{
  private String telnumber;

  /**
   * Leaves the number null, so toString shows telnumber=null until setTelnumber is called.
   */
  public JCTelnumberValue()
  {
    syntax = 10;
  }

  public JCTelnumberValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                          String telnumber)
  {
    super(attributeName, 10, operation, flags, timestamp);
    this.telnumber = telnumber;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_TEL_NUMBER, attributename=" + attributeName
           + ", telnumber=" + telnumber;
  }

  public String getTelnumber()
  {
    return telnumber;
  }

  public void setTelnumber(String telnumber)
  {
    this.telnumber = telnumber;
  }
}
