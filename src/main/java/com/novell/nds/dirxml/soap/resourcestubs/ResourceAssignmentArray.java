/*
 * Carries a list of ResourceAssignment entries as one object. equals and hashCode compare the
 * Arrays.toString text, so element order and all three fields of each element count.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of ResourceAssignment, sent as one element per item.
 */
public class ResourceAssignmentArray implements Serializable {
	private ResourceAssignment[] _Resourceassignment;

	public ResourceAssignmentArray() {
	}

	public ResourceAssignmentArray(ResourceAssignment[] ResourceassignmentVal) {
		setResourceassignment(ResourceassignmentVal);
	}

	public ResourceAssignment[] getResourceassignment() {
		return _Resourceassignment;
	}

	public void setResourceassignment(ResourceAssignment[] ResourceassignmentVal) {
		this._Resourceassignment = ResourceassignmentVal;
	}

	public String toString() {
		// A null array renders as "null" and an empty one as "[]", so those two states are not
		// equal.
		return "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentArray={_Resourceassignment=" + java.util.Arrays.toString(_Resourceassignment) + "}";
	}

	public boolean equals(Object object) {
		return object != null && ResourceAssignmentArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
