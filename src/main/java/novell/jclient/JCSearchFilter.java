package novell.jclient;

/**
 * A search for JCContext.createIterator: the scope below the context's entry (0 the entry itself,
 * 1 its children, 2 the whole subtree), the value info type of the values returned (0 names
 * only, 1 values, ...), the entry info flags of each JCEntryInfo (as in JClient.getEntryInfo),
 * the number of the attribute to return (-1 all), the search flags, the read flags, the read
 * filter of the attributes returned and the search expression entries must match.
 */
public class JCSearchFilter
{
  public long         scope;
  public long         valueInfoType;
  public long         entryFlags;
  public long         attrNumber;
  public long         searchFlags;
  public long         readFlags;
  public JCReadFilter rfilter;
  public JCSearchExp  expression;

  public JCSearchFilter(long scope, long valueInfoType, long entryFlags, long attrNumber,
                        long searchFlags, long readFlags, JCReadFilter rfilter, JCSearchExp expression)
  {
    this.scope = scope;
    this.valueInfoType = valueInfoType;
    this.entryFlags = entryFlags;
    this.attrNumber = attrNumber;
    this.searchFlags = searchFlags;
    this.readFlags = readFlags;
    this.rfilter = rfilter;
    this.expression = expression;
  }

  /**
   * The same with the value info type given as "names only" (true: 0) or "values" (false: 1).
   */
  public JCSearchFilter(long scope, boolean namesOnly, long entryFlags, long attrNumber,
                        long searchFlags, long readFlags, JCReadFilter rfilter, JCSearchExp expression)
  {
    this(scope, namesOnly ? 0 : 1, entryFlags, attrNumber, searchFlags, readFlags, rfilter, expression);
  }
}
