// Stand-in for the maker's XSLT library: receives the errors and warnings of a style sheet.
package com.novell.xsl;

public interface ErrorHandler
{
	/** Throwing XSLException stops the transformation. */
	void error(String message) throws XSLException;

	void warning(String message);

	int getErrorCount();

	int getWarningCount();

	void resetCounts();
}
