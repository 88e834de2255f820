/*
 * Holds one path attribute value under syntax number 15, keeping its three parts in separate
 * fields that can be set one by one or all together.
 */
package novell.jclient;

/**
 * A path: the DN of a volume (or other object), a path on it and its name space number.
 */
public class JCPathValue extends JCValue
{
  private String volumeDN;
  private String volumePath;
  private int    nameSpace;

  public JCPathValue()
  {
    syntax = 15;
  }

  public JCPathValue(String attributeName, int operation, long flags, JCTimestamp timestamp,
                     String volumeDN, String volumePath, int nameSpace)
  {
    super(attributeName, 15, operation, flags, timestamp);
    // Goes through setPath so the constructor and the three-part setter store the fields the same
    // way.
    setPath(volumeDN, volumePath, nameSpace);
  }

  public String toString()
  {
    return "Syntax=SYNTAX_PATH, attributename=" + attributeName
           + ", volumeDN=" + volumeDN
           + ", path=" + volumePath
           + ", nameSpace=" + nameSpace;
  }

  public String getVolumeDN()
  {
    return volumeDN;
  }

  public String getVolumePath()
  {
    return volumePath;
  }

  public int getNameSpace()
  {
    return nameSpace;
  }

  public void setVolumeDN(String volumeDN)
  {
    this.volumeDN = volumeDN;
  }

  public void setVolumePath(String volumePath)
  {
    this.volumePath = volumePath;
  }

  public void setNameSpace(int nameSpace)
  {
    this.nameSpace = nameSpace;
  }

  /**
   * Replaces all three parts at once; nulls are stored as given, and nothing checks that the path
   * and name space fit the volume.
   */
  public void setPath(String volumeDN, String volumePath, int nameSpace)
  {
    this.volumeDN = volumeDN;
    this.volumePath = volumePath;
    this.nameSpace = nameSpace;
  }
}
