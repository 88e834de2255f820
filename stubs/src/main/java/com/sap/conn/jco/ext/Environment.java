// Stand-in for the vendor RFC connector's provider registry (com.sap.conn.jco.ext.Environment):
// one destination and one server data provider at a time, kept in static fields. A second
// registration while one is in place, or unregistering a provider that is not the registered one,
// throws IllegalStateException. The stand-in has no connection to a back end.
package com.sap.conn.jco.ext;

public final class Environment {
    private static DestinationDataProvider destinationProvider;
    private static ServerDataProvider serverProvider;

    private Environment() {
    }

    public static synchronized void registerDestinationDataProvider(DestinationDataProvider provider) {
        if (destinationProvider != null)
            throw new IllegalStateException("DestinationDataProvider already registered");
        destinationProvider = provider;
    }

    public static synchronized void unregisterDestinationDataProvider(DestinationDataProvider provider) {
        if (provider != destinationProvider)
            throw new IllegalStateException("DestinationDataProvider is not registered");
        destinationProvider = null;
    }

    public static synchronized void registerServerDataProvider(ServerDataProvider provider) {
        if (serverProvider != null)
            throw new IllegalStateException("ServerDataProvider already registered");
        serverProvider = provider;
    }

    public static synchronized void unregisterServerDataProvider(ServerDataProvider provider) {
        if (provider != serverProvider)
            throw new IllegalStateException("ServerDataProvider is not registered");
        serverProvider = null;
    }
}
