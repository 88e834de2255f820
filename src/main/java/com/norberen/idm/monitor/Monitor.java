/*
 * Keeps a registry of monitoring components and gathers their JSON output on request. getInstance
 * creates the single Monitor and then constructs each component, and each one registers itself
 * under its upper-cased name. returnMonitoredData either sends a search base to the one component
 * it names or runs every component. For each run it sets the base and type under the component's
 * lock, submits the component to a single-thread executor with an optional timeout, and merges the
 * single top-level key of the result into one document. A shared directory context is created on
 * first use and handed out to components.
 */
package com.norberen.idm.monitor;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.Lock;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.VRDException;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import novell.jclient.JCContext;
import novell.jclient.JCException;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class Monitor
{
	// ensures thread safety
	private static Lock g_lock = new Lock();

	/**
	 * Holds the last document returned by returnMonitoredData; each call replaces it.
	 */
	private static JSONObject g_resultantJsonDoc = new JSONObject();
	/**
	 * Created on the first getJContext call and shared afterwards; JobComponent works on a
	 * duplicate of it.
	 */
	private static JCContext g_context = null;
	
	private EngineTrace m_tracer;
	
	/**
	 * Keys are upper-cased component names, so lookups ignore case.
	 */
	private HashMap<String, MonitoredComponent> m_registerdComponents;
	
	private static Monitor g_monitor = null;

	public Monitor()
	{
		m_tracer = EngineTrace.getDefaultTracer();
		m_registerdComponents = new HashMap<String, MonitoredComponent>();
	}

	/**
	 * The first registration for a name wins; later ones for the same name are ignored.
	 */
	public void registerComponent(String componentName, MonitoredComponent monitoredComponent)
	{
		if (!m_registerdComponents.containsKey(componentName.toUpperCase()))
		{
			m_registerdComponents.put(componentName.toUpperCase(), monitoredComponent);
		}
	}
	
	public static synchronized Monitor getInstance() 
	{
		g_lock.lockForWrite();
		Monitor created = null;

		try
		{
			// Only the call that actually creates the instance constructs the components below.
			if (g_monitor == null)
			{
				g_monitor = created = new Monitor();
			}
		}
		finally
		{
			g_lock.unlockForWrite();
		}

		// The components register themselves when constructed, calling back here (the lock is
		// not reentrant, so this runs after it is released).
		if (created != null)
		{
			new EngineVersionComponent();
			new JVMMonitoredComponent();
			new DriverSetComponent();
			new JobComponent();
			new UserAppComponent();
		}
		
		return g_monitor;
	}
	
	/**
	 * Creates the local context on first use and returns the same one afterwards. On failure it
	 * prints the error and throws, and the field stays null, so the next call tries again.
	 */
	public static synchronized JCContext getJContext() throws VRDException
	{
		try
		{
			if (g_context == null) g_context = MiscDS.createLocalContext();
		}
		catch (DSErr | JCException e)
		{
			e.printStackTrace();
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while creating JClient context"); 
		}
		return g_context;
	}
	
	private void freeJCContext()
	{
		if (g_context != null)
		{
			g_context.free();
			g_context = null;
		}
	}
	
	public EngineTrace getTracer()
	{
		return m_tracer;
	}
	
	public JSONObject returnMonitoredData(int timeInSeconds, String searchType, String searchBase)
	{
		JSONObject collatedJson = new JSONObject();
		// Seconds are converted to milliseconds, and zero or less means waiting without a limit;
		// for example, 5 becomes 5000 ms.
		long remainingTime = timeInSeconds * 1000L;
		boolean timingNeeded = timeInSeconds > 0;
		
		try
		{
			// A base that names a component goes only to that component, with the remaining path
			// passed on as the component's own search base.
			if(searchBase != null && !searchBase.isEmpty() && MonitorUtil.hasValidComponent(searchBase))
			{				
				String[] seperateComponents = MonitorUtil.seperateComponents(searchBase);
				
				if(!seperateComponents[1].isEmpty())
				{
					String component = seperateComponents[1];
					String subComponents = seperateComponents[0];
					
					MonitoredComponent registeredComponent = m_registerdComponents.get(component.toUpperCase());
				
					// An unknown component name leaves the document empty.
					if(registeredComponent != null)
					{
						// Holding the component's lock stops another request from changing its
						// base and type while it runs.
						synchronized (registeredComponent)
						{
							registeredComponent.setSearchBase(subComponents);
							registeredComponent.setSearchType(searchType);
							m_tracer.trace(5, "Request recieved to fetch monitored data from " + component);
							
							// A new executor is created for each request and is shut down in
							// finally, even after a failure or timeout.
							ExecutorService es = Executors.newSingleThreadExecutor();
							
							m_tracer.trace(5, "Submitting the request to " + component);
							try
							{
								getComponentJSON(es, registeredComponent, remainingTime, timingNeeded, collatedJson);
							}
							finally
							{
								es.shutdownNow();
							}
						}
					}
				}
				
			}
			else
			{
				m_tracer.trace(5, "Request recieved to perform a " + searchType + " level search on all registered components to fetch monitored data");
				
				collatedJson = returnCompleteMonitorData(timeInSeconds, searchType);
			}
		}
		catch(VRDException e)
		{ 		
			// A failure is turned into an exceptionOccured entry holding the message, alongside
			// anything already collected; if building that entry also fails, an empty document is
			// returned.
			try 
			{
				m_tracer.trace(5, e.getMessage()+"\n"+e.getStackTrace());
				m_tracer.trace(5, "Returning a JSON doc with the exception, to monitor");
				
				JSONObject exceptionOccured = MonitorUtil.convertToJson("message", e.getMessage());
				MonitorUtil.convertToJson(collatedJson, "exceptionOccured", exceptionOccured);
			}
			catch (VRDException e1) 
			{
				m_tracer.trace(5, e1.getMessage()+"\n"+e1.getStackTrace());
				collatedJson = new JSONObject();
			}         
		}
		
		g_resultantJsonDoc = collatedJson;
		
		return g_resultantJsonDoc;
	}
	
	/**
	 * Runs every registered component in turn on one executor. A base search returns an empty
	 * document, and a one-level search becomes base, so each component returns only its top level.
	 * Each component gets the full time limit on its own, not a shared budget.
	 */
	private JSONObject returnCompleteMonitorData(int timeInSeconds, String searchType) throws VRDException
	{
		JSONObject collatedJson = new JSONObject();
		long remainingTime = timeInSeconds * 1000;
		boolean timingNeeded = timeInSeconds > 0;
		
		if(searchType != null)
		{
			if(searchType.equalsIgnoreCase("base"))
			{
				return collatedJson;
			}
			else if(searchType.equalsIgnoreCase("one"))
			{
				searchType = "base";
			}
		}
		
		ExecutorService es = Executors.newSingleThreadExecutor();
		
		try
		{
			for(MonitoredComponent registeredComponent : m_registerdComponents.values())
			{
				synchronized (registeredComponent)
				{
					// A null base asks each component for all of its data.
					registeredComponent.setSearchBase(null);
					registeredComponent.setSearchType(searchType);
					
					getComponentJSON(es, registeredComponent, remainingTime, timingNeeded, collatedJson);
				}
			}
		}
		finally
		{
			es.shutdownNow();
		}
		
		return collatedJson;
	}
	
	/**
	 * Waits for the component's result, with a time limit when timingNeeded is set. A timeout
	 * cancels the task and adds nothing; any other failure is rethrown. Only results with exactly
	 * one top-level key are merged, under that key, and a null result adds nothing.
	 */
	private void getComponentJSON(ExecutorService es, MonitoredComponent registeredComponent, 
			long timeInMilliSeconds, boolean timingNeeded, JSONObject collatedJson) throws VRDException
	{
		Future<JSONObject> futureObject = es.submit(registeredComponent);
		JSONObject intermediate = null;
		
		try
		{
			intermediate = (timingNeeded) ? (futureObject.get(timeInMilliSeconds, TimeUnit.MILLISECONDS)) : (futureObject.get());
		}
		catch(Exception e)
		{
			if(e instanceof TimeoutException)
			{
				intermediate = null;
				// cancel(true) asks for the running task to be interrupted.
				futureObject.cancel(true);
				
				m_tracer.trace(5, "Received a Time out exception while fetching " + registeredComponent.getComponentName()+"\n" + e.getMessage());
			}
			else
			{
				throw new VRDException(e);
			}
		}
		
		if(intermediate != null && intermediate.length() == 1)
		{		
			String key = (String)intermediate.keys().next();

			m_tracer.trace(5, "Received JSON response containing "  + key);
			
			try
			{
				collatedJson.put(key, intermediate.get(key));
			}
			catch (JSONException e)
			{
				throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while building the collated JSON doc");
			}
		}
	}
}
