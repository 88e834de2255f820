/*
 * Applies a driver's returned output document: process finds the first output element, walks its
 * child elements in order, optionally copies each into an aggregator element, and passes it to
 * processOperationElement. That method acts on the element name, adding, modifying or removing an
 * association or logging a status, and retries failures marked as retryable after a pause. Rule
 * processing reports status through statusNotify into the same aggregator. The JCContext, the
 * driver DN given to every association call, and the aggregator are state shared across calls.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.engine.rules.RuleDynamicContext;
import com.novell.nds.dirxml.util.LocalizedMessageSource;

import novell.jclient.JCContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlOutputProcessor implements RuleDynamicContext.StatusListener
{

	private JCContext context;
	private String driverDN = "";
	protected EngineTrace tracer;
	
	// Holds an element for aggregating output operations and status elements.
	protected Element outputAggregator = null;

	/**
	 * Up to 60 retries at 5 seconds each, so a persistently retryable operation sleeps about 300
	 * seconds in total before its error is thrown.
	 */
	protected static final int RETRY_MAX = 60;
	protected static final int RETRY_INTERVAL = 5;
	
	protected static LocalizedMessageSource messageSource = new LocalizedMessageSource( "com.novell.nds.dirxml.engine.XmlOutputProcessor" );
	
	// Message codes
	protected static final String NO_DOCUMENT_RETURNED = "xot_ndocr";
	protected static final String NO_TAG = "xot_notag";
	protected static final String PROCESSING_RETURNED_DOCUMENT = "xot_pretdoc";
	protected static final String PROCESSING_OPERATION_FOR = "xot_popfor";
	protected static final String RETRYING_OPERATION_FOR = "xot_ropfor";
	
	public XmlOutputProcessor( JCContext context, EngineTrace tracer )
	{ this.context = context; this.tracer = tracer; }

	/**
	An opportunity for the engine to gracefully shutdown services.
	*/
	protected void shutdown() { if ( context != null ) context.free(); }

	/**
	 * A null aggregator means output is not being collected.
	 */
	public boolean aggregatingOutput() { return outputAggregator != null; }
	
	public void setOutputAggregator( Element a ) { outputAggregator = a; }
	
	public void setDriverDN( String dn ) { driverDN = dn; }

	public String getDriverDN() { return driverDN; }
	
	/**
	Implements RuleDynamicContext.StatusListener.  This allows for rule processing
	to send status messages to its container.
	*/
	public void statusNotify( Element statusElement )
	{
		// Status elements are dropped when not aggregating, and are cloned into the aggregator's
		// own document before being appended.
		if ( outputAggregator != null )
		 	outputAggregator.appendChild( XdsUtil.cloneSubtree( outputAggregator.getOwnerDocument(), statusElement ) );
	}
	
	public void process( Document d )
	throws VRDException
	{
		if ( d == null )
		{
			tracer.trace( NO_DOCUMENT_RETURNED, messageSource );
			return;
		}
		
		// Only the first output element is used; a missing one is traced and treated as nothing to
		// do, not as an error.
		Element output = XdsUtil.getFirstElementByTagNameNS( d, null, "output" );
		if ( output == null ) { tracer.trace( NO_TAG, messageSource, "output" ); return; }
		tracer.trace( PROCESSING_RETURNED_DOCUMENT, messageSource );
		
		for ( Node operation = output.getFirstChild(); operation != null; operation = operation.getNextSibling() )
		{
			// Text and comment nodes between operations are skipped.
			if ( operation.getNodeType() != Node.ELEMENT_NODE ) continue;
			// The operation is aggregated before it is processed, so it is kept even if processing fails
			if ( outputAggregator != null )
				outputAggregator.appendChild( XdsUtil.cloneSubtree( outputAggregator.getOwnerDocument(), operation ) );
			try
			{
				processOperationElement( (Element)operation );
			}
			catch ( VRDException vrde )
			{
				// Only retryable or fatal errors stop the remaining operations; any other error is
				// logged and the loop goes on to the next sibling.
				if ( vrde.isRetry() || vrde.isFatal() ) throw vrde;
				else StatusLog.log( vrde );
			}
		}
	}
	
	/**
	Send one operation to NDS.
	@param ndOp the operation XML element
	@throws VRDException if an NDS error occurs
	*/
	protected void processOperationElement( Element ndOp )
	throws VRDException
	{
		String operation = ndOp.getNodeName();
		String strDN = ndOp.getAttributeNS( null, "dest-dn" );
		ndOp.getAttributeNS( null, "class-name" );
		tracer.trace( PROCESSING_OPERATION_FOR, messageSource, operation, strDN );
		int tries = 0;
		// Left only by the break after a successful pass or by a thrown exception.
		while ( true )
		try
		{
			// An unrecognised operation name does nothing and leaves the loop as if it had
			// succeeded.
			if ( operation.equals( "add-association" ) )
			{
				Entry entry = XdsUtil.getDestEntry( ndOp );
				if ( entry == null ) throw new VRDException( Errors.E_XDS_ELEMENT_MISSING_ATTR, ndOp.getNodeName(), "dest-dn" );
				Association.addAssociation( context, driverDN, entry, XdsUtil.getChildText( ndOp ), 1 );
			}
			else if ( operation.equals( "modify-association" ) )
			{
				Element[] associations = XdsUtil.getChildElementsByTagNameNS( ndOp, null, "association" );
				// The first association child is taken as the current value and the second as its
				// replacement.
				if ( associations.length != 2 )
					throw new VRDException( Errors.E_XDS_BAD_ELEMENT_CONTENT, operation );
				Association.modifyAssociation( context, driverDN, XdsUtil.getChildText( associations[ 0 ] ), 
								XdsUtil.getChildText( associations[ 1 ] ), 1 );
			}
			else if ( operation.equals( "remove-association" ) )
				Association.modifyAssociation( context, driverDN, XdsUtil.getChildText( ndOp ), null, 0 );
			else if ( operation.equals( "status" ) )
				StatusLog.log( ndOp );
			
			break;
		}
		catch ( VRDException vrde )
		{
			// Retryable errors are logged and the operation is tried again after a pause.
			if ( tries < RETRY_MAX && vrde.isRetry() )
			try
			{
				StatusLog.log( vrde );
				Thread.sleep( RETRY_INTERVAL * 1000 );		
			}
			catch ( InterruptedException ie ) { throw vrde; }
			else throw vrde;
			// With tries counted from 0, failures at tries 0 to 59 are retried; the failure at
			// tries 60 is thrown.
			tracer.trace( RETRYING_OPERATION_FOR, messageSource, operation, strDN );
			tries++;
		}
	}
}
