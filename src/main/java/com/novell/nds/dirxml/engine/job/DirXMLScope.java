package com.novell.nds.dirxml.engine.job;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.CaseIgnoreStringKey;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.SchemaCache;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.job.DirectoryObject;
import com.novell.nds.dirxml.job.JobScope;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

import novell.jclient.JCClassnameValue;
import novell.jclient.JCContext;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCEntryData;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCEntryIterator;
import novell.jclient.JCException;
import novell.jclient.JCPathValue;
import novell.jclient.JCReadCB;
import novell.jclient.JCReadFilter;
import novell.jclient.JCSearchExp;
import novell.jclient.JCSearchFilter;
import novell.jclient.JCSearchSubExp;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Walks the directory objects named by an entry's DirXML-Scope values, one Reference per value,
 * returning only objects whose entry rights for the trustee have the lowest bit set. getNextObject
 * and reset are synchronized, so they never interleave on one instance.
 */
public class DirXMLScope implements JobScope
{
	// Scope XML:

	// scope-def
	// |
	// +--class-name
	// |
	// +--@scope

	// Scope definition
	public static final String					TAG_SCOPE_DEF = "scope-def";

	// Class name
	public static final String					TAG_CLASS_NAME = "class-name";

	// Scope attribute
	public static final String					ATTR_SCOPE = "scope";

	// Scope values
	public static final String					VAL_MEMBERS = "members";
	public static final String					VAL_ENTRY = "entry";
	public static final String					VAL_SUBORDINATES = "subordinates";
	public static final String					VAL_SUBTREE = "subtree";

	// Scope modes
	
	static final int							DEFAULT = 0;
	static final int							MEMBERS = 1;
	static final int							ENTRY = 2;
	static final int							SUBORDINATES = 3;
	static final int							SUBTREE = 4;

    protected static LocalizedMessageSource	messageSource = new LocalizedMessageSource("com.novell.nds.dirxml.engine.job.DirXMLScope");
	
	// Errors
	
	static final String							ERR_PARSE_XML = "dscp_parxml";
	static final String							ERR_BAD_XML = "dscp_badxml";
	static final String							ERR_BAD_SCOPE = "dscp_badscp";
	
	// Cached value of key for "Member" attribute
	private static final CaseIgnoreStringKey	MEMBER_KEY = new CaseIgnoreStringKey("Member");
	
	private long								trusteeEntryID;

	/**
	 * visited holds the entry IDs already returned and exists only while checkForDuplicates is
	 * true, so every use must test the flag or null first.
	 */
	private boolean checkForDuplicates = false;
	private Set visited = null;

	// References
	// --------------------------------

	private Reference							references[] = null;

	private JCContext							itContext = null;

	/**
	 * Index of the next reference to open; every reference before it has already been opened in
	 * this pass.
	 */
	private int									currentRef = 0;

	private EntryIterator						objIt = null;

	/**
	 * Reads the DirXML-Scope values of entryID and builds one Reference per value. If the
	 * attribute or its values are absent, references stays null and hasReferences() returns false.
	 * Unparsable XML, or a scope that does not fit its entry, raises ConfigException.
	 */
	public DirXMLScope(long entryID, long trusteeEntryID, JCContext context) throws
		JCException,
		ConfigException
	{
		this.trusteeEntryID = trusteeEntryID;
		JCContext tempContext = null;
		JCValue[] valArray = null;
		try
		{
			// Don't need everything from the context, so we duplicate it
			tempContext = context.duplicate();
			tempContext.setBaseDN("\\", "00.\\+=*'");
			tempContext.setEntryID(entryID);
			JCReadFilter jcFilt = new JCReadFilter(false, null, new String[]{"DirXML-Scope"});
			valArray = JClient.readEntry(tempContext, 1, jcFilt);
			if (valArray == null || valArray.length == 0)
			{
				// If no scope values, then no scope
				return;
			}

			// There's some value
			XMLParser parser = XMLParserFactory.newParser();
			List refList = new LinkedList();
			Document doc;
			Scope scope;
			// An empty XML part gives a DEFAULT scope, which Reference then resolves from the kind
			// of entry.
			for (int i = 0, len = valArray.length;  i < len; i++)
			{
				JCPathValue value = (JCPathValue)valArray[i];

				// The scope XML is held in the path part of the value
				String xml = value.getVolumePath();

				// The referenced entry's DN
				String dn = tempContext.standardizeDN(value.getVolumeDN(), null);

				// Validate the XML
				if (xml != null && xml.length() > 0)
				{
					doc = parser.parse(new StringReader(xml));
					if (parser.anyErrors())
					{
						// One bad value rejects the whole scope; no partial reference list is
						// kept.
						throw new ConfigException(messageSource.getMessage(ERR_PARSE_XML, new Object[]{parser.getErrorMsgString()}));
					}
					scope = new Scope(doc);
				}
				else
				{
					scope = new Scope();
				}

				// Reference duplicates and frees its own copy of the caller's context, so
				// tempContext is not shared with it.
				refList.add(new Reference(dn, trusteeEntryID, context, scope));
			}

			if (!refList.isEmpty())
			{
				this.references = new Reference[refList.size()];
				Iterator it = refList.iterator();
				for (int i = 0;  it.hasNext();  i++)
				{
					references[i] = (Reference)it.next();
				}
			}

			// Must run after references is filled, since it inspects them.
			initDuplicateChecking();
		}
		catch(JCException jce)
		{
			switch(jce.getErrorCode())
			{
				case DSErr.ERR_NO_SUCH_ATTRIBUTE:
				case DSErr.ERR_NO_SUCH_VALUE:

				// Return normally, by doing nothing
				return;

				default:
				throw jce;
			}
		}
		finally
		{
			// Freed on every path, including the early returns and the rethrow.
			if (tempContext != null) tempContext.free();
		}
	}

