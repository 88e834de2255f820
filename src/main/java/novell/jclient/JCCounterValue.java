/*
 * Holds one counter attribute value under syntax number 22 and hands out the same int through
 * toNumber as well as getCounter.
 */
package novell.jclient;

public class JCCounterValue extends JCValue
{
  private int counter;

  /**
   * Sets only the syntax; the counter stays 0 until setCounter is called.
   */
  public JCCounterValue()
  {
    syntax = 22;
  }

  public JCCounterValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                        int counter)
  {
    super(attributeName, 22, operation, flags, timestamp);
    this.counter = counter;
  }

  public int toNumber()
  {
    return counter;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_COUNTER, attributename=" + attributeName
           + ", counter=" + counter;
  }

  public int getCounter()
  {
    return counter;
  }

  public void setCounter(int counter)
  {
    this.counter = counter;
  }
}
