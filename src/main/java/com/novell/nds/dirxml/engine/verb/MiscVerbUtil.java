package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.util.DxWire;

import java.util.HashMap;

import novell.jclient.JCClassnameValue;
import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCNetaddressValue;
import novell.jclient.JCNetworkAddress;
import novell.jclient.JCReadFilter;
import novell.jclient.JCValue;
import novell.jclient.JClient;

/**
 * This abstract class provides static methods to support the verb handlers;
 * a set of utilities made available in a common place. Many of the methods
 * are for supporting the local / remote processing of actions, or for 
 * extracting information about remote servers, such as their TCP network addresses.
 * 
 */
public abstract class MiscVerbUtil 
{
     //  save the local server dn so that we don't need to go to the DS 
     //     each time we need it (same server for server's life)
     private static String localServerDN = null;
    
    //  map of last known server being used with each driver
    private static HashMap driverServerMap = new HashMap() ;
    
    //  map of server info (TCP addresses) for each server
    private static HashMap serverAddressMap = new HashMap();

    
    //  network address type for TCP
    public static final int NT_TCP = 0x09;
    
    /**
     * Obtain the distinguished name of the local server (cached after the first call)
     */
    public static String getLocalServerDn()
    {
        
        // The check is unsynchronized, so concurrent first callers may each query the directory.
        // All of them store the local server DN, which stays the same for the server's life.
        if(localServerDN == null)
        {
            localServerDN = MiscDS.getLocalServerDN();
        }
        return localServerDN;
    }
    
    /**
     * Determines the appropriate server to execute actions specified by the
     *  parameters.
     * @param driverEntryID   the entry id of the driver to check for
     * @param clientEntryID   the entry id of the client making the request
     * @return  server DN representing the server to use
     * @throws DSErr
     * @throws JCException
     */
    public static String getAssociatedServer(long driverEntryID, long clientEntryID) 
        throws DSErr, JCException 
        {
        
        // The driver DN is the key for the per-driver server cache, so it is read before the EID
        // check.
        String driverDN = MiscDS.getEntryDN(driverEntryID);
        String assocServer = null;
        
        //  entries named only by "EID=" have no associated server
        if(driverDN.startsWith("EID="))
            return null;
        
        //  look up last known server for this driver
        assocServer = getServer(driverDN);
        // A miss means no server has been chosen for this driver in this process yet, so the
        // driver set is searched.
        if(assocServer == null)
        {
             //  if no entry found, lookup required server
            return updateServerAssociation(driverEntryID, clientEntryID);
        }
        // A cached server is re-verified on every call by connecting to it. If it no longer
        // reports a nonzero start option, the driver set is searched again and the cache entry may
        // be replaced.
        if(!isSrvAssocValid(driverEntryID, assocServer, clientEntryID))
        {
            return updateServerAssociation(driverEntryID, clientEntryID);
        }
        return assocServer;    
       }
    
    /**
     * Determines whether the given server still reports the driver as usable,
     *  by querying the driver's start option on that server.
     * @param driverEntryID    the entry of the driver to query
     * @param serverDN         the DN of the server to query
     * @param clientEntryID    the ID of the client entry identifying the caller
     * @return   true  if the driver's start option on the server is not 0
     *           false otherwise
     * @throws DSErr
     * @throws JCException
     */
    public static boolean isSrvAssocValid(long driverEntryID, String serverDN,
            long clientEntryID) throws DSErr, JCException
        {
           
         
         // Passing null client info makes getRemoteContext look it up. Connection and query
         // exceptions propagate to the caller rather than counting as invalid.
         JCContext remoteCtxt = null;
         String driverDN = MiscDS.getEntryDN(driverEntryID);
         try
         {
             remoteCtxt = getRemoteContext(serverDN, clientEntryID, null);
             int startOpt = MiscDS.getRemoteDriverStartOption(remoteCtxt, driverDN);
            // A start option of 0 counts as unusable; any other value counts as usable.
            if(startOpt != 0)
                 return true;
            return false;
         }
         finally
         {
             if(remoteCtxt != null)
             remoteCtxt.free();  
         }
        }
    
