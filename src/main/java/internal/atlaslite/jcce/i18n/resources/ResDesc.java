package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Abstraction of the IdP Resources Class to support diferent resources
 */
public abstract class ResDesc implements HasBuildString
{
    public static final String
        PREFIX_SEPERATOR = ".";

    public static final long
        THIRD_PARTY_AVAILABLE_BEGIN = 50000,
        
        THIRD_PARTY_AVAILABLE_END = 59999;

    /*
     * Resource Descriptor pattern strings
     */
    public static final String
        SUBORDINATE_SEPERATOR = "S",
        AMPOUNDID_IDP_PATTERN = "#0010####",
        AMPOUNDID_IDP_SUBORDINATE_PATTERN = AMPOUNDID_IDP_PATTERN + SUBORDINATE_SEPERATOR + "##";

    /*
     * Resource Severities
     */
    public static final String
        SEVERITY_SEVERE = "1",
        SEVERITY_ERROR  = "2",
        SEVERITY_WARN   = "3",
        SEVERITY_CONFIG = "4",
        SEVERITY_INFO   = "5",
        SEVERITY_DEBUG  = "6",
        SEVERITY_INTERNAL = "9";

    private final String
        m_strTagPrefix,
        m_strGroupId;

    /**
     * Insertion order is the lookup priority, with the first entry highest. The set drops
     * duplicates by equality.
     */
    private final Collection<ResBundleDesc>
            m_lBaseBundleDescriptors;
    
    /**
     * Never null or empty once constructed; it defaults to a single SPECIFIED entry.
     */
    private final Collection<ResLocaleType>     
            m_lLocaleTypes;                      

    /**
     *
     * @param strGroupId The Group Id
     * @param strTagPrefix The tag prefix used in the resource descriptors to identify these resources.
     * @param BundleDescriptors The descriptors for the base resources
     * @exception IllegalArgumentException On missing or empty parameter
     */
    public ResDesc(
        String strGroupId, 
        String strTagPrefix, 
        Collection<? extends ResBundleDesc> BundleDescriptors 
        ) throws IllegalArgumentException
    {
        // A null locale collection falls back to SPECIFIED in the full constructor.
        this(strGroupId, strTagPrefix, BundleDescriptors, (Collection<? extends ResLocaleType>) null);
    }
    
    /**
     *
     * @param strGroupId The Group Id
     * @param strTagPrefix The tag prefix used in the resource descriptors to identify these resources.
     * @param BundleDescriptors The descriptors for the base resources
     * @param localeTypes The locale types, SPECIFIED if null or empty
     * @exception IllegalArgumentException On missing or empty parameter
     */
    public ResDesc(
        String strGroupId, 
        String strTagPrefix, 
        Collection<? extends ResBundleDesc> BundleDescriptors,
        Collection<? extends ResLocaleType> localeTypes
        ) throws IllegalArgumentException
    {
        // Group id and tag prefix must be defined. The bundle collection may be empty but not
        // null.
        if
        (
            (!StringUtil.isDefined(strGroupId))
            ||
            (!StringUtil.isDefined(strTagPrefix))
            ||
            (BundleDescriptors == null)
        )
            throw new IllegalArgumentException("Parameter is null or empty");

        m_strGroupId  = strGroupId;
        m_strTagPrefix = strTagPrefix;
        // Copied into a private set, so later changes to the caller's collection have no effect
        // here and duplicates collapse.
        m_lBaseBundleDescriptors = new LinkedHashSet<> ();
        m_lBaseBundleDescriptors.addAll(BundleDescriptors); // copy them
        
        List<ResLocaleType> lMyLocaleTypes = CollectionUtil.assignArrayListNoNull( localeTypes );
        
        // Tested on the argument, not the copy. An empty or null argument is replaced by an
        // immutable one-element list.
        if( CollectionUtil.isEmpty( localeTypes ) )
        {
            lMyLocaleTypes = Collections.singletonList( ResLocaleType.SPECIFIED );
        }
        
        m_lLocaleTypes = lMyLocaleTypes;
    }

