package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.SPMAgent;
import com.novell.nds.dirxml.engine.background.Scheduler;
import com.novell.nds.dirxml.engine.background.Task;
import com.novell.nds.dirxml.engine.event.DSEAttributeValue;
import com.novell.nds.dirxml.engine.event.DSEAttributeValueFactory;
import com.novell.nds.dirxml.engine.event.DSEAttributeValueXml;
import com.novell.nds.dirxml.engine.event.DSECaseExactString;
import com.novell.nds.dirxml.engine.event.DSEStream;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.dom.DOMUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import novell.jclient.JCAttributeDef;
import novell.jclient.JCCEstringValue;
import novell.jclient.JCClassDef;
import novell.jclient.JCClassnameValue;
import novell.jclient.JCContext;
import novell.jclient.JCCounterValue;
import novell.jclient.JCEntryData;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCEntryIterator;
import novell.jclient.JCException;
import novell.jclient.JCPathValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCSearchExp;
import novell.jclient.JCSearchFilter;
import novell.jclient.JCSearchSubExp;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads objects from NDS. Objects are serialized in the XDS DTD.
 */
public class NDSReader 
{

	/** 
	 * A symbolic value for maxResultCount.
	 */
	static public final int USE_RESULT_COUNT = -1;

	/**
	 * A value for maxResultCount that does not limit the result count.
	 */
	static public final int UNLIMITED_RESULT_COUNT = Integer.MAX_VALUE;

	/**
	 * An attribute type in attributeTypes indicating the default
	 * interpretation of the value.
	 */
	static public final int TYPE_DEFAULT = 0;

	/**
	 * An attribute type in attributeTypes indicating that the value
	 * should be interpreted as XML.
	 */
	static public final int TYPE_XML = 1;
	private static LocalizedMessageSource messageSource =
		new LocalizedMessageSource(
			"com.novell.nds.dirxml.engine.NDSReader");		

	private static final String TASK_RUN_MSG = "nr_taskmsg";
	private static final String DELETE_RESULT_MSG = "nr_remexp";
	static void init()
	{
	}

	/**
	 * cache of search result states.
	 * Key is the token of search (instance of Token)
	 * Value is search state (instance of SearchState)
	 */
	private static Map stateCache = new HashMap();

	/**
	 *  task that performs timeout of unclaimed search result states
	 */
	private static Task task = null;

	/**
	 * The default lifetime of a search state used for timeout.
	 * The expiration is renewed whenever the state is stored.
	 */
	private static final long DEFAULT_STATE_LIFETIME = 30*60*1000;

	
	static void cleanup()
	{
		// Runs under the cache lock so that no put or get runs while the cache is being cleared.
		// Any token still held by a caller fails with 9183 afterwards.
		synchronized (stateCache) {
			if (task != null) {
				Scheduler.cancel(task);
				task = null;
			}
			Iterator it = stateCache.values().iterator();
			while (it.hasNext()) {
				SearchState state = (SearchState)it.next();
				state.cleanup();
			}
			stateCache.clear();
		}
	}

	/**
	 * Reads objects from NDS and appends them to the 'currentState' element.
	 * This implementation reads objects using the simple interface, using
	 * the parameters to create a search filter. It may read content objects or
	 * containers, depending on the value of the "scope" parameter.
	 *
	 * @param context The context to use.
	 * @param dn The DN of the container containing the objects to be read.
	 * @param filterAttributes An array whose entries specify filtering
	 *	expressions. Expressions whose operation is 17 are ORed together,
	 *	all other expressions are ANDed together, and the two groups are
	 *	then ANDed.
	 * @param readAttributes An array of attribute names indicating which
	 * attributes should appear in the result. If null, all
	 * attributes are read. If this array is empty or contains only "",
	 * only the association attributes are read.
	 * @param scope An integer indicating the scope of the search. This
	 * value may be <code>BaseObject</code>,
	 * <code>SingleLevel</code>, or
	 * <code>WholeSubtree</code>.
	 * @param currentState The element to which are appended all the objects
	 * read.
	 * @param opData Data about the operation that caused this read (used
	 * to track back the results to the originating operation), or
	 * <code>null</code>.
	 * @param attributeTypes A map that associates attribute names with
	 * types (TYPE_DEFAULT or TYPE_XML). May be
	 * <code>null</code>.
	 * @param driver The current driver, or <code>null</code> if there is not
	 * an active driver.  Can be used to enforce security rules.
	 * @param maxResultCount the maximum number of results to return. The calling code
	 * may pass one of the symbolic constants USE_RESULT_COUNT, UNLIMITED_RESULT_COUNT.
	 *
	 * @return An object instance representing the search state.
	 *
	 * @exception VRDException Thrown with descriptive text if an error occurs.
	 */
	public static Object readObjects(
		JCContext context,
		String dn,
		JCValue[] filterAttributes,
		String[] readAttributes,
		int scope,
		Node currentState,
		OperationData opData,
		Map attributeTypes,
		Driver driver,
		int maxResultCount
		) throws VRDException
	{
		try {
			// The single-element array is an out-parameter, filled in by createSimpleFilter.
			boolean[] readAllAssociations = new boolean[1];
			JCSearchFilter searchFilter =
				createSimpleFilter(
					filterAttributes,
					readAttributes,
					scope,
					readAllAssociations);
			return readObjects(
				context,
				dn,
				searchFilter,
				currentState,
				opData,
				attributeTypes,
				driver,
				maxResultCount,
				readAllAssociations[0]);
		} catch (JCException e) {
			throw new VRDException(e);
		}
	}

