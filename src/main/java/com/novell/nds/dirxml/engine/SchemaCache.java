package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.events.EventHandler;
import com.novell.nds.events.EventNotification;
import com.novell.nds.events.ValueEventHandler;
import com.novell.nds.events.values.DSEValueInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import novell.jclient.JCAttributeDef;
import novell.jclient.JCClassDef;
import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCReferral;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Description of a directory schema.
 *
 * This class will read and cache information regarding directory schemas.
 * When running externally, the attribute encryption policies are not
 * checked.
 */

public abstract class SchemaCache
{
    /**
     * Description of a directory class definition.
     */
    public static class ClassDef extends JCClassDef
    {
        /**
         * Null, never empty, when the class has no sensitive attributes.
         */
        private String[] sensitiveAttributes = null;

        ClassDef (JCClassDef def, String[] sensitiveAttrs)
        {
            super (def.getName (), def.getCharacteristics (),
                  def.getSuperClasses (), def.getContainmentClasses (),
                  def.getNamingAttributes (), def.getMandatoryAttributes (),
                  def.getOptionalAttributes (), def.getDefaultAcls (),
                  def.getAsnOneID ());

            // remember the names of the sensitive attributes
            sensitiveAttributes = sensitiveAttrs;
        }

        public final String[] getSensitiveAttributes ()
        {
            // Returns the stored array itself, so callers must not modify it.
            return sensitiveAttributes;
        }
    }

    /**
     * Description of a directory attribute definition.
     */
    public static class AttrDef extends JCAttributeDef
    {
        private final boolean requireSecureAccess;
        private final int encryptionPolicy;
        private final boolean isSensitive;

        AttrDef (JCAttributeDef def, boolean requireSecureAccess,
                 int encryptionPolicy, boolean alwaysSensitive)
        {
            super (def.getName (), def.getConstraints (), def.getSyntax (),
                  def.getLowerLimit (), def.getUpperLimit (),
                  def.getAsnOneID ());

            this.requireSecureAccess = requireSecureAccess;
            this.encryptionPolicy = encryptionPolicy;
            // An encryption policy of -1 means no policy was checked. Any value of 0 or more marks
            // the attribute sensitive, as does membership in the always-sensitive list. So a
            // policy of 0 or 1 is sensitive even though requiresEncryption is false for it.
            this.isSensitive = alwaysSensitive ||
                               (encryptionPolicy >= 0);
        }

        public boolean getRequireSecureAccess ()
        {
            return requireSecureAccess;
        }

        public int getEncryptionPolicy ()
        {
            return encryptionPolicy;
        }

        public boolean requiresEncryption ()
        {
            // Only policies above 1 require encryption; for example 2 gives true, while 0, 1 and
            // -1 give false.
            return getEncryptionPolicy () > 1;
        }

        public boolean isSensitive ()
        {
            return isSensitive;
        }
    }

    /**
     * Entry for class definitions.
     */
    private static class ClassEntry
    {
        ClassDef classDef = null;
        HashSet attrs = null;
    }

    /**
     * Entry for an attribute.
     */
    private static class AttrEntry
    {
        AttrDef attrDef = null;
        HashSet auxClasses = null;
    }

    // map class names to ClassDefs
    private static HashMap classMap = null;
    // map attr names to AttrEntries
    private static HashMap attrMap = null;
    // map sensitive attr names to AttrEntries
    private static HashMap sensitiveAttrMap = null;
    // set of names of attributes which require secure access
    private static Set requireSecureAttrs = null;
    // set of auxiliary classes
    private static Set auxClasses = null;
    // XML filter for sensitive attributes
    private static Document sensitiveXML = null;
    // indicator that the schema cache needs a refresh
    private static volatile boolean needsRefresh = true;
    // schema event handler
    private static EventHandler eventHandler = null;
    // policy event handler
    private static AttrEncryptionPolicyEventHandler policyEventHandler =
            null;

    // attributes which are always considered sensitive
    private static final String alwaysSensitiveAttrsNames[] =
    {
        "Private Key", "CA Private Key", "Passwords Used",
        "nspmPassword", "nspmDistributionPassword",
        "SAS:Login Configuration",
    };

