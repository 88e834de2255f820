// Stand-in for the vendor RFC connector's server data provider (com.sap.conn.jco.ext).
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface ServerDataProvider {
    Properties getServerProperties(String serverName);

    void setServerDataEventListener(ServerDataEventListener listener);

    boolean supportsEvents();
}