	/**
	 * Reads objects from NDS and appends them to the 'currentState' element.
	 *
	 * @param dn The DN of the container containing objects to be read.
	 * @param searchFilter A filter configured to perform the appropriate read.
	 * @param currentState The element to which are appended all the objects
	 * read.
	 * @param opData Data about the operation that caused this read (used
	 * to track back the results to the originating operation), or
	 * <code>null</code>.
	 * @param attributeTypes A map that associates attribute names with
	 * types (TYPE_DEFAULT or TYPE_XML). May be
	 * <code>null</code>.
	 * @param driver The current driver, or <code>null</code> if there is not
	 * an active driver.  Can be used to enforce security rules.
	 * @param maxResultCount the maximum number of results to return. The calling code
	 * may pass one of the symbolic constants USE_RESULT_COUNT, UNLIMITED_RESULT_COUNT.
	 * @param readAllAssociations If true, read all DirXML-Assocations attributes.
	 *	If false, read only those for the current driver.
	 *
	 * @return An object instance representing the search state.
	 *
	 * @exception VRDException Thrown with descriptive text if an error occurs.
	 */
	public static Object readObjects(
		JCContext context,
		String dn,
		JCSearchFilter searchFilter,
		Node currentState,
		OperationData opData,
		Map attributeTypes,
		Driver driver,
		int maxResultCount,
		boolean readAllAssociations
		) throws VRDException
	{
		Entry starting = null;
		// A null or empty dn leaves starting null, so the search begins wherever the supplied
		// context is already positioned.
		if (dn != null && dn.length() != 0)
		{
			starting = new Entry(dn);
		}
		return readObjects(
			context,
			starting,
			searchFilter,
			currentState,
			opData,
			attributeTypes,
			driver,
			maxResultCount,
			readAllAssociations);
	}

	/**
	 * Reads objects from NDS and appends them to the 'currentState' element.
	 * This implementation reads objects using the simple
	 * interface, using the parameters to create a search filter. It may read
	 * content objects or containers, depending on the value of the "scope"
	 * parameter.
	 *
	 * @param context The context to use.
	 * @param starting The entry with the objects to be read.
	 * @param filterAttributes An array whose entries specify filtering
	 *	expressions. Expressions whose operation is 17 are ORed together,
	 *	all other expressions are ANDed together, and the two groups are
	 *	then ANDed.
	 * @param readAttributes An array of attribute names indicating which
	 * attributes should appear in the result. If null, all
	 * attributes are read. If this array is empty or contains only "",
	 * only the association attributes are read.
	 * @param scope An integer indicating the scope of the search. This
	 * value may be <code>BaseObject</code>,
	 * <code>SingleLevel</code>, or
	 * <code>WholeSubtree</code>.
	 * @param currentState The element to which are appended all the objects
	 * read.
	 * @param opData Data about the operation that caused this read (used
	 * to track back the results to the originating operation), or
	 * <code>null</code>.
	 * @param attributeTypes A map that associates attribute names with
	 * types (TYPE_DEFAULT or TYPE_XML). May be
	 * <code>null</code>.
	 * @param driver The current driver, or <code>null</code> if there is not
	 * an active driver.  Can be used to enforce security rules.
	 * @param maxResultCount the maximum number of results to return. The calling code
	 * may pass one of the symbolic constants USE_RESULT_COUNT, UNLIMITED_RESULT_COUNT.
	 *
	 * @return An object instance representing the search state.
	 *
	 * @exception VRDException Thrown with descriptive text if an error occurs.
	 */
	public static Object readObjects(
		JCContext context,
		Entry starting,
		JCValue[] filterAttributes,
		String[] readAttributes,
		int scope,
		Node currentState,
		OperationData opData,
		Map attributeTypes,
		Driver driver,
		int maxResultCount
		) throws VRDException
	{
		try {
			boolean[] readAllAssociations = new boolean[1];
			JCSearchFilter searchFilter =
				createSimpleFilter(
					filterAttributes,
					readAttributes,
					scope,
					readAllAssociations);
			return readObjects(
				context,
				starting,
				searchFilter,
				currentState,
				opData,
				attributeTypes,
				driver,
				maxResultCount,
				readAllAssociations[0]);
		} catch (JCException e) {
			throw new VRDException(e);
		}
	}

