/*
 * Holds the one argument of getResourceRequestStatusForCurrentUser. It is the correlation ID
 * string alone, with no user or status field.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the getResourceRequestStatusForCurrentUser operation.
 */
public class GetResourceRequestStatusForCurrentUserRequest implements Serializable {
	/**
	 * A single String that is forwarded as given. Null is allowed and prints as null.
	 */
	private String _AssignmentCorrelationIDs;

	public GetResourceRequestStatusForCurrentUserRequest() {
	}

	public GetResourceRequestStatusForCurrentUserRequest(String AssignmentCorrelationIDsVal) {
		setAssignmentCorrelationIDs(AssignmentCorrelationIDsVal);
	}

	public String getAssignmentCorrelationIDs() {
		return _AssignmentCorrelationIDs;
	}

	public void setAssignmentCorrelationIDs(String AssignmentCorrelationIDsVal) {
		this._AssignmentCorrelationIDs = AssignmentCorrelationIDsVal;
	}

	/**
	 * For example, "a" prints as
	 * ...GetResourceRequestStatusForCurrentUserRequest={_AssignmentCorrelationIDs=a}, and equals
	 * and hashCode work from this text.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserRequest={_AssignmentCorrelationIDs=" + _AssignmentCorrelationIDs + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceRequestStatusForCurrentUserRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
