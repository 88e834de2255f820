/*
 * Bundles the arguments of one setAllResourceLocalizedStrings call: the resource DN plus two
 * LocalizedValueArray lists, names and descriptions. The constructor assigns them in that order
 * through the setters. toString joins all three, and equals and hashCode work from that text.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the setAllResourceLocalizedStrings operation.
 */
public class SetAllResourceLocalizedStringsRequest implements Serializable {
	private String _ResourceDN;
	/**
	 * Names and descriptions share a type, so passing them swapped still compiles but changes
	 * which list the request carries; the constructor takes names before descriptions.
	 */
	private LocalizedValueArray _Names;
	private LocalizedValueArray _Descriptions;

	public SetAllResourceLocalizedStringsRequest() {
	}

	public SetAllResourceLocalizedStringsRequest(String ResourceDNVal, LocalizedValueArray NamesVal, LocalizedValueArray DescriptionsVal) {
		setResourceDN(ResourceDNVal);
		setNames(NamesVal);
		setDescriptions(DescriptionsVal);
	}

	public String getResourceDN() {
		return _ResourceDN;
	}

	public void setResourceDN(String ResourceDNVal) {
		this._ResourceDN = ResourceDNVal;
	}

	public LocalizedValueArray getNames() {
		return _Names;
	}

	public void setNames(LocalizedValueArray NamesVal) {
		this._Names = NamesVal;
	}

	public LocalizedValueArray getDescriptions() {
		return _Descriptions;
	}

	public void setDescriptions(LocalizedValueArray DescriptionsVal) {
		this._Descriptions = DescriptionsVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsRequest={_ResourceDN=" + _ResourceDN + ",_Names=" + _Names + ",_Descriptions=" + _Descriptions + "}";
	}

	public boolean equals(Object object) {
		return object != null && SetAllResourceLocalizedStringsRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
