package com.novell.nds.dirxml.engine.gcv;

import com.novell.nds.dirxml.util.ConfigElement;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.util.XMLUtil;
import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Superclass for all representations of Global Config Values.
 * The fact that this class is abstract does not apply to its
 * subclasses.<br>
 * This class is not thread-safe.
 */
public abstract class GCValue implements ConfigElement
{
    // TYPE_* values index TYPE_MAP, NAME_REQUIRED_MAP and DISPLAY_NAME_REQUIRED_MAP.

    public static final int TYPE_STRING = 0;
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_REAL = 3;
    public static final int TYPE_DN = 4;
    public static final int TYPE_ENUM = 5;
    public static final int TYPE_PASSWORD_REF = 6;
    /**
     * Codes 0 through 6 are plain value types. Codes 7 and above are references or structural
     * entries.
     */
    private static final int MAX_NORMAL_TYPE = 6;
    public static final int TYPE_GCV_REF = 7;
    public static final int TYPE_HEADER = 8;
    public static final int TYPE_GROUP = 9;
    public static final int TYPE_SUBORDINATES = 10;
    public static final int TYPE_LIST = 11;
    public static final int TYPE_DN_REF = 12;
    /**
     * Must equal the last index of TYPE_MAP, NAME_REQUIRED_MAP and DISPLAY_NAME_REQUIRED_MAP, all
     * of which hold 13 entries in code order. typeFromString scans up to this value inclusive.
     */
    private static final int MAX_TYPE = 12;

    private final String name;
    private final int type;
    private String displayName;
    private String displayNameRef;
    private String description = null;
    private String descriptionRef = null;
    private boolean hide = false;
    protected boolean modified;
    protected GCParent parent = null;

    /**
     * Construct a new <CODE>GCValue</CODE> subclass with
     * the given name, display name and type.
     * This method should be used only for "normal" types.
     *
     * @param name the name of the <code>GCValue</code>
     * @param displayName the display name of the <code>GCValue</code>
     * @param type the type of the <code>GCValue</code>
     *
     * @return a new <CODE>GCValue</CODE> subclass
     */
    public static GCValue construct(String name, String displayName,
                                    int type)
          throws GCVException
    {
        GCValue value;

        // Header, group, subordinates and gcv-ref have their own factories. Their codes, and any
        // unknown code, reach the default case and throw.
        switch (type) {
            case TYPE_STRING:
                value = new GCStringValue(name);
                break;
            case TYPE_BOOLEAN:
                value = new GCBooleanValue(name);
                break;
            case TYPE_INTEGER:
                value = new GCIntegerValue(name);
                break;
            case TYPE_REAL:
                value = new GCRealValue(name);
                break;
            case TYPE_DN:
                value = new GCDNValue(name);
                break;
            case TYPE_ENUM:
                value = new GCEnumValue(name);
                break;
            case TYPE_PASSWORD_REF:
                value = new GCPasswordRefValue(name);
                break;
            case TYPE_LIST:
                value =  new GCListValue(name);
                break;
            case TYPE_DN_REF:
                value =  new GCDnRefValue(name);
                break;
            default:
                throw new GCVArgumentException(GCVException.ERR_INVALID_TYPE_SPECIFIER);
        }

        // Every type built here requires a display name, so null or "" throws
        // ERR_MISSING_DISPLAY_NAME. A non-empty name differs from the initial "", so the new value
        // starts out marked modified.
        value.setDisplayName(displayName);
        // Keeps the display name reference null. Null does not change the modified flag here.
        value.setDisplayNameRef(null);

        return value;
    }

    /**
     * Construct a new <CODE>GCHeader</CODE> with
     * the given display name.
     *
     * @param displayName the display name of the <code>GCHeader</code>
     *
     * @return a new <CODE>GCHeader</CODE>
     */
    public static GCValue constructHeader(String displayName)
          throws GCVException
    {
        // A header has no name but does require a display name.
        GCValue newValue = new GCHeader();

        newValue.setDisplayName(displayName);
        newValue.setDisplayNameRef(null);

        return newValue;
    }

