/*
 * A fixed set of status type attribute values; the private constructor allows no other instances,
 * and toString yields the attribute text.
 */
package com.novell.nds.dirxml.driver.xds;

/**
 * The type attribute of a status element.
 */
public final class StatusType
{
   public static final StatusType DRIVER_GENERAL = new StatusType("driver-general");
   public static final StatusType DRIVER_STATUS = new StatusType("driver-status");

   private final String name;

   private StatusType(String name)
   {
      this.name = name;
   }

   public String toString()
   {
      return name;
   }
}
