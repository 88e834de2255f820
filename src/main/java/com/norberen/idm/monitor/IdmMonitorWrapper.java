package com.norberen.idm.monitor;

import org.codehaus.jettison.json.JSONObject;

public class IdmMonitorWrapper
{

	/**
	 * Returns the IDM monitor data for the given search scope and search base.
	 * 
	 * @param sType : can take values base(0), one(1) and sub(2)
	 * @param sBase : search base. 
	 * @return : JSON representation of the search result ("IDM_MONITOR_RESULT_EMPTY" is returned if no data is fetched).
	 */
	public static String getIdmMonitorData(int sType, String sBase)
	{
	
		return getIdmMonitorData(sType, sBase, 0);	
	}
	
	public static String getIdmMonitorData(int sType, String sBase, int timeInSeconds)
	{
		Monitor monitor = Monitor.getInstance();
		String emptyResult = "IDM_MONITOR_RESULT_EMPTY";
		monitor.getTracer().trace(5, "Received searchScope : " + sType + "\n searchBase :: " + sBase);
		String sTypeString = null;
		// A one-level search on "MONITOR" (trimmed, any case) is rewritten as a base search with
		// an empty base, so it is never converted to DN format.
		if (sType == 1 && sBase.trim().equalsIgnoreCase("MONITOR"))
		{
			sType = 0;
			sBase = "";
		}
		else
		{
			monitor.getTracer().trace(8, "Converting " + sBase + " to DN format..");
			sBase = MonitorUtil.convertToDNFormat(sBase);
			monitor.getTracer().trace(8, "SearchBase in DN format :: " + sBase);
		}

		// Any scope other than 0 or 1, including negative values, is treated as a subtree search.
		switch (sType)
		{
			case 0:
				sTypeString = "base";
				break;
			case 1:
				sTypeString = "one";
				break;
			default:
				sTypeString = "sub";
				break;
		}
		
		if(sBase.isEmpty())
			monitor.getTracer().trace(5, "Requesting IDM monitor to perform a " + sTypeString + " level search.");
		else
			monitor.getTracer().trace(5, "Requesting IDM monitor to perform a " + sTypeString + " level search on " + sBase + ".");

		JSONObject data = monitor.returnMonitoredData(timeInSeconds, sTypeString, sBase);

		// Both a null result and an empty JSON object give the same marker string.
		if (data != null)
		{
			String result = emptyResult;
			if (data.length() > 0)
			{
				result = data.toString();
			}
			
			
			monitor.getTracer().trace(5, "Received response from IDM Monitor and submmitting it to the eDirectory");
			monitor.getTracer().trace(13, "Received JSON Response :::\n " + result);
			return result;

		}
		else
			return emptyResult;
	}
}
