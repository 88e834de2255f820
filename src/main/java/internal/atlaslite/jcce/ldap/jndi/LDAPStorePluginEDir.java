package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.identity.IdentityDataSubtype;
import internal.atlaslite.jcce.identity.IdentityDataType;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.GetEffectiveRightsRequest;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.GetEffectiveRightsResponse;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.LoginPolicyCheckRequest;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.LoginPolicyCheckResponse;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.NdsAttributeRights;
import internal.atlaslite.jcce.ldap.jndi.ext.edir.NdsEntryRights;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.AuthenticationException;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * LDAP store plugin for Novell eDirectory.
 *
 */
public class LDAPStorePluginEDir
    extends LDAPStorePlugin
{
    // Client directory tree identifier
    public static final String TREE_SPECIFIER = "t";

    // Constants.
    private static final Collection<? extends String> USER_NAMING_ATTRS =
                    CollectionUtil.finalCollection(new String[] {"cn", "uid", "ou"});
    private static final Collection<? extends String> USER_SEARCH_ATTRS =  USER_NAMING_ATTRS;
    private static final String TREE_NAME_ATTR = "directoryTreeName";
    private static final String LAST_LOGIN_TIME = "loginTime";
    private static final String PASSWORD_EXPIRATION = "passwordExpirationTime";
    private static final String FAILED_LOGIN_COUNT = "loginIntruderAttempts";
    private static final String GRACE_LOGINS_COUNT = "loginGraceLimit";
    private static final String GRACE_LOGINS_REMAINING = "loginGraceRemaining";
    private static final Collection<? extends String> LOGIN_DATA_ATTRS =
                    CollectionUtil.finalCollection(new String[] {LAST_LOGIN_TIME,
                                                                 PASSWORD_EXPIRATION,
                                                                 FAILED_LOGIN_COUNT,
                                                                 GRACE_LOGINS_COUNT,
                                                                 GRACE_LOGINS_REMAINING});
    /**
     * Base NUMERIC_SYNTAXES plus one eDirectory syntax OID, collected into a fixed set.
     */
    private static final Collection<? extends String> EDIR_NUMERIC_SYNTAXES =
                    CollectionUtil.finalHashSet(CollectionUtil.aggregate(NUMERIC_SYNTAXES,
                                           // eDirectory-specific numeric syntax
                                           Collections.singleton("2.16.840.1.113719.1.1.5.1.22")));
    /**
     * These entries are layered over the common IDENTITY_ATTRS in the static block below, and win
     * on a name or OID clash.
     */
    private static final Collection<? extends IdentityAttrId> EDIR_IDENTITY_ATTRS =
        CollectionUtil.finalCollection(new IdentityAttrId[] {
                        // Name attributes
                        new IdentityAttrId("fullName", "2.16.840.1.113719.1.1.4.1.120",
                                           IdentityDataType.NAME, IdentityDataSubtype.FULL_NAME),

                        // System attributes
                        new IdentityAttrId("displayName", "2.16.840.1.113730.3.1.241",
                                           IdentityDataType.SYSTEM, IdentityDataSubtype.PREFERRED_NAME, 30),
                        new IdentityAttrId("groupMembership", "2.16.840.1.113719.1.1.4.1.25",
                                           IdentityDataType.SYSTEM, IdentityDataSubtype.GROUP_MEMBERSHIP)});

    private static final Map<? extends String, ? extends IdentityAttrId> EDIR_IDENTITY_ATTRS_BY_NAME;
    private static final Map<? extends String, ? extends IdentityAttrId> EDIR_IDENTITY_ATTRS_BY_OID;

    // Static constructor
    static
    {
        // Capacity is the combined entry count scaled by 100/75, matching HashMap's default 0.75
        // load factor, so loading never forces a rehash. For example, 12 entries give 12 * 100 /
        // 75 = 16.
        Map<String, IdentityAttrId> byName = new HashMap<>((IDENTITY_ATTRS.size() + EDIR_IDENTITY_ATTRS.size()) *
                                                           100 / 75);
        Map<String, IdentityAttrId> byOid = new HashMap<>((IDENTITY_ATTRS.size() + EDIR_IDENTITY_ATTRS.size()) *
                                                          100 / 75);

        // Copy common entries
        byName.putAll(IDENTITY_ATTRS_BY_NAME);
        // Common entries go in first so the eDirectory entries put afterwards replace any with the
        // same name or OID.
        byOid.putAll(IDENTITY_ATTRS_BY_OID);

        // Load eDirectory-specific identity attribute entries
        for (IdentityAttrId rec : EDIR_IDENTITY_ATTRS)
        {
            byName.put(rec.getName(), rec);
            byOid.put(rec.getOid(), rec);
        }

        // Assign the collections to the static class-scope variables
        EDIR_IDENTITY_ATTRS_BY_NAME = Collections.unmodifiableMap(byName);
        // Read-only views; the backing maps are never exposed, so the lookup tables cannot change
        // after class initialisation.
        EDIR_IDENTITY_ATTRS_BY_OID = Collections.unmodifiableMap(byOid);
    }

    // Tree specifier, retrieved lazily from the directory
    private volatile Rdn m_treeSpecifier;

    @Override
    public String getDirectoryName()
    {
        return "Novell eDirectory";
    }

    @Override
    public String getGUIDAttributeName()
    {
        return "GUID";
    }

    @Override
    public String getEMailAttributeName()
    {
        return "mail";
    }

    @Override
    public String getMemberAttributeName()
    {
        return "member";
    }

    @Override
    public String getGroupsAttributeName()
    {
        return "groupMembership";
    }

    @Override
    public String getEntitlementsAttributeName()
    {
        return "DirXML-EntitlementRef";
    }

    @Override
    public String getFailedLoginCountAttributeName()
    {
        return FAILED_LOGIN_COUNT;
    }

    @Override
    public String getDefaultOidpTrustStoreAttributeName()
    {
        return "oidpInstanceData";
    }

    @Override
    public String getUserClassName()
    {
        return "User";
    }

    /* (non-Javadoc)
     * @see LDAPStorePlugin#getUserLoginData(java.lang.String, JNDIConnection)
     */
    @Override
    public LDAPUserLoginData getUserLoginData(String sUserDN,
                                              JNDIConnection conn)
        throws JNDIException
    {
        SearchResult rslt;
        Date dtLastLoginTime;
        Date dtPasswordExpiration;
        int nFailedLoginCount;
        int nGraceLoginsCount;
        int nGraceLoginsRemaining;

        // Get the information
        rslt = conn.getObject(sUserDN, LOGIN_DATA_ATTRS);

        // Extract, convert, and return the information
        dtLastLoginTime = fromLdapTime(rslt.getAttributes().get(LAST_LOGIN_TIME));
        // A missing expiration becomes the Long.MAX_VALUE sentinel, which
        // LDAPUserLoginData.doesPasswordExpire reports as FALSE. So this plugin never yields
        // UNDEFINED there.
        dtPasswordExpiration = fromLdapTime(rslt.getAttributes().get(PASSWORD_EXPIRATION));
        if (dtPasswordExpiration == null)
        {
            // Set password expiration time to be very far into future
            dtPasswordExpiration = new Date(Long.MAX_VALUE);
        }
        // -1 marks a missing count; LDAPUserLoginData.buildString omits negative counts.
        nFailedLoginCount = fromLdapInt(rslt.getAttributes().get(FAILED_LOGIN_COUNT), -1);
        nGraceLoginsCount = fromLdapInt(rslt.getAttributes().get(GRACE_LOGINS_COUNT), -1);
        nGraceLoginsRemaining = fromLdapInt(rslt.getAttributes().get(GRACE_LOGINS_REMAINING), -1);

        return new LDAPUserLoginData(sUserDN, dtLastLoginTime, dtPasswordExpiration, nFailedLoginCount,
                                     nGraceLoginsCount, nGraceLoginsRemaining);
    }

    @Override
    public Collection<? extends String> getSearchUserAttrNames()
    {
        return USER_SEARCH_ATTRS;
    }

    @Override
    public Collection<? extends String> getCreateUserNamingAttrNames()
    {
        return USER_NAMING_ATTRS;
    }

    /**
     * Translate an attribute name to an IdentityAttrId
     *
     * @param sAttributeName    attribute name
     * @return identity attribute ID
     */
    @Override
    protected IdentityAttrId getIdentityIdByName(String sAttributeName)
    {
        return EDIR_IDENTITY_ATTRS_BY_NAME.get(sAttributeName);
    }

    /**
     * Translate an attribute OID to an IdentityAttrId
     *
     * @param sOid    attribute OID
     * @return identity attribute ID
     */
    @Override
    protected IdentityAttrId getIdentityIdByOid(String sOid)
    {
        return EDIR_IDENTITY_ATTRS_BY_OID.get(sOid);
    }

    /**
     * {Tree Name/LDAP Server/Registered Driver Object/Role}/{Driver ev Name}/Names
     *
     * @param entitlements   {Tree Name}/{LDAP Server Name}/Registered Driver Object/Role}/{Driver ev Name}/Names
     * @return entitlements
     */
    @Override
    public Collection<? extends IEntitlementDescriptor>
                                            parseEntitlements(Collection<? extends String> entitlements)
    {
        Collection<EntitlementDescriptorEDir> rslts;

        // Null input gives an empty list, not null.
        if (null != entitlements)
        {
            rslts = new ArrayList<>();

            for (String sEntitlement : entitlements)
            {
                try
                {
                    // An entry whose descriptor cannot be built is dropped silently. The rest keep
                    // their input order.
                    rslts.add(new EntitlementDescriptorEDir(sEntitlement));
                }
                catch (Exception e)
                {
                    // Ignore
                }
            }

            return Collections.unmodifiableCollection(rslts);
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Check data for user account being created; add any required attributes
     *
     * @param sUserName             name of user
     * @param sPassword             password for new user
     * @param sContext              DN of "container" user is being added to
     * @param userAttrs             user attributes
     * @return map of values to be added
     */
    @Override
    public Map<? extends String, ? extends Collection<? extends Object>>
                        preUserAccountCreation(String sUserName,
                                               String sPassword,
                                               String sContext,
                                               Collection<? extends Map.Entry<? extends String,
                                                                               ? extends Collection<? extends Object>>>
                                                                                                              userAttrs)
    {
        Map<String, Collection<? extends Object>> attrAddVals;

        // Case-insensitive keys, so "CN" and "cn" are the same attribute and a later put replaces
        // an earlier one.
        attrAddVals = new TreeMap<>(StringUtil.CS_CASE_IGNORE_COMPARATOR);

        // If objectClass not explicitly defined, add the user class
        if (!alreadyHaveAttrValue("objectClass", getUserClassName(), userAttrs))
        {
            attrAddVals.put("objectClass", Collections.singleton(getUserClassName()));
        }

        // If value not explicitly defined, assign a common name same as user
        if (!alreadyHaveAttrValue("cn", sUserName, userAttrs))
        {
            attrAddVals.put("cn", Collections.singleton(sUserName));
        }

        // If last name not explicitly defined, assign a non-blank default
        if (!alreadyHaveAttrValue("sn", "*", userAttrs))
        {
            // The placeholder surname goes in only when the check against "*" reports no existing
            // value.
            attrAddVals.put("sn", Collections.singleton("Generated-LastName"));
        }

        // Add the password
        attrAddVals.put("userPassword", Collections.singleton(sPassword));

        return attrAddVals;
    }

    @Override
    public LoginPolicyResult checkLoginPolicy(String sUserDN,
                                              JNDIConnection conn,
                                              LogMessageBuilder msgSink,
                                              int nIndentLevel)
        throws JNDIException
    {
        // Local variables
        LoginPolicyCheckResponse nResponse;

        StringUtil.messageTerse(msgSink, "Issue eDirectory login policy check request", nIndentLevel);

        // First request: check whether login is allowed. A null response returns NO_POLICY without
        // any update request.
        nResponse = (LoginPolicyCheckResponse)
                                 conn.extendedOperation(new LoginPolicyCheckRequest(sUserDN, 1), msgSink,
                                                        nIndentLevel+1);
        if (nResponse == null)
        {
            StringUtil.messageTerse(msgSink, "No response", nIndentLevel);
            return LoginPolicyResult.NO_POLICY;
        }
        else if (nResponse.getNmasRetCode() == 0)
        {
            // Login allowed; update policy status
            StringUtil.messageTerse(msgSink, "Issue eDirectory update login policy check success result",
                                    nIndentLevel+1);

            // Success must be reported back with a second request. If that report fails, the
            // result is downgraded to NO_POLICY rather than ALLOWED.
            nResponse = (LoginPolicyCheckResponse)
                                 conn.extendedOperation(new LoginPolicyCheckRequest(sUserDN, 2), msgSink,
                                                        nIndentLevel+1);

            if (nResponse == null)
            {
                StringUtil.messageTerse(msgSink, "No response", nIndentLevel+2);
                return LoginPolicyResult.NO_POLICY;
            }
            else if (nResponse.getNmasRetCode() != 0)
            {
                // Update failed; report result as no policy
                StringUtil.toStringTerse(msgSink, "Update failed", nResponse.getNmasRetCode(), nIndentLevel+2);
                StringUtil.messageTerse(msgSink, "Reporting result \"No policy\"", nIndentLevel+2);
                return LoginPolicyResult.NO_POLICY;
            }
            else
            {
                // Policy status updated; login is allowed
                return LoginPolicyResult.ALLOWED;
            }
        }
        else
        {
            // Login not allowed; do call for update
            StringUtil.toStringTerse(msgSink, "NMAS error code", nResponse.getNmasRetCode(), nIndentLevel+1);
            StringUtil.messageTerse(msgSink, "Issue eDirectory update login policy check failure result",
                                    nIndentLevel+1);

            // The failure is reported back too. If that report fails, it is only logged; the
            // result stays DENIED either way.
            nResponse = (LoginPolicyCheckResponse)
                        conn.extendedOperation(new LoginPolicyCheckRequest(sUserDN, 4), msgSink, nIndentLevel+1);

            if (nResponse == null)
            {
                StringUtil.messageTerse(msgSink, "No response", nIndentLevel+2);
            }
            else if (nResponse.getNmasRetCode() != 0)
            {
                // Update failed; log it
                StringUtil.toStringTerse(msgSink, "Update failed", nResponse.getNmasRetCode(), nIndentLevel+2);
            }

            // Login is denied
            return LoginPolicyResult.DENIED;
        }
    }

    /**
     * Convert failed create connection due to failed authentication
     *
     * @param e           converted exception
     * @throws JNDIException converted failure
     */
    @Override
    public void onCreateConnectionException(AuthenticationException e)
            throws JNDIException
    {
        // Local variables
        String sMsg;
        int nStart;
        int nEnd;

        // Get exception message
        sMsg = e.getMessage();

        // Test for incorrect password
        nStart = sMsg.indexOf(" 49 ");
        nEnd = sMsg.indexOf("(-669)");
        if (-1 != nStart && -1 != nEnd && nStart < nEnd)
        {
            // The message text is matched on getMessage, while the new exception carries
            // getLocalizedMessage.
            throw new JNDIExceptionIncorrectPassword(e, e.getLocalizedMessage());
        }

        // Test for not logged in (password expired)
        nStart = sMsg.indexOf(" 49 ");
        nEnd = sMsg.indexOf("(-222)");
        if (-1 != nStart && -1 != nEnd && nStart < nEnd)
        {
            // If neither pattern matches, the method returns without throwing.
            throw new JNDIExceptionExpiredPassword(e, e.getLocalizedMessage());
        }
    }

    /**
     * Convert failed create connection due to an unsupported operation
     *
     * @param e           converted exception
     * @throws JNDIException converted failure
     */
    @Override
    public void onCreateConnectionException(OperationNotSupportedException e)
                                                            throws JNDIException
    {
        // Local variables
        String sMsg;
        int nStart;
        int nEnd;

        // Get exception message
        sMsg = e.getMessage();

        // Test for unwilling to perform
        nStart = sMsg.indexOf(" 53 ");
        if (-1 != nStart)
        {
            // Test for disabled
            nEnd = sMsg.indexOf("(-220)");
            if (-1 != nEnd && nStart < nEnd)
            {
                throw new JNDIExceptionDisabledAccount(e, e.getLocalizedMessage());
            }

            // Test for account restricted
            nEnd = sMsg.indexOf("(-218)");
            if (-1 != nEnd && nStart < nEnd)
            {
                throw new JNDIExceptionRestrictedAccount(e, e.getLocalizedMessage());
            }

            // Test for intruder detection
            nEnd = sMsg.indexOf("(-197)");
            if (-1 != nEnd && nStart < nEnd)
            {
                throw new JNDIExceptionIntruderDetection(e, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Check whether object instance supports retrieval of effective rights
     *
     * @return TRUE if supported; FALSE otherwise
     */
    @Override
    public boolean supportsEffectiveRightsRetrieval()
    {
        return true;
    }

    /**
     * Get extended operation for retrieving entry rights
     *
     * @param sDN          DN of entry effective rights are being determined for
     * @param sTrusteeDN   DN of trustee effective rights are being determined for
     * @return request object
     */
    @Override
    public ExtendedRequest getEntryEffectiveRightsExtendedRequest(String sDN,
                                                                  String sTrusteeDN)
    {
        // Without an attribute name, the request asks for entry rights.
        return new GetEffectiveRightsRequest(sDN, sTrusteeDN);
    }

    /**
     * Get entry effective rights
     *
     * @param extResp     ExtendedResponse returned by operation
     * @return entry rights
     */
    @Override
    public int getEntryEffectiveRights(ExtendedResponse extResp)
    {
        // Any other response type, including null, yields 0.
        if (extResp instanceof GetEffectiveRightsResponse)
        {
            return ((GetEffectiveRightsResponse) extResp).getRights().getRights();
        }
        else
        {
            return 0;
        }
     }


    /**
     * Get extended operation for retrieving attribute rights
     *
     * @param sDN          DN of entry attribute effective rights are being determined for
     * @param sTrusteeDN   DN of trustee effective rights are being determined for
     * @return request object
     */
    @Override
    public ExtendedRequest getAttributeEffectiveRightsExtendedRequest(String sDN,
                                                                      String sTrusteeDN)
    {
        // The attribute name here must match the one the hasAttribute* and hasObjectSearchRights
        // checks decode with.
        return new GetEffectiveRightsRequest(sDN, sTrusteeDN, "[All Attributes Rights]");
    }

    /**
     * Get attribute effective rights
     *
     * @param extResp     ExtendedResponse returned by operation
     * @return attribute rights
     */
    @Override
    public int getAttributeEffectiveRights(ExtendedResponse extResp)
    {
        if (extResp instanceof GetEffectiveRightsResponse)
        {
            return ((GetEffectiveRightsResponse) extResp).getRights().getRights();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Check whether permissions contain Supervisor
     *
     * @param nPerms        permissions
     * @return TRUE if permission contained; FALSE otherwise
     */
    @Override
    public boolean hasEntrySupervisorRights(int nPerms)
    {
        return new NdsEntryRights(nPerms).hasSupervisor();
    }

    /**
     * Check whether permissions contain Browse
     *
     * @param nPerms        permissions
     * @return TRUE if permission contained; FALSE otherwise
     */
    @Override
    public boolean hasEntryBrowseRights(int nPerms)
    {
        return new NdsEntryRights(nPerms).hasBrowse();
    }

    /**
     * Check whether permissions contain Rename
     *
     * @param nPerms        permissions
     * @return TRUE if permission contained; FALSE otherwise
     */
    @Override
    public boolean hasEntryRenameRights(int nPerms)
    {
        return new NdsEntryRights(nPerms).hasRename();
    }

    /**
     * Check whether permissions contain Delete
     *
     * @param nPerms        permissions
     * @return TRUE if permission contained; FALSE otherwise
     */
    @Override
    public boolean hasEntryDeleteRights(int nPerms)
    {
        return new NdsEntryRights(nPerms).hasDelete();
    }

    /**
     * Check whether permissions contain Add
     *
     * @param nPerms        permissions
     * @return TRUE if permission contained; FALSE otherwise
     */
    @Override
    public boolean hasEntryAddRights(int nPerms)
    {
        return new NdsEntryRights(nPerms).hasAdd();
    }

    /**
     * Check whether permissions contain Compare
     *
     * @param nPerms        permissions
     * @return TRUE if permission contained; FALSE otherwise
     */
    @Override
    public boolean hasAttributeCompareRights(int nPerms)
    {
        return new NdsAttributeRights("[All Attributes Rights]", nPerms).hasCompare();
    }

    /**
     * Check whether permissions contain Read
     *
     * @param nPerms        permissions
     * @return TRUE if permission contained; FALSE otherwise
     */
    @Override
    public boolean hasAttributeReadRights(int nPerms)
    {
        return new NdsAttributeRights("[All Attributes Rights]", nPerms).hasRead();
    }

    /**
     * Check whether permissions contain Write
     *
     * @param nPerms        permissions
     * @return TRUE if permission contained; FALSE otherwise
     */
    @Override
    public boolean hasAttributeWriteRights(int nPerms)
    {
        return new NdsAttributeRights("[All Attributes Rights]", nPerms).hasWrite();
    }

    /**
     * Check whether permissions contain Self
     *
     * @param nPerms        permissions
     * @return TRUE if permission contained; FALSE otherwise
     */
    @Override
    public boolean hasAttributeSelfRights(int nPerms)
    {
        return new NdsAttributeRights("[All Attributes Rights]", nPerms).hasSelf();
    }

    /**
     * Check whether permissions contain Supervisor
     *
     * @param nPerms        permissions
     * @return TRUE if permission contained; FALSE otherwise
     */
    @Override
    public boolean hasAttributeSupervisorRights(int nPerms)
    {
        return new NdsAttributeRights("[All Attributes Rights]", nPerms).hasSupervisor();
    }

    /**
     * Check whether permissions are sufficient to search
     *
     * @param nEntryPerms        entry permissions
     * @param nAttrPerms         attribute permissions
     * @return TRUE if can search; FALSE otherwise
     */
    @Override
    public boolean hasObjectSearchRights(int nEntryPerms,
                                         int nAttrPerms)
    {
        NdsEntryRights entryRights = new NdsEntryRights(nEntryPerms);
        NdsAttributeRights attrRights = new NdsAttributeRights("[All Attributes Rights]", nAttrPerms);

        // Supervisor on the entry grants search on its own. Otherwise Browse on the entry is
        // needed together with Supervisor or Compare on all attributes.
        if ( entryRights.hasSupervisor())
        {
            return true;
        }

        if (entryRights.hasBrowse() &&
            (attrRights.hasSupervisor() || attrRights.hasCompare()))
        {
            return true;
        }

        return false;
    }

    /**
     * Get tree specifier for connection, retrieving it from the directory if necessary
     *
     * @param conn      connection doing the retrieval
     * @return tree specifier Rdn
     */
    protected Rdn getTreeSpecifier(JNDIConnection conn)
        throws JNDIException
    {
        // Local variables
        Rdn rslt;
        Attribute attrTree;
        SearchResult rsltAttrTree;

        // Double-checked locking: the unlocked read avoids the monitor once cached, and the
        // re-read inside the lock keeps two threads from both querying.
        rslt = m_treeSpecifier;
        if (rslt == null)
        {
            synchronized (this)
            {
                rslt = m_treeSpecifier;
                if (rslt == null)
                {
                    // Attribute has not been retrieved yet; do retrieval
                    rsltAttrTree = conn.getObject("", Collections.singletonList(TREE_NAME_ATTR));

                    // Generate specifier based on attribute
                    attrTree = rsltAttrTree.getAttributes().get(TREE_NAME_ATTR);
                    try
                    {
                        // Gives an RDN like t=<tree name>; the field is set only after the Rdn is
                        // built, so a failure leaves it null and a later call retries.
                        rslt = new Rdn(TREE_SPECIFIER, attrTree.get().toString());
                        m_treeSpecifier = rslt;
                    }
                    catch (NamingException e)
                    {
                        throw new JNDIException(e);
                    }
                }
            }
        }
        return rslt;
    }

    /**
     * Process a raw DN, removing the tree specifier if present
     *
     * @param sDN      raw DN to process
     * @param conn     connection via which DN will be processed
     *
     * @return processed DN
     */
    @Override
    public String processDN(String sDN, JNDIConnection conn)
        throws JNDIException
    {
        // Local variables
        Rdn rdnTreeSpec;
        LdapName ldnSource;
        List<Rdn> rdns;
        String rslt;

        // Check for tree specifier being present
        try
        {
            // Parse specified DN
            ldnSource = new LdapName(sDN);

            // Verify that specified DN contains tree specifier
            rdns = ldnSource.getRdns();
            // LdapName orders RDNs from the rightmost, so index 0 is the last component of the
            // string. For example, in "cn=admin,o=org,t=TREE", index 0 is "t=TREE".
            if ( rdns.isEmpty() ||
                 !TREE_SPECIFIER.equalsIgnoreCase(rdns.get(0).getType()))
            {
                // Can safely use source as-is
                return sDN;
            }

            // Verify tree specifier matches
            rdnTreeSpec = getTreeSpecifier(conn);
            // A DN naming another tree is rejected rather than passed through.
            if (!rdnTreeSpec.equals(rdns.get(0)))
            {
                // Tree specifier does not match
                throw new JNDIException(new NameNotFoundException("Specified tree is invalid"));
            }

            // Munge tree specifier off and compose result
            ldnSource.remove(0);
            // A DN that will not parse is returned unchanged.
            rslt = ldnSource.toString();
        }
        catch (InvalidNameException e)
        {
            // Can safely use source as-is
            rslt = sDN;
        }

        return rslt;
    }

    /**
     * Get store identifier
     *
     * @param conn     connection via which identifier will be retrieved
     *
     * @return store identifier
     */
    @Override
    public String getStoreIdentifier(JNDIConnection conn)
        throws JNDIException
    {
        // The store identifier is the tree RDN in string form, t=<tree name>.
        return getTreeSpecifier(conn).toString();
    }

    /**
     * Get numeric attribute syntaxes
     *
     * @return numeric syntaxes
     */
    @Override
    public Collection<? extends String> getNumericAttributeSyntaxes()
    {
        return EDIR_NUMERIC_SYNTAXES;
    }

    /**
     * Strip tree name from DN
     *
     * @param sDN    DN to process
     * @return DN without tree specifier
     */
    public static String stripTreeName(String sDN)
    {
        // Local variables
        LdapName ldn;
        List<Rdn> rdns;
        String rslt;

        // Null and empty input are returned as given.
        if (sDN == null || sDN.isEmpty())
        {
            // No processing needed
            return sDN;
        }

        // Check for tree specifier being present
        try
        {
            // Parse DN
            ldn = new LdapName(sDN);

            // Check whether specified DN contains tree specifier as first RDN
            rdns = ldn.getRdns();
            if (rdns.isEmpty() |
                !TREE_SPECIFIER.equalsIgnoreCase(rdns.get(0).getType()))
            {
                // No tree specifier present
                return sDN;
            }

            // Munge tree specifier off
            ldn.remove(0);
            rslt = ldn.toString();
        }
        catch (InvalidNameException e)
        {
            // Can safely use source as-is
            rslt = sDN;
        }
        return rslt;
    }
}
