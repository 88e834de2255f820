/*
 * Holds the LocalizedValueArray returned by getResourceLocalizedStrings.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getResourceLocalizedStrings operation.
 */
public class GetResourceLocalizedStringsResponse implements Serializable {
	private LocalizedValueArray _Result;

	public GetResourceLocalizedStringsResponse() {
	}

	/**
	 * Stores the given array holder by reference, so later edits to that holder show through
	 * getResult and change equality.
	 */
	public GetResourceLocalizedStringsResponse(LocalizedValueArray ResultVal) {
		setResult(ResultVal);
	}

	public LocalizedValueArray getResult() {
		return _Result;
	}

	public void setResult(LocalizedValueArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceLocalizedStringsResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
