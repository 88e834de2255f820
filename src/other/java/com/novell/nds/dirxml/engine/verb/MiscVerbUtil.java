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

public abstract 	class 	MiscVerbUtil
{

		/**
		 * Cached after the first call; not guarded by a lock.
		 */
		private static String localServerDN=null;
		private static HashMap driverServerMap = new HashMap();
		private static HashMap serverAddressMap = new HashMap();
		public static final int NT_TCP = 9;

		public static String getLocalServerDn() {

				if (localServerDN == null)
				{
						localServerDN = MiscDS.getLocalServerDN();
				}
				return localServerDN;
		}

		public static String getAssociatedServer(long driverEntryID, long clientEntryID) throws DSErr,JCException
		{

			String driverDN = MiscDS.getEntryDN(driverEntryID);
			String assocServer=null;

			// A driver DN returned in "EID=" form yields no server.
			if(driverDN.startsWith("EID="))
			{
				return null;
			}

			// A cached server is rechecked on each call. If its start option is 0 there, a new
			// search replaces it.
			assocServer = getServer(driverDN);

			if(assocServer==null)
			{
				return (updateServerAssociation(driverEntryID,clientEntryID));
			}
			else{
				if(!isSrvAssocValid(driverEntryID, assocServer, clientEntryID))
				{
					return (updateServerAssociation(driverEntryID,clientEntryID));
				}
			}

			return assocServer;
		}

		public static boolean isSrvAssocValid(long driverEntryID, String serverDN, long clientEntryID) throws DSErr,JCException
		{
			JCContext remoteCtxt=null;
			String driverDN= MiscDS.getEntryDN(driverEntryID);
			try
			{
					remoteCtxt = getRemoteContext(serverDN, clientEntryID, null);
					int startOpt = MiscDS.getRemoteDriverStartOption(remoteCtxt, driverDN);
					// Any nonzero start option counts as a valid association.
					if(startOpt != 0)
					{
						return true;
					}
					else
					{
						return false;
					}

			}
			finally
			{
				if(remoteCtxt != null)
					remoteCtxt.free();
			}

		}

		public static String updateServerAssociation(long driverEntryID, long clientEntryID) throws DSErr,JCException
		{
				JCContext ctxt = MiscDS.createLocalContext();
				JCContext remoteCtxt=null;
				String driverDN= MiscDS.getEntryDN(driverEntryID);

				try
				{
					// Servers under the driver's parent entry are tried in list order. The first
					// with a nonzero start option is cached and returned; null if none qualifies.
					long driverSetEid = MiscDS.getParentEntryID(ctxt, driverEntryID);
					String serverList[] = MiscDS.getDSServerList(ctxt, driverSetEid);
					String clientInfo = getClientInfo(clientEntryID);

					for(int i=0;i<serverList.length;i++)
					{
						String serverDN= serverList[i];
						// The previous server's context is freed before opening the next, so only
						// the last one is left for the finally block.
						if(remoteCtxt!=null)
						{
							remoteCtxt.free();
							remoteCtxt = null;
						}
						remoteCtxt = getRemoteContext(serverDN, clientEntryID, clientInfo);
						int startOpt = MiscDS.getRemoteDriverStartOption(remoteCtxt, driverDN);
						if(startOpt != 0)
						{
							updateDrvSrvMap(driverDN, serverDN);
							return serverDN;
						}

					}
				}
				finally
				{
					if(ctxt != null)
						ctxt.free();
					if(remoteCtxt != null)
						remoteCtxt.free();
				}

			return null;
		}

