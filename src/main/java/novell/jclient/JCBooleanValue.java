/*
 * Holds one boolean attribute value with syntax number 7, set by both constructors; getters and
 * setters read and write the state directly.
 */
package novell.jclient;

public class JCBooleanValue extends JCValue
{
  private boolean state;

  public JCBooleanValue()
  {
    syntax = 7;
  }

  public JCBooleanValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                        boolean state)
  {
    super(attributeName, 7, operation, flags, timestamp);
    this.state = state;
  }

  /**
   * Gives 1 for true and 0 for false.
   */
  public int toNumber()
  {
    return state ? 1 : 0;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_BOOLEAN, attributename=" + attributeName
           + ", state=" + state;
  }

  public boolean getState()
  {
    return state;
  }

  public void setState(boolean state)
  {
    this.state = state;
  }
}
