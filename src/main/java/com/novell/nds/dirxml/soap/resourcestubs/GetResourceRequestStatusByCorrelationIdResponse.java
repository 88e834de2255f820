/*
 * Wraps the ResourceAssignmentRequestStatusArray that getResourceRequestStatusByCorrelationId
 * returns.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getResourceRequestStatusByCorrelationId operation.
 */
public class GetResourceRequestStatusByCorrelationIdResponse implements Serializable {
	private ResourceAssignmentRequestStatusArray _Result;

	public GetResourceRequestStatusByCorrelationIdResponse() {
	}

	public GetResourceRequestStatusByCorrelationIdResponse(ResourceAssignmentRequestStatusArray ResultVal) {
		setResult(ResultVal);
	}

	public ResourceAssignmentRequestStatusArray getResult() {
		return _Result;
	}

	public void setResult(ResourceAssignmentRequestStatusArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdResponse={_Result=" + _Result + "}";
	}

	/**
	 * The result type is shared with two other status responses, but the class name prefix in
	 * toString keeps those responses from ever comparing equal to this one.
	 */
	public boolean equals(Object object) {
		return object != null && GetResourceRequestStatusByCorrelationIdResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
