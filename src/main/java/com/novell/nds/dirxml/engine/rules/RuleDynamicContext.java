package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.driver.XdsCommandProcessor;
import com.novell.nds.dirxml.driver.XdsQueryProcessor;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.VRDExceptionListener;
import com.novell.xml.dom.DOMEvaluator;
import com.novell.xml.xpath.ExpressionValue;
import com.novell.xml.xpath.XPathEvaluationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import novell.jclient.JCContext;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class compiles all the dynamic information which is performance
 * dependent upon several rules together in an object. It is required 
 * by all nodes in the rule model.
 *
 */
public class RuleDynamicContext implements VRDExceptionListener, RuleConstants {
	
	// Interfaces ---------------------------------------------------------
	
	/**
	 * This interface is used to notify a listener that a status is 
	 * applicable for the rule.
	 */
	public static interface StatusListener {
		/**
		 * This is the function to notifiy the status change.
		 * @param status status elemenet 
		 */
		public void statusNotify(Element status);
	}
	// new XDS API
	public XdsQueryProcessor srcQueryProcessor;
	public XdsQueryProcessor destQueryProcessor;
	public XdsCommandProcessor srcCommandProcessor;
	public XdsCommandProcessor destCommandProcessor;
	
	public boolean forceDirect = false;
	//	old API
	public com.novell.nds.dirxml.engine.XdsQueryProcessor srcEngineQueryProcessor;
	public com.novell.nds.dirxml.engine.XdsQueryProcessor destEngineQueryProcessor;
	public com.novell.nds.dirxml.engine.XdsCommandProcessor srcEngineCommandProcessor;
	public com.novell.nds.dirxml.engine.XdsCommandProcessor destEngineCommandProcessor;

	public JCContext context;
	
	// A count of dn components left after trimming any components that match
	// the base scope. The -1 means the count has not been calculated yet
	protected int unmatchedSrcDnComponentCount = -1;
		
	/**
	 * If not null, this holds the local variables for the rule.
	 */
	protected TreeMap localVariables = null;
	
	/**
	 * This is a DocumentFragment that rules can use to xcopy things to.
	 */
	protected DocumentFragment sandBoxFragment = null;
	
	/**
	 * This field is set in nested rules when an exception is rasied in
	 * a top level rule
	 */
	protected VRDExceptionListener exceptionListener = null;
	
	/**
	 * Holds the exception reported through exceptionNotify during evaluateXPath. It is cleared
	 * when that call ends.
	 */
	private VRDException xpathException = null;
	
	private boolean evaluatingXPath = false;
	
	/**
	 * This field keeps track of 'sensitive' sections to prevent caching
	 * of the document if an exception is thrown in the midst of a sensitive
	 * section.
	 */
	protected int sensitive = 0;
	
	/**
	 * This is the set of entitlement id's that have already been found during 
	 * this rule set.
	 */
	protected TreeSet entitlementSet = null;
	
	/**
	 * This is the Element to put in a sand box within the DocumentFragment.
	 */
	protected Element sandBox = null;
	
	/**
	 * This tracks the outstanding query tokens generated during the rule processing.
	 */
	protected ArrayList queryTokenList = null;
	
	/**
	 * This caches queries for the duration of a single rule session.
	 */
	protected QueryCache srcQueryCache = null;
	protected QueryCache destQueryCache = null;
	
	protected StatusListener statusListener = null;
	// Constructors -------------------------------------------------------

	public RuleDynamicContext(com.novell.nds.dirxml.engine.XdsQueryProcessor srcQueryProcessor,
							  com.novell.nds.dirxml.engine.XdsQueryProcessor destQueryProcessor,
							  com.novell.nds.dirxml.engine.XdsCommandProcessor srcCommandProcessor,
							  com.novell.nds.dirxml.engine.XdsCommandProcessor destCommandProcessor,
							  JCContext context) {
		super();
		this.srcEngineQueryProcessor = srcQueryProcessor;
		this.destEngineQueryProcessor = destQueryProcessor;
		this.srcEngineCommandProcessor = srcCommandProcessor;
		this.destEngineCommandProcessor = destCommandProcessor;
		
		// The new-API wrappers are built over the old-API processors passed in, and each is given
		// this context as its second argument.
		this.srcQueryProcessor = new XdsQueryProcessor(srcQueryProcessor, this);
		this.destQueryProcessor = new XdsQueryProcessor(destQueryProcessor, this);
		this.srcCommandProcessor = new XdsCommandProcessor(srcCommandProcessor, this);
		this.destCommandProcessor = new XdsCommandProcessor(destCommandProcessor, this);
		
		this.context = context;
	}


