package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.event.DSEAttributeValue;
import com.novell.nds.dirxml.engine.event.DSEAttributeValueFactory;
import com.novell.nds.dirxml.engine.rules.DirXMLScriptProcessor;
import com.novell.nds.dirxml.engine.rules.Filter;
import com.novell.nds.dirxml.engine.rules.RuleDynamicContext;
import com.novell.nds.dirxml.engine.rules.RuleProcessor;
import com.novell.nds.dirxml.engine.rules.RuleUtil;
import com.novell.nds.dirxml.engine.rules.SchemaMappingRuleProcessor;
import com.novell.nds.dirxml.engine.rules.XSLTRuleProcessor;
import com.novell.nds.dirxml.engine.rules.util.RuleUpgrader;
import com.novell.nds.dirxml.engine.rules.util.UpgradeException;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.nds.dirxml.util.StringUtil;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;
import com.novell.xsl.Stylesheet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import novell.jclient.JCClassDef;
import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCPathValue;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Base class for engine channels
*/
public abstract class Transformer
{
    /**
    * Driver this transformer belongs to.
    */
    protected Driver driver = null;
    /**
    * Registry which specifies the policies used in this transformer.
    */
    protected ConfigAbstraction registry;
    /**
    * Root element; cleared on construction and shutdown.
    */
    protected Element rootElement;
    /**
    * Directory context obtained from the registry.
    */
    protected JCContext context = null;
    /**
    * EngineTrace tracing handler
    */
    protected EngineTrace tracer;
    /**
    * Filter handler
    */
    protected Filter filter;
    /**
    * Channel of this transformer: 1 for subscriber, 2 for publisher.
    */
    protected final int channel;
    /**
    * Filter channel index for this channel: 0 for subscriber, 1 for
    * publisher.
    */
    protected final int filterChannel;
    /**
    * Reference to the localized error message handler.
    */
    protected static LocalizedMessageSource messageSource =
        new LocalizedMessageSource
            ("com.novell.nds.dirxml.engine.Transformer");
    /**
    * Trace tag "channel-name" identifiers.
    */
    protected static final String ENGINE_CHANNEL = "tt_engchan";
    protected static final String SUBSCRIBER_CHANNEL = "tt_subchan";
    protected static final String PUBLISHER_CHANNEL = "tt_pubchan";
    /**
    * Trace tag identifiers.
    */
    protected static final String LOADING_INPUT_TRANSFORM = "tt_lixform";
    protected static final String LOADING_OUTPUT_TRANSFORM = "tt_loxform";
    protected static final String LOADING_MAPPING_TRANSFORM = "tt_lmxform";
    protected static final String LOADING_CREATE_TRANSFORM = "tt_lcxform";
    protected static final String LOADING_MATCH_TRANSFORM = "tt_laxform";
    protected static final String LOADING_PLACEMENT_TRANSFORM = "tt_lpxform";
    protected static final String LOADING_EVENT_TRANSFORM = "tt_lexform";
    protected static final String LOADING_COMMAND_TRANSFORM = "tt_ldxform";
    protected static final String APPLYING_INPUT_TRANSFORM = "tt_aixform";
    protected static final String APPLYING_OUTPUT_TRANSFORM = "tt_aoxform";
    protected static final String APPLYING_INPUT_MAPPING_RULE = "tt_aimxform";
    protected static final String APPLYING_OUTPUT_MAPPING_RULE = "tt_aomxform";
    protected static final String NO_INPUT_TRANSFORM = "tt_nixform";
    protected static final String NO_OUTPUT_TRANSFORM = "tt_noxform";
    protected static final String NO_MAPPING_RULE = "tt_nmxform";
    protected static final String APPLYING_COMMAND_TRANSFORM = "tt_acxform";
    protected static final String NO_COMMAND_TRANSFORM = "tt_ncxform";
    protected static final String RESOLVING_ASSOCIATION_REFS = "tt_rassref";
    protected static final String FIXING_UP_ASSOCIATION_REFS = "tt_fuassref";
    protected static final String FOUND_SCHEMA_MAP = "tt_fsm";
    protected static final String FOUND_DIRXMLSCRIPT_RULE = "tt_fdsrul";
    protected static final String FOUND_STYLESHEET_RULE = "tt_fsrul";
    protected static final String ERROR_INIT_RULE_PROCESSOR = "tt_eirulp";
    protected static final String RULE_NOT_FOUND = "tt_rulnf";
    protected static final String PERFORMING_FILTERED_READ = "tt_pfilrd";
    protected static final String FILTERED_RESULT = "tt_filrdr";
    protected static final String SYNTHETIC_ADD = "tt_synadd";
    protected static final String APPLYING_EVENT_TRANSFORM = "tt_aexform";
    protected static final String NO_EVENT_TRANSFORM = "tt_nexform";
    protected static final String APPLYING_MATCHING_RULE = "tt_amrule";
    protected static final String NO_MATCHING_RULE = "tt_nmrule";
    protected static final String MATCH_FOUND = "tt_mchfnd";
    protected static final String NO_MATCH_FOUND = "tt_nmchfnd";
    protected static final String APPLYING_CREATE_RULE = "tt_acrule";
    protected static final String NO_CREATE_RULE = "tt_ncrule";
    protected static final String APPLYING_PLACEMENT_RULE = "tt_aprule";
    protected static final String NO_PLACEMENT_RULE = "tt_nprule";
    protected static final String DO_MERGE = "tt_merge";
    protected static final String MERGE_UPDATE_NDS ="tt_updnds";
    protected static final String MERGE_UPDATE_APP = "tt_updapp";
    protected static final String UPGRADING_RULE = "tt_upgrule";
    protected static final String FILTERING_NOTIFY = "tt_fltntfy";
    protected static final String RESET_UPDATE_NDS = "tt_rstnds";
    protected static final String RESET_UPDATE_APP = "tt_rstapp";
    protected static final String FOUND_NON_CLASS_ATTR = "tt_aacfa";
    protected static final String REJECTING_AUX_CLASS = "tt_aacrc";
    protected static final String ADDING_AUX_CLASS = "tt_aacac";
    protected static final String FILTERING_SECURE = "tt_fltsecc";
    protected static final String FILTERED_ELEMENT = "tt_fltrdout";
    protected static final String CONVERTING_OP_TO_OP = "tt_cnvop";
    /**
    * Legacy rule attribute names, indexed by policy ID.
    */
    protected static final String[] legacyRuleAttrs = {
        "DirXML-MappingRule",
        "DirXML-InputTransform",
        "DirXML-OutputTransform",
        "DirXML-Policies",
        "DirXML-EventTransformationRule",
        "DirXML-EventTransformationRule",
        "DirXML-MatchingRule",
        "DirXML-MatchingRule",
        "DirXML-CreateRule",
        "DirXML-CreateRule",
        "DirXML-CommandTransformationRule",
        "DirXML-CommandTransformationRule",
        "DirXML-PlacementRule",
        "DirXML-PlacementRule"
    };
    /**
     * optimizeModify never optimizes this attribute; the name is compared ignoring case.
     */
    protected static final String PUBLIC_KEY = "Public Key";
    /**
    * Input transformation policy chain.
    */
    protected RuleProcessor inputTransformation = null;
    /**
    * Output transformation policy chain.
    */
    protected RuleProcessor outputTransformation = null;
    /**
    * Event transformation policy chain; null if none is configured.
    */
    protected RuleProcessor eventTransformationRule = null;
    /**
    * Matching policy chain; null if none is configured.
    */
    protected RuleProcessor matchingRule = null;
    /**
    * Create policy chain; null if none is configured.
    */
    protected RuleProcessor createRule = null;
    /**
    * Placement policy chain; null if none is configured.
    */
    protected RuleProcessor placementRule = null;
    /**
    * Command transformation policy chain; null if none is configured.
    */
    protected RuleProcessor commandTransformationRule = null;
    /**
    * Mapping Rule Processors for schema mapping.
    * The input mapper runs after the input transformation, the output
    * mapper before the output transformation.
    */
    protected RuleProcessor inputMapper = null;
    /**
     * Built from the same ID 0 rules as inputMapper, but with fromNDS true.
     */
    protected RuleProcessor outputMapper = null;
    /**
    * Cached constant for the channel name used for tracing.
    */
    private String channelName;
    /**
    * Tree root DN, used to recognize the [Root] trustee.
    */
    private String rootDN;

    /**
     * The channel must be 1 or 2; any other value throws IllegalArgumentException after driver,
     * registry and channel are set. The context comes from the registry and is freed by shutdown.
     */
    Transformer (Driver _driver, ConfigAbstraction _registry,
            int _channel, EngineTrace _tracer)
        throws VRDException
    {
        driver = _driver;
        registry = _registry;
        channel = _channel;
        // This runs before the check, but an invalid channel still throws below, so a constructed
        // object only ever has 0 or 1 here.
        filterChannel = (channel == 1) ? 0 : 1;
        if ((channel != 1) && (channel != 2))
            throw new IllegalArgumentException("Transformer: channel must be CHANNEL_SUBSCRIBER or CHANNEL_PUBLISHER");
        filter = registry.getFilter();
        channelName = getChannelName(channel);
        tracer = _tracer;
        rootElement = null;
        // Cache and build the rootDN for ACL mapping
        rootDN = "\\" + registry.getTreeName();
        // Get the context from the registry
        context = registry.getContext();
    }

    /**
    * Returns the numeric identifier of this transformer's channel.
    * @return 1 for the subscriber, 2 for the publisher
    * @see #getChannelName()
    */
    public int getChannelID ()
    {
        return (channel);
    }

    /**
    * Returns the localized name of this transformer's channel.
    * @return Channel name based on subscriber or publisher
    * @see #getChannelID()
    */
    public String getChannelName ()
    {
        return (channelName);
    }

    /**
    * Returns the localized channel name for a channel identifier.
    * @param channelID  1 for the subscriber, 2 for the publisher, any
    * other value for the engine
    * @return Channel name for the identifier.
    */
    public static String getChannelName (int channelID)
    {
        // Any ID other than 1 or 2 falls back to the engine channel name.
        String stringID;
        switch (channelID)
        {
            case 1:
                stringID = SUBSCRIBER_CHANNEL;
                break;
            case 2:
                stringID = PUBLISHER_CHANNEL;
                break;
            default:
                stringID = ENGINE_CHANNEL;
                break;
        }
        return (messageSource.getMessageString(stringID));
    }

    /**
    * Returns the EngineTrace object for this Transformer to manage trace
    * output.
    * @return Engine trace handler for this instance
    */
    public EngineTrace getTracer ()
    {
        return (tracer);
    }

    /**
    * Load Input, Output and schema mapping rules from the driver.
    * @throws VRDException in the event parsing or caching of the rules
    * fails
    * @see #loadChannelRules
    */
    protected void loadDriverRules ()
      throws VRDException
    {
        // Transform from input to internal state.

        tracer.trace(LOADING_INPUT_TRANSFORM, messageSource, channelName);
        inputTransformation = loadPolicySet(
            1,
            registry.getDriver(), false);

        // Transform from internal state to output.

        tracer.trace(LOADING_OUTPUT_TRANSFORM, messageSource, channelName);
        outputTransformation = loadPolicySet(
                2,
                registry.getDriver(), true);

        // Schema mapping rules.

        tracer.trace(LOADING_MAPPING_TRANSFORM, messageSource, channelName);
        // The mapping rules are loaded twice with ID 0, giving separate chains: this one with
        // fromNDS false for the input side.
        inputMapper = loadPolicySet(
                0,
                registry.getDriver(), false);
        // The same ID 0 rules with fromNDS true, for the output side.
        outputMapper = loadPolicySet(
                0,
                registry.getDriver(), true);
    }

    /**
    * Load the event, matching, create, placement and command
    * transformation rules of a channel.
    * @param channelEntry  channel entry to load the rule from
    * @param channelFlag  subscriber/publisher flag
    * @throws VRDException in the event parsing or caching of the rules
    * fails
    * @see #loadDriverRules
    */
    protected void loadChannelRules (Entry channelEntry, boolean channelFlag)
      throws VRDException
    {
        // Offset of the policy ID for this channel
        int offs = channelFlag ? 0 : 1;

        // Event transformations.
        tracer.trace(LOADING_EVENT_TRANSFORM, messageSource, channelName);
        // channelFlag true selects the even ID of each pair and false the odd one, so event rules
        // load with ID 4 or 5. Both IDs of a pair read the same legacy attribute; the ID only
        // changes which registry policy list and policy name are used.
        eventTransformationRule = loadPolicySet(
                4 + offs,
                channelEntry, channelFlag);

        // Matching transformations.
        tracer.trace(LOADING_MATCH_TRANSFORM, messageSource, channelName);
        matchingRule = loadPolicySet(
                6 + offs,
                channelEntry, channelFlag);

        // Create transformations.
        tracer.trace(LOADING_CREATE_TRANSFORM, messageSource, channelName);
        createRule = loadPolicySet(
                8 + offs,
                channelEntry, channelFlag);

        // Placement transformations.
        tracer.trace(LOADING_PLACEMENT_TRANSFORM, messageSource, channelName);
        placementRule = loadPolicySet(
                12 + offs,
                channelEntry, channelFlag);

        // Command transformations.
        tracer.trace(LOADING_COMMAND_TRANSFORM, messageSource, channelName);
        commandTransformationRule = loadPolicySet(
                10 + offs,
                channelEntry, channelFlag);
    }

