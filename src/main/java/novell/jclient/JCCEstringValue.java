/*
 * Holds one string attribute value with syntax number 2, labelled SYNTAX_CE_STRING by toString;
 * the no-argument constructor sets only that number and leaves the string null.
 */
package novell.jclient;

public class JCCEstringValue extends JCValue
{
  private String string;

  public JCCEstringValue()
  {
    syntax = 2;
  }

  public JCCEstringValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                         String string)
  {
    super(attributeName, 2, operation, flags, timestamp);
    this.string = string;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_CE_STRING, attributename=" + attributeName
           + ", string=" + string;
  }

  public String getString()
  {
    return string;
  }

  public void setString(String string)
  {
    this.string = string;
  }
}
