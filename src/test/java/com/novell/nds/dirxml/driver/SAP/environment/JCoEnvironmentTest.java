/*
 * Checks that the JCo environment singleton counts registrations. After two register calls, two
 * unregister calls are needed before another destination data provider can take JCo's slot; JCo
 * refuses that provider with IllegalStateException while one is registered. The second test adds,
 * reads and deletes a destination on a provider of its own.
 */
package com.novell.nds.dirxml.driver.SAP.environment;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.jco.ext.Environment;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class JCoEnvironmentTest {

    @Test
    void providersStayRegisteredUntilTheLastUnregister() {
        JCoEnvironment env = JCoEnvironment.getInstance();
        env.registerJCOProviders();
        // Registered twice, so the count stands at two.
        env.registerJCOProviders();
        assertTrue(env.isJCoPresent());
        env.addJCODestination("ABAP_AS", new Properties());
        env.addJCOServer("SRV", new Properties());

        RFCJCoDestinationProvider other = new RFCJCoDestinationProvider();
        assertThrows(IllegalStateException.class, () -> Environment.registerDestinationDataProvider(other));
        env.unregisterJCOProviders();
        // Still refused after the first unregister, because one registration remains.
        assertThrows(IllegalStateException.class, () -> Environment.registerDestinationDataProvider(other));
        env.unregisterJCOProviders();
        // Succeeds only now that both registrations are undone; it is unregistered at once so
        // JCo's global slot is left empty.
        Environment.registerDestinationDataProvider(other);
        Environment.unregisterDestinationDataProvider(other);
    }

    @Test
    void unknownDestinationIsRefused() {
        RFCJCoDestinationProvider provider = new RFCJCoDestinationProvider();
        Properties props = new Properties();
        props.setProperty("jco.client.ashost", "127.0.0.1");
        provider.addDestination("ABAP_AS", props);
        assertEquals("127.0.0.1", provider.getDestinationProperties("ABAP_AS").getProperty("jco.client.ashost"));
        provider.deleted("ABAP_AS");
        // After deleted, a lookup for the name throws rather than returning empty properties.
        assertThrows(RuntimeException.class, () -> provider.getDestinationProperties("ABAP_AS"));
    }
}
