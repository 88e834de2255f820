/*
 * Bundles the userDisclosedId and status arguments of getResourceRequestStatusByIdentity, both as
 * strings.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the getResourceRequestStatusByIdentity operation.
 */
public class GetResourceRequestStatusByIdentityRequest implements Serializable {
	private String _UserDisclosedId;
	private String _Status;

	public GetResourceRequestStatusByIdentityRequest() {
	}

	/**
	 * Fills both fields through their setters, in the same order as the interface parameters.
	 */
	public GetResourceRequestStatusByIdentityRequest(String UserDisclosedIdVal, String StatusVal) {
		setUserDisclosedId(UserDisclosedIdVal);
		setStatus(StatusVal);
	}

	public String getUserDisclosedId() {
		return _UserDisclosedId;
	}

	public void setUserDisclosedId(String UserDisclosedIdVal) {
		this._UserDisclosedId = UserDisclosedIdVal;
	}

	public String getStatus() {
		return _Status;
	}

	public void setStatus(String StatusVal) {
		this._Status = StatusVal;
	}

	/**
	 * For example, user "u1" with status "S" yields ...={_UserDisclosedId=u1,_Status=S}. A null
	 * status prints as null, and that text takes part in equality.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityRequest={_UserDisclosedId=" + _UserDisclosedId + ",_Status=" + _Status + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceRequestStatusByIdentityRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
