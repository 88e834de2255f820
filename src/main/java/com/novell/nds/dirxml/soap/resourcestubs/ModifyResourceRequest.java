/*
 * Holds the single Resource argument for a modify operation as a mutable bean. Its text form,
 * equality and hash code all derive from one toString string, so the nested Resource's rendered
 * text decides them.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the modifyResource operation.
 */
public class ModifyResourceRequest implements Serializable {
	private Resource _Resource;

	public ModifyResourceRequest() {
	}

	public ModifyResourceRequest(Resource ResourceVal) {
		setResource(ResourceVal);
	}

	public Resource getResource() {
		return _Resource;
	}

	public void setResource(Resource ResourceVal) {
		this._Resource = ResourceVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceRequest={_Resource=" + _Resource + "}";
	}

	public boolean equals(Object object) {
		// Accepts this class or any subclass, then compares the rendered text of both objects.
		return object != null && ModifyResourceRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