    /**
     * Returns the complete Bundle name of a Descriptor Id in a certain locale
     * @param strDescriptorId The descriptor Id
     * @param strLocale The locale suffix
     * @return The complete bundle name including the resource prefix, locale suffix, and properties extension, nil on wrong descriptor
     */
    public String buildCompleteBundleNameFromDescriptor( String strDescriptorId, String strLocale )
    {
        if ( !StringUtil.isDefined( strDescriptorId ))
            return null;

        ResBundleDesc resourceDescriptor = (ResBundleDesc)
        CollectionUtil.findById( strDescriptorId, getBaseBundleDescriptors() );

        if( resourceDescriptor == null )
            return null;

        // Example: base name "msgs" with locale "de_DE" gives "msgs_de_DE.properties"; an
        // undefined locale gives "msgs.properties".
        StringBuilder strbCompleteBundleName = new StringBuilder( resourceDescriptor.getBaseBundleName() );
        if( StringUtil.isDefined( strLocale ) )
            strbCompleteBundleName.append( "_" ).append( strLocale );

        strbCompleteBundleName.append( ".properties" );
        return strbCompleteBundleName.toString();
    }

    /**
     * Returns the complete Bundle name of a Descriptor Id in a certain locale
     * @param strDescriptorId The descriptor Id
     * @param locale any locale, if it is a valid one for internal use
     * @return The complete bundle name including the resource prefix, locale suffix, and properties extension, nil on wrong descriptor
     */
    public String buildCompleteBundleNameFromDescriptor( String strDescriptorId, Locale locale )
    {
        // Uses Locale.toString, which keeps any variant. So new Locale("de", "DE", "X") yields the
        // suffix "de_DE_X", unlike the static builder below, which stops at "de_DE". The locale
        // must not be null.
        return buildCompleteBundleNameFromDescriptor( strDescriptorId, locale.toString() );
    }

    /**
     * Returns the complete Bundle name of bundle name and locale
     * @param strBaseBundleName The base bundle name
     * @param locale any locale, if any or null, if nonapplicable like for default resources
     * @return The complete bundle name including the resource prefix, locale suffix, and properties extension
     */
    static public String buildCompleteBundleName(String strBaseBundleName, Locale locale)
    {
        // Only language and country are used. Example: Locale.US gives "base_en_US.properties",
        // Locale.FRENCH gives "base_fr.properties", and a null locale gives "base.properties".
        StringBuilder strbCompleteBundleName = new StringBuilder( strBaseBundleName );
        if( null != locale )
        {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if( null != language && language.length() > 0 )
            {
                strbCompleteBundleName.append( "_" ).append( language );
                if( null != country && country.length() > 0 )
                {
                    strbCompleteBundleName.append( "_" ).append( country );
                }
            }
        }
        strbCompleteBundleName.append( ".properties" );
        return strbCompleteBundleName.toString();
    }

    /**
     * Providing the Group Id of these resources
     * @return The Group Id
     */
    public String getGroupId()
    {
        return m_strGroupId;
    }

    /**
     * Providing the Resource Descriptors of the Bundles
     * @return The List of the Descriptors
     */
    public Collection<? extends ResBundleDesc> getBaseBundleDescriptors()
    {
        // A read-only view over the live set, so later add or insert calls show through it.
        return Collections.unmodifiableCollection(m_lBaseBundleDescriptors);
    }

    /**
     * Providing the Locale types of this descriptor.
     * @return An unmodifiable view of the locale types
     */
    public Collection<? extends ResLocaleType> getLocaleTypes() 
    {
        return Collections.unmodifiableCollection(m_lLocaleTypes);
    }
    
    /**
     * Adding a Resource Descriptor
     * @param rdNew The descriptor to add, ignored if null
     */
    public void addBundleDescriptor(ResBundleDesc rdNew )
    {
        if( rdNew != null )
        {
            // Appended at lowest priority. A descriptor already present keeps its place.
            m_lBaseBundleDescriptors.add(rdNew);
        }
    }

