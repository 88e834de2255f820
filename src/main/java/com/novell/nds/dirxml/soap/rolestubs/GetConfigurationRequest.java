/*
 * Represents the empty argument set of a getConfiguration call. With no fields its text never
 * changes, so all instances are equal and share one hash code.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getConfiguration operation.
 */
public class GetConfigurationRequest implements Serializable {

	public GetConfigurationRequest() {
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequest={}";
	}

	public boolean equals(Object object) {
		return object != null && GetConfigurationRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
