/*
 * Wraps one array of ResourceAssignmentRequestStatus items in a serializable bean whose equality,
 * hash code and text form all come from the single string that toString builds.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of ResourceAssignmentRequestStatus, sent as one element per item.
 */
public class ResourceAssignmentRequestStatusArray implements Serializable {
	/**
	 * Held as the same array object passed to the constructor or setter, with no copy, so later
	 * changes to the caller's array change what toString, equals and hashCode report.
	 */
	private ResourceAssignmentRequestStatus[] _Resourceassignmentrequeststatus;

	public ResourceAssignmentRequestStatusArray() {
	}

	public ResourceAssignmentRequestStatusArray(ResourceAssignmentRequestStatus[] ResourceassignmentrequeststatusVal) {
		setResourceassignmentrequeststatus(ResourceassignmentrequeststatusVal);
	}

	public ResourceAssignmentRequestStatus[] getResourceassignmentrequeststatus() {
		return _Resourceassignmentrequeststatus;
	}

	public void setResourceassignmentrequeststatus(ResourceAssignmentRequestStatus[] ResourceassignmentrequeststatusVal) {
		this._Resourceassignmentrequeststatus = ResourceassignmentrequeststatusVal;
	}

	public String toString() {
		// Arrays.toString renders a null array as "null" and an empty one as "[]", so a wrapper
		// with no array is not equal to one holding an empty array.
		return "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusArray={_Resourceassignmentrequeststatus=" + java.util.Arrays.toString(_Resourceassignmentrequeststatus) + "}";
	}

	public boolean equals(Object object) {
		return object != null && ResourceAssignmentRequestStatusArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
