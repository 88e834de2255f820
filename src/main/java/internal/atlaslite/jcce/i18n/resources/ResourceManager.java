package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The {@link ResourceManager} is used to retrieve resource bundle data.
 * <p>
 * Resources are organized in resource groups, identified by the group ID of
 * the resource descriptor ({@link ResDesc}). A resource group is created on
 * demand the first time a string of that group is requested.</p>
 * <p>
 * For each lookup the locale types of the descriptor are tried in order, and
 * the first resource string found is returned. Keys that cannot be mapped are
 * recorded in the resource monitor.</p>
 */
public class ResourceManager {

	/**
	 * Lookup order for descriptors that use this list: the requested locale, then its language
	 * alone, then the JVM default, then US English, then plain English. getString tries the types
	 * in exactly this order, so reordering the array changes which translation wins.
	 */
	private static final Collection<? extends ResLocaleType>
    STANDARD_LOCALE_TYPE =
    	CollectionUtil.finalCollection(
    			new ResLocaleType[] {
    				ResLocaleType.SPECIFIED,
    				ResLocaleType.SPECIFIED_LANGUAGE_ONLY,
    				ResLocaleType.SYSTEM_DEFAULT,
    				new ResLocaleType(Locale.US),
    				new ResLocaleType(Locale.ENGLISH)
    			}
    	);


    /**
     * Only one instance of the <code>ResourceManager</code> is used.
     */
    private static ResourceManager m_instance;

    /**
     * The map of resource groups, keyed by resource group ID.
     */
    private final Map<String, ResourceGroup> m_hmResourceGroups;

    /**
     * The monitor that collects statistics.
     */
    private final ResourceMonitor m_resourceMonitor;

    /**
     * Index for the key prefix in a split string key.
     */
    private static final int KEYPART_PREFIX_IDX = 0;

    /**
     * Index for the non-unique part in a split string key.
     */
    private static final int KEYPART_NONUNIQUEKEY_IDX = 1;

    /**
     * The resource group ID key seperator.
     */
    private static final String RESOURCE_GROUP_ID_SEPERATOR = ":";

    /**
     * Returns the instance.
     *
     * @return The <code>ResourceManager</code>; never null.
     */
    public static synchronized ResourceManager getInstance() {
        // Created on the first call; every later call returns that same instance.
        if (null == m_instance) {
            m_instance = new ResourceManager();
        }

        return m_instance;
    }

    /**
     * The default Constructor. Use the <code>getInstance()</code>.
     */
    private ResourceManager() {
        // Groups are added on demand by getString and removed only by unload.
        m_hmResourceGroups = new HashMap<String, ResourceGroup>();
        // The monitor lives as long as the manager. Unloading a group does not clear its recorded
        // unmappable keys or bundle loads.
        m_resourceMonitor = new ResourceMonitor();
    }

    /**
     * Erases the resource group.
     *
     * @param strResourceGroupId The resource group ID; may be null.
     */
    public synchronized void unload(String strResourceGroupId) {
        // The next getString for this ID creates a fresh ResourceGroup. Monitor records for the
        // group are left untouched, and an absent ID changes nothing.
        m_hmResourceGroups.remove(strResourceGroupId);

    }

    /**
     * Returns the collection of standard locale type.
     *
     * @return The collection.
     */
    public static Collection<? extends ResLocaleType>
    getStandardLocaleType() {
        // Returns the shared collection itself, not a copy.
        return STANDARD_LOCALE_TYPE;
    }

    /**
     * Returns the resource string with the default locale.
     *
     * @param resourceKeyResolver The resource key resolver; must not be null.
     * @param strResourceKey The resource key; may be null.
     *
     * @return The string; may be null.
     */
    public String getString(
    		IResourceKeyResolver resourceKeyResolver,
            String strResourceKey
    ) {
        // The (Locale) cast selects the locale overload rather than the String... one, since a
        // bare null would be ambiguous. The descriptor overload later turns the null into
        // Locale.getDefault().
        return getString(resourceKeyResolver, strResourceKey, (Locale) null);
    }

    /**
     * Returns the resource string with the given locale.
     *
     * @param resourceKeyResolver The resource key resolver; must not be null.
     * @param strResourceKey The resource key; may be null.
     * @param locale The <code>Locale</code> to use.
     *
     * @return The string; may be null.
     */
    public String getString(
    		IResourceKeyResolver resourceKeyResolver,
            String strResourceKey,
            Locale locale
    ) {
        // The (String[]) cast passes a null array, not an array holding one null element.
        return getString(resourceKeyResolver, strResourceKey, locale, (String[]) null);
    }

