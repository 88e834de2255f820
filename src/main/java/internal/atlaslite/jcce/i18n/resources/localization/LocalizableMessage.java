package internal.atlaslite.jcce.i18n.resources.localization;

import internal.atlaslite.jcce.i18n.resources.IResourceKeyResolver;
import internal.atlaslite.jcce.i18n.resources.ResDesc;
import internal.atlaslite.jcce.i18n.resources.ResourceManager;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasToResponseTypes;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * A <i>lightweight</i> class that comprises parameters needed to retrieve a translated message.
 */
public class LocalizableMessage 
implements HasBuildString, HasToResponseTypes {

    /**
     * A <code>null</code><code>IResourceKeyResolver</code>.
     */
    public static final IResourceKeyResolver NO_RESOURCEKEYRESOLVER = null;
    
    /**
     * A <code>null</code> <code>ResDesc</code>.
     */
    public static final ResDesc NO_RESOURCEDESCRIPTOR = null;
    
    /**
     * A <code>null</code><code>String</code>[] .
     */
    public static final String[] NO_RESOURCEPARAMETERS = null;
    
    /**
     * A <code>null</code><code>Locale</code>.
     */
    public static final Locale NO_LOCALE = null;

    /** The resource descriptor: **/
    private final ResDesc m_resDesc;
    /** The resource string id: **/
    private final String m_strResourceKey;
    /** The resource string parameters: **/
    private final String[] m_alResourceParameters;
    /** The locale to apply with the string lookup: **/
    private final Locale m_locale;
    
    /**
     * The element tag name.
     */
    public static final String LOCALIZABLEMESSAGE_ELEMENT = "LOCM";

    /**
     * The RESOURCEKEY attribute tag name.
     */
    private static final String RESOURCEKEY_ATTRIBUTE = "k";
    /**
     * The LOCALELANGUAGE attribute tag name.
     */
    private static final String LOCALELANGUAGE_ATTRIBUTE = "ll";
    /**
     * The LOCALECOUNTRY attribute tag name.
     */
    private static final String LOCALECOUNTRY_ATTRIBUTE = "lc";
    /**
     * The LOCALEVARIANT attribute tag name.
     */
    private static final String LOCALEVARIANT_ATTRIBUTE = "lv";
    /**
     * The RESOURCEPARAMETERCOUNT attribute tag name.
     */
    private static final String RESOURCEPARAMETERCOUNT_ATTRIBUTE = "rpc";
    /**
     * The RESOURCEPARAMETER element tag name.
     */
    private static final String RESOURCEPARAMETER_ELEMENT = "RP";
    /**
     * The ORDER attribute tag name.
     */
    private static final String ORDER_ATTRIBUTE = "o";

    /**
     * Constructor for an instance that defines everything needed for retrieving
     * a translated string. This uses the default locale.
     *
     * @param strResourceKey The resource key associated with the string;
     *   must not be null.
     * @param astrArguments The optional string resource arguments; may be null.
     */
    public LocalizableMessage(
            String strResourceKey,
            String... astrArguments
    ) {
        // With no resolver the descriptor stays null, so getMessage must then be given a resolver.
        this(
                NO_RESOURCEKEYRESOLVER,
                strResourceKey,
                NO_LOCALE,
                astrArguments
        );
    }

    /**
     * Constructor for an instance that defines everything needed for retrieving
     * a translated string. This uses the default locale.
     *
     * @param resourceKeyResolver The resource key resolver; may be null.
     * @param strResourceKey The resource key associated with the string;
     *   must not be null.
     */
    public LocalizableMessage(
    		IResourceKeyResolver resourceKeyResolver,
            String strResourceKey
    ) {
        this(
        	resourceKeyResolver,
            strResourceKey,
            NO_LOCALE
        );
    }
    
    /**
     * Gets a new <code>LocalizableMessage</code> with the specified
     * values.
     *
     * @param resourceKeyResolver The resource key resolver; may be null.
     * @param strResourceKey The resource key associated with the string;
     *   must not be null.
     * @param locale The <code>Locale</code>; may be null.
     */
    public LocalizableMessage(
    		IResourceKeyResolver resourceKeyResolver,
            String strResourceKey,
            Locale locale
    ) {
        this(
        		resourceKeyResolver,
                strResourceKey,
                locale,
                NO_RESOURCEPARAMETERS
        );
    }
    
    /**
     * Constructor for an instance that defines everything needed for retrieving
     * a translated string. This uses the default locale.
     *
     * @param resourceKeyResolver The resource key resolver; may be null.
     * @param strResourceKey The resource key associated with the string;
     *   must not be null.
     * @param astrArguments The optional string resource arguments; may be null.
     */
    public LocalizableMessage(
    		IResourceKeyResolver resourceKeyResolver,
            String strResourceKey,
            String... astrArguments
    ) {
        this(
        	resourceKeyResolver,
            strResourceKey,
            NO_LOCALE,
            astrArguments
        );
    }
    
    /**
     * Gets a new <code>LocalizableMessage</code> with the specified
     * values.
     *
     * @param resourceKeyResolver The resource key resolver; may be null.
     * @param strResourceKey The resource key associated with the string;
     *   must not be null.
     * @param locale The <code>Locale</code>; may be null.
     * @param astrArguments The optional string resource arguments; may be null.
     */
    public LocalizableMessage(
    		IResourceKeyResolver resourceKeyResolver,
            String strResourceKey,
            Locale locale,
            String... astrArguments
    ) {
        // The descriptor is resolved once, here, when a resolver is given. Otherwise it stays null
        // and getMessage resolves it from the key. The resolver itself may also return null.
        this(
            resourceKeyResolver != null
                ? resourceKeyResolver.resolve(strResourceKey)
                : NO_RESOURCEDESCRIPTOR,
            strResourceKey,
            locale,
            astrArguments
        );
    }

    /**
     * Constructor for an instance that defines everything needed for retrieving
     * a translated string. This uses the default locale.
     *
     * @param resourceDescriptor The resource descriptor; may be null.
     * @param strResourceKey The resource key associated with the string;
     *   must not be null.
     */
    public LocalizableMessage(
    		ResDesc resourceDescriptor,
            String strResourceKey
    ) {
        this(
                resourceDescriptor,
            strResourceKey,
            NO_LOCALE
        );
    }
    
    /**
     * Gets a new <code>LocalizableMessage</code> with the specified
     * values.
     *
     * @param resourceDescriptor The resource descriptor; may be null.
     * @param strResourceKey The resource key associated with the string;
     *   must not be null.
     * @param locale The <code>Locale</code>; may be null.
     */
    public LocalizableMessage(
    		ResDesc resourceDescriptor,
            String strResourceKey,
            Locale locale
    ) {
        this(
                resourceDescriptor,
                strResourceKey,
                locale,
                NO_RESOURCEPARAMETERS
        );
    }
    
    /**
     * Constructor for an instance that defines everything needed for retrieving
     * a translated string. This uses the default locale.
     *
     * @param resourceDescriptor The resource descriptor; may be null.
     * @param strResourceKey The resource key associated with the string;
     *   must not be null.
     * @param astrArguments The optional string resource arguments; may be null.
     */
    public LocalizableMessage(
    		ResDesc resourceDescriptor,
            String strResourceKey,
            String[] astrArguments
    ) {
        this(
                resourceDescriptor,
            strResourceKey,
            NO_LOCALE,
            astrArguments
        );
    }
    
    /**
     * Gets a new <code>LocalizableMessage</code> with the specified
     * values.
     *
     * @param resourceDescriptor The resource descriptor; may be null.
     * @param strResourceKey The resource key associated with the string;
     *   must not be null.
     * @param locale The <code>Locale</code>; may be null.
     * @param astrArguments The optional string resource arguments; may be null.
     */
    public LocalizableMessage(
    		ResDesc resourceDescriptor,
            String strResourceKey,
            Locale locale,
            String... astrArguments
    ) {
        
        // The argument array is kept as given, not copied. The caller must not change it
        // afterwards, or the message, equals and hashCode change with it.
        m_resDesc = resourceDescriptor;
        m_strResourceKey = strResourceKey;
        m_alResourceParameters = astrArguments;
        m_locale = locale;
    }

    /**
     * Copy constructor.
     *
     * @param localizableMessage The localizable message
     *   (<code>LocalizableMessage</code>);
     *   must not be null.
     */
    public LocalizableMessage(
    		LocalizableMessage localizableMessage
    ) {

        // The copy shares the descriptor, locale and parameter array with the source.
        m_resDesc = localizableMessage.getResDesc();
        m_strResourceKey = localizableMessage.getResourceKey();
        m_alResourceParameters = localizableMessage.getResourceParameters();
        m_locale = localizableMessage.getLocale();
    }

    /**
     * Constructor.
     *
     * @param xmlSrc The string resource as XML (M).
     * @param resourceKeyResolver The resource key resolver; must not be null.
     */
    public LocalizableMessage(
    		Element xmlSrc,
    		IResourceKeyResolver resourceKeyResolver
    ) {

        // Stays null when there is no ll attribute, whatever lc or lv hold.
        Locale locale = null;

        /** Get the locale elements, with no namespace: **/
        String strLanguage = XMLUtil.getAttributeNS(xmlSrc, Namespace.NULL, LOCALELANGUAGE_ATTRIBUTE);
        String strCountry = XMLUtil.getAttributeNS(xmlSrc, Namespace.NULL, LOCALECOUNTRY_ATTRIBUTE);
        String strVariant = XMLUtil.getAttributeNS(xmlSrc, Namespace.NULL, LOCALEVARIANT_ATTRIBUTE);

        /** Do we have a locale to use? **/
        if ((null != strLanguage) && (null != strCountry) && (null != strVariant)) {
            // All three attributes present gives language_country_variant.
            locale = new Locale(strLanguage, strCountry, strVariant);
        } else if ((null != strLanguage) && (null != strCountry)) {
            // A variant is used only together with a country. With lv present but lc missing, the
            // variant is dropped.
            locale = new Locale(strLanguage, strCountry);
        } else if (null != strLanguage) {
            locale = new Locale(strLanguage);
        }

        // Read back from the attributes written by toXML or toXml.
        m_locale = locale;

        /** Get the parameter count: **/
        int iCount = XMLUtil.
        	getIntegerAttributeNS(
            xmlSrc,
            Namespace.NULL,
            RESOURCEPARAMETERCOUNT_ATTRIBUTE,
            0
        );

        /** The parameter count must match the parameter elements present: **/
        int iAvailable = 0;
        // Counted first so rpc can be checked before the array is allocated.
        for (Element elementParameter :
        		XMLUtil.getChildElementsNS(xmlSrc, Namespace.NULL, RESOURCEPARAMETER_ELEMENT)) {
        	iAvailable++;
        }
        // rpc must lie between 0 and the number of RP children. For example, rpc="3" with two RP
        // children throws.
        if ((iCount < 0) || (iCount > iAvailable)) {
        	throw new IllegalArgumentException("Invalid resource parameter count: " + iCount);
        }
        // Slots that no RP element fills stay null. When two elements share an order, the later
        // one wins.
        m_alResourceParameters = new String[iCount];

        // With a count of 0 the RP children are not read at all, even if some are present.
        if (0 != iCount) {

	        /** Fill in the parameters in the correct order: **/
	        for (Element elementParameter :
	        		XMLUtil.getChildElementsNS(xmlSrc, Namespace.NULL, RESOURCEPARAMETER_ELEMENT)) {
	        	// A missing o attribute means position 0.
	        	int iOrder = XMLUtil.getIntegerAttributeNS(elementParameter, Namespace.NULL, ORDER_ATTRIBUTE, 0);
	        	// Each order must lie in 0..rpc-1, so an RP element beyond the count with a large
	        	// order throws.
	        	if ((iOrder < 0) || (iOrder >= iCount)) {
	        		throw new IllegalArgumentException("Invalid resource parameter order: " + iOrder);
	        	}

	        	// The text is Base64 of UTF-8 bytes, the inverse of the encoding done in toXML.
	        	m_alResourceParameters[iOrder] =
	        		StringUtil.toUTF8String(
	        				Base64Util.decode(
	        						XMLUtil.getText(elementParameter)
	        				)
	        		);
	        }
        }

        /** We should find a resource key in the src: **/
        m_strResourceKey =
        	XMLUtil.getAttributeNS(xmlSrc, Namespace.NULL, RESOURCEKEY_ATTRIBUTE);
        // The resolver must not be null. The key passed to it is null if the k attribute is
        // absent.
        m_resDesc =
        	resourceKeyResolver.resolve(
        	getResourceKey()
        );
    }
    
    /**
     * Resolves the message. If this instance has no resource descriptor, the given
     * resolver is used to resolve one from the resource key.
     * 
     * @param resourceKeyResolver The resource key resolver; used only if no descriptor is set.
     * @param defaultLocale The locale to use; if null, the locale of this instance is used.
     * @return The message; may be null.
     */
    public String getMessage(
    		IResourceKeyResolver resourceKeyResolver,
    		Locale defaultLocale
    ) {
    	
        // Without a resource key the result is null, and neither the manager nor the monitor is
        // touched.
        String strMessage = null;
        if (null != getResourceKey()) {
            
        	/** Determine locale: **/
            Locale locale;
            
            /** No locale prescribed? **/
            if (NO_LOCALE == defaultLocale) {
                
                /** Yes: Take the default one: **/
                locale = getLocale();
            } else {
                
                /** No: Take the override one: **/
                locale = defaultLocale;
            }
            
            // A stored descriptor takes precedence. The resolver is used only when none is stored,
            // and must then be non-null.
            ResDesc resDesc = getResDesc();
            if (resDesc == null) {            	
                resDesc = resourceKeyResolver.resolve(getResourceKey());
            	if (resDesc == null) {
            		// An unresolvable key returns null without being recorded as unmappable.
            		return null;
            	}
            }
            
            final ResourceManager resourceManager = ResourceManager.getInstance();
            
            // The locale argument overrides the stored one. If both are null, ResourceManager uses
            // the JVM default, and a miss here is recorded in the monitor.
            strMessage = resourceManager.getString(resDesc,
                    getResourceKey(),
                    locale,
                    getResourceParameters()
            );
        }
        return strMessage;
    }

    /**
     * Gets the resource descriptor.
     *
     * @return <code>ResDesc</code>; may be null.
     */
    protected ResDesc getResDesc() {
        return m_resDesc;
    }

    /**
     * Gets the string resource key.
     *
     * @return The string; perhaps be null.
     */
    protected String getResourceKey() {
        return m_strResourceKey;
    }
    
    /**
     * Returns the postfix of the resource key, if the resource key is defined.
     * 
     * @return The resource key postifx; may be null.
     */
    public String getResourceKeyPostfix() {
    	
    	if (StringUtil.isDefined(getResourceKey()) && (null != getResDesc())) {
            // Uses the descriptor when the key is defined and a descriptor is set.
            return getResDesc().getTagPostfix(getResourceKey());
    	}
    	
    	return null;
    }

    /**
     * Gets the string resource parameters.
     *
     * @return The optional localization parameters; may be null.
     */
    protected String[] getResourceParameters() {
        return m_alResourceParameters;
    }

    /**
     * Gets the locale for this instance.
     *
     * @return The <code>Locale</code>; may be undefined.
     */
    protected Locale getLocale() {
        return m_locale;
    }

    /**
     * Gets a text string describing what this is.
     * The format is outside the contract and will change.
     *
     * @return The string; never null.
     */
    @Override
	public final String toString(
    ) {

        // Same as toString(0).
        return toString(0);
    }

    /**
     * Gets a text string describing the entity specified
     * by the parameters. The format is outside the contract
     * and will change.
     *
     * @param sbSrc The string buffer for output; must not be null.
     * @param iIndentLevel The indentation level.
     *
     * @return The string buffer with results; never null.
     */
    @Override
	public StringBuilder buildString(
        StringBuilder sbSrc, int iIndentLevel
    ) {

        // Writes the class name first, with the fields following one indent level deeper.
        StringUtil.toStringSimpleClass(sbSrc, this, iIndentLevel);

        StringUtil.toString(sbSrc, this.getResDesc(), iIndentLevel+1);

        StringUtil.toString(
        		sbSrc,
        		"Resource Key",
        		this.getResourceKey(),
        		iIndentLevel+1
        );

        /** Write the locale: **/
        StringUtil.toString(
            sbSrc,
            "Locale",
            this.getLocale(),
            iIndentLevel+1
        );

        /** For each parameter: **/
        if (!ArrayUtil.isEmpty(this.getResourceParameters())) {
        	String[] astrParams = this.getResourceParameters();
	
	        for (String strParam : astrParams) {
		        /** Write the resource parameters: **/
		        StringUtil.toString(
		            sbSrc,
		            "Resource Parameter",
		            strParam,
		            iIndentLevel+1
		        );
	        }
        }
        return sbSrc;
    }

    /**
     * Gets a text string describing what this is.
     * The format is outside the contract and will change.
     *
     * @param iIndentLevel The indentation level.
     * @return The string; never null.
     */
    public final String toString(
        final int iIndentLevel
    ) {

        // Same output as toText, built in a fresh buffer.
        return buildString(new StringBuilder(), iIndentLevel).toString();
    }

    /**
     * Converts the object into XML.
     *
     * @param xmlContainer The present container for the resource string (M).
     * @return The container for the string added to the specified container (M).
     */
    public Element toXML(
    		Element xmlContainer
    ) {

        /** The new element for the string: **/
        Element xmlString =
        	XMLUtil.appendChildNS(
            xmlContainer,
            Namespace.NULL,
            LOCALIZABLEMESSAGE_ELEMENT
        );

        // A null locale writes no locale attributes, and the XML constructor reads that back as a
        // null locale.
        if (null != getLocale()) {
            String strLanguage = getLocale().getLanguage();
            String strCountry = getLocale().getCountry();
            String strVariant = getLocale().getVariant();

            /** Write the elements out if defined: **/
            if (StringUtil.isDefined(strLanguage)) {
                // Empty parts are skipped, so Locale("en") writes only ll.
                XMLUtil.setAttributeNS(
                    xmlString,
                    Namespace.NULL,
                    LOCALELANGUAGE_ATTRIBUTE,
                    strLanguage
                );
            }

            if (StringUtil.isDefined(strCountry)) {
                XMLUtil.setAttributeNS(
                    xmlString,
                    Namespace.NULL,
                    LOCALECOUNTRY_ATTRIBUTE,
                    strCountry
                );
            }

            // Written even without a country, but the XML constructor then drops the variant.
            if (StringUtil.isDefined(strVariant)) {
                XMLUtil.setAttributeNS(
                    xmlString,
                    Namespace.NULL,
                    LOCALEVARIANT_ATTRIBUTE,
                    strVariant
                );
            }
        }

        /** Write the resource key: **/
        if (StringUtil.isDefined(getResourceKey())) {
            XMLUtil.setAttributeNS(
                xmlString,
                Namespace.NULL,
                RESOURCEKEY_ATTRIBUTE,
                getResourceKey()
            );
        }
    	
        /** For each parameter: **/
        if (!ArrayUtil.isEmpty(getResourceParameters())) {
            // rpc is written only for a non-empty array. A null or empty array both read back as a
            // zero-length array.
            XMLUtil.setAttributeNS(
                xmlString,
                Namespace.NULL,
                RESOURCEPARAMETERCOUNT_ATTRIBUTE,
                getResourceParameters().length
            );
            // The o attribute equals the array index, which is how the reader restores positions.
            int iIdx = 0;
            for (String strParam : getResourceParameters()) {
    	        /** Add a resource parameter element to the string element: **/
    	        Element xmlParameter =
    	        	XMLUtil.appendChildNS(
    	            xmlString,
    	            Namespace.NULL,
    	            RESOURCEPARAMETER_ELEMENT
    	        );
    	
    	        /** Write the order to the element: **/
    	        XMLUtil.setAttributeNS(
    	            xmlParameter,
    	            Namespace.NULL,
    	            ORDER_ATTRIBUTE,
    	            iIdx
    	        );
    	
    	        // A null parameter is written as empty text and reads back as "", not null.
    	        if (null == strParam) {
    	            strParam = "";
    	        }
    	
    	        /** Write the param: **/
    	        XMLUtil.setText(
    	    		xmlParameter,
    	    		Base64Util.encode(StringUtil.toUTF8Bytes(strParam))
    	        );
    	        iIdx++;
            }
        }
        // Returns the container, not the new LOCM element.
        return xmlContainer;
    }

    /**
     * Converts the object into XML.
     *
     * @param xmlSerializer XML serializer; must not be null (M).
     *
     * @throws XMLStreamException Thrown in case of XML anomaly.
     */
    @Override
    public void toXml(
    		XMLStreamWriter xmlSerializer
    ) throws XMLStreamException {

    	/** The new element for the string: **/
    	XMLUtil.startElementNS(
    	    xmlSerializer,
    	    Namespace.NULL,
    	    LOCALIZABLEMESSAGE_ELEMENT
    	);

        // Unlike toXML, all three attributes are written whenever a locale is set, empty parts
        // included. Locale getters return "" rather than null, and the reader accepts "".
        if (getLocale() != null) {
            String strLanguage = getLocale().getLanguage();
            String strCountry = getLocale().getCountry();
            String strVariant = getLocale().getVariant();

            /** Write the locale elements out: **/
            XMLUtil.setAttributeNS(
                xmlSerializer,
                Namespace.NULL,
                LOCALELANGUAGE_ATTRIBUTE,
                strLanguage
            );

            XMLUtil.setAttributeNS(
                xmlSerializer,
                Namespace.NULL,
                LOCALECOUNTRY_ATTRIBUTE,
                strCountry
            );

            XMLUtil.setAttributeNS(
                xmlSerializer,
                Namespace.NULL,
                LOCALEVARIANT_ATTRIBUTE,
                strVariant
            );
        }

        /** Write the resource key: **/
        if (StringUtil.isDefined(getResourceKey())) {
            XMLUtil.setAttributeNS(
                xmlSerializer,
                Namespace.NULL,
                RESOURCEKEY_ATTRIBUTE,
                getResourceKey()
            );
        }
    	
        /** For each parameter: **/
        if (!ArrayUtil.isEmpty(getResourceParameters())) {
            // Attributes must be written before the first child element is started, so this must
            // stay ahead of the RP loop.
            XMLUtil.setAttributeNS(
                xmlSerializer,
                Namespace.NULL,
                RESOURCEPARAMETERCOUNT_ATTRIBUTE,
                getResourceParameters().length
            );
            // The o attribute equals the array index, which is how the reader restores positions.
            int iIdx = 0;
            for (String strParam : getResourceParameters()) {
    	        /** Add a resource parameter element to the string element: **/
                XMLUtil.startElementNS(
    	            xmlSerializer,
    	            Namespace.NULL,
    	            RESOURCEPARAMETER_ELEMENT
    	        );
    	
    	        /** Write the order to the element: **/
    	        XMLUtil.setAttributeNS(
    	            xmlSerializer,
    	            Namespace.NULL,
    	            ORDER_ATTRIBUTE,
    	            iIdx
    	        );
    	
    	        // A null parameter is written as empty text and reads back as "", not null.
    	        if (null == strParam) {
    	            strParam = "";
    	        }
    	
    	        /** Write the param: **/
    	        XMLUtil.setText(
    	    		xmlSerializer,
    	    		Base64Util.encode(StringUtil.toUTF8Bytes(strParam))
    	        );
    	        // Each RP element is closed before the next one starts.
    	        XMLUtil.endElementNS(
    		            xmlSerializer
    		        );
    	        iIdx++;
            }
        }
        // Closes the LOCM element opened at the start.
        XMLUtil.endElementNS(
	            xmlSerializer
	        );
    }
    
    /**
     * Converts the object into JSON.
     *
     * @param handler JSON handler; must not be null (M).
     * 
     * @throws IOException Should not occur.
     */
    @Override
    public void toJson(
    		JSONHandler handler
    ) throws IOException {

        /** The new value for the string: **/
    	handler.
    	startObject(
        );

        if (getLocale() != null) {

        	// In JSON the locale is a nested object named "locale", not flat attributes as in XML.
        	handler.
        	name("locale").
        	startObject(
        	);

            // Locale getters return "" rather than null, so in practice all three fields are
            // always written.
            if (getLocale().getLanguage() != null) {
                handler.
                name(LOCALELANGUAGE_ATTRIBUTE).
                stringValue(getLocale().getLanguage());
            }

            if (getLocale().getCountry() != null) {
                handler.
                name(LOCALECOUNTRY_ATTRIBUTE).
                stringValue(getLocale().getCountry());
            }

            if (getLocale().getVariant() != null) {
                handler.
                name(LOCALEVARIANT_ATTRIBUTE).
                stringValue(getLocale().getVariant());
            }
            
            handler.
            endObject(
            );
        }

        /** Write the resource key: **/
        if (StringUtil.isDefined(getResourceKey())) {
            handler.
            name(RESOURCEKEY_ATTRIBUTE).
            stringValue(getResourceKey());
        }
    	
        /** For each parameter: **/
        if (!ArrayUtil.isEmpty(getResourceParameters())) {

        	// Parameters form an array named "RP" whose position gives the order. No count field
        	// is written.
        	handler.
        	name(RESOURCEPARAMETER_ELEMENT).
        	startArray(
        	);
        	
            for (String strParam : getResourceParameters()) {
    	        // Here a null parameter becomes JSON null, whereas the XML forms write "".
    	        if (null != strParam) {
    	        	handler.
    	            stringValue(Base64Util.encode(StringUtil.toUTF8Bytes(strParam)));
    	        } else {
                    handler.
                    nullValue(
                );
    	        }
            }
            
            handler.
            endArray(
            );
        }

        handler.
        endObject(
        );
    }

    /**
     * Gets a text string describing the entity.
     * The format is outside the contract and will change.
     *
     * @return The string; never null.
     */
    @Override
    public String toText(
    ) {

        // Same as toText(0).
        return toText(0);
    }

    /**
     * Gets a text string describing the entity.
     * The format is outside the contract and will change.
     *
     * @param iIndentLevel The indent level; must not be negative.
     *
     * @return The string; never null.
     */
    public String toText(
        final int iIndentLevel
    ) {

        // Starts at 512 characters; the buffer grows as needed.
        return buildString(new StringBuilder(512), iIndentLevel).toString();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
        	return true;
        }
        
        if (o instanceof LocalizableMessage) {
        	final LocalizableMessage lm = (LocalizableMessage)o;
        	
        	// The descriptor is compared by identity, and the parameters element by element via
        	// Arrays.deepEquals.
        	return  ((getResDesc() == lm.getResDesc()) &&
        			StringUtil.areReferencesEqual(getResourceKey(), lm.getResourceKey()) &&
        			Arrays.deepEquals(getResourceParameters(), lm.getResourceParameters()) &&
        			ObjectUtil.areReferencesEqual(getLocale(), lm.getLocale()));
        }
        
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
    	// Hashes the same four fields that equals compares.
    	int iSeed = 13;
    	
    	iSeed = HashCodeUtil.hash(iSeed, getResDesc());
    	iSeed = HashCodeUtil.hash(iSeed, getResourceKey());
    	iSeed = HashCodeUtil.hash(iSeed, getResourceParameters());
    	iSeed = HashCodeUtil.hash(iSeed, getLocale());
    	
        return iSeed;
    }
}
