package com.novell.nds.dirxml.driver.jdbc.util;

public class Build {
  // a string for displaying version specific information
  // This string represents the main version string.
  final public static String PROD_VERSION = "1.6.6";

  /**
   * Compile-time constant: other classes inline it, so a change requires recompiling them.
   */
  public	static final boolean
  DEBUG = false;

  // build time stamp
  final public static String STAMP = "20051208_1000";
}
