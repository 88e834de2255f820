/*
 * Hands out a shared instance per assignment-type text: the constructor records each instance in a
 * static table, fromValue returns the recorded one or makes and records a new one, and readResolve
 * sends deserialized copies through fromValue.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration value sent as text; fromValue returns the one instance for each value, so instances
 * compare with ==.
 */
public class RoleAssignmentType implements Serializable {
	/**
	 * Declared before the four constants because static fields initialize top to bottom and each
	 * constant's constructor puts into this table.
	 */
	private static final Map<String, RoleAssignmentType> _table_ = new HashMap<String, RoleAssignmentType>();
	private final String _value_;

	public static final String _USER_TO_ROLE = "USER_TO_ROLE";
	public static final RoleAssignmentType USER_TO_ROLE = new RoleAssignmentType(_USER_TO_ROLE);
	public static final String _GROUP_TO_ROLE = "GROUP_TO_ROLE";
	public static final RoleAssignmentType GROUP_TO_ROLE = new RoleAssignmentType(_GROUP_TO_ROLE);
	public static final String _CONTAINER_TO_ROLE = "CONTAINER_TO_ROLE";
	public static final RoleAssignmentType CONTAINER_TO_ROLE = new RoleAssignmentType(_CONTAINER_TO_ROLE);
	public static final String _ROLE_TO_ROLE = "ROLE_TO_ROLE";
	public static final RoleAssignmentType ROLE_TO_ROLE = new RoleAssignmentType(_ROLE_TO_ROLE);

	protected RoleAssignmentType(String value) {
		_value_ = value;
		_table_.put(value, this);
	}

	public String getValue() {
		return _value_;
	}

	/**
	 * Synchronized, so the lookup and the registering of a new instance run as one step for
	 * concurrent fromValue callers.
	 */
	public static synchronized RoleAssignmentType fromValue(String value) {
		RoleAssignmentType t = _table_.get(value);
		return t != null ? t : new RoleAssignmentType(value);
	}

	private Object readResolve() {
		return fromValue(_value_);
	}

	public String toString() {
		return _value_;
	}
}
