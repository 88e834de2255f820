/*
 * Collects JVM statistics from the java.lang.management MXBeans and returns them as a JSON tree
 * under "jvm_stats" for base, one and sub searches. The constructor registers the instance with
 * the Monitor singleton and builds name-to-method maps from the @MethodInfo-annotated private
 * methods. getComponenData then dispatches to those methods through reflection, and each top-level
 * method writes its own section into a shared JSON object. The search base and type come from
 * fields set through setSearchBase and setSearchType, so those setters must run before call or
 * getComponenData. Three boolean flags, reset for each request, let section methods report why
 * nothing was produced so that only one explanation is traced.
 */
package com.norberen.idm.monitor;

import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jettison.json.JSONObject;

public class JVMMonitoredComponent implements MonitoredComponent
{

	/**
	 * Unit suffixes indexed by the number of times getMemoryWithUnit scaled the value down by
	 * 1024.
	 */
	private static final String[] MEM_UNIT =
	{ "Bytes", "KB", "MB", "GB" };
	Monitor m_monitor;
	private String m_searchBase = null;
	private String m_searchType = null;
	public static final String COMPONENT_NAME = "jvm_stats";
	private HashMap<String, Method> m_nameToMethodMap = null;
	/**
	 * Top-level section names that getComponenData iterates when the search base names no single
	 * section; membership in this list also validates a named section.
	 */
	private ArrayList<String> m_subComponentList = null;
	/**
	 * Maps a parent section name to its child names; getMemoryInfo reads the children of
	 * memory_stats from it.
	 */
	private HashMap<String, ArrayList<String>> m_parentChildMap = null;
	private EngineTrace m_tracer;
	/**
	 * Set when a section has already traced why its result is empty, so getComponenData does not
	 * trace a second reason.
	 */
	private boolean m_isTraced = false;
	/**
	 * Set when a section stayed empty only because the search type was base.
	 */
	private boolean m_isBaseSearch = false;
	/**
	 * Set when a section produced nothing for a search base it could not resolve; this selects the
	 * not-found trace in getComponenData.
	 */
	private boolean m_isWrongDN = false;

	public JVMMonitoredComponent()
	{
		m_monitor = Monitor.getInstance();
		m_monitor.registerComponent(COMPONENT_NAME, this);
		m_tracer = m_monitor.getTracer();
		// Scans this instance for @MethodInfo methods; the three maps are taken once here and
		// reused for every search.
		MonitorUtil.MethodMaps methodMapObject = MonitorUtil.buildMethodMaps(this);
		m_nameToMethodMap = methodMapObject.getNameToMethodMap();
		m_subComponentList = methodMapObject.getSubComponentList();
		m_parentChildMap = methodMapObject.getParentChildMap();
	}

	@SuppressWarnings("unused")
	// Use @MethodInfo(name="", parent="") annotation to get a subcomponent
	// automatically called while performing the performance check.
	// memory_stats will have the same name as a method name.
	@MethodInfo(name = "memory_stats")
	private void getMemoryInfo(JSONObject jvmStatsJson, String sType, String sBase) throws VRDException
	{

		MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
		ArrayList<String> childList = m_parentChildMap.get("memory_stats");
		JSONObject memoryStats = new JSONObject();
		// Same defaults as getComponenData: a missing type means a sub search, and the base is
		// compared in lowercase.
		sType = (sType == null || sType.isEmpty()) ? "sub" : sType;
		sBase = sBase == null ? "" : sBase.toLowerCase();

		m_tracer.trace(5, "Getting memory_stats with searchType " + sType);
		String exceptionComp = "";
		// A base search stops here with an empty memory_stats object, so the section name appears
		// without values.
		if (sType.equalsIgnoreCase("base") && sBase.isEmpty())
		{
			MonitorUtil.convertToJson(jvmStatsJson, "memory_stats", memoryStats);
			m_tracer.trace(5, "Returning an empty JSON Doc for MemoryStats  because searchType is base");
			return;
		}
		try
		{
			// Children are filled only when no further level was requested. Each child gets the
			// memory bean and its own key, e.g. heap under memory_stats.
			if (!MonitorUtil.hasValidComponent(sBase) && sBase.isEmpty())
			{
				for (String child : childList)
				{

					child = child.toLowerCase();
					Method childMethod = m_nameToMethodMap.get(child);
					JSONObject childJson = new JSONObject();
					// Remembers which child is running so an exception thrown inside it is
					// reported by name.
					exceptionComp = child;
					childJson = (JSONObject) childMethod.invoke(this, memBean, sType, sBase);
					MonitorUtil.convertToJson(memoryStats, child, childJson);
					exceptionComp = "";
				}
			}
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			// An exception thrown by a child arrives wrapped in InvocationTargetException and is
			// rethrown as a VRDException naming that child. Access and argument errors are only
			// printed, which keeps whatever was collected so far.
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching " + exceptionComp);
		}

		if (memoryStats.length() > 0)
		{
			m_tracer.trace(5, "Returning a JSON containing memory_stats");
			MonitorUtil.convertToJson(jvmStatsJson, "memory_stats", memoryStats);
		}
		else
			// Flag set if the searchBase or searchType if not traced done
			// already.
			if (!m_isTraced)
			{

				// If no child has traced a reason, this records whether the emptiness came from a
				// base search or from an unresolved base, for getComponenData's final trace.
				if (sType.equalsIgnoreCase("base"))
					m_isBaseSearch = true;
				else
					// must be a non-existing DN.
					m_isWrongDN = true;

			}
	}

