/*
 * Maps vnd.nds.xds URLs, resolved by the JDK from the registered handler package prefix, to a new
 * XDSURLConnection on each openConnection call.
 */
package com.novell.nds.dirxml.engine.url.vnd.nds.xds;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URL stream handler for the vnd.nds.xds protocol.
 */
public class Handler
    extends URLStreamHandler
{
    public Handler()
    {
    }

    public URLConnection openConnection(URL u)
        throws IOException
    {
        return new XDSURLConnection(u);
    }
}
