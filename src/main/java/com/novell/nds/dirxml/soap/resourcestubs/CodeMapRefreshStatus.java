/*
 * A serializable bean pairing a GUID string with a refresh status string;
 * ResourceClient.getRefreshStatus hands one of these back.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * CodeMapRefreshStatus data of the resource service.
 */
public class CodeMapRefreshStatus implements Serializable {
	private String _Guid;
	private String _Status;

	public CodeMapRefreshStatus() {
	}

	public CodeMapRefreshStatus(String GuidVal, String StatusVal) {
		setGuid(GuidVal);
		setStatus(StatusVal);
	}

	public String getGuid() {
		return _Guid;
	}

	public void setGuid(String GuidVal) {
		this._Guid = GuidVal;
	}

	public String getStatus() {
		return _Status;
	}

	public void setStatus(String StatusVal) {
		this._Status = StatusVal;
	}

	/**
	 * Both fields appear in the text, so equals and hashCode only match when the GUID and the
	 * status both print the same.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatus={_Guid=" + _Guid + ",_Status=" + _Status + "}";
	}

	public boolean equals(Object object) {
		return object != null && CodeMapRefreshStatus.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