	@SuppressWarnings("unused")
	@MethodInfo(name = "heap", parent = "memory_stats")
	private JSONObject getHeapMemoryInfo(MemoryMXBean memBean, String sType, String sBase) throws VRDException
	{

		JSONObject heap = new JSONObject();

		m_tracer.trace(5, "Getting heap memory information");
		// This level has nothing below it, so any remaining search base yields an empty object and
		// marks the reason as already traced.
		if (!sBase.isEmpty())
		{
			m_tracer.trace(5, "Returning an empty JSON doc for the search ::: " + sBase + " because an unsupported search heirarchy is given in the search string");
			m_isTraced = true;
			return heap;
		}

		MemoryUsage memUsage = memBean.getHeapMemoryUsage();

		long initial = memUsage.getInit();
		long commited = memUsage.getCommitted();
		long used = memUsage.getUsed();
		long max = memUsage.getMax();
		// getMemoryItems fills the object in place, so its return value is not needed here.
		getMemoryItems(heap, initial, commited, used, max);

		m_tracer.trace(5, "Returning a JSON containing heap memory info");
		return heap;
	}

	@SuppressWarnings("unused")
	@MethodInfo(name = "non_heap", parent = "memory_stats")
	private JSONObject getNonHeapMemoryInfo(MemoryMXBean memBean, String sType, String sBase) throws VRDException
	{

		JSONObject nonHeap = new JSONObject();
		m_tracer.trace(5, "Getting non_heap memory information");
		if (!sBase.isEmpty())
		{
			m_tracer.trace(5, "Returning an empty JSON doc for the search ::: " + sBase + " because an unsupported search heirarchy is given in the search string");
			m_isTraced = true;
			return nonHeap;
		}

		MemoryUsage memUsage = memBean.getNonHeapMemoryUsage();
		long initial = memUsage.getInit();
		long commited = memUsage.getCommitted();
		long used = memUsage.getUsed();
		long max = memUsage.getMax();
		getMemoryItems(nonHeap, initial, commited, used, max);
		m_tracer.trace(5, "Returning a JSON containing non_heap memory information");
		return nonHeap;
	}

	/**
	 * Adds the four sizes as formatted strings keyed initial, comitted, used and total, with total
	 * holding the maximum. It creates the object when null is passed and rewraps a failure as a
	 * memory_stats error.
	 */
	private JSONObject getMemoryItems(JSONObject memEle, long initial, long commited, long used, long max) throws VRDException
	{
		if (memEle == null)
			memEle = new JSONObject();
		try
		{
			MonitorUtil.convertToJson(memEle, "initial", (getMemoryWithUnit(initial)));
			MonitorUtil.convertToJson(memEle, "comitted", getMemoryWithUnit(commited));
			MonitorUtil.convertToJson(memEle, "used", getMemoryWithUnit(used));
			MonitorUtil.convertToJson(memEle, "total", getMemoryWithUnit(max));
			return memEle;
		}
		catch (VRDException e)
		{
			// Wrapping up the VRDException to VRDException
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching memory_stats");
		}
	}

