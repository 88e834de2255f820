package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.exception.CoreInitializationException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasConstructionMessages;
import internal.atlaslite.jcce.validation.items.AttrDefEnum;
import internal.atlaslite.jcce.validation.items.AttrDefItem;
import internal.atlaslite.jcce.validation.items.AttrDefLong;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Cache file settings for a logging driver, read from and written to XML attributes. The setters
 * replace a non-positive size with its default and a null action with DROP, so after any
 * constructor both sizes are positive and the action is never null.
 */
public class CacheFileHelper implements HasBuildString, CanAppend
{
    // -------------
    // XML ELEMENTS
    // -------------
    
    /** Absolute file system path to the file for event storage */
    public static final String CACHE_FILESYSTEM_PATH_ATTRIBUTE_XML_NAME = "cachePath";
    /** The unique identifier that, if needed, helps compile a unique cache file path */
    public static final String CACHE_FILE_UNIQUEID_ATTRIBUTE_XML_NAME = "cacheFileUniqueId";
    /** The mean size of the file cache */
    public static final String MEAN_CACHE_SIZE_ATTRIBUTE_XML_NAME = "meanCacheSize";
    /** The maximum size of the file cache allowed */
    public static final String MAX_CACHE_SIZE_ATTRIBUTE_XML_NAME = "maxCacheSize";
    /** Action taken when a cache size limit is met */
    public static final String CACHE_SIZELIMIT_ACTION_ATTRIBUTE_XML_NAME = "cacheSizeLimitAction";

    
    // --------------
    // MONITORS
    // --------------
    
    
    public static final String MONITORABLE_LOGDATATAG_CACHECONFIG_MEANCACHESIZE = "DriverSpecific:CacheMeanSize";
    public static final String MONITORABLE_LOGDATATAG_CACHECONFIG_MAXCACHESIZE = "DriverSpecific:CacheMaximumSize";
    public static final String MONITORABLE_LOGDATATAG_CACHECONFIG_CACHEFILE_PATH = "DriverSpecific:CacheFilePath";
    public static final String MONITORABLE_LOGDATATAG_CACHECONFIG_CACHEFILE_UNIIQUEID = "DriverSpecific:CacheFileUniqueId";
    public static final String MONITORABLE_LOGDATATAG_CACHECONFIG_CACHE_SIZELIMIT_ACTION = "DriverSpecific:CacheSizeLimitAction";
    
    
    // --------------
    // DEFAULTS
    // --------------
    
    public static final long MEAN_CACHE_SIZE_DEFAULT = 1024L * 1024L * 10L; /* 10 megs */
    /**
     * 20 * 1024 * 1024 = 20,971,520, twice the mean default of 10,485,760. Nothing here checks
     * that the maximum is at least the mean.
     */
    public static final long MAX_CACHE_SIZE_DEFAULT = 1024L * 1024L * 20L; /* 20 megs */
    public static final CacheSizeLimitAction CACHE_SIZELIMIT_ACTION_DEFAULT = CacheSizeLimitAction.DROP;

    
    // ----------------------------
    // W O R K   V A R I A B L E S
    // ----------------------------
    
    /** The mean size of the file cache */
    private long m_lMeanCacheSize;
    /** The maximum size of the file cache allowed */
    private long m_lMaxCacheSize;
    /** Action taken when a cache size limit is met */
    private CacheSizeLimitAction m_eCacheSizeLimitAction;
    /** Unique identifier for the cache file, that helps compile a unique cache file path */
    private String m_strCacheFileUniqueId;
    /** True if random string is generated for cache identifier */
    private boolean m_bCacheFileUniqueIdRandomGenerated = false;
    /** Absolute file system path to the file for event storage */
    private String m_strCacheFilePath; 
    
    
    // ======================
    // C O N S T R U C T O R S
    // ======================
    
    
    /** Default constructor */
    public CacheFileHelper()
    {
        // Zero and null select the defaults through the setters. The unique id and path stay null
        // here, so no random id is generated and the random flag stays false.
        setMeanCacheSize(0);
        setMaxCacheSize(0);
        setCacheSizeLimitAction((CacheSizeLimitAction)null);
    }
    