	/**
	 * Reads objects from NDS and appends them to the 'currentState' element.
	 *
	 * @param starting The entry with the objects to be read.
	 * @param searchFilter A filter configured to perform the appropriate read.
	 * @param currentState The element to which are appended all the objects
	 * read.
	 * @param opData Data about the operation that caused this read (used
	 * to track back the results to the originating operation), or
	 * <code>null</code>.
	 * @param attributeTypes A map that associates attribute names with
	 * types (TYPE_DEFAULT or TYPE_XML). May be
	 * <code>null</code>.
	 * @param driver The current driver, or <code>null</code> if there is not
	 * an active driver.  Can be used to enforce security rules.
	 * @param maxResultCount the maximum number of results to return. The calling code
	 * may pass one of the symbolic constants USE_RESULT_COUNT, UNLIMITED_RESULT_COUNT.
	 * @param readAllAssociations If true, read all DirXML-Assocations attributes.
	 *	If false, read only those for the current driver.
	 *
	 * @return An object instance representing the search state.
	 *
	 * @exception VRDException Thrown with descriptive text if an error occurs.
	 */
	public static Object readObjects(
		JCContext context,
		Entry starting,
		JCSearchFilter searchFilter,
		Node currentState,
		OperationData opData,
		Map attributeTypes,
		Driver driver,
		int maxResultCount,
		boolean readAllAssociations
		) throws VRDException
	{
		// Values below 1, including USE_RESULT_COUNT (-1) and 0, become 1, so every call returns
		// at least one entry when one exists. UNLIMITED_RESULT_COUNT is Integer.MAX_VALUE, so the
		// page limit is never reached and search() runs until the iterator is exhausted.
		if (maxResultCount < 1)
			maxResultCount = 1;

		SearchState state = null;
		try {
			state =
				new SearchState(
					context,
					starting,
					attributeTypes,
					maxResultCount,
					readAllAssociations);

			// Scope 0: read the base entry only
			if (searchFilter.scope == 0) {
				// Scope 0 reads only the entry that tempContext is positioned on. No iterator is
				// created.
				JCEntryInfo entryInfo =
					JClient.getEntryInfo(
						state.tempContext,
						(int) searchFilter.entryFlags);

				// If readEntry fails, values stays null and addInstance emits an instance with
				// identity attributes and no attr elements.
				JCValue[] values = null;
				try {
					values =
						JClient.readEntry(
							state.tempContext,
							searchFilter.valueInfoType,
							searchFilter.rfilter);
				} catch (JCException jce) {
					// Entry found but no values read
				}

				addInstance(
					state.streamContext,
					entryInfo,
					values,
					currentState,
					opData,
					state.attributeTypes,
					driver,
					state.readAllAssociations);
				// A base-entry read finishes in one call, so the state is freed at once and the
				// caller gets a null token.
				state.cleanup();
				state = null;
			} else {
				// The iterator is stored on the state before searching, so cleanup() closes it on
				// every exit path.
				state.setEntryIterator(
					state.tempContext.createIterator(searchFilter));
				if (!search(state, currentState, opData, driver)) {
					state.cleanup();
					state = null;
				}
			}

			// The state and its contexts pass to the cache here. Setting state to null keeps the
			// finally block from freeing what the cache now owns.
			Token token = null;
			if (state != null) {
				state.updateExpiration();
				token = putState(state);
				state = null;
			}

			return token;
		} catch (JCException e) {
			// This error code on a base-entry read returns null, the same result as a finished
			// read. For any other scope it is rethrown.
			if (e.getErrorCode() == DSErr.ERR_NO_SUCH_ENTRY
				&& searchFilter.scope == 0) {
				return null;
			} else
				throw new VRDException(e);
		} finally {
			if (state != null)
				state.cleanup();
		}
	}

	/**
	 * Continues reading objects from NDS and appends them to the 'currentState' element.
	 *
	 * @param token An object that specifies state to use during continuation.
	 * @param currentState The element to which are appended all the objects
	 * read.
	 * @param opData Data about the operation that caused this read (used
	 * to track back the results to the originating operation), or
	 * <code>null</code>.
	 * @param driver The current driver, or <code>null</code> if there is not
	 * an active driver. Can be used to enforce security rules.
	 * @param cancel If true indicates that the operation is canceled.
	 *
	 * @return An object instance representing the search state or null if search is done.
	 *
	 * @exception VRDException Thrown with descriptive text if an error occurs.
	 */
	public static Object readObjects(
		Object token,
		Node currentState,
		OperationData opData,
		Driver driver,
		boolean cancel)
		throws VRDException
	{
		// The instanceof test also rejects null. An unknown, expired or already-claimed token
		// raises the same 9183 error.
		if (token == null || !(token instanceof Token)) {
			throw new VRDException(Errors.E_INVALID_QUERY_TOKEN);
		}
		SearchState state = getState((Token)token);
		// Clearing the token makes the method return null when the search has finished.
		token = null;
		if (state == null) {
			throw new VRDException(Errors.E_INVALID_QUERY_TOKEN);
		}
		
		if (cancel) {
			// getState() has already removed the state from the cache, so this is its only
			// remaining reference.
			state.cleanup();
			return null;
		}
		
		try {
			if (search(state, currentState, opData, driver)) {
				state.updateExpiration();
				token = putState(state);
				state = null;
			}
			return token;
		} finally {
			if (state != null)
				state.cleanup();
		}
	}