	private String getMemoryWithUnit(long value)
	{
		double dval = value;
		double threshold = 10 * 1024;
		int i = 0;

		// Each pass divides by 1024 (times 10 over 10240) and moves one unit up, so a unit is kept
		// until the value exceeds 10 of it. Example: 20480 becomes 20480*10/10240 = 20 with i = 1,
		// formatted as "20.000 KB", while 8192 stays "8192.0 Bytes". A maximum of -1, which
		// MemoryUsage uses when undefined, prints as "-1.0000 Bytes".
		while (dval > threshold)
		{
			dval = ((dval * 10) / threshold);
			i++;
		}
		return String.format("%.5g " + MEM_UNIT[i], dval);

	}

	@SuppressWarnings("unused")
	// Use @MethodInfo(name="", parent="") annotation to get a subcomponent
	// automatically called while performing the performance check.
	// thread_stats and runtime_stats will have the same name as a method name.
	@MethodInfo(name = "thread_stats")
	private void getThreadInfo(JSONObject jvmStatsJSON, String sType, String sBase) throws VRDException
	{

		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		JSONObject threadStats = new JSONObject();
		// Unlike getMemoryInfo, this keeps the case of the base. Any non-empty base produces
		// nothing and flags a wrong DN.
		sType = (sType == null || sType.isEmpty()) ? "sub" : sType;
		sBase = (sBase == null) ? "" : sBase;
		m_tracer.trace(5, "Getting thread_stats with searchType " + sType);
		try
		{
			if (sBase.isEmpty())
			{
				long daemonThreadCount = threadBean.getDaemonThreadCount();
				long peakThreadCount = threadBean.getPeakThreadCount();
				long threadCount = threadBean.getThreadCount();
				long totalStartedThreadCount = threadBean.getTotalStartedThreadCount();
				long[] threadIds = threadBean.getAllThreadIds();

				// Requests locked monitor and synchronizer details for every live thread id; the
				// returned array lines up with threadIds.
				ThreadInfo[] threadInfo = threadBean.getThreadInfo(threadIds, true, true);

				MonitorUtil.convertToJson(threadStats, "daemon_count", "" + daemonThreadCount);
				MonitorUtil.convertToJson(threadStats, "current_count", "" + threadCount);
				MonitorUtil.convertToJson(threadStats, "peak_count", "" + peakThreadCount);
				MonitorUtil.convertToJson(threadStats, "total_shared_count", "" + totalStartedThreadCount);

				// With an empty base the counts are reported for every search type. A one search
				// adds an empty thread_info, a sub search adds one entry per thread keyed by
				// thread name, and a base search adds neither.
				if (sType.equalsIgnoreCase("one"))
					MonitorUtil.convertToJson(threadStats, "thread_info", new JSONObject());
				else if (sType.equalsIgnoreCase("sub"))
				{
					JSONObject threadInfoJSON = new JSONObject();

					for (int i = 0; i < threadInfo.length; i++)
					{
						// A thread that ended after its id was read has no info entry.
						if (threadInfo[i] == null)
							continue;
						JSONObject currentThread = new JSONObject();
						MonitorUtil.convertToJson(currentThread, "id", Long.valueOf(threadInfo[i].getThreadId()));
						MonitorUtil.convertToJson(currentThread, "state", threadInfo[i].getThreadState().toString());
						MonitorUtil.convertToJson(currentThread, "lock", threadInfo[i].getLockName());
						MonitorUtil.convertToJson(currentThread, "wait_time", threadInfo[i].getWaitedTime() + " ms");
						MonitorUtil.convertToJson(threadInfoJSON, threadInfo[i].getThreadName(), currentThread);

					}
					// thread_info is added only when at least one thread still had info.
					if (threadInfoJSON.length() > 0)
					{
						MonitorUtil.convertToJson(threadStats, "thread_info", threadInfoJSON);
					}
				}

			}
			if (threadStats.length() > 0)
			{

				m_tracer.trace(5, "Returning a JSON containing thread_stats");
				MonitorUtil.convertToJson(jvmStatsJSON, "thread_stats", threadStats);
			}
			else
			{
				m_isWrongDN = true;
			}
		}
		catch (VRDException e)
		{
			VRDException vrde = new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching thread_info");
			m_tracer.trace(5, vrde.getMessage());
			throw vrde;
		}
	}

