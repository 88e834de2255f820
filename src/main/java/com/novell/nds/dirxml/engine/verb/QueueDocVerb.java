package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.cache.DriverCache;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
*	Base for sub verbs that write a document to the cache of a
*	DirXML-Driver object.
*/
abstract class QueueDocVerb
	implements SubVerbHandler
{
	/**
	 * Leading byte pairs that mark a UTF-16 document: a byte-order mark, or '<' in either byte
	 * order.
	 */
	private static final byte[] LE_BOM = { (byte)0xFF, (byte)0xFE };
	private static final byte[] BE_BOM = { (byte)0xFE, (byte)0xFF };
	private static final byte[] LE_BBYTES = { (byte)'<', 0 };
	private static final byte[] BE_BBYTES = { 0, (byte)'<' };

	protected final String subVerbName;
	protected final String accessAttr;
	protected final int rightsNeeded;
	protected final int auditEvent;

	/**
	 * Per-request state filled in by processSubVerb, so an instance serves one request.
	 */
	protected long entryID;
	protected int version = -1;

	protected QueueDocVerb(String subVerbName, String rightsAttr,
					int rightsNeeded, int auditEvent)
	{
		this.subVerbName = subVerbName;
		this.accessAttr = rightsAttr;
		this.rightsNeeded = rightsNeeded;
		this.auditEvent = auditEvent;
	}


	/**
	*	Let the derived class validate the submitted document.
	*/
	protected abstract void validateDoc(Document doc) 
		throws DSErr;

	/**
	 * Returns null if there is no root or the root is not an unqualified <nds>. Otherwise returns
	 * the first unqualified <input> child, and a <nds> root without one is an error.
	 */
	protected Element validateInputDoc(Document doc)
		throws DSErr
	{
		Element nds = doc.getDocumentElement();
		if (nds == null || nds.getNamespaceURI() != null ||
				!nds.getLocalName().equals("nds")) {
			// Could be nothing, or a different root element.  Not an
			// error.  
			return null;
		}
		
		// ** Loop to find <input> element
		for (Node el = nds.getFirstChild(); el != null;
			el = el.getNextSibling())
		{
			if (el.getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			if ((el.getNamespaceURI() == null) &&
				    el.getLocalName().equals("input"))
				return (Element)el;
		}

		// Not found.
		throw new DSErr(DSErr.ERR_INVALID_REQUEST);
	}

	public byte[] processSubVerb(long connHandle, int verb,
								 PositionInputStream is,
								 byte[] rawWireData,
								 int inputHandle)
		throws DSErr
	{

		try {	// outer try so the audit event is generated on failure

		try {

		// Extract the outer envelope
		version = DSWire.WGetInt32(is);
        int dnFlags = DSWire.WGetInt32(is);
        String dn = DSWire.WGetString(is);

        entryID = DirXMLVerbs.resolveDN(dn, dnFlags);

        // Check if the entry is a driver
 		JCContext jcCtx = null;
		try {
			jcCtx = MiscDS.createLocalContext();
			jcCtx.setEntryID(entryID);
			JCEntryInfo entryInfo = JClient.getEntryInfo(jcCtx, 2048);
			String baseClass = entryInfo.getBaseClass();
			if (!"DirXML-Driver".equals(baseClass))
				throw new DSErr(DSErr.ERR_OBJECT_CLASS_VIOLATION);
		} finally {
			if (jcCtx != null) jcCtx.free();
		}

		// Check for right
		long rights = MiscDS.getAttributeRights(entryID, connHandle, accessAttr);

		// Every bit in rightsNeeded must be present, not just one of them.
		if ((rights & rightsNeeded) != rightsNeeded)
			throw new DSErr(DSErr.ERR_NO_ACCESS);

		// Read and validate the input document.

		DSWire.WGetAlign32(is);	// Align up for documents
		// The stripped copy of these bytes, not the parsed DOM, is what gets written to the cache.
		byte[] doc = DSWire.WGetData(is);

		// Before we let the parser touch it, strip off any bogus terminating
		// nulls.

		doc = stripBogusNulls(doc);

		Document xdsDoc = null;
		XMLParser parser = XMLParserFactory.newParser();
		xdsDoc = parser.parse(new ByteArrayInputStream(doc));

		// Parse errors and then validateDoc are both checked before the cache write, so a rejected
		// document never reaches the cache.
		if (parser.anyErrors()) {
			StatusLog.logError(Errors.E_SUBVERB_XML_PARSE, getSubVerbName(),
				parser.getErrorMsgString());
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}

		// n.b. calls to the derived class here

		validateDoc(xdsDoc);

		// Write to the cache document.

		DriverCache.writeCacheDoc(entryID, doc);
		doc = null;

		// Audit the event
		DirXMLVerbs.logEvent(auditEvent, entryID, connHandle,
			rawWireData, null);

		return null;
	
	} catch (DSErr ex) {
		StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(),
			Errors.getThrowableString(ex));
		throw ex;

    } catch (Throwable ex) {
        StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(),
			Errors.getThrowableString(ex));
		throw new DSErr(DSErr.ERR_OF_SOME_SORT);

	} } catch (DSErr ex) {
		// Inner handlers turn every failure into DSErr, so each one is audited here with the
		// error.
		DirXMLVerbs.logEvent(auditEvent, entryID, connHandle,
			rawWireData, ex);
		throw ex;
	}
	}

	/**
	*	 Strips trailing null bytes.  If the document starts with a UTF-16
	*	 BOM or a UTF-16 '<', the nulls are stripped in pairs.
	*/
	protected static byte[] stripBogusNulls(byte[] doc)
	{
		// Documents shorter than 2 bytes are returned unchanged.
		if (doc.length >= 2) {
			int nnulls = 0;		// Number of bytes to strip.
			byte[] b2 = new byte[2];
			b2[0] = doc[0];
			b2[1] = doc[1];

			if (Arrays.equals(b2, LE_BOM) || Arrays.equals(b2, BE_BOM) || 
				Arrays.equals(b2, LE_BBYTES) || 
				Arrays.equals(b2, BE_BBYTES)) 
			{
				// Search from the end for the first nonzero.
				for (int i = doc.length - 1; i > 0; ) {
					// Nulls are removed only as whole zero pairs, so the zero high byte of a final
					// UTF-16 LE character survives: "<\0a\0\0\0" loses 2 bytes and keeps "<\0a\0".
					if (doc[i] != 0 || doc[i - 1] != 0)
						break;
					i -= 2;
					nnulls += 2;
				}

			} else {
				// ** No bom.  Just look for nulls
				for (int i = doc.length - 1; i >= 0; ) {
					// Without a UTF-16 marker every trailing zero byte goes, and an all-zero
					// document becomes empty.
					if (doc[i] != 0)
						break;
					i--;
					nnulls ++;
				}
			}

			if (nnulls > 0) {
				byte[] newdoc = new byte[doc.length - nnulls];
				System.arraycopy(doc, 0, newdoc, 0, doc.length - nnulls);
				doc = newdoc;
			}
		}
		return doc;
	}	 

	public String getSubVerbName()
	{
		return subVerbName;
	}
}
