/*
 * Wraps the ResourceInfoArray that getResourcessInfo returns.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getResourcessInfo operation.
 */
public class GetResourcessInfoResponse implements Serializable {
	private ResourceInfoArray _Result;

	public GetResourcessInfoResponse() {
	}

	public GetResourcessInfoResponse(ResourceInfoArray ResultVal) {
		setResult(ResultVal);
	}

	public ResourceInfoArray getResult() {
		return _Result;
	}

	public void setResult(ResourceInfoArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoResponse={_Result=" + _Result + "}";
	}

	/**
	 * Accepts subclasses through isAssignableFrom, but only text equality decides the result.
	 */
	public boolean equals(Object object) {
		return object != null && GetResourcessInfoResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
