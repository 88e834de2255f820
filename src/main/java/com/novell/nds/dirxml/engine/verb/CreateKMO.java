/*
 * Serves one sub-verb request: it reads a version number from the wire stream and runs one of five
 * PKI operations (standard KMO creation, CSR creation, fetching the CA's self-signed certificate,
 * importing a server certificate, issuing a certificate). Each operation parses its own fields
 * from the same stream and gets an EnginePKAPI through getEnginePKIObject, which also stores it in
 * the npkapiObj field. Non-null result bytes are registered with DirXMLVerbs, and the reply is a
 * handle and length pair. The finally block in processSubVerb cleans up the stored PKI object, and
 * Factory gives a fresh handler, so the field state belongs to one request.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.security.EnginePKAPI;
import com.novell.nds.dirxml.driver.security.KMOCreationException;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.security.japi.pki.NPKI_Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CreateKMO implements SubVerbHandler {

    /**
     * Passed as the timeout period to DirXMLVerbs.registerResult for every registered result.
     */
    private static final int DEFAULT_TIMEOUT = 1;
    private static final int MAX_TIMEOUT = 10;

	private int version = -1;
	private int timeoutPeriod = DEFAULT_TIMEOUT;
	/**
	 * Handed to the EnginePKAPI constructor and to buildKMOResultObject; when true, the API's
	 * collated messages are copied into the result object. Nothing in this class sets it to true.
	 */
	private boolean m_collateMessages = false;
	/**
	 * Holds the PKI object of the current request so processSubVerb's finally block can clean it
	 * up, whichever helper created it.
	 */
	private EnginePKAPI npkapiObj = null;

	/**
	 * @see com.novell.nds.dirxml.engine.verb.SubVerbHandler#processSubVerb(long, int, com.novell.nds.wire.PositionInputStream, byte[], int)
	 */
	public byte[] processSubVerb(long clientID,
			int subVerb,
			PositionInputStream inputStream,
			byte[] rawWireData, int maxOutSize) throws DSErr {
		try {

			// The first int32 picks the operation. A value outside 0 to 4 matches no case, so
			// resultObj stays null and the reply is handle 0, length 0.
			version = DSWire.WGetInt32(inputStream);

			CreateKMOResult 	resultObj 		= null;
			byte[] 				resultBytes		= null;
			int 				resultHandle  	= 0;
			int 				resultLength 	= 0;
			//Based on the version make the appropriate call to the functions in EnginePKAPI
			switch (version) {

				case 0: 	//Standard KMO

							// Standard KMO creation returns only a flag, so no bytes are
							// registered: success replies with handle -1, failure with -2, and
							// length 0 in both cases.
							boolean		createdSuccessfully = createStandardKMO(inputStream);
							//Send back handle if KMO creation successful otherwise, send back error

							resultHandle = (createdSuccessfully ? -1 :-2);

							break;

				case 1: 	//createCSR

							resultObj = createCSR(inputStream);
							//Send back handle if CSR generation successful else, prepare to send back error

							if (resultObj.getResultBytes() == null) {
								resultHandle  = -2;
							}

							break;

				case 2:		//getSelfSignedCertFromCA

							resultObj = getSelfSignedCertFromCA(inputStream);

							//Send back handle if Self Signed Certificate generation successful else, prepare to send back error
							break;

				case 3: 	//importServerCertificate

							resultObj = importServerCertificate(inputStream);

							//Send back handle if importServerCertificate successful else, prepare to send back error
							break;

				case 4:		//issueCertificate

							resultObj = issueCertificate(inputStream);

							//Send back handle if issueCertificate successful else, prepare to send back error
							break;

			}

			// Registration only happens when no case has already set a handle. Null bytes become
			// -2. An empty array, as a successful import gives, is still registered and replies
			// with length 0.
			if (resultHandle == 0 && resultObj != null) {
						resultBytes  = resultObj.getResultBytes();
						if (resultBytes == null) {
							resultHandle = -2;
						} else {
							resultLength = resultBytes.length;
							resultHandle = DirXMLVerbs.registerResult(resultBytes, timeoutPeriod, clientID, "DirXML-AccessConfigure", 0x2L);
						}
			}
			// The reply is two int32 values, the handle then the result length, which is 8 bytes
			// and hence the initial capacity.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8);

			DSWire.WPutInt32(baos, resultHandle);
			//Send result length
			DSWire.WPutInt32(baos, resultLength);
			baos.close();

			return baos.toByteArray();

		} catch (IOException e) {
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
								getSubVerbName(), Errors.getThrowableString(e));
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		} catch (KMOCreationException e) {
			StatusLog.logError(Errors.E_SUBVERB_EXCEPTION,
								getSubVerbName(), Errors.getThrowableString(e));
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		} finally {
			//Release the PKI object created for this request
			if (npkapiObj != null) {
				// Runs on success and on exceptions alike; clearing the field afterwards stops a
				// later call from cleaning up the same object again.
				npkapiObj.cleanUp();
				npkapiObj = null;
			}
		}
	}

	/**
	 * @see com.novell.nds.dirxml.engine.verb.SubVerbHandler#getSubVerbName()
	 */
	public String getSubVerbName() {
		return "DSVR_CREATE_KMO_ACTION";
	}

	static class Factory implements SubVerbHandlerFactory {

	    /**
	     * @see com.novell.nds.dirxml.engine.verb.SubVerbHandlerFactory#newHandler()
	     */
	    public SubVerbHandler newHandler() {
	        return new CreateKMO();
	    }
	}

	/**
	 * Carries an operation's output bytes and, when collation is on, the PKI messages.
	 * processSubVerb treats null resultBytes as failure.
	 */
	public  class CreateKMOResult {

		private byte[] resultBytes;
		private byte[] returnMessages;

		/**
		 * @return Returns the resultBytes.
		 */
		public byte[] getResultBytes() {
			return resultBytes;
		}

		/**
		 * @param resultBytes The resultBytes to set.
		 */
		public void setResultBytes(byte[] resultBytes) {
			this.resultBytes = resultBytes;
		}

		/**
		 * @return Returns the returnMessages.
		 */
		public byte[] getReturnMessages() {
			return returnMessages;
		}

		/**
		 * @param returnMessages The returnMessages to set.
		 */
		public void setReturnMessages(byte[] returnMessages) {
			this.returnMessages = returnMessages;
		}
	}

	/**
	 * Wire order: admin name, nickname, update policy, key size, hash algorithm, expiry time,
	 * port, time zone offset. Each string is followed by a 32-bit alignment read. The port is read
	 * before the offset, but it is passed separately to getEnginePKIObject.
	 */
	private boolean createStandardKMO(PositionInputStream inputStream)
								throws KMOCreationException {
		String adminName;
		String kmoNickName;
		int kmoCertUpdatePolicy;

		//Used for Generating Key Pair
		int kmoKeySize;
		String kmoHashAlgorithm;

		//Used for Self Sign
		int expiryTime;
		int timeZoneOffSet;

		int port;
		try {

			adminName = DSWire.WGetString(inputStream);
			// Skips the padding after the string so the next int32 is read from a 4-byte boundary.
			// Dropping any of these reads would shift every later field.
			DSWire.WGetAlign32(inputStream);

			kmoNickName = DSWire.WGetString(inputStream);
			DSWire.WGetAlign32(inputStream);

			kmoCertUpdatePolicy = DSWire.WGetInt32(inputStream);

			kmoKeySize = DSWire.WGetInt32(inputStream);
			kmoHashAlgorithm = DSWire.WGetString(inputStream);
			DSWire.WGetAlign32(inputStream);

			expiryTime = DSWire.WGetInt32(inputStream);
			port = DSWire.WGetInt32(inputStream);
			timeZoneOffSet = DSWire.WGetInt32(inputStream);

		} catch (IOException ioe) {
			throw new KMOCreationException(ioe);
		}
		EnginePKAPI npkapiObj2 = getEnginePKIObject(adminName,
							port);
		return npkapiObj2.createStandardKMO(kmoNickName,
				kmoKeySize, kmoHashAlgorithm,
				expiryTime, timeZoneOffSet,
				kmoCertUpdatePolicy);
	}

	/**
	 * Uses exactly the same field layout as createStandardKMO but returns the CSR bytes; null
	 * bytes are turned into handle -2 by the caller.
	 */
	private CreateKMOResult createCSR(PositionInputStream inputStream)
								throws KMOCreationException {
		String adminName;
		String kmoNickName;
		int kmoCertUpdatePolicy;

		//Used for Generating Key Pair
		int kmoKeySize;
		String kmoHashAlgorithm;

		//Used for Self Sign
		int expiryTime;
		int timeZoneOffSet;

		int port;
		try {

			adminName = DSWire.WGetString(inputStream);
			DSWire.WGetAlign32(inputStream);

			kmoNickName = DSWire.WGetString(inputStream);
			DSWire.WGetAlign32(inputStream);

			kmoCertUpdatePolicy = DSWire.WGetInt32(inputStream);

			kmoKeySize = DSWire.WGetInt32(inputStream);
			kmoHashAlgorithm = DSWire.WGetString(inputStream);
			DSWire.WGetAlign32(inputStream);

			expiryTime = DSWire.WGetInt32(inputStream);
			port = DSWire.WGetInt32(inputStream);
			timeZoneOffSet = DSWire.WGetInt32(inputStream);

		} catch (IOException ioe) {
			throw new KMOCreationException(ioe);
		}
		EnginePKAPI npkapiObj2 = getEnginePKIObject(adminName,
											port);
		byte[] csrBytes = npkapiObj2.createCSR(kmoNickName,
				kmoKeySize, kmoHashAlgorithm,
				expiryTime, timeZoneOffSet, kmoCertUpdatePolicy);


		return this.buildKMOResultObject(npkapiObj2, csrBytes, m_collateMessages);
	}

	/**
	 * Wire order: admin name, key size, hash algorithm, port. There is no nickname or expiry here.
	 */
	private CreateKMOResult getSelfSignedCertFromCA(PositionInputStream inputStream)
										throws KMOCreationException {
		String adminName;

		//Used for Generating Key Pair
		int kmoKeySize;
		String kmoHashAlgorithm;

		int port;

		try {

			adminName = DSWire.WGetString(inputStream);
			DSWire.WGetAlign32(inputStream);

			kmoKeySize = DSWire.WGetInt32(inputStream);

			kmoHashAlgorithm = DSWire.WGetString(inputStream);
			DSWire.WGetAlign32(inputStream);

			port = DSWire.WGetInt32(inputStream);

		} catch (IOException ioe) {
			throw new KMOCreationException(ioe);
		}
		EnginePKAPI npkapiObj2 = getEnginePKIObject(adminName,
																port);

		byte[] caSelfSignedCert = npkapiObj2.getSelfSignedCertFromCA(kmoKeySize,
				kmoHashAlgorithm);

		return this.buildKMOResultObject(npkapiObj2, caSelfSignedCert,m_collateMessages);
	}

	/**
	 * Wire order: certificate data, trusted root data, nickname, admin name, port. No alignment
	 * read follows the two data blocks, only the strings.
	 */
	private CreateKMOResult importServerCertificate(PositionInputStream inputStream)
								throws KMOCreationException {

		byte[]	 certificateData;
		String 	kmoNickName;
		byte[]  trustedRootData;
		String adminName;

		int port;

		try {
			certificateData = DSWire.WGetData(inputStream);
			trustedRootData = DSWire.WGetData(inputStream);
			kmoNickName = DSWire.WGetString(inputStream);
			DSWire.WGetAlign32(inputStream);

			adminName = DSWire.WGetString(inputStream);
			DSWire.WGetAlign32(inputStream);

			port = DSWire.WGetInt32(inputStream);

		} catch (IOException ioe) {
			throw new KMOCreationException(ioe);
		}
		EnginePKAPI npkapiObj2 = getEnginePKIObject(adminName, port);

		boolean importSucceeded = npkapiObj2.importServerCert(certificateData,
				trustedRootData,kmoNickName);

		// If Server Import was successful, set the resultBytes length
		// to 0. Else, set it to null
		byte[] resultBytes = null;

		if (importSucceeded) {
			// A zero-length array marks success, so processSubVerb registers a result instead of
			// replying -2.
			resultBytes = new byte[0];
		}
		return this.buildKMOResultObject(npkapiObj2, resultBytes, m_collateMessages);
	}

	/**
	 * Wire order: CSR data, admin name, key size, hash algorithm, port, then time zone offset
	 * before expiry duration. That is the reverse of the expiry-then-offset order used by
	 * createCSR.
	 */
	private CreateKMOResult issueCertificate(PositionInputStream inputStream)
										throws KMOCreationException {
		String adminName;
		byte[] csrData;

		//Used for KMO
		int kmoKeySize;
		String kmoHashAlgorithm;

		int port;

		//Used for Self Sign
		int expiredDurationInGMT = 0;

		int timeZoneOffSet = 0;

		try {
			csrData = DSWire.WGetData(inputStream);

			adminName = DSWire.WGetString(inputStream);
			DSWire.WGetAlign32(inputStream);

			kmoKeySize = DSWire.WGetInt32(inputStream);

			kmoHashAlgorithm = DSWire.WGetString(inputStream);
			DSWire.WGetAlign32(inputStream);

			port = DSWire.WGetInt32(inputStream);

			timeZoneOffSet = DSWire.WGetInt32(inputStream);
			expiredDurationInGMT = DSWire.WGetInt32(inputStream);

		} catch (IOException ioe) {
			throw new KMOCreationException(ioe);
		}
		EnginePKAPI npkapiObj2 = getEnginePKIObject(adminName,
				port);
		byte[] resultBytes = npkapiObj2.issueCertificate(csrData,kmoKeySize,kmoHashAlgorithm, timeZoneOffSet, expiredDurationInGMT);
		return this.buildKMOResultObject(npkapiObj2, resultBytes,m_collateMessages);
	}

	private EnginePKAPI getEnginePKIObject( String adminDN,
			int port) throws KMOCreationException{
		try {

			// The port is narrowed to short, so values above 32767 wrap around; for example, 65535
			// becomes -1. Each call replaces the field, and only the latest object is cleaned up.
			npkapiObj = new EnginePKAPI(adminDN, (short)port,m_collateMessages);

		} catch (NPKI_Exception e) {
			throw new KMOCreationException(e);
		}
		return npkapiObj;
	}

	/**
	 * The npkapiObj parameter hides the field of the same name, so the messages come from the
	 * object passed in.
	 */
	private CreateKMOResult buildKMOResultObject(EnginePKAPI npkapiObj, byte[] resultBytes, boolean collateMessages){
		CreateKMOResult	 resultObj = new CreateKMOResult();
		resultObj.setResultBytes(resultBytes);
		if(collateMessages){
			// String.getBytes() encodes the collated messages with the platform's default charset.
			resultObj.setReturnMessages(npkapiObj.getCollatedMessages().getBytes());
		}
		return resultObj;
	}
}
