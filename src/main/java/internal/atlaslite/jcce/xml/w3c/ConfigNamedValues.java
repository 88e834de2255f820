package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents a collection of named values such as configuration properties. Several instances of this class are typically
 * retrieved from the configuration by providing the configuration a type ( a single value or wildcard ) to retrieve a specific value.
 *
 * 
 */
public class ConfigNamedValues extends XMLBase {

    /**
     * This value only needs changing when a serialized form can no longer be read back by this
     * class.
     */
    public static final long serialVersionUID = 5252009001L;

    /**
     * NamedValues
     */
    private static final String ELEMENT_NAMEDVALUES = "NamedValues";
    /**
     * type
     */
    private static final String TYPE_ATTRIBUTE = "type";

    /**
     * Null means "no type". Constructors taking a type string store any type that
     * StringUtil.isDefined rejects as null. The Element constructor stores the attribute value as
     * read.
     */
    private final String m_strType;
    /** true if the options were automatically created based on the configuration rather than coming from the configuration XML. */
    private final boolean m_autoCreated;
    /**
     * Ordered and may hold several entries with the same name. get and remove act on the first
     * match, while replace drops every match. Every stored entry shares this instance's namespace,
     * because add re-creates entries from other namespaces.
     */
    private final Collection<ConfigNamedValue> m_alNamedValues = new ArrayList<>();

    /**
     * Gets the factory for constructing a ConfigNamedValues instance given a repository namespace.
     *
     * @param n the repository namespace to assign to the factory.
     *
     * @return the ConfigNamedValues factory.
     */
    public static XMLBaseFactory<ConfigNamedValues> getFactory
        (final Namespace n) {
        // Uses the default "NamedValues" tag name.
        return getFactory (ELEMENT_NAMEDVALUES, n);
    }

    /**
     * Gets the factory for constructing a ConfigNamedValues instance given a repository namespace.
     *
     * @param szName the name to assign to the factory.
     * @param n      the repository namespace to assign to the factory.
     *
     * @return the ConfigNamedValues factory.
     */
    public static XMLBaseFactory<ConfigNamedValues> getFactory
        (final String szName,
         final Namespace n) {
        return new XMLBaseFactoryImpl<ConfigNamedValues>
            (n, szName) {
                // Every instance built by this factory comes from XML, so it is never marked auto
                // created.
                public ConfigNamedValues newInstance (final Element e) {
                    return new ConfigNamedValues (e);
                }
            };
    }

    /**
     * Element definition for a NamedValues element where zero or more NamedValues elements may exist.
     */
    public static final ValidationItem ELEMENT_DEF_ZERO_OR_MORE =
        new ElementDefStaticChild
            (getFactory (ELEMENT_NAMEDVALUES,
                                       Namespace.ANY).getQName(),
             Cardinality.ZEROORMORE);


    /**
     * Element definition for the optional NamedValues element.
     */
    public static final ValidationItem ELEMENT_DEF_ZERO_OR_ONE =
        new ElementDefStaticChild
            (getFactory (ELEMENT_NAMEDVALUES,
        Namespace.ANY).getQName(),
                                       Cardinality.ZEROORONE);

    /** Wildcard for a type value. */
    public static final String WILDCARD_TYPE = "*";

    /**
     * Constructor.
     *
     * @param n the repository namespace.
     */
    public ConfigNamedValues (final Namespace n) {
        this (ELEMENT_NAMEDVALUES,
              n);
    }

    /**
     * Constructor.
     *
     * @param szName the element tag name.
     * @param n      the repository namespace.
     */
    public ConfigNamedValues (final String szName,
                              final Namespace n) {
        // Produces an untyped, empty collection that is not auto created.
        this (szName,
              n,
              (String) null,
              (Properties) null);
    }

    /**
     * Constructor.
     *
     * @param n           the repository namespace.
     * @param szName      the type to assign to the instance.
     * @param preExisting optional properties to add as named values.
     */
    public ConfigNamedValues (final Namespace n,
                              final String szName,
                              final Properties preExisting) {
        this (n,
              szName,
              false,
              preExisting);
    }

