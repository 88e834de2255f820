/*
 * Carries the Configuration returned by getConfiguration, and the setter stores the reference.
 * Equality and hashing compare text built from Configuration's own toString, so the two agree with
 * each other.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getConfiguration operation.
 */
public class GetConfigurationResponse implements Serializable {
	private Configuration _Result;

	public GetConfigurationResponse() {
	}

	public GetConfigurationResponse(Configuration ResultVal) {
		setResult(ResultVal);
	}

	public Configuration getResult() {
		// Null when the no-argument constructor was used and no setter followed.
		return _Result;
	}

	public void setResult(Configuration ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetConfigurationResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
