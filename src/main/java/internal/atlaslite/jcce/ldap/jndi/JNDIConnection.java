package internal.atlaslite.jcce.ldap.jndi;

import static internal.atlaslite.jcce.xdas.XdasOutcome.XDAS_OUT_FAILURE;
import static internal.atlaslite.jcce.xdas.XdasOutcome.XDAS_OUT_INVALID_USER_CREDENTIALS;
import static internal.atlaslite.jcce.xdas.XdasOutcome.XDAS_OUT_POLICY_VIOLATION;
import static internal.atlaslite.jcce.xdas.XdasOutcome.XDAS_OUT_SERVICE_UNAVAILABLE;
import static internal.atlaslite.jcce.xdas.XdasOutcome.XDAS_OUT_SUCCESS;
import static java.util.logging.Level.FINEST;
import static java.util.logging.Level.SEVERE;

import internal.atlaslite.jcce.datasource.SimpleWritableDataSource;
import internal.atlaslite.jcce.datasource.WritableDataSource;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.ldap.jndi.schema.AttributeDescriptorList;
import internal.atlaslite.jcce.ldap.jndi.schema.AttributeEntry;
import internal.atlaslite.jcce.ldap.jndi.schema.AttributeEntryList;
import internal.atlaslite.jcce.ldap.jndi.schema.ClassDescriptorList;
import internal.atlaslite.jcce.ldap.jndi.schema.ClassEntry;
import internal.atlaslite.jcce.ldap.jndi.schema.ClassEntryList;
import internal.atlaslite.jcce.ldap.jndi.schema.SchemaDescriptor;
import internal.atlaslite.jcce.ldap.jndi.schema.SyntaxEntry;
import internal.atlaslite.jcce.ldap.jndi.schema.SyntaxEntryList;
import internal.atlaslite.jcce.ldap.jndi.util.SearchScope;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.net.BindException;
import java.net.SocketTimeoutException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.LongAdder;
import java.util.logging.Level;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InterruptedNamingException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLHandshakeException;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Implements IJNDIXML through toXml, HasId through getId and HasLoggableName through
 * getLoggableName; one instance owns one DirContext, and no method here is synchronized.
 */
public class JNDIConnection implements IJNDIXML, HasId, HasLoggableName
{
	/**
	 * Counts connections created in this JVM. The constructor increments it and reads the sum
	 * inside one synchronized block, so the first connection gets id "1", the next "2", and the
	 * increment and its read cannot interleave with another constructor's.
	 */
	private static final LongAdder CONNECTION_ID = new LongAdder();

	private final JNDIStore m_userStore;
	private final JNDIStoreReplica m_userStoreReplica;
	private final String m_strId;
	private final String m_strUserName;
	private final String m_strUserPassword;
	/**
	 * The check-out flag and its timestamp are set by callers through setCheckedOut and
	 * setCheckedOutTime; this class only reads them, in getCheckedOutAge and toXml.
	 */
	private boolean m_bCheckedOut;
	public static final long INVALID_CHECKED_OUT_TIME = -1L;
	/**
	 * -1 means no check-out time has been recorded; getCheckedOutAge returns 0 for it instead of
	 * an age measured from that value.
	 */
	private long m_lCheckedOutTime = INVALID_CHECKED_OUT_TIME;
	/**
	 * Null until the constructor's bind succeeds, and null again after a successful close;
	 * isConnectionEstablished reports exactly this.
	 */
	private DirContext m_ldapContext;
	/**
	 * Class name of the JDK's LDAP context factory, placed under Context.INITIAL_CONTEXT_FACTORY
	 * in the constructor's environment.
	 */
	public static final String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
	/**
	 * Wall-clock millis of the last successful operation, set by setLastTimeUsed; it stays 0 until
	 * the bind succeeds, and getLastTimeUsedInterval and the IdleAge XML attribute are measured
	 * from it.
	 */
	public long m_lLastUsedTime;
	private final long m_lCreationTime;
	/**
	 * The value 0 marks m_lInvalidatedTime as still valid; getInvalidatedInterval returns it
	 * unchanged for a valid connection.
	 */
	public static final long CONNECTION_STILL_VALID = 0L;
	/**
	 * Millis when the connection was invalidated, or CONNECTION_STILL_VALID. The constructor
	 * starts it at the creation time, so a connection whose bind has not yet succeeded counts as
	 * invalidated.
	 */
	private long m_lInvalidatedTime;
	/**
	 * Not final, because rebind replaces it with the type passed for the new credentials.
	 */
	private ConnectionType m_iType;

	/**
	 * Kind of bind a connection holds; each constant carries the text used for it in XML and in
	 * getLoggableName, "user" or "admin".
	 */
	public enum ConnectionType implements XMLEnum<ConnectionType>
	{
		USER_CONNECTION("user"), ADMIN_CONNECTION("admin");

		private final String m_xml;

		ConnectionType(String strXml)
		{
			m_xml = strXml;
		}

		@Override
		public ConnectionType fromXml(String value)
		{
			// Delegates to XMLEnumImpl.fromXmlAttr, passing this constant along with the text to
			// be matched.
			return XMLEnumImpl.fromXmlAttr(value, this);
		}

		@Override
		public String toXml()
		{
			return m_xml;
		}

		@Override
		public ConnectionType[] enumValues()
		{
			return values();
		}
	}

	/**
	 * Opens a connection without a caller log builder; the full constructor then logs straight to
	 * the user store at indent 0.
	 */
	public JNDIConnection(JNDIStore userStore, JNDIStoreReplica userStoreReplica, String strUserName,
													String strUserPassword, ConnectionType iType, String strSocketFactoryClass, String strSecureSocketFactoryClass)
			throws JNDIException
	{
		this(userStore, userStoreReplica, strUserName, strUserPassword, iType, strSocketFactoryClass,
				strSecureSocketFactoryClass, null, 0);
	}

	/**
	 * Binds at once: on normal return m_ldapContext is open and the connection is marked valid,
	 * and any bind failure ends in a thrown JNDIException or subclass. A null strUserName sets no
	 * authentication properties, and a null logBuilder sends log events to the user store.
	 */
	public JNDIConnection(JNDIStore userStore, JNDIStoreReplica userStoreReplica, String strUserName,
												String strUserPassword, ConnectionType iType, String strSocketFactoryClass, String strSecureSocketFactoryClass,
												LogMessageBuilder logBuilder, int iLogIndent) throws JNDIException
	{
		synchronized (CONNECTION_ID)
		{
			// Increment and read happen under the same lock, so each connection gets a distinct
			// id.
			CONNECTION_ID.increment();
			m_strId = Long.toString(CONNECTION_ID.sum());
		}
		m_userStore = userStore;
		m_userStoreReplica = userStoreReplica;
		m_strUserName = strUserName;
		m_strUserPassword = strUserPassword;
		m_iType = iType;
		// The connection is registered in the global connection list before any network work, so
		// the list also receives connections whose bind later throws.
		JNDIConnectionList.getInstance().add(this);
		// The creation time is the same instant as this initial invalidation stamp.
		m_lInvalidatedTime = System.currentTimeMillis();
		m_lCreationTime = m_lInvalidatedTime;
		// The replica's server URL is used both as PROVIDER_URL and as the audit target.
		String strServerURL = this.getReplica().getServerUrl();

		Hashtable<String, Object> env = new Hashtable<String, Object>(5, (float) 0.75);
		env.put(Context.INITIAL_CONTEXT_FACTORY, INITCTX);
		env.put(Context.PROVIDER_URL, strServerURL);
		// The connect timeout is always set, even when the replica returns 0 or a negative value;
		// the read timeout below is added only when positive, so 0 leaves that property out.
		env.put("com.sun.jndi.ldap.connect.timeout", Long.toString(userStoreReplica.getBindTimeout()));
		long readTimeout = userStoreReplica.getReadTimeout();
		if (readTimeout > 0)
		{
			env.put("com.sun.jndi.ldap.read.timeout", Long.toString(userStoreReplica.getReadTimeout()));
		}

		// For a secure replica the protocol is "ssl" and only the secure socket factory is
		// considered. The plain factory class is used only for non-secure replicas, and either
		// factory is skipped when StringUtil.isDefined rejects it.
		if (m_userStoreReplica.isSecureConnection())
		{
			env.put(Context.SECURITY_PROTOCOL, "ssl");
			if (StringUtil.isDefined(strSecureSocketFactoryClass))
			{
				env.put("java.naming.ldap.factory.socket", strSecureSocketFactoryClass);
			}
		}
		else if (StringUtil.isDefined(strSocketFactoryClass))
		{
			env.put("java.naming.ldap.factory.socket", strSocketFactoryClass);
		}

		// A named user gets "simple" authentication and a principal; the credentials entry is
		// added only when StringUtil.isDefined accepts the password.
		if (m_strUserName != null)
		{
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, m_strUserName);
			if (StringUtil.isDefined((m_strUserPassword)))
			{
				env.put(Context.SECURITY_CREDENTIALS, m_strUserPassword);
			}
		}

		// The store sees the complete environment after the defaults are in and before the context
		// is built, so entries it puts in take part in the bind and appear in the parameter log
		// below.
		getUserStore().onCreateConnection(env);

		// Without a caller builder, a private buffer is used only when the store logs at FINEST,
		// and the indent restarts at 0. With a caller builder, text goes into its buffer only at
		// verbose level. A null logBuf means nothing is written here.
		StringBuilder logBuf = null;
		if (logBuilder == null)
		{
			if (getUserStore().isLoggable(Level.FINEST))
			{
				logBuf = new StringBuilder(512);
				iLogIndent = 0;
			}
		}
		else if (logBuilder.isLoggableVerbose())
		{
			logBuf = logBuilder.getStringBuilder();
		}

		if (null != logBuf)
		{
			StringUtil.label(logBuf, "New LDAP connection", iLogIndent);
			StringUtil.toString(logBuf, "Connection", getId(), iLogIndent + 1);
			// Store, replica, user and type lines go only into a caller's builder; the store-bound
			// FINEST record carries just the connection id and the parameters.
			if ((null != logBuilder))
			{
				StringUtil.toStringAbbreviated(logBuf, "User store", m_userStore, iLogIndent + 1);
				StringUtil.toStringAbbreviated(logBuf, "Replica", m_userStoreReplica, iLogIndent + 1);
				StringUtil.toString(logBuf, "Username", strUserName, iLogIndent + 1);
				StringUtil.toString(logBuf, "Type", iType, iLogIndent + 1);
			}
			StringUtil.label(logBuf, "Parameters", iLogIndent + 1);
			for (Enumeration<String> e = env.keys(); e.hasMoreElements();)
			{
				String strName = e.nextElement();
				Object value = env.get(strName);

				// never write the password in clear text
				if (Context.SECURITY_CREDENTIALS.equals(strName))
				{
					StringUtil.toStringSensitive(logBuf, strName, (null == value ? null : value.toString()), iLogIndent + 2);
				}
				else
				{
					StringUtil.toString(logBuf, strName, value, iLogIndent + 2);
				}
			}
		}

		// Only the private buffer is flushed here, as one FINEST event; a caller's builder owns
		// its own output.
		if ((null == logBuilder) && (null != logBuf))
		{
			getUserStore().log(new JNDILogEvent(logBuf.toString(), Level.FINEST));
		}

		// Start time for the create duration reported to the monitoring listener.
		long conn_create_start_ts = System.currentTimeMillis();
		long conn_create_duration = 0;
		boolean conn_create_success = false;
		JNDIAuditEvent conn_create_audit = null;
		Map<String, String> conn_create_request_details = null;
		Map<String, String> conn_create_response_details = null;