	private static boolean search(
		SearchState state,
		Node currentState,
		OperationData opData,
		Driver driver) throws VRDException
	{
		try {
			int count = 0;
			JCEntryData entryData = state.entryIterator.current();
			// The entry fetched by the last next() call is not added on this page. A continuation
			// starts again from current(), so that entry comes first on the next page.
			while (count < state.maxResultCount && entryData != null) {
				addInstance(
					state.streamContext,
					entryData.entryInfo,
					entryData.attributeValues,
					currentState,
					opData,
					state.attributeTypes,
					driver,
					state.readAllAssociations);
				entryData = state.entryIterator.next(0);
				++count;
			}
			// True means the page filled up, so more entries may remain, not that they do. With
			// maxResultCount 2 and exactly 2 matches, this returns true, a token is issued, and
			// the next continuation can add nothing and return null.
			return count >= state.maxResultCount;
		} catch (JCException e) {
			throw new VRDException(e);
		}
	}

	/**
	 * Creates a simple search filter.
	 *
	 * @param filterAttributes An array whose entries specify filtering
	 *	expressions. Expressions whose operation is 17 are ORed together,
	 *	all other expressions are ANDed together, and the two groups are
	 *	then ANDed.
	 * @param readAttributes An array of attribute names indicating which
	 * attributes should appear in the result. If null, all
	 * attributes are read. If this array is empty or contains only "",
	 * only the association attributes are read.
	 * @param scope An integer indicating the scope of the search. This
	 * value may be <code>BaseObject</code>,
	 * <code>SingleLevel</code>, or
	 * <code>WholeSubtree</code>.
	 * @param readAllAssociations This parameter is used to return information
	 *	indicating whether to read all DirXML-Assocations attributes.
	 *
	 * @return A simple search filter.
	 *
	 * @exception JCException Thrown if an error occurs while creating the
	 * filter.
	 */
	public static JCSearchFilter createSimpleFilter(
		JCValue[] filterAttributes,
		String[] readAttributes,
		int scope,
		boolean[] readAllAssociations)
		throws JCException
	{
		JCReadFilter rfilter = null;
		JCSearchExp expression = null;
		String[] origReadAttributes = readAttributes;

		// Association attributes are always read
		readAttributes = forceAssociationAttribute(readAttributes);
		// The flag is true only when forceAssociationAttribute returned the same array. That
		// happens for null (all attributes) or for a list that already names DirXML-Associations.
		// For {"CN"} the result is {"DirXML-Associations","CN"} and the flag is false, so only the
		// current driver's associations are read.
		readAllAssociations[0] = origReadAttributes == readAttributes;

		if (readAttributes == null || readAttributes.length == 0) {
			rfilter = JCReadFilter.allAttributes();
		} else {
			rfilter = new JCReadFilter(false, null, readAttributes);
		}

		// With no filter expressions, the search matches any Object Class through the "*"
		// wildcard.
		if (filterAttributes == null || filterAttributes.length == 0) {
			JCClassnameValue clsval =
				new JCClassnameValue(
					"Object Class",
					17,
					(long) 0,
					new JCTimestamp(),
					"*");
			expression = new JCSearchExp(clsval);
		} else {
			ArrayList attrExps = new ArrayList();
			ArrayList classExps = new ArrayList();
			// Operation 17 expressions go into the class group, which is joined with 1. All other
			// expressions go into the attribute group, which is joined with 2. A group with a
			// single expression is used directly rather than wrapped.
			for (int i = 0; i < filterAttributes.length; i++) {
				if (filterAttributes[i].operation == 17)
					classExps.add(new JCSearchExp(filterAttributes[i]));
				else
					attrExps.add(new JCSearchExp(filterAttributes[i]));
			}
			final int attr = 0;
			final int cls = 1;
			JCSearchExp[] exp = new JCSearchExp[2];
			exp[attr] = exp[cls] = null;

			JCSearchExp[] new_exp =
				(JCSearchExp[]) attrExps.toArray(
					new JCSearchExp[attrExps.size()]);
			JCSearchExp[] new_cls =
				(JCSearchExp[]) classExps.toArray(
					new JCSearchExp[classExps.size()]);

			if (new_exp.length == 1)
				exp[attr] = new_exp[0];
			else if (new_exp.length > 1)
				exp[attr] =
					new JCSearchExp(
						2,
						new JCSearchSubExp(new_exp));

			if (new_cls.length == 1)
				exp[cls] = new_cls[0];
			else if (new_cls.length > 1)
				exp[cls] =
					new JCSearchExp(
						1,
						new JCSearchSubExp(new_cls));

			// When only one group exists, it becomes the whole expression. Only when both exist
			// are they combined under 2.
			if (exp[attr] == null)
				expression = exp[cls];
			else if (exp[cls] == null)
				expression = exp[attr];
			else
				expression =
					new JCSearchExp(
						2,
						new JCSearchSubExp(exp));
		}

		return new JCSearchFilter(
			scope,
			6,
			1,
			-1,
			10246,
			3,
			rfilter,
			expression);
	}

