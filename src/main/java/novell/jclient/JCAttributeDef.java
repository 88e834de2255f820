package novell.jclient;

/**
 * An attribute definition of the directory schema, as read by JClient.readAttributeDef: its
 * constraint flags (0x1 single valued, 0x2 sized, 0x4 nonremovable, 0x8 read only, 0x10 hidden,
 * 0x20 string, 0x40 synchronize immediate, 0x80 public read, 0x100 server read, 0x200 write
 * managed, 0x400 per replica, ...), its syntax number and its size limits.
 */
public class JCAttributeDef
{
  private final String name;
  private final long   constraints;
  private final int    syntax;
  private final long   lowerLimit;
  private final long   upperLimit;
  private final byte[] asnOneID;

  public JCAttributeDef(String name, long constraints, int syntax, long lowerLimit,
                        long upperLimit, byte[] asnOneID)
  {
    this.name = name;
    this.constraints = constraints;
    this.syntax = syntax;
    this.lowerLimit = lowerLimit;
    this.upperLimit = upperLimit;
    this.asnOneID = asnOneID;
  }

  public String getName()
  {
    return name;
  }

  public long getConstraints()
  {
    return constraints;
  }

  public int getSyntax()
  {
    return syntax;
  }

  public long getLowerLimit()
  {
    return lowerLimit;
  }

  public long getUpperLimit()
  {
    return upperLimit;
  }

  public byte[] getAsnOneID()
  {
    return asnOneID;
  }

  public String toString()
  {
    return "JCAttributeDef{name=" + name + ", syntax=" + syntax + ", constraints=" + constraints + "}";
  }
}