    /**
     * Constructor.
     *
     * @param szName      the element tag name.
     * @param n           the repository namespace.
     * @param szType      the type of NamedValues represented.
     * @param preExisting optional properties to add as named values.
     */
    public ConfigNamedValues (final String szName,
                              final Namespace n,
                              final String szType,
                              final Properties preExisting) {
        this (szName,
              n,
              szType,
              false, /*not automatically generated*/
              preExisting);
    }

    /**
     * Constructor.
     *
     * @param n             the repository namespace.
     * @param szType        the type of NamedValues represented.
     * @param bAutoCreated  true if the options were automatically created rather than coming from the configuration XML.
     * @param preExisting   optional properties to add as named values.
     */
    public ConfigNamedValues (
            final Namespace n,
            final String szType,
            final boolean bAutoCreated,
            final Properties preExisting)
    {
        this (ELEMENT_NAMEDVALUES,
                n,
                szType,
                bAutoCreated,
                preExisting);
     }

    /**
     * Constructor.
     *
     * @param szName        the element tag name.
     * @param n             the repository namespace.
     * @param szType        the type of NamedValues represented.
     * @param bAutoCreated  true if the options were automatically created rather than coming from the configuration XML.
     * @param preExisting   optional properties to add as named values.
     */
    public ConfigNamedValues (
            final String szName,
            final Namespace n,
            final String szType,
            final boolean bAutoCreated,
            final Properties preExisting)
    {
        super (szName,
                n);

        // A type such as "" is normalized to null, so isType, equals and hashCode treat all
        // undefined types alike.
        m_strType = StringUtil.isDefined(szType) ? szType : null;
        m_autoCreated = bAutoCreated;
        if (null != preExisting) {
            // keySet only holds this Properties object's own keys, not its defaults. Hashtable
            // order is unspecified, so the resulting named values have no defined order.
            for (Object key : preExisting.keySet()) {
                // Non-String keys are skipped. A String key mapped to a non-String value still
                // gets added, but getProperty returns null for it, so the entry's value is null.
                if (key instanceof String) {
                    final String szKey = (String) key;
                    final String szValue = preExisting.getProperty(szKey);
                    add
                        (new ConfigNamedValue
                            (n,
                             szKey,
                             szValue,
                             EncodingType.NONE));
                }
            }
        }
    }

    /**
     * Copy constructor.
     *
     * @param copy the instance to copy.
     */
    public ConfigNamedValues (final ConfigNamedValues copy) {
        // A null namespace means the namespace of the instance being copied is kept.
        this (null,
              copy);
    }

    /**
     * Copy constructor.
     *
     * @param n    the namespace to use if non null and different than that of the ConfigNamedValues instance being copied.
     *             If null the namespace of the instance being copied will be used.
     * @param copy the instance to copy.
     */
    public ConfigNamedValues (final Namespace n,
                              final ConfigNamedValues copy) {
        this (null,
              n,
              copy);
    }

    /**
     * Copy constructor.
     *
     * @param szName the element tag name.
     * @param n      the namespace to use if non null and different than that of the ConfigNamedValues instance being copied.
     *               If null the namespace of the instance being copied will be used.
     * @param copy   the instance to copy.
     */
    public ConfigNamedValues (final String szName,
                              final Namespace n,
                              final ConfigNamedValues copy) {
        super (copy,
                szName,
                null != n ? n : copy.getNamespace());
        // The type is copied as stored, so a copy keeps a null or XML-read type unchanged.
        m_strType = copy.getType();
        m_autoCreated = copy.isAutoCreated();
        final Collection<? extends ConfigNamedValue> nv = copy.getNamedValues();
        // Each entry is copied rather than shared, so later changes to either instance's entries
        // don't affect the other. add re-creates an entry again only when n differs from the
        // source namespace.
        for (final Iterator<? extends ConfigNamedValue> i = nv.iterator();
             i.hasNext(); ) {
            add (new ConfigNamedValue(i.next()));
        }
    }

