/*
 * Builds the job_stats part of the monitoring JSON from the search base and search type set before
 * each run. It lists jobs held directly by the driver set and by each driver, giving each job's
 * LDAP DN, containment, running state, enabled state and next run time. getComponenData parses the
 * base and sends the work to getDriverSetJobsInfo or getDriversJobInfo. Those two find entry IDs
 * through getFilteredEntryIDs or getJobList and pass job IDs to getCurrentObjectJobsJson, which
 * calls getJobJson for each job. A duplicated directory context and the driver set entry ID sit in
 * fields only for the length of one getComponenData call, and four flags set during that call
 * decide how an empty result is traced and returned.
 */
package com.norberen.idm.monitor;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.job.Job;
import com.novell.nds.dirxml.engine.job.JobConfigException;
import com.novell.nds.dirxml.engine.job.JobScheduler;
import com.novell.nds.dirxml.engine.rules.DNConverterImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import novell.jclient.JCContext;
import novell.jclient.JCException;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Monitor submits this component to an executor, and call() simply runs getComponenData, so the
 * search base and type must be set before submission.
 */
public class JobComponent implements MonitoredComponent
{
	Monitor m_monitor;
	
	/**
	 * Holds a duplicate of the shared context only while getComponenData runs; the finally block
	 * frees it and sets it back to null, so the helper methods are only usable inside that call.
	 */
	JCContext m_context = null;
	/**
	 * Entry ID of the driver set; 0 means none was found, and getComponenData then returns null.
	 */
	long m_driverSetEntryID  = 0;
	
	private String m_searchBase = null;
	private String m_searchType = null;
	
	private EngineTrace m_tracer;
	/**
	 * Set when a trace has already explained an empty result, so getComponenData does not write a
	 * second explanation.
	 */
	private boolean m_isTraced = false;
	/**
	 * Set by the helpers when a base-level search yields nothing; it keeps an empty section in the
	 * output, or selects the base-search trace.
	 */
	private boolean m_isBaseSearch = false;
	/**
	 * Set when the search base names something that does not match or is not supported below
	 * job_stats.
	 */
	private boolean m_isWrongDN = false;
	/**
	 * Set when a full listing finds no jobs; it makes getComponenData keep an empty drivers or
	 * driverSet section instead of dropping it.
	 */
	private boolean m_jobsAbsent = false;
	
	public static final String COMPONENT_NAME = "job_stats";                                                
	private static final String EMPTY_STRING = "";

	/**
	 * Constructing the object registers it under job_stats. Monitor keeps only the first
	 * registration for a name, so any later instance is not used by Monitor.
	 */
	public JobComponent()
	{
		m_monitor = Monitor.getInstance();
		m_monitor.registerComponent(COMPONENT_NAME, this);
		m_tracer = m_monitor.getTracer();
	}
	
