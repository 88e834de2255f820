/*
 * Holds a DNString array by reference; the setter assigns the given array without copying it.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of DNString, sent as one element per item.
 */
public class DNStringArray implements Serializable {
	private DNString[] _Dnstring;

	public DNStringArray() {
	}

	public DNStringArray(DNString[] DnstringVal) {
		setDnstring(DnstringVal);
	}

	public DNString[] getDnstring() {
		return _Dnstring;
	}

	public void setDnstring(DNString[] DnstringVal) {
		this._Dnstring = DnstringVal;
	}

	/**
	 * Arrays.toString renders each DNString in order, so arrays holding the same DNs in a
	 * different order are not equal.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.DNStringArray={_Dnstring=" + java.util.Arrays.toString(_Dnstring) + "}";
	}

	public boolean equals(Object object) {
		return object != null && DNStringArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
