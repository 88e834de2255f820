/*
 * Holds a DN string paired with an IdentityType, with equality and hashing both taken from the
 * toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * IdentityTypeDnMap data of the role service.
 */
public class IdentityTypeDnMap implements Serializable {
	private String _Dn;
	private IdentityType _IdentityType;

	public IdentityTypeDnMap() {
	}

	public IdentityTypeDnMap(String DnVal, IdentityType IdentityTypeVal) {
		setDn(DnVal);
		setIdentityType(IdentityTypeVal);
	}

	public String getDn() {
		return _Dn;
	}

	public void setDn(String DnVal) {
		this._Dn = DnVal;
	}

	public IdentityType getIdentityType() {
		return _IdentityType;
	}

	public void setIdentityType(IdentityType IdentityTypeVal) {
		this._IdentityType = IdentityTypeVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMap={_Dn=" + _Dn + ",_IdentityType=" + _IdentityType + "}";
	}

	public boolean equals(Object object) {
		// Equal when the other object is this class or a subclass and prints the same text; null
		// fields print as null, so two maps with no fields set are equal.
		return object != null && IdentityTypeDnMap.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
