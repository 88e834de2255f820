package novell.jclient;

/**
 * Called by JClient.listToCB once for each entry listed.
 */
public interface JCEntryInfoCB
{
  int entryInfoCallback(JCContext context, JCEntryInfo entryInfo);
}
