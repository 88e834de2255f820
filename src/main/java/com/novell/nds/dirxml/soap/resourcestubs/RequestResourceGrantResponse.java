/*
 * Holds the single string returned by a grant request, with equality and hashing derived from its
 * toString form.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the requestResourceGrant operation.
 */
public class RequestResourceGrantResponse implements Serializable {
	private String _Result;

	public RequestResourceGrantResponse() {
	}

	public RequestResourceGrantResponse(String ResultVal) {
		setResult(ResultVal);
	}

	public String getResult() {
		return _Result;
	}

	/**
	 * The string is stored unchecked, so null or empty results are kept and printed as given.
	 */
	public void setResult(String ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && RequestResourceGrantResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