    /**
     * Determine the server to use,  change the current server to use for
     *  communication with the given driver
     * @param driverEntryID   entry of driver
     * @param clientEntryID  entry of association
     * @return  servername to to use
     * @throws DSErr
     * @throws JCException
     */
    public static String updateServerAssociation(long driverEntryID, long clientEntryID) 
     throws DSErr, JCException
    {    
        
        // Servers are tried in the order getDSServerList returns them. The first with a nonzero
        // start option is cached for the driver and returned. When none qualifies, null is
        // returned and the cache is left unchanged.
        JCContext ctxt = MiscDS.createLocalContext();
        JCContext remoteCtxt = null;
        String driverDN = MiscDS.getEntryDN(driverEntryID);
        try
        {    
            // The driver's parent entry is taken as the driver set whose servers are searched.
            long driverSetEid = MiscDS.getParentEntryID(ctxt, driverEntryID);
            //  Build list of servers of the driver set
            String[] serverList = MiscDS.getDSServerList(ctxt, driverSetEid);

            // Client info is resolved once here so getRemoteContext does not look it up again for
            // each server.
            String clientInfo = getClientInfo(clientEntryID);
            //  for each server, check the start option of the driver
            for (int i = 0 ; i < serverList.length; i++)
            {
                String serverDN = serverList[i];
                // Only one remote context is open at a time; the last one opened is freed in the
                // finally block.
                if(remoteCtxt != null)
                {
                  //  connection must be reinitialized for each server
                    remoteCtxt.free();  
                    remoteCtxt = null;
                }
                remoteCtxt = getRemoteContext(serverDN, clientEntryID, clientInfo);
                int startOpt = MiscDS.getRemoteDriverStartOption(remoteCtxt, driverDN);
                if(startOpt != 0)
                {
                    //  update local cached dn information for server
                    updateDrvSrvMap(driverDN, serverDN);
                    return serverDN;
                }
            }
            //  no server found,  return null result
            return null;
        }
        finally
        {
            if(ctxt != null)
                ctxt.free();
            if(remoteCtxt != null)
                remoteCtxt.free();
        }
    }
    
    /**
     * Update associated name for this local server.  this results in 
     *  a change to the last know server for communication 
     * @param driverDN   the driver dn to change
     * @param serverDN   the server it is associated to
     */
    private static void updateDrvSrvMap(String driverDN, String serverDN)
    {
        // driverServerMap is a plain HashMap, so every access goes through its own monitor.
        synchronized (driverServerMap)
        {
            driverServerMap.remove(driverDN);
            driverServerMap.put(driverDN, serverDN);    
        }    
    }
    
    
    /**
     * Get the current Associated server name to use for communication
     * @param driverDN  driver dn for the server look up
     * @return name of server
     */
    private static String getServer(String driverDN)
    {
        String serverDN = null;
        synchronized (driverServerMap)
        {
            serverDN = (String)driverServerMap.get(driverDN);  
        }
        return serverDN;
    }
    /**
     * Method creates a context linking to the desired server as specified
     *  by the distinguished server name.
     * @param serverDN       DN of the server to connect to
     * @param clientEntryID  entry id of the client
     * @param clientInfo     client info, looked up when null
     * @return  the authenticated context
     * @throws DSErr
     * @throws JCException
     */
    protected static JCContext  getRemoteContext(String serverDN,
            long clientEntryID, String clientInfo)  
    throws DSErr, JCException 
    {
        // Each cached TCP address is tried in order. Only when all of them fail is the entry
        // re-read from the directory and tried once more. The caller owns the returned context and
        // must free it.
        JCContext context = null;
        NCPServerInfo serverInfo = null;
        boolean isConnected =false;
        
        if(clientInfo == null)
            clientInfo = getClientInfo(clientEntryID);
        //  connect
        context = new JCContext(536870912, MiscDS.getTreeName(), "00.\\+=*'");
        
        // get server information
        serverInfo = getNCPServerInfo(serverDN);
        if(serverInfo != null)
        {
            //  try to connect to each of the given addresses
            int addrCount = serverInfo.getAddressCount();
            int i = 0;
            while(!isConnected  && i < addrCount)
            {
               try
               {
                   // i advances inside the call, so an address that throws moves the loop on to
                   // the next one.
                   context.connect(5, serverInfo.getNetworkAddress(i++));  
                   isConnected = true;
               }
               catch (JCException e)
               {
                //  does nothing,  just exception from trial and error
               }
            }
            // The directory re-read is deferred to this point, so a reachable server costs no
            // directory read.
            if(!isConnected)
            {
                //  clear and update entry from network
                serverInfo = updateNCPServerInfoMap(serverDN);
                if(serverInfo != null)
                {
                //  try to connect to each of the given addresses
                    addrCount = serverInfo.getAddressCount();
                    i = 0;
                    while(!isConnected  && i < addrCount)
                    {
                       try
                           {
                       context.connect(5, serverInfo.getNetworkAddress(i++));  
                       isConnected = true;
                           }
                       catch (JCException e)
                       {
                        //  does nothing,  just exception from trial and error
                       }
                   }
                }
            }
        }   
        // Authentication is attempted even when no address connected. With a null or empty server
        // entry, no connect is attempted at all.
        boolean isAuthenticated = false;
        try
        {
            context.authenticate();
            isAuthenticated = true;
        }
        finally
        {
            if(!isAuthenticated)
                context.free();
        }
        return context;
    }
    
    /**
     * Obtain info about the client 
     * @param clientEntryID  entry id of the client
     * @return client info; currently always null
     */
    private static String getClientInfo(long clientEntryID)
    {
        // Callers that pass null client info get null back from this lookup.
        return null;
    }
    
