package novell.jclient;

/**
        The NWSalvageableFileInfo class contains information about
        a salvageable (deleted) file.
 */
public class NWSalvageableFileInfo 
{
    /**
        Name of the file
     */
    public String fileName;

    /**
        File size in bytes
     */
    public long fileSize;

    /**
        Time of file deletion
     */
    public int deleteTime;

    /**
        Date of file deletion
     */
    public int deleteDate;

    /**
        Name of user who deleted the file
     */
    public String deletor;

    /**
        File system flags
     */
    public short fileSysFlag;

    /**
        Scan sequence number
     */
    public long scanSequence;

    /**
        Constructs a default NWSalvageableFileInfo object
     */
    public NWSalvageableFileInfo( ) 
    {
        // Default object with zero numbers and null names; toString prints each null name as
        // "null".
        fileName = null;
        fileSize = 0;
        deleteTime = 0;
        deleteDate = 0;
        deletor = null;
        fileSysFlag = 0;
        scanSequence = 0;
    }

	/**
        Constructs an object having the specified format
        @param fileNm Name of the file
        @param size Current file size
        @param deltime Time of file deletion
        @param delDate Date of file deletion
        @param deletorNam Name of user who deleted the file
        @param fsFlag File system flags
        @param scan Scan sequence number
     */
    public NWSalvageableFileInfo(String fileNm, long size, int deltime, int delDate,
        String deletorNam, short fsFlag, long scan )
    {
        fileName = fileNm;
        fileSize = size;
        deleteTime = deltime;
        // Deletion time and date are kept as the raw ints passed in, and toString prints them as
        // plain decimal numbers without decoding them into a calendar date.
        deleteDate = delDate;
        deletor = deletorNam;
        fileSysFlag = fsFlag;
        scanSequence = scan;
    }

    /**
        Returns the string representation of the NWSalvageableFileInfo object
        @return The string representation of the object
     */
    public String toString( ) 
    {
        StringBuffer buf = new StringBuffer();

        // Tabs roughly line up the values with the last two lines, which use spaces instead.
        buf.append("fileName    \t= " + fileName + "\n");
        buf.append("fileSize     \t= " + fileSize + "\n");
        buf.append("deleteTime     \t= " + deleteTime + "\n");
        buf.append("deleteDate    \t= " + deleteDate + "\n");
        buf.append("deletor     \t= " + deletor + "\n");
        buf.append("fileSysFlag     = " + fileSysFlag + "\n");
        buf.append("scanSequence    = " + scanSequence + "\n");

        return buf.toString();
    }
}
