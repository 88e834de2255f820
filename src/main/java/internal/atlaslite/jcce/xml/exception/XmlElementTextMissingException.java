package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 The class <code>XmlElementTextMissingException.java</code> implements
 the exception thrown when the text of an expected XML element is missing.

 \*==========================================================================*/
public class XmlElementTextMissingException extends XmlException {
    /**
     * The same MessageFormat rules apply as in XmlElementMissingException: {0} is the element, {1}
     * is the parent, and a literal apostrophe must be doubled.
     */
    private final static String strMessageChildOnly = "The text value of XML element named {0} was not found in the XML document. ";
    private final static String strMessageChildAndParent = "The text value of XML element named {0} (a child element of the parent element named {1}) was not found in the XML document. ";

    /*------------------------------------------------------------------------*\
    ------------------------------------------------------------------------
    Public Constructors
    ------------------------------------------------------------------------
    \*------------------------------------------------------------------------*/

    /**
     * Creates a new instance of the <code>XmlElementTextMissingException</code>
     * class with a descriptive message.
     *
     * @param level   The logging Level
     * @param elementName The name of the missing element text
     */
    public XmlElementTextMissingException(Level level, String elementName)
    {this(level, elementName, (Exception) null);}

    /**
     * Creates a new instance of the <code>XmlElementTextMissingException</code> class with
     * a descriptive message and the given <code>Throwable</code> wrapped
     * inside.
     *
     * @param level   The logging Level
     * @param elementName The name of the missing element text
     * @param throwable   The <code>Throwable</code> object wrapped inside this
     */
    public XmlElementTextMissingException(Level level, String elementName, Exception throwable)
    {
        // elementName is not replaced here. MessageFormat prints a null argument as the word null,
        // not the [null] that the constructor with a parent name uses.
        super(new LoggableMessageBuilder(MessageFormat.format(strMessageChildOnly, elementName), true).level(level).build(),
                throwable);
    }

    /**
     * Creates a new instance of the <code>XmlElementTextMissingException</code>
     * class with a descriptive message.
     *
     * @param level       The logging Level
     * @param elementName The name of the missing element text
     * @param parentName  The name of the parent element where the text SHOULD have been
     */
    public XmlElementTextMissingException(Level level, String elementName, String parentName)
    {this(level, elementName, parentName, (Exception) null);}

    /**
     * Creates a new instance of the <code>XmlElementTextMissingException</code> class with
     * a descriptive message and the given <code>Throwable</code> wrapped
     * inside.
     *
     * @param level       The logging Level
     * @param elementName The name of the missing element text
     * @param parentName  The name of the parent element where the text SHOULD have been
     * @param throwable   The <code>Throwable</code> object wrapped inside this
     */
    public XmlElementTextMissingException(Level level, String elementName, String parentName, Exception throwable)
    {
        // Null names become [null]. The shorter constructors pass (Exception) null because an
        // uncast null would be ambiguous between this constructor and the one with a String
        // parentName.
        super(new LoggableMessageBuilder(MessageFormat.format(strMessageChildAndParent,
                null == elementName ? "[null]" : elementName,
                null == parentName ? "[null]" : parentName), true).level(level).build(), throwable);
    }
}
