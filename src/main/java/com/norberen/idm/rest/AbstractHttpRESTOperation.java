/*
 * Base class for HTTP REST operations: it holds a target URI, a set of request headers, the shared
 * connection info and the last response. The init method must run before the header and
 * placeholder methods, because it creates the header map and stores the URI they rely on. It
 * parses a header string into the header map and collects every "<...>" placeholder found in the
 * URI. Callers then substitute placeholders with replaceHolder. Subclasses send the request and
 * fill m_response, which the response getters read.
 */
package com.norberen.idm.rest;

import com.norberen.idm.rest.util.HttpRESTOperation;
import com.norberen.idm.rest.util.StatusException;
import com.novell.nds.dirxml.engine.EngineTrace;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

abstract class AbstractHttpRESTOperation implements HttpRESTOperation 
{
    String m_uriString;
    String m_orgUriString;
    HttpRequestBase m_httpRequest;
	EngineTrace m_trace;
	Properties m_headerRequests;
	HTTPConnectionInfo m_connInfo;
	String m_httpMethod;
	private boolean m_savedOrig;
	private ArrayList<String> m_placeHolders;
	
	public ArrayList<String> getplaceHolders()
	{
		return m_placeHolders;
	}
	
	HTTPResponse m_response;
		
	AbstractHttpRESTOperation() 
    { 
		m_httpRequest = null;
		m_trace = null;
		m_headerRequests = null;
		m_connInfo = null;
		m_httpMethod = null;
		m_savedOrig = false;
		m_placeHolders = null;
		m_response = null;
	}
	
	
	/**
	 * Maps an integer code to a request object: 0 is GET, 1 is POST, 2 is PATCH, 3 is PUT and 4 is
	 * DELETE; any other value returns null.
	 */
	public static HttpRequestBase createHTTPHandler(int method)
    {		
		switch(method)
		{
		case 0:
			return new HttpGet();
		case 1:
			return new HttpPost();
		case 2:
			return new HttpPatch();
		case 3:
			return new HttpPut();
		case 4:
			return new HttpDelete();
		default:
			return null;
		}	
    }
	
	public void setConnectionInfo(HTTPConnectionInfo connInfo) throws StatusException
	{
		m_connInfo = connInfo;
	};
	
	public Properties init(String uriExt, String headerString, EngineTrace trace)
	{		
		m_uriString = uriExt;
		m_trace = trace;
		m_headerRequests = new Properties();
		if(headerString != null)
		{
			// Headers are separated by spaces and each is split on ';', so
			// "Accept;application/json X-Id;7" gives two entries. A token such as "Bad" or "a;b;c"
			// is skipped, and a value cannot contain a space.
			StringTokenizer headersReqs = new StringTokenizer(headerString, " ");
			while (headersReqs.hasMoreTokens()) 
			{
				String headers = headersReqs.nextToken();
				StringTokenizer request = new StringTokenizer(headers, ";");
				if(request.countTokens() == 2)
				{
					m_headerRequests.put(request.nextToken(), request.nextToken());
				}
			}
		}

		m_placeHolders = new ArrayList<String>();
		// Each placeholder runs from a '<' to the next '>', so "/users/<id>/groups/<gid>" yields
		// "<id>" and "<gid>". A '<' with no later '>' ends the scan.
		int lastIndex = 0;
		int retIndexGt = m_uriString.indexOf('<', lastIndex);

		while (retIndexGt != -1) 
		{
		    lastIndex = retIndexGt;
		    int retIndexLt = m_uriString.indexOf('>', lastIndex);		    
		    if (retIndexLt == -1)
		        break;
		    m_placeHolders.add(m_uriString.substring(retIndexGt, retIndexLt+1));
		    lastIndex = retIndexLt;
		    retIndexGt = m_uriString.indexOf('<', lastIndex);		   
		}
		
		return m_headerRequests;
	}
	
	public void addOrEditHeader(String headerName, String headerValue) 
	{
		// The key is matched without regard to case, and any existing spelling is removed first.
		// Replacing "content-type" with "Content-Type" therefore leaves a single entry under the
		// new spelling.
		boolean flag = false;
		String found = "";

		Enumeration<?> enums = m_headerRequests.propertyNames();
		while (enums.hasMoreElements()) 
		{
			String key = (String) enums.nextElement();
			if (key.equalsIgnoreCase(headerName)) 
			{
				flag = true;
				found = key;
				break;
			}
		}
		
		if (flag == true) 
		{
			m_headerRequests.remove(found);
		}

		m_headerRequests.put(headerName, headerValue);
	}
	
	/**
	 * Unlike addOrEditHeader, this lookup is case-sensitive.
	 */
	public String getHeaderValue(String header) {
		return m_headerRequests.getProperty(header);
	}

	/**
	 * Holds the status, the body and a message; the status is 0 and the rest are null until a
	 * subclass's send fills them in.
	 */
	class HTTPResponse 
	{
		HTTPResponse()
		{
			m_status = 0;
			m_response = null;
			m_message = null;
		}
		int m_status;
		String m_response;
		String m_message;
	}
	
	public HTTPResponse getResponse()
	{
		return m_response;
	}
	
	/**
	 * If no request has been sent yet, m_response is null and this call throws
	 * NullPointerException.
	 */
	public int getResponseCode()
	{
		return m_response.m_status;
	}
	public String getResponseString()
	{
		return m_response.m_response;
	}
	
	public void replaceHolder(String holder, String value)
	{
		// Only the first call copies the URI into m_orgUriString, so the unsubstituted form stays
		// available. Later calls keep replacing within the already-modified string, and
		// String.replace substitutes every occurrence.
		if(!isSavedOrig())
		{
			m_orgUriString = new String(m_uriString);
			setSavedOrig(true);
		}
		m_uriString = m_uriString.replace(holder, value);
	}

	public boolean isSavedOrig() {
		return m_savedOrig;
	}

	public void setSavedOrig(boolean savedOrig) {
		this.m_savedOrig = savedOrig;
	}



}
