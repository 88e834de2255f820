package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.RuleOneAndOnlyOneAttribute;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class used to represent generic configuration elements referencing a "plugin" that is used to
 * perform a function.
 *
 *
 */
public abstract class ConfigPlugin
    extends ConfigHasNamedValues
    implements ExecutableConfig {

    /**
     * Name used for the attribute representing the Java class of the plugin.
     */
    protected static final String ATTR_JAVA_CLASS = "javaClass";

    /**
     * The alternate name used for the Java class name attribute.
     */
    protected static final String ATTR_JAVA_CLASSNAME = "javaClassName";

    /**
     * The generic error message formatted into the error message when the specified class creates problems.
     */
    protected static final String BAD_CLASS_MSG =
        "{0} {1} the Java classname specified ({2}) resulted in the following error: {3}";

    /**
     * The names that may be used for an attribute representing the class name of the executable.
     */
    private static final String[] CLASS_NAME_ATTRS =
        {
            ATTR_JAVA_CLASS,
            ATTR_JAVA_CLASSNAME
        };


    /**
     * Read from javaClass or javaClassName and written back under getPreferredJavaClassnameAttr.
     */
    private final String m_strJavaClass;
    /**
     * A plugin counts as enabled unless it is set otherwise.
     */
    private boolean m_enabled = true;

    /**
     * Constructor
     *
     * @param szName   the tag name
     * @param szLocalName the local name that uniquely identifies the element within the namespace.
     * @param szJavaClass the Java class to assign to the instance.
     * @param szType    the type of the plugin within the namespace.
     * @param n       the namespace to use.
     */
    protected ConfigPlugin
        (final String szName,
         final String szLocalName,
         final String szJavaClass,
         final String szType,
         final Namespace n) {
        // Instances built this way stay enabled until setEnabled is called.
        super(szName, szLocalName, szType, n);
        m_strJavaClass = szJavaClass;
    }

    /**
     * Copy constructor.
     *
     * @param copy the instance to copy
     */
    protected ConfigPlugin (final ConfigPlugin copy) {
        this (null,
              copy);
    }

    /**
     * Copy constructor.
     *
     * @param szName the tag name for the element.
     * @param copy the instance to copy
     */
    protected ConfigPlugin(final String szName, final ConfigPlugin copy) {
        super(szName, copy);
        // The copy takes the source's enabled state rather than the default.
        m_strJavaClass = copy.getJavaClass();
        setEnabled (copy.isEnabled());
    }

    /**
     * Constructor.
     *
     * @param root the XML DOM to represent.
     */
    protected ConfigPlugin (final Element root) {
        this (root,
              null);
    }

    /**
     * Constructor.
     *
     * @param root the XML DOM to represent.
     * @param preExisting optional properties to add as named values.
     */
    protected ConfigPlugin (final Element root,
                            final Properties preExisting) {
        this (root,
              null,
              null,
              preExisting);
    }

    /**
     * Constructor.
     *
     * @param root the XML DOM to represent.
     * @param szLocalName The optional local name to assign to the instance.
     * @param n the namespace to use.
     * @param preExisting optional properties to add as named values.
     */
    protected ConfigPlugin (final Element root,
                            final String szLocalName,
                            final Namespace n,
                            final Properties preExisting) {
        super (root, szLocalName, n, preExisting);
        m_strJavaClass = getClassNameValue (root);
        // A missing enabled attribute counts as true.
        setEnabled (XMLUtil.getBooleanAttributeNS
                (root,
                 Namespace.NULL,
                 "enabled",
                 true));
    }

    /**
     * Gets the class name used to create the instance.  This is based on either a javaClass or
     * javaClassName attribute present in the XML.
     *
     * @param root the tag containing the element
     *
     * @return the class name value found in the XML.
     */
    protected static String getClassNameValue (final Element root)
    {
        // javaClass is checked before javaClassName. The first non-null attribute value wins, even
        // when it is empty.
        for (final String attr : CLASS_NAME_ATTRS) {
            final String val = XMLUtil.getAttributeNS(root, Namespace.NULL, attr);
            if (val != null)
                return val;
        }

        // Null when neither attribute is present. validate then reports the missing class for an
        // enabled plugin.
        return null;
    }

    /**
     * Attribute definition for the ExecutableImpl java class.
     */
    private static final AttrDefString ATTR_DEF_JAVA_CLASS =
            new AttrDefString (ATTR_JAVA_CLASS, Namespace.NULL, Required.OPTIONAL);

    /**
     * Attribute definition for the Java classname.
     */
    private static final AttrDefString ATTR_DEF_JAVA_CLASSNAME =
            new AttrDefString (ATTR_JAVA_CLASSNAME, Namespace.NULL, Required.OPTIONAL);

    /**
     * Validation rule to verify only one javaClass or javaClassName attribute exists.
     */
    private static final RuleOneAndOnlyOneAttribute RULE_JAVA_CLASS_NAMES =
            new RuleOneAndOnlyOneAttribute
                    (CollectionUtil.finalCollection(new AttrDefString[] {ATTR_DEF_JAVA_CLASS,
                            ATTR_DEF_JAVA_CLASSNAME}));

    /**
     * Attribute definitions.
     */
    private static final Collection <? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(new ValidationItem[] {
                    ATTR_DEF_JAVA_CLASS,
                    ATTR_DEF_JAVA_CLASSNAME,
                    RULE_JAVA_CLASS_NAMES});

    /**
     * Gets the ValidationItem collection used for validation.
     * Override to provide alternative ValidationDefinitions.
     *
     * @param validationItems  a ValidationItem collection to which any validation definitions should be appended.
     *
     * @return the ValidationItem collection containing the definitions.
     */
    @Override
        public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> validationItems) {
        final Collection<ValidationItem> v = super.getValidationItems(validationItems);

        // When the base returns null, nothing is added and null is passed on.
        if(null != v)
            v.addAll(VALIDATION_DEFINITIONS);
        return v;
    }

    /**
    * Validates the configuration.
    *
    * @param res a collection maintaining the concurrent results of validation.
    */
    @Override
    public void validate(final ValidationMessages res) {
        // A disabled plugin is not validated at all. No context is pushed, and the base checks are
        // skipped too.
        if(isEnabled()) {
            try (final ValidationMessages context = res.pushContext(this)) {
                super.validate(context);

                // The error names the preferred attribute even when the XML used javaClassName.
                if(!StringUtil.isDefined(getJavaClass()))
                    context.addError(MessageFormat.format("Missing or empty \"{0}\" attribute.", getPreferredJavaClassnameAttr()));
            }
        }
    }

    /**
     * @see ExecutableConfig#getJavaClass()
     *
     * @return the Java classname.
     */
    @Override
    public String getJavaClass() {
        return m_strJavaClass;
    }

    /**
     * Gets the enabled state for the instance.  This value defaults is assumed to be
     * <em>true</em> if not present.
     *
     * @return the enabled state for the instance.
     */
    @Override
    public boolean isEnabled()
    {
        return m_enabled;
    }

    /**
     * Sets the enabled state.
     *
     * @param bEnabled the enabled state.
     */
    public void setEnabled (final boolean bEnabled)
    {
        m_enabled = bEnabled;
    }

    /**
     * Gets the preferred attribute name used for the Java class name.
     *
     * @return the preferred attribute name used for the Java class name.
     */
    public String getPreferredJavaClassnameAttr() {
        // Subclasses override this to change the attribute name used both in createElement and in
        // the missing-class error.
        return ATTR_JAVA_CLASS;
    }

    /**
     * @see XMLBase#createElement(Document)
     *
     * @param doc the document to use
     *
     * @return the element representing the instance in the provided document.
     */
    @Override
    public Element createElement(final Document doc) {
        final Element e = super.createElement(doc);

        //Ensure the preferred name is used for the Java class attribute.
        XMLUtil.setAttributeNS (e,
                            Namespace.NULL,
                            getPreferredJavaClassnameAttr(),
                            getJavaClass());
        // The Element constructor reads a missing enabled attribute as true, so output and parsing
        // share the same default.
        XMLUtil.setAttributeNS (e,
                                Namespace.NULL,
                                "enabled",
                                isEnabled(),
                                true);
        return e;
    }

    /**
     * Constructs the string buffer containing the description of the instance.
     *
     * @param b      and empty string buffer to use.
     * @param iLevel the indentation level
     *
     * @return the string buffer having the instance description string appended to it.
     */
    @Override
    public StringBuilder buildString (final StringBuilder b, final int iLevel)
    {
        final StringBuilder sb = super.buildString (b, iLevel);
        StringUtil.toString(sb, "Java class", getJavaClass(), iLevel + 1);
        StringUtil.toString(sb, "Enabled", Boolean.valueOf(isEnabled()), iLevel + 1);
        return sb;
    }

    /**
     * Generates a hash value for the instance.
     *
     * @return the hash value for the instance.
     */
    @Override
    public int hashCode()
    {
        // Combines the same fields that equals compares, on top of the base hash.
        return HashCodeUtil.hash(
                HashCodeUtil.hash(
                          super.hashCode(),
                          getJavaClass()),
                isEnabled());
    }

    /**
     * Tests the instances for equality. The instances are considered equal when the base class considers them equal and
     * their enabled states and Java classnames match.
     *
     * @param o the object to test for equality.
     *
     * @return true if the instances are equal, false if not.
     */
    @Override
    public boolean equals (final Object o)
    {
        if (this == o)
            return true;

        // The instanceof test guards the casts below for cases where super.equals accepts other
        // types.
        if (super.equals (o) && o instanceof ConfigPlugin)
            return isEnabled() == ((ConfigPlugin) o).isEnabled() &&
                    StringUtil.areReferencesEqual (
                        getJavaClass(),
                        ((ConfigPlugin) o).getJavaClass());

        return false;
    }

}
