/*
 * Links a resource to a role, with an entity key, dynamic parameters and localized descriptions;
 * its five fields are set independently, and equals and hashCode compare the text toString builds
 * from all of them.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * ResourceAssociation data of the role service.
 */
public class ResourceAssociation implements Serializable {
	/**
	 * Its printed form comes from DynamicParameterArray's own toString, so that format shares in
	 * equality.
	 */
	private DynamicParameterArray _DynamicParameters;
	private String _EntityKey;
	/**
	 * Equality here depends on each LocalizedValue's locale and value, in array order.
	 */
	private LocalizedValueArray _LocalizedDescriptions;
	private String _Resource;
	private String _Role;

	public ResourceAssociation() {
	}

	/**
	 * Each argument goes straight to its setter, so nulls are accepted and print as null.
	 */
	public ResourceAssociation(DynamicParameterArray DynamicParametersVal, String EntityKeyVal, LocalizedValueArray LocalizedDescriptionsVal, String ResourceVal, String RoleVal) {
		setDynamicParameters(DynamicParametersVal);
		setEntityKey(EntityKeyVal);
		setLocalizedDescriptions(LocalizedDescriptionsVal);
		setResource(ResourceVal);
		setRole(RoleVal);
	}

	public DynamicParameterArray getDynamicParameters() {
		return _DynamicParameters;
	}

	public void setDynamicParameters(DynamicParameterArray DynamicParametersVal) {
		this._DynamicParameters = DynamicParametersVal;
	}

	public String getEntityKey() {
		return _EntityKey;
	}

	public void setEntityKey(String EntityKeyVal) {
		this._EntityKey = EntityKeyVal;
	}

	public LocalizedValueArray getLocalizedDescriptions() {
		return _LocalizedDescriptions;
	}

	public void setLocalizedDescriptions(LocalizedValueArray LocalizedDescriptionsVal) {
		this._LocalizedDescriptions = LocalizedDescriptionsVal;
	}

	public String getResource() {
		return _Resource;
	}

	public void setResource(String ResourceVal) {
		this._Resource = ResourceVal;
	}

	public String getRole() {
		return _Role;
	}

	public void setRole(String RoleVal) {
		this._Role = RoleVal;
	}

	public String toString() {
		// Fields appear alphabetically; a change in any one, even a description's locale, makes
		// the text differ, so equals returns false.
		return "com.novell.nds.dirxml.soap.rolestubs.ResourceAssociation={_DynamicParameters=" + _DynamicParameters + ",_EntityKey=" + _EntityKey + ",_LocalizedDescriptions=" + _LocalizedDescriptions + ",_Resource=" + _Resource + ",_Role=" + _Role + "}";
	}

	public boolean equals(Object object) {
		return object != null && ResourceAssociation.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
