/*
 * A serializable bean with no fields that stands for the result of flushDriverCache.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Result of the flushDriverCache operation.
 */
public class FlushDriverCacheResponse implements Serializable {

	public FlushDriverCacheResponse() {
	}

	/**
	 * The text is fixed, so any two instances are equal and share one hash code.
	 */
	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.FlushDriverCacheResponse={}";
	}

	public boolean equals(Object object) {
		return object != null && FlushDriverCacheResponse.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