    /**
     * Returns a new DxWire on each call with the given DN format; OpenDriverAction passes 0.
     */
    protected static DxWire getDxWire(int dnForm)
    {
        DxWire dxWire = new DxWire();
        dxWire.setDnFormat(dnForm);
        return dxWire;
    }
    
    /**
     * Read-through cache. A miss fetches the entry from the directory and stores it. A failed
     * fetch returns null and caches nothing, so the next call retries.
     */
    public static NCPServerInfo  getNCPServerInfo(String serverDN)
    {
        NCPServerInfo serverInfo = null;
        
        
        synchronized (serverAddressMap)
        {
            serverInfo  = (NCPServerInfo) serverAddressMap.get(serverDN);
        }
        if(serverInfo == null)
        {
            serverInfo = updateNCPServerInfoMap(serverDN);
        }
       return serverInfo; 
    }
    
    /**
     * Reads the server's Network Address values and caches only the TCP ones, replacing any
     * previous entry. A server with no TCP address is cached with an empty array, so
     * getRemoteContext will not connect to it. Directory errors are printed, return null and leave
     * the cache untouched.
     */
    public static NCPServerInfo updateNCPServerInfoMap(String serverDN)
    {
    
        JCContext localCtxt = null;
        NCPServerInfo serverInfo = null;
        
        try
        {
            localCtxt = MiscDS.createLocalContext();
            localCtxt.nameToID(1, serverDN);

            //  only interested  in the value for  the network address 
            JCReadFilter jcFilt = new JCReadFilter();
            jcFilt.attributeNames = new String[]
                                               { "Network Address"};
            JCValue[] valArray = JClient.readEntry(localCtxt, 1L, jcFilt);
            // A null read result caches nothing and returns null.
            if(valArray != null)
            {
                int cnt = valArray.length;
                int j = 0;
                // tempArr is sized for the case where every value is TCP. j counts the TCP hits
                // and the copy trims to that count: 3 values with 2 TCP give an array of length 2.
                JCNetworkAddress[] tempArr = new JCNetworkAddress[cnt];
                JCNetworkAddress tmp = null;
                
                //  keep only the TCP addresses
                for(int i = 0; i < cnt ; i++)
                {
                    // Each value is cast to JCNetaddressValue; a ClassCastException is not caught
                    // here and propagates.
                    tmp = ((JCNetaddressValue)valArray[i]).getAddress();
                    if(tmp.getType() == NT_TCP )
                        
                    {
                        tempArr[j++] = tmp;
                    }
                }
            //  trim the unused elements
            JCNetworkAddress[] tcpAddrs = new JCNetworkAddress[j];
            System.arraycopy(tempArr, 0, tcpAddrs, 0, j);
            
            
            serverInfo = new NCPServerInfo(serverDN,tcpAddrs);
            synchronized (serverAddressMap)
            {
                serverAddressMap.remove(serverDN);
                serverAddressMap.put(serverDN, serverInfo);
            }
            }
        }
        catch (DSErr e)
        {
            e.printStackTrace();
            return serverInfo;
        }
        catch (JCException e)
        {
            e.printStackTrace();
            return serverInfo;
        }
        finally
        {
            if(localCtxt != null)
                localCtxt.free();
        }
        return serverInfo;
    }
    
    
    /**
     * Returns true only if the entry's Object Class includes NCP Server, compared
     * case-insensitively. The read uses a separate context connected to the local server's
     * referral and resolved to the entry. Any directory error returns false.
     */
    public static boolean isServerIdentity(long entryID)
    {
        JCContext localCtxt = null;
        JCContext authContext = null;
        
        
        try
        {
               localCtxt = MiscDS.createLocalContext();
            //local authentication
               authContext = new JCContext(545259520, 
                       MiscDS.getTreeName(), "00.\\+=*'");
               authContext.connect(0, localCtxt.getServerReferral());
               String dn = DDSServ.getLocalEntryName(entryID, 0);
               authContext.resolve(2, dn);
               authContext.authenticate();
               
               //  now, see if we are a server class
               JCReadFilter jcFilt = new JCReadFilter();
                jcFilt.attributeNames = new String[]
                                                   { "Object Class"};
                JCValue[] valArray = JClient.readEntry(authContext, 1L, jcFilt);
                if(valArray != null)
                {
                    for(int i = 0; i  < valArray.length; i++)
                        if(((JCClassnameValue)valArray[i]).getClassname().equalsIgnoreCase("NCP Server"))
                            return true;
                }
        }
        catch (DSErr e)
        {
            e.printStackTrace();
            return false;
        }
        catch (JCException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if(authContext != null)
                authContext.free();
            if(localCtxt != null)
                localCtxt.free();
        }
        return false;
    }
    
}
