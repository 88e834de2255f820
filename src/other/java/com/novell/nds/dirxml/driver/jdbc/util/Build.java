package com.novell.nds.dirxml.driver.jdbc.util;

/**
 * @version 1.6.4
 */

public class Build {

	
	/* DEBUG
	 * 
	 * Turns on debugging info in the driver.
	 */
	public final static boolean DEBUG = false;

	public final static String PROD_VERSION = "1.6.4";

	public final static String STAMP = "20050321_0131";
	
}
