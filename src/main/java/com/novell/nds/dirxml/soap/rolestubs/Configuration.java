/*
 * Holds a single DefaultRequestDef string in a serializable bean, compared and hashed by its
 * toString text.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;

/**
 * Configuration data of the role service.
 */
public class Configuration implements Serializable {
	private String _DefaultRequestDef;

	public Configuration() {
	}

	public Configuration(String DefaultRequestDefVal) {
		setDefaultRequestDef(DefaultRequestDefVal);
	}

	public String getDefaultRequestDef() {
		return _DefaultRequestDef;
	}

	public void setDefaultRequestDef(String DefaultRequestDefVal) {
		this._DefaultRequestDef = DefaultRequestDefVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.rolestubs.Configuration={_DefaultRequestDef=" + _DefaultRequestDef + "}";
	}

	public boolean equals(Object object) {
		// Subclass instances pass the class check, and if they keep this toString they compare
		// equal to a base instance with the same DefaultRequestDef.
		return object != null && Configuration.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
