/*
 * Gathers user application statistics as JSON for the monitor and registers itself with the
 * Monitor singleton when constructed. A caller sets the search base and search type, then calls
 * call() or getComponenData. That method duplicates a directory context, reads the service URL,
 * admin name and admin password through getRequiredInformation, and picks a cached HTTP or HTTPS
 * Jersey client by URL scheme. It then fetches cache, thread and memory statistics from REST
 * endpoints, reshapes them, and wraps them under COMPONENT_NAME. The per-call context and three
 * status flags are shared instance state: the flags are reset at the start of each call and set by
 * the helpers, and the context is freed in a finally block.
 */
package com.norberen.idm.monitor;

import com.novell.ldap.util.Base64;
import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.SPMAgent;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Entry;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsConstants;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.gcv.GCDefinitions;
import com.novell.nds.dirxml.engine.gcv.GCValue;
import com.novell.nds.dirxml.util.XdsDN;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import novell.jclient.JCCIstringValue;
import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCValue;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class UserAppComponent implements MonitoredComponent
{
	/**
	 * Singleton obtained in the constructor; it also supplies the tracer.
	 */
	Monitor m_monitor;
	private String m_searchBase = null;
	private String m_searchType = null;
	public static final String COMPONENT_NAME = "userapp_stats";
	private EngineTrace m_tracer;
	/**
	 * Set when a specific reason for an empty result has already been traced, so getComponenData
	 * skips its generic closing messages.
	 */
	private boolean m_isTraced = false;
	/**
	 * Set only by getThreadInfo when a base search reaches thread_info with no further path.
	 */
	private boolean m_isBaseSearch = false;
	/**
	 * Set by any fetcher that ends with no data, including a path it does not recognise.
	 */
	private boolean m_isWrongDN = false;
	/**
	 * Built on first use and reused across calls; the HTTP client below follows the same rule.
	 */
	Client m_httpsRestClient = null;
	Client m_httpRestClient = null;
	/**
	 * Duplicate of the monitor's shared context, valid for one getComponenData call and released
	 * by freeJCContext.
	 */
	JCContext m_context = null;

	private final String UA_PROV_URL_GCV = "UAProvURL";
	private final String UA_PROV_ADMIN_GCV = "UAProvAdmin";
	/**
	 * Used only as a key in the map from getRequiredInformation, not as a GCV name.
	 */
	private final String UA_PROV_ADMIN_PASS = "UAProvAdminPswd";
	private final int SUCCESS = 200;
	/**
	 * Multiplied by 1000 for the client timeouts, so the connect and read limits are 300000 ms
	 * each.
	 */
	private final int timeInSeconds = 300;

	public UserAppComponent()
	{
		m_monitor = Monitor.getInstance();
		m_monitor.registerComponent(COMPONENT_NAME, this);
		m_tracer = m_monitor.getTracer();
	}

	@Override
	public JSONObject getComponenData() throws VRDException
	{
		JCContext tempLocalContext = null;
		String sBase = getSearchBase();
		String sType = getSearchType();
		// An absent or empty search type defaults to a full subtree search, and a null base
		// becomes the component root.
		sType = ((sType != null) && !sType.isEmpty()) ? sType : "sub";
		sBase = (sBase == null) ? "" : sBase;
		boolean isBaseSearch = sType.equalsIgnoreCase("base");
		boolean isOneLevelSearch = sType.equalsIgnoreCase("one");

		// A base search on the component root returns an empty component document at once, before
		// any context or HTTP work.
		if (isBaseSearch && sBase.isEmpty()) {
			m_tracer.trace(5, "Returning as searchType is base");
			return MonitorUtil.convertToJson(COMPONENT_NAME, new JSONObject());
		}

		// The instance is reused across calls, so stale flags would otherwise change which message
		// is traced below.
		m_isTraced = false;
		m_isBaseSearch = false;
		m_isWrongDN = false;
		try
		{
			tempLocalContext = Monitor.getJContext();
			try
			{
				// Working on a copy lets the finally block free it without touching the monitor's
				// shared context.
				m_context = tempLocalContext.duplicate();
			}
			catch (JCException e1)
			{
				throw new VRDException(e1);
			}
			// Null means a prerequisite was missing and has already been traced; the finally block
			// still frees the context.
			HashMap<String, String> requiredInfo = getRequiredInformation();
			if( requiredInfo == null)
			{
				// In any-case if we cannot collect userapp stats we simply return without any further checks or gets
				return null;
			}
			// Forms "user:password" for Basic authentication; the user is the leaf name extracted
			// in getRequiredInformation.
			String authInfo = String.format("%s:%s", requiredInfo.get(UA_PROV_ADMIN_GCV), requiredInfo.get(UA_PROV_ADMIN_PASS));
			String uaProvUrl = requiredInfo.get(UA_PROV_URL_GCV);
			Client restClient = null;
			// getRequiredInformation only accepts values starting with "http", so anything not
			// starting with "https" gets the plain client.
			if(uaProvUrl.startsWith("https"))
			{
				restClient = getHttpsRestClient();
			}
			else
			{
				restClient = getHttpRestClient();
			}

			JSONObject userAppStats = new JSONObject();

			if (MonitorUtil.hasValidComponent(sBase))
			{
				m_tracer.trace(5, "Performing a " + sType + " level search on userapp_stats with searchBase " + sBase + ".");
				// Index 1 is used as the subcomponent name and index 0 as the remaining path,
				// which is passed down as the sub-base; an unknown name adds nothing and leads to
				// a null result.
				String[] seperateComponents = MonitorUtil.seperateComponents(sBase);
				if (!seperateComponents[1].isEmpty())
				{
					String component = seperateComponents[1].toLowerCase();
					String subComponents = seperateComponents[0].toLowerCase();
					switch (component)
					{
						case "cache_info":
							getCacheInfo(userAppStats, sType, subComponents, uaProvUrl, authInfo, restClient);
							break;
						case "thread_info":
							getThreadInfo(userAppStats, sType, subComponents, uaProvUrl, authInfo, restClient);
							break;
						case "memory_info":
							getMemoryInfo(userAppStats, sType, subComponents, uaProvUrl, authInfo, restClient);
							break;
						default:
							break;
					}
				}
			}
			else if (sBase.isEmpty())
			{
				m_tracer.trace(5, "Performing a " + sType + " level search on userapp_stats.");
				if (isOneLevelSearch)
				{
					// At the root, a one-level search asks each fetcher for a base search. Cache
					// and memory info then keep only their scalar attributes, while thread_info
					// becomes an empty object.
					sType = "base"; // should refine the complete info retrieved to return atributes at current level
				}
				getCompleteData(userAppStats, sType, uaProvUrl, authInfo, restClient);
			}

			// Only a non-empty result is wrapped; otherwise the flags decide whether a generic
			// reason is traced before returning null.
			if (userAppStats.length() > 0)
			{
				m_tracer.trace(5, "Returning a JSON containing userapp_stats");
				m_tracer.trace(13, "userapp_stats JSON document \n " + userAppStats.toString());
				return MonitorUtil.convertToJson(COMPONENT_NAME, userAppStats);
			}
			else
			{
				// A helper that has already traced a specific failure suppresses both generic
				// explanations.
				if (!m_isTraced)
				{
					if (m_isBaseSearch)
					{
						m_tracer.trace(5, "Returning an empty JSON Doc because searchType is base");
					}
					else if (m_isWrongDN)
					{
						m_tracer.trace(5, "Could not fetch data for the search ::: " + sBase
								+ " because either a non-existent search DN was used or an unsupported search heirarchy is given in the search string");
					}
				}
				return null;
			}
		}
		catch (Exception e)
		{
			m_tracer.trace("exception occurred" + e.getMessage());
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching userApp statistics");
		}
		finally
		{
			// Runs on every path, including the early null return and thrown exceptions.
			freeJCContext();
		}
	}

	/**
	 * Fills one shared object with the three subcomponents in a fixed order. Each adds its key
	 * only on success, and an exception from one stops the rest.
	 */
	private void getCompleteData(JSONObject intermediate, String sType, String uAppURL, String authInfo, Client restClient) throws VRDException
	{
		m_tracer.trace(5, "Getting data from all subcomponents of " + COMPONENT_NAME);
		getCacheInfo(intermediate, sType, null, uAppURL, authInfo, restClient);
		getThreadInfo(intermediate, sType, null, uAppURL, authInfo, restClient);
		getMemoryInfo(intermediate, sType, null, uAppURL, authInfo, restClient);
	}

	/**
	 * Returns null when the GET failed. Otherwise arrays in the body are re-keyed by their "name"
	 * member via formatRecievedResponse.
	 */
	private JSONObject getSpecificComonentData(String targetUrl, String authInfo, Client restClient) throws VRDException, JSONException
	{
		String response = doGetRequest(targetUrl, authInfo, restClient);
		if (response == null)
		{
			return null;
		}
		JSONObject responseJson = formatRecievedResponse(new JSONObject(response), "name");
		m_tracer.trace(13, "RecievedResponse" + responseJson.toString());
		return responseJson;
	}

	/**
	 * Serves thread_info from two endpoints: the full statistics for the root, and the
	 * thread-count query for the single recognised child path "thread_count".
	 */
	private void getThreadInfo(JSONObject intermediate, String sType, String sBase, String uAppURL, String authInfo, Client restClient) throws VRDException
	{
		JSONObject threadInfo = null;
		sType = ((sType != null) && !sType.isEmpty()) ? sType : "sub";
		sBase = (sBase == null) ? "" : sBase;
		m_tracer.trace(5, "Getting thread_info with searchType " + sType);
		String threadInfoUri = "/rest/monitoring/statistics/threadinfo";
		String threadCountUri = "/rest/monitoring/statistics/threadinfo?thread-count=1";
		String targetUrl = null;
		JSONObject temp = null;

		boolean isBaseSearch = sType.equalsIgnoreCase("base");
		boolean isOneLevelSearch = sType.equalsIgnoreCase("one");
		// A base search on thread_info itself records an empty object and flags the base case; no
		// request is sent.
		if (isBaseSearch && sBase.isEmpty())
		{
			m_isBaseSearch = true;
			MonitorUtil.convertToJson(intermediate, "thread_info", new JSONObject());
			return;
		}

		try
		{
			if (MonitorUtil.hasValidComponent(sBase))
			{
				String[] seprateComponets = MonitorUtil.seperateComponents(sBase);
				// Only "thread_count" with nothing beneath it is recognised; any other path leaves
				// threadInfo null and is reported as a wrong DN.
				if (seprateComponets[0].isEmpty() && seprateComponets[1].equalsIgnoreCase("thread_count"))
				{
					// A base search on thread_count yields an empty object without contacting the
					// server.
					if (isBaseSearch)
					{
						threadInfo = MonitorUtil.convertToJson("thread_count", new JSONObject());
					}
					else
					{
						targetUrl = uAppURL + threadCountUri;
						JSONObject threadCount = getSpecificComonentData(targetUrl, authInfo, restClient);
						if ((threadCount != null) && (threadCount.length() > 0))
						{
							// For a one-level search, scalar values are kept and nested objects
							// are replaced by empty placeholders.
							if (isOneLevelSearch)
							{
								temp = refineResponse(threadCount, "one");
								threadInfo = MonitorUtil.convertToJson("thread_count", temp);
							}
							else
							{
								threadInfo = MonitorUtil.convertToJson("thread_count", threadCount);
							}
						}
					}
				}
			}
			else
			{
				targetUrl = uAppURL + threadInfoUri;
				temp = getSpecificComonentData(targetUrl, authInfo, restClient);
				// A failed request leaves temp null, so threadInfo stays null and the wrong-DN
				// flag is set below.
				if (isOneLevelSearch && (temp != null))
				{
					threadInfo = refineResponse(temp, "one");
				}
				else
				{
					threadInfo = temp;
				}
			}

			if ((threadInfo != null) && (threadInfo.length() > 0))
			{
				m_tracer.trace(5, "Returning JSON object containg thread_info");
				m_tracer.trace(13, "thread_info json object \n" + threadInfo.toString());
				MonitorUtil.convertToJson(intermediate, "thread_info", threadInfo);
			}
			else
			{
				m_isWrongDN = true;
			}
		}
		catch (Exception e)
		{
			m_tracer.trace("exception occurred" + e.getMessage());
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching UserApp ThreadInfo");
		}
	}


	/**
	 * Serves only the root of cache_info: any non-empty sub-base skips the request and is reported
	 * as a wrong DN.
	 */
	private void getCacheInfo(JSONObject intermediate, String sType, String sBase, String uAppURL, String authInfo, Client restClient) throws VRDException
	{
		JSONObject cacheInfo = new JSONObject();
		sType = ((sType != null) && !sType.isEmpty()) ? sType : "sub";
		sBase = (sBase == null) ? "" : sBase;
		m_tracer.trace(5, "Getting cache_info with searchType " + sType);
		String cacheInfoUrl = "/rest/monitoring/statistics/cacheinfo";
		boolean validResponse = false;
		try
		{
			if (sBase.isEmpty())
			{
				String targetUrl = uAppURL + cacheInfoUrl;
				cacheInfo = getSpecificComonentData(targetUrl, authInfo, restClient);
				validResponse = (cacheInfo != null) && (cacheInfo.length() > 0);
			}

			if (!validResponse)
			{
				m_isWrongDN = true;
				return;
			}
			// "base" drops nested objects, "one" keeps them as empty placeholders, and "sub"
			// stores the whole response. Any other type adds nothing and sets no flag.
			switch (sType.toLowerCase())
			{
				case "base":
				case "one":
					JSONObject temp = refineResponse(cacheInfo, sType);
					MonitorUtil.convertToJson(intermediate, "cache_info", temp);
					m_tracer.trace(5, "Returning a JSON containing cache_info");
					break;
				case "sub":
					m_tracer.trace(5, "Returning a JSON containing cache_info");
					m_tracer.trace(13, "cache_info json object \n" + cacheInfo.toString());
					MonitorUtil.convertToJson(intermediate, "cache_info", cacheInfo);
					break;
			}
		}
		catch (Exception e)
		{
			m_tracer.trace("exception occurred" + e.getMessage());
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching UserApp CacheInfo");
		}
	}


	/**
	 * Mirrors getCacheInfo for the memory statistics endpoint, with the same sub-base and
	 * search-type rules.
	 */
	private void getMemoryInfo(JSONObject intermediate, String sType, String sBase, String uAppURL, String authInfo, Client restClient) throws VRDException
	{
		JSONObject memoryInfo = new JSONObject();
		sType = ((sType != null) && !sType.isEmpty()) ? sType : "sub";
		sBase = (sBase == null) ? "" : sBase;
		m_tracer.trace(5, "Getting memory_info with searchType " + sType);
		String cacheInfoUrl = "/rest/monitoring/statistics/memoryinfo";
		boolean validResponse = false;
		try
		{
			if (sBase.isEmpty())
			{
				String targetUrl = uAppURL + cacheInfoUrl;
				memoryInfo = getSpecificComonentData(targetUrl, authInfo, restClient);
				validResponse = (memoryInfo != null) && (memoryInfo.length() > 0);
			}

			if (!validResponse)
			{
				m_isWrongDN = true;
				return;
			}

			switch (sType.toLowerCase())
			{
				case "base":
				case "one":
					JSONObject temp = refineResponse(memoryInfo, sType);
					MonitorUtil.convertToJson(intermediate, "memory_info", temp);
					m_tracer.trace(5, "Returning a JSON containing memory_info");
					break;
				case "sub":
					m_tracer.trace(5, "Returning a JSON containing memory_info");
					m_tracer.trace(13, "memory_info json object \n" + memoryInfo.toString());
					MonitorUtil.convertToJson(intermediate, "memory_info", memoryInfo);
					break;
			}
		}
		catch (Exception e)
		{
			m_tracer.trace("exception occurred" + e.getMessage());
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching UserApp memory_info");
		}
	}

	/**
	 * Collects the service URL, admin leaf name and admin password in that order. Every failed
	 * check traces its reason, sets m_isTraced and returns null, so the caller returns without
	 * further messages.
	 */
	private HashMap<String, String> getRequiredInformation() throws VRDException
	{
		long driverSetEntryID = 0L;
		String driverSetDN = null;
		try
		{
			driverSetEntryID = MiscDS.getDriverSetID(m_context);
		}
		catch (DSErr e)
		{
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "Exception while fetching DriverSetID");
		}

		if (driverSetEntryID != 0L)
		{
			driverSetDN = MiscDS.getEntryDN(driverSetEntryID);
			// A DN that still begins with "EID=" is treated as an unresolved driver set.
			if (driverSetDN.startsWith("EID="))
			{
				m_tracer.trace(5, "Unable to find requested driverset, Hence returning....");
				m_isTraced = true;
				return null;
			}
		}

		Entry driverSet = new Entry(driverSetDN);
		HashMap<String, String> requiredInfo = new HashMap<String, String>();

		// The URL and admin name are read as global configuration values of the driver set entry.
		GCDefinitions driverSetGcvs = ConfigAbstraction.getGCVResourceDefs(driverSet, m_context, m_tracer);
		if (driverSetGcvs == null)
		{
			m_tracer.trace("The driverSet does not contain any Global Config Values (GCVs)");
			m_isTraced = true;
			return null;
		}
		GCValue uaProvURLGCV = driverSetGcvs.getValue(UA_PROV_URL_GCV);
		GCValue uaProvAdminGCV = driverSetGcvs.getValue(UA_PROV_ADMIN_GCV);

		if (uaProvURLGCV == null)
		{
			m_tracer.trace("The required GCV " + UA_PROV_URL_GCV + " is not avaiable on the driverset");
			m_isTraced = true;
			return null;
		}

		if (uaProvAdminGCV == null)
		{
			m_tracer.trace("The required GCV " + UA_PROV_ADMIN_GCV + " is not avaiable on the driverset");
			m_isTraced = true;
			return null;
		}

		String uaProvURLString = uaProvURLGCV.getValue();
		String uaProvAdminString = uaProvAdminGCV.getValue();

		if (uaProvURLString.isEmpty())
		{
			m_tracer.trace("Value has not been set for the GCV " + UA_PROV_URL_GCV);
			m_isTraced = true;
			return null;
		}

		// The "http" test also admits "https" URLs; anything else is rejected before a client is
		// chosen.
		if (!(uaProvURLString.startsWith("https") || uaProvURLString.startsWith("http")))
		{
			m_tracer.trace("Invalid value has been set for the GCV " + UA_PROV_URL_GCV);
			m_isTraced = true;
			return null;
		}

		if (uaProvAdminString.isEmpty())
		{
			m_tracer.trace("Value has not been set for the GCV " + UA_PROV_ADMIN_GCV);
			m_isTraced = true;
			return null;
		}

		// The dotted admin name is turned into comma form and parsed with LDAP delimiters; the RDN
		// returned by getRDN with count 1 becomes the Basic auth user, and an empty result rejects
		// the value.
		XdsDN dn = new XdsDN(uaProvAdminString.replace('.', ','), NdsConstants.LDAP_DELIMS_ARRAY);
		String ua_provAdmin = dn.getRDN(NdsConstants.DOT_DELIMS_ARRAY, 1);
		if (ua_provAdmin.isEmpty())
		{
			m_tracer.trace("Invalid value set for the GCV " + UA_PROV_ADMIN_GCV);
			m_isTraced = true;
			return null;
		}

		requiredInfo.put(UA_PROV_ADMIN_GCV, ua_provAdmin);
		requiredInfo.put(UA_PROV_URL_GCV, uaProvURLString);

		long userAppDriverEntryID = 0L;
		// A directory error is only traced and leaves the ID at 0, which is then handled like an
		// absent driver.
		try
		{
			userAppDriverEntryID = getUserAppDriverEntryID(driverSetEntryID);
		}
		catch (JCException e)
		{
			m_tracer.trace("Exceptiopn occured while fetching userAppDriverEntryID :::\n" + e.getMessage());
		}
		if (userAppDriverEntryID == 0L)
		{

			m_tracer.trace(
					"The UserApp " + "Driver is not present," + "it is a mandatory pre-requisite to fetch " + COMPONENT_NAME);
			m_isTraced = true;
			return null;
		}
		// The password is read with the user application driver as trustee, for the admin object
		// named by the parsed DN.
		String userAppAdminPassword = readUserAppAdminPassword(userAppDriverEntryID, dn);
		if ((userAppAdminPassword == null) || userAppAdminPassword.isEmpty())
		{
			m_tracer.trace("The UserApp admin's password has not been set");
			m_isTraced = true;
			return null;
		}

		requiredInfo.put(UA_PROV_ADMIN_PASS, userAppAdminPassword);
		m_tracer.trace("Returning with inforamtion required to fetch " + COMPONENT_NAME + " statistics");
		return requiredInfo;
	}

	/**
	 * Rebuilds the response recursively: arrays become objects keyed by keyName, nested objects
	 * are reformatted, and scalars are copied. With keyName "name",
	 * {"caches":[{"name":"a","size":3}]} becomes {"caches":{"a":{"size":3}}}.
	 */
	private JSONObject formatRecievedResponse(JSONObject response, String keyName) throws VRDException
	{
		try
		{
			JSONObject temp = new JSONObject();
			JSONObject formatted = null;
			Iterator<String> keys = response.keys();
			while (keys.hasNext())
			{
				String currentKey = keys.next();
				if (response.get(currentKey) instanceof JSONArray)
				{
					formatted = convertJsonArrayToJsonObject((JSONArray) response.get(currentKey), keyName);
					MonitorUtil.convertToJson(temp, currentKey, formatted);
				}
				else if (response.get(currentKey) instanceof JSONObject)
				{
					JSONObject toFormat = (JSONObject) response.get(currentKey);
					formatted = formatRecievedResponse(toFormat, keyName);
					MonitorUtil.convertToJson(temp, currentKey, formatted);
				}

				else
				{
					MonitorUtil.convertToJson(temp, currentKey, response.get(currentKey));
				}
			}
			return temp;
		}

		catch (JSONException | VRDException e)
		{
			m_tracer.trace("Exception occured while re-formatting the recieved JSON response.." + e.getMessage());
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while re-formatting the received JSON response");
		}
	}

	/**
	 * Items that are empty objects are skipped. The key value is removed from each item in place,
	 * so the received array's objects are altered.
	 */
	private JSONObject convertJsonArrayToJsonObject(JSONArray toConvert, String keyName) throws JSONException, VRDException
	{
		JSONObject formattedJson = new JSONObject();
		if (toConvert.length() == 0)
		{
			return formattedJson;
		}

		// Each array item is a JSON object; the value of its key named keyName (or of its
		// first key) becomes the key under which the rest of the object is stored.
		int size = toConvert.length();
		for (int i = 0; i < size; i++)
		{
			JSONObject currentObject = toConvert.getJSONObject(i);
			if (currentObject.length() > 0)
			{
				Iterator<String> keys = currentObject.keys();
				boolean containsKeyName = false;
				while (keys.hasNext())
				{
					String currentKey = keys.next();
					if (keyName.equalsIgnoreCase(currentKey))
					{
						containsKeyName = true;
						// Keeps the casing found in the response; later items are still matched
						// case-insensitively.
						keyName = currentKey; // keyname in the received json doc
						break;
					}
				}
				if (containsKeyName)
				{
					String futureKey = currentObject.getString(keyName);
					currentObject.remove(keyName);
					MonitorUtil.convertToJson(formattedJson, futureKey, currentObject);
				}
				else
				{
					// Without the key, whichever key the iterator yields first supplies the new
					// key.
					String currentKey = (String) currentObject.keys().next(); // get first key
					String futureKey = currentObject.getString(currentKey);
					currentObject.remove(currentKey);
					MonitorUtil.convertToJson(formattedJson, futureKey, currentObject);
				}
			}
		}
		return formattedJson;
	}

	private JSONObject getTextNodes(JSONObject jsonDoc) throws VRDException
	{
		return null;
	}

	/**
	 * Copies scalar values. Nested objects become empty placeholders for "one" and are dropped
	 * otherwise. {"hits":5,"caches":{…}} becomes {"hits":5,"caches":{}} for "one" and {"hits":5}
	 * for "base".
	 */
	private JSONObject refineResponse(JSONObject jsonDoc, String sType) throws VRDException
	{
		JSONObject temp = new JSONObject();
		try
		{
			Iterator<String> keys = jsonDoc.keys();
			boolean oneLevel = sType.equalsIgnoreCase("one");
			while (keys.hasNext())
			{
				String currentKey = keys.next();
				if (jsonDoc.get(currentKey) instanceof JSONObject)
				{
					if (oneLevel)
					{
						MonitorUtil.convertToJson(temp, currentKey, new JSONObject());
					}
					// for any other search type nested objects are left out
				}
				else // the key represents a text node
				{
					MonitorUtil.convertToJson(temp, currentKey, jsonDoc.get(currentKey));
				}
			}
		}
		catch (JSONException | VRDException e)
		{
			m_tracer.trace("Exception occured while re-formatting the recieved JSON response.." + e.getMessage());
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while extracing key Names from a given JSON doc");
		}
		return temp;
	}

	/**
	 * Builds a tree-qualified backslash path for the admin, resolves it to a local entry ID, and
	 * reads the distributed password for the trustee/entry pair. A directory error yields "",
	 * which the caller treats as an unset password.
	 */
	private String readUserAppAdminPassword(long trusteeEntryID, XdsDN userAppAdmin)
	{
		// Method to read property Passwords
		String treeName;
		try
		{
			treeName = MiscDS.getTreeName();
			String slashDN = userAppAdmin.getDN("00.\\+=*\'".toCharArray());
			String fullDN = "\\" + treeName + "\\" + slashDN;
			long userAppAdminEntryID = DDSServ.getLocalEntryID(fullDN);
			SPMAgent.SPMPassword spmPassword = SPMAgent.getSPMDistPassword("Agent Dirxml", trusteeEntryID, userAppAdminEntryID, 0L);
			return spmPassword.getValue();
		}
		catch (DSErr e)
		{
			m_tracer.trace(5, "Error occured while reading userAppAdmin Password :::\n" + e.getMessage());
			return "";
		}
	}

	/**
	 * Returns the ID of the first driver under the driver set that passes isUserAppDirver, or 0
	 * when none does; the order is whatever MonitorUtil returns.
	 */
	private long getUserAppDriverEntryID(long driverSetEntryID) throws JCException, VRDException
	{
		List<Long> driverEntryIDs = MonitorUtil.getDriverSetSubClassEntryIDs(driverSetEntryID, "DirXML-Driver", m_context);
		for (Long driverEntryID : driverEntryIDs)
		{
			if (isUserAppDirver(driverEntryID))
			{
				return driverEntryID;
			}
		}
		return 0L;
	}

	/**
	 * Matches only when exactly one DirXML-JavaModule value is read and it equals the fixed shim
	 * class name, ignoring case.
	 */
	private boolean isUserAppDirver(long driverEntryID) throws VRDException
	{
		final String[] attributesToRead = { "DirXML-JavaModule" };
		boolean isUserAppDriver = false;
		JCValue[] value = null;
		try
		{
			value = MonitorUtil.readAttributes(driverEntryID, attributesToRead, 1, m_context);
		}
		catch (JCException e)
		{
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED,
					e + "while reading " + attributesToRead[0] + " of " + driverEntryID);
		}

		if ((value != null) && (value.length == 1))
		{
			isUserAppDriver = ((JCCIstringValue) value[0]).getString().equalsIgnoreCase("com.novell.idm.driver.ComposerDriverShim");
		}
		return isUserAppDriver;
	}

	/**
	 * Sends an authenticated JSON GET and returns the body only for status 200 with a content
	 * length other than 0; an unknown length (-1) still reads the body. Any other status or any
	 * exception sets m_isTraced and returns null.
	 */
	private String doGetRequest(String targetUrl, String uaAuthInfo, Client restClient)
	{
		try
		{
			WebResource resource = restClient.resource(targetUrl);
			String uaAuth = "Basic " + Base64.encode(uaAuthInfo);

			ClientResponse response = resource.type("application/json")
					.accept("application/json")
					.header("Authorization", uaAuth)
					.get(ClientResponse.class);

			if (response.getStatusInfo().getStatusCode() == SUCCESS)
			{
				m_tracer.trace("Received response :\n" + "Status Code : " + response.getStatusInfo().getStatusCode() + "\t Reason Phrase : "
						+ response.getStatusInfo().getReasonPhrase());
				if (response.getLength() == 0)
				{
					m_tracer.trace("Recieved an empty response.Hence returning..");
					response.close();
					return null;
				}
				// Buffering lets the entity be read as a String even after the stream would
				// otherwise be consumed.
				response.bufferEntity();
				return response.getEntity(String.class);
			}
			else
			{
				m_tracer.trace(
						"Received response :\n" + "Status Code : " + response.getStatusInfo().getStatusCode() + "\t Reason Phrase : "
								+ response.getStatusInfo().getReasonPhrase() + ". Hence returning an empty response for the url ::: " + targetUrl);
				response.close();
				m_isTraced = true;
				return null;
			}
		}
		catch (Exception e)
		{
			m_tracer.trace("Returning empty response for the url ::: " + targetUrl + " because " + e.getClass().getName()
					+ " occured while doing getRequest. Message ::: " + e.getMessage());
			m_isTraced = true;
			return null;
		}
	}


	/**
	 * Built once using the JVM's default hostname verifier and default SSL context, with the
	 * shared timeout on connect and read.
	 */
	private Client getHttpsRestClient() throws NoSuchAlgorithmException, KeyManagementException
	{
		if (m_httpsRestClient != null)
		{
			return m_httpsRestClient;
		}
		HostnameVerifier hostNameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

		ClientConfig config = new DefaultClientConfig();
		SSLContext sslContext = SSLContext.getDefault();
		config.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
				new HTTPSProperties(hostNameVerifier, sslContext));
		m_httpsRestClient = Client.create(config);
		m_httpsRestClient.setConnectTimeout(timeInSeconds * 1000);
		m_httpsRestClient.setReadTimeout(timeInSeconds * 1000);
		return m_httpsRestClient;
	}

	/**
	 * Same lazy caching and timeouts as the HTTPS client, with default Jersey settings.
	 */
	private Client getHttpRestClient()
	{
		if (m_httpRestClient == null)
		{
			m_httpRestClient = Client.create();
			m_httpRestClient.setConnectTimeout(timeInSeconds * 1000);
			m_httpRestClient.setReadTimeout(timeInSeconds * 1000);
		}
		return m_httpRestClient;
	}

	@Override
	public void setSearchBase(String sBase)
	{
		m_searchBase = sBase;
	}

	public String getSearchBase()
	{
		return m_searchBase;
	}

	@Override
	public void setSearchType(String sType)
	{
		m_searchType = sType;
	}

	public String getSearchType()
	{
		return m_searchType;
	}

	@Override
	public String getComponentName()
	{
		return COMPONENT_NAME;
	}

	private void freeJCContext()
	{
		if (m_context != null)
		{
			m_context.free();
			m_context = null;
		}
	}

	@Override
	public JSONObject call() throws VRDException
	{
		return getComponenData();
	}
}
