/*
 * Holds the DOS-side details of a NetWare file entry: attributes, owner names, inheritance masks,
 * a space limit and four timestamps. modifyDOSInfoMask carries the bit constants that say which of
 * these fields apply. Each timestamp is kept as a GregorianCalendar and, once its setter runs, as
 * packed 16-bit date and time shorts that the setter builds with getCalendarDate and
 * getCalendarTime. The two full constructors differ only in which space field, int or long, gets
 * the limit; the other one is zeroed. toString prints every field and reads all four calendars.
 */
package novell.jclient;

import java.util.GregorianCalendar;

public class NWFileDOSEntryInfo
{
  // bits of modifyDOSInfoMask selecting the DOS info fields
  static public final int FILE_ATTRIBUTES_BIT = ( 1<<1 );
  static public final int CREATE_DATE_BIT     = ( 1<<2 );
  static public final int CREATE_TIME_BIT     = ( 1<<3 );
  static public final int CREATOR_ID_BIT      = ( 1<<4 );
  static public final int ARCHIVE_DATE_BIT    = ( 1<<5 );
  static public final int ARCHIVE_TIME_BIT    = ( 1<<6 );
  static public final int ARCHIVER_ID_BIT     = ( 1<<7 );
  static public final int MODIFY_DATE_BIT     = ( 1<<8 );
  static public final int MODIFY_TIME_BIT     = ( 1<<9 );
  static public final int MODIFIER_ID_BIT     = ( 1<<10 );
  static public final int LAST_ACCESS_DATE_BIT= ( 1<<11 );
  static public final int INHERITANCE_BIT     = ( 1<<12 );
  static public final int MAXIMUM_SPACE_BIT   = ( 1<<13 );

  // The bits indicate which aspects of the DOS info are used.
  public int  modifyDOSInfoMask;

  // NW file attributes
  public short fileAttributes;  


  // file mode
  public byte fileMode;

  // NetWare extended file attributes
  public byte fileXAttributes;


  /**
   * Set only by the full constructors; toString prints a null name as "null" through string
   * concatenation.
   */
  public String               creator;
  public String               modifier;
  public String               archiver;

  // read: inherited rights filter
  // modify: inherited rights grant mask
  public short                inheritanceGrantMask;

  // modify: inherited rights revoked mask
  public short                inheritanceRevokeMask;


  // maximum space available
  public int                  maximumSpace;

  // maximum space available, set by the long constructor
  public long                 maximumSpaceEnh;


  /**
   * The constructors store these references as given, but only the set...DateAndTime methods also
   * fill the matching packed short fields below.
   */
  protected GregorianCalendar creationDateAndTime;
  protected GregorianCalendar modifiedDateAndTime;
  protected GregorianCalendar archivedDateAndTime;
  protected GregorianCalendar lastAccessDateAndTime;
  /**
   * Packed as year-1980 in bits 9-15, month 1-12 in bits 5-8 and day in bits 0-4; times hold hour
   * in bits 11-15, minute in bits 5-10 and seconds/2 in bits 0-4.
   */
  public short                creationDate;    // packed date
  public short                creationTime;    // packed time
  public short                modifiedDate;
  public short                modifiedTime;
  public short                archivedDate;
  public short                archivedTime;
  public short                lastAccessDate;


  /**
   * Being private, it keeps callers outside the class from building an instance without a mask.
   */
  private NWFileDOSEntryInfo()
  {
  };



  public NWFileDOSEntryInfo(
    int modifyDOSInfoMask)  //   in: mask of DOS info fields
  {
    // Every other field keeps its default: calendars and names stay null and numbers stay 0, so
    // toString throws NullPointerException until all four calendar setters have run.
    this.modifyDOSInfoMask = modifyDOSInfoMask;
  }


  //  Used with maximumSpaceEnh set
  public NWFileDOSEntryInfo(
    int  modifyDOSInfoMask,  //   in:
    short fileAttributes,    //   in:
    byte fileMode,           //   in:
    byte fileXAttributes,    //   in:
    GregorianCalendar creationDateAndTime,    //   in:
    String creator,          //   in:
    GregorianCalendar modifiedDateAndTime,   //   in:
    String modifier,         //   in:
    GregorianCalendar archivedDateAndTime,    //   in:
    String archiver,         //   in:
    GregorianCalendar lastAccessDateAndTime,     //   in:
    short inheritanceGrantMask,     //   in:
    short inheritanceRevokeMask,    //   in:
    long maximumSpaceEnh)   //   in: maximum space available
  {
    this.modifyDOSInfoMask     = modifyDOSInfoMask;
    this.fileAttributes        = fileAttributes;
    this.fileMode              = fileMode;
    this.fileXAttributes       = fileXAttributes;
    this.creationDateAndTime   = creationDateAndTime;
    this.creator               = creator;
    this.modifiedDateAndTime   = modifiedDateAndTime;
    this.modifier              = modifier;
    this.archivedDateAndTime   = archivedDateAndTime;
    this.archiver              = archiver;
    this.lastAccessDateAndTime = lastAccessDateAndTime;
    this.inheritanceGrantMask  = inheritanceGrantMask;
    this.inheritanceRevokeMask = inheritanceRevokeMask;
    this.maximumSpaceEnh       = maximumSpaceEnh;
    // Zeroed so that maximumSpaceEnh alone carries the limit.
    this.maximumSpace          = 0;
  }