	/**
	 * Appends one object instance to the 'currentState' element.
	 */
	protected static void addInstance(
		JCContext context,
		JCEntryInfo entryInfo,
		JCValue[] values,
		Node currentState,
		OperationData opData,
		Map attributeTypes,
		Driver driver,
		boolean readAllAssociations)
		throws VRDException
	{
		JCContext cx = null;
		try {
			Document doc = currentState.getOwnerDocument();
			Element instance = doc.createElementNS(null, "instance");

			// Entry information from entry info structure
			String entryDN =
				context.standardizeDN(
					entryInfo.getEntryDN().toString(),
					null);
			long entryID = entryInfo.getEntryID();
			long counterTotal = 0;
			String[] dnForms = XdsUtil.getDNForms(entryDN);

			instance.setAttributeNS(null, "src-dn", dnForms[0]);
			instance.setAttributeNS(null, "qualified-src-dn", dnForms[1]);
			instance.setAttributeNS(
				null,
				"class-name",
				getBaseClass(entryInfo));
			instance.setAttributeNS(
				null,
				"src-entry-id",
				String.valueOf(entryID));

			// Tracking data.
			if (opData != null && opData.getOperationID() != null) {
				instance.setAttributeNS(
					null,
					"event-id",
					opData.getOperationID());
			}
			if (opData != null && opData.getOpData() != null) {
				Element tmp =
					(Element) XdsUtil.cloneSubtree(doc, opData.getOpData());
				instance.appendChild(tmp);
				DOMUtil.addNamespaceDecls(tmp);
			}

			currentState.appendChild(instance);

			//The attribute values
			ConfigAbstraction registry =
				(ConfigAbstraction) ThreadGroupVars.get("registry");
			String driverDN = (String) ThreadGroupVars.get("vrDriverDN");
			long driverEntryID = (registry != null) ? registry.getDriverID() : -1;

			// Association volume DNs may also hold the relative form of
			// the driver DN, so the RDN is compared as well.
			String driverRDN = null;
			if (driverDN != null) {
				// The first character of driverDN is taken as the delimiter. The RDN is everything
				// after the second occurrence of it. For "\T\O\D" the index found is 2, giving
				// "O\D". With no second delimiter, indexOf returns -1 and the whole DN is used.
				int rdnIndex = driverDN.indexOf(driverDN.charAt(0), 1) + 1;
				driverRDN = driverDN.substring(rdnIndex);
			}

			if (values != null) {
				String lastAttributeName = null;
				Element attrvalElem = null;
				Element lastAssoc = null;

				for (int i = 0; i < values.length; ++i) {
					DSEAttributeValue attrVal = null;
					attrVal = DSEAttributeValueFactory.createValue(values[i]);
					String attrName = ((JCValue) attrVal).attributeName;

					// Sensitive data is only returned to a trusted driver
					if (Driver.isSensitiveData(attrName)
						&& (driver == null || !driver.isTrustedDriver())) {
						StatusLog.logWarning(
							Warnings.W_SENSITIVE_DATA_BLOCKED,
							attrName);
						continue;
					}
					if (attributeTypes != null) {
						Integer type =
							(Integer) attributeTypes.get(attrName);
						if (type != null
							&& type.intValue() == TYPE_XML
							&& attrVal instanceof DSEAttributeValueXml) {
							((DSEAttributeValueXml) attrVal).setInterpretAsXml(
								true);
						}
					}

					if (attrName.equals("DirXML-Associations")) {
						if (driverDN != null) {
							// Get associations only for current driver
							JCPathValue assoc = (JCPathValue) attrVal;

							// If path volume is for our driver, in full or relative form
							if (assoc
								.getVolumeDN()
								.equalsIgnoreCase(driverDN)
								|| assoc.getVolumeDN().equalsIgnoreCase(driverRDN))
							{
								Element associationElem =
									NdsDtd.createAssociationElement(
										doc,
										assoc.getVolumePath(),
										assoc.getNameSpace());
								// Matching associations go to the front of the instance, ahead of
								// the cloned opData and all attr elements. lastAssoc keeps them in
								// read order, so associations A then B give [A, B, opData,
								// attr...].
								if (lastAssoc == null) {
									instance.insertBefore(
										associationElem,
										instance.getFirstChild());
								} else {
									instance.insertBefore(
										associationElem,
										lastAssoc.getNextSibling());
								}
								lastAssoc = associationElem;
							}
						}
						// Without readAllAssociations, association values never appear as attr
						// values. With it, every association, including other drivers', is emitted
						// as well. When driverDN is null, no association elements are made at all.
						if (!readAllAssociations)
							continue;
					}

					// The stream is read before its attr element is created. A value discarded on
					// -602 therefore leaves no empty attr element behind.
					if (attrVal instanceof DSEStream) {
						// Start to read stream early on for possibility to discard values (because of error).
						try {
							((DSEStream) attrVal).readValue(context, entryDN);
						} catch (JCException jce) {
							if (jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE) {
								continue; // (discard values)
							} else {
								throw jce;
							}
						}
					}

					// SPM-related code:
					if (
						attrName.equals(
							"nspmDistributionPassword")
							&& driverEntryID != -1) {
						try {
							SPMAgent.SPMPassword pass =
								SPMAgent.getSPMDistPassword(
									"Agent Dirxml",
									driverEntryID,
									entryID,
									0L);
							JCValue nativeAttribute = (JCValue) attrVal;
							JCCEstringValue nativeValue =
								new JCCEstringValue(
									"nspmDistributionPassword",
									nativeAttribute.operation,
									nativeAttribute.flags,
									nativeAttribute.timestamp,
									pass.getValue());
							attrVal = new DSECaseExactString(nativeValue);
						} catch (Throwable t) {
							continue; // Skip if error
						}
					}
					// The same replacement applies here, but only when a driver DN is set. Any
					// failure again drops the value.
					if (attrName.equals("SAS:Login Configuration")
						&& driverDN != null) {
						try {
							SPMAgent.SimplePassword pass =
								SPMAgent.getSimplePassword(entryID);
							JCValue nativeAttribute = (JCValue) attrVal;
							JCCEstringValue nativeValue =
								new JCCEstringValue(
									"SAS:Login Configuration",
									nativeAttribute.operation,
									nativeAttribute.flags,
									nativeAttribute.timestamp,
									pass.getValue());
							attrVal = new DSECaseExactString(nativeValue);
						} catch (Throwable t) {
							continue; // Skip if error
						}
					}

					// Consecutive values with the same name share one attr element. The same
					// attribute appearing again after a different one starts a new attr element.
					// The counter total restarts with each new element.
					if (attrvalElem == null
						|| !((JCValue) attrVal).attributeName.equals(
							lastAttributeName)) {
						attrvalElem =
							doc.createElementNS(null, "attr");
						attrvalElem.setAttributeNS(
							null,
							"attr-name",
							((JCValue) attrVal).attributeName);
						instance.appendChild(attrvalElem);
						lastAttributeName = ((JCValue) attrVal).attributeName;
						counterTotal = 0;
					}

					if (Driver.isSensitiveData(attrName))
						attrVal.encrypt(driver.getOutKey());

					// Counter values under one attr element collapse into a single value holding
					// their sum. The first one is written by toXML, and later ones overwrite its
					// text. For example, counters 3 and 4 give one value of "7".
					if (attrVal instanceof JCCounterValue) {
						Element counterValueElement =
							(Element) attrvalElem.getLastChild();
						counterTotal += ((JCCounterValue) attrVal).getCounter();
						if (counterValueElement != null) {
							XdsUtil.setNodeText(
								counterValueElement,
								String.valueOf(counterTotal));
						} else {
							attrVal.toXML(attrvalElem);
						}
					} else {
						attrVal.toXML(attrvalElem);
					}

					// The last child is always the value just written or updated, so timestamp and
					// naming attributes land on it.
					Element valueElement =
						(Element) attrvalElem.getLastChild();
					if (((JCValue) attrVal).timestamp != null) {
						// The format is whole seconds, then "#", then the event number.
						// 1,000,000,123 ms with event 5 gives "1000000#5", because the millisecond
						// remainder is truncated.
						valueElement.setAttributeNS(
							null,
							"timestamp",
							new StringBuffer()
								.append(
									String.valueOf(
										((JCValue) attrVal)
											.timestamp
											.seconds
											.getTime()
											/ 1000))
								.append("#")
								.append(
									String.valueOf(
										((JCValue) attrVal)
											.timestamp
											.event))
								.toString());
					}
					// Flag bit 1 marks a naming value
					if ((((JCValue) attrVal).flags & 1L)
						!= 0) {
						valueElement.setAttributeNS(
							null,
							"naming",
							"true");
					}
				}
			}
		} catch (Exception e) {
			throw new VRDException(e);
		} finally {
			if (cx != null)
				cx.free();
		}
	} // addInstance()


