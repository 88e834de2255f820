/*
 * Carries the LongArray of levels for a getRolesInfoByLevel call. Equality and hashing both go
 * through the text toString builds.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Arguments of the getRolesInfoByLevel operation.
 */
public class GetRolesInfoByLevelRequest implements Serializable {
	private LongArray _Levels;

	public GetRolesInfoByLevelRequest() {
	}

	public GetRolesInfoByLevelRequest(LongArray LevelsVal) {
		setLevels(LevelsVal);
	}

	public LongArray getLevels() {
		return _Levels;
	}

	/**
	 * Accepts null and keeps the reference as given.
	 */
	public void setLevels(LongArray LevelsVal) {
		this._Levels = LevelsVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequest={_Levels=" + _Levels + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRolesInfoByLevelRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
