/*
 * Wraps one Dn string as a serializable value and compares and hashes instances by their toString
 * text, so two wrappers holding the same string are equal and share a hash.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * DNString data of the role service.
 */
public class DNString implements Serializable {
	private String _Dn;

	public DNString() {
	}

	public DNString(String DnVal) {
		setDn(DnVal);
	}

	public String getDn() {
		return _Dn;
	}

	public void setDn(String DnVal) {
		this._Dn = DnVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.DNString={_Dn=" + _Dn + "}";
	}

	public boolean equals(Object object) {
		// Instances whose Dn is unset compare equal to each other, because both render null inside
		// the same text.
		return object != null && DNString.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
