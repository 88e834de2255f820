/*
 * Static helpers for monitoring code: they read directory entries through JClient, build JSON
 * results, turn dotted or comma-separated names into cn components, index annotated methods by
 * name and parent, and format times. The directory helpers set the entry ID on a duplicate of the
 * caller's context, never on the context itself, and free that duplicate in a finally block.
 * buildMethodMaps reads MethodInfo annotations from one object's class and returns a MethodMaps
 * holder linking names to methods, parents to children, and top-level names. The remaining methods
 * are independent string and number conversions that share no state.
 */
package com.norberen.idm.monitor;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoCB;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCException;
import novell.jclient.JCListFilter;
import novell.jclient.JCReadFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class MonitorUtil {

	/**
	 * Lists the entries below the driver set entry, using a list filter built from baseClass, and
	 * returns their entry IDs in the order the callback receives them. An empty list means nothing
	 * was reported.
	 */
	public static List<Long> getDriverSetSubClassEntryIDs(long driverSetEntryID, String baseClass, JCContext context) throws JCException {
		// A duplicate lets setEntryID point at the driver set without changing the caller's
		// context, and the finally block frees it even when listing throws.
		JCContext tempContext = context.duplicate();
		try {
			tempContext.setEntryID(driverSetEntryID);
			JCListFilter jcFilt = new JCListFilter(false, true, false, false,
					baseClass, "", new JCTimestamp());
			// Final so the anonymous callback can append to it; it is filled while listToCB runs
			// and returned afterwards.
			final List<Long> objectEntryIds = new LinkedList<Long>();
			JClient.listToCB(tempContext, jcFilt, 2,
					new JCEntryInfoCB() {

						@Override
						public int entryInfoCallback(JCContext ctx,
								JCEntryInfo entryInfo) {
							long currentEntryId;
							try {
								// An entry that arrives without an entry ID raises the empty-field
								// exception and is skipped rather than ending the listing.
								currentEntryId = entryInfo.getEntryID();
								objectEntryIds.add(new Long(currentEntryId));
							} catch (JCEntryInfoEmptyFieldException jce) {
							}
							return 0;
						}
					});
			return objectEntryIds;
		} finally {
			if (tempContext != null) {
				tempContext.free();
			}
		}
	}
	
	/**
	 * Returns null, not an empty array, when no names are given or when the value or attribute is
	 * absent, so callers must null-check. Any other directory error is rethrown after the
	 * duplicate is freed.
	 */
	public static JCValue[] readAttributes(long entryID, String [] attributes, int infoType, JCContext context) throws JCException {
		if(attributes == null || attributes.length == 0){
			return null;
		}
		
	    JCContext tempContext = null;
        
		try {
			tempContext = context.duplicate();
			tempContext.setEntryID(entryID);
			JCReadFilter readFilter = new JCReadFilter(false, null,
					attributes);
			JCValue[] values = JClient.readEntry(tempContext,
					infoType, readFilter);
			return values;
		} catch (JCException jce) {
			// -602 and -603: the value or attribute is not present
			if(jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE
					|| jce.getErrorCode() == DSErr.ERR_NO_SUCH_ATTRIBUTE) {
				return null;
			}else{
				throw jce;
			}
		}finally{
			if (tempContext != null) {
				tempContext.free();
			}
		}
		
	}
	
	public static JSONObject convertToJson(String key, Object value) throws VRDException{
		return convertToJson(null, key, value);
	}

	/**
	 * Adds the pair to temp, or to a new object when temp is null, and returns that same object so
	 * calls can build up one result. A JSONException from put is rethrown as a VRDException naming
	 * the pair.
	 */
	public static JSONObject convertToJson(JSONObject temp, String key, Object value) throws VRDException {
		if(temp == null){
			temp = new JSONObject();
		}
		try {
			temp.put(key, value);
			return temp;
		} catch (JSONException e) {
			throw new VRDException(Errors.E_EXCEPTION_OCCURRED, e, "while adding key : "+key+", value : "+value +"pair to JSON object");
		}
	}
	
	/**
	 * Case-insensitive substring test: ou=x,CN=y gives true because CN= appears somewhere, and
	 * null gives false.
	 */
	public static boolean hasValidComponent(String searchBase) {
		if (searchBase != null
				&& (searchBase.toLowerCase().contains("cn=") || searchBase
						.toLowerCase().contains("cn ="))) {
			return true;
		}
		return false;
	}

	/**
	 * Splits a comma-separated search base into everything before its last component and the name
	 * inside that last component. For cn=a,ou=b,cn=c the loop joins cn=a,ou=b and the last token
	 * gives c; a single token cn=c yields an empty string and c. Without any cn component both
	 * slots stay empty.
	 */
	public static String[] seperateComponents(String searchBase) {
		String[] searchComponents = { "", "" };

		if (searchBase != null && hasValidComponent(searchBase) == true) {
			StringTokenizer st = new StringTokenizer(searchBase, ",");
			int count = st.countTokens();
			if (count == 1) {
				searchComponents[1] = extractComponentName(searchBase);
				return searchComponents;
			}
			// Runs count-1 times so exactly the last token is left for the name; no comma follows
			// the final joined token.
			for (int i = 1; i < count; i++) {
				searchComponents[0] += st.nextToken();
				if (i != count - 1)
					searchComponents[0] += ",";
			}
			searchComponents[1] = extractComponentName(st.nextToken());
			return searchComponents;
		} else {
			return searchComponents;
		}
	}

	/**
	 * Returns the text between the first and second equals sign, so cn=server gives server;
	 * without a cn component the result is an empty string.
	 */
	public static String extractComponentName(String component) {
		String componentString = "";

		if (hasValidComponent(component)) {
			StringTokenizer st = new StringTokenizer(component, "=");
			st.nextToken();
			componentString = st.nextToken();
		}

		return componentString;
	}

	/**
	 * Scans only methods declared directly on the object's class that carry MethodInfo. A method
	 * with a parent becomes that parent's child, and one without becomes a top-level
	 * sub-component. getDeclaredMethods has no fixed order, so a child whose parent is not
	 * registered yet is buffered and merged after the scan. The first method seen with a given
	 * name is the one stored.
	 */
	public static MethodMaps buildMethodMaps(Object classObject) {
		HashMap<String, Method> nameToMethodMap = new HashMap<String, Method>();
		ArrayList<String> subComponentList = new ArrayList<String>();
		HashMap<String, ArrayList<String>> parentChildMap = new HashMap<String, ArrayList<String>>();
		// children seen before their parent method was registered
		HashMap<String, ArrayList<String>> localBufferMap = new HashMap<String, ArrayList<String>>();

		Method[] methods = classObject.getClass().getDeclaredMethods();
		for (Method method : methods) {

			MethodInfo methInfo = method.getAnnotation(MethodInfo.class);
			if (methInfo != null) {
				String name = methInfo.name();
				if (!name.isEmpty()) {
					if (!nameToMethodMap.containsKey(name)) {
						nameToMethodMap.put(name, method);
					}
				}
				String parent = methInfo.parent();
				if (!parent.isEmpty()) {
					if (nameToMethodMap.containsKey(parent)) {
						if (parentChildMap.containsKey(parent)) {
							ArrayList<String> childList = parentChildMap
									.get(parent);
							if (!childList.contains(name)) {
								childList.add(name);
							}
						} else {
							ArrayList<String> newChildList = new ArrayList<String>();
							newChildList.add(name);
							parentChildMap.put(parent, newChildList);
						}
					} else if (localBufferMap.containsKey(parent)) {
						ArrayList<String> bufferdChildList = localBufferMap
								.get(parent);
						if (!bufferdChildList.contains(name)) {
							bufferdChildList.add(name);
						}
					} else {
						ArrayList<String> newBufferedChildList = new ArrayList<String>();
						newBufferedChildList.add(name);
						localBufferMap.put(parent, newBufferedChildList);
					}

				} else {
					if (!subComponentList.contains(name)) {
						subComponentList.add(name);
					}
				}
			}

		}

		// Only buffers whose parent name ended up registered reach parentChildMap, appended after
		// children recorded directly; buffers for names never registered are dropped.
		for (String methodName : localBufferMap.keySet()) {
			if (nameToMethodMap.containsKey(methodName)) {

				if (parentChildMap.containsKey(methodName)) {
					ArrayList<String> childList = parentChildMap
							.get(methodName);
					ArrayList<String> localChildList = localBufferMap
							.get(methodName);
					if (localChildList.size() > 0) {
						childList.addAll(localChildList);
					}
				} else {
					ArrayList<String> childList = localBufferMap.get(methodName);

					if (childList.size() > 0) {
						parentChildMap.put(methodName,
								localBufferMap.get(methodName));

					}
				}

			}
		}

		MethodMaps methodMapObject = new MethodMaps();
		methodMapObject.setNameToMethodMap(nameToMethodMap);
		methodMapObject.setParentChildMap(parentChildMap);
		methodMapObject.setSubComponentList(subComponentList);

		return methodMapObject;
	}

	/**
	 * Holder for the three results of buildMethodMaps. The getters return the stored collections
	 * themselves, so changes made through them are seen by every user of the holder.
	 */
	public static class MethodMaps {
		private HashMap<String, Method> m_nameToMethodMap;
		private ArrayList<String> m_subComponentList;
		private HashMap<String, ArrayList<String>> m_parentChildMap;

		public HashMap<String, Method> getNameToMethodMap() {
			return m_nameToMethodMap;
		}

		public void setNameToMethodMap(HashMap<String, Method> nameToMethodMap) {
			this.m_nameToMethodMap = nameToMethodMap;
		}

		public ArrayList<String> getSubComponentList() {
			return m_subComponentList;
		}

		public void setSubComponentList(ArrayList<String> subComponentList) {
			this.m_subComponentList = subComponentList;
		}

		public HashMap<String, ArrayList<String>> getParentChildMap() {
			return m_parentChildMap;
		}

		public void setParentChildMap(
				HashMap<String, ArrayList<String>> parentChildMap) {
			this.m_parentChildMap = parentChildMap;
		}

	}

	/**
	 * Turns a dotted path into cn components in reverse order and drops IDM and MONITOR in any
	 * case. For IDM.MONITOR.a.b, tokenCount falls from 4 to 2 while skipping, a becomes ,cn=a, and
	 * b, the second kept token, is prefixed without a comma, giving cn=b,cn=a. Null or empty input
	 * is returned unchanged.
	 */
	public static String convertToDNFormat(String base) {
		if (base != null && !base.isEmpty()) {
			StringTokenizer st = new StringTokenizer(base, ".");
			String temp = "";
			int tokenCount = st.countTokens();
			int counter = 0;
			while (st.hasMoreTokens() == true) {
				String currentToken = st.nextToken();
				if (!currentToken.equalsIgnoreCase("IDM")
						&& !currentToken.equalsIgnoreCase("MONITOR")) {
					counter++;
					temp = "cn=" + currentToken + temp;
					if (counter != tokenCount) {
						temp = "," + temp;
					}
				} else {
					tokenCount--;
				}
			}
			base = temp;
		}
		return base;
	}

	/**
	 * Each unit is written only when the remainder strictly exceeds it. For 90061001 ms every step
	 * takes one unit, giving 1 days 1 hours 1 minutes 1 seconds 1 milliseconds.
	 */
	public static String getElapsedtimeWithUnit(long elapsedTime) {

		int second = 1000;
		int minute = 60 * second;
		int hour = 60 * minute;
		int day = 24 * hour;
		StringBuffer text = new StringBuffer("");
		if (elapsedTime > day) {
			text.append(elapsedTime / day).append(" days ");
			elapsedTime %= day;
		}
		if (elapsedTime > hour) {
			text.append(elapsedTime / hour).append(" hours ");
			elapsedTime %= hour;
		}
		if (elapsedTime > minute) {
			text.append(elapsedTime / minute).append(" minutes ");
			elapsedTime %= minute;
		}
		if (elapsedTime > second) {
			text.append(elapsedTime / second).append(" seconds ");
			elapsedTime %= second;
		}
		text.append(elapsedTime + " milliseconds");
		return text.toString();
	}
	
	/**
	 * Integer division truncates the milliseconds to whole seconds, so 1500 gives 1.
	 */
	public static String convertToEpochTimeStamp (long time) {
		 long timeInMilliSeconds = new Date(time).getTime();
		 long epochTimeStamp = timeInMilliSeconds/1000;
		 return String.valueOf(epochTimeStamp);
	} 

}
