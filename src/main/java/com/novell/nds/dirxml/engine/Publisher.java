package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.PublicationShim;
import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.nds.dirxml.engine.rules.RuleDynamicContext;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The <code>Publisher</code> channel processes the documents submitted by the
 * publisher shim. The shim's <code>init()</code> and <code>start()</code> methods
 * are called on a separate publisher thread.
 */
public class Publisher extends Transformer implements XmlCommandProcessor, XdsQueryProcessor, Runnable, KeyAccepter {

	/**
	 * @exclude
	 */
	class AddProcessor extends OperationProcessor {

		/**
		 * Create an instance of the <code>AddProcessor</code> class.
		 */
		AddProcessor() {

			super(NdsDtd.EX_ADD);
		}

		/**
		 * @exclude
		 */
		Document process(Element addElement, RuleDynamicContext dynamicContext) throws VRDException {

			//Extract the pieces from the XDS document we need to deal with
			OperationData opData = new OperationData(addElement);
			String srcDN = addElement.getAttributeNS(null, "src-dn");
			String associationValue = XdsUtil.getAssociationValue(addElement);
			String className = addElement.getAttributeNS(null, "class-name");
			Entry destEntry = XdsUtil.getDestEntry(addElement);

			//If we have a fully resolved dest-dn, we are done processing this add.
			//we can go straight to processing as a merge operation
			if (destEntry != null && destEntry.getEntryID() != -1) {

				tracer.trace("pt_fndassob", messageSource);
				// A dest-dn whose entry ID is not -1 is already resolved. In that case no rules
				// run, and the original add document serves as the prefetched state for the merge.
				return processMerge(destEntry, associationValue, className, opData, dynamicContext, addElement.getOwnerDocument());
			}

			//Run the match-criteria rule. This rule finds the DN of an object that may already be
			//in the directory. If found, we set the dest-dn and do a merge.
			if (matchingRule != null) {
				tracer.trace("tt_amrule", messageSource);
				Document doc = matchingRule.applyRules(addElement.getOwnerDocument(), dynamicContext);
				PersistentLog.logEvent(28, 7, doc.getDocumentElement());

				//Extract the pieces
				addElement = XdsUtil.getFirstElementByTagNameNS(doc, null, "add");
				// A rule can remove the add altogether. The operation is then dropped with a
				// warning rather than created. The create and placement rules follow the same
				// pattern.
				if (addElement == null) {

					return NdsDtd.createStatusDocument(2, opData, Warnings.getMessage(Warnings.W_VETOED_BY_MATCHING_RULE));
				}

				// opData is rebuilt after each rule, so any status refers to the operation as the
				// rule left it.
				opData = new OperationData(addElement);
				destEntry = XdsUtil.getDestEntry(addElement);

				//If we located an object via match criteria, use it. Otherwise fall through to create.
				String destDN;
				// An empty dest-dn after the match rule means no match, and processing falls
				// through to create.
				if (destEntry != null && (destDN = destEntry.getDN()).length() != 0) {

					//If the DN is a special un-resolved object, return an error status
					if (destDN.equals("\uFFFD")) {

						// These two DN values are separate markers, each mapped to its own error.
						return NdsDtd.createStatusDocument(3, opData, Errors.getMessage(Errors.E_MULTIPLE_MATCHES_FOUND));
					}
					if (destDN.equals("\uFFFC")) {

						return NdsDtd.createStatusDocument(3, opData, Errors.getMessage(Errors.E_FOUND_ALREADY_ASSOCIATED_OBJECT));
					}

					//Super-verbose tracing
					ThreadVars.put("currentObject", srcDN + " (" + destDN + ")");
					// The association is written before the merge, so it is in place whether or
					// not the merge succeeds.
					tracer.trace("tt_mchfnd", messageSource, destDN);
					
					//Add an association to this object as well
					Association.addAssociation(context, registry.getDriverDN(), XdsUtil.getDestEntry(addElement), associationValue,
						1);

					//We have a destDN now so process it as a merge
					return processMerge(destEntry, associationValue, className, opData, dynamicContext, doc);
				}

				//If we got here then there was no dest-dn
				tracer.trace("tt_nmchfnd", messageSource);
				PersistentLog.logEvent(28, 6, messageSource.getMessageString("tt_nmchfnd"));
			} else {

				//If we got here there was no match criteria rule
				//Fine, we just go onto creation. That is not an error.
				tracer.trace("tt_nmrule", messageSource);
				PersistentLog.logEvent(28, 7, messageSource.getMessageString("tt_nmrule"));
			}

			//Run the create rule
			if (createRule != null) {
				tracer.trace("tt_acrule", messageSource);
				Document doc = createRule.applyRules(addElement.getOwnerDocument(), dynamicContext);
				PersistentLog.logEvent(25, 7, doc.getDocumentElement());

				//Extract the pieces
				addElement = XdsUtil.getFirstElementByTagNameNS(doc, null, "add");
				if (addElement == null) {

					return NdsDtd.createStatusDocument(2, opData, Warnings.getMessage(Warnings.W_VETOED_BY_CREATE_RULE));
				}
				opData = new OperationData(addElement);

			} else {

				//If we got here there was no create rule
				tracer.trace("tt_ncrule", messageSource);
				PersistentLog.logEvent(25, 7, messageSource.getMessageString("tt_ncrule"));
			}

			//Run the placement rule, which must provide a dest-dn
			if (placementRule != null) {
				tracer.trace("tt_aprule", messageSource);
				Document doc = placementRule.applyRules(addElement.getOwnerDocument(), dynamicContext);
				PersistentLog.logEvent(24, 7, doc.getDocumentElement());

				//Extract the pieces
				addElement = XdsUtil.getFirstElementByTagNameNS(doc, null, "add");
				if (addElement == null) {

					return NdsDtd.createStatusDocument(2, opData, Warnings.getMessage(Warnings.W_VETOED_BY_PLACEMENT_RULE));
				}
				opData = new OperationData(addElement);

				// Placement must leave a non-empty dest-dn. Without a placement rule, the add goes
				// on with whatever dest-dn it already has.
				String destDN = addElement.getAttributeNS(null, "dest-dn");

				//If the placement-rule did not provide a dest-dn, we cannot proceed
				if (destDN.length() == 0) {

					return NdsDtd.createStatusDocument(3, opData, Errors.getMessage(Errors.E_NO_DN_GENERATED_BY_PLACEMENT));
				}

				//Super-verbose tracing
				ThreadVars.put("currentObject", srcDN + " (" + destDN + ")");
			} else {

				//If we got here there was no placement rule
				tracer.trace("tt_nprule", messageSource);
				PersistentLog.logEvent(24, 7, messageSource.getMessageString("tt_nprule"));
			}

			//Add the auxiliary classes to the add document
			addAuxClassesToAdd(addElement);

			//Process the add as a command
			return commandProcessor.process(addElement, dynamicContext);
		}
	}