    /**
     * Returns the string with the given string resource arguments
     * and the default <code>Locale</code>.
     *
     * @param resourceKeyResolver The resource key resolver; must not be null.
     * @param strResourceKey The resource key; may be null.
     * @param astrArguments The optional String resource arguments; may be null.
     *
     * @return The string; may be null.
     */
    public String getString(
    		IResourceKeyResolver resourceKeyResolver,
            String strResourceKey,
            String... astrArguments
    ) {
        // The default locale is read here, at call time, not when the message was built.
        return getString(resourceKeyResolver, strResourceKey, Locale.getDefault(), astrArguments);
    }

    /**
     * Returns the string with the given string resource arguments
     * and <code>Locale</code>.
     *
     * @param resourceKeyResolver The resource key resolver; must not be null.
     * @param strResourceKey The resource key; may be null.
     * @param locale The locale to use.
     * @param astrArguments The optional String resource arguments; may be null.
     *
     * @return The string; may be null.
     */
    public String getString(
    		IResourceKeyResolver resourceKeyResolver,
            String strResourceKey,
            Locale locale,
            String... astrArguments
    ) {
        // The resolver must not be null. A key it cannot resolve returns null here without being
        // recorded in the monitor, unlike a miss on the descriptor path.
        final ResDesc resourceDescriptor = resourceKeyResolver.resolve(strResourceKey);
        if (null != resourceDescriptor) {
            return getString(resourceDescriptor, strResourceKey, locale, astrArguments);
        }

        return null;
    }

    /**
     * Returns the resource string with the default locale.
     *
     * @param descriptor The descriptor; must not be null.
     * @param strResourceKey The resource key (if unmappable, must be still provided); may be null.
     *
     * @return The string; may be null.
     */
    public String getString(
    		ResDesc descriptor,
            String strResourceKey
    ) {
        // Same as the locale overload with Locale.getDefault() and no arguments.
        return getString(descriptor, strResourceKey, Locale.getDefault(), (String[]) null);
    }

    /**
     * Returns the resource string with the given locale.
     *
     * @param descriptor The descriptor; must not be null.
     * @param strResourceKey The resource key (if unmappable, must be still provided); may be null.
     * @param locale The <code>Locale</code> to use.
     *
     * @return The string; may be null.
     */
    public String getString(
    		ResDesc descriptor,
            String strResourceKey,
            Locale locale
    ) {
        return getString(descriptor, strResourceKey, locale, (String[]) null);
    }

    /**
     * Returns the string with the given string resource arguments
     * and the default <code>Locale</code>.
     *
     * @param descriptor The descriptor; must not be null.
     * @param strResourceKey The resource key (if unmappable, must be still provided); may be null.
     * @param astrArguments The optional String resource arguments; may be null.
     *
     * @return The string; may be null.
     */
    public String getString(
    		ResDesc descriptor,
            String strResourceKey,
            String... astrArguments
    ) {
        return getString(descriptor, strResourceKey, Locale.getDefault(), astrArguments);
    }

