package com.novell.nds.events;

import com.novell.nds.events.entries.DSEEntryInfo;

/**
 * Interface to be implemented by any object that wants to receive event data.
 * The connId parameter enables a single object to
 * determine which event registration caused this event and
 * act accordingly.
 *
 * @see EventNotification
 * @see DSEEntryInfo
 */
public interface EntryEventHandler
{
  /**
   * Called with information about an event.
   * <br>
   * @param type the event type.
   * @param entryInfo Contains specific information about the event.
   * @param connID is a connection ID associated with an event request.
   * @return the handler's result code.
   * @see     DSEEntryInfo
   */
  public int handleEvent( int type,
                          DSEEntryInfo entryInfo,
                          int connID );

}
