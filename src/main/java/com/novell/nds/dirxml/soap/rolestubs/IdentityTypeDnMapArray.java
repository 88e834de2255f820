/*
 * Wraps an array of IdentityTypeDnMap items; equality and hashing come from the printed text,
 * which lists every item through its own toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of IdentityTypeDnMap, sent as one element per item.
 */
public class IdentityTypeDnMapArray implements Serializable {
	private IdentityTypeDnMap[] _Identitytypednmap;

	public IdentityTypeDnMapArray() {
	}

	public IdentityTypeDnMapArray(IdentityTypeDnMap[] IdentitytypednmapVal) {
		setIdentitytypednmap(IdentitytypednmapVal);
	}

	public IdentityTypeDnMap[] getIdentitytypednmap() {
		return _Identitytypednmap;
	}

	public void setIdentitytypednmap(IdentityTypeDnMap[] IdentitytypednmapVal) {
		// Keeps the caller's array itself, so later edits to its items change toString, equals and
		// hashCode.
		this._Identitytypednmap = IdentitytypednmapVal;
	}

	public String toString() {
		// A null array prints as null; an empty one prints as [].
		return "com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapArray={_Identitytypednmap=" + java.util.Arrays.toString(_Identitytypednmap) + "}";
	}

	public boolean equals(Object object) {
		return object != null && IdentityTypeDnMapArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
