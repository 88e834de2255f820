package com.novell.act;

/**
 * <P>
 * This class can be used to process an activation data. Instances of this class
 * are obtained from the <B>Activation.createContext</B> method.
 * 
 * </P>
 * 
 * @see Activation#createContext(String, String, String, byte[])
 * 
 */
public class ActContext {

	/** Internal handle used to store instance information of this class */
	private long nativeData;

	/**
	 * Package-private: instances come only from Activation.createContext, which passes the native
	 * context reference returned by the native layer.
	 */
	ActContext(long nativeData) {
		this.nativeData = nativeData;
	}

	/**
	 * <p>
	 * Deallocates all storage used by the <B>ActContext</B> object. This
	 * including the list of activation credentials currently under management.
	 * The <B>ActContext</B> object cannot be used after this is called.
	 * 
	 * @throws ActErr
	 *             could be thrown if the native layer reports an error.
	 */
	public void destroyContext() throws ActErr {
		// The field is zeroed in finally, so even when the native call throws, this object never
		// again passes the destroyed reference; later calls send 0 instead.
		try {
			destroyContext(nativeData);
		} finally {
			nativeData = 0;
		}
	}

	/**
	 * The method decodes and validates the provided activation data (which is
	 * typically base-64 encoded). The data is examined and verified according
	 * to policies controlled by the "product" (as identified when the context
	 * was initialized). If successfully verified and applicable to the
	 * "product", it is added to the current list of active credentials.
	 * 
	 * @param credentialData
	 *            Activation data to process.
	 * @return An ActCredentialHandle that can be used to refer to this
	 *         activation data within the <B>ActContext</B> object.
	 * @see ActCredentialHandle
	 * @throws ActErr
	 *             could be thrown if the native layer reports an error.
	 * @throws ActCredentialErr
	 *             could be thrown if there is a problem with the provided
	 *             activation data.
	 */
	public ActCredentialHandle injectActivationCredential(byte[] credentialData)
			throws ActErr, ActCredentialErr {
		// Each successful call wraps the returned native reference in a new ActCredentialHandle
		// object; an ActCredentialErr propagates before any handle is built.
		return new ActCredentialHandle(injectActivationCredential(nativeData,
				credentialData));
	}

	/**
	 * <P>
	 * Removes the credential identified from the current list of active for this
	 * product.
	 * </P>
	 * 
	 * @param credentialHandle
	 *            Handle to reference the credential.
	 * @throws ActErr
	 *             could be thrown if the native layer reports an error.
	 */
	public void removeCredentialFromList(ActCredentialHandle credentialHandle)
			throws ActErr {
		// A null handle throws NullPointerException here, before the native layer is reached. The
		// handle should come from this same context, since both references are passed together.
		removeCredentialFromList(nativeData, credentialHandle.getNativeData());
	}

	/**
	 * <P>
	 * Clears the current list of active credentials currently being managed by
	 * the ActContext.
	 * 
	 * @throws ActErr
	 */
	public void clearCredentialList() throws ActErr {
		clearCredentialList(nativeData);
	}

	/**
	 * @return the number of active credentials that the
	 *<b>ActContext</b>currently manages.
	 * @throws ActErr
	 */
	public int getNumCredentialsInList() throws ActErr {
		return getNumCredentialsInList(nativeData);
	}

	/**
	 * <p>
	 * Defines the list of credential tags that should be decoded and associated
	 * with each <b>ActCredentialHandle</b> when the activation data is first
	 * decoded.
	 * </P>
	 * 
	 * @param arrayOfStringTags
	 *            is a list of one or more tag names.
	 * @throws ActErr
	 */
	public void setCredentialTagFilter(String[] arrayOfStringTags)
			throws ActErr {
		// Tags are picked when activation data is first decoded, so this must run before
		// injectActivationCredential to affect the handles it returns.
		setCredentialTagFilter(nativeData, arrayOfStringTags);
	}

