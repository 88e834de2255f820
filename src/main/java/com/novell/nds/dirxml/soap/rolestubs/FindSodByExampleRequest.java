/*
 * Wraps one Sod example as the argument of a findSodByExample call. It stores the reference as
 * given and compares instances by the text that embeds the Sod's own toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the findSodByExample operation.
 */
public class FindSodByExampleRequest implements Serializable {
	private Sod _Sod;

	public FindSodByExampleRequest() {
	}

	public FindSodByExampleRequest(Sod SodVal) {
		setSod(SodVal);
	}

	public Sod getSod() {
		return _Sod;
	}

	public void setSod(Sod SodVal) {
		this._Sod = SodVal;
	}

	public String toString() {
		// Matching therefore depends on what Sod's toString includes.
		return "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequest={_Sod=" + _Sod + "}";
	}

	public boolean equals(Object object) {
		return object != null && FindSodByExampleRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
