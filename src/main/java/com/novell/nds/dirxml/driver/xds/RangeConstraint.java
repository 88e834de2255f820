package com.novell.nds.dirxml.driver.xds;

/**
 * A constraint on the value of an integer shim parameter.
 */
public final class RangeConstraint
{
   /** The value must be greater than 0. */
   public static final RangeConstraint POSITIVE = new RangeConstraint(1, "positive");

   /** The value must be 0 or greater. */
   public static final RangeConstraint NON_NEGATIVE = new RangeConstraint(0, "non-negative");

   private final int min;
   private final String name;

   private RangeConstraint(int min, String name)
   {
      this.min = min;
      this.name = name;
   }

   boolean accepts(int value)
   {
      return value >= min;
   }

   public String toString()
   {
      return name;
   }
}