    /**
     * Constructor used internally by the static getFactory function.
     *
     * @param root the XML DOM to be used to populate the NamedValues instance.
     */
    protected ConfigNamedValues (final Element root) {
        super (root);
        // This is the same no-namespace attribute that createElement writes, so the type survives
        // an XML round trip.
        m_strType = XMLUtil.getAttributeNS (root,
                                             Namespace.NULL,
                                             TYPE_ATTRIBUTE);
        // createElement does not write the auto-created state, so anything rebuilt from XML
        // reports false.
        m_autoCreated = false;
        // Children are parsed with this instance's namespace. setNamedValues then copies each
        // parsed entry once more.
        setNamedValues
            (newList
                (root,
                 ConfigNamedValue.getFactory(getNamespace())));
    }

    /**
     * Gets the optional type describing the values.
     *
     * @return the type of the options.
     */
    public String getType() {
        return m_strType;
    }

    /**
     * Tests if the NamedValues represent the type provided.
     *
     * @param szType the type to test against.
     *
     * @return true if the type of the NamedValues matches the type provided.
     */
    public boolean isType (final String szType) {
        // WILDCARD_TYPE gets no special meaning here; only getNamedValue and removeNamedValue
        // treat "*" as "any type".
        return StringUtil.areReferencesEqual (getType(), szType);
    }

    /**
     * Tests if the NamedValues have been automatically created from the configuration rather than directly provided by the
     * configuration.
     *
     * @return true if the NamedValues have been automatically created from the configuration rather than directly provided by the
     * configuration.
     */
    public boolean isAutoCreated() {
        return m_autoCreated;
    }

    /**
     * Gets the collection of NamedValue instances contained in the options.
     *
     * @return the collection of NamedValue instances contained in the options.
     */
    public Collection<? extends ConfigNamedValue> getNamedValues() {
        // This is a read-only live view. It reflects later add, replace and remove calls, and
        // iterating it while this instance changes fails.
        return Collections.unmodifiableCollection (m_alNamedValues);
    }

    /**
     * Sets the collection of ConfigNamedValue instances provided by the options.
     *
     * @param nv the collection of ConfigNamedValue instances to set to the options.
     */
    public void setNamedValues (final Collection<? extends ConfigNamedValue> nv) {
        // Clearing happens first, so passing null leaves the collection empty.
        m_alNamedValues.clear();
        if (null != nv) {
            for (final Iterator<? extends ConfigNamedValue> i = nv.iterator();
                 i.hasNext(); ) {
                // Entries are always copied into this namespace, so the caller's instances are
                // never stored.
                add (new ConfigNamedValue(getNamespace(), i.next()));
            }
        }
    }

    /**
     * Gets the value for the NamedValue having a name matching that of the name provided.
     *
     * @param szName the name to use as a search key.
     *
     * @return the value for the named value having a name corresponding to that of the name provided. Null will be returned if there is
     * no NamedValue having a matching name.
     */
    public String get (final String szName) {
        // With duplicate names the first entry wins. A match whose value is null returns null, the
        // same as no match.
        for (final ConfigNamedValue nv : getNamedValues())
           if (nv.getName().equals (szName)) {
               return nv.getValue();
           }
        return null;
     }

    /**
     * Gets the value for the named value having a name corresponding to that of the name provided. If no named value has a matching name,
     * the value of the defaultValue is returned instead.
     *
     * @param szName the name to use as a search key.
     * @param szDefaultValue the default value to return if the collection does not contain a named value with a name corresponding to that
     * of the name provided.
     *
     * @return the value for the named value having a name corresponding to that of the name provided. If no named value has a matching
     * name, the value of the defaultValue is returned instead.
     */
    public String get(final String szName, final String szDefaultValue) {
        // A stored entry with a null value also falls back to the default.
        String szValue = get(szName);

        if (null == szValue) {
            szValue = szDefaultValue;
        }

        return szValue;
    }

    /**
     * Removes and returns the value for the NamedValue having a name matching that of the name provided.
     *
     * @param szName the name to use as the search key.
     *
     * @return the value formerly representing the value for the NamedValue having a name corresponding to that of the name provided.
     * Null will be returned if there is no NamedValue having a matching name.
     */
    public String remove (final String szName) {
        String szRemovedValue;
        // Iterates the backing list directly because getNamedValues is unmodifiable. Only the
        // first matching entry is removed, and later duplicates remain.
        for (final Iterator<ConfigNamedValue> i = m_alNamedValues.iterator(); i.hasNext();) {
            final ConfigNamedValue nv = i.next();
            if (nv.getName().equals (szName)) {
                szRemovedValue = nv.getValue();
                i.remove();
                return szRemovedValue;
            }
        }

        return null;
     }

