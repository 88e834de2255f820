/*
 * Empty argument object for getRoleCategories. It has no fields, so its toString is a constant,
 * and instances of this class all equal each other and share one hash code.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRoleCategories operation.
 */
public class GetRoleCategoriesRequest implements Serializable {

	public GetRoleCategoriesRequest() {
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequest={}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleCategoriesRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
