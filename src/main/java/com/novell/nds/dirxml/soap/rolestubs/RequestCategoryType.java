package com.novell.nds.dirxml.soap.rolestubs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration value sent as text; fromValue returns the one instance for each value, so instances
 * compare with ==.
 */
public class RequestCategoryType implements Serializable {
	private static final Map<String, RequestCategoryType> _table_ = new HashMap<String, RequestCategoryType>();
	private final String _value_;

	protected RequestCategoryType(String value) {
		_value_ = value;
		_table_.put(value, this);
	}

	public String getValue() {
		return _value_;
	}

	public static synchronized RequestCategoryType fromValue(String value) {
		RequestCategoryType t = _table_.get(value);
		return t != null ? t : new RequestCategoryType(value);
	}

	private Object readResolve() {
		return fromValue(_value_);
	}

	public String toString() {
		return _value_;
	}
}
