/*
 * Carries the DN of the resource to remove as a one-field bean. equals and hashCode both compare
 * the toString text, which embeds the DNString's own rendering.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the removeResource operation.
 */
public class RemoveResourceRequest implements Serializable {
	private DNString _ResourceDN;

	public RemoveResourceRequest() {
	}

	public RemoveResourceRequest(DNString ResourceDNVal) {
		setResourceDN(ResourceDNVal);
	}

	public DNString getResourceDN() {
		return _ResourceDN;
	}

	/**
	 * Stores the DNString reference unchecked, so null is kept as is.
	 */
	public void setResourceDN(DNString ResourceDNVal) {
		this._ResourceDN = ResourceDNVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceRequest={_ResourceDN=" + _ResourceDN + "}";
	}

	public boolean equals(Object object) {
		return object != null && RemoveResourceRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