	/**
	 * Decides whether getNextObject must remember returned IDs. A single container reference
	 * cannot repeat an object. Several containers can repeat one only when one DN starts with
	 * another. Any group or entry reference, or any failure here, turns checking on.
	 */
	private void initDuplicateChecking()
	{
		// The duplicate checking does not throw any exceptions. The worst that
		// could happen is that this overhead is wasted.

		// If there ISN'T duplicate checking required, we ASSUME duplicates WON'T
		// be reported.

		if (references == null || references.length == 0)
		{
			return;
		}
		
		try
		{
			if (references.length == 1)
			{
				checkForDuplicates = !references[0].isContainer();
			}
			else
			{
				// We don't have to check for duplicates if:
				// 
				// - All references are containers
				// - The set of container DNs are disjoint
	
				// Search for a reference that is not a container
	
				int i;
				// Empty body: the loop only moves i to the first non-container reference.
				for (i = 0;  i < references.length && references[i].isContainer(); i++)
				{
				}

				if (i < references.length)
				{
					// A group or entry reference may overlap with anything else
					checkForDuplicates = true;
				}
				else
				{
					// Check whether any container DN is a prefix of another
	
					boolean disjoint = true;
	
					String[] dns = new String[references.length];
					for (i = 0; i < references.length;  i++)
					{
						dns[i] = MiscDS.getEntryDN(references[i].getEntryID());
					}
					// With the shortest first, only a later DN can start with an earlier one, so
					// each pair needs one startsWith test. Example: "ab" and "abcd" sort in that
					// order, "abcd".startsWith("ab") is true, and checking is turned on.
					Arrays.sort(dns, new StringLengthComparator());
	
					for (i = 0; i < dns.length && disjoint;  i++)
					{
						for (int j = i + 1;  j < dns.length;  j++)
						{
							if (dns[j].startsWith(dns[i]))
							{
								disjoint = false;
								break;
							}
						}
					}
	
					checkForDuplicates = !disjoint;
				}
			}

		}
		catch(Throwable t)
		{
			// Be conservative and assume that we're doing it the long way
			checkForDuplicates = true;
		}

		// Create the ID set; this always prevents NPE's later on
		if (checkForDuplicates)
		{
			// Holds Long entry IDs; add returns false for an ID already seen.
			visited = new TreeSet();
		}
	}

