/*
 * Carries the two string arguments of getResourceRequestStatusByCorrelationId: the assignment
 * correlation IDs and a status.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the getResourceRequestStatusByCorrelationId operation.
 */
public class GetResourceRequestStatusByCorrelationIdRequest implements Serializable {
	/**
	 * Kept as one String even though the name is plural. This class neither splits nor validates
	 * it; it is passed along unchanged.
	 */
	private String _AssignmentCorrelationIDs;
	private String _Status;

	public GetResourceRequestStatusByCorrelationIdRequest() {
	}

	/**
	 * The parameter order matches the interface method, which takes assignmentCorrelationIDs
	 * before status.
	 */
	public GetResourceRequestStatusByCorrelationIdRequest(String AssignmentCorrelationIDsVal, String StatusVal) {
		setAssignmentCorrelationIDs(AssignmentCorrelationIDsVal);
		setStatus(StatusVal);
	}

	public String getAssignmentCorrelationIDs() {
		return _AssignmentCorrelationIDs;
	}

	public void setAssignmentCorrelationIDs(String AssignmentCorrelationIDsVal) {
		this._AssignmentCorrelationIDs = AssignmentCorrelationIDsVal;
	}

	public String getStatus() {
		return _Status;
	}

	public void setStatus(String StatusVal) {
		this._Status = StatusVal;
	}

	/**
	 * For example, IDs "a,b" with status "S" print as
	 * ...={_AssignmentCorrelationIDs=a,b,_Status=S}.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdRequest={_AssignmentCorrelationIDs=" + _AssignmentCorrelationIDs + ",_Status=" + _Status + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceRequestStatusByCorrelationIdRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
