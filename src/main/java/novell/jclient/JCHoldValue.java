/*
 * Holds one hold attribute value under syntax number 26: an int amount paired with an entry DN,
 * both stored as given.
 */
package novell.jclient;

public class JCHoldValue extends JCValue
{
  private int amount;
  private String entryDN;

  /**
   * Sets only the syntax; amount stays 0 and entryDN stays null until their setters run.
   */
  public JCHoldValue()
  {
    syntax = 26;
  }

  public JCHoldValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                     int amount, String entryDN)
  {
    super(attributeName, 26, operation, flags, timestamp);
    this.amount = amount;
    this.entryDN = entryDN;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_HOLD, attributename=" + attributeName
           + ", amount=" + amount
           + ", entryDN=" + entryDN;
  }

  public int getAmount()
  {
    return amount;
  }

  public void setAmount(int amount)
  {
    this.amount = amount;
  }

  public String getEntryDN()
  {
    return entryDN;
  }

  public void setEntryDN(String entryDN)
  {
    this.entryDN = entryDN;
  }
}
