/*
 * Empty result holder for setAllResourceLocalizedStrings; with no fields its toString is a
 * constant, so any two instances of this class are equal and share one hash code.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the setAllResourceLocalizedStrings operation.
 */
public class SetAllResourceLocalizedStringsResponse implements Serializable {

	public SetAllResourceLocalizedStringsResponse() {
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsResponse={}";
	}

	public boolean equals(Object object) {
		return object != null && SetAllResourceLocalizedStringsResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
