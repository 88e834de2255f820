package novell.jclient;

/**
 * Files and directories on a server volume, reached through a directory context. A path is
 * "VOLUME:dir\file". Reads and writes are positional; the handle keeps no position of its own.
 * Error -144 means access denied.
 */
public class NWFile
{
  /**
   * Opens or creates a file (a directory when the create attributes hold 0x10).
   * @return the file handle
   */
  public static native int open(JCContext context, String path, byte accessRights,
                                short searchAttributes, int createAttributes, short openCreateMode)
    throws JCException;

  /**
   * @return the number of bytes read into buffer from offset on, or -1 at the end of the file
   */
  public static native int read(JCContext context, int handle, long offset, byte[] buffer, int length)
    throws JCException;

  public static native void write(JCContext context, int handle, long offset, byte[] buffer, int length)
    throws JCException;

  public static native int getSize(JCContext context, int handle)
    throws JCException;

  public static native void flush(JCContext context, int handle)
    throws JCException;

  public static native void close(JCContext context, int handle)
    throws JCException;

  public static native void addTrustees(JCContext context, String path, short searchAttributes,
                                        NWFileTrustee[] trustees)
    throws JCException;
}
