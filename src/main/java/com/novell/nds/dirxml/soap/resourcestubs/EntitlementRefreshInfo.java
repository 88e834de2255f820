/*
 * A serializable bean pairing a code map name with a status string.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * EntitlementRefreshInfo data of the resource service.
 */
public class EntitlementRefreshInfo implements Serializable {
	private String _CodeMapName;
	private String _Status;

	public EntitlementRefreshInfo() {
	}

	public EntitlementRefreshInfo(String CodeMapNameVal, String StatusVal) {
		setCodeMapName(CodeMapNameVal);
		setStatus(StatusVal);
	}

	public String getCodeMapName() {
		return _CodeMapName;
	}

	public void setCodeMapName(String CodeMapNameVal) {
		this._CodeMapName = CodeMapNameVal;
	}

	public String getStatus() {
		return _Status;
	}

	public void setStatus(String StatusVal) {
		this._Status = StatusVal;
	}

	/**
	 * Both fields appear in the text, so equals and hashCode only match when the name and the
	 * status both print the same.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.EntitlementRefreshInfo={_CodeMapName=" + _CodeMapName + ",_Status=" + _Status + "}";
	}

	public boolean equals(Object object) {
		return object != null && EntitlementRefreshInfo.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
