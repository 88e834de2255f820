package novell.jclient;

/**
    The NWSalvageableFile class contains information used to identify
    a deleted file.
 */
public class NWSalvageableFile 
{
    /**
        Scan sequence number
     */
    public long scanSequence;

    /**
        File system flag
     */
    public short fileSysFlag;

    /**
        Name of file
     */
    public String newFileName;

    /**
        Constructs a default object
     */
    public NWSalvageableFile( ) 
    {
        // Default object with zero numbers and no name; toString prints the missing name as
        // "null".
        scanSequence = 0;
        fileSysFlag = 0;
        newFileName = null;
    }

    /**
        Constructs an object having the specified format
        @param scan Scan sequence number
        @param fsFlag File system flag
        @param newFile Name of file
     */
	public NWSalvageableFile(long scan, short fsFlag, String newFile)
    {
        // Values are stored exactly as passed, with no range or null checks.
        scanSequence = scan;
        fileSysFlag = fsFlag;
        newFileName = newFile;
    }

    /**
        Returns the string representation of the NWSalvageableFile object
        @return The string representation of the object
     */
    public String toString( ) 
    {
        StringBuffer buf = new StringBuffer();

        buf.append("scanSequence    = " + scanSequence + "\n");
        buf.append("fileSysFlag     = " + fileSysFlag + "\n");
        buf.append("newFileName     = " + newFileName + "\n");

        return buf.toString();
    }
}
