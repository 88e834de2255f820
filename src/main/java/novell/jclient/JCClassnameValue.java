/*
 * Holds one class-name attribute value under syntax number 20, the number both constructors give
 * the inherited syntax field; toString labels it SYNTAX_CLASS_NAME.
 */
package novell.jclient;

public class JCClassnameValue extends JCValue
{
  private String classname;

  /**
   * Sets only the syntax; classname stays null until setClassname is called.
   */
  public JCClassnameValue()
  {
    syntax = 20;
  }

  public JCClassnameValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                          String classname)
  {
    super(attributeName, 20, operation, flags, timestamp);
    this.classname = classname;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_CLASS_NAME, attributename=" + attributeName
           + ", classname=" + classname;
  }

  public String getClassname()
  {
    return classname;
  }

  public void setClassname(String classname)
  {
    this.classname = classname;
  }
}