	/**
	 * Make sure that DirXML-Associations is part of the attributes list.
	 */
	protected static String[] forceAssociationAttribute(String[] attributes)
	{
		if (attributes != null) {
			// Only the single-element list {""} is replaced outright. An empty array falls
			// through, and the loop below turns it into {"DirXML-Associations"}.
			if (attributes.length == 1 && attributes[0].equals("")) {
				// Just "".  Return just "DirXML-Associations"
				attributes = new String[] { "DirXML-Associations" };
			} else {
				int i = 0;
				for (i = 0; i < attributes.length; ++i) {
					if (attributes[i].equalsIgnoreCase(
						"DirXML-Associations"))
						break;
				}
				// The loop stops early on a case-insensitive match, so i equals the length only
				// when no entry names the association attribute.
				if (i == attributes.length) {
					// Didn't find "DirXML-Associations" specified.	Return it concatenated to list.
					String[] newAttributes =
						new String[attributes.length + 1];
					newAttributes[0] = "DirXML-Associations";
					System.arraycopy(
						attributes,
						0,
						newAttributes,
						1,
						attributes.length);
					attributes = newAttributes;
				}
			}
		}
		return attributes;
	} // forceAssociationAttribute

	/**
	 * Reads the NDS schema, converting information into XDS DTD format. The
	 * information is appended to the supplied "parent" element.
	 *
	 * @param context The context to use.
	 * @param parent The element to which the retrieved schema-def is appended.
	 *
	 * @exception VRDException Thrown with descriptive text if an error occurs.
	 */
	public static void readSchema(JCContext context, Node parent)
		throws VRDException
	{
		try {
			Document doc = parent.getOwnerDocument();
			Element schemaDefinitionElem = doc.createElementNS(null, "schema-def");
			schemaDefinitionElem.setAttributeNS(null, "hierarchical", "true");
			schemaDefinitionElem.setAttributeNS(null, "dn-format", "slash");
			JCClassDef[] classDefs = SchemaCache.getClassDefs();
			// Iterate over classDefs, add a class definition for each selected class
			for (int i = 0; i < classDefs.length; ++i) {
				long classFlags = classDefs[i].getCharacteristics();
                // Only classes with characteristic flag 2 get a class definition.
				if ((classFlags & 2L) != 0) {
					// class-def
					Element classDefinitionElem = doc.createElementNS(null, "class-def");
					schemaDefinitionElem.appendChild(classDefinitionElem);
					classDefinitionElem.setAttributeNS(null, "class-name", classDefs[i].getName());

					// Characteristic flag 1 marks a container class
					if ((classFlags & 1L) != 0) {
						classDefinitionElem.setAttributeNS(null, "container", "true");
					}


					// A set is used so that each attribute's naming check below is a single
					// lookup.
					String[] namingAttributes = classDefs[i].getNamingAttributes();
					HashSet namingSet = new HashSet();
					for (int namingi = 0; namingi < namingAttributes.length; ++namingi) {
						namingSet.add(namingAttributes[namingi]);
					}

					// For each attribute of the class, output an attribute definition
					String attributeLists[][] = new String[2][];
					attributeLists[0] = classDefs[i].getMandatoryAttributes();
					attributeLists[1] = classDefs[i].getOptionalAttributes();
					for(int j=0;j<attributeLists.length;++j){
						for(int k=0;k<attributeLists[j].length;++k) {
							JCAttributeDef attributeDef = SchemaCache.getAttributeDef(attributeLists[j][k]);
							long attrConstraints = attributeDef.getConstraints();

							// attr-def
							Element attributeDefinitionElem = doc.createElementNS(null, "attr-def");
							classDefinitionElem.appendChild(attributeDefinitionElem);
							attributeDefinitionElem.setAttributeNS(null, "attr-name", attributeDef.getName());
							// type
							String type = DSEAttributeValueFactory.getTypeName(attributeDef.getSyntax());
							if (type != "string") {
								attributeDefinitionElem.setAttributeNS(null, "type", type);
							}

							// If syntax is case exact string
							if (attributeDef.getSyntax() == 2) {
								attributeDefinitionElem.setAttributeNS(null, "case-sensitive", "true");
							}

							// attributeLists[0] holds the mandatory attributes, so only those are
							// marked required.
							if (j==0) { // If it's a mandatory attribute
								attributeDefinitionElem.setAttributeNS(null, "required", "true");
							}

							if (namingSet.contains(attributeDef.getName())) {
								attributeDefinitionElem.setAttributeNS(null, "naming", "true");
							}

							if ((attrConstraints & 1L) != 0) {
								attributeDefinitionElem.setAttributeNS(null, "multi-valued", "false");
							}
							if ((attrConstraints & 8L) != 0) {
								attributeDefinitionElem.setAttributeNS(null, "read-only", "true");
							}
						}
					}
				}
			}
			parent.appendChild(schemaDefinitionElem);
		} catch (Exception e) {
			throw new VRDException(e);
		}
	} // readSchema