	/**
	 * Returns the next <code>DirectoryObject</code> encountered in this scope.
	 * Returns <code>null</code> when the scope is exhausted.
	 */
	public synchronized DirectoryObject getNextObject()
	{
		// Nothing left to iterate
		if (objIt == null && (references == null || currentRef >= references.length))
		{
			return null;
		}
		
		try
		{
			DirectoryObject result = null;
	
			// Create the iterator context only the first time
			if (itContext == null)
			{
				// Created once and kept across calls until reset() frees it. Group and container
				// iterators work on their own duplicates of it.
				itContext = MiscDS.createLocalContext();
				itContext.setBaseDN("\\", "00.\\+=*'");
			}
	
			// A null result inside the loop means "try the next one", not "done". The loop ends
			// when an object passes every filter or when all references are used up.
			do
			{
				// We're never really done until we explore all references in this scope
				// The loop is needed to deal with null entries
				if (objIt == null || !objIt.hasNext())
				{
					if (objIt != null) objIt.cleanup();
					// The spent iterator is cleaned up before the next is opened, which releases
					// its duplicated context. currentRef++ ensures each reference is opened only
					// once per pass.
					objIt = (currentRef >= references.length) ? null : references[currentRef++].iterator(itContext);
				}
				
				if (objIt != null && objIt.hasNext())
				{
					result = (DirectoryObject)objIt.next();
				}
	
				// The ID is recorded before the rights check, so an object dropped for rights is
				// also skipped at once when another reference reaches it.
				if (checkForDuplicates && result != null && !visited.add(new Long(result.getEntryID())))
				{
					// Found a duplicate. Set to null and iterate
					result = null;
				}
	
				// For efficiency later, let's check for rights here
	
				if (result != null && (MiscDS.getEntryRights(itContext, result.getEntryID(), trusteeEntryID) & 1) == 0)
				{
					result = null;
				}
	
			} while (result == null && (objIt != null || currentRef < references.length));
	
		    return result;
		}
		catch(Throwable t)
		{
			// Any failure is logged and returns null, the same value that signals the end of the
			// scope.
			StatusLog.logError(Errors.E_SCOPE_NEXT_ERROR, new Object[]{Errors.getThrowableString(t)});
		    return null;
		}
	}

	public boolean hasReferences()
	{
		return references != null && references.length > 0;
	}

	/**
	 * Rewinds to the first reference so the scope can be walked again. The cached context and the
	 * visited IDs are dropped, so the next pass starts fresh.
	 */
	public synchronized void reset()
	{
		if (objIt != null)
		{
			objIt.cleanup();
			objIt = null;
		}
		if (itContext != null)
		{
			itContext.free();
			itContext = null;
		}
		currentRef = 0;
		if (visited != null)
		{
			visited.clear();
		}
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("DirXMLScope: ");
		if (hasReferences())
		{
			for (int i = 0;  i < references.length;  i++)
			{
				sb.append("\n    ");
				sb.append(references[i].toString());
			}
		}
		return sb.toString();
	}
	
	// Inner classes
	// --------------------------------

	private static class Reference
	{
		/**
		 * One DirXML-Scope value: the entry ID its DN resolves to, plus the scope to walk from
		 * that entry.
		 */
		private final long	entryID;
		private final long	trusteeEntryID;
		private Scope		scope;

		/**
		 * Resolves dn to an entry ID and fixes a DEFAULT scope. A container gets SUBTREE, an
		 * object whose class carries Member gets MEMBERS, and anything else gets ENTRY. An
		 * explicit scope that does not fit the entry becomes a ConfigException naming dn.
		 */
		Reference(String dn, long trusteeEntryID, JCContext context, Scope scope) throws
			JCException,
			ConfigException
		{
			this.trusteeEntryID = trusteeEntryID;
			// The Scope is changed in place when it is DEFAULT, so each Reference must own its own
			// Scope object.
			this.scope = scope;
			JCContext tempContext = null;
			JCEntryInfo entryInfo;
			try
			{
				// We only need the context for the entry ID and a bit of the scope
				tempContext = context.duplicate();
				tempContext.nameToID(1, dn);
				this.entryID = tempContext.getEntryID();
				entryInfo = JClient.getEntryInfo(tempContext, 4);
				// Entry flag 4 marks a container
				boolean container = (entryInfo.getEntryFlags() & 4) != 0;

				// After this block the scope is never DEFAULT.
				if (scope.getScope() == DEFAULT)
				{
					if (container)
					{
						scope.setScope(SUBTREE);
					}
					else if (isGroupObject(tempContext))
					{
						scope.setScope(MEMBERS);
					}
					else
					{
						scope.setScope(ENTRY);
					}
				}
				else
				{
					// Let's do a check to be sure that the scope makes sense

					if (scope.getScope() == MEMBERS)
					{
						if (!isGroupObject(tempContext))
						{
							// Only a local signal; the catch below turns it into a ConfigException
							// that carries the DN.
							throw new IllegalArgumentException();
						}
					}
					else if ((scope.getScope() == SUBTREE || scope.getScope() == SUBORDINATES) && !container)
					{
						throw new IllegalArgumentException();
					}
				}
			}
			catch(IllegalArgumentException iae)
			{
				throw new ConfigException(messageSource.getMessage(ERR_BAD_SCOPE, new Object[]{dn}));
			}
			catch(JCEntryInfoEmptyFieldException efe)
			{
				// Not expecting this
				throw new JCException(-255);
			}
			finally
			{
				if (tempContext != null) tempContext.free();
			}
		}

