/*
 * Holds the shared state and helpers for the driver's shims: the driver RDN, the parameter map, a
 * Trace and a connected flag. setTrace derives its trace ID from getDriverRDN, so the RDN should
 * be set before it. setTrace must run before connect, disconnect or queryHandler, because they
 * call trace without a null check. newResultDoc and newCommandDoc both go through
 * appendSourceInfo, so every document built with them carries the same product and contact stamp.
 * queryHandler only writes a query's details to the trace.
 */
package callador.driver.cmddriver;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.xds.QueryResultDocument;
import com.novell.nds.dirxml.driver.xds.WriteableDocument;
import com.novell.nds.dirxml.driver.xds.XDSCommandDocument;
import com.novell.nds.dirxml.driver.xds.XDSProductElement;
import com.novell.nds.dirxml.driver.xds.XDSQueryElement;
import com.novell.nds.dirxml.driver.xds.XDSReadAttrElement;
import com.novell.nds.dirxml.driver.xds.XDSResultDocument;
import com.novell.nds.dirxml.driver.xds.XDSSearchAttrElement;
import com.novell.nds.dirxml.driver.xds.XDSSearchClassElement;
import com.novell.nds.dirxml.driver.xds.XDSSourceElement;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public abstract class CommonImpl {

	private static final String PRODUCT_NAME = "CallaDor CMDDriver";
	private static final String COMPANY_NAME = "Example Data Services Company";
	private static final String VERSION = "1.6";
	protected static final String TRACE_ID = "CallaDor CMDDriver";
	
	protected String driverRDN = null;
	protected Map driverParams = null;
	protected Trace trace = null;
	protected boolean connected = false;

    /** Creates a new instance of CommonImpl */
    protected CommonImpl() {
    }
    
    /**
     * Set driver paramaters
     *
     * @param driverParams driver parameters Map
     */
    protected void setDriverParams(Map driverParams){
    	this.driverParams = driverParams;
    }
    
    /**
     * Get driver paramaters
     *
     * @return driver parameters Map
     */
    Map getDriverParams(){
    	return(this.driverParams);
    }
    
    /**
     * Set driver RDN
     *
     * @param driverRDN driver RDN
     */
    protected void setDriverRDN(String driverRDN){
    	this.driverRDN = driverRDN;
    }
    
    /**
     * Get driver RDN
     *
     * @return driver RDN
     */
    protected String getDriverRDN(){
    	// When no RDN has been set, this falls back to TRACE_ID, so a trace still gets a readable
    	// identifier instead of null.
    	return((this.driverRDN == null)?TRACE_ID:this.driverRDN);
    }
    
    protected void setTrace(String madeSuffix){
    	// The trace ID is the RDN alone, or the RDN plus a backslash and the suffix; RDN "Drv"
    	// with suffix "sub" gives "Drv\sub".
    	String traceID = (madeSuffix == null)?getDriverRDN():(getDriverRDN() + "\\" + madeSuffix);
    	this.trace = new Trace(traceID);
    }
    
    protected void appendSourceInfo(WriteableDocument document) {
        // A null document is skipped without error, so callers need not check first.
        if (document != null) {
            XDSSourceElement source = document.appendSourceElement();
            XDSProductElement product = source.appendProductElement();
            {
                product.setBuild("20050127_0400");
                // This reads the field directly rather than getDriverRDN, so the instance is null
                // when no RDN was set, with no fallback to TRACE_ID.
                product.setInstance(this.driverRDN);
                product.setVersion(VERSION);
                product.appendText(PRODUCT_NAME);
            }
            {
                source.appendContactElement(COMPANY_NAME);
            }
        }
    }

    protected XDSResultDocument newResultDoc() {
        XDSResultDocument result = new XDSResultDocument();
        // The source element is appended right after construction, before any caller content is
        // added to the document.
        CommonImpl.this.appendSourceInfo(result);
        return result;
    }

    protected XDSCommandDocument newCommandDoc() {
        XDSCommandDocument command = new XDSCommandDocument();
        CommonImpl.this.appendSourceInfo(command);
        return command;
    }

    protected static String toLiteral(String string) {
        // Wraps the value in single quotes so empty or space-padded values stand out in trace
        // lines: "cn" becomes "'cn'". Null stays null, and string concatenation then prints it as
        // null without quotes.
        return (string == null) ? null : '\'' + string + '\'';
    }
    
    protected void connect() throws IOException {
        trace.trace("connect", 1);

        // The version banner is traced only on the first connect after construction or after
        // disconnect; repeated calls trace only "connect".
        if (!connected) {
            {
                trace.trace(PRODUCT_NAME + " - Version " + VERSION, 1);
            }
            connected=true;
        }
    }
    
    protected void disconnect() {
        trace.trace("disconnect", 1);
        // Clearing the flag makes the next connect trace the version banner again.
        connected=false;
    }

    protected void queryHandler(XDSQueryElement query, QueryResultDocument resultDoc) {
        trace.trace("queryHandler", 1);
        // A null query ends the method after the entry trace line.
        if (query==null)
        	return;
        
        {
            // print out the scope, association, and all search and read-attr
        	// elements.
            trace.trace("queryHandler: scope        == " + toLiteral(query.getScope().toString()));
            trace.trace("queryHandler: association  == " + toLiteral(query.extractAssociationText()));
            {
                // Each of the three loops traces one line per element, in the order search-class,
                // search-attr, then read-attr; an empty list adds no lines.
                List searchClasses = query.extractSearchClassElements();
                ListIterator l = searchClasses.listIterator();
                while (l.hasNext()) {
                    XDSSearchClassElement sc = (XDSSearchClassElement) l.next();
                    trace.trace("queryHandler: search-class == " + toLiteral(sc.getClassName()));
                }
            }
            {
                List searchAttrs = query.extractSearchAttrElements();
                ListIterator l = searchAttrs.listIterator();
                while (l.hasNext()) {
                    XDSSearchAttrElement sa = (XDSSearchAttrElement) l.next();
                    trace.trace("queryHandler: search-attr  == " + toLiteral(sa.getAttrName()));
                }
            }
            {
                List readAttrs = query.extractReadAttrElements();
                ListIterator l = readAttrs.listIterator();
                while (l.hasNext()) {
                    XDSReadAttrElement ra = (XDSReadAttrElement) l.next();
                    trace.trace("queryHandler: read-attr    == " + toLiteral(ra.getAttrName()));
                }
            }
        }  
    }
    
}
