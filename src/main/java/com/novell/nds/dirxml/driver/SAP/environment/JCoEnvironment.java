package com.novell.nds.dirxml.driver.SAP.environment;

import com.sap.conn.jco.ext.Environment;

import java.util.Properties;

/**
 * Wrapper class for the JCo Environment class in order to
 * 1. track the number of calls to register the JCo providers 
 * 2. unregister the providers only after all calls to register have 
 *    been accompanied by unregister calls.
 * 3. To track if JCo is present on the system or not.
 * 
 */
public class JCoEnvironment
{
    
    private static JCoEnvironment uniqueInstance=new JCoEnvironment();
    private int JCORegCount;
    private RFCJCoDestinationProvider SAPDestProvider;
    private RFCJCoServerProvider SAPServerProvider;
    //keep the state of JCo
    private boolean JCoPresent = false;

    private JCoEnvironment(){
        JCORegCount=0;
    }
    
    public static JCoEnvironment getInstance(){
        return uniqueInstance;
    }
    
    /**
     * Only the first call creates and registers the providers. Later calls only raise the count,
     * so each call needs one matching unregister call.
     */
    public synchronized void registerJCOProviders(){
        if (JCORegCount == 0){
            SAPDestProvider = new RFCJCoDestinationProvider();
            SAPServerProvider = new RFCJCoServerProvider();
            Environment.registerDestinationDataProvider(SAPDestProvider);
            Environment.registerServerDataProvider(SAPServerProvider);
            // Reached only if both registrations returned without throwing.
            JCoPresent = true;
        }
        JCORegCount++;
    }
    
    /**
     * Works only after registerJCOProviders has run; before that the provider fields are null.
     */
    public void addJCODestination( String destID, Properties props){
        SAPDestProvider.addDestination(destID, props);
    }
    
    public void addJCOServer( String destID, Properties props){
        SAPServerProvider.addServer(destID, props);
    }
    
    public synchronized void unregisterJCOProviders(){
    	JCORegCount--;
        // Providers are removed only once the last registration has been matched.
        if (JCORegCount == 0){
            Environment.unregisterServerDataProvider(SAPServerProvider);
            Environment.unregisterDestinationDataProvider(SAPDestProvider);
        }
    }
    
    public boolean isJCoPresent(){
        return JCoPresent;
    }

}