	/**
	 * Base class for handlers of operations that need a destination entry.
	 */
	abstract class AssociatedOperationProcessor extends OperationProcessor {

		/**
		 * Create an instance of the <code>AssociatedOperationProcessor</code> class.
		 */
		protected AssociatedOperationProcessor(ExpandedQName opName) {

			super(opName);
		}

		/**
		 * @exclude
		 */
		Document process(Element opElement, RuleDynamicContext dynamicContext) throws VRDException {

			//Without a destination entry the operation cannot be processed
			if (XdsUtil.getDestEntry(opElement) == null) {

				// Delete, move, rename and modify-password all come here. Without a destination
				// entry there is nothing to act on, so the operation is dropped with a warning.
				return NdsDtd.createStatusDocument(2, new OperationData(opElement), Warnings.getMessage(Warnings.W_VETOED_ON_UNASSOCIATED_OBJECT));
			}

			//Just use our command processor to do the work in a single place
			return commandProcessor.process(opElement, dynamicContext);
		}
	}

	class CommandProcessor extends OperationProcessor {

		CommandProcessor() {

			// The empty name matches no element name, so this processor is reached only as the
			// default in processEvent or by direct calls.
			super(new ExpandedQName(NamespaceName.NULL_NAMESPACE, ""));
		}

		/**
		 * @exclude
		 */
		Document process(Element commandElement, RuleDynamicContext dynamicContext) throws VRDException {

			// Commands given as an element run through the command transformation rule and the
			// notify and reset filters.
			return process(commandElement.getOwnerDocument(), dynamicContext, true);
		}

		/**
		 * @exclude
		 */
		Document process(Document doc, RuleDynamicContext dynamicContext, boolean applyCommandTransformationRule)
			throws VRDException {

			// processor is null once shutdown has run, so any command after that fails with 9022.
			if (processor == null) {

				throw new VRDException(Errors.E_PUBLISHER_NOT_READY);
			}
			// All command execution through this channel is serialized on the input processor.
			synchronized (processor) {

				//Run the command transformations rule
				if (applyCommandTransformationRule) {

					if (commandTransformationRule != null) {
						tracer.trace("tt_acxform", messageSource);
						doc = commandTransformationRule.applyRules(doc, dynamicContext);
						PersistentLog.logEvent(29, 7, doc.getDocumentElement());
					} else {
						tracer.trace("tt_ncxform", messageSource);
						PersistentLog.logEvent(29, 7, messageSource.getMessageString("tt_ncxform"));
					}

					//Check for the notify and reset command attributes
					doc = applyNotifyAndResetFilters(doc, dynamicContext);
				}

				//Add operation ids where they do not exist
				addOperationIDs(doc);

				//Execute it
				Document retDoc = processor.process(doc);

				//Check for password writeback added to the thread vars and queue it
				Document pwdWriteBack = (Document)ThreadVars.get("pwdWriteBack");
				// Processing may leave a password write-back document in the thread vars. It is
				// queued as driver work and removed, so the next command on this thread does not
				// queue it again.
				if (pwdWriteBack != null) {
					driver.addWork(1, pwdWriteBack);
					ThreadVars.remove("pwdWriteBack");
				}
				return retDoc;
			}
		}
	}

	/**
	 * Handle a Delete operation.
	 */
	class DeleteProcessor extends AssociatedOperationProcessor {

		/**
		 * Create an instance of the <code>DeleteProcessor</code> class.
		 */
		DeleteProcessor() {

			super(NdsDtd.EX_DELETE);
		}
	}

	class GeneratedPasswordProcessor extends OperationProcessor {

		GeneratedPasswordProcessor() {

			super(NdsDtd.EX_GENERATED_PASSWORD);
		}

		/**
		 * @exclude
		 */
		Document process(Element gpElement, RuleDynamicContext dynamicContext) throws VRDException {

			OperationData opData = new OperationData(gpElement);

			if (XdsUtil.getDestEntry(gpElement) == null) {

				// With no destination entry, the generated password becomes an add built from the
				// source object.
				Element addElement = convertOpToAdd(gpElement, dynamicContext.srcEngineQueryProcessor, true, opData );

				//graft this to the other document
				Element passwordElement = XdsUtil.getFirstChildElementByTagNameNS(gpElement, null, "password");
				// The add was built in another document, so the password is cloned into it rather
				// than moved.
				if (passwordElement != null) {
					passwordElement =
						(Element)XdsUtil.cloneSubtree(addElement.getOwnerDocument(), passwordElement);
					addElement.appendChild(passwordElement);
				}

				return addProcessor.process(addElement, dynamicContext);

			} else {

				//pass it on for processing as a modify-password
				tracer.trace("tt_cnvop", messageSource, "generated-password", "modify-password");
				// With a destination entry, the password is set on the existing object as a
				// modify-password.
				Element modifyPassword = XdsUtil.renameElementNS(gpElement, null, "modify-password");
				return commandProcessor.process(modifyPassword, dynamicContext);
			}
		}
	}

	class ModifyPasswordProcessor extends AssociatedOperationProcessor {

		ModifyPasswordProcessor() {

			super(NdsDtd.EX_MODIFY_PASSWORD);
		}
	}

	class ModifyProcessor extends OperationProcessor {

		ModifyProcessor() {

			super(NdsDtd.EX_MODIFY);
		}

		/**
		 * @exclude
		 */
		Document process(Element modifyElement, RuleDynamicContext dynamicContext) throws VRDException {

			OperationData opData = new OperationData(modifyElement);

			//If there is no destination entry, convert it to an add command and process it
			if (XdsUtil.getDestEntry(modifyElement) == null) {
				// A modify with no destination entry becomes an add, read from the source through
				// the query processor.
				Element addElement = convertOpToAdd(modifyElement, dynamicContext.srcEngineQueryProcessor, true, opData );

				return addProcessor.process(addElement, dynamicContext);

			} else {

				//Optimize it, if it can be optimized. The optimizer will veto it if it cannot produce a result
				Document doc = optimizeModify(modifyElement.getOwnerDocument(), Publisher.this, true, false);

				// A null result means the optimizer vetoed the modify. Success with an empty
				// message is returned and nothing is sent.
				if (doc != null) {
					if (tracer.getLevel() > 2) {
						tracer.trace("pt_omodret", messageSource);
						tracer.trace(doc);
					}
					return commandProcessor.process(doc, dynamicContext, true);
				} else {
					tracer.trace("pt_omveto", messageSource);
					return NdsDtd.createStatusDocument(0, opData, "");
				}
			}
		}
	}

