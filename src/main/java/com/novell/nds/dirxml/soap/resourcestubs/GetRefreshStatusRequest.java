/*
 * Holds the single code map name argument of getRefreshStatus.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the getRefreshStatus operation.
 */
public class GetRefreshStatusRequest implements Serializable {
	/**
	 * Stays null until it is set, and a null value prints as the text null inside toString.
	 */
	private String _CodeMapName;

	public GetRefreshStatusRequest() {
	}

	public GetRefreshStatusRequest(String CodeMapNameVal) {
		setCodeMapName(CodeMapNameVal);
	}

	public String getCodeMapName() {
		return _CodeMapName;
	}

	public void setCodeMapName(String CodeMapNameVal) {
		this._CodeMapName = CodeMapNameVal;
	}

	/**
	 * For example, a code map name of "M" yields ...GetRefreshStatusRequest={_CodeMapName=M},
	 * which is the string that equals and hashCode work from.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusRequest={_CodeMapName=" + _CodeMapName + "}";
	}

	public boolean equals(Object object) {
		return object != null && GetRefreshStatusRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
