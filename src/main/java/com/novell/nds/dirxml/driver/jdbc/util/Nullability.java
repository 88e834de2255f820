/*
 * Pairs a nullability keyword, stored in upper case, with display text and a weight, and compares
 * instances by weight or by keyword. The constructor needs a non-null keyword because it calls
 * toUpperCase on it.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

class Nullability
{
   private String nullable;
   private String displayName;
   private int    weight;

   Nullability(String nullable, String toString, int weight)
   {
      this.nullable    = nullable.toUpperCase();
      this.displayName = toString;
      this.weight      = weight;
   }

   public String toString()
   {
      return displayName;
   }

   int getWeight()
   {
      return weight;
   }

   /**
    * True only when the argument's weight is strictly greater than this one's, so equal weights
    * give false.
    */
   boolean moreRestrictive(Nullability null2)
   {
      return (null2.getWeight() > weight) ? true : false;
   }
   
   /**
    * Matches only the same instance, not one built with the same values.
    */
   public boolean equals(Object obj)
   {
      return (this == obj) ? true : false;
   }

   /**
    * Null gives false; otherwise the argument is trimmed and upper-cased first, so a keyword
    * stored as "yes" matches " Yes ".
    */
   boolean equals(String str)
   {
      return (str == null) ? false : nullable.compareTo(str.trim().toUpperCase()) == 0 ? true : false;
   }
}
