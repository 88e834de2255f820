package com.novell.nds.dirxml.driver.manualtask;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.xml.util.Base64Codec;
import com.novell.xml.xpath.XPathUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility routines for handling file data by the HTML form windows.
 * The parameter fpBase in the constructor is used to prevent files
 * outside of the directory tree rooted at the base.
 * 
 */
public class FileSource
{
    private File                pathBase;
    private String              dnBase;
    private XmlQueryProcessor   queryProcessor = null;

    /**
     * Constructor.
     * @param fpBase base file path used to prevent access to files outside
     * of the directory tree.  All file paths are resolved relative to this
     * directory.
     */
    public FileSource(String dnBase, File fpBase)
    {
        this.pathBase = fpBase;
        this.dnBase = dnBase;
    }

    public void setQueryProcessor(
        XmlQueryProcessor   query)
    {
        queryProcessor = query;
    }

    /**
     * Gets a named file.
     * 
     * @param filename the name of the file.
     * @return a stream corresponding to the named file.
     * @throws IOException
     */
    public InputStream getFile(String filename)
        throws IOException
    {
        return getFile(filename, null);
    }

    /**
     * Retrieves the named file.  The first parameter is the name of the
     * file and the second parameter is a string array in which to return
     * the resolved URL of the file.  If the second parameter is null then
     * not URL is returned.
     * 
     * @param filename The name of the file to find.
     * @param urls A string array in which to return a URL for the file.
     * @return An input stream to the file.
     * @throws IOException
     */
    public InputStream getFile(
        String      filename,
        String []   urls)
        throws IOException
    {
        InputStream is = null;

        is = queryFile(filename, urls);         // try the file in eDirectory

        if (is == null)
            is = openFile(filename, urls);      // try the file in the file system
        // Neither source found the file.
        if (is == null)
            throw new FileNotFoundException(filename);

        return is;
    }

    /**
     * This method resolves a filename into its complete path.  By resolving
     * filenames into their complete path, the same file is assured to be
     * used regardless which driver instance or Java VM the code is running in.
     * 
     * @param filename The name of the file to be resolved.
     * @return the resolved filename.
     * @throws FileNotFoundException if the resolved filename doesn't have the
     *            base directory at the head of its path.
     */
    public String resolveFilename(String filename)
        throws FileNotFoundException
    {
        // First convert '/' and '\' to the platform separator and skip leading separators

        String            fullPath;

        // Both '/' and '\' are accepted as separators, whatever the platform.
        filename = filename.replace('/', File.separatorChar);
        filename = filename.replace('\\', File.separatorChar);

        int i = 0;

        while ((i < filename.length()) && (filename.charAt(i) == File.separatorChar))
            i++;

        if ((i < filename.length()) && (filename.charAt(i) == File.separatorChar))
            filename = filename.substring(++i);

        // The name is always taken relative to pathBase, never as an absolute path.
        File filel = new File(pathBase, filename);

        fullPath = filel.getAbsoluteFile().getPath();

        // Both checks must pass. The first compares the absolute path as text, and the second
        // compares canonical paths, so ".." segments cannot step out of the base.
        if (!fullPath.startsWith(pathBase.getPath()) || !isWithinBase(filel))
            throw new FileNotFoundException(filename);
        return fullPath;
    }

    /**
     * Determines whether a file lies inside the directory tree rooted at
     * the base path.
     *
     * @param file the file to check.
     * @return true if the file is inside the base directory tree.
     */
    private boolean isWithinBase(File file)
    {
        try {
            // Appending "" yields the base itself, canonicalised with the same rules as the file.
            String basePath = new File(pathBase, "").getCanonicalFile().getPath();
            String filePath = file.getCanonicalFile().getPath();

            // The base directory itself counts as inside.
            if (filePath.equals(basePath))
                return true;
            // Without a trailing separator, a base of "/a/b" would accept the sibling "/a/bc".
            if (!basePath.endsWith(File.separator))
                basePath = basePath + File.separator;
            return filePath.startsWith(basePath);
        }
        catch (IOException ex)
        {
            // A path that cannot be canonicalised is treated as outside the base.
            return false;
        }
    }