    /**
     * Returns the string with the given string resource arguments
     * and <code>Locale</code>.
     *
     * @param descriptor The descriptor; must not be null.
     * @param strResourceKey The resource key (if unmappable, must be still provided); may be null.
     * @param locale The locale to use;  may be null.
     * @param astrArguments The optional String resource arguments; may be null.
     *
     * @return The string; may be null.
     */
    public String getString(
    		ResDesc descriptor,
            String strResourceKey,
            Locale locale,
            String... astrArguments
    ) {
        // An EmptyResDesc creates no group, but the key is still recorded as unmappable under the
        // descriptor's group ID, so it shows up in getUnmappableResourceKeys.
        if (descriptor instanceof EmptyResDesc) {
        	// Can not proceed with an empty descriptor.
        	m_resourceMonitor.putUnmappableResourceKey(descriptor.getGroupId(), strResourceKey);
            return null;
        }

        // Take default locale if none was specified:
        if (null == locale) {
        	// A null locale means the JVM default at the time of the lookup.
        	locale = Locale.getDefault();
        }

        // Get the resource group for the given descriptor:
        ResourceGroup resourceGroup;
        synchronized (this) {
            resourceGroup = m_hmResourceGroups.get(descriptor.getGroupId());

            // Create the resource group on demand:
            if (null == resourceGroup) {
                // A group is created once per group ID and reused by every later lookup with that ID
                // until unload removes it.
                resourceGroup = new ResourceGroup(descriptor.getGroupId());
                m_hmResourceGroups.put(descriptor.getGroupId(), resourceGroup);
            }
        }

        // Try each locale type of the descriptor in order, with the full key and then its postfix:
        Locale localeActual = null;
        // Computed once, since it depends only on the key. At each locale type the full key is
        // tried first and this postfix second.
        String strResourceKeyNonUnique = descriptor.getTagPostfix(strResourceKey);
        // Locale types form the outer loop and key forms the inner one. For example, with types A
        // then B the order is full key in A, postfix in A, full key in B, postfix in B. A postfix
        // hit in an earlier type therefore beats a full-key hit in a later type.
        for (ResLocaleType localeType : descriptor.getLocaleTypes()) {
        	if (localeType == ResLocaleType.SPECIFIED) {
        		// A type matching none of these branches keeps the locale from the previous pass,
        		// or null on the first pass.
        		localeActual = locale;
        	} else if (localeType == ResLocaleType.SPECIFIED_LANGUAGE_ONLY) {
        		// Drops country and variant: de_CH becomes de.
        		localeActual = new Locale(locale.getLanguage());
        	} else if (localeType == ResLocaleType.SYSTEM_DEFAULT) {
        		localeActual = Locale.getDefault();
        	} else if (localeType == ResLocaleType.NO_LOCALE) {
        		// The group receives a null locale for this type.
        		localeActual = null;
        	} else if (localeType.isFixedLocale()) {
        		// Covers fixed types such as the Locale.US and Locale.ENGLISH entries of the
        		// standard list.
        		localeActual = localeType.getFixedLocale();
        	}

	        // The monitor and the arguments are passed through unchanged on both tries.
	        String strResource = resourceGroup.getString(
	                m_resourceMonitor,
	                descriptor,
	                strResourceKey,
	                localeActual,
	                astrArguments
	        );

	        if (strResource == null) {
                strResource = resourceGroup.getString(
                        m_resourceMonitor,
                        descriptor,
                        strResourceKeyNonUnique,
                        localeActual,
                        astrArguments
                );
	        }

	        // The first non-null result wins, and an empty string counts as found.
	        if (null != strResource) {
	            return strResource;
	        }
        }

        /**
         * Key not found: Record the key in the monitor.
         */
        m_resourceMonitor.putUnmappableResourceKey(descriptor.getGroupId(), strResourceKey);

        // Reached only after every locale type failed with both key forms. The monitor keeps each
        // key once per group, however often it misses.
        return null;
    }

    /**
     * Checks if it exists that the given resource key returns
     * a non-null string with the specified <code>Locale</code>.
     *
     * @param resourceKeyResolver The resource key resolver; must not be null.
     * @param strResourceKey The resource key; may be null.
     * @param locale The locale to use.
     * @param astrArguments The optional string resource arguments; may be null.
     *
     * @return True if exists, else false.
     */
    public boolean existsString(
    		IResourceKeyResolver resourceKeyResolver,
            String strResourceKey,
            Locale locale,
            String... astrArguments
    ) {
    	final ResDesc resourceDescriptor = resourceKeyResolver.resolve(strResourceKey);
    	return null != resourceDescriptor
    			&& existsString(resourceDescriptor, strResourceKey, locale, astrArguments);
    }

    /**
     * Checks if it exists that the given resource key returns
     * a non-null string with the specified <code>Locale</code>.
     *
     * @param descriptor The descriptor; must not be null.
     * @param strResourceKey The resource key (if unmappable, must be still provided); may be null.
     * @param locale The locale to use.
     * @param astrArguments The optional string resource arguments; may be null.
     *
     * @return True if exists, else false.
     */
    public boolean existsString(
    		ResDesc descriptor,
            String strResourceKey,
            Locale locale,
            String... astrArguments
    ) {
    	// This is a full lookup, so a miss is recorded as unmappable and the group is created if
    	// it did not exist yet.
    	return null != getString(
                descriptor,
                strResourceKey,
                locale,
                astrArguments
        );
    }

