/*
 * Opens vnd.nds.haha URLs, found by the JDK through the registered handler package prefix, as a
 * new unconnected HahaURLConnection.
 */
package com.novell.nds.dirxml.engine.url.vnd.nds.haha;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler
    extends URLStreamHandler
{
    public Handler()
    {
    }

    public URLConnection openConnection(URL u)
        throws IOException
    {
        return new HahaURLConnection(u);
    }
}