    // set of attributes which are always sensitive
    private static final Set alwaysSensitiveAttrsSet = new HashSet ();
    static
    {
        for (int i = 0; i < alwaysSensitiveAttrsNames.length; i++)
        {
            // Stored as CaseIgnoreStringKey so the set can be tested with the keys built in
            // refresh.
            alwaysSensitiveAttrsSet.add (new CaseIgnoreStringKey (
                                            alwaysSensitiveAttrsNames[i]));
        }
    }

    /*
     * List of the schema events that we want to register for.  This way we
     * can unregister for these events while we clean up the SchemaCache.
     */
    private static final int[] SCHEMA_EVENTS =
    {
        68,
        69,
        116,
        117,
        118,
        119,
        120,
    };

    // value event definitions (for policy changes)
    private static class PolicyEventDef
    {
        PolicyEventDef (int event, String className, String attrName)
        {
            this.event = event;
            this.className = className;
            this.attrName = attrName;
        }

        final int event;
        final String className;
        final String attrName;
    }

    /*
     * List of the value events that we want to register for (5 adds a
     * value, 6 deletes one).  This way we can unregister for these events
     * while we clean up the SchemaCache.
     */
    private static final PolicyEventDef[] POLICY_EVENTS =
    {
        new PolicyEventDef (5,
                            "encryptionPolicy",
                            "attrEncryptionDefinition"),
        new PolicyEventDef (6,
                            "encryptionPolicy",
                            "attrEncryptionDefinition"),
        new PolicyEventDef (5,
                            "encryptionPolicy",
                            "attrEncryptionRequiresSecure"),
        new PolicyEventDef (6,
                            "encryptionPolicy",
                            "attrEncryptionRequiresSecure"),
        new PolicyEventDef (5,
                            "NCP Server",
                            "encryptionPolicyDN"),
        new PolicyEventDef (6,
                            "NCP Server",
                            "encryptionPolicyDN"),
    };


    /**
     * Find an attribute definition.
     */
    public static synchronized AttrDef getAttributeDef (String name)
    {
        AttrDef attrDef = null;
        AttrEntry attrEntry;
        
        attrEntry = (AttrEntry) attrMap.get (new CaseIgnoreStringKey (name));
        if (attrEntry != null)
        {
            attrDef = attrEntry.attrDef;
        }
        return attrDef;
    }

    /**
     * Test if attribute is sensitive (it is either an always-sensitive
     * attribute or it has an attribute encryption policy).
     */
    public static synchronized boolean isAttributeSensitive (String name)
    {
        // Externally no policy is checked, so only the always-sensitive attributes are found here.
        return sensitiveAttrMap.containsKey (new CaseIgnoreStringKey (name));
    }

    /**
     * Test if any attributes in the schema require secure access.
     */
    public static synchronized boolean anyRequireSecureAttributes ()
    {
        // Always false when running externally, because no attribute is then marked as requiring
        // secure access.
        return requireSecureAttrs.size () > 0;
    }

    /**
     * Test if an attribute requires secure access.
     */
    public static synchronized boolean doesAttributeRequireSecureAccess (
                                             String name)
    {
        return requireSecureAttrs.contains (new CaseIgnoreStringKey (name));
    }

    /**
     * Find an class definition.
     */
    public static synchronized ClassDef getClassDef (String name)
    {
        ClassDef classDef = null;
        ClassEntry classEntry;
        
        classEntry = (ClassEntry) classMap.get (new CaseIgnoreStringKey (name));
        if (classEntry != null)
        {
            classDef = classEntry.classDef;
        }
        return classDef;
    }

    /**
     * Get attributes of a class.
     */
    public static synchronized HashSet getClassAttrs (String name)
    {
        ClassEntry classEntry;
        
        classEntry = (ClassEntry) classMap.get (new CaseIgnoreStringKey (name));
        if (classEntry != null)
        {
            // Returns the cached set itself; changes made by the caller alter the cache.
            return classEntry.attrs;
        }
        return null;
    }

    /**
     * Get auxiliary classes for which an attribute is a member.
     */
    public static synchronized HashSet getAttrAuxClasses (String name)
    {
        AttrEntry attrEntry;

        attrEntry = (AttrEntry) attrMap.get (new CaseIgnoreStringKey (name));
        if (attrEntry != null)
        {
            return attrEntry.auxClasses;
        }
        return null;
    }

