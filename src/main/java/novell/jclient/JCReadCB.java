package novell.jclient;

/**
 * Called by JClient.readEntry once for each value read.
 */
public interface JCReadCB
{
  int readCallback(JCContext context, JCValue value);
}