		/**
		 * Picks the iterator for one pass. If the trustee's entry rights on the reference lack the
		 * lowest bit, nothing below it is returned. MEMBERS also needs the value-2 bit in the
		 * trustee's rights on the Member attribute.
		 */
		EntryIterator iterator(JCContext context) throws JCException
		{
			try
			{
				if ((MiscDS.getEntryRights(context, getEntryID(), getTrusteeEntryID()) & 1) == 0)
				{
					return new NullIterator();
				}
				else if (getScope().getScope() == ENTRY)
				{
					return new ObjectIterator(getEntryID());
				}
				else if (getScope().getScope() == MEMBERS)
				{
					if ((MiscDS.getAttributeRights(
							context,
							getEntryID(),
							getTrusteeEntryID(),
							"Member") & 2) == 0)
					{
						return new NullIterator();
					}
					else
					{
						return new GroupIterator(getEntryID(), context, getScope());
					}
				}
				else
				{
					// Only SUBTREE and SUBORDINATES reach here, since the constructor never leaves
					// DEFAULT.
					return new ContainerIterator(getEntryID(), context, getScope());
				}
			}
			catch(DSErr dse)
			{
				// Rethrown with the same code, so callers handle a single exception type.
				throw new JCException(dse.getCode());
			}
		}
	
		boolean isGroup()
		{
			return getScope().getScope() == MEMBERS;
		}

		/**
		 * Anything other than ENTRY or MEMBERS counts as a container; initDuplicateChecking relies
		 * on this.
		 */
		boolean isContainer()
		{
			int s = getScope().getScope();
			return s != ENTRY && s != MEMBERS;
		}

		/**
		 * True when any object class of the entry currently set in context lists Member among its
		 * attributes in the schema cache.
		 */
		static boolean isGroupObject(JCContext context) throws JCException
		{
			JCReadFilter jcFilt = new JCReadFilter(false, null, new String[]{"Object Class"});
			JCValue[] valArray = null;
			valArray = JClient.readEntry(context, 1, jcFilt);
			if (valArray == null || valArray.length == 0)
			{
				return false;
			}
			
			for (int i = 0, len = valArray.length;  i < len; i++)
			{
				String className = ((JCClassnameValue)valArray[i]).getClassname();

				if (SchemaCache.getClassAttrs(className).contains(MEMBER_KEY))
				{
					return true;
				}
			}

			return false;
		}
		
		Scope getScope()
		{
			return scope;
		}
		
		long getEntryID()
		{
			return entryID;
		}
		