    /**
     * Copies into this instance the named values of the other instance whose names have no defined value here.
     *
     * @param other the instance to merge from.
     */
    public void merge(final ConfigNamedValues other) {
        // Fills in only names whose local value is missing or not defined. replace then drops
        // every local entry of that name and appends the copy at the end. Copies use this
        // instance's namespace.
        for(final ConfigNamedValue value : other.getNamedValues())
            if(!StringUtil.isDefined(get(value.getName())))
                replace(new ConfigNamedValue(
                        getNamespace(), value));
    }

    /**
     * Tests the provided collection of NamedValuess against the provided search keys for a NamedValue having a matching type and
     * containing a NamedValue with a matching name. If a NamedValues having a matching type is found in the collection and that
     * NamedValues has a NamedValue with a corresponding name, the value of that NamedValue is returned.
     *
     * @param col    the collection of NamedValuess to test.
     * @param szType the type of the NamedValues to match. If undefined or WILDCARD_TYPE, only the NamedValue names will be taken
     *               into consideration.
     * @param szName the name of the NamedValue to use as a search key in the NamedValuess.
     */
    public static String getNamedValue(final Collection<? extends ConfigNamedValues> col,
                                       final String szType,
                                       final String szName) {
        // An undefined name returns null at once. The order of col sets precedence: the first
        // matching NamedValues that holds a non-null value wins. An instance whose type is null
        // only matches when szType is undefined or "*".
        if(StringUtil.isDefined(szName) && null != col)
            for(final ConfigNamedValues cnv : col) {
                if(!StringUtil.isDefined(szType) || WILDCARD_TYPE.equals(szType) || szType.equals(cnv.getType())) {
                    final String szValue = cnv.get(szName);
                    if(null != szValue)
                        return szValue;
                }
            }
        return null;
     }

    /**
     * Tests the provided collection of NamedValuess against the provided search keys for a NamedValue having a matching type and containing a
     * NamedValue with a matching name. If a NamedValues having a matching type is found in the collection and that NamedValues has a
     * NamedValue with a corresponding name, the value of that NamedValue is returned and the corresponding NamedValue instance is removed from
     * the collection.
     *
     * @param col the collection of NamedValuess to test.
     * @param szType the type of the NamedValues to use as a search key in the NamedValuess. If null or set to the reserved value of
     * WILDCARD_TYPE, the type is not used as a filter, meaning only the NamedValue names will be taken into consideration.
     * @param szName the name of the NamedValue to use as a search key in the NamedValuess.
     */
    public static String removeNamedValue(final Collection<? extends ConfigNamedValues> col,
                                          final String szType,
                                          final String szName) {
        // Unlike getNamedValue, only a null szType means "any type", so "" matches only an
        // instance whose type is "". szName is only checked for null, not definedness.
        if (null != szName && null != col)
            for (final ConfigNamedValues cnv : col)
                if (null == szType || szType.equals(WILDCARD_TYPE) || (null != cnv.getType() && cnv.getType().equals(szType))) {
                    // A matching entry whose value is null is still removed. The search then
                    // continues into later instances, because null is returned.
                    final String szValue = cnv.remove(szName);
                    if (null != szValue)
                        return szValue;
                }
        return null;
     }

    /**
     * Replaces a previous value with that provided to this NamedValues.
     *
     * @param value the named value with which a previous value instance should be replaced.
     */
    public void replace (final ConfigNamedValue value) {
        // A null value is ignored.
        if (null != value) {
            // Every entry with the same name is removed, so replacing always leaves one entry for
            // that name. That entry is moved to the end of the order.
            for (final Iterator<ConfigNamedValue> i = m_alNamedValues.iterator(); i.hasNext(); ) {
                if ((i.next()).getName().equals (value.getName())) {
                    i.remove();
                }
            }

            add (value);
        }
    }

