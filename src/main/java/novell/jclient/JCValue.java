package novell.jclient;

/**
 * One attribute value of a directory entry: the attribute's name, the syntax number of its
 * value, the operation it carries in a modify (0, 2, 5 add; 3 remove value; 6 remove all values;
 * 7 compare), its flags (bit 1 marks a naming value) and its timestamp. Subclasses hold the value
 * of one syntax each.
 */
public class JCValue
{
  public String      attributeName;
  public int         syntax;
  public int         operation;
  public long        flags;
  public JCTimestamp timestamp;

  public JCValue()
  {
  }

  public JCValue(String attributeName, int syntax, int operation, long flags, JCTimestamp timestamp)
  {
    this.attributeName = attributeName;
    this.syntax = syntax;
    this.operation = operation;
    this.flags = flags;
    this.timestamp = timestamp;
  }

  /**
   * @return an integer representation of the value, 0 for syntaxes that have none
   */
  public int toNumber()
  {
    return 0;
  }

  public String toString()
  {
    return "Syntax=" + syntax + ", attributename=" + attributeName;
  }
}