	/**
	 * Retrieves the ActTag associated with the given ActCredentialHandle
	 * associated with this <B>ActContext</B> object. The string that can be
	 * used to reference this TAG can be found in the static types defined in
	 * the <B>ActTag</B> class.
	 * 
	 * @return an instance of <B>ActTag</B>.
	 * @throws ActErr
	 * @see ActTag
	 */
	public ActTag getCredentialTagValue(ActCredentialHandle credentialHandle)
			throws ActErr {
		// As with removal, a null handle fails in Java before the native call.
		return getCredentialTagValue(nativeData, credentialHandle
				.getNativeData());
	}

	/**
	 * @param tagName
	 *            is the name of the tag to be set in the in-progress activation
	 *            request.
	 * @param tagValue
	 *            is the array of bytes to be set as the value for the related
	 *            tag.
	 * @throws ActErr
	 */
	public void setActivationRequestTagValue(String tagName, byte[] tagValue)
			throws ActErr {
		// Each overload calls a separately named native method, so the JNI symbols need no
		// argument-signature suffix to tell them apart.
		setActivationRequestTagValue1(nativeData, tagName, tagValue);
	}

	/**
	 * @param tagName
	 *            is the name of the tag to be set in the in-progress activation
	 *            request.
	 * @param tagValue
	 *            is a string to be set as the value for the related tag.
	 * @throws ActErr
	 */
	public void setActivationRequestTagValue(String tagName, String tagValue)
			throws ActErr {
		setActivationRequestTagValue2(nativeData, tagName, tagValue);
	}

	/**
	 * The ActContext maintains an activation request buffer which is used when
	 * constructing an activation request. This method allows the caller to add
	 * new tags, with a <B>uniqueID</B> identifying the particular value.
	 * 
	 * @param tagName
	 * @param uniqueID
	 *            is the ID for a particular value of the tag.
	 * @param tagValue
	 * @throws ActErr
	 */
	public void setActivationRequestTagValue(String tagName, int uniqueID,
			byte[] tagValue) throws ActErr {
		// Unlike the two-argument overloads, uniqueID lets the same tag name carry several
		// distinct values in the request buffer.
		setActivationRequestTagValue3(nativeData, tagName, uniqueID, tagValue);
	}

	/**
	 * Clears the current activation request buffer.
	 * 
	 * @throws ActErr
	 */
	public void clearActivationRequestData() throws ActErr {
		clearActivationRequestData(nativeData);
	}

	/**
	 * Returns an encoded activation request built from the current activation
	 * request buffer.
	 * 
	 * @throws ActErr
	 */
	public byte[] createActivationRequest() throws ActErr {
		return createActivationRequest(nativeData);
	}

	/**
	 * These are the native methods, see the individual JavaDocs for the public
	 * methods for more detail.
	 */
	private native void destroyContext(long nativeData) throws ActErr;

	/**
	 * Returns the native credential reference; the public method wraps it, so the raw long never
	 * leaves this package.
	 */
	private native long injectActivationCredential(long nativeData,
			byte[] credentialData) throws ActErr, ActCredentialErr;

	private native void removeCredentialFromList(long nativeData,
			long credentialHandle) throws ActErr;

	private native void clearCredentialList(long nativeData) throws ActErr;

	private native int getNumCredentialsInList(long nativeData)
			throws ActErr;

	private native void setCredentialTagFilter(long nativeData,
			String[] arrayOfStringTags) throws ActErr;

	private native ActTag getCredentialTagValue(long nativeData,
			long credentialHandle) throws ActErr;

	private native void setActivationRequestTagValue1(long nativeData,
			String tagName, byte[] tagValue) throws ActErr;

	private native void setActivationRequestTagValue2(long nativeData,
			String tagName, String tagValue) throws ActErr;

	private native void setActivationRequestTagValue3(long nativeData,
			String tagName, int uniqueID, byte[] tagValue) throws ActErr;

	private native void clearActivationRequestData(long nativeData)
			throws ActErr;

	private native byte[] createActivationRequest(long nativeData)
			throws ActErr;
}