		// The audit event is created as a SEVERE failure up front. Only the success path lowers it
		// to FINEST with XDAS_OUT_SUCCESS, so every exit that skips that step is audited as failed
		// by the finally block.
		if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_CREATE_PEER_ASSOC, SEVERE))
		{
			conn_create_audit = new JNDIAuditEvent("CreateConnection", XdasTaxonomy.XDAS_AE_CREATE_PEER_ASSOC, SEVERE)
					.setDescription("Create connection " + getId() + " to user store replica")
					.setTargetData(strServerURL, strUserName).setTargetServiceName(getUserStore().getDirectoryName())
					.setTargetServiceComponent(getId()).setOutcome(XDAS_OUT_FAILURE);
		}
		// Request details are gathered once here; whichever path reports the outcome reuses the
		// same maps.
		if (isOperationDetailsEnabled())
		{
			conn_create_request_details = new HashMap<String, String>();
			conn_create_request_details.put("Ip",
					m_userStoreReplica.getHost());
			conn_create_request_details.put("Port",
					m_userStoreReplica.getPort() + "");
			conn_create_request_details.put("Type", m_iType + "");
			conn_create_request_details.put("User", strUserName);
			conn_create_response_details = new HashMap<String, String>();
		}

		try
		{
			if (logBuilder == null)
			{
				if (getUserStore().isLoggable(Level.INFO))
				{
					m_userStore.log(new JNDILogEvent("Create Connection: cId: " + getId() + "," + "usId: "
							+ getUserStore().getId() + ", rId: " + m_userStoreReplica.getId() + ", user: " + m_strUserName
							+ ", type: " + m_iType, Level.INFO));
				}
			}

			// Building the context performs the connection and bind with the environment above;
			// each NamingException subtype it can throw is handled by its own catch below.
			m_ldapContext = new InitialLdapContext(env, null);

			// Binary-attribute settings are added to the live context after the bind; errors there
			// are logged inside that method and do not fail the constructor.
			setContextEnvironmentProperties(m_ldapContext,logBuilder,iLogIndent +1);

			setLastTimeUsed();
			// The connection is marked valid only after the bind and the environment setup have
			// both finished.
			m_lInvalidatedTime = CONNECTION_STILL_VALID;

			conn_create_success = true;
			conn_create_duration = System.currentTimeMillis() - conn_create_start_ts;
			if (isOperationDetailsEnabled())
			{
				addOperationDetails("Create Connection", getId(), conn_create_request_details,
						conn_create_response_details, conn_create_duration, conn_create_success);
			}
			if (null != conn_create_audit)
			{
				conn_create_audit.setLevel(FINEST).setOutcome(XDAS_OUT_SUCCESS);
			}
		}
		catch (CommunicationException e)
		{
			// Network failure while binding. The root cause chooses the exception thrown:
			// BindException gives JNDIExceptionBind, SocketTimeoutException gives
			// JNDIExceptionSocketTimeout, SSLHandshakeException gives JNDIExceptionSSLHandshake,
			// and anything else, including no root cause, falls through to
			// JNDIExceptionCommunication.
			if (logBuilder == null)
			{
				if (getUserStore().isLoggable(Level.WARNING))
				{
					m_userStore.log(new JNDILogEvent(
							"Create Connection Failure: cId: " + getId() + " CommunicationException: " + e.getMessage(),
							Level.WARNING));
				}
			}
			else
			{
				StackUtil.logThrowable(logBuilder, "Error creating LDAP connection", e, iLogIndent + 1);
			}

			if (isOperationDetailsEnabled())
			{
				conn_create_response_details.put("Exception", e.toString());
				conn_create_duration = System.currentTimeMillis() - conn_create_start_ts;
				addOperationDetails("Create Connection", getId(), conn_create_request_details,
						conn_create_response_details, conn_create_duration, false);
			}

			// When a root cause exists, the audit records it instead of the wrapping
			// CommunicationException.
			Throwable cause = e.getRootCause();
			if (null != cause)
			{
				if (null != conn_create_audit)
				{
					conn_create_audit.setException(cause);
				}
				if (cause instanceof BindException)
				{
					if (logBuilder == null)
					{
						if (m_userStore.isLoggable(Level.WARNING))
						{
							m_userStore.log(new JNDILogEvent("Create Connection Failure: cId: " + getId()
									+ " BindException: Your server may have run out of available ports to ldap",
									Level.WARNING));
						}
						m_userStore.log(new JNDILogEvent(
								"BindException: Your server may have run out of available ports to ldap",
								Level.FINEST, new Object[] { e }));
					}
					else if (logBuilder.isLoggable(Level.WARNING))
					{
						StringUtil.messageLoggable(logBuilder,
								(lb) -> { return lb.isLoggable(Level.WARNING); },
								"The LDAP server may have run out of available ports.", iLogIndent +1);
					}
					throw new JNDIExceptionBind(e, e.getLocalizedMessage());
				}
				else if (cause instanceof SocketTimeoutException)
				{
					if (logBuilder == null)
					{
						if (m_userStore.isLoggable(Level.WARNING))
						{
							m_userStore.log(new JNDILogEvent("Create Connection Failure: cId: " + getId()
									+ " SocketTimeoutException: The LDAP replica may be down or unreachable.", Level.WARNING));
						}
						m_userStore.log(new JNDILogEvent(
								"SocketTimeoutException: The LDAP replica may be down or unreachable.", Level.FINEST,
								new Object[] { e }));
					}
					else if (logBuilder.isLoggable(Level.WARNING))
					{
						StringUtil.messageLoggable(logBuilder,
								(lb) -> { return lb.isLoggable(Level.WARNING); },
								"Socket timeout: The LDAP server may be down or unreachable.", iLogIndent +1);
					}
					throw new JNDIExceptionSocketTimeout(e, e.getLocalizedMessage());
				}
				else if (cause instanceof SSLHandshakeException)
				{
					if (logBuilder == null)
					{
						if (m_userStore.isLoggable(Level.WARNING))
						{
							m_userStore.log(new JNDILogEvent("Create Connection Failure: cId: " + getId()
									+ " SSLHandshakeException: The TLS connection could not be established.", Level.WARNING));
						}
						m_userStore.log(new JNDILogEvent(
								"SSLHandshakeException: The SSL connection could not be established.", Level.FINEST,
								new Object[] { e }));
					}
					else if (logBuilder.isLoggable(Level.WARNING))
					{
						StringUtil.messageLoggable(logBuilder,
								(lb) -> { return lb.isLoggable(Level.WARNING); },
								"TLS handshake error.", iLogIndent +1);
					}
					// Unlike the other two branches, this one wraps the handshake exception itself
					// rather than the CommunicationException.
					throw new JNDIExceptionSSLHandshake(cause, cause.getLocalizedMessage());
				}
			}
			else
			{
				if (null != conn_create_audit)
				{
					conn_create_audit.setException(e);
				}
			}
			// Reached only when the root cause is absent or of another type; the store gets a
			// WARNING record with the exception attached.
			if (logBuilder == null)
			{
				m_userStore.log(new JNDILogEvent("CommunicationException: Connection: " + getId()
						+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
						Level.WARNING, new Object[] { e }));
			}
			throw new JNDIExceptionCommunication(e, e.getLocalizedMessage());
		}
		catch (AuthenticationException e)
		{
			// Rejected credentials: the audit outcome becomes XDAS_OUT_INVALID_USER_CREDENTIALS
			// before the failure is reported.
			if (null != conn_create_audit)
			{
				conn_create_audit.setException(e).setOutcome(XDAS_OUT_INVALID_USER_CREDENTIALS);
			}
			if (isOperationDetailsEnabled())
			{
				conn_create_response_details.put("Exception", e.toString());
				conn_create_duration = System.currentTimeMillis() - conn_create_start_ts;
				addOperationDetails("Create Connection", getId(), conn_create_request_details,
						conn_create_response_details, conn_create_duration, false);
			}
			if (logBuilder == null)
			{
				m_userStore.log(new JNDILogEvent(
						"AuthenticationException: Connection: " + getId()
								+ ", Attempting to create InitialDirContext for replica: "
								+ m_userStoreReplica.getDisplayName(),
						Level.FINEST, new Object[] { e }));
				if (m_userStore.isLoggable(Level.INFO))
				{
					m_userStore.log(new JNDILogEvent(
							"Create Connection Failure: cId: " + getId() + " Ex: " + e.getClass().getSimpleName(),
							Level.INFO));
				}
			}
			else if (logBuilder.isLoggable(Level.INFO))
			{
				StringUtil.toStringLoggable(logBuilder,
						(lb) -> { return lb.isLoggable(Level.INFO); },
						"Authentication error", e.toString(), null, iLogIndent +1);
			}

			// The store is told about the failed bind before the exception leaves. If this call
			// throws, its exception replaces the JNDIException below, and the audit keeps the
			// invalid-credentials outcome.
			getUserStore().onCreateConnectionException(e);
			// monitor intruder
			throw new JNDIException(e, e.getLocalizedMessage());
		}
		catch (OperationNotSupportedException e)
		{
			// The audit keeps XDAS_OUT_FAILURE unless the store's callback below throws
			// JNDIExceptionIntruderDetection; that exception switches the outcome to
			// XDAS_OUT_POLICY_VIOLATION and is rethrown in place of the JNDIException.
			if (null != conn_create_audit)
			{
				conn_create_audit.setException(e);
			}
			if (isOperationDetailsEnabled())
			{
				conn_create_response_details.put("Exception", e.toString());
				conn_create_duration = System.currentTimeMillis() - conn_create_start_ts;
				addOperationDetails("Create Connection", getId(), conn_create_request_details,
						conn_create_response_details, conn_create_duration, false);
			}
			if (logBuilder == null)
			{
				m_userStore.log(new JNDILogEvent("OperationNotSupportedException: Connection: " + getId()
						+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
						Level.FINEST, new Object[] { e }));

				if (m_userStore.isLoggable(Level.WARNING))
				{
					m_userStore.log(new JNDILogEvent(
							"Create Connection Failure: cId: " + getId() + " Ex: " + e.getClass().getSimpleName(),
							Level.WARNING));
				}
			}
			else if (logBuilder.isLoggable(Level.WARNING))
			{
				StringUtil.toStringLoggable(logBuilder,
						(lb) -> { return lb.isLoggable(Level.WARNING); },
						"Operation not supported", e.toString(), null, iLogIndent +1);
			}
			try
			{
				getUserStore().onCreateConnectionException(e);
			}
			catch (JNDIExceptionIntruderDetection e1)
			{
				if (null != conn_create_audit)
				{
					conn_create_audit.setException(e1).setOutcome(XDAS_OUT_POLICY_VIOLATION);
				}
				throw e1;
			}

			throw new JNDIException(e, e.getLocalizedMessage());
		}
		catch (InterruptedNamingException e)
		{
			// Java requires this catch and the three above it to come before the NamingException
			// catch, since each caught type is a NamingException subclass. Unlike the
			// authentication and unsupported-operation paths, the store is not notified here.
			if (null != conn_create_audit)
			{
				conn_create_audit.setException(e);
			}
			if (isOperationDetailsEnabled())
			{
				conn_create_response_details.put("Exception", e.toString());
				conn_create_duration = System.currentTimeMillis() - conn_create_start_ts;
				addOperationDetails("Create Connection", getId(), conn_create_request_details,
						conn_create_response_details, conn_create_duration, false);
			}
			if (logBuilder == null)
			{
				m_userStore.log(new JNDILogEvent("InterruptedNamingException: Connection: " + getId()
						+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
						Level.FINEST, new Object[] { e }));
				if (m_userStore.isLoggable(Level.WARNING))
				{
					m_userStore.log(new JNDILogEvent(
							"Create Connection Failure: cId: " + getId() + " Ex: " + e.getClass().getSimpleName(),
							Level.WARNING));
				}
			}
			else if (logBuilder.isLoggable(Level.WARNING))
			{
				StringUtil.toStringLoggable(logBuilder,
						(lb) -> { return lb.isLoggable(Level.WARNING); },
						"Interrupted naming error", e.toString(), null, iLogIndent +1);
			}

			throw new JNDIException(e, e.getLocalizedMessage());
		}
		catch (NamingException e)
		{
			// Any other NamingException. ServiceUnavailableException is singled out below and
			// thrown as a communication error with XDAS_OUT_SERVICE_UNAVAILABLE; the rest become a
			// plain JNDIException.
			if (null != conn_create_audit)
			{
				conn_create_audit.setException(e);
			}
			if (isOperationDetailsEnabled())
			{
				conn_create_response_details.put("Exception", e.toString());
				conn_create_duration = System.currentTimeMillis() - conn_create_start_ts;
				addOperationDetails("Create Connection", getId(), conn_create_request_details,
						conn_create_response_details, conn_create_duration, false);
			}
			if (logBuilder == null)
			{
				m_userStore.log(new JNDILogEvent("NamingException: Connection: " + getId()
						+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
						Level.FINEST, new Object[] { e }));
				if (m_userStore.isLoggable(Level.WARNING))
				{
					m_userStore.log(new JNDILogEvent(
							"Create Connection Failure: cId: " + getId() + " Ex: " + e.getClass().getSimpleName(),
							Level.WARNING));
				}
			}
			else if (logBuilder.isLoggable(Level.WARNING))
			{
				StringUtil.toStringLoggable(logBuilder,
						(lb) -> { return lb.isLoggable(Level.WARNING); },
						"Naming error", e.toString(), null, iLogIndent +1);
			}
			if (e instanceof ServiceUnavailableException)
			{
				if (null != conn_create_audit)
				{
					conn_create_audit.setOutcome(XDAS_OUT_SERVICE_UNAVAILABLE);
				}
				throw new JNDIExceptionCommunication(e, e.getLocalizedMessage());
			}

			throw new JNDIException(e, e.getLocalizedMessage());
		}
		finally
		{
			// Runs on success and on every failure path, including exceptions thrown by the store
			// callbacks, so each bind attempt with auditing enabled yields one audit record.
			if (null != conn_create_audit)
			{
				getUserStore().audit(conn_create_audit);
			}
		}
	}

	/**
	 * Same replica as getUserStoreReplica; used internally for the server URL and root DSE
	 * lookups.
	 */
	protected JNDIStoreReplica getReplica()
	{
		return m_userStoreReplica;
	}

	/**
	 * Delegates to the replica; no search runs on this connection's context here.
	 */
	public Map<? extends String, ? extends Collection<? extends String>> getRootDse()
	{
		return getReplica().getRootDse();
	}

	/**
	 * Returns the first value, as CollectionUtil.getFirst picks it, of the named root DSE
	 * attribute.
	 */
	public String getRootDseValue(String strName)
	{
		return CollectionUtil.getFirst(getRootDse().get(strName));
	}

	/**
	 * Rebinds without a caller log builder, so log events go to the store.
	 */
	public void rebind(String strUser, String strPassword, ConnectionType iType) throws JNDIException
	{
		rebind(strUser, strPassword, iType, null, 0);
	}

	/**
	 * Switches the live context to other credentials instead of opening a new one. The principal,
	 * credentials and m_iType are changed before the check read, so when that read fails the
	 * context keeps the new, unverified settings and getType already reports iType.
	 */
	public void rebind(String strUser, String strPassword, ConnectionType iType, LogMessageBuilder logMsgBuilder, int iLogIndent) throws JNDIException
	{
		// Start time for the rebind duration; the finally block measures it again for the
		// slow-rebind warning.
		long rebind_start_ts = System.currentTimeMillis();
		long rebind_duration;
		boolean rebind_success;
		JNDIAuditEvent rebind_audit = null;
		Map<String, String> rebind_request_details = null;
		Map<String, String> rebind_response_details = null;

		if (isOperationDetailsEnabled())
		{
			rebind_request_details = new HashMap<String, String>();
			rebind_request_details.put("Ip",
					m_userStoreReplica.getHost());
			rebind_request_details.put("Port",
					m_userStoreReplica.getPort() + "");
			rebind_request_details.put("Type", m_iType + "");
			rebind_request_details.put("Rebind to User", strUser);
			rebind_response_details = new HashMap<String, String>();
		}

		// Audited as the same create-association event as the constructor, starting as a SEVERE
		// failure until the check read succeeds.
		if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_CREATE_PEER_ASSOC, SEVERE))
		{
			rebind_audit = new JNDIAuditEvent("CreateConnection",
					XdasTaxonomy.XDAS_AE_CREATE_PEER_ASSOC, SEVERE)
					.setDescription("Re-establish connection " + getId() + " to user store replica")
					.setTargetData(this.getReplica().getServerUrl(), strUser)
					.setTargetServiceName(getUserStore().getDirectoryName())
					.setTargetServiceComponent(getId())
					.setOutcome(XDAS_OUT_FAILURE);
		}

		try
		{

			// The INFO line names m_strUserName, the user the connection was first built with;
			// that field never changes, so the line does not show strUser.
			if (logMsgBuilder == null)
			{
				if (getUserStore().isLoggable(Level.INFO))
				{
					getUserStore().log(
							new JNDILogEvent("Rebind Connection: cId: " + getId() + ", usId: " + getUserStore().getId() + ", rId: "
									+ m_userStoreReplica.getId() + ", U: " + m_strUserName, Level.INFO));
				}
			}
			else if (logMsgBuilder.isLoggableTerse())
			{
				StringUtil.toStringTerse(logMsgBuilder, "Rebind connection", getId(), iLogIndent);
				StringUtil.toStringAbbreviatedVerbose(logMsgBuilder, "User store", m_userStore, iLogIndent + 1);
				StringUtil.toStringAbbreviatedVerbose(logMsgBuilder, "Server", m_userStoreReplica, iLogIndent + 1);
			}

			// The new principal and credentials replace those in the existing context's
			// environment; the read below runs with them.
			m_ldapContext.addToEnvironment(Context.SECURITY_PRINCIPAL, strUser);
			m_ldapContext.addToEnvironment(Context.SECURITY_CREDENTIALS, strPassword);
			m_iType = iType;
			// reading the user's own entry verifies the new credentials
			getObject(strUser, Collections.<String>singletonList("cn"), logMsgBuilder, iLogIndent + 1);

			// Success path: the duration goes to the replica's rebind statistics and the success
			// counter is raised; the monitoring listener gets a freshly measured duration.
			rebind_duration = System.currentTimeMillis() - rebind_start_ts;
			rebind_success = true;
			m_userStoreReplica.addLdapRebindOperationDuration(rebind_duration);
			if (isOperationDetailsEnabled())
			{
				addOperationDetails("Rebind Connection", getId(), rebind_request_details,
						rebind_response_details, System.currentTimeMillis() - rebind_start_ts, rebind_success);
			}
			m_userStoreReplica.incSuccessfulRebind();
			if (null != rebind_audit)
			{
				rebind_audit.setLevel(FINEST).setOutcome(XDAS_OUT_SUCCESS);
			}
		}
		catch (JNDIException ce)
		{
			// The check read failed. getObject has already wrapped the cause, so the root
			// throwable is inspected to choose the counters, the audit outcome and the exception
			// thrown.
			rebind_success = false;
			rebind_duration = System.currentTimeMillis() - rebind_start_ts;
			if (null != rebind_audit)
			{
				rebind_audit.setException(ce);
			}
			Throwable throwable = ce.getRoot();
			if (null != throwable)
			{
				if (logMsgBuilder == null)
				{
					if (getUserStore().isLoggable(Level.WARNING))
					{
						getUserStore().log(new JNDILogEvent("Rebind Connection Failure: cId: " + getId() + " Ex: "
								+ throwable.getClass().getSimpleName(), Level.WARNING));
					}
				}
				else if (logMsgBuilder.isLoggable(Level.WARNING))
				{
					StringUtil.toStringLoggable(logMsgBuilder,
							(lb) -> { return lb.isLoggable(Level.WARNING); },
							"LDAP rebind error", throwable.toString(), null,
							iLogIndent + 1);
				}
			}

			// Each branch below ends in a throw. A root that matches none of them, including a
			// null root, reaches the rethrow of ce at the end unchanged.
			if (throwable instanceof CommunicationException)
			{
				CommunicationException commEx = (CommunicationException) throwable;

				if (null != rebind_audit)
				{
					rebind_audit.setException(commEx);
				}

				// Only this branch raises the communication-failure counter; its failed-duration
				// entry is recorded only when the deepest cause is a BindException.
				m_userStoreReplica.incFailedRebindCommunicationException();
				if (isOperationDetailsEnabled())
				{
					rebind_response_details.put("Exception", commEx.toString());
					addOperationDetails("Rebind Connection", getId(), rebind_request_details,
							rebind_response_details, System.currentTimeMillis() - rebind_start_ts, rebind_success);
				}
				// The deepest cause replaces the CommunicationException in the audit when present.
				Throwable commExCause = commEx.getRootCause();
				if (null != commExCause)
				{
					if (null != rebind_audit)
					{
						rebind_audit.setException(commExCause);
					}
					if (commExCause instanceof BindException)
					{
						if (logMsgBuilder == null)
						{
							getUserStore().log(new JNDILogEvent(
									"Your server may have run out of available ports to ldap.", Level.FINEST,
									new Object[] { commEx }));
						}
						else if (logMsgBuilder.isLoggable(Level.WARNING))
						{
							StringUtil.messageLoggable(logMsgBuilder,
									(lb) -> { return lb.isLoggable(Level.WARNING); },
									"The LDAP server may have run out of available ports.", iLogIndent +1);
						}
						m_userStoreReplica.addLdapFailedRebindOperationDuration(commExCause.getClass().getSimpleName(),
								rebind_duration);
					}
				}
				if (logMsgBuilder == null)
				{
					getUserStore().log(new JNDILogEvent("CommunicationException: Connection: " + getId()
							+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
							Level.FINEST, new Object[] { commEx }));
				}
				throw new JNDIExceptionCommunication(commEx, commEx.getLocalizedMessage());
			}
			else if (throwable instanceof AuthenticationException)
			{
				// Authentication failures get their own failed-duration entry, counter and the
				// XDAS_OUT_INVALID_USER_CREDENTIALS outcome.
				m_userStoreReplica.addLdapFailedRebindOperationDuration(throwable.getClass().getSimpleName(),
						rebind_duration);
				AuthenticationException authEx = (AuthenticationException) throwable;
				if (null != rebind_audit)
				{
					rebind_audit.setException(authEx).setOutcome(XDAS_OUT_INVALID_USER_CREDENTIALS);
				}
				m_userStoreReplica.incFailedRebindAuthenticationException();
				if (isOperationDetailsEnabled())
				{
					rebind_response_details.put("Exception", authEx.toString());
					addOperationDetails("Rebind Connection", getId(), rebind_request_details,
							rebind_response_details, System.currentTimeMillis() - rebind_start_ts, rebind_success);
				}
				if (logMsgBuilder == null)
				{
					getUserStore().log(new JNDILogEvent("AuthenticationException: Connection: " + getId()
							+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
							Level.FINEST, new Object[] { authEx }));
				}
				else if (logMsgBuilder.isLoggableVerbose())
				{
					StringUtil.toStringVerbose(logMsgBuilder, "Authentication error", throwable.toString(),
							iLogIndent + 1);
				}

				// As in the constructor, the store's callback runs before the exception is thrown,
				// and an exception from the callback propagates instead.
				getUserStore().onCreateConnectionException(authEx);
				// monitor intruder
				throw new JNDIException(authEx, authEx.getLocalizedMessage());
			}
			else if (throwable instanceof OperationNotSupportedException)
			{
				m_userStoreReplica.addLdapFailedRebindOperationDuration(
						throwable.getClass().getSimpleName(),
						rebind_duration);
				OperationNotSupportedException opEx = (OperationNotSupportedException) throwable;
				if (null != rebind_audit)
				{
					rebind_audit.setException(opEx);
				}
				if (isOperationDetailsEnabled())
				{
					rebind_response_details.put("Exception", opEx.toString());
					addOperationDetails("Rebind Connection", getId(), rebind_request_details,
							rebind_response_details,
							System.currentTimeMillis() - rebind_start_ts, rebind_success);
				}
				if (logMsgBuilder == null)
				{
					getUserStore().log(new JNDILogEvent("OperationNotSupportedException: Connection: " + getId()
							+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
							Level.FINEST, new Object[] { opEx }));
				}
				else if (logMsgBuilder.isLoggableVerbose())
				{
					StringUtil.toStringVerbose(logMsgBuilder, "Operation not supported", throwable.toString(),
							iLogIndent + 1);
				}

				// Same rule as in the constructor: JNDIExceptionIntruderDetection from the store
				// changes the audit outcome to XDAS_OUT_POLICY_VIOLATION and is rethrown.
				try
				{
					getUserStore().onCreateConnectionException(opEx);
				}
				catch (JNDIExceptionIntruderDetection e1)
				{
					if (null != rebind_audit)
					{
						rebind_audit.setException(e1).setOutcome(XDAS_OUT_POLICY_VIOLATION);
					}
					throw e1;
				}
				throw new JNDIException(opEx, opEx.getLocalizedMessage());
			}
			else if (throwable instanceof InterruptedNamingException)
			{
				// Interrupted operations are wrapped as a plain JNDIException, and the store is
				// not notified.
				m_userStoreReplica.addLdapFailedRebindOperationDuration(throwable.getClass().getSimpleName(),
						rebind_duration);
				InterruptedNamingException intrEx = (InterruptedNamingException) throwable;
				if (null != rebind_audit)
				{
					rebind_audit.setException(intrEx);
				}

				if (isOperationDetailsEnabled())
				{
					rebind_response_details.put("Exception", intrEx.toString());
					addOperationDetails("Rebind Connection", getId(), rebind_request_details,
							rebind_response_details,
							System.currentTimeMillis() - rebind_start_ts, rebind_success);
				}
				if (logMsgBuilder == null)
				{
					getUserStore().log(new JNDILogEvent("InterruptedNamingException: Connection: " + getId()
							+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
							Level.FINEST, new Object[] { intrEx }));
				}
				else if (logMsgBuilder.isLoggableVerbose())
				{
					StringUtil.toStringVerbose(logMsgBuilder, "Interrupted naming error", throwable.toString(),
							iLogIndent + 1);
				}

				throw new JNDIException(intrEx, intrEx.getLocalizedMessage());
			}
			else if (throwable instanceof NamingException)
			{
				// Checked after the more specific types above, since each of them is also a
				// NamingException; a ServiceUnavailableException root becomes
				// JNDIExceptionCommunication.
				m_userStoreReplica.addLdapFailedRebindOperationDuration(
						throwable.getClass().getSimpleName(),
						rebind_duration);
				NamingException nEx = (NamingException) throwable;
				if (null != rebind_audit)
				{
					rebind_audit.setException(nEx);
				}
				if (isOperationDetailsEnabled())
				{
					rebind_response_details.put("Exception", nEx.toString());
					addOperationDetails("Rebind Connection", getId(), rebind_request_details,
							rebind_response_details,
							System.currentTimeMillis() - rebind_start_ts, rebind_success);
				}

				if (logMsgBuilder == null)
				{
					getUserStore().log(new JNDILogEvent("NamingException: Connection: " + getId()
							+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
							Level.FINEST, new Object[] { nEx }));
				}
				else if (logMsgBuilder.isLoggableVerbose())
				{
					StringUtil.toStringVerbose(logMsgBuilder, "Naming error", throwable.toString(),
							iLogIndent + 1);
				}

				if (throwable instanceof ServiceUnavailableException)
				{
					if (null != rebind_audit)
					{
						rebind_audit.setOutcome(XDAS_OUT_SERVICE_UNAVAILABLE);
					}
					throw new JNDIExceptionCommunication(throwable, throwable.getLocalizedMessage());
				}

				throw new JNDIException(nEx, nEx.getLocalizedMessage());
			}
			// Roots that are not naming exceptions, or a missing root, leave the original
			// JNDIException untouched.
			throw ce;
		}
		catch (NamingException e)
		{
			// A NamingException here comes from addToEnvironment, before the check read. Only the
			// failed duration is recorded, and ServiceUnavailableException is again thrown as a
			// communication error.
			rebind_duration = System.currentTimeMillis() - rebind_start_ts;
			if (null != rebind_audit)
			{
				rebind_audit.setException(e);
			}
			m_userStoreReplica.addLdapFailedRebindOperationDuration(e.getClass().getSimpleName(), rebind_duration);
			if (isOperationDetailsEnabled())
			{
				rebind_response_details.put("Exception", e.toString());
				addOperationDetails("Rebind Connection", getId(), rebind_request_details,
						rebind_response_details, System.currentTimeMillis() - rebind_start_ts, false);
			}
			if (logMsgBuilder == null)
			{
				getUserStore().log(new JNDILogEvent("NamingException: Connection: " + getId()
						+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
						Level.FINEST, new Object[] { e }));

				if (getUserStore().isLoggable(Level.WARNING))
				{
					getUserStore().log(new JNDILogEvent(
							"Rebind Connection Failure: cId: " + getId() + " Ex: " + e.toString(), Level.WARNING));
				}
			}
			else if (logMsgBuilder.isLoggable(Level.WARNING))
			{
				StringUtil.toStringLoggable(logMsgBuilder,
						(lb) -> { return lb.isLoggable(Level.WARNING); },
						"Naming error", e.toString(), null, iLogIndent +1);
			}

			if (e instanceof ServiceUnavailableException)
			{
				if (null != rebind_audit)
				{
					rebind_audit.setOutcome(XDAS_OUT_SERVICE_UNAVAILABLE);
				}
				throw new JNDIExceptionCommunication(e, e.getLocalizedMessage());
			}

			throw new JNDIException(e, e.getLocalizedMessage());
		}
		finally
		{
			// The audit is sent first. A warning is then logged when the rebind took more than
			// 3000 ms, whether or not it succeeded: 3500 ms is reported, 3000 ms is not.
			if (null != rebind_audit)
			{
				getUserStore().audit(rebind_audit);
			}

			if (logMsgBuilder == null)
			{
				if (getUserStore().isLoggable(Level.INFO))
				{
					rebind_duration = System.currentTimeMillis() - rebind_start_ts;
					if (rebind_duration > 3000)
					{
						getUserStore().log(
								new JNDILogEvent(
										"WARNING: Long rebind. Duration: " + rebind_duration
												+ ", connection: " + getId(),
										Level.INFO));
					}
				}
			}
			else if (logMsgBuilder.isLoggable(Level.INFO))
			{
				rebind_duration = System.currentTimeMillis() - rebind_start_ts;
				if (rebind_duration > 3000)
				{
					StringUtil.toStringLoggable(logMsgBuilder,
							(lb) -> { return lb.isLoggable(Level.INFO); },
							"Excessive duration (milliseconds)", rebind_duration, 0, iLogIndent + 1);
				}
			}
		}
	}

	public JNDIStore getUserStore()
	{
		return m_userStore;
	}

	public JNDIStoreReplica getUserStoreReplica()
	{
		return m_userStoreReplica;
	}

	@Override
	public String getId()
	{
		return m_strId;
	}

	public ConnectionType getType()
	{
		return m_iType;
	}

	public void setCheckedOut(boolean bCheckedOut)
	{
		m_bCheckedOut = bCheckedOut;
	}

	public boolean isCheckedOut()
	{
		return m_bCheckedOut;
	}

	public void setCheckedOutTime(long lCheckedOutTime)
	{
		m_lCheckedOutTime = lCheckedOutTime;
	}

	public long getCheckedOutTime()
	{
		return m_lCheckedOutTime;
	}

	/**
	 * Age of the current check-out: with m_lCheckedOutTime 1000 and a clock of 4000 it returns
	 * 3000; without a recorded time it returns 0.
	 */
	public long getCheckedOutAge()
	{
		if (INVALID_CHECKED_OUT_TIME == m_lCheckedOutTime)
		{
			return 0;
		}
		return System.currentTimeMillis() - m_lCheckedOutTime;
	}

	private void setLastTimeUsed()
	{
		m_lLastUsedTime = System.currentTimeMillis();
	}

	/**
	 * A lost connection (not an "[LDAP: error code 2" failure) goes on as a communication error, so
	 * the store moves to the next replica.
	 */
	private static void throwIfCommunication(Throwable e) throws JNDIExceptionCommunication
	{
		// Any other throwable returns normally, so the caller goes on to its own socket-timeout
		// and generic checks.
		if (e instanceof CommunicationException && !e.getMessage().startsWith("[LDAP: error code 2"))
		{
			throw new JNDIExceptionCommunication(e, e.getLocalizedMessage());
		}
	}

	/**
	 * Milliseconds since setLastTimeUsed last ran.
	 */
	public long getLastTimeUsedInterval()
	{
		return System.currentTimeMillis() - m_lLastUsedTime;
	}

	/**
	 * Returns 0 for a valid connection, otherwise the time since invalidation; toXml writes
	 * InvalidatedAge only when this is non-zero.
	 */
	public long getInvalidatedInterval()
	{
		if (m_lInvalidatedTime == CONNECTION_STILL_VALID)
		{
			return CONNECTION_STILL_VALID;
		}
		return System.currentTimeMillis() - m_lInvalidatedTime;
	}

	/**
	 * Only the first invalidation is recorded: once the field holds a timestamp, later calls
	 * change nothing and log nothing.
	 */
	public void setInvalidated()
	{
		if (CONNECTION_STILL_VALID == m_lInvalidatedTime)
		{
			m_lInvalidatedTime = System.currentTimeMillis();
			if (getUserStore().isLoggable(Level.ALL))
			{
				getUserStore()
						.log(new JNDILogEvent("Invalidate Connection: cId: " + getId(), Level.ALL));
			}
		}
	}

	/**
	 * Same first-call-wins rule with a caller-given timestamp; passing CONNECTION_STILL_VALID (0)
	 * leaves the connection valid.
	 */
	public void setInvalidated(long lInvalidatedTime)
	{
		if (CONNECTION_STILL_VALID == m_lInvalidatedTime)
		{
			m_lInvalidatedTime = lInvalidatedTime;
			if (getUserStore().isLoggable(Level.ALL))
			{
				getUserStore()
						.log(new JNDILogEvent("Invalidate Connection: cId: " + getId(), Level.ALL));
			}
		}
	}

	/**
	 * Measured from the start of construction, whether or not the bind succeeded.
	 */
	public long getAge()
	{
		return System.currentTimeMillis() - m_lCreationTime;
	}

	/**
	 * True from a successful bind until a successful close; a close that throws leaves it true.
	 */
	public boolean isConnectionEstablished()
	{
		return null != m_ldapContext;
	}

	public DirContext getDirContext()
	{
		return m_ldapContext;
	}

	/**
	 * Deletes the entry named by strDN through destroySubcontext. No audit event is produced.
	 * Failures go through throwIfCommunication, then the socket-timeout check, then become a plain
	 * JNDIException.
	 */
	public void deleteObject(String strDN) throws JNDIException
	{
		long start_ts = System.currentTimeMillis();
		long conn_destroy_duration;
		boolean conn_destroy_success;
		Map<String, String> conn_destroy_request_details = null;
		Map<String, String> conn_destroy_response_details = null;

		try
		{
			if (isOperationDetailsEnabled())
			{
				conn_destroy_request_details = new HashMap<String, String>();
				conn_destroy_request_details.put("Ip",
						m_userStoreReplica.getHost());
				conn_destroy_request_details.put("Port",
						m_userStoreReplica.getPort() + "");
				conn_destroy_request_details.put("Type", m_iType + "");
				conn_destroy_request_details.put("Object", strDN);
				conn_destroy_response_details = new HashMap<String, String>();
			}

			if (getUserStore().isLoggable(Level.INFO))
			{
				getUserStore().log(new JNDILogEvent("Delete Object: cId: " + getId() + ", DN: " + strDN, Level.INFO));
			}
			m_ldapContext.destroySubcontext(strDN);

			conn_destroy_duration = System.currentTimeMillis() - start_ts;
			conn_destroy_success = true;
			m_userStoreReplica.addLdapDeleteObjectDuration(conn_destroy_duration);

			if (isOperationDetailsEnabled())
			{
				addOperationDetails("Delete Object", getId(), conn_destroy_request_details,
						conn_destroy_response_details, conn_destroy_duration, conn_destroy_success);
			}
		}
		catch (Throwable e)
		{
			// Every throwable, including runtime errors, is recorded under its simple class name
			// in the replica's failed-delete durations before it is converted; this block always
			// throws.
			conn_destroy_duration = System.currentTimeMillis() - start_ts;
			conn_destroy_success = false;
			m_userStoreReplica.addLdapFailedDeleteObjectDuration(e.getClass().getSimpleName(), conn_destroy_duration);

			if (isOperationDetailsEnabled())
			{
				conn_destroy_response_details.put("Exception", e.toString());
				addOperationDetails("Delete Object", getId(), conn_destroy_request_details,
						conn_destroy_response_details, conn_destroy_duration, conn_destroy_success);
			}
			getUserStore().log(new JNDILogEvent("Exception while attempting to delete user store object.",
					Level.FINEST, new Object[] { e }));
			if (getUserStore().isLoggable(Level.WARNING))
			{
				getUserStore().log(new JNDILogEvent(
						"Delete Object Failure: cId: " + getId() + ", DN: " + strDN + ", Ex: " + e.getClass().getSimpleName(),
						Level.WARNING));
			}

			throwIfCommunication(e);
			if (e instanceof SocketTimeoutException)
			{
				throw new JNDIExceptionSocketTimeout(e, "Exception while attempting to delete user store object.");
			}

			throw new JNDIException(e, "Attempting to delete a user store object.");
		}

		// Reached only on success, because the catch block always throws.
		setLastTimeUsed();
	}

	/**
	 * Creates a child entry whose leftmost RDN is userIDAttributeName with the first value atts
	 * holds for it. For strDN "ou=users,o=example", attribute "cn" and value "u1", the entry is
	 * created at "cn=u1,ou=users,o=example". atts must contain that attribute.
	 */
	public void createObject(String strDN, String userIDAttributeName, Attributes atts) throws JNDIException
	{
		long start_ts = System.currentTimeMillis();
		long conn_destroy_duration;
		boolean conn_destroy_success;
		JNDIAuditEvent destroy_audit = null;
		Map<String, String> conn_destroy_request_details = null;
		Map<String, String> conn_destroy_response_details = null;

		LdapName ldapName;
		try
		{
			// LdapName lists RDNs from rightmost to leftmost, so appending to the list puts the
			// new RDN at the front of the DN.
			java.util.List<Rdn> rdns = new java.util.ArrayList<Rdn>(new LdapName(strDN).getRdns());
			rdns.add(new Rdn(userIDAttributeName, atts.get(userIDAttributeName).get()));
			ldapName = new LdapName(rdns);
		}
		catch (NamingException e1)
		{
			// A malformed strDN, or an RDN that cannot be built, ends here before any audit,
			// logging or statistics.
			throw new JNDIException(e1, "Error constructing full DN from '" + strDN + "' and attribute '" + userIDAttributeName + "'.");
		}
		String strFullName = ldapName.toString();

		// Audited as data sent over the association, starting as a SEVERE failure.
		if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_SEND_DATA_VIA_ASSOC, SEVERE))
		{
			destroy_audit = new JNDIAuditEvent("CreateObject", XdasTaxonomy.XDAS_AE_SEND_DATA_VIA_ASSOC, SEVERE)
					.setDescription("Create object " + strFullName + " in user store replica.")
					.setTargetData(getReplica().getServerUrl(), strFullName).setTargetServiceName(getUserStore().getDirectoryName())
					.setTargetServiceComponent(getId()).setOutcome(XDAS_OUT_FAILURE);
		}
		if (isOperationDetailsEnabled())
		{
			conn_destroy_request_details = new HashMap<String, String>();
			conn_destroy_request_details.put("Ip",
					m_userStoreReplica.getHost());
			conn_destroy_request_details.put("Port",
					m_userStoreReplica.getPort() + "");
			conn_destroy_request_details.put("Type", m_iType + "");
			conn_destroy_request_details.put("Object", strFullName);
			conn_destroy_request_details.put("Naming Attribute", userIDAttributeName);
			conn_destroy_response_details = new HashMap<String, String>();
		}

		try
		{
			if (getUserStore().isLoggable(Level.INFO))
			{
				getUserStore()
						.log(new JNDILogEvent("Create Object: cId: " + getId() + ", DN: " + ldapName.toString(), Level.INFO));
			}
			// The composed name is passed as a Name object together with all of atts, including
			// the naming attribute.
			m_ldapContext.createSubcontext(ldapName, atts);

			conn_destroy_duration = System.currentTimeMillis() - start_ts;
			conn_destroy_success = true;
			m_userStoreReplica.addLdapCreateObjectDuration(conn_destroy_duration);
			if (null != destroy_audit)
			{
				destroy_audit.setLevel(FINEST).setOutcome(XDAS_OUT_SUCCESS);
			}

			if (isOperationDetailsEnabled())
			{
				addOperationDetails("Create Object", getId(), conn_destroy_request_details,
						conn_destroy_response_details, conn_destroy_duration, conn_destroy_success);
			}
			setLastTimeUsed();
		}
		catch (Throwable e)
		{
			conn_destroy_duration = System.currentTimeMillis() - start_ts;
			conn_destroy_success = false;
			m_userStoreReplica.addLdapFailedCreateObjectDuration(e.getClass().getSimpleName(),
					conn_destroy_duration);

			if (isOperationDetailsEnabled())
			{
				conn_destroy_response_details.put("Exception", e.toString());
				addOperationDetails("Create Object", getId(), conn_destroy_request_details,
						conn_destroy_response_details, conn_destroy_duration, conn_destroy_success);
			}
			getUserStore().log(new JNDILogEvent("Exception while attempting to create user store object.",
					Level.FINEST, new Object[] { e }));
			if (getUserStore().isLoggable(Level.WARNING))
			{
				getUserStore().log(new JNDILogEvent(
						"Create Object Failure: cId: " + getId() + ", DN: " + strDN + ", Ex: " + e.getClass().getSimpleName(),
						Level.WARNING));
			}
			// After the shared communication and timeout checks, NameAlreadyBoundException becomes
			// JNDIExceptionDuplicateName with the full DN in its message, and other failures
			// become JNDIException. The failure warning above shows the parent strDN, not the
			// composed DN.
			throwIfCommunication(e);
			if (e instanceof SocketTimeoutException)
			{
				throw new JNDIExceptionSocketTimeout(e, "Exception while attempting to create user store object.");
			}
			else if (e instanceof NameAlreadyBoundException)
			{
				throw new JNDIExceptionDuplicateName(e, "Object with DN " + ldapName.toString() + " already exists.");
			}

			throw new JNDIException(e, "Attempting to create a user store object.");
		}
		finally
		{
			if (null != destroy_audit)
			{
				getUserStore().audit(destroy_audit);
			}
		}
	}

	/**
	 * Reads without a caller log builder.
	 */
	public SearchResult getObject(String strDN, Collection<? extends String> attributesList) throws JNDIException
	{
		return getObject(strDN, attributesList, null, 0);
	}

	/**
	 * Reads one entry with a base-object search on strDN and the filter (objectClass=*), returning
	 * its SearchResult. A null attributesList asks for all attributes, an empty one sets an empty
	 * returning-attributes array and so asks for none, and otherwise only the listed names are
	 * requested.
	 */
	public SearchResult getObject(String strDN, Collection<? extends String> attributesList,
																LogMessageBuilder logMsgBuilder, int iLogIndent) throws JNDIException
	{
		SearchResult sr = null;
		long start_ts = System.currentTimeMillis();
		JNDIAuditEvent get_audit = null;
		if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_RECEIVE_DATA_VIA_ASSOC, SEVERE))
		{
			get_audit = new JNDIAuditEvent("ReadObject", XdasTaxonomy.XDAS_AE_RECEIVE_DATA_VIA_ASSOC, SEVERE)
					.setDescription("Read object " + strDN + " in user store replica.")
					.setTargetData(getReplica().getServerUrl(), strDN).setTargetServiceName(getUserStore().getDirectoryName())
					.setTargetServiceComponent(getId()).setTargetAttrNames(attributesList).setOutcome(XDAS_OUT_FAILURE);
		}
		// Text form of the attribute request used in the log lines, the audit-free operation
		// details and the INFO record: "All", "None" or the joined names.
		String strAttributes = "";
		if (null == attributesList)
		{
			strAttributes = "All";
		}
		else if (attributesList.isEmpty())
		{
			strAttributes = "None";
		}
		else
		{
			strAttributes = StringUtil.toSingleString(attributesList);
		}

		Map<String, String> get_request_details = null;
		Map<String, String> get_response_details = null;
		if (isOperationDetailsEnabled())
		{
			get_request_details = new HashMap<String, String>();
			get_request_details.put("Ip",
					m_userStoreReplica.getHost());
			get_request_details.put("Port",
					m_userStoreReplica.getPort() + "");
			get_request_details.put("Type", m_iType + "");
			get_request_details.put("Object", strDN);
			get_request_details.put("Filter", "(objectClass=*)");
			get_request_details.put("Scope", "Object");
			get_request_details.put("Attributes", strAttributes);
			get_response_details = new HashMap<String, String>();
		}

		try
		{
			SearchControls ctls = new SearchControls();
			ctls.setSearchScope(SearchControls.OBJECT_SCOPE);

			if (attributesList != null)
			{
				ctls.setReturningAttributes(attributesList.toArray(new String[attributesList.size()]));
			}

			if (logMsgBuilder == null)
			{
				if (getUserStore().isLoggable(Level.INFO))
				{
					getUserStore()
							.log(new JNDILogEvent("Get Object: cId: " + getId() + ", DN: " + strDN + ", A: " + strAttributes,
									Level.INFO));
				}
			}
			else if (logMsgBuilder.isLoggableTerse())
			{
				StringUtil.labelTerse(logMsgBuilder, "Get object", iLogIndent);
				StringUtil.toStringTerse(logMsgBuilder, "DN", strDN, iLogIndent + 1);
				StringUtil.toStringVerbose(logMsgBuilder, "Attributes", strAttributes, iLogIndent + 1);
				StringUtil.toStringVerbose(logMsgBuilder, "Connection", getId(), iLogIndent + 1);
			}

			// Only the first result is kept, and the enumeration is closed in the finally even
			// when next throws; a base-object search matches at most the entry itself.
			NamingEnumeration<SearchResult> answer = m_ldapContext.search(strDN, "(objectClass=*)",
					ctls);

			try
			{
				sr = answer.next();
			}
			finally
			{
				answer.close();
			}

			long duration = System.currentTimeMillis() - start_ts;
			if (null != get_audit)
			{
				get_audit.setLevel(FINEST).setOutcome(XDAS_OUT_SUCCESS);
			}
			m_userStoreReplica.addLdapGetObjectDuration(duration);
			if (isOperationDetailsEnabled())
			{
				// Hit Count is the number of attributes returned on the entry, not a number of
				// entries.
				if (null != sr.getAttributes())
				{
					get_response_details.put("Hit Count",
							sr.getAttributes().size() + "");
				}
				addOperationDetails("Get Object", getId(), get_request_details, get_response_details,
						duration, true);
			}
			setLastTimeUsed();
			return sr;
		}
		catch (Throwable e)
		{
			// Any throwable is counted under its simple class name before the shared
			// communication, timeout and generic conversion below.
			long duration = System.currentTimeMillis() - start_ts;
			m_userStoreReplica.addLdapFailedGetObjectDuration(e.getClass().getSimpleName(), duration);
			if (isOperationDetailsEnabled())
			{
				get_response_details.put("Exception", e.toString());
				addOperationDetails("Get Object", getId(), get_request_details, get_response_details,
						duration, false);
			}
			if (logMsgBuilder == null)
			{
				getUserStore().log(new JNDILogEvent("Exception while attempting to get a user store object.",
						Level.FINEST, new Object[] { e }));

				if (getUserStore().isLoggable(Level.WARNING))
				{
					getUserStore().log(new JNDILogEvent("Get Object Failure: cId: " + getId() + ", DN: " + strDN
							+ ", Ex: " + e.getClass().getSimpleName(), Level.WARNING));
				}
			}
			else if (logMsgBuilder.isLoggable(Level.WARNING))
			{
				StackUtil.logThrowable(logMsgBuilder, "Error while reading object", e, iLogIndent +1);
			}

			throwIfCommunication(e);
			if (e instanceof SocketTimeoutException)
			{
				throw new JNDIExceptionSocketTimeout(e, "Exception while attempting to get a user store object.");
			}
			throw new JNDIException(e, "Attempting to get a user store object.");
		}
		finally
		{
			if (null != get_audit)
			{
				getUserStore().audit(get_audit);
			}
		}
	}

	public void getObject(String strDN, Collection<? extends String> attributesList,
												WritableDataSource<String> records) throws JNDIException
	{
		getObject(strDN, attributesList, records, null, 0);

	}

	/**
	 * Reads the entry as getObject does and copies its attributes into records through
	 * convertResult. JNDIException passes through unchanged, and any other exception, such as one
	 * from records, is wrapped in a new JNDIException.
	 */
	public void getObject(String strDN, Collection<? extends String> attributesList,
												WritableDataSource<String> records, LogMessageBuilder logMsgBuilder, int iLogIndent) throws JNDIException
	{
		try
		{
			SearchResult sr = getObject(strDN, attributesList, logMsgBuilder, iLogIndent);
			convertResult(sr, records);
			setLastTimeUsed();
		}
		catch (JNDIException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new JNDIException(e);
		}

	}

	public void modifyAttribute(String strDN, String strAttribute, Object attrValue) throws JNDIException
	{
		modifyAttribute(strDN, strAttribute, attrValue, null, 0);
	}

	/**
	 * A null attrValue becomes a null value collection, which modifyAttributes turns into removal
	 * of the attribute; any other value replaces all current values with that single value.
	 */
	public void modifyAttribute(String strDN, String strAttribute, Object attrValue,
															LogMessageBuilder logMsgBuilder, int iLogIndent) throws JNDIException
	{
		Collection<Object> attrValues = null;
		if (null != attrValue)
		{
			attrValues = Collections.<Object> singletonList(attrValue);
		}
		modifyAttributes(strDN, Collections.singletonList(CollectionUtil.newEntry(strAttribute, attrValues)),
				logMsgBuilder, iLogIndent);
	}

	/**
	 * Copies the array into a list in order; a null array, like an array holding only empty
	 * strings, removes the attribute.
	 */
	public void modifyAttribute(String strDN, String strAttribute, String[] strValues,
															LogMessageBuilder logMsgBuilder, int iLogIndent) throws JNDIException
	{
		Collection<String> attrValues = null;
		if (null != strValues)
		{
			attrValues = new ArrayList<String>();
			for (String strValue : strValues)
			{
				attrValues.add(strValue);
			}

		}
		modifyAttributes(strDN, Collections.singletonList(CollectionUtil.newEntry(strAttribute, attrValues)),
				logMsgBuilder, iLogIndent);
	}

	/**
	 * Modifies without a caller log builder.
	 */
	public void modifyAttributes(String strDN,
															 java.util.Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> attributes)
			throws JNDIException
	{
		modifyAttributes(strDN, attributes, null, 0);

	}

	/**
	 * Applies one modification per map entry in a single modifyAttributes call on strDN. An entry
	 * with at least one usable value (non-null, and non-empty when a String) replaces the
	 * attribute's values; one with none removes it. For example {"mail": ["x@y"]} is a replace,
	 * {"mail": ["", null]} and {"mail": null} are removals, and a byte[] value counts as usable.
	 */
	public void modifyAttributes(String strDN,
															 java.util.Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> attributes,
															 LogMessageBuilder logMsgBuilder, int iLogIndent) throws JNDIException
	{
		long start_ts = System.currentTimeMillis();
		long conn_modify_duration;
		boolean conn_modify_success;
		String strAttributes = "";

		Map<String, String> conn_modify_request_details = null;
		Map<String, String> conn_modify_response_details = null;

		// The attribute-name summary is built only when operation details are enabled, so
		// otherwise the INFO line below shows an empty attribute list.
		if (isOperationDetailsEnabled())
		{
			Collection<String> etdAttrs = new ArrayList<String>(attributes.size());

			for (Map.Entry<? extends String, ? extends Collection<? extends Object>> entry : attributes)
			{
				etdAttrs.add(entry.getKey());
			}
			strAttributes = StringUtil.toSingleString(etdAttrs);

			conn_modify_request_details = new HashMap<String, String>();
			conn_modify_request_details.put("Ip",
					m_userStoreReplica.getHost());
			conn_modify_request_details.put("Port",
					m_userStoreReplica.getPort() + "");
			conn_modify_request_details.put("Type", m_iType + "");
			conn_modify_request_details.put("Object", strDN);
			if (!CollectionUtil.isEmpty(attributes))
			{
				conn_modify_request_details.put("Attributes", strAttributes);
			}
			conn_modify_response_details = new HashMap<String, String>();
		}

		// With a caller builder the lines are written without a level check here; the terse and
		// verbose StringUtil helpers receive the builder and the level choice goes with them.
		if (logMsgBuilder == null)
		{
			if (getUserStore().isLoggable(Level.INFO))
			{
				getUserStore()
						.log(new JNDILogEvent("Modify Object: cId: " + getId() + ", DN: " + strDN + ", A: " + strAttributes,
								Level.INFO));
			}
		}
		else
		{
			StringUtil.labelTerse(logMsgBuilder, "Modify object", iLogIndent);
			StringUtil.toStringTerse(logMsgBuilder, "DN", strDN, iLogIndent + 1);
			StringUtil.toStringTerse(logMsgBuilder, "Attributes", strAttributes, iLogIndent + 1);
			StringUtil.toStringVerbose(logMsgBuilder, "Connection", getId(), iLogIndent + 1);
		}

		// An empty attribute collection skips the directory call, the audit and every failure
		// path; only logging and the last-used update happen.
		if (!CollectionUtil.isEmpty(attributes))
		{
			JNDIAuditEvent modify_audit = null;
			if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_SEND_DATA_VIA_ASSOC, SEVERE))
			{
				modify_audit = new JNDIAuditEvent("ModifyObject", XdasTaxonomy.XDAS_AE_SEND_DATA_VIA_ASSOC, SEVERE)
						.setDescription("Modify object " + strDN + " in user store replica.")
						.setTargetData(getReplica().getServerUrl(), strDN).setTargetServiceName(getUserStore().getDirectoryName())
						.setTargetServiceComponent(getId()).setTargetAttrs(attributes).setOutcome(XDAS_OUT_FAILURE);
			}
			try
			{

				// The array has one slot per entry and i advances once per entry, so each entry
				// yields one ModificationItem in iteration order.
				ModificationItem[] mods = new ModificationItem[attributes.size()];
				int i = 0;
				for (Map.Entry<? extends String, ? extends Collection<? extends Object>> entry : attributes)
				{
					Attribute attr = new BasicAttribute(entry.getKey());
					boolean nonEmpty = false;
					// The operation starts as removal, becomes replacement when the value
					// collection is non-empty, and is forced back to removal below if no value
					// survives the filter.
					int mod_op = DirContext.REMOVE_ATTRIBUTE;
					if (!CollectionUtil.isEmpty(entry.getValue()))
					{
						mod_op = DirContext.REPLACE_ATTRIBUTE;
					}

					if (entry.getValue() != null)
					{
						for (Object obj : entry.getValue())
						{
							// Null values and empty strings are dropped; any non-String object is
							// added as it is.
							if (obj != null && (!(obj instanceof String) || !obj.toString().isEmpty()))
							{
								attr.add(obj);
								nonEmpty = true;
							}
						}
					}
					if (!nonEmpty)
					{
						// no usable values: remove the attribute instead of replacing it
						mod_op = DirContext.REMOVE_ATTRIBUTE;
					}
					mods[i++] = new ModificationItem(mod_op, attr);
				}

				// All items go to the server in one request for strDN.
				m_ldapContext.modifyAttributes(strDN, mods);
				conn_modify_duration = System.currentTimeMillis() - start_ts;
				conn_modify_success = true;
				if (null != modify_audit)
				{
					modify_audit.setLevel(FINEST).setOutcome(XDAS_OUT_SUCCESS);
				}
				m_userStoreReplica.addLdapModifyObjectDuration(conn_modify_duration);
				if (isOperationDetailsEnabled())
				{
					addOperationDetails("Modify Object", getId(), conn_modify_request_details,
							conn_modify_response_details, conn_modify_duration, conn_modify_success);
				}
			}
			catch (Throwable e)
			{
				conn_modify_duration = System.currentTimeMillis() - start_ts;
				conn_modify_success = false;

				m_userStoreReplica.addLdapFailedModifyObjectDuration(e.getClass().getSimpleName(),
						conn_modify_duration);

				if (isOperationDetailsEnabled())
				{
					conn_modify_response_details.put("Exception", e.toString());
					addOperationDetails("Modify Object", getId(), conn_modify_request_details,
							conn_modify_response_details, conn_modify_duration, conn_modify_success);
				}
				if (logMsgBuilder == null)
				{
					getUserStore().log(new JNDILogEvent("Exception while attempting to modify a user store object.",
							Level.FINEST, new Object[] { e }));

					if (getUserStore().isLoggable(Level.WARNING))
					{
						getUserStore().log(new JNDILogEvent("Modify Object Failure: cId: " + getId() + ", DN: " + strDN
								+ ", Ex: " + e.getClass().getSimpleName(), Level.WARNING));
					}
				}
				else if (logMsgBuilder.isLoggable(Level.WARNING))
				{
					StackUtil.logThrowable(logMsgBuilder, "Error while modifying an LDAP object", e, iLogIndent + 1);
				}

				throwIfCommunication(e);
				if (e instanceof SocketTimeoutException)
				{
					throw new JNDIExceptionSocketTimeout(e, "Exception while attempting to modify a user store object.");
				}

				throw new JNDIException(e, "Attempting to modify a user store object.");
			}
			finally
			{
				if (null != modify_audit)
				{
					getUserStore().audit(modify_audit);
				}
			}
		}
		// Runs after a successful modify and also when there was nothing to modify.
		setLastTimeUsed();

	}

	public void modifyAttribute(String strDN, String strAttribute, Collection<? extends String> attrValues)
			throws JNDIException
	{
		modifyAttribute(strDN, strAttribute, attrValues, null, 0);
	}

	/**
	 * Like the single-value variant but with a whole value collection; an empty or null collection
	 * removes the attribute.
	 */
	public void modifyAttribute(String strDN, String strAttribute, Collection<? extends String> attrValues,
															LogMessageBuilder logMsgBuilder, int iLogIndent) throws JNDIException
	{
		modifyAttributes(strDN, Collections.singletonList(CollectionUtil.newEntry(strAttribute, attrValues)),
				logMsgBuilder, iLogIndent);
	}

	/**
	 * Runs the request with a temporary LogMessageBuilder built from Level.FINER, Level.FINEST and
	 * the store's logger; try-with-resources closes it once the call returns or throws.
	 */
	public ExtendedResponse extendedOperation(ExtendedRequest extReq) throws JNDIException
	{
		LogMessageBuilder logMsgBuilder = new LogMessageBuilder(Level.FINER, Level.FINEST,getUserStore().getLogger());
		try(logMsgBuilder)
		{
			return extendedOperation(extReq,logMsgBuilder,0);
		}
	}

	/**
	 * Returns the server's ExtendedResponse. The request is sent only when the context is an
	 * InitialLdapContext; otherwise null is returned without contacting the server or recording
	 * any duration.
	 */
	public ExtendedResponse extendedOperation(ExtendedRequest extReq, LogMessageBuilder logMsgBuilder, int iLogIndent) throws JNDIException
	{
		StringUtil.messageTerse(logMsgBuilder, "Issue LDAP extended operation request", iLogIndent);
		ExtendedResponse ret = null;
		long start_ts = System.currentTimeMillis();
		Map<String, String> request_details = null;
		Map<String, String> response_details = null;
		if (isOperationDetailsEnabled())
		{
			request_details = new HashMap<String, String>();
			request_details.put("Ip", m_userStoreReplica.getHost());
			request_details.put("Port", m_userStoreReplica.getPort() + "");
			request_details.put("Type", m_iType + "");

			response_details = new HashMap<String, String>();
		}

		if (logMsgBuilder.isLoggableTerse())
		{
			StringUtil.toStringVerbose(logMsgBuilder, "Connection", getId(), iLogIndent+1);
			StringUtil.toStringTerse(logMsgBuilder, "Type", extReq.getClass().getSimpleName(), iLogIndent+1);
		}

		try
		{
			if ((m_ldapContext) instanceof InitialLdapContext)
			{
				ret = ((InitialLdapContext) (m_ldapContext)).extendedOperation(extReq);
				long duration = System.currentTimeMillis() - start_ts;
				m_userStoreReplica.addLdapExtOperationDuration(duration);
				if (isOperationDetailsEnabled())
				{
					addOperationDetails("Extended Operation", getId(), request_details, response_details,
							duration, true);
				}
				setLastTimeUsed();
			}

			return ret;
		}
		catch (Throwable e)
		{
			long duration = System.currentTimeMillis() - start_ts;
			m_userStoreReplica.addLdapFailedExtOperationDuration(e.getClass().getSimpleName(),
					duration);
			if (isOperationDetailsEnabled())
			{
				response_details.put("Exception", e.toString());
				addOperationDetails("Extended Operation", getId(), request_details, response_details,
						duration, false);
			}
			getUserStore().log(new JNDILogEvent("Exception while attempting extended ldap operation.", Level.FINEST,
					new Object[] { e }));

			// pushLevel(WARNING) applies while the failure is written to the caller's builder, and
			// the returned LevelState is closed when the try block ends.
			try (@SuppressWarnings("unused")
			LogMessageBuilder.LevelState me = logMsgBuilder.pushLevel(Level.WARNING))
			{
				StackUtil.logThrowable(logMsgBuilder, "Error while issuing LDAP extended request", e, iLogIndent +1);
			}


			if (getUserStore().isLoggable(Level.WARNING))
			{
				getUserStore().log(new JNDILogEvent("Extended Operation Failure: cId: " + getId(), Level.WARNING));
			}

			// "[LDAP: error code 2..." failures are not treated as communication errors
			if (e instanceof CommunicationException)
			{
				if (!(((CommunicationException) (e)).getMessage()).startsWith("[LDAP: error code 2"))
				{
					throw new JNDIExceptionCommunication(e, e.getLocalizedMessage());
				}
			}
			else if (e instanceof SocketTimeoutException)
			{
				throw new JNDIExceptionSocketTimeout(e, "Exception while attempting extended ldap operation.");
			}

		}
		return ret;
	}

	/**
	 * Fetches a password for strDN through the store's password-retrieval plugin, which receives
	 * this connection's InitialLdapContext. The missing-plugin and wrong-context checks throw
	 * inside the try, so they are counted as failed retrievals and surface as JNDIException like
	 * any other failure.
	 */
	public String passwordRetrieval(String strDN, String strPasswordType) throws JNDIException
	{
		long start_ts = System.currentTimeMillis();
		Map<String, String> request_details = null;
		Map<String, String> response_details = null;
		if (isOperationDetailsEnabled())
		{
			request_details = new HashMap<String, String>();
			request_details.put("Ip", m_userStoreReplica.getHost());
			request_details.put("Port", m_userStoreReplica.getPort() + "");
			request_details.put("Type", m_iType + "");
			request_details.put("Object", strDN);
			request_details.put("PasswordType", strPasswordType);
			response_details = new HashMap<String, String>();
		}
		try
		{
			if (getUserStore().isLoggable(Level.INFO))
			{
				getUserStore().log(new JNDILogEvent("Password Retrieval: cId: " + getId() + ", DN: " + strDN, Level.INFO));
			}

			IJNDIPasswordRetrievalPlugin plugin = getUserStore().getPasswordRetrievalPlugin();
			if (null == plugin)
			{
				throw new UnsupportedOperationException("Password retrieval Not Supported. Plugin Not Available.");
			}

			if (!((m_ldapContext) instanceof InitialLdapContext))
			{
				throw new InvalidParameterException("InitialLdapContext Not Available.");
			}

			String ret = plugin.getPassword((InitialLdapContext) (m_ldapContext), strDN, strPasswordType);
			long duration = System.currentTimeMillis() - start_ts;
			m_userStoreReplica.addLdapPasswordRetrievalOperationDuration(duration);
			if (isOperationDetailsEnabled())
			{
				addOperationDetails("Password Retrieval", getId(), request_details, response_details,
						duration, true);
			}
			setLastTimeUsed();
			return ret;
		}
		catch (Throwable e)
		{
			long duration = System.currentTimeMillis() - start_ts;

			m_userStoreReplica.addLdapFailedPasswordRetrievalOperationDuration(e.getClass().getSimpleName(),
					duration);
			if (isOperationDetailsEnabled())
			{
				response_details.put("Exception", e.toString());
				addOperationDetails("Password Retrieval", getId(), request_details,
						response_details, duration, false);
			}

			getUserStore()
					.log(new JNDILogEvent("Exception while attempting password retrieval operation.", Level.FINEST,
							new Object[] { e }));
			if (getUserStore().isLoggable(Level.WARNING))
			{
				getUserStore()
						.log(new JNDILogEvent("Password Retrieval Failure: cId: " + getId(), Level.WARNING));
			}

			if (e instanceof CommunicationException)
			{
				if (!(((CommunicationException) (e)).getMessage()).startsWith("[LDAP: error code 2"))
				{
					throw new JNDIExceptionCommunication(e, e.getLocalizedMessage());
				}
			}
			else if (e instanceof SocketTimeoutException)
			{
				throw new JNDIExceptionSocketTimeout(e, "Exception while attempting password retrieval operation.");
			}

			throw new JNDIException(e, "Attempting a password retrieval operation.");
		}
	}

	/**
	 * Loads the directory schema reachable from strDN and links it into a SchemaDescriptor.
	 * Problems found while reading or linking are collected in errorsList and carried in the
	 * result instead of failing the call.
	 */
	public SchemaDescriptor getSchema(String strDN) throws JNDIException
	{
		SchemaDescriptor ret = null;
		long start_ts = System.currentTimeMillis();
		Map<String, String> request_details = null;
		Map<String, String> response_details = null;
		if (isOperationDetailsEnabled())
		{
			request_details = new HashMap<String, String>();
			request_details.put("Ip", m_userStoreReplica.getHost());
			request_details.put("Port", m_userStoreReplica.getPort() + "");
			request_details.put("Type", m_iType + "");
			request_details.put("Object", strDN);
			response_details = new HashMap<String, String>();
		}
		try
		{
			if (getUserStore().isLoggable(Level.INFO))
			{
				getUserStore().log(new JNDILogEvent("Get Schema: cId: " + getId() + ", DN: " + strDN, Level.INFO));
			}

			DirContext schemaRoot = m_ldapContext.getSchema(strDN);

			SearchControls searchControls = new SearchControls();
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// Specify the search filter to match
			String filter = "(|(NUMERICOID=*)(objectclass=*))";

			String searchBase = "";
			// Searches the whole schema tree from its root with a filter that matches entries
			// having NUMERICOID or any objectclass.
			NamingEnumeration<?> answer = schemaRoot.search(searchBase, filter, searchControls);
			java.util.List<String> errorsList = new java.util.ArrayList<String>();
			SyntaxEntryList syntaxEntryList = new SyntaxEntryList();
			AttributeEntryList attributeEntryList = new AttributeEntryList();
			ClassEntryList classEntryList = new ClassEntryList();

			String searchResultName = null;
			while (answer.hasMore())
			{
				Object obj = (Object) answer.next();

				if (obj instanceof SearchResult)
				{
					SearchResult sr = (SearchResult) obj;
					searchResultName = sr.getName();
					// Entries are sorted by the prefix of their name; a name that matches none of
					// the three prefixes is skipped without an error.
					if (searchResultName.startsWith("ClassDefinition")) //$NON-NLS-1$
					{
						ClassEntry cEntry = new ClassEntry(sr);
						classEntryList.add(cEntry);
					}
					else if (searchResultName.startsWith("AttributeDefinition")) //$NON-NLS-1$
					{
						AttributeEntry aEntry = new AttributeEntry(sr);
						attributeEntryList.add(aEntry);
					}
					else if (searchResultName.startsWith("SyntaxDefinition")) //$NON-NLS-1$
					{
						SyntaxEntry sEntry = new SyntaxEntry(sr);
						syntaxEntryList.add(sEntry);
					}
				}
				else
				{
					// Only objects that are not SearchResult are reported in errorsList during the
					// read.
					errorsList.add("Non SearchResult object in NamingEnumeration: " + obj.getClass().getName());
				}
			}
			// When the syntax list has no entry for this OID, one is added with the value -1
			// before linking, so attributes that refer to that syntax find an entry.
			if (null == syntaxEntryList.getByOID("2.16.840.1.113719.1.1.5.1.0"))
			{
				syntaxEntryList.add(new SyntaxEntry("2.16.840.1.113719.1.1.5.1.0", -1));
			}

			// Attributes are linked against the syntaxes first, then classes against the linked
			// attributes; both steps append their problems to the same errorsList.
			AttributeDescriptorList attrDescriptorList = attributeEntryList.link(syntaxEntryList, errorsList);
			ClassDescriptorList classDescriptorList = classEntryList.link(attrDescriptorList, errorsList);
			ret = new SchemaDescriptor(classDescriptorList, attrDescriptorList, errorsList);

			long duration = System.currentTimeMillis() - start_ts;
			m_userStoreReplica.addLdapGetSchemaDuration(duration);
			if (isOperationDetailsEnabled())
			{
				response_details.put("Class Count",
						classDescriptorList.size() + "");
				response_details.put("Attribute Count",
						attrDescriptorList.size() + "");
				response_details.put("Error Count",
						errorsList.size() + "");
				addOperationDetails("Get Schema", getId(), request_details, response_details,
						duration, true);
			}
		}
		catch (Throwable e)
		{
			long duration = System.currentTimeMillis() - start_ts;

			m_userStoreReplica.addLdapFailedGetSchemaDuration(e.getClass().getSimpleName(), duration);
			if (isOperationDetailsEnabled())
			{
				response_details.put("Exception", e.toString());
				addOperationDetails("Get Schema", getId(), request_details, response_details,
						duration, false);
			}
			getUserStore().log(new JNDILogEvent("Exception while attempting to get schema.", Level.FINEST,
					new Object[] { e }));

			if (getUserStore().isLoggable(Level.WARNING))
			{
				getUserStore().log(new JNDILogEvent(
						"Get Schema Failure: cId: " + getId() + ", DN: " + strDN + ", Ex: " + e.getClass().getSimpleName(),
						Level.WARNING));
			}

			throwIfCommunication(e);
			if (e instanceof SocketTimeoutException)
			{
				throw new JNDIExceptionSocketTimeout(e, "Exception while attempting to get schema.");
			}

			throw new JNDIException(e, "Attempting to get a user store object.");
		}
		// Reached only on success, since the catch always throws; on failure the plain
		// JNDIException carries the same message text as object reads.
		setLastTimeUsed();
		return ret;
	}

	/**
	 * Lists the direct children of strDN with a one-level search, optionally limited to one object
	 * class, and returns one SimpleWritableDataSource per child, named by its absolute DN and
	 * filled through convertResult. A null strObjectClass matches every child.
	 */
	public Collection<? extends SimpleWritableDataSource> getChildren(String strDN,
																																		Collection<? extends String> attributesList, String strObjectClass) throws JNDIException
	{
		long start_ts = System.currentTimeMillis();

		Map<String, String> request_details = null;
		Map<String, String> response_details = null;

		try
		{
			Collection<SimpleWritableDataSource> ret = new LinkedList<SimpleWritableDataSource>();
			String strFilter = "(objectClass=*)";

			if (strObjectClass != null)
			{
				strFilter = "(objectClass=" + strObjectClass + ")";
			}

			SearchControls ctls = new SearchControls();
			ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			if (attributesList != null)
			{
				ctls.setReturningAttributes(attributesList.toArray(new String[attributesList.size()]));
			}

			if (isOperationDetailsEnabled())
			{
				request_details = new HashMap<String, String>();
				request_details.put("Ip", m_userStoreReplica.getHost());
				request_details.put("Port", m_userStoreReplica.getPort() + "");
				request_details.put("Type", m_iType + "");
				request_details.put("Parent", strDN + "");
				request_details.put("Filter", strFilter + "");
				String strAttributes = "";
				if (null == attributesList)
				{
					strAttributes = "All";
				}
				else if (attributesList.isEmpty())
				{
					strAttributes = "None";
				}
				else
				{
					strAttributes = StringUtil.toSingleString(attributesList);
				}
				request_details
						.put("Attributes", strAttributes + "");
				request_details.put("Scope", "One Level");

				response_details = new HashMap<String, String>();
			}

			if (getUserStore().isLoggable(Level.INFO))
			{
				getUserStore()
						.log(new JNDILogEvent(
								"Get Children: cId: " + getId() + ", DN: " + strDN + ", filter: " + strFilter, Level.INFO));
			}
			// Errors from the search call and from reading its results both land in the catch, and
			// the partly filled list is dropped.
			NamingEnumeration<SearchResult> answer = m_ldapContext.search(strDN, strFilter, ctls);
			// The last-used time is updated as soon as the search call returns, before the results
			// are read, so a failure while reading still leaves it updated.
			setLastTimeUsed();
			while (answer.hasMore())
			{
				SearchResult sr = answer.next();
				String szName = sr.getName();
				// relative names are made absolute against the parent DN
				if (sr.isRelative() && strDN.length() > 0)
				{
					// Example: child "cn=a" under "ou=users,o=example" becomes
					// "cn=a,ou=users,o=example"; an empty parent DN leaves the name as returned.
					StringBuilder strBuff = new StringBuilder(szName);
					strBuff.append(',').append(strDN);
					szName = strBuff.toString();
				}
				SimpleWritableDataSource buff = new SimpleWritableDataSource(szName);
				ret.add(buff);
				convertResult(sr, (WritableDataSource<String>) buff);
			}

			long duration = System.currentTimeMillis() - start_ts;
			// Counted as a search in the replica's statistics.
			m_userStoreReplica.addLdapSearchDuration(duration);
			if (isOperationDetailsEnabled())
			{
				addOperationDetails("Get Children", getId(), request_details, response_details, duration,
						true);
			}
			return ret;
		}
		catch (Throwable e)
		{
			long duration = System.currentTimeMillis() - start_ts;

			m_userStoreReplica.addLdapFailedSearchDuration(e.getClass().getSimpleName(), duration);
			if (isOperationDetailsEnabled())
			{
				response_details.put("Exception", e.toString());
				addOperationDetails("Get Children", getId(), request_details, response_details, duration,
						false);
			}
			getUserStore().log(new JNDILogEvent(
					"Exception while attempting to search for user store objects in getChildren().", Level.FINEST,
					new Object[] { e }));
			if (getUserStore().isLoggable(Level.WARNING))
			{
				getUserStore().log(new JNDILogEvent(
						"Get Children Failure: cId: " + getId() + ", Ex: " + e.getClass().getSimpleName(), Level.WARNING));
			}

			throwIfCommunication(e);
			if (e instanceof SocketTimeoutException)
			{
				throw new JNDIExceptionSocketTimeout(e,
						"Exception while attempting to search for user store objects in getChildren().");
			}

			throw new JNDIException(e, "Attempting to search for user store objects in getChildren().");
		}
	}

	/**
	 * Copies each attribute of sr into records under its attribute ID; multi-valued attributes are
	 * written with setValues and the others with setValue.
	 */
	private void convertResult(SearchResult sr, WritableDataSource<String> records)
			throws NamingException, Exception
	{
		Attributes attrs = sr.getAttributes();
		NamingEnumeration<?> ae = attrs.getAll();
		while (ae.hasMore())
		{
			Attribute attr = (Attribute) ae.next();
			int iSize = attr.size();
			// Zero values are stored as "", one value as a single value, and more as a list in
			// server order. A value returned as binary is stored Base64-encoded.
			if (iSize == 0)
			{
				records.setValue(attr.getID(), "");
			}
			else if (iSize == 1)
			{
				records.setValue(attr.getID(), toStringValue(attr.get()));
			}
			else
			{
				Collection<String> dsList = new ArrayList<String>(iSize);
				for (int i = 0; i < iSize; i++)
				{
					dsList.add(toStringValue(attr.get(i)));
				}
				records.setValues(attr.getID(), dsList);
			}
		}
	}

	/**
	 * Values must be String or byte[]. Byte arrays come back for attributes the context treats as
	 * binary, such as those added in setContextEnvironmentProperties, and any other type makes the
	 * cast throw ClassCastException.
	 */
	private static String toStringValue(Object value)
	{
		if (value instanceof byte[])
		{
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		return (String) value;
	}

	/**
	 * Searches without a caller log builder.
	 */
	public NamingEnumeration<SearchResult> doSearch(String strDN, SearchControls searchControls,
																									String strFilter, Control[] requestCtls, Control[][] responseCtlsWrapper)
			throws JNDIException
	{
		return doSearch(strDN,searchControls,strFilter,requestCtls,responseCtlsWrapper,null,0);
	}

	/**
	 * Runs an arbitrary search and returns the open enumeration; the caller must read and close
	 * it, because this method does neither. requestCtls apply only when responseCtlsWrapper is a
	 * one-element array, whose slot then receives the response controls, and the context must then
	 * be an LdapContext.
	 */
	public NamingEnumeration<SearchResult> doSearch(String strDN, SearchControls searchControls,
																									String strFilter, Control[] requestCtls, Control[][] responseCtlsWrapper,
																									LogMessageBuilder logMsgBuilder, int iLogIndent)
			throws JNDIException
	{
		JNDIAuditEvent search_audit = null;
		if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_RECEIVE_DATA_VIA_ASSOC, SEVERE))
		{
			search_audit = new JNDIAuditEvent("SearchObject", XdasTaxonomy.XDAS_AE_RECEIVE_DATA_VIA_ASSOC, SEVERE)
					.setDescription("Search for object in user store replica using filter " + strFilter + '.')
					.setTargetData(getReplica().getServerUrl(),null).setTargetServiceName(getUserStore().getDirectoryName())
					.setTargetServiceComponent(getId()).setOutcome(XDAS_OUT_FAILURE);
		}


		long start_ts = System.currentTimeMillis();
		Map<String, String> request_details = null;
		Map<String, String> response_details = null;
		try
		{
			String returningAttributes = "";
			// The scope text defaults to one level when searchControls is null; it feeds only the
			// logs, the audit and the operation details.
			String searchScope = SearchScope.ONE_LEVEL.toXml();
			if (null != searchControls)
			{
				// SearchScope.fromNumber maps the numeric SearchControls scope to its XML name.
				searchScope = SearchScope.fromNumber(searchControls.getSearchScope()).toXml();
				String[] returningAttributesArray = searchControls.getReturningAttributes();
				if (null == returningAttributesArray)
				{
					returningAttributes = "All";
				}
				else if (0 == returningAttributesArray.length)
				{
					returningAttributes = "None";
				}
				else
				{
					returningAttributes = StringUtil.toSingleString(returningAttributesArray);
				}
			}
			if (null != search_audit)
			{
				search_audit.setTargetAttrNames(returningAttributes);
			}

			if (isOperationDetailsEnabled())
			{
				request_details = new HashMap<String, String>();
				request_details.put("Ip",
						m_userStoreReplica.getHost());
				request_details.put("Port",
						m_userStoreReplica.getPort() + "");
				request_details.put("Type", m_iType + "");
				request_details.put("Base", strDN + "");
				request_details.put("Filter", strFilter + "");
				request_details.put("Scope", searchScope + "");
				request_details.put("Attributes",
						returningAttributes + "");
				response_details = new HashMap<String, String>();
			}

			// request controls are only used when there is a single slot to return the response controls in
			boolean bDoCtls = (null != requestCtls) && (null != responseCtlsWrapper)
					&& (1 == responseCtlsWrapper.length);
			// Controls set on the shared context apply to every request sent on it until the
			// finally below clears them.
			if (bDoCtls)
			{
				((LdapContext) m_ldapContext).setRequestControls(requestCtls);
			}

			if (logMsgBuilder == null)
			{
				if (getUserStore().isLoggable(Level.WARNING))
				{
					getUserStore().log(new JNDILogEvent(
							"Search: cId: " + getId() + ", DN: " + strDN + ", filter: " + strFilter + ", attrs:"
									+ returningAttributes + ", scope: " + searchScope,
									Level.INFO));
				}
			}
			else if (logMsgBuilder.isLoggableTerse())
			{
				StringUtil.labelTerse(logMsgBuilder, "Admin search", iLogIndent);
				StringUtil.toStringVerbose(logMsgBuilder, "Connection", getId(), iLogIndent+1);
				StringUtil.toStringVerbose(logMsgBuilder, "Filter", strFilter, iLogIndent+1);
				StringUtil.toStringVerbose(logMsgBuilder, "Base DN", strDN, iLogIndent + 1);
				StringUtil.toStringVerbose(logMsgBuilder, "Scope", searchScope, iLogIndent + 1);
				StringUtil.toStringVerbose(logMsgBuilder, "Attributes", returningAttributes, iLogIndent + 1);
			}
			NamingEnumeration<SearchResult> ret;
			// Response controls are taken right after the search call. The request controls are
			// then cleared, also when the search throws, so they do not apply to later operations
			// on this connection.
			try
			{
				ret = m_ldapContext.search(strDN, strFilter, searchControls);
				if (bDoCtls)
				{
					responseCtlsWrapper[0] = ((LdapContext) m_ldapContext).getResponseControls();
				}
			}
			finally
			{
				if (bDoCtls)
				{
					((LdapContext) m_ldapContext).setRequestControls(null);
				}
			}
			long duration = System.currentTimeMillis() - start_ts;

			m_userStoreReplica.addLdapSearchDuration(duration);
			if (isOperationDetailsEnabled())
			{
				addOperationDetails("Search", getId(), request_details, response_details, duration,
						true);
			}

			if (null != search_audit)
			{
				search_audit.setLevel(FINEST).setOutcome(XDAS_OUT_SUCCESS);
			}
			setLastTimeUsed();
			return ret;
		}
		catch (Throwable e)
		{
			long duration = System.currentTimeMillis() - start_ts;
			m_userStoreReplica.addLdapFailedSearchDuration(e.getClass().getSimpleName(), duration);
			if (isOperationDetailsEnabled())
			{
				response_details.put("Exception", e.toString());
				addOperationDetails("Search", getId(), request_details, response_details, duration,
						false);
			}

			if (logMsgBuilder == null)
			{
				getUserStore().log(new JNDILogEvent("Exception while attempting to search for a user store object.",
						Level.FINEST, new Object[] { e }));
				if (getUserStore().isLoggable(Level.WARNING))
				{
					getUserStore().log(
							new JNDILogEvent("Search Failure: cId: " + getId() + ", Ex: " + e.getClass().getSimpleName(),
									Level.WARNING));
				}
			}
			else if (logMsgBuilder.isLoggableTerse())
			{
				StackUtil.logThrowable(logMsgBuilder, "Error while executing LDAP search", e, iLogIndent+1);
			}

			throwIfCommunication(e);
			if (e instanceof SocketTimeoutException)
			{
				throw new JNDIExceptionSocketTimeout(e, "Exception while attempting to search for a user store object.");
			}

			throw new JNDIException(e, "Attempting to search for a user store object.");
		}
		finally
		{
			if (null != search_audit)
			{
				getUserStore().audit(search_audit);
			}
		}
	}

	/**
	 * Closes without a caller log builder.
	 */
	public void close()
	{
		close(null,0);
	}
	/**
	 * Closes the context and clears it, and a second call does nothing. Failures are logged,
	 * counted and audited but never thrown, and the context reference is kept when close throws.
	 */
	public void close(LogMessageBuilder logMsgBuilder, int iLogIndent)
	{
		if (m_ldapContext == null)
		{
			return;
		}

		long conn_close_start_ts = System.currentTimeMillis();
		long conn_close_duration;
		Map<String, String> conn_close_request_details = null;
		Map<String, String> conn_close_response_details = null;

		JNDIAuditEvent conn_close_audit = null;
		if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_TERMINATE_PEER_ASSOC, SEVERE))
		{
			conn_close_audit = new JNDIAuditEvent("TerminateConnection", XdasTaxonomy.XDAS_AE_TERMINATE_PEER_ASSOC, SEVERE)
					.setDescription("Close connection " + getId() + " to user store replica")
					.setTargetData(this.getReplica().getServerUrl(), m_strUserName)
					.setTargetServiceName(getUserStore().getDirectoryName())
					.setTargetServiceComponent(getId())
					.setOutcome(XDAS_OUT_FAILURE);
		}

		if (isOperationDetailsEnabled())
		{
			conn_close_request_details = new HashMap<String, String>();
			conn_close_request_details.put("Ip",
					m_userStoreReplica.getHost());
			conn_close_request_details.put("Port",
					m_userStoreReplica.getPort() + "");
			conn_close_request_details.put("Type", m_iType + "");
			conn_close_response_details = new HashMap<String, String>();
		}

		try
		{
			if (logMsgBuilder == null)
			{
				if (getUserStore().isLoggable(Level.INFO))
				{
					getUserStore().log(new JNDILogEvent("Close Conn: cId: " + getId(), Level.INFO));

				}
			}
			else if (logMsgBuilder.isLoggableTerse())
			{
				StringUtil.toStringTerse(logMsgBuilder, "Close connection", getId(), iLogIndent);
			}


			m_ldapContext.close();
			// Cleared only after close returns, which makes later calls stop at the null check.
			m_ldapContext = null;

			conn_close_duration = System.currentTimeMillis() - conn_close_start_ts;
			m_userStoreReplica.addLdapCloseConnDuration(conn_close_duration);
			if (isOperationDetailsEnabled())
			{
				addOperationDetails("Close", getId(), conn_close_request_details,
						conn_close_response_details, conn_close_duration, true);
			}
			if (null != conn_close_audit)
			{
				conn_close_audit.setLevel(FINEST).setOutcome(XDAS_OUT_SUCCESS);
			}
		}
		catch (Throwable e)
		{
			conn_close_duration = System.currentTimeMillis() - conn_close_start_ts;
			if (null != conn_close_audit)
			{
				conn_close_audit.setException(e);
			}
			m_userStoreReplica.addLdapFailedCloseConnDuration(e.getClass().getSimpleName(),
					conn_close_duration);
			if (isOperationDetailsEnabled())
			{
				conn_close_response_details.put("Exception", e.toString());
				addOperationDetails("Close", getId(), conn_close_request_details, conn_close_response_details,
						conn_close_duration, false);
			}
			if (logMsgBuilder == null)
			{
				getUserStore().log(new JNDILogEvent(
						"Exception while attempting to close a user store connection.", Level.FINEST, new Object[] { e }));
				if (getUserStore().isLoggable(Level.WARNING))
				{
					getUserStore().log(new JNDILogEvent(
							"Close Conn Failure: cId: " + getId() + ", Ex: " + e.getClass().getSimpleName(), Level.WARNING));
				}
			}
			else if (logMsgBuilder.isLoggable(Level.WARNING))
			{
				StackUtil.logThrowable(logMsgBuilder, "Error closing connection", e, iLogIndent + 1);
			}
		}
		finally
		{
			if (null != conn_close_audit)
			{
				getUserStore().audit(conn_close_audit);
			}
		}
	}

	/**
	 * JNDI LDAP environment property holding a space-separated list of attribute names whose
	 * values the provider returns as byte[].
	 */
	private static String BINARY_ATTR = "java.naming.ldap.attributes.binary"; //$NON-NLS-1$
	/**
	 * Attribute name always added to that list, together with the store's GUID attribute.
	 */
	private static String BINARY_ATTR_ROOT_CERT_VALUE = "nDSPKITrustedRootCertificate"; //$NON-NLS-1$

	/**
	 * Extends the binary-attribute list in ctx's environment with the store's own binary attribute
	 * names, if any, followed by its GUID attribute and BINARY_ATTR_ROOT_CERT_VALUE. A
	 * NamingException is logged and swallowed.
	 */
	private void setContextEnvironmentProperties(DirContext ctx,LogMessageBuilder logMsgBuilder, int iLogIndent)
	{
		try
		{

			String binaryAttributeValues = this.getUserStore().getGUIDAttributeName() + " " + BINARY_ATTR_ROOT_CERT_VALUE;

			String userLdapAttributesValue = this.getUserStore().getSpaceSeperatedBinaryLdapAttributeNames();

			if (! StringUtil.isDefined(userLdapAttributesValue))
			{
				userLdapAttributesValue = "";
			}else
			{
				userLdapAttributesValue = userLdapAttributesValue+" ";
			}
			// Example: user names "jpegPhoto" and GUID attribute "guid" give "jpegPhoto guid
			// nDSPKITrustedRootCertificate"; with no user names the string starts with the GUID
			// attribute.
			binaryAttributeValues = userLdapAttributesValue+binaryAttributeValues;

			boolean found = false;
			Hashtable<?, ?> env = ctx.getEnvironment();

			// The loop stops at the first match. The existing value is kept and the new names are
			// appended after a space, so names already listed can appear twice.
			for (Enumeration<?> enums = env.keys(); enums.hasMoreElements() && !found;)
			{
				String key = (String) enums.nextElement();
				String value = (String) env.get(key);
				if (key.equals(BINARY_ATTR))
				{
					String newBinaryAttributes = value + " " + binaryAttributeValues;
					ctx.addToEnvironment(BINARY_ATTR, newBinaryAttributes);
					found = true;
					if (logMsgBuilder == null)
					{
					getUserStore().log(new JNDILogEvent(
							"Augmented property of DirContext Environment: " + "Property Name: " + key + ", " + "Value: "
									+ newBinaryAttributes, Level.FINEST));
					}
					else if (logMsgBuilder.isLoggableVerbose())
					{
						StringUtil.labelVerbose(logMsgBuilder,	"Augmented property of LDAP connection environment", iLogIndent);
						StringUtil.toStringVerbose(logMsgBuilder, key, newBinaryAttributes, iLogIndent + 1);
					}
				}
			}
			// No existing entry: the property is set to the built list alone.
			if (!found)
			{
				ctx.addToEnvironment(BINARY_ATTR, binaryAttributeValues);
				if (logMsgBuilder == null)
				{
				getUserStore().log(new JNDILogEvent(
						"Added property to DirContext Environment: " + "Property Name: " + BINARY_ATTR + ", " + "Value: "
								+ binaryAttributeValues, Level.FINEST));
				}
				else
				{
					StringUtil.labelVerbose(logMsgBuilder,	"Added property to LDAP connection environment", iLogIndent);
					StringUtil.toStringVerbose(logMsgBuilder, BINARY_ATTR, binaryAttributeValues, iLogIndent + 1);
				}
			}
		}
		catch (NamingException e)
		{
			if (null == logMsgBuilder)
			{
			getUserStore()
					.log(new JNDILogEvent("Error setting JNDi Context environment variables.", Level.FINEST,
							new Object[] { e }));
			}
			else if (logMsgBuilder.isLoggableVerbose())
			{
				StackUtil.logThrowable(logMsgBuilder, "Error setting LDAP context environment variables", e, iLogIndent);
			}
		}

	}

	/**
	 * False when the store has no monitoring listener; otherwise the listener decides. Every
	 * operation checks this before creating its detail maps.
	 */
	public boolean isOperationDetailsEnabled()
	{
		IJNDIMonitoringListener listener = getUserStore().getMonitoringListener();
		if (null != listener)
		{
			return listener.isOperationDetailsEnabled();
		}
		return false;
	}

	/**
	 * Forwards only when a listener exists and still has details enabled, so a call carrying null
	 * maps is dropped when details are off.
	 */
	public void addOperationDetails(String strOperation, String strIdentifier,
																	Map<String, String> map_request_details, Map<String, String> map_response_details,
																	long duration, boolean success)
	{
		IJNDIMonitoringListener listener = getUserStore().getMonitoringListener();
		if (null != listener && listener.isOperationDetailsEnabled())
		{
			listener.addOperationDetails(strOperation, strIdentifier, map_request_details,
					map_response_details, duration, success);
		}
	}

	/**
	 * Writes one Connection element whose attributes give the id, the type, the check-out state,
	 * and the idle, invalidated and total ages in milliseconds; checkedOutAge appears only while
	 * checked out and InvalidatedAge only for an invalidated connection.
	 */
	@Override
	public void toXml(XMLStreamWriter writer) throws XMLStreamException
	{

		XMLUtil.startElementNS(writer, Namespace.NULL, "Connection");
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "id", getId());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "type", getType());
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "checkedOut", isCheckedOut());
		if (isCheckedOut())
		{
			XMLUtil.setAttributeNS(writer, Namespace.NULL, "checkedOutAge", getCheckedOutAge());
		}
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "IdleAge", getLastTimeUsedInterval());
		long iSinceIvalidated = getInvalidatedInterval();
		if (0 != iSinceIvalidated)
		{
			XMLUtil.setAttributeNS(writer, Namespace.NULL, "InvalidatedAge", iSinceIvalidated);
		}
		XMLUtil.setAttributeNS(writer, Namespace.NULL, "Age", getAge());
		XMLUtil.endElementNS(writer);
	}

	/**
	 * The replica's loggable name followed by the connection type in brackets, ending in "[user]"
	 * or "[admin]".
	 */
	@Override
	public String getLoggableName()
	{
		StringBuilder buff = new StringBuilder(32);
		buff.append(this.getReplica().getLoggableName()).append('[').append(this.getType().toXml()).append(']');
		return buff.toString();
	}

}
