/*
 * Pairs an ID string with an IdentityType as the arguments of a getExceptionsList call. The
 * constructor sets the ID and then the type, and equality and hashing compare the text rendered
 * from both.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getExceptionsList operation.
 */
public class GetExceptionsListRequest implements Serializable {
	private String _ID;
	private IdentityType _IdType;

	public GetExceptionsListRequest() {
	}

	public GetExceptionsListRequest(String IDVal, IdentityType IdTypeVal) {
		setID(IDVal);
		setIdType(IdTypeVal);
	}

	public String getID() {
		return _ID;
	}

	public void setID(String IDVal) {
		this._ID = IDVal;
	}

	public IdentityType getIdType() {
		return _IdType;
	}

	public void setIdType(IdentityType IdTypeVal) {
		this._IdType = IdTypeVal;
	}

	public String toString() {
		// Both fields render, as in ...={_ID=x,_IdType=null}. Requests with the same ID but
		// different types are therefore unequal unless the types render alike.
		return "com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequest={_ID=" + _ID + ",_IdType=" + _IdType + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetExceptionsListRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
