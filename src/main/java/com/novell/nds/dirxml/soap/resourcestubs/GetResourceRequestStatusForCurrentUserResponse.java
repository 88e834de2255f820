/*
 * Carries the ResourceAssignmentRequestStatusArray that getResourceRequestStatusForCurrentUser
 * returns.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getResourceRequestStatusForCurrentUser operation.
 */
public class GetResourceRequestStatusForCurrentUserResponse implements Serializable {
	private ResourceAssignmentRequestStatusArray _Result;

	public GetResourceRequestStatusForCurrentUserResponse() {
	}

	public GetResourceRequestStatusForCurrentUserResponse(ResourceAssignmentRequestStatusArray ResultVal) {
		setResult(ResultVal);
	}

	public ResourceAssignmentRequestStatusArray getResult() {
		return _Result;
	}

	public void setResult(ResourceAssignmentRequestStatusArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserResponse={_Result=" + _Result + "}";
	}

	/**
	 * Equality rests entirely on the printed form of _Result, so two results holding equal data
	 * are equal only if their text matches.
	 */
	public boolean equals(Object object) {
		return object != null && GetResourceRequestStatusForCurrentUserResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
