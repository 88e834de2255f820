/*
 * Hands out a shared instance per action text: each constructor call records the instance in a
 * static table, fromValue returns the recorded one or records a new one, and readResolve maps
 * deserialized copies back.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration value sent as text; fromValue returns the one instance for each value, so instances
 * compare with ==.
 */
public class RoleAssignmentActionType implements Serializable {
	/**
	 * Must stay above grant and revoke, whose constructors write here during class initialization.
	 */
	private static final Map<String, RoleAssignmentActionType> _table_ = new HashMap<String, RoleAssignmentActionType>();
	private final String _value_;

	public static final String _grant = "grant";
	public static final RoleAssignmentActionType grant = new RoleAssignmentActionType(_grant);
	public static final String _revoke = "revoke";
	public static final RoleAssignmentActionType revoke = new RoleAssignmentActionType(_revoke);

	protected RoleAssignmentActionType(String value) {
		_value_ = value;
		_table_.put(value, this);
	}

	public String getValue() {
		return _value_;
	}

	public static synchronized RoleAssignmentActionType fromValue(String value) {
		RoleAssignmentActionType t = _table_.get(value);
		// Case matters: "Grant" is a different key from "grant" and yields a new instance.
		return t != null ? t : new RoleAssignmentActionType(value);
	}

	private Object readResolve() {
		return fromValue(_value_);
	}

	public String toString() {
		return _value_;
	}
}
