package novell.jclient;

/**
 * Each amount is held as both int and long. The int field is -1 when the long value exceeds
 * Integer.MAX_VALUE.
 */
public class NWFileRestriction
{
  public String objectName;
  public int    diskSpaceLimit;       // maximum allowed, -1 when it does not fit in an int
  public int    spaceInUse;           // -1 when it does not fit in an int
  public long   diskSpaceLimitEnh;    // maximum allowed
  public long   spaceInUseEnh;        // current space in use



  public NWFileRestriction()
  {
    this.objectName       = "";
    this.diskSpaceLimit   = 0;
    this.spaceInUse       = 0;
    this.diskSpaceLimitEnh= 0;
    this.spaceInUseEnh    = 0;
  }


  //  Used with diskSpaceLimit and spaceInUse amounts that may not fit in an int
  public NWFileRestriction(
    String objectName,        // in: restricted object name
    long   diskSpaceLimitEnh, // in: maximum allowed
    long   spaceInUseEnh)     // in: current space in use
  {
    this.objectName       = objectName;
    this.diskSpaceLimitEnh= diskSpaceLimitEnh;
    this.spaceInUseEnh    = spaceInUseEnh;

    // For example, a limit of 3,000,000,000 keeps that value in diskSpaceLimitEnh, and
    // diskSpaceLimit becomes -1.
    if ( diskSpaceLimitEnh <= Integer.MAX_VALUE )
    {
      this.diskSpaceLimit = (int)diskSpaceLimitEnh;
    }
    else
    {
      this.diskSpaceLimit = -1;
    }

    if ( spaceInUseEnh <= Integer.MAX_VALUE )
    {
      this.spaceInUse = (int)spaceInUseEnh;
    }
    else
    {
      this.spaceInUse = -1;
    }
  }


  //  Used with diskSpaceLimit and spaceInUse amounts that fit in an int
  public NWFileRestriction(
    String objectName,        // in: restricted object name
    int  diskSpaceLimit,      // in: maximum allowed
    int  spaceInUse)          // in: current space in use
  {
    this.objectName       = objectName;
    this.diskSpaceLimit   = diskSpaceLimit;
    this.spaceInUse       = spaceInUse;
    // The int values are widened into the long fields, so both forms agree.
    this.diskSpaceLimitEnh= diskSpaceLimit;
    this.spaceInUseEnh    = spaceInUse;
  }


  //  Used when you just want a filelimit
  public NWFileRestriction(
    String objectName,        // in: restricted object name
    int  diskSpaceLimit)      // in: maximum allowed
  {
    this.objectName       = objectName;
    this.diskSpaceLimit   = diskSpaceLimit;
    this.diskSpaceLimitEnh= diskSpaceLimit;
    this.spaceInUse       = 0;
    this.spaceInUseEnh    = 0;
  }


  //  Used when you just want a enh filelimit
  public NWFileRestriction(
    String objectName,        // in: restricted object name
    long   diskSpaceLimitEnh) // in: maximum allowed
  {
    this.objectName       = objectName;
    this.diskSpaceLimitEnh= diskSpaceLimitEnh;
    this.spaceInUseEnh    = 0;
    // The int fields stay 0 here, so toString prints the long fields for this form.
    this.diskSpaceLimit   = 0;
    this.spaceInUse       = 0;
  }


  //  Used with only an object name
  public NWFileRestriction(
    String objectName)        // in: restricted object name
  {
    this.objectName       = objectName;
    this.diskSpaceLimit   = 0;
    this.spaceInUse       = 0;
    this.diskSpaceLimitEnh= 0;
    this.spaceInUseEnh    = 0;
  }



  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append( "objectName = ");
    // objectName must be non-null here. An empty name is printed as "" so the line is not left
    // blank.
    if ( objectName.length() == 0 )
    {
      sb.append("\"\"" + '\n');
    }
    else
    {
      sb.append(objectName + '\n');
    }

    // A nonzero int limit selects the int fields, including the -1 overflow marker. A zero int
    // limit falls back to the long fields.
    if ( diskSpaceLimit != 0 )
    {
      sb.append("diskSpaceLimit = " + diskSpaceLimit + '\n');
      sb.append("spaceInUse  = "    + spaceInUse     + '\n');
    }
    else
    {
      sb.append("diskSpaceLimit = " + diskSpaceLimitEnh + '\n');
      sb.append("spaceInUse  = "    + spaceInUseEnh     + '\n');
    }

    return sb.toString();
  }
}
