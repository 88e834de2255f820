package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.engine.event.DSEUtil;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.dom.DOMUtil;

import novell.jclient.JCContext;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCException;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Placement rule processor.
 */
public class XdsPlacementRuleProcessor implements XdsRuleProcessor
{
    private boolean fromNDS;
    private JCContext ctx;
    private Element[] ruleNodes;
    private Document rules;
    private  XdsRuleProcessor nextRule;
    char[] srcDelims;
    char[] destDelims;

    public XdsPlacementRuleProcessor(Document doc, boolean fromNDS) throws VRDException
    {
        rules = doc;
        this.fromNDS = fromNDS;

        // Get the base <placement-rules> element
        Element rootPlacement = XdsUtil.getFirstElementByTagName(
                                                rules, "placement-rules");

        if (rootPlacement == null)
        {
            throw new VRDException("Invalid placement rule: missing <placement-rules>");
        }

        // Get delimiter information
        srcDelims = getDNDelims(rootPlacement, "src-dn-format", "src-dn-delims");
        destDelims = getDNDelims(rootPlacement, "dest-dn-format", "dest-dn-delims");

        // If we're headed toward NDS, and the destination DN is typed...
        if (fromNDS && destDelims[XdsDN.DI_CFG_TYPED] == XdsDN.DELIM_CFG_TRUE)
        {
            try {
                //get an jclient context
                ConfigAbstraction ca =  (ConfigAbstraction)ThreadGroupVars.get("registry");
                if (ca != null){
                    ctx = ca.getContext();
                    //set baseDN as "", in order to standardizeDN properly using relative DN
                    ctx.setBaseDN(null, "");
                }
            }
            catch (JCException e){
                throw new VRDException(e);
            }
        }

        // Get all the <placement-rule> nodes
        ruleNodes = XdsUtil.getChildElementsByTagName(rules.getDocumentElement(), "placement-rule" );

        // strip the whitespace
        NodeList rnl = rootPlacement.getElementsByTagName("placement");
        for (int i = 0; rnl.item(i) != null; i++)
        {
            Node pel = rnl.item(i);
            DOMUtil.stripWhitespace(pel);
        }
    }

