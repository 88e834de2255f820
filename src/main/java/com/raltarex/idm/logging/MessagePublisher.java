/*
 * Sends audit event lines to one remote audit server over UDP, TCP or TLS, and writes events to a
 * file cache while the server can't be reached. getInstance builds one shared instance, which
 * opens the connection, creates the cache manager with itself as publisher, and starts a
 * background monitor. publishEvent writes each line through the shared writer or datagram socket
 * and clears the server-up flag when a write fails. Every two minutes the monitor reconnects if
 * that flag is false and, once it is true, asks the cache manager to publish cached events.
 */
package com.raltarex.idm.logging;

import com.raltarex.idm.logging.cache.CacheProperties;
import com.raltarex.idm.logging.cache.FileCacheManager;
import com.raltarex.idm.logging.cache.ICacheManager;
import com.raltarex.idm.logging.cache.IEventPublisher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessagePublisher implements IEventPublisher 
{
	private Socket m_socket = null;
	private DatagramSocket m_udpSocket = null;
	private InetAddress m_serverAddress = null;
	private DatagramPacket m_dataPacket = null;
	/**
	 * Volatile because the monitor thread replaces it on reconnect; null for UDP or when the
	 * TCP/TLS connect failed.
	 */
	private volatile PrintWriter m_out = null;
	private String m_protocol = "tcp";
	private SSLSocket m_sslSocket = null;
	/**
	 * Shared with the monitor thread: set true on a successful connect (or at once for UDP), false
	 * on a failed connect, send or health check; it decides both where publishEvent routes an
	 * event and whether the monitor reconnects.
	 */
	private volatile boolean m_isAuditServerup = false;
	private boolean m_isMonitorRunning = false;
	private String m_host = null;
	private int m_port;
	private String m_keyStorePath = null;
	private String m_keyStorePassword = null;

	private static MessagePublisher m_instance = null;
	private ICacheManager cacheManager = null;

	private String TOMCAT_BASE_FOLDER = System.getProperty("catalina.base");
	private String TOMCAT_CACHE_FOLDER = "cache";

	private String m_applicationName = null;

	/**
	 * Default cache directory is the cache subfolder of the catalina.base system property, used
	 * when getInstance gets no cacheDir.
	 */
	private String CACHE_LOG_DIR = TOMCAT_BASE_FOLDER + File.separator + TOMCAT_CACHE_FOLDER;
	private String CACHE_ROLLOVER_FILE_SIZE = "1024";
	
	private AuditServerHealthMonitor auditMonitor = new AuditServerHealthMonitor();

	private MessagePublisher()
	{		
	}

	private MessagePublisher(String strHostName, String strProtocol, int iPort, String keystoreFilePath, String keystorePassword, 
									String cacheDir, String cacheRolloverSize, String applicationName) throws Exception
	{
		m_protocol = strProtocol;
		m_applicationName = applicationName;
		// Overrides must happen before getCacheProperties reads these fields below.
		CACHE_LOG_DIR = (cacheDir != null) ? cacheDir : CACHE_LOG_DIR;
		CACHE_ROLLOVER_FILE_SIZE = (cacheRolloverSize != null) ? cacheRolloverSize : CACHE_ROLLOVER_FILE_SIZE;
		// A TCP or TLS host that can't be reached does not throw here, it only leaves the flag
		// false; keystore and context errors do throw and abort construction.
		createSocketConnection(strHostName, iPort, keystoreFilePath, keystorePassword);
		
		cacheManager = new FileCacheManager(getCacheProperties(), this, m_applicationName);
		// The first health check runs immediately, since the initial delay is zero.
		auditMonitor.doHealthCheck();
	}

	private java.util.Properties getCacheProperties()
	{
		java.util.Properties properties = new java.util.Properties();
		properties.setProperty(CacheProperties.LOG_DIR.getKey(), CACHE_LOG_DIR);
		properties.setProperty(CacheProperties.MAX_FILE_SIZE.getKey(), CACHE_ROLLOVER_FILE_SIZE);		
		return properties;
	}

	public static MessagePublisher getInstance(String strHostName, String strProtocol, int iPort,
			String keystoreFilePath, String keystorePassword, String cacheDir, String cacheRolloverSize, String applicationName)
					throws Exception 
	{
		// Later calls return the first instance and ignore all their arguments.
		if (m_instance == null) {
			m_instance = new MessagePublisher(strHostName, strProtocol, iPort, keystoreFilePath, keystorePassword,
				 cacheDir, cacheRolloverSize, applicationName);			
		}
		return m_instance;
	}
	
	private void createSocketConnection(String strHostName, int iPort, String keystoreFilePath, String keystorePassword) throws SocketException,
			UnknownHostException, IOException, KeyStoreException, NoSuchAlgorithmException,
			CertificateException, FileNotFoundException, UnrecoverableKeyException,
			NoSuchProviderException, KeyManagementException, Exception
	{
		m_host = strHostName;
		m_port = iPort;
		m_keyStorePath = keystoreFilePath;
		m_keyStorePassword = keystorePassword;
		// Compared case-insensitively; any other protocol opens nothing and leaves the flag as it
		// was.
		if (m_protocol.equalsIgnoreCase("udp")) {
			m_udpSocket = new DatagramSocket();
			m_serverAddress = InetAddress.getByName(strHostName);
			// Only the destination matters here; sendMessage replaces the one-byte buffer with
			// each line's bytes.
			m_dataPacket = new DatagramPacket(new byte[1], 0, 1, m_serverAddress, iPort);
			m_isAuditServerup = true;
		} else if (m_protocol.equalsIgnoreCase("tcp")) {
			createTCPConnection(strHostName, iPort);
		} else if (m_protocol.equalsIgnoreCase("ssl")) {
			createSSLConnection(strHostName, iPort, keystoreFilePath, keystorePassword);
		}
	}

	private void createTCPConnection(String strHostName, int iPort) throws IOException 
	{
		m_socket = new Socket();
		// Binding to null picks an ephemeral local port on any local address.
		m_socket.bind(null);
		try {
			// Connect timeout is 30*1000 = 30000 ms; any failure is caught and just logged.
			m_socket.connect(new InetSocketAddress(strHostName, iPort), 30*1000);
			// Autoflush makes every println flush, so each event is pushed at once.
			m_out = new PrintWriter(m_socket.getOutputStream(), true);
			m_isAuditServerup = true;
			getLogger().debug("Got Printwriter as well");
		} catch (Exception e) {
			m_isAuditServerup = false;
			getLogger().debug("Couldn't connect to " + strHostName + ":" + iPort + ". Possibly due to " + e.getMessage());
		}
	}

	private void createSSLConnection(String strHostName, int iPort, String keystoreFilePath, String keystorePassword)
			throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException,
			FileNotFoundException, UnrecoverableKeyException, NoSuchProviderException,
			KeyManagementException, Exception 
	{
		// The JKS keystore supplies the client key; the same password opens the store and its
		// keys.
		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream fileInputStream = null;

		// init keystore
		try {
			fileInputStream = new FileInputStream(keystoreFilePath);
			ks.load(fileInputStream, keystorePassword.toCharArray());
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
				fileInputStream = null;
			}
		}

		// init key manager
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, keystorePassword.toCharArray());

		// init trust manager
		TrustManager[] tms = {new CertificateTrustManager()};

		// init ssl context
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		// A null SecureRandom lets the context use its default source.
		context.init(kmf.getKeyManagers(), tms, null);

		// finally create socket
		SSLSocketFactory sf = context.getSocketFactory();
		m_sslSocket = (SSLSocket) sf.createSocket();
		m_sslSocket.bind(null);
		
		try {
			m_sslSocket.connect(new InetSocketAddress(strHostName, iPort), 30*1000);
			m_out = new PrintWriter(m_sslSocket.getOutputStream(), true);
			if (m_out != null) {
				m_isAuditServerup = true;
				getLogger().debug("Setup ssl connection succesfully");
			}
		} catch (Exception e) {
			m_isAuditServerup = false;
			getLogger().debug("Couldn't connect to " + strHostName + ":" + iPort);
		}
	}

	/**
	 * Closes the writer, plain socket and datagram socket and stops the monitor; the static
	 * instance is kept, so getInstance still returns this object.
	 */
	public void close() throws Exception {
		if (m_out != null) {
			m_out.close();
			m_out = null;
		}
		if (m_socket != null) {
			m_socket.close();
			m_socket = null;
		}
		if (m_udpSocket != null) {
			m_udpSocket.close();
			m_udpSocket = null;
		}
		if (auditMonitor != null) {
			auditMonitor.stopHealthCheck();
		}
	}

	/**
	 * Reads exactly four chars from iStartPos, shifting four bits per digit, and returns
	 * 0..0xFFFF, or -1 on the first non-hex char; e.g. "00e9" gives 0,0,14,9, so 0xE9 = 233. The
	 * caller must ensure four chars exist.
	 */
	private int getHexValue(char[] cArray, int iStartPos) {
		int iLoop, iHexVal = 0;
		char c;

		for (iLoop = 0; iLoop < 4; iLoop++) {
			c = cArray[iLoop + iStartPos];
			if (c >= '0' && c <= '9') {
				iHexVal <<= 4;
				iHexVal += c - '0';
			} else if (c >= 'a' && c <= 'f') {
				iHexVal <<= 4;
				iHexVal += c - 'a' + 10;
			} else if (c >= 'A' && c <= 'F') {
				iHexVal <<= 4;
				iHexVal += c - 'A' + 10;
			} else {
				return -1;
			}
		}
		return (iHexVal);
	}

	private String checkForUnicode(String strLine) {
		char[] cArray = strLine.toCharArray();
		int iPos = 0, iCharHex;
		char c;
		StringBuilder s = new StringBuilder(cArray.length);
		while (iPos < cArray.length) {
			c = cArray[iPos++];
			if (c != '\\') {
				s.append(c);
				continue;
			}
			if (iPos >= cArray.length) {
				s.append(c);
				break;
			}
			c = cArray[iPos++];
			// The length check keeps getHexValue inside the array; an invalid escape falls back to
			// copying both chars.
			if ((c != 'u' && c != 'U') || iPos + 4 > cArray.length
					|| (iCharHex = getHexValue(cArray, iPos)) == -1) {
				s.append('\\');
				s.append(c);
				continue;
			}
			s.append((char) iCharHex);
			iPos += 4;
		}
		return s.toString();
	}

	private void sendMessage(String strLine) throws Exception {
		// Empty or '#'-prefixed lines are skipped without error, so publishEvent still reports
		// success for them.
		if (strLine.length() == 0 || strLine.charAt(0) == '#') {
			return;
		}
		strLine = checkForUnicode(strLine);
		// Read once so the null check and the write use the same writer even if the monitor thread
		// reconnects meanwhile.
		PrintWriter out = m_out;
		if (out != null) {
			out.println(strLine);
			// PrintWriter swallows IOExceptions; checkError flushes and reports them, and the
			// thrown exception lets publishEvent cache a fresh event.
			if (out.checkError()) {
				m_isAuditServerup = false;
				throw new Exception("Audit server down");
			}
		} else {
			// no writer: goes as UDP only.
			m_dataPacket.setData(strLine.getBytes("UTF-8"));
			m_udpSocket.send(m_dataPacket);
		}
	}

	public boolean isAuditServerUp() {
		return this.m_isAuditServerup;
	}

	/**
	 * Each close is tried separately so one failure doesn't skip the rest; the fields are left set
	 * and overwritten by the next createSocketConnection.
	 */
	private void closeSockets() {
		try {
			if (m_socket != null) {
				m_socket.close();
			}
		} catch (IOException e) {
			getLogger().debug("Socket close failed: " + e.getMessage());
		}
		try {
			if (m_sslSocket != null) {
				m_sslSocket.close();
			}
		} catch (IOException e) {
			getLogger().debug("Socket close failed: " + e.getMessage());
		}
		if (m_udpSocket != null) {
			m_udpSocket.close();
		}
	}

	/**
	 * Returns false only when a send was tried and failed; events that are cached or dropped
	 * without a send still return true.
	 */
	public boolean publishEvent(String event, boolean cachedEvent)
	{
		boolean status = true;
		// Both branches reduce to isAuditServerUp(), so any event is sent whenever the flag is up.
		if (((cachedEvent == false) && isAuditServerUp()) ||
						(cachedEvent && isAuditServerUp())) {
			try {
				sendMessage(event);
			} catch (Exception e) {
				status = false;				
				getLogger().debug("Send event to audit server failed possibly due to " + e.getMessage());
				// Only fresh events are written to the cache; a failed cached event is not written
				// again.
				if (cachedEvent == false) {
					cacheManager.write(event);
				}
			}
		} else {
			// This branch runs only with the server down, so the second test is true and every
			// fresh event is cached; a cached event is only logged.
			if ((cachedEvent == false) && ((cacheManager.isCacheEmpty() == false)
							|| (isAuditServerUp() == false))) {
				cacheManager.write(event);
			} else {
				getLogger().debug("Event not sent..");
			}
		}
		return status;
	}

	/**
	 * Runs on its own thread, sharing the outer flag, sockets and cache manager with publishEvent.
	 */
	private class AuditServerHealthMonitor
	{		
		private int SCHEDULE_INTERVAL = 2;
		ScheduledThreadPoolExecutor executor = null;

		private Runnable getHealthCheckTask()
		{
			return new Runnable()
			{
				@Override
				public void run()
				{
					try {
						if (!m_isAuditServerup) {
							// Old sockets are closed before new ones replace the fields.
							closeSockets();
							createSocketConnection(m_host, m_port, m_keyStorePath, m_keyStorePassword);
						}
						if (m_isAuditServerup) {
							// Cached events are published only while the flag is up, including
							// right after a successful reconnect.
							cacheManager.publishCachedEvents();							
						}
					} catch (Exception e) {
						// Any failure marks the server down so the next run, two minutes later,
						// tries to reconnect.
						m_isAuditServerup = false;
						if (getLogger().isDebugEnabled()) {
							getLogger().debug("Audit server is not up..");
						}
					}
				}
			};
		}

		private void doHealthCheck()
		{
			if (getLogger().isDebugEnabled()) {
				getLogger().debug("Audit server may be down..Start health check...");
			}
			// The running flag prevents a second executor; one thread runs the task at fixed rate
			// every SCHEDULE_INTERVAL = 2 minutes.
			if (!m_isMonitorRunning) {
				executor = new ScheduledThreadPoolExecutor(1);
				executor.scheduleAtFixedRate(getHealthCheckTask(), 0, SCHEDULE_INTERVAL, TimeUnit.MINUTES);
				executor.setRemoveOnCancelPolicy(true);
				m_isMonitorRunning = true;
			}
		}
		private void stopHealthCheck()
		{
			m_isMonitorRunning = false;
			if (executor != null) {
				// shutdown lets a running check finish but stops further periodic runs.
				executor.shutdown();
				executor = null;
			}
		}
	}
	
	public String getApplicationName() {
		return m_applicationName;
	}
	
	public void setApplicationName(String applicationName) {
		m_applicationName = applicationName;
	}

	private static Logger getLogger()
	{
		// Looked up on each call by class name, so it works from static and inner-class code
		// alike.
		return LogManager.getLogger(MessagePublisher.class.getName());		
	}
}
