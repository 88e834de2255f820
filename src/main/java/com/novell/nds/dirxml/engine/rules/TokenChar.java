/*
 * Turns the value attribute, decimal or 0x-prefixed hexadecimal, into a one-character string; a
 * literal value is parsed once in the constructor so bad input fails at load time, while a
 * variable value is parsed on each expansion.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.StringUtil;

import org.w3c.dom.Element;

/**
 * Expands to the character indicated by the value.
 */
class TokenChar
   extends Token
{
   private VarString value;
   private static final String HEX_PREFIX = "0x";

   public TokenChar(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);
      value = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "value", null));
      if (value.isStringOnly()) {
         parse(value.expand(null));
      }
   }

   Object expand(Element operation, RuleDynamicContext dynamicContext) throws VRDException
   {
      return parse(value.expand(dynamicContext));
   }

   String parse(String value) throws VRDException
   {
      try
      {
         int c;

         // Parse the number as an integer in hex or decimal
         if (StringUtil.startsWithIgnoreCase(value, HEX_PREFIX))
         {
            // The prefix check ignores case, so "0X41" parses "41" in base 16 to 65, giving "A".
            c = Integer.parseInt(value.substring(HEX_PREFIX.length()), 16);
         }
         else
         {
            c = Integer.parseInt(value);
         }

         // Make sure it can be converted to a char.
         if ((char) c != c)
         {
            // A value whose cast to char changes lies outside 0 to 65535, for example 65536 casts
            // to 0 and -1 to 65535, so it is refused.
            throw new IndexOutOfBoundsException(value);
         }

         return Character.toString((char) c);
      }
      catch (Exception e)
      {
         // Number format errors, the range failure and any other exception all become one
         // invalid-number error naming the raw value.
         throw new VRDException(Errors.E_INVALID_NUMBER, location, value, e.toString());
      }
   }
}
