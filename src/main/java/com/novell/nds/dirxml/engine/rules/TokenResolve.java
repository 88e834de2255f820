/*
 * Maps a dest-dn to its association value, or an association to the instance's src-dn. It first
 * looks in the source or destination query cache. On a cache miss it sends an entry-scope query
 * with an empty read-attr element and caches the first instance returned. The constructor accepts
 * exactly one argument, of association or dest-dn type. An empty target throws, and an object that
 * cannot be found yields an empty string.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class TokenResolve extends Token
{
    private int datastore;
    private Arg arg = null;


    // Constructor
    public TokenResolve(DirXMLScriptProcessor policy, Element tokenElement, boolean _nodesetContext)
      throws VRDException
    {
        super(policy, tokenElement, _nodesetContext);

        // Default is -1; since only index 0 selects the source, a missing datastore attribute
        // queries the destination.
        datastore = RuleUtil.getAttrIndex(tokenElement, "datastore", -1, RuleConstants.DATASTORE_TABLE);

        Arg[] args = Arg.getArgs(policy, tokenElement);

        // A missing argument list reports the missing element, and two or more arguments report
        // the second one as too many.
        if (args != null)
        {
            if (args.length == 1)
            {
                // The arg must be arg-association or arg-dest-dn.
                arg = args[0];
                switch (args[0].getType())
                {
                    case 1:     // association
                    case 3:     // dest-dn
                        break;

                    default:
                        throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, arg.location,
                            arg.getTypeElementName(), tokenElement.getNodeName());
                }
            }
            else
            {
                throw new VRDException(Errors.E_TOO_MANY_ELEMENTS, RuleUtil.getNodeLocation(tokenElement),
                    args[1].getTypeElementName());
            }
        }
        else
        {
            throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-association");
        }
    }

    // Evaluate the token in a dynamic context.
    Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
    {
        String retVal = "";
        Element instance = null;

        String target = arg.evaluate(operation, dynamicContext).toString();
        if (target.length() == 0)
            throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, display);

        QueryCache queryCache = (datastore == 0) ? dynamicContext.srcQueryCache : dynamicContext.destQueryCache;

        // Check if result is already cached.
        if (arg.getType() == 3)
            instance = queryCache.getByDN(target, null);
        else
            instance = queryCache.getByAssociation(target, null);

        if (instance == null)
        {
            // Create the query input document.
            Element inputElement = NdsDtd.createDoc("input");
            Document queryDoc = inputElement.getOwnerDocument();

            Element queryElement = queryDoc.createElementNS(null, "query");
            inputElement.appendChild(queryElement);

            queryElement.setAttributeNS(null, "scope", "entry");

            if (arg.getType() == 3)
            {
                queryElement.setAttributeNS(null, "dest-dn", target);
            }
            else
            {
                Element associationElement = queryDoc.createElementNS(null, "association");
                queryElement.appendChild(associationElement);
                XdsUtil.setNodeText(associationElement, target);
            }

            queryElement.appendChild(queryDoc.createElementNS(null, "read-attr"));


            // Query the appropriate data source.
            Document resultDoc = ((datastore == 0) ? dynamicContext.srcQueryProcessor : dynamicContext.destQueryProcessor).query(queryDoc);


            // Process and save all of the results.
            instance = XdsUtil.getFirstElementByTagNameNS(resultDoc.getDocumentElement(), null, "instance");
            // Only the first instance is cached, with null attribute names, so the next resolve of
            // the same target can be answered from the cache.
            if (instance != null)
                queryCache.add(instance, null);
        }


        if (instance != null)
        {
            // Example: resolving a dest-dn returns the association value of the found instance,
            // while resolving an association returns the instance's src-dn attribute.
            if (arg.getType() == 3)
                retVal = XdsUtil.getAssociationValue(instance);
            else
                retVal = instance.getAttributeNS(null, "src-dn");
        }

        return retVal;
    }
}
