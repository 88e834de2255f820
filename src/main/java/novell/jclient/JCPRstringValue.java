/*
 * Holds one string attribute value under syntax number 4, labelled SYNTAX_PR_STRING; the string is
 * stored as given without checking its characters.
 */
package novell.jclient;

public class JCPRstringValue extends JCValue
{
  private String string;

  /**
   * Sets only the syntax; string stays null until setString is called.
   */
  public JCPRstringValue()
  {
    syntax = 4;
  }

  public JCPRstringValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                         String string)
  {
    super(attributeName, 4, operation, flags, timestamp);
    this.string = string;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_PR_STRING, attributename=" + attributeName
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
