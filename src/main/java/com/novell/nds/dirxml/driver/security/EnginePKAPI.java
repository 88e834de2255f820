/*
 * Wraps the inherited PKI API into a few server-certificate operations: building a key-material
 * object for the local server (signed through the organizational CA or emitted as a CSR), issuing
 * a certificate from a CSR, importing a signed certificate with its root, and fetching the CA's
 * self-signed certificate. The constructor sets the tree name and logs in as an admin whose
 * password is read through SPMAgent, so every later call runs on that authenticated session until
 * cleanUp logs out and destroys it. Each creation call first builds a fresh KMOData or
 * IssueCertData, whose initializeDefaultValues asks the CA for its validity limits and the server
 * time; createServerCert or generateCertificateFromCSR then consumes those fields. Warnings go
 * through KMOCreationUtil, which returns the updated m_collatedMessages text.
 */
package com.novell.nds.dirxml.driver.security;

import com.novell.admin.PKI.PKIException;
import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.SPMAgent;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.security.japi.pki.NPKIAPI;
import com.novell.security.japi.pki.NPKITverify;
import com.novell.security.japi.pki.NPKITx509;
import com.novell.security.japi.pki.NPKI_AltName;
import com.novell.security.japi.pki.NPKI_Exception;
import com.novell.security.japi.pki.NPKI_ExtAltNames;
import com.novell.security.japi.pki.NPKI_Extension;
import com.novell.xml.util.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JClient;

/**
 * This is a helper API class for KMO certificate creation tool that provides a simplified PKAPI level interface. (wrapper APIs for cert creation utilities)
 */
public class EnginePKAPI extends NPKIAPI
{
	/**
	 * Message source named after this class; the string constants below are keys passed with it to
	 * KMOCreationUtil.log and extractMessage.
	 */
	protected static LocalizedMessageSource	m_messageSource = new LocalizedMessageSource(
			"com.novell.nds.dirxml.driver.security.EnginePKAPI");
	protected static final String			NOT_HOST_CA		= "nthostca";
	protected static final String			NO_SERVER_TIME	= "cnrcsrt";
	protected static final String			ADJUST_EXP_TIME = "akmoexpt";

	protected static final String			CERT_IDENTIFIED	= "certident";
	protected static final String			OVERWRITE		= "overwrite";
	protected static final String			INVALID_CERT_NAME = "invalcertn";
	protected static final String			CERT_EXPIRED	= "certexp";

	/**
	 * Markers around the Base64 body of a CSR; issueCertificate keeps only the text between them.
	 */
	private static final String				CSR_HEADER		= "-----BEGIN NEW CERTIFICATE REQUEST-----";
	private static final String				CSR_FOOTER		= "-----END NEW CERTIFICATE REQUEST-----";

	/**
	 * Per-call state: m_kmoData is replaced by each createCSR or createStandardKMO call and is
	 * read by createServerCert and the alternative-name helpers; m_issueCertData is replaced by
	 * each issueCertificate call.
	 */
	private KMOData							m_kmoData		= null;
	private IssueCertData					m_issueCertData = null;
	/**
	 * Tree name with its leading dot removed by the constructor; convertToSlashDnForm also fills
	 * it if it is still null.
	 */
	private String							m_treeName		= null;
	/**
	 * Local context used only by deleteEntry, created on demand and freed after each use.
	 */
	private JCContext						jcContext		= null;
	private EngineTrace						m_tracer		= null;

	/**
	 * Stays null unless the constructor was asked to collate messages; then it starts as an empty
	 * string and grows with each logged message.
	 */
	private String							m_collatedMessages = null;

	/**
	 * Inputs and derived values for one server certificate. Callers set the nickname, selected
	 * server, preferred key size, hash algorithm name and validity period before
	 * initializeDefaultValues, which calls equalsIgnoreCase on m_preferredKmoKeySize and
	 * m_kmoHashAlgorithm, so neither may be null.
	 */
	private class KMOData
	{
		public String	m_selectedServer	= null;
		public String	m_nickname			= null;
		public String	m_signingCA			= null;
		public String   m_keySize			= null;
		/**
		 * Key-usage switches are strings; createServerCert treats only a case-insensitive "true"
		 * as set.
		 */
		public String	m_keyUsageData		= "false";
		public String	m_keyUsageKey		= "true";
		public String	m_keyUsageDigital	= "true";
		public String	m_keyUsageExtension	= "false";
		public String	m_keyAllow			= "true";
		public String	m_subjectName		= null;
		public String	m_ndsName			= null;
		public String	m_signatureAlgorithm = null;
		/**
		 * Both dates are milliseconds since the epoch; createServerCert divides them by 1000
		 * before passing them on.
		 */
		public long		m_effectiveDate		= 0;
		public long		m_expirationDate	= 0;
		public long     m_minEffectiveDate	= 0;
		public long		m_browserTimeZoneOffset	= 0;
		/**
		 * Set by createServerCert when the signing CA is "External"; it then leaves validity dates
		 * at zero and stores the request in m_csrBytes.
		 */
		public boolean	m_csr				= false;
		public byte[]	m_csrBytes			= null;
		public Integer  m_signKeySize		= new Integer(0);
		public String   m_signingServerDN	= null;
		public String   m_orgCADN			= null;
		public Vector<String>  m_alternativeNameTypes = new Vector<String>();
		public Vector<String>  m_alternativeNameNames = new Vector<String>();
		public String   m_preferredKmoKeySize = null;
		public String   m_kmoHashAlgorithm    = null;
		public int		m_kmoValidityPeriod	  = 0;