    /**
     * Construct a new <CODE>GCGroup</CODE>.
     *
     * @param owner the <code>GCDefinitions</code> in whose context this object is used
     *
     * @return a new <CODE>GCGroup</CODE>
     */
    public static GCValue constructGroup(GCDefinitions owner)
          throws GCVException
    {
        GCValue newValue = new GCGroup(owner);

        return newValue;
    }

    /**
     * Construct a new <CODE>GCSubordinates</CODE> with
     * the given active value.
     *
     * @param activeValue the name of the active value
     * @param owner the <code>GCDefinitions</code> in whose context this object is used
     *
     * @return a new <CODE>GCSubordinates</CODE>
     */
    public static GCValue constructSubordinates(String activeValue, GCDefinitions owner)
          throws GCVException
    {
        GCValue newValue = new GCSubordinates(activeValue, owner);

        return newValue;
    }

    /**
     * Construct a new <CODE>GCVRef</CODE> with
     * the given name.
     *
     * @param name         the name of the <code>GCValue</code>
     *
     * @return a new <CODE>GCVRef</CODE>
     */
    public static GCValue constructGCVRef(String name)
          throws GCVException
    {
        return new GCVRef(name);
    }

    /**
     * Construct a new <CODE>GCValue</CODE> subclass with
     * the given name, display name, display name ref, and type.
     * This method should be used only for "normal" types.
     *
     * @param name the name of the <code>GCValue</code>
     * @param displayName the display name of the <code>GCValue</code>
     * @param displayNameRef the display name ref of the <code>GCValue</code>
     * @param type the type of the <code>GCValue</code>
     *
     * @return a new <CODE>GCValue</CODE> subclass
     */
    public static GCValue construct(String name, String displayName,
                                    String displayNameRef, int type)
          throws GCVException
    {
        // A null or empty displayNameRef leaves the reference null, as the shorter factory does.
        GCValue newValue =
              construct(name, displayName, type);

        newValue.setDisplayNameRef(displayNameRef);

        return newValue;
    }

