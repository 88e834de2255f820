/*
 * Holds one interval attribute value under syntax number 27 as an int, readable through toNumber
 * as well as getInterval.
 */
package novell.jclient;

public class JCIntervalValue extends JCValue
{
  private int interval;

  /**
   * Sets only the syntax; the interval stays 0 until setInterval is called.
   */
  public JCIntervalValue()
  {
    syntax = 27;
  }

  public JCIntervalValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                         int interval)
  {
    super(attributeName, 27, operation, flags, timestamp);
    this.interval = interval;
  }

  public int toNumber()
  {
    return interval;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_INTERVAL, attributename=" + attributeName
           + ", interval=" + interval;
  }

  public int getInterval()
  {
    return interval;
  }

  public void setInterval(int interval)
  {
    this.interval = interval;
  }
}
