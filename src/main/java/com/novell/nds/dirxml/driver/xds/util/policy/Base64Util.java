package com.novell.nds.dirxml.driver.xds.util.policy;

import com.novell.nds.dirxml.driver.xds.util.XDSUtil;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xml.util.Base64Codec;

import java.io.IOException;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class Base64Util
{
   private static final String DEFAULT_ENCODING = "UTF-8";

   /**
    * Converts the provided base64-encoded string into an org.w3c.dom.Document object. The default
    * character set encoding of UTF-8 is always assumed.
    */
   public static final Document toDocumentFromBase64(String base64)
   {
      // A null encoding makes toStringFromBase64 fall back to UTF-8.
      return toDocumentFromBase64(base64, null);
   }

   /**
    * Converts the provided base64-encoded string into an org.w3c.dom.Document object that was
    * originally encoded using the provided characterEncoding value.
    */
   public static final Document toDocumentFromBase64(String base64, String characterEncoding)
   {
      Document document;
      // Empty input gives an empty document, not an error status.
      if (XDSUtil.noValue(base64))
      {
         document = DocumentFactory.newDocument();
      }
      else
      {
         try
         {
            // Decode the base64 string.
            String spe = toStringFromBase64(base64, characterEncoding);

            // Parse the XML document into a DOM tree.
            XMLParser parser = XMLParserFactory.newParser();
            document = parser.parse(new StringReader(spe));
            // The parser may return null or record errors without throwing. Both cases become an
            // error status that quotes the input and the parser's own message.
            if (document == null || parser.anyErrors())
            {
               document = DocumentFactory.newDocument();
               StringBuffer message = new StringBuffer();
               message.append(unableToConvert(base64));
               message.append("  ");
               message.append(parser.getErrorMsgString());
               message.append(".");
               appendErrorStatus(document, message.toString());
            }
         }
         catch (IOException e)
         {
            document = DocumentFactory.newDocument();
            Element status = appendErrorStatus(document, unableToDecode(base64));
            XDSUtil.appendThrowable(status, e, false);
         }
         catch (Exception e)
         {
            document = DocumentFactory.newDocument();
            Element status = appendErrorStatus(document, unableToConvert(base64));
            XDSUtil.appendThrowable(status, e, false);
         }
      }
      return document;
   }

   /** Converts the provided base64-encoded string into a string assuming UTF-8 encoding. */
   public static final String toStringFromBase64(String base64) throws IOException
   {
      return toStringFromBase64(base64, null);
   }

   /**
    * Converts the provided base64-encoded string into a string that was originally encoded using the
    * provided characterEncoding value.
    */
   public static final String toStringFromBase64(String base64, String characterEncoding) throws IOException
   {
      // Empty input returns "", not null.
      String string = "";
      if (XDSUtil.isValue(base64))
      {
         // Character encoded specified?
         characterEncoding = XDSUtil.noValue(characterEncoding) ? DEFAULT_ENCODING : characterEncoding;
         string = new String(Base64Codec.decode(base64), characterEncoding);
      }
      return string;
   }

   /** Builds an unable to convert message. */
   private static final String unableToConvert(String string)
   {
      StringBuffer message = new StringBuffer();
      message.append("Unable to convert java.lang.String '");
      message.append(string);
      message.append("' into an org.w3c.dom.Document.");
      return message.toString();
   }

   /**
    * Builds a message stating that the string's base-64 cannot be decoded.
    * 
    * @param string the string
    */
   private static final String unableToDecode(String string)
   {
      StringBuffer message = new StringBuffer();
      message.append("Unable to base64-decode java.lang.String '");
      message.append(string);
      message.append("'.");
      return message.toString();
   }

   /** Creates a status element with a level of 'error' and appends it to the document. */
   private static final Element appendErrorStatus(Document document, String message)
   {
      // The status becomes the document element. DOM allows only one, so the document must have no
      // root yet; every caller passes a new document.
      Element status = document.createElement("status");
      document.appendChild(status);
      status.setAttribute("level", "error");

      Element description = document.createElement("description");
      status.appendChild(description);
      description.appendChild(document.createTextNode(message));

      return status;
   }
}
