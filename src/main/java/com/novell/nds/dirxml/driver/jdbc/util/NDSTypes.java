/*
 * Maps a java.sql.Types code to an attribute type name by asking the SQLTypes predicates in turn,
 * and maps a small integer code to a type name. Any code that matches nothing yields "unknown".
 */
package com.novell.nds.dirxml.driver.jdbc.util;

/** Converts SQL data types into NDS attribute data types. */
public abstract class NDSTypes
{
   /**
    * The four predicate sets share no codes, so the order of the checks does not change the
    * result; Types.DOUBLE and Types.BIT both fall in the numeric set and give "integer", and
    * Types.BOOLEAN matches none and gives "unknown".
    */
   static String FromSQL(int sqlType)
   {
      if (SQLTypes.IsJavaString(sqlType))
      {
         return "string";
      }
      else if (SQLTypes.IsSomeNumericType(sqlType))
      {
         return "integer";
      }
      else if (SQLTypes.IsSomeTimeType(sqlType))
      {
         return "time";
      }
      else if (SQLTypes.IsJavaByteArray(sqlType))
      {
         return "octet";
      }

      return "unknown";
   }

   /**
    * Only the ten listed codes have names; any other value, for example 0 or 10, falls through the
    * switch.
    */
   static String ToString(int type)
   {
      switch(type)
      {
         case 6:
         {
            return "dn";
         }
         case 1:
         {
            return "string";
         }
         case 2:
         {
            return "teleNumber";
         }
         case 8:
         {
            return "octet";
         }
         case 9:
         {
            return "time";
         }
         case 7:
         {
            return "interval";
         }
         case 3:
         {
            return "int";
         }
         case 5:
         {
            return "counter";
         }
         case 4:
         {
            return "state";
         }
         case 99:
         {
            return "structured";
         }
      }

      return "unknown";
   }
}
