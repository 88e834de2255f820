/*
 * Holds the status of one role assignment request as five strings: correlation ID, identity,
 * request DN, role and status. Equals and hashCode both derive from the toString text, so a change
 * to any field alters equality.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * RoleAssignmentRequestStatus data of the role service.
 */
public class RoleAssignmentRequestStatus implements Serializable {
	private String _CorrelationID;
	private String _Identity;
	private String _RequestDN;
	private String _Role;
	private String _Status;

	public RoleAssignmentRequestStatus() {
	}

	/**
	 * Arguments run in the same alphabetical order as the fields and the printed text; each goes
	 * straight to its setter, so nulls pass through.
	 */
	public RoleAssignmentRequestStatus(String CorrelationIDVal, String IdentityVal, String RequestDNVal, String RoleVal, String StatusVal) {
		setCorrelationID(CorrelationIDVal);
		setIdentity(IdentityVal);
		setRequestDN(RequestDNVal);
		setRole(RoleVal);
		setStatus(StatusVal);
	}

	public String getCorrelationID() {
		return _CorrelationID;
	}

	public void setCorrelationID(String CorrelationIDVal) {
		this._CorrelationID = CorrelationIDVal;
	}

	public String getIdentity() {
		return _Identity;
	}

	public void setIdentity(String IdentityVal) {
		this._Identity = IdentityVal;
	}

	public String getRequestDN() {
		return _RequestDN;
	}

	public void setRequestDN(String RequestDNVal) {
		this._RequestDN = RequestDNVal;
	}

	public String getRole() {
		return _Role;
	}

	public void setRole(String RoleVal) {
		this._Role = RoleVal;
	}

	public String getStatus() {
		return _Status;
	}

	public void setStatus(String StatusVal) {
		this._Status = StatusVal;
	}

	public String toString() {
		// For correlation c, identity u, DN d, role r and status s the text ends
		// {_CorrelationID=c,_Identity=u,_RequestDN=d,_Role=r,_Status=s}; equal objects need all
		// five to match.
		return "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatus={_CorrelationID=" + _CorrelationID + ",_Identity=" + _Identity + ",_RequestDN=" + _RequestDN + ",_Role=" + _Role + ",_Status=" + _Status + "}";
	}

	public boolean equals(Object object) {
		return object != null && RoleAssignmentRequestStatus.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
