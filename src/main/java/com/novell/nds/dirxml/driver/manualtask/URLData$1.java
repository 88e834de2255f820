/*
 * Declares an empty package-private class that has no fields, constructors or methods.
 */
package com.novell.nds.dirxml.driver.manualtask;

class URLData$1 {}