    /**
     * Get all class definitions.
     */
    public static synchronized ClassDef[] getClassDefs ()
    {
        // Array order follows HashMap iteration and is unspecified.
        ClassDef[] classDefs = new ClassDef[classMap.size ()];
        Iterator it = classMap.values ().iterator ();
        int i = 0;

        while (it.hasNext ())
        {
            classDefs[i++] = ((ClassEntry) it.next ()).classDef;
        }

        return classDefs;
    }

    /**
     * Get auxiliary class definitions.
     */
    public static synchronized ClassDef[] getAuxClassDefs ()
    {
        // Unlike the other sets, auxClasses holds ClassDef objects, not name keys.
        ClassDef[] auxClassDefs = new ClassDef[auxClasses.size ()];
        Iterator it = auxClasses.iterator ();
        int i = 0;

        while (it.hasNext ())
        {
            auxClassDefs[i++] = (ClassDef) it.next ();
        }

        return auxClassDefs;
    }

    /**
     * Get all attribute definitions.
     */
    public static synchronized AttrDef[] getAttrDefs ()
    {
        AttrDef[] attrDefs = new AttrDef[attrMap.size ()];
        Iterator it = attrMap.values ().iterator ();
        int i = 0;

        while (it.hasNext ())
        {
            attrDefs[i++] = ((AttrEntry) it.next ()).attrDef;
        }

        return attrDefs;
    }

    /**
     * Get sensitive attribute definitions.
     */
    public static synchronized AttrDef[] getSensitiveAttrDefs ()
    {
        AttrDef[] attrDefs = new AttrDef[sensitiveAttrMap.size ()];
        Iterator it = sensitiveAttrMap.values ().iterator ();
        int i = 0;

        while (it.hasNext ())
        {
            attrDefs[i++] = ((AttrEntry) it.next ()).attrDef;
        }

        return attrDefs;
    }

    /**
     * Get sensitive XML used for suppressing sensitive attributes.
     */
    public static synchronized Document getSensitiveXML ()
    {
        return sensitiveXML;
    }

    /**
     * Initialize and start the schema cache.
     *
     * Only does anything when no context is passed in and the cache has
     * not been initialized yet; it then registers for schema and policy
     * events and reads the schema.
     */
    public static synchronized void init (JCContext context)
            throws VRDException
    {
        // A non-null context does nothing, and so does a second call after a successful init;
        // neither refreshes the cache.
        if (context != null || eventHandler != null)
        {
            return;
        }
        // Both indexes start at -1 so the rollback below undoes exactly what succeeded. A failure
        // while registering entry i leaves i on that entry, so --i starts at the last success. A
        // failure after a loop has finished leaves the index at the array length, so every entry
        // is undone. A loop that never ran gives --j = -2 and undoes nothing.
        int i = -1;
        int j = -1;
        eventHandler = new SchemaEventHandler ();
        try
        {
            for (i = 0; i < SCHEMA_EVENTS.length; i++)
            {
                EventNotification.registerForEvent (2,
                                                    SCHEMA_EVENTS[i], 0,
                                                    eventHandler);
            }
            // register for events on policy objects
            // but only if policy attributes exist in DDS
            long encryptionPolicyClassID = -1;

            // These lookups serve only as probes and their results are discarded. Any throwable
            // means the policy schema is absent, and then no value events are registered.
            try
            {
                encryptionPolicyClassID =
                        DDSServ.getLocalClassID ("encryptionPolicy");
                DDSServ.getLocalAttributeID (
                        "attrEncryptionDefinition");
                DDSServ.getLocalAttributeID (
                        "attrEncryptionRequiresSecure");
                DDSServ.getLocalAttributeID (
                        "encryptionPolicyDN");
            }
            catch (Throwable e)
            {
                // if the policy schema can't be found, we don't
                // register for value events
                encryptionPolicyClassID = -1;
            }

            if (encryptionPolicyClassID != -1)
            {
                policyEventHandler = new AttrEncryptionPolicyEventHandler ();
                for (j = 0; j < POLICY_EVENTS.length; j++)
                {                    
                    EventNotification.registerForValueEvent (
                                2, 
                                POLICY_EVENTS[j].event,
                                0, policyEventHandler,
                                POLICY_EVENTS[j].className,
                                POLICY_EVENTS[j].attrName);
                }                    
            }
        }
        catch (Throwable t)
        {
            // Rollback runs in reverse of registration, value events first and then schema events.
            // Each unregister failure is swallowed so the rest are still attempted.
            if (policyEventHandler != null)
            {
                unregisterPolicyEvents (j);
            }
            while (--i >= 0)
            {
                try
                {
                    EventNotification.unregisterForEvent (
                            2,
                            SCHEMA_EVENTS[i],
                            eventHandler);
                }
                catch (Throwable t1)
                {
                    // keep looping
                }
            }
            // init returns early while eventHandler is non-null. Leaving it set after a failed
            // registration would make every later init do nothing.
            eventHandler = null;
            throw new VRDException (t);
        }
        // context is always null here, because a non-null context returns early above, so refresh
        // opens its own local connection.
        refresh (context);
    }

