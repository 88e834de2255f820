/*
 * Holds one Sod record of the role service (description, entity key, name and a DNStringArray of
 * roles) as a serializable bean. Equality and hash code both come from the toString text, so an
 * object of Sod or a subclass equals this one when its toString gives the same text, and equal
 * objects share a hash code.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Sod data of the role service.
 */
public class Sod implements Serializable {
	private String _Description;
	private String _EntityKey;
	private String _Name;
	private DNStringArray _Roles;

	public Sod() {
	}

	public Sod(String DescriptionVal, String EntityKeyVal, String NameVal, DNStringArray RolesVal) {
		setDescription(DescriptionVal);
		setEntityKey(EntityKeyVal);
		setName(NameVal);
		setRoles(RolesVal);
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

	public DNStringArray getRoles() {
		return _Roles;
	}

	public void setRoles(DNStringArray RolesVal) {
		this._Roles = RolesVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.Sod={_Description=" + _Description + ",_EntityKey=" + _EntityKey + ",_Name=" + _Name + ",_Roles=" + _Roles + "}";
	}

	public boolean equals(Object object) {
		// The roles part of the compared text comes from DNStringArray's own toString, so whether
		// two role lists count as equal rests on how that class prints.
		return object != null && Sod.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
