/*
 * Builds and checks the URL that a manual-task document carries in its replacement-data element.
 * complete() merges the object's default scheme, host and port with any url-data element in the
 * document, turns its url-query items into an encoded query string, copies each item into
 * replacement-data, then appends url-base, url-file, protected-data, url-query and the full url as
 * items and removes url-data. Items marked protect="yes", plus any association, are also encoded
 * into a second query string, encrypted with the object's password and Base64-encoded into a
 * protected-data parameter. check() reverses this on a returned document: it decrypts
 * protected-data with the same password and fails if a replacement-data item named in it carries a
 * value that was not protected.
 */
package com.novell.nds.dirxml.driver.manualtask;

import com.novell.nds.dirxml.driver.manualtask.crypto.CryptoException;
import com.novell.nds.dirxml.driver.manualtask.crypto.JCECryptString;
import com.novell.nds.dirxml.driver.ssl.SecureRandomFactory;
import com.novell.xml.util.Base64Codec;
import com.novell.xml.xpath.XPathUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* <p>Handle the URL completion and password protection for HTTP/HTTPS URLs.</p>
*/
public class URLData {

   public static final String HTTP            = "http";
   public static final String HTTPS           = "https";
   /**
    * Used when the constructor gets a null or empty scheme, and again in complete() when the
    * resolved scheme is null.
    */
   public static final String DEFAULT_SCHEME  = HTTP;
   public static final int DEFAULT_HTTP_PORT  = 80;
   public static final int DEFAULT_HTTPS_PORT = 443;

   /**
    * Name of both the query parameter and the replacement-data item that hold the encrypted,
    * Base64-encoded protected values; check() looks the item up by this name.
    */
   public static final String PROTECTED_DATA  = "protected-data";

   private String scheme;
   private String host;
   private int port;

   /**
    * Key for encryption in protectData() and decryption in check(); check() can only verify
    * documents completed with the same password.
    */
   private char[] password;

   /* Initialize the secure random generator in the background. */
   static {
      // Runs at class load, so the secure random generator is requested on a background thread
      // before any encryption needs it.
      new Thread(new initRandom()).start();
   }

   /**
    * The port is stored as given, and 0 later means no port appears in the URL base. A null or
    * empty host becomes the local machine's IP address, which can throw UnknownHostException.
    * password must not be null, because toCharArray is called on it.
    */
   public URLData (String scheme, String host, int port, String password)
   throws UnknownHostException {
   
      this.port = port;
      
      if (scheme == null || scheme.length() == 0) {
         this.scheme = DEFAULT_SCHEME;
      }
      else {
         this.scheme = scheme;
      }
      
      if (host == null || host.length() == 0) {
         this.host = InetAddress.getLocalHost().getHostAddress();
      }
      else {
         this.host = host;
      }
      
      this.password = password.toCharArray();
   }
   
   /**
    * Same as complete(doc, association) with no association, so no association parameter is added
    * to the query.
    */
   public void complete (Document doc)
   throws MissingDataException, CryptoException {
      complete(doc, null);
   }
   
