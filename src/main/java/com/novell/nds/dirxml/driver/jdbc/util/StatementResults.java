/*
 * Provides three fixed instances for the number of results a statement returns and looks one up
 * from its text. Lookup ignores case and returns null when nothing matches.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

/** The possible numbers of results a statement may return. */
public class StatementResults
{
   public static final StatementResults NONE =
      new StatementResults("none");
   public static final StatementResults SINGLE =
      new StatementResults("single");
   public static final StatementResults MULTIPLE =
      new StatementResults("multiple");

   /**
    * Static fields start in order of declaration, so this array must come after the three
    * constants it lists, or its entries would be null.
    */
   private static final StatementResults[] NO_OF_RESULTS =
   {
      NONE,
      SINGLE,
      MULTIPLE
   };


   public static StatementResults GetNoOfResults(String results)
   {
      for (int i = 0; i < NO_OF_RESULTS.length; i++)
      {
         // A String argument selects the equals(String) overload at compile time, so the match
         // ignores case; "Single" finds SINGLE, and a null argument matches nothing and leads to
         // the null return.
         if (NO_OF_RESULTS[i].equals(results))
         {
            return NO_OF_RESULTS[i];
         }
      }

      return null;
   }

   private String number;

   private StatementResults(String number)
   {
      this.number = number;
   }

   public String toString()
   {
      return number;
   }

   public boolean equals(String toCompare)
   {
      return (number.equalsIgnoreCase(toCompare) ? true : false);
   }
}
