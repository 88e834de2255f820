package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Element;

/**
 * Expands to any named attributes from the destination object, either
 * the current one associated with the operation or one given by dn or
 * association. If in a nodeset context, expands to all matching
 * attribute values of the object. Otherwise, expands to the first 
 * matching attribute value, or empty string if there are none.
 */
class TokenDestAttr
   extends Token
{
   private VarString name;
   private VarString className;
   private Arg arg = null;

   public TokenDestAttr(DirXMLScriptProcessor policy, Element tokenElement, boolean nodesetContext) throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      // get additional variables that are used
      name = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "name", null));
      className = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "class-name", ""));

      // get dn/association to read, if specified; if there's a non-dn/non-association argument, be
      // sure it will evaluate to a string (can't evaluate until run).
      Arg[] args = Arg.getArgs(policy, tokenElement);
      // With no argument the object tied to the operation is read; a single association or DN
      // argument names another object instead.
      if (args != null)
      {
         if (args.length != 1)
         {
            throw new VRDException(Errors.E_TOO_MANY_ELEMENTS, RuleUtil.getNodeLocation(tokenElement), args[1].getTypeElementName());
         }

         arg = args[0];
         // only association (1) and dn (3) arguments are accepted
         switch (args[0].getType())
         {
            case 1:
            case 3:
               break;
            default:
               throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, arg.location, arg.getTypeElementName(), tokenElement.getNodeName());
         }
      }
   }

   Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
   {
      Element[] values;
      Element instance;
      int flags = 1;

      if (!nodesetContext)
      {
         flags |= 4;
      }

      values = null;
      instance = null;

      String nameString = name.expand(dynamicContext);
      String[] nameArray = new String[] {nameString};
      String classNameString = className.expand(dynamicContext);

      // get the destination object instance
      if (arg == null) {
         instance = RuleUtil.getDestInstance(operation, nameString, staticContext, dynamicContext, policy);
      } else {
         // The argument is evaluated on each call, so the target object can differ per operation.
         String dest = arg.evaluate(operation, dynamicContext).toString();
         if (arg.getType() == 1)
         {
            instance = dynamicContext.destQueryCache.getByAssociation(dest, nameArray);
         }
         else
         {
            instance = dynamicContext.destQueryCache.getByDN(dest, nameArray);
         }
         // On a cache miss the object is read with the evaluated value in the association or DN
         // slot matching the argument type, and null in the other.
         if (instance == null)
         {
            // Not found in the cache. Read in the object.
            instance = dynamicContext.destQueryProcessor.readObject
                 (arg.getType() == 1? dest: null,
                  arg.getType() == 3? dest: null, 
                  classNameString,
                  nameString);

            // Only found objects are cached, so a missing object is read again on every expansion.
            if (instance != null)
            {
               // Now that it has been read in, add it to the cache.
               dynamicContext.destQueryCache.add(instance, nameArray);
            }
         }
      }
      // In a string context the first value is returned; otherwise all values form the node set,
      // with no merge against the operation.
      if (instance != null)
      {
         values = RuleUtil.getValues(instance, nameString, flags);
         if (values != null && !nodesetContext)
         {
            return XdsUtil.getNodeText(values[0]);
         }
      }

      // no value found in a non-nodeset context
      if (!nodesetContext)
      {
         return "";
      }

      // we are in a node set context. Construct node set
      NodeSet nodeSet = new InsertionOrderNodeSet();

      // add instances, if we have any
      if (values != null)
      {
         for (int i = 0; i < values.length; i++)
         {
            nodeSet.add(values[i]);
         }
      }

      return nodeSet;
   }
}
