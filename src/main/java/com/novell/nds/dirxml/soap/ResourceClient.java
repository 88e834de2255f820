package com.novell.nds.dirxml.soap;

import com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatus;
import com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusArray;
import com.novell.nds.dirxml.soap.resourcestubs.IRemoteResource;
import com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueArray;
import com.novell.nds.dirxml.soap.resourcestubs.Resource;
import com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArray;
import com.novell.nds.dirxml.soap.resourcestubs.ResourceServiceImpl;
import com.novell.soa.ws.portable.Stub;

import javax.xml.rpc.ServiceException;

/**
 * Client of the resource service for the resource policy actions. The url is the server's base
 * address (the service path "/resource/service" is added unless the url already ends in "/service").
 */
public class ResourceClient
{
    private final IRemoteResource port;

    public ResourceClient(String url, String user, String password, String locale) throws ServiceException
    {
        this(url, user, password, locale, 0);
    }

    public ResourceClient(String url, String user, String password, String locale, int timeout) throws ServiceException
    {
        port = new ResourceServiceImpl().getIRemoteResourcePort();
        Stub stub = (Stub) port;
        stub._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY,
                url.endsWith("/service") ? url : url.replaceAll("/+$", "") + "/resource/service");
        stub._setProperty(Stub.USERNAME_PROPERTY, user);
        stub._setProperty(Stub.PASSWORD_PROPERTY, password);
        stub._setProperty(Stub.LOCALE_PROPERTY, locale);
        if (timeout > 0)
            stub._setProperty(Stub.TIMEOUT_PROPERTY, Integer.valueOf(timeout));
    }

    /** Creates the resource; returns its DN. */
    public String createResource(Resource resource) throws Exception
    {
        return port.createResource(resource);
    }

    /** The code map refresh status of the entitlement, or null when the service has none. */
    public CodeMapRefreshStatus getRefreshStatus(String entitlementDN) throws Exception
    {
        CodeMapRefreshStatusArray a = port.getRefreshStatus(entitlementDN);
        CodeMapRefreshStatus[] s = a == null ? null : a.getCodemaprefreshstatus();
        return s == null || s.length == 0 ? null : s[0];
    }

    public LocalizedValueArray getResourceLocalizedStrings(String dn, int info) throws Exception
    {
        return port.getResourceLocalizedStrings(dn, info);
    }

    public void setResourceLocalizedStrings(String dn, LocalizedValueArray values, int throwerr) throws Exception
    {
        port.setResourceLocalizedStrings(dn, values, throwerr);
    }

    /** Requests that resourceDN be granted to target; returns the request's DN. */
    public String requestResourceGrant(String resourceDN, String originator, String target, String reason,
            ResourceRequestParamArray params, String correlationID) throws Exception
    {
        return port.requestResourceGrant(originator, resourceDN, target, reason, params, correlationID);
    }

    /**
     * Requests that resourceDN be revoked from target; instanceGuid (may be null) names the one
     * assignment to revoke and goes as the request's origin. Returns the request's DN.
     */
    public String requestResourceRevoke(String resourceDN, String originator, String target, String reason,
            ResourceRequestParamArray params, String instanceGuid, String correlationID) throws Exception
    {
        return port.requestResourceRevoke(originator, resourceDN, target, reason, params, correlationID, instanceGuid);
    }
}