	@SuppressWarnings("unused")
	@MethodInfo(name = "runtime_stats")
	private void getRuntimeInfo(JSONObject jvmStatsJSON, String sType, String sBase) throws VRDException
	{

		RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
		JSONObject runtimeStats = new JSONObject();
		sType = (sType == null || sType.isEmpty()) ? "sub" : sType;
		sBase = (sBase == null) ? "" : sBase;
		m_tracer.trace(5, "Getting runtime_stats with searchType " + sType);
		try
		{
			if (sBase.isEmpty())
			{
				long uptime;
				long startTime;
				Map<String, String> sysProp;
				uptime = runtimeBean.getUptime();
				startTime = runtimeBean.getStartTime();
				sysProp = runtimeBean.getSystemProperties();
				// The start time in milliseconds is turned into an epoch timestamp string by
				// MonitorUtil, and the uptime into a value with a unit.
				String epochTime = MonitorUtil.convertToEpochTimeStamp(startTime);
				MonitorUtil.convertToJson(runtimeStats, "start_time", epochTime);
				MonitorUtil.convertToJson(runtimeStats, "upTime", MonitorUtil.getElapsedtimeWithUnit(uptime));
				// System properties form the deeper level, so a base search reports only
				// start_time and upTime.
				if (!(sType.equalsIgnoreCase("base")))
				{
					JSONObject systemProperties = new JSONObject();
					Set<String> keySet = sysProp.keySet();
					for (String key : keySet)
						MonitorUtil.convertToJson(systemProperties, key, sysProp.get(key));
					MonitorUtil.convertToJson(runtimeStats, "system_properties", systemProperties);
				}
			}
			if (runtimeStats.length() > 0)
			{
				m_tracer.trace(5, "Returning a JSON containing runtime_stats");
				MonitorUtil.convertToJson(jvmStatsJSON, "runtime_stats", runtimeStats);
			}
			else
			{
				m_isWrongDN = true;
			}
		}
		catch (VRDException e)
		{
			// Wrapping up the exception to VRDException
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching runtime_stats");
		}
	}

	@SuppressWarnings("unused")
	@MethodInfo(name = "operating_system_stats")
	private void getOSInfo(JSONObject jvmStatsJSON, String sType, String sBase) throws VRDException
	{

		OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
		m_tracer.trace(5, "Getting operating_system_stats");
		JSONObject osStats = new JSONObject();
		try
		{
			// This section ignores the search type, so base, one and sub searches return the same
			// five values. getSystemLoadAverage returns a negative number when the platform cannot
			// supply it, and that number is reported as is.
			if (sBase.isEmpty())
			{
				String name;
				String version;
				int procCount;
				String arch;
				double sysAvgLoad;
				name = osBean.getName();
				version = osBean.getVersion();
				procCount = osBean.getAvailableProcessors();
				arch = osBean.getArch();
				sysAvgLoad = osBean.getSystemLoadAverage();
				MonitorUtil.convertToJson(osStats, "name", name);
				MonitorUtil.convertToJson(osStats, "version", version);
				MonitorUtil.convertToJson(osStats, "arch", arch);
				MonitorUtil.convertToJson(osStats, "processors", "" + procCount);
				MonitorUtil.convertToJson(osStats, "average_load", "" + sysAvgLoad);
			}
			if (osStats.length() > 0)
			{
				m_tracer.trace(5, "Returning a JSON containing operating_system_stats");
				MonitorUtil.convertToJson(jvmStatsJSON, "operating_system_stats", osStats);
			}
			else
			{
				// Unlike the sibling sections, this one traces its own reason and sets m_isTraced
				// instead of m_isWrongDN.
				m_tracer.trace(5, "Returning an empty JSON doc for the search ::: " + sBase + " \n because either a wrong search DN is " + "given or an unsupported search heirarchy is given in the search string");
				m_isTraced = true;
			}
		}
		catch (VRDException e)
		{
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching " + "operating_system_stats");
		}
	}