    /**
     * Splits the resource key into its prefix key and non-unique key
     * at the first dot.
     *
     * @param strResourceKey The string key; may be null.
     * @return The prefix and non unique key part.
     */
    private static String[] getKeyParts(
    		String strResourceKey
    ) {
        // Always two slots, indexed by KEYPART_PREFIX_IDX and KEYPART_NONUNIQUEKEY_IDX, and never
        // left null.
        String[] astrKeyParts = new String[2];

        // A key that StringUtil.isDefined rejects logs a warning and yields two empty parts.
        if (!StringUtil.isDefined(strResourceKey)) {
            SystemLogger.getLogger().logWarning("Invalid resource key: Null or empty string.");
            astrKeyParts[KEYPART_PREFIX_IDX] = "";
            astrKeyParts[KEYPART_NONUNIQUEKEY_IDX] = "";

            return astrKeyParts;
        }

        /** The prefix and non-unique key parts. **/
        String strPrefixKey;
        String strNonUniqueKey;

        // Only the first dot splits: "a.b.c" gives prefix "a" and non-unique part "b.c".
        int iSeperatorIdx = strResourceKey.indexOf(".");

        // With no dot or a leading dot the whole key is the non-unique part: ".x" gives prefix ""
        // and non-unique part ".x".
        if ((-1 == iSeperatorIdx) || (0 == iSeperatorIdx)) {
            SystemLogger.getLogger().logWarning("Invalid resource key: " + strResourceKey + ". No prefix.");
            strPrefixKey = "";
            strNonUniqueKey = strResourceKey;
        } else if (iSeperatorIdx == (strResourceKey.length() - 1)) {
            // A trailing dot leaves the non-unique part empty: "a." gives prefix "a" and
            // non-unique part "".
            SystemLogger.getLogger().logWarning("Invalid resource key: " + strResourceKey + ". No non-unique key.");
            strPrefixKey = strResourceKey.substring(0, iSeperatorIdx);
            strNonUniqueKey = "";
        } else {
            // The normal case, which logs no warning: "menu.file.open" gives "menu" and
            // "file.open".
            strPrefixKey = strResourceKey.substring(0, iSeperatorIdx);
            strNonUniqueKey = strResourceKey.substring(iSeperatorIdx + 1);
        }

        astrKeyParts[KEYPART_PREFIX_IDX] = strPrefixKey;
        astrKeyParts[KEYPART_NONUNIQUEKEY_IDX] = strNonUniqueKey;

        return astrKeyParts;
    }

    /**
     * Gets the prefix part of a full resource key.
     *
     * @param strResourceKey The (full) string resource key; may be null.
     *
     * @return The resource key prefix; never null.
     */
    public static String getKeyPrefix(
    		String strResourceKey
    ) {
        // Never null, because getKeyParts fills both slots on every path.
        return getKeyParts(strResourceKey)[KEYPART_PREFIX_IDX];
    }

    /**
     * Gets the non-unique part of a full resource key.
     *
     * @param strResourceKey The (full) string resource key; may be null.
     *
     * @return The non-unique key; never null.
     */
    public static String getNonUniqueKey(
    		String strResourceKey
    ) {
        // Never null, for the same reason as getKeyPrefix.
        return getKeyParts(strResourceKey)[KEYPART_NONUNIQUEKEY_IDX];
    }

    /**
     * Builds the resource string group ID with the composite elements,
     * where the seperator character is
     * {@value #RESOURCE_GROUP_ID_SEPERATOR}.
     *
     * @param language The first element; must not be null.
     * @param country The second element; may be null.
     * @param variant The optional third element; may be null.
     *
     * @return The composite string; never null.
     */
    public static String buildResourceGroupId(
        String language,
        String country,
        String variant
    ) {
        // new StringBuilder(String) throws on a null language. A null country is appended as the
        // text "null", giving "en:null".
        StringBuilder buf = new StringBuilder(language)
        .append(RESOURCE_GROUP_ID_SEPERATOR)
        .append(country);

        /** Do not append the variant if it is undefined: **/
        if (StringUtil.isDefined(variant)) {
            // "en", "US", "POSIX" gives "en:US:POSIX". With an undefined variant the result is
            // "en:US", the same as the two-argument form.
            buf.append(RESOURCE_GROUP_ID_SEPERATOR)
            .append(variant);
        }

        return buf.toString();
    }

