package com.novell.nds.dirxml.engine.gcv;

import com.novell.xml.dom.NodeImpl;

import org.w3c.dom.Node;

/**
 * This class represents an exception reporting an attempt to reference
 * a GCValue name that doesn't exist.
 *
 */
public class GCValueNotFoundException extends GCVException
{
    /**
     * These defaults stay when the node is not a NodeImpl: null URI and line -1.
     */
    private String docURI = null;
    private int lineNumber = -1;
    /**
     * Hides the superclass field, which this constructor path leaves null. getValueName below
     * returns this copy instead.
     */
    private String valueName;

    /**
     * Constructor for {@link GCValueNotFoundException}.
     *
     * @param valueName the name for this Global Config Value
     * @param node      an XML tree in which an error may be found
     */
    public GCValueNotFoundException(String valueName, Node node)
    {
        // The missing name becomes the message argument, and the location is appended when it is
        // known.
        super(GCVException.ERR_VALUE_REFERENCE_NOT_FOUND,
              new Object[] { valueName }, node);
        this.valueName = valueName;

        if (node instanceof NodeImpl) {
            docURI = ((NodeImpl) node).getBaseURI();
            // Stored as reported by the node. The message omits the line when it is zero or
            // negative.
            lineNumber = ((NodeImpl) node).getLineNumber();
        }
    }

    /**
     * Return the URI of the definition document containing the
     * error that caused this exception.
     *
     * @return the URI of the definition document containing the
     *         error that caused this exception, or <CODE>null</CODE>
     *         if that error was not reported in a document
     */
    public String getDocumentURI()
    {
        return docURI;
    }

    /**
     * Return the line number in the definition document containing the
     * error that caused this exception.
     *
     * @return the line number in the definition document containing the
     *         error that caused this exception, or <CODE>-1</CODE>
     *         if that error was not reported in a document or if no
     *         line number is available
     */
    public int getLineNumber()
    {
        return lineNumber;
    }

    /**
     * Return the name for the GCValue that provoked this exception.
     *
     * @return the name for the GCValue that provoked this exception
     */
    public String getValueName()
    {
        return valueName;
    }
}
