package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.gcv.GCDefinitions;

import java.util.Map;
import java.util.TreeMap;

/**
 * This class compiles all the static information required by all rules 
 * together in an object. It is required by all nodes in the rule model.
 *
 */
public class RuleStaticContext {
	
	/**
	 * This is the name of the driver for which this rule applies.
	 */
	public String driverDN;
	
	/**
	 * Delimiters for source and destination used for substitution in strings.
	 */
	public char[] srcDelims;
	public char[] destDelims;
	
	/**
	 * This is whether or not the document is an NDS document.
	 */
	public boolean fromNDS;
	
	/**
	 * This is the class loader.
	 */
	public ClassLoader loader;
	
	/**
	 * The trace Driver
	 */
	public EngineTrace tracer;
	
	/**
	 * The Global Configuration Values Definitions; 
	 */
	public GCDefinitions gcvDefs;
	
	public Driver driver;
	
	public PersistentLogProvider altPersistentLog;
	public Map XPathProperties;
	
	public CheckAbortPolicy checkAbort;

	public Map driverVariables;
	/**
	 * This is a constructor for a compiled rule.
	 * @param driverDN This is the driver name in the form of an NDS dn.
	 * @param srcDelims These are the delimiters used for source substitution in strings.
	 * @param destDelims These are the delimiters used for destination substitution in strings.
	 * @param fromNDS This indicates whether this rule is operating on an NDS document.
	 */
	public RuleStaticContext(String driverDN, char[] srcDelims, char[] destDelims, boolean fromNDS, ClassLoader loader, EngineTrace tracer, GCDefinitions gcvDefs, Driver driver, Map driverVariables) {
		super();
		
		this.driverDN = driverDN;
		this.srcDelims = srcDelims;
		this.destDelims = destDelims;
		this.fromNDS = fromNDS;
		this.loader = loader;
		this.tracer = tracer;
		this.gcvDefs = gcvDefs;
		this.driver = driver;
		this.driverVariables = driverVariables;
		// After construction driverVariables is never null; a null argument becomes an empty
		// TreeMap.
		if (driverVariables == null) {
			this.driverVariables = new TreeMap();
		}
		// These optional settings start unset and are filled only through the setters below.
		this.altPersistentLog = null;
		this.XPathProperties = null;
		this.checkAbort = null;
	}


	/**
	 * This is a constructor for a compiled rule.
	 * @param driverDN This is the driver name in the form of an NDS dn.
	 * @param srcDelims These are the delimiters used for source substitution in strings.
	 * @param destDelims These are the delimiters used for destination substitution in strings.
	 * @param fromNDS This indicates whether this rule is operating on an NDS document.
	 */
	public RuleStaticContext(String driverDN, char[] srcDelims, char[] destDelims, boolean fromNDS, ClassLoader loader, EngineTrace tracer, GCDefinitions gcvDefs, Driver driver) {
		// Passing null here yields an empty driverVariables map.
		this(driverDN, srcDelims, destDelims, fromNDS, loader, tracer, gcvDefs, driver, null);
	}


	public void setAltPersistentLog(PersistentLogProvider plp) {
		altPersistentLog = plp;
	}
	public void setXPathProperty(String name, Object value) {
		// The map is created on the first property, so XPathProperties stays null if none is ever
		// set. TreeMap sorts by natural order, so names must not be null.
		if (XPathProperties == null) {
			XPathProperties = new TreeMap();
		}
		XPathProperties.put(name, value);
	}
	public void setCheckAbort(CheckAbortPolicy cap) {
		checkAbort = cap;
	}
	
	
}
