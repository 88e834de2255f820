/*
 * Builds one CEF record: the constructor fixes version and device header fields, setters fill
 * event ID, name and severity, and setExtension gathers escaped extensions in a map that
 * toCEFString writes after the seven pipe-separated header fields. constructMessage fills {key}
 * placeholders from the same map, so it sees only extensions set before it runs. Header fields are
 * written unescaped, and unset ones print as "null".
 */
package com.raltarex.idm.auditing;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CEFEvent {
	private String CEFVersion;
	private String DeviceVendor;
	private String DeviceProduct;
	private String DeviceVersion;
	private String EventID;
	private String Name;
	private String Severity;
	
	/**
	 * A HashMap, so toCEFString writes pairs in no fixed order apart from cs6; setting a key again
	 * replaces its value.
	 */
	private Map<String, String> extensions = new HashMap<String, String>();


	public CEFEvent(String _CEFVersion, String deviceVendor, String deviceProduct, String deviceVersion) {
		this.CEFVersion = _CEFVersion;
		this.DeviceVendor = deviceVendor;
		this.DeviceProduct = deviceProduct;
		this.DeviceVersion = deviceVersion;
	}

	public String getEventID() {
		return EventID;
	}

	public void setEventID(String eventID) {
		EventID = eventID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getSeverity() {
		return Severity;
	}

	public void setSeverity(String severity) {
		Severity = severity;
	}

	/**
	 * Null or empty keys and values are ignored, so an empty value never clears an earlier one;
	 * removeExtension does that. Only "msg" is stored raw; other values are escaped, e.g. "a=b"
	 * becomes "a\=b".
	 */
	void setExtension(String CEFKey, String CEFValue) {
		String escapedStr = null;
		if (CEFKey == null || CEFKey.isEmpty())
			return;
		if (CEFValue == null || CEFValue.isEmpty())
			return;
		
		if("msg".equals(CEFKey)){	
			escapedStr = CEFValue;
		}else{
		 escapedStr = formatCEFValue(CEFValue);
		}

		this.extensions.put(CEFKey, escapedStr);
	}

	public String getExtension(String cefKey) {
		return this.extensions.get(cefKey);
	}

	void removeExtension(String CEFKey) {
		this.extensions.remove(CEFKey);
	}

	/**
	 * Example: header 0|V|P|1|E1|N|5 with suser=u and cs6=x gives "CEF:0|V|P|1|E1|N|5|suser=u
	 * cs6=x ", each pair including the last followed by a space.
	 */
	String toCEFString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CEF:" + CEFVersion + "|" +
				this.DeviceVendor + "|" + this.DeviceProduct + "|" + this.DeviceVersion + "|" +
				this.EventID + "|" + this.Name + "|" + this.Severity + "|");
		Iterator<Map.Entry<String, String>> it = this.extensions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			// cs6 extension needs to be the last part of the CEF message
			if (entry.getKey().equalsIgnoreCase(CEFConst.DEVICE_CUSTOM_STRING_6)) {
				continue;
			}
			sb.append(entry.getKey() + "=" + entry.getValue() + " ");

		}
		if(extensions.containsKey(CEFConst.DEVICE_CUSTOM_STRING_6)){
			sb.append(CEFConst.DEVICE_CUSTOM_STRING_6 + "=" + extensions.get(CEFConst.DEVICE_CUSTOM_STRING_6) + " ");
		}
		return sb.toString();
	}

	/**
	 * Escape the separators in extension value
	 * 
	 * @param value
	 *            extension value
	 * @return Escaped value for extension
	 */
	public String formatCEFValue(String value) {
		// Backslashes are doubled first; done later, this would also double the backslashes the
		// other replacements add.
		return (value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
				.replace("=", "\\="));
	}

	public String constructMessage(String eventMessage) {
		// The lazy .*? ends each match at the first closing brace, so "{a}{b}" gives two keys;
		// each placeholder is replaced by its stored value or removed, e.g. "User {suser} did
		// {act}" with only suser=bob gives "User bob did ".
		final Pattern P = Pattern.compile("\\{(.*?)\\}");
		Matcher m = P.matcher(eventMessage);
		while (m.find()) {
			String cefKey = m.group().replace("{", "").replace("}", "");
			if (extensions.containsKey(cefKey)) {
				eventMessage = eventMessage.replace(m.group(), extensions.get(cefKey));
			} else
				eventMessage = eventMessage.replace(m.group(), "");
		}

		return eventMessage;
	}

}