   public void complete (Document doc, String association)
   throws MissingDataException, CryptoException {

      // Only the first replacement-data element is used; if there is none, one is created under
      // the root element, or as the root when the document is empty.
      Element replacement = (Element)doc.getElementsByTagName("replacement-data").item(0);
      
      if (replacement == null) {
         replacement = doc.createElement("replacement-data");
         if (doc.getDocumentElement() != null) {
            doc.getDocumentElement().appendChild(replacement);
         }
         else {
            doc.appendChild(replacement);
         }
      }
      
      // Locals start from the object's defaults so url-data values override them for this call
      // only; the fields themselves are never changed.
      String scheme   = this.scheme;
      String host     = this.host;
      int port        = this.port;
      String urlFile  = null;
      String urlQuery = null;
      String urlProtectedData = null;
      
      Element urlData = 
         (Element)replacement.getElementsByTagName("url-data").item(0);
      
      if (urlData != null) {
         
         Element tmp = ManualTaskUtil.findItem("file", urlData);
         // When url-data exists but has no file item, the file falls back to process_template.xsl;
         // without url-data there is no file part at all.
         urlFile = tmp == null ? "process_template.xsl" : XPathUtil.getNodeValue(tmp);
         
         tmp = ManualTaskUtil.findItem("scheme", urlData);
         scheme = tmp == null ? scheme : XPathUtil.getNodeValue(tmp);
         
         tmp = ManualTaskUtil.findItem("host", urlData);
         host = tmp == null ? host : XPathUtil.getNodeValue(tmp);
         
         tmp = ManualTaskUtil.findItem("port", urlData);
         if (tmp != null) {
            try {
               // Example: a port item of "8443" gives 8443, while "0", "-1" or "abc" all end in
               // MissingDataException, so a bad port never reaches the URL.
               port = Integer.parseInt(XPathUtil.getNodeValue(tmp));
               if (port < 1) {
                  throw new NumberFormatException();
               }
            }
            catch (NumberFormatException e) {
               throw new MissingDataException("<url-data>: Invalid port value");
            }
         }
      
         // A query exists only when url-data has a url-query child; without one, no association or
         // protected-data is emitted, even if an association was passed in.
         Element query = 
            (Element)urlData.getElementsByTagName("url-query").item(0);
            
         if (query != null) {
            StringBuffer buf = new StringBuffer(256);
            Element item;
            int i = 0;

            NodeList lst = query.getElementsByTagName("item");

            Vector protectedData = new Vector();
            
            // NodeList.item returns null past the last index, which ends the loop; i is advanced
            // inside the condition.
            while ((item = (Element)lst.item(i++)) != null) {
               String attrName = item.getAttribute("name");
               String attrData = XPathUtil.getNodeValue(item);
               // Every item goes into the plain query, protected or not; protected ones are also
               // collected so their values can be verified later.
               appendToQuery(buf, attrName, attrData);

               /* Save data to be protected */
               if (item.getAttribute("protect").equals("yes") &&
                   attrName.length() > 0 && attrData.length() > 0) {

                  // Only items with protect="yes" and a non-empty name and value are protected; an
                  // item with an empty value is still queried but not protected.
                  protectedData.add(new ProtectedValue(attrName, attrData));
               }
               
               /* copy to the replacement-data */
               replacement.appendChild(
                  ManualTaskUtil.createItem(doc, attrName, attrData));
            }
            
            /*--- Add the event association to the query string ---*/
            if (association != null) {
               appendToQuery(buf, "association", association);
               // The association is always added to the protected set, so check() detects a
               // changed association in the returned document.
               protectedData.add(new ProtectedValue("association", association));
               
               /* copy to the replacement-data */
               replacement.appendChild(
                  ManualTaskUtil.createItem(doc, "association", association));
            }
            
            /*--- Save data to be protected ---*/
            if (protectedData.size() > 0) {
               urlProtectedData = protectData(protectedData);
               // The protected-data parameter is appended after all plain items and the
               // association, so it is the last pair in the query.
               appendToQuery(buf, PROTECTED_DATA, urlProtectedData);
            }
            
            urlQuery = buf.toString();
         }
         
         // url-data is removed once read, so a second complete() on the same document finds none
         // and uses only the object's defaults.
         urlData.getParentNode().removeChild(urlData);
      }
      
      if (scheme == null) {
         scheme = DEFAULT_SCHEME;
      }
      
      String portStr = 
         port == 0 ? null : Integer.toString(port);
         
      String urlBase = makeURLBase(scheme, host, portStr);
      
      /* Save the URL component elements */
      replacement.appendChild(
         ManualTaskUtil.createItem(doc, "url-base", urlBase));
      
      if (urlFile != null) {
         replacement.appendChild(
            ManualTaskUtil.createItem(doc, "url-file", urlFile));
      }
      
      if (urlProtectedData != null) {
         replacement.appendChild(
            ManualTaskUtil.createItem(doc, PROTECTED_DATA, urlProtectedData));
      }
      
      if (urlQuery != null) {
         replacement.appendChild(
            ManualTaskUtil.createItem(doc, "url-query", urlQuery));
      }
      
      /* Save the entire URL */
      StringBuffer buf = new StringBuffer(256);
      buf.append(urlBase);
      if (urlFile != null) {
         buf.append('/');
         buf.append(urlFile);
      }
      if (urlQuery != null) {
         buf.append('?');
         buf.append(urlQuery);
      }
      replacement.appendChild(
         ManualTaskUtil.createItem(doc, "url", buf.toString()));
   }
   
