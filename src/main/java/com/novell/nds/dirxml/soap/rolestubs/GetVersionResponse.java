/*
 * Holds the VersionVO result of getVersion. Unlike the other responses, its property is named
 * VersionVO rather than Result; equality still uses the toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Result of the getVersion operation.
 */
public class GetVersionResponse implements Serializable {
	private VersionVO _VersionVO;

	public GetVersionResponse() {
	}

	public GetVersionResponse(VersionVO VersionVOVal) {
		setVersionVO(VersionVOVal);
	}

	public VersionVO getVersionVO() {
		return _VersionVO;
	}

	/**
	 * Stores the reference as given; null is accepted and prints as null.
	 */
	public void setVersionVO(VersionVO VersionVOVal) {
		this._VersionVO = VersionVOVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetVersionResponse={_VersionVO=" + _VersionVO + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetVersionResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
