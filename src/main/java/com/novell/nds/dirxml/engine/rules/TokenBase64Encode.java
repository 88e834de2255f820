/*
 * Builds a token that evaluates its argument to a string, turns it into bytes with the charset
 * attribute, or the platform default charset when that attribute is empty, and expands to the
 * Base64 text of those bytes. TokenBase64Decode extends this class and reuses arg and charset.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.util.Base64Codec;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Element;

/**
 * Expands to the Base 64 encoded form of the byte stream obtained
 * from the given argument.
 */
class TokenBase64Encode
   extends Token
{
   protected Arg arg;
   protected VarString charset;

   public TokenBase64Encode(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      // Get the arguments
      arg = new Arg(policy, tokenElement);
      charset = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "charset", ""));
      // A charset with no variables can be expanded with a null dynamic context, so a bad literal
      // charset is rejected when the policy loads rather than on each operation; a variable
      // charset is only checked when getBytes runs.
      if (charset.isStringOnly()) {
         String charSetString = charset.expand(null);
         if (!RuleUtil.validateCharSet(charSetString))
         {
            throw new VRDException(Errors.E_INVALID_ATTR_VALUE, location, charSetString, "charset", tokenElement.getNodeName());
         }
      }
   }

   Object expand(Element operation, RuleDynamicContext dynamicContext) throws VRDException
   {
      // Expand it to a string if it isn't already one.
      String argString = arg.evaluate(operation, dynamicContext).toString();
      byte bytes[] = null;

      // An empty argument expands to the empty string without encoding.
      if (argString.length() == 0)
      {
         return argString;
      }

      String charSetString = charset.expand(dynamicContext);

      if (charSetString.length() == 0){
         bytes = argString.getBytes();
      } else {
         try{
            bytes = argString.getBytes(charSetString);
         }catch(UnsupportedEncodingException uee) {
         throw new VRDException(uee);
         }
      }

      return new String(Base64Codec.encode(bytes, true));
   }
}