	@SuppressWarnings("unused")
	@MethodInfo(name = "classloader_stats")
	private void getClassLoaderInfo(JSONObject jvmStatsJSON, String sType, String sBase) throws VRDException
	{

		ClassLoadingMXBean classLoaderBean = ManagementFactory.getClassLoadingMXBean();
		m_tracer.trace(5, "Getting classloader_stats");

		JSONObject classLoaderStats = new JSONObject();
		try
		{
			// As with the operating system section, the three counts do not depend on the search
			// type.
			if (sBase.isEmpty())
			{
				long loadedClassCount = classLoaderBean.getLoadedClassCount();
				long totalLoadedClassCount = classLoaderBean.getTotalLoadedClassCount();
				long unloadedClassCount = classLoaderBean.getUnloadedClassCount();
				MonitorUtil.convertToJson(classLoaderStats, "loaded_class_stats", "" + loadedClassCount);
				MonitorUtil.convertToJson(classLoaderStats, "unloaded_class_count", "" + unloadedClassCount);
				MonitorUtil.convertToJson(classLoaderStats, "total_loaded_class_count", "" + totalLoadedClassCount);
			}
			if (classLoaderStats.length() > 0)
			{
				m_tracer.trace(5, "Returning a JSON containing classloader_stats");
				MonitorUtil.convertToJson(jvmStatsJSON, "classloader_stats", classLoaderStats);
			}
			else
			{
				m_isWrongDN = true;
			}
		}
		catch (VRDException e)
		{
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching " + "classloader_stats");
		}
	}

	@SuppressWarnings("unused")
	@MethodInfo(name = "garbage_collection_stats")
	private void getGCInfo(JSONObject jvmStatsJSON, String sType, String sBase) throws VRDException
	{

		List<GarbageCollectorMXBean> gcBeanList = ManagementFactory.getGarbageCollectorMXBeans();
		m_tracer.trace(5, "Getting garbage_collection_stats");

		JSONObject garbageCollectionStats = new JSONObject();
		try
		{
			if (sBase.isEmpty())
			{
				// A base search stores an empty garbage_collection_stats object directly and
				// returns, marking the base case.
				if (sType.equalsIgnoreCase("base"))
				{
					MonitorUtil.convertToJson(jvmStatsJSON, "garbage_collection_stats", garbageCollectionStats);
					m_isBaseSearch = true;
					return;
				}
				JSONObject collectors = new JSONObject();
				// A one search yields an empty collectors object. Only a sub search lists each
				// collector's count and time in ms under the collector's name.
				if (sType.equalsIgnoreCase("sub"))
				{
					for (GarbageCollectorMXBean gcBean : gcBeanList)
					{
						String name = gcBean.getName();
						long collectionCount = gcBean.getCollectionCount();
						long collectionTime = gcBean.getCollectionTime();
						JSONObject collector = new JSONObject();
						MonitorUtil.convertToJson(collector, "collection_count", "" + collectionCount);
						MonitorUtil.convertToJson(collector, "collection_time", collectionTime + " ms");
						MonitorUtil.convertToJson(collectors, name, collector);
					}
				}
				MonitorUtil.convertToJson(garbageCollectionStats, "collectors", collectors);
			}
			if (garbageCollectionStats.length() > 0)
			{
				m_tracer.trace(5, "Returning a JSON containing garbage_collection_stats");
				MonitorUtil.convertToJson(jvmStatsJSON, "garbage_collection_stats", garbageCollectionStats);
			}
			else
			{
				m_isWrongDN = true;
			}
		}
		catch (VRDException e)
		{
			VRDException vrde = new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching " + "garbage_collection_stats");
			m_tracer.trace(5, e.getMessage());
			throw vrde;
		}
	}

	public String getSearchBase()
	{

		return m_searchBase;
	}

	@Override
	public void setSearchBase(String sBase)
	{
		m_searchBase = sBase;

	}

	public String getSearchType()
	{
		return m_searchType;
	}

	@Override
	public void setSearchType(String sType)
	{
		m_searchType = sType;
	}

