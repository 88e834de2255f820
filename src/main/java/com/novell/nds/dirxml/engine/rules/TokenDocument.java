package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Expands to the document at the URL given by the argument. The URL
 * is resolved relative to the URL of the node the token occurred in.
 */
class TokenDocument
   extends Token
{
   private Arg arg;
   private URL baseURL;

   public TokenDocument(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext) throws VRDException
   {
      super(policy, tokenElement, nodesetContext);
   
      // Set the base URL from the tokenElement.  This is used to resolve
      // the xds:document reference.
      arg = null;
      baseURL = null;
      baseURL = RuleUtil.getNodeURL(tokenElement);

      Arg[] args = Arg.getArgs(policy, tokenElement);
      if (args != null)
      {
         if (args.length == 1)
         {
            arg = args[0];
            // Exactly one argument is accepted and it must be of type 6; extra arguments or
            // another type fail at load.
            if (args[0].getType() != 6)
            {
               throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, arg.location, arg.getTypeElementName(), tokenElement.getNodeName());
            }
         }
         else
         {
            if (args.length > 1)
            {
               throw new VRDException(Errors.E_TOO_MANY_ELEMENTS, args[1].location, args[1].getTypeElementName());
            }
         }
      }
      else
      {
         // A missing argument is also a load-time error, so expand can assume arg is set.
         throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-string");
      }
   }

   Object expand(Element operation, RuleDynamicContext dynamicContext) throws VRDException
   {
      // The result is always a nodeset containing the document node.
       NodeSet retVal = new InsertionOrderNodeSet();

       // Get the relative URL file name
       String docURLString = arg.evaluate(operation, dynamicContext).toString();
       try {
          URL docURL = RuleUtil.resolveRelativeDNToURL(baseURL, docURLString);

          // mark the fully qualified name for the warnings below
          docURLString = docURL.toString();
          // docURLString now holds the resolved URL, so a later warning names it; a failed resolve
          // reports the raw argument.
          Document doc = RuleUtil.getReferencedDocument(docURL);

          // add the doc to the set
          retVal.add(doc);
      } catch (Exception e) {
         // Failures are logged, not thrown, and the caller gets an empty node set.
         StatusLog.logWarning(Warnings.W_NO_DOCUMENT, new Object[] { this.location, docURLString, e.toString() });
      }
      return retVal;
   }
}
