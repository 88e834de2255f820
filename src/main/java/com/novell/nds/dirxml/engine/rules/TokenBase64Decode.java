package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.util.Base64Codec;

import org.w3c.dom.Element;

/**
 * Expands to the decoded form of the Base 64 string given by the
 * argument (subelements).
 */
class TokenBase64Decode
   extends TokenBase64Encode
{
   /**
    * Reuses the argument and charset parsing of the encode token, including its load-time charset
    * check.
    */
   public TokenBase64Decode(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);
   }

   Object expand(Element operation, RuleDynamicContext dynamicContext) throws VRDException
   {
      // Expand it to a string if it isn't already one.
      String argString = arg.evaluate(operation, dynamicContext).toString();
      String retVal = null;

      if (argString.length() == 0)
      {
         return argString;
      }

      String charSetString = charset.expand(dynamicContext);
      try
      {
         byte bytes[] = Base64Codec.decode(argString);
         // An empty charset decodes with the platform default charset, so output can differ
         // between hosts.
         if (charSetString.length() == 0)
         {
            retVal = new String(bytes);
         }
         else
         {
            retVal = new String(bytes, charSetString);
         }
      }
      catch (Exception e)
      {
         // Malformed Base 64 input and unknown charsets both surface as VRDException.
         throw new VRDException(e);
      }

      return retVal;
   }
}
