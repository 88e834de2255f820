/*
 * Describes a component that yields its data as a JSON object, both directly and as a Callable,
 * and accepts a search base and search type.
 */
package com.norberen.idm.monitor;

import com.novell.nds.dirxml.engine.VRDException;

import java.util.concurrent.Callable;

import org.codehaus.jettison.json.JSONObject;

public interface MonitoredComponent  extends Callable<JSONObject>{
		public JSONObject getComponenData() throws VRDException;
		public void setSearchBase(String searchBase);
		public void setSearchType(String searchType);
		public String getComponentName();
}
