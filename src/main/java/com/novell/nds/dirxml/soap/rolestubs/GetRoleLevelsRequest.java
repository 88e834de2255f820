/*
 * Field-less argument object for getRoleLevels. Its toString returns a fixed string, so all
 * instances of this class are equal and hash alike.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRoleLevels operation.
 */
public class GetRoleLevelsRequest implements Serializable {

	public GetRoleLevelsRequest() {
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequest={}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleLevelsRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
