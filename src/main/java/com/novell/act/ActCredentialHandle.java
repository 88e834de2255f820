package com.novell.act;

/**
 * <P>
 * This class provides a handle that can be used for credentials tracking
 * purposes within each <b>ActContext</b> class object. An active
 * <b>ActCredentialHandle</B> class object can be retrieved from the
 * <b>ActContext.injectActivationCredential()</b> method after a credential has
 * been successfully decoded and validated.
 * 
 * 
 */
public class ActCredentialHandle {

	/**
	 * Opaque native credential reference; it is only meaningful when passed back together with the
	 * context that returned it.
	 */
	private long nativeData;

	/**
	 * Package-private constructor
	 * 
	 * @param handle
	 *            is the internal reference to track an instance of this class.
	 */
	ActCredentialHandle(long handle) {
		this.nativeData = handle;
	}

	/**
	 * This method returns the internal native reference of this instance.
	 */
	long getNativeData() {
		return nativeData;
	}
}
