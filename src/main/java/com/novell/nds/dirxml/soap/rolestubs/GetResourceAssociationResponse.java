/*
 * Wraps the ResourceAssociation returned by getResourceAssociation as a serializable bean. Its
 * identity for equals and hashCode is the text that toString produces.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getResourceAssociation operation.
 */
public class GetResourceAssociationResponse implements Serializable {
	private ResourceAssociation _Result;

	public GetResourceAssociationResponse() {
	}

	public GetResourceAssociationResponse(ResourceAssociation ResultVal) {
		setResult(ResultVal);
	}

	public ResourceAssociation getResult() {
		return _Result;
	}

	public void setResult(ResourceAssociation ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationResponse={_Result=" + _Result + "}";
	}

	/**
	 * Compares rendered strings rather than fields. Equality of two responses therefore follows
	 * whatever ResourceAssociation's toString prints for their results.
	 */
	public boolean equals(Object object) {
		return object != null && GetResourceAssociationResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