	/**
	 * Handle a Move operation.
	 */
	class MoveProcessor extends AssociatedOperationProcessor {

		/**
		 * Create an instance of the <code>MoveProcessor</code> class.
		 */
		MoveProcessor() {

			super(NdsDtd.EX_MOVE);
		}
	}

	abstract class OperationProcessor {

		private final ExpandedQName opName;

		/**
		 * Create an instance of the <code>OperationProcessor</code> class.
		 */
		protected OperationProcessor(ExpandedQName opName) {

			this.opName = opName;
		}

		/**
		 * Return an operation name.
		 *
		 * @return an operation name
		 */
		ExpandedQName getOpName() {

			return this.opName;
		}

		/**
		 * @exclude
		 */
		abstract Document process(Element opElement, RuleDynamicContext dynamicContext) throws VRDException;
	}

	/**
	 * Handle a Rename operation.
	 */
	class RenameProcessor extends AssociatedOperationProcessor {

		/**
		 * Create an instance of the <code>RenameProcessor</code> class.
		 */
		RenameProcessor() {

			super(NdsDtd.EX_RENAME);
		}
	}

	/**
	 * Passes commands and queries to the application without any transformations.
	 */
	class RawAppProcessor implements XdsCommandProcessor, XdsQueryProcessor {

		private XmlQueryProcessor appProcessor;

		/**
		 * Create an instance of the <code>RawAppProcessor</code> class.
		 *
		 * @param _appProcessor An application query processor instance.
		 */
		RawAppProcessor(XmlQueryProcessor _appProcessor) {

			this.appProcessor = _appProcessor;
		}

		/**
		 * Queue the given document as driver work and return a status saying it was queued.
		 *
		 * @param doc The operation to process.
		 * @return a success status document
		 */
		public Document execute(Document doc) {

			// Write-backs are only queued, and the status says queued, not done.
			// SrcCommandProcessor queues to a different work kind.
			driver.addWork(2, doc);
			return NdsDtd.createStatusDocument(0, null,
				messageSource.getMessageString("pt_queuedwb"));
		}

		/**
		 * An <code>XdsQueryProcessor</code> that simply passes queries to the given application
		 * query processor without any transformations.
		 */
		public Document query(Document doc) {

			XmlDocument returnDoc = null;

			try {
				addOperationIDs(doc);
				XmlDocument xDoc = new XmlDocument(doc);
				if (tracer.getLevel() > 1) {
					tracer.trace("pt_qpubshm", messageSource);
					tracer.trace(xDoc);
				}

				//Let the shim answer the query
				returnDoc = appProcessor.query(xDoc);

				//Ensure that the document contains DOM implementations
				XdsUtil.ensureDOMImpl(returnDoc);
				if (tracer.getLevel() > 1) {
					tracer.trace("pt_qpubret", messageSource);
					tracer.trace(returnDoc);
				}

				// If the shim returned a bad status, throw the appropriate exception
				Driver.checkShimError(returnDoc, true);

			} catch (VRDException e) {

				//If a fatal VRD error, make sure we kill the driver after logging.
				Document ret = NdsDtd.createStatusDocument(e, null);
				if (e.isFatal()) {
					tracer.trace("pt_qkillpub", messageSource);
					driver.killDriver();
				}
				return ret;
			} catch (Throwable t) {

				StatusLog.log(t);
				return NdsDtd.createStatusDocument(t, null);
			}

			//If there wasn't a returnDoc return null, else unpack the DOM document.
			return returnDoc != null ? returnDoc.getDocumentNS() : null;
		}
	}

	/**
	 * Queues commands as driver work.
	 */
	class SrcCommandProcessor implements XdsCommandProcessor {

		/**
		 * Queue the given document as driver work and return a status saying it was queued.
		 */
		public Document execute(Document doc) {

			driver.addWork(0, doc);
			return NdsDtd.createStatusDocument(0, null,
				messageSource.getMessageString("pt_queuedwb"));
		}
	}

	/**
	 * Handle a Sync operation.
	 */
	class SyncProcessor extends OperationProcessor {

		/**
		 * Create an instance of the <code>SyncProcessor</code> class.
		 */
		SyncProcessor() {

			super(NdsDtd.EX_SYNC);
		}

		/**
		 * @exclude
		 */
		Document process(Element syncElement, RuleDynamicContext dynamicContext) throws VRDException {

			OperationData opData = new OperationData(syncElement);
			String className = syncElement.getAttributeNS(null, "class-name");
			String associationValue = XdsUtil.getAssociationValue(syncElement);

			Entry entry = XdsUtil.getDestEntry(syncElement);

			//If found just do a merge
			if (entry != null) {
				// The entry is already associated, so it is merged without an add document as
				// prefetched state.
				PersistentLog.logEvent(19, 6,
					entry.getDN(), 1L, "Object Class", className, associationValue,
					messageSource.getMessageString("pt_syncmerge"), 0L, 0L, syncElement);

				tracer.trace("pt_fndassob", messageSource);
				return processMerge(entry, associationValue, className, opData, dynamicContext, null);
			}

			//Log an sync add event
			PersistentLog.logEvent(19,
							6,
							associationValue,
							4L,
							"Object Class",
							className,
							associationValue,
							messageSource.getMessageString("pt_syncadd"),
							0L,
							0L,
							syncElement);

			//If not found, we gotta read it. Use the publisher filter
			Element instanceElement = readObject(null, associationValue, className,
				filter.getClassAttrs(className, 1, 2, false),
				dynamicContext.srcEngineQueryProcessor, false);

			//Convert it to an add operation and process it
			Element addElement = convertInstanceToAdd(instanceElement, null, opData );

			//Graft the add over the sync
			addElement= (Element)XdsUtil.cloneSubtree(syncElement.getOwnerDocument(), addElement);
			// The add replaces the sync in the sync's own document, so later rules see the add in
			// its place. The clone is needed because the add was built in another document.
			syncElement.getParentNode().replaceChild(addElement, syncElement);
			DOMUtil.addNamespaceDecls(addElement);

			//Now process it
			return addProcessor.process(addElement, dynamicContext);
		}
	}