	@Override
	public JSONObject getComponenData() throws VRDException
	{
		String sBase = getSearchBase();
		String sType = getSearchType();
		// A null or empty type means sub, and the base is lowercased so that section names match
		// regardless of case.
		sType = (sType == null || sType.isEmpty()) ? "sub" : sType;
		sBase = sBase == null ? "" : sBase.toLowerCase();
		// The flags are instance fields, so they are cleared for each request before any section
		// method sets them.
		m_isTraced = false;
		m_isBaseSearch = false;
		m_isWrongDN = false;

		// A base search on jvm_stats itself returns the component with an empty object and calls
		// no section.
		if (sType.equalsIgnoreCase("base") && sBase.isEmpty())
		{
			m_tracer.trace(5, "Returning as searchType is Base");
			return MonitorUtil.convertToJson(COMPONENT_NAME, new JSONObject());
		}

		JSONObject jvmStatsJSON = new JSONObject();
		String exceptionComponet = "";
		try
		{
			if (MonitorUtil.hasValidComponent(sBase))
			{
				m_tracer.trace(5, "Performing a " + sType + " level search on jvm_stats with searchBase " + sBase + ".");
				// As the note below says, element 1 names the section and element 0 carries the
				// rest of the base, which is passed to that section as its own search base. If the
				// section name is empty, nothing runs and no flag is set, so the result is null.
				String[] seperateComponents = MonitorUtil.seperateComponents(sBase);
				if (!seperateComponents[1].isEmpty())
				{
					// Build a component from seperateComponents[1] and
					// pass seperateComponen[0] as
					// a searchbase to the method.

					String component = seperateComponents[1].toLowerCase();
					String subComponents = seperateComponents[0].toLowerCase();
					// An unknown section name is treated as a wrong DN, and nothing is invoked.
					if (m_subComponentList.contains(component))
					{
						exceptionComponet = component;
						Method subCompMehthod = m_nameToMethodMap.get(component);
						subCompMehthod.invoke(this, jvmStatsJSON, sType, subComponents);
						exceptionComponet = "";
					}
					else
					{
						// Wrong DN
						m_isWrongDN = true;
					}
				}
			}
			else
			{
				m_tracer.trace(5, "Performing a " + sType + " level search on jvm_stats.");
				// A one level search on jvm_stats is done as a base
				// search on each subcomponent
				if (sType.equalsIgnoreCase("one"))
				{
					// Example: a one search on jvm_stats runs each section as a base search, so
					// thread_stats still reports its counts while garbage_collection_stats appears
					// empty.
					sType = "base";
				}
				for (String subComponent : m_subComponentList)
				{

					Method childMethod = m_nameToMethodMap.get(subComponent);
					exceptionComponet = subComponent;
					// Each section writes into jvmStatsJSON directly and returns nothing.
					childMethod.invoke(this, jvmStatsJSON, sType, sBase);
					exceptionComponet = "";
				}
			}
		}
		catch (IllegalAccessException e)
		{
			// Reflection access or argument errors are only traced, and sections collected before
			// the failure are still returned.
			m_tracer.trace(5, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
		}
		catch (IllegalArgumentException e)
		{
			m_tracer.trace(5, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
		}
		catch (InvocationTargetException e)
		{
			// An exception thrown inside a section is rethrown as a VRDException naming the
			// section that was running.
			VRDException e1 = new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "Exception while fetching " + exceptionComponet);
			m_tracer.trace(5, e1.getMessage() + "\n" + Arrays.toString(e1.getStackTrace()));

			throw e1;
		}

		if (jvmStatsJSON.length() > 0)
		{
			m_tracer.trace(5, "Returning a JSON containing jvm_stats");
			m_tracer.trace(13, "jvm_stats JSON document \n " + jvmStatsJSON.toString());
			return MonitorUtil.convertToJson(COMPONENT_NAME, jvmStatsJSON);
		}
		else
		{
			// Returning null because a wrong DN is given or the search
			// type is base. Nothing more is traced if a subcomponent
			// has already traced the reason.

			if (!m_isTraced)
			{
				// When both flags are set, the base-search message is traced rather than the
				// wrong-DN one.
				if (m_isBaseSearch)
					m_tracer.trace(5, "Returning an empty JSON Doc because searchType is base");
				else if (m_isWrongDN)
					m_tracer.trace(5, "Could not fetch data for the search ::: " + sBase + " because either a non-existent search DN was used" + " or an unsupported search heirarchy is given" + " in the search string");
			}

		}

		// The method yields null, not an empty object, whenever no section was collected.
		return null;
	}

	@Override
	public JSONObject call() throws VRDException
	{

		// Delegates to getComponenData, so it uses the search base and type set beforehand.
		return getComponenData();
	}

	@Override
	public String getComponentName()
	{
		return COMPONENT_NAME;
	}
}
