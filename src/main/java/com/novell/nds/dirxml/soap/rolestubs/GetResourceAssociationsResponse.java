/*
 * Serializable wrapper around the ResourceAssociationArray result of getResourceAssociations.
 * Equality and hashing are computed from its toString output.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getResourceAssociations operation.
 */
public class GetResourceAssociationsResponse implements Serializable {
	private ResourceAssociationArray _Result;

	public GetResourceAssociationsResponse() {
	}

	public GetResourceAssociationsResponse(ResourceAssociationArray ResultVal) {
		setResult(ResultVal);
	}

	public ResourceAssociationArray getResult() {
		return _Result;
	}

	/**
	 * Keeps the reference passed in without copying. A null result is allowed and prints as null.
	 */
	public void setResult(ResourceAssociationArray ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationsResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Subclass instances pass the class test, so only the rendered text decides equality.
		return object != null && GetResourceAssociationsResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
