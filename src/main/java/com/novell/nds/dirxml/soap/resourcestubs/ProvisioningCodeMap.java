/*
 * Mutable record pairing a key string and a value string with a wrapper of per-locale labels.
 * toString nests the labels wrapper's own text, so equals and hashCode compare the key, the
 * content of the labels and the value together.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * ProvisioningCodeMap data of the resource service.
 */
public class ProvisioningCodeMap implements Serializable {
	private String _Key;
	private ProvisioningCodeMapLabelArray _Labels;
	private String _Value;

	public ProvisioningCodeMap() {
	}

	public ProvisioningCodeMap(String KeyVal, ProvisioningCodeMapLabelArray LabelsVal, String ValueVal) {
		setKey(KeyVal);
		setLabels(LabelsVal);
		setValue(ValueVal);
	}

	public String getKey() {
		return _Key;
	}

	public void setKey(String KeyVal) {
		this._Key = KeyVal;
	}

	public ProvisioningCodeMapLabelArray getLabels() {
		return _Labels;
	}

	/**
	 * Stores the wrapper reference as given. Null is allowed and prints as "null" in toString.
	 */
	public void setLabels(ProvisioningCodeMapLabelArray LabelsVal) {
		this._Labels = LabelsVal;
	}

	public String getValue() {
		return _Value;
	}

	public void setValue(String ValueVal) {
		this._Value = ValueVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMap={_Key=" + _Key + ",_Labels=" + _Labels + ",_Value=" + _Value + "}";
	}

	public boolean equals(Object object) {
		// For example, two maps with key "A", value "1" and label arrays holding equal labels
		// compare equal, even when the arrays are distinct objects.
		return object != null && ProvisioningCodeMap.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
