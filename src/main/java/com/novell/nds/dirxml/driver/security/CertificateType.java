package com.novell.nds.dirxml.driver.security;

/**
 * Enum to hold different type of certificates
 *
 */
public enum CertificateType {
	/**
	 * Each constant names a key algorithm: RSA or ECDSA.
	 */
	RSA,
	ECDSA;
}