    /**
     * Construct a new <CODE>GCValue</CODE> subclass from XML definition in
     * internal format.
     * The subclass constructed depends on the contents of <code>definition</code>.
     *
     * @param definition the <code>Node</code> containing the XML definition
     * @param owner the <code>GCDefinitions</code> that owns this object
     *
     * @return a <CODE>GCValue</CODE> subclass as defined by
     *         <CODE>definition</CODE>
     *
     * @throws GCVException when <CODE>definition</CODE> contains illegal values
     *                      or is in other ways incomplete or incorrect
     */
    static GCValue construct(Element definition, GCDefinitions owner)
          throws GCVException
    {
        // The element's tag chooses header, group, subordinates or reference. Any other tag is
        // read as a typed definition.
        String tagName = definition.getTagName();
        GCValue value;

        if (tagName.equals("header")) {
            value = new GCHeader(definition);
        } else if (tagName.equals("group")) {
            value = new GCGroup(definition, owner);
        } else if (tagName.equals("subordinates")) {
            value =  new GCSubordinates(definition, owner);
        } else if (tagName.equals("gcv-ref")) {
            // A reference is accepted only where the owner allows type code 7.
            if (owner != null && !owner.checkAllowedType(GCValue.TYPE_GCV_REF))
                throw new GCVXmlParseException(GCVException.ERR_REFERENCE_NOT_ALLOWED_HERE,
                                               definition);
            value = new GCVRef(definition);
        } else {
            // Missing attributes read as "". An unknown or missing type yields -1.
            String name = definition.getAttributeNS(null, "name");
            String attrType = definition.getAttributeNS(null, "type");
            int type = GCValue.typeFromString(attrType);

            // A null owner means no type restriction is applied.
            if (owner != null && !owner.checkAllowedType(type)) {
                throw new GCVXmlParseException(GCVException.ERR_TYPE_NOT_ALLOWED_HERE,
                                               new Object[] { attrType }, definition);
            }

            // Codes 7 to 10 are not built from a type attribute, so a definition naming them falls
            // through to the default case and throws.
            switch (type) {
                case TYPE_STRING:
                    value = new GCStringValue(name, definition);
                    break;
                case TYPE_BOOLEAN:
                    value = new GCBooleanValue(name, definition);
                    break;
                case TYPE_INTEGER:
                    value = new GCIntegerValue(name, definition);
                    break;
                case TYPE_REAL:
                    value = new GCRealValue(name, definition);
                    break;
                case TYPE_DN:
                    value = new GCDNValue(name, definition);
                    break;
                case TYPE_ENUM:
                    value = new GCEnumValue(name, definition);
                    break;
                case TYPE_PASSWORD_REF:
                    value = new GCPasswordRefValue(name, definition);
                    break;
                case TYPE_LIST:
                    value = new GCListValue(name, definition);
                    break;
                case TYPE_DN_REF:
                    value = new GCDnRefValue(name, definition);
                    break;
                default:
                    throw new GCVArgumentException(GCVException.ERR_INVALID_TYPE_SPECIFIER);
            }

            // A missing display-name attribute reads as "", which throws for every type built
            // here.
            value.setDisplayName(definition.getAttributeNS(null, "display-name"));
            String ref = definition.getAttributeNS(null, "display-name-ref");
            // An empty reference attribute is treated the same as an absent one.
            if (ref.length() > 0)
                value.setDisplayNameRef(ref);

            // Takes the first description element in document order among all descendants, not
            // only direct children.
            Element desc = (Element) definition.getElementsByTagNameNS(null, "description").item(0);
            if (desc != null) {
                value.setDescription(XPathUtil.getNodeValue(desc));
                ref = desc.getAttributeNS(null, "description-ref");
                if (ref.length() > 0)
                    value.setDescriptionRef(ref);
            }

            // The hide attribute must be exactly "true" or "false". "True" or "yes" throws, and an
            // absent or empty attribute leaves hide false.
            String hidden = definition.getAttributeNS(null, "hide");
            if (hidden.length() > 0) {
                if (hidden.equals("true"))
                    value.setHidden(true);
                else if (hidden.equals("false"))
                    value.setHidden(false);
                else
                    throw new GCVXmlParseException(GCVException.ERR_MUST_BE_TRUE_OR_FALSE,
                                                   new Object[] { "hide" }, definition);
            }
        }
        return value;
    }

    /**
     * Constructor for <CODE>GCValue</CODE>.
     *
     * @param name         the name for this Global Config Value
     * @param type         the numeric type code
     *
     * @throws GCVArgumentException when a name is required for <CODE>type</CODE>
     *                          and <CODE>name</CODE> is not a legal XML name
     */
    /* package */ GCValue(String name, int type) throws GCVArgumentException
    {
        // Names are checked only for types that need them, so headers, groups and subordinates may
        // have any name, including null. A type outside 0 to 12 throws
        // ArrayIndexOutOfBoundsException here.
        if (NAME_REQUIRED_MAP[type] && !XMLUtil.isXMLName(name))
            throw new GCVArgumentException(GCVException.ERR_INVALID_NAME);

        this.name = name;
        this.type = type;
        // The display name starts as "" and the description starts as null. toXml writes a
        // description element only when the description is non-null.
        displayName = "";
        description = null;

        // A new value starts unmodified, but factory setters called afterwards may set the flag.
        modified = false;
    }

    /**
     * Return the modified state of this object.
     *
     * @return the modified state of this object
     */
    public boolean hasBeenModified()
    {
        return modified;
    }

