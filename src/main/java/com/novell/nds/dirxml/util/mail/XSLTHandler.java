package com.novell.nds.dirxml.util.mail;

import com.novell.xml.dom.DOMUtil;
import com.novell.xsl.ErrorHandler;
import com.novell.xsl.MessageHandler;
import com.novell.xsl.XSLException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Vector;

import org.w3c.dom.Node;

/**************************************************************************
 * Handles errors, warnings and xsl:message output of XSLT processing.
 **************************************************************************/
public class XSLTHandler implements ErrorHandler, MessageHandler
{
	private int errorCount = 0;

	private int warningCount = 0;

	/**
	 * warningCount and this vector grow together, so getWarnings can index up to the count.
	 */
	private Vector warnings = new Vector();

	public int getErrorCount() {
		return errorCount;
	}

	public int getWarningCount() {
		return warningCount;
	}

	public void resetCounts() {
		errorCount = 0;
		warningCount = 0;
		// The count and the stored messages must be cleared together to stay in step.
		warnings.removeAllElements();
	}

	/** Callback invoked by the XSLTProcessor when an error occurs
	in the stylesheet.  Counts the error and throws an XSLException.
	 * @param message the error message
	 */
	public void error(String message) throws XSLException
	{
		// The count goes up before the throw, so an error ends processing but is still counted.
		errorCount++;
		String msg = XSLException.constructMessage("e1", new String[] { message } );
		throw new XSLException(msg);
	}


	/** Callback invoked by the XSLTProcessor when a warning occurs
	in the stylesheet.  Counts the warning and stores its message.
	 * @param message the warning message
	 */
	public void warning(String message)
	{
		warningCount++;
		String msg = XSLException.constructMessage("e2", new String[] { message } );
		warnings.addElement(msg);
	}


	/**
	 *  Return all detected warnings.
	 */
	public String[] getWarnings()
	{
		if (warningCount > 0) {
			String[] array = new String[warningCount];
			for(int i = 0; i < warningCount; i++) {
				array[i] = (String)warnings.elementAt(i);
			}
			return array;
		}
		// Returns null, not an empty array, when there are no warnings.
		return null;
	}


	/** Callback invoked by the XSLTProcessor for xsl:message elements.
	 * Print messages to the console.
	 *  @param  message     Tree of DOM nodes that were in the xsl:message element.
	 */
	public void message(Node message)
	{
		try {
			StringWriter output = new StringWriter();
			output.write("xsl:message: ");
			switch (message.getNodeType()) {
			case Node.DOCUMENT_FRAGMENT_NODE:
			case Node.DOCUMENT_NODE:
				Node child = message.getFirstChild();
				// A lone text child is printed inline after " -> ". Anything else, including an
				// empty message, is printed as a fragment on a new line.
				if (child == null || child.getNextSibling() != null ||
					child.getNodeType() != Node.TEXT_NODE)
				{
					output.write("\n");
					DOMUtil.printFragment(output, message);
				} else {
					output.write(" -> ");
					output.write(child.getNodeValue());
				}
				break;
			default:
				output.write("\n");
				DOMUtil.printFragment(output, message);
					break;
			}

			System.out.println(output.toString());
		} catch(IOException ioe) {}
  	}



}
