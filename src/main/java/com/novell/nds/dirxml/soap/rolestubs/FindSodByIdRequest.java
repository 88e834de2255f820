/*
 * Holds the single ID string for a findSodById call and compares instances by their rendered text,
 * so two requests with the same ID are equal and hash alike.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the findSodById operation.
 */
public class FindSodByIdRequest implements Serializable {
	/**
	 * Null until set, and an unset ID renders as null.
	 */
	private String _ID;

	public FindSodByIdRequest() {
	}

	public FindSodByIdRequest(String IDVal) {
		setID(IDVal);
	}

	public String getID() {
		return _ID;
	}

	public void setID(String IDVal) {
		this._ID = IDVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequest={_ID=" + _ID + "}";
	}

	public boolean equals(Object object) {
		return object != null && FindSodByIdRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
