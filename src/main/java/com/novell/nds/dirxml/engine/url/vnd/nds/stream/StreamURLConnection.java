/*
 * Opens a read stream on a directory attribute named by a URL, with the URL giving the entry DN
 * and its fragment giving the attribute. connect() does the work once: it picks the attribute,
 * sets the content type and builds the stream. getInputStream() calls connect() first, so callers
 * need not connect themselves. With an empty fragment, the entry's base class decides the
 * attribute. For the resource data attribute, the content type is read from a companion attribute.
 * Any failure frees the context and is rethrown as an IOException naming the URL.
 */
package com.novell.nds.dirxml.engine.url.vnd.nds.stream;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.nds.io.NDSStreamAttributeInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import novell.jclient.JCCIstringValue;
import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCException;
import novell.jclient.JCReadFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

public class StreamURLConnection
    extends NDSURLConnection
{
    /**
     * Stays null until connect() succeeds.
     */
    private NDSStreamAttributeInputStream inputStream = null;
    private static final String DEFAULT_ATTRIBUTE = "XmlData";
    private static final String RESOURCE_CLASS = "DirXML-Resource";
    private static final String RESOURCE_ATTRIBUTE = "DirXML-Data";
    private static final String CONTENT_TYPE_ATTRIBUTE =
        "DirXML-ContentType";
    /**
     * Replaced only by a non-empty content-type value read for the resource data attribute.
     */
    private String contentType = "application/octet-stream";

    public StreamURLConnection(URL u)
    {
        super(u);
    }

    public InputStream getInputStream()
        throws IOException
    {
        connect();
        return inputStream;
    }

    public String getContentType()
    {
        return contentType;
    }

    public int getContentLength()
    {
        // -1 reports the length as unknown.
        return -1;
    }

    public void connect()
        throws IOException
    {
        // connected is set only after the stream is built, so a failed connect() can be tried
        // again.
        if (!connected)
        {
            JCContext context = null;
            try
            {
                String dn = getDNFromURL(url);
                // Duplicate the thread's base context if one is set,
                // otherwise create a new context.
                JCContext baseContext = getThreadBaseContext();
                if (baseContext != null)
                {
                    context = baseContext.duplicate();
                    context.setBaseDN(null, "00.\\+=*'");
                }
                else
                {
                    context = new JCContext(0, null, "00.\\+=*'");
                }

                // Without an attribute in the URL fragment, resource
                // objects use the resource data attribute and all
                // other objects the default attribute.
                String attribute = url.getRef();
                if ((attribute == null) || (attribute.length() == 0))
                {
                    // Resolving the DN first makes getEntryInfo report this entry's base class.
                    context.nameToID(1, dn);
                    JCEntryInfo entryInfo =
                        JClient.getEntryInfo(context, 2048);
                    if (!entryInfo.getBaseClass().equals(RESOURCE_CLASS))
                    {
                        attribute = DEFAULT_ATTRIBUTE;
                    }
                    else
                    {
                        attribute = RESOURCE_ATTRIBUTE;
                    }
                }
                // The attribute name is decoded before it is compared with the resource attribute
                // name.
                attribute = XdsDN.decodeURL(attribute);

                // An explicit fragment naming the resource data attribute also triggers the
                // content-type read.
                if (attribute.equals(RESOURCE_ATTRIBUTE))
                {
                    try
                    {
                        JCValue[] values =
                            JClient.readEntry(context,
                                              1L,
                                              new JCReadFilter(false,
                                                               new JCTimestamp(),
                                                               CONTENT_TYPE_ATTRIBUTE));
                        String value =
                            ((JCCIstringValue) values[0]).getString();
                        if (value.length() != 0)
                        {
                            this.contentType = value;
                        }
                    }
                    catch (JCException jce)
                    {
                        // A missing content-type attribute keeps the default type, and any other
                        // directory error goes to the outer catch.
                        if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_ATTRIBUTE)
                        {
                            throw jce;
                        }
                    }
                }

                // On success, the context passes to the stream and is not freed here.
                inputStream = new NDSStreamAttributeInputStream(
                    context,
                    dn,
                    attribute);
                connected = true;
            }
            catch (Throwable t)
            {
                // Every Throwable is caught, including a failed cast or an empty result from the
                // content-type read, so callers only ever see IOException.
                if (context != null)
                {
                    context.free();
                    context = null;
                }
                throw new IOException(
                    t.toString() + ": " + url.toString());
            }
        }
    }
}
