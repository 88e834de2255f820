package novell.jclient;

/**
 * A postal address of up to six lines. The first null slot marks the end of the lines.
 */
public class JCPostaladdressValue extends JCValue
{
  private String[] addresses = new String[6];

  public JCPostaladdressValue()
  {
    syntax = 18;
  }

  public JCPostaladdressValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                              String[] addresses)
  {
    super(attributeName, 18, operation, flags, timestamp);
    this.addresses = addresses;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_PO_ADDRESS, attributename=" + attributeName
           + ", addresses=" + java.util.Arrays.toString(addresses);
  }

  public String[] getAddresses()
  {
    return addresses;
  }

  public void setAddresses(String[] addresses)
  {
    this.addresses = addresses;
  }

  /**
   * Puts the line into the first free slot, or appends a slot when none is free.
   */
  public void addAddress(String line)
  {
    int n = addresses == null ? 0 : addresses.length;
    for (int i = 0; i < n; i++)
    {
      if (addresses[i] == null)
      {
        addresses[i] = line;
        return;
      }
    }
    String[] list = new String[n + 1];
    if (n > 0)
    {
      System.arraycopy(addresses, 0, list, 0, n);
    }
    list[n] = line;
    addresses = list;
  }
}
