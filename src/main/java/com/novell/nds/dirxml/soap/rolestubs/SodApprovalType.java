package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration value sent as text; fromValue returns the one instance for each value, so instances
 * compare with ==.
 */
public class SodApprovalType implements Serializable {
	private static final Map<String, SodApprovalType> _table_ = new HashMap<String, SodApprovalType>();
	private final String _value_;

	protected SodApprovalType(String value) {
		_value_ = value;
		_table_.put(value, this);
	}

	public String getValue() {
		return _value_;
	}

	public static synchronized SodApprovalType fromValue(String value) {
		SodApprovalType t = _table_.get(value);
		return t != null ? t : new SodApprovalType(value);
	}

	private Object readResolve() {
		return fromValue(_value_);
	}

	public String toString() {
		return _value_;
	}
}
