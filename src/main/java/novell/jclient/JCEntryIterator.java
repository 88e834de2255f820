package novell.jclient;

/**
 * Walks the entries a search found (JCContext.createIterator). current() starts on the first
 * entry; next moves on. Both give null past the last entry.
 */
public class JCEntryIterator
{
  private JCEntryData[] entries;
  private int           position;

  JCEntryIterator(JCEntryData[] entries)
  {
    this.entries = entries == null ? new JCEntryData[0] : entries;
  }

  private JCEntryData at(int i) throws JCException
  {
    if (entries == null)
    {
      throw new JCException("JCEntryIterator", -676);
    }
    return i < entries.length ? entries[i] : null;
  }

  public long count(int flags) throws JCException
  {
    at(0);
    return entries.length;
  }

  public JCEntryData current() throws JCException
  {
    return at(position);
  }

  public JCEntryData first(int flags) throws JCException
  {
    position = 0;
    return at(position);
  }

  public JCEntryData next(int flags) throws JCException
  {
    if (at(position) != null)
    {
      position++;
    }
    return at(position);
  }

  public void close()
  {
    entries = null;
  }
}