    /**
     * Appends a NamedValue to the end of the NamedValues.
     *
     * @param nv the NamedValue to append. If its namespace differs from that of this instance, a copy using the namespace of this
     *           instance is appended instead.
     */
    public void add (final ConfigNamedValue nv) {
        if (null != nv) {
            // Keeps every stored entry in this instance's namespace. When the namespaces match,
            // the caller's instance is stored itself, so the caller's later changes to it show up
            // here.
            if (nv.getNamespace().equals(getNamespace())) {
                m_alNamedValues.add (nv);
            } else {
                m_alNamedValues.add (new ConfigNamedValue(getNamespace(), nv));
            }
        }
    }

    /**
     * Convenience method to add a NamedValue
     *
     * @param szKey the key for the value
     * @param szValue the value to add
     */
    public void add(final String szKey, final String szValue) {
        // No duplicate check is made; use replace to overwrite an existing name.
        add(new ConfigNamedValue(getNamespace(), szKey, szValue, EncodingType.NONE));
    }

    /**
     * Test if the NamedValues does not contain named values.
     *
     * @return true if the NamedValues does not contain any NamedValue.
     */
    @Override
    public boolean isEmpty() {
        // Only named values count, so a typed instance with no entries is empty.
        return getNamedValues().isEmpty();
    }

    /**
     * Gets a boolean from the value.
     *
     * @param szName the name of the property containing the value.
     *
     * @return the boolean.
     */
    public boolean getBoolean (final String szName) {
        return StringUtil.parseBoolean (get (szName),
                                         StringUtil.TRUE_POSSIBILITIES);
    }

    /**
     * Gets the ConfigNamedValues as a Properties instance.
     *
     * @return the properties representing the ConfigNamedValues.
     */
    public Properties getAsProperties() {
        final Properties p = new Properties();

        String szValue;

        for (final ConfigNamedValue nv : getNamedValues()) {
            final String szName = nv.getName();

            // Entries whose names are not defined are skipped.
            if (StringUtil.isDefined (szName)) {
                szValue = nv.getValue();

                // Properties is a Hashtable, which rejects null values, so null becomes "".
                if (null == szValue) {
                    szValue = "";
                }

                // With duplicate names the last entry overwrites earlier ones, which is the
                // opposite of get. For example, entries a=1 then a=2 give a=2 here, but get("a")
                // returns "1".
                p.setProperty (szName,
                               szValue);
            }
        }

        return p;
    }

    /**
     * Gets the ConfigNamedValues as a Map.
     *
     * @return the values as a Map.
     */
    public Map<String, String> getAsMap() {
        // Presized from the entry count so filling the map avoids rehashing.
        final Map <String, String> map = new HashMap <>
            (CollectionUtil.getHashInitialCapacity
                (getNamedValues().size()));

        String szValue;

        for (final ConfigNamedValue t : getNamedValues()) {
            final String szName = t.getName();

            if (StringUtil.isDefined (szName)) {
                szValue = t.getValue();

                // Null becomes "" to match getAsProperties, although HashMap would accept null.
                if (null == szValue) {
                    szValue = "";
                }

                // As in getAsProperties, the last duplicate name wins.
                map.put (szName,
                         szValue);
            }
        }

        return map;
   }

   /**
    * Attribute definition for the NamedValues type.
    */
   private static final AttrDefString ATTR_DEF_TYPE =
           new AttrDefString(TYPE_ATTRIBUTE, Namespace.NULL, Required.OPTIONAL);

   /**
    * Element definition for the NamedValue of the NamedValues.
    */
   private static final ElementDefStaticChild ELEMENT_DEF_NAMEDVALUE =
           new ElementDefStaticChild(
                "NamedValue",
                Namespace.ANY, Cardinality.ZEROORMORE);

   /**
    * Attribute & element definitions for NamedValues.
    */
   private static final Collection <? extends ValidationItem> VALIDATION_DEFINITIONS =
       CollectionUtil.finalCollection(new ValidationItem[] {
           ATTR_DEF_TYPE,
           ELEMENT_DEF_NAMEDVALUE});

