package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 The class <code>XmlElementMissingException.java</code> implements
 the exception thrown when an expected XML element is missing.

 \*==========================================================================*/
public class XmlElementMissingException extends XmlException {
    /*==========================================================================*\
     Public Static Constants
    \*==========================================================================*/
    /** What you're really looking for is the document element, such as &lt;SOAP-ENV:Envelope&gt; */
    public static final String ELEMENTNAME_DOCROOT = "[Document Root Element]";
    /** What you're really looking for is the child elements of SOAP Body, such as &lt;ns:operation&gt; */
    public static final String ELEMENTNAME_SOAPBODY_CHILDREN = "[SOAP Body Children Elements]";
    /** What you're really looking for is an encrypted element, such as &lt;xenc:EncryptedData&gt; */
    public static final String ELEMENTNAME_ENCRYPTABLE = "[Encryptable Element]";
    /** What you're really looking for is a signed element, such as &lt;wsse:Security&gt; */
    public static final String ELEMENTNAME_SIGNABLE = "[Signable Element]";

    /**
     * MessageFormat patterns take {0} as the element name and {1} as the parent name. A literal
     * apostrophe added here would be read as a quote and would stop the substitution, so write it
     * as two apostrophes. The ELEMENTNAME_ constants can be passed as the element name when no
     * single element name applies.
     */
    private final static String strMessageChildOnly = "The XML element named {0} was not found in the XML document. ";
    private final static String strMessageChildAndParent = "The XML element named {0} (a child element of the parent element named {1}) was not found in the XML document. ";

    /*------------------------------------------------------------------------*\
    ------------------------------------------------------------------------
    Public Constructors
    ------------------------------------------------------------------------
    \*------------------------------------------------------------------------*/

    /**
     * Creates a new instance of the <code>XmlElementMissingException</code>
     * class with a descriptive message.
     *
     * @param level   The logging Level
     * @param elementName The name of the missing element
     */
    public XmlElementMissingException(Level level, String elementName)
    {this(level, elementName, (Exception) null);}

    /**
     * Creates a new instance of the <code>XmlElementMissingException</code> class with
     * a descriptive message and the given <code>Throwable</code> wrapped
     * inside.
     *
     * @param level   The logging Level
     * @param elementName The name of the missing element
     * @param throwable   The <code>Throwable</code> object wrapped inside this
     */
    public XmlElementMissingException(Level level, String elementName, Exception throwable)
    {
        // A null name is shown as [null]. The shorter constructors reach here by passing
        // (Exception) null, because a bare null would match both this constructor and the one
        // taking a String parentName.
        super(new LoggableMessageBuilder(MessageFormat.format(strMessageChildOnly,
                null == elementName ? "[null]" : elementName), true).level(level).build(), throwable);
    }

    /**
     * Creates a new instance of the <code>XmlElementMissingException</code>
     * class with a descriptive message.
     *
     * @param level       The logging Level
     * @param elementName The name of the missing element
     * @param parentName  The name of the parent element where the child element SHOULD have been
     */
    public XmlElementMissingException(Level level, String elementName, String parentName)
    {this(level, elementName, parentName, (Exception) null);}

    /**
     * Creates a new instance of the <code>XmlElementMissingException</code> class with
     * a descriptive message and the given <code>Throwable</code> wrapped
     * inside.
     *
     * @param level       The logging Level
     * @param elementName The name of the missing element
     * @param parentName  The name of the parent element where the child element SHOULD have been
     * @param throwable   The <code>Throwable</code> object wrapped inside this
     */
    public XmlElementMissingException(Level level, String elementName, String parentName, Exception throwable)
    {
        // Each name falls back to [null] on its own, so a message can show a real child name with
        // a [null] parent.
        super(new LoggableMessageBuilder(MessageFormat.format(strMessageChildAndParent,
                null == elementName ? "[null]" : elementName,
                null == parentName ? "[null]" : parentName), true).level(level).build(), throwable);
    }
}