	/**
	 * Both execute methods lock on this object, so only one document at a time goes through the
	 * channel.
	 */
	protected Object executeGate = new Object();
	protected OperationProcessor addProcessor = new AddProcessor();
	protected XdsCommandProcessor destCommandProcessor = new DestCommandProcessor();
	protected PublicationShim shim;
	protected XdsCommandProcessor srcCommandProcessor = new SrcCommandProcessor();
	protected CommandProcessor commandProcessor = new CommandProcessor();
	/**
	 * processEvent takes the first entry whose name matches, and any other operation goes to
	 * commandProcessor. The AddProcessor listed here is a separate instance from addProcessor,
	 * which the other processors call internally.
	 */
	protected OperationProcessor[] opProcessors = {new ModifyProcessor(), new ModifyPasswordProcessor(),
		new AddProcessor(), new RenameProcessor(), new DeleteProcessor(), new MoveProcessor(), new SyncProcessor(),
		new GeneratedPasswordProcessor()};
	protected XmlInputProcessor processor;
	/**
	 * A context with no processors. It is used for rules applied to shim init and start data and
	 * for queries made through this channel.
	 */
	protected RuleDynamicContext nullDynamicContext = new RuleDynamicContext(null, null, null, null, context);
	protected boolean shutdown = false;
	protected static LocalizedMessageSource messageSource =
		new LocalizedMessageSource("com.novell.nds.dirxml.engine.Publisher",
		Transformer.messageSource);

	// Trace messages
	protected static final String CREATING_PUBLISHER = "pt_crtpub";
	protected static final String CREATING_PUBLISHER_THREAD = "pt_crtpthd";
	protected static final String PUBLISHER_THREAD_CREATED = "pt_crdpthd";
	protected static final String RECEIVING_DOC_FROM_APP = "pt_rcvdom";
	protected static final String IN_PUBLISHER_THREAD = "pt_inpubth";
	protected static final String INIT_PUBLISHER_SHIM = "pt_ipubshm";
	protected static final String INIT_PUBLISHER_RET = "pt_ipubret";
	protected static final String START_PUBLISHER_RET = "pt_spubret";
	protected static final String KILL_FROM_PUBLISHER = "pt_killpub";
	protected static final String ENDING_PUBLISHER_THREAD = "pt_endpub";
	protected static final String APPLYING_PUBLISHER_FILTER = "pt_apubfil";
	protected static final String SKIPPING_PUBLISHER_FILTER = "pt_spubfil";
	protected static final String PUBLISHER_PROCESSING_OP = "pt_pubproc";

	protected static final String FOUND_ASSOCIATED_OBJECT = "pt_fndassob";
	protected static final String MERGE_SCHEDULING_UPDATE = "pt_mrgschup";
	protected static final String MERGE_MISSING_ASSOCIATION = "pt_mrgnoass";
	protected static final String MERGE_NO_OBJECTS = "pt_mrgnoobj";

	protected static final String OPTIMIZE_MODIFY_RET = "pt_omodret";
	protected static final String OPTIMIZE_MODIFY_VETO = "pt_omveto";
	protected static final String QUERYING_PUBLISHER_SHIM = "pt_qpubshm";
	protected static final String PUBLISHER_SHIM_RET = "pt_qpubret";
	protected static final String KILL_FROM_PUBLISHER_QUERY = "pt_qkillpub";
	protected static final String SYNC_MERGE = "pt_syncmerge";
	protected static final String SYNC_ADD = "pt_syncadd";
	protected static final String QUEUED_WRITEBACK = "pt_queuedwb";

	Thread publisherThread;

	/**
	 * An <code>XdsCommandProcessor</code> that passes the given
	 * operation straight to the input processor.
	 */
	class DestCommandProcessor implements XdsCommandProcessor {

		/**
		 * Process the document directly and log the resulting status.
		 */
		public Document execute(Document doc) {

			Document result = processor.process(doc);
			StatusLog.log(result);
			return result;
		}
	}

	/**
	 * An <code>XdsQueryProcessor</code> that transforms queries, passes them to the
	 * application query processor and transforms the result.
	 */
	class PublisherAppQueryProcessor implements XdsQueryProcessor {

		private XmlQueryProcessor appProcessor;

		/**
		 * Create an instance of the <code>PublisherAppQueryProcessor</code> class.
		 */
		PublisherAppQueryProcessor(XmlQueryProcessor _appProcessor) {

			this.appProcessor = _appProcessor;
		}

		/**
		 * Transform the query, pass it to the application query processor
		 * and transform the result.
		 */
		public Document query(Document doc) {

			XmlDocument returnDoc = null;

			try {

				//Create a processor to write operations back to the application
				RawAppProcessor rawAppProcessor = new RawAppProcessor(appProcessor);

				//Add operation ids where they do not exist
				addOperationIDs(doc);

				//Transform the query
				RuleDynamicContext outputDynamicContext = new RuleDynamicContext(Publisher.this, rawAppProcessor,
					destCommandProcessor, rawAppProcessor, context);
				outputDynamicContext.forceDirect = true;
				// The query is put into application form before the shim sees it, and any reply is
				// put back into directory form before the status check.
				doc = applyOutputTransformation(doc, outputDynamicContext);

				// Allocate an XmlDocument object
				XmlDocument xDoc = new XmlDocument(doc);

				if (tracer.getLevel() > 1) {
					tracer.trace(QUERYING_PUBLISHER_SHIM, messageSource);
					tracer.trace(xDoc);
				}

				//Let the shim answer the query
				returnDoc = appProcessor.query(xDoc);

				//Ensure that the document contains DOM implementations
				XdsUtil.ensureDOMImpl(returnDoc);
				if (tracer.getLevel() > 1) {
					tracer.trace(PUBLISHER_SHIM_RET, messageSource);
					tracer.trace(returnDoc);
				}

				//Transform any reads back from the application
				if (returnDoc != null) {
					returnDoc.setDocument(applyInputTransformation(returnDoc.getDocumentNS(),
						new RuleDynamicContext(rawAppProcessor, Publisher.this, rawAppProcessor, destCommandProcessor, context)));
				}

				// If the shim returned a bad status, throw the appropriate exception
				Driver.checkShimError(returnDoc, true);

			} catch (VRDException e) {

				//If a fatal VRD error, make sure we kill the driver after logging.
				Document ret = NdsDtd.createStatusDocument(e, null);
				if (e.isFatal()) {
					tracer.trace(KILL_FROM_PUBLISHER_QUERY, messageSource);
					driver.killDriver();
				}
				return ret;
			} catch (Throwable t) {

				StatusLog.log(t);
				return NdsDtd.createStatusDocument(t, null);
			}

			//If there wasn't a returnDoc return null, else unpack the DOM document.
			return returnDoc != null ? returnDoc.getDocumentNS() : null;
		}
	}

