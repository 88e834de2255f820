/*
 * Carries a user's entity key and the RoleAssignmentArray of their role assignments as a
 * serializable role-service bean. toString joins both values, the assignments printed by their own
 * toString, and equals and hashCode are both taken from that text, so any change to a field
 * through a setter changes the hash code too.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * User data of the role service.
 */
public class User implements Serializable {
	private String _EntityKey;
	private RoleAssignmentArray _RoleAssignments;

	public User() {
	}

	public User(String EntityKeyVal, RoleAssignmentArray RoleAssignmentsVal) {
		setEntityKey(EntityKeyVal);
		setRoleAssignments(RoleAssignmentsVal);
	}

	public String getEntityKey() {
		return _EntityKey;
	}

	public void setEntityKey(String EntityKeyVal) {
		this._EntityKey = EntityKeyVal;
	}

	public RoleAssignmentArray getRoleAssignments() {
		return _RoleAssignments;
	}

	public void setRoleAssignments(RoleAssignmentArray RoleAssignmentsVal) {
		this._RoleAssignments = RoleAssignmentsVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.User={_EntityKey=" + _EntityKey + ",_RoleAssignments=" + _RoleAssignments + "}";
	}

	public boolean equals(Object object) {
		return object != null && User.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
