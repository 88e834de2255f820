package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This adapts the SSO provisioning classes for the sso set and clear actions.
 *
 */
class SSOAdapter {
	
	/**
	 * This is the type of the NSS repository.
	 */
	final static String NSS_REPOSITORY_TYPE = "NSS";

	/**
	 * This is the type of the NSL repository.
	 */
	final static String NSL_60_REPOSITORY_TYPE = "NSL60";
	
	/**
	 * An empty signature selects the public no-argument constructor.
	 */
	private static final Class[] constructorSignature = {};
	
	/**
	 * These fields are named through SSOAdapter because they are declared further down, and a
	 * simple-name forward reference would not compile. They must keep no initializer: static
	 * initializers run in textual order, so a "= null" would wipe the cached classes after these
	 * arrays are built.
	 */
	private static final Class[] setCredentialSignature = 
	{
		(SSOAdapter.mapType != null) ? SSOAdapter.mapType : ((SSOAdapter.mapType = classForName("java.util.Map"))), 	// Connection Parameters
		(SSOAdapter.stringType != null) ? SSOAdapter.stringType : ((SSOAdapter.stringType = classForName("java.lang.String"))),	// DN of user
		(SSOAdapter.mapType != null) ? SSOAdapter.mapType : ((SSOAdapter.mapType = classForName("java.util.Map"))),	// Credential Parameters
	};
	
	/**
	 * This shares the same array object as setCredentialSignature.
	 */
	private static final Class[] clearCredentialSignature = setCredentialSignature; // Same signature as setCredential.
		
	private static final Class[] setPassPhraseSignature = 
	{
		(SSOAdapter.mapType != null) ? SSOAdapter.mapType : ((SSOAdapter.mapType = classForName("java.util.Map"))), 	// Connection Parameters
		(SSOAdapter.stringType != null) ? SSOAdapter.stringType : ((SSOAdapter.stringType = classForName("java.lang.String"))),	// DN of user
		(SSOAdapter.stringType != null) ? SSOAdapter.stringType : ((SSOAdapter.stringType = classForName("java.lang.String"))),	// Question
		(SSOAdapter.stringType != null) ? SSOAdapter.stringType : ((SSOAdapter.stringType = classForName("java.lang.String"))),	// Answer
	};
	
	/////////////////////////////////////////////
	// Code for calling NSL.
	/////////////////////////////////////////////
	private static final String implementationClassNameNSL = "com.novell.nds.dirxml.idmcp.NSLProvision";
	private static final String setCredentialNameNSL = "provisionNSLAccount";
	private static final String clearCredentialNameNSL = "deprovisionNSLAccount";
	private static final String setPassPhraseNameNSL = "provisionNSLPassphraseQA";
	private static Class implementationClassNSL = null;
	private static Constructor constructorNSL = null;
	private static Method setCredentialMethodNSL = null;
	private static Method clearCredentialMethodNSL = null;
	private static Method setPassPhraseMethodNSL = null;
	
	//////////////////////////////////////////////
	// Code for calling NSS.
	//////////////////////////////////////////////
	private static final String implementationClassNameNSS = "com.novell.nds.dirxml.idmcp.NSSProvision";
	private static final String setCredentialNameNSS = "provisionSecretStoreAccount";
	private static final String clearCredentialNameNSS = "deprovisionSecretStoreAccount";
	private static Class implementationClassNSS = null;
	private static Constructor constructorNSS = null;
	private static Method setCredentialMethodNSS = null;
	private static Method clearCredentialMethodNSS = null;
	private static Method setPassPhraseMethodNSS = null;
				
	////////////////////////////////////////////
	// Instance variables.
	////////////////////////////////////////////
	private Object implementation;
	private Method setCredentialMethod = null;
	private Method clearCredentialMethod = null;
	private Method setPassPhraseMethod = null;
				
	//////////////////////////////////////////
	// This is the kludge
	//////////////////////////////////////////
	private static final Class[] kludgeSetCredentialSignature = 
	{
		(SSOAdapter.hashMapType != null) ? SSOAdapter.hashMapType : ((SSOAdapter.hashMapType = classForName("java.util.HashMap"))), 	// Connection Parameters
		(SSOAdapter.stringType != null) ? SSOAdapter.stringType : ((SSOAdapter.stringType = classForName("java.lang.String"))),		// Something
		(SSOAdapter.hashMapType != null) ? SSOAdapter.hashMapType : ((SSOAdapter.hashMapType = classForName("java.util.HashMap"))),	// Another Map
	};
				
