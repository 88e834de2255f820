package com.novell.nds.dirxml.driver.util;

import java.util.Vector;

/**
 * The driver filter class represents an object class and the attributes for
 * that class containing values for the application driver filter
 */
public class DriverFilter {
	private String sAllowClass;
	private Vector vecAllowAttrs;
	private String[] arrayAllowAttrs = null;

	/**
	 * The primary construct for the Driver Filter takes the class that it is
	 * representing. In addition, it creates a vector to hold the allowed
	 * attributes.
	 * 
	 * @param sAllowClass
	 *            The object class that to be allowed by the filter.
	 */
	public DriverFilter(String sAllowClass) {
		this.sAllowClass = sAllowClass;
		this.vecAllowAttrs = new Vector();
	}

	/**
	 * Adds the attribute to the vector containing all of the attributes that
	 * are allowed in the filter.
	 * 
	 * @param sAllowAttr
	 *            The attribute that should be added to the filter.
	 */
	public void addAllowAttr(String sAllowAttr) {
		vecAllowAttrs.addElement(sAllowAttr);
		// Rebuild the cached array on the next check
		arrayAllowAttrs = null;
	}

	/**
	 * Returns the class of the filter.
	 * 
	 * @return The object class that is allowed by the filter.
	 */
	public String getAllowClass() {
		return sAllowClass;
	}

	/**
	 * Returns all of the attributes that are allowed by the filter.
	 * 
	 * @return The attributes allowed by the filter.
	 */
	public Vector getAllowAttributes() {
		// Shallow copy: callers can add or remove entries without changing the filter or its
		// cached array.
		return (Vector) vecAllowAttrs.clone();
	}

	/**
	 * Checks to see if a certain attribute is allowed by the public filter.
	 * 
	 * @param attr
	 *            The attribute to be checked in the filter.
	 * @return
	 *              True: The attribute is allowed by the filter.
	 *              False: The attribute is not allowed by the filter.
	 */
	public boolean checkAttrInPubFilter(String attr) {
		// Initialize the Array of the Allowed Attributes
		if (null == arrayAllowAttrs) {
			// Built only when the cache is null, so after any addAllowAttr call the next check
			// copies the full current list.
			arrayAllowAttrs = new String[vecAllowAttrs.size()];
			for (int i = 0; i < vecAllowAttrs.size(); i++) {
				arrayAllowAttrs[i] = (String) vecAllowAttrs.elementAt(i);
			}
		}
		// Check to see if the attr is in the filter.
		for (int i = 0; i < arrayAllowAttrs.length; i++) {
			// Matching ignores case, so "cn" and "CN" both pass. A null attr throws
			// NullPointerException, a null entry never matches, and an empty filter always returns
			// false.
			if (attr.equalsIgnoreCase(arrayAllowAttrs[i])) {
				return true;
			}
		}
		return false;
	}
}
