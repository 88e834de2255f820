/*
 * Holds the DNString result of a remove-aid call. Its text form, equality and hash code all derive
 * from one toString string.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the removeResourceAid operation.
 */
public class RemoveResourceAidResponse implements Serializable {
	private DNString _Result;

	public RemoveResourceAidResponse() {
	}

	public RemoveResourceAidResponse(DNString ResultVal) {
		setResult(ResultVal);
	}

	public DNString getResult() {
		return _Result;
	}

	public void setResult(DNString ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// A subclass instance passes the isAssignableFrom check and is then compared by its text.
		return object != null && RemoveResourceAidResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