	/**
	 * Any entry with flag 1 set is reported as "Alias", whatever its base class.
	 */
	public static String getBaseClass(JCEntryInfo entryInfo) throws JCEntryInfoEmptyFieldException
	{
		// Entry flag 1 marks an alias entry
		if ((entryInfo.getEntryFlags() & 1) != 0) {
			return "Alias";
		}
		return entryInfo.getBaseClass();
	}

	private static Token putState(SearchState state)
	{
		// The Token keeps only the hash and stamp, never a reference to the state. The contexts
		// stay in stateCache and can be reached only through the lookup.
		Token token = new Token(state);
		synchronized (stateCache) {
			stateCache.put(token, state);
			// The timeout task is created lazily and only once while the cache is non-empty. The
			// field is guarded by the stateCache lock.
			if (task == null) {
				task = new TimeoutTask();
				Scheduler.schedule(task, 30);
			}
		}
		return token;
	}

	private static SearchState getState(Token token)
	{
		SearchState state = null;
		synchronized (stateCache) {
			// Removing the state means only one caller can continue a given search at a time. A
			// continuation stores the state again under a new Token with the same hash and stamp,
			// and that Token equals the earlier one.
			state = (SearchState)stateCache.remove(token);
			// The timer is cancelled as soon as nothing is cached, and putState() schedules it
			// again on the next store.
			if (stateCache.size() == 0 && task != null) {
				Scheduler.cancel(task);
				task = null;
			}
		}
		return state;
	}

