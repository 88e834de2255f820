package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.nds.events.EventNotification;
import com.novell.nds.events.ValueEventHandler;
import com.novell.nds.events.values.DSEValueInfo;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provides access to mapping tables.
 *
 */
public class MappingTable implements RuleConstants
  {
	private Document doc;
	private Element[] colDefs;
	private Map maps = new TreeMap();
	private URL url;
	private long entryID = -1;
	private boolean reload = false;

	/**
	 * The cache is keyed by URL string, ignoring case. Each value is a SoftReference, so an unused
	 * table can be reclaimed and is then rebuilt on the next getMappingTable call. Changes to it are
	 * made under its own lock, which the update watcher takes to walk it.
	 */
	private static final Map mappingTables = new TreeMap(StringUtil.getCaseIgnoreComparator());
	
	
	private MappingTable(URL url) throws VRDException, IOException
	  {
		// Implicit check for mapping-table
		this.url = url;
		load();
		
		// Only tables read through vnd.nds.stream URLs inside the engine get an entry ID and are
		// watched for updates. All other tables keep entryID -1 and are never flagged for reload.
		if(!DirXML.isExternal() && url.getProtocol().equals("vnd.nds.stream"))
		  {
			this.entryID = NDSURLConnection.getEntryIDFromURL(url);

			// One watcher serves every watched table. It is created by the first such table and
			// dropped by cleanup().
			if(watcher == null)
			  {
				// Watch for resource updates
				watcher = new UpdateWatcher();
			  }
		  }
	  }

	private void load() throws VRDException, IOException
	  {
		doc = RuleUtil.getReferencedDocument(url);		
		Element docElement = doc.getDocumentElement();
		
		if (docElement.getNamespaceURI() == null && docElement.getLocalName().equals("mapping-table"))
		  {
			colDefs = XdsUtil.getChildElementsByTagNameNS(docElement, null, "col-def");
			// reload is cleared only after the root element checks out. If the reload throws, the
			// next getMap call tries again.
			reload = false;
		  }
		else
		  throw new VRDException(Errors.E_MISSING_ELEMENT, RuleUtil.getNodeLocation(docElement), "mapping-table");
	  }

	/**
	 * Returns the cached mapping table for the url, loading it if it is not cached.
	 * 
	 * @param url the mapping table url pointing to a mapping table document
	 */
	public static synchronized MappingTable getMappingTable(URL url) throws VRDException, IOException
	  {
		String urlString = url.toString();
		SoftReference softRef = (SoftReference)mappingTables.get(urlString);
		
		if (softRef != null)
		  {
			// See if the table has been prematurely garbage collected
			MappingTable mappingTable = (MappingTable)softRef.get();
			
			if (mappingTable != null)
			  return mappingTable;
			else
			  synchronized(mappingTables) { mappingTables.remove(urlString); }
		  }
		
		MappingTable mappingTable = new MappingTable(url);
		synchronized(mappingTables) { mappingTables.put(urlString, new SoftReference(mappingTable)); }
		
		return mappingTable;
	  }

	public static synchronized void cleanup()
	  {
		synchronized(mappingTables) { mappingTables.clear(); }
		
		if(watcher != null)
		  {
		    watcher.cleanup();
		    watcher = null;
		  }
	  }
	

	private Map createMap(String keyCol, String valueCol) throws VRDException
	  {
		int keyColIndex = -1, valueColIndex = -1, keyType = 0;
		Map map = null;
		
		// The loop stops once both columns are found. keyCol and valueCol may name the same
		// column.
		for (int i = 0; i < colDefs.length && (keyColIndex == -1 || valueColIndex == -1); i++)
		  {
			String colName = colDefs[i].getAttributeNS(null, "name");
			if (colName.equals(keyCol))
			  {
				keyColIndex = i;
				keyType = RuleUtil.getAttrIndex(colDefs[i], "type", 0, KEY_TYPE_TABLE);
			  }
			if (colName.equals(valueCol))
			  valueColIndex = i;
		  }
		
		if (keyColIndex != -1 && valueColIndex != -1)
		  {
		  	// A null comparator makes the TreeMap use the keys' natural ordering.
		  	Comparator comparator = null;
		  	
		  	// Key type 2 is numeric, 0 is a case-ignoring string; others use natural order
		  	switch (keyType)
		  	  {
		  	  	case 2 :
		  	  		comparator = StringUtil.getNumericStringComparator();
		  	  		break;
		  	  	
		  	  	case 0 :
		  			comparator = StringUtil.getCaseIgnoreComparator();
			  }
		  	
			map = new TreeMap(comparator);
			Element[] rows = XdsUtil.getChildElementsByTagNameNS(doc.getDocumentElement(),
										null, "row");
			for (int i = 0; i < rows.length; i++)
			  {
				Element[] cols = XdsUtil.getChildElementsByTagNameNS(rows[i], null, "col");
				// Rows with too few col elements to reach both indexes are skipped.
				if (keyColIndex < cols.length && valueColIndex < cols.length)
				  {
					String keyString = XdsUtil.getNodeText(cols[keyColIndex]);
					String valueString = XdsUtil.getNodeText(cols[valueColIndex]);
					
					// Check the key type; if it is numeric, make sure it's a number or throw a VRDException
					Object key = keyString;
					// A single non-numeric key in a numeric column fails the whole map build.
					if (keyType == 2)
					  {
					  	try
					  	  {
							key = new Double(keyString);
					  	  }
					  	catch (NumberFormatException nfe)
					  	  {
					  	  	throw new VRDException(Errors.E_INVALID_NUMBER, RuleUtil.getNodeLocation(cols[keyColIndex]),
					  	  							keyString, nfe.toString());
					  	  }
					  }
					  
					// Values for equal keys collect in row order, and repeated values are dropped.
					// For a case-ignoring key, rows (a,x), (A,y), (a,x) give a -> [x, y].
					ArrayList list = (ArrayList)map.get(key);
					if (list == null)
					  {
						list = new ArrayList(1);
						map.put(key, list);
						list.add(valueString);
					  }
					else if (!list.contains(valueString))
					  list.add(valueString);
				  }
			  }
		  }
		  
		return map;
	  }
  
	/**
	 * Returns a map of key strings to lists of value strings.  Returns null if
	 * keyCol or valueCol are not found in the mapping table.
	 * 
	 * @param keyCol name of column used as keys
	 * @param valueCol name of column used as values
	 * @return <code>Map</code> mapping from key Strings to value Strings
	 */
	public Map getMap(String keyCol, String valueCol) throws VRDException, IOException
	  {
		// The watcher sets reload when the table's directory entry changes. Reloading rereads the
		// document and discards every column map built from the old one.
		if(reload)
		  {
			load();
			maps.clear();
		  }

		// Use \0 as separator between the column names
		String identifier = new StringBuffer().append(keyCol).append('\0').append(valueCol).toString();
		Map map = (Map)maps.get(identifier);
		
		if (map == null)
		  {
			map = createMap(keyCol, valueCol);		
			// A null result is not cached, so a missing column is searched for again on every
			// call.
			if(map != null)
			  maps.put(identifier, map);
		  }
		
		return map;
	  }

	/** Watches for mapping table resource updates and flags the affected tables for reload.
	 */
	private static class UpdateWatcher implements ValueEventHandler
	  {
		UpdateWatcher()
		  {
			try
			  {
			    // If registration fails, tables are never flagged for reload.
			    EventNotification.registerForValueEvent(
			      2,
				  5,
			      0,
				  this,
				  "DirXML-Resource",	// Attribute that identifies mapping table
				  "DirXML-Data");
			  }
			catch(Throwable t)
			  {
			    // Registration failure is ignored; updates will not be detected
			  }
		  }
	  
		/**
		 * Invoked whenever a mapping table (an attribute value) is modified.
		 *
		 * @param status status of event
		 * @param info event descriptor information for this event
		 * @param nr notification result
		 */
		public int handleEvent(int status, DSEValueInfo info, int nr)
		  {
			synchronized(mappingTables)
			  {
				Iterator iter = mappingTables.keySet().iterator();
				
				for(iter = mappingTables.keySet().iterator(); iter.hasNext(); )
				  {
					Object o = iter.next();
					SoftReference softRef = (SoftReference)mappingTables.get(o);
					if(softRef != null)
					  {
					  	MappingTable mappingTable = (MappingTable)softRef.get();
						if(mappingTable != null)
						  {
						  	// Every live table loaded from the changed entry is flagged. Reclaimed
						  	// tables are simply skipped.
						  	if(mappingTable.entryID == info.getEntryID())
						  	  mappingTable.reload = true;
						  }
					  }
				  }
			  }
			    
			return(0);
	      }

		private void cleanup()
	  	  {
	  	  	try
	  	  	  {
			    EventNotification.unregisterForValueEvent(
				  2,
				  5,
				  this,
				  "DirXML-Resource",
				  "DirXML-Data");
			  }
			catch(Throwable t)
			  {
				// This may never have been registered; just ignore the error.
			  }
		  }
	  } 

	private static UpdateWatcher watcher = null;
	
  } // end of class MappingTable
