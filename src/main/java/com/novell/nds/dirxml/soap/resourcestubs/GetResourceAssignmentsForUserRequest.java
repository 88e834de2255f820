/*
 * Holds the one argument of getResourceAssignmentsForUser, a user ID string. It is passed as it
 * stands to the interface method of the same name.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the getResourceAssignmentsForUser operation.
 */
public class GetResourceAssignmentsForUserRequest implements Serializable {
	/**
	 * Null until set. Nothing here checks for an empty or malformed value before it is sent.
	 */
	private String _UserDisclosedId;

	public GetResourceAssignmentsForUserRequest() {
	}

	public GetResourceAssignmentsForUserRequest(String UserDisclosedIdVal) {
		setUserDisclosedId(UserDisclosedIdVal);
	}

	public String getUserDisclosedId() {
		return _UserDisclosedId;
	}

	public void setUserDisclosedId(String UserDisclosedIdVal) {
		this._UserDisclosedId = UserDisclosedIdVal;
	}

	/**
	 * For example, the ID "u1" prints as
	 * ...GetResourceAssignmentsForUserRequest={_UserDisclosedId=u1}, and equality and hashing use
	 * this text.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserRequest={_UserDisclosedId=" + _UserDisclosedId + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceAssignmentsForUserRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