	/**
	 * Create a new <code>Publisher</code> instance.
	 *
	 * @param driver  current <code>Driver</code> instance
	 * @param _registry  An object associated with the driver's registry entry.
	 * @param _shim   publisher shim object
	 * @param _tracer trace object
	 *
	 * @throws VRDException if the publisher could not be initialized
	 */
	public Publisher(Driver driver, ConfigAbstraction _registry, PublicationShim _shim, EngineTrace _tracer) throws VRDException {

		super(driver, _registry, 2, _tracer);
		tracer.trace(CREATING_PUBLISHER, messageSource);

		this.shim = _shim;

		// init runs in the constructor, so a failure loading rules fails construction.
		init();
	}

	protected void init() throws VRDException {

		// Load the driver rules and the publisher channel rules
		loadDriverRules();
		Entry publisher = this.registry.getPublisher();
		if (publisher != null) {
			// Channel rules load only when the registry has a publisher entry. Driver rules always
			// load.
			loadChannelRules(publisher, false);
		}

		this.processor = new XmlInputProcessor(this.registry.getContext(), this.driver,
			tracer);
		this.processor.setDriverDN(this.registry.getDriverDN());
	}

	/**
	 * Start the publisher thread.
	*/
	protected void start() {

		tracer.trace(CREATING_PUBLISHER_THREAD, messageSource);
		String vrDriverDN = (String)ThreadGroupVars.get("vrDriverDN");
		// The thread joins the caller's thread group and is named from the thread-group var
		// vrDriverDN.
		this.publisherThread = new Thread(Thread.currentThread().getThreadGroup(), this, vrDriverDN + " - Publisher");
		this.publisherThread.start();
		tracer.trace(PUBLISHER_THREAD_CREATED, messageSource);
	}

	/**
	 * Wait for up to the number of milliseconds given for the publisher thread to
	 * end. Return true if the thread ended in the given amount of time.
	 */
	protected boolean waitForThreadEnd(long millis) {

		if (this.publisherThread != null) {
			try {
				this.publisherThread.join(millis);
				return !this.publisherThread.isAlive();
			} catch (Throwable t) {
				return !this.publisherThread.isAlive();
			}
		}
		return true;
	}

	/**
	 * Process a document submitted by the publisher shim.
	 *
	 * @param xmlDoc The command to process.
	 * @param query An <code>XmlQueryProcessor</code> that is used to process
	 *     queries made while processing <code>xmlDoc</code>.
	 * @return A result document.
	 */
	public XmlDocument execute(XmlDocument xmlDoc, XmlQueryProcessor query) {

		XmlDocument xmlReturnDoc;
		Document doc = null;

		synchronized (this.executeGate) {
			try {
				boolean wantCopy = false;

				// If the document came from the application in this process, work on a copy
				// unless its document element says do-not-modify="false"
				if (xmlDoc != null && xmlDoc.getSource() == 0 && !this.driver.isRemote()) {
					doc = xmlDoc.getDocumentNS();
					if (!(doc instanceof NodeImpl)) {
						wantCopy = true;
					} else {
						Element docElement = doc.getDocumentElement();
						if (docElement != null) {
							String s = docElement.getAttributeNS(null, "do-not-modify");
							if (!s.equals("false")) {
								wantCopy = true;
							}
						}
					}
				}
				if (wantCopy) {
					xmlDoc.setDocument(XdsUtil.cloneDocument(xmlDoc.getDocumentNS()));
				}
				tracer.trace(RECEIVING_DOC_FROM_APP, messageSource);
				tracer.trace(xmlDoc);

				// Create output message if logging is turned on
				LogSettings.LogTimestamp logTS = LogSettings.getLogTimestamp();
				// The timestamp is set per document and removed at the end, so all log events for
				// one document share it.
				ThreadVars.put("logEventTS", logTS);
				doc = xmlDoc.getDocumentNS();
				PersistentLog.logEvent(20, 7, doc.getDocumentElement());

				//Create a processor to write operations back to the application
				RawAppProcessor rawAppProcessor = new RawAppProcessor(query);

				//Transform the document we got from the application
				doc = applyInputTransformation(doc,
					new RuleDynamicContext(rawAppProcessor, this, rawAppProcessor, this.destCommandProcessor,
					this.context));

				// Update our directory store with the incoming publisher options
				// and state
				this.registry.writeDriverState(doc, "input");

				//Run the xds through the event transformation, if any, to get one or more events
				//and process each one
				RuleDynamicContext dynamicContext =
					new RuleDynamicContext(new PublisherAppQueryProcessor(query), this,
					this.srcCommandProcessor, this.destCommandProcessor, this.context);
				// Events are processed with the application query processor as source and this
				// channel as destination. The output transformation below swaps those roles to
				// send results back.
				doc = processEvents(doc, dynamicContext);
				doc = applyOutputTransformation(doc, new RuleDynamicContext(this, rawAppProcessor,
					this.destCommandProcessor, rawAppProcessor, this.context));

			} catch (VRDException vrde) {

				doc = NdsDtd.createStatusDocument(vrde, null);
				StatusLog.log(doc);
				// A fatal error stops the driver, but the status document is still returned to the
				// shim.
				if (vrde.isFatal()) {

					driver.killDriver();
				}
			} catch (Throwable t) {

				doc = NdsDtd.createStatusDocument(t, null);
				StatusLog.log(doc);
			}
			xmlReturnDoc = new XmlDocument(doc);
			tracer.trace(xmlReturnDoc);

			// Remove logging timestamp
			ThreadVars.remove("logEventTS");
		}
		return xmlReturnDoc;
	}

	/**
	 * Process a command, after input transformation, from the Rules Engine.
	 *
	 * @param doc the command to process
	 * @param dynamicContext dynamic context for the rules
	 * @return A result document.
	 */
	public Document execute(Document doc, RuleDynamicContext dynamicContext) {

		// This entry point takes a document that is already input-transformed, so no input or
		// output transformation is applied here.
		synchronized (this.executeGate) {
			// Create the timestamp used by the log events of this document
			LogSettings.LogTimestamp logTS = LogSettings.getLogTimestamp();
			ThreadVars.put("logEventTS", logTS);

			try {
				// Run the event transformation, if any, and process each resulting event
				PersistentLog.logEvent(20, 7, doc.getDocumentElement());
				doc = processEvents(doc, dynamicContext);
			} catch (VRDException vrde) {

				doc = NdsDtd.createStatusDocument(vrde, null);
				StatusLog.log(doc);
				if (vrde.isFatal()) {

					driver.killDriver();
				}
			} catch (Throwable t) {

				doc = NdsDtd.createStatusDocument(t, null);
				StatusLog.log(doc);
			}

			// Remove logging timestamp
			ThreadVars.remove("logEventTS");
		}
		return doc;
	}

