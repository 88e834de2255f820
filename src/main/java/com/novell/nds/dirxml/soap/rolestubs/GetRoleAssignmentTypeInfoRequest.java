/*
 * Holds the RoleAssignmentType argument of a getRoleAssignmentTypeInfo call as a serializable bean
 * compared by its rendered text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRoleAssignmentTypeInfo operation.
 */
public class GetRoleAssignmentTypeInfoRequest implements Serializable {
	/**
	 * Null until it is set by the constructor or the setter. A null type renders as
	 * _AssignmentType=null in the key that equals and hashCode use.
	 */
	private RoleAssignmentType _AssignmentType;

	public GetRoleAssignmentTypeInfoRequest() {
	}

	public GetRoleAssignmentTypeInfoRequest(RoleAssignmentType AssignmentTypeVal) {
		setAssignmentType(AssignmentTypeVal);
	}

	public RoleAssignmentType getAssignmentType() {
		return _AssignmentType;
	}

	public void setAssignmentType(RoleAssignmentType AssignmentTypeVal) {
		this._AssignmentType = AssignmentTypeVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequest={_AssignmentType=" + _AssignmentType + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRoleAssignmentTypeInfoRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