		private static void updateDrvSrvMap(String driverDN, String serverDN)
		{
			synchronized(driverServerMap)
			{
				driverServerMap.remove(driverDN);
				driverServerMap.put(driverDN, serverDN);
			}
		}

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
		 * - Gets a context to the server serverDN. The context returned should
		 * be freed by the caller after it is done with the client.
		 * - this function tries to get a connection to the serverDN. If
		 * connection is not established, it tries to update the list of
		 * transport addresses of the server first and tries again. The
		 * context is authenticated and returned in either case.
		 */
		protected static JCContext getRemoteContext(String serverDN, long clientEntryID, String clientInfo) throws DSErr, JCException
		{

			JCContext context = null;
			NCPServerInfo serverInfo=null;
			boolean isConnected = false;
			int i=0;

			if (clientInfo == null)
			{
					clientInfo = getClientInfo(clientEntryID);
			}

			context = new JCContext(536870912, MiscDS.getTreeName(), "00.\\+=*'");

			 serverInfo = getNCPServerInfo(serverDN);
			if(serverInfo != null){
				//getting the reference of the array of the address and trying to connect.
				int addrCount = serverInfo.getAddressCount();
				// Cached TCP addresses are tried in order with a timeout of 5. The first
				// successful connect stops the loop.
				while(!isConnected && i < addrCount)
				{
					try {
					context.connect(5L,serverInfo.getNetworkAddress(i++));
					isConnected = true;
					}
					catch (JCException jce){

					}
				}

				//If the connection fails, trying to update the address list again.
				if(!isConnected){

					// If no cached address connects, the addresses are reread from the directory
					// once and tried again.
					serverInfo = updateNCPServerInfoMap(serverDN);

					if(serverInfo != null){
						addrCount = serverInfo.getAddressCount();
						//Trying to connect if there is no connection
						i=0;
						while(!isConnected && i < addrCount)
						{
							try {
								context.connect(5L ,serverInfo.getNetworkAddress(i++));
								isConnected = true;
							}
							catch (JCException jce){

							}
						}
					}
				}
			}

			// authenticate() runs whether or not any connect succeeded; on failure the context is freed.
			boolean isAuthenticated = false;
			try {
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

		private static String getClientInfo(long clientEntryID)
		{
			return null;
		}

		protected static DxWire getDxWire(int dnForm)
		{
			DxWire wireCtor = new DxWire();

			wireCtor.setDnFormat(dnForm);

			return (wireCtor);
		}


		/**
		 * Gets the list of server addresses associated with the serverDN
		 * from the internal cache. If there is no entry in the cache, the
		 * cache will be updated by calling updateNCPServerInfoMap.
		 */
		public static NCPServerInfo getNCPServerInfo(String serverDN)
		{

			NCPServerInfo serverInfo = null;

			synchronized(serverAddressMap)
			{
				serverInfo = (NCPServerInfo)serverAddressMap.get(serverDN);
			}

			// On a miss the directory is read. A failed read returns null and caches nothing, so
			// the next call retries.
			if(serverInfo == null)
			{
				serverInfo = updateNCPServerInfoMap(serverDN);
			}

			return serverInfo;
		}


		/**
		 * Reads the transport address list of the server serverDN from the
		 * the eDir, create NCPServerInfo object and puts the server name
		 * and the NCPServerInfo object in the serverAddressMap.
		 */
		public static NCPServerInfo updateNCPServerInfoMap(String serverDN)
		{
			JCContext localCtxt = null;
			NCPServerInfo serverInfo = null;

			try {

				localCtxt = MiscDS.createLocalContext();
				//for getting the eid of the server object
				localCtxt.nameToID(1,serverDN);
				JCReadFilter  jcFilt = new JCReadFilter ();
				jcFilt.attributeNames = new String[] { "Network Address" };

				JCValue[] valArray = JClient.readEntry( localCtxt, 1L, jcFilt );

				if(valArray!=null){
					int cnt = valArray.length;
					int j=0; // to identify the tcp adresses in the present network address.
					JCNetworkAddress[] tempArr = new JCNetworkAddress[cnt];
					JCNetworkAddress tmp = null;
					for(int i =0;i<cnt;i++){
						tmp = ((JCNetaddressValue)(Object)valArray[i]).getAddress();
						// Only TCP addresses are kept. tempArr is sized for all values and then
						// trimmed, so 3 values with 2 TCP give an array of 2.
						if((tmp.getType())==NT_TCP){
							tempArr[j++]=tmp;

						}
					}

					JCNetworkAddress[] tcpAddrs = new JCNetworkAddress[j];
					System.arraycopy(tempArr, 0, tcpAddrs, 0, j);
					serverInfo = new NCPServerInfo(serverDN,tcpAddrs);
					synchronized(serverAddressMap)
					{
						serverAddressMap.remove(serverDN);
						serverAddressMap.put(serverDN, serverInfo);

					}

				}

			} catch (DSErr e) {
				// Errors are only printed; null is returned and the cache is left unchanged.
				e.printStackTrace();
			} catch (JCException e) {
				e.printStackTrace();
			}
			finally
			{
				if(localCtxt != null)
					localCtxt.free();

			}
			return serverInfo;
		}

		/**
		 * Returns true if the entry is an NCP Server object.
		 *
		 * @param entryID
		 * @return boolean
		 */
		public static boolean isServerIdentity(long  entryID){

			JCContext localCtxt = null;
			JCContext authContext = null;
			try
			{
				localCtxt = MiscDS.createLocalContext();
				authContext = new JCContext(545259520, MiscDS.getTreeName(), "00.\\+=*'");
				// A new context connects to the local server's referral, then resolves and
				// authenticates before reading the entry's classes.
				authContext.connect(0L, localCtxt.getServerReferral());

				String dn = DDSServ.getLocalEntryName(entryID,0);
				authContext.resolve(2, dn);
				authContext.authenticate();

				JCReadFilter  jcFilt = new JCReadFilter ();
				jcFilt.attributeNames=new String[] { "Object Class" };

				JCValue[] valArray = JClient.readEntry( authContext, 1L, jcFilt );

				if(valArray!=null)
				{
					for(int i=0;i<valArray.length;i++)
					{
						// Class names are compared ignoring case. Any error or missing match
						// returns false.
						if(((JCClassnameValue)valArray[i]).getClassname().equalsIgnoreCase("NCP Server"))
								return true;
					}
				}

			} catch (DSErr e) {

				e.printStackTrace();

			}
			catch (JCException e) {

				e.printStackTrace();

			}
			finally{

				if(authContext != null)
					authContext.free();

				if(localCtxt != null)
					localCtxt.free();

			}
			return false;
		}

}