    /**
     * Reset the modified state of this object to <CODE>false</CODE>.
     */
    public void resetModified()
    {
        modified = false;
    }

    /**
     * Return the name of this <code>GCValue</code>.
     *
     * @return the name of this <code>GCValue</code>
     */
    public String getName()
    {
        return name;
    }

    /**
     * Return the <code>GCValue</code> type code of this
     * <code>GCValue</code>.
     *
     * @return the type of this <code>GCValue</code>
     */
    public int getType()
    {
        return type;
    }

    /**
     * Return the <code>GCValue</code> type name of this
     * <code>GCValue</code>.
     *
     * @return the type of this <code>GCValue</code>
     */
    public String getTypeString()
    {
        return TYPE_MAP[type];
    }

    /**
     * Return the display name of this <code>GCValue</code>.
     *
     * @return the display name of this <code>GCValue</code>
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Set the display name of this <code>GCValue</code>.
     *
     * @param displayName the display name to be set
     *
     * @throws GCVArgumentException when a display name is required for this type
     *                              and <CODE>displayName</CODE> is <CODE>null</CODE>
     *                              or has zero length
     */
    public void setDisplayName(String displayName) throws GCVArgumentException
    {
        // Validation runs before any state changes, so a rejected name leaves both the old name
        // and the modified flag unchanged.
        if (DISPLAY_NAME_REQUIRED_MAP[type] && (displayName == null || displayName.length() == 0))
            throw new GCVArgumentException(GCVException.ERR_MISSING_DISPLAY_NAME);

        // A null-aware inequality test. The flag is sticky: once true, only resetModified clears
        // it.
        modified = modified ||
              (this.displayName == null && displayName != null) ||
              (this.displayName != null && displayName == null) ||
              (this.displayName != null && displayName != null && !this.displayName.equals(displayName));

        this.displayName = displayName;
    }

    /**
     * Return the display name reference of this <code>GCValue</code>.
     *
     * @return the display name reference of this <code>GCValue</code>
     */
    public String getDisplayNameRef()
    {
        return displayNameRef;
    }

    /**
     * Set the display name reference of this <code>GCValue</code>.
     *
     * @param displayNameRef the display name reference to be set
     */
    public void setDisplayNameRef(String displayNameRef)
    {
        // Null and "" are both stored as null, so this getter never returns "".
        if (displayNameRef == null || displayNameRef.length() == 0) {
            modified = modified || this.displayNameRef != null;
            this.displayNameRef = null;
        } else {
            modified = modified ||
                  this.displayNameRef == null || !this.displayNameRef.equals(displayNameRef);
            this.displayNameRef = displayNameRef;
        }
    }

    /**
     * Return the description of this <code>GCValue</code>.
     *
     * @return the description of this <code>GCValue</code>
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Set the description of this <code>GCValue</code>.
     *
     * @param description the description to be set
     */
    public void setDescription(String description)
    {
        // Null is allowed and is compared the same null-aware way as the display name.
        modified = modified ||
              (this.description == null && description != null) ||
              (this.description != null && description == null) ||
              (this.description != null && description != null && !this.description.equals(description));

        this.description = description;
    }

    /**
     * Return the description reference of this <code>GCValue</code>.
     *
     * @return the description reference of this <code>GCValue</code>
     */
    public String getDescriptionRef()
    {
        return descriptionRef;
    }

    /**
     * Set the description reference of this <code>GCValue</code>.
     *
     * @param descriptionRef the description reference to be set
     */
    public void setDescriptionRef(String descriptionRef)
    {
        // As with the display name reference, "" is stored as null.
        if (descriptionRef == null || descriptionRef.length() == 0) {
            modified = modified || this.descriptionRef != null;
            this.descriptionRef = null;
        } else {
            modified = modified ||
                  this.descriptionRef == null || !this.descriptionRef.equals(descriptionRef);
            this.descriptionRef = descriptionRef;
        }
    }