    /**
     * Apply a single placement rule to the input event.
     *
     * @param currule       DOM Element corresponding to the rule.
     * @param className     Name of the class of the object being placed.
     * @param srcDN         DN of where the object being placed currently resides.
     * @param event         Add X.OOO XML event to be processed.
     * @return The dest-dn DN string, if rule was fired; otherwise null.
     * @throws VRDException if event is cannot be processed.
     */
    String applyRule(Element currule, String className, XdsDN srcDN, Element event ) throws VRDException
    {
        // Scroll through the different rule elements
        NodeList rnl = currule.getChildNodes();
        int rnlMax = rnl.getLength();
        Node matchedComponent = null;
        boolean bMatchedClass = false;
        boolean bMatchedClassVal = false;
        XdsDN prefixDN = null;

        for (int i = 0; i < rnlMax; i++)
        {
            Node node = rnl.item(i);
            if (!(node instanceof Element))
            {
                continue;
            }

            Element el = (Element)node;

            String tagName = node.getNodeName();
            if (tagName.equals("match-class" ))
            {
                bMatchedClass = true;
                String expClassName = el.getAttribute("class-name" );
                if (className.equalsIgnoreCase(expClassName))
                {
                    bMatchedClassVal = true;
                }
            }
            else if (tagName.equals("match-attr" ))
            {
                // scroll through all of the attribute values
                Element[] values = XdsUtil.getChildElementsByTagName(el, "value");
                for (int valNum = 0; valNum < values.length; valNum++)
                {
                    // If test fails for this value...
                    if (XdsUtil.getFirstMatchingValue(event, values[valNum]) == null)
                    {
                        // this rule didn't match the event
                        if (Trace.traceLevel > 2)
                        {
                            Trace.trace("\tRule rejected: didn't match attribute value for "
                                + el.getAttribute("attr-name" ));
                        }
                        return null;
                    }
                }

                if (Trace.traceLevel > 2)
                {
                    Trace.trace("\tMatched attribute value for " + el.getAttribute("attr-name" ));
                }
            }
            else if (tagName.equals("match-path" ))
            {
                // Make a DN out of the
                // supplied name and compares it to the
                // source DN.  If the source DN is not a descendant
                // of the supplied DN, then this rule is not a winner.
                String nameStr = el.getAttribute("prefix" ).toLowerCase();
                prefixDN = new XdsDN(nameStr, srcDelims);

                // Convert current srcDn if we were not supplied a DN in tree format
                if (!prefixDN.hasTreeName() && fromNDS)
                {
                    srcDN = new XdsDN(srcDN);
                    srcDN.removeTreeName();
                }

                if (!srcDN.hasAncestor(prefixDN) )
                {
                    if (Trace.traceLevel > 2)
                    {
                        Trace.trace("\tRule rejected: didn't match path prefix " + nameStr);
                    }
                    return null;
                }
                if (Trace.traceLevel > 2)
                {
                    Trace.trace("\tMatched path prefix " + nameStr);
                }
            }
            else if (tagName.equals("placement" ))
            {
                // Save element for later processing if
                // this rule is a winner.
                matchedComponent = node;
            }
        }
        // If we were told to match a class name but it didn't
        // match, we're done.
        if (bMatchedClass && !bMatchedClassVal )
        {
            if (Trace.traceLevel > 2)
            {
                Trace.trace("\tRule rejected: didn't match class " + className);
            }
            return null;
        }

        // If we didn't see a <placement> element, we're done
        if (matchedComponent == null)
        {
            if (Trace.traceLevel > 2)
            {
                Trace.trace("\tRule rejected: missing <placement> " + className);
            }
            return null;
        }

        if (Trace.traceLevel > 2)
        {
            Trace.trace("\tRule selected");
        }
        // Convert current srcDn if we were not supplied a DN in tree format
        if (fromNDS && prefixDN == null)
        {
            srcDN = new XdsDN(srcDN);
            srcDN.removeTreeName();
        }

        return calcPlacement(matchedComponent, event, srcDN, prefixDN);
    }

    /**
     * Run through the entire set of rules and alter the
     * event as appriorate.
     *
     * @param event     Add X.OOO XML event to be processed.
     * @param srcQuery  Passed on to the next rule.
     * @param destQuery Passed on to the next rule.
     * @param srcModify Passed on to the next rule.
     * @param destModify    Passed on to the next rule.
     * @return The modified event document.
     */
    public Document applyRules(Document event, XdsQueryProcessor srcQuery,
                        XdsQueryProcessor destQuery, XdsCommandProcessor srcModify,
                        XdsCommandProcessor destModify ) throws VRDException
    {
        try
        {
            Element eventRoot = event.getDocumentElement();
            Element addEl = null;
            String srcDNstr;
            XdsDN srcDN = null;
            String className;

            // find the <add> element
            addEl = XdsUtil.getFirstElementByTagName(eventRoot, "add");

            className = addEl.getAttribute("class-name");
            srcDNstr = addEl.getAttribute("src-dn");
            if (ctx != null){
                // find the qualified dn of the entry on NDS
                try {
                    ctx.nameToID(1, srcDNstr);
                    JCEntryInfo einfo = JClient.getEntryInfo(ctx, 8192);
                    Object dn = einfo.getEntryDN();
                    srcDNstr = ctx.standardizeDN(dn.toString(), null);
                } catch (JCException ne){
                    if (ne.getErrorCode() != -601)
                        throw ne;

                    //try a different approach
                    String eid = addEl.getAttribute("src-entry-id");
                    srcDNstr = getQualifiedDNTheSlowWay(srcDNstr, eid);
                }
            }

            srcDN = new XdsDN(srcDNstr, srcDelims);
            // for each rule...
            for (int i = 0; i < ruleNodes.length; i++)
            {
                if (Trace.traceLevel > 2)
                {
                    Trace.trace("Trying placement rule " + String.valueOf(i + 1));
                }

                // get the status of the rule
                String destDN = applyRule(ruleNodes[i], className, srcDN, addEl );
                if (destDN != null)
                {
                    if (Trace.traceLevel > 2)
                    {
                        Trace.trace("\tPlacing object at: " + destDN);
                    }

                    // If the event was altered,
                    // overwrite the dest-dn attribute with the value
                    // that we calculated from the rule.
                    addEl.setAttribute("dest-dn", destDN);
                    return event;
                }
            }
        }
        catch (VRDException e) 
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new VRDException(e);
        }

