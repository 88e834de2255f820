/*
 * Holds a role's description, entity key and name as plain strings, with a constructor that stores
 * all three through the setters. toString renders every field, and equals and hashCode are both
 * derived from that rendering.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * RoleInfo data of the role service.
 */
public class RoleInfo implements Serializable {
	private String _Description;
	private String _EntityKey;
	private String _Name;

	public RoleInfo() {
	}

	public RoleInfo(String DescriptionVal, String EntityKeyVal, String NameVal) {
		setDescription(DescriptionVal);
		setEntityKey(EntityKeyVal);
		setName(NameVal);
	}

	public String getDescription() {
		return _Description;
	}

	public void setDescription(String DescriptionVal) {
		this._Description = DescriptionVal;
	}

	public String getEntityKey() {
		return _EntityKey;
	}

	public void setEntityKey(String EntityKeyVal) {
		this._EntityKey = EntityKeyVal;
	}

	public String getName() {
		return _Name;
	}

	public void setName(String NameVal) {
		this._Name = NameVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.RoleInfo={_Description=" + _Description + ",_EntityKey=" + _EntityKey + ",_Name=" + _Name + "}";
	}

	public boolean equals(Object object) {
		// Two instances are equal when all three strings render the same. Two null fields both
		// print as null, so they match each other.
		return object != null && RoleInfo.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