    /**
    * Runs the loaded input and mapping rules on the incoming XML.
    * @param doc  XML document to be transformed
    * @return transformed document
    * @throws VRDException in the event a problem occurs running the rules
    * @see #applyOutputTransformation
    */
    Document applyInputTransformation (Document doc,
            RuleDynamicContext dynamicContext)
        throws VRDException
    {
        Document resultDoc = doc;

        // Each stage is optional: a null chain passes the document through unchanged and only logs
        // that the stage was absent. Input transformation followed by mapper is the reverse of the
        // outbound order.
        if (inputTransformation != null)
        {
            tracer.trace(APPLYING_INPUT_TRANSFORM, messageSource);
            resultDoc = inputTransformation.applyRules(resultDoc,
                    dynamicContext);
            PersistentLog.logEvent(21,
                    7, resultDoc.getDocumentElement());
        }
        else
        {
            tracer.trace(NO_INPUT_TRANSFORM, messageSource);
            PersistentLog.logEvent(21,
                    7,
                    messageSource.getMessageString(NO_INPUT_TRANSFORM));
        }

        // Mappers run after input transformation in the inbound direction.

        if (inputMapper != null)
        {
            tracer.trace(APPLYING_INPUT_MAPPING_RULE, messageSource);
            resultDoc = inputMapper.applyRules(resultDoc, dynamicContext);
            PersistentLog.logEvent(26,
                    7, resultDoc.getDocumentElement());
        }
        else
        {
            tracer.trace(NO_MAPPING_RULE, messageSource);
            PersistentLog.logEvent(26,
                    7,
                    messageSource.getMessageString(NO_MAPPING_RULE));
        }

        // Resolve Association value references from strings to
        // association-refs.  Strip components/values that can't be resolved.

        tracer.trace(RESOLVING_ASSOCIATION_REFS, messageSource);
        // Runs after the input rules and mapper, so those rules see the association-ref values.
        // true strips values whose reference cannot be resolved to an entry.
        resolveAssociationRefs(resultDoc, true);
        return (resultDoc);
    }

