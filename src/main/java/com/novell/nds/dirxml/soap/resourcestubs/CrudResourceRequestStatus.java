/*
 * A serializable bean pairing a resource DN with a status string.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * CrudResourceRequestStatus data of the resource service.
 */
public class CrudResourceRequestStatus implements Serializable {
	private String _ResourceDN;
	private String _Status;

	public CrudResourceRequestStatus() {
	}

	/**
	 * Stores the DN first and then the status; no value is checked, so either may be null.
	 */
	public CrudResourceRequestStatus(String ResourceDNVal, String StatusVal) {
		setResourceDN(ResourceDNVal);
		setStatus(StatusVal);
	}

	public String getResourceDN() {
		return _ResourceDN;
	}

	public void setResourceDN(String ResourceDNVal) {
		this._ResourceDN = ResourceDNVal;
	}

	public String getStatus() {
		return _Status;
	}

	public void setStatus(String StatusVal) {
		this._Status = StatusVal;
	}

	/**
	 * Both fields appear in the text, so equals and hashCode only match when the DN and the status
	 * both print the same.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.CrudResourceRequestStatus={_ResourceDN=" + _ResourceDN + ",_Status=" + _Status + "}";
	}

	public boolean equals(Object object) {
		return object != null && CrudResourceRequestStatus.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
