/*
 * Carries a time attribute value as a long under syntax 24, which both constructors set.
 */
package novell.jclient;

public class JCTimeValue extends JCValue
{
  private long time;

  public JCTimeValue()
  {
    syntax = 24;
  }

  public JCTimeValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                     long time)
  {
    super(attributeName, 24, operation, flags, timestamp);
    this.time = time;
  }

  public int toNumber()
  {
    // The cast keeps only the low 32 bits, so 2147483648 comes back as -2147483648.
    return (int) time;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_TIME, attributename=" + attributeName
           + ", time=" + time;
  }

  public long getTime()
  {
    return time;
  }

  public void setTime(long time)
  {
    this.time = time;
  }
}
