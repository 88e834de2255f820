/*
 * Sorts java.sql.Types codes into overlapping categories (string, whole, fractional, large number,
 * time, binary) and renders a code as readable text. Each predicate only tests the int against a
 * fixed set of constants, so any of them can be called in any order with no shared state. The
 * small and large string sets together make up IsJavaString, and the small and large binary sets
 * together make up IsJavaByteArray.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.sql.Types;

/** The SQL data type (as implied by java.sql.Types constants). */
public abstract class SQLTypes
{
   /**
    * These literal codes stand for BLOB and CLOB in IsLargeString, IsJavaString, IsJavaByteArray,
    * IsLargeBinary and ToString, where they are compared as plain ints like the Types constants.
    */
   final static int TYPE_BLOB = 2004;
   final static int TYPE_CLOB = 2005;

   final static int UNKNOWN      = -1;
   final static int SMALL_STRING = 0;
   final static int LARGE_STRING = 1;
   final static int WHOLE        = 2;
   final static int FRACTIONAL   = 3;
   final static int TIME         = 4;
   final static int SMALL_BINARY = 5;
   final static int LARGE_BINARY = 6;
   final static int BOOLEAN      = 7;

   public static boolean IsFractionalNumericType(int sqlType)
   {
      return (sqlType == Types.NUMERIC ||
              sqlType == Types.DECIMAL ||
              sqlType == Types.FLOAT   ||
              sqlType == Types.REAL    ||
              sqlType == Types.DOUBLE
             )
             ? true : false;
   }

   /**
    * Types.BIT counts as a whole number here, so it reaches NDSTypes as "integer".
    */
   public static boolean IsWholeNumericType(int sqlType)
   {
      return (sqlType == Types.INTEGER  ||
              sqlType == Types.BIGINT   ||
              sqlType == Types.SMALLINT ||
              sqlType == Types.TINYINT  ||
              sqlType == Types.BIT
             )
             ? true
             : false;
   }

   /** Determines whether the requested SQL type needs to be supported as a
    *  1.23456789E10 number format.  Note that reals and floats are handled
    *  as simple fractional numbers due to resolution and overflow limitations.
    *
    * @param sqlType The SQL type to classify
    * @return <code>true</code> if the type is long, otherwise <code>false</code>
    */
   public static boolean IsLargeNumberType(int sqlType)
   {
      // The categories overlap: NUMERIC and DECIMAL are also fractional, and INTEGER and BIGINT
      // are also whole. SMALLINT, TINYINT, BIT, FLOAT, REAL and DOUBLE return false.
      return (sqlType == Types.BIGINT  ||
              sqlType == Types.NUMERIC ||
              sqlType == Types.DECIMAL ||
              sqlType == Types.INTEGER
             )
             ? true : false;
   }

   /**
    * The union of the whole and fractional sets; time and string codes are never numeric.
    */
   public static boolean IsSomeNumericType(int sqlType)
   {
      return (IsWholeNumericType(sqlType) || IsFractionalNumericType(sqlType) ?
              true :
              false);
   }

   /**
    * LONGVARCHAR and CLOB form the large half of IsJavaString; IsSmallString holds the other half.
    */
   public static boolean IsLargeString(int sqlType)
   {
      return (sqlType == Types.LONGVARCHAR || sqlType == TYPE_CLOB);
   }

   public static boolean IsSmallString(int sqlType)
   {
      return (sqlType == Types.CHAR || sqlType == Types.VARCHAR);
   }

   /** Determines whether the SQL type may be represented by a String. */
   public static boolean IsJavaString(int sqlType)
   {
      return (sqlType == Types.CHAR        ||
              sqlType == Types.VARCHAR     ||
              sqlType == Types.LONGVARCHAR ||
              sqlType == TYPE_CLOB
             )
             ? true : false;
   }

   /** Determines whether the SQL type may be represented by a double. */
   public static boolean IsJavaDouble(int sqlType)
   {
      // FLOAT is accepted both here and by IsJavaFloat, so a caller that tests both can see true
      // twice for that one code.
      return (sqlType == Types.DOUBLE || sqlType == Types.FLOAT ? true : false);
   }

   /** Determines whether the SQL type may be represented by a float. */
   public static boolean IsJavaFloat(int sqlType)
   {
      return (sqlType == Types.FLOAT || sqlType == Types.REAL ? true : false);
   }

