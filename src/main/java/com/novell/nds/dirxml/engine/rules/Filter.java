/*
 * Parses a filter XML element into per-class and per-attribute sync settings, then uses them to
 * prune XDS documents in place. The constructor turns each filter-class child into a ClassEntry,
 * and each ClassEntry turns its filter-attr children into AttrEntry objects; both levels live in
 * case-insensitive TreeMaps. filterDocument and filterNotifyAttrs first collect the event elements
 * into an array, then remove events or attribute elements from their parents and return the same
 * document. filterNotifyAttrs also gathers ResetItem records, one per association, for attributes
 * in reset mode. filterByTrusteeRights walks the children of a node and checks them against
 * directory rights, while toV1FilterXML and getClassAttrs read the same tables to emit an
 * allow-list element or a name array.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Entry;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.SchemaCache;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import novell.jclient.JCClassDef;
import novell.jclient.JCContext;
import novell.jclient.JCException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Filter implements RuleConstants {
	/**
	 * Channel indexes into the two-slot syncMode, mergeSource and hasNotifyAttrs arrays; the
	 * methods taking pubsub, isSrc or isPub expect one of these values.
	 */
	public static final int SUB = 0;
	public static final int PUB = 1;

	/**
	 * Modes run from most to least synchronised, and filterDocument and getClassAttrs compare them
	 * numerically, so this order carries meaning.
	 */
	public static final int SYNC_SYNC   = 0;
	public static final int SYNC_RESET  = 1;
	public static final int SYNC_NOTIFY = 2;
	public static final int SYNC_IGNORE = 3;

	/**
	 * Positions line up with the SYNC_ constants, but the words reset and notify are absent, so a
	 * filter-class element has no way to name those modes.
	 */
	private static final String[] CLASS_SYNC_MODE_TABLE = new String[] {
			"sync", "sync", "sync", "ignore"
		};

	private static final String[] ATTR_SYNC_MODE_TABLE = new String[] {
			"sync", "reset", "notify", "ignore"
		};

	public static final int MERGE_DEFAULT = 0;
	public static final int MERGE_EDIR    = 1;
	public static final int MERGE_APP     = 2;
	public static final int MERGE_NONE    = 3;

	/**
	 * Positions line up with MERGE_DEFAULT through MERGE_NONE.
	 */
	private static final String[] MERGE_AUTH_TABLE = new String[] {
			"default", "edir", "app", "none"
		};

	/**
	 * Maps class name to ClassEntry; the case-ignoring comparator makes lookups and duplicate
	 * checks case-insensitive and gives toV1FilterXML a sorted order.
	 */
	private TreeMap classes = new TreeMap(StringUtil.getCaseIgnoreComparator());
	private EngineTrace tracer;

	// caller must do all the try-catches
	public Filter(Node filterEl, EngineTrace t) throws VRDException {
		Element elem = null;
		tracer = t;

		// A Document falls through to the element case after taking its document element; any
		// other node type, or an element that is not an un-namespaced filter, reaches the throw
		// below.
		switch (filterEl.getNodeType()) {
			case Node.DOCUMENT_NODE:
				elem = ((Document)filterEl).getDocumentElement();
			case Node.ELEMENT_NODE:
				if (elem == null)
					elem = (Element)filterEl;

				if (elem == null
						|| !elem.getLocalName().equals("filter")
						|| elem.getNamespaceURI() != null)
					break;

				// Text and comment children are skipped, and every element child must be a
				// filter-class, or ClassEntry throws and construction aborts.
				for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
					if (n.getNodeType() == Node.ELEMENT_NODE)
						new ClassEntry((Element)n, classes);
				return;
		}

		throw new VRDException(Errors.E_MISSING_ELEMENT_VALUE,
			RuleUtil.getNodeLocation(filterEl), "filter");
	}

	public ClassEntry getClassEntry(String className) {
		return (ClassEntry)classes.get(className);
	}

	public AttrEntry getAttrEntry(String className, String attrName) {
		ClassEntry classEntry = getClassEntry(className);

		if (classEntry == null)
			return(null);

		return(classEntry.getAttrEntry(attrName));
	}

	/**
	 * The class mode is checked first, so an unknown or ignored class yields SYNC_IGNORE even when
	 * the attribute has its own mode; an attribute missing from the class also yields SYNC_IGNORE.
	 */
	public int checkAttrFilter(String className, String attrName, int pubsub)
	{
		ClassEntry classEntry;
		AttrEntry rc;

		if ((classEntry = getClassEntry(className)) == null
				|| classEntry.getSyncMode(pubsub) == SYNC_IGNORE)
			return(SYNC_IGNORE);

		if ((rc = classEntry.getAttrEntry(attrName)) == null)
			return(SYNC_IGNORE);
		else
			return(rc.getSyncMode(pubsub));
	}

	public int checkClassFilter(String className, int pubsub)
	{
		ClassEntry classEntry = (ClassEntry)classes.get(className);

		if (classEntry == null)
			return(SYNC_IGNORE);

		return(classEntry.getSyncMode(pubsub));
	}

	/**
	 * Removes events whose class is not SYNC_SYNC on the channel, and attributes whose mode is
	 * above syncMode or, in a merge, attributes that are not merge sources. Example: with syncMode
	 * SYNC_NOTIFY, sync, reset and notify attributes survive and ignore ones go; with SYNC_SYNC,
	 * only sync attributes survive.
	 */
	public Document filterDocument(Document inputs, int pubsub, int syncMode,
			boolean isMerge)
	{
		// The indent is popped in the finally block, so the trace indentation stays balanced even
		// when filtering throws.
		tracer.pushIndent(1);
		try {
			// Every element carrying a class-name attribute is gathered into an array first, so
			// removing nodes while looping does not disturb the iteration.
			Element[] events = XdsUtil.getElementsByTagNameWithAttrNS(inputs, "*", "*", null,
				"class-name");

			for (int i = 0; i < events.length; i++) {
				Element event = events[i];
				String className = event.getAttributeNS(null, "class-name");
				String eventName = event.getNodeName();
				ClassEntry classEntry;

				// query, instance: let rules decide
				// outside a merge only events directly under input are filtered
				if (!isMerge
						&& (eventName.equals("query")
							|| eventName.equals("instance")
							|| !event.getParentNode().getNodeName()
								.equals("input")))
					continue;

				// Without a class entry in SYNC_SYNC mode, the whole event is removed, attributes
				// included.
				if ((classEntry = getClassEntry(className)) == null
						|| classEntry.getSyncMode(pubsub) != SYNC_SYNC) {
					if (!isMerge && tracer.getLevel() > 0)
						tracer.trace("rct_fltrdout",
							RuleConstants.messageSource,
							eventName, "class-name", className);

					event.getParentNode().removeChild(event);
					continue;
				}

				Element[] attributes = XdsUtil.getElementsByTagNameWithAttrNS(
					event, "*", "*", null, "attr-name");

				// attrOps counts the attribute elements still left, so a modify emptied by the
				// loop can be detected below.
				int attrOps = attributes.length;

				// no attributes to filter
				if (attrOps == 0)
					continue;

				for (int j = 0; j < attributes.length; j++) {
					Element attr = attributes[j];
					String attrName = attr.getAttributeNS(null, "attr-name");

					AttrEntry attrEntry = classEntry.getAttrEntry(attrName);

					if (attrEntry == null
							|| (!isMerge
								&& attrEntry.getSyncMode(pubsub) > syncMode)
							|| (isMerge && !attrEntry.isMergeSource(pubsub))) {
						if (!isMerge && tracer.getLevel() > 0)
							tracer.trace("rct_fltrdout",
								RuleConstants.messageSource,
								attr.getNodeName(),
								"attr-name", attrName);

						attr.getParentNode().removeChild(attr);
						attrOps--;
						continue;
					}
				}

				// Only a modify is dropped once empty; an add or other event stays even with no
				// attributes left.
				if (attrOps == 0 && eventName.equals("modify")) {
					if (!isMerge && tracer.getLevel() > 0)
						tracer.trace("rct_fltrdout",
							RuleConstants.messageSource,
							eventName, "class-name", className);

					event.getParentNode().removeChild(event);
				}
			}
		}
		finally {
			tracer.popIndent();
		}

		return(inputs);
	}

	/**
	 * Strips attributes whose mode on channel isSrc is notify or reset, records each reset one in
	 * resetItems when that list is non-null, and drops modifies left with nothing to do. The
	 * document passed in is changed and returned.
	 */
	public Document filterNotifyAttrs(Document inputs, int isSrc,
			List resetItems)
	{
		tracer.pushIndent(1);
		try {
			Element[] events = XdsUtil.getElementsByTagNameWithAttrNS(inputs, "*", "*", null,
				"class-name");

			for (int i = 0; i < events.length; i++) {
				Element event = events[i];
				String className = event.getAttributeNS(null, "class-name");
				String eventName = event.getNodeName();
				ClassEntry classEntry;

				// query, instance: let rules decide
				// only events directly under input are filtered
				// from-reset modifies are left alone
				if (eventName.equals("query")
						|| eventName.equals("instance")
						|| !event.getParentNode().getNodeName()
								.equals("input")
						|| (eventName.equals("modify")
							&& event.getAttributeNS(null, "from-reset").equals("true")))
					continue;

				// A class with no notify or reset attributes keeps its attributes; only a modify
				// lacking any modify-attr child is removed. A missing from-reset attribute reads
				// as an empty string in DOM, so the test above needs no null check.
				if ((classEntry = getClassEntry(className)) == null
						|| classEntry.hasNotifyAttrs[isSrc] == false) {
					if (eventName.equals("modify")
							&& XdsUtil.getFirstChildElementByTagNameNS(event, null, "modify-attr") == null) {
						if (tracer.getLevel() > 0)
							tracer.trace("rct_fltrdout",
								RuleConstants.messageSource,
								eventName, "class-name", className);

						event.getParentNode().removeChild(event);
					}

					continue;
				}

				Element[] attributes = XdsUtil.getElementsByTagNameWithAttrNS(
					event, "*", "*", null, "attr-name");

				// Unlike filterDocument, this method drops a modify with no attributes before the
				// attribute loop runs.
				int attrOps = attributes.length;

				// a modify without attributes is dropped
				if (attrOps == 0) {
					if (eventName.equals("modify")) {
						if (tracer.getLevel() > 0)
							tracer.trace("rct_fltrdout",
								RuleConstants.messageSource,
								eventName, "class-name", className);

						event.getParentNode().removeChild(event);
					}
					continue;
				}

				for (int j = 0; j < attributes.length; j++) {
					Element attr = attributes[j];
					String attrName = attr.getAttributeNS(null, "attr-name");

					AttrEntry attrEntry = classEntry.getAttrEntry(attrName);

					// Attributes not listed in the class, or in sync or ignore mode, stay in the
					// event.
					if (attrEntry != null
							&& (attrEntry.getSyncMode(isSrc) == SYNC_NOTIFY 
							|| attrEntry.getSyncMode(isSrc) == SYNC_RESET)) {
						if (tracer.getLevel() > 0)
							tracer.trace("rct_fltrdout",
								RuleConstants.messageSource,
								attr.getNodeName(), "attr-name", attrName);

						// The reset record is made before the attribute node is removed, while the
						// event still holds its association.
						if (attrEntry.getSyncMode(isSrc) == SYNC_RESET
								&& resetItems != null)
							ResetItem.addResetItem(resetItems, attrName,
								event, isSrc);

						attr.getParentNode().removeChild(attr);
						attrOps--;
					}
				}

				if (attrOps == 0 && eventName.equals("modify")) {
					if (tracer.getLevel() > 0)
						tracer.trace("rct_fltrdout",
							RuleConstants.messageSource,
							eventName, "class-name", className);

					event.getParentNode().removeChild(event);
				}
			}
		}
		finally {
			tracer.popIndent();
		}

		return(inputs);
	}

	/**
	 * Appends a driver-filter element that lists each non-ignored class as allow-class and its
	 * attributes as allow-attr, in the maps' sorted order. On channel 0 (SUB), notify and reset
	 * attributes are left out along with ignored ones; on the publisher channel they are listed.
	 * Sensitive attributes get is-sensitive set to true.
	 */
	public void toV1FilterXML(Element parent, int isPub)
	{
		Iterator classIter;
		Document xml = parent.getOwnerDocument();

		Element filterEl = xml.createElementNS(null, "driver-filter");

		parent.appendChild(filterEl);

		for (classIter = classes.values().iterator(); classIter.hasNext(); ) {
			ClassEntry classEnt = (ClassEntry)classIter.next();

			if (classEnt.getSyncMode(isPub) == SYNC_IGNORE)
				continue;

			Element classEl = xml.createElementNS(null, "allow-class");

			filterEl.appendChild(classEl);
			classEl.setAttributeNS(null, "class-name", classEnt.className);

			Iterator attrIter = classEnt.attrs.values().iterator();

			while (attrIter.hasNext()) {
				AttrEntry attrEnt = (AttrEntry)attrIter.next();

				if (attrEnt.getSyncMode(isPub) == SYNC_IGNORE
						|| (isPub == 0
							&& (attrEnt.getSyncMode(isPub) == SYNC_NOTIFY
							|| attrEnt.getSyncMode(isPub) ==SYNC_RESET)))
					continue;

				Element attrEl = xml.createElementNS(null, "allow-attr");

				classEl.appendChild(attrEl);
				attrEl.setAttributeNS(null, "attr-name", attrEnt.attrName);

				if (attrEnt.getIsSensitive())
					attrEl.setAttributeNS(null, "is-sensitive", "true");
			}
		}
	}

	public String[] getClassAttrs(String className, int isPub, int syncMode,
			boolean isMerge)
	{
		ClassEntry classEnt = getClassEntry(className);
		ArrayList attrs = new ArrayList();

		// This empty branch leaves attrs empty for unknown or ignored classes.
		if (classEnt == null || classEnt.getSyncMode(isPub) == SYNC_IGNORE)
			;
		else {
			Iterator iter = classEnt.attrs.values().iterator();

			while (iter.hasNext()) {
				AttrEntry ent = (AttrEntry)iter.next();

				// Outside a merge, an attribute qualifies when its mode is at most syncMode; in a
				// merge, only isMergeSource counts. Example: syncMode SYNC_RESET without a merge
				// yields the sync and reset attributes only.
				if ((isMerge
						|| ent.getSyncMode(isPub) <= syncMode)
						&& (!isMerge || ent.isMergeSource(isPub)))
					attrs.add(ent.getName());
			}
		}

		// An empty result becomes a one-element array holding an empty string, so callers never
		// receive a zero-length array.
		if (attrs.size() == 0)
			return(new String[] {""});

		return((String[])attrs.toArray(new String[attrs.size()]));
	}

	/**
	 * Holds one filter-class element: its per-channel mode, its publisher flags and its attributes
	 * keyed case-insensitively. Only the Filter constructor builds instances.
	 */
	public static class ClassEntry {
		private TreeMap attrs = new TreeMap(StringUtil.getCaseIgnoreComparator());
		private int[] syncMode = new int[2];
		private boolean pubCreateHomeDir;
		private boolean pubTrackTemplate;
		private String className;
		/**
		 * Per channel, this is true when at least one attribute is notify or reset;
		 * filterNotifyAttrs uses it to skip attribute scanning.
		 */
		private boolean[] hasNotifyAttrs = new boolean[] { false, false };

		private ClassEntry(Element classEl, TreeMap dstTable)
			throws VRDException
		{
			if (!classEl.getLocalName().equals("filter-class")
					|| classEl.getNamespaceURI() != null)
				throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
					RuleUtil.getNodeLocation(classEl),
					classEl.getNodeName(), "filter-class");

			className = RuleUtil.getAttrString(classEl, "class-name", null);

			// put inserts before the duplicate check, so a repeated class name, compared ignoring
			// case, replaces the earlier entry and then throws.
			if (dstTable.put(className, this) != null)
				throw new VRDException(Errors.E_DUPLICATE_FILTER_ENTRY,
					RuleUtil.getNodeLocation(classEl),
					classEl.getNodeName(), className);

			// SYNC_IGNORE is passed as the fallback index for each channel.
			syncMode[SUB] = RuleUtil.getAttrIndex(classEl, "subscriber",
				SYNC_IGNORE, Filter.CLASS_SYNC_MODE_TABLE);

			syncMode[PUB] = RuleUtil.getAttrIndex(classEl, "publisher",
				SYNC_IGNORE, Filter.CLASS_SYNC_MODE_TABLE);

			// Home-directory creation falls back to true, and template tracking falls back to
			// false.
			pubCreateHomeDir = RuleUtil.getAttrBoolean(classEl,
				"publisher-create-homedir", true);

			pubTrackTemplate = RuleUtil.getAttrBoolean(classEl,
				"publisher-track-template-member", false);

			for (Node n = classEl.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					AttrEntry ent = new AttrEntry((Element)n, attrs);
					// The flags are OR-accumulated over all attributes, so a single notify or
					// reset attribute sets them for its channel.
					hasNotifyAttrs[SUB] |= ent.getSyncMode(SUB) == SYNC_NOTIFY;
					hasNotifyAttrs[SUB] |= ent.getSyncMode(SUB) == SYNC_RESET;
					hasNotifyAttrs[PUB] |= ent.getSyncMode(PUB) == SYNC_NOTIFY;
					hasNotifyAttrs[PUB] |= ent.getSyncMode(PUB) == SYNC_RESET;

					// Naming lookup runs only for attributes that do not optimise publisher
					// modifies, meaning publisher-optimize-modify is false or the publisher mode
					// is notify. naming also stays false when SchemaCache has no class definition.
					if (!ent.getOptimizeModify(PUB, false)) {
						JCClassDef jcclass = SchemaCache.getClassDef(className);

						if (jcclass != null) {
							String[] naming = jcclass.getNamingAttributes();

							if (naming != null)
								for (int i = 0; i < naming.length; i++) {
									// The match ignores case and stops at the first naming
									// attribute equal to this one.
									if (ent.attrName.equalsIgnoreCase(naming[i])) {
										ent.naming = true;
										break;
									}
								}
						}
					}
				}
			}
		}

		public String getName() {
			return(className);
		}

		public int getSyncMode(int pubsub) {
			return(syncMode[pubsub]);
		}

		public boolean getPubCreateHomeDir() {
			return(pubCreateHomeDir);
		}

		public boolean getPubTrackTemplate() {
			return(pubTrackTemplate);
		}

		public AttrEntry getAttrEntry(String attrName) {
			return (AttrEntry)attrs.get(attrName);
		}

		public Iterator getAttrIterator() {
			return attrs.values().iterator();
		}
	}

	/**
	 * Holds one filter-attr element: per-channel mode, merge authority, derived per-channel
	 * merge-source flags and schema sensitivity.
	 */
	public static class AttrEntry {
		private String attrName;
		private int[] syncMode = new int[2];
		private int mergeAuthority;
		private boolean[] mergeSource = new boolean[2];
		private boolean pubOptimizeModify;
		/**
		 * ClassEntry sets this after construction when the attribute is one of the class's naming
		 * attributes.
		 */
		private boolean naming = false;
		private boolean isSensitive;

		private AttrEntry(Element attrEl, TreeMap dstTable) throws VRDException
		{
			if (!attrEl.getLocalName().equals("filter-attr")
					|| attrEl.getNamespaceURI() != null)
				throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED,
					RuleUtil.getNodeLocation(attrEl), attrEl.getNodeName(),
					"filter-attr");

			attrName = RuleUtil.getAttrString(attrEl, "attr-name", null);

			// As with classes, a duplicate name, compared ignoring case, replaces the earlier
			// entry before the throw.
			if (dstTable.put(attrName, this) != null)
				throw new VRDException(Errors.E_DUPLICATE_FILTER_ENTRY,
					RuleUtil.getNodeLocation(attrEl), attrEl.getNodeName(),
					attrName);

			syncMode[SUB] = RuleUtil.getAttrIndex(attrEl, "subscriber",
				SYNC_IGNORE, Filter.ATTR_SYNC_MODE_TABLE);

			syncMode[PUB] = RuleUtil.getAttrIndex(attrEl, "publisher",
				SYNC_IGNORE, Filter.ATTR_SYNC_MODE_TABLE);

			mergeAuthority = RuleUtil.getAttrIndex(attrEl, "merge-authority",
				MERGE_DEFAULT, Filter.MERGE_AUTH_TABLE);

			pubOptimizeModify = RuleUtil.getAttrBoolean(attrEl,
				"publisher-optimize-modify", true);

			// An attribute is a subscriber merge source when it syncs with default or edir
			// authority, or is notify with edir authority. Example: subscriber notify with default
			// authority gives false, and subscriber sync with edir gives true; MERGE_NONE gives
			// false.
			mergeSource[SUB] = (syncMode[SUB] == SYNC_SYNC &&
							(mergeAuthority == MERGE_DEFAULT
							|| mergeAuthority == MERGE_EDIR))
							|| (syncMode[SUB] == SYNC_NOTIFY
							&& mergeAuthority == MERGE_EDIR);

			// This is the mirror rule for the publisher, with app in place of edir.
			mergeSource[PUB] = (syncMode[PUB] == SYNC_SYNC &&
							(mergeAuthority == MERGE_DEFAULT
							|| mergeAuthority == MERGE_APP))
							|| (syncMode[PUB] == SYNC_NOTIFY
							&& mergeAuthority == MERGE_APP);

			// reset on both channels is not allowed
			if (syncMode[SUB] == SYNC_RESET && syncMode[PUB] == SYNC_RESET)
				throw new VRDException(Errors.E_DUPLICATE_FILTER_RESET, RuleUtil.getNodeLocation(attrEl),
					attrEl.getNodeName(), attrName);

			// Sensitivity comes from the schema cache rather than the filter element, and
			// toV1FilterXML emits it.
			isSensitive = SchemaCache.isAttributeSensitive(attrName);
		}

		public String getName() {
			return attrName;
		}

		public int getSyncMode(int pubsub) {
			return syncMode[pubsub];
		}

		public int getMergeAuthority() {
			return mergeAuthority;
		}

		public boolean isMergeSource(int pubsub) {
			return mergeSource[pubsub];
		}

		/**
		 * On the publisher, this is true when publisher-optimize-modify is on or namingOnly is
		 * passed, and the mode is not notify; on the subscriber, only the not-notify test applies.
		 * Example: publisher with the flag false and namingOnly false gives false.
		 */
		public boolean getOptimizeModify(int pubsub, boolean namingOnly) {
			if (pubsub == PUB)
				return (pubOptimizeModify || namingOnly)
					&& (syncMode[pubsub] != SYNC_NOTIFY);

			return syncMode[pubsub] != SYNC_NOTIFY;
		}

		public boolean getIsSensitive() {
			return isSensitive;
		}
	}

	/**
	 * Groups the reset attribute names that filterNotifyAttrs collects for one association,
	 * together with the class, event name and entry of the first event seen for it.
	 */
	public static class ResetItem {
		private ArrayList attrNames = new ArrayList();
		private String className;
		private String opName;
		private String association;
		private Entry entry;

		/**
		 * Returns without recording anything when the event has no association, its entry cannot
		 * be resolved, or it is neither an add nor a modify.
		 */
		private static void addResetItem(List resetItems, String attrName,
				Element op, int isSrc)
		{
			String opName = op.getNodeName();
			String association = XdsUtil.getAssociationValue(op);

			if (association == null || association.length() == 0)
				return;

			Entry entry;

			// SUB reads the source entry and PUB the destination entry; a VRDException is treated
			// the same as no entry.
			try {
				// we can get here for either isSrc value
				entry = isSrc == SUB ? XdsUtil.getSrcEntry(op)
										: XdsUtil.getDestEntry(op);
			}
			catch (VRDException vre) {
				entry = null;
			}

			if (entry == null)
				return;

			// only add and modify events are reset
			if (!opName.equals("add")
					&& !opName.equals("modify"))
				return;

			ResetItem item = null;

			// This is a linear scan by association string; if several items match, the last one
			// wins.
			for (int i = 0; i < resetItems.size(); i++) {
				ResetItem r = (ResetItem)resetItems.get(i);

				if (r.association.equals(association))
					item = r;
			}

			// A new item keeps the class name, operation name and entry of this event.
			if (item == null) {
				item = new ResetItem(
						op.getAttributeNS(null, "class-name"),
						opName, association, entry);
				resetItems.add(item);
				item.attrNames.add(attrName);
			}
			else {
				if (!item.attrNames.contains(attrName))
					item.attrNames.add(attrName);

				// An add replaces the stored operation name, so an item seen as both modify and
				// add ends up as add.
				if (opName.equals("add"))
					item.opName = op.getNodeName();
			}
		}

		private ResetItem(String className, String opName, String association,
				Entry entry) {
			this.className = className;
			this.opName = opName;
			this.association = association;
			this.entry = entry;
		}

		/**
		 * Returns a new array in insertion order, in which names appear once each.
		 */
		public String[] getAttrNames() {
			return (String[])attrNames.toArray(new String[attrNames.size()]);
		}

		public String getClassName() {
			return className;
		}

		public String getOpName() {
			return opName;
		}

		public String getAssociation() {
			return association;
		}

		public Entry getEntry() {
			return entry;
		}
	}

	/**
	 * Removes child operations of p that the trustee may not browse, and attribute elements it may
	 * not read, checking through a duplicate of c so the caller's context is not moved. Deletes
	 * pass through, and a JCException on one operation drops it unless the error is retryable, in
	 * which case it propagates.
	 */
	public static void filterByTrusteeRights(JCContext c, String trustee,
			Node p, EngineTrace tracer)
		throws VRDException
	{
		JCContext cloned = null;

		try {
			cloned = c.duplicate();

			// The next sibling is saved before the current node may be removed, so the walk
			// continues past removals.
			for (Node ch = p.getFirstChild(); ch != null;) {
				Node savedSibling = ch;
				ch = ch.getNextSibling();

				if (!(savedSibling instanceof Element))
					continue;

				Element op = (Element)savedSibling;

				// deletes are not filtered
				if (op.getNodeName().equals("delete"))
					continue;

				Entry entry = XdsUtil.getSrcEntry(op);

				// Operations without a resolvable source entry are left untouched.
				if (entry == null)
					continue;

				try {
					entry.goTo(cloned);

					// check browse access to entry
					long rights = cloned.getEffectivePrivileges(trustee,
						"[Entry Rights]");

					// supervisor right
					if ((rights & 0x10L) != 0)
						continue;

					// browse right
					if ((rights & 1L) == 0) {
						if (tracer.getLevel() > 0)
							tracer.trace("rct_nodrt",
								RuleConstants.messageSource, entry.getDN());

						p.removeChild(op);
						continue;
					}

					boolean goodAttrs = false;
					Element[] attrs = XdsUtil.getElementsByTagNameWithAttrNS(op, "*",
						"*", null, "attr-name");

					for (int i = 0; i < attrs.length; i++) {
						String attrName = attrs[i].getAttributeNS(null,
							"attr-name");

						// Attributes with the [Entry]. prefix are not checked and do not count as
						// readable, so a modify carrying only those is removed below.
						if (StringUtil.startsWithIgnoreCase(attrName,
								"[Entry]."))
							continue;

						if (!canReadAttr(cloned, trustee, attrName)) {
							if (tracer.getLevel() > 0)
								tracer.trace("rct_nodrt",
									RuleConstants.messageSource,
									entry.getDN() + '#' + attrName);

							attrs[i].getParentNode().removeChild(attrs[i]);
						}
						else
							goodAttrs = true;
					}

					// A modify with no readable attribute left is removed; other operations stay
					// even when stripped.
					if (!goodAttrs && op.getNodeName().equals("modify"))
						p.removeChild(op);
				}
				catch (JCException jce) {
					VRDException vrde = new VRDException(jce);

					// A retryable error aborts the whole pass, while any other error drops only
					// this operation.
					if (vrde.isRetry())
						throw vrde;

					p.removeChild(op);
				}
			}
		}
		catch (JCException jce) {
			// A JCException from outside the per-operation try, such as from duplicate, is wrapped
			// here.
			throw new VRDException(jce);
		}
		finally {
			// The duplicate is freed even when an exception escapes; it is null only when
			// duplicate itself failed.
			if (cloned != null)
				cloned.free();
		}
	}

	/**
	 * A DSErr from the rights check counts as no read right, so the caller removes the attribute.
	 */
	private static boolean canReadAttr(JCContext c, String trustee,
			String attr) {
		try {
			// read right on the attribute
			return MiscDS.hasRights(c, trustee, attr, 2L);
		}
		catch (DSErr dse) {
			return false;
		}
	}
}
