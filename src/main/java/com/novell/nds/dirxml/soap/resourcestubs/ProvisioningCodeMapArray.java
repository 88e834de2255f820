/*
 * Carries a list of ProvisioningCodeMap entries as one object. Element order matters, since
 * equality and hashing compare the Arrays.toString text of the array.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of ProvisioningCodeMap, sent as one element per item.
 */
public class ProvisioningCodeMapArray implements Serializable {
	private ProvisioningCodeMap[] _Provisioningcodemap;

	public ProvisioningCodeMapArray() {
	}

	public ProvisioningCodeMapArray(ProvisioningCodeMap[] ProvisioningcodemapVal) {
		setProvisioningcodemap(ProvisioningcodemapVal);
	}

	public ProvisioningCodeMap[] getProvisioningcodemap() {
		return _Provisioningcodemap;
	}

	public void setProvisioningcodemap(ProvisioningCodeMap[] ProvisioningcodemapVal) {
		this._Provisioningcodemap = ProvisioningcodemapVal;
	}

	public String toString() {
		// Arrays.toString yields "null" for a missing array and "[]" for an empty one, so a
		// wrapper with no array and a wrapper with an empty array are not equal.
		return "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapArray={_Provisioningcodemap=" + java.util.Arrays.toString(_Provisioningcodemap) + "}";
	}

	public boolean equals(Object object) {
		return object != null && ProvisioningCodeMapArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
