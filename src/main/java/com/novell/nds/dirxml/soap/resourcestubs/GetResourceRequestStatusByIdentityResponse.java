/*
 * Holds the ResourceAssignmentRequestStatusArray result of getResourceRequestStatusByIdentity.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getResourceRequestStatusByIdentity operation.
 */
public class GetResourceRequestStatusByIdentityResponse implements Serializable {
	private ResourceAssignmentRequestStatusArray _Result;

	public GetResourceRequestStatusByIdentityResponse() {
	}

	public GetResourceRequestStatusByIdentityResponse(ResourceAssignmentRequestStatusArray ResultVal) {
		setResult(ResultVal);
	}

	public ResourceAssignmentRequestStatusArray getResult() {
		return _Result;
	}

	public void setResult(ResourceAssignmentRequestStatusArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceRequestStatusByIdentityResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	/**
	 * The hash comes from toString, so it stays consistent with equals, but it changes whenever
	 * _Result is replaced.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
}