    /**
     * Retrieves a file stored into the driver object from the DirXML Server.
     * 
     * @param filename the name of the file.
     * @param urls specifies where to put the URL.
     * @return an input stream to the named file.
     * @throws IOException
     */
    private InputStream queryFile(
        String      filename,
        String []   urls)
        throws IOException
    {
        // A null return here sends getFile on to the file system.
        if (queryProcessor == null)
            return null;

        if ((dnBase == null) || (dnBase.length() == 0))
            return null;

        String      attrName = "XmlData";   // default attribute name
        // A suffix after the last '#' names the attribute to read. For example, "forms/a.xml#Data"
        // reads "Data". A trailing '#' keeps "XmlData" and stays part of the name.
        int         pos = filename.lastIndexOf('#');

        if ((pos != -1) && (pos < filename.length() - 1))
        {
            attrName = filename.substring(pos + 1);
            filename = filename.substring(0, pos);
        }

        Element qcommand = ManualTaskUtil.createInputDocument();
        Document qdoc = qcommand.getOwnerDocument();

        Element query = qdoc.createElement("query");

        query.setAttribute("scope", "entry");
        // The directory name is backslash-delimited under dnBase.
        filename = filename.replace('/', '\\');

        String destDN = dnBase + "\\" + filename;

        query.setAttribute("dest-dn", destDN);

        qcommand.appendChild(query);

        Element readAttr = qdoc.createElement("read-attr");
        readAttr.setAttribute("attr-name", attrName);
        query.appendChild(readAttr);

        XmlDocument result = queryProcessor.query(new XmlDocument(qdoc));

        qdoc = result.getDocument();

        // Only the first attr and its first value are used. Any further ones are ignored.
        NodeList nbrAttr = qdoc.getElementsByTagName("attr");
        Node attr = nbrAttr.item(0);

        if (attr == null)
            return null;

        NodeList dataNL = ((Element)attr).getElementsByTagName("value");
        Node     data = dataNL.item(0);
        byte []  dataBytes;

        if (data == null)
            return null;
        // Octet values arrive Base64-encoded. Every other type is treated as text.
        if (((Element)data).getAttribute("type").equals("octet"))
        {
            String dataBase64 = XPathUtil.getNodeValue(data);

            dataBytes = Base64Codec.decode(dataBase64);
        }
        else
        {
            String fileText = XPathUtil.getNodeValue(data);

            try {
                dataBytes = fileText.getBytes("UTF8");
            }
            catch (UnsupportedEncodingException ex)
            {
                // If UTF-8 is unavailable, the platform default charset is used.
                dataBytes = fileText.getBytes();
            }
        }

        if (urls != null)   // generate URL
        {
            String    url = destDN.replace('\\', '/');

            if (url.charAt(0) == '/')
                url = "/" + url;

            url = "vnd.nds.stream:" + url + '#' + attrName;
            // Only urls[0] is written, so the array needs at least one slot.
            urls[0] = url;
        }
        // The whole value is held in memory.
        return new ByteArrayInputStream(dataBytes);
    }

    /**
     * Opens a file on the file sysyem.
     * 
     * @param filename the name of the file.
     * @param urls specifies where to put the URL.
     * @return an input stream to the named file.
     * @throws IOException
     */
    private InputStream openFile(
        String      filename,
        String []   urls)
        throws IOException
    {
        filename = filename.replace('/', File.separatorChar);

        File  filei = new File(pathBase, filename);

        // Paths outside the base return null, so getFile reports FileNotFoundException.
        if (!isWithinBase(filei))
            return null;

        // A missing or unreadable file returns null rather than throwing.
        if (!filei.exists() || !filei.canRead())
            return null;

        if (urls != null)   // generate URL
        {
            URL url = filei.toURL();

            urls[0] = url.toString();
        }
        // The caller owns the returned stream and must close it.
        return new BufferedInputStream(new FileInputStream(filei));
    }
}