	// Public Methods -----------------------------------------------------
	
	public void exceptionNotify(VRDException vrde) {
		// A listener set by a nested rule takes precedence. Without one, an exception is kept only
		// while evaluateXPath runs; at any other time it is dropped.
		if (exceptionListener != null) {
			exceptionListener.exceptionNotify(vrde);
		} else if (evaluatingXPath) {
			xpathException = vrde;
		}
	}
	
	/**
	 * This sets the status listener.
	 * @param listener object implements StatusListener
	 */
	public void setStatusListener(StatusListener listener) {
		statusListener = listener;
	}
	
	/**
	 * This returns the status listener.
	 * @return returns status listener
	 */
	public StatusListener getStatusListener() {
		return statusListener;
	}

	/**
	 * This is the function use to notify the listener
	 * @param status status element
	 */
	void statusNotify(Element status) {
		if (statusListener != null) {
			statusListener.statusNotify(status);
		}
	}
	
	/**
	 * This is just like DOMEvaluator.evaluate, except that a VRDException reported
	 * through exceptionNotify while the expression is evaluated is thrown in place
	 * of the result or of the XPathEvaluationException.
	 */
	public ExpressionValue evaluateXPath(DOMEvaluator expression, Node node) throws VRDException, XPathEvaluationException {
		try {
			// This runs before evaluatingXPath is set, so an exception reported during the sandbox
			// update is not captured here.
			RuleUtil.updateSandboxDocumentOrder(this);
			evaluatingXPath = true;
			try {
				ExpressionValue retVal = expression.evaluate(node);
				// A reported exception wins over a normal result, so a value computed after a
				// failure is never returned.
				if (xpathException != null) {
					throw xpathException;
				}
				return retVal;
			} catch (XPathEvaluationException xpee) {
				if (xpathException != null) {
					throw xpathException;
				}
				throw xpee;
			}
		} finally {
			// Both fields are reset even when an exception is thrown, so a stale exception cannot
			// surface in a later evaluation. They are shared by all calls, so a nested
			// evaluateXPath clears the outer call's flag and pending exception.
			evaluatingXPath = false;
			xpathException = null;
		}
	}
	
	/**
	 * This function keeps track of the output of a tokenized query.  There is no need to 
	 * keep track of the input document, as it will be available at the end of the stylesheet.
	 * @param queryToken
	 */
	protected void rememberQueryToken(Element queryToken) {
		// The list is created on first use; while no token has been remembered it stays null.
		if (queryTokenList == null) {
			queryTokenList = new ArrayList();
		}
		queryTokenList.add(queryToken);
	}
	
	protected void forgetQueryToken(Element queryToken) {
		if (queryTokenList != null) {
			queryTokenList.remove(queryToken);
		}
	}
	
	/**
	 * Cancels every outstanding token by sending a query-ex with cancel="true" to the processor of
	 * the store the token came from. Any datastore value other than "src", including a missing
	 * one, selects the destination processor.
	 */
	protected void cleanQueryTokens() {
		if (queryTokenList != null) {
			Iterator iter = queryTokenList.iterator();
			while (iter.hasNext()) {
				Element queryToken = (Element) iter.next();
				XdsQueryProcessor queryProcessor;
				if (queryToken.getAttributeNS(null, "datastore").equals("src")) {
					queryProcessor = srcQueryProcessor;
				} else {
					queryProcessor = destQueryProcessor;
				}
				// These attributes are removed from the remembered element itself before it is
				// copied, so the cancel query carries neither of them.
				queryToken.removeAttributeNS(null, "datastore");
				queryToken.removeAttributeNS(null, "read-attr");
				Element queryDocRoot = NdsDtd.createDoc("input");
				Document queryDoc = queryDocRoot.getOwnerDocument();
				Element queryElement = queryDoc.createElementNS(null, "query-ex");
				queryDocRoot.appendChild(queryElement);
				queryElement.setAttributeNS(null, "cancel", "true");
				// The token belongs to another document, so it must be imported before it can be
				// appended to the new query document.
				Element newToken = (Element) queryDoc.importNode(queryToken, true);
				queryElement.appendChild(newToken);
				// A failed cancel is ignored so that the remaining tokens are still cancelled.
				try {
					queryProcessor.query(queryDoc);
				} catch (Throwable thr) {
					
				}
			}
			// Dropping the list makes a second call do nothing until new tokens are remembered.
			queryTokenList = null;
		}
	}
}