    /*
     * Unregister the first count policy value events, in reverse of registration order, and drop
     * the handler. Each failure is swallowed so the rest are still attempted.
     */
    private static void unregisterPolicyEvents (int count)
    {
        while (--count >= 0)
        {
            try
            {
                EventNotification.unregisterForValueEvent (
                        2,
                        POLICY_EVENTS[count].event,
                        policyEventHandler,
                        POLICY_EVENTS[count].className,
                        POLICY_EVENTS[count].attrName);
            }
            catch (Throwable t)
            {
                // keep looping
            }
        }
        policyEventHandler = null;
    }

    /*
     * Unregister the schema and policy events and clear the cache.
     */
    public static synchronized void cleanup ()
    {
        if (policyEventHandler != null)
        {
            unregisterPolicyEvents (POLICY_EVENTS.length);
        }
        if (eventHandler != null)
        {
            // Schema events are unregistered in reverse of registration order. Each failure is
            // swallowed so the rest are still attempted.
            for (int i = SCHEMA_EVENTS.length - 1; i >= 0; i--)
            {
                try
                {
                    EventNotification.unregisterForEvent (
                                2,
                                SCHEMA_EVENTS[i],
                                eventHandler);
                }
                catch (Throwable t)
                {
                    // keep looping
                }
            }
            eventHandler = null;
        }
        // After cleanup every accessor dereferences a null map, so refresh must run again before
        // they are used. needsRefresh is set below so that refresh rebuilds.
        classMap = null;
        attrMap = null;
        sensitiveAttrMap = null;
        requireSecureAttrs = null;
        auxClasses = null;
        sensitiveXML = null;
        needsRefresh = true;
    }