    /** Copy constructor */
    public CacheFileHelper(CacheFileHelper copyMe)
    {
        setMeanCacheSize(copyMe.getMeanCacheSize());
        setMaxCacheSize(copyMe.getMaxCacheSize());
        setCacheSizeLimitAction(copyMe.getCacheSizeLimitAction());
        // Assigned directly, not through setCacheFileUniqueId, which would reset the random flag
        // and generate a new id for a null source id; the copy keeps both exactly, including a
        // null id.
        m_bCacheFileUniqueIdRandomGenerated = copyMe.getCacheFileUniqueIdRandomGenerated();
        m_strCacheFileUniqueId = copyMe.getCacheFileUniqueId();
        setCacheFilePath(copyMe.getCacheFilePath());
    }
    
    /** XML input constructor */
    public CacheFileHelper(Element elemXMLConfig, HasConstructionMessages msgSink)
    {
        // Absent attributes yield the defaults; a zero or negative value is also replaced by its
        // default in the setter.
        setMeanCacheSize(XMLUtil.getLongSuffixedAttributeNS(elemXMLConfig, Namespace.NULL, MEAN_CACHE_SIZE_ATTRIBUTE_XML_NAME, MEAN_CACHE_SIZE_DEFAULT));
        setMaxCacheSize(XMLUtil.getLongSuffixedAttributeNS(elemXMLConfig, Namespace.NULL, MAX_CACHE_SIZE_ATTRIBUTE_XML_NAME, MAX_CACHE_SIZE_DEFAULT));
        setCacheSizeLimitAction(XMLUtil.getEnumAttributeNS(elemXMLConfig, Namespace.NULL, CACHE_SIZELIMIT_ACTION_ATTRIBUTE_XML_NAME, CACHE_SIZELIMIT_ACTION_DEFAULT));
        // An absent or undefined id makes the setter generate a time-based id and mark it random.
        setCacheFileUniqueId(XMLUtil.getAttributeNS(elemXMLConfig, Namespace.NULL, CACHE_FILE_UNIQUEID_ATTRIBUTE_XML_NAME));
        // Stored unchecked and may be null; the path is only touched on disk in
        // getCacheFileDirectory.
        setCacheFilePath(XMLUtil.getAttributeNS(elemXMLConfig, Namespace.NULL, CACHE_FILESYSTEM_PATH_ATTRIBUTE_XML_NAME));
    }
    
    /** Copy constructor with construction message sink */
    public CacheFileHelper(CacheFileHelper copyMe, HasConstructionMessages msgSink)
    {
        setMeanCacheSize(copyMe.getMeanCacheSize());
        setMaxCacheSize(copyMe.getMaxCacheSize());
        setCacheSizeLimitAction(copyMe.getCacheSizeLimitAction());
        // The setter clears the random flag and, for a null source id, generates a new one; the
        // flag is assigned after it so the source flag wins. Swapping the two lines would let the
        // setter overwrite the copied flag.
        setCacheFileUniqueId(copyMe.getCacheFileUniqueId());
        m_bCacheFileUniqueIdRandomGenerated = copyMe.getCacheFileUniqueIdRandomGenerated();
        setCacheFilePath(copyMe.getCacheFilePath());
    }
    
    // --------------------------
    // A C C E S S O R S
    // --------------------------
    
    /** The mean size of the file cache */
    public long getMeanCacheSize() 
        { return m_lMeanCacheSize; }
    /** The mean size of the file cache; non-positive values select the default */
    public void setMeanCacheSize(long meanCacheSize) 
        { m_lMeanCacheSize = meanCacheSize > 0 ? meanCacheSize : MEAN_CACHE_SIZE_DEFAULT; }

    /** The maximum size of the file cache allowed */
    public long getMaxCacheSize() 
        { return m_lMaxCacheSize; }
    /** The maximum size of the file cache allowed; non-positive values select the default */
    public void setMaxCacheSize(long maxCacheSize) 
        { m_lMaxCacheSize = maxCacheSize > 0 ? maxCacheSize : MAX_CACHE_SIZE_DEFAULT; }
    
    /** Action taken when a cache size limit is met */
    public CacheSizeLimitAction getCacheSizeLimitAction() { return m_eCacheSizeLimitAction; }
    /** Action taken when a cache size limit is met */
    public void setCacheSizeLimitAction(CacheSizeLimitAction cacheSizeLimitAction)
        { this.m_eCacheSizeLimitAction = cacheSizeLimitAction != null ? cacheSizeLimitAction : CACHE_SIZELIMIT_ACTION_DEFAULT; }
    
