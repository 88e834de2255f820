/*
 * Carries the single DN string argument of a getResourceAssociation call. Both equals and hashCode
 * derive from the toString text, which keeps the two consistent.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getResourceAssociation operation.
 */
public class GetResourceAssociationRequest implements Serializable {
	private String _ResourceAssociationDN;

	public GetResourceAssociationRequest() {
	}

	public GetResourceAssociationRequest(String ResourceAssociationDNVal) {
		setResourceAssociationDN(ResourceAssociationDNVal);
	}

	public String getResourceAssociationDN() {
		return _ResourceAssociationDN;
	}

	/**
	 * Stores the value as given, with no null or format check. A null DN renders as the word null
	 * in toString and so becomes part of the equality key.
	 */
	public void setResourceAssociationDN(String ResourceAssociationDNVal) {
		this._ResourceAssociationDN = ResourceAssociationDNVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationRequest={_ResourceAssociationDN=" + _ResourceAssociationDN + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceAssociationRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
