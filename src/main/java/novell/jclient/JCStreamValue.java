package novell.jclient;

/**
 * A stream attribute's value. It holds no data: the stream itself is read and written through
 * JClient.openStream, readStream, writeStream and closeStream.
 */
public class JCStreamValue extends JCValue
{
  public JCStreamValue()
  {
    syntax = 21;
  }

  public JCStreamValue(String attributeName, int operation, long flags, JCTimestamp timestamp)
  {
    super(attributeName, 21, operation, flags, timestamp);
  }

  public String toString()
  {
    return "Syntax=SYNTAX_STREAM, attributename=" + attributeName;
  }
}
