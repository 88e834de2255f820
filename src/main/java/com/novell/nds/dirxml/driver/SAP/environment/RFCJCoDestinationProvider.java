/*
 * Keeps JCo destination properties in a map keyed by destination name: addDestination stores them,
 * getDestinationProperties hands them out, and deleted drops them. A name that was never added, or
 * was deleted, makes the lookup throw a RuntimeException.
 */
package com.novell.nds.dirxml.driver.SAP.environment;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RFCJCoDestinationProvider implements DestinationDataProvider, DestinationDataEventListener {
    Map<String, Properties> propertiesForDestinationName = new HashMap<String, Properties>();

    public void addDestination(String destinationName, Properties properties) {
        // Adding a name that already exists replaces its previous properties.
        propertiesForDestinationName.put(destinationName, properties);
    }

    @Override
    public Properties getDestinationProperties(String destinationName) {
        // containsKey is checked instead of testing get for null, so a name added with null
        // properties returns null rather than throwing.
        if (propertiesForDestinationName.containsKey(destinationName))
            return propertiesForDestinationName.get(destinationName);
        else
            throw new RuntimeException("JCo destination not found: " + destinationName);
    }

    @Override
    public void setDestinationDataEventListener(DestinationDataEventListener listener) {
    }

    @Override
    public boolean supportsEvents() {
        return true;
    }

    @Override
    public void deleted(String destinationName) {
        // Removing a name that is not present leaves the map unchanged.
        propertiesForDestinationName.remove(destinationName);
    }

    @Override
    public void updated(String destinationName) {
    }
}