   /**
    * Throws ProtectedDataException when replacement-data or its protected-data item is missing,
    * when decoding or decryption fails, or when a protected item's value differs. Items whose
    * names are not in the protected data are not checked, and a protected name with no matching
    * item passes.
    */
   public void check (Document doc)
   throws ProtectedDataException {
      
      Element replacement = 
         (Element)doc.getElementsByTagName("replacement-data").item(0);
         
      if (replacement == null) {
         throw new ProtectedDataException("Missing protected data");
      }
      
      Element pd = ManualTaskUtil.findItem(PROTECTED_DATA, replacement);
      if (pd == null) {
         throw new ProtectedDataException("Missing protected data");
      }
      
      /* Decrypt the protected data */
      String b64_data = XPathUtil.getNodeValue(pd);
      String protectedData;
      try {
         // Any exception from Base64 decoding or decryption is reported as invalid protected data
         // and carries the original exception's text.
         byte[] data = Base64Codec.decode(b64_data);
         protectedData = new String(JCECryptString.decrypt(data, password));
      }
      catch (Exception e) {
         throw new ProtectedDataException(
            "Invalid protected data: " + e.toString());
      }
      
      /* Parse the protected data */
      SortedMap vals = parseQueryString(protectedData);

      /* Compare the protected data to the replacement-data items */
      Element item;
      int i = 0;
      
      NodeList lst = replacement.getElementsByTagName("item");
      
      while ((item = (Element)lst.item(i++)) != null) {
         String name = item.getAttribute("name");
         if (vals.containsKey(name)) {
            String value = XPathUtil.getNodeValue(item);
            ValueList list = (ValueList)vals.get(name);
            // Example: if association=abc was protected and the returned association item holds
            // abd, the check fails here.
            if (!list.containsValue(value)) {
               throw new ProtectedDataException(
                  "Protected data item '" + name + "' data is changed: '" +
                   value + "'");
            }
         }
      }
   }

   private String makeURLBase(String scheme, String host, String port) {
   
      StringBuffer buf = new StringBuffer(32);
      
      buf.append(scheme);
      buf.append("://");
      buf.append(host);
      
      if (port != null) {
         buf.append(':');
         buf.append(port);
      }
      
      return buf.toString();
   }
   
   /**
   * This function parses a query string (URLEnoded) and returns
   * the name-value pairs.
   *
   * @param   queryString  A query string to be decoded
   * @return  SortedMap containing a name/ValueList pairs
   */
   private SortedMap parseQueryString (String queryString) {
         
      SortedMap nvPairs = new TreeMap();
      
      StringTokenizer nvPairTokenizer = new StringTokenizer(queryString, "&");

      while (nvPairTokenizer.hasMoreTokens()) {

         String name;
         String value;
         String nvPair = nvPairTokenizer.nextToken();
         
         // Only the first '=' splits a pair, so "a=b=c" gives value "b=c" and "a=" gives an empty
         // value; tokens without '=' are skipped.
         int pos = nvPair.indexOf('=');

         if (pos == -1) {
            continue;
         }

         String tmp_name  = nvPair.substring(0, pos);
         String tmp_value = nvPair.substring(pos + 1);
            
         name = URLCodec.decode(tmp_name);
         value = URLCodec.decode(tmp_value);
         
         ValueList valueList = (ValueList) nvPairs.get(name);
         
         if (valueList != null) {
            valueList.addValue(value);
         }
         else {
            nvPairs.put(name, new ValueList(value) );
         }
      }

      return nvPairs;
   }   

   /**
    * A '&' is added only when the buffer already has content, so the first pair has no leading
    * separator. Name and value pass through URLCodec.encode, which parseQueryString reverses with
    * URLCodec.decode.
    */
   private static void appendToQuery (StringBuffer buf, String attrName, String attrData) {
      if (buf.length() > 0) {
         buf.append('&');
      }
      buf.append(URLCodec.encode(attrName));
      buf.append('=');
      buf.append(URLCodec.encode(attrData));
   }
   
   /**
    * Builds a separate query string holding only the protected pairs, in the order they were
    * collected, encrypts its characters with the password and returns the bytes as Base64 text.
    */
   private String protectData (Vector protectedData)
   throws CryptoException {
   
      StringBuffer dataBuf = new StringBuffer(1024);

      for (int i = 0; i < protectedData.size(); i++) {
         ProtectedValue val = (ProtectedValue)protectedData.get(i);
         appendToQuery(dataBuf, val.name, val.value);
      }
      
      byte[] data = JCECryptString.encrypt(dataBuf.toString().toCharArray(), password);

      return new String(Base64Codec.encode(data));
   }
   
   /**
    * Name/value pair held until all items are read, so protectData can encrypt them as one block.
    */
   private static class ProtectedValue {
      String name;
      String value;
      
      ProtectedValue(String name, String value) {
         this.name = name;
         this.value = value;
      }
   }
   
   /**
    * Set of distinct values seen for one name; duplicate values collapse into one, and insertion
    * order is not kept.
    */
   private static class ValueList {
      
      private Set set = new HashSet();
   
      public ValueList(String value) {
         addValue(value);
      }
      
      public void addValue(String value) { set.add(value); }
      public boolean containsValue(String value) { return set.contains(value); }
      public Iterator iterator() { return set.iterator(); }
   }
   
   /**
    * Any Throwable from the generator request is ignored, so this thread never reports a failure.
    */
   private static class initRandom implements Runnable {
      public void run() {
         try {
            SecureRandomFactory.getSecureRandom();
         }
         catch (Throwable t) {}
      }
   }
}