	//////////////////////////////////////
	// Rules for dealing with the response
	//////////////////////////////////////
	private static Pattern oldErrorPattern = Pattern.compile("^((error)|([a-z]*exception)).*", Pattern.CASE_INSENSITIVE);
	/**
	 * The "code:message" form takes priority. Neither pattern lets "." cross a line break, so a
	 * multi-line response such as "5:a\nb" matches neither and yields 0.
	 */
	private static Pattern newPattern = Pattern.compile("^(-?\\d+):(.*)");

	static Class mapType;
	static Class stringType;
	static Class hashMapType;
				
	SSOAdapter(String repositoryType, ClassLoader loader) throws VRDException {
		try {
			if (repositoryType.equals(NSS_REPOSITORY_TYPE)) {
				// The class and its methods are resolved for the first adapter of each type and
				// cached in static fields; every adapter still gets its own instance. If a method
				// lookup fails after the class is cached, later adapters skip resolution and the
				// calls below throw 9182.
				if (implementationClassNSS == null) {
					if (loader != null) {
						implementationClassNSS = loader.loadClass(implementationClassNameNSS);
					} else {
						implementationClassNSS = Class.forName(implementationClassNameNSS);
					}
					constructorNSS = implementationClassNSS.getConstructor(constructorSignature);
					// The Map signature is tried first, then the HashMap form. With the HashMap
					// form, invoke needs HashMap instances at run time; getStoreDef supplies one.
					try {
						setCredentialMethodNSS = implementationClassNSS.getMethod(setCredentialNameNSS, setCredentialSignature);
						clearCredentialMethodNSS = implementationClassNSS.getMethod(clearCredentialNameNSS, clearCredentialSignature);
					} catch (NoSuchMethodException nsme) {
						// Need to maintain both forms until we remove the kludge.
						setCredentialMethodNSS = implementationClassNSS.getMethod(setCredentialNameNSS, kludgeSetCredentialSignature);
						clearCredentialMethodNSS = implementationClassNSS.getMethod(clearCredentialNameNSS, kludgeSetCredentialSignature);
					}
					// NSS has no passphrase method, so setPassPhrase always throws 9182 for an NSS
					// adapter.
					setPassPhraseMethodNSS = null;
				}
				// A null argument array means the constructor is called with no arguments.
				implementation = constructorNSS.newInstance(null);
				setCredentialMethod = setCredentialMethodNSS;
				clearCredentialMethod = clearCredentialMethodNSS;
				setPassPhraseMethod = setPassPhraseMethodNSS;
			} else if (repositoryType.equals(NSL_60_REPOSITORY_TYPE)) {
				if (implementationClassNSL == null) {
					if (loader != null) {
						implementationClassNSL = loader.loadClass(implementationClassNameNSL);
					} else {
						implementationClassNSL = Class.forName(implementationClassNameNSL);
					}
					constructorNSL = implementationClassNSL.getConstructor(constructorSignature);
					setCredentialMethodNSL = implementationClassNSL.getMethod(setCredentialNameNSL, setCredentialSignature);
					clearCredentialMethodNSL = implementationClassNSL.getMethod(clearCredentialNameNSL, clearCredentialSignature);
					setPassPhraseMethodNSL = implementationClassNSL.getMethod(setPassPhraseNameNSL, setPassPhraseSignature);
				}
				implementation = constructorNSL.newInstance(null);
				setCredentialMethod = setCredentialMethodNSL;
				clearCredentialMethod = clearCredentialMethodNSL;
				setPassPhraseMethod = setPassPhraseMethodNSL;
			} else {
				// An unknown type is caught below. It has no cause, so it is wrapped as it stands.
				throw new IllegalArgumentException();
			}
		} catch (Throwable t) {
			// An InvocationTargetException is unwrapped to the exception thrown by the called
			// method. Any other throwable is replaced by its cause when it has one, otherwise it
			// is wrapped itself.
			Throwable cause;
			if (t instanceof InvocationTargetException) {
				cause = ((InvocationTargetException) t).getCause();
			} else {
				cause = t.getCause();
			}
			throw new VRDException((cause != null) ? cause : t);
		}
	}
	
