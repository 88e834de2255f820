/*
 * Carries the Resource returned by modifyResourceAid.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the modifyResourceAid operation.
 */
public class ModifyResourceAidResponse implements Serializable {
	private Resource _Result;

	public ModifyResourceAidResponse() {
	}

	public ModifyResourceAidResponse(Resource ResultVal) {
		setResult(ResultVal);
	}

	public Resource getResult() {
		return _Result;
	}

	public void setResult(Resource ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && ModifyResourceAidResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	/**
	 * The hash is derived from toString, keeping it consistent with equals as long as _Result is
	 * not replaced while the instance is in use as a key.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
}
