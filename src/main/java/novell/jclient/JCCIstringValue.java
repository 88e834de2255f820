/*
 * Holds one string attribute value with syntax number 3, labelled SYNTAX_CI_STRING by toString;
 * the no-argument constructor leaves the string null.
 */
package novell.jclient;

public class JCCIstringValue extends JCValue
{
  private String string;

  public JCCIstringValue()
  {
    syntax = 3;
  }

  public JCCIstringValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                         String string)
  {
    super(attributeName, 3, operation, flags, timestamp);
    this.string = string;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_CI_STRING, attributename=" + attributeName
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
