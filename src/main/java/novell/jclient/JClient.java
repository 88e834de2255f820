package novell.jclient;

/**
 * The directory calls that work on a context's current entry. initialize and cleanup count the
 * users of the library.
 */
public class JClient
{
  private static int users;

  public static synchronized void initialize()
  {
    users++;
  }

  public static synchronized void cleanup()
  {
    if (users > 0)
    {
      users--;
    }
  }

  /** @return the fields of the current entry that infoFlags ask for (see JCEntryInfo) */
  public static native JCEntryInfo getEntryInfo(JCContext context, int infoFlags) throws JCException;

  /**
   * @param infoType 0 names only, 1 values, 3 values with their timestamps
   * @param filter   the attributes to read, null for all
   */
  public static native JCValue[] readEntry(JCContext context, long infoType, JCReadFilter filter)
    throws JCException;

  /** Reads as above and hands each value to the callback instead of returning it. */
  public static native JCValue[] readEntry(JCContext context, long infoType, JCReadFilter filter,
                                           JCReadCB callback)
    throws JCException;

  /** Applies each value's operation (add, remove value, remove all values, ...) to the entry. */
  public static native void modifyEntry(JCContext context, JCValue[] values) throws JCException;

  /** @return whether the entry holds the value */
  public static native boolean compareAttribute(JCContext context, JCValue value) throws JCException;

  /** Creates a child of the current entry, which then becomes the current entry. */
  public static native void createEntry(JCContext context, String rdn, JCValue[] values)
    throws JCException;

  public static native void removeEntry(JCContext context) throws JCException;

  public static native void modifyRDN(JCContext context, String newRDN, boolean deleteOldRDN)
    throws JCException;

  /** Moves the current entry of source under the current entry of destParent. */
  public static native void moveEntry(JCContext source, JCContext destParent, long flags, String newRDN)
    throws JCException;

  /**
   * Lists the children of the current entry that pass the filter, each with the fields infoFlags
   * ask for. A callback result other than 0 ends the listing.
   */
  public static native void listToCB(JCContext context, JCListFilter filter, int infoFlags,
                                     JCEntryInfoCB callback)
    throws JCException;

  /**
   * Sends a raw request of the verb to the server and puts the reply into reply.
   * @return the length of the reply
   */
  public static native int ndsRequest(JCContext context, int verb, int requestLength, byte[] request,
                                      int maxReplyLength, byte[] reply)
    throws JCException;

  /**
   * Opens the stream attribute of the current entry, for reading (1) or writing (2).
   * @return the size of the stream
   */
  public static native long openStream(JCContext context, String attributeName, int mode)
    throws JCException;

  /** @return the number of bytes read into buffer, 0 at the end of the stream */
  public static native long readStream(JCContext context, long offset, long length, byte[] buffer)
    throws JCException;

  /** @return the number of bytes written */
  public static native long writeStream(JCContext context, long offset, long length, byte[] buffer)
    throws JCException;

  public static native void closeStream(JCContext context) throws JCException;

  /** @param names the classes to read, null for all */
  public static native JCClassDef[] readClassDef(JCContext context, int infoType, String[] names)
    throws JCException;

  /** @param names the attributes to read, null for all */
  public static native JCAttributeDef[] readAttributeDef(JCContext context, int infoType, String[] names)
    throws JCException;
}
