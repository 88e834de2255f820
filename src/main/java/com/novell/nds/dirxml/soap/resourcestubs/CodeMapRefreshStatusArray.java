/*
 * Holds the refresh statuses returned for an entitlement; the array is stored by reference.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of CodeMapRefreshStatus, sent as one element per item.
 */
public class CodeMapRefreshStatusArray implements Serializable {
	private CodeMapRefreshStatus[] _Codemaprefreshstatus;

	public CodeMapRefreshStatusArray() {
	}

	public CodeMapRefreshStatusArray(CodeMapRefreshStatus[] CodemaprefreshstatusVal) {
		setCodemaprefreshstatus(CodemaprefreshstatusVal);
	}

	/**
	 * ResourceClient.getRefreshStatus reads this and uses only element 0. It treats a null or
	 * empty array as no status at all.
	 */
	public CodeMapRefreshStatus[] getCodemaprefreshstatus() {
		return _Codemaprefreshstatus;
	}

	public void setCodemaprefreshstatus(CodeMapRefreshStatus[] CodemaprefreshstatusVal) {
		this._Codemaprefreshstatus = CodemaprefreshstatusVal;
	}

	/**
	 * Elements are rendered through CodeMapRefreshStatus.toString, so equality compares GUIDs and
	 * statuses in order.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusArray={_Codemaprefreshstatus=" + java.util.Arrays.toString(_Codemaprefreshstatus) + "}";
	}

	public boolean equals(Object object) {
		return object != null && CodeMapRefreshStatusArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
