package novell.jclient;

/**
 * Which children JClient.listToCB lists: the four list options as passed by the caller, and
 * optionally only entries of one base class or one RDN (an empty string matches any), changed
 * after the timestamp.
 */
public class JCListFilter
{
  public boolean     option1;
  public boolean     option2;
  public boolean     option3;
  public boolean     option4;
  public String      baseClass;
  public String      rdn;
  public JCTimestamp timestamp;

  public JCListFilter(boolean option1, boolean option2, boolean option3, boolean option4,
                      String baseClass, String rdn, JCTimestamp timestamp)
  {
    this.option1 = option1;
    this.option2 = option2;
    this.option3 = option3;
    this.option4 = option4;
    this.baseClass = baseClass;
    this.rdn = rdn;
    this.timestamp = timestamp;
  }
}
