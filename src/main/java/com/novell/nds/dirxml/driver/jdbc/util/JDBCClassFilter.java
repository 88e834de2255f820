package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.util.DriverFilter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class JDBCClassFilter {

	private HashMap classNames;
	private HashMap attributeFilters;
	
	static Class vectorClass;
	static Class metaDataClass;
		
	/**
	 * Constructor of the class filter contract (subscriber or publisher)
	 * @param filters objectclass and attributes included
	 * @param metaData meta-data used to build the identifiers
	 */
	public JDBCClassFilter (Vector filters, JDBCMetaData metaData) throws JDBCException {
		
		classNames = new HashMap();
		attributeFilters = new HashMap();
		
		// Each filter entry adds its class and one attribute filter for that class.
		for (int i = 0; i < filters.size(); i++) {
			JDBCIdentifier attributeName;
			//  Iterate over the class filters
			DriverFilter filter = (DriverFilter)filters.elementAt(i);
			//  Add the class name to classNames
			JDBCIdentifier className = new JDBCIdentifier(filter.getAllowClass(),metaData);
			// The identifier is stored as both key and value so getName can return the stored
			// instance for an equal candidate.
			classNames.put(className,className);
			//  Reuse the class's existing attribute filter, or create an empty one
			JDBCAttributeFilter attributeFilter = (JDBCAttributeFilter)attributeFilters.get(className);
			if (attributeFilter == null) {
				attributeFilter = new JDBCAttributeFilter();
			}
			//  Get the allowed attribute names
			Vector attributes = filter.getAllowAttributes();
			for (int j = 0; j < attributes.size(); j++) {
				//	Iterate over the attribute names
				String name = (String)attributes.elementAt(j);
				//	Find out if name is a qualified name whose qualifier does not match the class name
				attributeName = new JDBCIdentifier(name,metaData);
				// An attribute qualified by another class goes into that qualifier's filter, and
				// the qualifier also becomes a class that passes.
				if (attributeName.isQualified() && !attributeName.getQualifier().equals(className)) {
					//	Add the name's qualifier to the list of qualifiers
					classNames.put(attributeName.getQualifier(),attributeName.getQualifier());
					//	Find the qualifier's attribute filter
					JDBCAttributeFilter qualifierAttributeFilter = (JDBCAttributeFilter)attributeFilters.get(attributeName.getQualifier());
					//	If it does not yet exist, create one
					if (qualifierAttributeFilter == null) {
						qualifierAttributeFilter = new JDBCAttributeFilter();
						//	Add the qualified attribute name
						qualifierAttributeFilter.addAttribute(attributeName);
						//	Add the qualifier attribute filter
						attributeFilters.put(attributeName.getQualifier(),qualifierAttributeFilter);
					}
					else {
						//	Add the qualified attribute name to the qualifier attribute filter
						qualifierAttributeFilter.addAttribute(attributeName);
					}
				}
				else {
					//	Add the non-qualified attribute name to the attribute filter
					attributeFilter.addAttribute(attributeName);
				}
			}
			//	Add the name's attribute filter
			attributeFilters.put(className,attributeFilter); 
		}
	}
	
	public JDBCAttributeFilter getAttributeFilter(JDBCIdentifier className) {
		return (JDBCAttributeFilter)attributeFilters.get(className);
	}

	public boolean passClass(JDBCIdentifier className) {
		return classNames.get(className) != null;
	}
	
	public JDBCIdentifier getName(JDBCIdentifier candidateClassName) {
		return (JDBCIdentifier)classNames.get(candidateClassName);
	}

	/**
	 * Every filter entry stores at least one attribute filter, so this is true only when the
	 * filter vector was empty.
	 */
	public boolean isEmpty() {
		return attributeFilters.isEmpty();
	}
	
	public Iterator classNames() {
		return classNames.keySet().iterator();
	}
	
	static Class classForName(String name) {
		Class newClass;
		
		try {
			newClass = Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return newClass;
	}
	
}
