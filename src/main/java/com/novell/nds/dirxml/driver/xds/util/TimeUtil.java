package com.novell.nds.dirxml.driver.xds.util;

/**
 * Splits a time in milliseconds into units. Each method returns the whole units in
 * millis and puts the milliseconds left over into remainder[0].
 */
public class TimeUtil
{
   private static final long SECOND = 1000L;
   private static final long MINUTE = 60 * SECOND;
   private static final long HOUR = 60 * MINUTE;
   private static final long DAY = 24 * HOUR;

   private TimeUtil()
   {
   }

   private static long split(long millis, long unit, long[] remainder)
   {
      remainder[0] = millis % unit;
      return millis / unit;
   }

   public static long toDaysFromMillis(long millis, long[] remainder)
   {
      return split(millis, DAY, remainder);
   }

   public static long toHoursFromMillis(long millis, long[] remainder)
   {
      return split(millis, HOUR, remainder);
   }

   public static long toMinutesFromMillis(long millis, long[] remainder)
   {
      return split(millis, MINUTE, remainder);
   }

   public static long toSecondsFromMillis(long millis, long[] remainder)
   {
      return split(millis, SECOND, remainder);
   }
}
