package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to encapsulate any recording of statistics taken during some sort of monitored process.
 */
class ResourceMonitor {
    
    /**
     * The recorded resource bundle loads per resource group ID.
     */
    private Map<String, List<ResourceMonitorBundleLoad>> m_hmResourceBundleLoads;
    
    /**
     * A list of unmappable resource keys.
     */
    private Map<String, List<String>> m_hmUnmappableResourceKeys;
    
    /**
     * Puts and records a bundle load.
     * 
     * @param strResourceGroupId The resource group ID; may be null.
     * @param bundleLoad The <code>ResourceBundleLoad</code>; may be null.
     */
    synchronized void putBundleLoad(
            String strResourceGroupId,
            ResourceMonitorBundleLoad bundleLoad
    ) {
    	
    	// A call with an undefined group ID or a null load is ignored without notice.
    	if (StringUtil.isDefined(strResourceGroupId) && (null != bundleLoad)) {
            /** Create the map only when necessary, i.e. when data is put in it: **/
            if (null == m_hmResourceBundleLoads) {
            	// Created only on the first put. The getters and resets handle a map that is still
            	// null.
            	m_hmResourceBundleLoads = new HashMap<String, List<ResourceMonitorBundleLoad>>();
            }

            /** Get the list of bundle loads: **/
            List<ResourceMonitorBundleLoad> alLoads = m_hmResourceBundleLoads.get(strResourceGroupId);

            // Create list if it does not yet exist:
            if (null == alLoads) {
            	// The list is registered on creation, so later loads for the group are added to it
            	// directly.
            	alLoads = new ArrayList<ResourceMonitorBundleLoad>();

                m_hmResourceBundleLoads.put(strResourceGroupId, alLoads);
            }
            
            // Add bundle load:
            alLoads.add(bundleLoad);
        }
    }

    /**
     * Gets the collection of recorded bundle loads.
     * 
     * @param strResourceGroupId The resource group ID; may be null.
     * 
     * @return A <code>List</code>; never null. May be zero length.
     */
    synchronized Collection<ResourceMonitorBundleLoad> getBundleLoads(
            String strResourceGroupId
    ) {
        // An undefined ID, or no recorded loads at all, gives an empty list.
        if (StringUtil.isDefined(strResourceGroupId)) {
            if (null != m_hmResourceBundleLoads) {
                /** Get the list of bundle loads: **/
                List<ResourceMonitorBundleLoad> alLoads = m_hmResourceBundleLoads.get(strResourceGroupId);
                        
                if (null != alLoads) {
                    // A read-only view over the live list, not a copy, so later puts for the group
                    // show through it.
                    return Collections.unmodifiableList(alLoads);
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Puts and records a resource key that failed to be mapped
     * to a resource string.
     * 
     * @param strResourceGroupId The resource group ID; may be null.
     * @param strUniqueKey The key; may be null.
     */
    synchronized void putUnmappableResourceKey(
            String strResourceGroupId,
            String strUniqueKey
    ) {
        // Null or undefined keys and group IDs are never recorded.
        if (StringUtil.isDefined(strResourceGroupId) &&
        		StringUtil.isDefined(strUniqueKey)) {
            /** Create the map only when necessary, i.e. when data is put in it: **/
            if (null == m_hmUnmappableResourceKeys) {
                m_hmUnmappableResourceKeys = new HashMap<String, List<String>>();
            }
            
            /** Get the list of unmappable keys: **/
            List<String> alKeys = m_hmUnmappableResourceKeys.get(strResourceGroupId);
            
            /** Create if list does not yet exist: **/
            if (null == alKeys) {
                // A new list enters the map only once a key is added below.
                alKeys = new ArrayList<String>();
            }
            
            // Each key is kept once per group, in first-miss order.
            if (!StringUtil.isStringIn(strUniqueKey, alKeys)) {
                 /** Add the key: **/
                alKeys.add(strUniqueKey);
                // Re-putting an existing list is harmless, because it is the same object.
                m_hmUnmappableResourceKeys.put(strResourceGroupId, alKeys);
            }
        }
    }

    /**
     * Gets a collection of keys that failed to be mapped
     * to a resource string.
     * 
     * @param strResourceGroupId The resource group ID; may be null.
     * 
     * @return A <code>Collection</code>; never null. May be zero length.
     */
    synchronized Collection<String> getUnmappableResourceKeys(
            String strResourceGroupId
    ) {
        if (StringUtil.isDefined(strResourceGroupId)) {
            if (null != m_hmUnmappableResourceKeys) {
                /** Get the list of unmappable keys: **/
                List<String> alKeys = m_hmUnmappableResourceKeys.get(strResourceGroupId);
                
                if (null != alKeys) {
                    // A read-only copy of the list, taken under the lock.
                    return Collections.unmodifiableList(new ArrayList<String>(alKeys));
                }
            }
        }
        
        return Collections.emptyList();
    }
    
    /**
     * Resets the unmappable resource keys list for a given Resource Group ID.
     * 
     * @param strResourceGroupId The resource group ID; may be null.
     */
    public synchronized void resetUnmappableResourceKeys(
            String strResourceGroupId
    ) {
        if (StringUtil.isDefined(strResourceGroupId) && (null != m_hmUnmappableResourceKeys)) {
            // Drops the group's whole list; the next miss starts a new one.
            m_hmUnmappableResourceKeys.remove(strResourceGroupId);
        }
    }

    /**
     * Resets the bundle loads list for a given Resource Group ID.
     * 
     * @param strResourceGroupId The resource group ID; may be null.
     */
    public synchronized void resetBundleLoads(
            String strResourceGroupId
    ) {
        if (StringUtil.isDefined(strResourceGroupId) && (null != m_hmResourceBundleLoads)) {
            // Drops all recorded loads for the group; the next put starts a new list.
            m_hmResourceBundleLoads.remove(strResourceGroupId);
        }
    }

}
