/*
 * Holds SAP JCo server properties in a map keyed by server name, so JCo can look them up by name;
 * addServer fills the map and deleted empties entries.
 */
package com.novell.nds.dirxml.driver.SAP.environment;

import com.sap.conn.jco.ext.ServerDataEventListener;
import com.sap.conn.jco.ext.ServerDataProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RFCJCoServerProvider implements ServerDataProvider, ServerDataEventListener {
    Map<String, Properties> propertiesForServerName = new HashMap<String, Properties>();

    public void addServer(String serverName, Properties properties) {
        // Adding a name that is already present replaces its earlier properties.
        propertiesForServerName.put(serverName, properties);
    } 

    @Override
    public Properties getServerProperties(String serverName) {
        // An unknown name throws a RuntimeException instead of returning null.
        if (propertiesForServerName.containsKey(serverName))
            return propertiesForServerName.get(serverName);
        else
            throw new RuntimeException("JCo server not found: " + serverName);
    }

    @Override
    public void setServerDataEventListener(ServerDataEventListener listener) {
    }

    @Override
    public boolean supportsEvents() {
        return true;
    }

    @Override
    public void deleted(String serverName) {
        // After removal, getServerProperties for this name throws.
        propertiesForServerName.remove(serverName);
    }

    @Override
    public void updated(String serverName) {    
    } 
}
