/*
 * Pairs a justification text with an entity key as a serializable role-service bean. toString
 * prints both fields, and equals and hashCode are both derived from that text, so they stay
 * consistent: two objects with the same justification and key are equal and share a hash code.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * SodJustification data of the role service.
 */
public class SodJustification implements Serializable {
	private String _Justification;
	private String _EntityKey;

	public SodJustification() {
	}

	public SodJustification(String JustificationVal, String EntityKeyVal) {
		setJustification(JustificationVal);
		setEntityKey(EntityKeyVal);
	}

	public String getJustification() {
		return _Justification;
	}

	public void setJustification(String JustificationVal) {
		this._Justification = JustificationVal;
	}

	public String getEntityKey() {
		return _EntityKey;
	}

	public void setEntityKey(String EntityKeyVal) {
		this._EntityKey = EntityKeyVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.SodJustification={_Justification=" + _Justification + ",_EntityKey=" + _EntityKey + "}";
	}

	public boolean equals(Object object) {
		return object != null && SodJustification.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
