/*
 * Wraps the single ResourceAssociation argument of a createResourceAssociation call in a
 * serializable bean.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the createResourceAssociation operation.
 */
public class CreateResourceAssociationRequest implements Serializable {
	/**
	 * Held by reference, so later changes to the association object change this request's equality
	 * and hash.
	 */
	private ResourceAssociation _ResourceAssociation;

	public CreateResourceAssociationRequest() {
	}

	public CreateResourceAssociationRequest(ResourceAssociation ResourceAssociationVal) {
		setResourceAssociation(ResourceAssociationVal);
	}

	public ResourceAssociation getResourceAssociation() {
		return _ResourceAssociation;
	}

	public void setResourceAssociation(ResourceAssociation ResourceAssociationVal) {
		this._ResourceAssociation = ResourceAssociationVal;
	}

	public String toString() {
		// The nested association is rendered by its own toString, so equality of requests follows
		// from that text; a request with no association prints "_ResourceAssociation=null".
		return "com.novell.nds.dirxml.soap.rolestubs.CreateResourceAssociationRequest={_ResourceAssociation=" + _ResourceAssociation + "}";
	}

	public boolean equals(Object object) {
		return object != null && CreateResourceAssociationRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
