/*
 * Field-less argument object for getVersion. Its toString is constant, so all instances of this
 * class are equal and share a hash code.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getVersion operation.
 */
public class GetVersionRequest implements Serializable {

	public GetVersionRequest() {
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetVersionRequest={}";
	}

	public boolean equals(Object object) {
		return object != null && GetVersionRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
