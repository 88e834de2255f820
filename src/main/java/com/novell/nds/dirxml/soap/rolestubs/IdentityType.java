/*
 * Hands out a shared instance per text value: the constructor records each new instance in a
 * static table, fromValue looks text up there, and readResolve sends deserialized copies through
 * fromValue.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration value sent as text; fromValue returns the one instance for each value, so instances
 * compare with ==.
 */
public class IdentityType implements Serializable {
	/**
	 * Must stay above the constants, since static fields initialize in order and each constant's
	 * constructor writes here.
	 */
	private static final Map<String, IdentityType> _table_ = new HashMap<String, IdentityType>();
	private final String _value_;

	public static final String _USER = "USER";
	public static final IdentityType USER = new IdentityType(_USER);
	public static final String _GROUP = "GROUP";
	public static final IdentityType GROUP = new IdentityType(_GROUP);
	public static final String _CONTAINER = "CONTAINER";
	public static final IdentityType CONTAINER = new IdentityType(_CONTAINER);
	public static final String _ROLE = "ROLE";
	public static final IdentityType ROLE = new IdentityType(_ROLE);

	protected IdentityType(String value) {
		_value_ = value;
		_table_.put(value, this);
	}

	public String getValue() {
		return _value_;
	}

	public static synchronized IdentityType fromValue(String value) {
		IdentityType t = _table_.get(value);
		// Unknown text is not rejected; the new instance registers itself, so later lookups return
		// that same object.
		return t != null ? t : new IdentityType(value);
	}

	private Object readResolve() {
		return fromValue(_value_);
	}

	public String toString() {
		return _value_;
	}
}