	private static class TimeoutTask extends Task
	{
		public void run()
		{
			EngineTrace.staticTracer.trace(
				4,
				TASK_RUN_MSG,
				messageSource);
			long now = System.currentTimeMillis();
			synchronized (stateCache) {
				Iterator it = stateCache.values().iterator();
				while (it.hasNext()) {
					SearchState state = (SearchState)it.next();
					// updateExpiration() runs on each store, so a state expires only after
					// DEFAULT_STATE_LIFETIME (30*60*1000 = 1,800,000 ms, 30 minutes) without being
					// stored again. It is removed from the map before being freed, so getState()
					// can never return a freed state.
					if (state.getExpiration() < now) {
						it.remove();
						EngineTrace.staticTracer.trace(
							4,
							DELETE_RESULT_MSG,
							messageSource,
							new Integer(state.hashCode()));
						state.cleanup();
						state = null;
					}
				}
				if (stateCache.size() == 0) {
					// The task cancels itself and clears the static field, so the next putState()
					// schedules a fresh one.
					Scheduler.cancel(this);
					NDSReader.task = null;
				}
			}
		}
		
		public String getTaskName()
		{
			return "Timeout for search states";
		}

	} // class TimeoutTask

	/**
	 * A Token is equal to another only when both the identity hash and the creation stamp match.
	 * Its hashCode uses only stateHash, which keeps it consistent with equals.
	 */
	private static class Token implements Serializable
	{
		int stateHash;
		long stamp;
		Token(SearchState state) {
			stateHash = state.hashCode();
			stamp = state.getStamp();
		}

		public int hashCode() {
			return stateHash;
		}

		public boolean equals(Object other) {
			return other instanceof Token &&
				stateHash == ((Token)other).stateHash &&
				stamp == ((Token)other).stamp;
		}
	} // class Token

	private static class SearchState
	{
		JCContext tempContext = null;
		JCContext streamContext = null;
		JCEntryIterator entryIterator = null;
		Map attributeTypes;
		int maxResultCount;
		boolean readAllAssociations;
		long lifetime = DEFAULT_STATE_LIFETIME;
		long expiration;
		/**
		 * The creation time becomes part of the Token's identity together with the hash.
		 */
		long stamp = System.currentTimeMillis();

		SearchState(
			JCContext context,
			Entry starting,
			Map attributeTypes,
			int maxResultCount,
			boolean readAllAssociations
			) throws JCException
		{
			this.attributeTypes = attributeTypes;
			this.maxResultCount = maxResultCount;
			this.readAllAssociations = readAllAssociations;
			// The caller's context is duplicated, so positioning and the base DN change here never
			// touch it. Both duplicates are freed in cleanup().
			tempContext = context.duplicate();
			if (starting != null)
				starting.goTo(tempContext);
			tempContext.setBaseDN(null, "10.\\+=*'");
			// streamContext is duplicated after positioning, so it shares tempContext's base. It
			// is the context used for stream reads, kept separate from tempContext, which carries
			// the iterator.
			streamContext = tempContext.duplicate();
			updateExpiration();
		}

		void setEntryIterator(JCEntryIterator entryIterator) {
			this.entryIterator = entryIterator;
		}

		void updateExpiration() {
			expiration = System.currentTimeMillis() + lifetime;
		}

		long getExpiration() {
			return expiration;
		}

		long getStamp() {
			return stamp;
		}

		/**
		 * Each release has its own try block, so one failure does not skip the others. The fields
		 * are nulled afterwards, which makes a repeated call a no-op.
		 */
		void cleanup() {
			try {
				if (entryIterator != null)
					entryIterator.close();
			} catch (Throwable t) {}
			try {
				if (tempContext != null)
					tempContext.free();
			} catch (Throwable t) {}
			try {
				if (streamContext != null)
					streamContext.free();
			} catch (Throwable t) {}
			tempContext = null;
			streamContext = null;
			entryIterator = null;
		}

	} // class SearchState

} // class NDSReader