	/**
	 * Shutdown the publisher.
	 */
	protected void shutdown() {

		// The input processor is shut down before the fields are cleared.
		if (this.processor != null) {
			this.processor.shutdown();
		}
		this.driver = null;
		this.processor = null;
		this.shim = null;
		this.executeGate = null;
		super.shutdown();
	}

	/**
	 * <code>Publisher</code> shim thread.
	 */
	public synchronized void run() {

		boolean killDriver = false;

		tracer.setPublisherThread();

		// Save this channel and tracer in thread local storage
		ThreadVars.put("channel", this);
		ThreadVars.put("default-tracer", tracer);

		tracer.trace(IN_PUBLISHER_THREAD, messageSource);
		try {

			// Record the driver thread identifier
			this.registry.setDriverThreadID(this.registry.getDriverID(), true);

			// Set up default eDir context for URL access
			NDSURLConnection.setThreadBaseContext(this.context);

			//Get the publisher options and, if requested, transform them
			Document initParams = this.registry.getInitParams("publisher-options", "publisher-state");
			// The shim receives its options and state in application form, so they pass through
			// the output transformation. What it returns passes back through the input
			// transformation before being stored.
			if (this.outputMapper != null) {

				//Apply the output transformations to the publisher state and options
				initParams = this.outputMapper.applyRules(initParams, this.nullDynamicContext);
			}
			XmlDocument initXDoc = new XmlDocument(initParams);

			tracer.trace(INIT_PUBLISHER_SHIM, messageSource);
			tracer.trace(initXDoc);
			XmlDocument retDoc = this.shim.init(initXDoc);

			//Ensure that the document contains DOM implementations
			XdsUtil.ensureDOMImpl(retDoc);
			if (tracer.getLevel() > 1) {
				tracer.trace(INIT_PUBLISHER_RET, messageSource);
				tracer.trace(retDoc);
			}

			// Let go of potentially large pieces of data for garbage collection
			initParams = null;
			initXDoc = null;

			//Save the new shim state data, if any
			if (retDoc != null) {
				retDoc.setDocument(applyInputTransformation(retDoc.getDocumentNS(), this.nullDynamicContext));

				// Update our directory store with the incoming state data
				this.registry.writeDriverState(retDoc.getDocumentNS(), "output");
			}

			// If the shim returned a bad status, throw the appropriate exception
			Driver.checkShimError(retDoc, true);

			this.driver.setInitState(4);

			//For a trusted driver whose shim delivers keys, register this channel as the key accepter
			retDoc = null;
			// The key accepter is registered before start, so keys delivered during start reach
			// the driver.
			if (this.driver.isTrustedDriver() && (this.shim instanceof KeyDeliverer)) {

				((KeyDeliverer)this.shim).setAccepter(this);
			}
			this.driver.setInitState(8);
			// start is expected to block for the channel's lifetime. If it returns while the
			// driver is not shutting down, that is an error and the driver is killed.
			retDoc = this.shim.start(this);
			XdsUtil.ensureDOMImpl(retDoc);
			if (tracer.getLevel() > 1) {
				tracer.trace(START_PUBLISHER_RET, messageSource);
				tracer.trace(retDoc);
			}

			//Save the new shim state data, if any
			if (retDoc != null) {
				retDoc.setDocument(applyInputTransformation(retDoc.getDocumentNS(), this.nullDynamicContext));

				// Update our directory store with the incoming state data
				this.registry.writeDriverState(retDoc.getDocumentNS(), "output");
			}

			// If the shim returned a bad status, throw the appropriate exception
			Driver.checkShimError(retDoc, true);

			// The start method must only return when the driver is shutting down
			if (!this.driver.isShuttingDown()) {

				throw new VRDException(Errors.E_PREMATURE_PUBLISHER_START_RET);
			}
		} catch (Throwable e) {

			// Init state is marked failed only if the driver never came up. A later error just
			// kills the driver.
			if (!this.driver.isUp()) {
				// Mark the initialization as failed
				this.driver.setInitState(16);
			}

			//Log the error, then kill the driver
			StatusLog.log(e);
			killDriver = true;
		}

		ThreadVars.removeAll();

		// Do following if we got here from an Exception
		if (killDriver) {

			tracer.trace(KILL_FROM_PUBLISHER, messageSource);
			driver.killDriver();
		}
		// The eDir base context set at thread start is cleared on every exit path, after any kill.
		NDSURLConnection.setThreadBaseContext(null);
		tracer.trace(ENDING_PUBLISHER_THREAD, messageSource);
	}

	/**
	 * Called through the KeyDeliverer interface.
	 */
	public void acceptKey(byte[] key) {

		this.driver.setInKey(key);
	}

