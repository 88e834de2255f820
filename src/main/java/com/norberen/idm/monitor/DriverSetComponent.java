/*
 * Collects monitoring data for this server's driver set and returns it as JSON under the
 * "driverSet_Stats" key. Each request runs getComponenData, which duplicates the monitor's
 * directory context and finds the server's driver set. It then gathers the set's DN, driver counts
 * and per-driver details, or narrows to the drivers subtree or one named driver, depending on the
 * search base and type set beforehand. Running drivers are described from the engine's
 * loaded-driver list; other drivers are described from directory attributes, persistent data and
 * the driver cache. The entry ID, context and two per-driver maps are filled during one request
 * and reset by cleanUp when it ends.
 */
package com.norberen.idm.monitor;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.DriverEntry;
import com.novell.nds.dirxml.engine.DriverList;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.OpCounters;
import com.novell.nds.dirxml.engine.PersistentData;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DriverCache;
import com.novell.nds.dirxml.engine.rules.DNConverterImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;

import novell.jclient.JCCIstringValue;
import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCValue;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class DriverSetComponent implements MonitoredComponent
{
	/**
	 * Singleton monitor this component registers with; the tracer also comes from it.
	 */
	Monitor m_monitor = null;
	/**
	 * The search base and type are set through the setters before a request and cleared by
	 * cleanUp, so a later request without new setter calls falls back to the defaults.
	 */
	private String m_searchBase = null;
	private String m_searchType = null;
	private EngineTrace m_tracer;
	
	public static final String COMPONENT_NAME ="driverSet_Stats";
	/**
	 * A per-request duplicate of the monitor's context, made in getComponenData and freed in
	 * cleanUp; the directory reads here that take a context use this one.
	 */
	private JCContext m_context = null;
	/**
	 * The driver set's entry ID for the current request; 0 means none was found, and
	 * getComponenData then returns null.
	 */
	private long m_driverSetEntryID;
	private String m_driverSetDN;
	/**
	 * Maps entry ID to driver state (0 stopped, 1 starting, 2 running, 3 shutdown pending) for the
	 * current request, holding only states 0 to 3; getDriverCount fills it, or buildDriverStateMap
	 * does when it is still empty.
	 */
	private HashMap<Long,Integer> m_driverStateMap = new HashMap<Long,Integer>();
	/**
	 * Maps entry ID to startup option text and is filled only by getDriverCount; the info builders
	 * check it first and query the directory only for entries it lacks.
	 */
	private HashMap<Long,String> m_driverStartOptionMap = new HashMap<Long,String>();
	/**
	 * This matches the length of TRANSACTION_TAG_NAMES and caps how many transaction counts
	 * getProcessedOps reads. The first three slots of that array are null, so counts at indexes 0
	 * to 2 never reach the output; a count at index 5, for example, is written under "remove".
	 */
	private static final int TRANSACTION_TYPE_COUNT = 11;
	/**
	 * The QNames of these tags serve as the JSON keys in the cache statistics built by
	 * getProcessedOps.
	 */
	public static final ExpandedQName TAG_CACHE = new ExpandedQName(NamespaceName.NULL_NAMESPACE,"cache");
	public static final ExpandedQName TAG_SIZE = new ExpandedQName(NamespaceName.NULL_NAMESPACE,"size");
	public static final ExpandedQName TAG_UNPROCESSED_SIZE = new ExpandedQName(NamespaceName.NULL_NAMESPACE,"unprocessed-size");
	public static final ExpandedQName TAG_TRANSACTIONS = new ExpandedQName(NamespaceName.NULL_NAMESPACE,"transactions");
	public static final ExpandedQName TAG_OLDEST = new ExpandedQName(NamespaceName.NULL_NAMESPACE,"oldest");
	public static final ExpandedQName TAG_NEWEST = new ExpandedQName(NamespaceName.NULL_NAMESPACE,"newest");
	public static final ExpandedQName TAG_COUNTS = new ExpandedQName(NamespaceName.NULL_NAMESPACE,"counts");
	public static final ExpandedQName  TAG_OPERATIONS = new ExpandedQName(NamespaceName.NULL_NAMESPACE, "operations");
	/**
	 * Formats cache transaction times as year-to-second digits, a dot, three millisecond digits
	 * and a literal Z.
	 */
	private static final SimpleDateFormat dateFormatter =  new SimpleDateFormat("yyyyMMddHHmmss.SSS'Z'");
	  
	/**
	 * Indexed by transaction type.
	 **/
	public static final ExpandedQName TRANSACTION_TAG_NAMES[] = {
		null,
		null,
		null,
		NdsDtd.EX_ADD,
		NdsDtd.EX_MODIFY,
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "remove"),
		NdsDtd.EX_MOVE,
		NdsDtd.EX_RENAME,
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "resync-entry"),
		new ExpandedQName(NamespaceName.NULL_NAMESPACE, "custom"),
		NdsDtd.EX_REQUEST_RESYNC
	};

	
	static {
		// Pins the shared formatter to GMT so the literal Z suffix matches the printed time
		// instead of the JVM's default zone.
		dateFormatter.setTimeZone(new SimpleTimeZone(0,"GMT"));
	}
	/**
	 * Constructor.
	 */
	public DriverSetComponent() 
	{
		// Registering in the constructor makes the component known to the monitor as soon as it
		// exists; the tracer comes from the same monitor.
		m_monitor = Monitor.getInstance();
		m_monitor.registerComponent(COMPONENT_NAME, this);
		m_tracer = m_monitor.getTracer();
	}

	/**
	 * Returns JSON object.
	 * 
	 * @return the JSON Object.
	 */
	@Override
	public JSONObject getComponenData() throws VRDException
	{
		String sBase = getSearchBase();
		String sType = getSearchType();
		// A missing or empty type means "sub" and a missing base means the whole driver set; the
		// base is lowercased, and later name matching ignores case anyway.
		sType = (sType == null || sType.isEmpty()) ? "sub" : sType;
		sBase = (sBase == null) ? "" : sBase.toLowerCase();
		
		JCContext temp_context = null;
		try
		{
			temp_context = Monitor.getJContext();
			try
			{
				// A private duplicate is used, so cleanUp frees only this copy and not the
				// monitor's own context.
				m_context = temp_context.duplicate();
			} catch (JCException e1)
			{
				throw new VRDException(e1);
			}
	
			// Every later lookup is keyed on this entry ID, so it must be read before any driver
			// work.
			m_driverSetEntryID = getDriverSetEntryID();
	
			if (m_driverSetEntryID == 0)
			{
				m_tracer.trace(5, "Did not find driverset associated to the server..");
				return null;
			}
	
			JSONObject driversetJson = new JSONObject();
			// An empty base means the whole driver set at the depth given by the type; a non-empty
			// base is served only when its split form names "drivers" as the second part, and
			// anything else yields null.
			if (sBase.isEmpty())
			{
				m_tracer.trace(5, "Performing a "+sType+" level search on" +" "+ COMPONENT_NAME+".");
				JSONObject intermediate = getDataFromAllSubComponents(sType);
				if (intermediate != null && intermediate.length() > 0)
				{
					m_tracer.trace(5, "Returning a JSON containing "+COMPONENT_NAME);
					m_tracer.trace(13, COMPONENT_NAME + " " + "JSON document \n "+intermediate.toString());
					return MonitorUtil.convertToJson(driversetJson, COMPONENT_NAME, intermediate);
				}
				else
				{
					return null;
				}
			}
			else
			{
				if (!MonitorUtil.hasValidComponent(sBase))
				{
					return null;
				}
				else
				{
					m_tracer.trace(5, "Performing a "+sType+" level search on" +" "+ COMPONENT_NAME+ " with searchBase "+sBase+".");
					
					// As the trailing note says, index 1 must hold "drivers", and index 0 holds a
					// driver name if one was given.
					String[] seperatedComponents = MonitorUtil.seperateComponents(sBase); //drivers or drivers/<driverName>
					JSONObject intermediate = new JSONObject();
					
					
					if (seperatedComponents[1].equalsIgnoreCase("drivers"))
					{
						String potentialDriverName = seperatedComponents[0]; //<driverName> might be present in the [0] index
						JSONObject driverInfo = null;
						
						try
						{
							// An empty name here asks for all drivers; a given name is validated
							// and split again inside getDriverInfo.
							driverInfo = getDriverInfo(sType, potentialDriverName);
						} catch (JCException e)
						{
							throw new VRDException(Errors.E_EXCEPTION_OCCURRED,e, "while fetching driverInfo");
						}
						// Null means the named driver was rejected or not found; an empty object
						// is still wrapped, which gives a "drivers" key with no entries.
						if (driverInfo == null)
						{
							return null;
						}
						else
						{
							if (driverInfo.length() > 0)
							{
								m_tracer.trace(5, "Returning a JSON containing "+COMPONENT_NAME);
								m_tracer.trace(13, COMPONENT_NAME + " " + "JSON document \n "+intermediate.toString());
							}
							
							MonitorUtil.convertToJson(intermediate, "drivers", driverInfo);
							return MonitorUtil.convertToJson(driversetJson, COMPONENT_NAME, intermediate);
						}
					}
					else
					{
						m_tracer.trace(5, "Could not fetch data for the search ::: "
								+sBase+" because either a non-existent search DN was used or an unsupported search heirarchy was given in the search string");
						return null;
					}
				}
			}
		}
		finally
		{
			// Runs on every exit, including the early null returns and exceptions, so per-request
			// fields and the context copy never carry over to the next call.
			cleanUp();
		}
	}
	
	
	
	
	/**
	 * Builds the whole-set view: the DN first, and only if it resolved, the counts and then driver
	 * details by depth. "base" returns the DN and counts alone. "one" becomes "base" before
	 * getDriverInfo, which then returns an empty object, and the flag still adds it as an empty
	 * "drivers" key. "sub" adds full details, but only when at least one driver produced output.
	 */
	private JSONObject getDataFromAllSubComponents(String sType) throws VRDException
	{
		JSONObject intermediate = new JSONObject();
		
		getDriverSetDN(intermediate);
		boolean isOneLevelSearch =false;
		// An empty object here means the DN began with "EID=", so nothing else is collected and
		// the caller returns null.
		if (intermediate.length() > 0) 
		{
			getDriverCount(intermediate);
			if (!sType.equalsIgnoreCase("base"))
			{
				if (sType.equalsIgnoreCase("one"))
				{
					isOneLevelSearch = true;
					sType = "base";
				}
				JSONObject driverInfo;
				try
				{
					driverInfo = getDriverInfo(sType,null);
				} catch (JCException e)
				{
					throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching driverInfo");
				}
				
				if (driverInfo!=null)// this could be an empty Json doc for a onelevel search as the driver information is not displayed. However, the driver count is more than zero
				{
					if (isOneLevelSearch || driverInfo.length() > 0)
					{
						MonitorUtil.convertToJson(intermediate, "drivers", driverInfo);
					}
				}
			}
		}
		return intermediate;
		
	}
	@MethodInfo(name = "driverSetDN")
	private void getDriverSetDN(JSONObject intermediate) throws VRDException
	{
		DNConverterImpl dnConvertor = new DNConverterImpl();
		m_driverSetDN = MiscDS.getEntryDN(m_driverSetEntryID);
		// A DN beginning with "EID=" is treated as unusable: the field keeps the raw text, but no
		// key is added.
		if (m_driverSetDN.startsWith("EID="))
		{
			return;
		}
		else
		{
			// Converts the slash-form DN to LDAP form before it is output.
			m_driverSetDN = dnConvertor.convert(m_driverSetDN,"slash","ldap");
			MonitorUtil.convertToJson(intermediate, "driverSetDN", m_driverSetDN);
		}
	}
	
	
	/**
	 * Finds the driver set tied to this server through the request context; directory errors come
	 * back as VRDException.
	 */
	private long getDriverSetEntryID() throws VRDException
	{
		long driverSetEntryID;
		try
		{
			driverSetEntryID = MiscDS.getDriverSetID(m_context);
		} catch (DSErr e)
		{
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "Exception while fetching DriverSetID");
		}
		return driverSetEntryID;
	}
	
	/**
	 * Counts drivers by state and by startup option and fills both per-driver maps for later use
	 * by getInfoOfAllDrivers and the info builders. Example: three drivers in states 2, 2 and 0
	 * with options autostart, autostart and manual give running 2, stopped 1, starting 0 and
	 * shutDownPending 0, plus disabled 0, manual 1 and auto-start 2.
	 */
	@MethodInfo(name = "driverCount")
	private JSONObject getDriverCount(JSONObject intermediate) throws VRDException
	{
		List<Long> drivers = null;
		boolean buildJson = false;
		try
		{
			drivers = MonitorUtil.getDriverSetSubClassEntryIDs(m_driverSetEntryID,"DirXML-Driver", m_context);
		} catch (JCException e)
		{
			throw new VRDException(e);
		}
		JSONObject countObject = null;
		int stopped =0, running =0,starting =0,shutdownPending =0,size=0;
		size = drivers.size();
		// With no drivers, neither numberOfDrivers nor any state or option count is written.
		if (size > 0)
		{
			MonitorUtil.convertToJson(intermediate, "numberOfDrivers", Integer.valueOf(size) );
			buildJson = true;
		}
		
		int[] startUpOptionCount = new int[] { 0, 0, 0 };
		
		
		for (int i=0; i<size; i++)
		{
			long temp = drivers.get(i);
			int state = -1;
			try
			{
				state = getDriverState(temp);
			} catch (DSErr e)
			{
				VRDException vrde = new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "Exception while fetching a Driver's State");
				vrde.printStackTrace();
				throw vrde;
			}
			// A state outside 0 to 3 is neither counted nor stored, but the driver still counts
			// toward numberOfDrivers and its startup option is still read.
			switch (state)
			{
				case 0:
				{
					m_driverStateMap.put(Long.valueOf(temp), Integer.valueOf(state));
					stopped++;
					break;
				}
				case 1:
				{
					m_driverStateMap.put(Long.valueOf(temp), Integer.valueOf(state));
					starting++;
					break;
				}
				case 2:
				{
					m_driverStateMap.put(Long.valueOf(temp), Integer.valueOf(state));
					running++;
					break;
				}
				case 3:
				{
					m_driverStateMap.put(Long.valueOf(temp), Integer.valueOf(state));
					shutdownPending++;
					break;
				}
				default : break; 
			}
				// Passing the counter array makes getDriverStartOption increment the matching slot
				// as a side effect.
				String startOption = getDriverStartOption(temp, startUpOptionCount);
				m_driverStartOptionMap.put(Long.valueOf(temp), startOption);
		}
		if (buildJson)
		{
			MonitorUtil.convertToJson(intermediate, "stopped", Integer.valueOf(stopped));
			MonitorUtil.convertToJson(intermediate, "running", Integer.valueOf(running));
			MonitorUtil.convertToJson(intermediate, "starting", Integer.valueOf(starting));
			MonitorUtil.convertToJson(intermediate, "shutDownPending", Integer.valueOf(shutdownPending));
			getDriverStartOptionCountObject(intermediate, startUpOptionCount);
		}
		return countObject;
	}
	
	/**
	 * Expects exactly three slots in the order disabled, manual, autostart, as filled by
	 * getDriverStartOption; any other array writes nothing.
	 */
	private void getDriverStartOptionCountObject(JSONObject intermediate, int[] arr) throws VRDException 
	{
		
		try
		{
			if (arr != null && arr.length == 3)
			{
				MonitorUtil.convertToJson(intermediate, "startUpOption_disabled_count", Integer.valueOf(arr[0]) );
				MonitorUtil.convertToJson(intermediate, "startUpOption_manual_count", Integer.valueOf(arr[1]) );
				MonitorUtil.convertToJson(intermediate, "startUpOption_auto-start_count", Integer.valueOf(arr[2]) );
			}
		} catch (VRDException e)
		{
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while creating DriverStartOptionCount Json object");
		}
	}

	/**
	 * Returns driver details for a search type and an optional driver name. An empty name with
	 * "base" gives an empty object. An empty name with any other type lists all drivers, with
	 * "one" lowered to "base" so no entry carries operation counts. A name must split into an
	 * empty first part and a non-empty second part, which is matched case-insensitively against
	 * driver RDNs; null comes back when the name is rejected or not found.
	 */
	@MethodInfo(name = "drivers")
	private JSONObject getDriverInfo(String sType, String sBase) throws VRDException, JCException
	{
		sType = (sType == null || sType.isEmpty()) ? "sub" : sType;
		sBase = (sBase == null) ? "" : sBase;
		
		JSONObject drivers = new JSONObject();
		if (sType.equalsIgnoreCase("base") && sBase.isEmpty()) // searchbase is empty for the "base" type of search 
		{
			m_tracer.trace(5, "As the searchType is base " +","+ " returing an empty JSON doc");
			return drivers;
		}
		
		if (sBase.isEmpty())
		{
			if (sType.equalsIgnoreCase("one"))
			{
				sType = "base";
			}
			m_tracer.trace(5, "Fetching information of all drivers under the driver set");
			return getInfoOfAllDrivers(sType);
		}
		else
		{
			if (!MonitorUtil.hasValidComponent(sBase))
			{
				return drivers;
			}
			else
			{
				String[] seperateComponenets = MonitorUtil.seperateComponents(sBase);
				if (seperateComponenets[1].isEmpty() || !seperateComponenets[0].isEmpty())
				{
					m_tracer.trace(5, "Could not fetch data for the search ::: "
								+sBase+" because either a non-existent search DN was used or an unsupported search heirarchy was given in the search string");
					return null;
				}
				
				String driverRdn = seperateComponenets[1]; //driver's rdn

				// Zero is the not-found value from getEntryIdFromRDn, which also returns it for an
				// empty name.
				Long driverEntryID = getEntryIdFromRDn(m_driverSetEntryID,driverRdn,"DirXML-Driver", m_context);

				if (driverEntryID == 0)
				{
					m_tracer.trace(5, "Could not find requested driver " + driverRdn + " ,hence return an empty JSON doc");
					return null;
				}
				else
				{
					m_tracer.trace(5, "Fetching the information of the requested driver " + driverRdn);
					
					int driverState = 0;
					try
					{
						driverState = getDriverState(driverEntryID);
					} catch (DSErr e)
					{
						throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching a Driver's State. DriverEntryID : " + driverEntryID);
					}
					// Only state 2 uses the engine's loaded-driver view; starting and
					// shutdown-pending drivers are described like stopped ones but with their own
					// label. An unknown state falls through to the empty object.
					switch (driverState)
					{
						case 0: return getStoppedDriverInfo(driverEntryID, "stopped",sType);
						case 1: return getStoppedDriverInfo(driverEntryID, "starting",sType);
						case 2: return getRunningDriverInfo(driverEntryID, "running",sType);
						case 3: return getStoppedDriverInfo(driverEntryID,"shutDownPending",sType);
						default : break; 
					}
				}
			}
		}
		return drivers;
	}

	/**
	 * Builds one entry per driver from the state map, keyed by that driver's RDN. Iteration
	 * follows HashMap order, so driver order in the output is not fixed. A driver is left out when
	 * its builder returns null or an object with other than one key.
	 */
	private JSONObject getInfoOfAllDrivers(String sType) throws VRDException
	{
		JSONObject drivers = new JSONObject();
		
		if (m_driverStateMap.size() == 0)
		{
			buildDriverStateMap(m_driverStateMap); // though unlikely, if driverCount component is not fetched and if one wishes to fetch the drivers component directly
		}
		HashMap<Long,Integer> localDriverList = m_driverStateMap; 
		if (localDriverList.size() > 0)
		{
			Set<Long> driverIds = localDriverList.keySet();
			JSONObject temp = null;
			for (long driverId : driverIds)
			{
				temp = null;
				int state = localDriverList.get(Long.valueOf(driverId)).intValue();
				switch (state)
				{
					case 0: temp = getStoppedDriverInfo(driverId, "stopped",sType);
							break;
					case 1: temp = getStoppedDriverInfo(driverId, "starting",sType);
							break;
					case 2: temp = getRunningDriverInfo(driverId, "running",sType);
							break;
					case 3: temp = getStoppedDriverInfo(driverId,"shutDownPending",sType);
							break;
					default : break; 
				}
				if (temp != null && temp.length() == 1) // If we have at least one driver and the Json document is not empty , then have this information included in the drivers image
				{
					// Each builder wraps its details under a single RDN key; this unwraps them so
					// the details sit directly under that key in "drivers".
					String driverDn = (String) temp.keys().next();
					try
					{
						MonitorUtil.convertToJson(drivers, driverDn, temp.get(driverDn));
					} catch (JSONException e)
					{
						throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while extracting " +driverDn+ "'s inforamtion");
					}
				}
			}
		}
		else
		{
			m_tracer.trace(5, "The driverset does not have any drivers configured. Hence returning an empty JSON doc");
		}
		return drivers;
	}

	/**
	 * Does the same directory read and state filter as getDriverCount, but does not count or read
	 * startup options, so the option map stays empty and the builders fetch each option
	 * themselves.
	 */
	private void buildDriverStateMap(HashMap<Long, Integer> tempDriverStateMap) throws VRDException
	{
		List<Long> drivers = null;
		try
		{
			drivers = MonitorUtil.getDriverSetSubClassEntryIDs(m_driverSetEntryID,"DirXML-Driver", m_context);
		} catch (JCException e)
		{
			throw new VRDException(e);
		}
		
		int size=0;
		size = drivers.size();
		for (int i=0; i<size; i++)
		{
			long temp = drivers.get(i);
			int state = -1;
			try
			{
				state = getDriverState(temp);
			} catch (DSErr e)
			{
				VRDException vrde = new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "Exception while fetching a Driver's State");
				vrde.printStackTrace();
				throw vrde;
			}
			if (state == 0 || state == 1 || state == 2 || state == 3)
			{
				tempDriverStateMap.put(Long.valueOf(temp), Integer.valueOf(state));
			}
		}
	}

	/**
	 * Describes a driver loaded in the engine: its DN, state, uptime, type and startup option,
	 * plus live operation counters from its registry for "sub". When the engine's list lacks the
	 * driver, it hands off to getStoppedDriverInfo with a null state so the state is read again.
	 */
	@MethodInfo(name = "running", parent="drivers")
	private JSONObject getRunningDriverInfo(long driverEntryID, String state, String sType) throws VRDException
	{
		DriverEntry driverEntry = DriverList.findEntry(driverEntryID);
		DNConverterImpl dnConvertor = new DNConverterImpl();
		ConfigAbstraction registry = null;
		if (driverEntry != null)
		{
			registry = driverEntry.getRegistry();
			JSONObject temp = null;
			String dn = driverEntry.getDN();
			String rdn = "";
			if (dn != null && !dn.isEmpty())
			{
				dn = dnConvertor.convert(dn, "slash","ldap");
				// The engine's driver name is preferred as the wrapping key, with the LDAP DN as
				// fallback.
				rdn = (driverEntry.getName() == null) ? dn : driverEntry.getName();
				temp = new JSONObject();
				MonitorUtil.convertToJson(temp, "DriverDN", dn);
			}
			String driverName = "";
			try
			{
				driverName = registry.getJavaDriverName();
			}
			catch (VRDException e)
			{
				throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching driver's module info (Java or Native)");
			}
			String type ="";
			if (temp != null)
			{
				MonitorUtil.convertToJson(temp, "driver-state", state);
				String upTime = getStateChangeTimeInterval(driverEntryID); // uptime is the time when the driver was started, since the state change(during startup) was the last one
				MonitorUtil.convertToJson(temp, "uptime", upTime);
				
				// The Java class name sets the type: the remote shim class gives "remote", the
				// fan-out shim class gives "fanout", and any other name, or none, gives "local".
				if (driverName != null && !driverName.isEmpty()) 
				{
					type = (driverName.equalsIgnoreCase("com.novell.nds.dirxml.remote.driver.DriverShimImpl")) ? "remote" :(driverName.equalsIgnoreCase("com.raltarex.idm.driver.fanoutshim.FanoutDriverShim")) ? "fanout" : "local";
					MonitorUtil.convertToJson(temp, "type", type);
					if (type.equalsIgnoreCase("remote"))
					{
						// Only remote drivers report whether their remote loader connection is up,
						// as "yes" or "no".
						String connectedToRL = (driverEntry.checkRLConnection()) ? "yes" : "no";
						MonitorUtil.convertToJson(temp, "connectedToRemoteLoader", connectedToRL);
					}
				}
				else // no Java driver name, hence treated as a local driver
				{
					type = "local";
					MonitorUtil.convertToJson(temp, "type", type);
				}
				
				// Uses the option cached by getDriverCount when present, otherwise reads it
				// without counting; an unknown option code gives null and no key.
				String startUpOption  = m_driverStartOptionMap.get(Long.valueOf(driverEntryID)) == null ? getDriverStartOption(driverEntryID,null) : m_driverStartOptionMap.get(Long.valueOf(driverEntryID));
				if (startUpOption != null)
				{
					MonitorUtil.convertToJson(temp, "startOption", startUpOption);
				}
				// "one" adds an empty placeholder for the counters, "sub" adds real counters only
				// when they are non-empty, and "base" adds nothing.
				if (sType.equalsIgnoreCase("one"))
				{
					MonitorUtil.convertToJson(temp, "ProcessedOperationsCount", new JSONObject());
				}
				
				else
				{
					if (sType.equalsIgnoreCase("sub"))
					{
						JSONObject operationsProcessed = getRunningDriverProcessedOps(registry);
						if (operationsProcessed != null && operationsProcessed.length() != 0)
						{
							MonitorUtil.convertToJson(temp, "ProcessedOperationsCount", operationsProcessed);
						}
					}
				}
			}
			m_tracer.trace(5, "Returning a JSON doc containing the information of the driver "+dn);
			if (temp != null)
			{
				m_tracer.trace(13, "JSON doc of "+dn+"\n"+temp.toString());
			}
			return MonitorUtil.convertToJson(rdn, temp); // the driver Object will be enclosed in the driver's RDN JSONObject. Eg : { "Local Driver" : { driver info }}
		}
		
		else
		{
			 return getStoppedDriverInfo(driverEntryID,null,sType); // corner scenario for driver in a state of transition like shutdown . Try collecting the data if possible and failing which throw an error
		}
	}
	
	/**
	 * Describes a driver from directory data alone: DN and RDN from the entry, a state label from
	 * the caller or read again, downtime or uptime, the type from the DirXML-JavaModule attribute,
	 * the startup option, and for "sub", counters from persistent data plus cache statistics.
	 * Returns null when the entry's DN is missing or begins with "EID=".
	 */
	@MethodInfo(name = "stopped", parent="drivers")
	private JSONObject getStoppedDriverInfo(long driverEntryID, String state, String sType) throws VRDException
	{
		DNConverterImpl dnConvertor = new DNConverterImpl();
		// A null state means the caller did not know it. State 2 is handed back to
		// getRunningDriverInfo when the driver is loaded in this engine.
		if (state == null) // this section is a corner case for driver in a state of transition like started . Try collecting the data if possible
		{
			int stateInt = -1;
			try
			{
				stateInt = getDriverState(driverEntryID);
			} catch (DSErr e)
			{
				throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching a Driver's State");
			}
			
			switch (stateInt)
			{
				case 0: state = "stopped";
						break;
				case 1: state = "starting";
						break;
				// The loaded-driver path is used only if the engine has the entry; otherwise the
				// driver is reported as running from directory data alone.
				case 2: if (DriverList.findEntry(driverEntryID) != null)
						{
							return getRunningDriverInfo(driverEntryID, "running",sType);
						}
						state = "running";
						break;
				case 3: state = "shutDownPending";
						break;
				default : break; 
			}
		}
		
		JSONObject temp = null;
		String type ="";
		String dn = MiscDS.getEntryDN(driverEntryID);
		String rdn = MiscDS.getEntryRDN(driverEntryID);
		if (dn != null && !dn.startsWith("EID="))
		{
			dn = dnConvertor.convert(dn, "slash","ldap");
			// The RDN is the wrapping key; a missing RDN or one beginning with "EID=" falls back
			// to the LDAP DN.
			rdn=  (rdn == null || rdn.startsWith("EID=")) ? dn : rdn;
			temp = new JSONObject();
			MonitorUtil.convertToJson(temp, "DriverDN", dn);
		}
		if (temp != null)
		{
			MonitorUtil.convertToJson(temp, "driver-state", state);
			String downTime = getStateChangeTimeInterval(driverEntryID);
			// The time since the last state change counts as uptime for a starting driver and as
			// downtime for every other state.
			if (state.equalsIgnoreCase("starting"))
			{
				MonitorUtil.convertToJson(temp, "uptime", downTime); // uptime is the time when the driver was started,since the state change to "starting" was the last one
			}
			else
			{
				MonitorUtil.convertToJson(temp, "downTime", downTime); // the downTime is reported for every state other than starting
			}
			//driver type
			String[] attributesToRead = new String[] { "DirXML-JavaModule" };
			JCValue[] value = null;
			try
			{
				value = MonitorUtil.readAttributes(driverEntryID, attributesToRead, 1, m_context);
			} catch (JCException e)
			{

				throw new VRDException(e);
			}
			// Exactly one value is expected and read as a case-ignore string; a missing or
			// multi-valued attribute defaults the type to "local".
			if (value != null && value.length == 1)
			{
				type = (((JCCIstringValue) value[0]).getString().equalsIgnoreCase("com.novell.nds.dirxml.remote.driver.DriverShimImpl")) ? "remote" :(((JCCIstringValue) value[0]).getString().equalsIgnoreCase("com.raltarex.idm.driver.fanoutshim.FanoutDriverShim")) ? "fanout" : "local";
				MonitorUtil.convertToJson(temp, "type", type);
			}
			else
			{
				type = "local";
				MonitorUtil.convertToJson(temp, "type", type);
			}
			
			String startUpOption  = m_driverStartOptionMap.get(Long.valueOf(driverEntryID)) == null ? getDriverStartOption(driverEntryID,null) : m_driverStartOptionMap.get(Long.valueOf(driverEntryID));
			if (startUpOption != null)
			{
				MonitorUtil.convertToJson(temp, "startOption", startUpOption);
			}
			
			if (sType.equalsIgnoreCase("one"))
			{
				MonitorUtil.convertToJson(temp, "ProcessedOperationsCount", new JSONObject());
			}
			else
			{
				if (sType.equalsIgnoreCase("sub"))
				{
					JSONObject operationsProcessed = getStoppedDriverProcessedOps(driverEntryID);
					if (operationsProcessed != null && operationsProcessed.length() != 0)
					{
						MonitorUtil.convertToJson(temp, "ProcessedOperationsCount", operationsProcessed);
					}
				}
			}
			
		}
		
		// This repeats the DN check above, so wrapping happens exactly when temp was built.
		if (temp != null && dn != null && !dn.startsWith("EID="))
		{
			m_tracer.trace(5, "Returning a JSON doc containing the information of the driver "+dn);
			m_tracer.trace(13, "JSON doc of "+dn+"\n"+temp.toString());
			temp = MonitorUtil.convertToJson(rdn, temp); // the driver Object will be enclosed in the driver's RDN JSONObject
		}
		return temp;
	}
		

	/**
	 * Thin wrapper so every state read uses the request context; DSErr passes through to callers,
	 * which wrap it.
	 */
	private int getDriverState(long entryID) throws DSErr
	{
		return MiscDS.getDriverState(m_context, entryID);
	}
	/**
	 * Maps the directory code to text: 0 "disabled", 1 "manual", 2 "autostart", and any other code
	 * gives null. When arr is given, the slot with the same index is incremented, so it needs at
	 * least three slots. Example: code 1 turns {0,0,0} into {0,1,0} and returns "manual".
	 */
	private String getDriverStartOption(long entryID,int[] arr) throws VRDException
	{
		int startOptionInt=0;
		boolean count = (arr != null) ? true : false;
		String startOption = null;
		
		try
		{
			startOptionInt =  MiscDS.getDriverStartOption(m_context, entryID);
		}
		 catch (DSErr e)
		{
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching Driver Startup Option");
		}
		switch(startOptionInt)
		{
			case 0 : if (count)
						arr[0]++;
					 startOption="disabled";
					 break;
			case 1 : if (count)
						arr[1]++;
					 startOption="manual";
					 break;
			case 2 : if (count)
						arr[2]++;
					 startOption="autostart";
					 break;
			default: break;
		}
		return startOption;
	}
	
	/**
	 * Builds subscriber and publisher operation counts for one driver. A running driver passes its
	 * registry with entry ID 0; a stopped driver passes its entry ID with null, and its counters
	 * are rebuilt from persistent data. Zero with null gives null. Cache statistics go under the
	 * subscriber section only for a stopped driver whose startup option is known and not
	 * "disabled".
	 */
	private JSONObject getProcessedOps(long driverEntryID,ConfigAbstraction registry,boolean running) throws VRDException
	{
		OpCounters opCounter =null;
		int[] startUpOptionCount = new int[] { 0, 0, 0 };
		if (driverEntryID == 0 && registry == null)
		{
			return null;
		}
		else
		{
			if (registry != null)
			{
				opCounter = registry.getOpCounters();
			}
			else
			{
					try
					{
						PersistentData persistentData = ConfigAbstraction.getPersistentData(driverEntryID);
						opCounter = new OpCounters(persistentData);
					} catch (VRDException e)
					{
						throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching Driver's PersistenData");
					}
			}

			JSONObject operationsProcessed = new JSONObject();
			OpCounters.Counter subscriberCounter = opCounter.getSubscriberCounter(3);
			JSONObject subOpsJSON = new JSONObject();
			// The counter writes its values into subOpsJSON, and the "subscriber" section is added
			// only if that left it non-empty.
			subscriberCounter.toJson(subOpsJSON);
			try
			{
				String driverStartOption = m_driverStartOptionMap.get(Long.valueOf(driverEntryID));
				// A cached option avoids a second directory read for this driver.
				if (!(driverEntryID == 0) && driverStartOption == null)
				{
					driverStartOption = getDriverStartOption(driverEntryID,startUpOptionCount);
				}
				if (!running && (driverEntryID!=0) && (!(driverStartOption == null)) ) // cache statistics are collected only for drivers that are not running
				{
					if (!("disabled".equals(driverStartOption)))
					{
						DriverCache.TransactionStats stats = DriverCache.getTransactionStats(driverEntryID,false);
						JSONObject statsJSON = new JSONObject();
						JSONObject transactionCountsJSON = new JSONObject();
						MonitorUtil.convertToJson(statsJSON, TAG_CACHE.getQName(), new JSONObject());
						// The oldest and newest transaction times are millisecond values, which
						// the formatter prints in GMT.
						MonitorUtil.convertToJson(statsJSON, TAG_OLDEST.getQName(), dateFormatter.format(Long.valueOf(stats.getOldestTransactionTime())));
						MonitorUtil.convertToJson(statsJSON, TAG_NEWEST.getQName(), dateFormatter.format(Long.valueOf(stats.getNewestTransactionTime())));
						MonitorUtil.convertToJson(statsJSON, TAG_SIZE.getQName(),Long.valueOf(stats.getTotalDataSize()));
						int[] counts = stats.getTransactionCounts();
						MonitorUtil.convertToJson(transactionCountsJSON, "transaction-counts", new JSONObject());
						// The loop stops at the shorter of the tag table and the count array, and
						// skips zero counts and null-tag slots. Example: counts {0,0,0,1,0,2} give
						// the add tag with 1 and "remove" with 2.
						for (int i=0; i<TRANSACTION_TYPE_COUNT && i<counts.length; i++)
						{
							if (counts[i] != 0 && TRANSACTION_TAG_NAMES[i] != null)
							{
								MonitorUtil.convertToJson(transactionCountsJSON, TRANSACTION_TAG_NAMES[i].getQName(), Integer.valueOf(counts[i]));
							}
						}
						MonitorUtil.convertToJson(statsJSON, TAG_COUNTS.getQName(), transactionCountsJSON);
						MonitorUtil.convertToJson(statsJSON, TAG_UNPROCESSED_SIZE.getQName(), Long.valueOf(stats.getUnprocessedDataSize()));
						MonitorUtil.convertToJson(subOpsJSON, TAG_CACHE.getQName(), statsJSON);
					}
				}
				
			} catch (DSErr e)
			{
				throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching Driver's Cache Data");
			}
			finally
			{
				// Runs whether or not stats were read or an error was thrown, including for entry
				// ID 0 on the running path.
				DriverCache.unlock(driverEntryID);
			}
			
			if (subOpsJSON.length() > 0)
			{
				MonitorUtil.convertToJson(operationsProcessed, "subscriber", subOpsJSON);
			}
				
			
			
			OpCounters.Counter publisherCounter = opCounter.getPublisherCounter(3);
			JSONObject pubOpsJSON = new JSONObject();
			publisherCounter.toJson(pubOpsJSON);
			if (pubOpsJSON.length() > 0 )
			{
				MonitorUtil.convertToJson(operationsProcessed, "publisher", pubOpsJSON);
			}
			
			return operationsProcessed;
		}
		
	}

	/**
	 * Stopped path: counters come from the entry's persistent data, and cache statistics may be
	 * added.
	 */
	private JSONObject getStoppedDriverProcessedOps(
			long driverEntryID) throws VRDException 
	{
		return getProcessedOps(driverEntryID, null, false);
	}
	/**
	 * Running path: counters come from the live registry, and no cache statistics are added.
	 */
	private JSONObject getRunningDriverProcessedOps(
			ConfigAbstraction registry) throws VRDException 
	{
		return getProcessedOps(0, registry, true);
	}

	/**
	 * Returns the first child of the given class whose RDN matches case-insensitively, or 0 for an
	 * empty name or no match.
	 */
	private Long getEntryIdFromRDn(long entryID, String relativDN, String entryClass, JCContext localContext) throws JCException
	{
		if (relativDN == null || relativDN.equals(""))
		{
			return Long.valueOf(0);
		}
		else
		{
			List<Long> subClassentryIDs = MonitorUtil.getDriverSetSubClassEntryIDs(entryID, entryClass, localContext);
			for (Long subClassentryID : subClassentryIDs)
			{
				if (relativDN.equalsIgnoreCase(MiscDS.getEntryRDN(subClassentryID)))
					return subClassentryID;
			}
			return Long.valueOf(0);
		}
	}
	
	/**
	 * Returns the time since the DirXML-State value's timestamp, as text from
	 * getElapsedtimeWithUnit, or null unless exactly one value is read. Example: a timestamp 90
	 * seconds old gives a difference of 90000 ms.
	 */
	private String getStateChangeTimeInterval(long driverEntryID)throws VRDException 
	{
		String[] attributesToRead = new String[] { "DirXML-State" };
		JCValue[] value = null;
		try 
		{
			value = MonitorUtil.readAttributes(driverEntryID, attributesToRead, 3, m_context);
		} catch (JCException e) 
		{

			throw new VRDException(e);
		}
		if (value != null && value.length == 1) 
		{
			// return stateChange time interval as a String
			Date lastChangedTime = value[0].timestamp.seconds;
			Date currentTime = new Date();
			long difference = currentTime.getTime() - lastChangedTime.getTime();
			return MonitorUtil.getElapsedtimeWithUnit(difference);
		}
		return null;
	}
	
	/**
	 * Resets every per-request field and frees the duplicated context; nulling m_context keeps a
	 * second call from freeing it twice.
	 */
	private void cleanUp()
	{
		m_searchBase = null;
		m_searchType = null;
		m_driverSetEntryID = 0;
		m_driverStateMap.clear();
		m_driverStartOptionMap.clear();
		if (m_context != null)
		{
			m_context.free();
			m_context = null;
		}
	}

	/**
	 * Delegates to getComponenData, so the search base and type must be set before it runs.
	 */
	@Override
	public JSONObject call() throws VRDException 
	{
		return getComponenData();
	}

	@Override
	public void setSearchBase(String sBase) 
	{
		m_searchBase = sBase;
	}

	@Override
	public void setSearchType(String sType) 
	{
		m_searchType = sType;
	}

	public String getSearchBase() 
	{
		return m_searchBase;
	}

	public String getSearchType() 
	{
		return m_searchType;
	}
	
	@Override
	public String getComponentName() {
		return COMPONENT_NAME;
	}
}
