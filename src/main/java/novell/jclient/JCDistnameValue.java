/*
 * Holds one distinguished-name attribute value under syntax number 1, which both constructors put
 * into the inherited syntax field.
 */
package novell.jclient;

public class JCDistnameValue extends JCValue
{
  private String distname;

  /**
   * Sets only the syntax; distname stays null until setDistname is called.
   */
  public JCDistnameValue()
  {
    syntax = 1;
  }

  public JCDistnameValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                         String distname)
  {
    super(attributeName, 1, operation, flags, timestamp);
    this.distname = distname;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_DIST_NAME, attributename=" + attributeName
           + ", distname=" + distname;
  }

  public String getDistname()
  {
    return distname;
  }

  public void setDistname(String distname)
  {
    this.distname = distname;
  }
}
