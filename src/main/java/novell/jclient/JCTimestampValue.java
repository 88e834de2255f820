/*
 * Holds a timestamp attribute value as seconds, event ID and replica number on top of the shared
 * JCValue fields, settable one at a time or all together through setTimestamp.
 */
package novell.jclient;

public class JCTimestampValue extends JCValue
{
  private long	seconds;
  private int eventID;
  private int replica;

  public JCTimestampValue()
  {
    // Marks a default-built value with syntax code 19, the same code the full constructor hands to
    // the superclass.
    syntax = 19;
    seconds = 0;
    eventID = 0;
    replica = 0;
  }

  public JCTimestampValue(String attributeName, int syntax,
                          long size, JCTimestamp timeStamp,long seconds,int eventID,int replica) {
    super(attributeName, 19, syntax, size, timeStamp);
    this.seconds = seconds;
    this.eventID = eventID;
    this.replica = replica;
  }

  /**
   * @return an integer representation of the value, seconds
   */
  public int toNumber() {
    // The narrowing cast keeps only the low 32 bits, so seconds of 4294967297 report as 1.
    return (int) seconds;
  }

  public String toString()
  {
    return "Syntax=SYNTAX_TIMESTAMP"
            + " seconds="+ seconds
            + ", attributename=" + attributeName
            + ", eventID=" + eventID
            + ", replica=" + replica;
  }

  public long getSeconds()
  {
    return seconds;
  }

  public int getEventID()
  {
    return eventID;
  }

  public int getReplica()
  {
    return replica;
  }

  public void setSeconds(long sec)
  {
    seconds = sec;
  }

  public void setEventID(int eID)
  {
    eventID = eID;
  }

  public void setReplica(int repl)
  {
    replica = repl;
  }

  public void setTimestamp(long sec, int eID, int repl)
  {
    seconds = sec;
    eventID = eID;
    replica = repl;
  }


}
