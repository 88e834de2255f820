package novell.jclient;

/**
 * A session with the directory: the connection, the identity logged in, the current entry and the
 * DN form (base DN and the 8-character delimiter string, as in "00.\\+=*'"). Calls that go to the
 * directory are native. The fields are the session's state, shared with those natives:
 * a duplicate copies them, and the natives read and set them (the current entry, the server and
 * address connected to, the identity and whether it is authenticated).
 */
public class JCContext
{
  private static int lastHandle;

  /** Number of this context, unique in the process. */
  final int        handle;
  int              contextFlags;
  String           treeName;
  String           delimiters;
  String           baseDN;
  /** Entry the context is positioned on, -1 for none. */
  long             entryID = -1;
  /** 0 for the local server without a network connection, -1 until set. */
  int              local = -1;
  String           serverName;
  JCNetworkAddress address;
  /** Entry ID of the identity logged in, -1 for none. */
  long             identityID = -1;
  boolean          authenticated;
  boolean          freed;

  public JCContext()
  {
    this(0, null, null);
  }

  public JCContext(int flags, String treeName, String delimiters)
  {
    synchronized (JCContext.class)
    {
      handle = ++lastHandle;
    }
    this.contextFlags = flags;
    this.treeName = treeName;
    this.delimiters = delimiters;
  }

  /**
   * @return a new context in the same state: connection, identity, current entry and DN form
   */
  public JCContext duplicate() throws JCException
  {
    if (freed)
    {
      throw new JCException("duplicate", -676);
    }
    JCContext copy = new JCContext(contextFlags, treeName, delimiters);
    copy.baseDN = baseDN;
    copy.entryID = entryID;
    copy.local = local;
    copy.serverName = serverName;
    copy.address = address;
    copy.identityID = identityID;
    copy.authenticated = authenticated;
    return copy;
  }

  public void free()
  {
    freed = true;
    authenticated = false;
  }

  public long getEntryID()
  {
    return entryID;
  }

  public void setEntryID(long entryID)
  {
    this.entryID = entryID;
  }

  public void setBaseDN(String baseDN, String delimiters)
  {
    this.baseDN = baseDN;
    if (delimiters != null)
    {
      this.delimiters = delimiters;
    }
  }

  /**
   * Sets the flags of set and clears those of clear.
   */
  public void setFlags(int set, int clear)
  {
    contextFlags = (contextFlags | set) & ~clear;
  }

  public void setLocal(int local)
  {
    this.local = local;
  }

  public JCEntryIterator createIterator(JCSearchFilter filter) throws JCException
  {
    return new JCEntryIterator(search(filter));
  }

  /**
   * SPMAgent.extractDClientContext reads the handle between the first '=' and the first ','.
   */
  public String toString()
  {
    return "JCContext[handle=" + handle + ", tree=" + treeName + ", entryID=" + entryID + "]";
  }

  /**
   * Finds the entries below the current entry that match the filter's expression, each with the
   * entry information and values the filter asks for.
   */
  private native JCEntryData[] search(JCSearchFilter filter) throws JCException;

  /** Makes the entry named by dn the current entry, following referrals as flags allow. */
  public native void resolve(int flags, String dn) throws JCException;

  /** Makes the entry named by dn the current entry, as a local name lookup. */
  public native void nameToID(int flags, String dn) throws JCException;

  /** Logs in as the current entry with its password. */
  public native void login(String password) throws JCException;

  /** Authenticates the connection with the identity logged in. */
  public native void authenticate() throws JCException;

  public native void changePassword(String oldPassword, String newPassword) throws JCException;

  public native boolean verifyPassword(String password) throws JCException;

  /** Gives the current entry its key pair and initial password. */
  public native void generateKeyPair(String password) throws JCException;

  /** Connects to the server of the given DN. */
  public native void connect(String serverDN) throws JCException;

  public native void connect(long flags, JCNetworkAddress address) throws JCException;

  public native void connect(long flags, JCReferral referral) throws JCException;

  public native void licenseConnection() throws JCException;

  /** @return the DN of the server connected to */
  public native String getServerName() throws JCException;

  /** @return the network addresses of the server connected to */
  public native JCReferral getServerReferral() throws JCException;

  /** @return dn in the standard form of the given delimiters (null: this context's) */
  public native String standardizeDN(String dn, String delimiters) throws JCException;

  /**
   * @return the rights mask the trustee has on the current entry's attribute (or on the entry
   *         itself for "[Entry Rights]")
   */
  public native long getEffectivePrivileges(String trusteeDN, String attributeName) throws JCException;
}