   /**
    * The union of IsSmallBinary and IsLargeBinary.
    */
   public static boolean IsJavaByteArray(int sqlType)
   {
      return (sqlType == Types.BINARY        ||
              sqlType == Types.LONGVARBINARY ||
              sqlType == Types.VARBINARY     ||
              sqlType == TYPE_BLOB
             )
             ? true : false;
   }

   /**
    * A subset of IsFractionalNumericType, and also of IsLargeNumberType.
    */
   public static boolean IsJavaBigDecimal(int sqlType)
   {
      return (sqlType == Types.NUMERIC || sqlType == Types.DECIMAL);
   }


   public static boolean IsSmallBinary(int sqlType)
   {
      return (sqlType == Types.BINARY || sqlType == Types.VARBINARY);
   }

   public static boolean IsLargeBinary(int sqlType)
   {
      return (sqlType == Types.LONGVARBINARY || sqlType == TYPE_BLOB);
   }

   /**
    * DATE, TIME and TIMESTAMP are the only time codes; NDSTypes maps all three to "time".
    */
   public static boolean IsSomeTimeType(int sqlType)
   {
      return (sqlType == Types.TIMESTAMP ||
              sqlType == Types.DATE      ||
              sqlType == Types.TIME
             )
             ? true : false;
   }

   /** Determines the details surrounding a particular SQL type.
    *  @param sqlType the SQL type to process.
    *  @return the SQL type's details.
    */
   public static String ToString(int sqlType)
   {
      // Each branch tests a distinct constant, so the order of the chain does not affect the
      // result. NULL and OTHER get names here even though no predicate above accepts them.
      if (sqlType == Types.BIGINT)
      {
         return "java.sql.Types.BIGINT";
      }
      else
      if (sqlType == Types.BINARY)
      {
         return "java.sql.Types.BINARY";
      }
      else
      if (sqlType == Types.BIT)
      {
         return "java.sql.Types.BIT";
      }
      else
      if (sqlType == TYPE_BLOB)
      {
         return "java.sql.Types.BLOB";
      }
      else
      if (sqlType == Types.CHAR)
      {
         return "java.sql.Types.CHAR";
      }
      else
      if (sqlType == TYPE_CLOB)
      {
         return "java.sql.Types.CLOB";
      }
      else
      if (sqlType == Types.DATE)
      {
         return "java.sql.Types.DATE";
      }
      else
      if (sqlType == Types.DECIMAL)
      {
         return "java.sql.Types.DECIMAL";
      }
      else
      if (sqlType == Types.DOUBLE)
      {
         return "java.sql.Types.DOUBLE";
      }
      else
      if (sqlType == Types.FLOAT)
      {
         return "java.sql.Types.FLOAT";
      }
      else
      if (sqlType == Types.INTEGER)
      {
         return "java.sql.Types.INTEGER";
      }
      else
      if (sqlType == Types.LONGVARBINARY)
      {
         return "java.sql.Types.LONGVARBINARY";
      }
      else
      if (sqlType == Types.LONGVARCHAR)
      {
         return "java.sql.Types.LONGVARCHAR";
      }
      else
      if (sqlType == Types.NULL)
      {
         return "java.sql.Types.NULL";
      }
      else
      if (sqlType == Types.NUMERIC)
      {
         return "java.sql.Types.NUMERIC";
      }
      else
      if (sqlType == Types.OTHER)
      {
         return "java.sql.Types.OTHER";
      }
      else
      if (sqlType == Types.REAL)
      {
         return "java.sql.Types.REAL";
      }
      else
      if (sqlType == Types.SMALLINT)
      {
         return "java.sql.Types.SMALLINT";
      }
      else
      if (sqlType == Types.TIME)
      {
         return "java.sql.Types.TIME";
      }
      else
      if (sqlType == Types.TIMESTAMP)
      {
         return "java.sql.Types.TIMESTAMP";
      }
      else
      if (sqlType == Types.TINYINT)
      {
         return "java.sql.Types.TINYINT";
      }
      else
      if (sqlType == Types.VARBINARY)
      {
         return "java.sql.Types.VARBINARY";
      }
      else
      if (sqlType == Types.VARCHAR)
      {
         return "java.sql.Types.VARCHAR";
      }
      else
      {
         // Codes not named above are echoed as a number, so Types.BOOLEAN (16) gives "16
         // (unsupported)".
         return sqlType + " (unsupported)";
      }
   }
}
