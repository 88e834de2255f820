/*
 * Wraps a RoleLevel array. The setter stores the array reference itself, and the getter returns it
 * without copying.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of RoleLevel, sent as one element per item.
 */
public class RoleLevelArray implements Serializable {
	private RoleLevel[] _Rolelevel;

	public RoleLevelArray() {
	}

	public RoleLevelArray(RoleLevel[] RolelevelVal) {
		setRolelevel(RolelevelVal);
	}

	public RoleLevel[] getRolelevel() {
		return _Rolelevel;
	}

	public void setRolelevel(RoleLevel[] RolelevelVal) {
		this._Rolelevel = RolelevelVal;
	}

	public String toString() {
		// Elements render through RoleLevel.toString, so two wrappers are equal when they hold
		// equally rendered levels in the same order. Null renders as null and an empty array as
		// [].
		return "com.novell.nds.dirxml.soap.rolestubs.RoleLevelArray={_Rolelevel=" + java.util.Arrays.toString(_Rolelevel) + "}";
	}

	public boolean equals(Object object) {
		return object != null && RoleLevelArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