		/**
		 * Finds the organizational CA and its host server, reads the CA's validity bounds and
		 * operational flag, derives the effective and expiration dates, reads algorithm limits for
		 * the selected server, and finally picks the subject name and directory alternative name.
		 * A non-operational CA or unreadable server time only logs a message; any other
		 * NPKI_Exception reaches the caller.
		 */
		public void initializeDefaultValues() throws Exception
		{
			String orgCADN = null;
			String signingServerDN = null;
			Integer signatureAlgorithms = new Integer(0);
			Integer minValidFromTime = new Integer(0);
			Integer maxValidToTime = new Integer(0);
			Integer caOperational = new Integer(0);
			Integer currentServerTime = null;
			Integer maxKeyEncryptSize = new Integer(0);
			Integer maxSignKeySize = new Integer(0);
			Integer maxDataEncryptKeySize = new Integer(0);
			Integer keyGenerationAlgorithms = new Integer(0);
			boolean useServerTime = true;

			m_keyUsageKey = "true";
			m_keyUsageDigital = "true";
			m_keyUsageData = "false";

			// Each NPKI_Exception catch in this method rethrows the same exception, so any lookup
			// failure aborts initialization; the public callers wrap it in KMOCreationException.
			try
			{
		    	orgCADN = findOrganizationalCA();
			}
			catch( NPKI_Exception pe )
			{
				throw pe;
			}

			try
			{
				signingServerDN = getHostServerDN(orgCADN);
			}
			catch( NPKI_Exception pe )
			{
				throw pe;
			}

			m_signingServerDN = signingServerDN;

			try
			{
				// The Integer arguments are read after this call as its outputs; null arguments
				// are outputs this call does not need.
				getServerInfo(signingServerDN, 3, null, signatureAlgorithms, minValidFromTime,
					maxValidToTime, caOperational, null, null, null );
			}
			catch( NPKI_Exception pe)
			{
				throw pe;
			}

			// A CA that is not operational is only reported; creation carries on.
			if (caOperational.intValue() != 1)
			{
	            m_collatedMessages = KMOCreationUtil.log(NOT_HOST_CA, signingServerDN, 0, m_collatedMessages, m_tracer, m_messageSource );
			}

			try
			{
				// Server time is in seconds; if it cannot be read, a message is logged and
				// certValidFrom keeps the local clock time it was created with.
				currentServerTime = new Integer ( getServerUTCTime(m_signingServerDN) );
			}
			catch( NPKI_Exception ne )
			{
            	m_collatedMessages = KMOCreationUtil.log (NO_SERVER_TIME,  null, 1, m_collatedMessages, m_tracer, m_messageSource);
            	useServerTime = false;
			}

			// valid-from must lie at least a minute after the CA's minimum valid-from time
			m_minEffectiveDate = (minValidFromTime.longValue() + 60) * 1000;
			// Start date trace: server time 12:00:30 UTC on day D becomes 12:00:30, then 12:01:30
			// after adding a minute, 12:01:00 after zeroing seconds, and 12:01:00 on day D-1 after
			// subtracting a day. If the CA minimum plus 60 seconds is later, for example 11:01:00
			// on day D, the Math.max below picks that instead.
			GregorianCalendar certValidFrom = new GregorianCalendar();
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL);
			TimeZone tz = TimeZone.getTimeZone("UTC");
			dateFormat.setTimeZone (tz);
			// UTC is set before the minute, second and day adjustments so that they are done in
			// UTC fields.
			certValidFrom.setTimeZone(tz);

			if (useServerTime)
			{
				certValidFrom.setTime (new Date(currentServerTime.longValue() * 1000));
			}

			certValidFrom.add (java.util.Calendar.MINUTE, 1);
			certValidFrom.set (java.util.Calendar.SECOND, 0);
			// Takes one day off the start so that the certificate is already valid a day before
			// the current time.
			certValidFrom.add (java.util.Calendar.DATE, -1);

			long time = Math.max(m_minEffectiveDate, certValidFrom.getTime().getTime());
			certValidFrom.setTime (new Date(time));

			m_effectiveDate = certValidFrom.getTime().getTime();

			// Now find the expiration date
			GregorianCalendar certValidTo = new GregorianCalendar();
			// The CA's maximum valid-to time less 60 seconds is the latest allowed expiry; it is
			// kept in maxTime before certValidTo is replaced by a copy of the start date.
			certValidTo.setTime (new Date((maxValidToTime.longValue() - 60) * 1000 ));
			GregorianCalendar maxTime = (GregorianCalendar)certValidTo.clone();
			certValidTo = (GregorianCalendar)certValidFrom.clone();

			//Add validity period to current date and determine the expiration date
			KMOCreationUtil.setExpirationTime(m_kmoValidityPeriod,certValidFrom, certValidTo);
			// Adds back the day taken off certValidFrom, so the expiry lies the validity period
			// after the unshifted start.
			certValidTo.add (java.util.Calendar.DATE, 1);

			// Check if the specified expiration date is before the maximum date determined above.

			if (maxTime.after(certValidTo))
			{
				// The computed date is kept only when strictly before the CA limit; an equal or
				// later date is replaced by the limit and a message is logged.
				m_expirationDate = certValidTo.getTime().getTime();
			}
			else
			{
				m_collatedMessages = KMOCreationUtil.log (ADJUST_EXP_TIME,  null, 2, m_collatedMessages, m_tracer, m_messageSource);
				m_expirationDate = maxTime.getTime().getTime();
			}

			try
			{
				getServerInfo(m_selectedServer, 2, keyGenerationAlgorithms, null,
					null, null, null, null, null, null );

				//Choose the algorithm matching the requested key size and hash algorithm
				if ( m_preferredKmoKeySize.equalsIgnoreCase("256") && m_kmoHashAlgorithm.equalsIgnoreCase("SHA256-ECDSA"))//SHA256-ECDSA
				{
					// The selector passed to getAlgorithmInfo follows both inputs: "256" with
					// "SHA256-ECDSA" gives 2, "384" with "SHA384-ECDSA" gives 4, and any other
					// pair gives 1, the RSA case; for example "384" with "SHA256-ECDSA" gives 1.
					// createServerCert picks pkeyType with the same rule, and only maxSignKeySize
					// is kept.
					getAlgorithmInfo( 2, maxKeyEncryptSize, maxSignKeySize, maxDataEncryptKeySize);
				}
				else if ( m_preferredKmoKeySize.equalsIgnoreCase("384") && m_kmoHashAlgorithm.equalsIgnoreCase("SHA384-ECDSA"))//SHA384-ECDSA
				{
					getAlgorithmInfo( 4, maxKeyEncryptSize, maxSignKeySize, maxDataEncryptKeySize);
				}
				else // RSA
				{
					getAlgorithmInfo( 1, maxKeyEncryptSize, maxSignKeySize, maxDataEncryptKeySize);
				}
			}
			catch( NPKI_Exception ne)
			{
				throw ne;
			}
			// getServerNames returns DNS name, address and local server DN in that order; the
			// subject prefers the DNS name, then the address, each prefixed with ".O=<tree>.CN=",
			// and falls back to the bare DN. For tree T and DNS name srv1 this gives
			// ".O=T.CN=srv1".
			String [] sNames = getServerNames(m_selectedServer);
			if( sNames[0] != null )
			{
				m_subjectName = ".O=" + m_treeName + ".CN=" + sNames[0];
			}else if( sNames[1] != null ){

				m_subjectName = ".O=" + m_treeName + ".CN=" + sNames[1];

			}else if( sNames[2] != null ){

				m_subjectName = sNames[2];
			}

			// The vectors are replaced, not appended to, so calling this again leaves exactly one
			// "Directory" alternative name, the local server DN.
			m_ndsName = getLocalServerDN("10..+=*\\".toCharArray());

			if( m_ndsName != null )
			{
				m_alternativeNameTypes  = new Vector<String>();
				m_alternativeNameNames = new Vector<String>();
				m_alternativeNameNames.addElement(m_ndsName);
				m_alternativeNameTypes.addElement("Directory");
			}

			// Either branch leaves m_keySize as the text of the CA's maximum signing key size;
			// createServerCert uses it only when m_preferredKmoKeySize is empty.
			m_signKeySize = maxSignKeySize;

