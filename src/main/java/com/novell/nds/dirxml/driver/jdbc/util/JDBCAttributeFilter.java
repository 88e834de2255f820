/*
 * Keeps allowed attribute identifiers in a map whose key and value are the same JDBCIdentifier, so
 * one map answers both membership tests and lookup of the stored instance; names are added singly
 * or built from strings with the given metadata.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class JDBCAttributeFilter {

	private HashMap attributes;
	
	static Class collectionClass;
	static Class metaDataClass;
	
	public JDBCAttributeFilter() {
		attributes = new HashMap();
	}

	public JDBCAttributeFilter(Collection srcObjectAttrs, JDBCMetaData meta) {
		Iterator filterIterator;
		JDBCIdentifier attribute;
		
		filterIterator = srcObjectAttrs.iterator();
		attributes = new HashMap();
		while (filterIterator.hasNext()) {
			String name = (String)filterIterator.next();
			attribute = new JDBCIdentifier(name,meta);
			attributes.put(attribute,attribute);
		}
	}

	public void addAttribute(JDBCIdentifier name) {
		attributes.put(name,name);
	}

	public boolean passAttribute(JDBCIdentifier name) {
		return attributes.get(name) != null;
	}
	
	/**
	 * Returns the stored identifier equal to the candidate, or null if none was added.
	 */
	public JDBCIdentifier getName(JDBCIdentifier candidateName) {
		return (JDBCIdentifier)attributes.get(candidateName);
	}

	public boolean isEmpty() {
		return attributes.isEmpty();
	}
	
	public Iterator attributeNames() {
		return attributes.keySet().iterator();
	}

	
	static Class classForName(String name) {
		Class newClass;
		
		// A missing class surfaces as an unchecked NoClassDefFoundError carrying the lookup
		// message.
		try {
			newClass = Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return newClass;
	}
	
}
