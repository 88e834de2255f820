/*
 * Pairs the DN of a resource with an aid string as the two arguments of a remove-aid call. The
 * rendered text lists the DN first and the aid second, and equals and hashCode compare that text.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the removeResourceAid operation.
 */
public class RemoveResourceAidRequest implements Serializable {
	private DNString _ResourceDN;
	private String _Aid;

	public RemoveResourceAidRequest() {
	}

	/**
	 * Either argument may be null, since neither setter checks its input.
	 */
	public RemoveResourceAidRequest(DNString ResourceDNVal, String AidVal) {
		setResourceDN(ResourceDNVal);
		setAid(AidVal);
	}

	public DNString getResourceDN() {
		return _ResourceDN;
	}

	public void setResourceDN(DNString ResourceDNVal) {
		this._ResourceDN = ResourceDNVal;
	}

	public String getAid() {
		return _Aid;
	}

	public void setAid(String AidVal) {
		this._Aid = AidVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidRequest={_ResourceDN=" + _ResourceDN + ",_Aid=" + _Aid + "}";
	}

	public boolean equals(Object object) {
		return object != null && RemoveResourceAidRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
