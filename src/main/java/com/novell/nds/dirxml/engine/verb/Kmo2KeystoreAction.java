/*
 * Reads a sub-verb request from the wire stream, checks that the caller holds bit 2 of
 * DirXML-AccessConfigure on the driver set, builds a key store from the named key material object,
 * and registers its bytes as a result that times out. Fields are read in wire order, so the
 * version and flags come before the rights check and the timeout comes after it. Every failure is
 * logged and rethrown as a DSErr.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.security.KMO2Keystore;
import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds a key store from a key material object and registers its bytes as a
 * result. Request: version (0 = key store of the default type, 1 = PKCS#12),
 * flags (unused), timeout, then, each on a 32-bit boundary, the KMO name, the
 * key store password and the private key password. Reply: result handle and
 * result length.
 */
class Kmo2KeystoreAction implements SubVerbHandler {
	private static final int DEFAULT_TIMEOUT = 1;
	private static final int MAX_TIMEOUT = 10;

	private Kmo2KeystoreAction() {
		// Force use of factory.
	}

	public byte[] processSubVerb(long clientID, int subVerb, PositionInputStream is,
			byte[] rawWireData, int maxOutSize) throws DSErr {
		KMO2Keystore kmo2Ks = null;
		try {
			int version = DSWire.WGetInt32(is);
			if (version < 0 || version > 1)
				throw new DSErr(DSErr.ERR_INVALID_REQUEST);
			// The flags word is read and discarded, but it must still be consumed so the timeout
			// read next starts at the right position.
			DSWire.WGetInt32(is);
			long rights = MiscDS.getAttributeRights(DirXML.getDriverSetID(), clientID,
					"DirXML-AccessConfigure");
			// The same attribute and bit 2L are passed to registerResult, so the registered result
			// carries the rights checked here.
			if ((rights & 2L) != 2L)
				throw new DSErr(DSErr.ERR_NO_ACCESS);
			int timeoutPeriod = DSWire.WGetInt32(is);
			// Accepted range is 0 to 10: 0 becomes DEFAULT_TIMEOUT (1), 10 stays 10, and 11 or -1
			// is logged and rejected.
			if (timeoutPeriod < 0 || timeoutPeriod > MAX_TIMEOUT) {
				StatusLog.logError(Errors.E_SUBVERB_TIMEOUT_PERIOD, new Integer(timeoutPeriod), getSubVerbName());
				throw new DSErr(DSErr.ERR_INVALID_REQUEST);
			}
			if (timeoutPeriod == 0)
				timeoutPeriod = DEFAULT_TIMEOUT;
			// Each string starts on a 32-bit boundary, so the stream is aligned before every
			// string read.
			DSWire.WGetAlign32(is);
			String kmoName = DSWire.WGetString(is);
			DSWire.WGetAlign32(is);
			String keystorePassword = DSWire.WGetString(is);
			DSWire.WGetAlign32(is);
			String privateKeyPassword = DSWire.WGetString(is);

			kmo2Ks = new KMO2Keystore(new Trace("Kmo2Keystore"), kmoName, kmoName,
					keystorePassword, privateKeyPassword);
			kmo2Ks.initKSfromKMO(false);
			// Version 0 returns the default-type key store bytes; version 1 returns PKCS#12 bytes.
			byte[] resultBytes = version == 0 ? kmo2Ks.getKeystoreBytes() : kmo2Ks.getpfxBytes();
			int resultHandle = DirXMLVerbs.registerResult(resultBytes, timeoutPeriod,
					DirXML.getDriverSetID(), "DirXML-AccessConfigure", 2L);

			// The 8-byte reply is the result handle followed by the byte count of the registered
			// result.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
			DSWire.WPutInt32(baos, resultHandle);
			DSWire.WPutInt32(baos, resultBytes.length);
			baos.close();
			return baos.toByteArray();
		} catch (DSErr dse) {
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), Errors.getThrowableString(dse));
			throw dse;
		} catch (IOException ioe) {
			// A short or malformed request stream ends up here and is reported as an invalid
			// request.
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), Errors.getThrowableString(ioe));
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		} catch (Throwable t) {
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION, getSubVerbName(), Errors.getThrowableString(t));
			throw new DSErr(DSErr.ERR_OF_SOME_SORT);
		} finally {
			// Cleanup runs on success and on every failure, but only after the key store object
			// was built.
			if (kmo2Ks != null)
				kmo2Ks.cleanup();
		}
	}

	public String getSubVerbName() {
		return "DSVR_KMO2KEYSTORE_ACTION";
	}

	static class Factory implements SubVerbHandlerFactory {
		public SubVerbHandler newHandler() {
			return new Kmo2KeystoreAction();
		}
	}
}
