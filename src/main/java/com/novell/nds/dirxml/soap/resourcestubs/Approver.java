/*
 * A serializable bean that pairs an approver DN with a sequence number; its equality and hash both
 * derive from its text form.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Approver data of the resource service.
 */
public class Approver implements Serializable {
	private String _Dn;
	private int _Sequence;

	public Approver() {
	}

	public Approver(String DnVal, int SequenceVal) {
		setDn(DnVal);
		setSequence(SequenceVal);
	}

	public String getDn() {
		return _Dn;
	}

	public void setDn(String DnVal) {
		this._Dn = DnVal;
	}

	public int getSequence() {
		return _Sequence;
	}

	public void setSequence(int SequenceVal) {
		this._Sequence = SequenceVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.Approver={_Dn=" + _Dn + ",_Sequence=" + _Sequence + "}";
	}

	/**
	 * Equal only to a non-null Approver, or a subclass, whose toString text matches. For example,
	 * two beans with DN "cn=a" and sequence 1 are equal.
	 */
	public boolean equals(Object object) {
		return object != null && Approver.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
