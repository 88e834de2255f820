/*
 * Converts a DN from one format to another and can cut out a range of its components. Both formats
 * are chosen by name from DN_FORMAT_TABLE. The src-dn and dest-dn formats use the static context's
 * delimiters, custom uses delimiter attributes checked at construction, and the other formats get
 * their delimiters from XdsDN. expand parses the argument's text with the source delimiters and
 * rebuilds the part chosen by start and length with the destination delimiters.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.util.XdsDN;

import org.w3c.dom.Element;

class TokenParseDN extends Token
{
   public TokenParseDN(
      DirXMLScriptProcessor policy,
      Element tokenElement,
      boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      arg = new Arg(policy, tokenElement);

      // start defaults to 0 and length to -1, and both are passed unchanged to getDNFragment.
      start = RuleUtil.getAttrInt(tokenElement, "start", 0);
      length = RuleUtil.getAttrInt(tokenElement, "length", -1);
      srcFormat = RuleUtil.getAttrIndex(
         tokenElement, "src-dn-format", SRC_FORM, DN_FORMAT_TABLE);
      destFormat = RuleUtil.getAttrIndex(
         tokenElement, "dest-dn-format", DEST_FORM, DN_FORMAT_TABLE);
      // Custom delimiters are read only for the custom format and checked with
      // XdsDN.validateDelims, so a bad set fails when the policy loads.
      if (srcFormat == CUSTOM_FORM) {
         String delimString =
            RuleUtil.getAttrString(tokenElement, "src-dn-delims", null);
         customSrcDelims = delimString.toCharArray();
         if (!XdsDN.validateDelims(customSrcDelims))
            throw new VRDException(
               Errors.E_INVALID_ATTR_VALUE,
               RuleUtil.getNodeLocation(tokenElement),
               delimString, "src-dn-delims", tokenElement.getNodeName());
      }
      if (destFormat == CUSTOM_FORM) {
         String delimString =
            RuleUtil.getAttrString(tokenElement, "dest-dn-delims", null);
         customDestDelims = delimString.toCharArray();
         if (!XdsDN.validateDelims(customDestDelims))
            throw new VRDException(
               Errors.E_INVALID_ATTR_VALUE,
               RuleUtil.getNodeLocation(tokenElement),
               delimString, "dest-dn-delims", tokenElement.getNodeName());
      }
   }


   /**
    * Picks the delimiter characters for a format index. Indexes 0 to 4 reach the default branch,
    * which takes them from XdsDN.getDelims.
    */
   private char[] getDelims(int form, char[] custom)
   {
      char[] result;
      switch (form) {
      case CUSTOM_FORM:
         result = custom;
         break;
      case SRC_FORM:
         result = staticContext.srcDelims;
         break;
      case DEST_FORM:
         result = staticContext.destDelims;
         break;
      default:
         String delimString = XdsDN.getDelims(form);
         result = delimString.toCharArray();
      }
      return result;
   }


   Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
   {
      String dnString = arg.evaluate(operation, dynamicContext).toString();
      XdsDN dn = RuleUtil.parseDN(dnString, getDelims(srcFormat, customSrcDelims));
      return dn.getDNFragment(
         getDelims(destFormat, customDestDelims), start, length, true);
   }


   private Arg arg;
   private int start;
   private int length;
   private int srcFormat;
   private int destFormat;
   private char[] customSrcDelims = null;
   private char[] customDestDelims = null;

   // Index of "custom" in DN_FORMAT_TABLE
   private final static int CUSTOM_FORM = 5;
   /**
    * These must stay equal to the positions of "src-dn" and "dest-dn" in DN_FORMAT_TABLE, just as
    * CUSTOM_FORM matches "custom". Reordering the table would make getDelims pick the wrong
    * branch.
    */
   private final static int SRC_FORM = 6;
   private final static int DEST_FORM = 7;

   private final static String[] DN_FORMAT_TABLE =
      { "slash",
        "qualified-slash",
        "dot",
        "qualified-dot",
        "ldap",
        "custom",
        "src-dn",
        "dest-dn"
      };
}