  //  Used with maximumSpace set
  public NWFileDOSEntryInfo(
    int  modifyDOSInfoMask,  //   in:
    short fileAttributes,    //   in:
    byte fileMode,           //   in:
    byte fileXAttributes,    //   in:
    GregorianCalendar creationDateAndTime,    //   in:
    String creator,          //   in:
    GregorianCalendar modifiedDateAndTime,   //   in:
    String modifier,         //   in:
    GregorianCalendar archivedDateAndTime,    //   in:
    String archiver,         //   in:
    GregorianCalendar lastAccessDateAndTime,     //   in:
    short inheritanceGrantMask,     //   in:
    short inheritanceRevokeMask,    //   in:
    int maximumSpace)   //   in: maximum space available
  {
    this.modifyDOSInfoMask     = modifyDOSInfoMask;
    this.fileAttributes        = fileAttributes;
    this.fileMode              = fileMode;
    this.fileXAttributes       = fileXAttributes;
    this.creationDateAndTime   = creationDateAndTime;
    this.creator               = creator;
    this.modifiedDateAndTime   = modifiedDateAndTime;
    this.modifier              = modifier;
    this.archivedDateAndTime   = archivedDateAndTime;
    this.archiver              = archiver;
    this.lastAccessDateAndTime = lastAccessDateAndTime;
    this.inheritanceGrantMask  = inheritanceGrantMask;
    this.inheritanceRevokeMask = inheritanceRevokeMask;
    this.maximumSpace          = maximumSpace;
    // Zeroed so that maximumSpace alone carries the limit.
    this.maximumSpaceEnh       = 0L;
  }


  public void setCreationDateAndTime(
    GregorianCalendar creationDateAndTime)
  {
    // Packs the date and the time from the same calendar the field now holds, so all three stay in
    // agreement.
    this.creationDateAndTime = creationDateAndTime;
    creationDate = getCalendarDate( creationDateAndTime );
    creationTime = getCalendarTime( creationDateAndTime );
  }


  public void setModifiedDateAndTime(
    GregorianCalendar modifiedDateAndTime)
  {
    this.modifiedDateAndTime = modifiedDateAndTime;
    modifiedDate = getCalendarDate( modifiedDateAndTime );
    modifiedTime = getCalendarTime( modifiedDateAndTime );
  }


  public void setArchivedDateAndTime(
    GregorianCalendar archivedDateAndTime)
  {
    this.archivedDateAndTime = archivedDateAndTime;
    archivedDate = getCalendarDate( archivedDateAndTime );
    archivedTime = getCalendarTime( archivedDateAndTime );
  }


  public void setLastAccessDateAndTime(
    GregorianCalendar lastAccessDateAndTime)
  {
    this.lastAccessDateAndTime = lastAccessDateAndTime;
    // Only the date is packed, because there is no last-access time field.
    lastAccessDate = getCalendarDate( lastAccessDateAndTime);
  }


  private short getCalendarDate(
    GregorianCalendar gc)
  {
    short date = 0;

    // The cast applies before the shift, so the shift runs on an int, and += then narrows the sum
    // back to short; 15 March 2024 gives (44<<9)+(3<<5)+15 = 22528+96+15 = 22639.
    date += (short)(gc.get(gc.YEAR) - 1980) << 9;
    // Calendar.MONTH counts from 0, so the +1 stores January as 1.
    date += (short)(gc.get(gc.MONTH) + 1) << 5;
    date += (short)(gc.get(gc.DATE));
    return date;
  }


  private short getCalendarTime(
    GregorianCalendar gc)
  {
    short time = 0;

    // Calendar.HOUR_OF_DAY is the 0-23 field. For example, 10:30:45 AM packs as (10<<11)+(30<<5)+(45>>1)
    // = 20480+960+22 = 21462.
    time += (short)(gc.get(gc.HOUR_OF_DAY)) << 11;
    time += (short)(gc.get(gc.MINUTE)) << 5;
    // Halving keeps two-second resolution: 59 seconds packs as 29 and reads back as 58.
    time += (short)(gc.get(gc.SECOND) >> 1);  // divide by 2

    return time;
  }