    /**
    * Strip secure attributes from a document.
    */
    void stripSecureAttributes (Document doc)
        throws VRDException
    {
        // Scans the modify, add and instance operations directly under each input and output
        // element. Any descendant whose attr-name needs secure access is removed. A modify left
        // with none is removed too, while add and instance keep their remaining content even when
        // empty.
        tracer.trace(FILTERING_SECURE, messageSource);
        tracer.pushIndent(1);
        try
        {
            // Scan the operations under the input and output elements.

            NodeList lists[] = new NodeList[2];
            lists[0] = XdsUtil.getElementsByTagNameNS
                    (doc, null, "input");
            lists[1] = XdsUtil.getElementsByTagNameNS
                    (doc, null, "output");
            for (int i = 0; i < lists.length; i++)
            {
                Element input;
                for (int in = 0;
                      ((input = (Element) lists[i].item(in++)) != null); )
                {
                    Element[] op = XdsUtil.getChildElements(input);
                    for (int j = 0; j < op.length; j++)
                    {
                        ExpandedQName tagName =
                            ((NodeImpl) op[j]).getExpandedName();
                        if (tagName.equals(NdsDtd.EX_MODIFY) ||
                                tagName.equals(NdsDtd.EX_ADD) ||
                                tagName.equals(NdsDtd.EX_INSTANCE))
                        {
                            Element[] attrDefs =
                                    XdsUtil.getElementsByTagNameWithAttrNS
                                            (op[j], "*", "*", null,
                                            "attr-name");
                            // attrDefs is an array collected before any removal, so removing
                            // elements inside the loop does not shift the indexes. For example, a
                            // modify whose two modify-attrs are both secure drops from 2 to 0 and
                            // is removed.
                            int remainingAttrs = attrDefs.length;
                            for (int k = 0; k < attrDefs.length; k++)
                            {
                                // Every descendant carrying an attr-name
                                // attribute names the attribute it refers to.

                                String attrName = attrDefs[k].getAttributeNS
                                        (null, "attr-name");
                                if (SchemaCache.doesAttributeRequireSecureAccess
                                        (attrName))
                                {
                                    if (tracer.getLevel() > 0)
                                    {
                                        tracer.trace(FILTERED_ELEMENT,
                                                messageSource,
                                                attrDefs[k].getNodeName(),
                                                "attr-name", attrName);
                                    }
                                    // Remove the sub-element since it is
                                    // secure and the channel is not.
                                    attrDefs[k].getParentNode().removeChild
                                            (attrDefs[k]);
                                    remainingAttrs--;
                                }
                            }
                            if (remainingAttrs == 0 &&
                                    tagName.equals(NdsDtd.EX_MODIFY))
                            {
                                // A modify left without attributes is
                                // removed as a whole.

                                if (tracer.getLevel() > 0)
                                {
                                    tracer.trace(FILTERED_ELEMENT,
                                            messageSource,
                                            "modify",
                                            "class-name",
                                            op[j].getAttributeNS
                                                (null, "class-name"));
                                }
                                op[j].getParentNode().removeChild(op[j]);
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            tracer.popIndent();
        }
    }

    /**
    * Strip secure attributes and run the loaded output and mapping rules
    * on the outgoing XML.
    * @param doc  XML document to be transformed
    * @return transformed document
    * @throws VRDException in the event a problem occurs running the rules
    * @see #applyInputTransformation
    */
    Document applyOutputTransformation (Document doc,
            RuleDynamicContext dynamicContext)
        throws VRDException
    {
        Document resultDoc = doc;

        // If the driver has an insecure channel, strip any secure attribute
        // information from the document.

        if (driver.hasInsecureChannel() && SchemaCache.anyRequireSecureAttributes())
        {
            stripSecureAttributes(doc);
        }

        tracer.trace(FIXING_UP_ASSOCIATION_REFS, messageSource);
        // With false, references with no association are only warned about and kept; the inbound
        // side strips them.
        addAssociationRefs(doc, false);

        // Mappers run first on the document for the outbound direction.

        if (outputMapper != null)
        {
            tracer.trace(APPLYING_OUTPUT_MAPPING_RULE, messageSource);
            resultDoc = outputMapper.applyRules(resultDoc, dynamicContext);
            PersistentLog.logEvent(27,
                7, resultDoc.getDocumentElement());
        }
        else
        {
            tracer.trace(NO_MAPPING_RULE, messageSource);
            PersistentLog.logEvent(27,
                7,
                messageSource.getMessageString(NO_MAPPING_RULE));
        }

        // Output transformation runs after mappers in the outbound direction.

        if (outputTransformation != null)
        {
            tracer.trace(APPLYING_OUTPUT_TRANSFORM, messageSource);
            resultDoc = outputTransformation.applyRules(resultDoc, dynamicContext);
            PersistentLog.logEvent(22,
                7, resultDoc.getDocumentElement());
        }
        else
        {
            tracer.trace(NO_OUTPUT_TRANSFORM, messageSource);
            PersistentLog.logEvent(22,
                7,
                messageSource.getMessageString(NO_OUTPUT_TRANSFORM));
        }
        return (resultDoc);
    }

    /**
    * Build the chain of RuleProcessors for a policy ID: first the policies
    * in the registry's policy list, then the legacy rule of the given
    * object followed by its linked next transformations.
    * @param policyID  policy ID for which to load policies
    * @param legacyObject  object holding the legacy rule reference
    * @param fromNDS  true if the source for the rule is from NDS
    * @return first rule of the loaded chain, or null if there is none
    * @throws VRDException in the event of a fatal error fetching or
    *                      parsing the rules, or a duplicate policy
    */
    RuleProcessor loadPolicySet (int policyID, Entry legacyObject, boolean fromNDS)
      throws VRDException
    {
        // legacyRuleAttrs is indexed by policyID, so valid IDs run from 0 to 13; for example ID 7
        // reads "DirXML-MatchingRule". An ID outside that range throws
        // ArrayIndexOutOfBoundsException before anything is loaded.
        String refAttr = legacyRuleAttrs[policyID];
        long[] xmlEntryID = new long[1];
        RuleProcessor firstPolicy = null;
        RuleProcessor lastPolicy = null;

        // This is used to detect duplicate policies (by entry) in the policy
        // set.
        HashSet duplicates = new HashSet();

        // Process the policy list first
        String[] policyList = registry.getPolicyList(policyID);
        if (policyList != null)
        {
            for (int i = 0; i < policyList.length; i++)
            {
                Document policy;
                try
                {
                    policy = registry.getXMLwithReplacement(new Entry(policyList[i]),
                                                            "XmlData");
                }
                catch (IOException ioe)
                {
                    throw new VRDException(ioe);
                }
                RuleProcessor thisPolicy = parsePolicy(policy, policyID, fromNDS);
                if (firstPolicy == null) {
                    firstPolicy = thisPolicy;
                }
                if (lastPolicy != null) {
                    lastPolicy.setNextRule(thisPolicy);
                }
                lastPolicy = thisPolicy;
            }
        }

        // This loop follows the legacy chain: first the rule named by refAttr on legacyObject,
        // then each rule's DirXML-NextTransformation link. It ends only when getRule returns no
        // document. An entry ID seen twice raises error 9023, which also stops a chain that links
        // back to itself from looping forever. Only entries reached through the chain are tracked;
        // the policy list above is not checked against them.
        for (;;)
        {
          // Reset the marker since this is a new fetch call.
          xmlEntryID[0] = -1;
          Document policy = registry.getRule(legacyObject,refAttr,xmlEntryID);
          // -1 means getRule reported no entry ID for this fetch, so nothing is added to the
          // duplicate set.
          if (xmlEntryID[0] != -1) {
              Long duplicateEntry = new Long(xmlEntryID[0]);
              if (duplicates.contains(duplicateEntry)) {
                  throw new VRDException (Errors.E_RULE_CYCLE,
                     ConfigAbstraction.getPolicyName(policyID));
              } else {
                  duplicates.add(duplicateEntry);
              }
          }
          if (policy == null)
          {
            if (firstPolicy == null)
            {
                tracer.trace(RULE_NOT_FOUND, messageSource);
            }
            return (firstPolicy);
          }
          RuleProcessor thisPolicy = parsePolicy(policy, policyID, fromNDS);
          if (firstPolicy == null) {
              firstPolicy = thisPolicy;
          }
          if (lastPolicy != null) {
              lastPolicy.setNextRule(thisPolicy);
          }
          lastPolicy = thisPolicy;
          // Now use this as the legacy object for the next in the chain.
          legacyObject = new Entry(xmlEntryID[0]);
          refAttr = "DirXML-NextTransformation";
        }
    }

    /**
    * Parse a policy (returns a RuleProcessor).
    *
    * @param policy        XML policy DOM
    * @param policyID      policy ID for which to parse the policy
    * @param fromNDS       true if the source for the rule is from NDS
    */
    RuleProcessor parsePolicy (Document policy, int policyID, boolean fromNDS)
      throws VRDException
    {
        // Parse the rule - we need to instantiate a different processor class
        // based on what sort of rule we've got.

        try
        {
            // The upgrade runs first, so the type checks see the document the upgrader returns. An
            // XSLT root is checked first, then DirXMLScript, then a schema map. A schema map is
            // accepted only for policy ID 0; any other root gives error 9127.
            policy = checkUpgradePolicy(policy, fromNDS);

            if (isStyleSheet(policy))
            {
                tracer.trace(FOUND_STYLESHEET_RULE, messageSource);
                return (new XSLTRuleProcessor (
                                policy.getDocumentElement(),
                                driver.getStaticContext(fromNDS)));
            }
            else if (isDirXMLScript(policy))
            {
                tracer.trace(FOUND_DIRXMLSCRIPT_RULE, messageSource);
                return (new DirXMLScriptProcessor (
                                policy.getDocumentElement(),
                                driver.getStaticContext(fromNDS)));
            }
            else if (policyID == 0 && isSchemaMap(policy))
            {
                tracer.trace(FOUND_SCHEMA_MAP, messageSource);
                return (new SchemaMappingRuleProcessor (
                                policy.getDocumentElement(),
                                driver.getStaticContext(fromNDS)));
            }
            else
            {
                // DirXMLScript, XSLT, and Schema Map are the only types
                // supported.
                throw new VRDException(Errors.E_MISSING_ELEMENT,
                    RuleUtil.getNodeLocation(policy.getDocumentElement()),
                    "policy");
            }
        }
        catch (VRDException vrde)
        {
            // A VRDException passes through unchanged; anything else, Errors included, is wrapped,
            // so callers only see VRDException.
            tracer.trace(ERROR_INIT_RULE_PROCESSOR, messageSource);
            throw vrde;
        }
        catch (Throwable t)
        {
            tracer.trace(ERROR_INIT_RULE_PROCESSOR, messageSource);
            throw new VRDException(t);
        }
    }

    /**
    * Check to see if the policy xml tree is a StyleSheet (XSLT) rule type.
    *
    * @param doc the policy parse tree
    */
    boolean isStyleSheet(Document doc)
    {
        Element documentElement = doc.getDocumentElement();
        NamespaceName ns = DOMUtil.getNamespaceName(documentElement);
        String localName = DOMUtil.getLocalName(documentElement);
        // Both stylesheet and transform are accepted as root names, as long as the root is in the
        // Stylesheet namespace.
        return (ns.equals(Stylesheet.NAMESPACE) && (localName.equals("stylesheet") || localName.equals("transform")));
    }

    /**
    * Check to see if the policy xml tree is a DirXMLScript rule type.
    *
    * @param doc the policy parse tree
    */
    boolean isDirXMLScript(Document doc)
    {
        Element documentElement = doc.getDocumentElement();
        // DirXMLScript is recognized by a root named policy with no namespace.
        return (documentElement.getNamespaceURI() == null &&
            documentElement.getLocalName().equals("policy"));
    }

    /**
     * A document without a root element gives false rather than throwing.
     */
    boolean isSchemaMap (Document doc)
    {
        Element documentElement;
        return ((documentElement = doc.getDocumentElement()) != null &&
                ((NodeImpl) documentElement).getExpandedName()
                    .equals(NdsDtd.EX_ATTR_NAME_MAP));
    }

    /**
     * Rules other than create, placement and matching rules are returned unchanged. For placement
     * rules, the DN delimiters are stored on the driver as a side effect.
     */
    Document checkUpgradePolicy(Document rule, boolean fromNDS)
      throws VRDException
    {
        Element documentElement = rule.getDocumentElement();
        ExpandedQName tagName = ((NodeImpl) documentElement).getExpandedName();

        // The only policy types requiring upgrading are create, match, and
        // place rules.
        if (!tagName.equals(NdsDtd.EX_CREATE_RULES) &&
                !tagName.equals(NdsDtd.EX_PLACEMENT_RULES) &&
                !tagName.equals(NdsDtd.EX_MATCHING_RULES))
        {
            return (rule);
        }
        // Placement rules may carry the DN delimiters themselves.
        if (tagName.equals(NdsDtd.EX_PLACEMENT_RULES))
        {
            // This reads attributes of the root as loaded, before upgradeRules runs.
            extractDNFormat(documentElement, fromNDS);
        }
        tracer.trace(UPGRADING_RULE, messageSource);
        tracer.pushIndent(1);
        try
        {
            return (new RuleUpgrader(new SyntaxProviderImpl())
                .upgradeRules(rule));
        }
        catch (UpgradeException ue)
        {
            // Upgrade failed, create an appropriate error.

            String docURI = "";
            // Report the document location when the DOM implementation
            // provides it.

            if (rule instanceof NodeImpl)
            {
                docURI = ((NodeImpl) rule).getBaseURI();
            }
            throw new VRDException(Errors.E_RULE_CONVERSION,
                docURI, ue.getMessage());
        }
        finally
        {
            tracer.popIndent();
        }
    }

    /**
    * Determine the DN delimiters for a given placement rules block.
    * @param placementRulesElement  placement rules element
    * @param fromNDS  true if the rules came from NDS
    * @throws VRDException in the event of malformed data
    */
    void extractDNFormat (Element placementRulesElement, boolean fromNDS)
      throws VRDException
    {
        // fromNDS selects the dest-* attributes, otherwise the src-* ones. A format takes
        // precedence over delims, and a missing attribute reads as an empty string. When both are
        // empty, the driver's delimiters are left as they were. An unknown format raises 9034 and
        // invalid delimiters raise 9035.
        char[] appDNDelims = null;
        // Look for the DN format, then for the legacy delimiters.
        String dnFormat = placementRulesElement.getAttributeNS(
                null, fromNDS
                        ? "dest-dn-format"
                        : "src-dn-format");
        if (dnFormat.length() != 0)
        {
            // Got the dn format, use XdsDN to map it to delimiters.
            String dnDelims = XdsDN.getDelims(dnFormat);
            if (dnDelims == null)
            {
                throw new VRDException (Errors.E_INVALID_APP_DN_FORMAT, dnFormat);
            }
            appDNDelims = dnDelims.toCharArray();
        }
        else
        {
            // If there is no format attribute, see if there is a delims
            // attribute for legacy rules.
            String dnDelims = placementRulesElement.getAttributeNS(null,
                    fromNDS
                            ? "dest-dn-delims"
                            : "src-dn-delims");
            if (dnDelims.length() != 0)
            {
                char[] delimiters = dnDelims.toCharArray();
                if (!XdsDN.validateDelims(delimiters))
                {
                    throw new VRDException (Errors.E_INVALID_APP_DN_DELIMS, dnDelims);
                }
                appDNDelims = delimiters;
            }
        }

        // Set the delimiters based on what was found.
        if (appDNDelims != null)
        {
            driver.setAppDNDelims(appDNDelims, 3);
        }
    }

    /**
    * Runs the notify filter for an event and processes any resets it
    * produces.
    *
    * @param doc  add/modify/delete event document
    * @return the filtered document
    */
    Document applyNotifyAndResetFilters (Document doc,
            RuleDynamicContext dynamicContext)
    {
        // resetAttrsList is filled by filterNotifyAttrs. processReset runs for every reset before
        // the filtered document is returned to the caller.
        ArrayList resetAttrsList = new ArrayList();

        tracer.trace(FILTERING_NOTIFY, messageSource);
        // Filter notify attributes and create a reset list
        Document retDoc = filter.filterNotifyAttrs(doc, filterChannel,
                resetAttrsList);
        if (resetAttrsList.size() > 0)
        {
            // Build the reset modify-attr(s) and call processReset
            generateAttrResets(resetAttrsList, dynamicContext);
        }
        return (retDoc);
    }

    /**
    * Generate a reset for an event.
    */
    void generateAttrResets (List resetAttrsList,
            RuleDynamicContext dynamicContext)
    {
        // Each reset item is handled on its own; if building its merge document fails, the item is
        // skipped and the rest still run. srcIsNds is true on the publisher filter channel (1).
        for (int index = 0; index < resetAttrsList.size(); index++)
        {
            Filter.ResetItem item =
                    (Filter.ResetItem) resetAttrsList.get(index);
            Document stateDoc = null;
            // If adding, use an empty instance as the state so the reset
            // is built without reading the source object.
            if (item.getOpName().equals("add"))
            {
                // The empty instance gives the merge nothing to copy, so every listed attribute
                // becomes a modify-attr holding only remove-all-values. For example, an add with
                // reset attributes A and B gives two such modify-attrs.
                stateDoc = DocumentFactory.newDocument();
                stateDoc.appendChild(stateDoc.createElementNS(
                        null, "instance"));
            }

            Document resetDoc;
            try
            {
                // Use the common single input merge to build the reset.

                resetDoc = createSingleInputMergeDocument (
                    item.getEntry(), item.getAssociation(),
                    item.getClassName(), item.getAttrNames(),
                    dynamicContext.destEngineQueryProcessor,
                    (filterChannel == 1),
                    stateDoc, null);
            }
            catch (VRDException vrde)
            {
                continue;
            }
            Element modify = XdsUtil.getFirstElementByTagNameNS
                    (resetDoc, null, "modify");
            // Remove the merge flag and flag for reset.
            modify.removeAttributeNS(null, "from-merge");
            modify.setAttributeNS(null, "from-reset", "true");
            // Only filter channel 0 optimizes the reset against the current state. A failed
            // optimize keeps the unoptimized reset, and a null result means nothing differs.
            if (filterChannel == 0)
            {
                try
                {
                    // Reduce the reset to what differs from the current
                    // state, forcing naming values to be kept.
                    resetDoc = optimizeModify(resetDoc,
                            dynamicContext.srcEngineQueryProcessor, true, true);
                }
                catch (VRDException vrde)
                {
                }
                if (resetDoc == null)
                {
                    // Nothing to reset.  Continue processing.
                    continue;
                }
            }
            processReset(resetDoc, item.getEntry(), dynamicContext);
        }
    }

    /**
    * Process a reset document.  Defined by subclass only.
    * @param resetDoc  modify generated from a merge
    * @param entry  entry the reset applies to
    * @param dynamicContext  dynamic context of the current operation
    */
    protected abstract void processReset (Document resetDoc, Entry entry,
            RuleDynamicContext dynamicContext);

    /**
    * Convert an operation into an add operation.
    * The object is read and the operation is replaced by the resulting
    * instance, which is then converted to an add.  If the operation
    * carries a timestamp, only values up to and including that timestamp
    * are included.
    * @param opElement  operation element to convert.
    * @param xdsQuery  processor to do the required query as an Input.
    * @param useAssociation  If true, the association value is used for the
    *                        query, else the source Entry.
    * @param opData data from the controlData element, if present.
    * It may be null.
    * @return the add element.
    * @throws VRDException If there is an error getting the attributes from
    *      the driver.
    */
    Element convertOpToAdd (Element opElement, XdsQueryProcessor xdsQuery,
            boolean useAssociation, OperationData opData)
      throws VRDException
    {
        if (tracer.getLevel() > 0)
        {
            tracer.trace(CONVERTING_OP_TO_OP, messageSource,
                    opElement.getLocalName(), "add");
        }

        // The object is read either by association or by source entry, never both, and only the
        // filter's attributes for the class on this channel are requested.
        JCTimestamp timestamp = null;
        Element parent = (Element) opElement.getParentNode();
        Entry entry = null;
        String associationValue = null;
        String className = opElement.getAttributeNS(null, "class-name");
        String eventId = opElement.getAttributeNS(null, "event-id");
        // Get a timestamp if there is one.
        timestamp = XdsUtil.getJCTimestamp(opElement);

        // Read the object to get the values for the add.

        if (useAssociation)
        {
            associationValue = XdsUtil.getAssociationValue(opElement);
        }
        else
        {
            entry = XdsUtil.getSrcEntry(opElement);
        }
        Element instance = readObject(entry, associationValue,
                className,
                filter.getClassAttrs(className,
                        filterChannel, 2, false),
                xdsQuery, false);

        // The read instance keeps its own src-dn when it has one; otherwise the operation's src-dn
        // is copied in.
        if (instance.getAttributeNS(null, "src-dn").length() == 0)
        {
            instance.setAttributeNS(null, "src-dn",
                    opElement.getAttributeNS(null, "src-dn"));
        }
        Document doc = opElement.getOwnerDocument();
        // The instance belongs to the query reply; DOM requires it to be in the operation's
        // document before it can replace the operation there.
        instance = (Element) XdsUtil.cloneSubtree(doc, instance);

        // Carry over event-id if there is one attached
        if (eventId.length() > 0)
        {
            instance.setAttributeNS(null, "event-id", eventId);
        }

        // Replace the operation with the instance from the read.

        parent.replaceChild(instance, opElement);
        DOMUtil.addNamespaceDecls(instance);

        // The timestamp was taken from the operation before it was replaced, and it limits which
        // values survive in the add.
        return (convertInstanceToAdd(instance, timestamp, opData));
    }

    /**
    * Convert an instance element into an add operation.
    * A timestamp can be provided as an upper limit.
    * @param instance  instance element from a driver shim.
    * @param timestamp  upper limit for values to be included in the add
    * operation, if present.  If null, include ALL values.
    * @param opData data from the controlData element, if present.
    * It may be null.  The controlData section is added if the param is not
    * null.
    * @return the add element returned.
    */
    Element convertInstanceToAdd (Element instance, JCTimestamp timestamp,
            OperationData opData)
    {
        Element attr;
        // Each pass takes the first remaining attr child and either renames it to add-attr or
        // removes it, which is what ends the loop. A branch that did neither would loop forever.
        while ((attr = XdsUtil.getFirstChildElementByTagNameNS
                (instance, null, "attr")) != null)
        {
           if (timestamp != null)
           {
                Element[] values = XdsUtil.getChildElementsByTagNameNS
                        (attr, null, "value");
                int remainingValues = values.length;
                for(int i = 0; i < values.length; i++)
                {
                    // A value is dropped when its timestamp is later than the reference: a later
                    // second, or the same second with a higher event number. With a reference of
                    // (S, 5), the values (S, 5) and anything before S stay, while (S, 6) goes.
                    // Values without a timestamp and naming values always stay.
                    JCTimestamp valueStamp = XdsUtil.getJCTimestamp(values[i]);
                    // always output all naming attribute values
                    // toss values with dates > reference
                    if (valueStamp != null &&
                            !values[i].getAttributeNS(null, "naming").equals("true") &&
                            (valueStamp.seconds.after(timestamp.seconds) ||
                            valueStamp.seconds.equals(timestamp.seconds) && valueStamp.event > timestamp.event))
                    {
                        attr.removeChild(values[i]);
                        remainingValues--;
                    }
                }
                // An attr that had no value elements at all is also removed when a timestamp is
                // given. Without a timestamp it is kept as an empty add-attr.
                if (remainingValues == 0)
                {
                    // toss attributes with zero values.
                    instance.removeChild(attr);
                    continue;
                }
           }
           XdsUtil.renameElementNS(attr, null, "add-attr");
        }
        // The event-id attribute is removed here whatever set it, including one copied in by
        // convertOpToAdd. opData, when given, is applied afterwards.
        instance.removeAttributeNS(null, "event-id");
        // Add in any data to carry forward.
        if (opData != null)
        {
            opData.setTo(instance);
        }
        Element addElement = XdsUtil.renameElementNS(instance, null, "add");
        if (tracer.getLevel() > 1)
        {
            tracer.trace(SYNTHETIC_ADD, messageSource);
            tracer.trace(addElement.getOwnerDocument());
        }

        return (addElement);
    }

    /**
    * Convert an add operation into an instance.
    */
    Document convertAddToInstance (Document doc)
    {
        Element instance;
        // Every add at any depth becomes an instance, and its direct add-attr children become
        // attr. Each rename takes the element out of the search, which is what ends both loops.
        while ((instance = XdsUtil.getFirstElementByTagNameNS
                (doc, null, "add")) != null)
        {
            Element attr;
            while ((attr = XdsUtil.getFirstChildElementByTagNameNS(
                    instance, null, "add-attr")) != null)
            {
                XdsUtil.renameElementNS(attr, null, "attr");
            }
            XdsUtil.renameElementNS(instance, null, "instance");
        }
        return (doc);
    }

    /**
    * Send a query document to a query processor and retrieve the instance
    * element from the reply document.
    * @param entry  entry specified for scope origin for the read, if present.
    * If null, use the association value.
    * @param association  association value of the object, if present.
    * @param className  object class for which attributes will be read if
    * specified, else read all attributes.
    * @param readAttributes  attributes to be read if className is specified.
    * Ignored if className is null.
    * @param xdsQuery  processor to do the required query as an Input.
    * @param forceObjectClass  request that Object Class be read with this
    * read (in addition to any attributes specified in readAttributes).
    * Only used if className and readAttributes are not null.
    * @return the instance element from within the reply document.
    * @throws VRDException If there is an error getting the attributes from
    *      the driver.
    */
    Element readObject (Entry entry, String association,
            String className, String[] readAttributes,
            XdsQueryProcessor xdsQuery,
            boolean forceObjectClass)
      throws VRDException
    {
        // Build a query
        Element inputElem = NdsDtd.createDoc("input");
        // The query always has entry scope. Either or both of entry and association may be given;
        // with neither, the query names no object.
        Document queryDoc = inputElem.getOwnerDocument();
        Element queryElem = queryDoc.createElementNS(
                null, "query");
        inputElem.appendChild(queryElem);

        // Set up basic query for the entry
        queryElem.setAttributeNS(null, "scope", "entry");
        if (entry != null)
        {
            XdsUtil.setDestEntry(queryElem, entry);
        }
        // if we have association, add the association element child
        if (association != null)
        {
            Element assocElement = queryDoc.createElementNS(null, "association");
            XdsUtil.setNodeText(assocElement, association);
            queryElem.appendChild(assocElement);
        }
        if (className != null)
        {
            // user has specified specific attributes to use
            // in the filter
            queryElem.setAttributeNS(null, "class-name",
                                     className);
            if (readAttributes != null) {
                // user has passed in array of attributes
                // add selected read-attrs to the query
                for (int i = 0; i < readAttributes.length; i++)
                {
                    Element readAttrElem = queryDoc.createElementNS(null,
                                    "read-attr");
                    readAttrElem.setAttributeNS(null, "attr-name",
                                               readAttributes[i]);
                    queryElem.appendChild(readAttrElem);
                }
                if (forceObjectClass) {
                    // user wants to make sure they have the objectclass
                    Element readAttrElem = queryDoc.createElementNS(null,
                                    "read-attr");
                    readAttrElem.setAttributeNS(null, "attr-name",
                                               "Object Class");
                    queryElem.appendChild(readAttrElem);
                }
            }
        }

        // Perform the read the attributes on this object
        tracer.trace(PERFORMING_FILTERED_READ, messageSource,
                (entry != null) ? entry.getDN() : association);
        tracer.trace(queryDoc);
        Document returnDoc = xdsQuery.query(queryDoc);
        Element instanceElement = null;

        // Make sure we have an instance element - otherwise, fail
        if (returnDoc == null ||
            (instanceElement = XdsUtil.getFirstElementByTagNameNS(
                    returnDoc, null, "instance")) == null)
        {
            // A missing reply, or a reply without an instance, fails. A status with level retry
            // gives 9006 with the status text; otherwise 9024 names the DN or association.
            String failedObject = "";
            if (entry != null)
            {
                failedObject = entry.getDN();
            }
            else
            {
                failedObject = association;
            }
            Element retryElement;
            if ((retryElement = XdsUtil.getFirstElementByTagNameWithAttrValueNS(
                    returnDoc, null, "status", null,
                    "level", "retry")) != null)
            {
                throw new VRDException(Errors.E_SHIM_RETRY_ERROR,
                    XdsUtil.getNodeText(retryElement));
            }
            throw new VRDException(Errors.E_UNABLE_TO_READ_CURRENT_STATE,
                failedObject);
        }
        if (tracer.getLevel() > 1)
        {
            tracer.trace(FILTERED_RESULT, messageSource);
            tracer.trace(returnDoc);
        }
        return (instanceElement);
    }

    /**
    * Create the merge documents for an object.  Index 0 of the result holds
    * the modify built from the application side's merge attributes, index 1
    * the modify built from the NDS side's merge attributes.
    * @param entry  entry of the NDS object.
    * @param ndsQuery  query processor for use in reading the NDS object.
    * @param ndsState  prefetched input document for NDS read which includes an
    *                  instance element, or null if document needs to be read.
    * @param association  the association value for reading the application
    * object.
    * @param appQuery  query processor for use in reading the application
    * object.
    * @param appState  prefetched input document for application read which
    *                  includes an instance element, or null if document
    *                  needs to be read.
    * @param className  the className to be read.
    * @param opData  operation data to carry forward, or null.
    * @return an array of two merge documents; either may be null.
    * @throws VRDException In the event of a serious problem.
    */
    Document[] createMergeDocuments (Entry entry, XdsQueryProcessor ndsQuery,
            Document ndsState, String association, XdsQueryProcessor appQuery,
            Document appState, String className, OperationData opData)
      throws VRDException
    {
        String[][] attrLists =
        {
            null,
            null
        };
        attrLists[0] =
                filter.getClassAttrs(className,
                0, 2, true);
        attrLists[1] =
                filter.getClassAttrs(className,
                1, 2, true);

        // The filter reports no merge attributes as a one-element array holding an empty string,
        // and such a list counts as 0. For example, {""} gives 0 and {"Surname"} gives 1.
        int subAttrCount = attrLists[0].length;
        if (subAttrCount == 1 &&
                attrLists[0][0].length() == 0)
        {
            subAttrCount = 0;
        }
        int pubAttrCount = attrLists[1].length;
        if (pubAttrCount == 1 &&
                attrLists[1][0].length() == 0)
        {
            pubAttrCount = 0;
        }

        // Only NDS-side merge attributes fill docs[1]; only application-side ones fill docs[0];
        // both sides give a two-way merge that fills both. When neither side has any, both entries
        // stay null apart from the password merge below.
        Document[] docs = { null, null };
        // Use the simpler single input merge when only one side has
        // merge attributes
        if (subAttrCount > 0 && pubAttrCount == 0)
        {
            // Merge the subset of attrs that are source attributes in the
            // nds.
            docs[1] =
                createSingleInputMergeDocument (entry, association, className,
                    attrLists[0],
                    ndsQuery, true, ndsState, opData);
        }
        if (subAttrCount == 0 && pubAttrCount > 0)
        {
            // Merge the subset of attrs that are source attributes in the
            // app.
            docs[0] =
                createSingleInputMergeDocument (entry, association, className,
                    attrLists[1],
                    appQuery, false, appState, opData);
        }
        if (subAttrCount > 0 && pubAttrCount > 0)
        {
            // Do a 2-way merge
            Element[][] srcInstance = new Element[2][1];
            // In a two-way merge, both objects are read into tables, and values present on both
            // sides are dropped from both, with single-valued attributes deciding which side wins.
            // What remains on each side becomes a modify for the other. remove-all-values come
            // only from createRemoveAllTables, for attributes that just one side is merge source
            // for.
            HashMap ndsTable = readAttributesIntoTable(entry, association, className,
                attrLists[0], ndsQuery,
                true, ndsState, false, srcInstance[0]);
            HashMap appTable = readAttributesIntoTable(entry, association, className,
                attrLists[1], appQuery,
                false, appState, false, srcInstance[1]);
            removeDuplicateValues(ndsTable, appTable, className, true);
            HashMap[] removeAllTables = createRemoveAllTables(className);
            // appTable is heading to NDS (toNds true) and ndsTable to the application.
            // readAttributesIntoTable decrypted both, so here they are encrypted with the
            // destination's key.
            encryptSensitiveData(appTable, true);
            encryptSensitiveData(ndsTable, false);

            // docs[0] carries the application values toward the NDS entry (srcIsNds false);
            // docs[1] carries the NDS values toward the application.
            docs[0] = modifyFromTables(null,
                removeAllTables[0],
                appTable, entry, association, className, opData, false, true,
                srcInstance[1][0]);
            docs[1] = modifyFromTables(null,
                removeAllTables[1],
                ndsTable, entry, association, className, opData, true, true,
                srcInstance[0][0]);
        }
        // Only docs[0] is optimized, against the NDS state (destIsNds true), and it can become
        // null when nothing differs.
        if (docs[0] != null)
        {
            docs[0] =
                optimizeModify(docs[0], ndsQuery,
                    true, true);
        }

        // Merge in the password data as a separate modify-password.

        if (ndsState != null)
        {
            // At most one password is merged: from ndsState when it is given, otherwise from
            // appState. Without a prefetched state, no password merge happens. The merge can turn
            // a null document into one holding only a modify-password.
            docs[1] = mergePassword(
                entry, association, className, true,
                ndsState, opData, docs[1]);
        }
        else if (appState != null)
        {
            docs[0] = mergePassword(
                entry, association, className, false, appState,
                opData, docs[0]);
        }
        return (docs);
    }

    /**
     * For NDS, an attribute is single valued when constraint bit 1 is set; for the application
     * schema, when flag bit 2 is clear. Any exception, including one from a missing definition,
     * counts as multi-valued.
     */
    private boolean isAttrSingleValued (String className, String attrName,
            boolean nds)
    {
        try
        {
            if (nds)
            {
                return ((SchemaCache.getAttributeDef(attrName).getConstraints() &
                    1L) != 0L);
            }
            else
            {
                return ((registry.getAppSchema().getAttrDef(className, attrName).flags &
                         2) == 0);
            }
        }
        catch (Exception e)
        {
            return (false);
        }
    }

    /**
     * Builds one modify from one side's object. Each attribute read becomes remove-all-values
     * followed by its values, and each listed attribute missing from the object becomes
     * remove-all-values alone, so the other side ends up matching. A prefetched instance is used
     * when given; otherwise the object is read by entry (NDS) or by association (application).
     */
    private Document createSingleInputMergeDocument (
            Entry entry, String association,
            String className, String[] attrList,
            XdsQueryProcessor query,
            boolean srcIsNds, Document prefetchedState,
            OperationData opData)
        throws VRDException
    {
        Element instance;
        if (prefetchedState == null)
        {
            if (srcIsNds)
            {
                instance = readObject(entry, null,
                                      className, attrList, query, false);
            }
            else
            {
                instance = readObject(null, association,
                                      className, attrList, query, false);
            }
        }
        else
        {
            instance = XdsUtil.getFirstElementByTagNameNS(
                prefetchedState, null, "instance");
        }

        HashSet attrSet = new HashSet();
        Element input = NdsDtd.createDoc("input");
        Document doc = input.getOwnerDocument();
        Element modify = doc.createElementNS(null, "modify");
        input.appendChild(modify);

        setOpMergeInfo(modify, entry, association, className, srcIsNds, instance);

        Element[] attrs = XdsUtil.getChildElementsByTagNameNS
                (instance, null, "attr");
        for (int i = 0; i < attrs.length; i++)
        {
            String attrName = attrs[i].getAttributeNS(null, "attr-name");
            CaseIgnoreStringKey attrNameKey = new CaseIgnoreStringKey(attrName);
            boolean singleValuedDest =
                    isAttrSingleValued(className, attrName, !srcIsNds);

            // Create a modifyAttr for the first sighting of an attribute.
            // For multi-valued attributes, multiple sightings continue to use
            // the initial modify-attr.  For single-valued destination
            // attributes, skip sightings once a value is present.

            Element modifyAttr;
            // Names are compared ignoring case, so "CN" and "cn" in separate attr elements share
            // one modify-attr.
            if (!attrSet.contains(attrNameKey))
            {
                modifyAttr = doc.createElementNS
                    (null, "modify-attr");
                modifyAttr.setAttributeNS(
                        null, "attr-name", attrName);
                modify.appendChild(modifyAttr);
                attrSet.add(attrNameKey);
                // The remove-all-values precedes the add-value elements.
                modifyAttr.appendChild(doc.createElementNS
                    (null, "remove-all-values"));
            }
            else
            {
                modifyAttr = XdsUtil.getFirstChildElementByTagNameWithAttrValueIgnoreCaseNS
                        (modify, null, "modify-attr",
                        null, "attr-name", attrName);
                // For a single-valued destination, only the first value found is kept; later
                // sightings are skipped once a value is present.
                if (singleValuedDest &&
                        XdsUtil.getFirstElementByTagNameNS
                            (modifyAttr, null, "value") != null)
                {
                    continue;
                }
            }

            // Create the add-value element and populate with the
            // values of the attribute read from the instance.

            Element addValue = doc.createElementNS
                (null, "add-value");
            modifyAttr.appendChild(addValue);
            Element[] values = XdsUtil.getChildElementsByTagNameNS
                (attrs[i], null, "value");
            for (int j = 0; j < values.length; j++)
            {
                XdsUtil.graftSubtree(addValue, values[j]);
                if (singleValuedDest)
                {
                    break;
                }
            }
        }
        for (int i = 0; i < attrList.length; i++)
        {
            if (!attrSet.contains(new CaseIgnoreStringKey(attrList[i])))
            {
                // The attribute on the object has no value, so synthesize
                // a remove-all-values.
                Element modifyAttr = doc.createElementNS(
                        null, "modify-attr");
                modifyAttr.setAttributeNS(null, "attr-name", attrList[i]);
                modify.appendChild(modifyAttr);
                modifyAttr.appendChild(doc.createElementNS
                    (null, "remove-all-values"));
            }
        }
        // Mark as generated by a merge.
        modify.setAttributeNS(null, "from-merge", "true");
        if (opData != null)
        {
            opData.setTo(modify);
        }
        DOMUtil.addNamespaceDecls(modify);
        return (doc);
    }

    /**
     * Source NDS: sets the class, an association element from the association string, the source
     * entry and qualified-src-dn. Source application: sets the destination entry and copies the
     * association, src-dn, src-entry-id and qualified-src-dn from the source instance.
     */
    private void setOpMergeInfo (Element operation, Entry entry,
            String association, String className, boolean srcIsNds,
            Element srcInstance)
    {
        operation.setAttributeNS(null, "class-name", className);
        if (srcIsNds)
        {
            Element associationElement = operation.getOwnerDocument().createElementNS(null, "association");
            XdsUtil.setNodeText(associationElement, association);
            operation.appendChild(associationElement);
            XdsUtil.setSrcEntry(operation, entry);
            XdsUtil.copyAttributeNS(srcInstance, null, "qualified-src-dn", operation);
        }
        else
        {
            XdsUtil.setDestEntry(operation, entry);

            Element srcAssociation = XdsUtil.getFirstChildElementByTagNameNS(
                    srcInstance, null, "association");
            if (srcAssociation != null)
            {
                XdsUtil.graftSubtree(operation, srcAssociation);
            }
            XdsUtil.copyAttributeNS(srcInstance, null, "src-dn", operation);
            XdsUtil.copyAttributeNS(srcInstance, null, "src-entry-id", operation);
            XdsUtil.copyAttributeNS(srcInstance, null, "qualified-src-dn", operation);
        }
    }

    /**
     * Adds a modify-password under the existing input of doc, or under a new document when doc is
     * null, holding the first password element found in the state's instance. doc is returned
     * unchanged when the state has no instance or no password.
     */
    private Document mergePassword (Entry entry, String association,
            String className, boolean srcIsNds,
            Document state, OperationData opData, Document doc)
    {
        if (state != null)
        {
            Element instance =
                    XdsUtil.getFirstElementByTagNameNS(
                            state, null, "instance");
            if (instance != null)
            {
                Element password = XdsUtil.getFirstElementByTagNameNS
                        (instance, null, "password");
                if (password != null)
                {
                    Element input;
                    if (doc == null)
                    {
                        input = NdsDtd.createDoc("input");
                        doc = input.getOwnerDocument();
                    }
                    else
                    {
                        input = XdsUtil.getFirstElementByTagNameNS
                                (doc, null, "input");
                    }
                    Element modifyPassword = doc.createElementNS(
                        null, "modify-password");
                    input.appendChild(modifyPassword);
                    setOpMergeInfo(modifyPassword, entry, association, className,
                            srcIsNds, instance);
                    XdsUtil.graftSubtree(modifyPassword, password);
                    modifyPassword.setAttributeNS(
                        null, "from-merge", "true");
                    if (opData != null)
                    {
                        opData.setTo(modifyPassword);
                    }
                    DOMUtil.addNamespaceDecls(modifyPassword);
                }
            }
        }
        return (doc);
    }

    // Reads the object's attributes into a table keyed by attribute name.
    // If srcInstance is not null, the instance read is returned in
    // srcInstance[0].
    private HashMap readAttributesIntoTable (Entry entry, String association,
            String className, String[] readAttributes, XdsQueryProcessor query,
            boolean srcIsNds, Document prefetchedState,
            boolean forceObjectClass, Element[] srcInstance) throws VRDException
    {
        Element instance;
        if (prefetchedState == null)
        {
            if (srcIsNds)
            {
                instance = readObject(entry, null,
                    className, readAttributes, query, forceObjectClass);
            }
            else
            {
                instance = readObject(null, association,
                    className, readAttributes, query, forceObjectClass);
            }
        }
        else
        {
            instance = XdsUtil.getFirstElementByTagNameNS(
                prefetchedState, null, "instance");
        }
        if (srcInstance != null)
        {
            srcInstance[0] = instance;
        }

        Document doc = instance.getOwnerDocument();
        HashMap attrTable = new HashMap();

        Element[] attrs = XdsUtil.getChildElementsByTagNameNS
            (instance, null, "attr");

        Element decryptParent = null;

        for (int i = 0; i < attrs.length; i++)
        {
           String attrName = attrs[i].getAttributeNS(null, "attr-name");
           CaseIgnoreStringKey attrNameKey = new CaseIgnoreStringKey(attrName);
           boolean isSensitive = Driver.isSensitiveData(attrName);

           // Create a <bogus> parent for decrypting sensitive data only
           // when it is first needed.

           if (isSensitive && decryptParent == null)
           {
                decryptParent = doc.createElementNS(null, "bogus");
           }

           AttrEntry attrEntry = (AttrEntry) attrTable.get(attrNameKey);
           if (attrEntry == null)
           {
              // attr elements with the same name, ignoring case, share one AttrEntry, and repeated
              // values are dropped by addValue. Non-sensitive values are moved out of the instance
              // into the table's fragment (appendChild detaches them), so afterwards the instance,
              // including a prefetched state document, lacks them.
              attrEntry = new AttrEntry(attrName, doc.createDocumentFragment());
              attrTable.put(attrNameKey, attrEntry);
           }

           Element[] values = XdsUtil.getChildElementsByTagNameNS(
               attrs[i], null, "value");
           for (int j = 0; j < values.length; j++)
           {
              // Sensitive values are decrypted with the out key when read from NDS and with the in
              // key otherwise, the reverse of encryptSensitiveData. The table therefore holds the
              // values in clear form for comparison.
              if (isSensitive)
              {
                    // Decrypt the sensitive value
                    DSEAttributeValue attrValue = DSEAttributeValueFactory.createValue(
                        attrName, values[j]);
                    attrValue.decrypt(srcIsNds ? driver.getOutKey() : driver.getInKey());
                    // Transform from the string block to an Element
                    attrValue.toXML(decryptParent);
                    // toXML adds the value under decryptParent. Taking it out straight away keeps
                    // the holder empty for the next value.
                    Element value = (Element) decryptParent.getFirstChild();
                    decryptParent.removeChild(value);
                    // Normalize ACL trustees for comparison.
                    if (attrName.equalsIgnoreCase("ACL"))
                    {
                        normalizeACL(value);
                    }
                    attrEntry.addValue(value);
              }
              else
              {
                    // ACL values are normalized before they are added, so the [Root] and [Self]
                    // forms match between the two sides.
                    if (attrName.equalsIgnoreCase("ACL"))
                    {
                        normalizeACL(values[j]);
                    }
                    attrEntry.addValue(values[j]);
              }
           }
        }
        return(attrTable);
    }

    /**
     * Only the trustee component is rewritten: the tree root DN becomes \[Root], and the src-dn of
     * the nearest ancestor that has one becomes \[Self]. Both comparisons ignore case. For
     * example, with tree name T the trustee "\T" becomes "\[Root]".
     */
    private void normalizeACL (Element value)
    {
        Element trusteeElement =
            XdsUtil.getFirstChildElementByTagNameWithAttrValueNS
                (value, null, "component",
                null, "name", "trustee");
        if (trusteeElement != null)
        {
            String dn = XdsUtil.getNodeText(trusteeElement);
            // Compare to tree root from the registry.
            if (dn.equalsIgnoreCase(rootDN))
            {
                XdsUtil.setNodeText(trusteeElement, "\\[Root]");
            }
            else
            {
                // A trustee equal to the source DN is the object itself
                Element ancestor = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS
                    (value, "*", "*", null, "src-dn");
                if (ancestor != null &&
                        dn.equalsIgnoreCase(ancestor.getAttributeNS(null, "src-dn")))
                {
                    XdsUtil.setNodeText(trusteeElement, "\\[Self]");
                }
            }
        }
    }

    // Remove values present in both tables from both tables.
    // If checkSingleValued is true, the schema attribute flags decide which
    // side's values are dropped for single valued attributes.
    private void removeDuplicateValues (HashMap table1, HashMap table2,
            String className, boolean checkSingleValued)
        throws VRDException
    {
        // Keys are taken from table1 only; attributes found only in table2 are left untouched.
        Iterator attrs = table1.keySet().iterator();
        while (attrs.hasNext())
        {
            CaseIgnoreStringKey attr = (CaseIgnoreStringKey) attrs.next();
            AttrEntry attrEntry1 = (AttrEntry)table1.get(attr);
            AttrEntry attrEntry2 = (AttrEntry)table2.get(attr);

            if (attrEntry2 == null) continue;

            // Iterate values in first map.
            // If the same value is in the 2nd, remove it from both maps.
            boolean foundADuplicate = false;
            Element child1 = (Element)attrEntry1.xmlValues.getFirstChild();
            while (child1 != null)
            {
                // nextChild is taken first because removeValue detaches child1 from its fragment.
                Element nextChild = (Element)child1.getNextSibling();
                // The removal in table2 goes by value equality through AttrValueKey, so the
                // element removed there is table2's own copy, not child1.
                if (attrEntry2.removeValue(child1))
                {
                    foundADuplicate = true;
                    attrEntry1.removeValue(child1);
                }
                child1 = nextChild;
            }

            // If the NDS and the app attribute are both single valued
            // and there was no match, drop the 2nd table's values.

            if (checkSingleValued)
            {
                boolean ndsSingleValued =
                        isAttrSingleValued(className, attr.toString(), true);
                boolean appSingleValued =
                        isAttrSingleValued(className, attr.toString(), false);
                // Outcomes: both single valued with no common value empties table2 and keeps
                // table1; only the NDS side single valued empties table2; only the application
                // side single valued empties table1; both multi-valued removes only the common
                // values. With table1 from NDS, as createMergeDocuments passes it, the NDS value
                // wins when both sides are single valued and differ.
                if (ndsSingleValued && appSingleValued)
                {
                    if (!foundADuplicate)
                    {
                        attrEntry2.removeAllValues();
                    }
                }
                else if (ndsSingleValued)
                {
                    attrEntry2.removeAllValues();
                }
                else if (appSingleValued)
                {
                    attrEntry1.removeAllValues();
                }
            }
        }
    }

    /**
     * For each filter attribute of the class that only one side is merge source for,
     * publisher-only attributes go into tables[0] and subscriber-only attributes into tables[1].
     * Attributes that both sides merge get no entry. An unknown class gives two empty tables.
     */
    private HashMap[] createRemoveAllTables (String className)
    {
        HashMap[] tables = { new HashMap(), new HashMap() };
        Document doc =
                NdsDtd.createDoc("input").getOwnerDocument();
        Filter.ClassEntry classEntry = filter.getClassEntry(className);
        if (classEntry != null)
        {
            Iterator attrIterator = classEntry.getAttrIterator();
            while (attrIterator.hasNext())
            {
                Filter.AttrEntry attrEntry = (Filter.AttrEntry) attrIterator.next();
                boolean subMergeSource = attrEntry.isMergeSource(0);
                boolean pubMergeSource = attrEntry.isMergeSource(1);
                if (pubMergeSource && !subMergeSource)
                {
                    tables[0].put(
                        new CaseIgnoreStringKey(attrEntry.getName()),
                        doc.createElementNS(null, "remove-all-values"));
                }
                else if (subMergeSource && !pubMergeSource)
                {
                    tables[1].put(
                        new CaseIgnoreStringKey(attrEntry.getName()),
                        doc.createElementNS(null, "remove-all-values"));
                }
            }
        }
        return (tables);
    }

    /**
     * Returns null when both tables are empty, or when no modify-attr was written. A modify that
     * is passed in is reused as it is: merge info is not set again, and a null return still leaves
     * that element in its document. removeTable values are either an AttrEntry of values to remove
     * or a ready element such as remove-all-values.
     */
    private Document modifyFromTables (Element modify,
            HashMap removeTable, HashMap addTable,
            Entry entry, String association, String className,
            OperationData opData, boolean srcIsNds, boolean merging,
            Element srcInstance)
    {

        if ((removeTable == null || removeTable.size() == 0) &&
                (addTable == null || addTable.size() == 0))
        {
            return (null);
        }

        Document doc;
        boolean didSomething = false;
        // Attributes already covered by the remove table.
        HashSet removedSet = new HashSet();

        if (modify == null)
        {
            Element input = NdsDtd.createDoc("input");
            doc = input.getOwnerDocument();
            modify = doc.createElementNS(null, "modify");
            input.appendChild(modify);

            setOpMergeInfo(modify, entry, association, className, srcIsNds, srcInstance);
        }
        else
        {
            doc = modify.getOwnerDocument();
        }
        if (merging)
        {
            modify.setAttributeNS(null, "from-merge", "true");
        }

        // Create/populate remove-value's
        if (removeTable != null)
        {
            // Tables are HashMaps, so the order of the modify-attrs follows HashMap iteration and
            // is not defined.
            Iterator attrs = removeTable.keySet().iterator();
            while (attrs.hasNext())
            {
                CaseIgnoreStringKey attr = (CaseIgnoreStringKey) attrs.next();
                Object item = removeTable.get(attr);
                // The attribute counts as covered by the remove table even when its AttrEntry has
                // no values and no modify-attr is written for it.
                removedSet.add(attr);
                if (item instanceof AttrEntry)
                {
                    DocumentFragment attrValues =
                        ((AttrEntry)item).xmlValues;
                    if(attrValues.getFirstChild() != null)
                    {
                        Element modifyAttr = doc.createElementNS(
                            null, "modify-attr");
                        modifyAttr.setAttributeNS(null, "attr-name",
                            attr.toString());
                        modify.appendChild(modifyAttr);
                        Element removeValue = doc.createElementNS(
                            null, "remove-value");
                        modifyAttr.appendChild(removeValue);
                        XdsUtil.graftSubtree(removeValue, attrValues);
                        didSomething = true;
                    }
                }
                // A node (such as remove-all-values) is placed whole under
                // a modify-attr.
                else if (item instanceof Node)
                {
                    Node node = (Node)item;
                    Element modifyAttr = doc.createElementNS(
                        null, "modify-attr");
                    modifyAttr.setAttributeNS(null, "attr-name",
                        attr.toString());
                    modify.appendChild(modifyAttr);
                    XdsUtil.graftSubtree(modifyAttr, node);
                    didSomething = true;
                }
            }
        }

        // Create/populate add-value's
        if (addTable != null)
        {
            Iterator attrs = addTable.keySet().iterator();
            while (attrs.hasNext())
            {
                CaseIgnoreStringKey attr = (CaseIgnoreStringKey) attrs.next();
                DocumentFragment attrValues =
                    ((AttrEntry)addTable.get(attr)).xmlValues;
                if(attrValues.getFirstChild() != null)
                {
                    boolean singleValued =
                            isAttrSingleValued(className, attr.toString(), !srcIsNds);
                    Element modifyAttr = doc.createElementNS(
                        null, "modify-attr");
                    modifyAttr.setAttributeNS(null, "attr-name",
                        attr.toString());
                    modify.appendChild(modifyAttr);
                    // A single-valued add gets remove-all-values first unless the remove table
                    // already covered the attribute, and only the first value is added. For
                    // example, values b and c for a single-valued attribute with nothing removed
                    // give remove-all-values followed by add-value b.
                    if (singleValued && !removedSet.contains(attr))
                    {
                        modifyAttr.appendChild(doc.createElementNS(
                            null, "remove-all-values"));
                    }
                    Element addValue = doc.createElementNS(
                        null, "add-value");
                    modifyAttr.appendChild(addValue);
                    if (singleValued)
                    {
                        XdsUtil.graftSubtree(addValue, attrValues.getFirstChild());
                    }
                    else
                    {
                        XdsUtil.graftSubtree(addValue, attrValues);
                    }
                    didSomething = true;
                }
            }
        }
        if (!didSomething)
        {
            doc = null;
        }
        else
        {
            if (opData != null)
            {
                opData.setTo(modify);
            }
            DOMUtil.addNamespaceDecls(modify);
        }
        return (doc);
    }

    /**
    * Reads the current values of the attributes of a modify and rebuilds
    * the modify so that it only contains the changes against that state.
    * Attributes that are not to be optimized are kept as they are.
    * @param doc  document containing the modify to optimize
    * @param query  query processor used to read the destination object
    * @param destIsNds  true if the destination object is in NDS
    * @param forceNaming  passed to the filter to decide whether naming
    * attributes are optimized
    * @return the optimized document, or null if nothing remains
    */
    Document optimizeModify (Document doc, XdsQueryProcessor query,
            boolean destIsNds, boolean forceNaming)
      throws VRDException
    {
        // Only the first modify in the document is handled; a document without one gives null. The
        // modify element itself is kept, and its modify-attrs are rebuilt.
        Element modify = XdsUtil.getFirstElementByTagNameNS(doc, null, "modify");
        if (modify != null)
        {
            Entry modifyEntry = XdsUtil.getDestEntry(modify);
            String associationValue = XdsUtil.getAssociationValue(modify);
            OperationData opData = new OperationData(modify);
            String className = modify.getAttributeNS(null, "class-name");
            boolean fromMerge = modify.getAttributeNS(
                    null, "from-merge").equals("true");

            // Detach and hold the sub-elements that need not be optimized
            // to be re-attached at the end.
            DocumentFragment unoptimized = doc.createDocumentFragment();
            Element modifyAttrs[] = XdsUtil.getChildElementsByTagNameNS(
                modify, null, "modify-attr");
            TreeSet optimizeAttrsSet = new TreeSet(
                    StringUtil.getCaseIgnoreComparator());
            for (int i = 0; i < modifyAttrs.length; i++)
            {
                // Every modify-attr is detached first. Those that are not optimized go into
                // unoptimized and are re-attached unchanged after the rebuilt ones, so their
                // position relative to the others changes.
                modify.removeChild(modifyAttrs[i]);
                String attrName = modifyAttrs[i].getAttributeNS(null, "attr-name");
                if (attrName.length() != 0)
                {
                    // An attribute the filter does not know is optimized.
                    Filter.AttrEntry attrEntry = filter.getAttrEntry(className, attrName);
                    // Public Key is never optimized; other attributes
                    // follow the filter setting.
                    if (!attrName.equalsIgnoreCase(PUBLIC_KEY) &&
                            (attrEntry == null ||
                                attrEntry.getOptimizeModify(destIsNds ? 1 : 0, forceNaming)))
                    {
                        optimizeAttrsSet.add(attrName);
                    }
                    else
                    {
                        unoptimized.appendChild(modifyAttrs[i]);
                        modifyAttrs[i] = null;
                    }
                }
            }

            // The current values are read from the destination object. Toward NDS, Object Class is
            // read as well so that the aux classes on the object can be tracked.
            HashMap currentState = readAttributesIntoTable(modifyEntry, associationValue,
                className,
                (String[]) optimizeAttrsSet.toArray(new String[optimizeAttrsSet.size()]),
                query, destIsNds, null, destIsNds, null);
            HashMap targetState = new HashMap();

            // Start the target state as a deep copy of the current state.
            Iterator attrs = currentState.keySet().iterator();
            while (attrs.hasNext())
            {
                Object attrNameKey = attrs.next();
                AttrEntry entry = (AttrEntry) currentState.get(attrNameKey);
                DocumentFragment attrValues = entry.xmlValues;
                // The copy gets its own fragment and cloned values, so changing targetState never
                // touches currentState. cloneNode(false) on a fragment copies no children.
                AttrEntry newEntry = new AttrEntry(attrNameKey.toString(),
                    (DocumentFragment)attrValues.cloneNode(false));
                for (Element child = (Element) attrValues.getFirstChild();
                    child != null;
                    child = (Element) child.getNextSibling())
                {
                    newEntry.addValue((Element)child.cloneNode(true));
                }
                targetState.put(attrNameKey, newEntry);
            }

            // Collect the aux classes currently on the object.
            HashSet auxClassSet = null;
            if (destIsNds)
            {
                auxClassSet = new HashSet();
                AttrEntry entry = (AttrEntry) currentState.get(
                        new CaseIgnoreStringKey("Object Class"));
                if (entry != null)
                {
                    for (Node value = entry.xmlValues.getFirstChild();
                            value != null;
                            value = value.getNextSibling())
                    {
                        String cName = XdsUtil.getNodeText(value);
                        CaseIgnoreStringKey cNameKey = new CaseIgnoreStringKey(cName);
                        JCClassDef cDef = SchemaCache.getClassDef(cName);
                        // A class counts as aux when its characteristics have bit 0x20 set. The
                        // same test is used in addAuxClassesToAdd and in the add-value branch
                        // below.
                        if (cDef != null && ((cDef.getCharacteristics() &
                            0x20L) != 0L))
                        {
                            auxClassSet.add(cNameKey);
                        }
                    }
                }
            }

            for (int i = 0; i < modifyAttrs.length; i++)
            {
                if (modifyAttrs[i] != null)
                {
                    String attrName = modifyAttrs[i].getAttributeNS(null, "attr-name");
                    boolean isSensitive = Driver.isSensitiveData(attrName);
                    CaseIgnoreStringKey attrNameKey =
                            new CaseIgnoreStringKey(attrName);
                    AttrEntry attrEntry = (AttrEntry) targetState.get(attrNameKey);
                    if (attrEntry == null)
                    {
                        attrEntry = new AttrEntry(attrNameKey.toString(),
                            doc.createDocumentFragment());
                        targetState.put(attrNameKey, attrEntry);
                    }

                    // Apply the modify's operations to the target state.
                    Element[] operations = XdsUtil.getChildElements(modifyAttrs[i]);
                    for (int j = 0; j < operations.length; j++)
                    {
                        ExpandedQName operationName =
                            ((NodeImpl) operations[j]).getExpandedName();
                        // Operations are applied in document order, so remove-all-values followed
                        // by add-value leaves only the added values.
                        if (operationName.equals(NdsDtd.EX_REMOVE_ALL_VALUES))
                        {
                            attrEntry.removeAllValues();
                            if (auxClassSet != null &&
                                    attrNameKey.equals("Object Class"))
                            {
                                auxClassSet.clear();
                            }
                        }
                        else if (operationName.equals(NdsDtd.EX_REMOVE_VALUE))
                        {
                            Element[] values = XdsUtil.getChildElementsByTagNameNS(operations[j], null, "value");
                            for (int k = 0; k < values.length; k++)
                            {
                                Element valueElement = values[k];

                                // Decrypt sensitive values from a trusted
                                // driver before comparing.

                                if (isSensitive && driver.isTrustedDriver())
                                {
                                    // Sensitive values are decrypted only for a trusted driver,
                                    // using the in key when the destination is NDS and the out key
                                    // otherwise.
                                    DSEAttributeValue dseValue = DSEAttributeValueFactory.createValue(attrName, valueElement);
                                    dseValue.decrypt(destIsNds ? driver.getInKey() : driver.getOutKey());
                                    Element hack = doc.createElementNS(null, "hack");
                                    dseValue.toXML(hack);
                                    valueElement = (Element)hack.getFirstChild();
                                }

                                // Does not throw exception if no value in table.
                                attrEntry.removeValue(valueElement);
                                if (auxClassSet != null &&
                                        attrNameKey.equals("Object Class"))
                                {
                                    String cName = XdsUtil.getNodeText(valueElement);
                                    CaseIgnoreStringKey cNameKey = new CaseIgnoreStringKey(cName);
                                    auxClassSet.remove(cNameKey);
                                }
                            }
                        }
                        else if (operationName.equals(NdsDtd.EX_ADD_VALUE))
                        {
                            Element[] values = XdsUtil.getChildElementsByTagNameNS(operations[j], null, "value");
                            for (int k = 0; k < values.length; k++)
                            {
                                // An add to a single valued attribute
                                // replaces any previous value.
                                if (isAttrSingleValued(className, attrName, destIsNds))
                                {
                                    // The single-valued check uses the destination schema. Each
                                    // added value first clears the attribute, so the last one
                                    // wins: add-value a, b on a single-valued attribute leaves b.
                                    attrEntry.removeAllValues();
                                }
                                Element valueElement = values[k];
                                // Decrypt sensitive values from a trusted
                                // driver; they are encrypted again below.
                                if (isSensitive && driver.isTrustedDriver())
                                {
                                    DSEAttributeValue dseValue = DSEAttributeValueFactory.createValue(attrName, valueElement);
                                    dseValue.decrypt(destIsNds ? driver.getInKey() : driver.getOutKey());
                                    Element hack = doc.createElementNS(null, "hack");
                                    dseValue.toXML(hack);
                                    valueElement = (Element)hack.getFirstChild();
                                }
                                // The value is cloned into the document that owns the target
                                // fragment, which can be the read reply's document rather than
                                // doc. The modify keeps its own value elements.
                                attrEntry.addValue((Element)XdsUtil.cloneSubtree(
                                    attrEntry.xmlValues.getOwnerDocument(), valueElement));
                                if (auxClassSet != null &&
                                        attrNameKey.equals("Object Class"))
                                {
                                    String cName = XdsUtil.getNodeText(valueElement);
                                    CaseIgnoreStringKey cNameKey = new CaseIgnoreStringKey(cName);
                                    JCClassDef cDef = SchemaCache.getClassDef(cName);
                                    if (cDef != null && ((cDef.getCharacteristics() &
                                        0x20L) != 0L))
                                    {
                                        auxClassSet.add(cNameKey);
                                    }
                                }
                            }
                        }
                        // Other operations are ignored.
                    }

                    // Drop attributes left without values.
                    if (attrEntry.xmlValues.getFirstChild() == null)
                    {
                        targetState.remove(attrName);
                    }
                }
            }
            // After this call, currentState holds only the values to remove and targetState only
            // the values to add. Passing false keeps the single-valued rules out of the
            // comparison.
            removeDuplicateValues(currentState, targetState, className, false);

            // Encrypt all sensitive data
            encryptSensitiveData(currentState, destIsNds);
            encryptSensitiveData(targetState, destIsNds);

            Document modifyDoc;
            if (destIsNds)
            {
                // srcIsNds is the opposite of destIsNds, so the single-valued checks in
                // modifyFromTables use the destination schema. The modify passed in is reused, so
                // its association and attributes stay as they were.
                modifyDoc = modifyFromTables(modify, currentState, targetState,
                    modifyEntry, null, className,
                    opData, !destIsNds, fromMerge, null);
            }
            else
            {
                modifyDoc = modifyFromTables(modify, currentState, targetState,
                    XdsUtil.getSrcEntry(modify), associationValue, className,
                    opData, !destIsNds, fromMerge, null);
            }

            // Re-attach unoptimized attributes and return the
            // passed in Document.
            if (unoptimized.getFirstChild() != null)
            {
                // When unoptimized attributes remain, the original document is returned even if
                // the optimized part came out empty.
                modifyDoc = doc;
                modify.appendChild(unoptimized);
            }

            // For NDS, add any aux classes required by the modified
            // attributes.
            if (destIsNds && modifyDoc != null)
            {
                addAuxClassesToModify(modifyDoc, auxClassSet);
            }
            return (modifyDoc);
        }
        return (null);
    }

    /**
    * Add Object Class values for aux classes to an add element.  For each
    * added attribute not defined by the class in class-name, its aux classes
    * are added if one of them is already among the Object Class values of
    * the add, unless an aux class has a mandatory attribute that is missing.
    * @param add  The add element.
    */
    protected void addAuxClassesToAdd(Element add)
      throws VRDException
    {
        // A null add, or a class unknown to the schema cache, leaves the add unchanged.
        if (add == null)
        {
            return;
        }
        String className = add.getAttributeNS(null, "class-name");
        HashSet classAttrs = SchemaCache.getClassAttrs(className);
        HashSet presentAttrs = new HashSet();
        HashSet auxClassesNeeded = new HashSet();
        HashSet auxClassSet = new HashSet();
        if (classAttrs == null)
        {
            return;
        }
        NodeList addAttrs = add.getElementsByTagNameNS(null, "add-attr");

        // Build the list of aux classes on the object.
        for (int i = 0; i < addAttrs.getLength(); i++)
        {
            Element addAttr = (Element) addAttrs.item(i);
            String attrName = addAttr.getAttributeNS(null, "attr-name");
            if (attrName.equalsIgnoreCase("Object Class"))
            {
                NodeList values =
                    addAttr.getElementsByTagNameNS(null, "value");
                for (int j = 0; j < values.getLength(); j++)
                {
                    Node valueElement = values.item(j);
                    String cName = XdsUtil.getNodeText(valueElement);
                    CaseIgnoreStringKey cNameKey = new CaseIgnoreStringKey(cName);
                    JCClassDef cDef = SchemaCache.getClassDef(cName);
                    if (cDef != null && ((cDef.getCharacteristics() &
                        0x20L) != 0L))
                    {
                        auxClassSet.add(cNameKey);
                    }
                }
            }
        }

        for (int i = 0; i < addAttrs.getLength(); i++)
        {
            Element addAttr = (Element) addAttrs.item(i);
            String attrName = addAttr.getAttributeNS(null, "attr-name");
            CaseIgnoreStringKey attrNameKey = new CaseIgnoreStringKey(attrName);
            presentAttrs.add(attrNameKey);
            // Names are checked against the class attributes ignoring case. presentAttrs collects
            // every add-attr name for the mandatory check below.
            if (!classAttrs.contains(attrNameKey))
            {
                tracer.trace(3, FOUND_NON_CLASS_ATTR, messageSource, attrName);

                HashSet attrAuxClassSet =
                        SchemaCache.getAttrAuxClasses(attrName);
                if (attrAuxClassSet != null)
                {
                    // The attribute is not part of the primary class for this
                    // object.  If one of its aux classes is already on the
                    // object, take all of its aux classes.
                    Iterator it = attrAuxClassSet.iterator();
                    CaseIgnoreStringKey auxClass;
                    while(it.hasNext())
                    {
                        auxClass = (CaseIgnoreStringKey) it.next();
                        // One aux class of the attribute already on the object pulls in all of its
                        // aux classes. For example, an attribute with aux classes X and Y, with X
                        // present, makes both X and Y candidates. Candidates are not checked
                        // against the classes already present.
                        if (auxClassSet.contains(auxClass))
                        {
                            // Add all the classes to the list for
                            // validation against mandatory attributes.

                            it = attrAuxClassSet.iterator();
                            // The outer iterator is replaced and the loop is left right after, so
                            // the replaced iterator is not read further.
                            while (it.hasNext())
                            {
                                auxClass = (CaseIgnoreStringKey) it.next();
                                auxClassesNeeded.add(auxClass);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Drop aux classes whose mandatory attributes (other than
        // Object Class) are missing.
        Iterator it = auxClassesNeeded.iterator();
        while (it.hasNext())
        {
            CaseIgnoreStringKey auxClass = (CaseIgnoreStringKey) it.next();
            JCClassDef auxClassDef = SchemaCache.getClassDef(auxClass.toString());
            // Object Class is exempt from this check; any other mandatory attribute missing from
            // the add drops the candidate.
            String[] mandatoryAttrs = auxClassDef.getMandatoryAttributes();
            if (mandatoryAttrs != null && mandatoryAttrs.length > 0)
            {
                for (int j = 0; j < mandatoryAttrs.length; j++)
                {
                    if (!mandatoryAttrs[j].equalsIgnoreCase("Object Class") &&
                            !presentAttrs.contains(new CaseIgnoreStringKey(mandatoryAttrs[j])))
                    {
                        tracer.trace(3, REJECTING_AUX_CLASS, messageSource,
                            auxClass.toString(), mandatoryAttrs[j]);
                        it.remove();
                        break;
                    }
                }
            }
        }
        if (auxClassesNeeded.size() > 0)
        {
            // The aux classes go into a new add-attr for Object Class appended at the end, not
            // into an existing one.
            Document doc = add.getOwnerDocument();
            Element addObjectClass = doc.createElementNS(null, "add-attr");
            add.appendChild(addObjectClass);
            addObjectClass.setAttributeNS(
                null, "attr-name", "Object Class");
            it = auxClassesNeeded.iterator();
            while(it.hasNext())
            {
                CaseIgnoreStringKey auxClass = (CaseIgnoreStringKey) it.next();
                tracer.trace(3, ADDING_AUX_CLASS, messageSource,
                        auxClass.toString());
                Element value =
                    doc.createElementNS(null, "value");
                addObjectClass.appendChild(value);
                XdsUtil.setNodeText(value, auxClass.toString());
            }
        }
    }


    /**
    * Add Object Class values for aux classes to a modify element.  For each
    * added attribute not defined by the class in class-name, its aux classes
    * are added if one of them is in auxClassSet, unless an aux class has a
    * mandatory attribute that is missing from the modify and the entry.
    * @param doc  document containing the modify.
    * @param auxClassSet  aux classes on the object; the added ones are put
    * into it.
    */
    protected void addAuxClassesToModify(Document doc, HashSet auxClassSet)
      throws VRDException
    {
        // Works like the add case, with these differences: auxClassSet must not be null when the
        // modify adds an attribute outside the class that has aux classes; the added classes are
        // put into auxClassSet; and Object Class is not exempt from the mandatory check.
        boolean fetchedPresentAttrs = false;
        Element modify = XdsUtil.getFirstElementByTagNameNS(
                doc, null, "modify");
        if (modify == null)
        {
            return;
        }
        String className = modify.getAttributeNS(null, "class-name");
        HashSet classAttrs = SchemaCache.getClassAttrs(className);
        HashSet presentAttrs = new HashSet();
        HashSet auxClassesNeeded = new HashSet();
        if (classAttrs == null)
        {
            return;
        }
        // Only attributes with an add-value count; removes never bring in aux classes.
        NodeList addValues = modify.getElementsByTagNameNS(null, "add-value");
        for (int i = 0; i < addValues.getLength(); i++)
        {
            Element addValue = (Element) addValues.item(i);
            String attrName = ((Element) addValue.getParentNode()).getAttributeNS(null, "attr-name");
            CaseIgnoreStringKey attrNameKey = new CaseIgnoreStringKey(attrName);
            presentAttrs.add(attrNameKey);
            if (!classAttrs.contains(attrNameKey))
            {
                tracer.trace(3, FOUND_NON_CLASS_ATTR, messageSource, attrName);
                HashSet attrAuxClassSet = SchemaCache.getAttrAuxClasses(attrName);
                if (attrAuxClassSet != null)
                {
                    // The attribute is not part of the primary class for this
                    // object.  If one of its aux classes is already on the
                    // object, take all of its aux classes.
                    Iterator it = attrAuxClassSet.iterator();
                    CaseIgnoreStringKey auxClass;
                    while(it.hasNext())
                    {
                        auxClass = (CaseIgnoreStringKey) it.next();
                        if (auxClassSet.contains(auxClass))
                        {
                            // Add all the classes to the list for
                            // validation against mandatory attributes.

                            it = attrAuxClassSet.iterator();
                            while (it.hasNext())
                            {
                                auxClass = (CaseIgnoreStringKey) it.next();
                                auxClassesNeeded.add(auxClass);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Drop aux classes whose mandatory attributes are missing.  The
        // attributes present on the entry are read only when needed.
        Iterator it = auxClassesNeeded.iterator();
        while(it.hasNext())
        {
            CaseIgnoreStringKey auxClass = (CaseIgnoreStringKey) it.next();
            JCClassDef auxClassDef = SchemaCache.getClassDef(auxClass.toString());
            String[] mandatoryAttrs = auxClassDef.getMandatoryAttributes();
            if (mandatoryAttrs != null && mandatoryAttrs.length > 0)
            {
                // The entry is read at most once, and only when a candidate has mandatory
                // attributes. After that, presentAttrs covers both the modify and the entry.
                if (!fetchedPresentAttrs)
                {
                    addPresentAttributeNames(
                        XdsUtil.getDestEntry(modify), presentAttrs);
                    fetchedPresentAttrs = true;
                }

                for (int j = 0; j < mandatoryAttrs.length; j++)
                {
                    if (!presentAttrs.contains(new CaseIgnoreStringKey(mandatoryAttrs[j])))
                    {
                        tracer.trace(3, REJECTING_AUX_CLASS, messageSource,
                            auxClass.toString(), mandatoryAttrs[j]);
                        it.remove();
                        break;
                    }
                }
            }
        }

        if (auxClassesNeeded.size() > 0)
        {
            // A new modify-attr with only an add-value is appended, so existing Object Class
            // values are kept.
            Element modifyObjectClass = doc.createElementNS(null, "modify-attr");
            modify.appendChild(modifyObjectClass);
            modifyObjectClass.setAttributeNS(
                    null, "attr-name", "Object Class");
            Element addObjectClassValue = doc.createElementNS(
                null, "add-value");
            modifyObjectClass.appendChild(addObjectClassValue);
            it = auxClassesNeeded.iterator();
            while(it.hasNext())
            {
                CaseIgnoreStringKey auxClass = (CaseIgnoreStringKey) it.next();
                tracer.trace(3, ADDING_AUX_CLASS, messageSource,
                        auxClass.toString());
                Element value = doc.createElementNS(
                    null, "value");
                addObjectClassValue.appendChild(value);
                XdsUtil.setNodeText(value, auxClass.toString());
                auxClassSet.add(auxClass);
            }
        }
    }

    /**
    * Find all of the present attribute names on a specified entry.
    * @param entry  Entry to check for attributes.
    * @param presentAttrSet  A HashSet of CaseIgnoreStringKeys of all
    * of the present attributes.
    */
    protected void addPresentAttributeNames(Entry entry, HashSet presentAttrSet)
      throws VRDException
    {
        // Read through a duplicate of the shared context.

        JCContext tempContext = null;
        // The read goes through a duplicate so the shared context is left as it was; the duplicate
        // is freed in every case. A JClient failure becomes a VRDException. Repeated attribute
        // names collapse in the set.
        try
        {
            tempContext = context.duplicate();
            entry.goTo(tempContext);
            JCValue[] values = JClient.readEntry(tempContext, 0, null);
            for (int i = 0; i < values.length; i++)
            {
                presentAttrSet.add(new CaseIgnoreStringKey(values[i].attributeName));
            }

        }
        catch (JCException jce)
        {
            throw new VRDException(jce);
        }
        finally
        {
            if (tempContext != null)
            {
                tempContext.free();
            }
        }
    }

    /**
    * Element name, attribute name and attribute value identifying the
    * elements whose text is an object reference.
    */
    protected static final String[][] refElementsTypes =
    {
        // Values typed as DN.
        { "value", "type", "dn" },
        { "component", "name", "serverDn" },
        { "component", "name", "holdEntryDn" },
        // Trustees which are directory objects.
        { "component", "name", "trustee" },
        { "component", "name", "volume" },
        { "component", "name", "server" },
        { "component", "name", "dn" },
    };

    /**
    * Scan the node for object references and set an association-ref
    * attribute from the referenced object's associations.  References
    * that cannot be resolved produce a warning.
    * @param node  Any node element in a Document from/to a shim
    * @param strip  If true, strip those elements for which an association
    * cannot be determined.
    * @see #resolveAssociationRefs
    */
    protected void addAssociationRefs(Node node, boolean strip)
    {
        // Each refElementsTypes row gives an element name, an attribute name and an attribute
        // value, for example value with type="dn", or component named trustee. Elements are
        // collected per row before any change, so clones added during the loop are not visited.
        for (int i = 0; i < refElementsTypes.length; i++)
        {
            Element[] refElements = XdsUtil.getElementsByTagNameWithAttrValueNS(
                    node, null,
                    refElementsTypes[i][0], null,
                    refElementsTypes[i][1], refElementsTypes[i][2]);
            for (int j = 0; j < refElements.length; j++)
            {
                addAssociationRef(refElements[j], strip);
            }
        }
    }

    private void addAssociationRef (Element refElement, boolean strip)
    {
        // Elements that already carry an association-ref are left alone, and special trustees are
        // never looked up.
        String associationRef = refElement.getAttributeNS(
                null, "association-ref");
        if (associationRef.length() > 0) return;
        // With true, a trustee equal to the tree root DN is rewritten to \[Root] before it is
        // skipped.
        if (checkForSpecialTrustees(refElement, true)) return;
        boolean usedFirst = false;

        try
        {
            JCValue[] refAssociations =
                Association.getAssociations(context,
                        registry.getDriverDN(), new Entry(XdsUtil.getNodeText(refElement)));
            if (refAssociations != null)
            {
                for (int i = 0; i < refAssociations.length; i++)
                {
                    String associationValue = ((JCPathValue) refAssociations[i]).getVolumePath();
                    if (associationValue != null && associationValue.length() != 0)
                    {
                        // The first association goes on the element itself and each further one on
                        // a clone inserted after it. For example, three associations give the
                        // original plus two clones. Empty association values are skipped.
                        if (usedFirst)
                        {
                            refElement = appendValueClone(refElement);
                        }
                        else
                        {
                            usedFirst = true;
                        }
                        refElement.setAttributeNS(
                            null, "association-ref", associationValue);
                    }
                }
            }
        }
        catch (VRDException vrde)
        {
            // The entry may have just been deleted; use the associations
            // saved from the last delete.
            try
            {
                // This fallback applies when the lookup fails. The engine variable holds the last
                // deleted DN at index 0 and its association values after it. DNs are compared as
                // XdsDN parsed with NdsConstants.QSLASH_DELIMS_ARRAY, and any failure here is
                // swallowed.
                String[] values =
                    (String[])driver.workManager.getVariable(
                        "dirxml.engine.lastdeleted");
                if (values != null)
                {
                    XdsDN deletedDN =
                        new XdsDN(values[0], NdsConstants.QSLASH_DELIMS_ARRAY);
                    XdsDN valueDN =
                        new XdsDN(XdsUtil.getNodeText(refElement), NdsConstants.QSLASH_DELIMS_ARRAY);
                    if (deletedDN.equals(valueDN))
                    {
                        // The reference names the last deleted entry.
                        for (int i = 1; i < values.length; i++)
                        {
                            if (values[i] != null && values[i].length() != 0)
                            {
                                if (usedFirst)
                                {
                                     refElement = appendValueClone(refElement);
                                }
                                else
                                {
                                     usedFirst = true;
                                }
                                refElement.setAttributeNS(null,
                                      "association-ref", values[i]);
                            }
                        }
                    }
                }
            }
            catch (VRDException vrde1) {}
        }
        // With no association from either source, a warning is logged, and with strip the value is
        // also removed.
        if (!usedFirst)
        {
            // The association wasn't found.
            issueReferenceWarning(refElement);
            if (strip)
            {
                stripValue(refElement);
            }
        }
    }

    /**
     * Matched exactly, case included, against trustee text; "\\[Root]" in source is the text
     * \[Root].
     */
    protected static final String[] specialTrustees =
    {
        "\\[Root]",
        "\\[Inheritance Mask]",
        "\\[Public]",
        "\\[Self]",
        "\\[Creator]"
    };

    /**
     * Only component elements named trustee qualify. Special names match exactly, case included.
     * The root DN check ignores case and runs only with checkRootName. A trustee matching the
     * nearest ancestor's src-dn becomes \[Self] in either mode. true means the element needs no
     * association lookup.
     */
    private boolean checkForSpecialTrustees (Element refElement, boolean checkRootName)
    {
        if (((NodeImpl) refElement).getExpandedName().equals(NdsDtd.EX_COMPONENT) &&
            refElement.getAttributeNS(null, "name").equals("trustee"))
        {
            String dn = XdsUtil.getNodeText(refElement);
            for (int i = 0; i < specialTrustees.length; i++)
            {
                if (dn.equals(specialTrustees[i]))
                {
                    return (true);
                }
            }
            if (checkRootName && dn.equalsIgnoreCase(rootDN))
            {
                XdsUtil.setNodeText(refElement, "\\[Root]");
                return (true);
            }
            else
            {
                // A trustee equal to the source DN is the object itself
                Element ancestor = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS
                    (refElement, "*", "*", null, "src-dn");
                if (ancestor != null &&
                        dn.equalsIgnoreCase(ancestor.getAttributeNS(null, "src-dn")))
                {
                    XdsUtil.setNodeText(refElement, "\\[Self]");
                    return (true);
                }
            }
        }
        return (false);
    }
    /**
    * Scan the document for object names that have association-ref
    * attributes and replace them by the names of the associated entries.
    * @param node  Any node element in a Document from/to a shim
    * @param strip  If true, strip those elements for which an association
    * cannot be determined.
    * @see #addAssociationRefs
    */
    protected void resolveAssociationRefs(Node node, boolean strip)
    {
        // With strip, reference elements that have no association-ref and are not special trustees
        // are warned about and removed before resolving; without strip, they are left as they are.
        // The root DN is not rewritten on this path.
        if (strip)
        {
            for (int i = 0; i < refElementsTypes.length; i++)
            {
                Element[] refElements = XdsUtil.getElementsByTagNameWithAttrValueNS(
                        node, null,
                        refElementsTypes[i][0], null,
                        refElementsTypes[i][1], refElementsTypes[i][2]);
                for (int j = 0; j < refElements.length; j++)
                {
                    if (refElements[j].getAttributeNS(null,
                                "association-ref").length() == 0 &&
                            !checkForSpecialTrustees(refElements[j], false))
                    {
                        issueReferenceWarning (refElements[j]);
                        stripValue(refElements[j]);
                    }
                }
            }
        }
        // Look for those elements that have association-ref attributes.
        Element[] refElements = XdsUtil.getElementsByTagNameWithAttrNS(node, "*", "*", null,
            "association-ref");
        // Resolve these values to names, appending copies as required
        // for references to multiple entries.
        for (int i = 0; i < refElements.length; i++)
        {
            resolveAssociationRef(refElements[i], strip);
        }
    }

    private void resolveAssociationRef (Element refElement, boolean strip)
    {
        // The first entry found replaces the element's text and removes its association-ref; each
        // further entry goes into a clone inserted after it. Clones are made after the attribute
        // is removed, so none of them carries association-ref.
        boolean usedFirst = false;
        try
        {
            String associationRef = refElement.getAttributeNS(
                            null, "association-ref");
            if (associationRef.length() > 0)
            {
                Entry[] entries = Association.lookupEntry
                    (context, registry.getDriverDN(), associationRef);
                if (entries != null)
                {
                    for (int i = 0; i < entries.length; i++)
                    {
                        if (usedFirst)
                        {
                            refElement = appendValueClone(refElement);
                        }
                        else
                        {
                            usedFirst = true;
                            refElement.removeAttributeNS(null, "association-ref");
                        }
                        // The flag passed is 16 when the ECVs ask for qualified DN values, and 0
                        // otherwise.
                        int nameFlags = registry.getECVs().getQualifiedDNValues()
                                                 ? 16
                                                 : 0;
                        XdsUtil.setNodeText(refElement, DDSServ.getLocalEntryName(
                                    entries[i].getEntryID(), nameFlags));
                    }
                }
            }
        }
        catch (DSErr dse)
        {
        }
        catch (VRDException vrde)
        {
        }
        // DSErr and VRDException above are swallowed, and the reference is then treated as
        // unresolved here. A failure after the first entry was written keeps what was written and
        // gives no warning. A special trustee keeps its text and raises no warning.
        if (!usedFirst && !checkForSpecialTrustees(refElement, false))
        {
            // The association wasn't found.
            issueReferenceWarning(refElement);
            if (strip)
            {
                stripValue(refElement);
            }
        }
    }

    /**
    * Remove a value, or the value containing a component, and continue
    * upward removing value and attribute containers that are left empty.
    * @param valueOrComponent  value or component to remove
    */
    protected void stripValue (Element valueOrComponent)
    {
        // A component is never removed alone; its whole value goes. Empty add-value, remove-value,
        // modify-attr, add-attr and attr containers are then removed upward, and the walk stops at
        // any other element or at a container that still has element children. A container holding
        // only text counts as empty. For example, removing the only value of the only add-value in
        // a modify-attr removes the value, the add-value and the modify-attr, while the modify
        // stays.
        if (((NodeImpl) valueOrComponent).getExpandedName().equals(NdsDtd.EX_COMPONENT))
        {
            valueOrComponent = (Element) valueOrComponent.getParentNode();
        }
        Node parent = valueOrComponent.getParentNode();
        parent.removeChild(valueOrComponent);
        for (;;)
        {
            ExpandedQName parentName = ((NodeImpl) parent).getExpandedName();
            // Stop at anything other than an empty value or attribute
            // container.
            if (!(parentName.equals(NdsDtd.EX_ADD_VALUE) ||
                    parentName.equals(NdsDtd.EX_REMOVE_VALUE) ||
                    parentName.equals(NdsDtd.EX_MODIFY_ATTR) ||
                    parentName.equals(NdsDtd.EX_ADD_ATTR) ||
                    parentName.equals(NdsDtd.EX_ATTR)) ||
                    XdsUtil.getFirstChildElement(parent) != null)
            {
                return;
            }
            Node grandParent = parent.getParentNode();
            // Stop at the top of the tree
            if (grandParent == null) return;
            grandParent.removeChild(parent);
            parent = grandParent;
        }
    }

    protected void issueReferenceWarning (Element refElement)
    {
        // The attribute name comes from the nearest ancestor carrying attr-name, or "<Unknown>"
        // when there is none.
        String attrName;
        Element ancestor = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS
            (refElement, "*", "*", null, "attr-name");
        if (ancestor != null)
        {
            attrName = ancestor.getAttributeNS(null, "attr-name");
        }
        else
        {
            attrName = "<Unknown>";
        }
        StatusLog.logWarning(Warnings.W_UNABLE_TO_SYNC_REFERENCE,
            XdsUtil.getNodeText(refElement),
            attrName);
    }

    /**
    * Clone a value and insert the clone after it.  For a component, the
    * containing value is cloned.
    * @param valueOrComponent  value or component element
    * @return the cloned value, or the matching component in the cloned
    * value
    */
    protected Element appendValueClone (Element valueOrComponent)
    {
        // The clone goes right after the original, so multiple references stay in order. For a
        // component, the containing value is cloned, and the component with the same name (matched
        // ignoring case) in the clone is returned.
        if (((NodeImpl) valueOrComponent).getExpandedName().equals(NdsDtd.EX_VALUE))
        {
            Element newValue = (Element)valueOrComponent.cloneNode(true);
            valueOrComponent.getParentNode().insertBefore(newValue,
                valueOrComponent.getNextSibling());
            DOMUtil.addNamespaceDecls(newValue);
            return (newValue);
        }
        else
        {
            Element oldValue = (Element)valueOrComponent.getParentNode();
            Element newValue = (Element)oldValue.cloneNode(true);
            oldValue.getParentNode().insertBefore(newValue,
                oldValue.getNextSibling());
            DOMUtil.addNamespaceDecls(newValue);
            return (XdsUtil.getFirstChildElementByTagNameWithAttrValueIgnoreCaseNS
                (newValue, null, "component", null,
                 "name", valueOrComponent.getAttributeNS(
                    null, "name")));
        }
    }
    /**
    * Assign a unique event-id to each operation in the input element that
    * has none.
    * @param doc  document containing the operations.
    */
    protected void addOperationIDs(Document doc)
    {
        // Only direct children of the first input element are numbered. IDs are decimal counters
        // starting at 0 that skip values already taken: existing "0" and "2" with two unnumbered
        // operations give "1" and "3". eventIDSet.add returning false is what moves the counter
        // past a taken ID.
        Element inputElement = XdsUtil.getFirstElementByTagNameNS
                (doc, null, "input");
        if (inputElement != null)
        {
            Element[] operations =
                XdsUtil.getChildElementsByTagNameNS(inputElement, "*", "*");

            HashSet eventIDSet = new HashSet();

            // Collect the event-ids already assigned, then give each
            // remaining operation an id, avoiding the assigned values.
            for (int i = 0; i < operations.length; i++)
            {
                String stringID = operations[i].getAttributeNS(null, "event-id");
                // A missing attribute reads as an empty string, so the empty check is what detects
                // it.
                if (stringID != null && !stringID.equals(""))
                {
                    eventIDSet.add(stringID);
                }
            }
            int eID = 0;
            for (int i = 0; i < operations.length; i++)
            {
                String stringID = operations[i].getAttributeNS(null, "event-id");
                if (stringID == null || stringID.equals(""))
                {
                    boolean result;
                    do
                    {
                        stringID = String.valueOf(eID++);
                        result = eventIDSet.add(stringID);
                    }
                    while (!result);

                    operations[i].setAttributeNS(null, "event-id", stringID);
                }
            }
        }
    }

    /**
    * Connection clean up
    */
    protected void shutdown()
    {
        // Frees the context, then drops the rules, registry and context; driver, tracer and filter
        // are kept. A second call skips the free because the context is already null. Methods that
        // use the registry or context cannot run afterwards.
        if (context != null)
        {
            context.free();
        }

        // Release references held by this transformer.

        inputTransformation = null;
        outputTransformation = null;
        registry = null;
        rootElement = null;
        context = null;

        eventTransformationRule = null;
        matchingRule = null;
        createRule = null;
        placementRule = null;
        commandTransformationRule = null;

        inputMapper = null;
        outputMapper = null;
    }

    /**
     * toNds encrypts with the in key, otherwise with the out key. Each value is replaced in place
     * by its encrypted form, so the value order is kept.
     */
    private void encryptSensitiveData (HashMap table, boolean toNds)
      throws VRDException
    {
        Iterator attrs = table.keySet().iterator();
        while (attrs.hasNext())
        {
            CaseIgnoreStringKey attrName = (CaseIgnoreStringKey)attrs.next();
            if (Driver.isSensitiveData(attrName.toString()))
            {
                DocumentFragment valueParent =
                    ((AttrEntry) table.get(attrName)).xmlValues;
                Element hack;
                // Each value is replaced, so continue from the replacement.
                for (Element value = (Element)valueParent.getFirstChild();
                    value != null;
                    value = (Element) hack.getNextSibling())
                {
                    DSEAttributeValue attrValue =
                        DSEAttributeValueFactory.createValue(
                            attrName.toString(), value);
                    attrValue.encrypt(toNds ? driver.getInKey() : driver.getOutKey());
                    // Transform from the string block to an Element
                    hack = valueParent.getOwnerDocument().createElementNS(
                        null, "hack");
                    attrValue.toXML(hack);
                    hack = (Element)hack.getFirstChild();
                    valueParent.replaceChild(hack, value);
                }
            }
        }
    }

    /**
     * Hash key for an attribute value by its syntax. Hash and equality come from the
     * DSEAttributeValue built for the attribute name, not from element identity, so equal values
     * in different elements are the same key. equals accepts another key or a bare Element; with a
     * key, it compares against that key's element. Construction can throw VRDException.
     */
    protected static class AttrValueKey
    {
        int hash;
        Element valueElement;
        DSEAttributeValue dseValue;

        AttrValueKey (String name, Element _valueElement)
            throws VRDException
        {
            valueElement = _valueElement;
            dseValue = DSEAttributeValueFactory.createValue(name, valueElement);
            hash = dseValue.hashCode();
        }

        /**
        * Returns the pre-computed hash code for this object.
        * @return the pre-computed hash code for this object.
        */
        public int hashCode()
        {
            return (hash);
        }

        /**
        * Compares the attribute value with another key's value element or
        * with an element.
        * @return true if the values are equal.
        * @param obj the object with which to compare.
        */
        public boolean equals(Object obj)
        {
            if (obj instanceof AttrValueKey)
            {
                return (dseValue.equals(((AttrValueKey) obj).valueElement));
            }
            else if (obj instanceof Element)
            {
                return (dseValue.equals((Element) obj));
            }
            return (false);
        }
    }

    /**
     * Holds one attribute's values twice: in xmlValues in insertion order and in valueMap keyed by
     * value. addValue, removeValue and removeAllValues change both together.
     */
    protected static class AttrEntry
    {
        DocumentFragment xmlValues;
        HashMap valueMap;
        String name;

        AttrEntry (String _name, DocumentFragment _xmlValues)
        {
            name = _name;
            xmlValues = _xmlValues;
            valueMap = new HashMap();
        }

        boolean addValue (Element valueElement)
          throws VRDException
        {

            // A value equal to one already stored is not added, and false is returned; the element
            // then stays where it was. A new value is moved into xmlValues, which detaches it from
            // its old parent.
            AttrValueKey valueKey = new AttrValueKey(name, valueElement);

            // Add the actual Element to the map for the key.  If
            // duplicate, toss it, else add to the output
            if (!valueMap.containsKey(valueKey))
            {
                valueMap.put(valueKey, valueElement);
                xmlValues.appendChild(valueElement);
                return(true);
            }
            return(false);
        }

        /**
         * The element removed is the stored one equal to the argument, not necessarily the
         * argument itself. Returns false when no equal value is stored.
         */
        boolean removeValue (Element valueElement)
          throws VRDException
        {
            AttrValueKey valueKey = new AttrValueKey(name, valueElement);
            Element existingElement =
                    (Element) valueMap.remove(valueKey);
            if (existingElement != null)
            {
                existingElement.getParentNode().removeChild(existingElement);
                return(true);
            }
            return(false);
        }

        void removeAllValues ()
        {
            valueMap.clear();
            XdsUtil.removeAllChildren(xmlValues);
        }
    }
}
