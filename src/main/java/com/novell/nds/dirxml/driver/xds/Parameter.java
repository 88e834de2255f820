/*
 * Holds one shim parameter's value as a string, starting from the default and replaced only
 * through setValue once the new text passes its type check and every range constraint. The
 * toBoolean and toInteger readers trim and parse the stored string again on each call.
 */
package com.novell.nds.dirxml.driver.xds;

import java.util.ArrayList;
import java.util.List;

/**
 * A shim parameter: its element name in the init document, its type, its range
 * constraints and its value (the default until the init document sets it).
 */
public class Parameter
{
   private final String tagName;
   private final DataType type;
   private final List constraints = new ArrayList();
   private String value;

   public Parameter(String tagName, String defaultValue, DataType type)
   {
      this.tagName = tagName;
      this.value = defaultValue;
      this.type = type;
   }

   public String tagName()
   {
      return tagName;
   }

   public void add(RangeConstraint constraint)
   {
      constraints.add(constraint);
   }

   /**
    * Sets the value after checking it against the type and the constraints.
    */
   void setValue(String newValue) throws XDSException
   {
      // Trimming comes first, so the checks and the stored value both use the trimmed text; a null
      // argument throws NullPointerException here.
      newValue = newValue.trim();
      if (type == DataType.BOOLEAN)
      {
         if (!newValue.equalsIgnoreCase("true") && !newValue.equalsIgnoreCase("false"))
         {
            throw invalid(newValue, "not a boolean");
         }
      }
      else if (type == DataType.INT)
      {
         int number;
         try
         {
            number = Integer.parseInt(newValue);
         }
         catch (NumberFormatException e)
         {
            throw invalid(newValue, "not an integer");
         }
         // Constraints are checked in the order they were added, and the first failing one is
         // named, e.g. "0" with POSITIVE gives "not positive".
         for (int i = 0; i < constraints.size(); i++)
         {
            if (!((RangeConstraint) constraints.get(i)).accepts(number))
            {
               throw invalid(newValue, "not " + constraints.get(i));
            }
         }
      }
      // Reached only when all checks pass, so a rejected value leaves the old one in place; STRING
      // values are stored unchecked.
      value = newValue;
   }

   private XDSException invalid(String newValue, String reason)
   {
      return new XDSException("Invalid value '" + newValue + "' for parameter '" + tagName
                              + "': " + reason + ".");
   }

   public String toString()
   {
      return value;
   }

   public boolean toBoolean()
   {
      return Boolean.valueOf(value.trim()).booleanValue();
   }

   public Integer toInteger()
   {
      return Integer.valueOf(value.trim());
   }
}
