package novell.jclient;

/**
 * One entry found by a search: its information and the values read from it.
 */
public class JCEntryData
{
  public JCEntryInfo entryInfo;
  public JCValue[]   attributeValues;

  public JCEntryData(JCEntryInfo entryInfo, JCValue[] attributeValues)
  {
    this.entryInfo = entryInfo;
    this.attributeValues = attributeValues;
  }
}