    /**
     * Gets the ValidationItem collection used for validation.
     * Override to provide alternative ValidationDefinitions.
     *
     * @param items a ValidationItem collection to which any validation definitions should be appended.
     *
     * @return the ValidationItem collection containing the definitions.
     */
    @Override
    public Collection<ValidationItem> getValidationItems(final Collection <ValidationItem> items) {
        final Collection<ValidationItem> col = super.getValidationItems(items);
        // When the base returns null, nothing is added and null is passed on.
        if (null != col) {
            col.addAll(VALIDATION_DEFINITIONS);
        }

        return col;
    }

    @Override
    public Element createElement (final Document doc) {
        final Element e = super.createElement (doc);
        final Namespace namespace = Namespace.NULL;

        // Written in no namespace, which is where the Element constructor reads it back from.
        XMLUtil.setAttributeNS (e,
                                 namespace,
                                 TYPE_ATTRIBUTE,
                                 getType());
        append
            (e,
             getNamedValues());
        return e;
    }

    @Override
    protected void createJson(final JSONHandler j) throws IOException {
        // The auto-created state is not part of the JSON form either.
        JSONUtils.value(j, TYPE_ATTRIBUTE, getType());
        JSONUtils.jsonValues(j, ConfigNamedValue.getFactory(getNamespace()).getLocalName(), getNamedValues());
    }

    /**
     * Constructs a string describing the NamedValues.
     *
     * @param b      the string builder to use to construct the string.
     * @param iLevel the indentation level.
     *
     * @return the string builder containing the string description.
     */
    @Override
    public StringBuilder buildString (final StringBuilder b,
                                      final int iLevel) {
        final StringBuilder sb = super.buildString (b,
                                                          iLevel);
        StringUtil.toString(sb,
                             "Type",
                             getType(),
                             iLevel + 1);
        StringUtil.toString(sb,
                             "Auto created",
                             Boolean.valueOf (isAutoCreated()),
                             iLevel + 1);
        StringUtil.toStringAbbreviated (sb,
                                         getNamedValues(),
                                         iLevel + 1);
        return sb;
    }

    /**
     * Tests the types, auto created states and named values for equality.
     *
     * @param o the object to test
     *
     * @return true if the types, auto created states and named values of the objects are equal.
     */
    @Override
    public boolean equals (final Object o) {
        if (this == o) {
            return true;
        }

        // The cast below relies on super.equals returning false for objects of other classes.
        if (!super.equals(o)) {
            return false;
        }

        final ConfigNamedValues cnv = (ConfigNamedValues) o;
        // Entry order is ignored, so instances filled from Properties in a different order still
        // compare equal.
        return
                StringUtil.areReferencesEqual(
                        getType(),
                        cnv.getType()) &&
                        isAutoCreated() == cnv.isAutoCreated() &&
                        CollectionUtil.equalsIgnoreOrder(
                                getNamedValues(),
                                cnv.getNamedValues());
     }

    /**
     * Generates a hash code for the instance.
     *
     * @return the hash code.
     */
    @Override
    public int hashCode() {
        // Must use the same fields as equals and hash the entries ignoring order. Otherwise equal
        // instances would give different hash codes.
        return HashCodeUtil.hashIgnoreOrder(
                HashCodeUtil.hash(
                    HashCodeUtil.hash(
                        super.hashCode(),
                        getType()),
                isAutoCreated()),
            getNamedValues());
    }

    /**
     * Qualifies the validation context name with the NamedValue type value.
     *
     * @return the type value to qualify the name of the validation context with.
     */
    @Override
    protected String getValidationNameQualifier() {
        // May be null when the instance has no type.
        return getType();
    }

    /**
     * Performs validation on the XML represented by this instance.
     *
     * @param res a collection maintaining the concurrent results of validation.
     */
    @Override
    public void validate(final ValidationMessages res) {
        // The base checks and each named value's checks report into this instance's context. The
        // context is closed when the block ends, even on an exception.
        try (final ValidationMessages context = res.pushContext(this)) {
            super.validate(context);
            // Validate each contained named value within this context
            validate(context, getNamedValues());
        }
    }
}
