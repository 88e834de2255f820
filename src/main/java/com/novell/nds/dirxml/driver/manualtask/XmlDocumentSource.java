/*
 * Loads XML documents by name through FileSource.getFile, parses each one and caches it keyed by
 * name, so later calls get the same shared Document. getXmlDocument is synchronized, so each name
 * is parsed at most once while it succeeds. Callers must not modify the returned document, because
 * every caller shares it.
 */
package com.novell.nds.dirxml.driver.manualtask;

import com.novell.xml.dom.NodeImpl;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;

/**
* This class provides XML document caching.
* YOU CAN NOT MODIFY THE RETURNED DOCUMENT.
*
*/
public class XmlDocumentSource extends FileSource {

   private Map documents;
   
   public XmlDocumentSource(String rulesName, File rulesDir) {
      super(rulesName, rulesDir);
      documents = new TreeMap();
   }

   public synchronized Document getXmlDocument (String docName)
   throws IOException {
   
      Document doc =  (Document)documents.get(docName);
      if (doc != null) {
         return doc;
      }
      
      String[] documentURI = new String[1];
      // The one-slot array receives the document URI from getFile; that value is used in the error
      // text and as the base URI.
      InputStream docIn = getFile(docName, documentURI);
   
      XMLParser parser = XMLParserFactory.newParser();
      try {
         doc = parser.parse(docIn);
      } finally {
         // The stream is closed even when parsing throws.
         docIn.close();
      }

      // Parse errors are reported through anyErrors() rather than as an exception, and they are
      // turned into an IOException that includes the URI.
      if (parser.anyErrors()) {
         throw new IOException("Error parsing XML document " + documentURI[0] + ":\n" +
                                parser.getErrorMsgString());
      }
      
      /* Set the document base URI */
      ((NodeImpl)doc).setBaseURI(documentURI[0]);

      // Only successfully parsed documents are cached, so a name that failed to parse is read and
      // parsed again on the next call.
      documents.put(docName, doc);
      return doc;
   }
}
