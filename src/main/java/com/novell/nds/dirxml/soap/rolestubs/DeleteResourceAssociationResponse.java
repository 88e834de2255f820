/*
 * Represents the empty result of a deleteResourceAssociation call. It has no fields, so its text
 * is fixed, and every instance equals every other and shares one hash code.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the deleteResourceAssociation operation.
 */
public class DeleteResourceAssociationResponse implements Serializable {

	public DeleteResourceAssociationResponse() {
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.DeleteResourceAssociationResponse={}";
	}

	public boolean equals(Object object) {
		// Subclass instances also pass this check, and they match only if their toString keeps the
		// same fixed text.
		return object != null && DeleteResourceAssociationResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