	/**
	 * This function calls the SSO driver being used to persist the credential.
	 * @param connectionParameters Map which has the parameters required to connect to the SSO repository driver.
	 * @param userDN This is the DN of the user object on which the credential is stored; it is not the subscriber.
	 * @param credentialParameters Contains the parameters required to set the password.
	 * @throws VRDException
	 */
	SSOResult setCredential(Map connectionParameters, String userDN, Map credentialParameters) throws VRDException {
		if (setCredentialMethod != null) {
			try {
				// The SSOResult is built inside the try, so a null or non-String return, or a code
				// too large for int, also ends as a VRDException.
				return new SSOResult((String) setCredentialMethod.invoke(implementation, new Object[] {connectionParameters, userDN, credentialParameters}));
			} catch (Throwable t) {
				Throwable cause;
				if (t instanceof InvocationTargetException) {
					cause = ((InvocationTargetException) t).getCause();
				} else {
					cause = t.getCause();
				}
				throw new VRDException((cause != null) ? cause : t);
			}
		}
		// This is reached only when the method was not resolved for this repository type.
		throw new VRDException(Errors.E_UNSUPPORTED_OP, "setCredential");
	}
	
	/**
	 * This function calls the SSO driver being used to clear the credential.
	 * @param connectionParameters Map which has the parameters required to connect to the SSO repository driver.
	 * @param userDN This is the DN of the user object on which the credential is stored; it is not the subscriber.
	 * @param credentialParameters Contains the parameters of the credential.
	 * @throws VRDException
	 */
	SSOResult clearCredential(Map connectionParameters, String userDN, Map credentialParameters) throws VRDException {
		if (clearCredentialMethod != null) {
			try {
				return new SSOResult((String) clearCredentialMethod.invoke(implementation, new Object[] {connectionParameters, userDN, credentialParameters}));
			} catch (Throwable t) {
				Throwable cause;
				if (t instanceof InvocationTargetException) {
					cause = ((InvocationTargetException) t).getCause();
				} else {
					cause = t.getCause();
				}
				throw new VRDException((cause != null) ? cause : t);
			}
		}
		throw new VRDException(Errors.E_UNSUPPORTED_OP, "clearCredential");
	}
	
	/**
	 * This function calls the SSO driver being used to set the passphrase question and answer.
	 * @param connectionParameters Map which has the parameters required to connect to the SSO repository driver.
	 * @param userDN This is the DN of the user object on which the credential is stored; it is not the subscriber.
	 * @throws VRDException
	 */
	SSOResult setPassPhrase(Map connectionParameters, String userDN, String question, String answer) throws VRDException {
		if (setPassPhraseMethod != null) {
			try {
				return new SSOResult((String) setPassPhraseMethod.invoke(implementation, new Object[] {connectionParameters, userDN, question, answer}));
			} catch (Throwable t) {
				Throwable cause;
				if (t instanceof InvocationTargetException) {
					cause = ((InvocationTargetException) t).getCause();
				} else {
					cause = t.getCause();
				}
				throw new VRDException((cause != null) ? cause : t);
			}
		}
		throw new VRDException(Errors.E_UNSUPPORTED_OP, "setPassPhrase");
	}
	
	/**
	 *  This wraps the string returned by the SSO provisioning classes.
	 *  A response of the form "code:message" yields that signed code.
	 *  Otherwise a response that starts like an error or exception banner
	 *  yields -1, and any other response yields 0 (success).
	 *
	 */
	static class SSOResult {
		
		private int resultCode;
		private String message;
		
		/**
		 * Break up an SSO response into a result.
		 * @param resultString This is the response from the SSO repository driver.
		 */
		private SSOResult(String resultString) {
			this.message = resultString;
			Matcher newPatternMatcher = newPattern.matcher(resultString);
			// "-12:denied" gives -12; "Error: bad" does not match the code form and gives -1;
			// "done" gives 0.
			if (newPatternMatcher.matches()) {
				resultCode = Integer.parseInt(newPatternMatcher.group(1));
			} else {
				Matcher oldPatternMatcher = oldErrorPattern.matcher(resultString);
				resultCode = (oldPatternMatcher.matches()) ? -1 : 0;
			}
		}
		
		/**
		 * The resultCode will be -1 for a generic error, 0 for success, or the code given by the
		 * provisioning system it is interfacing.
		 * @return a signed int indicating the result code.
		 */
		int getResultCode() {
			return resultCode;
		}
		
		/**
		 * This is the full response from the provisioning system.
		 * @return the message from the provisioning system.
		 */
		String getMessage() {
			return message;
		}
	}
	
	/**
	 * A little method to prevent catching a ClassNotFoundException.
	 * @param name Fully qualified name of the class.
	 * @return Class corresponding to the string.
	 */
	static Class classForName(String name) {
		// Turning the checked exception into an Error lets this be used in static initializers; a
		// name that cannot be found makes class initialization fail.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
