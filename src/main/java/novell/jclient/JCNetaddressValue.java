/*
 * Holds one network address attribute value under syntax number 12, wrapping a JCNetworkAddress
 * whose own toString supplies the address text here.
 */
package novell.jclient;

public class JCNetaddressValue extends JCValue
{
  private JCNetworkAddress address;

  /**
   * Sets only the syntax; address stays null and prints as "null" until setAddress is called.
   */
  public JCNetaddressValue()
  {
    syntax = 12;
  }

  public JCNetaddressValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                           JCNetworkAddress address)
  {
    super(attributeName, 12, operation, flags, timestamp);
    this.address = address;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_NET_ADDRESS, attributename=" + attributeName
           + ", address=" + address;
  }

  public JCNetworkAddress getAddress()
  {
    return address;
  }

  public void setAddress(JCNetworkAddress address)
  {
    this.address = address;
  }
}
