/*
 * A serializable bean carrying the driver DN sent to the flushDriverCache operation.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the flushDriverCache operation.
 */
public class FlushDriverCacheRequest implements Serializable {
	private String _DriverDN;

	public FlushDriverCacheRequest() {
	}

	public FlushDriverCacheRequest(String DriverDNVal) {
		setDriverDN(DriverDNVal);
	}

	public String getDriverDN() {
		return _DriverDN;
	}

	public void setDriverDN(String DriverDNVal) {
		this._DriverDN = DriverDNVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.FlushDriverCacheRequest={_DriverDN=" + _DriverDN + "}";
	}

	/**
	 * Two requests are equal when their driver DN text matches exactly.
	 */
	public boolean equals(Object object) {
		return object != null && FlushDriverCacheRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