  public String toString()
  {
    // Builds one line per field, each ending in '\n'.
    StringBuffer sb = new StringBuffer();

    int month;

    sb.append("modifyDOSInfoMask     = " + modifyDOSInfoMask      + '\n');
    sb.append("fileAttributes        = " + fileAttributes         + '\n');
    sb.append("fileMode              = " + fileMode               + '\n');
    sb.append("fileXAttributes       = " + fileXAttributes        + '\n');

    // MONTH is zero-based, which is why month+1 is printed.
    month = creationDateAndTime.get(creationDateAndTime.MONTH);
    // HOUR is the 12-hour field (0-11) paired with AM_PM, unlike the HOUR_OF_DAY used when
    // packing, and no part is zero-padded: 14:07:03 on 5 March 2024 prints "3/5/2024 2:7:3 PM".
    sb.append("creationDateAndTime   = " + (month+1) + "/" +
                                creationDateAndTime.get(creationDateAndTime.DATE) + "/" +
                                creationDateAndTime.get(creationDateAndTime.YEAR) + " " +
                                creationDateAndTime.get(creationDateAndTime.HOUR) + ":" +
                                creationDateAndTime.get(creationDateAndTime.MINUTE) + ":" +
                                creationDateAndTime.get(creationDateAndTime.SECOND) + " " +
                                (creationDateAndTime.get(creationDateAndTime.AM_PM) == 0 ? "AM" : "PM") + '\n');

    sb.append("creator               = " + creator                + '\n');

    month = modifiedDateAndTime.get(modifiedDateAndTime.MONTH);
    sb.append("modifiedDateAndTime   = " + (month+1) + "/" +
                                modifiedDateAndTime.get(modifiedDateAndTime.DATE) + "/" +
                                modifiedDateAndTime.get(modifiedDateAndTime.YEAR) + " " +
                                modifiedDateAndTime.get(modifiedDateAndTime.HOUR) + ":" +
                                modifiedDateAndTime.get(modifiedDateAndTime.MINUTE) + ":" +
                                modifiedDateAndTime.get(modifiedDateAndTime.SECOND) + " " +
                                (modifiedDateAndTime.get(modifiedDateAndTime.AM_PM) == 0 ? "AM" : "PM") + '\n');

    sb.append("modifier              = " + modifier               + '\n');

    month = archivedDateAndTime.get(archivedDateAndTime.MONTH);
    sb.append("archivedDateAndTime   = " + (month+1) + "/" +
                                archivedDateAndTime.get(archivedDateAndTime.DATE) + "/" +
                                archivedDateAndTime.get(archivedDateAndTime.YEAR) + " " +
                                archivedDateAndTime.get(archivedDateAndTime.HOUR) + ":" +
                                archivedDateAndTime.get(archivedDateAndTime.MINUTE) + ":" +
                                archivedDateAndTime.get(archivedDateAndTime.SECOND) + " " +
                                (archivedDateAndTime.get(archivedDateAndTime.AM_PM) == 0 ? "AM" : "PM") + '\n');

    sb.append("archiver              = " + archiver               + '\n');

    // Same month/day/year and 12-hour format as the other three timestamps.
    month = lastAccessDateAndTime.get(lastAccessDateAndTime.MONTH);
    sb.append("lastAccessDateAndTime = " + (month+1) + "/" +
                                lastAccessDateAndTime.get(lastAccessDateAndTime.DATE) + "/" +
                                lastAccessDateAndTime.get(lastAccessDateAndTime.YEAR) + " " +
                                lastAccessDateAndTime.get(lastAccessDateAndTime.HOUR) + ":" +
                                lastAccessDateAndTime.get(lastAccessDateAndTime.MINUTE) + ":" +
                                lastAccessDateAndTime.get(lastAccessDateAndTime.SECOND) + " " +
                                (lastAccessDateAndTime.get(lastAccessDateAndTime.AM_PM) == 0 ? "AM" : "PM") + '\n');

    sb.append("inheritanceGrantMask  = " + inheritanceGrantMask   + '\n');
    sb.append("inheritanceRevokeMask = " + inheritanceRevokeMask  + '\n');
    // Both space fields are printed whichever constructor ran, so one of them normally shows 0.
    sb.append("maximumSpace          = " + maximumSpace           + '\n');
    sb.append("maximumSpaceEnh          = " + maximumSpaceEnh           + '\n');
    return sb.toString();
  }

}
