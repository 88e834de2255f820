// Stand-in for the vendor RFC connector's server data event listener (com.sap.conn.jco.ext).
package com.sap.conn.jco.ext;

public interface ServerDataEventListener {
    void deleted(String serverName);

    void updated(String serverName);
}
