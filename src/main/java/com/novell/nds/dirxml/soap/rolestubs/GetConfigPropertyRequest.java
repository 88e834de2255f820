/*
 * Carries the single key string of a getConfigProperty call. Equals and hashCode both use the
 * rendered text, so requests naming the same key behave as the same map key.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getConfigProperty operation.
 */
public class GetConfigPropertyRequest implements Serializable {
	/**
	 * Null until set through the one-argument constructor or setKey.
	 */
	private String _Key;

	public GetConfigPropertyRequest() {
	}

	public GetConfigPropertyRequest(String KeyVal) {
		setKey(KeyVal);
	}

	public String getKey() {
		return _Key;
	}

	public void setKey(String KeyVal) {
		this._Key = KeyVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetConfigPropertyRequest={_Key=" + _Key + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetConfigPropertyRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
