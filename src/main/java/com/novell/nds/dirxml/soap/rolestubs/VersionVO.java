/*
 * Holds one version string for the role service. Equality and hash code both come from toString,
 * so two instances are equal when their version strings match, and two instances with a null
 * version also compare equal.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * VersionVO data of the role service.
 */
public class VersionVO implements Serializable {
	private String _Version;

	public VersionVO() {
	}

	public VersionVO(String VersionVal) {
		setVersion(VersionVal);
	}

	public String getVersion() {
		return _Version;
	}

	public void setVersion(String VersionVal) {
		this._Version = VersionVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.VersionVO={_Version=" + _Version + "}";
	}

	public boolean equals(Object object) {
		return object != null && VersionVO.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