	@Override
	public JSONObject getComponenData() throws VRDException 
	{
		String sBase = getSearchBase();
		String sType = getSearchType();
		
		// A missing or empty type is treated as a subtree search.
		sType = (sType == null || sType.isEmpty()) ? "sub" : sType;
		
		// The base is lowercased here, so driver names taken from it appear lowercased as JSON
		// keys.
		sBase = (sBase == null) ? EMPTY_STRING : sBase.toLowerCase();
		
		// A base search with no base has nothing below job_stats to return, so an empty job_stats
		// object comes back before any directory work is done.
		if (sType.equalsIgnoreCase("base") && sBase.isEmpty())
		{
			m_tracer.trace(5, "Returning as searchType is base");
			return MonitorUtil.convertToJson(COMPONENT_NAME, new JSONObject());
		}
		
		boolean isOneLevelSearch = (sType.equalsIgnoreCase("one"));
		
		// Monitor reuses one instance across requests, so the flags must be cleared at the start
		// of every call.
		m_isTraced = false;
		m_isBaseSearch = false;
		m_isWrongDN = false;
		m_jobsAbsent = false;
		
		JCContext tempLocalContext = null;
		try
		{
			tempLocalContext = Monitor.getJContext();
			
			try
			{
				// The finally block frees this duplicate, not the context held by Monitor.
				m_context  = tempLocalContext.duplicate();
			}
			catch(JCException e1)
			{
				throw new VRDException(e1);
			}
			
			m_driverSetEntryID = 0;
			try
			{
				m_driverSetEntryID = MiscDS.getDriverSetID(m_context);
			}
			catch(DSErr e)
			{
				throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "Exception while fetching DriverSetID");
			}
			
			// Returning null makes Monitor's getComponentJSON add nothing for this component.
			if (m_driverSetEntryID == 0)
			{
				return null;
			}
			
			JSONObject jobs = new JSONObject();
			
			if(MonitorUtil.hasValidComponent(sBase))
			{
				m_tracer.trace(5, "Performing a " + sType + " level search on " + COMPONENT_NAME + " with searchBase " + sBase + ".");
				String[] seperateComponents = MonitorUtil.seperateComponents(sBase);
				
				/*
				 * Seperated Components are returned with the Index 0 always as the current heirarchy and Index 1 always as the component
				 * regex[1] --> For Component
				 * regex[0] --> For heirarchy
				 * */
				
				if(!seperateComponents[1].isEmpty())
				{
					String component = seperateComponents[1];
					String subComponents = seperateComponents[0];
					
					//we are supporting searches like job_stats\<JobName> on Drivers and Driverset objects only
					if(component.equalsIgnoreCase("drivers"))
					{
						// An empty drivers section is still kept when the flags show a base search
						// or an absence of jobs, so the caller can see that the section exists.
						JSONObject driverJobsJson = getDriversJobInfo(sType, subComponents);
						
						if(driverJobsJson.length() > 0 || m_isBaseSearch || m_jobsAbsent)
						{
							MonitorUtil.convertToJson(jobs, "drivers", driverJobsJson);
						}
					}
					else if(component.equalsIgnoreCase("driverSet"))
					{
						JSONObject driverSetJobsJson = getDriverSetJobsInfo(sType, subComponents);
						
						if(driverSetJobsJson.length() > 0 || m_isBaseSearch || m_jobsAbsent)
						{
							MonitorUtil.convertToJson(jobs, "driverSet", driverSetJobsJson);
						}
					}
					else
					{
						// Only drivers and driverSet are accepted as the first component below
						// job_stats.
						m_isWrongDN = true;
					}
				}
			}
			else
			{
				// With no base, both sections are always added, even when empty. A one-level
				// request is turned into base, so each helper returns an empty object and the
				// result shows just the two section names.
				if(sBase.isEmpty())
				{
					m_tracer.trace(5, "Performing a " + sType + " level search on " + COMPONENT_NAME +".");
					
					if(isOneLevelSearch)
					{
						sType = "base";
					}
					
					JSONObject driverSetJobsJson = getDriverSetJobsInfo(sType, sBase);
					JSONObject driverJobsJson = getDriversJobInfo(sType, sBase);
					
					MonitorUtil.convertToJson(jobs, "driverSet", driverSetJobsJson);
					MonitorUtil.convertToJson(jobs, "drivers", driverJobsJson);
				}
			}
			
			// Returning null rather than an empty object lets Monitor leave job_stats out of the
			// collated document.
			if(jobs.length() <= 0)
			{
				if(!m_isTraced)
				{
					// Every path in this block returns null; the flags only choose which trace, if
					// any, is written.
					if(m_isBaseSearch)
					{
						m_tracer.trace(5, "Returning an empty JSON Doc because searchType is base");
						return null;
					}
					
					if(m_isWrongDN)
					{
						m_tracer.trace(5, "Could not fetch data for the search ::: " + sBase 
								+ " because either a non-existent search DN was used or " 
								+ "an unsupported search heirarchy is given in the search string");
					}
				}
				
				return null;
			}
			else
			{
				m_tracer.trace(5,"Returning a JSON containing " + COMPONENT_NAME);
				m_tracer.trace(13, COMPONENT_NAME +" JSON document \n " + jobs.toString());
				
				return MonitorUtil.convertToJson(COMPONENT_NAME, jobs);
			}
		}
		finally
		{
			if(m_context != null)
			{
				m_context.free();
				m_context = null;
			}
		}
	}
	
	/**
	 * Describes one job as {rdn: {JobDN, containment, status, configuration, nextScheduledRun}},
	 * leaving containment out when it is neither 1 nor 2. A scheduled job reports its running
	 * state through the one-element array; otherwise the job is looked up directly and stays
	 * stopped. The method returns null when no DN could be read.
	 */
	private JSONObject getJobJson(long jobID) throws VRDException
	{
		// These defaults stay when reading fails. A JobConfigException is swallowed; if it comes
		// before the DN is read, the method returns null, and if it comes after, the job is
		// reported as misconfigured with nextTime 0.
		String runningState	 = "stopped";
		String configureState = "misconfigured";
		String jobDN = "";
		String jobRDN = "";
		String containment = "";
		DNConverterImpl dnConvertor = new DNConverterImpl();
		long nextTime = 0;
		
		try
		{
			// The one-element array serves as an output parameter for the running flag.
			boolean[] isRunning= new boolean[1];
			
			isRunning[0] = false;
			Job job = JobScheduler.getScheduledJob(jobID, isRunning);
			
			if (job != null)
			{
				jobDN = job.getDN();
				jobRDN=job.getRDN();
				runningState = isRunning[0] ? "running":"stopped";
			}
			else
			{
				job = JobScheduler.getJob(jobID);
			}
			// Fills the DN and RDN for the unscheduled case, where they were not read above.
			if(jobDN.isEmpty())
			{
				jobDN = job.getDN();
				jobRDN = job.getRDN();
			}
			configureState = job.isDisabled() ? "disabled" : "enabled";
			nextTime = job.getNextTime();
			
			// 1 = job contained in the driver set, 2 = job contained in a driver
			switch(job.getContainment())
			{
				case 1:
					containment = "DirXML-DriverSet";
					break;
				case 2:
					containment = "DirXML-Driver";
					break;
			}
		}
		catch (JobConfigException e)
		{
		}
		catch(DSErr e)
		{
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while fetching job object");
		}
		
		if(jobDN.isEmpty())
		{
			return null;
		}
		
		// The engine gives the DN in slash form; it is rewritten in LDAP form before output.
		jobDN = dnConvertor.convert(jobDN, "slash", "ldap");
		
		// Without an RDN from the job, the name is taken from the converted DN.
		if(jobRDN.isEmpty())
		{
			jobRDN = MonitorUtil.extractComponentName(jobDN);
		}
		
		m_tracer.trace(5, "Fetching information of the job " + jobDN);
		
		JSONObject jobJsonObject = new JSONObject();
		
		MonitorUtil.convertToJson(jobJsonObject, "JobDN", jobDN);
		if(!containment.isEmpty())
		{
			MonitorUtil.convertToJson(jobJsonObject, "containment", containment);
		}
		MonitorUtil.convertToJson(jobJsonObject, "status", runningState);
		MonitorUtil.convertToJson(jobJsonObject, "configuration", configureState);
		
		String epochTime = MonitorUtil.convertToEpochTimeStamp(nextTime);
		MonitorUtil.convertToJson(jobJsonObject, "nextScheduledRun", epochTime);
		
		m_tracer.trace(5, "Returning a JSON Doc containing the information about the job " + jobDN);
		m_tracer.trace(13, "JSON Doc of" + jobDN + "\n" + jobJsonObject.toString());
		
		// Wrapping the details under the RDN gives exactly one key, which getCurrentObjectJobsJson
		// unwraps.
		return MonitorUtil.convertToJson(jobRDN, jobJsonObject);
	}

	/**
	 * Fills the drivers section with one of three things: one named driver (optionally narrowed to
	 * one named job), all drivers that have jobs, or only the driver names for a one-level search.
	 * It sets a flag when the result stays empty.
	 */
	private JSONObject getDriversJobInfo(String sType, String sBase) throws VRDException
	{
		JSONObject driverJobsJson = new JSONObject();
		
		boolean isBaseSearch = sType.equalsIgnoreCase("base");
		boolean isOneLevelSearch = sType.equalsIgnoreCase("one");
		
		if(MonitorUtil.hasValidComponent( sBase))
		{
			String[] driverLevel = MonitorUtil.seperateComponents( sBase);
			String driverRDN = driverLevel[1];
			
			// A second split of the remainder gives the job name at index 1 and anything deeper at
			// index 0, following the layout described in getComponenData.
			String[] jobLevel = MonitorUtil.seperateComponents( driverLevel[0]);

			List<Long> driverEntryIDs;
			
			try 
			{
				driverEntryIDs = getFilteredEntryIDs(m_driverSetEntryID, driverRDN, "DirXML-Driver", m_context);
			}
			catch (JCException e)
			{
				throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e.getCause(),"While fetching entryIDs of drivers under driverset : " + m_driverSetEntryID);
			}
			
			boolean baseSearchOnSpecificDriver = jobLevel[1].isEmpty() && isBaseSearch;
			
			// Output is produced only when exactly one driver matches the name and nothing lies
			// below the job name. No match, several matches or a deeper path leave the section
			// empty, and the check at the end then marks a wrong DN.
			if(driverEntryIDs.size() == 1 && jobLevel[0].isEmpty())
			{
				m_tracer.trace(5, "Fetching job information of the driver " + driverRDN);
				
				// A base search on a driver returns its name with an empty object and does not
				// read its jobs.
				if(baseSearchOnSpecificDriver)
				{
					MonitorUtil.convertToJson(driverJobsJson, driverRDN, new JSONObject());
				}
				else
				{
					// An empty job name here means all jobs of the driver, because
					// getFilteredEntryIDs then does no filtering.
					JSONObject currentDriver = getCurrentObjectJobsJson(driverEntryIDs.get(0), jobLevel[1]);
					
					if(currentDriver.length() > 0)
					{
						MonitorUtil.convertToJson(driverJobsJson, driverRDN, currentDriver);
					}
				}
			}
		}
		else
		{
			// A base search with an empty base adds nothing here.
			if(sBase.isEmpty() && !isBaseSearch)
			{
				HashMap<Long, List<Long>> driverJobIdsMap = getJobList(m_driverSetEntryID, false, true, m_context);
				
				Set<Long> driverIDs = driverJobIdsMap.keySet();
				
				if(driverIDs.size() > 0)
				{
					if(isOneLevelSearch)
					{
						getDriverNamesJson(driverJobsJson, driverIDs);
					}
					else
					{
						m_tracer.trace(5, "Fetching the Job information from all the drivers that have jobs associated to them.....");
						
						for (long driverEntryID : driverIDs)
						{
							String driverRDN = MiscDS.getEntryRDN(driverEntryID);
							
							// Entries whose RDN is null or begins with EID= are skipped.
							if(driverRDN != null && !driverRDN.startsWith("EID="))
							{
								// Passes the job IDs that getJobList already gathered, so they are
								// not read a second time.
								JSONObject currentDriver = getCurrentObjectJobsJson(driverEntryID, EMPTY_STRING, driverJobIdsMap.get(driverEntryID));
								
								if(currentDriver.length() > 0)
								{
									MonitorUtil.convertToJson(driverJobsJson, driverRDN, currentDriver);
								}
							}
						}
					}
				}
				else
				{
					m_jobsAbsent = true;
				}
			}
		}
		
		// An empty section counts as a base search only when the base was empty; otherwise it
		// counts as a wrong DN. This also covers the case where no driver has jobs, where
		// m_jobsAbsent is set as well.
		if(driverJobsJson.length() == 0)
		{
			if(isBaseSearch && sBase.isEmpty())
			{
				m_isBaseSearch = true;
			}
			else
			{
				m_isWrongDN = true;
			}
		}
		
		return driverJobsJson;
	}
	
	/**
	 * Fills the driverSet section from jobs held directly by the driver set, either one named job
	 * or all of them.
	 */
	private JSONObject getDriverSetJobsInfo(String sType, String sBase) throws VRDException
	{
		boolean isBaseSearch = sType.equalsIgnoreCase("base");
		
		if(MonitorUtil.hasValidComponent(sBase))
		{
			String[] driverSetLevel = MonitorUtil.seperateComponents( sBase);
			String driverSetJobRDN = driverSetLevel[1];
			
			// Only a single job name below driverSet is accepted; anything deeper counts as a
			// wrong DN.
			if(driverSetLevel[0].isEmpty())
			{
				return getCurrentObjectJobsJson(m_driverSetEntryID, driverSetJobRDN);
			}
			else
			{
				m_isWrongDN = true;
			}
		}
		else
		{
			if(sBase.isEmpty() && !isBaseSearch)
			{
				m_tracer.trace(5, "Fetching information of all jobs under the driverSet");
				HashMap<Long, List<Long>> driverSetJobIdsMap = getJobList(m_driverSetEntryID, true, false, m_context);
				
				if(driverSetJobIdsMap.size() > 0)
				{
					// With driverset true and driver false, the map holds at most the driver set's
					// own entry, so a non-empty map always has this key.
					return getCurrentObjectJobsJson(m_driverSetEntryID, EMPTY_STRING, driverSetJobIdsMap.get(m_driverSetEntryID));
				}
				else
				{
					m_tracer.trace(5, "DriverSet does not have jobs associated with it, hence returning an empty JSON doc");
					m_jobsAbsent = true;
					m_isTraced = true;
				}
			}
		}
		
		// Every path that reaches this point returns an empty object; this flag lets
		// getComponenData keep it as an empty section.
		if(!m_isWrongDN && isBaseSearch)
		{
			m_isBaseSearch = true;
		}
		
		return new JSONObject();
	}

	private JSONObject getCurrentObjectJobsJson(long entryID, String jobName) throws VRDException
	{
		return getCurrentObjectJobsJson(entryID, jobName, null);
	}
	
	/**
	 * Collects the jobs of one object into {jobRDN: details}. When no list is passed, the job IDs
	 * are read under the entry and filtered by jobName if one is given. Jobs for which getJobJson
	 * returns null are left out.
	 */
	private JSONObject getCurrentObjectJobsJson(long entryID, String jobName, List<Long> jobIDList) throws VRDException
	{
		jobName = (jobName == null) ? EMPTY_STRING : jobName;
		List<Long> jobIds = null;
		
		try 
		{
			jobIds = (jobIDList == null) ? getFilteredEntryIDs(entryID, jobName, "DirXML-Job", m_context) : jobIDList;
		}
		catch (JCException e1) 
		{
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e1.getCause(), "while fetching JobIDs of Driver with EntryID : " + entryID);
		}
		
		JSONObject currentObject = new JSONObject();
		
		if(jobIds.size() > 0)
		{
			for (long job : jobIds)
			{
				JSONObject jobJson = getJobJson(job);
				
				// getJobJson wraps each job under a single key, which is unwrapped here and added
				// to this object.
				if(jobJson != null && jobJson.length() == 1)
				{
					String jobRDn = (String)jobJson.keys().next();
					try
					{
						MonitorUtil.convertToJson(currentObject, jobRDn, jobJson.get(jobRDn));
					}
					catch(JSONException e)
					{
						throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while extracting " + jobRDn + "'s inforamtion");
					}
				}
			}
		}
		else
		{
			if(!jobName.isEmpty())
			{
				m_tracer.trace(5, "The given job " + jobName + "does not exist, hence returning an empty JSON doc");
			}
			else
			{
				m_tracer.trace(5, "The current object does not have jobs associated with it, hence returning an empty JSON doc");
			}
			
			// Marks the empty result as already traced, so getComponenData does not trace it
			// again.
			m_isTraced = true;
		}
		
		return currentObject;
	}
	
	/**
	 * Maps an entry ID to its job IDs. It includes the driver set's own jobs when driverset is
	 * true, and each driver's jobs when driver is true. Objects with null or empty job lists get
	 * no entry, so the key set holds only objects that have jobs.
	 */
	private HashMap<Long, List<Long>> getJobList(long driverSetID, boolean driverset, boolean driver, JCContext localcontext) throws VRDException
	{
		HashMap<Long, List<Long>> entryIDToJobIdMap = new HashMap<Long, List<Long>>();
		
		try 
		{
			if(driverset)
			{
				List<Long> driverSetJobIds = MonitorUtil.getDriverSetSubClassEntryIDs(driverSetID, "DirXML-Job", localcontext);
				
				if(driverSetJobIds != null && driverSetJobIds.size() > 0)
				{
					entryIDToJobIdMap.put(driverSetID, driverSetJobIds);
				}
			}
			
			if(driver)
			{
				List<Long> driverIDs = MonitorUtil.getDriverSetSubClassEntryIDs(driverSetID, "DirXML-Driver", localcontext);
				
				for (long driverID : driverIDs)
				{
					List<Long> currentdriverJobIDs = MonitorUtil.getDriverSetSubClassEntryIDs(driverID, "DirXML-Job", localcontext);
					if(currentdriverJobIDs != null && currentdriverJobIDs.size() > 0)
					{
						entryIDToJobIdMap.put(driverID, currentdriverJobIDs);
					}
				}
			}
		}
		catch (JCException e)
		{
			throw new VRDException(e);
		}
		
		return entryIDToJobIdMap;
	}
	
	/**
	 * Returns the IDs of entries of the given class under entryID. A non-empty name keeps only
	 * entries whose RDN matches it, ignoring case, so several entries can match and a name with no
	 * match gives an empty list.
	 */
	private List<Long> getFilteredEntryIDs(long entryID, String relativDN, String entryClass, JCContext localcontext) throws JCException
	{
		boolean filterEntry = (relativDN != null && !relativDN.isEmpty());
		
		List<Long> finalEntryIDList = new ArrayList<Long>();
		
		List<Long> subClassentryIDs = MonitorUtil.getDriverSetSubClassEntryIDs(entryID, entryClass, localcontext);

		if(filterEntry)
		{
			for(long subClassentryID: subClassentryIDs)
			{
				if(relativDN.equalsIgnoreCase(MiscDS.getEntryRDN(subClassentryID)))
				{
					finalEntryIDList.add(subClassentryID);
				}
			}
		}
		else
		{
			if(subClassentryIDs.size() > 0)
			{
				finalEntryIDList.addAll(subClassentryIDs);
			}
		}
		
		return finalEntryIDList;
	}

	/**
	 * Adds each driver's RDN with an empty object, for one-level searches that list names only;
	 * RDNs that are null or start with EID= are skipped.
	 */
	private void getDriverNamesJson(JSONObject temp, Set<Long> driverIdSet) throws VRDException
	{
		for (long driverID : driverIdSet)
		{
			String driverRDN = MiscDS.getEntryRDN(driverID);
			
			if(driverRDN != null && !driverRDN.startsWith("EID="))
			{
				MonitorUtil.convertToJson(temp, driverRDN, new JSONObject());
			}
		}
	}
	
	@Override
	public JSONObject call()throws Exception
	{
		return getComponenData();
	}

	public String getSearchBase()
	{
		return m_searchBase;
	}

	/**
	 * Monitor sets the base and type while holding this component's lock, just before submitting
	 * it; getComponenData reads them on each run.
	 */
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
		this.m_searchType = sType;
	}
	
	@Override
	public String getComponentName()
	{
		return COMPONENT_NAME;
	}
}
