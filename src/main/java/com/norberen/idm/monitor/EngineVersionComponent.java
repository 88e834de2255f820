/*
 * Reports the engine's product version and edition name as a monitoring component. The constructor
 * registers the instance under "EngineVersion" with the Monitor singleton, takes its tracer and
 * caches the version. getComponenData, also reached through call, builds the JSON answer. Only a
 * null or empty search base yields data; the search type is stored but not read here.
 */
package com.norberen.idm.monitor;

import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.act.DirXMLAct;
import com.novell.nds.dirxml.util.DxConst;

import org.codehaus.jettison.json.JSONObject;

public class EngineVersionComponent implements MonitoredComponent
{

	 Monitor m_monitor = null;
	 public static final String COMPONENT_NAME = "EngineVersion";
	 private String m_searchBase = null;
	 private String m_searchType = null;
	 private String m_engineVersion = null;
	 private EngineTrace m_tracer;
	
	 public EngineVersionComponent() {
		 
		 m_monitor = Monitor.getInstance();
		 m_monitor.registerComponent(COMPONENT_NAME, this);
		 m_tracer = m_monitor.getTracer();
		 // The version string is computed once here and cached; getComponenData recomputes it only
		 // if it is still null.
		 m_engineVersion = getEngineVersion();
	 }
	

	@Override
	public JSONObject call() throws Exception
	{
		return getComponenData();
	}

	@Override
	public JSONObject getComponenData() throws VRDException
	{
		//Get the engine version. 
		 if (m_engineVersion == null)
		 	{
			 m_engineVersion = getEngineVersion();		 
		 	}
		//If search base is given, trace that it is not supported and return null
		 if (m_searchBase != null && !m_searchBase.isEmpty())
		 	{
			 // Any non-empty search base is rejected because the version has no lower levels, so
			 // the caller receives null rather than an empty object.
			 m_tracer.trace(5, "Could not fetch data for the search ::: " + m_searchBase + " because an unsupported search heirarchy was given in the search string");
			 return null;
		 	}
		 
		 //Search base is empty, return the entire document
		 m_tracer.trace(5, "Returning a JSON containing EngineVersion");
		 JSONObject intermediate = MonitorUtil.convertToJson(COMPONENT_NAME, m_engineVersion);

		 // The value is wrapped twice under the same component name, first around the string and
		 // then around that result.
		 return MonitorUtil.convertToJson(COMPONENT_NAME, intermediate);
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
	 public String getComponentName()
	 {
	  return COMPONENT_NAME;
	 }
	 
	

	private String getEngineVersion()
	{

		String version = NdsDtd.VRDRIVER_PROD_VER;
		int editionInt = DirXMLAct.getDirxmlEditionInt();
		String editionString = DxConst.getEditionValfromInt(editionInt);
		// Joins the product version constant and the edition name looked up from the edition
		// number, separated by one space.
		return version + " " + editionString;
	}

}
