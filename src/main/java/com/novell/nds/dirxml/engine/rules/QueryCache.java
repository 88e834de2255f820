package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.xml.dom.DocumentFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Caches query result instances by source DN and by association.
 *
 */
public class QueryCache
  {
    /**
     * Both maps hold SoftReferences to a shared CacheEntry, so one cached instance is reachable by
     * DN and by association. Cleared references are removed lazily by get.
     */
    private HashMap associationMap = new HashMap();
    private HashMap dnMap = new HashMap();

    private static final String WILDCARD_ATTR = "*";
	private static final boolean debug = false;
    
	public QueryCache()
	  {
	  }

	public void add(Element instance, String[] attrs)
	  {
		// Create identifier mapping to entry cache for easy lookup
		String dnKey = StringUtil.toLowerCaseChars(instance.getAttributeNS(null, "src-dn"));
		String associationKey = XdsUtil.getAssociationValue(instance);
		
		if (dnKey.length() == 0 && associationKey.length() == 0)
		  return;   // Source entry doesn't have src-dn or association; don't add to query cache
		
		SoftReference dnRef = (SoftReference)dnMap.get(dnKey);
		SoftReference associationRef = (SoftReference)associationMap.get(associationKey);
		SoftReference cacheRef = null;
		CacheEntry entry = null;
		
		if (dnRef != null)
		  {
		  	// Reuse the cache ref found under the dn unless the association
		  	//  maps to a different one; then a new entry is made for both keys
			if (associationRef == null || associationRef == dnRef)
			  {
				entry = (CacheEntry)dnRef.get();
				cacheRef = dnRef;
			  }
		  }
		else if (associationRef != null)
		  {
			entry = (CacheEntry)associationRef.get();
			cacheRef = associationRef;
		  }
		
		// entry is also null when the soft reference has been cleared.
		if (entry == null)
		  {		
			entry = new CacheEntry(instance, attrs);
			cacheRef = new SoftReference(entry);
		  }
		else
		  {
			entry.update(instance, attrs);
		  }

		// Always put both just to be sure; the cacheRef could have come from
		//  a different key in the map
		if (dnKey.length() != 0)
		  dnMap.put(dnKey, cacheRef);
		if (associationKey.length() != 0)
		  associationMap.put(associationKey, cacheRef);
	  }

	public Element getByAssociation(String association, String[] attrs)
	  {
		return get(associationMap, association, attrs);
	  }

	public Element getByDN(String dn, String[] attrs)
	  {
		Element instance = get(dnMap, StringUtil.toLowerCaseChars(dn), attrs);
		
		return instance;
	  }

	private Element get(Map map, String key, String[] attrs)
	  {
		Element instance = null;
		SoftReference ref = (SoftReference)map.get(key);
		if (ref != null)
		  {
			CacheEntry entry = (CacheEntry)ref.get();
			if (entry != null)
			  {
				// Missing any requested attribute counts as a cache miss, and null is returned.
				if (entry.hasAllAttrs(attrs))
				  instance = entry.getInstance(attrs);
			  }
			else
			  map.remove(key);
		  }
		
		return instance;
	  }

	private static class CacheEntry
	  {
		// Private copy of the cached instance
		Element instance;
		TreeSet attrSet;

		CacheEntry(Element inputInstance, String[] attrs)
		  {
		  	// The entry keeps its own deep copy, so later edits to the caller's element do not
		  	// reach the cache.
		  	Document doc = DocumentFactory.newDocument();
		  	instance = (Element)doc.importNode(inputInstance, true);
			doc.appendChild(instance);
			
			// Keep track of what attributes are in the cache entry
			attrSet = new TreeSet(StringUtil.getCaseIgnoreComparator());
			// With null attrs, no attribute is recorded, so only requests with null or empty attrs
			// are satisfied.
			if (attrs != null)
			  {
		  		for (int i = 0; i < attrs.length; ++i)
		  	  	  attrSet.add(attrs[i]);
			  }
		  }

		public void update(Element inputInstance, String[] attrs)
		  {
		  	Document doc = instance.getOwnerDocument();
		  	
		  	// Refresh the instance element's own XML attributes, such as src-dn
		  	NamedNodeMap inputAttrNodes = inputInstance.getAttributes();
		  	for (int i = 0, count = inputAttrNodes.getLength(); i < count; ++i)
		  	  {
		  	  	Attr attrNode = (Attr)inputAttrNodes.item(i);
		  	  	instance.setAttributeNS(attrNode.getNamespaceURI(), attrNode.getNodeName(), attrNode.getValue());
		  	  }

		  	// Replace the association elements
		  	Element[] oldAssociations = XdsUtil.getChildElementsByTagNameNS(instance, null, "association");
		  	for (int i = 0; i < oldAssociations.length; ++i)
		  	  instance.removeChild(oldAssociations[i]);
		  	Element[] newAssociations = XdsUtil.getChildElementsByTagNameNS(inputInstance, null, "association");
		  	for (int i = 0; i < newAssociations.length; ++i)
		  	  instance.appendChild(doc.importNode(newAssociations[i], true));

			if (attrs != null)
			  {
		  		for (int i = 0; i < attrs.length; ++i)
		  		  {
		  	  	    // A wildcard replaces every attr element and ends the loop. Names after it in
		  	  	    // the array are not added to attrSet, but the wildcard already covers them.
		  	  	    if (attrs[i].equals(WILDCARD_ATTR))
		  	  	      {
		  	  	      	// Remove previous attr elements
		  	  	      	Element[] existing = XdsUtil.getChildElementsByTagNameNS(instance, null, "attr");
		  	  	      	for (int j = 0; j < existing.length; ++j)
		  	  	      	  instance.removeChild(existing[j]);
		  	  	      	  
		  	  	      	// Add new attr elements
		  	  	      	Element[] inputAttrs = XdsUtil.getChildElementsByTagNameNS(inputInstance, null, "attr");
		  	  	      	for (int j = 0; j < inputAttrs.length; ++j)
		  	  	      	  instance.appendChild(doc.importNode(inputAttrs[j], true));

		  	  	      	// Add wildcard to attr set
		  	  	        attrSet.add(attrs[i]);
		  	  	        break;      // No point in trying to add any more if we have them all
		  	  	      }
		  	  	    else
		  	  	      {
		  	  	      	// Remove any elements associated with the attr
		  	  	      	Element[] existing = XdsUtil.getChildElementsByTagNameWithAttrValueIgnoreCaseNS(instance,
		  	  	      		null, "attr", null, "attr-name", attrs[i]);
		  	  	      	for (int j = 0; j < existing.length; ++j)
		  	  	      	  instance.removeChild(existing[j]);

		  	  	      	// Add new attr elements
		  	  	      	Element[] inputAttrs = XdsUtil.getChildElementsByTagNameWithAttrValueIgnoreCaseNS(inputInstance,
		  	  	      		null, "attr", null, "attr-name", attrs[i]);
		  	  	      	for (int j = 0; j < inputAttrs.length; ++j)
		  	  	      	  instance.appendChild(doc.importNode(inputAttrs[j], true));

		  	  	        attrSet.add(attrs[i]);
		  	  	      }
		  	      }
		      }

		  }

		Element getInstance(String[] attrs)
		  {
		  	// Each call builds a new document. Callers may change the returned element without
		  	// affecting the cache.
		  	Document doc = DocumentFactory.newDocument();
		  	Element newInstance = doc.createElementNS(null, "instance");
		  	doc.appendChild(newInstance);
		  	
		  	// Add all of the attributes of the source instance
		  	NamedNodeMap attrNodes = instance.getAttributes();
		  	Attr attrNode;
		  	for (int i = 0, attrNodeCount = attrNodes.getLength(); i < attrNodeCount; ++i)
		  	  {
		  	  	attrNode = (Attr)attrNodes.item(i);
		  		// The instance element's own XML attributes, such as src-dn, are always copied.
		  		newInstance.setAttributeNS(attrNode.getNamespaceURI(), attrNode.getNodeName(),
		  									attrNode.getValue());
		  	  }
		  	  
		  	// Import all association elements
		  	Element[] associations = XdsUtil.getChildElementsByTagNameNS(instance, null, "association");
		  	for (int i = 0; i < associations.length; ++i)
		  	  newInstance.appendChild(doc.importNode(associations[i], true));

		  	// Import just the desired attribute elements
			if (attrs != null)
			  {
		  		for (int i = 0; i < attrs.length; ++i)
		  		  {
		  	  	    // A wildcard takes every attr element and ends the loop
		  	  	    if (attrs[i].equals(WILDCARD_ATTR))
		  	  	      {
		  	  	      	Element[] added = XdsUtil.getChildElementsByTagNameNS(newInstance, null, "attr");
		  	  	      	for (int j = 0; j < added.length; ++j)
		  	  	      	  newInstance.removeChild(added[j]);
		  	  	      	Element[] allAttrs = XdsUtil.getChildElementsByTagNameNS(instance, null, "attr");
		  	  	      	for (int j = 0; j < allAttrs.length; ++j)
		  	  	      	  newInstance.appendChild(doc.importNode(allAttrs[j], true));
		  	  	      	break;
		  	  	      }
		  	  	    // Add any elements associated with the desired attr
		  	  	    Element[] srcAttrs = XdsUtil.getChildElementsByTagNameWithAttrValueIgnoreCaseNS(instance,
		  	  	      null, "attr", null, "attr-name", attrs[i]);
		  	  	    for (int j = 0; j < srcAttrs.length; ++j)
		  	  	      newInstance.appendChild(doc.importNode(srcAttrs[j], true));
		  	      }
		      }
		  	
		  	return newInstance;
		  }

		/**
		 * A cached wildcard satisfies any missing name. Null or empty attrs always return true.
		 */
		boolean hasAllAttrs(String[] attrs)
		  {
			if (attrs != null)
			  {
		  		for (int i = 0; i < attrs.length; ++i)
		  		  {
		  	  	    if (!attrSet.contains(attrs[i]))
		  	  	      {
		  	  	      	if (attrSet.contains(WILDCARD_ATTR))
		  	  	      	  return true;
		  	  	      	else
		  	  	      	  return false;
		  	  	      }
		  		  }
		      }

		  	return true;
		  }
	  }
  } // end of class QueryCache
