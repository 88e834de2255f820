/*
 * Holds one string attribute value under syntax number 5, labelled SYNTAX_NU_STRING; the string is
 * stored exactly as given, without checking its characters.
 */
package novell.jclient;

public class JCNUstringValue extends JCValue
{
  private String string;

  /**
   * Sets only the syntax; string stays null until setString is called.
   */
  public JCNUstringValue()
  {
    syntax = 5;
  }

  public JCNUstringValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                         String string)
  {
    super(attributeName, 5, operation, flags, timestamp);
    this.string = string;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_NU_STRING, attributename=" + attributeName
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