    /**
     * Builds the resource string group ID with the composite elements,
     * where the seperator character is
     * {@value #RESOURCE_GROUP_ID_SEPERATOR}.
     *
     * @param language The first element; must not be null.
     * @param country The second element; may be null.
     *
     * @return The composite string; never null.
     */
    public static String buildResourceGroupId(
        String language,
        String country
    ) {

        // Same result as the three-argument form with an undefined variant.
        return new StringBuilder(language)
            .append(RESOURCE_GROUP_ID_SEPERATOR)
            .append(country)
            .toString();
    }

    /**
     * Gets a text string describing what this does.
     * The format is outside the contract and will change.
     *
     * @param iIndentLevel The indentation level.
     * @return The string; never null.
     */
    public String toString(
        int iIndentLevel
    ) {

         // Starts at 256 characters; the buffer grows as needed.
         StringBuffer sbBuf = new StringBuffer(256);

         sbBuf.append(StringUtil.getSpaces(iIndentLevel) +
         							"Resource Manager:\n");

         // Groups appear in HashMap order, which is unspecified.
         for (String strResourceGroupId : m_hmResourceGroups.keySet()) {
             ResourceGroup resourceGroup = m_hmResourceGroups.get(strResourceGroupId);
             // Each group is indented one level deeper than the header.
             sbBuf.append(resourceGroup.toString(iIndentLevel + 1));
         }

         return sbBuf.toString();
    }

    /**
     * Returns a unmodifiable list of unmappable resource keys.
     *
     * @param strResourceGroupId The resource group ID required; may be null.
     *
     * @return The list; never null.
     */
    public Collection<String> getUnmappableResourceKeys(
            String strResourceGroupId
    ) {
        // Returns an empty list for an undefined or unknown group ID.
        return m_resourceMonitor.getUnmappableResourceKeys(strResourceGroupId);
    }

    /**
     * Resets the list of unmappable resource keys for a resource group.
     *
     * @param strResourceGroupId The resource group ID required; may be null.
     */
    public void resetUnmappableResourceKeys(
            String strResourceGroupId
    ) {
        // Clears only the monitor's record; the loaded group itself is kept.
        m_resourceMonitor.resetUnmappableResourceKeys(strResourceGroupId);
    }

    /**
     * Gets the unmodifiable collection of recorded bundle loads of a resource group.
     * This is a diagnostic tool.
     *
     * @param strResourceGroupId The resource group ID required; may be null.
     *
     * @return The collection; never null.
     */
    public Collection<ResourceMonitorBundleLoad> getBundleLoads(
            String strResourceGroupId
    ) {
        // Returns an empty list for an undefined or unknown group ID.
        return m_resourceMonitor.getBundleLoads(strResourceGroupId);
    }

    /**
     * Resets the collection of bundle loads.
     *
     * @param strResourceGroupId The resource group ID required; may be null.
     */
    public void resetBundleLoads(
            String strResourceGroupId
    ) {
        // Clears only the recorded loads; the group itself stays loaded.
        m_resourceMonitor.resetBundleLoads(strResourceGroupId);
    }

    /**
     * Returns the loaded resources of a resource group.
     * @param strResourceGroupId The resource group ID required; may be null.
     *
     * @return The collection; never null.
     */
    public Collection<String> getLoadedResources(
    		String strResourceGroupId
    ) {
        /** The resourcegroup for the group ID: **/
        ResourceGroup resourceGroup = m_hmResourceGroups.get(strResourceGroupId);

        // Check if the group exists:
        if (null != resourceGroup) {
        	// Only groups already created by getString have loaded resources.
        	return resourceGroup.getLoadedResources();
        }

        // An unknown or unloaded group yields the immutable empty list, never null.
        return Collections.emptyList();
    }

    /**
     * Returns the resources of a resource group that could not be loaded.
     * This is a diagnostic tool.
     * @param strResourceGroupId The resource group ID required; may be null.
     *
     * @return The collection; never null.
     */
    public Collection<String> getUnloadableResources(
    		String strResourceGroupId
    ) {
        /** The resourcegroup for the group ID: **/
        ResourceGroup resourceGroup = m_hmResourceGroups.get(strResourceGroupId);

        // Check if the group exists:
        if (null != resourceGroup) {
        	// Delegates to the group; as with loaded resources, only existing groups report
        	// anything.
        	return resourceGroup.getUnloadableResources();
        }

        // An unknown or unloaded group yields the immutable empty list, never null.
        return Collections.emptyList();
    }

}
