/*
 * Loads global configuration value definitions through a ConfigAbstraction opened for the given
 * application handle, and renders them as XML inside a status document. Each getDefinition call
 * builds a new document with getResultDoc, finds its definitions element and appends XML for
 * values whose display name is non-empty. The registry stays open from construction until close
 * shuts it down.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.engine.gcv.GCDefinitions;
import com.novell.nds.dirxml.engine.gcv.GCValue;
import com.novell.xml.dom.DocumentImpl;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * GCVDefInfo will provide abstraction layer to the caller of GCVDef APIs 
 *
 */
public class GCVDefInfo
{
	GCDefinitions gcvDefs = null;
	
	ConfigAbstraction registry = null;

	/**
	 * If getGCVs throws, the finally block shuts the registry down before the exception
	 * propagates, because the caller never receives an object it could close.
	 */
	public GCVDefInfo(long appInfo) throws VRDException
	{
		registry = new ConfigAbstraction(appInfo);	
		boolean loaded = false;
		try {
			gcvDefs = registry.getGCVs();		
			loaded = true;
		} finally {
			if (!loaded)
				registry.shutdown();
		}
	}

	static protected final String[] STATUS_LEVELS = {
		"success",
		"fatal",
		"error",
		"warning",
		"retry",
	};

	static protected final String[] TYPE_STRINGS = {
		"app-general",
		"app-authentication",
		"app-connection",
		"driver-general",
		"driver-status",
		"password-set-operation",
		"heartbeat",
	};
	
	/**
	 * Returns the empty skeleton when the value's display name is null or empty. Any failure,
	 * including one from getValue or toXML, is rethrown as IllegalStateException with the original
	 * as its cause.
	 */
	public Document getDefinition(String gcvName) throws IllegalStateException
	{
		DocumentImpl gcvDocument = getResultDoc();
		Node defsNode = gcvDocument.getElementsByTagNameNS(null,"definitions").item(0);
		
		try {
			GCValue value = gcvDefs.getValue(gcvName);
			if ((value.getDisplayName() != null) && (value.getDisplayName().length() > 0))
				 value.toXML(defsNode); 
		} catch (Exception e) {
			IllegalStateException ise = new IllegalStateException("Error constructing XML for GCDefinition");
			ise.initCause(e);
			throw ise;
		}
		
		return gcvDocument;	
	}
	
	/**
	 * Applies the same display-name filter and error wrapping to every value the iterator yields,
	 * appending them in iteration order.
	 */
	public Document getDefinition() throws IllegalStateException
	{
		DocumentImpl gcvDocument = getResultDoc();
		Node defsNode = gcvDocument.getElementsByTagNameNS(null,"definitions").item(0);
		
		try {
			Iterator it = gcvDefs.iterator();
			GCValue value;
			while (it.hasNext()) {
				value = (GCValue) it.next();
				if ((value.getDisplayName() != null) && (value.getDisplayName().length() > 0))
					 value.toXML(defsNode); 
			}
		} catch (Exception e) {
			IllegalStateException ise = new IllegalStateException("Error constructing XML for GCDefinition");
			ise.initCause(e);
			throw ise;
		}
		
		return gcvDocument;	
	}
	
	/**
	 * Both getDefinition methods take item(0) of the definitions elements, so they rely on this
	 * skeleton holding exactly one.
	 */
	public DocumentImpl getResultDoc() {

		DocumentImpl resDoc = (DocumentImpl) NdsDtd.createStatusDocument(
				0, null, "Global Configuration Values");
		
		Element statusEle = (Element) resDoc.getElementsByTagNameNS(null,"status").item(0);
		
		Element configValues = resDoc.createElementNS(null, "configuration-values");
		statusEle.appendChild(configValues);
		
		Element defs = resDoc.createElementNS(null, "definitions");
		configValues.appendChild(defs);
		
		return resDoc;
	}
	
	public GCValue getGCVValue(String gcvName)
	{
		return gcvDefs.getValue(gcvName);
	}
	
	/**
	 * The null check allows close before the registry is assigned.
	 */
	public void close()
	{
		if (registry != null)
			registry.shutdown();
	}
}
