/*
 * Wraps an array of ResourceAssociation items; equality and hashing compare the text
 * Arrays.toString builds by calling each item's toString in order.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Array of ResourceAssociation, sent as one element per item.
 */
public class ResourceAssociationArray implements Serializable {
	private ResourceAssociation[] _Resourceassociation;

	public ResourceAssociationArray() {
	}

	public ResourceAssociationArray(ResourceAssociation[] ResourceassociationVal) {
		setResourceassociation(ResourceassociationVal);
	}

	public ResourceAssociation[] getResourceassociation() {
		return _Resourceassociation;
	}

	public void setResourceassociation(ResourceAssociation[] ResourceassociationVal) {
		// Keeps the given array itself rather than a copy, so editing it later changes this
		// object's equality.
		this._Resourceassociation = ResourceassociationVal;
	}

	public String toString() {
		// A null array prints as null and an empty one as [], so those two are not equal.
		return "com.novell.nds.dirxml.soap.rolestubs.ResourceAssociationArray={_Resourceassociation=" + java.util.Arrays.toString(_Resourceassociation) + "}";
	}

	public boolean equals(Object object) {
		return object != null && ResourceAssociationArray.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
