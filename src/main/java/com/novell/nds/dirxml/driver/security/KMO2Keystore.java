package com.novell.nds.dirxml.driver.security;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.security.japi.pki.NPKITcertificate;
import com.novell.security.japi.pki.NPKITx509;
import com.novell.security.japi.pki.NPKI_Exception;
import com.novell.xml.util.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;

import novell.jclient.JCClassnameValue;
import novell.jclient.JCContext;
import novell.jclient.JCEntryData;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryIterator;
import novell.jclient.JCException;
import novell.jclient.JCOctetstringValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCSearchExp;
import novell.jclient.JCSearchFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

/**
 * <p>
 * Helper class to read PKI secrets from a KMO and bootstrap a Java Keystore with
 * the secrets.
 *
 * The input to the constructor is the name of the KMO from which the secrets will
 * be read. The KMO DN is built from the container and name of the local server.
 * The secrets are read through a local JCLIENT context created with
 * {@linkplain MiscDS#createLocalContext()}.
 * </p>
 */
public class KMO2Keystore {

	/**
	 * Constant that stores the start tag of a Base 64 certificate.
	 */
	private static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----"; //$NON-NLS-1$

	/**
	 * Constant that stores the end tag of a Base 64 certificate.
	 */
	private static final String END_CERTIFICATE = "-----END CERTIFICATE-----"; //$NON-NLS-1$
	
	/**
	 * Constant that stores the OID for EC Public Key
	 */
	public static final String OID_EC_PUBLIC_KEY = "{1 2 840 10045 2 1}"; //$NON-NLS-1$

	/**
	 * Constant that stores the string for the Public Key Certificate attribute
	 */
	private static final String NPKI_PUB_KEY_CERT = "NDSPKI:Public Key Certificate"; //$NON-NLS-1$

	/**
	 * Constant that stores the string for the Private Key attribute
	 */
	private static final String NPKI_PRIVATE_KEY = "NDSPKI:Private Key"; //$NON-NLS-1$

	/**
	 * Constant that stores the attribute name of the Cross Certificate Pair
	 */
	private static final String CROSS_CERTIFICATE_PAIR = "Cross Certificate Pair"; //$NON-NLS-1$

	/**
	 * Constant that stores the attribute name of the EC Cross Certificate Pair
	 */
	private static final String CROSS_CERTIFICATE_PAIR_EC = "Cross Certificate Pair EC"; //$NON-NLS-1$

	/**
	 * Constant that stores the value of the Root object class
	 */
	private static final String NPKI_CA = "NDSPKI:Certificate Authority"; //$NON-NLS-1$

    /**
     * Class variable to store the KMO attribute list
     * NDSPKI:Public Key Certificate : NDSPKI:Public Key Certificate 
	 * NDSPKI:Private Key : NDSPKI:Private Key 
     */
	private static final String[] m_kmoAttrList = {NPKI_PUB_KEY_CERT, NPKI_PRIVATE_KEY};

	/**
	 * Class variable to store the trusted cert attribute list.
	 * Cross Certificate Pair 
	 */
	private static final String[] m_certAttrList = {CROSS_CERTIFICATE_PAIR};
	
	/**
	 * Class variable to store the EC trusted cert attribute list.
	 * Cross Certificate Pair EC
	 */
	private static final String[] m_ecCertAttrList = {CROSS_CERTIFICATE_PAIR_EC};
	
	/**
	 * Class variable to store the 'NDSPKI:Public Key Certificate' byte array.
	 */
	private byte[] m_keyPairPubKeyCertBytes = null;
	
	/**
	 * Class variable to store the 'NDSPKI:Private Key' byte array.
	 */
	private byte[] m_keyPairWrappedPrivateKeyBytes = null;
	
	/**
	 * Class variable to store the PKCS#8 private key byte array
	 */
	private byte[] m_keyPairPrivateKeyBytes = null;
	
	/**
	 * Class variable to store the 'Cross Certificate Pair' byte array.
	 */
	private byte[] m_certPubKeyCertBytes = null;
	
	/**
	 * Class variable to store the path of the keystore.
	 */
	private String m_keystoreName = null;
	
	/**
	 * Class variable to store the password of the keystore.
	 */
	private char[] m_keystorePassChars = null;
	
	/**
	 * Class variable to store the password of the private key entry.
	 */
	private char[] m_privateKeyPassChars = null;
	
	/**
	 * Class variable to store the Java Keystore.
	 */
	private KeyStore m_keystore = null;
	
	/**
	 * Class variable to store the KMO DN from where the secrets will be read
	 */
	private String m_keyPairKmoDn = null;
	
	/**
	 * Class variable to store the key pair alias: the supplied alias, or the
	 * KMO name after spaces are substituted with '-'.
	 */
	private String m_keyPairAlias = null;

	/**
	 * Class variable to store the CA Object DN from where the secrets will be read
	 */
	private String m_caDn = null;
	
	/**
	 * Class variable that tells whether the CA certificate is to be read.
	 */
	private boolean m_readCaCert = false;

	/**
	 * Class variable to store the Local server Object DN from where the path 
	 * will be taken to construct the KMO DN.
	 */
	private String m_localServerDn = null;

