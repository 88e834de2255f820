package com.novell.nds.dirxml.engine.gcv;

import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.dom.NodeImpl;

import org.w3c.dom.Node;

/**
 * Superclass for exceptions arising from Global Config Values code.
 */
public class GCVException extends Exception
{
    /**
     * Message keys are error codes written as decimal strings, plus the two location keys below; a
     * code with no entry falls back to its bare number.
     */
    private static LocalizedMessageSource messageSource =
              new LocalizedMessageSource("com.novell.nds.dirxml.engine.gcv.GCVException");

    private static final int ERR_START = 1;
    /**
     * Codes 1 to 4 report bad values, 11 to 33 bad definitions and 51 unresolved references. Each
     * code needs a message of the same number in the message source.
     */
    public static final int ERR_VALUE_NULL = 1;
    public static final int ERR_VALUE_INVALID_CHAR = 2;
    public static final int ERR_VALUE_OUT_OF_RANGE = 3;
    public static final int ERR_VALUE_INCOMPLETE = 4;

    public static final int ERR_MISSING_DISPLAY_NAME = 11;
    public static final int ERR_MISSING_ENUM_CHOICES = 12;
    public static final int ERR_DUPLICATE_ENUM_CHOICE = 13;
    public static final int ERR_INVALID_TYPE_SPECIFIER = 14;
    public static final int ERR_DUPLICATE_VALUE_NAME = 15;
    public static final int ERR_INSERTION_POINT_NOT_FOUND = 16;
    public static final int ERR_BAD_DN_FORMAT = 17;
    public static final int ERR_BAD_DN_DELIMS = 18;
    public static final int ERR_BAD_RANGE_VALUE = 19;
    public static final int ERR_INVALID_NAME = 20;
    public static final int ERR_MISSING_DOCUMENT_ELEMENT = 21;
    public static final int ERR_MISSING_DEFINITIONS_ELEMENT = 22;
    public static final int ERR_MULTIPLE_DEFINITIONS_ELEMENT = 23;
    public static final int ERR_BAD_XML = 24;
    public static final int ERR_MISSING_ACTIVE_VALUE = 25;
    public static final int ERR_INVALID_GROUP_LEADER = 26;
    public static final int ERR_INVALID_ACTIVE_VALUE = 27;
    public static final int ERR_SUBORDINATE_NOT_ALLOWED = 28;
    public static final int ERR_TYPE_NOT_ALLOWED_HERE = 29;
    public static final int ERR_HEADER_NOT_ALLOWED_HERE = 30;
    public static final int ERR_REFERENCE_NOT_ALLOWED_HERE = 31;
    public static final int ERR_MUST_BE_TRUE_OR_FALSE = 32;
    public static final int ERR_BAD_DN_SPACE = 33;
    
    public static final int ERR_VALUE_REFERENCE_NOT_FOUND = 51;

    /**
     * Location text naming only the document URI, used when no positive line number is known.
     */
    private static final String MSG_XML_LOCATION = "gce_xloc";
    /**
     * Location text taking the URI and the line number as its two arguments.
     */
    private static final String MSG_XML_LOCATION_LN = "gce_xlocln";

    private int code;
    private String valueName;
    private Node node = null;

    /**
     * Constructor for <CODE>GCVException</CODE>.
     *
     * @param code the error code
     */
    public GCVException(int code)
    {
        // The message has to be built by static helpers because super must run first. The fields
        // are set only after it.
        super(_getMessage(code));
        this.code = code;
        valueName = null;
    }

    /**
     * Constructor for <CODE>GCVException</CODE>.
     *
     * @param code the error code
     * @param node the DOM <CODE>Node</CODE> from which this exception arises
     */
    public GCVException(int code, Node node)
    {
        super(_getMessage(code, node));
        this.code = code;
        valueName = null;
        this.node = node;
    }

    /**
     * Constructor for <CODE>GCVException</CODE>.
     *
     * @param code the error code
     * @param value the <CODE>GCValue</CODE> from which this exception arises
     */
    public GCVException(int code, GCValue value)
    {
        // The value's name becomes the first message argument. A null value throws
        // NullPointerException before any field is set.
        super(_getMessage(code, new Object[] { value.getName() }));
        this.code = code;
        valueName = value.getName();
    }

    /**
     * Constructor for <CODE>GCVException</CODE>.
     *
     * @param code the error code
     * @param value the <CODE>GCValue</CODE> from which this exception arises
     * @param node the DOM <CODE>Node</CODE> from which this exception arises
     */
    public GCVException(int code, GCValue value, Node node)
    {
        super(_getMessage(code, new Object[] { value.getName() }, node));
        this.code = code;
        valueName = value.getName();
        this.node = node;
    }

