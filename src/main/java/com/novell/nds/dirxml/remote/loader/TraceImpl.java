package com.novell.nds.dirxml.remote.loader;

import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.Trace_DOMWriter;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * The <code>TraceImpl</code> class is used to
 * for communication of trace Messages and trace
 * Xml.
 *
 */

public class TraceImpl implements TraceInterface {

    //prefix the traces with TRACE
    private static final String TRACE_PROLOGUE = "TRACE:  ";

    /**
     * Trace a string at the specified level,
     * if the current trace level is >= the specified level.
     * Note: we prepend "TRACE:" to the traced message.
     */
    public void trace(int level, String s) {
        // Messages at exactly the current level are traced; only higher levels are dropped.
        if (TraceOutput.getLevel() >= level) {
            TraceOutput.traceString(TRACE_PROLOGUE + s, false);
        }
    }

    /**
     * Trace an Xml Document at a specified level.
     */
    public void trace(int level, XmlDocument xdoc) {
        // trace Xml only at level 2 and above, and only if the current level allows it
        if(level > TraceOutput.getLevel() || level < 2)
            return;

        // A null document is traced as the bare word "null", without the prologue.
        if(xdoc == null)
            TraceOutput.traceString("null", false);
        else {
            // The prologue and the XML share one buffer, so the whole document reaches traceString
            // as a single string.
            StringWriter strWriter = new StringWriter();
            strWriter.write(TRACE_PROLOGUE);
            Trace_DOMWriter w = new Trace_DOMWriter(xdoc.getDocumentNS(),  strWriter);
            w.setIndent(true);
            // elementMap is read on every call, so a later setSuppressionMap applies to all traces
            // after it.
            w.setSensitiveElements(elementMap);
            try {
                w.write();
            } catch (IOException me) {
                // Ignore
            }

            strWriter.flush();
            // traceString splits this into lines of at most 1800 characters, each with its own
            // header.
            TraceOutput.traceString(strWriter.toString(), false);
        }
    }

    /**
     * Get the trace level.
     */
    public int getLevel() {
        return TraceOutput.getLevel();
    }
    
    /**
     * Set expanded QName elements in the map Sensitive Element Suppression feature. 
     * These specified elements will be escaped on trace at Level 2 and above.
     */
      
    public static void setSuppressionMap (String [] sensitiveTags) {
    	    // Extra names are added after the six defaults and never replace them; null gives the
    	    // defaults only.
    	    elementMap = constructSuppressionMap(sensitiveTags);
    }
    
    /**
     * Must be declared above the static block, which reads it; declared below, it would still be
     * null when the block runs.
     */
    private static String[] sensitiveAttrs = {"Private Key", "CA Private Key", "Passwords Used", "nspmPassword", "nspmDistributionPassword", "SAS:Login Configuration"};
    static {
    	setSuppressionMap(null);	
    }
    /**
     * Has no initializer: one here would run after the static block above and overwrite the map
     * that block built.
     */
    private static Map elementMap;
    
    /**
     * This method constructs a map of ElementEntry. An element entry contains the element name
     * and the array of attribute entries for that element. Attribute entry contains the attribute name and its value.
     * The element and attribute name strings don't have any namespace information.
     * It is assumed that if an element has any sensitive information in it, it is not in any name space.
     * This method puts a default set of attributes and allows additional attributes to be put in the elementMap
     * with the same default elements.
     * 
     *  i.e.,
     *  set expanded QName elements in the map Sensitive Element Suppression feature. 
     *  These specified elements will be escaped on trace at Level 2 and above.
     * @param attrNames additional sensitive attribute names, may be null
     * @return map of element name to element entry
     */
    
    private static Map constructSuppressionMap(String[] attrNames) {
    	// Example: two extra names give 2 + 6 = 8 entries, with the defaults first.
    	int attrNamesLength = (attrNames == null)?0:attrNames.length;
    	attrNamesLength += sensitiveAttrs.length;
    	Trace_DOMWriter.AttributeEntry[] sensitiveAttrEntries = new Trace_DOMWriter.AttributeEntry[attrNamesLength];
    	int i = 0;
    	for (i = 0; i < sensitiveAttrs.length; i++) {
			 sensitiveAttrEntries[i] = new Trace_DOMWriter.AttributeEntry("attr-name", sensitiveAttrs[i]);
		}
    	int offset = i;
    	for (i = 0; (attrNames != null && i < attrNames.length); i++) {
			 sensitiveAttrEntries[i + offset] = new Trace_DOMWriter.AttributeEntry("attr-name", attrNames[i]);
		}
    	
    	// The password elements carry null attribute entries; the four attribute elements share
    	// one entries array.
    	Trace_DOMWriter.ElementEntry entries[] = {
    			new Trace_DOMWriter.ElementEntry(new ExpandedQName(NamespaceName.NULL_NAMESPACE, "password"), null), 
    			new Trace_DOMWriter.ElementEntry(new ExpandedQName(NamespaceName.NULL_NAMESPACE, "check-password"), null), 
    			new Trace_DOMWriter.ElementEntry(new ExpandedQName(NamespaceName.NULL_NAMESPACE, "old-password"), null),    			
    			new Trace_DOMWriter.ElementEntry(new ExpandedQName(NamespaceName.NULL_NAMESPACE, "add-attr"), sensitiveAttrEntries),  
    			new Trace_DOMWriter.ElementEntry(new ExpandedQName(NamespaceName.NULL_NAMESPACE, "modify-attr"), sensitiveAttrEntries),
    			new Trace_DOMWriter.ElementEntry(new ExpandedQName(NamespaceName.NULL_NAMESPACE, "search-attr"), sensitiveAttrEntries),
    			new Trace_DOMWriter.ElementEntry(new ExpandedQName(NamespaceName.NULL_NAMESPACE, "attr"), sensitiveAttrEntries)};
    	
    	// This local shadows the static field; entries are keyed by the ExpandedQName from
    	// getName().
    	Map elementMap = new HashMap();
    	for (i = 0; i < entries.length; i++) {
			 elementMap.put(entries[i].getName(), entries[i]);
		}  	
    	
		return elementMap;
	}

	/**
     * Trace the string; the color is ignored.
     * @param traceColor:  color of the message
     * @param level:       Trace level
     * @param message:     String to trace
     *
     */
    public void trace(int traceColor, int level, String message) {
        // traceColor is dropped and no color tag is added.
        trace(level, message);
    }
}
