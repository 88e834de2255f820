/*
 * Holds the labels of one code map as a raw array. ProvisioningCodeMap embeds this wrapper, so the
 * text rendered here feeds that map's equality and hash code.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Array of ProvisioningCodeMapLabel, sent as one element per item.
 */
public class ProvisioningCodeMapLabelArray implements Serializable {
	private ProvisioningCodeMapLabel[] _Provisioningcodemaplabel;

	public ProvisioningCodeMapLabelArray() {
	}

	public ProvisioningCodeMapLabelArray(ProvisioningCodeMapLabel[] ProvisioningcodemaplabelVal) {
		setProvisioningcodemaplabel(ProvisioningcodemaplabelVal);
	}

	public ProvisioningCodeMapLabel[] getProvisioningcodemaplabel() {
		return _Provisioningcodemaplabel;
	}

	/**
	 * The array is kept by reference, not copied, so the caller and this wrapper share its slots.
	 */
	public void setProvisioningcodemaplabel(ProvisioningCodeMapLabel[] ProvisioningcodemaplabelVal) {
		this._Provisioningcodemaplabel = ProvisioningcodemaplabelVal;
	}

	public String toString() {
		// Element order counts: labels in the order [en, de] and in the order [de, en] render
		// differently and compare unequal.
		return "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelArray={_Provisioningcodemaplabel=" + java.util.Arrays.toString(_Provisioningcodemaplabel) + "}";
	}

	public boolean equals(Object object) {
		return object != null && ProvisioningCodeMapLabelArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