			if (m_keySize == null)
			{
				m_keySize = new String (m_signKeySize.toString());
			}
			else
			{
				m_keySize = m_signKeySize.toString();
			}
		}
	} // end KMOData class

	/**
	 * Dates and flags for signing an incoming CSR. Its initializeDefaultValues follows the KMOData
	 * date logic with two differences: the CA minimum valid-from applies only when server time is
	 * unavailable, and the CA maximum valid-to is used without a 60-second margin.
	 */
	private class IssueCertData
	{
		public String	m_certificateType	= null;
		public String	m_signingCA			= null;
		public String	m_keySize			= null;
		public String	m_keyType			= null;
		public String	m_keyUsageData		= null;
		public String	m_keyUsageKey		= null;
		public String	m_keyUsageDigital	= null;
		public String	m_keyUsageExtension	= null;
		public String	m_keyAllow			= null;
		public String   m_csrData			= null;
		public byte[]	m_certificateData	= null;
		public String	m_subjectName		= null;
		public long		m_effectiveDate		= 0;
		public long		m_expirationDate	= 0;
		public String	m_saveToFormat		= null;
		public String	m_saveToFilename	= null;
		public String	m_exportedFile		= null;
		public String	m_exportedFileSN	= null;
		public String	m_userSession		= null;
		public Integer	m_keyAlgorithm		= null;
		public String	m_absolutePath		= null;
		public long		m_browserTimeZoneOffset	= 0;
		public int		m_kmoValidityPeriod	  = 0;

		public void initializeDefaultValues() throws Exception
		{
			String orgCADN = null;
			String signingServerDN = null;

			// All usage flags start as "false"; issueCertificate sets its own values after
			// initialization.
			m_keyUsageData = "false";
			m_keyUsageKey = "false";
			m_keyUsageDigital = "false";
			m_keyUsageExtension = "false";
			m_keyAllow = "false";

			try
			{
		    	orgCADN = findOrganizationalCA();
			}
			catch( NPKI_Exception pe )
			{
				throw pe;
			}

			try
			{
				signingServerDN = getHostServerDN(orgCADN);
			}
			catch( NPKI_Exception pe )
			{
				throw pe;
			}

			Integer signatureAlgorithms = new Integer(0);
			Integer maxValidFromTime = new Integer(0);
			Integer maxValidToTime = new Integer(0);
			Integer caOperational = new Integer(0);

			try
			{
				getServerInfo(signingServerDN, 3, null, signatureAlgorithms, maxValidFromTime,
					maxValidToTime, caOperational, null, null, null );
			}
			catch( NPKI_Exception pe)
			{
				throw pe;
			}

			if (caOperational.intValue() != 1)
			{
				m_collatedMessages = KMOCreationUtil.log (NOT_HOST_CA, signingServerDN, 1, m_collatedMessages, m_tracer, m_messageSource);
			}

			boolean useServerTime = true;
			Integer currentServerTime = null;

			try
			{
				currentServerTime = new Integer ( getServerUTCTime(signingServerDN) );
			}
			catch( NPKI_Exception ne )
			{
	           m_collatedMessages = KMOCreationUtil.log (NO_SERVER_TIME,  signingServerDN, 1, m_collatedMessages, m_tracer, m_messageSource);
		       useServerTime = false;
			}

 	        GregorianCalendar certValidFrom = new GregorianCalendar();
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL);
			TimeZone tz = TimeZone.getTimeZone("UTC");
			dateFormat.setTimeZone (tz);

			// With server time the start is that time; without it the local time is used, raised
			// to the CA minimum valid-from when that is later.
			if (useServerTime)
			{
				certValidFrom.setTime (new Date(currentServerTime.longValue() * 1000));
			}
			else
			{
				long time = Math.max(maxValidFromTime.longValue() * 1000, certValidFrom.getTime().getTime());
			    certValidFrom.setTime (new Date(time));
			}

			// UTC is set before the minute, second and day adjustments, so they act on UTC fields.
			certValidFrom.setTimeZone(tz);
			certValidFrom.add (java.util.Calendar.MINUTE, 1);
			certValidFrom.set (java.util.Calendar.SECOND, 0);
			certValidFrom.add (java.util.Calendar.DATE, -1);

			m_effectiveDate = certValidFrom.getTime().getTime();

			// Now find the expiration date
			GregorianCalendar certValidTo = new GregorianCalendar();
			// Unlike KMOData, the CA maximum is used as is, with no 60 seconds subtracted.
			certValidTo.setTime (new Date(maxValidToTime.longValue() * 1000 ));
			GregorianCalendar maxTime = (GregorianCalendar)certValidTo.clone();
			certValidTo = (GregorianCalendar)certValidFrom.clone();

			//Add validity period to current date and determine the expiration date
			KMOCreationUtil.setExpirationTime(m_kmoValidityPeriod,certValidFrom, certValidTo);

			// Adds back the day taken off the start date, as in KMOData.
			certValidTo.add (java.util.Calendar.DATE, 1);

			// Check if the specified expiration date is before the maximum date determined above.

			if (maxTime.after(certValidTo))
			{
				m_expirationDate = certValidTo.getTime().getTime();
			}
			else
			{
				m_collatedMessages = KMOCreationUtil.log (ADJUST_EXP_TIME,  null, 2, m_collatedMessages, m_tracer, m_messageSource);
				m_expirationDate = maxTime.getTime().getTime();
			}
		}
	} // end IssueCertData class


	/**********************************************************************************
	 * Constructor
	 **********************************************************************************/
	public EnginePKAPI (String adminDN, short port, boolean collateMessages) throws KMOCreationException, NPKI_Exception
	{
		// The tree name must be set before login, which opens the connection; DSErr and
		// NPKI_Exception from either step become KMOCreationException.
		try
		{
			m_tracer = EngineTrace.getDefaultTracer();
			if( collateMessages )
			{
				m_collatedMessages = new String( "" );
			}
			m_treeName = MiscDS.getTreeName();
			// For a dot-led name this drops both the first and the last character, so ".TREE."
			// becomes "TREE".
			if( m_treeName.charAt(0) == '.' )
			{
				m_treeName = m_treeName.substring(1,m_treeName.length()-1);
			}
			setTreeName(m_treeName);

			login(adminDN,port);
		}
		catch(DSErr dse)
		{
			throw new KMOCreationException(dse);
		}
		catch (NPKI_Exception npke)
		{
			throw new KMOCreationException ("Exception occurred while setting the tree name", npke);
		} //end try
	}

	/**********************************************************************************
	 * Login
	 **********************************************************************************/
	private void login(String adminDN, short port) throws KMOCreationException
	{
		InetAddress inetAddress = null;
		try
		{
			inetAddress = InetAddress.getLocalHost();
		}
		catch (UnknownHostException e)
		{
			throw new KMOCreationException( e );
		}

		// The bytes of the textual address, not the raw binary address, are passed to
		// connectToIPAddress.
		byte[]  byteAddress = inetAddress.getHostAddress().getBytes();

		// The password is fetched before any connection is opened, so a missing or empty password
		// fails early.
		String password = readAdminPassword(adminDN);
		if (password==null || password.isEmpty())
			throw new KMOCreationException("Unable to retrieve Admin Password");

		try
		{
			connectToIPAddress(0, port, byteAddress);
		}
		catch (NPKI_Exception e)
		{
			throw new KMOCreationException("Exception occurred while trying to establish connection to specified IP address :: "
							+ inetAddress.getHostAddress(), e );
		}

		try
		{
			dsLogin(adminDN, password);
		}
		catch (NPKI_Exception e)
		{
			throw new KMOCreationException("Exception occurred while authenticating the connection", e );
		}

	}

	/**********************************************************************************
	 * Logout
	 **********************************************************************************/
	public void cleanUp()
	{
		// destroy runs in the finally block even when logout fails; the logout exception is
		// dropped.
		try
		{
			dsLogout();
		} catch (NPKI_Exception e)
		{
			return;
		}
		finally
		{
			destroy();
		}
	}

	/**********************************************************************************
	 * Create a JCContext
	 **********************************************************************************/
	private void createJCContext() throws DSErr, JCException
	{
		// Reuses an existing context; closeJCContext resets the field so the next call creates a
		// new one.
		if (jcContext == null)
		{
			jcContext = MiscDS.createLocalContext();
		}
	}

	/**********************************************************************************
	 * Close the JCContext
	 **********************************************************************************/
	private void closeJCContext()
	{
		if (jcContext != null)
		{
			jcContext.free();
			jcContext = null;
		}
	}

    /**********************************************************************************
	 * KMO Interface methods
	 **********************************************************************************/
	public byte[] createCSR (String kmoNickname, int keySize, String algorithmName, int expiryPeriod, long browserTimeZoneOffset, int KmoCertUpdatePolicy) throws KMOCreationException
	{
		// Builds a CSR for the local server: prepares KMOData with signing CA "External", applies
		// the update policy, initializes defaults, overrides key settings, and returns the request
		// bytes produced by createServerCert. Returns null when the policy keeps an existing
		// certificate.
		String serverDN = null;

		// The "00" delimiter form is used here and for proposedName, matching the source form that
		// applyKmoCertUpdataPolicy passes to convertToSlashDnForm.
		serverDN = getLocalServerDN ("00..+=*\\".toCharArray());
		m_kmoData = new KMOData();
		m_kmoData.m_nickname = kmoNickname;
		m_kmoData.m_selectedServer = serverDN;
		m_kmoData.m_signingCA = "External";
		m_kmoData.m_browserTimeZoneOffset = browserTimeZoneOffset;
		m_kmoData.m_preferredKmoKeySize = "" + keySize;
		m_kmoData.m_kmoHashAlgorithm = algorithmName;
		m_kmoData.m_kmoValidityPeriod = expiryPeriod;
		// The certificate object name is "nickname - serverDN", for example "SSL - srv1.org";
		// readCertificate later splits it back at the last " - ".
		String proposedName = m_kmoData.m_nickname + " - " + m_kmoData.m_selectedServer;

		//apply policy before deleting existing kmo certificate
		if(applyKmoCertUpdataPolicy(proposedName, KmoCertUpdatePolicy))
		{
			return null;
		}
		try
		{
			m_kmoData.initializeDefaultValues();
		}
		catch (Exception e)
		{
			throw new KMOCreationException("Exception occurred while initializing the default values", e);
		}

		// These overrides follow initialization; "2048" takes effect only when
		// m_preferredKmoKeySize is empty, since createServerCert reads that field first.
		m_kmoData.m_keySize = "2048";
		m_kmoData.m_keyUsageData = "false";
		m_kmoData.m_keyUsageKey = "false";
		m_kmoData.m_keyUsageDigital = "false";
		m_kmoData.m_keyUsageExtension = "false";
		m_kmoData.m_keyAllow = "true";
		m_kmoData.m_signatureAlgorithm = "SHA1-RSA" ;

		try
		{
			createServerCert();
		}
		catch (NPKI_Exception | IOException e)
		{
			throw new KMOCreationException( e );
		}
		// The request bytes are decoded and re-encoded with the platform default charset before
		// being returned.
		String csrData = new String(m_kmoData.m_csrBytes);
		return csrData.getBytes();
	}

	/**
	 * Same flow as createCSR but m_signingCA stays null, so createServerCert signs through the CA
	 * and stores the chain. Returns false when the policy keeps an existing certificate, true once
	 * creation finishes.
	 */
	public boolean createStandardKMO (String kmoNickname, int keySize, String algorithmName, int expiryPeriod, long browserTimeZoneOffset, int kmoCertUpdatePolicy) throws KMOCreationException
	{
		String serverDN = null;
		m_kmoData = new KMOData();
		serverDN = getLocalServerDN ("00..+=*\\".toCharArray());

		m_kmoData.m_nickname = kmoNickname;
		m_kmoData.m_selectedServer = serverDN;
		m_kmoData.m_browserTimeZoneOffset = browserTimeZoneOffset;
		m_kmoData.m_preferredKmoKeySize = "" + keySize;
		m_kmoData.m_kmoHashAlgorithm = algorithmName;
		m_kmoData.m_kmoValidityPeriod = expiryPeriod;
		String proposedName = m_kmoData.m_nickname + " - " + m_kmoData.m_selectedServer;

		//apply policy before deleting existing kmo certificate
		if(applyKmoCertUpdataPolicy(proposedName, kmoCertUpdatePolicy))
		{
			return false;
		}

		try
		{
			m_kmoData.initializeDefaultValues();
		}
		catch (Exception e)
		{
			throw new KMOCreationException("Exception occurred while initializing the default values", e);
		}

		try
		{
			createServerCert();
		}
		catch (NPKI_Exception | IOException e)
		{
			throw new KMOCreationException( e );
		}
		return true;
	}

	public byte[] getSelfSignedCertFromCA (int kmoKeySize, String kmoHashAlgorithm ) throws KMOCreationException
	{
		byte [] caSelfSignedCert = null;
		try
		{
			String caDN = findOrganizationalCA();
			// The flag is 32 for the two ECDSA size and hash pairs and 16 otherwise, the same rule
			// createServerCert uses when reading the CA chain.
			if((kmoKeySize==256 && kmoHashAlgorithm.equalsIgnoreCase("SHA256-ECDSA")) || (kmoKeySize==384 && kmoHashAlgorithm.equalsIgnoreCase("SHA384-ECDSA")))
			{
				caSelfSignedCert = getCACertificates(caDN, 32, null, null);
			}
			else
			{
				caSelfSignedCert = getCACertificates(caDN, 16, null, null);
			}
		}
		catch(NPKI_Exception e)
		{
			throw new KMOCreationException( e );
		}
		return caSelfSignedCert;

	}

	public boolean importServerCert (byte [] certificateData, byte [] trustedRootData, String nickname) throws KMOCreationException
	{
		String serverDN = getLocalServerDN ("00..+=*\\".toCharArray());
		int numCerts = 0;
		try
		{
			// The list is started with (null, 1), then each certificate is added with 18; numCerts
			// holds the count from the last call, which is what the store call receives.
			certificateList(null, 1);

			numCerts = certificateList(certificateData, 18);
			numCerts = certificateList(trustedRootData, 18);

			storeServerCertificatesFromCertificateList(serverDN, nickname, 0,
				numCerts);
		}
		catch (NPKI_Exception ne)
		{
			throw new KMOCreationException( ne );
		}
		return true;
	}

	/**
	 * Cuts the Base64 body out of the CSR, decodes it for the subject name and key algorithm,
	 * computes dates and key usage, and has the CA host server sign the original CSR text. Returns
	 * the certificate bytes from certInfo; NPKI and I/O errors become KMOCreationException.
	 */
	public byte[] issueCertificate (byte[] csrBytes, int kmoKeySize, String kmoHashAlgorithm, long browserTimeZoneOffset, int expiryPeriod) throws KMOCreationException
	{
		String[] subjectName = new String[1];

		m_issueCertData = new IssueCertData();
		m_issueCertData.m_kmoValidityPeriod = expiryPeriod;

		try
		{
			m_issueCertData.initializeDefaultValues();
		}
		catch (Exception e)
		{
			throw new KMOCreationException("Exception occurred while initializing the default values", e);
		}
		m_issueCertData.m_certificateType = "CertificateSigningRequest";
		m_issueCertData.m_keySize = null;
		m_issueCertData.m_keyType = "SSL/TLS";
		m_issueCertData.m_keyUsageData = "false";
		m_issueCertData.m_keyUsageKey = "true";
		m_issueCertData.m_keyUsageDigital = "true";
		m_issueCertData.m_keyUsageExtension = "false";
		m_issueCertData.m_keyAllow = "false";
		m_issueCertData.m_saveToFormat = "Base64";
		m_issueCertData.m_browserTimeZoneOffset = browserTimeZoneOffset;

		try
		{
 			// If either marker is missing, indexOf returns -1 and substring throws
 			// StringIndexOutOfBoundsException, which is not caught here.
 			String csrString = new String (csrBytes);
			csrString = csrString.substring (csrString.indexOf (CSR_HEADER) + CSR_HEADER.length(), csrString.indexOf (CSR_FOOTER)).replaceAll("\r\n","");
			byte [] tmpCsrBytes = Base64Codec.decode (csrString);
			m_issueCertData.m_keyAlgorithm = new Integer (0);

			NPKITverify npkitverify = new NPKITverify();
			// decodeCSR fills subjectName[0] and the key algorithm holder; the subject of the CSR
			// is reused for the certificate.
			npkitverify.decodeCSR (tmpCsrBytes, null, subjectName, m_issueCertData.m_keyAlgorithm, null, null, null, null, null, null);
			// We will be using the same subject name from csr data
			m_issueCertData.m_subjectName = subjectName[0];

			// Only the two ECDSA size and hash pairs replace the decoded key algorithm, with 64 or
			// 128; otherwise the value from the CSR is kept.
			if (kmoKeySize==256 && kmoHashAlgorithm.equalsIgnoreCase("SHA256-ECDSA"))
			{
				m_issueCertData.m_keyAlgorithm = new Integer(64);//ecdsa 256
			}
			else if (kmoKeySize==384 && kmoHashAlgorithm.equalsIgnoreCase("SHA384-ECDSA"))
			{
				m_issueCertData.m_keyAlgorithm = new Integer(128); //ecdsa 384
			}

		       NPKI_Extension keyUsage = null;
		       short keyUsageValue = 0;
			// With the flags set above, the value becomes 0x2000 | 0x8000 = 0xA000; the compound
			// |= narrows to short, so it is stored as -24576 with the same bit pattern.
			if (m_issueCertData.m_keyUsageData.equalsIgnoreCase("true"))
				keyUsageValue |= 0x1000;
			if (m_issueCertData.m_keyUsageKey.equalsIgnoreCase("true"))
				keyUsageValue |= 0x2000;
			if (m_issueCertData.m_keyUsageDigital.equalsIgnoreCase("true"))
				keyUsageValue |= 0x8000;
			if (0 == keyUsageValue)
				keyUsage = null;
			else
				keyUsage = new NPKI_Extension (0, keyUsageValue);

			int dateFlags = 0;
			// Milliseconds become seconds here and are cast to int for the call below.
			long validFrom = m_issueCertData.m_effectiveDate/1000;
			long validTo = m_issueCertData.m_expirationDate/1000;

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// The full PEM text, not the decoded bytes, is sent, followed by a single zero byte as
			// terminator.
			bout.write (csrBytes);
			bout.write (0); //null terminated

			String caServerDN = getCAServerDN();

			// The subject name is given a leading dot before signing, for example "CN=srv1"
			// becomes ".CN=srv1".
			if (!m_issueCertData.m_subjectName.startsWith("."))
			{
				m_issueCertData.m_subjectName = "." + m_issueCertData.m_subjectName;
			}
			generateCertificateFromCSR (caServerDN, bout.toByteArray(), m_issueCertData.m_subjectName, m_issueCertData.m_keyAlgorithm, dateFlags,
					(int) validFrom, (int) validTo, keyUsage, null, null, null, null);
			m_issueCertData.m_certificateData = certInfo();
		}
		catch (NPKI_Exception | IOException e)
		{
			throw new KMOCreationException(e);
		}
		return m_issueCertData.m_certificateData;
	}

	    /**********************************************************************************
	 * Check whether an existing certificate has expired
	 **********************************************************************************/
	private boolean isCertExpired (String certName) throws KMOCreationException
	{
		// Returns true when the named certificate cannot be read or its end time is not after the
		// current time, meaning it may be replaced; false only for a readable certificate still
		// valid.
		byte[] certBytes = null;
		Integer versionNumber = new Integer (0);
		byte[][] serialNumber = new byte [1][];
		byte[][] keyModulus = new byte [1][];
		byte[][] keyExponent = new byte [1][];
		Integer keySize = new Integer (0);
		String[] pubKeyAlg = new String [1];
		String[] sigKeyAlg = new String [1];
		String[] subjectName = new String [1];
		String[] issuerName = new String [1];
		Integer startSeconds = new Integer (0);
		Integer endSeconds = new Integer (0);
		Integer extCount = new Integer (0);

		try
		{
			certBytes = readCertificate (certName);

			// generate certain attributes from certBytes
			NPKITx509 tbox = new NPKITx509();
			tbox.createContext();
			// decodeCertificate fills all the holders, but only endSeconds is used below.
			tbox.decodeCertificate (certBytes, null, null, serialNumber, keyModulus, keyExponent,
					pubKeyAlg, sigKeyAlg, subjectName, issuerName, startSeconds, endSeconds, extCount, versionNumber, keySize);

		}
		catch (NPKI_Exception ne)
		{
			// certificate could not be read; treat it as replaceable
			m_collatedMessages = KMOCreationUtil.log (OVERWRITE,  null, 1, m_collatedMessages, m_tracer, m_messageSource);
			return true;
		}
		long lNow = KMOCreationUtil.getEffectiveTimeInSeconds();
		// An end time equal to the current second already counts as expired.
		if (endSeconds.intValue() <= lNow)
		{
       		m_collatedMessages = KMOCreationUtil.log (CERT_EXPIRED,  certName, 2, m_collatedMessages, m_tracer, m_messageSource);
			return true;
		}
		return false;
	}

	/**
	 * Strips the " - server" suffix to get the nickname and reads that certificate from the local
	 * server. Without a dot, "SSL - srv1" splits at index 3 into "SSL". With a dot the search for
	 * " - " starts before the first dot, so "SSL - srv1.org" also gives "SSL", while "a.b - srv1"
	 * finds no match and throws. A match at index 0 or none at all is rejected.
	 */
	private byte[] readCertificate (String certName) throws PKIException, KMOCreationException
	{
		byte[] certArray = null;
		String serverDN = null;
		Integer numChainCerts = new Integer (0);
		Integer rootCertInd = new Integer (0);

		try
		{
			int dotIndex;
			int dashIndex;

			if ( (dotIndex = certName.indexOf('.')) == -1 )
			{
				if ( (dashIndex = certName.lastIndexOf(" - ",certName.length() - 1)) < 1 )
				{
					throw new PKIException(KMOCreationUtil.extractMessage( INVALID_CERT_NAME, certName, m_messageSource));
				}
			} // certName is not a fully qualified DN.
			else
			{
				if ( (dashIndex = certName.lastIndexOf(" - ",dotIndex)) < 1 )
				{
					throw new PKIException(KMOCreationUtil.extractMessage( INVALID_CERT_NAME, certName, m_messageSource));
				}
			}

			certName = certName.substring(0, dashIndex);
			//Get the local server object
	 	    serverDN = getLocalServerDN ("10..+=*\\".toCharArray());

			certArray = getServerCertificates(serverDN, certName, 1,
				numChainCerts, rootCertInd);

			Integer intStatus = new Integer (getServerCertificateStatus(serverDN,
				certName));

			if ( 3 != intStatus.intValue() )
			{
			}
		}
		catch (NPKI_Exception pe)
		{
			// Library errors are rethrown as PKIException carrying only the error code.
			throw new PKIException(pe.getErrCode());
		}

		return certArray;
	}
	/**********************************************************************************
	 * Compare DN
	 **********************************************************************************/
	public static boolean compareDN (String dn1, String dn2)
	{
		// Compares DNs part by part, ignoring any type before the first '=' and case.
		// "CN=srv1.O=org" equals ".srv1.org": StringTokenizer skips the empty token from the
		// leading dot, both give two tokens, and the values match. A token starting with '=' is
		// compared whole.
		StringTokenizer s1 = new StringTokenizer(dn1,".");
		StringTokenizer s2 = new StringTokenizer(dn2,".");
		int ind;

		if (s1.countTokens() != s2.countTokens())
		{
			return false;
		}

		while (s1.hasMoreTokens() && s2.hasMoreTokens())
		{
			String c1 = s1.nextToken();
			String c2 = s2.nextToken();

			if ((ind = c1.indexOf("=")) > 0)
			{
				c1 = c1.substring(ind+1);
			}

			if ((ind = c2.indexOf("=")) > 0)
			{
				c2 = c2.substring(ind+1);
			}

			if (!(c1.equalsIgnoreCase(c2)))
			{
					return false;
			}
		} // end while
		return true;
	}

	    /**********************************************************************************
	 * Create the Certificate
	 **********************************************************************************/
    private boolean createServerCert() throws NPKI_Exception, IOException
	{
    	// Creates the server key-material object through createServerCertificate, or only a CSR
    	// when m_csr is set; for CA-signed objects not signed by the selected server it also
    	// stores the CA chain. The returned value is always true; failures arrive as exceptions.
    	boolean created = true;

		byte[] srvcert = null;
		byte[] cacert = null;
		int numCerts = 0;
		boolean onca = false;
		// Three cases choose the public key flags: signing CA "External" marks a CSR, a signing
		// server equal to the selected server sets onca, and anything else uses the same flags as
		// the CSR case without marking a CSR.
		int publicKeyFlags = 0x01000;

		if (m_kmoData.m_signingCA != null && m_kmoData.m_signingCA.equalsIgnoreCase("External"))
		{
			publicKeyFlags |= 0x00114;
			m_kmoData.m_csr = true;
		}
		else if (compareDN (m_kmoData.m_signingServerDN, m_kmoData.m_selectedServer))  //signed by selected server
		{
			publicKeyFlags |= 0x00132;
			onca = true;
		} // end if ONCA or CSR
		else
		{
			publicKeyFlags |= 0x00114;
		}

 	    //KeyUsage extension creation
 	    NPKI_Extension m_keyUsage = null;

 	    // A CSR gets no key-usage extension; otherwise the three flags are combined as in
 	    // issueCertificate.
 	    if (!m_kmoData.m_csr)
 	    {
 	    	short keyUsageValue = 0;

 	    	if (m_kmoData.m_keyUsageData.equalsIgnoreCase("true"))
 	    		keyUsageValue |= 0x1000;
 	    	if (m_kmoData.m_keyUsageKey.equalsIgnoreCase("true"))
 	    		keyUsageValue |= 0x2000;
 	    	if (m_kmoData.m_keyUsageDigital.equalsIgnoreCase("true"))
 	    		keyUsageValue |= 0x8000;

 	    	if (0 == keyUsageValue) // No key usage
 	    		m_keyUsage = null;
 	    	else
 	    	{
 	    		int keyUsageFlags = 0;
 	    		// A "true" m_keyUsageExtension adds 0x02 to the extension flags.
 	    		if (m_kmoData.m_keyUsageExtension != null && m_kmoData.m_keyUsageExtension.equalsIgnoreCase("true"))
 	    			keyUsageFlags |= 0x02;
 	    		m_keyUsage = null;
 	    		m_keyUsage = new NPKI_Extension (keyUsageFlags, keyUsageValue);
 	    	}
 	    }

 	    // Alternative Names extension creation
		NPKI_ExtAltNames altNames = null;
		// Types and names are index-aligned because KMOData fills both vectors together; null from
		// either helper means no entries.
		String [] altNameTypes = getAlternativeTypesList();
		String [] altNameNames = getAlternativeNamesList();
		int numAltNames = 0;
		if (null != altNameTypes)
			numAltNames = altNameTypes.length;

		if (0 != numAltNames)
		{
			altNames = new NPKI_ExtAltNames (0);
			for (int i=0; i<numAltNames; i++)
			{
				short altNameType = 1;
				// "Directory" is matched case-sensitively and its name gets a leading dot; the
				// other types ignore case, and an unknown type is sent as 0.
				if (altNameTypes[i].equals("Directory"))
				{
					altNameType = 4;
					if (altNameNames[i] != null && !altNameNames[i].startsWith("."))
					{
						altNameNames[i] = "." + altNameNames[i];
					}
				}
				else if (altNameTypes[i].equalsIgnoreCase("Email"))
					altNameType = 1;
				else if (altNameTypes[i].equalsIgnoreCase("DNS"))
					altNameType = 2;
				else if (altNameTypes[i].equalsIgnoreCase("URI"))
					altNameType = 6;
				else if (altNameTypes[i].equalsIgnoreCase("IP"))
					altNameType = 7;
				else // unknown type
					altNameType = 0;
				altNames.addAltName (new NPKI_AltName (altNameType, altNameNames[i]));
			}
		}

			int dateFlags = 0;

			int pkeyType = 1; //RSA

			// Same size and hash pairing as initializeDefaultValues: 2 and 4 for the ECDSA pairs,
			// else 1.
			if( m_kmoData.m_preferredKmoKeySize.equalsIgnoreCase("256") && m_kmoData.m_kmoHashAlgorithm.equalsIgnoreCase("SHA256-ECDSA"))//SHA256-ECDSA
			{
				pkeyType = 2; // ECC 256 bit
			}
			else if( m_kmoData.m_preferredKmoKeySize.equalsIgnoreCase("384") && m_kmoData.m_kmoHashAlgorithm.equalsIgnoreCase("SHA384-ECDSA"))//SHA384-ECDSA
			{
				pkeyType = 4; // ECC 384 bit
			}

			long validFrom = 0;
			long validTo = 0;

			// For a CSR both dates stay 0; only a signed certificate carries the computed
			// validity.
			if (!m_kmoData.m_csr)
			{
				validFrom = m_kmoData.m_effectiveDate/1000;
				validTo = m_kmoData.m_expirationDate/1000;

			}

		int privateKeyFlags = 2;
		int novellAttributesflags = 256;
		// A "true" m_keyAllow adds 4 to the private key flags and 0x10000 to the attribute
		// extension flags; createCSR and KMOData both default it to "true".
		if (m_kmoData.m_keyAllow.equalsIgnoreCase("true"))
		{
			privateKeyFlags |= 4;
			novellAttributesflags |= 0x10000;
		}

		NPKI_Extension novellAttributes = new NPKI_Extension (novellAttributesflags);

		String sVal = m_kmoData.m_preferredKmoKeySize;

		if(sVal == null || sVal.length() == 0)
		{
			sVal = m_kmoData.m_keySize;
		}
		// The key size comes from m_preferredKmoKeySize, such as "256", or m_keySize when that is
		// empty; non-numeric text throws NumberFormatException, which is not caught here.
		Integer keySize = new Integer (sVal);
		// The default 4 stays for "SHA1-RSA" and any name not listed; MD5-RSA gives 2, MD2-RSA 1,
		// and the ECDSA names 64 and 128.
		int signatureAlgorithm = 4;
		//Override the default signature algorithm with the requested one
		sVal = m_kmoData.m_kmoHashAlgorithm;
		{
			if( sVal != null )
			{
				if (sVal.equalsIgnoreCase("MD5-RSA"))
				{
					signatureAlgorithm = 2;
				}
				else if (sVal.equalsIgnoreCase("MD2-RSA"))
				{
					signatureAlgorithm = 1;
				}
				else if (sVal.equalsIgnoreCase("SHA256-ECDSA"))//SHA256-ECDSA
				{
					signatureAlgorithm = 64;
				}
				else if (sVal.equalsIgnoreCase("SHA384-ECDSA"))//SHA384-ECDSA
				{
					signatureAlgorithm = 128;
				}
			}
		}

		try
		{
	        // In the CSR case the signing server argument is null.
	        createServerCertificate (m_kmoData.m_selectedServer, m_kmoData.m_csr ? null : m_kmoData.m_signingServerDN,
	        		m_kmoData.m_nickname, pkeyType, keySize, m_kmoData.m_subjectName,
	        		signatureAlgorithm, dateFlags, (int) validFrom, (int) validTo, publicKeyFlags, privateKeyFlags, m_keyUsage, null, altNames, novellAttributes, null);

	        if( m_kmoData.m_csr)
	        {
	        	m_kmoData.m_csrBytes = csrInfo();
	        }
	        else
	        {
	        	if (!onca) // store the chain only when not signed by the selected server
	        	{
		        	m_kmoData.m_orgCADN = findOrganizationalCA();

					// The chain list is cleared, the new server certificate added with 2, then the
					// CA certificates with 18; the count from the last call is stored with the
					// certificates under the selected server and nickname.
					cacert = getCACertificates(m_kmoData.m_orgCADN, (pkeyType == 2 || pkeyType == 4) ? 32 : 16, null, null);
					srvcert = certInfo();

					certificateList (null, 1);

					certificateList (srvcert, 2);
					numCerts = certificateList(cacert, 18);

					storeServerCertificatesFromCertificateList(m_kmoData.m_selectedServer, m_kmoData.m_nickname, 0,
						numCerts);
		      	}
	        } //end if !CSR
		}
		catch (NPKI_Exception pe)
		{
			throw pe;
		}
		finally
		{
			try
			{
				// The list is reset in finally so a failure leaves no certificates behind for the
				// next build; errors from the reset are ignored.
				certificateList (null, 1);
			} catch (Throwable ignore){}
		}

		return created;
	}

	 /**********************************************************************************
	     * Get Alternative Names as String[]
	     **********************************************************************************/
	    private String[] getAlternativeNamesList()
	    {
			// Returns null, not an empty array, when there are no names, so createServerCert adds
			// no alternative-name extension.
			int listSize = m_kmoData.m_alternativeNameNames.size();
			if (listSize == 0) // No entries
				return null;
			String [] nameListString = new String [listSize];
			for (int i=0; i<listSize; i++)
			{
				nameListString[i] = m_kmoData.m_alternativeNameNames.elementAt(i);
			}
			return nameListString;
	    } // end getAlternativeNamesList


	    /**********************************************************************************
	     * Get Alternative Types as String[]
	     **********************************************************************************/
	    private String[] getAlternativeTypesList()
	    {
			int listSize = m_kmoData.m_alternativeNameTypes.size();
			if (listSize == 0) // No entries
				return null;
			String [] nameListString = new String [listSize];
			for (int i=0; i<listSize; i++)
			{
				nameListString[i] = m_kmoData.m_alternativeNameTypes.elementAt(i);
			}
			return nameListString;
	    } // end getAlternativeTypesList

	 /**********************************************************************************
	 * Get CA Server DN
	 **********************************************************************************/
	private String getCAServerDN() throws NPKI_Exception
	{
		// The CA DN is re-rendered from the "00" to the "10" delimiter form before the host server
		// lookup.
		String orgCADN = findOrganizationalCA();
		String orgCAFullName = (new XdsDN (orgCADN, "00..+=*\\".toCharArray())).getDN(
							"10..+=*\\".toCharArray());
		try
		{
			return getHostServerDN(orgCAFullName);
		}
		catch (NPKI_Exception ne)
		{
			throw ne;
		} //end try
	}

	/**********************************************************************************
	 * Get the DNS and IP name of servers
	 **********************************************************************************/
	private String[] getServerNames( String selServer ) throws Exception
	{
	    // Result slots: [0] DNS name, [1] address, [2] local server DN. The loop walks addresses
	    // until one reports DNS names, so [1] holds the last address read. Any error is logged and
	    // the partial result returned; [2] is filled after the try either way.
	    String [] rVal = new String [3];
	    String [] addr = new String [1];
	    Integer num = null;
	    Short dnsnum = new Short((short)0);

	    boolean set = false;

	    try
	    {
	    	num = new Integer (getServerIPAndDNSInfo(selServer));

	    	if( num.intValue() > 0 )
	    	{
	    		for( int x = 0; !set && x < num.intValue(); x++)
	    		{
	    			getServerIPAddress(x, null, addr, dnsnum);
	    			rVal[1] = addr[0];
	    			addr[0] = null;

	    			if( dnsnum.shortValue() > 0 )
	    			{
	    				addr[0] = getServerDNSName(0);
	    				rVal[0] = addr[0];
	    				set = true;
	    			}
	    		}
	    	}
	    }
	    catch( Throwable pe )
	    {
	    	m_collatedMessages = KMOCreationUtil.logMessage( m_tracer, pe.getMessage(), m_collatedMessages );
	    }
    	rVal[2] = getLocalServerDN ("10..+=*\\".toCharArray());
	    return rVal;
	}

	    /**********************************************************************************
	    * Get Collated Messages
	    **********************************************************************************/
	   public String getCollatedMessages()
	   {
	   	return m_collatedMessages;
	   } // end getCollatedMessages

	 /**********************************************************************************
	     * Get Local Server DN
	     **********************************************************************************/
	    private String getLocalServerDN (char[] delims) throws KMOCreationException
	    {
			// Reads the local server DN, removes the tree name, and renders it with the given
			// delimiters; a null result throws.
			String serverDN = null;
			String serverDnQDotForm = MiscDS.readLocalServerDN();
			char[] srcDelims =  "10..+=*\\".toCharArray();
			XdsDN xdsDN = new XdsDN(serverDnQDotForm, srcDelims);

			xdsDN.removeTreeName();
			serverDN = xdsDN.getDN(delims);
			if (serverDN == null)
			{
				throw new KMOCreationException( "Error occurred while fetching the Server DN");
			}
			return serverDN;
	    }  //end getLocalServerDN


	    /**********************************************************************************
	     * Read Password
	     **********************************************************************************/

	    private String readAdminPassword(String adminDN) throws KMOCreationException
	    {
			try
			{
		    	// The admin DN is turned into "\tree\dn" form, resolved to a local entry ID, and
		    	// that ID is used as both entry arguments to the password lookup.
		    	String fullDN = convertToSlashDnForm (adminDN, "00..+=*\\".toCharArray());
		    	long adminEntryID = DDSServ.getLocalEntryID(fullDN);
				SPMAgent.SPMPassword spmPassword = SPMAgent.getSPMDistPassword("Agent Dirxml", adminEntryID, adminEntryID, 0L);
				return spmPassword.getValue();
			}
			catch (DSErr e)
			{
				throw new KMOCreationException ( "Error occured while reading Admin Password ", e);
			} //end try
		}

	    /**********************************************************************************
	     * Convert to Slash DN Form
	     **********************************************************************************/
	    private String convertToSlashDnForm (String dn, char[] srcDelims) throws KMOCreationException
	    {
			try
			{
				XdsDN xdsDN = new XdsDN (dn, srcDelims);
				if (m_treeName == null)
				{
					m_treeName = MiscDS.getTreeName();
				}
				// The result is a backslash, the tree name, another backslash, then the DN
				// rendered with the target delimiters.
				String slashDN = xdsDN.getDN("00.\\+=*'".toCharArray());
				return "\\" + m_treeName + "\\" + slashDN;
			}
			catch (DSErr e)
			{
				throw new KMOCreationException ( "Error occurred while reading TreeName ", e);
			} //end try
		}

	    /**********************************************************************************
	     * Delete an eDir entry
	     **********************************************************************************/
	    private void deleteEntry(long entryID) throws KMOCreationException
	    {
	    	try
	    	{
	    		// The context is freed after success and after failure, so none stays open between
	    		// calls.
	    		createJCContext();
	    		jcContext.setEntryID(entryID);
	    		JClient.removeEntry(jcContext);
	    		closeJCContext();
	    	}
	    	catch (Exception e)
	    	{
	    		closeJCContext();
	    		throw new KMOCreationException ( e);
	    	}
		}

	    /**********************************************************************************
	     * Apply User CertUpdate Policy
	     **********************************************************************************/
	    private boolean applyKmoCertUpdataPolicy(String proposedKmoCertName, int kmoCertUpdatePolicy) throws KMOCreationException
	    {
	    	// Returns true when an existing certificate is to be kept, so the caller stops. A
	    	// lookup error leaves entryID at -1 and counts as no existing object.
	    	String proposedNameSlashDN = convertToSlashDnForm(proposedKmoCertName,"00..+=*\\".toCharArray());
	    	long entryID = -1;

	    	try
	    	{
		    	entryID = DDSServ.getLocalEntryID(proposedNameSlashDN);
	    	}catch(DSErr err)
	    	{}

	    	if(entryID != -1)
	    	{
				// Policy 0 keeps an existing certificate and logs it; policy 1 keeps it unless
				// isCertExpired returns true; an expired certificate under policy 1, or any other
				// policy value, deletes the entry and returns false.
				if(kmoCertUpdatePolicy == 0)
				{
					m_collatedMessages = KMOCreationUtil.log(CERT_IDENTIFIED,proposedKmoCertName, 0, m_collatedMessages, m_tracer, m_messageSource);
					return true;
				}
	    		else if(kmoCertUpdatePolicy == 1)
				{
					//is existing kmo expired? if true delete kmo
					if(!isCertExpired(proposedKmoCertName))
					{
						return true;
					}
				}
	    		//delete existing kmo
				deleteEntry( entryID);
			}
	    	return false;
	    }
} // end class EnginePKAPI
