/*
 * Bundles the arguments of one createRoleAid call, a RoleRequest and an Aid string, in a
 * serializable bean.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the createRoleAid operation.
 */
public class CreateRoleAidRequest implements Serializable {
	private RoleRequest _RoleRequest;
	private String _Aid;

	public CreateRoleAidRequest() {
	}

	public CreateRoleAidRequest(RoleRequest RoleRequestVal, String AidVal) {
		setRoleRequest(RoleRequestVal);
		setAid(AidVal);
	}

	public RoleRequest getRoleRequest() {
		return _RoleRequest;
	}

	public void setRoleRequest(RoleRequest RoleRequestVal) {
		this._RoleRequest = RoleRequestVal;
	}

	public String getAid() {
		return _Aid;
	}

	public void setAid(String AidVal) {
		this._Aid = AidVal;
	}

	public String toString() {
		// The RoleRequest enters the text through its own toString, ahead of the Aid, so two
		// requests are equal when the nested requests print the same and the Aid strings match.
		return "com.novell.nds.dirxml.soap.rolestubs.CreateRoleAidRequest={_RoleRequest=" + _RoleRequest + ",_Aid=" + _Aid + "}";
	}

	public boolean equals(Object object) {
		return object != null && CreateRoleAidRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
