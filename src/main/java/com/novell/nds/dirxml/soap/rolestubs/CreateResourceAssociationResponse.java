/*
 * Holds the ResourceAssociation returned by createResourceAssociation in a serializable bean.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the createResourceAssociation operation.
 */
public class CreateResourceAssociationResponse implements Serializable {
	private ResourceAssociation _Result;

	public CreateResourceAssociationResponse() {
	}

	public CreateResourceAssociationResponse(ResourceAssociation ResultVal) {
		setResult(ResultVal);
	}

	public ResourceAssociation getResult() {
		return _Result;
	}

	public void setResult(ResourceAssociation ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.CreateResourceAssociationResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// The class check and the class name in the text both differ from the request type, so a
		// response never equals a request wrapping the same association.
		return object != null && CreateResourceAssociationResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
