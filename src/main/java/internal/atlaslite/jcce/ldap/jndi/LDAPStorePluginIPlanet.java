package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * LDAP store plugin for iPlanet Directory Server
 *
 */
public class LDAPStorePluginIPlanet
    extends LDAPStorePlugin
{
    // Constants
    private static final Collection<? extends String> USER_NAMING_ATTRS =
                    CollectionUtil.finalCollection(new String[] {"uid"});
    private static final Collection<? extends String> USER_SEARCH_ATTRS = USER_NAMING_ATTRS;

    @Override
    public String getDirectoryName()
    {
        return "iPlanet Directory";
    }

    @Override
    public String getEMailAttributeName()
    {
        return "mail";
    }

    @Override
    public String getGUIDAttributeName()
    {
        return "nsuniqueid";
    }

    @Override
    public String getMemberAttributeName()
    {
        return "uniqueMember";
    }

    @Override
    public String getGroupsAttributeName()
    {
        return "nsRole";
    }

    @Override
    public String getEntitlementsAttributeName()
    {
        // This plugin names no entitlements attribute.
        return null;
    }

    @Override
    public String getFailedLoginCountAttributeName()
    {
        // This plugin names no failed-login-count attribute.
        return null;
    }

    @Override
    public String getUserClassName()
    {
        return "inetorgperson";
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
     * Parse entitlements; not supported, so always empty
     *
     * @param entitlements   entitlement strings
     * @return entitlements
     */
    @Override
    public Collection<? extends IEntitlementDescriptor> parseEntitlements(Collection<? extends String> entitlements)
    {
        // Input is ignored; the result is always empty, even for null.
        return Collections.emptyList();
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

        // Plain HashMap: keys are case-sensitive here, unlike the case-insensitive map in the
        // eDirectory plugin.
        attrAddVals = new HashMap<>();

        // If objectClass not explicitly defined, add the user class
        if (!alreadyHaveAttrValue("objectClass", getUserClassName(), userAttrs))
        {
            attrAddVals.put("objectClass", Collections.singleton(getUserClassName()));
        }

        // If uid not explicitly defined, use the user name
        if (!alreadyHaveAttrValue("uid", sUserName, userAttrs))
        {
            attrAddVals.put("uid", Collections.singleton(sUserName));
        }

        // If common name not explicitly defined, use the user name
        if (!alreadyHaveAttrValue("cn", sUserName, userAttrs))
        {
            attrAddVals.put("cn", Collections.singleton(sUserName));
        }

        // Provide default value for last name if none is provided
        if (!alreadyHaveAttrValue("sn", "*", userAttrs))
        {
            attrAddVals.put("sn", Collections.singleton("Generated-LastName"));
        }

        // The password goes in unconditionally, whatever userAttrs already holds.
        attrAddVals.put("userPassword", Collections.singleton(sPassword));

        return attrAddVals;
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
        // Identity follows the current replica's server URL, so two replicas of one directory
        // report different identifiers.
        return conn.getReplica().getServerUrl();
    }
}
