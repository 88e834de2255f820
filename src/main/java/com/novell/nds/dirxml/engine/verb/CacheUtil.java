/*
 * Reads or clears transactions in a stopped driver's cache for a client request. processSubVerb
 * parses the wire request into instance fields, checks the caller's rights on the driver entry,
 * and confirms the driver is enabled and stopped. It then dispatches by request version. version0
 * renders up to transactionCount complete transactions as XML, registers the document as a result,
 * and replies with its handle, length and the next offset. version1 skips the same kind of span,
 * optionally starting at the transaction whose end event has a given ID. The helpers read the
 * fields and the local context that processSubVerb sets, and the factory builds a new instance for
 * each request.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.cache.CacheInputStream;
import com.novell.nds.dirxml.engine.cache.CheckAbort;
import com.novell.nds.dirxml.engine.cache.DriverCache;
import com.novell.nds.dirxml.engine.cache.Transaction;
import com.novell.nds.dirxml.engine.event.DSEEventInfo;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.xml.dom.DOMWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import novell.jclient.JCContext;
import novell.jclient.JCException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class CacheUtil implements SubVerbHandler, CheckAbort {

	static class Factory implements SubVerbHandlerFactory {
		public SubVerbHandler newHandler() {
			return (new CacheUtil());
		}
	}

	/**
	 * Used when a version 0 request sends a timeout of 0; requests outside 0..MAX_TIMEOUT are
	 * rejected.
	 */
	private static final int DEFAULT_TIMEOUT = 1;

	private static final int MAX_TIMEOUT = 10;

	private static final long MAX_LOCK_WAIT = 1000;

	private long driverEntryID;

	private String driverDN;

	private int startingOffset;

	/**
	 * Read as an unsigned 32-bit value and decremented by the read loops, so a request is consumed
	 * as it is processed.
	 */
	private long transactionCount;

	/**
	 * Created in processSubVerb and freed in its finally block; verifyDriverStopped and buildXML
	 * rely on it being live, so they must only run inside that window.
	 */
	private JCContext context = null;

	private int timeoutPeriod;

	private CacheUtil() {
	}

	public byte[] processSubVerb(long clientID, int subVerb, PositionInputStream is, byte[] rawWireData, int maxOutSize) throws DSErr {
		int version = 0;

		try {
			try {
				version = DSWire.WGetInt32(is);
				if (version > 1) {
					throw new DSErr(DSErr.ERR_INVALID_REQUEST);
				}

				int wFlags = DSWire.WGetInt32(is);
				driverEntryID = DirXMLVerbs.resolveDN(DSWire.WGetString(is), wFlags);
				long rightsNeeded;
				// All bits of the mask must be granted: rights 6 satisfy either version, while
				// rights 1 satisfy neither.
				if (version == 0) {
					rightsNeeded = 2L;
				} else {
					rightsNeeded = 4L;
				}
				long rights = MiscDS.getAttributeRights(driverEntryID, clientID, "DirXML-AccessManage");
				if ((rights & rightsNeeded) != rightsNeeded) {
					throw new DSErr(DSErr.ERR_NO_ACCESS);
				}

				driverDN = DDSServ.getLocalEntryName(driverEntryID, 0);

				// Realigns the stream after the variable-length DN string, before the fixed 32-bit
				// fields that follow.
				DSWire.WGetAlign32(is);

				// Only version 0 carries a timeout, which is later passed to registerResult; for
				// example 0 becomes 1 and 11 is rejected.
				if (version == 0) {
					timeoutPeriod = DSWire.WGetInt32(is);
					if (timeoutPeriod < 0 || timeoutPeriod > MAX_TIMEOUT) {
						StatusLog.logError(Errors.E_SUBVERB_TIMEOUT_PERIOD, new Integer(timeoutPeriod), getSubVerbName());
						throw new DSErr(DSErr.ERR_INVALID_REQUEST);
					} else if (timeoutPeriod == 0) {
						timeoutPeriod = DEFAULT_TIMEOUT;
					}
				}

				startingOffset = DSWire.WGetInt32(is);
				// Masking keeps large wire values positive: a wire value of -1 becomes 4294967295
				// rather than a negative count.
				transactionCount = DSWire.WGetInt32(is) & 0xFFFFFFFFL;
				if (transactionCount == 0) {
					StatusLog.logError(Errors.E_SUBVERB_TRANSACTION_COUNT, new Integer((int) transactionCount), getSubVerbName());
					throw new DSErr(DSErr.ERR_INVALID_REQUEST);
				}

				try {
					context = MiscDS.createLocalContext();
					int driverStartOption = MiscDS.getDriverStartOption(context, driverEntryID);
					// A start option of 0 is logged as a disabled driver; verifyDriverStopped then
					// requires driver state 0, because the cache is read and rewritten directly.
					if (driverStartOption == 0) {
						StatusLog.logError(Errors.E_SUBVERB_DRIVER_DISABLED, getSubVerbName(), driverDN);
						throw new DSErr(DSErr.ERR_INVALID_REQUEST);
					}
					verifyDriverStopped();

					byte[] rval;
					if (version == 0) {
						rval = version0();
					} else {
						rval = version1(is);
						// Only version 1 logs event 2011; the success call is made here, and
						// failures are logged by the outer catch.
						DirXMLVerbs.logEvent(2011, driverEntryID, clientID, rawWireData, null);
					}

					return rval;
				} catch (JCException jce) {
					// The converted error is caught by the DSErr handler below, so it is logged
					// like any other failure.
					throw new DSErr(jce.getErrorCode());
				}
			} catch (IOException ioe) {
				StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), Errors.getThrowableString(ioe));
				throw new DSErr(DSErr.ERR_INVALID_REQUEST);
			} catch (DSErr dse) {
				StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), Errors.getThrowableString(dse));
				throw dse;
			} catch (Throwable t) {
				StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), Errors.getThrowableString(t));
				throw new DSErr(DSErr.ERR_OF_SOME_SORT);
			} finally {
				if (context != null) {
					context.free();
					context = null;
				}
			}
		} catch (DSErr dse) {
			// If reading the version itself failed, version is still 0, so no event is logged.
			if (version != 0) {
				DirXMLVerbs.logEvent(2011, driverEntryID, clientID, rawWireData, dse);
			}
			throw dse;
		}
	}

	private void verifyDriverStopped() throws DSErr, JCException {
		int driverState = MiscDS.getDriverState(context, driverEntryID);
		if (driverState != 0) {
			StatusLog.logError(Errors.E_SUBVERB_DRIVER_RUNNING, getSubVerbName(), driverDN);
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}
	}

	public String getSubVerbName() {
		return "DSVR_CACHE_UTIL";
	}

	/**
	 * Holds the cache lock while reading, so the reply offset advances only past complete
	 * transactions and a later call can resume from it. With no complete transaction, handle and
	 * length stay 0 and the starting offset is echoed. The reply is always 12 bytes: handle,
	 * length and offset.
	 */
	private byte[] version0() throws DSErr, IOException, VRDException {
		int resultHandle = 0;
		int resultLength = 0;
		long newOffset = startingOffset;
		boolean anyData = false;

		Element input = NdsDtd.createDoc("input");
		Document resultDoc = input.getOwnerDocument();

		// A failed lock is reported as DSERR_IO_LOCKED; the finally block below always releases a
		// lock that was taken.
		if (!DriverCache.lock(driverEntryID)) {
			throw new DSErr(DSErr.DSERR_IO_LOCKED);
		}

		try {
			DriverCache driverCache = new DriverCache(driverEntryID, EngineTrace.staticTracer);
			driverCache.setCheckAbort(this);
			// Automatic abort is turned off and this object is supplied instead, so cancellation
			// follows abort().
			driverCache.setAutoAbort(false);
			driverCache.setStartPosition(newOffset);
			while (transactionCount > 0) {
				Transaction transaction = driverCache.getTransaction();
				if (transaction.isDataAvailable()) {
					readTransaction(transaction);
					// A transaction cut short by missing data or an abort is neither rendered nor
					// counted.
					if (transaction.isEndTransaction()) {
						buildXML(input, transaction);
						anyData = true;
						transactionCount--;
						newOffset = transaction.getEndPosition();
					}
				} else {
					transactionCount = 0;
				}
			}
		} finally {
			DriverCache.unlock(driverEntryID);
		}

		ByteArrayOutputStream baos;

		if (anyData) {
			baos = new ByteArrayOutputStream();
			DOMWriter domWriter = new DOMWriter(resultDoc, baos, "UTF-8");
			domWriter.setWriteDeclaration(true);
			domWriter.setIndent(true);
			domWriter.write();
			domWriter.flush();
			baos.close();
			byte[] documentBytes = baos.toByteArray();
			// Callers fetching the result need the same rights bit 2 on DirXML-AccessManage that
			// version 0 requests demand.
			resultHandle = DirXMLVerbs.registerResult(documentBytes, timeoutPeriod, driverEntryID, "DirXML-AccessManage", 2L);
			resultLength = documentBytes.length;
		}

		baos = new ByteArrayOutputStream(12);
		DSWire.WPutInt32(baos, resultHandle);
		DSWire.WPutInt32(baos, resultLength);
		// The offset is held as a long but sent as 32 bits, so only the low 32 bits reach the
		// client.
		DSWire.WPutInt32(baos, (int) newOffset);

		baos.close();
		return baos.toByteArray();
	}

	/**
	 * An empty or null event ID starts at startingOffset. Otherwise findTransaction scans from
	 * there for the matching transaction, and counting restarts at that transaction's start. The
	 * method counts up to transactionCount complete transactions to find endPos and then consumes
	 * that byte range. It returns null in all outcomes.
	 */
	private byte[] version1(InputStream is) throws DSErr, IOException {
		String eventID = DirXMLVerbs.WGetUTF8String(is);
		long startPos;
		long endPos;

		if (!DriverCache.lock(driverEntryID)) {
			throw new DSErr(DSErr.DSERR_IO_LOCKED);
		}

		try {
			DriverCache driverCache = new DriverCache(driverEntryID, EngineTrace.staticTracer);
			driverCache.setCheckAbort(this);
			driverCache.setAutoAbort(false);
			driverCache.setStartPosition(startingOffset);

			if (eventID == null || eventID.length() == 0) {
				startPos = startingOffset;
			} else {
				startPos = findTransaction(eventID, driverCache);
				if (startPos == -1) {
					throw new DSErr(DSErr.ERR_NO_SUCH_VALUE);
				}
				// The search has already advanced the first cache object, so a new one is
				// positioned at the found start.
				driverCache = new DriverCache(driverEntryID, EngineTrace.staticTracer);
				driverCache.setCheckAbort(this);
				driverCache.setAutoAbort(false);
				driverCache.setStartPosition(startPos);
			}

			endPos = startPos;
			while (transactionCount > 0) {
				Transaction transaction = driverCache.getTransaction();
				if (transaction.isDataAvailable()) {
					readTransaction(transaction);
					if (transaction.isEndTransaction()) {
						transactionCount--;
						endPos = transaction.getEndPosition();
					}
				} else {
					transactionCount = 0;
				}
			}

			// When no complete transaction was found, the cache is left unchanged.
			if (endPos - startPos <= 0) {
				return (null);
			}

			// At offset 0 the span is skipped and committed through a CacheInputStream; elsewhere
			// an ignore header covering endPos - startPos bytes is written over the span in place.
			if (startPos == 0) {
				CacheInputStream cis = new CacheInputStream(driverEntryID);
				cis.setCheckAbort(this);
				cis.skip(endPos - startPos);
				cis.commit();
			} else {
				byte[] data = DSEEventInfo.constructIgnoreHeader(endPos - startPos);
				driverCache.writeBytes(data, startPos);
			}
		} finally {
			DriverCache.unlock(driverEntryID);
		}

		return (null);
	}

	/**
	 * Pulls events until the transaction ends or abort() is true. While getEvent fails but data is
	 * still available, it polls every 100 ms and throws ERR_OPERATION_CANCELLED on abort. It
	 * returns quietly once no data is available, leaving the transaction incomplete.
	 */
	private void readTransaction(Transaction transaction) throws IOException, DSErr {
		while (!abort() && !transaction.isEndTransaction()) {
			while (!transaction.getEvent()) {
				if (transaction.isDataAvailable()) {
					if (abort()) {
						throw new DSErr(DSErr.ERR_OPERATION_CANCELLED);
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ie) {
						}
					}
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Renders the end event first to get the operation elements, then renders each earlier event
	 * into those operations. Values of sensitive attributes are replaced before output. Rendered
	 * events and the end event are cleaned up in finally blocks.
	 */
	private void buildXML(Element parent, Transaction transaction) throws VRDException {
		DSEEventInfo endTransaction = transaction.getEndTransaction();
		if (endTransaction == null) {
			return;
		}

		try {
			// toXML takes its parent as an array, so the single input element is wrapped.
			Element[] container = { parent };
			Element[] ops = endTransaction.toXML(context, driverDN, EngineTrace.staticTracer, container, endTransaction, true);
			if (ops == null || ops.length < 1) {
				return;
			}

			for (Iterator it = transaction.iterator(); it.hasNext();) {
				DSEEventInfo event = (DSEEventInfo) it.next();
				// The end event was already rendered above, so iteration stops when it comes round
				// in the sequence.
				if (event == endTransaction) {
					break;
				}
				try {
					Element[] elements = event.toXML(context, driverDN, EngineTrace.staticTracer, ops, endTransaction, true);
					if (elements != null) {
						if (event.getAttrValue() != null && Driver.isSensitiveAttr(event.getAttrValue().getAttrName())) {
							stripValues(elements);
						}
					}
				} finally {
					event.cleanup();
				}
			}
		} finally {
			if (endTransaction != null) {
				endTransaction.cleanup();
			}
		}
	}

	/**
	 * Null entries are skipped; every value element under the others has its children replaced by
	 * a suppression comment.
	 */
	private void stripValues(Element[] elements) {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] != null) {
				NodeList values = XdsUtil.getElementsByTagNameNS(elements[i], null, "value");
				int j = 0;
				Element value;
				// item() returns null past the last node, which ends the loop.
				while ((value = (Element) values.item(j++)) != null) {
					XdsUtil.removeAllChildren(value);
					Document doc = value.getOwnerDocument();
					value.appendChild(doc.createComment(" content suppressed "));
				}
			}
		}
	}

	/**
	 * Scans complete transactions and returns the start position of the first whose end event has
	 * eventID, or -1 once data runs out. Abort is checked before each transaction, so a shutdown
	 * cancels a long search.
	 */
	private long findTransaction(String eventID, DriverCache driverCache) throws IOException, DSErr {
		long startPos = -1;
		Transaction transaction;

		do {
			if (abort()) {
				throw new DSErr(DSErr.ERR_OPERATION_CANCELLED);
			}
			transaction = driverCache.getTransaction();
			if (transaction.isDataAvailable()) {
				readTransaction(transaction);
				if (transaction.isEndTransaction()) {
					startPos = transaction.getStartPosition();
					DSEEventInfo dseEvent = transaction.getEndTransaction();
					if (dseEvent.getEventID() != null && dseEvent.getEventID().equals(eventID)) {
						return (startPos);
					}
				}
			}
		} while (transaction.isDataAvailable());

		return (-1);
	}

	/**
	 * Becomes true once the engine is shutting down; the cache reads, the polling loop and the
	 * search all consult it.
	 */
	public boolean abort() {
		return (DirXML.isShuttingDown());
	}

}