	protected Document processEvents(Document doc, RuleDynamicContext dynamicContext) throws VRDException {

		//Run the xds through the event transformation to get one or more events
		if (this.eventTransformationRule != null) {

			tracer.trace("tt_aexform", messageSource);
			doc = this.eventTransformationRule.applyRules(doc, dynamicContext);
			PersistentLog.logEvent(23, 7, doc.getDocumentElement());
		} else {

			tracer.trace("tt_nexform", messageSource);
			PersistentLog.logEvent(23, 7, messageSource.getMessageString("tt_nexform"));
		}

		// Get the doc's input element
		Element originalInput = XdsUtil.getFirstElementByTagNameNS(doc, null, "input");
		if (originalInput == null) {

			return NdsDtd.createStatusDocument(3, null, Errors.getMessage(Errors.E_XDS_MISSING_CHILD, "nds", "input"));
		}

		//Create an input element that holds one operation at a time
		Element singleInput = doc.createElementNS(null, "input");
		// The original input is detached and an empty one takes its place, so each processEvent
		// call sees a document holding exactly one operation while the rest wait in the detached
		// element.
		originalInput.getParentNode().replaceChild(singleInput, originalInput);

		//And a variant for sending output back
		Element output = NdsDtd.createDoc("output");
		Element operation;

		// Move the operations one by one from the original input into the single input,
		// process each and collect the results in output
		while ((operation = XdsUtil.getFirstChildElement(originalInput)) != null) {
			ExpandedQName operationName = ((com.novell.xml.dom.NodeImpl)operation).getExpandedName();

			// If the event requires DN & class name resolution, resolve the operation.
			// If the resolved entry is not associated, generate a warning and
			// remove the operation from the input so we don't process it below.
			Entry[] resolvedEntries = null;

			if (operationName.equals(NdsDtd.EX_MODIFY) ||
				operationName.equals(NdsDtd.EX_MODIFY_PASSWORD) ||
				operationName.equals(NdsDtd.EX_ADD) ||
				operationName.equals(NdsDtd.EX_DELETE) ||
				operationName.equals(NdsDtd.EX_RENAME) ||
				operationName.equals(NdsDtd.EX_MOVE) ||
				operationName.equals(NdsDtd.EX_CHECK_OBJECT_PASSWORD) ||
				operationName.equals(NdsDtd.EX_SYNC) ||
				operationName.equals(NdsDtd.EX_GENERATED_PASSWORD)) {

				resolvedEntries = resolveAssociation(operation);

				if (resolvedEntries != null) {
					// If the object has not been associated, reject the op
					if (resolvedEntries[0].getAssociationState() == 0) {

						OperationData opData = new OperationData(operation);
						NdsDtd.addStatusElement(output, 2, opData,
							Warnings.getMessage(Warnings.W_IGNORING_OPERATION, operationName.getLocalPart()));
						ThreadVars.put("currentObject", operation.getAttributeNS(null, "src-dn"));
						StatusLog.log((Element)output.getLastChild());
						ThreadVars.remove("currentObject");

						// Remove the operation from the input document and continue to
						// the next operation
						originalInput.removeChild(operation);
						continue;
					} else {

						resolveClassName(operation, resolvedEntries[0]);
					}
				}
			}

			// Add the operation to the single input document and process it
			singleInput.appendChild(operation);
			Document singleReturnDoc = processEvent(operation, dynamicContext);
			// Pull the results out of this operation
			Element singleOutput = XdsUtil.getFirstElementByTagNameNS(singleReturnDoc, null, "output");

			// Graft all results of this operation into the aggregate output file to
			// be returned after processing
			if (singleOutput != null) {
				for (Node outputChild = singleOutput.getFirstChild(); outputChild != null;
					 outputChild = outputChild.getNextSibling()) {

					XdsUtil.graftSubtree(output, outputChild);
				}
			}

			// Empty the temp single element buffer
			XdsUtil.removeAllChildren(singleInput);
		}
		// Holds the results of every operation in input order, including the warnings for rejected
		// ones.
		return output.getOwnerDocument();
	}

	protected Document processEvent(Element operationElement, RuleDynamicContext dynamicContext) {

		Document returnDoc = null;
		ExpandedQName operationName = ((com.novell.xml.dom.NodeImpl)operationElement).getExpandedName();
		OperationData opData = null;

		try {
			// Extract the op-type from this operation
			opData = new OperationData(operationElement);
			String srcDN = operationElement.getAttributeNS(null, "src-dn");
			ThreadVars.put("currentObject", srcDN);

			// Apply the publisher filter unless the operation is a query or a password check
			if (!operationName.equals(NdsDtd.EX_QUERY) && !operationName.equals(NdsDtd.EX_QUERY_EX) &&
				!operationName.equals(NdsDtd.EX_CHECK_OBJECT_PASSWORD) &&
				!operationName.equals(NdsDtd.EX_GET_NAMED_PASSWORD)) {
				// Queries and password checks or reads skip the publisher filter. Every other
				// operation may be changed or dropped by it.
				tracer.trace(APPLYING_PUBLISHER_FILTER, messageSource);
				Document doc = this.filter.filterDocument(operationElement.getOwnerDocument(), 1,
					2, false);
				PersistentLog.logEvent(30, 7, doc.getDocumentElement());

				// Pick up the operation left by the filter, if any
				Element inputElement = XdsUtil.getFirstElementByTagNameNS(doc, null, "input");
				if (inputElement != null) {
					operationElement = XdsUtil.getFirstChildElement(inputElement);
				}
				// The filter can remove the operation entirely. That is reported as a warning, not
				// an error.
				if (inputElement == null || operationElement == null) {
					return NdsDtd.createStatusDocument(2, opData,
						Warnings.getMessage(Warnings.W_VETOED_BY_FILTER));
				} else {
					// The name and src-dn are read again because the filtered document holds a new
					// element.
					operationName = ((com.novell.xml.dom.NodeImpl)operationElement).getExpandedName();
					srcDN = operationElement.getAttributeNS(null, "src-dn");
				}
			} else {
				tracer.trace(SKIPPING_PUBLISHER_FILTER, messageSource, operationName.getLocalPart());
			}
			tracer.trace(PUBLISHER_PROCESSING_OP, messageSource, operationName.getLocalPart(), srcDN);

			String destDN = operationElement.getAttributeNS(null, "dest-dn");

			//Super-verbose tracing
			if (destDN.length() == 0) {
				ThreadVars.put("currentObject", srcDN);
			} else {
				ThreadVars.put("currentObject", srcDN + " (" + destDN + ")");
			}

			// Dispatch the operation and return its return document
			OperationProcessor processor = this.commandProcessor;
			// A linear scan over a short fixed list. Names without a processor fall to
			// commandProcessor.
			for (int i = 0; i < this.opProcessors.length; i++) {
				if (this.opProcessors[i].getOpName().equals(operationName)) {
					processor = this.opProcessors[i];
					break;
				}
			}
			returnDoc = processor.process(operationElement, dynamicContext);
		} catch (VRDException vrde) {

			returnDoc = NdsDtd.createStatusDocument(vrde, opData);
			// Errors become status documents for this operation, so one failing operation does not
			// stop the rest of the batch.
			if (vrde.isFatal()) {

				driver.killDriver();
			}
		} catch (Throwable t) {
			returnDoc = NdsDtd.createStatusDocument(t, opData);
		} finally {

			// Results for query, password checks and status are not written to the status log.
			// Every other result is, errors included.
			if (operationName == null || (!operationName.equals(NdsDtd.EX_QUERY) &&
				!operationName.equals(NdsDtd.EX_CHECK_PASSWORD) && !operationName.equals(NdsDtd.EX_CHECK_OBJECT_PASSWORD) &&
				!operationName.equals(NdsDtd.EX_STATUS))) {
				StatusLog.log(returnDoc);
			}

			//Super-verbose tracing
			ThreadVars.remove("currentObject");
		}
		return returnDoc;
	}

