/*
 * Type-safe enumeration of the three parameter value types; the private constructor allows no
 * other instances, so comparing types with == is reliable.
 */
package com.novell.nds.dirxml.driver.xds;

/**
 * The data type of a shim parameter's value.
 */
public final class DataType
{
   public static final DataType STRING = new DataType("string");
   public static final DataType BOOLEAN = new DataType("boolean");
   public static final DataType INT = new DataType("int");

   private final String name;

   private DataType(String name)
   {
      this.name = name;
   }

   public String toString()
   {
      return name;
   }
}
