/*
 * Pairs a numeric role level with a name, and builds toString, equals and hashCode from one
 * rendered string of the pair.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * RoleLevel data of the role service.
 */
public class RoleLevel implements Serializable {
	private long _Level;
	private String _Name;

	public RoleLevel() {
	}

	public RoleLevel(long LevelVal, String NameVal) {
		setLevel(LevelVal);
		setName(NameVal);
	}

	public long getLevel() {
		return _Level;
	}

	public void setLevel(long LevelVal) {
		this._Level = LevelVal;
	}

	public String getName() {
		return _Name;
	}

	public void setName(String NameVal) {
		this._Name = NameVal;
	}

	public String toString() {
		// Example: level 10 with name x renders as ...RoleLevel={_Level=10,_Name=x}, so two levels
		// are equal only if both values match.
		return "com.novell.nds.dirxml.soap.rolestubs.RoleLevel={_Level=" + _Level + ",_Name=" + _Name + "}";
	}

	public boolean equals(Object object) {
		return object != null && RoleLevel.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
