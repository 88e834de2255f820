/*
 * Bundles the Resource and the oldAid string for modifyResourceAid, in the same order as the
 * interface parameters.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the modifyResourceAid operation.
 */
public class ModifyResourceAidRequest implements Serializable {
	private Resource _Resource;
	private String _OldAid;

	public ModifyResourceAidRequest() {
	}

	/**
	 * Sets the resource first and then oldAid. Either may be null, and both are stored as given.
	 */
	public ModifyResourceAidRequest(Resource ResourceVal, String OldAidVal) {
		setResource(ResourceVal);
		setOldAid(OldAidVal);
	}

	public Resource getResource() {
		return _Resource;
	}

	public void setResource(Resource ResourceVal) {
		this._Resource = ResourceVal;
	}

	public String getOldAid() {
		return _OldAid;
	}

	public void setOldAid(String OldAidVal) {
		this._OldAid = OldAidVal;
	}

	/**
	 * Combines Resource's own toString with oldAid, so equality needs both parts to print
	 * identically.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidRequest={_Resource=" + _Resource + ",_OldAid=" + _OldAid + "}";
	}

	public boolean equals(Object object) {
		return object != null && ModifyResourceAidRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