    /**
     * Refresh the cache.
     */
    public static synchronized void refresh (JCContext context)
        throws VRDException
    {
        boolean secureRequired;
        int attrPolicy;
        long attrID;
        boolean refreshed = false;
    
        // Nothing is reread while the cache is current; the event handlers set needsRefresh.
        if (!needsRefresh)
        {
            return;
        }
        
        JCContext localContext = null;
        needsRefresh = false;
        try
        {
            // The maps are replaced before anything is read. If reading fails part way, they stay
            // partly filled and needsRefresh is set true again, so the next refresh starts over
            // with new maps.
            classMap = new HashMap ();
            attrMap = new HashMap ();
            sensitiveAttrMap = new HashMap ();
            requireSecureAttrs = new HashSet();
            auxClasses = new HashSet();
            // should we connect to the local server?
            if (context == null)
            {
                // A local connection is opened only when the caller passes no context. Only that
                // connection is freed in the finally block; a caller's context is left open.
                context = localContext = new JCContext ();
                context.connect (0, (JCReferral) null);
            }
    
            // determine if we have enough security
            secureRequired =
                    DirXML.isExternal () ? false : DirXML.DxDDSEASecureChannel ();
    
            JCAttributeDef[] attrs = JClient.readAttributeDef (context, 1, null);
            for (int i = 0; i < attrs.length; i++)
            {
                JCAttributeDef jcAttrDef = attrs[i];
                CaseIgnoreStringKey key =
                        new CaseIgnoreStringKey (jcAttrDef.getName ());

                // check the attribute
                attrID = -1;
                // Error -603 is tolerated and leaves attrID at -1, so the attribute gets policy -1
                // and is sensitive only if it is always-sensitive. Any other DSErr aborts the
                // refresh and is wrapped below.
                try
                {
                    // external will just get the JCAttributeDef, and won't
                    // check the attribute encryption policy
                    attrID = DirXML.isExternal () ? -1 :
                            DDSServ.getLocalAttributeID (jcAttrDef.getName ());
                }
                catch (DSErr dse)
                {
                    // recover if attr doesn't exist in tree but keep going
                    if (dse.getCode () != DSErr.ERR_NO_SUCH_ATTRIBUTE)
                    {
                        throw dse;
                    }
                }

                // -1 means no policy is checked for the attr
                attrPolicy = attrID == -1 ? -1 :
                    DirXML.DxDDSEACheckAttr(attrID);

                AttrEntry attrEntry = new AttrEntry ();
                // Secure access is required only for an attribute with a policy of 0 or more, and
                // only when a secure channel is required. Externally secureRequired is false, so
                // no attribute requires it.
                attrEntry.attrDef = new AttrDef (jcAttrDef,
                        (attrPolicy >= 0) && secureRequired, attrPolicy,
                        alwaysSensitiveAttrsSet.contains(key));
                attrMap.put (key, attrEntry);
                if (attrEntry.attrDef.isSensitive ())
                {
                    sensitiveAttrMap.put (key, attrEntry);
                }
                if (attrEntry.attrDef.getRequireSecureAccess ())
                {
                    requireSecureAttrs.add (key);
                }
            }

            // Classes are read only after every attribute is in attrMap. getClassSensitiveAttrs
            // and addClassAttributesToSet look each class attribute up through getAttributeDef, so
            // reading classes first would find no attribute definitions.
            JCClassDef[] classes = JClient.readClassDef (context, 2, null);
            for (int i = 0; i < classes.length; i++)
            {
                JCClassDef jcClassDef = classes[i];
                CaseIgnoreStringKey key =
                        new CaseIgnoreStringKey (jcClassDef.getName ());

                // check for sensitive attributes first
                String[] sensitiveAttrNames = getClassSensitiveAttrs (
                                                           jcClassDef);
                ClassEntry classEntry = new ClassEntry ();
                classEntry.classDef = new ClassDef (jcClassDef,
                                            sensitiveAttrNames);
                classEntry.attrs = new HashSet ();
                addClassAttributesToSet (classEntry.attrs, classEntry.classDef);
                classMap.put (key, classEntry);

                // 0x20 marks an auxiliary class
                if ((classEntry.classDef.getCharacteristics () &
                        0x20L) != 0)
                {
                    auxClasses.add (classEntry.classDef);
                    // Each attribute of an auxiliary class records that class's key. An
                    // AttrEntry's auxClasses set is created only here, so getAttrAuxClasses
                    // returns null for attributes in no auxiliary class.
                    Iterator it = classEntry.attrs.iterator ();
                    while (it.hasNext ())
                    {
                        AttrEntry attrEntry =
                                (AttrEntry) attrMap.get (it.next ());
                        // attrs holds only attributes that passed the constraint filter, so
                        // attributes skipped there are not linked to the auxiliary class.
                        if (attrEntry != null)
                        {
                            if (attrEntry.auxClasses == null)
                            {
                                attrEntry.auxClasses = new HashSet ();
                            }
                            attrEntry.auxClasses.add (key);
                        }
                    }
                }
            }

            // create the XML filter for sensitive attributes
            sensitiveXML = constructSensitiveXML ();

            // set up suppression maps
            setupDefaultSuppression ();

            // Marked done only after both passes, the XML filter and the suppression maps have all
            // been built. Any exception above marks the cache again for another refresh.
            refreshed = true;
        }
        catch (DSErr dse)
        {
            throw new VRDException (dse);
        }
        catch (JCException jce)
        {
            throw new VRDException (jce);
        }
        finally
        {
            if (!refreshed)
            {
                needsRefresh = true;
            }
            if (localContext != null)
            {
                localContext.free ();
            }
        }
    }

