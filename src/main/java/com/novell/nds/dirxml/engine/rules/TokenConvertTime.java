package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;

import org.w3c.dom.Element;

/**
 * Converts the time string from the source format, language and timezone
 * to the destination format, language and timezone. If the conversion
 * fails, a warning is logged and the time string is returned unchanged.
 */
class TokenConvertTime
   extends Token
{
   /**
    * Source and destination formats get no default, while language and timezone default to empty
    * strings.
    */
   private VarString srcFormat;
   private VarString srcLang;
   private VarString srcTZ;
   private VarString destFormat;
   private VarString destLang;
   private VarString destTZ;
   Arg arg;

   public TokenConvertTime(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      // Get format and timezone information for both the source and dest
      srcFormat = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "src-format", null));
      srcLang = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "src-lang", ""));
      srcTZ = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "src-tz", ""));
      destFormat = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "dest-format", null));
      destLang = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "dest-lang", ""));
      destTZ = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "dest-tz", ""));

      // get the time string to convert
      arg = new Arg(policy, tokenElement);
   }

   /**
    * All six settings are expanded on every call because they may contain variables.
    */
   Object expand(Element operation, RuleDynamicContext dynamicContext) throws VRDException
   {
      // Get all the format information
      String srcFormatString = srcFormat.expand(dynamicContext);
      String srcLangString = srcLang.expand(dynamicContext);
      String srcTZString = srcTZ.expand(dynamicContext);
      String destFormatString = destFormat.expand(dynamicContext);
      String destLangString = destLang.expand(dynamicContext);
      String destTZString = destTZ.expand(dynamicContext);

      // Get the time string to convert
      String argString = arg.evaluate(operation, dynamicContext).toString();
      // Starts as the input so the unchanged string is returned if conversion throws.
      String retVal = argString;

      try
      {
         retVal = TimeUtil.convert(argString, srcFormatString, srcLangString, srcTZString, destFormatString, destLangString, destTZString);
      }
      catch(Exception e) {
         // Any exception from TimeUtil.convert is logged as a warning rather than propagated, so
         // processing continues with the input value.
         StatusLog.logWarning(Warnings.W_TIME_CVT, new Object[] { this.location, argString, e.toString() });
      }
      return retVal;
   }
}
