/*
 * Holds the role DN and resource DN arguments of a getResourceAssociations call. The two-argument
 * constructor sets them in that order through the setters, and equality and hashing use the
 * toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getResourceAssociations operation.
 */
public class GetResourceAssociationsRequest implements Serializable {
	private String _RoleDN;
	private String _ResourceDN;

	public GetResourceAssociationsRequest() {
	}

	public GetResourceAssociationsRequest(String RoleDNVal, String ResourceDNVal) {
		setRoleDN(RoleDNVal);
		setResourceDN(ResourceDNVal);
	}

	public String getRoleDN() {
		return _RoleDN;
	}

	public void setRoleDN(String RoleDNVal) {
		this._RoleDN = RoleDNVal;
	}

	public String getResourceDN() {
		return _ResourceDN;
	}

	public void setResourceDN(String ResourceDNVal) {
		this._ResourceDN = ResourceDNVal;
	}

	public String toString() {
		// Both fields appear in the key used by equals and hashCode. For example, role cn=a and a
		// null resource give {_RoleDN=cn=a,_ResourceDN=null} after the class name.
		return "com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationsRequest={_RoleDN=" + _RoleDN + ",_ResourceDN=" + _ResourceDN + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceAssociationsRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
