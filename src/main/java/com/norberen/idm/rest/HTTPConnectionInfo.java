/*
 * Holds the connection settings (URL, proxy, TLS stores and timeouts) and builds a single pooled
 * Apache HttpClient from them. All fields should be set, and m_url must not be null, before
 * makeHttpClient runs. After that, the authentication classes execute their requests through
 * m_httpClient. makeHttpClient returns early once a client exists, and closeHttpClient shuts down
 * the client's connection manager. Each authentication implementation stores itself in m_authImpl.
 */
package com.norberen.idm.rest;

import com.norberen.idm.rest.util.StatusException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashSet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HTTPConnectionInfo 
{
	public URL m_url;
	RESTAuthentication m_authImpl;
	String m_proxyHost;
	int m_proxyPort;
	String m_proxyUser;
	String m_proxyPasswd;
	/**
	 * The constructor never sets this timeout, so it stays 0. For the request settings below, 0
	 * means wait indefinitely.
	 */
	int m_connectionTimeOut;
	public String m_trustStore;
	public String m_keyStore;
	public String m_keyStorePass;
    boolean m_handleCookies;
    /**
     * A set of HTTP status codes, which is empty after construction.
     */
    HashSet<Integer> m_httpRetryCodes;

    boolean m_processEmptyDocuments;
    int m_readResponseTimeout;
    
    
    
    boolean m_useReadResponseTimeout;
    
    public HttpClient m_httpClient;
    public HTTPConnectionInfo()
    {
    	m_readResponseTimeout = 0;
    	m_url = null;
    	m_authImpl = null;
    	m_proxyHost = null;
    	m_proxyUser = null;
    	m_proxyPasswd = null;
    	m_trustStore = null;
    	m_keyStore = null;
    	m_keyStorePass = null;
    	m_handleCookies = false;
    	m_httpRetryCodes = new HashSet<Integer>();
    	
    	m_processEmptyDocuments = true;
    	m_useReadResponseTimeout = false;
    		m_httpClient = null;

    }
    public void closeHttpClient()
    {
    	if (m_httpClient != null)
    	{
    		// m_httpClient is not cleared, so a later makeHttpClient call returns without building
    		// a new client.
    		m_httpClient.getConnectionManager().shutdown();
    	}
    }    
    public void makeHttpClient() throws StatusException
    {
    	
    	if (m_httpClient != null)
    		return;
    	
    	try 
		{    		
    		HttpClientBuilder httpBuilder = HttpClientBuilder.create();
    		
        	CredentialsProvider credsProvider = new BasicCredentialsProvider();
    		// With a user, password, host and a positive port, only the credentials are registered
    		// here; the proxy itself is set further down. With a host and port but no credentials,
    		// the proxy is set right away.
    		if( m_proxyUser != null && m_proxyPasswd != null && m_proxyHost != null && m_proxyPort > 0)
    			credsProvider.setCredentials(new AuthScope(m_proxyHost, m_proxyPort), new UsernamePasswordCredentials(m_proxyUser, m_proxyPasswd));
    		else if(m_proxyHost != null && m_proxyPort > 0)
    		{
    			HttpHost proxy = new HttpHost(m_proxyHost, m_proxyPort);
    			httpBuilder.setProxy(proxy);
    		}
    		PoolingHttpClientConnectionManager connManager = null;
    		// Only https URLs get a TLS socket factory; http URLs use the default pooling manager
    		// created below.
    		if (m_url.getProtocol().equals("https")) 
    		{
		        // Store resolution works as follows. With neither store, the call fails. A
		        // keystore without a password fails if a truststore was also given; otherwise it
		        // becomes the truststore and no client key is used. A keystore with a password and
		        // no truststore serves as both, so "a.jks" with a password gives trust and keys
		        // from "a.jks".
		        if ((m_trustStore == null) && (m_keyStore == null)) 
		        	throw new StatusException(2, 1, "Exception", "TrustStore or KeyStore must be provided to use an HTTPS URL.");

		        if ((m_keyStore != null) && (m_keyStorePass == null)) 
		        {
		        	if (m_trustStore != null)
		        	{
		        		throw new StatusException(2, 1, "Exception", "Keystore was provided without a password and can't be used.");
		        	}
		        	else 
		        	{
		        		m_trustStore = m_keyStore;
		        		m_keyStore = null;
		        	}
		        }
		        if (m_trustStore == null){
		        	m_trustStore = m_keyStore;  
		        }
	    		SSLContextBuilder sslbuilder = new SSLContextBuilder();
				KeyStore trustedStore = KeyStore.getInstance(KeyStore.getDefaultType());
			  	try (FileInputStream trustIn = new FileInputStream(m_trustStore))
			  	{
			  		// Because the password is null, the store is read without its integrity check.
			  		trustedStore.load(trustIn, null);
			  	}
			    sslbuilder.loadTrustMaterial(trustedStore,null);
			    sslbuilder.useTLS();
			    
			    // The "SunJSSE" provider must be present; otherwise a NoSuchProviderException is
			    // raised and wrapped below.
			    TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
			    tmf.init(trustedStore);
				
				KeyManagerFactory kmf = null;
				
				if(m_keyStore != null)
				{
					KeyStore keysStore = KeyStore.getInstance(KeyStore.getDefaultType());
				    try (FileInputStream keyIn = new FileInputStream(m_keyStore))
				    {
						keysStore.load(keyIn, null);
					} 
				    catch (IOException ex) 
					{
						// An I/O failure while loading the keystore is reported with codes 1 and
						// 0, not the 2 and 2 used for the other failures.
						throw new StatusException(1, 0, "IOException", ex.getMessage());
					}
				    // The same password unlocks both the keystore and the private keys in it.
				    sslbuilder.loadKeyMaterial(keysStore, m_keyStorePass.toCharArray());
	        		kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");    
	        		kmf.init(keysStore, m_keyStorePass.toCharArray());
				}		
			    
			    SSLContext sslcontext = sslbuilder.build();
			    
			    // Reinitialises the built context with managers from the factories, which were
			    // created from the same stores. When no keystore is used, no client key managers
			    // are given.
			    sslcontext.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			    
	        	SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslcontext);
	        	
	        	// Maps each URL scheme to a socket factory, so that https connections use the TLS
	        	// factory and http stays plain.
	        	Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
	        	        .register("https", sslsf)
	        	        .register("http", new PlainConnectionSocketFactory())
	        	        .build();
	    		
	    		connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
    		}
    		
    		// One timeout value, in milliseconds, limits waiting for a pooled connection,
    		// connecting and reading. With the default of 0, all three wait indefinitely.
    		RequestConfig reqConfig = RequestConfig.custom().setConnectionRequestTimeout(m_connectionTimeOut).setConnectTimeout(m_connectionTimeOut).setSocketTimeout(m_connectionTimeOut).build();
    		
    		httpBuilder.setDefaultRequestConfig(reqConfig);
    		
    		if(connManager == null)
    			connManager = new PoolingHttpClientConnectionManager();
    		
    		// The pool allows at most 20 connections in total across all routes.
    		connManager.setMaxTotal(20);
    		
    		httpBuilder.setConnectionManager(connManager);
    		
    		// The proxy credentials take effect only through this branch. Without proxy
    		// credentials, the manager is marked shared, so closing the client alone leaves it
    		// open, which is why closeHttpClient shuts the manager down directly.
    		if( m_proxyUser != null && m_proxyPasswd != null && m_proxyHost != null && m_proxyPort > 0)
    		{
    			httpBuilder.setProxy(new HttpHost(m_proxyHost, m_proxyPort));
    			httpBuilder.setDefaultCredentialsProvider(credsProvider);
    			httpBuilder.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
    		}
    		else
    			httpBuilder.setConnectionManagerShared(true);
    		
        	m_httpClient = httpBuilder.build();
        	
		} 
		catch (KeyStoreException e) 
		{
			// Each checked failure is wrapped in a StatusException with codes 2 and 2, named after
			// its exception class.
			throw new StatusException(2, 2, "KeyStoreException", e.getMessage(), e);
		}
		catch (NoSuchAlgorithmException e) 
		{
			throw new StatusException(2, 2, "NoSuchAlgorithmException", e.getMessage(), e);
		} 
		catch (CertificateException e) 
		{
			throw new StatusException(2, 2, "CertificateException", e.getMessage(), e);
		} 
		catch (UnrecoverableKeyException e) 
		{
			throw new StatusException(2, 2, "UnrecoverableKeyException", e.getMessage(), e);
		} 
		catch (KeyManagementException e) 
		{
			throw new StatusException(2, 2, "KeyManagementException", e.getMessage(), e);
		} 
		catch (FileNotFoundException e) 
		{
			throw new StatusException(2, 2, "FileNotFoundException", e.getMessage(), e);
		} 
		catch (IOException e) 
		{
			throw new StatusException(2, 2, "IOException", e.getMessage(), e);
		} 
		catch (NoSuchProviderException e) 
		{
			throw new StatusException(2, 2, "NoSuchProviderException", e.getMessage(), e);
		}

    	
    }
}
