/*
 * Bundles a RoleDN string, an IdentityType and an IdOnly flag as the arguments of a
 * getAssignedIdentities call. The three-argument constructor applies them through the setters in
 * that order. Equals and hashCode compare the text made from all three.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getAssignedIdentities operation.
 */
public class GetAssignedIdentitiesRequest implements Serializable {
	private String _RoleDN;
	/**
	 * Rendered through IdentityType's own toString, so that text decides how this field takes part
	 * in equality.
	 */
	private IdentityType _IdentityType;
	/**
	 * A primitive, so it is false unless set.
	 */
	private boolean _IdOnly;

	public GetAssignedIdentitiesRequest() {
	}

	public GetAssignedIdentitiesRequest(String RoleDNVal, IdentityType IdentityTypeVal, boolean IdOnlyVal) {
		setRoleDN(RoleDNVal);
		setIdentityType(IdentityTypeVal);
		setIdOnly(IdOnlyVal);
	}

	public String getRoleDN() {
		return _RoleDN;
	}

	public void setRoleDN(String RoleDNVal) {
		this._RoleDN = RoleDNVal;
	}

	public IdentityType getIdentityType() {
		return _IdentityType;
	}

	public void setIdentityType(IdentityType IdentityTypeVal) {
		this._IdentityType = IdentityTypeVal;
	}

	public boolean getIdOnly() {
		return _IdOnly;
	}

	public void setIdOnly(boolean IdOnlyVal) {
		this._IdOnly = IdOnlyVal;
	}

	public String toString() {
		// Fields render in the order RoleDN, IdentityType, IdOnly; with only the DN set to r, the
		// text is ...={_RoleDN=r,_IdentityType=null,_IdOnly=false}.
		return "com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequest={_RoleDN=" + _RoleDN + ",_IdentityType=" + _IdentityType + ",_IdOnly=" + _IdOnly + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetAssignedIdentitiesRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
