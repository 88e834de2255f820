package novell.jclient;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
    File tasks:  File search info.  A class which represents one
    file found by a file scan.

    <P><PRE> 
    fields:
      name          String            name of the file.
      attributes    int               dos file attributes
      flags         short             netware attributes (transactional, rw).
      fileSize      int               size of the file (non-enhanced form ).
      fileSizeEnh   long              size of the file (enhanced form).
      createTime    GregorianCalendar date/time the file was created.
      createID      int               object ID of the creator.
      modTime       GregorianCalendar date/time the file was last modified.
      modID         int               object ID of the last modifier.
      lastAccessTime GregorianCalendar date the file was last accessed.
    </PRE>
 */
public class NWFileSearchInfo  {

    /**
        Name of the file.
     */
    public String name;

    /**
        DOS file attributes.
     */
    public int    attributes;  

    /**
        Netware specific attributes (transactional, rw).
     */
    public short  flags;

    /**
        Size of the file.  When built from an enhanced size that does
        not fit in an int it will be -1.
     */
    public int    fileSize;

    /**
        Size of the file.  This is the enhanced version of fileSize.
     */
    public long   fileSizeEnh;

    /**
        Date/time the file was created.
     */
    public GregorianCalendar createTime;
 
    /**
        Object ID of the creator.
     */
    public int    createID; 

    /**
        Date/time the file was last modified.
     */
    public GregorianCalendar modTime;
 
    /**
        Object ID of the last modifier.
     */
    public int    modID;   
 
    /**
        Date the file was last accessed.
     */
    public GregorianCalendar lastAccessTime;

    /**
        Private no-arg constructor.
     */
    private NWFileSearchInfo() {}

    /**
        Create an NWFileSearchInfo object.
        @param s name of the file.
        @param at DOS attributes of the file.
        @param flg Netware attributes of the file.
        @param siz size of the file.
        @param cy,cmo,cd,ch,cmi,cs date/time the file was created.
               Calendar used to hold all dates and times is set to the
               default locale
        @param cid object ID of the creator.
        @param my,mmo,md,mh,mmi,ms date/time the file was last modified.
               Calendar used to hold all dates and times is set to the
               default locale
        @param mid object ID of the modifier.
        @param ay,amo,ad date the file was last accessed.
               Calendar used to hold all dates and times is set to the
               default locale
     */
    public NWFileSearchInfo(String s, int at, short flg, int siz, int cy, int cmo, int cd, int ch, int cmi, int cs, int cid,
                      int my, int mmo, int md, int mh, int mmi, int ms, int mid, int ay, int amo, int ad) {
        name           = s;
        attributes     = at;
        flags          = flg;
        fileSize       = siz;
        // The int size is widened into fileSizeEnh, so both size fields hold the same value for
        // files built with this constructor.
        fileSizeEnh    = siz;
        // GregorianCalendar months are zero-based (0 = January), so cmo must be 0-11. The calendar
        // is lenient by default, so out-of-range values roll over into the next field instead of
        // throwing. Times use the default time zone.
        createTime     = new GregorianCalendar(cy, cmo, cd, ch, cmi, cs);
        createID       = cid;
        modTime        = new GregorianCalendar(my,mmo,md,mh,mmi,ms);
        modID          = mid;
        // Only the date is given, so the time of day is midnight.
        lastAccessTime = new GregorianCalendar(ay,amo,ad);
    }

    /**
        Create an NWFileSearchInfo object using the enhanced file size.
        For files larger than Integer.MAX_VALUE bytes the enhanced file
        size must be used.  The fileSize field will be set to -1 if the
        fileSizeEnh value is greater than Integer.MAX_VALUE.
        @param s name of the file.
        @param at DOS attributes of the file.
        @param flg Netware attributes of the file.
        @param siz size of the file (enhanced version).
        @param cy,cmo,cd,ch,cmi,cs date/time the file was created.
               Calendar used to hold all dates and times is set to the
               default locale
        @param cid object ID of the creator.
        @param my,mmo,md,mh,mmi,ms date/time the file was last modified.
               Calendar used to hold all dates and times is set to the
               default locale
        @param mid object ID of the modifier.
        @param ay,amo,ad date the file was last accessed.
               Calendar used to hold all dates and times is set to the
               default locale
     */
    public NWFileSearchInfo(String s, int at, short flg, long siz, int cy, int cmo, int cd, int ch, int cmi, int cs, int cid,
                      int my, int mmo, int md, int mh, int mmi, int ms, int mid, int ay, int amo, int ad) {
        name           = s;
        attributes     = at;
        flags          = flg;
        fileSizeEnh    = siz;
        createTime     = new GregorianCalendar(cy, cmo, cd, ch, cmi, cs);
        createID       = cid;
        modTime        = new GregorianCalendar(my,mmo,md,mh,mmi,ms);
        modID          = mid;
        lastAccessTime = new GregorianCalendar(ay,amo,ad);

        // Sizes that still fit in an int are copied to fileSize. For example, 2147483647 is kept
        // and 3000000000 becomes -1. A negative siz passes through the cast unchanged.
        if (siz <= Integer.MAX_VALUE)
            fileSize    = (int) siz;
        else
            fileSize    = -1;
    }

    /**
        Override the toString method to return the state of this
        object.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("name = " + name + "\n");
        buf.append("attributes = 0x" + Integer.toHexString(attributes) + "\n");
        // flags is a short, and toHexString sign-extends it to int, so a flags value of
        // (short)0x8000 prints as ffff8000.
        buf.append("flags = 0x" + Integer.toHexString(flags) + "\n");
        buf.append("fileSize = " + fileSize + "\n");
        buf.append("fileSizeEnh = " + fileSizeEnh + "\n");
        // Month gets 1 added back to undo the zero-based Calendar month. HOUR is the 12-hour field
        // (0-11), so noon prints as 0 with PM. Minutes and seconds are not zero-padded, so 9:05:03
        // prints as 9:5:3. A null createTime throws NullPointerException here; both public
        // constructors always set it.
        buf.append("createTime = " +
            (createTime.get(Calendar.MONTH) + 1)+"/"+
            createTime.get(Calendar.DAY_OF_MONTH)+"/"+
            createTime.get(Calendar.YEAR)+" "+
            createTime.get(Calendar.HOUR)+":"+
            createTime.get(Calendar.MINUTE)+":"+
            createTime.get(Calendar.SECOND)+" "+
            (createTime.get(Calendar.AM_PM)==Calendar.AM?"AM":"PM") + "\n");
        buf.append("createID = 0x" + Integer.toHexString(createID) + "\n");
        buf.append("modTime = " + 
            (modTime.get(Calendar.MONTH) + 1)+"/"+
            modTime.get(Calendar.DAY_OF_MONTH)+"/"+
            modTime.get(Calendar.YEAR)+" "+
            modTime.get(Calendar.HOUR)+":"+
            modTime.get(Calendar.MINUTE)+":"+
            modTime.get(Calendar.SECOND)+" "+
            (modTime.get(Calendar.AM_PM)==Calendar.AM?"AM":"PM") + "\n");
        buf.append("modID = 0x" + Integer.toHexString(modID) + "\n");
        // Access time holds only a date, so no time or AM/PM is printed, and this last line has no
        // trailing newline.
        buf.append("lastAccessTime = " + 
            (lastAccessTime.get(Calendar.MONTH) + 1)+"/"+
            lastAccessTime.get(Calendar.DAY_OF_MONTH)+"/"+
            lastAccessTime.get(Calendar.YEAR));

        return buf.toString();
    }


} // NWFileSearchInfo