	Document processCommand(Document doc, RuleDynamicContext dynamicContext,
		boolean applyCommandTransformationRule) throws VRDException {

		return this.commandProcessor.process(doc, dynamicContext, applyCommandTransformationRule);
	}

	protected Document processMerge(Entry entry, String associationValue, String className,
		OperationData opData, RuleDynamicContext dynamicContext, Document addDocument) throws VRDException {

		tracer.trace("tt_merge", messageSource);

		// Use the add document, if any, as the prefetched state of the object
		Document prefetchedState = addDocument;
		if (prefetchedState != null) {

			//Convert it to an instance document
			prefetchedState = convertAddToInstance(prefetchedState);

			//Apply the filter so that we don't pick up any unwanted attributes
			prefetchedState = this.filter.filterDocument(prefetchedState, 1, 0, true);
		}

		Document[]mergeDocuments = createMergeDocuments(entry, this, null, associationValue,
			dynamicContext.srcEngineQueryProcessor, prefetchedState, className, opData);

		// Process the publisher side merge document, if any
		Document pullStatus = null;
		// Index 0 is applied now through the command processor. Index 1 is queued as subscriber
		// work rather than run.
		if (mergeDocuments[0] != null) {

			tracer.trace("tt_updnds", messageSource);
			tracer.trace(mergeDocuments[0]);
			PersistentLog.logEvent(44, 6,
				entry.getDN(), 1L, "Object Class", className, "publisher", associationValue, 0L, 0L,
				mergeDocuments[0].getDocumentElement());
			pullStatus = commandProcessor.process(mergeDocuments[0], dynamicContext, true);
		} else {

			// Without a publisher-side document the merge still reports success.
			pullStatus = NdsDtd.createStatusDocument(0, opData, "");
		}

		// Queue the subscriber side merge document, if any
		if (mergeDocuments[1] != null) {

			tracer.trace(MERGE_SCHEDULING_UPDATE, messageSource);
			tracer.trace(mergeDocuments[1]);
			PersistentLog.logEvent(44, 6,
				entry.getDN(), 1L, "Object Class", className, "subscriber", associationValue, 0L, 0L,
				mergeDocuments[1].getDocumentElement());
			driver.addWork(1, mergeDocuments[1]);
		}

		return pullStatus;
	}

	protected void processReset(Document doc, Entry entry, RuleDynamicContext dynamicContext) {

		//Queue it as driver work
		tracer.trace("tt_rstapp", messageSource);
		tracer.trace(doc);
		PersistentLog.logEvent(46, 6,
			entry.getDN(), 1L, "subscriber", null, null, null, 0L, 0L, doc.getDocumentElement());
		// A reset is only queued as subscriber work. Nothing is sent to the application here.
		driver.addWork(1, doc);
	}

	/**
	 * Resolve the entries the operation applies to.
	 *
	 * If the operation has a fully resolved destination entry, that entry is returned.
	 * Without an association value the unresolved destination entry, if any, is returned,
	 * otherwise null. With an association value the associated entries are looked up;
	 * the operation gets the dest-dn and dest-entry-id of the first one, and is cloned
	 * for every further entry that is associated.
	 *
	 * @param operation The operation we want to resolve.
	 * @return the resolved entries, or null if none were found
	 *
	 * @exception VRDException
	 */
	protected Entry[] resolveAssociation(Element operation) throws VRDException {
		String associationValue = XdsUtil.getAssociationValue(operation);
		Entry destEntry = XdsUtil.getDestEntry(operation);

		// If the destination entry is fully resolved, then just return it
		if (destEntry != null && destEntry.getEntryID() != -1) {

			return new Entry[] {destEntry};
		}

		// Without an association return the unresolved destination entry, if any
		if (associationValue.length() == 0) {

			if (destEntry != null) {
				return new Entry[] {destEntry};
			} else {
				tracer.trace(MERGE_MISSING_ASSOCIATION, messageSource);
				return null;
			}
		}

		// Read the association data
		Entry[] associatedEntries = Association.lookupEntry(this.context, this.registry.getDriverDN(),
			associationValue);

		// If the association could not be found, return null
		if (associatedEntries == null) {

			tracer.trace(MERGE_NO_OBJECTS, messageSource);
			// A null return here and one for a missing association both leave the operation
			// unchanged.
			return associatedEntries;
		}

		// Set the dest-dn and dest-entry-id fields in the operation for the first entry
		Node parent = operation.getParentNode();
		operation.setAttributeNS(null, "dest-dn", associatedEntries[0].getDN());
		operation.setAttributeNS(null, "dest-entry-id", String.valueOf(associatedEntries[0].getEntryID()));

		// Create new commands by cloning the first operation for the other entries
		for (int i = 1; i < associatedEntries.length; i++) {

			// Clone the operation, set the new dest-dn and entry ID, and
			// insert it
			if (associatedEntries[i].getAssociationState() != 0) {

				Element newOperation = (Element)operation.cloneNode(true);
				newOperation.setAttributeNS(null, "dest-dn", associatedEntries[i].getDN());
				newOperation.setAttributeNS(null, "dest-entry-id", String.valueOf(associatedEntries[i].getEntryID()));
				parent.insertBefore(newOperation, operation.getNextSibling());
				DOMUtil.addNamespaceDecls(newOperation);
				// Moving operation forward puts each clone after the previous one, so clones keep
				// the order of associatedEntries. For example, entries A, B, C give operations A,
				// B, C.
				operation =	newOperation;
			}
		}
		// The array still holds entries skipped above. processEvents only reads index 0.
		return associatedEntries;
	}

	protected void resolveClassName(Element operation, Entry entry) {

		JCContext tempContext = null;
		try {
			//Set the class-name attribute on the operation from the entry's base class
			tempContext = this.context.duplicate();
			entry.goTo(tempContext);

			JCEntryInfo entryInfo =
				JClient.getEntryInfo(tempContext, 2052);

			operation.setAttributeNS(null, "class-name", NDSReader.getBaseClass(entryInfo));
		} catch (Exception e) {
		} finally {

			if (tempContext != null) {
				tempContext.free();
			}
		}
	}

	/**
	 * Process a query.
	 *
	 * @param doc The XDS query to be processed.
	 * @return The results of the query.
	 */
	public Document query(Document doc) {

		try {

			// Queries skip the command transformation and the notify and reset filters.
			return commandProcessor.process(doc, this.nullDynamicContext, false);
		} catch (VRDException vrde) {

			return NdsDtd.createStatusDocument(vrde, null);
		}
	}
}