        if( nextRule != null  )
            event = nextRule.applyRules( event, srcQuery, destQuery, srcModify, destModify);

        return event;
    }

    /**
     * Take the list returned in the XML rule document
     * and convert it into the appropriate stuff to put
     * into the destination DN.
     *
     * @param placement The portion of the placement rule that says how to
     *                  construct the placement name.
     * @param event     Add event being processed.
     * @param xdn       DN of where the element being added came from.
     * @param prefix    If present, the place where the default
     *                   matched it
     * @return Calculated dest-dn.
     */
    String calcPlacement(Node placement, Element event, XdsDN xdn,
                                XdsDN prefix) throws VRDException
    {
        // Scroll through each of the elements of this placement
        StringBuffer result = new StringBuffer();
        NodeList rnl = placement.getChildNodes();
        int rnlMax = rnl.getLength();
        for (int i = 0; i < rnlMax; i++)
        {
            Node placeComp = rnl.item(i);
            if (placeComp instanceof Text)
            {
                result.append( ((Text)placeComp).getData());
                continue;
            }
            else if (!(placeComp instanceof Element))
            {
                continue;
            }
            Element el = (Element)placeComp;
            String tagName = el.getNodeName();

            if (tagName.equals("copy-name" ))
            {
                if (xdn.getComponentCount() == 0)
                {
                    return null;
                }
                else
                {
                    result.append(xdn.getName(destDelims));
                }
            }
            else if (tagName.equals("copy-path" ))
            {
                if (xdn.getComponentCount() == 0)
                {
                    return null;
                }
                else
                {
                    result.append( xdn.getDN( destDelims ) );
                }
            }
            else if (tagName.equals("copy-path-suffix" ))
            {
                int count;
                if (xdn.getComponentCount() == 0)
                {
                    return null;
                }

                if (prefix != null)
                {
                    count = xdn.getComponentCount() - prefix.getComponentCount();
                    result.append( xdn.getRDN( destDelims, count ) );
                }
                else
                {
                    result.append( xdn.getRDN( destDelims, xdn.getComponentCount()));
                }
            }
            else if (tagName.equals("copy-attr" ))
            {
                String attrName = ((Element)placeComp).getAttribute("attr-name" );
                if (attrName.length() == 0)
                {
                    if (Trace.traceLevel > 0)
                    {
                        Trace.trace("Invalid placement rule");
                    }
                    throw new VRDException("Invalid placement rule");
                }
                Element tsnl;
                tsnl = XdsUtil
                    .getFirstChildElementByTagNameWithAttrValueIgnoreCase(event,
                                                     "add-attr",
                                                     "attr-name",
                                                     attrName);
                if (tsnl == null)
                {
                    return null;
                }
                // get the first value of that attribute
                tsnl = XdsUtil.getFirstChildElementByTagName(tsnl, "value");
                if (tsnl == null)
                {
                    return null;
                }
                // get the contents of the first one
                String value = com.novell.nds.dirxml.engine.event.DSEUtil.validateString( tsnl );
                if (value.length() == 0)
                {
                    return null;
                }
                result.append( XdsDN.quote(value, destDelims));
            }
            else
            {
                if (Trace.traceLevel > 0)
                {
                    Trace.trace("Invalid placement rule");
                }
                throw new VRDException("Invalid placement rule" );
            }
        }

        // back to the caller with this result
        return result.toString().trim();
    }

    /**
     * Determine the delimiters from the onformation present
     *  in the placement rule.
     *
     * @param placement     Root of the document to search for delimiter info.
     * @param fmtName       Either "src-dn-format" or "dest-dn-format".
     * @param delimName     Either "src-dn-delims" or "dest-dn-delims".
     * @return Array of delimiters.
     */
    private char[] getDNDelims(Element placement, String fmtName, String delimName) throws VRDException
    {
        String str;
        String fmt = placement.getAttribute(fmtName);
        if (fmt.length() == 0)
        {
            str = placement.getAttribute(delimName);
            if (str.length() == 0)
            {
                str = "";
            }
            else if (!XdsDN.validateDelims(str.toCharArray()))
            {
                throw new VRDException("Invalid placement rule: invalid " + delimName );
            }
        }
        else if (fmt.equals("slash" ))
        {
            str = "";
        }
        else if (fmt.equals("qualified-slash" ))
        {
            str = "";
        }
        else if (fmt.equals("dot" ))
        {
            str = "";
        }
        else if (fmt.equals("qualified-dot" ))
        {
            str = "";
        }
        else if (fmt.equals("ldap" ))
        {
            str = "";
        }
        else
        {
            throw new VRDException("Invalid placement rule: invalid " + fmtName );
        }

        return str.toCharArray();
    }


    public void setNextRule( XdsRuleProcessor nextRule )
    {
        this.nextRule = nextRule;
    }

    String getQualifiedDNTheSlowWay(String dn, String oid) throws JCException, VRDException
    {
        JCContext c = ctx.duplicate();
        try {
            String delims = "";
            char[] rdl = delims.toCharArray();
            StringBuffer result = new StringBuffer(256);

           //resolve the parent dn first
            XdsDN xlndn = new XdsDN(dn, srcDelims);

          // get the parent DN "source.auth"
            String[] pengs = xlndn.split(rdl);

            c.nameToID(1, pengs[0]);
            JCEntryInfo ei = JClient.getEntryInfo(c, 8192);
            String parentDN = c.standardizeDN(ei.getEntryDN().toString(), null);

            result.append(parentDN); //source.auth
            result.append(rdl[XdsDN.DI_RDN]);

            //resolve the source dn's oid to get its dn
            long jid = Long.parseLong(oid);
            Entry jcentry = new Entry(null, jid);

            jcentry.goTo(c);

            ei = JClient.getEntryInfo(c, 8192);

            //Now get the source dn from the oid
            XdsDN ldn = new XdsDN(c.standardizeDN(ei.getEntryDN().toString(), null), srcDelims);

            //merge the rdn from source dn with parent dn
            //take the last rdn from xlndn
            XdsDN.DNComponent mergedrdn = xlndn.getComponent(xlndn.getComponentCount() - 1);

            //take the last rdn from ldn
            XdsDN.DNComponent otherpart = ldn.getComponent(ldn.getComponentCount() - 1);

            //copy the types from the resolved rdn
            XdsDN.DNComponent curpart = mergedrdn;
            while(curpart != null && otherpart != null){
                curpart.type = otherpart.type;
                curpart = curpart.next;
                otherpart = otherpart.next;
            }
            XdsDN.appendComponent(result, mergedrdn, rdl, rdl[XdsDN.DI_CFG_TYPED] == XdsDN.DELIM_CFG_TRUE);

            return result.toString();

        }
        catch (java.lang.NumberFormatException nfe)
        {
            throw new VRDException("Invalid entry id");
        }
        catch (Exception ex)
        {
            throw new VRDException(ex);
        }

        finally {
            c.free();
        }
    }

};
