/*
 * Holds one directory value of the object ACL syntax, namely the attribute it protects, the
 * trustee's distinguished name and a privilege bit set, alongside the name, operation, flags and
 * timestamp passed to the superclass constructor.
 */
package novell.jclient;

public class JCAclValue extends JCValue
{
  private String protectedAttrName;
  private String trusteeDN;
  private long privileges;

  public JCAclValue()
  {
    // Sets only the syntax number, the same 17 the full constructor passes up; other fields stay
    // null or zero until set.
    syntax = 17;
  }

  public JCAclValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                    String protectedAttrName, String trusteeDN, long privileges)
  {
    super(attributeName, 17, operation, flags, timestamp);
    this.protectedAttrName = protectedAttrName;
    this.trusteeDN = trusteeDN;
    this.privileges = privileges;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_OBJECT_ACL, attributename=" + attributeName
           + ", protectedAttrName=" + protectedAttrName
           + ", trusteeDN=" + trusteeDN
           + ", privileges=" + privileges;
  }

  /**
   * Returns protectedAttrName, not the inherited attributeName that toString prints first.
   */
  public String getAttributeName()
  {
    return protectedAttrName;
  }

  public void setAttributeName(String protectedAttrName)
  {
    this.protectedAttrName = protectedAttrName;
  }

  public String getTrusteeDN()
  {
    return trusteeDN;
  }

  public void setTrusteeDN(String trusteeDN)
  {
    this.trusteeDN = trusteeDN;
  }

  public long getPrivileges()
  {
    return privileges;
  }

  public void setPrivileges(long privileges)
  {
    this.privileges = privileges;
  }
}
