/*
 * Wraps a raw Resource array so a list of resources travels as one value. Equality and hashing
 * compare the Arrays.toString text, which expands each Resource in order.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of Resource, sent as one element per item.
 */
public class ResourceArray implements Serializable {
	private Resource[] _Resource;

	public ResourceArray() {
	}

	public ResourceArray(Resource[] ResourceVal) {
		setResource(ResourceVal);
	}

	public Resource[] getResource() {
		return _Resource;
	}

	public void setResource(Resource[] ResourceVal) {
		// The caller's array is kept as is, not copied, so edits to its slots change this
		// wrapper's text and hash.
		this._Resource = ResourceVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ResourceArray={_Resource=" + java.util.Arrays.toString(_Resource) + "}";
	}

	public boolean equals(Object object) {
		return object != null && ResourceArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
