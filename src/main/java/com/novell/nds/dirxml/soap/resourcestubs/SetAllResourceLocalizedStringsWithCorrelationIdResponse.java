/*
 * Empty result holder for setAllResourceLocalizedStringsWithCorrelationId; having no fields, its
 * toString is a constant.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the setAllResourceLocalizedStringsWithCorrelationId operation.
 */
public class SetAllResourceLocalizedStringsWithCorrelationIdResponse implements Serializable {

	public SetAllResourceLocalizedStringsWithCorrelationIdResponse() {
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsWithCorrelationIdResponse={}";
	}

	public boolean equals(Object object) {
		// Any two instances of this class are therefore equal, and hashCode returns the same value
		// for all of them.
		return object != null && SetAllResourceLocalizedStringsWithCorrelationIdResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