    /**
     * Set whether this <code>GCValue</code> should be hidden from view.
     *
     * @param hidden <code>true</code> to hide the value from view,
     *                 or <CODE>false</CODE> to make it visible
     */
    public void setHidden(boolean hidden)
    {
        modified = modified || hide != hidden;
        hide = hidden;
    }

    /**
     * Get whether this <code>GCValue</code> should be hidden from view.
     *
     * @return <code>true</code> to hide the value from view,
     *                 or <CODE>false</CODE> to make it visible
     */
    public boolean getHidden()
    {
        return hide;
    }

    /**
     * Set the value that this <code>GCValue</code> will take using a
     * string representation of the value.
     *
     * @param value the value string to be parsed to set the value
     */
    public abstract void parseValue(String value) throws GCVException;

    /**
     * Return a string representation of the value of this
     * <code>GCValue</code>.
     *
     * @return a string representation of the value
     */
    public abstract String getValue();

    /**
     * Set the value that this <code>GCValue</code> will take using a
     * string representation of the value.
     *
     * @param value the value string to be parsed to set the value
     */
    public abstract void setValue(String value) throws GCVException;

    /**
     * Add an XML definition of the type of this <code>GCValue</code>
     * as a child of the given <code>Node</code>.
     *
     * @param definition the <code>Node</code> on which to add a
     *                   type specification
     */
    abstract void addTypeXml(Element definition) throws GCVException;

    /**
     * Construct an XML representation of this <code>GCValue</code>
     * in the given <code>Document</code> and return it.
     * The default implementation creates and returns a simple <code>Text</code>
     * <code>Node</code> containing the results of <code>getValue()</code>,
     * and may be overridden by subclasses.
     *
     * @param document the <code>Document</code> in which to create any required
     *                 <code>Node</code>s representing an XML representation
     *                 of this value
     * @return a <code>Node</code> containing an XML representation of the value
     *         of this parameter
     */
    public Node getXMLValue(Document document)
    {
        // Subclasses with structured values override this method.
        return document.createTextNode(getValue());
    }

    /**
     * Create a <code>definition</code> element to encode this
     * definition, add it to the given <code>Node</code>, and return
     * it.
     *
     * @param parent the <code>Node</code> on which to add the definition
     *
     * @return an <code>Element</code> that encodes the definition
     *         as it is currently represented, and that has been
     *         added to <code>parent</code>
     *
     * @throws GCVException if the definition is not currently in legal
     *                      internal form
     */
    /* package */ Element toXml(Node parent) throws GCVException
    {
        // The check is repeated as a state error because localize writes displayName directly and
        // types that don't require a display name may hold null.
        if (DISPLAY_NAME_REQUIRED_MAP[type] &&
            (getDisplayName() == null || getDisplayName().length() == 0))
            throw new GCVStateException(GCVException.ERR_MISSING_DISPLAY_NAME);

        Document document = parent.getOwnerDocument();
        Element definition = document.createElementNS(null, "definition");
        // The element is appended before it is filled. If addTypeXml throws, the partly built
        // element stays in parent.
        parent.appendChild(definition);

        definition.setAttributeNS(null, "name", getName());
        // Written from TYPE_MAP so that typeFromString maps it back to the same code when parsed.
        definition.setAttributeNS(null, "type", GCValue.TYPE_MAP[getType()]);
        // Always written, even when empty.
        definition.setAttributeNS(null, "display-name", getDisplayName());
        if (getDisplayNameRef() != null)
            definition.setAttributeNS(null, "display-name-ref", getDisplayNameRef());
        // Written only when true, because an absent attribute parses back as false.
        if (getHidden())
            definition.setAttributeNS(null, "hide", "true");

        // An empty but non-null description is still written as an empty element.
        if (description != null) {
            Element desc = document.createElementNS(null, "description");
            desc.appendChild(document.createTextNode(description));
            if (getDescriptionRef() != null)
                desc.setAttributeNS(null, "description-ref", getDescriptionRef());
            definition.appendChild(desc);
        }

        // Type-specific children follow the description.
        addTypeXml(definition);

        return definition;
    }

