/*
 * A closed set of status levels, each paired with a severity number that callers compare to find
 * the most severe one; forName maps attribute text back to its constant.
 */
package com.novell.nds.dirxml.driver.xds;

/**
 * The level attribute of a status element, in rising order of severity.
 */
public final class StatusLevel
{
   public static final StatusLevel SUCCESS = new StatusLevel("success", 0);
   public static final StatusLevel WARNING = new StatusLevel("warning", 1);
   public static final StatusLevel RETRY = new StatusLevel("retry", 2);
   public static final StatusLevel ERROR = new StatusLevel("error", 3);
   public static final StatusLevel FATAL = new StatusLevel("fatal", 4);

   private static final StatusLevel[] LEVELS = { SUCCESS, WARNING, RETRY, ERROR, FATAL };

   private final String name;
   final int severity;

   private StatusLevel(String name, int severity)
   {
      this.name = name;
      this.severity = severity;
   }

   /** The level with this attribute value, or null. */
   static StatusLevel forName(String name)
   {
      // Case-sensitive linear match over LEVELS; for example, "Error" matches nothing and yields
      // null, as does a null name.
      for (int i = 0; i < LEVELS.length; i++)
      {
         if (LEVELS[i].name.equals(name))
         {
            return LEVELS[i];
         }
      }
      return null;
   }

   public String toString()
   {
      return name;
   }
}