    /**
     * Constructor for <CODE>GCVException</CODE>.
     *
     * @param code  the error code
     * @param parms an array of arguments for the message
     */
    public GCVException(int code, Object[] parms)
    {
        super(_getMessage(code, parms));
        this.code = code;
        valueName = null;
    }

    /**
     * Constructor for <CODE>GCVException</CODE>.
     *
     * @param code  the error code
     * @param parms an array of arguments for the message
     * @param node  the DOM <CODE>Node</CODE> from which this exception arises
     */
    public GCVException(int code, Object[] parms, Node node)
    {
        super(_getMessage(code, parms, node));
        this.code = code;
        valueName = null;
        this.node = node;
    }

    /**
     * Return the code for this exception.
     * @return the code for this exception
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Return the value name (<CODE>GCValue</CODE> name) for this exception.
     * @return the value name for this exception
     */
    public String getValueName()
    {
        return valueName;
    }

    /**
     * Return the <CODE>Node</CODE> from which this exception arises.
     * @return the <CODE>Node</CODE> from which this exception arises
     */
    public Node getNode()
    {
        return node;
    }

    /**
     * Return localized text describing the location in an XML file where
     * this exception occurred, if known, or <CODE>null</CODE> if not.
     *
     * @param node the DOM <CODE>Node</CODE> from which this exception arises
     *
     * @return localized text describing the location in an XML file where
     *         this exception occurred, if known, or <CODE>null</CODE> if not
     */
    private static String getNodeString(Node node)
    {
        // Stays null when no location can be given, so the caller adds nothing to the message.
        String msg = null;

        // Only NodeImpl carries a base URI and a line number. Any other DOM node, or null, yields
        // no location text.
        if (node != null && node instanceof NodeImpl) {
            NodeImpl nodeImpl = (NodeImpl) node;
            String baseURI = nodeImpl.getBaseURI();
            if (baseURI != null) {
                int lineNumber = nodeImpl.getLineNumber();
                // Zero or a negative line number means the line is unknown, so only the URI is
                // reported.
                if (lineNumber > 0) {
                    msg = messageSource.getMessage(MSG_XML_LOCATION_LN,
                                                   new Object[]{baseURI,
                                                                Integer.toString(lineNumber)});
                } else {
                    msg = messageSource.getMessage(MSG_XML_LOCATION,
                                                   new Object[]{baseURI});
                }
            }
        }

        return msg;
    }

    /**
     * Get the localized message for the given error code.
     *
     * @param code the error code for the message
     *
     * @return the message
     */
    private static String _getMessage(int code)
    {
        // Null or empty localized text is replaced by the code itself, so code 17 gives the
        // message "17".
        String msg = messageSource.getMessage(Integer.toString(code), null);
        if (msg == null || msg.length() == 0)
            msg = Integer.toString(code);
        return msg;
    }

    /**
     * Get the localized message for the given error code.
     *
     * @param code the error code for the message
     * @param node the DOM <CODE>Node</CODE> from which this exception arises
     *
     * @return the message
     */
    private static String _getMessage(int code, Node node)
    {
        String msg = messageSource.getMessage(Integer.toString(code), null);
        if (msg == null || msg.length() == 0)
            msg = Integer.toString(code);

        String nodeMsg = getNodeString(node);
        // When known, the location goes on a new line after the error text.
        if (nodeMsg != null)
            msg = new StringBuffer().append(msg).append('\n').append(nodeMsg).toString();
        return msg;
    }

    /**
     * Get the localized message for the given error code.
     *
     * @param code   the error code for the message
     * @param params an array of arguments for the message
     *
     * @return the message
     */
    private static String _getMessage(int code, Object[] params)
    {
        String msg = messageSource.getMessage(Integer.toString(code), params);
        if (msg == null || msg.length() == 0)
            msg = Integer.toString(code);
        return msg;
    }

    /**
     * Get the localized message for the given error code.
     *
     * @param code   the error code for the message
     * @param params an array of arguments for the message
     * @param node   the DOM <CODE>Node</CODE> from which this exception arises
     *
     * @return the message
     */
    private static String _getMessage(int code, Object[] params, Node node)
    {
        // Same fallback as above, but with message arguments. Unused arguments are simply ignored
        // by the message text.
        String msg = messageSource.getMessage(Integer.toString(code), params);
        if (msg == null || msg.length() == 0)
            msg = Integer.toString(code);

        String nodeMsg = getNodeString(node);
        // The location line is added only for NodeImpl nodes that have a base URI.
        if (nodeMsg != null)
            msg = new StringBuffer().append(msg).append('\n').append(nodeMsg).toString();
        return msg;
    }
}
