/*
 * Holds one package-visible string constant, ID, for this package to read.
 */
package com.novell.nds.dirxml.driver.xmlpipe;

class Build
{
	public static final String ID = "";
}
