/*
 * Carries the single string argument of a deleteResourceAssociation call. Equality and hashing are
 * computed from the toString text, which includes the class name and the stored value.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the deleteResourceAssociation operation.
 */
public class DeleteResourceAssociationRequest implements Serializable {
	/**
	 * Left null by the no-argument constructor until setResourceAssociationDN is called.
	 */
	private String _ResourceAssociationDN;

	public DeleteResourceAssociationRequest() {
	}

	public DeleteResourceAssociationRequest(String ResourceAssociationDNVal) {
		setResourceAssociationDN(ResourceAssociationDNVal);
	}

	public String getResourceAssociationDN() {
		return _ResourceAssociationDN;
	}

	public void setResourceAssociationDN(String ResourceAssociationDNVal) {
		this._ResourceAssociationDN = ResourceAssociationDNVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.DeleteResourceAssociationRequest={_ResourceAssociationDN=" + _ResourceAssociationDN + "}";
	}

	public boolean equals(Object object) {
		// The text is rebuilt for both objects on every call, so the cost grows with the length of
		// the stored value.
		return object != null && DeleteResourceAssociationRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