    /**
     * Inserting a Resource Descriptor
     * @param descriptor The new top priority descriptor
     */
    public void insertBundleDescriptor(ResBundleDesc descriptor)
    {
        if( descriptor != null )
        {
            // The set is rebuilt so the new descriptor comes first. If it was already present, it
            // moves to the front rather than appearing twice.
            Collection<ResBundleDesc> lUseBundleDescriptors = new LinkedHashSet<> ();
            lUseBundleDescriptors.add(descriptor);
            lUseBundleDescriptors.addAll(getBaseBundleDescriptors());
            // The copy above is complete before the clear. Clearing first would empty the live
            // view being copied.
            m_lBaseBundleDescriptors.clear();
            m_lBaseBundleDescriptors.addAll(lUseBundleDescriptors);
        }
    }

    /**
     * Testing if a Base Bundle Descriptor is the list
     * @param descriptor the Bundle Descriptor to
     * @return is in the list of base Bundles
     */
    public boolean contains( ResBundleDesc descriptor )
    {
        return (descriptor != null) && m_lBaseBundleDescriptors.contains(descriptor);
    }

    /**
     * Providing the Tag Prefix
     * @return The Tag Prefix
     */
    public String getTagPrefix()
    {
        return m_strTagPrefix;
    }

    /**
     * Checking if a particular Tag matches within the bundles
     * @param strTag The Tag from a property
     * @return Is in this format: <TAG PREFIX><PREFIX_SEPERATOR>xxx
     */
    public boolean isTagForThisDescriptor(String strTag)
    {
        // The separator is part of the match: prefix "app" accepts "app.title" but not
        // "application.title".
        if( StringUtil.isDefined(strTag) )
            return strTag.startsWith(getTagPrefix() + PREFIX_SEPERATOR );
        else
            return false;
    }

    /**
     * The tag must not be null. Only the bare prefix is checked, then prefix length plus one
     * character is dropped. With prefix "app", "app.title" gives "title"; a tag not starting with
     * the prefix is returned unchanged.
     */
    public String getTagPostfix(String strCompleteTag)
    {
        if (0 != strCompleteTag.indexOf(getTagPrefix()))
            return strCompleteTag;
        else
            return strCompleteTag.substring(getTagPrefix().length() + PREFIX_SEPERATOR.length());
    }

    /**
     * Build a string in format <PREFIX><PREFIX_SEPERATOR><POSTFIX>
     * @param strPrefix The prefix
     * @param strPostfix The postfix
     * @return The compiled string above
     */
    static protected String makeDescriptor(String strPrefix, String strPostfix)
    {
        // Example: makeDescriptor("app", 7) gives "app.7".
        return strPrefix + PREFIX_SEPERATOR + strPostfix;
    }

    static protected String makeDescriptor( String strPrefix, int iPostFix )
    {
        return makeDescriptor( strPrefix, Integer.toString( iPostFix ) );
    }


    public StringBuilder buildString(StringBuilder toAppend, int indentLevel )
    {
        toAppend.append( StringUtil.getSpaces(indentLevel) ).append( "Resource Descriptor:\n" );
        StringUtil.toString(toAppend, "Class", getClass().getName(), indentLevel + 1 );
        StringUtil.toString(toAppend, "Tag Prefix", getTagPrefix(), indentLevel + 1 );
        StringUtil.toString(toAppend, "Group Id", getGroupId(), indentLevel + 1 );
        
        for( ResBundleDesc rd : getBaseBundleDescriptors() )
        {
            StringUtil.toString(toAppend, rd, indentLevel + 1 );
        }
        StringUtil.toString(toAppend, "Locale Type", getLocaleTypes(), indentLevel + 1 );
        
        return toAppend;
    }

    /**
     * Final, so subclasses change the output only through buildString.
     */
    public final String toString( int indentLevel )
    {
        return buildString( new StringBuilder(256), indentLevel ).toString();
    }

    @Override
    public final String toString()
    {
        return toString(0);
    }
}
