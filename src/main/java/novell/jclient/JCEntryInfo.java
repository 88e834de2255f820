package novell.jclient;

/**
 * Information about one entry, as read by JClient.getEntryInfo, listToCB or a search. The info
 * flags of those calls name the fields asked for: 0x2 entry ID, 0x4 entry flags, 0x100 parent ID,
 * 0x400 replica type, 0x800 base class, 0x1000 RDN, 0x2000 DN, 0x4000 partition root DN, 0x40000
 * replica number. The fields mask says which fields this info holds, at least those asked for. A
 * getter of a field it does not hold throws JCEntryInfoEmptyFieldException.
 */
public class JCEntryInfo
{
  public static final int ENTRY_ID        = 0x2;
  public static final int ENTRY_FLAGS     = 0x4;
  public static final int PARENT_ID       = 0x100;
  public static final int REPLICA_TYPE    = 0x400;
  public static final int BASE_CLASS      = 0x800;
  public static final int ENTRY_RDN       = 0x1000;
  public static final int ENTRY_DN        = 0x2000;
  public static final int PARTITION_ROOT  = 0x4000;
  public static final int REPLICA_NUMBER  = 0x40000;

  private final int    fields;
  private final long   entryID;
  private final long   parentID;
  private final int    entryFlags;
  private final int    replicaType;
  private final int    replicaNumber;
  private final String baseClass;
  private final String entryRDN;
  private final String entryDN;
  private final String partitionRootDN;

  public JCEntryInfo(int fields, long entryID, long parentID, int entryFlags,
                     int replicaType, int replicaNumber, String baseClass,
                     String entryRDN, String entryDN, String partitionRootDN)
  {
    this.fields = fields;
    this.entryID = entryID;
    this.parentID = parentID;
    this.entryFlags = entryFlags;
    this.replicaType = replicaType;
    this.replicaNumber = replicaNumber;
    this.baseClass = baseClass;
    this.entryRDN = entryRDN;
    this.entryDN = entryDN;
    this.partitionRootDN = partitionRootDN;
  }

  private void need(int flag) throws JCEntryInfoEmptyFieldException
  {
    if ((fields & flag) == 0)
    {
      throw new JCEntryInfoEmptyFieldException();
    }
  }

  public long getEntryID() throws JCEntryInfoEmptyFieldException
  {
    need(ENTRY_ID);
    return entryID;
  }

  public long getParentID() throws JCEntryInfoEmptyFieldException
  {
    need(PARENT_ID);
    return parentID;
  }

  public int getEntryFlags() throws JCEntryInfoEmptyFieldException
  {
    need(ENTRY_FLAGS);
    return entryFlags;
  }

  public int getReplicaType() throws JCEntryInfoEmptyFieldException
  {
    need(REPLICA_TYPE);
    return replicaType;
  }

  public int getReplicaNumber() throws JCEntryInfoEmptyFieldException
  {
    need(REPLICA_NUMBER);
    return replicaNumber;
  }

  public String getBaseClass() throws JCEntryInfoEmptyFieldException
  {
    need(BASE_CLASS);
    return baseClass;
  }

  public String getEntryRDN() throws JCEntryInfoEmptyFieldException
  {
    need(ENTRY_RDN);
    return entryRDN;
  }

  public String getEntryDN() throws JCEntryInfoEmptyFieldException
  {
    need(ENTRY_DN);
    return entryDN;
  }

  public String getPartitionRootDN() throws JCEntryInfoEmptyFieldException
  {
    need(PARTITION_ROOT);
    return partitionRootDN;
  }

  public String toString()
  {
    return "JCEntryInfo{fields=" + fields + ", entryID=" + entryID + ", dn=" + entryDN
           + ", baseClass=" + baseClass + "}";
  }
}
