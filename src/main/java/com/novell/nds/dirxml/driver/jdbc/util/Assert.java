/*
 * Guards on values returned by the JDBC implementation, turning a null or negative result into an
 * unchecked RuntimeException.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

class Assert {

  static void
  NotNull(Object value)
  {
    if(value == null) {
      throw(new RuntimeException("JDBC implementation returned unexpected "
                                 + "'null' value."));
    }

  }

  static void
  IsPositive(int value)
  {
    // Zero passes; only values below zero throw.
    if (value < 0) {
      throw(new RuntimeException("Third party JDBC implementation returned unexpected "
                                 + "negative number."));
    }
  }
}
