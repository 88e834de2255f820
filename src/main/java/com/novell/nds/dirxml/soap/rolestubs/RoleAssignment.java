/*
 * Records one assignment of an identity to a role along with its RoleAssignmentType; equality and
 * hashing come from the toString text of all three fields.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * RoleAssignment data of the role service.
 */
public class RoleAssignment implements Serializable {
	/**
	 * Compared through its text, not by reference.
	 */
	private RoleAssignmentType _AssignmentType;
	private String _Identity;
	private String _Role;

	public RoleAssignment() {
	}

	public RoleAssignment(RoleAssignmentType AssignmentTypeVal, String IdentityVal, String RoleVal) {
		setAssignmentType(AssignmentTypeVal);
		setIdentity(IdentityVal);
		setRole(RoleVal);
	}

	public RoleAssignmentType getAssignmentType() {
		return _AssignmentType;
	}

	public void setAssignmentType(RoleAssignmentType AssignmentTypeVal) {
		this._AssignmentType = AssignmentTypeVal;
	}

	public String getIdentity() {
		return _Identity;
	}

	public void setIdentity(String IdentityVal) {
		this._Identity = IdentityVal;
	}

	public String getRole() {
		return _Role;
	}

	public void setRole(String RoleVal) {
		this._Role = RoleVal;
	}

	public String toString() {
		// The type prints as its enumeration text, such as USER_TO_ROLE, so an assignment whose
		// type came from fromValue with that text equals one built with the constant.
		return "com.novell.nds.dirxml.soap.rolestubs.RoleAssignment={_AssignmentType=" + _AssignmentType + ",_Identity=" + _Identity + ",_Role=" + _Role + "}";
	}

	public boolean equals(Object object) {
		return object != null && RoleAssignment.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
