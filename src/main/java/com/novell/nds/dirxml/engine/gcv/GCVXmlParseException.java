package com.novell.nds.dirxml.engine.gcv;

import org.w3c.dom.Node;

/**
 * Thrown when the XML form of Global Config Value definitions is not correct. The message names
 * the document and line of the offending node where they are known.
 */
public class GCVXmlParseException extends GCVException
{
    public GCVXmlParseException(int code, Node node)
    {
        super(code, node);
    }

    public GCVXmlParseException(int code, Object[] parms)
    {
        super(code, parms);
    }

    public GCVXmlParseException(int code, Object[] parms, Node node)
    {
        super(code, parms, node);
    }
}