    /**
     * Create a <code>definition</code> element to encode this
     * definition, add it to the given <code>Node</code>, and return
     * it.
     *
     * @param parent the <code>Node</code> on which to add the definition
     *
     * @return an <code>Element</code> that encodes the definition
     *         as it is currently represented, and that has been
     *         added to <code>parent</code>
     */
    public Element toXML(Node parent)
    {
        // A public form of toXml that wraps the checked exception as an unchecked one, keeping it
        // as the cause.
        try {
            return toXml(parent);
        } catch (GCVException gcve) {
            IllegalStateException ise =
                new IllegalStateException("Error construct XML for GCDefinition");
            ise.initCause(gcve);
            throw ise;
        }
    }

    /**
     * Localize the appropriate data fields based on the display-name-ref and
     * description-ref attributes.
     *
     * @param messageSource source for localized messages
     */
    public void localize(LocalizedMessageSource messageSource)
    {
        // A translation that is missing, empty or identical to its key is ignored. A used
        // translation bypasses the setter checks and always marks the value modified.
        if (getDisplayNameRef() != null) {
            String localizedDisplayName = messageSource.getMessage(getDisplayNameRef(), null);
            if (localizedDisplayName != null &&
                localizedDisplayName.length() > 0 &&
                !localizedDisplayName.equals(getDisplayNameRef())) {
                displayName = localizedDisplayName;
                modified = true;
            }
        }

        // Same rules as for the display name above.
        if (getDescriptionRef() != null) {
            String localizedDescription = messageSource.getMessage(getDescriptionRef(), null);
            if (localizedDescription != null &&
                localizedDescription.length() > 0 &&
                !localizedDescription.equals(getDescriptionRef())) {
                description = localizedDescription;
                modified = true;
            }
        }
    }

    /**
     * Given a string naming a value type, return the corresponding
     * type code.
     *
     * @param typeString a string naming a type, one of
     *                   <ul>
     *                       <li><code>string</code></li>
     *                       <li><code>boolean</code></li>
     *                       <li><code>integer</code></li>
     *                       <li><code>real</code></li>
     *                       <li><code>dn</code></li>
     *                       <li><code>enum</code></li>
     *                       <li><code>password-ref</code></li>
     *                       <li><code>gcv-ref</code></li>
     *                       <li><code>header</code></li>
     *                       <li><code>group</code></li>
     *                       <li><code>subordinates</code></li>
     *                       <li><code>list</code></li>
     *                       <li><code>dn-ref</code></li>
     *                   </ul>
     *
     * @return the <code>GCValue</code> type code corresponding
     *         to <code>typeString</code>, or -1 if <code>typeString</code>
     *         does not name a known type
     */
    public static int typeFromString(String typeString)
    {
        // The match is exact and case-sensitive. Null matches nothing and returns -1.
        for (int i = 0; i <= GCValue.MAX_TYPE; i++) {
            if (TYPE_MAP[i].equals(typeString))
                return i;
        }

        return -1;
    }

    // type code -> string
    private static String[] TYPE_MAP = new String[] {
        "string", "boolean", "integer", "real", "dn",
        "enum",
        "password-ref",
        "gcv-ref",
        "header",
        "group",
        "subordinates",
        "list",
        "dn-ref"
    };

    // type code -> boolean
    private static boolean[] NAME_REQUIRED_MAP = new boolean[] {
        // headers, groups, and subordinates do not have names
        true, true, true, true, true, true, true, true, false, false, false, true, true
    };

    // type code -> boolean
    private static boolean[] DISPLAY_NAME_REQUIRED_MAP = new boolean[] {
        true, true, true, true, true, true, true, false, true, false, false, true, true
    };
}
