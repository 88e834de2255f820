package com.novell.nds.dirxml.driver.manualtask;

import com.novell.xml.dom.NodeImpl;
import com.novell.xsl.ErrorHandler;
import com.novell.xsl.Stylesheet;
import com.novell.xsl.XSLException;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;

/**
 * A repository for XSLT stylesheets.
 *  A new stylesheet object is constructed only on the first
 * access.  Subsequent accesses are done using the optimized,
 * parsed stylesheet object.
 */

public class StylesheetSource extends XmlDocumentSource
{
    /**
     * Map of String path to List of StylesheetEntry objects.
     * Multiple entries exist in the List when the same stylesheet
     * is used in multiple threads simultaneously.
     */

    private Map mapByPath = new TreeMap();
    
    /**
     * Map of Stylesheet base URI to List of StylesheetEntry objects.
     */

    private Map mapByURI  = new TreeMap();
    
    /**
     * A wrapper to associate a stylesheet with the thread currently
     * using it.  A thread may reacquire a stylesheet it already holds.
     */

    private static class StylesheetEntry
    {
        /**
         * The parsed stylesheet.
         */

        private Stylesheet stylesheet;
        
        /**
         * The Thread reference will be null unless the stylesheet
         * is in active use.
         */

        private Thread inUse;
        
        /**
         * New entries start free; getStylesheet marks them held right after adding one.
         */
        StylesheetEntry(Stylesheet stylesheet)
        {
            this.stylesheet = stylesheet;
            this.inUse = null;
        }
        
        Stylesheet getStylesheet()
        {
            return stylesheet;
        }
        
        Thread getInUse()
        {
            return inUse;
        }
        
        void setInUse(Thread thread)
        {
            this.inUse = thread;
        }
        
        void resetInUse()
        {
            this.inUse = null;
        }
    }

    /**
     * Constructor.
     * 
     * @param basePath path to use when resolving relative pathnames.
     * @param dataDir data directory passed to the document source.
     */
    
    public StylesheetSource(
        String basePath,
        File dataDir)
    {
        super(basePath, dataDir);
    }
    
   /**
     * Retrieve a stylesheet that is not in use by another live thread,
     * constructing a new one if none is available.
     * 
     * @param path to the stylesheet within the source tree
     * @return the Stylesheet object
     */

    public synchronized Stylesheet getStylesheet(String path)
        throws IOException
    {
        // An entry is reused when free, already held by this thread, or held by a thread that has
        // died, so stylesheets of dead threads are reclaimed.
        List stylesheets = (List) mapByPath.get(path);

        if (stylesheets != null)
        {
            ListIterator it = stylesheets.listIterator();
            
            while (it.hasNext())
            {
                StylesheetEntry entry = (StylesheetEntry) it.next();
                Thread inUse = entry.getInUse();
                
                if (inUse == null || inUse == Thread.currentThread() || !inUse.isAlive())
                {
                    entry.setInUse(Thread.currentThread());
                    return entry.getStylesheet();
                }
            }
        }

        // No stylesheet was available

        StylesheetEntry se = new StylesheetEntry(constructStylesheet(path));

        // Both maps point at the same List, so entries added later through the path are visible to
        // releaseStylesheet through the base URI.
        if (stylesheets == null)
        {
            stylesheets = new LinkedList();
            
            mapByPath.put(path, stylesheets);
            mapByURI.put(se.getStylesheet().getBaseURI().toString(), stylesheets);
        }
        
        // The list grows by one entry for each thread holding this path at once; entries are never
        // removed.
        stylesheets.add(se);
        se.setInUse(Thread.currentThread());
        
        return se.getStylesheet();
    }
    
   /**
     * Release a stylesheet so that another thread can use it.
     * <p>
     * Note: a stylesheet held by a different thread is left untouched.
     * 
     * @param stylesheet to be released
     */

    public synchronized void releaseStylesheet(Stylesheet stylesheet)
    {
        // Only the Stylesheet is passed in, so the list is found by its base URI; an unknown URI
        // is ignored.
        List stylesheets = (List) mapByURI.get(stylesheet.getBaseURI().toString());

        if (stylesheets == null)
            return;
        
        ListIterator it = stylesheets.listIterator();
        // Becomes true once any entry precedes the match.
        boolean move = false;
        
        while (it.hasNext())
        {
            StylesheetEntry entry = (StylesheetEntry) it.next();

            // Compared by identity, not equality, because each entry holds its own parsed copy.
            if (entry.getStylesheet() == stylesheet)
            {
                // Only the thread holding the stylesheet may release it
                
                if (entry.getInUse() != Thread.currentThread())
                {
                    // A release from another thread is ignored; the entry stays held until its
                    // holder releases it or dies.
                    return;
                }
                
                entry.resetInUse();
                
                if (move)
                {
                    // Move the released entry to the front of the list
                
                    it.remove();
                    // getStylesheet scans from the front, so a freed entry placed first is found
                    // before held ones.
                    stylesheets.add(0, entry);
                }
                
                return;
            }
            
            move = true;
        }
    }

    /**
     * Construct a stylesheet object from the document at the given path.
     * 
     * @param path to the stylesheet object within the source
     * @return the Stylesheet object
     */

    private Stylesheet constructStylesheet(String path)
        throws IOException
    {
        try
        {
            Document doc = getXmlDocument(path);
            
            // A temporary error handler is installed while the
            // stylesheet is loaded.
            
            XSLTHandler errorHandler = new XSLTHandler();

            // Loaded with this class's own class loader.
            Stylesheet stylesheet = new Stylesheet(getClass().getClassLoader());
            ErrorHandler oldErrorHandler = stylesheet.getErrorHandler();
            stylesheet.setErrorHandler(errorHandler);
            
            try
            {
                // The document from getXmlDocument must be a NodeImpl, otherwise a
                // ClassCastException escapes instead of an IOException.
                NodeImpl nodeImpl = (NodeImpl) doc;
                stylesheet.setBaseURI(nodeImpl.getBaseURI());
                stylesheet.load(doc);
            }
            finally
            {
                // The earlier handler is restored even when load fails.
                stylesheet.setErrorHandler(oldErrorHandler);
            }

            return stylesheet;
        }
        catch (XSLException e)
        {
            // Only the exception's text is carried over; the original exception is not attached as
            // the cause.
            throw new IOException(e.toString());
        }
    }
    
}
