/*
 * A serializable bean holding one status string, as carried in the checkCodeMapValueStatus
 * response.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * CodeMapValueStatus data of the resource service.
 */
public class CodeMapValueStatus implements Serializable {
	private String _Status;

	public CodeMapValueStatus() {
	}

	public CodeMapValueStatus(String StatusVal) {
		setStatus(StatusVal);
	}

	public String getStatus() {
		return _Status;
	}

	public void setStatus(String StatusVal) {
		this._Status = StatusVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueStatus={_Status=" + _Status + "}";
	}

	/**
	 * Equal only to another CodeMapValueStatus, or a subclass, whose toString text matches.
	 */
	public boolean equals(Object object) {
		return object != null && CodeMapValueStatus.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