    /** Unique identifier for the cache file, that helps compile a unique cache file path */
    public String getCacheFileUniqueId() { return m_strCacheFileUniqueId; }
    /** Unique identifier for the cache file, that helps compile a unique cache file path */
    public void setCacheFileUniqueId(String cacheFileUniqueId) 
    { 
        // Reset first so an explicit id clears a random mark left by an earlier call.
        m_bCacheFileUniqueIdRandomGenerated = false;
        m_strCacheFileUniqueId = cacheFileUniqueId; 
        if(!StringUtil.isDefined(m_strCacheFileUniqueId))
        {
            m_strCacheFileUniqueId = RandomUtil.generateTimeBasedId(false);
            m_bCacheFileUniqueIdRandomGenerated = true;
        }
    }
    
    /** True if random string is generated for cache identifier */
    public boolean getCacheFileUniqueIdRandomGenerated()
        { return m_bCacheFileUniqueIdRandomGenerated; }
    
    /** Absolute file system path to the file for event storage */
    public String getCacheFilePath() { return m_strCacheFilePath; }
    /** Absolute file system path to the file for event storage */
    public void setCacheFilePath(String cacheFilePath)
        { this.m_strCacheFilePath = cacheFilePath; }
    
    /** Attempt to create cache file directory to verify it can be done
     * @return The cache file directory, null if none is defined
     * @throws CoreInitializationException Attempt to create file directory path failed */
    public File getCacheFileDirectory()
    throws CoreInitializationException
    {
        File filCacheDir = null;
        if(StringUtil.isDefined(getCacheFilePath()))
        {
            filCacheDir = new File(getCacheFilePath());
            // isDirectory is tested first because mkdirs returns false for a directory that
            // already exists. A path naming an existing regular file fails both tests and throws.
            if ((!filCacheDir.isDirectory()) && (false == filCacheDir.mkdirs()))
            {
                throw new CoreInitializationException(new LoggableMessage(
                        "Unable to create directories in cache file path " + getCacheFilePath(), Level.SEVERE));
            }
        }
        // Null when no path is defined; otherwise a directory that now exists.
        return filCacheDir;
    }
    
    
    // --------------------------
    // U T I L I T Y   M E T H O D S 
    // / S E R I A L I Z A T I O N   M E T H O D S 
    // --------------------------
    
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
            CollectionUtil.finalCollection(new AttrDefItem[] {
                    new AttrDefString(CACHE_FILESYSTEM_PATH_ATTRIBUTE_XML_NAME, Required.REQUIRED),
                    new AttrDefString(CACHE_FILE_UNIQUEID_ATTRIBUTE_XML_NAME, Required.OPTIONAL),
                    new AttrDefLong(MEAN_CACHE_SIZE_ATTRIBUTE_XML_NAME, Required.OPTIONAL, 1, Long.MAX_VALUE),
                    new AttrDefLong(MAX_CACHE_SIZE_ATTRIBUTE_XML_NAME, Required.OPTIONAL, 1, Long.MAX_VALUE),
                    new AttrDefEnum<CacheSizeLimitAction>(CACHE_SIZELIMIT_ACTION_ATTRIBUTE_XML_NAME, Required.OPTIONAL, CacheSizeLimitAction.DROP),
                    });
    /** Note that this method follows accumulation pattern: the definitions are added to the given collection */
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> appendTo)
    {
        // Either accumulate, or return what we've accumulated
        if(appendTo != null)
            appendTo.addAll(VALIDATION_DEFINITIONS);
        
        // A null appendTo adds nothing and returns null. The path is required, and the size
        // definitions accept 1 to Long.MAX_VALUE, the same positive range the setters keep.
        return appendTo;
    }
    
    /** Generate XML representation of object.
     * @return The element who's node was XML appended to. Null if nothing was done */
    @Override
    public Element append(Node node) 
    {
        Element parent = null;
        // Any node other than an element writes nothing and returns null.
        if(node.getNodeType() == Node.ELEMENT_NODE)
        {
            parent = (Element)node;
            if(StringUtil.isDefined(getCacheFilePath()))
                XMLUtil.setAttributeNS(parent, Namespace.NULL, CACHE_FILESYSTEM_PATH_ATTRIBUTE_XML_NAME, getCacheFilePath());
            // A random id is written like an explicit one, but the random flag is not, so an
            // object read back from this XML holds the same id with the flag false.
            if(StringUtil.isDefined(getCacheFileUniqueId()))
                XMLUtil.setAttributeNS(parent, Namespace.NULL, CACHE_FILE_UNIQUEID_ATTRIBUTE_XML_NAME, getCacheFileUniqueId());
            // Sizes and action are always written, since the setters never leave them unset.
            XMLUtil.setSuffixedAttributeNS(parent, Namespace.NULL, MEAN_CACHE_SIZE_ATTRIBUTE_XML_NAME, getMeanCacheSize());
            XMLUtil.setSuffixedAttributeNS(parent, Namespace.NULL, MAX_CACHE_SIZE_ATTRIBUTE_XML_NAME, getMaxCacheSize());
            XMLUtil.setAttributeNS(parent, Namespace.NULL, CACHE_SIZELIMIT_ACTION_ATTRIBUTE_XML_NAME, getCacheSizeLimitAction());
        }
        
        return parent;
    }

    // -----------------------------------------------------------------------
    /** Put the current cache configuration into the given monitor data map */
    // -----------------------------------------------------------------------
    public void populateMonitorData(Map<String, Object> monitorData)
    {
        // String concatenation turns a null path or id into the text "null" instead of failing.
        monitorData.put(MONITORABLE_LOGDATATAG_CACHECONFIG_MEANCACHESIZE, "" + getMeanCacheSize());
        monitorData.put(MONITORABLE_LOGDATATAG_CACHECONFIG_MAXCACHESIZE, "" + getMaxCacheSize());
        monitorData.put(MONITORABLE_LOGDATATAG_CACHECONFIG_CACHEFILE_PATH, "" + getCacheFilePath());
        monitorData.put(MONITORABLE_LOGDATATAG_CACHECONFIG_CACHEFILE_UNIIQUEID, "" + getCacheFileUniqueId());
        monitorData.put(MONITORABLE_LOGDATATAG_CACHECONFIG_CACHE_SIZELIMIT_ACTION, "" + getCacheSizeLimitAction());
    }

    
    // ----------------------------
    // O V E R R I D E D   M E T H O D S 
    // / P R O P E R T Y   O V E R L O A D S
    // ----------------------------
    
    /** The unique id is left out, since randomly generated ids compare equal in {@link #equals(Object)} */
    @Override
    public int hashCode()
    {
        // Leaving the id out keeps hashCode consistent with equals, where two random ids compare
        // equal; hashing it would give equal objects different hashes.
        int nHash = 0;
        nHash = HashCodeUtil.hash(nHash, getMeanCacheSize());
        nHash = HashCodeUtil.hash(nHash, getMaxCacheSize());
        nHash = HashCodeUtil.hash(nHash, getCacheFilePath());
        nHash = HashCodeUtil.hash(nHash, getCacheSizeLimitAction());
        return nHash;
    }
    
    /** Checks for unique id equality. Note that if random values are in effect for both UIDs, we assume equality in this case */
    private boolean uniqueIdEquals(CacheFileHelper other)
    {
        // Two random ids count as equal whatever their values; if either id was given explicitly,
        // the ids themselves are compared.
        if(getCacheFileUniqueIdRandomGenerated() && other.getCacheFileUniqueIdRandomGenerated())
            return true;
        else
            return StringUtil.areReferencesEqual(getCacheFileUniqueId(), other.getCacheFileUniqueId());
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        else if(obj instanceof CacheFileHelper)
        {
            CacheFileHelper other = (CacheFileHelper)obj;
            return getMeanCacheSize() == other.getMeanCacheSize() && getMaxCacheSize() == other.getMaxCacheSize() && 
                   StringUtil.areReferencesEqual(getCacheFilePath(), other.getCacheFilePath()) &&
                   uniqueIdEquals(other) &&
                   getCacheSizeLimitAction() == other.getCacheSizeLimitAction();
        }
        else
            return false;
    }
    
    @Override
    public StringBuilder buildString(StringBuilder bld, int nIndentSpaces)
    {
        StringUtil.toStringSize(bld, "Mean cache size", getMeanCacheSize(), nIndentSpaces);
        StringUtil.toStringSize(bld, "Maximum cache size", getMaxCacheSize(), nIndentSpaces);
        StringUtil.toString(bld, "Cache file path", getCacheFilePath(), nIndentSpaces);
        StringUtil.toString(bld, "Cache file unique identifier", getCacheFileUniqueId(), nIndentSpaces);
        StringUtil.toString(bld, "Cache size limit action", getCacheSizeLimitAction(), nIndentSpaces);
        return bld;
    }
 
    @Override
    public final String toString()
        { return buildString(new StringBuilder(), 0).toString(); }
    
}
