package com.novell.nds.events;

/**
 * Interface to be implemented by any object that wants to receive event data.
 * The connId parameter enables a single object to
 * determine which event registration caused this event and
 * act accordingly.
 *
 * @see EventNotification
 */
public interface EventHandler
{
  /**
   * Method call signature for event-time callbacks.
   * @param type the event type.
   * @param data A byte array containing data, the format of which depends upon
   * the event type.
   * @param timestamp The timestamp of the event.
   * @param connID is a connection ID associated with an event request.
   * @param loHi indicates the byte order of the data (low-high if true).
   */
  public int handleEvent( int type,
                          byte data[],
                          long timestamp,
                          int connID,
                          boolean loHi );

}