    /**
     * Insert the class's attributes into a set.
     */
    private static void addClassAttributesToSet (HashSet attrSet,
                                                 JCClassDef classDef)
    {
        String[][] attrLists = new String[2][];

        attrLists[0] = classDef.getMandatoryAttributes ();
        attrLists[1] = classDef.getOptionalAttributes ();
        for (int i = 0; i < attrLists.length; i++)
        {
            for (int j = 0; j < attrLists[i].length; j++)
            {
                String attrName = attrLists[i][j];
                // The lookup uses attrMap, filled by the attribute pass of refresh, which
                // therefore has to run first.
                AttrDef attrDef = getAttributeDef (attrName);
                if (attrDef == null)
                {
                    continue;
                }

                // Attributes with 0x08 or 0x10 set in their constraints are left out of the
                // class's set. They are therefore absent from getClassAttrs and from the
                // auxiliary-class links built in refresh.
                long constraints = attrDef.getConstraints ();
                // skip attributes with any of the 0x18 constraint flags set
                if ((constraints & 0x18L)
                    == 0)
                {
                    attrSet.add (new CaseIgnoreStringKey (attrName));
                }
            }
        }
    }

    /**
     * Get the names of the class's sensitive attributes.
     */
    private static String[] getClassSensitiveAttrs (JCClassDef classDef)
    {
        // we get sensitive attributes from the class's attributes
        List sensitiveAttrList = null;
        String[][] attrLists = new String[2][];

        // mandatory and optional attributes
        attrLists[0] = classDef.getMandatoryAttributes ();
        attrLists[1] = classDef.getOptionalAttributes ();
        for (int i = 0; i < attrLists.length; i++)
        {
            for (int j = 0; j < attrLists[i].length; j++)
            {
                String attrName = attrLists[i][j];
                // An attribute not found in attrMap is skipped here rather than failing.
                AttrDef attrDef = getAttributeDef (attrName);
                // we look up the cached attribute definition; if it is
                // sensitive, we add its name to our list
                if (attrDef != null && attrDef.isSensitive ())
                {
                    if (sensitiveAttrList == null)
                    {
                        sensitiveAttrList = new LinkedList ();
                    }
                    // Stores the name from the cached attribute definition rather than the name
                    // listed by the class. Mandatory attributes come first, and a name listed as
                    // both mandatory and optional is added twice.
                    sensitiveAttrList.add (attrDef.getName ());
                }
            }
        }

        // turn our sensitive attribute list into an array of strings to be
        // used as arguments to ClassDef
        String[] classSensitiveAttrs = null;
        if (sensitiveAttrList != null)
        {
            classSensitiveAttrs = new String[sensitiveAttrList.size ()];
            Iterator it = sensitiveAttrList.iterator ();
            int i = 0;
            while (it.hasNext ())
            {
                classSensitiveAttrs[i++] = (String) it.next ();
            }
        }
        // Null, not an empty array, when the class has no sensitive attributes; ClassDef users
        // test for null.
        return classSensitiveAttrs;
    }

