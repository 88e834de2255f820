package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Caches bundles per group by name plus priority, and remembers names that failed to load so they
 * are not retried.
 */
class ResourceGroup implements HasId, HasBuildString
{
    private final String m_strId;
    private final Map<String, Resource> m_hmResources;
    private final Collection<String> m_lUnavailableResources;


    ResourceGroup( String strId )
    {
        m_strId = strId;
        m_hmResources = new HashMap<>();
        m_lUnavailableResources = new HashSet<>();
    }

    /**
     * Implementing the HasId Id
     * @return The Id of this ResourceGroup
     */
    public String getId()
    {
        return m_strId;
    }

    String getString( ResourceMonitor resourceMonitor, ResDesc resourcesDescriptor, String strTag, Locale locale, String... strParams )
    {
        // The priority counts every descriptor and locale type pair. Example: descriptor A with
        // SPECIFIED and NO_LOCALE, then B with SPECIFIED, gives 0, 1 and 2, with keys like
        // "msgs_de_DE.properties-0".
        int iResourcePriority = 0;
        for( ResBundleDesc rd : resourcesDescriptor.getBaseBundleDescriptors())
        {
            Locale bundleLocale = null;
            for( ResLocaleType lt : rd.getLocaleTypes() )
            {
                if( lt == ResLocaleType.SPECIFIED )
                {
                    // A null locale here gives a bundle name with no locale suffix.
                    bundleLocale = locale;
                }
                else if( lt == ResLocaleType.SPECIFIED_LANGUAGE_ONLY )
                {
                    // Language only, e.g. de_DE becomes de. The requested locale must not be null
                    // for this type.
                    bundleLocale = new Locale( locale.getLanguage() );
                }
                else if( lt == ResLocaleType.SYSTEM_DEFAULT )
                {
                    // Read from the JVM default at each call.
                    bundleLocale = Locale.getDefault();
                }
                else if( lt == ResLocaleType.NO_LOCALE )
                {
                    bundleLocale = null;
                }
                else if( lt.isFixedLocale() )
                {
                    bundleLocale = lt.getFixedLocale();
                }
                
                String strCompleteBundleName = ResDesc.buildCompleteBundleName( rd.getBaseBundleName(), bundleLocale );
                // To make the Bundle names an unique hashable, we append the relative priority of this bundle.
                String strCompleteBundleNameWithPrio = strCompleteBundleName + '-' + iResourcePriority;
                
                // A name that failed once is skipped for the life of this group, even if the file
                // appears later.
                if( !m_lUnavailableResources.contains( strCompleteBundleNameWithPrio ))
                {
                    Resource resource = m_hmResources.get( strCompleteBundleNameWithPrio );

                    if( null == resource )
                    {
                        resource = Resource.load( resourceMonitor, resourcesDescriptor, rd, bundleLocale );

                        if( null != resource )
                        {
                            m_hmResources.put( strCompleteBundleNameWithPrio, resource );
                        }
                        else
                        {
                            m_lUnavailableResources.add( strCompleteBundleNameWithPrio );
                        }
                    }

                    if( null != resource )
                    {
                        try
                        {
                            // The first bundle holding the tag answers. A missing key falls
                            // through to the next priority.
                            return resource.getString( strTag, strParams );
                        }
                        catch( MissingResourceException e )
                        {
                            // Catch exception missing key in the properties and go on looking in the next prioritized resource bundle
                        }
                    }
                }
                
                // Incremented for skipped and failing entries as well, so each pair keeps the same
                // key on every call.
                iResourcePriority++;
            }
        }
        // Null when no bundle holds the tag.
        return null;
    }

    /**
     * Providing a list of Resources that are already loaded
     * @return The collection of loaded resources
     */
    public Collection<String> getLoadedResources()
    {
        // A read-only view over the live cache keys, which carry the priority suffix.
        return Collections.unmodifiableCollection(m_hmResources.keySet());
    }

    /**
     * Providing a list of Resources that are not available
     * @return The collection of unavailable resources
     */
    public Collection<String> getUnloadableResources()
    {
        return Collections.unmodifiableCollection(m_lUnavailableResources);
    }

    /**
     * Appending to the given StringBuilder the string for the ResourceGroup.
     * @param toAppend The string builder to be written on.
     * @param iIndent The level of indentation.
     * @return The StringBuilder that was passed in.
     */
    public StringBuilder buildString( StringBuilder toAppend, int iIndent )
    {
        StringUtil.toStringSimpleClass(toAppend, this, iIndent );
        StringUtil.toString( toAppend, "Id", getId(), iIndent + 1 );

        if( !m_hmResources.isEmpty() )
        {
            toAppend.append( StringUtil.getSpaces( iIndent + 1 )).append( "Loaded Resources:\n" );

            for( String strKey : m_hmResources.keySet() )
            {
                toAppend.append( StringUtil.getSpaces( iIndent + 2 )).append( strKey ).append( "\n" );
            }

        }

        if (!m_lUnavailableResources.isEmpty())
        {
            toAppend.append( StringUtil.getSpaces( iIndent + 1 )).append( "Unavailable Resources:\n" );

            for (String strKey : m_lUnavailableResources)
            {
                toAppend.append( StringUtil.getSpaces(iIndent + 2)).append( strKey ).append( "\n" );
            }
        }

        return toAppend;
    }

    public final String toString( int iIndent )
    {
        return buildString( new StringBuilder(256), iIndent ).toString();
    }

    public final String toString()
    {
        return toString(0);
    }
}
