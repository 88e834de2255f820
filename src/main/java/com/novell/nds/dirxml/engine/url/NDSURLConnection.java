package com.novell.nds.dirxml.engine.url;

import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.util.XdsDN;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;

import novell.jclient.JCContext;

/**
 * This organizes services common to other NDS URL classes
 * in this package.
 */
public abstract class NDSURLConnection
	extends URLConnection
{
	// System property listing the packages searched for URL protocol
	// handlers, and the package holding the handlers of this program.
	static final String handlerProperty = "java.protocol.handler.pkgs";
	static final String handlerPackage = "com.novell.nds.dirxml.engine.url";

	static Hashtable contextTable = new Hashtable();
	/**
	 * Set the context to use as the base context for all URL connections
	 * performed by this thread.  Passing null removes the thread's base
	 * context.  If an existing base context was set, it is returned so it
	 * can be restored.
	 */
	public static JCContext setThreadBaseContext(JCContext context)
	{
		if (null == context)
		{
			return (JCContext) contextTable.remove(Thread.currentThread());
		}
		else
		{
			return (JCContext) contextTable.put(Thread.currentThread(), context);
		}
	}

	/**
	 * Get the current base JCContext.
	 */
	public static JCContext getThreadBaseContext()
	{
		return (JCContext) contextTable.get(Thread.currentThread());
	}

	public NDSURLConnection(URL url)
	{
		super(url);
	}

	public static void enableURLHandlers()
	{
		String h = System.getProperty(handlerProperty);
		if ((h == null) || (h.length() == 0))
		{
			h = new String(handlerPackage);
		}
		else
		{
			boolean isalreadythere = false;
			StringTokenizer st = new StringTokenizer(h, "|");
			for (;st.hasMoreTokens() && (!isalreadythere);)
			{
				if (st.nextToken().equals(handlerPackage))
				{
					isalreadythere = true;
				}
			}
			if (!isalreadythere)
			{
				h = h + '|' + handlerPackage;
			}
			else
			{
				return;
			}
		}
		System.getProperties().put(handlerProperty, h);
	}

	/**
	 * Get the API DN from the URL.  DN is encoded as the
	 * path element in the URLs.
	 */
	public static String getDNFromURL(URL u)
		throws MalformedURLException
	{
		String dnString;
		dnString = u.getFile();

		// Service identifier is always set to the protocol name
		if (u.getProtocol().equals("vnd.nds.stream") ||
			u.getProtocol().equals("vnd.nds.xds"))
		{
			String hostTree = u.getHost();
			if ((hostTree != null) && (hostTree.length() != 0))
			{
				dnString = "/" + hostTree + dnString;
			}
			else
			{
				if (dnString.charAt(0) == '/')
				{
					dnString = dnString.substring(1);
				}
			}
		}
		else
		{
			// Invalid type of URL to parse
			throw new MalformedURLException();
		}

		// extract DN from path in URL.
		XdsDN xdsDN = XdsDN.parseNDSURLForm(dnString);
		return xdsDN.getDN("00.\\+=*'".toCharArray());
	}

	/**
	 * Get object ID from the URL.
	 *
	 * @return entry ID of NDS object which the URL refers to,
	 *         -1 on failure.
	 */
	public static long getEntryIDFromURL(URL u)
	{
		JCContext context = null;
		try
		{
			long objectID = -1;
			if (u.getProtocol().equals("vnd.nds.stream") ||
				u.getProtocol().equals("vnd.nds.xds"))
			{
				String dn = getDNFromURL(u);
				// Resolve the DN with a local context.
				context = MiscDS.createLocalContext();
				context.setBaseDN(null, "00.\\+=*'");

				context.nameToID(1, dn);
				objectID = context.getEntryID();
			}
			return objectID;
		}
		catch (Exception jce)
		{
			return -1;
		}
		finally
		{
			if (context != null)
			{
				context.free();
			}
		}
	}
}
