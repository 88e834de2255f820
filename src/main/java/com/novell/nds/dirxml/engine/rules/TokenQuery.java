/*
 * Builds a query from a token's class name, scope, result limit and arguments, sends it to the
 * source or destination query processor, and returns the matching instance elements as a node set.
 * The constructor checks the argument order once, so expand can assume that only the first
 * argument can set the search base. expand turns the remaining arguments into search-attr and
 * read-attr elements and adds each returned instance to the query cache under the names read. When
 * max-result-count is positive, expand also returns the result's query-token and registers it with
 * the dynamic context. getNextBatch later sends that token back to fetch the next batch, forgets
 * it, and applies the same caching and token handling.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class TokenQuery extends Token
{
    /**
     * Index into RuleConstants.SCOPE_TABLE, default 0; expand writes the table entry as the scope
     * attribute and leaves out the search-class element when the index is 2.
     */
    private int scopeInt;
    /**
     * Holds -1 when the attribute is absent; any value of zero or below produces a plain query
     * with no paging token.
     */
    private int maxResultCount;
    /**
     * Index into RuleConstants.DATASTORE_TABLE, default 1; only index 0 selects the source
     * processor and cache, and every other index selects the destination ones.
     */
    private int datastore;
    private VarString className;
    private Arg[] args;

    /**
     * A string argument equal to this requests all attributes, so no named read-attr elements are
     * sent and instances are cached under this single name.
     */
    private static final String WILDCARD_ATTR = "*";
    /**
     * Joins the cached read-attribute names on the returned query token and splits them again in
     * getNextBatch, so an attribute name containing this character would come back split into two
     * names.
     */
    private static final String DELIMITER = "\uE000";


    // Constructor
    public TokenQuery(DirXMLScriptProcessor policy, Element tokenElement, boolean _nodesetContext)
      throws VRDException
    {
        super(policy, tokenElement, _nodesetContext);

        // The class name is kept unexpanded and is expanded against the dynamic context on each
        // expand call; an empty result means no class filter.
        className = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "class-name", ""));
        scopeInt = RuleUtil.getAttrIndex(tokenElement, "scope", 0, RuleConstants.SCOPE_TABLE);
        maxResultCount = RuleUtil.getAttrInt(tokenElement, "max-result-count", -1);
        datastore = RuleUtil.getAttrIndex(tokenElement, "datastore", 1, RuleConstants.DATASTORE_TABLE);
        args = Arg.getArgs(policy, tokenElement);

        boolean stringFound = false;
        int i;

        // Only the first argument may be association or dest-dn, because expand looks for a search
        // base only in args[0]; attr arguments must come before every string argument; every other
        // type is rejected. Example: [dest-dn, attr, string] passes, while [attr, dest-dn] and
        // [string, attr] both fail at index 1.
        if (args != null)
        {
            for (i = 0; i < args.length; i++)
            {
                switch (args[i].getType())
                {
                    case 1:     // association
                    case 3:     // dest-dn
                        if (i > 0)
                        {
                            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
                                args[i].getTypeElementName(), tokenElement.getNodeName());
                        }
                        break;

                    case 4:     // attr
                        if (stringFound)
                        {
                            throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
                                args[i].getTypeElementName(), tokenElement.getNodeName());
                        }
                        break;

                    case 6:     // string
                        stringFound = true;
                        break;

                    default:
                        throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location,
                            args[i].getTypeElementName(), tokenElement.getNodeName());
                }
            }
        }
    }

    // Evaluate the token in a dynamic context.
    Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
    {
        NodeSet retVal = new InsertionOrderNodeSet();


        boolean isSrc = datastore == 0;


        // Create the query input document.
        String searchClass = className.expand(dynamicContext);
        Element inputElement = NdsDtd.createDoc("input");
        Document queryDoc = inputElement.getOwnerDocument();

        // query-ex, the form that carries max-result-count, is used only for a positive limit, and
        // only then does expand look for a query-token in the result.
        Element queryElement = queryDoc.createElementNS(null, maxResultCount > 0 ? "query-ex" : "query");
        inputElement.appendChild(queryElement);

        if (maxResultCount > 0)
            queryElement.setAttributeNS(null, "max-result-count", String.valueOf(maxResultCount));

        if (searchClass.length() != 0)
            queryElement.setAttributeNS(null, "class-name", searchClass);

        queryElement.setAttributeNS(null, "scope", RuleConstants.SCOPE_TABLE[scopeInt]);

        // Process any base scoping argument.
        int i = 0;

        // A dest-dn or association first argument sets the search base, and i is advanced so that
        // the argument loop below skips it; an empty base value throws instead of querying without
        // a base.
        if (args != null)
        {
            if (args[0].getType() == 3)
            {
                i++;
                String destDN = args[0].evaluate(operation, dynamicContext).toString();
                if (destDN.length() == 0)
                    throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, display);

                queryElement.setAttributeNS(null, "dest-dn", destDN);
            }
            else if (args[0].getType() == 1)
            {
                i++;
                String association = args[0].evaluate(operation, dynamicContext).toString();
                if (association.length() == 0)
                    throw new VRDException(Errors.E_NO_TARGET_FOR_ACTION, location, display);

                Element associationElement = queryDoc.createElementNS(null, "association");
                queryElement.appendChild(associationElement);
                XdsUtil.setNodeText(associationElement, association);
            }
        }

        // The class-name attribute above is set whenever a class is given, but the search-class
        // element is added only when the scope index is not 2.
        if (searchClass.length() != 0 && scopeInt != 2)
        {
            Element searchClassElement = queryDoc.createElementNS(null, "search-class");
            queryElement.appendChild(searchClassElement);
            searchClassElement.setAttributeNS(null, "class-name", searchClass);
        }

        // foundReadAttr records any non-empty string argument, foundWildCard records a "*"
        // argument, and readAttrSet keeps the distinct explicit names for the cache.
        boolean foundReadAttr = false;
        boolean foundWildCard = false;
        HashSet readAttrSet = new HashSet();

        if (args != null)
        {
            // The loop continues from i, so a base argument that was already handled is not
            // processed again.
            for (; i < args.length; i++)
            {
                switch (args[i].getType())
                {
                    case 4:     // attr
                        Element searchAttrElement = queryDoc.createElementNS(null, "search-attr");
                        queryElement.appendChild(searchAttrElement);

                        searchAttrElement.setAttributeNS(null, "attr-name", args[i].getName(dynamicContext));

                        // An argument that evaluates to an element supplies the search value
                        // directly; otherwise the values of that attribute are read from the
                        // current operation, and if there are none the method returns the
                        // still-empty node set without sending any query.
                        Element value = (Element) (args[i].evaluate(operation, dynamicContext));
                        if (value != null)
                            searchAttrElement.appendChild(queryDoc.importNode(value, true));
                        else
                        {
                            Element[] values = RuleUtil.getValues(operation, args[i].getName(dynamicContext), 1);
                            if (values == null)
                                return retVal;

                            for (int j = 0; j < values.length; j++)
                            {
                                searchAttrElement.appendChild(queryDoc.importNode(values[j], true));
                            }
                        }
                        break;

                    case 6:     // string
                        String attrName = args[i].evaluate(operation, dynamicContext).toString();
                        // An empty name is skipped and does not count as a read attribute.
                        if (attrName.length() == 0)
                            break;

                        foundReadAttr = true;

                        if (attrName.equals(WILDCARD_ATTR))
                        {
                            foundWildCard = true;
                            break;
                        }

                        // The set removes duplicate names for the cache, but a read-attr element
                        // is still appended for every occurrence.
                        readAttrSet.add(attrName);
                        Element readAttrElement = queryDoc.createElementNS(null, "read-attr");
                        queryElement.appendChild(readAttrElement);
                        readAttrElement.setAttributeNS(null, "attr-name", attrName);
                        break;

                    default:
                        break;
                }
            }
        }

        // With no string arguments, one read-attr element with no attr-name is sent. If a wildcard
        // appeared, every read-attr added so far is removed; for example, strings "CN" and "*"
        // leave no read-attr elements and the cache name array ["*"].
        if (!foundReadAttr)
        {
            Element readAttrElement = queryDoc.createElementNS(null, "read-attr");
            queryElement.appendChild(readAttrElement);
        }
        else if (foundWildCard)
        {
            XdsUtil.removeChildElementsByTagNameNS(queryElement, null, "read-attr");
        }


        // Query the appropriate data source.
        Document resultDoc = (isSrc ? dynamicContext.srcQueryProcessor : dynamicContext.destQueryProcessor).query(queryDoc);


        // Process and return the results.
        NodeList instances = XdsUtil.getElementsByTagNameNS(resultDoc.getDocumentElement(), null, "instance");
        int instanceCount = instances.getLength();
        String[] nameArray = null;
        QueryCache queryCache = isSrc ? dynamicContext.srcQueryCache : dynamicContext.destQueryCache;

        // nameArray stays null when nothing matched, which also means no read-attr attribute is
        // written on the query token below.
        if (instanceCount > 0)
        {
            if (foundWildCard)
                nameArray = new String[] { WILDCARD_ATTR };
            else
                nameArray = (String[]) readAttrSet.toArray(new String[readAttrSet.size()]);
        }

        for (i = 0; i < instanceCount; i++)
        {
            Element instance = (Element) instances.item(i);
            retVal.add(instance);
            // Each instance goes both into the returned set and into the source or destination
            // cache, keyed by the attribute names that were read.
            queryCache.add(instance, nameArray);
        }

        if (maxResultCount > 0)
        {
            Element queryToken = XdsUtil.getFirstElementByTagNameNS(resultDoc.getDocumentElement(), null, "query-token");
            if (queryToken != null)
            {
                // The datastore name and the joined read names are stored on the token itself so
                // that getNextBatch can choose the same processor and cache and rebuild nameArray
                // without access to this token object.
                queryToken.setAttributeNS(null, "datastore", RuleConstants.DATASTORE_TABLE[datastore]);

                // To keep track of what attributes are already cached for the query token,
                // temporarily save this info as an attribute inside the token.
                if (nameArray != null)
                    queryToken.setAttributeNS(null, "read-attr", StringUtil.join(nameArray, DELIMITER));

                // The query token is added after all instances, so it is the last node in the
                // returned set.
                retVal.add(queryToken);

                // Remember the expected presence of a query token in the results.
                dynamicContext.rememberQueryToken(queryToken);
            }
        }


        return retVal;
    }


    /**
     * Fetches the next batch for a query token returned earlier. It reads datastore (default 1,
     * the destination) and read-attr back from the token and sends a query-ex containing a copy of
     * the token without those two attributes. It then caches the new instances under the recovered
     * names and tags and remembers any new token the same way as expand.
     */
    protected static NodeSet getNextBatch(Element token, RuleDynamicContext dynamicContext)
      throws VRDException
    {
        NodeSet retVal = new InsertionOrderNodeSet();

        int datastore = RuleUtil.getAttrIndex(token, "datastore", 1, RuleConstants.DATASTORE_TABLE);
        boolean isSrc = datastore == 0;

        String[] nameArray = null;

        String names = token.getAttributeNS(null, "read-attr");
        // An absent or empty read-attr leaves nameArray null, so the instances are cached without
        // attribute names.
        if (names.length() != 0)
            nameArray = names.split(DELIMITER);

        QueryCache queryCache = isSrc ? dynamicContext.srcQueryCache : dynamicContext.destQueryCache;


        // Create the query input document.
        Element inputElement = NdsDtd.createDoc("input");
        Document queryDoc = inputElement.getOwnerDocument();

        Element queryElement = queryDoc.createElementNS(null, "query-ex");
        inputElement.appendChild(queryElement);

        // The token is imported because it belongs to another document, and the bookkeeping
        // attributes added by this class are removed before it is sent back to the query
        // processor.
        Element tokenElement = (Element) queryDoc.importNode(token, true);
        tokenElement.removeAttributeNS(null, "datastore");
        tokenElement.removeAttributeNS(null, "read-attr");
        queryElement.appendChild(tokenElement);


        // Query the appropriate data source.
        Document resultDoc = (isSrc ? dynamicContext.srcQueryProcessor : dynamicContext.destQueryProcessor).query(queryDoc);


        // The old token is forgotten only after the query returns, so a query that throws leaves
        // it registered.
        dynamicContext.forgetQueryToken(token);


        // Process the results.
        NodeList instances = XdsUtil.getElementsByTagNameNS(resultDoc.getDocumentElement(), null, "instance");
        int j = instances.getLength();
        for (int i = 0; i < j; i++)
        {
            Element instance = (Element) instances.item(i);
            retVal.add(instance);
            queryCache.add(instance, nameArray);
        }

        Element queryToken = XdsUtil.getFirstElementByTagNameNS(resultDoc.getDocumentElement(), null, "query-token");
        if (queryToken != null)
        {
            queryToken.setAttributeNS(null, "datastore", RuleConstants.DATASTORE_TABLE[datastore]);

            // The original joined string is copied unchanged onto the new token, so later batches
            // keep the same cache names.
            if (nameArray != null)
                queryToken.setAttributeNS(null, "read-attr", names);

            retVal.add(queryToken);

            // Remember the expected presence of a query token in the results.
            dynamicContext.rememberQueryToken(queryToken);
        }


        return retVal;
    }
}
