/*
 * Holds one e-mail address attribute value under syntax number 14: the address string plus an int
 * type, both stored as given without any check.
 */
package novell.jclient;

public class JCEmailValue extends JCValue
{
  private String address;
  private int type;

  /**
   * Sets only the syntax; address stays null and type stays 0 until their setters run.
   */
  public JCEmailValue()
  {
    syntax = 14;
  }

  public JCEmailValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                      String address, int type)
  {
    super(attributeName, 14, operation, flags, timestamp);
    this.address = address;
    this.type = type;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_EMAIL_ADDRESS, attributename=" + attributeName
           + ", address=" + address
           + ", type=" + type;
  }

  public String getAddress()
  {
    return address;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }
}
