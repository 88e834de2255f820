/*
 * Concatenates the text of every node in the argument's node set into one string, placing the
 * expanded delimiter between entries. When csv is set, values are quoted as CSV fields where
 * needed.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class TokenJoin extends Token
{
   public TokenJoin(
      DirXMLScriptProcessor policy,
      Element tokenElement,
      boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      delimiter = new VarString(
         staticContext, RuleUtil.getAttrString(tokenElement, "delimiter", ""));

      csv = RuleUtil.getAttrBoolean(tokenElement, "csv", false);

      arg = new Arg(policy, tokenElement);
   }


   Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
   {
      String delimiterString = delimiter.expand(dynamicContext);
      // The cast assumes the argument evaluates to a NodeSet.
      NodeSet nodes = (NodeSet)arg.evaluate(operation, dynamicContext);
      StringBuffer retVal = new StringBuffer();
      boolean first = true;
      for (Node node = nodes.first();
           node != null;
           node = nodes.next()) {
         // The delimiter goes before every node except the first, so an empty set gives "" and a
         // single node gives just its text.
         if (!first)
            retVal.append(delimiterString);
         first = false;
         String value = XdsUtil.getNodeText(node);
         /*
          * Make sure that both the quote and delimiter characters will be
          * detected as needing quoting or escaping
          */
         if (csv &&
             (value.indexOf(FIELD_QUOTE) != -1 ||
              value.indexOf(delimiterString) != -1 ||
              value.indexOf('\n') != -1)) {
            retVal.append(FIELD_QUOTE);
            // replaceAll reads FIELD_QUOTE as a regex, but a lone double quote is a literal there,
            // so each " becomes "".
            retVal.append(value.replaceAll(FIELD_QUOTE, FIELD_QUOTED_QUOTE));
            retVal.append(FIELD_QUOTE);
         } else
            retVal.append(value);
      }
      return retVal.toString();
   }


   private VarString delimiter;
   private boolean csv;
   Arg arg;

   private static final String FIELD_QUOTE = "\"";
   private static final String FIELD_QUOTED_QUOTE = "\"\"";
}