	/**
	 * Class variable to store the path of the KMO
	 */
	private String m_serverPath = null;
	
	/**
	 * Class variable to store the name of the local server
	 */
	private String m_serverName = null;
	
	/**
	 * Class variable to store the Tree name.
	 */
	private String m_TreeName = null;

	
	/**
	 * Class variable to store the jclient context 
	 */
	private JCContext m_context = null;
	
	/**
	 * Class variable to store the certificate chain for the key pair entry.
	 */
	private Certificate [] m_keyPairChain = new Certificate[0];
	
	/**
	 * Class variable to store the certificate chain (trusted certs only).
	 */
	private Certificate [] m_certChain = new Certificate[0];
	
	/**
     * Class variable to store the certificate type 
     */
	private CertificateType m_certType = CertificateType.RSA;
	
	/**
     * Class variable to store the K2K tracer class.
     */
    private K2KsTracer m_tracer = null;
    
    
	/**
     * Constant to store the default log level for most logging.
     */
    private int TRACE_LEVEL = 7; 

	/**
	 * Constructor for a KMO2Keystore object. The KMO attributes are read from
	 * the IDV when {@linkplain #initKSfromKMO()} is called.
	 * @param tracer {@linkplain Trace} object that has already been initialized
	 *        by the calling context.
	 * @param keyPairKmo name of the KMO that contains the PKI secrets.
	 * @param keystoreName path of the keystore.
	 * @param keystorePassword password for the keystore.
	 * @param privateKeyPassword password to be used while storing the private key entry.
	 */
	public KMO2Keystore(Trace tracer, String keyPairKmo, String keystoreName, 
						String keystorePassword, String privateKeyPassword) {
		boolean error = false;
		String msg = null;
		if (null == keyPairKmo){
			error = true;
			msg = "KMO name cannot be null."; //$NON-NLS-1$
		} else {
			// Spaces become '-' in the alias only, for example "My Key" gives the alias "My-Key".
			// The DN keeps the name unchanged.
			m_keyPairAlias = keyPairKmo.replaceAll(" ", "-"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
		}
		// commonInit runs before the error is thrown. A null keystore name is therefore reported
		// in preference to a null KMO name.
		commonInit(tracer, keyPairKmo, keystoreName, keystorePassword, privateKeyPassword);
		if (!error && null == m_tracer){
			error = true;
			msg = "Tracer cannot be null."; //$NON-NLS-1$
		}
		if (error){
			throw new IllegalArgumentException(msg);
		}
		if (m_tracer != null){
            m_tracer.trace("[KMO2Keystore]" + " - Using KMO : " + m_keyPairKmoDn, TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
        }
	}
	
	/**
	 * Constructor for a KMO2Keystore object. If an alias is supplied, the tree's
	 * CA certificate is read as well.
	 * @param tracer {@linkplain Trace} object that has already been initialized
	 *        by the calling context.
	 * @param keyPairKmo name of the KMO that contains the PKI secrets, may be null.
	 * @param keypairAlias the alias name of the key pair entry.
	 * @param keystoreName path of the keystore.
	 * @param keystorePassword password for the keystore.
	 * @param privateKeyPassword password to be used while storing the private key entry.
	 */
	public KMO2Keystore(Trace tracer, String keyPairKmo, String keypairAlias, 
			String keystoreName, String keystorePassword, String privateKeyPassword) {		
			if (null != keyPairKmo){
				if (null != keypairAlias) {
					m_keyPairAlias = keypairAlias;
					// The flag must be set before commonInit runs, because commonInit builds the
					// CA DN only when it is already true. So the CA certificate is read only when
					// both a KMO name and an alias are given.
					m_readCaCert = true;
				} else {
					m_keyPairAlias =
						keyPairKmo.replaceAll(" ", "-"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
				}
			}
			commonInit(tracer, keyPairKmo, keystoreName, keystorePassword, privateKeyPassword);
			if (m_tracer != null){
	            m_tracer.trace("[KMO2Keystore]" +" - Using KMO : " + m_keyPairKmoDn, TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
	        }
	}
	
	/**
	 * Helper method to compute the KMO DN from the local server's object DN and the
	 * KMO name.
	 * @param kmoName the name of the KMO.
	 * @return a String object containing the KMO DN.
	 */
	private String getKMODn(String kmoName){
		// For path P, KMO name "My Key" and server "srv1", this gives P + "\My Key - srv1".
		return (m_serverPath+"\\"+kmoName+" - "+m_serverName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Validates the arguments and computes the KMO and CA DNs from the local
	 * server DN.
	 */
	private void commonInit(Trace tracer,String kmoName, String keystoreName, 
							String keystorePassword, String privateKeyPassword){
		m_keystoreName = keystoreName;
		boolean error = false;
		String msg = null;
		if (m_keystoreName == null){
			error = true;
			msg = "Keystore name cannot be null."; //$NON-NLS-1$
		}
		// The private key password is required only when a KMO is named, because only then is a
		// private key entry stored.
		if (!error && kmoName != null && privateKeyPassword == null){
			error = true;
			msg = "Private key password cannot be null."; //$NON-NLS-1$
		}
		if (error){
			throw new IllegalArgumentException(msg);
		}
		// The keystore password may be null, in which case m_keystorePassChars stays null.
		if (null != keystorePassword) {
			m_keystorePassChars = keystorePassword.toCharArray();
		}
		if (kmoName != null)
			m_privateKeyPassChars = privateKeyPassword.toCharArray();
		m_tracer = new K2KsTracer(tracer);
		m_localServerDn = MiscDS.getLocalServerDN();
		XdsDN xdsDn = new XdsDN(m_localServerDn,"10.\\+=*\'".toCharArray());
		// The last component is the server name, and all the components before it form the server
		// path.
		int cnt = xdsDn.getComponentCount();
		m_serverPath = xdsDn.getDNFragment("00.\\+=*\'".toCharArray(), 0, cnt-1, true);
		m_serverName = xdsDn.getDNFragment("00.\\+=*\'".toCharArray(), cnt-1, 1, false);	
		
		if(null != kmoName) {
			m_keyPairKmoDn = getKMODn(kmoName);
		}
		
		if(m_readCaCert) {
			// The tree name is the first component. For tree "T", m_caDn becomes "\T\Security\T
			// CA1".
			m_TreeName = xdsDn.getDNFragment("00.\\+=*\'".toCharArray(), 0, 1, false);
			m_caDn = "\\"+m_TreeName+"\\Security"+"\\"+m_TreeName+ " CA1";
		}
	}
	
	/**
	 * @return the KMO DN if set, otherwise the CA DN.
	 */
	public String getRightsEntryDn() {
	// The KMO DN is preferred whenever one was built.
	return (m_keyPairKmoDn != null ? m_keyPairKmoDn : m_caDn);
}
	
	/**
	 * Helper method that checks if the keystore is valid and KMO defined by
	 * the Alias is present in the keystore. The certificate is also checked
	 * for expiry.
	 * @return true if valid, else false 
	 */
	private boolean isKeystoreValid(){
		boolean valid = false;
		FileInputStream fis = null;
		KeyStore keystore = null;
		Enumeration<String> enumeration = null;
		try {
			File file = new File(m_keystoreName);
			if (!file.exists()){
				m_tracer.trace("[KMO2Keystore:isKeystoreValid]" + " - Keystore : " + m_keystoreName + " does not exist.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return valid;
			}
			m_tracer.trace("[KMO2Keystore:isKeystoreValid]" + " - Keystore : " + m_keystoreName + " already exist.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fis = new FileInputStream(file);
			keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			m_tracer.trace("[KMO2Keystore:isKeystoreValid]" + " - Keystore instance created.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
			// Any failure to load, including a wrong keystore password, ends in one of the catches
			// below. The result is false, so initKSfromKMO deletes and rebuilds the file.
			keystore.load(fis, m_keystorePassChars);
			m_tracer.trace("[KMO2Keystore:isKeystoreValid]" + " - Successfully loaded the keystore contents.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
			enumeration = keystore.aliases();
			while (enumeration.hasMoreElements()) {
				String alias = enumeration.nextElement();
				m_tracer.trace("[KMO2Keystore:isKeystoreValid]" + " - Read certificate alias : "+alias, TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
				// Aliases are compared without regard to case. Only the key pair alias is checked;
				// the "trustedCert" entry is not.
				if (alias.equalsIgnoreCase(m_keyPairAlias)){
					try {
						X509Certificate certificate = null;
						try {
							certificate = (X509Certificate) keystore.getCertificate(alias);
							m_tracer.trace("[KMO2Keystore:isKeystoreValid]" + " - Read certificate.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
						} catch(KeyStoreException kse){
							// just return invalid.
							return valid;
						}
						// Validity is checked against the current time. An expired or not yet
						// valid certificate counts as invalid, so the keystore gets rebuilt.
						certificate.checkValidity();
						m_tracer.trace("[KMO2Keystore:isKeystoreValid]" + " - Certificate "+alias+" is valid.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						valid = true;
					} catch (CertificateExpiredException cee){
						return valid;
					} catch (CertificateNotYetValidException cnyve) {
						return valid;
					}
					// Only the first alias that matches is considered.
					break;
				}
			}
		} catch (FileNotFoundException fnfe) {
			// just return invalid.
		} catch (KeyStoreException kse) {
			// just return invalid.
		} catch (NoSuchAlgorithmException nsae) {
			// just return invalid.
		} catch (CertificateException ce) {
			// just return invalid.
		} catch (IOException io) {
			// just return invalid.
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// ignore ex.
				} 
			} 
		}
		return valid;
	}

	/**
	 * Helper method that constructs an in memory Java Keystore from the KMO's
	 * secrets and persist it to the file path supplied in the constructor.
	 * This method will not create an in memory keystore if a keystore already 
	 * exists defined by the file path mentioned in the constructor and contains
	 * a valid certificate.
	 * Otherwise a keystore of the default type is constructed from the
	 * information read from the KMO and written to the file system.
	 * @throws KeystoreException during a bad or unrecognized keystore type
	 * @throws KMOReadException during a non-existent Key Material Object
	 * 							or during a failure in reading a Key Material Object
	 */
	public void initKSfromKMO() 
	throws KMOReadException,KeystoreException{
		initKSfromKMO(true);
	}

	/**
	 * Helper method that constructs an in memory Java Keystore from the KMO's
	 * secrets.
	 * @param persist If this argument is <code>false</code> the keystore will not be
	 * 				  persisted to the file system. The keystore will only be in memory.
	 *                This helps if the calling context wishes to read the keystore contents
	 *                in memory and do some customization before persisting the keystore 
	 *                manually. <code>true</code> will enforce the keystore to be persisted.
	 *                The manual construction can also done using the {@linkplain #getKeystore()},
	 *                {@linkplain #getKeystoreBytes()} and {@linkplain #getpfxBytes()} methods.
	 */
	public void initKSfromKMO(boolean persist) 
	throws KMOReadException,KeystoreException{
		// Only the persisting path looks at an existing file. With persist false, the keystore is
		// always rebuilt in memory from the IDV.
		if (persist){
			// If the keystore is valid then there is no need to rebuild the file
			boolean isKMOinKS = isKeystoreValid();
			if (isKMOinKS){
				m_tracer.trace("[KMO2Keystore:initKSfromKMO]" + " - KMO : " + m_keyPairAlias+", is already present in Keystore : "+m_keystoreName+". Skipping KS bootstrapping...", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return;
			} else {
				//Delete the file before writing to it as the keystore is not valid
				File ksFile = new File(m_keystoreName);
				if (ksFile.exists()){
				    ksFile.delete();
				    m_tracer.trace("[KMO2Keystore:initKSfromKMO]" + " - Deleted keystore file :  "+m_keystoreName, TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					m_tracer.trace("[KMO2Keystore:initKSfromKMO]" + " - Keystore file :  "+m_keystoreName+ " does not exist.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		}
		boolean ksInited = false;
		if (m_keyPairKmoDn != null) {
			readKMOFromIDV(true);
			// This call sets m_certType before anything else uses it. initKsWithKeyPair then picks
			// the EC or RSA KeyFactory from it, and the CA read below picks "Cross Certificate
			// Pair EC" or "Cross Certificate Pair" from it. The CA's attribute therefore follows
			// the key pair's key type.
			parseCertificate(true);
			initPrivateKey();
			initKs();
			ksInited = true;
			// The chain must be parsed before initKsWithKeyPair, which pairs the private key with
			// m_keyPairChain. PrivateKeyEntry rejects an empty chain, and it rejects a chain whose
			// first certificate's key algorithm differs from the private key's.
			initCertChain(true);
			initKsWithKeyPair(m_keystore);
		}
		if(m_caDn != null) {
			try {
				readKMOFromIDV(false);
			} catch(KMOReadException kmre) {
				/*
				 * The above call will fail if CA1 does not exist.
				 * JcErrorCode will be -601 if CA1 does not exist.
				  */
				if(kmre.getCause() instanceof JCException) {
					JCException jce = (JCException)kmre.getCause();
					if(jce.getErrorCode() == DSErr.ERR_NO_SUCH_ENTRY) {
						// Object does not exist
						readCADnFromIDV(); // get the CAObject DN
						readKMOFromIDV(false); // Read the Cross Certificate Pair
					} else {
						throw kmre;
					}
				} else {
					throw kmre;
				}
			}
			// The CA entry goes into the same keystore as the key pair entry when one exists.
			// Otherwise a fresh empty keystore is created here.
			if(!ksInited) {
				initKs();
			}
			initCertChain(false);
			initKsWithCert(m_keystore);
		}
		if (!ksInited && m_caDn == null) {
			initKs();
		}
		if (persist){
			// persistKeystore clears the private key bytes, the certificate bytes and both
			// passwords afterwards. getpfxBytes needs those values, so call it before this, or use
			// initKSfromKMO(false).
			persistKeystore();
		}
	}
	
	/**
	 * Method to serialize the keystore and return it as a byte array
	 * @return byte[] 
	 * @throws KeystoreException 
	 */
	 public byte[] getKeystoreBytes() throws KeystoreException {
		 ByteArrayOutputStream keyStoreOutputStream;
		    try {
		    	keyStoreOutputStream = new ByteArrayOutputStream();
		    	
		    	// The keystore is protected with m_keystorePassChars as it stands. persistKeystore
		    	// and cleanup set it to null, and initKSfromKMO must have created m_keystore
		    	// first.
		    	m_keystore.store(keyStoreOutputStream, m_keystorePassChars);
		    	m_tracer.trace("[KMO2Keystore:setupKeystore]" + " - Keystore written to disk.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
		    	return keyStoreOutputStream.toByteArray();
		    } catch (KeyStoreException kse){
		    	throw new KeystoreException("Unable (setupKeystore) to instantiate a jks keystore or Keyfactory",kse);
		    } 
		    catch(NoSuchAlgorithmException nsae){
		    	throw new KeystoreException("Error (setupKeystore) occured while loading keystore : "+m_keystoreName,nsae);
		    }
		    catch (CertificateException ce) {
		    	throw new KeystoreException("Error (setupKeystore) occured while instantiating the Certificate factory or setting up the certificate chain.",ce);
		    } catch (IOException io) {
		    	throw new KeystoreException("Error (setupKeystore) occured while creating the KeySpec or persisting keystore.",io);
		    }
	 }
	 
	 /**
	  * Method to get the CA Public certificate in byte array.
	  * @return CA Public certificate
	  */
	 public byte[] getCACertBytes(){
	     return m_certPubKeyCertBytes;
	 }
	 
	 /**
	  * Method to get the private key in byte array.
	  * @return private key in bytes
	  */
	 public byte[] getPrivateKeyBytes(){
	     return m_keyPairPrivateKeyBytes;
	 }
	 
	 /**
	  * Method to get the public key cert in a byte array.
	  * @return public key certificate
	  */
	 public byte[] getPublicKeyBytes(){
	     return m_keyPairPubKeyCertBytes;
	 }
	 
	 /**
	  * Method to build the contents of a pfx file.
	  * This contents can directly be written to disk so as to generate
	  * a pfx file.
	  * @throws KeystoreException
	  */
	 public byte[] getpfxBytes() throws KeystoreException {
	     try{
	         ByteArrayOutputStream baos = new ByteArrayOutputStream();
	         
	         // This is a separate PKCS12 store. It holds only the key pair entry, not the trusted
	         // CA certificate, and it needs m_keyPairPrivateKeyBytes and m_keyPairChain from an
	         // earlier initKSfromKMO that did not persist.
	         KeyStore keyStore = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
	         keyStore.load(null, null);
	         initKsWithKeyPair(keyStore);
	         keyStore.store(baos,m_keystorePassChars);
	         return baos.toByteArray();
	     } catch (KeyStoreException kse){
	        throw new KeystoreException("Error (initKs) Unable to instantiate a jks keystore or Keyfactory",kse);
	     } catch (NoSuchAlgorithmException nsae){
	        throw new KeystoreException("Error (initKs) occured while loading keystore : "+m_keystoreName,nsae);
	     } catch (CertificateException ce) {
	        throw new KeystoreException("Error (initKs) occured while instantiating the Certificate factory or setting up the certificate chain.",ce);
	     } catch (IOException io) {
	        throw new KeystoreException("Error (initKs) occured while creating the KeySpec or persisting keystore.",io);
	     }
	 }
	 
	 /**
	  * Method to cleanup the sensitive values. 
	  * This would just null the reference pointers.
	  */
	 public void cleanup(){
		m_tracer.trace("[KMO2Keystore:setupKeystore]" + " - Cleaning up sensitive attributes.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$

		m_privateKeyPassChars = null;
		m_keyPairPrivateKeyBytes = null;
		m_keyPairPubKeyCertBytes = null;
		m_keystorePassChars = null;
		m_certPubKeyCertBytes = null;
	}
	 
	 /**
	  * Method to retrieve the KeyStore object.
	  * @return the m_keystore
	  */
	public KeyStore getKeystore() {
		return m_keystore;
	}

	
	/**
	 * Helper method that queries the IDV to get the secrets attribute.
	 */
	private void readKMOFromIDV(boolean readPair) 
	throws KMOReadException{
		try{
			m_context = MiscDS.createLocalContext();
			m_tracer.trace("[KMO2Keystore:readKMOFromIDV]" + " - Created jclient context : "+m_context, TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
			String dn = null;
			dn = readPair ? m_keyPairKmoDn: m_caDn;
			m_context.nameToID(1,dn);
			m_tracer.trace("[KMO2Keystore:readKMOFromIDV]" + " - Id resolution successful. Entry Id : "+m_context.getEntryID(), TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
			JCReadFilter readFilt = new JCReadFilter();
			JCValue[] valArray = null;
		    // m_certType is still RSA on the key pair read, because parseCertificate runs
		    // afterwards. Both branches use the same list for the key pair, though.
		    if (m_certType==CertificateType.ECDSA){
	            readFilt.attributeNames = readPair ? m_kmoAttrList : m_ecCertAttrList;
		    } else {
		        readFilt.attributeNames = readPair ? m_kmoAttrList : m_certAttrList;
		    }

			valArray = JClient.readEntry(m_context,1L,readFilt);
			m_tracer.trace("[KMO2Keystore:readKMOFromIDV]" + " - Successfully read the KMO attributes from IDV", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
			
			final int attributeCount = valArray.length;
			for (int i = 0; i < attributeCount; i++) {
				// Every returned value is cast to an octet string. If an attribute has several
				// values, the last one read is kept.
				final String attrName = ((JCOctetstringValue)valArray[i]).attributeName;
				// An attribute that the entry lacks leaves its field as it was, which is null on
				// the first read.
				if(attrName.equals(NPKI_PRIVATE_KEY))  {
					m_keyPairWrappedPrivateKeyBytes = ((JCOctetstringValue)valArray[i]).getOctets();
					m_tracer.trace("[KMO2Keystore:readKMOFromIDV]" + " - Initialized private key bytes..", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else if(attrName.equals(NPKI_PUB_KEY_CERT)) {
					if(readPair) {
						m_keyPairPubKeyCertBytes = ((JCOctetstringValue)valArray[i]).getOctets();
					} else {
						m_certPubKeyCertBytes = ((JCOctetstringValue)valArray[i]).getOctets();
					}
					m_tracer.trace("[KMO2Keystore:readKMOFromIDV]" + " - Initialized public key bytes..", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
				} else if(attrName.equals(CROSS_CERTIFICATE_PAIR) || attrName.equals(CROSS_CERTIFICATE_PAIR_EC)) {
					if(readPair) {
						m_keyPairPubKeyCertBytes = ((JCOctetstringValue)valArray[i]).getOctets();
					} else {
						m_certPubKeyCertBytes = ((JCOctetstringValue)valArray[i]).getOctets();
					}
					m_tracer.trace("[KMO2Keystore:readKMOFromIDV]" + " - Initialized public key bytes..", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		} catch (JCException jce){
			throw new KMOReadException("Error occured while reading KMO from Identity Vault",jce);
		} catch (DSErr dse){
			throw new KMOReadException("Error occured while reading KMO from Identity Vault",dse);
		} finally {
			if (m_context != null){
				m_tracer.trace("[KMO2Keystore:readKMOFromIDV]" + " - Freeing up the context.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
				// The context is freed whether the read succeeds or fails. m_context is reused by
				// readCADnFromIDV.
				m_context.free();
			}
		}
	}
	
	/**
	 * Helper method to parse an X509 certificate and detect whether the key
	 * pair uses an EC public key.
	 */
	private void parseCertificate(boolean keyPairPKey) 
	throws KeystoreException{
		NPKITx509 npkitX509 = null;
		try {
		    CertificateType type = CertificateType.RSA;
		    npkitX509 = new NPKITx509();
		    npkitX509.createContext();
		    byte [][] unsignedCert = null;
		    byte[][] signature = null;
		    byte[][] serialNumber = null;
		    byte[][] keyModulus = null;
		    byte[][] keyExponent = null;
		    // Only this output array is allocated, so the public key algorithm OID is the only
		    // value read back from the decode.
		    String[] publicKeyKeyAlgOid = new String[1];
		    String[] signatureAlgOid = null;
		    String[] subjectName  = null;
		    String[] issuerName = null;
		    Integer startSeconds = null;
		    Integer endSeconds = null;
		    Integer numExtensions = null;
		    Integer version = null;
		    Integer keySize = null;
		    if (keyPairPKey){
		        npkitX509.decodeCertificate(m_keyPairPubKeyCertBytes, unsignedCert, 
		                signature, serialNumber, keyModulus, 
		                keyExponent, publicKeyKeyAlgOid, 
		                signatureAlgOid, subjectName, issuerName, 
		                startSeconds, endSeconds, numExtensions,
		                version,keySize);
		        // Any other key algorithm leaves m_certType at its RSA default.
		        if (null!=publicKeyKeyAlgOid &&
		        		OID_EC_PUBLIC_KEY.equals(publicKeyKeyAlgOid[0])){
		            m_certType = CertificateType.ECDSA;
		        }
		    } else {
		        npkitX509.decodeCertificate(m_certPubKeyCertBytes, unsignedCert, 
		                signature, serialNumber, keyModulus, 
		                keyExponent, publicKeyKeyAlgOid, 
		                signatureAlgOid, subjectName, issuerName, 
		                startSeconds, endSeconds, numExtensions,
		                version,keySize);
		    }
			m_tracer.trace("[KMO2Keystore:parseCertificate]" + " - Certificate parsed successfully...", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NPKI_Exception pke){
			throw new KeystoreException("[KMO2Keystore:parseCertificate]" + " - Error while parsing public key certificate",pke);
		} finally {
			if (null != npkitX509)
				npkitX509.freeContext();
		}
	}
	
	/**
	 * Helper method to get the PKCS#8 private key from the wrapped private key byte 
	 * array.
	 * @throws KMOReadException
	 */
	private void initPrivateKey() 
	throws KMOReadException{
	    // This is a one-slot output array, and the converted key is returned in slot 0.
	    byte [][] privateKeyBytes = new byte[1][1];
	    try{
	        NPKITcertificate npkitCertificate = new NPKITcertificate();
	        npkitCertificate.createContext();
            try {
                npkitCertificate.initialize();
                npkitCertificate.convertKeyFormat(1, 
                        2, 
                        m_keyPairWrappedPrivateKeyBytes, 
                        privateKeyBytes);
                m_tracer.trace("[KMO2Keystore:initPrivateKey]" + " - Successfully unwrapped the secret.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
	        } finally {
	            m_tracer.trace("[KMO2Keystore:initPrivateKey]" + " - cleaning up context.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
	            // The native context is freed even if the conversion throws.
	            npkitCertificate.freeContext();
	        }
	        m_keyPairPrivateKeyBytes = privateKeyBytes[0];
	    } catch (NPKI_Exception nke){
			throw new KMOReadException("PKI Error occured while unwrapping the secret bytes..", nke);
		}
	}
	
	
	/**
	 * Initialize an empty keystore of the default keystore type.
	 * @throws KeystoreException
	 */
	private void initKs() 
	throws KeystoreException{
	    try{
            m_keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            m_tracer.trace("[KMO2Keystore:setupKeystore]" + " - Initialized the keystore.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
	        // Loading with null creates an empty keystore. setEntry and setCertificateEntry throw
	        // KeyStoreException on a keystore that was never loaded.
	        m_keystore.load(null,null);
	        m_tracer.trace("[KMO2Keystore:setupKeystore]" + " - keystore load completed.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
	    } catch (KeyStoreException kse){
            throw new KeystoreException("Error (initKs) Unable to instantiate a jks keystore or Keyfactory",kse);
	    } 
	    catch(NoSuchAlgorithmException nsae){
	        throw new KeystoreException("Error (initKs) occured while loading keystore : "+m_keystoreName,nsae);
	    }
	    catch (CertificateException ce) {
	        throw new KeystoreException("Error (initKs) occured while instantiating the Certificate factory or setting up the certificate chain.",ce);
	    } catch (IOException io) {
	        throw new KeystoreException("Error (initKs) occured while creating the KeySpec or persisting keystore.",io);
        }
	}
	
	
	/**
	 * Construct and initialze the certificate chain.
	 * @throws KeystoreException
	 */
	private void initCertChain(boolean keyPair) 
	throws KeystoreException{
	    try{
			InputStream certificateStream = null;
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
			if(keyPair) {
				// The certificate bytes must already be read. An encoded value holding several
				// certificates yields a chain with one element per certificate.
				certificateStream = new ByteArrayInputStream(m_keyPairPubKeyCertBytes);
				m_tracer.trace("[KMO2Keystore:setupKeystore]" + " - Instantiated certificate factory.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
				// toArray with the zero-length array returns a new array sized to the number of
				// certificates.
				m_keyPairChain = certificateFactory.
												generateCertificates(certificateStream).
												toArray(m_keyPairChain);
			} else {
				certificateStream = new ByteArrayInputStream(m_certPubKeyCertBytes);
				m_tracer.trace("[KMO2Keystore:setupKeystore]" + " - Instantiated certificate factory.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
				m_certChain = certificateFactory.
												generateCertificates(certificateStream).
												toArray(m_certChain);
			}
			certificateStream.close();
			m_tracer.trace("[KMO2Keystore:setupKeystore]" + " - Successfully setup the certificate chain.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
	    } catch (CertificateException ce) {
	        throw new KeystoreException("Error (initKs) occured while instantiating the Certificate factory or setting up the certificate chain.",ce);
	    } catch (IOException io) {
	        throw new KeystoreException("Error (initKs) occured while creating the KeySpec or persisting keystore.",io);
        }
	}

	/**
	 * Method to write the keystore to the file path mentioned in the constructor.
	 * @throws KeystoreException
	 */
	private void persistKeystore() 
	throws KeystoreException{
	    try{
	    	FileOutputStream keyStoreOutputStream = new FileOutputStream(m_keystoreName);
	    	try {
		    	m_keystore.store(keyStoreOutputStream, m_keystorePassChars);
		    	m_tracer.trace("[KMO2Keystore:setupKeystore]" + " - Keystore written to disk.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
	    	}
	    	finally{
	    		if (keyStoreOutputStream != null)
	    			keyStoreOutputStream.close();
	    	}
	    	
	    } catch (KeyStoreException kse){
	        throw new KeystoreException("Unable (setupKeystore) to instantiate a jks keystore or Keyfactory",kse);
	    } 
	    catch(NoSuchAlgorithmException nsae){
	        throw new KeystoreException("Error (setupKeystore) occured while loading keystore : "+m_keystoreName,nsae);
	    }
	    catch (CertificateException ce) {
	        throw new KeystoreException("Error (setupKeystore) occured while instantiating the Certificate factory or setting up the certificate chain.",ce);
	    } catch (IOException io) {
	        throw new KeystoreException("Error (setupKeystore) occured while creating the KeySpec or persisting keystore.",io);
        }
	    finally {
	    	// cleaning up values.
			m_tracer.trace("[KMO2Keystore:setupKeystore]" + " - Cleaning up sensitive attributes.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$

	    	m_privateKeyPassChars = null;
	    	m_keyPairPrivateKeyBytes = null;
	    	m_keyPairPubKeyCertBytes = null;
	    	m_keystorePassChars = null;
	        }
	}
	
	/**
	 * Method to initialize the keystore with the private key.
	 * @param keyStore
	 * @throws KeystoreException
	 */
	private void initKsWithKeyPair(KeyStore keyStore) 
	throws KeystoreException{
	    try{
			KeyFactory factory = null;
			PKCS8EncodedKeySpec pkcsEncKeySpec = new PKCS8EncodedKeySpec(m_keyPairPrivateKeyBytes);
			switch(m_certType) {
				case ECDSA :
					factory = KeyFactory.getInstance("EC");
					break;
				default:
					factory = KeyFactory.getInstance("RSA");
					break;
			}
			PrivateKey privateKey = factory.generatePrivate(pkcsEncKeySpec);
			m_tracer.trace("[KMO2Keystore:initKsWithKeyPair]" + " - Successfully generated private key from bytes.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
			// setEntry replaces any existing entry with the same alias. The private key password
			// protects only this entry.
			keyStore.setEntry(m_keyPairAlias, new KeyStore.PrivateKeyEntry(privateKey, m_keyPairChain),new KeyStore.PasswordProtection(m_privateKeyPassChars));
			m_tracer.trace("[KMO2Keystore:initKsWithKeyPair]" + " - Successfully created a keystore entry.", TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
	    } catch(NoSuchAlgorithmException nsae){
	        throw new KeystoreException("Error (initKsWithKeyPair) occured while loading keystore : "+m_keystoreName,nsae);
	    } catch(InvalidKeySpecException ikse){
	        throw new KeystoreException("Error (initKsWithKeyPair) occured while initializing the secret.",ikse);
	    }
	    catch (KeyStoreException kse){
	        throw new KeystoreException("Error (initKsWithKeyPair) : Unable to instantiate a jks keystore or Keyfactory",kse);
	    } 
	}
	
	/**
	 * Method to initialize the keystore with the trusted cert (self)
	 * @param keyStore
	 * @throws KeystoreException
	 */
	private void initKsWithCert(KeyStore keyStore) 
	throws KeystoreException{
	    try{
			// The alias is fixed, so every call replaces the previous trusted certificate. Only
			// the first certificate of m_certChain is stored, and an empty chain makes the index
			// throw.
			final String certAlias = "trustedCert";
			keyStore.setCertificateEntry(certAlias, m_certChain[0]);
	    }
	    catch (KeyStoreException kse){
	        throw new KeystoreException("Error (initKsWithKeyPair) : Unable to instantiate a jks keystore or Keyfactory",kse);
	    } 
	}
	
	/**
	 * Method to read a Base 64 trusted certificate from a file and add it to
	 * the keystore.
	 * @param rootFileName path of the certificate file.
	 * @throws IOException
	 * @throws KeystoreException
	 */
	public void readTrustedCertFromFile(String rootFileName) 
	throws IOException, KeystoreException {
		FileInputStream fis = new FileInputStream(rootFileName);
		try {
		int size = fis.available();
		byte[] readData = new byte[size];
		fis.read(readData);
		String b64Cert = new String(readData);
		int index = b64Cert.indexOf(BEGIN_CERTIFICATE);
		int index2 = b64Cert.indexOf(END_CERTIFICATE);
		if (index != -1 && index2 != -1) {
			// strip the certificate tags
			b64Cert = b64Cert.substring(index + BEGIN_CERTIFICATE.length() + 1, index2);
		}
		m_certPubKeyCertBytes = Base64Codec.decode(b64Cert);
		} finally {
			fis.close();
		}
		initCertChain(false);
		// The certificate is added to the in-memory keystore only, and m_keystore must already
		// exist. The file written by initKSfromKMO is not updated.
		initKsWithCert(m_keystore);
	}
	
	/**
	 * Helper method that searches the Security container for a CA object and
	 * stores its DN.
	 * @throws KMOReadException
	 */
	private void readCADnFromIDV() 
	throws KMOReadException {
		JCEntryIterator entryIter = null;
		try {
			m_context = MiscDS.createLocalContext();
			// remove the CA1 object name from the DN
			String secDN = m_caDn.substring(0, m_caDn.lastIndexOf("\\"));
			m_context.nameToID(1, secDN);
			JCReadFilter readFilter = new JCReadFilter();
			readFilter.attributeNames = new String[] {"dn"};
			JCClassnameValue classnameVal = new JCClassnameValue(
												"Object Class",
												17,
												0L,
												new JCTimestamp(),
												NPKI_CA);
			JCSearchExp searchExpression = new JCSearchExp(classnameVal);
			JCSearchFilter searchFilter = new JCSearchFilter(
												2L,
												false,
												2L,
												-1L,
												8192L,
												3L,
												readFilter,
												searchExpression);
			entryIter = m_context.createIterator(searchFilter);
			long numEntriesFound = entryIter.count(0);
			// When nothing is found, m_caDn keeps its default CA1 DN.
			if (numEntriesFound == 0) {
				return;
			}
			// Only the first matching CA object is used.
			JCEntryData dsObject = entryIter.first(0);
			if (dsObject != null) {
				JCEntryInfo entryInfo = dsObject.entryInfo;
				// prepend the treeRoot to the DN.
				m_caDn = "\\"+m_TreeName+"\\"+entryInfo.getEntryDN().toString();
				m_tracer.trace("[KMO2Keystore:readCADnFromIDV]" + " - Retrieved the CA Object DN: "+m_caDn, TRACE_LEVEL); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch(Exception e) {
			// Only the message is kept. The original exception is not attached as the cause.
			throw new KMOReadException(e.getMessage());
		} finally {
			if(entryIter != null) {
				entryIter.close();
			}
			if(m_context != null) {
				m_context.free();
			}
		}
	}
}
