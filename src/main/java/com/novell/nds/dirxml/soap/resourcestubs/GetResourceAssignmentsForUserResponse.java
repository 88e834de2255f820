/*
 * Carries the ResourceAssignmentArray result of getResourceAssignmentsForUser.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getResourceAssignmentsForUser operation.
 */
public class GetResourceAssignmentsForUserResponse implements Serializable {
	private ResourceAssignmentArray _Result;

	public GetResourceAssignmentsForUserResponse() {
	}

	public GetResourceAssignmentsForUserResponse(ResourceAssignmentArray ResultVal) {
		setResult(ResultVal);
	}

	public ResourceAssignmentArray getResult() {
		return _Result;
	}

	public void setResult(ResourceAssignmentArray ResultVal) {
		this._Result = ResultVal;
	}

	/**
	 * The class name prefix keeps this text distinct from
	 * GetResourceAssignmentsForCurrentUserResponse, even when both hold the same array.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceAssignmentsForUserResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
