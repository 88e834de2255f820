/*
 * Mutable record reporting on one assignment request: a correlation ID, the identity and resource
 * strings, the request DN and a status string. Fields are filled through the five-argument
 * constructor or the setters without checks. toString lists them in declaration order, and equals
 * and hashCode reuse that text, so all five values decide identity.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * ResourceAssignmentRequestStatus data of the resource service.
 */
public class ResourceAssignmentRequestStatus implements Serializable {
	private String _CorrelationID;
	private String _Identity;
	private String _RequestDN;
	private String _Resource;
	private String _Status;

	public ResourceAssignmentRequestStatus() {
	}

	/**
	 * The five String arguments share one type, so their order (correlation ID, identity, request
	 * DN, resource, status) is not checked by the compiler.
	 */
	public ResourceAssignmentRequestStatus(String CorrelationIDVal, String IdentityVal, String RequestDNVal, String ResourceVal, String StatusVal) {
		setCorrelationID(CorrelationIDVal);
		setIdentity(IdentityVal);
		setRequestDN(RequestDNVal);
		setResource(ResourceVal);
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

	public String getResource() {
		return _Resource;
	}

	public void setResource(String ResourceVal) {
		this._Resource = ResourceVal;
	}

	public String getStatus() {
		return _Status;
	}

	public void setStatus(String StatusVal) {
		this._Status = StatusVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatus={_CorrelationID=" + _CorrelationID + ",_Identity=" + _Identity + ",_RequestDN=" + _RequestDN + ",_Resource=" + _Resource + ",_Status=" + _Status + "}";
	}

	public boolean equals(Object object) {
		// A status update, such as a changed status string, yields an object that no longer equals
		// the earlier one and has a different hash.
		return object != null && ResourceAssignmentRequestStatus.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
