/*
 * Mutable record tying an identity string and a resource string to an instance GUID string. All
 * three fields are set unchecked through the constructor or the setters. equals and hashCode
 * compare the toString text, which lists the fields in declaration order.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * ResourceAssignment data of the resource service.
 */
public class ResourceAssignment implements Serializable {
	private String _Identity;
	private String _InstanceGuid;
	/**
	 * This field is a plain String, not a Resource object, so only its text takes part in
	 * equality.
	 */
	private String _Resource;

	public ResourceAssignment() {
	}

	public ResourceAssignment(String IdentityVal, String InstanceGuidVal, String ResourceVal) {
		setIdentity(IdentityVal);
		setInstanceGuid(InstanceGuidVal);
		setResource(ResourceVal);
	}

	public String getIdentity() {
		return _Identity;
	}

	public void setIdentity(String IdentityVal) {
		this._Identity = IdentityVal;
	}

	public String getInstanceGuid() {
		return _InstanceGuid;
	}

	public void setInstanceGuid(String InstanceGuidVal) {
		this._InstanceGuid = InstanceGuidVal;
	}

	public String getResource() {
		return _Resource;
	}

	public void setResource(String ResourceVal) {
		this._Resource = ResourceVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignment={_Identity=" + _Identity + ",_InstanceGuid=" + _InstanceGuid + ",_Resource=" + _Resource + "}";
	}

	public boolean equals(Object object) {
		// Two assignments with the same identity and resource but different GUIDs compare unequal.
		return object != null && ResourceAssignment.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
