/*
 * Carries the Container returned by getContainer, and getResult hands back the stored reference,
 * which is null until set. Equals and hashCode share the rendered text built from Container's
 * toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getContainer operation.
 */
public class GetContainerResponse implements Serializable {
	private Container _Result;

	public GetContainerResponse() {
	}

	public GetContainerResponse(Container ResultVal) {
		setResult(ResultVal);
	}

	public Container getResult() {
		return _Result;
	}

	public void setResult(Container ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetContainerResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// Subclass instances pass the type check and match only on identical text.
		return object != null && GetContainerResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
