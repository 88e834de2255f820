/*
 * A serializable bean carrying a Resource and an Aid string as the arguments of the
 * createResourceAid operation.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the createResourceAid operation.
 */
public class CreateResourceAidRequest implements Serializable {
	private Resource _Resource;
	private String _Aid;

	public CreateResourceAidRequest() {
	}

	public CreateResourceAidRequest(Resource ResourceVal, String AidVal) {
		setResource(ResourceVal);
		setAid(AidVal);
	}

	public Resource getResource() {
		return _Resource;
	}

	public void setResource(Resource ResourceVal) {
		this._Resource = ResourceVal;
	}

	public String getAid() {
		return _Aid;
	}

	public void setAid(String AidVal) {
		this._Aid = AidVal;
	}

	/**
	 * The nested Resource is rendered through its own toString, so equality depends on both the
	 * resource's text and the Aid value.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidRequest={_Resource=" + _Resource + ",_Aid=" + _Aid + "}";
	}

	public boolean equals(Object object) {
		return object != null && CreateResourceAidRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
