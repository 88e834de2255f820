// Stand-in for the vendor RFC connector's destination data event listener (com.sap.conn.jco.ext).
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {
    void deleted(String destinationName);

    void updated(String destinationName);
}
