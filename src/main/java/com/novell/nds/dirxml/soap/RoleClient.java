/*
 * Wraps the role service behind two call paths that share one endpoint, login, locale and timeout.
 * The constructor fixes these values once and writes them onto the generated stub, so stub-backed
 * methods such as getIdentityRoleConflicts, requestRolesAssignment and getConfiguration use them
 * directly. The private call helper builds a fresh Call for each use and copies the same stored
 * values onto it; this is why they are kept as fields. Helpers convert between plain DN strings
 * and the DNString and DNStringArray wrappers the service exchanges.
 */
package com.novell.nds.dirxml.soap;

import com.novell.nds.dirxml.soap.rolestubs.Configuration;
import com.novell.nds.dirxml.soap.rolestubs.CreateResourceAssociationRequest;
import com.novell.nds.dirxml.soap.rolestubs.CreateRoleRequest;
import com.novell.nds.dirxml.soap.rolestubs.CreateRoleResponse;
import com.novell.nds.dirxml.soap.rolestubs.DNString;
import com.novell.nds.dirxml.soap.rolestubs.DNStringArray;
import com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsRequest;
import com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsResponse;
import com.novell.nds.dirxml.soap.rolestubs.IRemoteRole;
import com.novell.nds.dirxml.soap.rolestubs.IdentityType;
import com.novell.nds.dirxml.soap.rolestubs.LocalizedValueArray;
import com.novell.nds.dirxml.soap.rolestubs.ResourceAssociation;
import com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequest;
import com.novell.nds.dirxml.soap.rolestubs.RoleRequest;
import com.novell.nds.dirxml.soap.rolestubs.RoleServiceImpl;
import com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsRequest;
import com.novell.nds.dirxml.soap.rolestubs.Sod;
import com.novell.nds.dirxml.soap.rolestubs.SodArray;
import com.novell.soa.ws.portable.Stub;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

/**
 * Client of the role service for the role policy actions. The url is the server's base address
 * (the service path "/role/service" is added unless the url already ends in "/service"). Operations
 * of the generated stub go through it; the newer ones (createRole, localized strings, resource
 * associations) through the service's prebuilt Calls.
 */
public class RoleClient
{
    /**
     * Qualified port name given to createCall along with the operation name, so the service can
     * hand back the matching prebuilt Call.
     */
    private static final QName PORT = new QName("http://www.novell.com/role/service", "IRemoteRolePort");

    /**
     * One service instance supplies both the stub in the constructor and every Call made later by
     * call.
     */
    private final RoleServiceImpl service = new RoleServiceImpl();
    private final IRemoteRole port;
    /**
     * Kept only so call can configure each new Call exactly as the stub was configured.
     */
    private final String endpoint, user, password, locale;
    private final int timeout;

    public RoleClient(String url, String user, String password, String locale) throws ServiceException
    {
        this(url, user, password, locale, 0);
    }

    public RoleClient(String url, String user, String password, String locale, int timeout) throws ServiceException
    {
        this.endpoint = url.endsWith("/service") ? url : url.replaceAll("/+$", "") + "/role/service";
        this.user = user;
        this.password = password;
        this.locale = locale;
        this.timeout = timeout;
        port = service.getIRemoteRolePort();
        Stub stub = (Stub) port;
        stub._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, endpoint);
        stub._setProperty(Stub.USERNAME_PROPERTY, user);
        stub._setProperty(Stub.PASSWORD_PROPERTY, password);
        stub._setProperty(Stub.LOCALE_PROPERTY, locale);
        // A timeout of 0 or less sets no timeout property, so the stub keeps its own default.
        if (timeout > 0)
            stub._setProperty(Stub.TIMEOUT_PROPERTY, Integer.valueOf(timeout));
    }

    /** One role DN as a DNStringArray. */
    public static DNStringArray makeDNStringArray(String dn)
    {
        // Builds a one-element array, for example "cn=r1" gives [DNString("cn=r1")].
        return new DNStringArray(new DNString[] { new DNString(dn) });
    }

    /** The separation-of-duty conflicts the roles would raise for identity, or null when none. */
    public Sod[] getIdentityRoleConflicts(String identity, IdentityType type, String[] roles) throws Exception
    {
        // Each role string is wrapped in its own DNString, in the same order. An empty roles array
        // sends an empty list, and a null one throws NullPointerException here.
        DNString[] dns = new DNString[roles.length];
        for (int i = 0; i < roles.length; i++)
            dns[i] = new DNString(roles[i]);
        SodArray sods = port.getIdentityRoleConflicts(identity, type, new DNStringArray(dns));
        // Returns null when the service sends no SodArray; if the array holds no Sod values,
        // whatever getSod returns is passed through.
        return sods == null ? null : sods.getSod();
    }

    /** Sends the assignment request; returns the DNs of the requests the service made. */
    public String[] requestRolesAssignment(RoleAssignmentRequest request) throws Exception
    {
        DNStringArray res = port.requestRolesAssignment(request);
        DNString[] dns = res == null ? null : res.getDnstring();
        // A null reply, a null list and an empty list all count as failure, so callers always get
        // at least one DN.
        if (dns == null || dns.length == 0)
            throw new Exception("role service returned no request for the assignment");
        // Unwraps each DNString to its DN, keeping the order the service used.
        String[] out = new String[dns.length];
        for (int i = 0; i < dns.length; i++)
            out[i] = dns[i].getDn();
        return out;
    }

    public Configuration getConfiguration() throws Exception
    {
        return port.getConfiguration();
    }

    /** Creates the role; returns its DN. */
    public String createRole(RoleRequest request) throws Exception
    {
        // The untyped reply is cast to the expected response type; a null reply gives a null DN
        // rather than an exception.
        CreateRoleResponse res = (CreateRoleResponse) call("createRole", new CreateRoleRequest(request));
        return res == null ? null : res.getResult();
    }

    public LocalizedValueArray getRoleLocalizedStrings(String dn, int info) throws Exception
    {
        GetRoleLocalizedStringsResponse res = (GetRoleLocalizedStringsResponse) call("getRoleLocalizedStrings",
                new GetRoleLocalizedStringsRequest(dn, info));
        // A null reply gives null; otherwise the response's result array is returned as is.
        return res == null ? null : res.getResult();
    }

    public void setRoleLocalizedStrings(String dn, LocalizedValueArray values, int throwerr) throws Exception
    {
        call("setRoleLocalizedStrings", new SetRoleLocalizedStringsRequest(dn, values, throwerr));
    }

    public void createResourceAssociation(ResourceAssociation association) throws Exception
    {
        call("createResourceAssociation", new CreateResourceAssociationRequest(association));
    }

    /**
     * Builds a new Call per operation, sets the stored endpoint and credentials, and sets locale
     * and timeout under the Stub property names. Timeout follows the same rule as the constructor:
     * it is set only when above 0.
     */
    private Object call(String operation, Object request) throws Exception
    {
        Call call = service.createCall(PORT, operation);
        call.setTargetEndpointAddress(endpoint);
        call.setProperty(Call.USERNAME_PROPERTY, user);
        call.setProperty(Call.PASSWORD_PROPERTY, password);
        call.setProperty(Stub.LOCALE_PROPERTY, locale);
        if (timeout > 0)
            call.setProperty(Stub.TIMEOUT_PROPERTY, Integer.valueOf(timeout));
        // The request wrapper is sent as the single argument; the returned object is the
        // operation's response wrapper, or null.
        return call.invoke(new Object[] { request });
    }
}
