/*
 * Reads directory entries named by a URL and serves them as an XML document. connect splits the
 * URL file at '?' into DN and scope, takes attribute names from the '#' fragment, reads the
 * entries into an output element and keeps its document. getContent returns that DOM, while
 * getInputStream and getContentLength use a serialized byte copy cached by getData. Each accessor
 * connects on demand, and connected is set only after a successful read, so a failed connect is
 * retried by the next call.
 */
package com.novell.nds.dirxml.engine.url.vnd.nds.xds;

import com.novell.nds.dirxml.engine.NDSReader;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.dom.DOMUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import novell.jclient.JCContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XDSURLConnection
    extends NDSURLConnection
{
    private final String SCOPE_BASE = "base";
    private final String SCOPE_ONE = "one";
    private final String SCOPE_SUB = "sub";

    /**
     * Serialized form of urlDoc, built once on first use; changes made later to the DOM returned
     * by getContent are not reflected in it.
     */
    private byte[] data = null;
    private Document urlDoc = null;
    private byte[] getData()
        throws IOException
    {
        if (data == null)
        {
            if (urlDoc == null)
            {
                connect();
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // OutputStreamWriter without a charset argument encodes with the platform default.
            Writer w = new OutputStreamWriter(bos);
            DOMUtil.printDocumentWithFormat(w, urlDoc);
            w.flush();
            data = bos.toByteArray();
        }
        return data;
    }

    public XDSURLConnection(URL u)
    {
        super(u);
    }

    public InputStream getInputStream()
        throws IOException
    {
        return new ByteArrayInputStream(getData());
    }

    public Object getContent()
        throws IOException
    {
        if (urlDoc == null)
        {
            connect();
        }
        return urlDoc;
    }

    public String getContentType()
    {
        return "application/x-xds";
    }

    public int getContentLength()
    {
        try
        {
            byte databuf[] = getData();
            return databuf.length;
        }
        catch (IOException e)
        {
            // Connection or serialization failures are reported as an unknown length.
            return -1;
        }
    }

    /*
     * Extracts the components of the filename
     */
    private String[] splitFilename(String filename)
    {
        // Splits on '?' into at most three parts: an empty segment before a '?' becomes null, a
        // final segment is kept even when empty, and text after a third '?' is dropped. Example:
        // "/T/a?sub" gives ["/T/a", "sub", null], "?one" gives [null, "one", null], and "/a?"
        // gives ["/a", "", null].
        String[] parts = new String[3];
        int i, lastIndex, nextIndex;

        for (i = 0, lastIndex = 0, nextIndex = 0; i < parts.length; i++)
        {
            nextIndex = filename.indexOf('?', lastIndex);

            // Last in the list, no more queries
            if (nextIndex == -1)
            {
                parts[i] = filename.substring(lastIndex);
                break;
            }

            if (lastIndex == nextIndex)
            {
                parts[i] = null;
            }
            else
            {
                parts[i] = filename.substring(lastIndex, nextIndex);
            }

            lastIndex = nextIndex + 1;
        }

        return parts;
    }

    public void connect()
        throws IOException
    {
        if (connected)
        {
            return;
        }

        int i, scope;
        String objectDN, scopeString;
        URL u = getURL();
        String[] parts;
        String[] attributes = null;

        JCContext context = null;
        objectDN = "";
        // 0 = base, 1 = one level, 2 = subtree
        scope = 0;

        /*
         * Break up the filename into components.  Extract the object DN
         */
        parts = splitFilename(u.getFile());
        if (parts[0] != null)
        {
            objectDN = parts[0];
        }

        // Convert the scope string to scope value
        if (parts[1] != null)
        {
            scopeString = XdsDN.decodeURL(parts[1]);
            // An empty scope, as from a trailing '?', also means base; any other unknown word is
            // rejected.
            if (scopeString.equals(SCOPE_BASE) ||
                scopeString.equals(""))         // default
            {
                scope = 0;
            }
            else if (scopeString.equals(SCOPE_ONE))
            {
                scope = 1;
            }
            else if (scopeString.equals(SCOPE_SUB))
            {
                scope = 2;
            }
            else
            {
                throw new MalformedURLException();
            }
        }

        // The DN part is rebuilt into a URL with the same protocol and host so getDNFromURL can
        // put the host in front of the path and convert the result to a DN.
        URL filterURL = new URL(u.getProtocol(), u.getHost(), objectDN);
        objectDN = getDNFromURL(filterURL);

        String parmString = u.getRef();

        // Break up the ref url parameters if they exist.  Then build
        // the attributes array.
        if ((parmString != null) && (parmString.length() != 0))
        {
            // Each comma-separated fragment token is one URL-decoded attribute name; without a
            // fragment, attributes stays null when passed to readObjects.
            StringTokenizer st = new StringTokenizer(parmString, ",");
            int countTokens = st.countTokens(); // one attribute each token
            attributes = new String[countTokens];
            for (i = 0; i < countTokens; i++)
            {
                attributes[i] = XdsDN.decodeURL(st.nextToken());
            }
        }

        /*
         * Try to read the entry and build the reply
         */
        try
        {
            // Duplicate the thread's base context if one is set,
            // otherwise create a new context.
            JCContext baseContext = getThreadBaseContext();
            // The thread's base context is duplicated rather than used directly because the
            // finally block frees whatever context was used here, and the caller's base context
            // must stay usable.
            if (baseContext != null)
            {
                context = baseContext.duplicate();
                context.setBaseDN(null, "00.\\+=*'");
            }
            else
            {
                context = new JCContext(0, null, "00.\\+=*'");
            }

            Element output = NdsDtd.createDoc("output");
            NDSReader.readObjects(context,
                                  objectDN,
                                  null,
                                  attributes,
                                  scope,
                                  output,
                                  null,
                                  null,
                                  null,
                                  Integer.MAX_VALUE);

            this.urlDoc = output.getOwnerDocument();
            connected = true;
        }
        catch (Exception e)
        {
            // Any failure, including directory errors, is rethrown as an IOException carrying only
            // the original exception's toString text.
            throw new IOException(e.toString());
        }
        finally
        {
            if (context != null)
            {
                // Freed on success and failure alike, after the output document has already been
                // taken.
                context.free();
            }
        }
    }
}
