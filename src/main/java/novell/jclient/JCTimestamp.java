package novell.jclient;

import java.util.Date;

/**
 * The timestamp of a directory value: the time in seconds, the number of the replica that made
 * the change and the event number within that second.
 */
public class JCTimestamp
{
  public Date seconds;
  public int  replicaNumber;
  public int  event;

  public JCTimestamp()
  {
    this(new Date(0), 0, 0);
  }

  public JCTimestamp(Date seconds, int replicaNumber, int event)
  {
    this.seconds = seconds;
    this.replicaNumber = replicaNumber;
    this.event = event;
  }

  public String toString()
  {
    return "seconds=" + (seconds == null ? 0 : seconds.getTime() / 1000)
           + ", replicaNumber=" + replicaNumber + ", event=" + event;
  }
}
