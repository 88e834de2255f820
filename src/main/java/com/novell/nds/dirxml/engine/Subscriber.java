/*
 * Runs the subscriber channel of a driver: event documents are filtered, passed through the event
 * transformation and split into one operation at a time, and each operation goes to an
 * OperationProcessor chosen by its element's expanded name. Those processors apply the matching,
 * create and placement rules or a merge, then call execute. execute applies the command and output
 * transformations, strips operation-data before the shim sees the document and restores it on the
 * reply, and logs the result. The constructor calls init, which must finish before any other call
 * because it builds the five RuleDynamicContext objects the rest of the class uses.
 * passwordSyncEventInfo is shared state that exists only while processEvents runs.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.SubscriptionShim;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.nds.dirxml.engine.controls.ControlValues;
import com.novell.nds.dirxml.engine.rules.Filter;
import com.novell.nds.dirxml.engine.rules.RuleDynamicContext;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import novell.jclient.JCException;
import novell.jclient.JCPathValue;
import novell.jclient.JCValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves as the XmlQueryProcessor that the shim calls back through query(XmlDocument), and as an
 * XdsQueryProcessor for rules through query(Document). Both paths end in queryProcessor.
 */
public class Subscriber extends Transformer implements XmlQueryProcessor,
	XdsQueryProcessor
{
	/**
	 * Set by the constructor and cleared in shutdown. execute and checkDriverId send their
	 * documents to it.
	 */
	protected SubscriptionShim shim = null;

	/**
	 * Created in init in query-only mode. It answers queries that reach this channel from the shim
	 * or from rules.
	 */
	protected XmlInputProcessor queryProcessor = null;
	/**
	 * Receives the reply of each processed event, command and work entry. While an output
	 * aggregator is set (processEventsWithReturn), replies are also gathered into that element.
	 */
	protected XmlOutputProcessor outputProcessor = null;
	/**
	 * Sends application-side queries from rules through execute without the command
	 * transformation, turning every failure into a status document.
	 */
	protected SubscriberAppQueryProcessor appQueryProcessor =
		new SubscriberAppQueryProcessor ();
	/**
	 * Command handlers installed in dynamicContext. Commands on the source side go to the
	 * publisher; commands on the destination side go to this channel's execute.
	 */
	protected XdsCommandProcessor srcCommandProcessor = new SrcCommandProcessor ();
	protected XdsCommandProcessor destCommandProcessor = new DestCommandProcessor ();
	/**
	 * The raw processors are used by the input and output transformation contexts. They reach the
	 * publisher or the shim without running those transformations again.
	 */
	protected RawNdsProcessor rawNdsProcessor = new RawNdsProcessor ();
	protected RawAppProcessor rawAppProcessor = new RawAppProcessor ();
	
	
	/**
	 * Message lookups fall back to Transformer.messageSource for keys not found here.
	 */
	protected static LocalizedMessageSource messageSource = new LocalizedMessageSource ("com.novell.nds.dirxml.engine.Subscriber", Transformer.messageSource);
	
	/**
	 * Built once in init. dynamicContext serves the normal rules. reverseDynamicContext passes the
	 * same processors with the two query handlers and the two command handlers swapped, and is
	 * used when the publisher handles merge, reset and migrate documents.
	 */
	protected RuleDynamicContext dynamicContext;
	/**
	 * The output context pairs rawNdsProcessor and rawAppProcessor in one order, and the input
	 * context pairs them in the opposite order.
	 */
	protected RuleDynamicContext rawOutputDynamicContext;
	protected RuleDynamicContext rawInputDynamicContext;
	protected RuleDynamicContext reverseDynamicContext;
	/**
	 * Has no handlers. It is used where rules must not call back into either side: init
	 * parameters, the shim's init reply, sensitive-attribute mapping and publisher commands from
	 * the command processors.
	 */
	protected RuleDynamicContext nullDynamicContext;
	
	/**
	 * Read from the ECVs. When true, AddProcessor writes an empty association with state value 2
	 * before any matching is tried.
	 */
	protected boolean usePendingAssoc = false;
	/**
	 * Read from the ECVs. When false, processEvents never creates passwordSyncEventInfo, so no
	 * password-sync status is tracked.
	 */
	protected  boolean doPasswordSyncStatus = true;
	/**
	 * Non-null only from the start of processEvents until its finally block. Every use outside
	 * processEvents is either null-checked or guarded by an OperationDataEntry that can only exist
	 * while this field is set.
	 */
	protected PasswordSyncEventInfo passwordSyncEventInfo = null;

	// Processor used for operations without a dedicated processor.
	protected OperationProcessor customOpProcessor = new CustomOpProcessor ();
	/**
	 * Kept in its own field so that Modify, GeneratedPassword and Sync can hand a converted add
	 * straight to the add path.
	 */
	protected OperationProcessor addProcessor = new AddProcessor ();
	/**
	 * processEvent searches this array in order and uses the first entry whose name equals the
	 * operation's expanded name. Any name with no match falls to customOpProcessor.
	 */
	protected OperationProcessor[] opProcessors = {
		new ModifyProcessor (),
		addProcessor,
		new SyncProcessor (),
		new RenameProcessor (),
		new DeleteProcessor (),
		new MoveProcessor (),
		new QueryProcessor (),
		new QueryExProcessor (),
		new GeneratedPasswordProcessor ()
	};
	
	
	
	
	/**
	 * Passes channel number 1 to the superclass, reads two ECV switches from the registry the
	 * superclass set up, and then runs init. The switches must be read before init, because init
	 * ends with shim.init and work can follow from there.
	 */
	public Subscriber (Driver driver, ConfigAbstraction _registry, SubscriptionShim _shim, EngineTrace _tracer) throws VRDException
	{
		super (driver, _registry, 1, _tracer);
		
		shim = _shim;
		
		ControlValues ecvs = registry.getECVs ();
		usePendingAssoc = ecvs.getUsePendingAssoc ();
		doPasswordSyncStatus = ecvs.getPasswordSyncStatus(); 
		
		init ();
	}
	
	
	
	/**
	 * Collects the attr-name of every allow-attr element in the schema cache's sensitive-attribute
	 * document, both as written and after the output mapper renames them. The union is stored in
	 * ThreadGroupVars both as a suppression map and as a String array. The trace level is forced
	 * to 0 unless it is at least 11, so the mapping run itself is not traced. The finally block
	 * restores the saved level even if mapping throws.
	 */
	protected void setTraceSuppression () throws VRDException {
		tracer.trace ("st_mapsattr", messageSource);
		int saveLevel = tracer.getLevel ();
		try {
			if (tracer.getLevel () < 11) {
				// Silence tracing while the sensitive attributes are mapped.
				tracer.setLevel (0);
			}
			
			// The output mapper is applied to a new document that holds the first child of this
			// one. sensitiveAttrsDoc itself is still read afterwards for the unmapped names.
			Document sensitiveAttrsDoc = SchemaCache.getSensitiveXML ();
			
			// Output mapper must be applied to remap attribute names.
			Document mappedSensitiveAttrsDoc = null;
			if (outputMapper != null) {
				mappedSensitiveAttrsDoc = DocumentFactory.newDocument ();
				
				mappedSensitiveAttrsDoc.appendChild (
					XdsUtil.cloneSubtree (
						mappedSensitiveAttrsDoc,
							sensitiveAttrsDoc.getFirstChild ()));
				
				mappedSensitiveAttrsDoc = outputMapper.applyRules (
					mappedSensitiveAttrsDoc,
					nullDynamicContext);
			}
			
			// A set keeps each name once. For example, if attribute A is mapped to B, the set
			// holds A and B. If the mapper leaves A unchanged, the set holds A only once.
			Set attrSet = new HashSet ();
			NodeList allowAttrsList =
				sensitiveAttrsDoc.getElementsByTagNameNS (null, "allow-attr");
			int i = 0;
			Element allowAttr;
			// Relies on NodeList.item returning null past the last index. The post-increment moves
			// i on to the next item.
			while ((allowAttr =
				(Element)allowAttrsList.item (i++)) != null) {
				attrSet.add (allowAttr.getAttributeNS (null, "attr-name"));
			}
			if (mappedSensitiveAttrsDoc != null) {
				allowAttrsList =
					mappedSensitiveAttrsDoc.getElementsByTagNameNS (
						null, "allow-attr");
				i = 0;
				while ((allowAttr =
					(Element)allowAttrsList.item (i++)) != null) {
					attrSet.add (allowAttr.getAttributeNS (null, "attr-name"));
				}
			}
			Map suppressionMap = NdsDtd.constructSuppressionMap (attrSet);
			ThreadGroupVars.put ("suppression-map", suppressionMap);
			
			// Copies the set into an array whose order follows HashSet iteration, so that order is
			// not defined.
			String[] attrNames = new String [attrSet.size ()];
			Iterator it = attrSet.iterator ();
			i = 0;
			while (it.hasNext ()) {
				attrNames [i++] = (String)it.next ();
			}
			
			ThreadGroupVars.put ("suppression-attr-set", attrNames);
		}
		finally {
			tracer.setLevel (saveLevel);
		}
	}	
		
	
	
	/**
	 * Order matters here. Driver rules load before the processors are created, channel rules load
	 * next, and the dynamic contexts are built before setTraceSuppression and before the output
	 * mapper runs on the init parameters, since both use nullDynamicContext. The shim is
	 * initialised last, and the driver's init state is set only after the reply passes every
	 * check.
	 */
	protected void init () throws VRDException
	{
		// Registers this object as the current thread's channel.
		ThreadVars.put ("channel", this);
		
		Entry subscriber = registry.getSubscriber ();
		Entry driver = registry.getDriver ();
		
		tracer.trace ("st_isubch", messageSource,
							  registry.getSubscriberDN (), driver.getDN ());

		registry.setDriverThreadID (driver.getEntryID (), false);

		// Set base context for NDSURLConnection.
		NDSURLConnection.setThreadBaseContext (context);
		
		loadDriverRules ();

		queryProcessor = new XmlInputProcessor (context, this.driver, tracer);
		queryProcessor.setDriverDN  (driver.getDN ());

		queryProcessor.setQueryOnly (true);

		outputProcessor = new XmlOutputProcessor (context, tracer);
		outputProcessor.setDriverDN (driver.getDN ());

		
		tracer.trace ("st_lrulp", messageSource);
		
		// With no subscriber entry in the registry, no channel rules are loaded here.
		if (subscriber != null) {
			loadChannelRules (subscriber, true);
		}

		dynamicContext =
			new RuleDynamicContext (
				this,
				appQueryProcessor,
				srcCommandProcessor,
				destCommandProcessor,
				context);
		
		rawOutputDynamicContext =
			new RuleDynamicContext (
				rawNdsProcessor,
				rawAppProcessor,
				rawNdsProcessor,
				rawAppProcessor,
				context);
			
		rawInputDynamicContext =
			new RuleDynamicContext (
				rawAppProcessor,
				rawNdsProcessor,
				rawAppProcessor,
				rawNdsProcessor,
				context);

		reverseDynamicContext =
			new RuleDynamicContext (
				appQueryProcessor,
				this,
				destCommandProcessor,
				srcCommandProcessor,
				context);

		// Null dynamic, no dynamic handlers.
		nullDynamicContext =
			new RuleDynamicContext (
				null,
				null,
				null,
				null,
				context);

		setTraceSuppression ();
		
		tracer.trace ("st_isubsh", messageSource);

		// The subscriber-options and subscriber-state parameters are mapped to application names
		// before the shim sees them.
		Document initParams =
			registry.getInitParams ("subscriber-options", "subscriber-state");

		if (outputMapper != null) {
			initParams = outputMapper.applyRules (initParams, nullDynamicContext);
		}

		XmlDocument initXDoc = new XmlDocument (initParams);
		tracer.trace (initXDoc);
		XmlDocument initReturn = shim.init (
			initXDoc);
		// The reply is checked to use the expected DOM implementation before any processing, so
		// later casts to NodeImpl-based types hold.
		XdsUtil.ensureDOMImpl (initReturn);
		if (tracer.getLevel () > 1) {
			tracer.trace ("st_isubret", messageSource);
			tracer.trace (initReturn);
		}

		// A null reply skips the input transformation and the state write, but it is still passed
		// to checkShimError.
		if (initReturn != null) {
			initReturn.setDocument (
				applyInputTransformation (
					initReturn.getDocumentNS (), nullDynamicContext));

			registry.writeDriverState (initReturn.getDocumentNS (), "output");
		}

		// A status error in the init return fails the driver activation.
		Driver.checkShimError (initReturn, true);

		// The init state is set to 2 only after both checks return without throwing.
		this.driver.checkProvidesSecureChannel (initReturn);

		this.driver.setInitState (2);
		// The outgoing key is handed over only when the driver is trusted and the shim implements
		// KeyAccepter.
		if (this.driver.isTrustedDriver () && shim instanceof KeyAccepter) {
			((KeyAccepter)shim).acceptKey (this.driver.getOutKey ());
		}
	}



	/**
	 * The in-band form of execute: it sets the retry delay on retry errors and installs no status
	 * aggregator.
	 */
	Document execute (Document doc, boolean applyCommandTransformation,
					  boolean applyInputOutputTransforms) throws VRDException
	{
		return execute (
			doc, applyCommandTransformation, applyInputOutputTransforms, false);
	}


	
	/**
	 * For each operation under the first input element, this records an OperationDataEntry under
	 * its event-id in operationMap and lets the password-sync tracker inspect the operation. It
	 * then detaches the operation-data child so the shim never receives it. The entry keeps the
	 * event-id as it was before any renaming, which is what restoreOperationData uses to undo the
	 * rename.
	 */
	protected void processOperationData (Document doc, HashMap operationMap)
	{
		boolean stripOperationData = false;

		Element inputElement =
			XdsUtil.getFirstElementByTagNameNS (doc, null, "input");
		if (inputElement != null) {
			Element[] operations =
				XdsUtil.getChildElementsByTagNameNS (inputElement, "*", "*");

			for (int i = 0; i < operations.length; i++) {
				// walk through operation
				Element thisOperation = operations[i];
				// check if 'op-data' is present
				String operationID = thisOperation.getAttributeNS (
					null,
					"event-id");
				
				Element operationElement =
					XdsUtil.getFirstChildElementByTagNameNS (
						thisOperation,
						null,
						"operation-data");

				OperationDataEntry opData =
					new OperationDataEntry (operationID, operationElement);
				// An operation that is a password-sync candidate moves the tracker's level from
				// unset (Integer.MAX_VALUE) to 0. A status the shim returns later can then raise
				// it.
				if (passwordSyncEventInfo != null) {
					// Inspect the operation for password sync
					passwordSyncEventInfo.checkCandidateOp(thisOperation, opData);
					if (opData.isPasswordSyncOp ()) {
						if (passwordSyncEventInfo.getStatusLevel () == Integer.MAX_VALUE) {
							// a PS op does not already have a status at this level
							// Set the password synced level increment now to
							// default for the operation.
							// If the shim returns a status then that will be
							// entered in the synced list when it is returned
							// by the driver.
							passwordSyncEventInfo.setStatusLevel(0);
						}
					}
				}
				// check for duplicate event-id, then: rename and refresh id
				if (operationMap.containsKey (operationID)) {
					operationID =
						new StringBuffer ()
							.append (operationID)
							.append("_opData")
							.append (i).toString ();
					thisOperation.setAttributeNS (null, "event-id", operationID);
				}

				operationMap.put (operationID, opData);

				// Detaching happens after the entry is stored, so the entry still refers to the
				// removed element.
				if (operationElement != null) {
					stripOperationData = true;
					operations [i].removeChild (operationElement);
				}
			}
		}
		if (stripOperationData) {
			tracer.trace ("st_strpop", messageSource);
		}
	}



	/**
	 * Matches each operation under the first output element to an OperationDataEntry by event-id.
	 * It puts the original event-id back, appends the operation-data kept by processOperationData
	 * with namespace declarations added, and passes status replies for password-sync operations to
	 * the tracker. Output operations whose event-id is not in the map are left untouched.
	 */
	protected void restoreOperationData (Document doc, HashMap operationMap)
	{
		boolean restoreOperationData = false;

		Element outputElement =
			XdsUtil.getFirstElementByTagNameNS (doc, null, "output");
		if (outputElement != null) {
			Element[] operations =
				XdsUtil.getChildElementsByTagNameNS (outputElement, "*", "*");

			for (int i = 0; i < operations.length; i++) {
				Element thisOperation = operations[i];
				String operationID = thisOperation.getAttributeNS (
					null,
					"event-id");
				OperationDataEntry operationData =
					(OperationDataEntry)operationMap.get (operationID);
				if (operationData != null) {
					// Rename event-id, if necessary.
					if (!operationID.equals(operationData.getEventID ())) {
						thisOperation.setAttributeNS (
							null,
							"event-id",
							operationData.getEventID ());
					}
					// Reappend operation-data element, if present.
					if (operationData.getOperationElement () != null) {
						restoreOperationData = true;
						Element tmp = (Element)XdsUtil.cloneSubtree (
							doc,
							operationData.getOperationElement ());
						// The operation-data element belongs to the request document, so a clone
						// owned by the reply document is appended instead.
						operations [i].appendChild (tmp);
						DOMUtil.addNamespaceDecls (tmp);
					}
					// Insert into status list for Password Sync
					if (passwordSyncEventInfo != null &&
						operationData.isPasswordSyncOp () &&
						(((NodeImpl)thisOperation).getExpandedName ()).
							equals (NdsDtd.EX_STATUS)) {
						passwordSyncEventInfo.addStatus (thisOperation);
					}
				}
			}
		}
		if (restoreOperationData) {
			tracer.trace ("st_rstrop", messageSource);
		}
	}



	/**
	 * Writes persistent-log events for every operation in the input document. It does nothing when
	 * the subscriber channel's log level is 3. The status level used for logging comes from the
	 * caller when it is non-zero; otherwise it is found in the output's status elements by
	 * event-id.
	 */
	protected void logSubscriberEvents (
		Document inputDoc,
		Document outputDoc,
		int result,
		int statusLevel)
	{
		Element inputElement =
			XdsUtil.getFirstElementByTagNameNS (inputDoc, null, "input");
		Element outputElement =
			XdsUtil.getFirstElementByTagNameNS (outputDoc, null, "output");

		HashMap statusMap = new HashMap ();
		int numberOfStatus = 0;

		LogSettings logSettings =
			PersistentLog.getChannelSettings (1);
		// Don't log events if the level is turned off.
		if (logSettings.getLevel () == 3) {
			return;
		}

		// When several statuses share an event-id, the one kept is the later one whose level is
		// higher, or any later one when the kept level is Integer.MAX_VALUE. For example, levels 2
		// then 3 keep the second; levels 3 then 2 keep the first.
		if (outputElement != null) {
			Element[] outputOperations =
				XdsUtil.getChildElementsByTagNameNS (
					outputElement, null, "status");
			numberOfStatus = outputOperations.length;
			
			for (int i = 0; i < outputOperations.length; i++) {
				// Walk through operation, step 1 is to put status
				// into a HashMap. If there are two status' for this
				// operation id they will be overwritten when a status
				// with a higher level is seen.
				Element thisStatus = outputOperations [i];
				String operationID =
					thisStatus.getAttributeNS (null, "event-id");
				
				// Statuses with no event-id are counted in numberOfStatus but are never put in the
				// map.
				if (operationID != null && operationID.length () != 0) {
					// Check if status already exists.
					Element tmpStatus = (Element)statusMap.get (operationID);
					if (tmpStatus == null) {
						// Put into hash map.
						statusMap.put (operationID, thisStatus);
					}
					else {
						int currentLevel =
							NdsDtd.getStatusLevel (tmpStatus);
						// If the levels are different then overwrite.
						if (NdsDtd.getStatusLevel (thisStatus) >
							currentLevel ||
							currentLevel == Integer.MAX_VALUE) {
							statusMap.remove (operationID);
							statusMap.put (operationID, thisStatus);
						}
					}
				}
			}
		}

		if (inputElement != null) {
			Element[] inputOperations =
				XdsUtil.getChildElementsByTagNameNS (inputElement, "*", "*");

			for (int i = 0; i < inputOperations.length; i++) {
				// walk through operation
				Element op = inputOperations[i];

				int eventID = Events.getEventIDFromOperation (op);

				// Check for a status level being passed in since
				// till now didn't know if the status was warning
				// error or retry.
				if (statusLevel == 0) {
					// See if an entry in the HashMap exists.

					// Get the event-id from the input doc.
					String operationID = op.getAttributeNS (null, "event-id");
					Element thisStatus = (Element)statusMap.get (operationID);
					if (thisStatus != null) {
						// Then parse out the LEVEL.
						statusLevel = NdsDtd.getStatusLevel (thisStatus);
					}
					else if (numberOfStatus == 1 &&
						inputOperations.length == 1) {
						// There is only one status in output doc,
						// so use it.
						statusLevel =
							NdsDtd.getStatusLevel (
								XdsUtil.getFirstChildElementByTagNameNS (
									outputElement, null, "status"));
					}
				}

				// Log operation.
				ArrayList events = Events.getOperationEvents (
					eventID,
					op,
					registry.getDriverDN (),
					1);
				PersistentLog.logEvents (
					events, Events.convertLevel (statusLevel), result);
			}
		}
	}



	/**
	 * Sends a document to the shim. When requested, the command transformation and the
	 * notify/reset filters run first, then the output transformation. Operation-data is stripped
	 * and restored around the shim call, the reply goes through the input transformation, the
	 * driver state is written, and the reply is checked for shim errors. Non-fatal, non-retry
	 * VRDExceptions and all other Throwables become a returned status document. Fatal errors kill
	 * the driver and retry errors set the retry delay (in-band only); both are rethrown.
	 */
	Document execute (
		Document doc, boolean applyCommandTransformation,
		boolean applyInputOutputTransforms, boolean outOfBand)
		throws VRDException {
		Document returnDoc = null;

		int result = 0;
		int statusLevel = 0;

		StatusAggregator statusAggregator = null;
		RuleDynamicListenerState listenerState = null;

		// For an out-of-band call, every dynamic context reports rule statuses to the aggregator
		// until the finally block restores the previous listeners. The collected statuses are then
		// added to the returned document.
		if (outOfBand) {
			statusAggregator = new StatusAggregator ();
			listenerState = new RuleDynamicListenerState (statusAggregator);
		}

		try {
			if (applyCommandTransformation) {
				if (commandTransformationRule != null) {
					tracer.trace ("tt_acxform", messageSource);
					doc = commandTransformationRule.applyRules (
						doc, dynamicContext);
					PersistentLog.logEvent (
						29,
						7,
						doc.getDocumentElement ());
				}
				else {
					tracer.trace ("tt_ncxform", messageSource);
					PersistentLog.logEvent (
						29,
						7,
						messageSource.getMessageString ("tt_ncxform"));
				}
				// The notify and reset filters run only when the command transformation is
				// requested, whether or not a command transformation rule exists.
				doc = applyNotifyAndResetFilters (doc, dynamicContext);
			}

			// Operation IDs are added before the output transformation and before operation-data
			// is stripped, because processOperationData keys everything by event-id.
			addOperationIDs (doc);
			
			if (applyInputOutputTransforms) {
				doc = applyOutputTransformation (doc, rawOutputDynamicContext);
			}

			XmlDocument xDoc = new XmlDocument (doc);
			if (tracer.getLevel () > 1) {
				tracer.trace ("st_subsmt", messageSource);
				tracer.trace (xDoc);
			}

			// The map lives only for this call, so nested execute calls made from rules keep their
			// own operation-data.
			HashMap operationMap = new HashMap ();
			// Parse op-data, strip it and keep copy for addback
			processOperationData (doc, operationMap);
			// The output counter is updated after operation-data is stripped. The cast requires
			// the document to be a com.novell.xml.dom.DocumentImpl.
			registry.getOpCounters ().getSubscriberCounter (OpCounters.CHANNEL_OUTPUT).updateCounts ((com.novell.xml.dom.DocumentImpl) doc);
			// This object is passed as the query processor, so any query the shim makes during
			// execution arrives in query(XmlDocument).
			XmlDocument returnXDoc = shim.execute (xDoc, this);
			XdsUtil.ensureDOMImpl (returnXDoc);
			// Reappend op-data to return document.
			if (returnXDoc != null) {
				// Restoration happens before tracing and before the input transformation, so both
				// see the original event-ids and operation-data.
				restoreOperationData (
					returnXDoc.getDocumentNS (), operationMap);
			}

			if (tracer.getLevel () > 1) {
				tracer.trace ("st_subxret", messageSource);
				tracer.trace (returnXDoc);
			}

			if (returnXDoc != null) {
				returnDoc = returnXDoc.getDocumentNS ();
				if (applyInputOutputTransforms) {
					returnDoc = applyInputTransformation (
						returnDoc, rawInputDynamicContext);
				}
				registry.writeDriverState (returnDoc, "output");
				Driver.checkShimError (returnDoc, false);
			}
			else {
				// When the shim returns nothing, a status document with level 0 and an empty
				// message is returned instead of null.
				returnDoc = NdsDtd.createStatusDocument (0, null, "");
			}
		}
		catch (VRDException e) {
			result = e.getErrorCode ();
			statusLevel = e.getSeverity ();
			
			returnDoc = NdsDtd.createStatusDocument (e, null);
			if (e.isFatal ()) {
				if (passwordSyncEventInfo != null) {
					// A fatal error adds its status unless the tracker's level already equals 4.
					if (passwordSyncEventInfo.getStatusLevel () != 4) {
						// Level has not been set higher. Set higher now.
						passwordSyncEventInfo.addStatus(e);
					}
				}
				tracer.trace ("st_subkill", messageSource);
				driver.killDriver ();
				throw (e);
			}
			else if (e.isRetry ()) {
				statusLevel = 1;
				// Out-of-band calls rethrow retry errors without setting the driver's retry delay
				// and without recording a password-sync status.
				if (!outOfBand) {
					driver.setDriverRetryDelay ();
					if (passwordSyncEventInfo != null) {
						if (passwordSyncEventInfo.getStatusLevel () != 1) {
							// Level has not been set higher. Set higher now.
							passwordSyncEventInfo.addStatus(e);
						}
					}
				}
				throw (e);
			}

		}
		catch (Throwable t) {
			// As a very last ditch effort, take all other possible errors.
			result = Errors.E_EXCEPTION_OCCURRED;
			statusLevel = 3;
			returnDoc = NdsDtd.createStatusDocument (t, null);
			if (passwordSyncEventInfo != null) {
				// Record the failure for any password sync events.
				passwordSyncEventInfo.addStatus(returnDoc);
			}
		}
		finally {
			// Runs on every path, including the rethrows, so fatal and retry failures are logged
			// with the status document built in the catch block.
			logSubscriberEvents (doc, returnDoc, result, statusLevel);

			// Listener restoration and attaching output are attempted together, and any failure
			// there is swallowed so the status document is still returned.
			if (outOfBand) {
				try {
					listenerState.restore ();
					statusAggregator.attachOutput (returnDoc);
				}
				catch (Throwable t) {
					// Ignore possible exception and return original document.
				}
			}
		}

		return returnDoc;
	}



	// Asks the shim to identify the application driver it belongs to.  If
	// the shim can't supply the identification, the driver object name is
	// used as the driver identity instead.
	void checkDriverId () throws VRDException
	{
		Element input = NdsDtd.createDoc ("input");
		Document doc = input.getOwnerDocument ();
		Element query = doc.createElementNS (null, "query");
		input.appendChild (query);
		query.setAttributeNS (null, "event-id", "query-driver-ident");
		query.setAttributeNS (null, "scope", "entry");

		Element searchClass = doc.createElementNS (null, "search-class");
		query.appendChild (searchClass);
		searchClass.setAttributeNS (
			null, "class-name", "__driver_identification_class__");

		Element readAttr = doc.createElementNS (null, "read-attr");
		query.appendChild (readAttr);

		try {
			XmlDocument xDoc = new XmlDocument (doc);
			if (tracer.getLevel () > 1) {
				tracer.trace ("st_subiqry", messageSource);
				tracer.trace (xDoc);
			}
			XmlDocument returnXDoc = shim.execute (xDoc, this);
			XdsUtil.ensureDOMImpl (returnXDoc);

			if (tracer.getLevel () > 1) {
				tracer.trace ("st_subxret", messageSource);
				tracer.trace (returnXDoc);
			}

			if (returnXDoc == null || returnXDoc.getDocumentNS () == null)
				return;

			Document returnDoc = returnXDoc.getDocumentNS ();
			registry.writeDriverState (returnDoc, "output");
			Driver.checkShimError (returnDoc, false);
			Element[] instances =
				XdsUtil.getElementsByTagNameWithAttrValueNS (
				  returnDoc, null, "instance", null,
				  "class-name", "__driver_identification_class__");
			// Zero or several identification instances both fall back to the object name.
			if (instances == null || instances.length != 1) {
				writeUnkownDriverId ();
			}
			else {
				Element driverId =
					XdsUtil.getFirstChildElementByTagNameWithAttrValueNS (
						instances[0], null, "attr", null, "attr-name",
						"driver-id");
				if (driverId == null) {
					writeUnkownDriverId ();
					return;
				}
				driverId =
					XdsUtil.getFirstChildElementByTagNameNS (
						driverId, null, "value");
				if (driverId == null) {
					writeUnkownDriverId ();
					return;
				}

				Element driverVersion =
					XdsUtil.getFirstChildElementByTagNameWithAttrValueNS (
						instances[0], null, "attr", null, "attr-name",
						"driver-version");
				if (driverVersion == null) {
					writeUnkownDriverId ();
					return;
				}
				driverVersion =
					XdsUtil.getFirstChildElementByTagNameNS (
						driverVersion, null, "value");
				
				if (driverVersion == null) {
					writeUnkownDriverId ();
					return;
				}

				// Save the old driver identity string and initialize the APP_DN
				// delimiters if there was none or if it changed from the old value.
				Element minActivationVersion =
					XdsUtil.getFirstChildElementByTagNameWithAttrValueNS (
						instances[0], null, "attr", null, "attr-name",
						"min-activation-version");
				// The previous identity is read before setDriverIdentity overwrites it. The
				// comparison below depends on that order.
				String oldIdString = registry.getDriverIdentityName ();

				String idString = XdsUtil.getNodeText (driverId);

				String versionString = 
					XdsUtil.getNodeText (driverVersion);

				registry.setDriverIdentity (idString, versionString);
				if (minActivationVersion != null) {
					minActivationVersion =
						XdsUtil.getFirstChildElementByTagNameNS (
							minActivationVersion, null, "value");
					if (minActivationVersion != null) {
						String value =
							XdsUtil.getNodeText (
								minActivationVersion);

						driver.writeDriverId (
							idString,
							Integer.parseInt (value));
					}
					else {
						driver.writeDriverId (idString, 0);
					}
				}
				else {
					driver.writeDriverId (idString, 0);
				}

				// Equivalent to: no previous identity, or a different one. The APP_DN delimiters
				// are left alone when the identity is unchanged.
				if (((oldIdString != null) &&
					!oldIdString.equals (idString)) ||
					oldIdString == null) {
					driver.initAppDNDelims ();
				}

				Element queryExSupport =
					XdsUtil.getFirstChildElementByTagNameWithAttrValueNS (
						instances[0], null, "attr", null, "attr-name",
						"query-ex-supported");

				if (queryExSupport != null) {
					queryExSupport =
						XdsUtil.getFirstChildElementByTagNameNS (
							queryExSupport, null, "value");
					
					if (queryExSupport != null) {
						String value =
							XdsUtil.getNodeText (queryExSupport);
								
						// Only the exact, case-sensitive text "true" enables query-ex; any other
						// value disables it. When the attribute or its value is absent, the
						// current setting is left unchanged.
						driver.setSupportsQueryEx (value.equals ("true"));
					}
				}
			}
		}
		catch (VRDException e) {
			throw e;
		}
		catch (Throwable t) {
			throw new VRDException (t);
		}
	}



	/**
	 * Writes the driver object name as the identity, with a minimum activation version of 0.
	 */
	private void writeUnkownDriverId () {
		// Use the object-name as the driver identity.
		driver.writeDriverId (
			registry.getDriverObjectName (), 0);
	}



	/**
	 * Bit 1 of the flags turns the command transformation on, and bit 2 turns the input/output
	 * transformations off. For example, flags 3 gives command transformation without input/output
	 * transformations, and flags 0 gives the reverse. A non-null reply goes to outputProcessor.
	 */
	void processWork (WorkManager.WorkEntry workEntry) throws VRDException
	{
		int flags = workEntry.getFlags ();
		Document doc = workEntry.getDocument ();
		
		boolean applyCommandTransformation = (flags & 1) != 0;
		boolean applyInputOutputTransforms = (flags & 2) == 0;

		Document returnDoc =
			execute (
				doc, applyCommandTransformation, applyInputOutputTransforms);
		if (returnDoc != null) {
			outputProcessor.process (returnDoc);
		}
	}



	/**
	 * Handles a query the shim makes while a document is executing. The query passes through the
	 * input transformation, is answered by queryProcessor, and the answer passes through the
	 * output transformation. Any Throwable becomes a status document, so the shim always receives
	 * a reply.
	 */
	public XmlDocument query (XmlDocument doc)
	{
		Document returnDoc = null;

		// Force direct processing on the raw input context while the
		// query is handled; the previous setting is restored afterwards.
		boolean saveForceDirect = rawInputDynamicContext.forceDirect;
		
		try {
			XdsUtil.ensureDOMImpl (doc);
			
			tracer.trace ("st_recvsubq", messageSource);
			tracer.trace (doc);

			rawInputDynamicContext.forceDirect = true;
			returnDoc = applyInputTransformation (
				doc.getDocumentNS (), rawInputDynamicContext);
			returnDoc = query (returnDoc);
			if (returnDoc != null) {
				returnDoc = applyOutputTransformation (
					returnDoc, rawOutputDynamicContext);
			}
		}
		catch (Throwable t) {
			returnDoc = NdsDtd.createStatusDocument (t, null);
		}
		finally {
			// Restored in finally so that a failing query cannot leave the input context forced to
			// direct processing.
			rawInputDynamicContext.forceDirect = saveForceDirect;
		}

		XmlDocument xmlReturnDoc = new XmlDocument (returnDoc);
		tracer.trace (xmlReturnDoc);

		return xmlReturnDoc;
	}



	/**
	 * Answers identity-vault queries from rules and from rawNdsProcessor with no transformation.
	 * Failures become status documents instead of exceptions.
	 */
	public Document query (Document doc)
	{
		Document returnDoc = null;
		
		try {
			returnDoc = queryProcessor.process (doc);
		}
		catch (Throwable t) {
			returnDoc = NdsDtd.createStatusDocument (t, null);
		}

		return returnDoc;
	}
	

	/**
	Process a document and return the collected output to the caller
	through an output aggregator.
	*/
	
		protected Document processEventsWithReturn (Document doc)
																																				throws VRDException
	{
		// The listener state installs outputProcessor as the status listener on all five contexts
		// before the aggregator is set. The finally block restores the listeners and clears the
		// aggregator, ignoring failures, so a thrown event does not leave output aggregating.
		RuleDynamicListenerState listenerState = null;		
		try {
			listenerState = new RuleDynamicListenerState (outputProcessor);

			// The returned document is the one holding this fresh output element, which collects
			// every reply and, through processEvent's error branch, each non-fatal error status.
			Element outputElement = NdsDtd.createDoc ("output");
			outputProcessor.setOutputAggregator (outputElement);

			processEvents (doc);

			return outputElement.getOwnerDocument ();
		}
		finally {
			try {
				if (listenerState != null) {
					listenerState.restore ();
				}
				outputProcessor.setOutputAggregator (null);
			}
			catch (Throwable t) { }
		}
	}
	
	
	
	
	/**
	 * Filters the event document and applies trustee-rights filtering to its input. It sets up
	 * password-sync tracking when enabled and runs the event transformation. It then feeds the
	 * operations to processEvent one by one, in a document whose input holds only the current
	 * operation. Fatal and retry exceptions from any operation stop the remaining ones and are
	 * rethrown as VRDException. The finally block always finishes the password-sync status and
	 * removes the shared log timestamp.
	 */
	protected void processEvents (Document doc) throws VRDException
	{
		// All events in this document share the same log timestamp.
		LogSettings.LogTimestamp logTS = LogSettings.getLogTimestamp ();
		ThreadVars.put ("logEventTS", logTS);
		doc =
			filter.filterDocument (doc, 0, 2, false);
		Element filterInput =
			XdsUtil.getFirstElementByTagNameNS (doc, null, "input");
		if (filterInput != null) {
			Filter.filterByTrusteeRights (
				context,
				registry.getDriverDN (),
				filterInput,
				tracer);
		}
		
		tracer.trace (doc);
		PersistentLog.logEvent (
			20,
			7,
			doc.getDocumentElement ());

		if (doPasswordSyncStatus) {
			// Reset the pwd sync events trackers.
			passwordSyncEventInfo =
				PasswordSyncEventInfo.getPasswordSyncEventInfo(doc, tracer);
		}

		try {
			if (eventTransformationRule != null) {
				tracer.trace ("tt_aexform", messageSource);
				doc = eventTransformationRule.applyRules (
					doc, dynamicContext);
				PersistentLog.logEvent (
					23,
					7,
					doc.getDocumentElement ());
			}
			else {
				tracer.trace ("tt_nexform", messageSource);
				PersistentLog.logEvent (
					23,
					7,
					messageSource.getMessageString ("tt_nexform"));
			}

			Element originalInput =
				XdsUtil.getFirstElementByTagNameNS (doc, null, "input");
			// An event transformation that removes the input element ends processing here; the
			// finally block still runs.
			if (originalInput == null) {
				return;
			}

			Element singleInput = doc.createElementNS (null, "input");
			// The original input is detached from the document. Appending each operation to
			// singleInput moves it out of originalInput (standard DOM behaviour), so the loop ends
			// once originalInput is empty.
			originalInput.getParentNode ().replaceChild (singleInput, originalInput);

			Element operation;
			boolean first = true;
			while ((operation = XdsUtil.getFirstChildElement (originalInput))
				!= null) {
				singleInput.appendChild (operation);

				// Operations after the first have their association re-read, since an earlier
				// operation in the same event may have changed it.
				if (!first) {
					operation = updateAssociation (operation);
				}

				if (operation != null) {
					processEvent (doc);
				}
				else {
					tracer.trace ("st_assnd", messageSource);
				}

				// Clears whatever processEvent left in the input element, including an add that
				// replaced the original operation, before the next operation is moved in.
				XdsUtil.removeAllChildren (singleInput);
				first = false;
			}
		}
		catch (Throwable t) {
			VRDException vrde;
			
			if (t instanceof VRDException) {
				vrde = (VRDException)t;
			}
			else {
				vrde = new VRDException (t);
			}

			// The Subscriber.processEvent () method handles the specific op
			// in a series but exceptions can continue till here. If no
			// status has been recorded yet, record this one now.
			if (passwordSyncEventInfo != null &&
				passwordSyncEventInfo.getStatusLevel () ==
				Integer.MAX_VALUE) {
				passwordSyncEventInfo.addStatus (vrde);
			}

			throw vrde;
		}
		finally {
			try {
				if (passwordSyncEventInfo != null) {
					passwordSyncEventInfo.finishPasswordSyncStatus (context, registry);
					passwordSyncEventInfo = null;
				}
			}
			finally {
				ThreadVars.remove ("logEventTS");
			}
		}
	}



	/**
	 * Re-reads this driver's associations on the operation's source entry. It returns null when
	 * any association has namespace 0, which makes processEvents skip the operation. With exactly
	 * one association, that value replaces the operation's association elements. With zero or
	 * several associations, when there is no source entry, or when the read fails, the operation
	 * is returned as it was.
	 */
	Element updateAssociation (Element operation)
	{
		try {
			Entry entry = XdsUtil.getSrcEntry (operation);
			if (entry == null) {
				return operation;
			}

			tracer.trace ("st_rrdass", messageSource);
			
			JCValue[] values = null;
			values = Association.getAssociations (
				context, registry.getDriverDN (), entry, null);
				
			if (values != null) {
				for (int i = 0; i < values.length; i++) {
					if (((JCPathValue)values[i]).getNameSpace () == 0) {
						return null;
					}
				}
				if (values.length == 1) {
					JCPathValue pathValue = (JCPathValue)values[0];
					Element assocElement =
						NdsDtd.createAssociationElement (
							operation.getOwnerDocument (),
							pathValue.getVolumePath (),
							pathValue.getNameSpace ());
					
					// The association elements are replaced, and the new one is inserted as the
					// first child of the operation.
					XdsUtil.removeChildElementsByTagNameNS (
						operation, null, "association");
					operation.insertBefore (
						assocElement, operation.getFirstChild ());
				}
			}
		}
		catch (VRDException vrde) {
			tracer.trace ("st_rrdafl", messageSource);
		}

		return operation;
	}



	/**
	 * Dispatches the single operation under the document's input element to its processor and
	 * sends the reply to outputProcessor. Fatal and retry errors propagate to processEvents. Other
	 * VRDExceptions are logged, recorded for password sync when needed and, while output is being
	 * aggregated, turned into a status document for that operation. The currentObject thread
	 * variable holds the operation's src-dn only for the duration of this call.
	 */
	void processEvent (Document doc) throws VRDException
	{
		OperationDataEntry localOpDataEntry = null;

		Element operationElement = null;
		try {
			Document returnDoc = null;
		
			Element inputElement =
				XdsUtil.getFirstElementByTagNameNS (doc, null, "input");

			operationElement = XdsUtil.getFirstChildElement (inputElement);
			String srcDN = operationElement.getAttributeNS (null, "src-dn");
			ExpandedQName opName =
				((NodeImpl)operationElement).getExpandedName ();
			ThreadVars.put ("currentObject", srcDN);
			tracer.trace ("st_subproc", messageSource,
							  opName.getLocalPart (), srcDN);
			OperationProcessor processor = customOpProcessor;
			for (int i = 0; i < opProcessors.length; i++) {
				if (opProcessors [i].getOpName ().equals (opName)) {
					processor = opProcessors [i];
					break;
				}
			}
			// Checks if the current operation should be tracked for password
			// synchronization.
			localOpDataEntry = processor.checkPasswordOp (operationElement);

			returnDoc = processor.process (operationElement);
			
			outputProcessor.process (returnDoc);

			// If the current op is a password Sync Op, add its status to the
			// synchronized list unless a status has already been recorded.
			if (localOpDataEntry != null && localOpDataEntry.isPasswordSyncOp () &&
				passwordSyncEventInfo.getStatusLevel () == Integer.MAX_VALUE) {
				passwordSyncEventInfo.addStatus(returnDoc);
			}
		}
		catch (VRDException vrde) {
			if (vrde.isFatal () || vrde.isRetry ()) {
				throw vrde;
			}
			else {
				StatusLog.log (vrde);

				// Same as above but status came from a general exception.
				if (localOpDataEntry != null && localOpDataEntry.isPasswordSyncOp () &&
					passwordSyncEventInfo.getStatusLevel () == Integer.MAX_VALUE) {
					passwordSyncEventInfo.addStatus(vrde);
				}

				if (outputProcessor.aggregatingOutput () &&
					operationElement != null) {
					outputProcessor.process (
						NdsDtd.createStatusDocument (
																vrde,
																new OperationData (operationElement)));
				}
			}
		}
		finally {
			ThreadVars.remove ("currentObject");
		}
	}



	// ObjectProcessors

	abstract class OperationProcessor
	{
		/**
		 * The expanded element name that processEvent matches against the incoming operation.
		 */
		private final ExpandedQName opName;
		
		
		
		
		protected OperationProcessor (ExpandedQName opName)
		{
			this.opName = opName;
		}
		
		
		
		
		ExpandedQName getOpName ()
		{
			return opName;
		}

		
		
		
		abstract Document process (Element opElement) throws VRDException;



		/**
		 * Returning null means the operation is not tracked for password synchronization.
		 */
		OperationDataEntry checkPasswordOp (Element opElement)
		{
			// This should be overridden by a PasswordSyncOperationProcessor
			return null;
		}
		
	}



	/**
		Operations that are tracked for password synchronization.
	*/
	
	abstract class PasswordSyncOperationProcessor extends OperationProcessor
	{
		protected PasswordSyncOperationProcessor (ExpandedQName opName)
		{
			super (opName);
		}





		/**
		Determines if the current operation is a candidate
		operation for password synchronization.
		*/
		OperationDataEntry checkPasswordOp (Element opElement)
		{
			// The entry has no event-id. The tracker decides through checkCandidateOp whether the
			// operation is a password-sync candidate. When tracking is off, null is returned.
			OperationDataEntry opDataEntry = null;
			if (passwordSyncEventInfo != null) {
				opDataEntry = new OperationDataEntry (null, opElement);
				// Check if the operation is a candidate for Password Synchronization
				passwordSyncEventInfo.checkCandidateOp (opElement, opDataEntry);
			}
			return opDataEntry;
		}
	}



	/**
		These need an association value; without one a retry status is returned.
	*/
	
	abstract class AssociatedOperationProcessor extends OperationProcessor
	{
		protected AssociatedOperationProcessor (ExpandedQName opName)
		{
			super (opName);
		}
		
		
		
		
		/**
		 * An unassociated operation gets a level-2 vetoed status and never reaches the shim.
		 * Otherwise the whole owning document is executed with every transformation.
		 */
		Document process (Element opElement) throws VRDException
		{
			if (XdsUtil.getAssociationValue (opElement).length () == 0) {
				return NdsDtd.createStatusDocument (
					2,
					null,
					Warnings.getMessage (Warnings.W_VETOED_ON_UNASSOCIATED_OBJECT));
			}
			
			return execute (opElement.getOwnerDocument (), true, true);
		}
	}




	/**
	Handles operations that have no dedicated processor.
	*/
	
	class CustomOpProcessor extends OperationProcessor
	{
		CustomOpProcessor ()
		{
			// The empty local name in the null namespace is a placeholder; this processor is used
			// only as the fallback, never through name matching.
			super (new ExpandedQName (NamespaceName.NULL_NAMESPACE, ""));
		}




		Document process (Element opElement) throws VRDException
		{
			tracer.trace ("st_subunkn", messageSource);
			
			return execute (opElement.getOwnerDocument (), true, true);
		}
	}

	
	
	
	class AddProcessor extends PasswordSyncOperationProcessor
	{
		AddProcessor ()
		{
			super (NdsDtd.EX_ADD);
		}




		/**
		 * An already associated add becomes a merge. Otherwise an optional pending association is
		 * written, then the matching rule runs. No match continues to the create and placement
		 * rules and then execute. Exactly one match is associated and merged. Several matches, or
		 * a match already associated to another entry, return an error status. Any rule that
		 * removes the add element vetoes it with a level-2 status.
		 */
		Document process (Element addElement) throws VRDException
		{
			// class-name is read before any rule runs, so both merges use the class of the
			// incoming add.
			String className = addElement.getAttributeNS (null, "class-name");

			Entry entry = XdsUtil.getSrcEntry (addElement);
			if (entry == null) {
				return NdsDtd.createStatusDocument (
					2,
					null,
					Warnings.getMessage (Warnings.W_VETOED_ON_MISSING_SRC_DN));
			}

			Document doc = addElement.getOwnerDocument ();
			
			String associationValue = XdsUtil.getAssociationValue (addElement);

			if (associationValue.length () != 0) {
				tracer.trace (
					"st_ardyass", messageSource, associationValue);
				return processMerge (
					entry,
					associationValue,
					className,
					new OperationData (addElement),
					null);
			}
			else {
				if (usePendingAssoc) {
					Association.addAssociation (
						context,
						registry.getDriverDN (),
						entry,
						"",
						2);
				}

				if (matchingRule != null) {
					tracer.trace ("tt_amrule", messageSource);

					// Per the DTD, these are added by the rule, so "clean" the input.
					XdsUtil.removeChildElementsByTagNameNS (
						addElement,
						null,
						"association");
					// The matching rule's output document replaces doc, so the create and
					// placement rules and execute all work on that document.
					doc = matchingRule.applyRules (doc, dynamicContext);
					PersistentLog.logEvent (
						28,
						7,
						doc.getDocumentElement ());
					addElement =
						XdsUtil.getFirstElementByTagNameNS (doc, null, "add");
					if (addElement == null) {
						return NdsDtd.createStatusDocument (
							2,
							null,
							Warnings.getMessage (Warnings.W_VETOED_BY_MATCHING_RULE));
					}

					Element[] associations =
						XdsUtil.getChildElementsByTagNameNS (
							addElement, null, "association");

					if (associations.length > 1) {
						return NdsDtd.createStatusDocument (
							3,
							new OperationData (addElement),
							Errors.getMessage (Errors.E_MULTIPLE_MATCHES_FOUND));
					}

					if (associations.length == 1) {
						associationValue =
							XdsUtil.getNodeText (associations [0]);

						// A non-null lookup means another entry already holds this association
						// value for the driver, so the match is rejected rather than shared.
						if (Association.lookupEntry (
							context,
							registry.getDriverDN (),
							associationValue)
							!= null) {
							return NdsDtd.createStatusDocument (
								3,
								new OperationData (addElement),
								Errors.getMessage (Errors.E_FOUND_ALREADY_ASSOCIATED_OBJECT));
						}

						tracer.trace (
							"tt_mchfnd", messageSource, associationValue);

						// The matched value is stored with association state 1 before the merge,
						// and the add document itself is passed to processMerge as pre-fetched
						// state.
						Association.addAssociation (
							context,
							registry.getDriverDN (),
							entry,
							associationValue,
							1);
						
						// The matching rule may consume the operation data, so the
						// entitlement result for the match is written here.
						Entitlements.writeEntitlementResultsFromOperationData (
							new OperationData (addElement),
							0,
							messageSource.getMessage (
									"tt_mchfnd",
									new Object []
									{
										associationValue
									}));

						return processMerge (
							entry,
							associationValue,
							className,
							new OperationData (addElement),
							doc);
					}
					else {
						tracer.trace ("tt_nmchfnd", messageSource);
						PersistentLog.logEvent (
							28,
							6,
							messageSource.getMessageString ("tt_nmchfnd"));
					}
				}
				else {
					tracer.trace ("tt_nmrule", messageSource);
					PersistentLog.logEvent (
						28,
						7,
						messageSource.getMessageString ("tt_nmrule"));
				}
			}

			// Reached when no matching rule exists or no match was found.
			if (createRule != null) {
				tracer.trace ("tt_acrule", messageSource);
				doc = createRule.applyRules (doc, dynamicContext);
				PersistentLog.logEvent (
					25,
					7,
					doc.getDocumentElement ());
				if (XdsUtil.getFirstElementByTagNameNS (doc, null, "add") == null) {
					return NdsDtd.createStatusDocument (
						2,
						null,
						Warnings.getMessage (Warnings.W_VETOED_BY_CREATE_RULE));
				}
			}
			else {
				tracer.trace ("tt_ncrule", messageSource);
				PersistentLog.logEvent (
					25,
					7,
					messageSource.getMessageString ("tt_ncrule"));
			}

			if (placementRule != null) {
				tracer.trace ("tt_aprule", messageSource);
				doc = placementRule.applyRules (doc, dynamicContext);
				PersistentLog.logEvent (
					24,
					7,
					doc.getDocumentElement ());
				if (XdsUtil.getFirstElementByTagNameNS (doc, null, "add") == null) {
					return NdsDtd.createStatusDocument (
						2,
						null,
						Warnings.getMessage (Warnings.W_VETOED_BY_PLACEMENT_RULE));
				}
			}
			else {
				tracer.trace ("tt_nprule", messageSource);
				PersistentLog.logEvent (
					24,
					7,
					messageSource.getMessageString ("tt_nprule"));
			}
			
			tracer.trace ("st_sopsub", messageSource, "add");
			
			return execute (doc, true, true);
		}
	}

	
	
	
	class ModifyProcessor extends PasswordSyncOperationProcessor
	{
		ModifyProcessor ()
		{
			super (NdsDtd.EX_MODIFY);
		}
		
		
		
		
		/**
		 * An associated modify is executed, and its association is marked processed only if
		 * execute returns normally. An unassociated modify with a source entry is converted to an
		 * add and run through the full add path, including matching and creation.
		 */
		Document process (Element modifyElement) throws VRDException
		{
			Entry entry = XdsUtil.getSrcEntry (modifyElement);
			String associationValue = XdsUtil.getAssociationValue (modifyElement);
			String associationState = XdsUtil.getAssociationState (modifyElement);

			if (associationValue.length () != 0) {
				Document returnDoc = execute (modifyElement.getOwnerDocument (), true, true);
				markAssociationProcessed (
					entry, associationValue, associationState);
				return returnDoc;
			}
			else {
				if (entry == null) {
					return NdsDtd.createStatusDocument (
						2,
						null,
						Warnings.getMessage (Warnings.W_VETOED_ON_MISSING_SRC_DN));
				}
				
				// Unassociated modify: convert to an add and process that.
				Element addElement = convertOpToAdd (
					modifyElement,
					Subscriber.this,
					false,
					new OperationData (modifyElement));

				return addProcessor.process (addElement);
			}
		}
	}

	
	
	
	class GeneratedPasswordProcessor extends OperationProcessor
	{
		GeneratedPasswordProcessor ()
		{
			super (NdsDtd.EX_GENERATED_PASSWORD);
		}
		
		
		
		
		/**
		 * An associated generated-password operation is renamed to modify-password and executed,
		 * and then its association is marked processed. An unassociated one is converted to an
		 * add, its first password child is cloned onto that add, and the add path takes over.
		 */
		Document process (Element gpElement) throws VRDException
		{
			Entry entry = XdsUtil.getSrcEntry (gpElement);
			String associationValue = XdsUtil.getAssociationValue (gpElement);
			String associationState = XdsUtil.getAssociationState (gpElement);

			if (associationValue.length () != 0) {
				tracer.trace (
					"tt_cnvop", messageSource,
					"generated-password", "modify-password");
				Element modifyPassword = XdsUtil.renameElementNS (
					gpElement, null, "modify-password");

				Document returnDoc =
					execute (
						modifyPassword.getOwnerDocument (), true, true);

				markAssociationProcessed (
					entry, associationValue, associationState);
				
				return returnDoc;
			}
			else {
				if (entry == null) {
					return NdsDtd.createStatusDocument (
						2,
						null,
						Warnings.getMessage (Warnings.W_VETOED_ON_MISSING_SRC_DN));
				}

				Element addElement = convertOpToAdd (
					gpElement,
					Subscriber.this,
					false,
					new OperationData (gpElement));
				
				Element passwordElement = XdsUtil.getFirstChildElementByTagNameNS (
					gpElement, null, "password");
				
				if (passwordElement != null) {
					passwordElement = (Element)XdsUtil.cloneSubtree (
						addElement.getOwnerDocument (),
						passwordElement);
					addElement.appendChild (passwordElement);
				}
				
				return addProcessor.process (addElement);
			}
		}
	}
	
	
	
	
	/**
	 * Delete, rename and move differ only in the name they match. All three use
	 * AssociatedOperationProcessor's association check.
	 */
	class DeleteProcessor extends AssociatedOperationProcessor
	{
		DeleteProcessor ()
		{
			super (NdsDtd.EX_DELETE);
		}
	}
	
	
	
	
	class RenameProcessor extends AssociatedOperationProcessor
	{
		RenameProcessor ()
		{
			super (NdsDtd.EX_RENAME);
		}
	}
	
	
	
	
	class MoveProcessor extends AssociatedOperationProcessor
	{
		MoveProcessor ()
		{
			super (NdsDtd.EX_MOVE);
		}
	}
	
	
	
	
	class SyncProcessor extends OperationProcessor
	{
		SyncProcessor ()
		{
			super (NdsDtd.EX_SYNC);
		}




		/**
		 * An unassociated sync reads the source object's filtered class attributes, converts them
		 * into an add, replaces the sync element in its document with that add, and runs the add
		 * path. An associated sync is logged and merged, and the association is marked processed
		 * once the merge returns. The log target is the entry DN with type 1, or the association
		 * value with type 4 when there is no source entry.
		 */
		Document process (Element syncElement) throws VRDException
		{
			String className = syncElement.getAttributeNS (null, "class-name");

			Entry entry = XdsUtil.getSrcEntry (syncElement);
			String associationValue = XdsUtil.getAssociationValue (syncElement);
			String associationState = XdsUtil.getAssociationState (syncElement);
			
			if (associationValue.length () == 0) {
				String target = null;
				long targetType = 0;
				if (entry != null) {
					target = entry.getDN ();
					targetType = 1L;
				}
				PersistentLog.logEvent (
					19,
					6,
					target,
					targetType,
					"Object Class",
					className,
					null,
					messageSource.getMessageString ("st_syncadd"),
					0L,
					0L,
					syncElement);

				Element instanceElement = readObject (
					entry,
					null,
					className,
					filter.getClassAttrs (className, 0, 2, false),
					Subscriber.this,
					false);

				Element addElement = convertInstanceToAdd (
					instanceElement, XdsUtil.getJCTimestamp (syncElement),
					new OperationData (syncElement));
				
				// Replace the sync element with the add in the original document.
				addElement = (Element)XdsUtil.cloneSubtree (
					syncElement.getOwnerDocument (),
					addElement);
				syncElement.getParentNode ()
					.replaceChild (addElement, syncElement);
				DOMUtil.addNamespaceDecls (addElement);
				
				return addProcessor.process (addElement);
			}
			else {
				String target = null;
				long targetType = 0;
				if (entry != null) {
					target = entry.getDN ();
					targetType = 1L;
				}
				else {
					target = associationValue;
					targetType = 4L;
				}
				PersistentLog.logEvent (
					19,
					6,
					target,
					targetType,
					"Object Class",
					className,
					associationValue,
					messageSource.getMessageString ("st_syncmerge"),
					0L,
					0L,
					syncElement);

				// The association is marked processed only after the merge returns normally.
				Document returnDoc = processMerge (
					entry,
					associationValue,
					className,
					new OperationData (syncElement),
					null);
				markAssociationProcessed (
					entry, associationValue, associationState);
				return returnDoc;
			}
		}
	}



	class QueryProcessor extends OperationProcessor
	{
		QueryProcessor ()
		{
			super (NdsDtd.EX_QUERY);
		}




		protected QueryProcessor (ExpandedQName opName)
		{
			super (opName);
		}




		/**
		 * Queries the application for objects and publishes a sync for each instance that has both
		 * an association and a class name, grouping the statuses the publisher returns into one
		 * output document. Each page is fetched through execute without the command
		 * transformation. The loop repeats while the reply carries a query-token and no shutdown
		 * is pending. A token still outstanding when the method leaves is cancelled in the finally
		 * block.
		 */
		Document process (Element query) throws VRDException
		{
			tracer.trace ("st_qryapmg", messageSource);

			// Inject fetch all attributes token
			Document doc = query.getOwnerDocument ();
			// Any read-attr children are replaced with one empty read-attr.
			XdsUtil.removeChildElementsByTagNameNS (query, null, "read-attr");
			query.appendChild (doc.createElementNS (null, "read-attr"));

			// Only a plain query is converted. A query-ex arriving as an event keeps its own
			// attributes and gets no max-result-count here.
			if (driver.supportsQueryEx () &&
				!((NodeImpl)query).getExpandedName ().equals (
					NdsDtd.EX_QUERY_EX)) {
				tracer.trace (
					"tt_cnvop", messageSource, "query", "query-ex");
				// For example, an ECV value of 50 produces max-result-count="50". The renamed
				// element replaces query, so tokens are appended to the query-ex.
				int maxCount =
					driver.registry.getECVs ().getMaxMigrateCount ();
				query = XdsUtil.renameElementNS (
					query, null, "query-ex");
				// Limit each result set; the query is resubmitted with the
				// returned token until no token comes back.
				query.setAttributeNS (
					null, "max-result-count",
					Integer.toString (maxCount));
			}

			Element cumulativeOutput = null;
			String queryToken = null;
			Element tokenElement = null;
			
			try {
				int syncCount = 0;
				boolean anyResults = false;
				do {
					// The token is cleared as soon as it is attached. A page with no reply or no
					// instances therefore leaves it null, and the continue jumps to the loop
					// condition, which ends the loop.
					if (queryToken != null) {
						tokenElement =
							doc.createElementNS (null, "query-token");
						tokenElement.appendChild (
							doc.createTextNode (queryToken));
						query.appendChild (tokenElement);
						queryToken = null;
					}
					
					// Each page goes through the full execute, including logging and
					// operation-data handling. A fatal or retry exception leaves the loop with any
					// unread token, and the finally block cancels it.
					Document instanceDoc = execute (doc, false, true);

					if (tokenElement != null) {
						query.removeChild (tokenElement);
						tokenElement = null;
					}
					
					if (instanceDoc == null) {
						continue;
					}
					NodeList instanceList =
						instanceDoc.getElementsByTagNameNS (null, "instance");

					int instanceCount = instanceList.getLength ();
					if (instanceCount == 0) {
						continue;
					}

					anyResults = true;
					
					if (tracer.getLevel () > 0) {
						tracer.trace (
							"st_objcntf", messageSource,
							new Integer (instanceCount));
					}
					
					Element resultToken = (Element)
						instanceDoc.getElementsByTagNameNS (
							null, "query-token").item (0);
					if (resultToken != null) {
						queryToken = XdsUtil.getNodeText (resultToken);
					}

					Element input = NdsDtd.createDoc ("input");
					Document syncDoc = input.getOwnerDocument ();
					for (int i = 0; i < instanceList.getLength (); i++) {
						Element instance = (Element)instanceList.item (i);
						String associationValue =
							XdsUtil.getAssociationValue (instance);
						String className =
							instance.getAttributeNS (null, "class-name");
						// Instances lacking an association or class name are
						// skipped; the trace message is written only while tracing is enabled.
						if (associationValue.length () == 0 || className.length () == 0) {
							if (tracer.getLevel () > 0) {
								tracer.trace ("st_niinmig", messageSource, new Integer (i));
							}
							PersistentLog.logEvent (
								33,
								6,
								messageSource.getMessageString ("st_niinmig"));
							continue;
						}

						PersistentLog.logEvent (
							33,
							6,
							associationValue,
							4L,
							"Object Class",
							className,
							null,
							null,
							0L,
							0L);

						Element sync = syncDoc.createElementNS (null, "sync");
						input.appendChild (sync);
						sync.setAttributeNS (null, "class-name", className);
						// syncCount runs across pages, so event-ids stay unique. For example,
						// three usable instances on page one give migrate-app-sync-1 to -3, and
						// page two starts at -4.
						sync.setAttributeNS (null, "event-id",
							new StringBuffer ()
								.append ("migrate-app-sync-")
								.append (Integer.toString (++syncCount))
								.toString ());

						XdsUtil.copyAttributeNS (
							instance, null, "src-dn", sync);
						XdsUtil.copyAttributeNS (
							instance, null, "qualified-src-dn", sync);
						XdsUtil.copyAttributeNS (
							instance, null, "src-entry-id", sync);
							
						Element association =
							syncDoc.createElementNS (null, "association");
						sync.appendChild (association);
						XdsUtil.setNodeText (association, associationValue);
					}
					if (input.getFirstChild () != null) {
						// Each page's syncs are sent to the publisher with reverseDynamicContext,
						// and every status in its reply is grafted into cumulativeOutput.
						Publisher publisher =
							(Publisher)ThreadGroupVars.get ("publisher");
						Document resultDoc =
							publisher.execute (
								syncDoc, reverseDynamicContext);
						if (cumulativeOutput == null) {
							cumulativeOutput = NdsDtd.createDoc ("output");
						}
						Element statusElement;
						int i = 0;
						NodeList statusElements =
							resultDoc.getElementsByTagNameNS (null, "status");
						while ((statusElement =
							(Element)statusElements.item (i++)) != null) {
							XdsUtil.graftSubtree (
								cumulativeOutput, statusElement);
						}
					}
				} while (queryToken != null && !driver.isShutdownPending ());
				// No sync sent and no instances at all is traced and logged. Instances that were
				// all unusable are traced only.
				if (syncCount == 0) {
					if (!anyResults) {
						tracer.trace ("st_noobjfn", messageSource);
						PersistentLog.logEvent (
							33,
							6,
							messageSource.getMessageString ("st_noobjfn"));
					}
					else {
						tracer.trace ("st_noobjmig", messageSource);
					}
				}

				if (cumulativeOutput != null)
					return cumulativeOutput.getOwnerDocument ();

				return null;
			}
			finally {
				// queryToken is non-null here only when the loop stopped for a pending shutdown or
				// an exception after a page returned a token. The same query is re-sent with that
				// token and cancel="true", and its errors are ignored.
				if (queryToken != null) {
					// Reading the result set was interrupted while a query token
					// was still outstanding.  Cancel the query.
					tracer.trace ("st_clnqxr", messageSource);
					try {
						if (tokenElement != null) {
							query.removeChild (tokenElement);
							tokenElement = null;
						}
						tokenElement =
							doc.createElementNS (null, "query-token");
						tokenElement.appendChild (
							doc.createTextNode (queryToken));
						query.appendChild (tokenElement);
						query.setAttributeNS (
							null, "cancel", "true");
						execute (doc,false, true);
					}
					catch (Throwable t) {
						// Ignore errors while cancelling the query.
					}
				}
			}
		}
	}



	class QueryExProcessor extends QueryProcessor
	{
		QueryExProcessor ()
		{
			super (NdsDtd.EX_QUERY_EX);
		}
	}



	/**
	 * When the add document is supplied, it is converted to an instance and filtered to serve as
	 * pre-fetched state. Merge documents are then built: index 0 goes to the publisher, and its
	 * status is only logged; index 1 is executed on this channel, and its result is returned. When
	 * index 1 is null, a level-0 status with an empty message is returned even if the publisher
	 * side reported an error.
	 */
	protected Document processMerge (
		Entry entry,
		String associationValue,
		String className,
		OperationData opData,
		Document addDocument) throws VRDException
	{
		tracer.trace ("tt_merge", messageSource);
		
		Document prefetchedState = addDocument;
		if (prefetchedState != null) {
			prefetchedState = convertAddToInstance (prefetchedState);
			prefetchedState =
				filter.filterDocument (prefetchedState, 0, 0, true);
		}

		Document[] mergeDocuments = createMergeDocuments (
			entry,
			this,
			prefetchedState,
			associationValue,
			appQueryProcessor,
			null,
			className,
			opData);

		Document pushStatus = null;
		Document pullStatus = null;
		
		if (mergeDocuments [0] != null) {
			// Publisher operations
			tracer.trace ("tt_updnds", messageSource);
			tracer.trace (mergeDocuments [0]);
			PersistentLog.logEvent (
				44,
				6,
				entry.getDN (),
				1L,
				"Object Class",
				className,
				"publisher",
				associationValue,
				0L,
				0L,
				mergeDocuments [0].getDocumentElement ());

			Publisher publisher =
				(Publisher)ThreadGroupVars.get ("publisher");
			pullStatus =
				publisher.processCommand (
					mergeDocuments [0], reverseDynamicContext, true);
			if (pullStatus != null) {
				StatusLog.log (pullStatus);
			}
		}
		if (mergeDocuments [1] != null) {
			// Subscriber operations
			tracer.trace ("tt_updapp", messageSource);
			tracer.trace (mergeDocuments [1]);
			PersistentLog.logEvent (
				44,
				6,
				entry.getDN (),
				1L,
				"Object Class",
				className,
				"subscriber",
				associationValue,
				0L,
				0L,
				mergeDocuments [1].getDocumentElement ());
			pushStatus = execute (mergeDocuments [1], true, true);
		}
		
		if (pushStatus == null) {
			pushStatus = NdsDtd.createStatusDocument (0, null, "");
		}
		
		return pushStatus;
	}

	


	/**
	 * Sends a reset document to the publisher with reverseDynamicContext. The caller's context
	 * argument is not passed on. The publisher's status is logged, a VRDException is logged
	 * instead of thrown, and entry must be non-null because its DN is logged.
	 */
	protected void processReset (
		Document doc,
		Entry entry,
		RuleDynamicContext dynamicContext)
	{
		// Publisher operations
		tracer.trace ("tt_rstnds", messageSource);
		tracer.trace (doc);
		PersistentLog.logEvent (
			46,
			6,
			entry.getDN (),
			1L,
			"publisher",
			null,
			null,
			null,
			0L,
			0L,
			doc.getDocumentElement ());

		Publisher publisher =
			(Publisher)ThreadGroupVars.get ("publisher");

		try {
			Document status =
				publisher.processCommand (doc, reverseDynamicContext, true);
			if (status != null) {
				StatusLog.log (status);
			}
		}
		catch (VRDException vrde) {
			StatusLog.log (vrde);
		}
	}

	


	/**
	 * Writes the association with state 1 only when there is an entry, the value is non-empty, and
	 * the current state is anything other than "associated". A failure whose cause is a
	 * JCException with DSErr.ERR_NO_SUCH_ENTRY is dropped; every other failure is rethrown.
	 */
	void markAssociationProcessed (
		Entry entry, String associationValue, String associationState)
		throws VRDException
	{
		if (entry != null) {
			if (associationValue.length() != 0) {
				if (!associationState.equals("associated")) {
					try {
						Association.addAssociation (
							context,
							registry.getDriverDN (),
							entry,
							associationValue,
							1);
					}
					catch (VRDException vrde) {
						Throwable cause = vrde.getCause ();
						
						if (cause instanceof JCException &&
							((JCException)cause).getErrorCode () == DSErr.ERR_NO_SUCH_ENTRY) {
							// Error -601 from the directory is ignored here;
							// any other failure is rethrown.
						}
						
						else throw vrde;
					}
				}
			}
		}
	}
	
	
	
	
	/**
	 * A fatal error inside execute has already killed the driver before it is caught here and
	 * returned as a status document.
	 */
	class SubscriberAppQueryProcessor implements XdsQueryProcessor
	{
		public Document query (Document doc)
		{
			Document returnDoc = null;
			
			try {
				returnDoc = execute (doc, false, true);
			}
			catch (Throwable t) {
				returnDoc = NdsDtd.createStatusDocument (t, null);
			}

			return returnDoc;
		}
	}
	
	
	
	
	/**
	 * Shuts down both processors, then drops the driver, shim and processor references, so no
	 * document can be executed afterwards. The NDSURLConnection base context for this thread is
	 * cleared before the superclass shuts down.
	 */
	protected void shutdown ()
	{
		if (queryProcessor != null) {
			queryProcessor.shutdown ();
		}
		
		if (outputProcessor != null) {
			outputProcessor.shutdown ();
		}

		driver = null;
		shim = null;
		queryProcessor = null;
		outputProcessor = null;
		appQueryProcessor = null;

		// Clear base context for NDSURLConnection.
		NDSURLConnection.setThreadBaseContext (null);

		super.shutdown ();
	}
	
	
	
	
	/**
	 * Runs an identity-vault command from a rule through the publisher with nullDynamicContext. A
	 * non-null reply is also passed to outputProcessor. Exceptions become a status document or a
	 * log entry, never a throw.
	 */
	class SrcCommandProcessor implements XdsCommandProcessor
	{
		public Document execute (Document doc)
		{
			Publisher publisher = (Publisher)ThreadGroupVars.get ("publisher");
			Document returnDoc;
			try {
				returnDoc =
					publisher.processCommand (doc, nullDynamicContext, false);
			}
			catch (VRDException vrde) {
				returnDoc = NdsDtd.createStatusDocument (vrde, null);
			}
			
			if (returnDoc != null) {
				try {
					outputProcessor.process (returnDoc);
				}
				catch (VRDException vrde) {
					StatusLog.log (vrde);
				}
			}
				
			return returnDoc;
		}
	}
	
	
	
	
	/**
	 * Runs an application command from a rule through execute with the input/output
	 * transformations but without the command transformation. Errors are turned into a status
	 * document or logged.
	 */
	class DestCommandProcessor implements XdsCommandProcessor
	{
		public Document execute (Document doc)
		{
			Document returnDoc;
			try {
				returnDoc = Subscriber.this.execute (doc, false, true);
			}
			catch (VRDException vrde) {
				returnDoc = NdsDtd.createStatusDocument (vrde, null);
			}
			
			if (returnDoc != null) {
				try {
					outputProcessor.process (returnDoc);
				}
				catch (VRDException vrde) {
					StatusLog.log (vrde);
				}
			}
				
			return returnDoc;
		}
	}
	
	
	/**
	 * The command path matches SrcCommandProcessor. Queries go to this channel's untransformed
	 * query(Document).
	 */
	class RawNdsProcessor implements XdsCommandProcessor, XdsQueryProcessor
	{
		public Document execute (Document doc)
		{
			Publisher publisher = (Publisher)ThreadGroupVars.get ("publisher");
			Document returnDoc;
			try {
				returnDoc =
					publisher.processCommand (doc, nullDynamicContext, false);
			}
			catch (VRDException vrde) {
				returnDoc = NdsDtd.createStatusDocument (vrde, null);
			}
			
			if (returnDoc != null) {
				try {
					outputProcessor.process (returnDoc);
				}
				catch (VRDException vrde) {
					StatusLog.log (vrde);
				}
			}
				
			return returnDoc;
		}
		
		
		
		
		public Document query (Document doc)
		{
			return Subscriber.this.query (doc);
		}
	}
	
	
	
	
	/**
	 * Sends commands and queries straight to the shim with no command or input/output
	 * transformations, so calls made from inside those transformations do not run them again. For
	 * commands, the driver state is written and the reply is checked before output processing; a
	 * shim error found there is logged, not thrown.
	 */
	class RawAppProcessor implements XdsCommandProcessor, XdsQueryProcessor
	{
		public Document execute (Document doc)
		{
			Document returnDoc;
			try {
				returnDoc = Subscriber.this.execute (doc, false, false);
			}
			catch (VRDException vrde) {
				returnDoc = NdsDtd.createStatusDocument (vrde, null);
			}
			
			if (returnDoc != null) {
				try {
					registry.writeDriverState (returnDoc, "output");
					Driver.checkShimError (returnDoc, false);
					outputProcessor.process (returnDoc);
				}
				catch (VRDException vrde) {
					StatusLog.log (vrde);
				}
			}
				
			return returnDoc;
		}
		
		
		
		
		public Document query (Document doc)
		{
			Document returnDoc = null;
			
			try {
				returnDoc = Subscriber.this.execute (doc, false, false);
			}
			catch (Throwable t) {
				returnDoc = NdsDtd.createStatusDocument (t, null);
			}

			return returnDoc;
		}
	}
	
	
	
	
	/*
	* Use this class to store operationID and operation elements that
	* might occur in a driver-input document(XDS) prior to it being sent
	* to the shim instance of driver for execution.
	*/
	
	static class OperationDataEntry
	{
		/**
		 * For entries made by processOperationData, this is the event-id before any duplicate
		 * rename. Entries made by PasswordSyncOperationProcessor have null here.
		 */
		private String operationID;
		private Element operationElement;
		private boolean passwordSyncOp;

		OperationDataEntry (String opID, Element opElement)
		{
			passwordSyncOp = false;

			operationID = opID;
			operationElement = opElement;
		}

		String getEventID ()
		{
			return operationID;
		}

		Element getOperationElement ()
		{
			return operationElement;
		}

		boolean isPasswordSyncOp ()
		{
			return passwordSyncOp;
		}

		void setPasswordSyncOp (boolean passwordSyncOp)
		{
			this.passwordSyncOp = passwordSyncOp;
		}
	}
	
	
	/**
	 * Collects clones of each notified status under an output element created on the first
	 * notification. attachOutput copies them into the target's first output element. When the
	 * target has none, a new output is added under a root nds element. When that is missing too,
	 * or nothing was collected, the target is left unchanged.
	 */
	static class StatusAggregator implements RuleDynamicContext.StatusListener
	{
		Element outputElement = null;
		
		public void statusNotify (Element statusElement)
		{
			if (outputElement == null) {
				outputElement = NdsDtd.createDoc ("output");
			}
			
			outputElement.appendChild (
				XdsUtil.cloneSubtree (
					outputElement.getOwnerDocument (), statusElement));
		}
		
		
		void attachOutput (Document target)
		{
			if (outputElement == null) {
				return;
			}

			Element targetOutputElement =
				XdsUtil.getFirstElementByTagNameNS (target, null, "output");
			if (targetOutputElement == null) {
				Element ndsElement =
					XdsUtil.getFirstChildElementByTagNameNS (
						target, null, "nds");
				if (ndsElement == null) {
					return;
				}
				
				targetOutputElement = target.createElementNS (null, "output");
				ndsElement.appendChild (targetOutputElement);
			}

			// Each collected child is cloned into the target document before being appended,
			// because the nodes belong to the aggregator's own document.
			for (Node node = outputElement.getFirstChild ();
				node != null;
				node = node.getNextSibling ()) {
			targetOutputElement.appendChild (
				XdsUtil.cloneSubtree (target, node));
			}
		}
	}
	
	
	/**
	 * Saves the status listener of each of the five dynamic contexts and installs a single
	 * listener on all of them; restore puts the saved ones back. Because each instance saves
	 * whatever is current, nested uses work when restored in reverse order, as when an out-of-band
	 * execute runs inside processEventsWithReturn.
	 */
	class RuleDynamicListenerState
	{
		private final RuleDynamicContext.StatusListener[] listeners;
		
		
		
		
		RuleDynamicListenerState (RuleDynamicContext.StatusListener listener)
		{
			listeners = new RuleDynamicContext.StatusListener [5];
			listeners [0] = dynamicContext.getStatusListener ();
			listeners [1] = rawOutputDynamicContext.getStatusListener ();
			listeners [2] = rawInputDynamicContext.getStatusListener ();
			listeners [3] = reverseDynamicContext.getStatusListener ();
			listeners [4] = nullDynamicContext.getStatusListener ();
			
			dynamicContext.setStatusListener (listener);
			rawOutputDynamicContext.setStatusListener (listener);
			rawInputDynamicContext.setStatusListener (listener);
			reverseDynamicContext.setStatusListener (listener);
			nullDynamicContext.setStatusListener (listener);
		}
		
		
		
		
		void restore ()
		{
			dynamicContext.setStatusListener (listeners [0]);
			rawOutputDynamicContext.setStatusListener (listeners [1]);
			rawInputDynamicContext.setStatusListener (listeners [2]);
			reverseDynamicContext.setStatusListener (listeners [3]);
			nullDynamicContext.setStatusListener (listeners [4]);
		}
	}

	/**
	 * Keys looked up in messageSource for trace and log text.
	 */
	protected static final String INIT_SUBSCRIBER =
		"st_isubch";

	protected static final String LOADING_RULE_PROCESSORS =
		"st_lrulp";

	protected static final String INIT_SUBSCRIBER_SHIM =
		"st_isubsh";

	protected static final String SUBSCRIBER_SHIM_INIT_RETURNED =
		"st_isubret";

	protected static final String SUBMITTING_DOC_TO_SUBSCRIBER =
		"st_subsmt";

	protected static final String SUBSCRIBER_EXECUTE_RETURNED =
		"st_subxret";

	protected static final String KILL_DRIVER_FROM_SUBSCRIBER =
		"st_subkill";

	protected static final String SUBMITTING_IQUERY_TO_SUBSCRIBER =
		"st_subiqry";

	protected static final String RECEIVED_SUBSCRIBER_QUERY =
		"st_recvsubq";

	protected static final String SUBSCRIBER_PROCESSING =
		"st_subproc";

	protected static final String SUBMITTING_UNKNOWN_EVENT =
		"st_subunkn";

	protected static final String ALREADY_ASSOCIATED_WITH =
		"st_ardyass";

	protected static final String SUBMITTING_OP_TO_SUBSCRIBER =
		"st_sopsub";

	protected static final String QUERY_APP_FOR_MIGRATE =
		"st_qryapmg";

	protected static final String NO_OBJECTS_FOUND =
		"st_noobjfn";

	protected static final String FOUND_COUNT_OBJECTS =
		"st_objcntf";

	protected static final String NOT_ENOUGH_INFO_TO_MIGRATE =
		"st_niinmig";

	protected static final String NO_OBJECTS_MIGRATED =
		"st_noobjmig";

	protected static final String SYNC_MERGE =
		"st_syncmerge";

	protected static final String SYNC_ADD =
		"st_syncadd";

	protected static final String STRIPPING_OPERATION_DATA =
		"st_strpop";

	protected static final String RESTORE_OPERATION_DATA =
		"st_rstrop";

	protected static final String REREADING_ASSOCIATIONS =
		"st_rrdass";

	protected static final String ASSOCIATION_NOW_DISABLED =
		"st_assnd";

	protected static final String REREADING_ASSOCIATIONS_FAILED =
		"st_rrdafl";

	protected static final String MAPPING_SENSITIVE_ATTRS =
		"st_mapsattr";

	protected static final String CLEAN_UP_QUERY_EX =
		"st_clnqxr";
}