		long getTrusteeEntryID()
		{
			return trusteeEntryID;
		}
		
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("reference: '");
			sb.append(MiscDS.getEntryDN(entryID));
			sb.append("' ");
			sb.append(getScope());
			return sb.toString();
		}

	}

	/**
	 * A parsed scope-def: the mode plus an optional set of class names. classes stays null when no
	 * class-name element is present.
	 */
	private static class Scope
	{
		// Scope
		int scope;

		// Set of included classes
		Set classes = null;

		Scope()
		{
			scope = DEFAULT;
		}

		Scope(Document doc) throws ConfigException
		{
			Element scopeDef = doc.getDocumentElement();
			// Only an un-namespaced scope-def root is accepted; any other root throws
			// BadXmlException.
			if (scopeDef == null || scopeDef.getNamespaceURI() != null || !(scopeDef.getLocalName().equals(TAG_SCOPE_DEF)))
			{
				// Not scope-def
				throw new BadXmlException();
			}

			// Get the scope attribute

			String scopeString = scopeDef.getAttributeNS(null, ATTR_SCOPE);

			// A missing or empty attribute leaves DEFAULT, which Reference resolves later from the
			// entry.
			if (scopeString == null || scopeString.length() == 0)
			{
				scope = DEFAULT;
			}
			else
			{
				// Values are matched case-sensitively; any other value rejects the document.
				if (scopeString.equals(VAL_MEMBERS))
				{
					scope = MEMBERS;
				}
				else if (scopeString.equals(VAL_ENTRY))
				{
					scope = ENTRY;
				}
				else if (scopeString.equals(VAL_SUBORDINATES))
				{
					scope = SUBORDINATES;
				}
				else if (scopeString.equals(VAL_SUBTREE))
				{
					scope = SUBTREE;
				}
				else
				{
					// Reject the document
					throw new BadXmlException();
				}
			}

			// Process the class list

			Element[] classNames = XdsUtil.getChildElementsByTagNameNS(scopeDef, null, TAG_CLASS_NAME);

			if (classNames != null && classNames.length > 0)
			{
				this.classes = new TreeSet();

				for (int i = 0; i < classNames.length;  i++)
				{
					String className = XdsUtil.getNodeText(classNames[i]);
					// Empty class-name elements are skipped.
					if (className != null && className.length() > 0)
					{
						this.classes.add(new CaseIgnoreStringKey(className));
					}
				}
			}
		}

		int getScope()
		{
			return scope;
		}

		void setScope(int scope)
		{
			this.scope = scope;
		}

		/**
		 * A null class set means there is no class filter, so every class is in scope.
		 */
		boolean classInScope(String className)
		{
			return classes == null || classes.contains(new CaseIgnoreStringKey(className));
		}

		Set getClasses()
		{
			return classes;
		}
		
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			try
			{
				sb.append("scope: ");
				// getScope() indexes SCOPE_TO_STRING directly; if anything fails, the catch
				// returns the text built so far.
				sb.append(SCOPE_TO_STRING[getScope()]);
				if (classes != null)
				{
					sb.append(" classes: ");
					Iterator it = classes.iterator();
					while (it.hasNext())
					{
						sb.append(it.next().toString());
						sb.append(' ');
					}
				}
			}
			catch(Throwable t) {}
			return sb.toString();
		}
	}
	

	/**
	 * Base class for the iterators of one reference. When a context is present, it is a private
	 * duplicate positioned on entryID and must be released through cleanup(). remove is
	 * unsupported.
	 */
	private abstract static class EntryIterator implements Iterator
	{
		final long		entryID;
		JCContext		context;

		protected EntryIterator(long entryID)
		{
			this.entryID = entryID;
			this.context = null;
		}
	
		protected EntryIterator(long entryID, JCContext context) throws JCException
		{
			this.entryID = entryID;
			this.context = context.duplicate();
			this.context.setBaseDN("\\", "00.\\+=*'");
			this.context.setEntryID(entryID);
		}
	
		public void remove() throws UnsupportedOperationException, IllegalStateException
		{
			throw new UnsupportedOperationException();
		}
	
		void cleanup()
		{
			if (this.context != null)
			{
				this.context.free();
				this.context = null;
			}
		}
	}
	
	/**
	 * Yields nothing and holds no context, so cleanup has nothing to free.
	 */
	private static class NullIterator extends EntryIterator
	{
		NullIterator()
		{
			super(-1);
		}

		public boolean hasNext()
		{
			return false;
		}
		public Object next() throws NoSuchElementException
		{
			throw new NoSuchElementException();
		}
	}
	/**
	 * ENTRY scope: yields the reference entry exactly once, with no directory read and no context.
	 */
	private static class ObjectIterator extends EntryIterator
	{
		boolean done = false;

		ObjectIterator(long entryID)
		{
			super(entryID);
		}

		public boolean hasNext()
		{
			return !done;
		}
		public Object next() throws NoSuchElementException
		{
			if (hasNext())
			{
				done = true;
				return new DirectoryObjectImpl(this.entryID);
			}
			else
			{
				throw new NoSuchElementException();
			}
		}
	}

	/**
	 * MEMBERS scope: reads every Member value up front, then yields each member whose local ID
	 * resolves and whose base class passes the class filter.
	 */
	private static class GroupIterator extends EntryIterator
	{
		private List values = null;
		private Iterator valueIt = null;
		private Scope scope;

		// Current returnable value in the iteration
		long currentID = -1;
	
		GroupIterator(long entryID, JCContext useContext, Scope scope) throws JCException
		{
			super(entryID, useContext);
			this.scope = scope;
			JCReadFilter jcFilt = new JCReadFilter(false, null, new String[]{"Member"});
			try
			{
				this.values = new LinkedList();
				JClient.readEntry(
					this.context,
					1,
					jcFilt,
					new JCReadCB() {
						public int readCallback(JCContext context, JCValue val)
						{
							values.add((JCDistnameValue)val);
							return 0;
						}
					}
				);
				// Set only after a successful read. For an empty group valueIt stays null and
				// hasNext returns false.
				valueIt = this.values.iterator();
			}
			catch(JCException jce)
			{
				// Expected when group is empty
				switch(jce.getErrorCode())
				{
					case DSErr.ERR_NO_SUCH_ATTRIBUTE:
					case DSErr.ERR_NO_SUCH_VALUE:
		
					// Return normally, by doing nothing
					break;
	
					default:
					// Rethrow for all other cases
					cleanup();
					throw jce;
				}
			}
		}
	
		public boolean hasNext()
		{
			if (currentID != -1)
			{
				return true;
			}
			
			if (valueIt == null)
			{
				return false;
			}
	
			while (valueIt.hasNext())
			{
				try
				{
					JCDistnameValue value = (JCDistnameValue)valueIt.next();

					this.currentID = DDSServ.getLocalEntryID(value.getDistname());
					if (currentID != -1 && (scope.getClasses() == null || scope.classInScope(getEntryBaseClass(currentID))))
					{
						// The entry has a valid ID and passes the class filter
						return true;
					}
				}
				catch(JCException jce)
				{
					switch(jce.getErrorCode())
					{
						// Do nothing, just reiterate
						case DSErr.ERR_NO_SUCH_ATTRIBUTE:
						case DSErr.ERR_NO_SUCH_VALUE:
						case DSErr.ERR_NO_SUCH_ENTRY:
						break;
	
						default:
						// Any other directory error is logged and ends the walk of this group.
						StatusLog.logError(Errors.E_SCOPE_NEXT_ERROR, new Object[]{Errors.getThrowableString(jce)});
						return false;
					}
				}
				catch(DSErr dse)
				{
					// Do nothing, just reiterate
					if (dse.getCode() != DSErr.ERR_NO_SUCH_ENTRY)
					{
						StatusLog.logError(Errors.E_SCOPE_NEXT_ERROR, new Object[]{Errors.getThrowableString(dse)});
						return false;
					}
				}
			}
			
			// No more workable values - cleanup and return false
			cleanup();
			return false;
		}
	
		public Object next() throws NoSuchElementException
		{
			// currentID is consumed by this call
			if (!hasNext())
			{
				throw new NoSuchElementException();
			}

			// Resetting to -1 consumes the member, so the next hasNext looks further.
			DirectoryObject result = new DirectoryObjectImpl(this.currentID);
			this.currentID = -1;
			return result;
		}
	
		void cleanup()
		{
			this.valueIt = null;
			this.values = null;
			// Drops the collected values before the base class frees the context.
			super.cleanup();
		}
	
		// SPECIALIZED FOR GROUP ITERATOR
		
		String getEntryBaseClass(long entryID) throws JCException
		{
			// A throwaway duplicate keeps this.context positioned on the group while the member is
			// read.
			JCContext tempContext = null;
			try
			{
				tempContext = this.context.duplicate();
				tempContext.setEntryID(entryID);
				return JClient.getEntryInfo(tempContext, 2048).getBaseClass();
			}
			catch(JCEntryInfoEmptyFieldException efe)
			{
				return "";
			}
			finally
			{
				if (tempContext != null) tempContext.free();
			}
		}
	}
	
	/**
	 * SUBTREE or SUBORDINATES scope: runs a directory search from entryID, filtered by object
	 * class, and yields the entry ID of each result.
	 */
	private static class ContainerIterator extends EntryIterator
	{
		private JCEntryIterator entryIt;

		private long currentID = -1;
		/**
		 * The first hasNext reads current() and later calls use next(0), so the first search
		 * result is not skipped.
		 */
		private boolean first = true;
		private boolean done = false;
	
		ContainerIterator(long entryID, JCContext useContext, Scope scope) throws JCException
		{
			super(entryID, useContext);
			this.context.setEntryID(entryID);
			new JCReadFilter(false, new JCTimestamp(), new String[0]);
			JCSearchExp searchExp = null;
			
			// Construct a class expression from the scope
			if (scope.getClasses() == null || scope.getClasses().isEmpty())
			{
				// If no classes are supplied, we match ANYTHING by using an object class spec of '*'
				searchExp = new JCSearchExp(new JCClassnameValue("Object Class", 17, 0,new JCTimestamp(), "*"));
			}
			else
			{
				// Add in each class as an expression
				JCSearchExp[] searchClasses = new JCSearchExp[scope.getClasses().size()];
				Iterator it = scope.getClasses().iterator();
				for (int i = 0; it.hasNext(); i++)
				{
					searchClasses[i] = new JCSearchExp(new JCClassnameValue("Object Class", 17, 0,new JCTimestamp(), it.next().toString()));
				}
				
				// With one expression, we can do things on the simple side
				if (searchClasses.length == 1)
				{
					// No need for subexpression
					searchExp = searchClasses[0];
				}
				else
				{
					// OR of all class expressions
					searchExp = new JCSearchExp(1, new JCSearchSubExp(searchClasses));
				}
			}

			long jcScope;
			if (scope.getScope() == SUBORDINATES)
			{
				// subordinates only
				jcScope = 1L;
			}
			else
			{
				// i.e., scope == SUBTREE: base and subordinates
				jcScope = 2L;
			}

			JCSearchFilter searchFilter = new JCSearchFilter(
				jcScope,		// search scope
				6L,		// attr types
				1L,		// entry info
				0xffffffffL,		// attr number
				2L,		// search type,
				0,		// read flags
				null,		// attr names
				searchExp		// search expression
			);
	
			// Construct the iterator using the new filter
			entryIt = this.context.createIterator(searchFilter);
		}
	
		public boolean hasNext()
		{
			// A pending ID from an earlier hasNext is returned as-is, so repeated calls do not
			// advance the search.
			if (currentID != -1)
			{
				return true;
			}

			if (done)
			{
				return false;
			}

			try
			{
				JCEntryData entryData = null;
				do
				{
					if (first)
					{
						entryData = entryIt.current();
						first = false;
					}
					else
					{
						entryData = entryIt.next(0);
					}
	
					// No more values
					if (entryData == null)
					{
						done = true;
						// Frees the search and the context as soon as results run out; done keeps
						// later calls away from the closed iterator.
						cleanup();
					}
					else
					{
						try
						{
							currentID = entryData.entryInfo.getEntryID();
						}
						catch(JCEntryInfoEmptyFieldException efe)
						{
							// Not expecting this, but if it ever happens we just reiterate
						}
					}
		
				} while (!done && currentID == -1);

				// Either we just got a currentID or we're done cleaning up and have exhausted the iterator
				return currentID != -1;
			}
			catch(Throwable t)
			{
				// A search failure is logged and reported as the end of results.
				StatusLog.logError(Errors.E_SCOPE_NEXT_ERROR, new Object[]{Errors.getThrowableString(t)});
				return false;
			}
		}
	
		public Object next()
		{
			try
			{
				if (hasNext())
				{
					// Consume the ID
					DirectoryObject result = new DirectoryObjectImpl(this.currentID);
					this.currentID = -1;
					return result;
				}
			}
			catch(Throwable t)
			{
				StatusLog.logError(Errors.E_SCOPE_NEXT_ERROR, new Object[]{Errors.getThrowableString(t)});
			}

			throw new NoSuchElementException();
		}
	
		void cleanup()
		{
			if (entryIt != null)
			{
				entryIt.close();
				entryIt = null;
			}
			super.cleanup();
		}
	}
	
	static class ConfigException extends Exception
	{
		ConfigException(String msg)
		{
			super(msg);
		}

		ConfigException(Throwable cause)
		{
			super(cause);
		}
	}
	
	static class BadXmlException extends ConfigException
	{
		BadXmlException()
		{
			super(messageSource.getMessage(ERR_BAD_XML, new Object[0]));
		}
	}

	/**
	 * Indexed by the mode constants DEFAULT to SUBTREE; a new mode needs its name at the same
	 * index.
	 */
	static final String[] SCOPE_TO_STRING = new String[]
	{
		"DEFAULT",
		"MEMBERS",
		"ENTRY",
		"SUBORDINATES",
		"SUBTREE"
	};
	
	/**
	 * Orders strings by length only. Equal lengths compare as equal, and Arrays.sort on objects
	 * keeps their relative order.
	 */
	static class StringLengthComparator implements Comparator
	{
	    public int compare(Object o1, Object o2)
	    {
	        return ((String)o1).length() - ((String)o2).length();
	    }

	    public boolean equals(Object obj)
		{
			return this == obj;
		}
	}
}
