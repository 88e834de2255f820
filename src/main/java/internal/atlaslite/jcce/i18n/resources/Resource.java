package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 * This class is modeling the class ResourceBundle and encapsulate it.
 * It loads up the resources, and resides within a set of ResourceBundles.
 *
 */
class Resource
{
    private final PropertyResourceBundle    m_bundle;
    private final Locale                    m_locale;
    private final String                    m_strCompleteBundleName;

    Resource( InputStream inputStream, String strCompleteBundleName, Locale locale ) throws IOException
    {
        // PropertyResourceBundle reads the whole stream here, so the caller may close it as soon
        // as construction returns.
        m_bundle = new PropertyResourceBundle( inputStream );
        m_locale = locale;
        m_strCompleteBundleName = strCompleteBundleName;
    }

    Locale getLocale()              { return m_locale; }
    String getCompleteBundleName()  { return m_strCompleteBundleName; }

    //--------------- Library API ---------------------

    /**
    * Providing the String to a supplied existing key.
    *
    * @param strTag The key to get the string for
    * @return The string to be used
    */
    String getString( String strTag ) throws MissingResourceException
    {
        return m_bundle.getString( strTag );
    }

    /**
     * Providing a long int morphed into a string
     *
     * @param strTag The key to get the string for
     * @param iSomeLong The long int for the message
     * @return The string to be used
     */
    String getString( String strTag, long iSomeLong ) throws MissingResourceException
    {
        // The value becomes its decimal text, e.g. 42 becomes "42", and is formatted through the
        // varargs overload.
        return getString( strTag, new String("" + iSomeLong) );
    }

    /**
     * Providing a parameterized string for substitution.
     * The '{n}" markers in the resource string will than be substituted with the proper
     * parameter.
     *
     * @param strTag a property key
     * @param strParams the variable length of string parameter
     * @return the property value
     */
    String getString( String strTag, String... strParams ) throws MissingResourceException
    {
        try
        {
            // Any NullPointerException in this block, including one from the format step, is
            // reported as a null key.
            String strProperty = m_bundle.getString( strTag );
            return StringUtil.format( strProperty, strParams );
        }
        catch ( NullPointerException t )
        {
            throw new MissingResourceException(
                    "A null key tag was supplied.",
                    "NullPointerException", "" );
        }
        catch ( ClassCastException t )
        {
            throw new MissingResourceException(
                    "The resultant object was not a String.",
                    "ClassCastException", strTag );
        }
    }

    //--------------- Loading and Storage ---------------------

    static Resource load
    (
        ResourceMonitor     resourceMonitor,
        ResDesc             resourcesDescriptor,
        ResBundleDesc       resourceBundleDescriptor,
        Locale              locale
    )
    {
        // The name is built once and searched under every source in turn. The first source that
        // loads wins, and each attempt is recorded in the monitor.
        String strCompleteBundleName = ResDesc.buildCompleteBundleName( resourceBundleDescriptor.getBaseBundleName(), locale );

        for (String strResourceSource : resourceBundleDescriptor.getBundleSources())
        {
            InputStream is = null;

            if( strResourceSource.startsWith( "%AS-CLASSPATH-RESOURCE%" ) )
            {
                // The rest of the source is a classpath prefix, and a slash is added when missing.
                // So "%AS-CLASSPATH-RESOURCE%/res" with "msgs_de.properties" looks up
                // "/res/msgs_de.properties".
                String strResourcePrefix = strResourceSource.substring("%AS-CLASSPATH-RESOURCE%".length());

                if ((StringUtil.isDefined(strResourcePrefix)) && (!strResourcePrefix.endsWith("/")))
                    strResourcePrefix += "/";

                String strClasspathName = strResourcePrefix + strCompleteBundleName;

                try
                {
                    is = resourceBundleDescriptor.getClass().getResourceAsStream( strClasspathName );

                    // Class.getResourceAsStream resolves a name without a leading slash against
                    // the class's package. The class loader resolves it from the root, and is null
                    // for bootstrap classes.
                    if (( is == null) && (resourceBundleDescriptor.getClass().getClassLoader() != null))
                        is = resourceBundleDescriptor.getClass().getClassLoader().getResourceAsStream( strClasspathName );

                    if( null != is )
                    {
                        Resource resource = new Resource( is, strCompleteBundleName, locale );
                        resourceMonitor.putBundleLoad(resourcesDescriptor.getGroupId(), new ResourceMonitorBundleLoad(strClasspathName, ResourceMonitorBundleLoad.eLoadType.CLASSPATH, true));
                        return resource;
                    }
                }
                catch( Exception e )
                {
                    // recorded as a failed load below
                }
                finally
                {
                    if (is != null)
                    try
                    {
                        // Closing is fine even on success, since the bundle was fully read in its
                        // constructor.
                        is.close();
                    }
                    catch (IOException Ignore)
                    {
                    }

                }

                resourceMonitor.putBundleLoad(resourcesDescriptor.getGroupId(), new ResourceMonitorBundleLoad(strClasspathName, ResourceMonitorBundleLoad.eLoadType.CLASSPATH, false));
            }
            else
            {
                File resourceFile = new File(new File(strResourceSource), strCompleteBundleName);

                // A missing file is recorded as a failed load without an open attempt.
                if (resourceFile.exists())
                {
                    try (
                        FileInputStream fis = new FileInputStream( resourceFile ); )
                    {
                        Resource resource = new Resource( fis, strCompleteBundleName, locale );
                        resourceMonitor.putBundleLoad(resourcesDescriptor.getGroupId(), new ResourceMonitorBundleLoad(resourceFile.getAbsolutePath(), ResourceMonitorBundleLoad.eLoadType.FILE, true));
                        return resource;
                    }
                    catch( Exception e )
                    {
                        // recorded as a failed load below
                    }
                }

                resourceMonitor.putBundleLoad(resourcesDescriptor.getGroupId(), new ResourceMonitorBundleLoad(resourceFile.getAbsolutePath(), ResourceMonitorBundleLoad.eLoadType.FILE, false));
            }
        }
        // Null when no source yields the bundle.
        return null;
    }
}
