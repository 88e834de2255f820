/*
 * Request object for getResourceAssignmentsForCurrentUser. That operation takes no arguments, so
 * the class has no fields.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the getResourceAssignmentsForCurrentUser operation.
 */
public class GetResourceAssignmentsForCurrentUserRequest implements Serializable {

	public GetResourceAssignmentsForCurrentUserRequest() {
	}

	public String toString() {
		// With no fields the text is constant, so every instance equals every other instance and
		// all of them share one hash code.
		return "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserRequest={}";
	}

	public boolean equals(Object object) {
		return object != null && GetResourceAssignmentsForCurrentUserRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
