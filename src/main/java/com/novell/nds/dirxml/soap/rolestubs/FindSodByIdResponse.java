/*
 * Carries the single Sod returned by findSodById. The setter stores the reference, and equality
 * and hashing rest on text that embeds the Sod's toString.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the findSodById operation.
 */
public class FindSodByIdResponse implements Serializable {
	private Sod _Result;

	public FindSodByIdResponse() {
	}

	public FindSodByIdResponse(Sod ResultVal) {
		setResult(ResultVal);
	}

	public Sod getResult() {
		return _Result;
	}

	public void setResult(Sod ResultVal) {
		this._Result = ResultVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponse={_Result=" + _Result + "}";
	}

	public boolean equals(Object object) {
		// An unset result renders as null, so two empty responses match.
		return object != null && FindSodByIdResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