    /**
     * Construct an XML driver filter that lists, for each non-auxiliary
     * class, its sensitive attributes and those of the auxiliary classes.
     */
    private static Document constructSensitiveXML ()
    {
        // With no sensitive attributes at all, no filter document is built and getSensitiveXML
        // returns null.
        if (sensitiveAttrMap.size () == 0)
        {
            // shortcut
            return null;
        }

        Element inputElement = NdsDtd.createDoc ("input");
        Document doc = inputElement.getOwnerDocument ();
        Element initParams = doc.createElementNS (null, "init-params");

        inputElement.appendChild (initParams);
        Element filterElement = doc.createElementNS (null, "driver-filter");

        initParams.appendChild (filterElement);

        // add the sensitive attributes of the aux classes so the set is
        // built only once
        Set auxClassAttrs = new HashSet ();
        Iterator auxIt = auxClasses.iterator ();
        while (auxIt.hasNext ())
        {
            ClassDef auxClass = (ClassDef) auxIt.next ();
            String[] sensitiveAttrNames =
                    auxClass.getSensitiveAttributes ();
            if (sensitiveAttrNames != null && sensitiveAttrNames.length > 0)
            {
                for (int i = 0; i < sensitiveAttrNames.length; i++)
                {
                    auxClassAttrs.add (new CaseIgnoreStringKey (
                                           sensitiveAttrNames[i]));
                }
            }
        }

        // add all classes which have sensitive attributes or there are
        // sensitive aux class attributes
        Iterator classIt = classMap.values ().iterator ();
        while (classIt.hasNext ())
        {
            ClassDef classDef = ((ClassEntry) classIt.next ()).classDef;
            // if a class is an auxiliary class, we'll skip it and incorporate
            // its sensitive attrs with the other classes
            if ((classDef.getCharacteristics () & 0x20L) == 0)
            {
                String[] sensitiveAttrNames =
                        classDef.getSensitiveAttributes ();
                // Sensitive attributes of auxiliary classes are added to every non-auxiliary
                // class. Once any auxiliary class has one, every non-auxiliary class gets an
                // allow-class element. For example, an auxiliary class with sensitive "A" and a
                // class with sensitive "B" give that class allow-attr entries for both A and B.
                if (sensitiveAttrNames != null || !auxClassAttrs.isEmpty ())
                {
                    // this class has sensitive attrs
                    Set attrSet = new HashSet ();
                    if (sensitiveAttrNames != null)
                    {
                        for (int i = 0; i < sensitiveAttrNames.length; i++)
                        {
                            attrSet.add (new CaseIgnoreStringKey (
                                                sensitiveAttrNames[i]));
                        }
                    }
                    if (!auxClassAttrs.isEmpty ())
                    {
                        Iterator attrIt = auxClassAttrs.iterator ();
                        while (attrIt.hasNext ())
                        {
                            attrSet.add ((CaseIgnoreStringKey) attrIt.next ());
                        }
                    }
                    Element allowClass =
                            doc.createElementNS (null, "allow-class");
                    allowClass.setAttributeNS (null, "class-name",
                            classDef.getName ());
                    filterElement.appendChild (allowClass);

                    // add allow-attr for each sensitive attr in the set
                    Iterator attrIt = attrSet.iterator ();
                    // The order of allow-attr elements follows the HashSet and is unspecified.
                    while (attrIt.hasNext ())
                    {
                        Element allowAttr =
                                doc.createElementNS (null, "allow-attr");
                        allowAttr.setAttributeNS (null, "attr-name",
                            ((CaseIgnoreStringKey) attrIt.next ()).toString ());
                        allowClass.appendChild (allowAttr);
                    }
                }
            }
        }
        return doc;
    }
    
    /**
     * Initialize default suppression maps.
     */
    private static void setupDefaultSuppression ()
    {
        // One suppression map, built from the names of all sensitive attributes, is shared by
        // EngineTrace and Events.
        List attrNames = new ArrayList (sensitiveAttrMap.size ());
        Iterator it = sensitiveAttrMap.values().iterator ();
        while (it.hasNext ())
        {
            AttrEntry attrEntry = (AttrEntry) it.next ();
            attrNames.add (attrEntry.attrDef.getName ());
        }
        Map suppressionMap = NdsDtd.constructSuppressionMap (attrNames);
        EngineTrace.setDefaultSensitiveElements (suppressionMap);
        Events.setDefaultSensitiveElements (suppressionMap);
    }    

    /**
     * Event handler for schema changes.
     */    
    private static class SchemaEventHandler implements EventHandler
    {
        /**
         * Only marks the cache as stale; the schema is reread on the next call to refresh, not
         * here.
         */
        public int handleEvent (int event, byte eventData[], long ptrContext,
                                int connID, boolean login)
        {
            // Brute force: If schema changes, we mark the cache so it is
            // rebuilt on the next refresh

            needsRefresh = true;
            return 0;
        }
    }

    /**
     * Event handler for attribute encryption policy changes.
     */    
    private static class AttrEncryptionPolicyEventHandler
              implements ValueEventHandler
    {
        /**
         * Only marks the cache as stale; policies are reread on the next call to refresh, not
         * here.
         */
        public int handleEvent (int eventCode, DSEValueInfo valueInfo,
                                int connID)
        {
            // Brute force: If attr Encryption changes, we mark the cache
            // so it is rebuilt on the next refresh

            needsRefresh = true;
            return 0;
        }
    }
};
