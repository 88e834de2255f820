/*
 * Holds the assignment type details the role service returns: an IdentityType and two boolean
 * support flags. The constructor that takes all three values passes each one through its setter.
 * toString renders every field into one string, and equals and hashCode are both computed from
 * that string.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * RoleAssignmentTypeInfo data of the role service.
 */
public class RoleAssignmentTypeInfo implements Serializable {
	private IdentityType _IdentityType;
	private boolean _SupportsEffectiveDate;
	private boolean _SupportsExpiration;

	public RoleAssignmentTypeInfo() {
	}

	public RoleAssignmentTypeInfo(IdentityType IdentityTypeVal, boolean SupportsEffectiveDateVal, boolean SupportsExpirationVal) {
		setIdentityType(IdentityTypeVal);
		setSupportsEffectiveDate(SupportsEffectiveDateVal);
		setSupportsExpiration(SupportsExpirationVal);
	}

	public IdentityType getIdentityType() {
		return _IdentityType;
	}

	public void setIdentityType(IdentityType IdentityTypeVal) {
		this._IdentityType = IdentityTypeVal;
	}

	public boolean getSupportsEffectiveDate() {
		return _SupportsEffectiveDate;
	}

	public void setSupportsEffectiveDate(boolean SupportsEffectiveDateVal) {
		this._SupportsEffectiveDate = SupportsEffectiveDateVal;
	}

	public boolean getSupportsExpiration() {
		return _SupportsExpiration;
	}

	public void setSupportsExpiration(boolean SupportsExpirationVal) {
		this._SupportsExpiration = SupportsExpirationVal;
	}

	public String toString() {
		// A null IdentityType is printed as null. Example: (null, true, false) gives
		// ...RoleAssignmentTypeInfo={_IdentityType=null,_SupportsEffectiveDate=true,_SupportsExpiration=false}.
		return "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeInfo={_IdentityType=" + _IdentityType + ",_SupportsEffectiveDate=" + _SupportsEffectiveDate + ",_SupportsExpiration=" + _SupportsExpiration + "}";
	}

	public boolean equals(Object object) {
		// The other object may also be a subclass. Fields are compared only through their rendered
		// text, so the IdentityType part depends on what IdentityType.toString prints.
		return object != null && RoleAssignmentTypeInfo.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
