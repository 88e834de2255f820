/*
 * Holds the level, type and event ID for a status element. New instances come from the static
 * factory, and the level is the only value that can be changed afterwards.
 */
package com.novell.nds.dirxml.driver.xds.util;

import com.novell.nds.dirxml.driver.xds.StatusLevel;
import com.novell.nds.dirxml.driver.xds.StatusType;

/**
 * The attributes of a status element: level, type and event ID.
 */
public class StatusAttributes
{
   private StatusLevel level;
   private StatusType type;
   private String eventID;

   private StatusAttributes(StatusLevel level, StatusType type, String eventID)
   {
      this.level = level;
      this.type = type;
      this.eventID = eventID;
   }

   /** The event ID may be null. */
   public static StatusAttributes factory(StatusLevel level, StatusType type, String eventID)
   {
      return new StatusAttributes(level, type, eventID);
   }

   public void setLevel(StatusLevel level)
   {
      this.level = level;
   }

   /**
    * The getters are package-private, so only code in this package can read the values back.
    */
   StatusLevel getLevel()
   {
      return level;
   }

   StatusType getType()
   {
      return type;
   }

   String getEventID()
   {
      return eventID;
   }
}
