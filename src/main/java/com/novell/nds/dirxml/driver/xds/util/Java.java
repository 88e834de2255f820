package com.novell.nds.dirxml.driver.xds.util;

/**
 * Helpers about the running Java platform.
 */
public class Java
{
   private Java()
   {
   }

   /** True if the running Java version is at least major.minor. */
   public static boolean isJRE(int major, int minor)
   {
      String[] version = System.getProperty("java.specification.version", "0").split("\\.");
      int runMajor = Integer.parseInt(version[0]);
      int runMinor = (version.length > 1) ? Integer.parseInt(version[1]) : 0;
      // From Java 9 on the version is "9", "17", ...: read it as 1.9, 1.17.
      if (runMajor > 1)
      {
         runMinor = runMajor;
         runMajor = 1;
      }
      return runMajor > major || (runMajor == major && runMinor >= minor);
   }

   /** Empties the buffer. */
   public static void clear(StringBuffer buffer)
   {
      buffer.setLength(0);
   }
}
