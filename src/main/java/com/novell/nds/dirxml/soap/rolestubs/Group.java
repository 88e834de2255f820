/*
 * Pairs an entity key string with a RoleAssignmentArray as a serializable bean. The two-argument
 * constructor sets both through their setters, and equals and hashCode use the toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Group data of the role service.
 */
public class Group implements Serializable {
	private String _EntityKey;
	private RoleAssignmentArray _RoleAssignments;

	public Group() {
	}

	public Group(String EntityKeyVal, RoleAssignmentArray RoleAssignmentsVal) {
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
		// Both fields enter the key, so two groups are equal only if their entity keys and their
		// assignments print the same.
		return "com.novell.nds.dirxml.soap.rolestubs.Group={_EntityKey=" + _EntityKey + ",_RoleAssignments=" + _RoleAssignments + "}";
	}

	public boolean equals(Object object) {
		return object != null && Group.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
