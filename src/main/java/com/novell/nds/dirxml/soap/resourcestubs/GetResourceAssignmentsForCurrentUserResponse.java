/*
 * Wraps the ResourceAssignmentArray that getResourceAssignmentsForCurrentUser returns.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the getResourceAssignmentsForCurrentUser operation.
 */
public class GetResourceAssignmentsForCurrentUserResponse implements Serializable {
	private ResourceAssignmentArray _Result;

	public GetResourceAssignmentsForCurrentUserResponse() {
	}

	/**
	 * Delegates to setResult, so this constructor and the setter store the value in the same way.
	 * The reference is kept as given.
	 */
	public GetResourceAssignmentsForCurrentUserResponse(ResourceAssignmentArray ResultVal) {
		setResult(ResultVal);
	}

	public ResourceAssignmentArray getResult() {
		return _Result;
	}

	public void setResult(ResourceAssignmentArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserResponse={_Result=" + _Result + "}";
	}

	/**
	 * Compares only the printed text. Two responses whose arrays print alike are equal even if
	 * they are distinct objects.
	 */
	public boolean equals(Object object) {
		return object != null && GetResourceAssignmentsForCurrentUserResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
