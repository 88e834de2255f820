/*
 * Configures a JAX-RPC client for one SOAP port. The constructor imports the static type-mapping
 * records into the inherited registry, then builds the per-operation calls into the instance map
 * _calls. Stubs are reached by two routes, one keyed by port QName and one by interface class, and
 * both end in the base class's four-argument getPort with a stub class name and an endpoint.
 * getCalls and the three createCall overrides check a port against _calls, and two of those
 * overrides return the stored calls themselves. initialize and readObject rebuild _calls, while
 * the static tables and the proxy flag are shared by all instances.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import com.novell.soa.ws.impl.rpc.ServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

/**
 * A client-side JAX-RPC service for the role service. It hands out stubs for the single port
 * IRemoteRolePort and 41 preconfigured document-style Call objects, one per operation. Stub names,
 * endpoints and type mappings live in static tables shared by all instances.
 */
public class RoleServiceImpl
extends ServiceImpl
implements RoleService
{
    /**
     * Fills the type mapping registry from _tmprops, then builds the preconfigured calls. A
     * failure in either step leaves the constructor as an unchecked JAXRPCException.
     */
    public RoleServiceImpl()
    {
        // The service QName is fixed. Every port, operation and type QName in this class uses the
        // same namespace.
        super(
            new QName("http://www.novell.com/role/service","RoleService"));
        // _typeMappingRegistry is not declared in this class, so it comes from the ServiceImpl
        // hierarchy. Each new instance imports all 131 records again from the shared _tmprops.
        try
        {
            // _tmprops is complete at this point because the static block ran when the class was
            // initialized, before any instance could exist. The registry is filled before
            // initialize, so every Call is created after the request and response classes are
            // registered.
            _typeMappingRegistry.importTypeMappings(_tmprops);
        }
        catch(Exception ex)
        {
            // Only the message text of the original exception is carried over. Its type and stack
            // trace are not attached.
            throw new javax.xml.rpc.JAXRPCException(
                "failed to populate default type mapping registry: " +
                ex.getMessage());
        }
        // Runs last and replaces the map created by the field initializer of _calls.
        initialize();
    }

    /**
     * Public and re-runnable. Each run drops all existing calls, including changes callers made to
     * them, and creates the 41 calls again. The constructor and readObject both depend on this.
     */
    public void initialize()
    {
        // If createCalls throws partway, the new map is already in place. The calls of the
        // previous map are gone, and only the blocks that finished are left.
        try
        {
            // The map is replaced before createCalls runs because addCall appends to existing
            // lists. Reusing the old map on a second initialize would give each port 82 calls, and
            // by-name lookups would return the older copies.
            _calls = new HashMap();
            // On success _calls holds one key, the IRemoteRolePort QName, mapped to a list of 41
            // calls.
            createCalls();
        }
        catch(ServiceException ex)
        {
            // createCalls declares only ServiceException. Unchecked exceptions from it pass
            // through unwrapped.
            throw new javax.xml.rpc.JAXRPCException(
                "failed to create the call objects: " +
                ex.getMessage());
        }
    }

    /**
     * The keys come from the static _portMapping, not from _calls. Every instance reports the same
     * single IRemoteRolePort QName, even after its calls change.
     */
    public java.util.Iterator getPorts()
    {
        // The iterator yields exactly one element, the IRemoteRolePort QName that the static block
        // put into _portMapping.
        return _portMapping.keySet().iterator();
    }

    /**
     * _proxy is static, so this switches proxy mode for every instance in the class loader.
     * getPort(QName, Class) reads it, getIRemoteRolePort does not.
     */
    public void setProxyMode(boolean proxy)
    {
        // This affects later calls to getPort(QName, Class) only. getIRemoteRolePort and the
        // three-argument getPort take the mode from their own arguments.
        _proxy = proxy;
    }

    public boolean getProxyMode()
    {
        // Returns the shared flag. It is false from class initialization until some caller sets
        // it.
        return _proxy;
    }

    /**
     * A fixed file URL built into the code. Building a URL does not check that the file exists.
     * The file protocol always has a handler in the JDK, so the null branch is reached only if the
     * string itself is malformed.
     */
    public java.net.URL getWSDLDocumentLocation()
    {
        try
        {
            // Every instance returns the same location. Nothing in this class reads the WSDL
            // through it.
            return new java.net.URL(
                "file:/D:/blr-idm-jenkins/workspace/Engine_VRDIM_" +
                "master/wsdl/IRemoteRole.wsdl");
        }
        catch(java.net.MalformedURLException mex)
        {
            return null;
        }
    }

    /**
     * The interface route. Only IRemoteRole.class is mapped, so any other Remote interface fails
     * with "Could not create a stub".
     */
    public java.rmi.Remote getPort(Class serviceDefInterface)
    throws ServiceException
    {
        // Checked first because Class.isAssignableFrom throws NullPointerException for a null
        // argument.
        if(serviceDefInterface == null)
            throw new ServiceException("No Service class specified.");
        // java.rmi.Remote itself passes this test but has no mapping, so it fails at the stubName
        // check below.
        if(!java.rmi.Remote.class.isAssignableFrom(serviceDefInterface))
            throw new ServiceException("Class is not a valid Interface.");
        // The lookup uses the exact Class object. A subinterface of IRemoteRole, or a class
        // implementing it, is not a key and gets null.
        String stubName =
            (String) _intfMapping.get(serviceDefInterface);
        // For the one mapped interface this is never null, because the static block fills
        // _intfMapping and _intfBinding with the same key.
        String binding =
            (String) _intfBinding.get(serviceDefInterface);
        // Example: getPort(java.rmi.Remote.class) passes both checks above and fails here with
        // "Could not create a stub for Class = java.rmi.Remote".
        if(stubName == null)
            throw new ServiceException(
                "Could not create a stub for Class = " +
                serviceDefInterface.getName());
        // No port QName is known on this route, so null is passed along with the registry filled
        // in the constructor.
        return getPort(
            stubName,
            binding,
            (QName) null,
            _typeMappingRegistry);
    }

    /**
     * Uses the shared proxy mode. While proxy mode is on, this overload throws for any non-null
     * interface.
     */
    public java.rmi.Remote getPort(QName portName, Class serviceDefInterface)
    throws ServiceException
    {
        // Example: with the IRemoteRolePort QName and IRemoteRole.class, this returns a stub while
        // _proxy is false and throws "Could not create a Stub" while _proxy is true.
        return getPort(
            portName,
            serviceDefInterface,
            getProxyMode());
    }

    /**
     * The port route. It looks up the stub class name and endpoint for portName and falls back to
     * the lookup by interface when either lookup or stub creation fails.
     */
    public java.rmi.Remote getPort(
        QName portName,
        Class serviceDefInterface,
        boolean proxy)
    throws ServiceException
    {
        // A port-table lookup happens only when there is a port name and either proxy mode is off
        // or no interface is given. A proxy-mode request that names an interface, or any request
        // with a null port name, goes to the else branch and throws. getIRemoteRolePort passes
        // (IRemoteRolePort, null, false), which passes this test.
        if((!proxy || serviceDefInterface == null) && portName != null)
        {
            // Both tables are keyed by the same QName, so when stubName is found, binding is the
            // matching endpoint.
            String stubName = (String) _portMapping.get(portName);
            String binding =
                (String) _portBinding.get(portName);
            // No stub is mapped for this port name, so the stub is found through the interface
            // table.
            if(stubName == null)
                return getPort(serviceDefInterface);
            // The base class's four-argument getPort builds the stub from the class name, the
            // endpoint, the port name and this instance's registry.
            try
            {
                // When serviceDefInterface is null, as it is from getIRemoteRolePort, the fallback
                // in the catch below throws "No Service class specified." instead of returning a
                // stub.
                return getPort(
                    stubName,
                    binding,
                    portName,
                    _typeMappingRegistry);
            }
            catch(Exception ex)
            {
                // Any failure while building the stub, checked or unchecked, is dropped here, and
                // the stub is looked up through the interface table instead.
                return getPort(serviceDefInterface);
            }
        }
        else
        {
            // This branch never tries the interface route, even when serviceDefInterface is
            // IRemoteRole.class and could be resolved there.
            throw new ServiceException(
                "Could not create a Stub");
        }
    }

    /**
     * Returns the preconfigured calls of a port in the order createCalls added them. A null port
     * and a port absent from _calls both throw ServiceException, with different messages.
     */
    public Call[] getCalls(QName portName)
    throws ServiceException
    {
        // Checked separately because HashMap accepts a null key. Without this check, null would
        // only produce "Invalid PortName".
        if(portName == null)
            throw new ServiceException(
                "PortName not specified");
        // Only ports that received at least one addCall are valid here. With the calls built in
        // createCalls, that is the single IRemoteRolePort QName.
        if(!_calls.containsKey(portName))
            throw new ServiceException("Invalid PortName");
        // addCall stores only ArrayLists in this map, so the cast holds for every key that passed
        // the check above.
        ArrayList callslist = (ArrayList) _calls.get(portName);
        if(callslist == null)
            return null;
        // A new array on every call, sized exactly, so toArray fills and returns this same array.
        // Reordering or clearing it leaves the stored list untouched, but its elements are the
        // stored Call objects. With the 41 operations the length is 41: getRolesInfo at index 0,
        // createRole at index 40.
        Call calls[] = new Call[callslist.size()];
        return (Call[]) callslist.toArray(calls);
    }

    /**
     * Appends to the list for the port and creates the list on first use, so calls keep their
     * creation order. Adding the same operation twice keeps both entries.
     */
    private void addCall(QName portName, Call call)
    {
        // Called only from createCalls during initialize, so this always reads the map that
        // initialize has just installed.
        ArrayList callslist =
            (ArrayList) _calls.get(portName);
        if(callslist == null)
        {
            // The list is created when the first call for a port is added. For IRemoteRolePort
            // that is the getRolesInfo block.
            callslist = new ArrayList();
            _calls.put(portName, callslist);
        }
        // After createCalls the list holds 41 entries. Its order is the index order that getCalls
        // exposes and that the by-name scans follow.
        callslist.add(call);
    }

    /**
     * Checks the port against _calls, then delegates to the base class for a new Call. The two
     * operation-name overloads below return the stored, preconfigured calls instead.
     */
    public Call createCall(QName portName)
    throws ServiceException
    {
        // _calls is private to this class, so the Call that the base class returns here is never
        // added to it. getCalls and the two by-name overloads never see that Call.
        if(portName == null)
            throw new ServiceException(
                "Port Name not specified");
        // Same test as getCalls: a port is valid only once addCall has given it an entry.
        if(!_calls.containsKey(portName))
            throw new ServiceException("Invalid PortName");
        else
            return super.createCall(portName);
    }

    /**
     * Looks up a preconfigured call by operation local name. A null argument throws, an unknown
     * port throws "Invalid PortName", and no match throws the "No operation" ServiceException.
     */
    public Call createCall(QName portName, String opName)
    throws ServiceException
    {
        // Both arguments are tested together, so the message does not say which one was null.
        if(portName == null || opName == null)
            throw new ServiceException(
                "Port Name and Operation name must be specified");
        ArrayList callslist =
            (ArrayList) _calls.get(portName);
        // This tests the result of get instead of containsKey. addCall never stores null, so the
        // result is the same: any port absent from _calls is rejected.
        if(callslist == null)
            throw new ServiceException("Invalid PortName");
        // The scan is linear. getRolesInfo at index 0 is found after one comparison, and
        // createRole at index 40 only after all 41.
        for(int i = 0; i < callslist.size(); i++)
        {
            // The stored Call itself is returned, not a copy. Properties a caller changes on it,
            // such as the target endpoint, stay for every later lookup on this instance and show
            // up in getCalls. They last until initialize rebuilds the calls.
            Call call = (Call) callslist.get(i);
            // Matching is on the local part only, with exact, case-sensitive equals. So "getRole"
            // selects the getRole call and not getRoleLevels, getRoleConflicts or getRolesInfo.
            // All calls use one namespace and their local parts are distinct, so at most one call
            // can match. If a name were added twice, the first one added wins.
            if(call.getOperationName().getLocalPart().equals(
                    opName))
                return call;
        }

        // Example: "getrole" ends up here, because the match is case-sensitive and no call is
        // named exactly getrole.
        throw new ServiceException(
            "No operation with name " + opName + " was found " +
            "in the specified Port");
    }

    /**
     * Same lookup as the String overload, but namespace and local part must both match.
     */
    public Call createCall(QName portName, QName opName)
    throws ServiceException
    {
        if(portName == null || opName == null)
            throw new ServiceException(
                "Port Name and Operation name must be specified");
        ArrayList callslist =
            (ArrayList) _calls.get(portName);
        if(callslist == null)
            throw new ServiceException("Invalid PortName");
        // Example: a QName with the role service namespace and local part getUser matches index 3.
        // The same local part under any other namespace URI matches nothing and reaches the throw
        // below.
        for(int i = 0; i < callslist.size(); i++)
        {
            Call call = (Call) callslist.get(i);
            // QName equality compares namespace URI and local part, never the prefix. A QName
            // built from a local part alone has an empty namespace, so it matches none of these
            // calls, which all use the role service namespace. Use the String overload when only
            // the local name is known.
            if(call.getOperationName().equals(opName))
                return call;
        }

        throw new ServiceException(
            "No operation with name" + opName + " was found " +
            "in the specified Port");
    }

    /**
     * Typed access to the single port. The port route is tried first and the interface route
     * second. Both name the same stub class and endpoint.
     */
    public com.novell.nds.dirxml.soap.rolestubs.IRemoteRole
    getIRemoteRolePort()
    throws ServiceException
    {
        // A new port QName is built on each call. QName equality and hashing use only the
        // namespace and local part, so it finds the entries keyed by the QNames built in the
        // static block.
        try
        {
            // Passing proxy as false makes this method ignore the shared proxy mode. The null
            // interface keeps the port-table branch open whatever _proxy holds.
            return (com.novell.nds.dirxml.soap.rolestubs.IRemoteRole)
                getPort(
                    new QName(
                        "http://www.novell.com/role/service",
                        "IRemoteRolePort"),
                    null,
                    false
                );
        }
        catch(Exception ex)
        {
            // Any failure of the port route lands here and switches to the interface route. That
            // includes the ServiceException from its retry with no interface and a
            // ClassCastException from the cast above. The interface route looks up the same stub
            // class name and endpoint in _intfMapping and _intfBinding. An exception from this
            // second route propagates to the caller.
            return (com.novell.nds.dirxml.soap.rolestubs.IRemoteRole)getPort(
                com.novell.nds.dirxml.soap.rolestubs.IRemoteRole.class);
        }
    }

    /**
     * Builds one preconfigured Call for each of the 41 operations of IRemoteRolePort, all
     * configured the same way. The block order fixes the order of getCalls and decides which call
     * a by-name lookup finds first. A ServiceException from any step stops the build, leaving the
     * earlier calls in _calls. initialize turns it into a JAXRPCException.
     */
    private void createCalls()
    throws ServiceException
    {
        // One variable is reused across the blocks. Each block assigns a fresh Call before
        // configuring it, so no block inherits settings from the one before.
        Call call = null;
        {
            // This block uses the no-argument createCall, not createCall(QName). That overload
            // rejects any port missing from _calls, and this port has no entry until the first
            // addCall below. This is the getRolesInfo call, index 0 of the getCalls array. Its
            // request and response types are registered under tm127 and tm128.
            call = createCall();
            // The port type QName is the same value used as the key in _portMapping, _portBinding
            // and addCall below. The four must stay equal for getPorts, getPort and getCalls to
            // agree.
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // The operation QName is what both createCall lookups by operation search on. Its
            // local part also ends the SOAPAction value set below. Renaming an operation means
            // changing both.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRolesInfo"));
            // The one IN parameter carries the whole request object, as document style expects.
            // The first argument is the part name in "{namespace}local" form. The second is the
            // XML type QName, the same namespace and local name that the tm127 record registers
            // for GetRolesInfoRequest.
            call.addParameter(
                "{http://www.novell.com/role/service}getRolesInfoRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRolesInfoRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequest.class,
                ParameterMode.IN);
            // The return QName and class are the pair registered under tm128. A call without
            // setReturnType declares no result type.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRolesInfoResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponse.class);
            // Document style: the request object is sent as the body content itself, not wrapped
            // in an RPC operation element.
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            // Null clears the encoding style property, so no SOAP encoding style is requested for
            // this document-style call.
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            // The value contains literal double quotes because SOAP 1.1 carries SOAPAction as a
            // quoted string in the HTTP header. The quotes are sent as part of the value. The URI
            // is the service namespace, a slash and the operation local name.
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRolesInfo\"");
            // The SOAPAction URI above is sent only while this flag is TRUE. With FALSE the quoted
            // value would be ignored.
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            // This is the default endpoint, a server on the local host at port 8080. It matches
            // the values in _portBinding and _intfBinding. Moving the service means changing all
            // 41 blocks and both maps.
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            // Every block makes this call with false just before storing its call, so the setting
            // is the same for all 41 calls.
            super.setParameterAndReturnSpecRequired(call, false);
            // The key must equal the port QName in _portMapping. getPorts reads _portMapping while
            // getCalls and createCall read _calls. With a mismatch, a port listed by getPorts
            // would be rejected as "Invalid PortName".
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getRoleAssignmentRequestStatus, index 1. Types are registered under tm109
            // and tm110. It differs from getRoleAssignmentRequestStatusByDN and
            // getRoleAssignmentRequestStatusByIdentityType, which have their own blocks.
            call = createCall();
            // addCall stores a call under its own QName argument, not under this port type name.
            // Each block keeps the two equal by hand.
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This local name is a prefix of getRoleAssignmentRequestStatusByDN (index 14) and
            // getRoleAssignmentRequestStatusByIdentityType (index 21). The exact equals in
            // createCall(QName, String) keeps the three lookups apart.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentRequestStatus"));
            // The part-name string has the form QName.toString gives for the element QName passed
            // next: the namespace in braces, then the local name.
            call.addParameter(
                "{http://www.novell.com/role/service}getRoleAssignmentRequestStatusRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentRequestStatusRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentRequestStatusResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponse.class);
            // The property names are the standard javax.xml.rpc Call property names, written out
            // as literal strings rather than through the constant fields of Call.
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            // This is the Call encoding style property name written out. Every block sets the same
            // null here.
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            // The URI is the service namespace, a slash and getRoleAssignmentRequestStatus, so it
            // ends with the same text as the operation local name set above.
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRoleAssignmentRequestStatus\"");
            // This flag and the URI above are the SOAPAction use and SOAPAction URI properties of
            // Call. Every block sets both.
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            // Each block assigns a fresh Call, so each call keeps its own endpoint. Changing it on
            // one call leaves the other 40 unchanged.
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // After this append the port's list holds two calls, getRolesInfo and this one.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for modifyRole, index 2. Types are registered under tm119 and tm120.
            // modifyRoleAid is a separate operation with its own block.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // modifyRole comes at index 2, before modifyRoleAid at index 10. A lookup for
            // modifyRoleAid compares this call first, and it does not match.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "modifyRole"));
            // ModifyRoleRequest is the class named first in record tm119, and modifyRoleRequest is
            // that record's local name. Change the two together.
            call.addParameter(
                "{http://www.novell.com/role/service}modifyRoleRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "modifyRoleRequest"),
                com.novell.nds.dirxml.soap.rolestubs.ModifyRoleRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "modifyRoleResponse"),
                com.novell.nds.dirxml.soap.rolestubs.ModifyRoleResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            // The value ends in modifyRole. The Aid variant has its own SOAPAction ending in
            // modifyRoleAid.
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/modifyRole\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Three calls are now stored, at indices 0 to 2.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getUser, index 3. Types are registered under tm51 and tm52.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // No other operation name starts with getUser, so this name can never be confused with
            // another in a lookup.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getUser"));
            call.addParameter(
                "{http://www.novell.com/role/service}getUserRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getUserRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetUserRequest.class,
                ParameterMode.IN);
            // In every block, the response local name is the operation name followed by Response.
            // Here that pair is the class and local name of record tm52.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getUserResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetUserResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            // The quotes are escaped as \" in the Java source, so the sent value begins and ends
            // with a double-quote character.
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getUser\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // This is index 3. The calls before it are getRolesInfo,
            // getRoleAssignmentRequestStatus and modifyRole.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for setRoleLocalizedStringsAid, index 4. Types are registered under tm65 and
            // tm66. setRoleLocalizedStrings is a separate operation.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This Aid variant is added at index 4, before its base operation
            // setRoleLocalizedStrings at index 35, so getCalls lists the variant first.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "setRoleLocalizedStringsAid"));
            // SetRoleLocalizedStringsAidRequest and its element local name are the first and fifth
            // fields of record tm65.
            call.addParameter(
                "{http://www.novell.com/role/service}setRoleLocalizedStringsAidRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "setRoleLocalizedStringsAidRequest"),
                com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsAidRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "setRoleLocalizedStringsAidResponse"),
                com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsAidResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            // The value ends in setRoleLocalizedStringsAid. The base operation's URI lacks only
            // the Aid suffix.
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/setRoleLocalizedStringsAid\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getTargetSourceConflicts, index 5. Types are registered under tm53 and
            // tm54.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // Three operation names end in Conflicts: this one, getIdentityRoleConflicts (index
            // 28) and getRoleConflicts (index 38). Matching uses the whole name, so the shared
            // ending does not matter.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getTargetSourceConflicts"));
            call.addParameter(
                "{http://www.novell.com/role/service}getTargetSourceConflictsRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getTargetSourceConflictsRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequest.class,
                ParameterMode.IN);
            // The pair must match record tm54: class GetTargetSourceConflictsResponse, local name
            // getTargetSourceConflictsResponse, role service namespace.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getTargetSourceConflictsResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getTargetSourceConflicts\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Six calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getRole, index 6. Types are registered under tm101 and tm102. A by-name
            // lookup for "getRole" finds only this call, since matching is by exact equals.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // Eleven other operation names begin with getRole, and two of them, at indices 0 and
            // 1, come earlier in the list. A match on the start of the name would return
            // getRolesInfo for "getRole", so the exact equals in the lookup is what makes this
            // call reachable by name.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRole"));
            // GetRoleRequest and getRoleRequest are the first and fifth fields of record tm101.
            call.addParameter(
                "{http://www.novell.com/role/service}getRoleRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            // The value ends in getRole. The SOAPAction of each longer getRole... operation
            // differs from it only after that text.
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRole\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Seven calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for findSodByExample, index 7. Types are registered under tm125 and tm126.
            // findSodByExampleWithOperator is a separate operation.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This name is a prefix of findSodByExampleWithOperator at index 30. This call comes
            // first in the scan, and an exact lookup for the longer name passes over it.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "findSodByExample"));
            call.addParameter(
                "{http://www.novell.com/role/service}findSodByExampleRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "findSodByExampleRequest"),
                com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequest.class,
                ParameterMode.IN);
            // The class and local name must match the first and fifth fields of record tm126.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "findSodByExampleResponse"),
                com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/findSodByExample\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Eight calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for deleteResourceAssociation, index 8. Its request type is registered under
            // tm111.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // Four operation names contain ResourceAssociation: this one, getResourceAssociations
            // (index 11), createResourceAssociation (index 17) and getResourceAssociation (index
            // 23). Each is reached only by its exact name.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "deleteResourceAssociation"));
            // DeleteResourceAssociationRequest and deleteResourceAssociationRequest are the first
            // and fifth fields of record tm111.
            call.addParameter(
                "{http://www.novell.com/role/service}deleteResourceAssociationRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "deleteResourceAssociationRequest"),
                com.novell.nds.dirxml.soap.rolestubs.DeleteResourceAssociationRequest.class,
                ParameterMode.IN);
            // The return QName and class are the pair registered under tm112.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "deleteResourceAssociationResponse"),
                com.novell.nds.dirxml.soap.rolestubs.DeleteResourceAssociationResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            // The value ends in deleteResourceAssociation, the same text as the operation local
            // part.
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/deleteResourceAssociation\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Nine calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getRoleLevels, index 9. Types are registered under tm105 and tm106.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // getRole at index 6 is a prefix of this name. A lookup for getRole stops at index 6
            // and never reaches this call at index 9.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleLevels"));
            call.addParameter(
                "{http://www.novell.com/role/service}getRoleLevelsRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleLevelsRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequest.class,
                ParameterMode.IN);
            // Record tm106 pairs GetRoleLevelsResponse with getRoleLevelsResponse. The RoleLevel
            // and RoleLevelArray classes are registered on their own under tm25 and tm26.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleLevelsResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRoleLevels\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Ten calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for modifyRoleAid, index 10. Types are registered under tm69 and tm70.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This name extends modifyRole at index 2. A lookup for modifyRoleAid compares index 2
            // first, finds no match and goes on to reach this call at index 10.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "modifyRoleAid"));
            // The class and element local name must agree with record tm69.
            call.addParameter(
                "{http://www.novell.com/role/service}modifyRoleAidRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "modifyRoleAidRequest"),
                com.novell.nds.dirxml.soap.rolestubs.ModifyRoleAidRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "modifyRoleAidResponse"),
                com.novell.nds.dirxml.soap.rolestubs.ModifyRoleAidResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            // The value ends in modifyRoleAid and differs from the modifyRole URI only by the Aid
            // suffix.
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/modifyRoleAid\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Eleven calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getResourceAssociations, index 11. Types are registered under tm93 and
            // tm94. The singular getResourceAssociation is a separate block.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This is the plural form at index 11. The singular getResourceAssociation comes later
            // at index 23, and because the names are not equal, a lookup for either returns only
            // its own call.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getResourceAssociations"));
            call.addParameter(
                "{http://www.novell.com/role/service}getResourceAssociationsRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getResourceAssociationsRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationsRequest.class,
                ParameterMode.IN);
            // The class and local name must agree with record tm94.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getResourceAssociationsResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationsResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getResourceAssociations\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Twelve calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getVersion, index 12. Types are registered under tm95 and tm96.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // No other operation name starts with getVersion.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getVersion"));
            // GetVersionRequest is record tm95. The VersionVO record, tm0, is a separate component
            // record that no call declares.
            call.addParameter(
                "{http://www.novell.com/role/service}getVersionRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getVersionRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetVersionRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getVersionResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetVersionResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getVersion\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Thirteen calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getGroup, index 13. Types are registered under tm59 and tm60.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // No other operation name starts with getGroup. The Group class has its own component
            // record, tm24.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getGroup"));
            call.addParameter(
                "{http://www.novell.com/role/service}getGroupRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getGroupRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetGroupRequest.class,
                ParameterMode.IN);
            // The class and local name must agree with record tm60.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getGroupResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetGroupResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getGroup\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Fourteen calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getRoleAssignmentRequestStatusByDN, index 14. Types are registered under
            // tm63 and tm64.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This name starts with getRoleAssignmentRequestStatus, which is at index 1. A lookup
            // for that shorter name returns index 1 and never gets here.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentRequestStatusByDN"));
            // The local part is the operation name plus Request:
            // getRoleAssignmentRequestStatusByDNRequest, the fifth field of record tm63.
            call.addParameter(
                "{http://www.novell.com/role/service}getRoleAssignmentRequestStatusByDNRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentRequestStatusByDNRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentRequestStatusByDNResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            // The value ends in getRoleAssignmentRequestStatusByDN, matching the operation local
            // name exactly.
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRoleAssignmentRequestStatusByDN\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Fifteen calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for findSodById, index 15. Types are registered under tm91 and tm92.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This name shares findSod with findSodByExample (index 7) and
            // findSodByExampleWithOperator (index 30), but it is not a prefix of either.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "findSodById"));
            call.addParameter(
                "{http://www.novell.com/role/service}findSodByIdRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "findSodByIdRequest"),
                com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequest.class,
                ParameterMode.IN);
            // The class and local name must agree with record tm92.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "findSodByIdResponse"),
                com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/findSodById\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Sixteen calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getIdentitiesInViolation, index 16. Types are registered under tm99 and
            // tm100.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // No other operation name starts with getIdentities. getIdentityRoleConflicts at index
            // 28 differs from it at the ninth character.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getIdentitiesInViolation"));
            call.addParameter(
                "{http://www.novell.com/role/service}getIdentitiesInViolationRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getIdentitiesInViolationRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationRequest.class,
                ParameterMode.IN);
            // The class and local name must agree with record tm100.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getIdentitiesInViolationResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getIdentitiesInViolation\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Seventeen calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for createResourceAssociation, index 17. Types are registered under tm83 and
            // tm84.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This is one of the four ResourceAssociation operations listed at index 8. It is the
            // only one whose name starts with create.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "createResourceAssociation"));
            // CreateResourceAssociationRequest and its element local name are the first and fifth
            // fields of record tm83.
            call.addParameter(
                "{http://www.novell.com/role/service}createResourceAssociationRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "createResourceAssociationRequest"),
                com.novell.nds.dirxml.soap.rolestubs.CreateResourceAssociationRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "createResourceAssociationResponse"),
                com.novell.nds.dirxml.soap.rolestubs.CreateResourceAssociationResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/createResourceAssociation\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Eighteen calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for requestRolesAssignment, index 18. Types are registered under tm115 and
            // tm116.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This is the only operation name that starts with request.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "requestRolesAssignment"));
            // The class name begins and ends with Request. Only the final Request is the suffix
            // every request class carries, and record tm115 holds this class.
            call.addParameter(
                "{http://www.novell.com/role/service}requestRolesAssignmentRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "requestRolesAssignmentRequest"),
                com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "requestRolesAssignmentResponse"),
                com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/requestRolesAssignment\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Nineteen calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getRolesInfoByCategory, index 19. Types are registered under tm107 and
            // tm108.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This name starts with getRolesInfo, which is at index 0. A lookup for getRolesInfo
            // matches on its first comparison and never reaches this call.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRolesInfoByCategory"));
            // The class and local name must agree with record tm107.
            call.addParameter(
                "{http://www.novell.com/role/service}getRolesInfoByCategoryRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRolesInfoByCategoryRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRolesInfoByCategoryResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRolesInfoByCategory\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Twenty calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for findRoleByExampleWithOperator, index 20. Types are registered under tm97
            // and tm98.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // Unlike the findSod pair, this list has no findRoleByExample call without the
            // WithOperator suffix.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "findRoleByExampleWithOperator"));
            call.addParameter(
                "{http://www.novell.com/role/service}findRoleByExampleWithOperatorRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "findRoleByExampleWithOperatorRequest"),
                com.novell.nds.dirxml.soap.rolestubs.FindRoleByExampleWithOperatorRequest.class,
                ParameterMode.IN);
            // The class and local name must agree with record tm98.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "findRoleByExampleWithOperatorResponse"),
                com.novell.nds.dirxml.soap.rolestubs.FindRoleByExampleWithOperatorResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/findRoleByExampleWithOperator\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Twenty-one calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getRoleAssignmentRequestStatusByIdentityType, index 21. Types are
            // registered under tm79 and tm80.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This is the third name that starts with getRoleAssignmentRequestStatus, after index
            // 1 and index 14.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentRequestStatusByIdentityType"));
            // This is the longest element local name in the list. Record tm79 holds the same text
            // as its fifth field.
            call.addParameter(
                "{http://www.novell.com/role/service}getRoleAssignmentRequestStatusByIdentityTypeRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentRequestStatusByIdentityTypeRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentRequestStatusByIdentityTypeResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRoleAssignmentRequestStatusByIdentityType\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Twenty-two calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getConfigProperty, index 22. Types are registered under tm48 and tm49.
            // getConfiguration is a separate operation.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // getConfigProperty and getConfiguration (index 29) share the start getConfig, but
            // neither name is a prefix of the other.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getConfigProperty"));
            // The request record is tm48, the lowest record number any call uses. tm0 through
            // tm47, and tm50, are component records.
            call.addParameter(
                "{http://www.novell.com/role/service}getConfigPropertyRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getConfigPropertyRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetConfigPropertyRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getConfigPropertyResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetConfigPropertyResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getConfigProperty\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Twenty-three calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getResourceAssociation, index 23. Types are registered under tm55 and tm56.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This is the singular form. A lookup for this name matches here at index 23, because
            // the plural at index 11 was compared earlier and is not equal.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getResourceAssociation"));
            // The class and local name must agree with record tm55.
            call.addParameter(
                "{http://www.novell.com/role/service}getResourceAssociationRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getResourceAssociationRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getResourceAssociationResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getResourceAssociation\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Twenty-four calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for isUserInRole, index 24. Types are registered under tm73 and tm74.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This is the only operation name that starts with is.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "isUserInRole"));
            // IsUserInRoleRequest and isUserInRoleRequest are the first and fifth fields of record
            // tm73.
            call.addParameter(
                "{http://www.novell.com/role/service}isUserInRoleRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "isUserInRoleRequest"),
                com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "isUserInRoleResponse"),
                com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/isUserInRole\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Twenty-five calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getRolesInfoByLevel, index 25. Types are registered under tm85 and tm86.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This is the third name that starts with getRolesInfo, after index 0 and index 19.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRolesInfoByLevel"));
            // The request record is tm85, the first record the static block puts into _tmprops.
            call.addParameter(
                "{http://www.novell.com/role/service}getRolesInfoByLevelRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRolesInfoByLevelRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRolesInfoByLevelResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRolesInfoByLevel\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Twenty-six calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getContainer, index 26. Types are registered under tm89 and tm90.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // No other operation name starts with getContainer. The Container class has its own
            // component record, tm41.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getContainer"));
            // The class and local name must agree with record tm89.
            call.addParameter(
                "{http://www.novell.com/role/service}getContainerRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getContainerRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetContainerRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getContainerResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetContainerResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getContainer\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Twenty-seven calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for removeRoles, index 27. Types are registered under tm81 and tm82.
            // removeRolesAid is a separate operation.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This name is a prefix of removeRolesAid at index 34. Here the base name comes first,
            // as it does for modifyRole.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "removeRoles"));
            // The class and local name must agree with record tm81.
            call.addParameter(
                "{http://www.novell.com/role/service}removeRolesRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "removeRolesRequest"),
                com.novell.nds.dirxml.soap.rolestubs.RemoveRolesRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "removeRolesResponse"),
                com.novell.nds.dirxml.soap.rolestubs.RemoveRolesResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/removeRoles\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Twenty-eight calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getIdentityRoleConflicts, index 28. Types are registered under tm67 and
            // tm68.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This name ends in RoleConflicts, like getRoleConflicts at index 38. They differ at
            // the start, so neither is a prefix of the other.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getIdentityRoleConflicts"));
            // The class and local name must agree with record tm67.
            call.addParameter(
                "{http://www.novell.com/role/service}getIdentityRoleConflictsRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getIdentityRoleConflictsRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getIdentityRoleConflictsResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getIdentityRoleConflicts\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Twenty-nine calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getConfiguration, index 29. Types are registered under tm61 and tm62.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // getConfigProperty at index 22 shares the start getConfig, but a lookup for this name
            // does not stop there because the names are not equal.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getConfiguration"));
            // GetConfigurationRequest is record tm61. The Configuration class is registered
            // separately as component record tm27.
            call.addParameter(
                "{http://www.novell.com/role/service}getConfigurationRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getConfigurationRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getConfigurationResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getConfiguration\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Thirty calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for findSodByExampleWithOperator, index 30. Types are registered under tm75 and
            // tm76.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // Its base name findSodByExample is at index 7. The two SOAPAction URIs differ only in
            // the WithOperator suffix.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "findSodByExampleWithOperator"));
            // The class and local name must agree with record tm75.
            call.addParameter(
                "{http://www.novell.com/role/service}findSodByExampleWithOperatorRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "findSodByExampleWithOperatorRequest"),
                com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "findSodByExampleWithOperatorResponse"),
                com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/findSodByExampleWithOperator\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Thirty-one calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getRoleAssignmentTypeInfo, index 31. Types are registered under tm113 and
            // tm114.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This name starts with getRoleAssignment, like the three status operations, and
            // differs from them after that point.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentTypeInfo"));
            call.addParameter(
                "{http://www.novell.com/role/service}getRoleAssignmentTypeInfoRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentTypeInfoRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequest.class,
                ParameterMode.IN);
            // Record tm114 pairs this response class with its local name. The
            // RoleAssignmentTypeInfo class in this package has its own component record, tm44.
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleAssignmentTypeInfoResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRoleAssignmentTypeInfo\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Thirty-two calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getRoleLocalizedStrings, index 32. Types are registered under tm57 and
            // tm58.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This is the get form. The set forms are setRoleLocalizedStringsAid at index 4 and
            // setRoleLocalizedStrings at index 35.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleLocalizedStrings"));
            // The class and local name must agree with record tm57.
            call.addParameter(
                "{http://www.novell.com/role/service}getRoleLocalizedStringsRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleLocalizedStringsRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleLocalizedStringsResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRoleLocalizedStrings\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Thirty-three calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getExceptionsList, index 33. Types are registered under tm121 and tm122.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // No other operation name starts with getExceptions.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getExceptionsList"));
            // The class and local name must agree with record tm121.
            call.addParameter(
                "{http://www.novell.com/role/service}getExceptionsListRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getExceptionsListRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getExceptionsListResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getExceptionsList\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Thirty-four calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for removeRolesAid, index 34. Types are registered under tm103 and tm104.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // This extends removeRoles at index 27. A lookup for removeRolesAid compares index 27
            // first and finds no match there.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "removeRolesAid"));
            // The class and local name must agree with record tm103.
            call.addParameter(
                "{http://www.novell.com/role/service}removeRolesAidRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "removeRolesAidRequest"),
                com.novell.nds.dirxml.soap.rolestubs.RemoveRolesAidRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "removeRolesAidResponse"),
                com.novell.nds.dirxml.soap.rolestubs.RemoveRolesAidResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/removeRolesAid\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Thirty-five calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for setRoleLocalizedStrings, index 35. Types are registered under tm129 and
            // tm130.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // A lookup for this name stops here at index 35. The Aid form at index 4 was compared
            // earlier and did not match.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "setRoleLocalizedStrings"));
            // The request record is tm129. With tm130 for the response, these are the highest
            // record numbers in _tmprops.
            call.addParameter(
                "{http://www.novell.com/role/service}setRoleLocalizedStringsRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "setRoleLocalizedStringsRequest"),
                com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "setRoleLocalizedStringsResponse"),
                com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/setRoleLocalizedStrings\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Thirty-six calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for createRoleAid, index 36. Types are registered under tm117 and tm118.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // The Aid form is added before createRole at index 40. setRoleLocalizedStrings has the
            // same order, while modifyRole and removeRoles come before their Aid forms.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "createRoleAid"));
            // The class and local name must agree with record tm117.
            call.addParameter(
                "{http://www.novell.com/role/service}createRoleAidRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "createRoleAidRequest"),
                com.novell.nds.dirxml.soap.rolestubs.CreateRoleAidRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "createRoleAidResponse"),
                com.novell.nds.dirxml.soap.rolestubs.CreateRoleAidResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/createRoleAid\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Thirty-seven calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getRoleCategories, index 37. Types are registered under tm71 and tm72.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // No other operation name starts with getRoleCategor. Category and CategoryArray are
            // component records tm35 and tm36.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleCategories"));
            // The class and local name must agree with record tm71.
            call.addParameter(
                "{http://www.novell.com/role/service}getRoleCategoriesRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleCategoriesRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleCategoriesResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRoleCategories\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Thirty-eight calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getRoleConflicts, index 38. Types are registered under tm123 and tm124.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // getRole at index 6 is a prefix of this name, so a lookup for getRole never reaches
            // this call.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleConflicts"));
            // The class and local name must agree with record tm123.
            call.addParameter(
                "{http://www.novell.com/role/service}getRoleConflictsRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleConflictsRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getRoleConflictsResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getRoleConflicts\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Thirty-nine calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for getAssignedIdentities, index 39. Types are registered under tm87 and tm88.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // No other operation name starts with getAssigned.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "getAssignedIdentities"));
            // The class and local name must agree with record tm87.
            call.addParameter(
                "{http://www.novell.com/role/service}getAssignedIdentitiesRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "getAssignedIdentitiesRequest"),
                com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "getAssignedIdentitiesResponse"),
                com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/getAssignedIdentities\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // Forty calls are stored after this append.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
        {
            // Call for createRole, the last block, index 40. Types are registered under tm77 and
            // tm78. A new operation added after this block gets index 41.
            call = createCall();
            call.setPortTypeName(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"));
            // createRole is a prefix of createRoleAid, which comes earlier at index 36. A lookup
            // for createRole compares all 41 calls before it returns this one.
            call.setOperationName(
                new QName(
                    "http://www.novell.com/role/service",
                    "createRole"));
            // The class and local name must agree with record tm77.
            call.addParameter(
                "{http://www.novell.com/role/service}createRoleRequest",
                new QName(
                    "http://www.novell.com/role/service",
                    "createRoleRequest"),
                com.novell.nds.dirxml.soap.rolestubs.CreateRoleRequest.class,
                ParameterMode.IN);
            call.setReturnType(
                new QName(
                    "http://www.novell.com/role/service",
                    "createRoleResponse"),
                com.novell.nds.dirxml.soap.rolestubs.CreateRoleResponse.class);
            call.setProperty(
                "javax.xml.rpc.soap.operation.style",
                "document");
            call.setProperty(
                "javax.xml.rpc.encodingstyle.namespace.uri",
                null);
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.uri",
                "\"http://www.novell.com/role/service/createRole\"");
            call.setProperty(
                "javax.xml.rpc.soap.http.soapaction.use",
                java.lang.Boolean.TRUE);
            call.setTargetEndpointAddress(
                "http://localhost:8080/IDMProv/role/service");

            super.setParameterAndReturnSpecRequired(call, false);
            // This is the final append. The list reaches 41, the length getCalls reports.
            addCall(
                new QName(
                    "http://www.novell.com/role/service",
                    "IRemoteRolePort"),
                call);
        }
    }

    /**
     * Static and unsynchronized, so one proxy mode holds for every instance in the class loader.
     */
    static boolean _proxy = false;
    /**
     * Four static tables filled once by the static block: interface to stub class name, interface
     * to endpoint, port to endpoint, and port to stub class name. The stub tables hold class names
     * as strings, so renaming the stub class needs these strings changed by hand. The compiler
     * will not catch a mismatch.
     */
    static final HashMap _intfMapping = new HashMap();
    /**
     * Interface to endpoint. getPort(Class) passes the value found here as the binding.
     */
    static final HashMap _intfBinding = new HashMap();
    /**
     * Port QName to endpoint. The three-argument getPort passes the value found here as the
     * binding.
     */
    static final HashMap _portBinding = new HashMap();
    /**
     * Port QName to stub class name. It is also the source of the one key getPorts returns.
     */
    static final HashMap _portMapping = new HashMap();
    /**
     * Type mapping records the constructor imports into the registry. A static final field is
     * assigned before the static block fills it, so every constructor sees the full set.
     */
    static final Properties _tmprops = new Properties();
    /**
     * Fills all five static tables: one entry in each of the four maps and 131 type records, whose
     * keys tm0 through tm130 are each used exactly once.
     */
    static
    {
        // Same endpoint as every call in createCalls and as _portBinding. A changed endpoint must
        // be changed in all three places.
        _intfBinding.put(
            com.novell.nds.dirxml.soap.rolestubs.IRemoteRole.class,
            "http://localhost:8080/IDMProv/role/service");
        // The key is the IRemoteRolePort QName, the same value used by _portMapping and by addCall
        // in createCalls.
        _portBinding.put(
            new QName(
                "http://www.novell.com/role/service",
                "IRemoteRolePort"),
            "http://localhost:8080/IDMProv/role/service");
        // Both stub entries name the same stub class. The port route and the interface route in
        // getIRemoteRolePort therefore create the same kind of stub.
        _intfMapping.put(
            com.novell.nds.dirxml.soap.rolestubs.IRemoteRole.class,
            "com.novell.nds.dirxml.soap.rolestubs.IRemoteRoleBinding_Stub");
        // getPorts reports this entry, and the port route of getIRemoteRolePort finds it first.
        _portMapping.put(
            new QName(
                "http://www.novell.com/role/service",
                "IRemoteRolePort"),
            "com.novell.nds.dirxml.soap.rolestubs.IRemoteRoleBinding_Stub");
        // Each record is one space-separated string. It holds the Java class, its Marshaler class
        // name twice, then the namespace, the XML local name and "none", with two spaces after
        // each Marshaler name. The keys are labels only. Properties is a Hashtable, so insertion
        // order is lost, and a repeated key silently replaces the earlier record and drops its
        // type.
        _tmprops.put(
            "tm85",
            "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequest com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequestMarshaler  http://www.novell.com/role/service getRolesInfoByLevelRequest none");
        // Response record of getRolesInfoByLevel (index 25), paired with tm85 just above. The two
        // records of an operation have consecutive keys, request first.
        _tmprops.put(
            "tm86",
            "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponse com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponseMarshaler  http://www.novell.com/role/service getRolesInfoByLevelResponse none");
        // Request record of createResourceAssociation (index 17). Its response record is tm84, the
        // next put.
        _tmprops.put(
            "tm83",
            "com.novell.nds.dirxml.soap.rolestubs.CreateResourceAssociationRequest com.novell.nds.dirxml.soap.rolestubs.CreateResourceAssociationRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.CreateResourceAssociationRequestMarshaler  http://www.novell.com/role/service createResourceAssociationRequest none");
        // Response record of createResourceAssociation, paired with tm83.
        _tmprops.put(
            "tm84",
            "com.novell.nds.dirxml.soap.rolestubs.CreateResourceAssociationResponse com.novell.nds.dirxml.soap.rolestubs.CreateResourceAssociationResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.CreateResourceAssociationResponseMarshaler  http://www.novell.com/role/service createResourceAssociationResponse none");
        // Request record of removeRoles (index 27). Its response record is tm82, the next put.
        _tmprops.put(
            "tm81",
            "com.novell.nds.dirxml.soap.rolestubs.RemoveRolesRequest com.novell.nds.dirxml.soap.rolestubs.RemoveRolesRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.RemoveRolesRequestMarshaler  http://www.novell.com/role/service removeRolesRequest none");
        // Response record of removeRoles, paired with tm81.
        _tmprops.put(
            "tm82",
            "com.novell.nds.dirxml.soap.rolestubs.RemoveRolesResponse com.novell.nds.dirxml.soap.rolestubs.RemoveRolesResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.RemoveRolesResponseMarshaler  http://www.novell.com/role/service removeRolesResponse none");
        // Response record of getRoleAssignmentRequestStatusByIdentityType (index 21). Its request
        // record, tm79, is put further down.
        _tmprops.put(
            "tm80",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByIdentityTypeResponse none");
        // Request record of getContainer (index 26). Its response record is tm90.
        _tmprops.put(
            "tm89",
            "com.novell.nds.dirxml.soap.rolestubs.GetContainerRequest com.novell.nds.dirxml.soap.rolestubs.GetContainerRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetContainerRequestMarshaler  http://www.novell.com/role/service getContainerRequest none");
        // Request record of getAssignedIdentities (index 39), paired with tm88.
        _tmprops.put(
            "tm87",
            "com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequest com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequestMarshaler  http://www.novell.com/role/service getAssignedIdentitiesRequest none");
        // Response record of getAssignedIdentities, paired with tm87.
        _tmprops.put(
            "tm88",
            "com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponse com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponseMarshaler  http://www.novell.com/role/service getAssignedIdentitiesResponse none");
        // Response record of isUserInRole (index 24). Its request record, tm73, is put a few lines
        // below.
        _tmprops.put(
            "tm74",
            "com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponse com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponseMarshaler  http://www.novell.com/role/service isUserInRoleResponse none");
        // Request record of findSodByExampleWithOperator (index 30), paired with tm76.
        _tmprops.put(
            "tm75",
            "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequest com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequestMarshaler  http://www.novell.com/role/service findSodByExampleWithOperatorRequest none");
        // Response record of getRoleCategories (index 37), paired with tm71.
        _tmprops.put(
            "tm72",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponseMarshaler  http://www.novell.com/role/service getRoleCategoriesResponse none");
        // Request record of isUserInRole, paired with tm74.
        _tmprops.put(
            "tm73",
            "com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequest com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequestMarshaler  http://www.novell.com/role/service isUserInRoleRequest none");
        // Response record of modifyRoleAid (index 10). Its request record, tm69, is put much later
        // in the block.
        _tmprops.put(
            "tm70",
            "com.novell.nds.dirxml.soap.rolestubs.ModifyRoleAidResponse com.novell.nds.dirxml.soap.rolestubs.ModifyRoleAidResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.ModifyRoleAidResponseMarshaler  http://www.novell.com/role/service modifyRoleAidResponse none");
        // Request record of getRoleCategories, paired with tm72.
        _tmprops.put(
            "tm71",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequestMarshaler  http://www.novell.com/role/service getRoleCategoriesRequest none");
        // Response record of createRole (index 40), paired with tm77.
        _tmprops.put(
            "tm78",
            "com.novell.nds.dirxml.soap.rolestubs.CreateRoleResponse com.novell.nds.dirxml.soap.rolestubs.CreateRoleResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.CreateRoleResponseMarshaler  http://www.novell.com/role/service createRoleResponse none");
        // Request record of getRoleAssignmentRequestStatusByIdentityType, paired with tm80.
        _tmprops.put(
            "tm79",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByIdentityTypeRequest none");
        // Response record of findSodByExampleWithOperator, paired with tm75.
        _tmprops.put(
            "tm76",
            "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorResponse com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorResponseMarshaler  http://www.novell.com/role/service findSodByExampleWithOperatorResponse none");
        // Request record of createRole, paired with tm78.
        _tmprops.put(
            "tm77",
            "com.novell.nds.dirxml.soap.rolestubs.CreateRoleRequest com.novell.nds.dirxml.soap.rolestubs.CreateRoleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.CreateRoleRequestMarshaler  http://www.novell.com/role/service createRoleRequest none");
        // Records like this one name types that no call in createCalls declares as a parameter or
        // return type. They are registered together with the request and response types.
        _tmprops.put(
            "tm20",
            "com.novell.nds.dirxml.soap.rolestubs.DynamicParameterArray com.novell.nds.dirxml.soap.rolestubs.DynamicParameterArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.DynamicParameterArrayMarshaler  http://www.novell.com/role/service DynamicParameterArray none");
        // Response record of removeRolesAid (index 34), paired with tm103.
        _tmprops.put(
            "tm104",
            "com.novell.nds.dirxml.soap.rolestubs.RemoveRolesAidResponse com.novell.nds.dirxml.soap.rolestubs.RemoveRolesAidResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.RemoveRolesAidResponseMarshaler  http://www.novell.com/role/service removeRolesAidResponse none");
        // Component record. Like every component record, its local name is the simple class name
        // with a capital first letter. Operation records use a lower-case first letter.
        _tmprops.put(
            "tm27",
            "com.novell.nds.dirxml.soap.rolestubs.Configuration com.novell.nds.dirxml.soap.rolestubs.ConfigurationMarshaler  com.novell.nds.dirxml.soap.rolestubs.ConfigurationMarshaler  http://www.novell.com/role/service Configuration none");
        // Request record of getRoleLevels (index 9), paired with tm106.
        _tmprops.put(
            "tm105",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequestMarshaler  http://www.novell.com/role/service getRoleLevelsRequest none");
        // Component record for RoleAssignmentRequestStatus. Its array form is tm29.
        _tmprops.put(
            "tm28",
            "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatus com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusMarshaler  http://www.novell.com/role/service RoleAssignmentRequestStatus none");
        // Component record for RoleLevel, the class in this package that holds a level number and
        // a name.
        _tmprops.put(
            "tm25",
            "com.novell.nds.dirxml.soap.rolestubs.RoleLevel com.novell.nds.dirxml.soap.rolestubs.RoleLevelMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleLevelMarshaler  http://www.novell.com/role/service RoleLevel none");
        // Response record of getRoleLevels, paired with tm105.
        _tmprops.put(
            "tm106",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponseMarshaler  http://www.novell.com/role/service getRoleLevelsResponse none");
        // Component record for RoleLevelArray. The RoleLevel elements it wraps are registered
        // under tm25.
        _tmprops.put(
            "tm26",
            "com.novell.nds.dirxml.soap.rolestubs.RoleLevelArray com.novell.nds.dirxml.soap.rolestubs.RoleLevelArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleLevelArrayMarshaler  http://www.novell.com/role/service RoleLevelArray none");
        // Request record of getRolesInfoByCategory (index 19), paired with tm108.
        _tmprops.put(
            "tm107",
            "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequest com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequestMarshaler  http://www.novell.com/role/service getRolesInfoByCategoryRequest none");
        // Response record of getIdentitiesInViolation (index 16), paired with tm99.
        _tmprops.put(
            "tm100",
            "com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponse com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponseMarshaler  http://www.novell.com/role/service getIdentitiesInViolationResponse none");
        // Component record for ResourceAssociation. Its array form has the non-adjacent key tm42.
        _tmprops.put(
            "tm23",
            "com.novell.nds.dirxml.soap.rolestubs.ResourceAssociation com.novell.nds.dirxml.soap.rolestubs.ResourceAssociationMarshaler  com.novell.nds.dirxml.soap.rolestubs.ResourceAssociationMarshaler  http://www.novell.com/role/service ResourceAssociation none");
        // Request record of getRole (index 6), paired with tm102.
        _tmprops.put(
            "tm101",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleRequestMarshaler  http://www.novell.com/role/service getRoleRequest none");
        // Component record for Group. No call declares it directly.
        _tmprops.put(
            "tm24",
            "com.novell.nds.dirxml.soap.rolestubs.Group com.novell.nds.dirxml.soap.rolestubs.GroupMarshaler  com.novell.nds.dirxml.soap.rolestubs.GroupMarshaler  http://www.novell.com/role/service Group none");
        // Response record of getRole, paired with tm101.
        _tmprops.put(
            "tm102",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleResponseMarshaler  http://www.novell.com/role/service getRoleResponse none");
        // Component record for LocalizedValue. Its array form is tm22.
        _tmprops.put(
            "tm21",
            "com.novell.nds.dirxml.soap.rolestubs.LocalizedValue com.novell.nds.dirxml.soap.rolestubs.LocalizedValueMarshaler  com.novell.nds.dirxml.soap.rolestubs.LocalizedValueMarshaler  http://www.novell.com/role/service LocalizedValue none");
        // Request record of removeRolesAid, paired with tm104.
        _tmprops.put(
            "tm103",
            "com.novell.nds.dirxml.soap.rolestubs.RemoveRolesAidRequest com.novell.nds.dirxml.soap.rolestubs.RemoveRolesAidRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.RemoveRolesAidRequestMarshaler  http://www.novell.com/role/service removeRolesAidRequest none");
        // Component record for LocalizedValueArray, the array form of tm21.
        _tmprops.put(
            "tm22",
            "com.novell.nds.dirxml.soap.rolestubs.LocalizedValueArray com.novell.nds.dirxml.soap.rolestubs.LocalizedValueArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.LocalizedValueArrayMarshaler  http://www.novell.com/role/service LocalizedValueArray none");
        // Component record for SodArray, the array form of tm17.
        _tmprops.put(
            "tm18",
            "com.novell.nds.dirxml.soap.rolestubs.SodArray com.novell.nds.dirxml.soap.rolestubs.SodArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodArrayMarshaler  http://www.novell.com/role/service SodArray none");
        // Component record for DynamicParameter. Its array form is tm20.
        _tmprops.put(
            "tm19",
            "com.novell.nds.dirxml.soap.rolestubs.DynamicParameter com.novell.nds.dirxml.soap.rolestubs.DynamicParameterMarshaler  com.novell.nds.dirxml.soap.rolestubs.DynamicParameterMarshaler  http://www.novell.com/role/service DynamicParameter none");
        // Response record of getVersion (index 12), paired with tm95.
        _tmprops.put(
            "tm96",
            "com.novell.nds.dirxml.soap.rolestubs.GetVersionResponse com.novell.nds.dirxml.soap.rolestubs.GetVersionResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetVersionResponseMarshaler  http://www.novell.com/role/service getVersionResponse none");
        // Request record of findRoleByExampleWithOperator (index 20), paired with tm98.
        _tmprops.put(
            "tm97",
            "com.novell.nds.dirxml.soap.rolestubs.FindRoleByExampleWithOperatorRequest com.novell.nds.dirxml.soap.rolestubs.FindRoleByExampleWithOperatorRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindRoleByExampleWithOperatorRequestMarshaler  http://www.novell.com/role/service findRoleByExampleWithOperatorRequest none");
        // Response record of getResourceAssociations (index 11), paired with tm93.
        _tmprops.put(
            "tm94",
            "com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationsResponse com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationsResponseMarshaler  http://www.novell.com/role/service getResourceAssociationsResponse none");
        // Request record of getVersion, paired with tm96.
        _tmprops.put(
            "tm95",
            "com.novell.nds.dirxml.soap.rolestubs.GetVersionRequest com.novell.nds.dirxml.soap.rolestubs.GetVersionRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetVersionRequestMarshaler  http://www.novell.com/role/service getVersionRequest none");
        // Response record of getRoleAssignmentRequestStatus (index 1), paired with tm109.
        _tmprops.put(
            "tm110",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusResponse none");
        // Response record of findSodById (index 15), paired with tm91.
        _tmprops.put(
            "tm92",
            "com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponse com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponseMarshaler  http://www.novell.com/role/service findSodByIdResponse none");
        // Request record of getResourceAssociations, paired with tm94.
        _tmprops.put(
            "tm93",
            "com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationsRequest com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationsRequestMarshaler  http://www.novell.com/role/service getResourceAssociationsRequest none");
        // Response record of getContainer, paired with tm89.
        _tmprops.put(
            "tm90",
            "com.novell.nds.dirxml.soap.rolestubs.GetContainerResponse com.novell.nds.dirxml.soap.rolestubs.GetContainerResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetContainerResponseMarshaler  http://www.novell.com/role/service getContainerResponse none");
        // Request record of findSodById, paired with tm92.
        _tmprops.put(
            "tm91",
            "com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequest com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequestMarshaler  http://www.novell.com/role/service findSodByIdRequest none");
        // Component record for ApproverArray, the type of RoleRequest's approvers field. Its
        // element type Approver is tm15.
        _tmprops.put(
            "tm16",
            "com.novell.nds.dirxml.soap.rolestubs.ApproverArray com.novell.nds.dirxml.soap.rolestubs.ApproverArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.ApproverArrayMarshaler  http://www.novell.com/role/service ApproverArray none");
        // Request record of requestRolesAssignment (index 18), paired with tm116.
        _tmprops.put(
            "tm115",
            "com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequest com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequestMarshaler  http://www.novell.com/role/service requestRolesAssignmentRequest none");
        // Component record for Sod. Its array form is tm18.
        _tmprops.put(
            "tm17",
            "com.novell.nds.dirxml.soap.rolestubs.Sod com.novell.nds.dirxml.soap.rolestubs.SodMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodMarshaler  http://www.novell.com/role/service Sod none");
        // Response record of requestRolesAssignment, paired with tm115.
        _tmprops.put(
            "tm116",
            "com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponse com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponseMarshaler  http://www.novell.com/role/service requestRolesAssignmentResponse none");
        // Component record for User. No call declares it directly.
        _tmprops.put(
            "tm14",
            "com.novell.nds.dirxml.soap.rolestubs.User com.novell.nds.dirxml.soap.rolestubs.UserMarshaler  com.novell.nds.dirxml.soap.rolestubs.UserMarshaler  http://www.novell.com/role/service User none");
        // Request record of createRoleAid (index 36), paired with tm118.
        _tmprops.put(
            "tm117",
            "com.novell.nds.dirxml.soap.rolestubs.CreateRoleAidRequest com.novell.nds.dirxml.soap.rolestubs.CreateRoleAidRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.CreateRoleAidRequestMarshaler  http://www.novell.com/role/service createRoleAidRequest none");
        // Component record for Approver, the element type of ApproverArray (tm16).
        _tmprops.put(
            "tm15",
            "com.novell.nds.dirxml.soap.rolestubs.Approver com.novell.nds.dirxml.soap.rolestubs.ApproverMarshaler  com.novell.nds.dirxml.soap.rolestubs.ApproverMarshaler  http://www.novell.com/role/service Approver none");
        // Response record of createRoleAid, paired with tm117.
        _tmprops.put(
            "tm118",
            "com.novell.nds.dirxml.soap.rolestubs.CreateRoleAidResponse com.novell.nds.dirxml.soap.rolestubs.CreateRoleAidResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.CreateRoleAidResponseMarshaler  http://www.novell.com/role/service createRoleAidResponse none");
        // Component record for RoleAssignment. Its array form is tm13.
        _tmprops.put(
            "tm12",
            "com.novell.nds.dirxml.soap.rolestubs.RoleAssignment com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentMarshaler  http://www.novell.com/role/service RoleAssignment none");
        // Request record of deleteResourceAssociation (index 8), paired with tm112.
        _tmprops.put(
            "tm111",
            "com.novell.nds.dirxml.soap.rolestubs.DeleteResourceAssociationRequest com.novell.nds.dirxml.soap.rolestubs.DeleteResourceAssociationRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.DeleteResourceAssociationRequestMarshaler  http://www.novell.com/role/service deleteResourceAssociationRequest none");
        // Response record of deleteResourceAssociation, paired with tm111.
        _tmprops.put(
            "tm112",
            "com.novell.nds.dirxml.soap.rolestubs.DeleteResourceAssociationResponse com.novell.nds.dirxml.soap.rolestubs.DeleteResourceAssociationResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.DeleteResourceAssociationResponseMarshaler  http://www.novell.com/role/service deleteResourceAssociationResponse none");
        // Component record for RoleAssignmentArray, the array form of tm12.
        _tmprops.put(
            "tm13",
            "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentArray com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentArrayMarshaler  http://www.novell.com/role/service RoleAssignmentArray none");
        // Component record for IdentityTypeDnMap. Its array form is tm11.
        _tmprops.put(
            "tm10",
            "com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMap com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapMarshaler  com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapMarshaler  http://www.novell.com/role/service IdentityTypeDnMap none");
        // Response record of findRoleByExampleWithOperator, paired with tm97.
        _tmprops.put(
            "tm98",
            "com.novell.nds.dirxml.soap.rolestubs.FindRoleByExampleWithOperatorResponse com.novell.nds.dirxml.soap.rolestubs.FindRoleByExampleWithOperatorResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindRoleByExampleWithOperatorResponseMarshaler  http://www.novell.com/role/service findRoleByExampleWithOperatorResponse none");
        // Request record of getRoleAssignmentTypeInfo (index 31), paired with tm114.
        _tmprops.put(
            "tm113",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentTypeInfoRequest none");
        // Response record of getRoleAssignmentTypeInfo, paired with tm113.
        _tmprops.put(
            "tm114",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentTypeInfoResponse none");
        // Request record of getIdentitiesInViolation, paired with tm100.
        _tmprops.put(
            "tm99",
            "com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationRequest com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationRequestMarshaler  http://www.novell.com/role/service getIdentitiesInViolationRequest none");
        // Component record for IdentityTypeDnMapArray, the array form of tm10.
        _tmprops.put(
            "tm11",
            "com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapArray com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapArrayMarshaler  http://www.novell.com/role/service IdentityTypeDnMapArray none");
        // Response record of getRolesInfoByCategory, paired with tm107.
        _tmprops.put(
            "tm108",
            "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponse com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponseMarshaler  http://www.novell.com/role/service getRolesInfoByCategoryResponse none");
        // Request record of getRoleAssignmentRequestStatus, paired with tm110.
        _tmprops.put(
            "tm109",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusRequest none");
        // Component record for Container. No call declares it directly.
        _tmprops.put(
            "tm41",
            "com.novell.nds.dirxml.soap.rolestubs.Container com.novell.nds.dirxml.soap.rolestubs.ContainerMarshaler  com.novell.nds.dirxml.soap.rolestubs.ContainerMarshaler  http://www.novell.com/role/service Container none");
        // Component record for ResourceAssociationArray, the array form of tm23.
        _tmprops.put(
            "tm42",
            "com.novell.nds.dirxml.soap.rolestubs.ResourceAssociationArray com.novell.nds.dirxml.soap.rolestubs.ResourceAssociationArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.ResourceAssociationArrayMarshaler  http://www.novell.com/role/service ResourceAssociationArray none");
        // Response record of modifyRole (index 2). Its request record, tm119, is put further down.
        _tmprops.put(
            "tm120",
            "com.novell.nds.dirxml.soap.rolestubs.ModifyRoleResponse com.novell.nds.dirxml.soap.rolestubs.ModifyRoleResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.ModifyRoleResponseMarshaler  http://www.novell.com/role/service modifyRoleResponse none");
        // Request record of getExceptionsList (index 33), paired with tm122.
        _tmprops.put(
            "tm121",
            "com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequest com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequestMarshaler  http://www.novell.com/role/service getExceptionsListRequest none");
        // Component record for RoleInfoArray. The RoleInfo elements it wraps are registered under
        // tm39.
        _tmprops.put(
            "tm40",
            "com.novell.nds.dirxml.soap.rolestubs.RoleInfoArray com.novell.nds.dirxml.soap.rolestubs.RoleInfoArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleInfoArrayMarshaler  http://www.novell.com/role/service RoleInfoArray none");
        // Response record of getConfigProperty (index 22), paired with tm48.
        _tmprops.put(
            "tm49",
            "com.novell.nds.dirxml.soap.rolestubs.GetConfigPropertyResponse com.novell.nds.dirxml.soap.rolestubs.GetConfigPropertyResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetConfigPropertyResponseMarshaler  http://www.novell.com/role/service getConfigPropertyResponse none");
        // Response record of findSodByExample (index 7). Its request record, tm125, is put further
        // down.
        _tmprops.put(
            "tm126",
            "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleResponse com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleResponseMarshaler  http://www.novell.com/role/service findSodByExampleResponse none");
        // tm127 pairs GetRolesInfoRequest with the local name getRolesInfoRequest. That is the
        // same QName the getRolesInfo block declares for its parameter, so renaming the element
        // means changing both places.
        _tmprops.put(
            "tm127",
            "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequest com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequestMarshaler  http://www.novell.com/role/service getRolesInfoRequest none");
        // Component record for RoleAssignmentRequest, the highest component key below the
        // operation records that start at tm48.
        _tmprops.put(
            "tm47",
            "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequest com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestMarshaler  http://www.novell.com/role/service RoleAssignmentRequest none");
        // Response record of getRolesInfo (index 0), paired with tm127.
        _tmprops.put(
            "tm128",
            "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponse com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponseMarshaler  http://www.novell.com/role/service getRolesInfoResponse none");
        // Request record of getConfigProperty, paired with tm49.
        _tmprops.put(
            "tm48",
            "com.novell.nds.dirxml.soap.rolestubs.GetConfigPropertyRequest com.novell.nds.dirxml.soap.rolestubs.GetConfigPropertyRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetConfigPropertyRequestMarshaler  http://www.novell.com/role/service getConfigPropertyRequest none");
        // Request record of setRoleLocalizedStrings (index 35), paired with tm130.
        _tmprops.put(
            "tm129",
            "com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsRequest com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsRequestMarshaler  http://www.novell.com/role/service setRoleLocalizedStringsRequest none");
        // Component record for SodJustification. Its array form is tm46.
        _tmprops.put(
            "tm45",
            "com.novell.nds.dirxml.soap.rolestubs.SodJustification com.novell.nds.dirxml.soap.rolestubs.SodJustificationMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodJustificationMarshaler  http://www.novell.com/role/service SodJustification none");
        // Response record of getExceptionsList, paired with tm121.
        _tmprops.put(
            "tm122",
            "com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponse com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponseMarshaler  http://www.novell.com/role/service getExceptionsListResponse none");
        // Component record for SodJustificationArray, the array form of tm45.
        _tmprops.put(
            "tm46",
            "com.novell.nds.dirxml.soap.rolestubs.SodJustificationArray com.novell.nds.dirxml.soap.rolestubs.SodJustificationArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodJustificationArrayMarshaler  http://www.novell.com/role/service SodJustificationArray none");
        // Request record of getRoleConflicts (index 38), paired with tm124.
        _tmprops.put(
            "tm123",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequestMarshaler  http://www.novell.com/role/service getRoleConflictsRequest none");
        // Response record of getRoleConflicts, paired with tm123.
        _tmprops.put(
            "tm124",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsResponseMarshaler  http://www.novell.com/role/service getRoleConflictsResponse none");
        // Component record for RoleArray. Its element type Role is registered under tm34.
        _tmprops.put(
            "tm43",
            "com.novell.nds.dirxml.soap.rolestubs.RoleArray com.novell.nds.dirxml.soap.rolestubs.RoleArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleArrayMarshaler  http://www.novell.com/role/service RoleArray none");
        // Component record for RoleAssignmentTypeInfo, the class in this package whose identity
        // type field uses the IdentityType record tm1.
        _tmprops.put(
            "tm44",
            "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeInfo com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeInfoMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeInfoMarshaler  http://www.novell.com/role/service RoleAssignmentTypeInfo none");
        // Request record of findSodByExample, paired with tm126.
        _tmprops.put(
            "tm125",
            "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequest com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequestMarshaler  http://www.novell.com/role/service findSodByExampleRequest none");
        // Request record of modifyRole, paired with tm120.
        _tmprops.put(
            "tm119",
            "com.novell.nds.dirxml.soap.rolestubs.ModifyRoleRequest com.novell.nds.dirxml.soap.rolestubs.ModifyRoleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.ModifyRoleRequestMarshaler  http://www.novell.com/role/service modifyRoleRequest none");
        // Component record for Entitlement. Its array form is tm31.
        _tmprops.put(
            "tm30",
            "com.novell.nds.dirxml.soap.rolestubs.Entitlement com.novell.nds.dirxml.soap.rolestubs.EntitlementMarshaler  com.novell.nds.dirxml.soap.rolestubs.EntitlementMarshaler  http://www.novell.com/role/service Entitlement none");
        // Component record for EntitlementArray, the array form of tm30.
        _tmprops.put(
            "tm31",
            "com.novell.nds.dirxml.soap.rolestubs.EntitlementArray com.novell.nds.dirxml.soap.rolestubs.EntitlementArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.EntitlementArrayMarshaler  http://www.novell.com/role/service EntitlementArray none");
        // Response record of setRoleLocalizedStrings, paired with tm129. This is the highest key
        // in _tmprops.
        _tmprops.put(
            "tm130",
            "com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsResponse com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsResponseMarshaler  http://www.novell.com/role/service setRoleLocalizedStringsResponse none");
        // Component record for LongArray. No call declares it directly.
        _tmprops.put(
            "tm38",
            "com.novell.nds.dirxml.soap.rolestubs.LongArray com.novell.nds.dirxml.soap.rolestubs.LongArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.LongArrayMarshaler  http://www.novell.com/role/service LongArray none");
        // Component record for RoleInfo, the class in this package holding a role's description,
        // entity key and name.
        _tmprops.put(
            "tm39",
            "com.novell.nds.dirxml.soap.rolestubs.RoleInfo com.novell.nds.dirxml.soap.rolestubs.RoleInfoMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleInfoMarshaler  http://www.novell.com/role/service RoleInfo none");
        // Component record for CategoryArray, the array form of tm35.
        _tmprops.put(
            "tm36",
            "com.novell.nds.dirxml.soap.rolestubs.CategoryArray com.novell.nds.dirxml.soap.rolestubs.CategoryArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryArrayMarshaler  http://www.novell.com/role/service CategoryArray none");
        // Component record for RoleRequest, the class in this package whose owners, approvers and
        // category key fields use records tm9, tm16 and tm33.
        _tmprops.put(
            "tm37",
            "com.novell.nds.dirxml.soap.rolestubs.RoleRequest com.novell.nds.dirxml.soap.rolestubs.RoleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleRequestMarshaler  http://www.novell.com/role/service RoleRequest none");
        // Component record for Role. Its array form is tm43.
        _tmprops.put(
            "tm34",
            "com.novell.nds.dirxml.soap.rolestubs.Role com.novell.nds.dirxml.soap.rolestubs.RoleMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleMarshaler  http://www.novell.com/role/service Role none");
        // Component record for Category. Its array form is tm36.
        _tmprops.put(
            "tm35",
            "com.novell.nds.dirxml.soap.rolestubs.Category com.novell.nds.dirxml.soap.rolestubs.CategoryMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryMarshaler  http://www.novell.com/role/service Category none");
        // Component record for CategoryKey. Its array form is tm33.
        _tmprops.put(
            "tm32",
            "com.novell.nds.dirxml.soap.rolestubs.CategoryKey com.novell.nds.dirxml.soap.rolestubs.CategoryKeyMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryKeyMarshaler  http://www.novell.com/role/service CategoryKey none");
        // Component record for CategoryKeyArray, the type of RoleRequest's category keys field.
        _tmprops.put(
            "tm33",
            "com.novell.nds.dirxml.soap.rolestubs.CategoryKeyArray com.novell.nds.dirxml.soap.rolestubs.CategoryKeyArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryKeyArrayMarshaler  http://www.novell.com/role/service CategoryKeyArray none");
        // Component record for RoleAssignmentRequestStatusArray, the array form of tm28.
        _tmprops.put(
            "tm29",
            "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusArray com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusArrayMarshaler  http://www.novell.com/role/service RoleAssignmentRequestStatusArray none");
        // Request record of getRoleAssignmentRequestStatusByDN (index 14), paired with tm64.
        _tmprops.put(
            "tm63",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByDNRequest none");
        // Response record of getRoleAssignmentRequestStatusByDN, paired with tm63.
        _tmprops.put(
            "tm64",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByDNResponse none");
        // Request record of getConfiguration (index 29), paired with tm62.
        _tmprops.put(
            "tm61",
            "com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequest com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequestMarshaler  http://www.novell.com/role/service getConfigurationRequest none");
        // Response record of getConfiguration, paired with tm61.
        _tmprops.put(
            "tm62",
            "com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponse com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponseMarshaler  http://www.novell.com/role/service getConfigurationResponse none");
        // Response record of getGroup (index 13), paired with tm59.
        _tmprops.put(
            "tm60",
            "com.novell.nds.dirxml.soap.rolestubs.GetGroupResponse com.novell.nds.dirxml.soap.rolestubs.GetGroupResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetGroupResponseMarshaler  http://www.novell.com/role/service getGroupResponse none");
        // Request record of modifyRoleAid, paired with tm70.
        _tmprops.put(
            "tm69",
            "com.novell.nds.dirxml.soap.rolestubs.ModifyRoleAidRequest com.novell.nds.dirxml.soap.rolestubs.ModifyRoleAidRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.ModifyRoleAidRequestMarshaler  http://www.novell.com/role/service modifyRoleAidRequest none");
        // Request record of getIdentityRoleConflicts (index 28), paired with tm68.
        _tmprops.put(
            "tm67",
            "com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequest com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequestMarshaler  http://www.novell.com/role/service getIdentityRoleConflictsRequest none");
        // Response record of getIdentityRoleConflicts, paired with tm67.
        _tmprops.put(
            "tm68",
            "com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponse com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponseMarshaler  http://www.novell.com/role/service getIdentityRoleConflictsResponse none");
        // Request record of setRoleLocalizedStringsAid (index 4), paired with tm66.
        _tmprops.put(
            "tm65",
            "com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsAidRequest com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsAidRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsAidRequestMarshaler  http://www.novell.com/role/service setRoleLocalizedStringsAidRequest none");
        // Response record of setRoleLocalizedStringsAid, paired with tm65.
        _tmprops.put(
            "tm66",
            "com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsAidResponse com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsAidResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.SetRoleLocalizedStringsAidResponseMarshaler  http://www.novell.com/role/service setRoleLocalizedStringsAidResponse none");
        // Component record for VersionVO, the lowest key. No call declares it directly.
        _tmprops.put(
            "tm0",
            "com.novell.nds.dirxml.soap.rolestubs.VersionVO com.novell.nds.dirxml.soap.rolestubs.VersionVOMarshaler  com.novell.nds.dirxml.soap.rolestubs.VersionVOMarshaler  http://www.novell.com/role/service VersionVO none");
        // Component record for RequestCategoryType. No call declares it directly.
        _tmprops.put(
            "tm2",
            "com.novell.nds.dirxml.soap.rolestubs.RequestCategoryType com.novell.nds.dirxml.soap.rolestubs.RequestCategoryTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestCategoryTypeMarshaler  http://www.novell.com/role/service RequestCategoryType none");
        // Component record for IdentityType, the type of the identity type field in
        // RoleAssignmentTypeInfo.
        _tmprops.put(
            "tm1",
            "com.novell.nds.dirxml.soap.rolestubs.IdentityType com.novell.nds.dirxml.soap.rolestubs.IdentityTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.IdentityTypeMarshaler  http://www.novell.com/role/service IdentityType none");
        // Component record for RoleAssignmentActionType. No call declares it directly.
        _tmprops.put(
            "tm4",
            "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionType com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionTypeMarshaler  http://www.novell.com/role/service RoleAssignmentActionType none");
        // Component record for RequestStatus. No call declares it directly.
        _tmprops.put(
            "tm3",
            "com.novell.nds.dirxml.soap.rolestubs.RequestStatus com.novell.nds.dirxml.soap.rolestubs.RequestStatusMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestStatusMarshaler  http://www.novell.com/role/service RequestStatus none");
        // Component record for SodApprovalType. No call declares it directly.
        _tmprops.put(
            "tm6",
            "com.novell.nds.dirxml.soap.rolestubs.SodApprovalType com.novell.nds.dirxml.soap.rolestubs.SodApprovalTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodApprovalTypeMarshaler  http://www.novell.com/role/service SodApprovalType none");
        // Component record for RoleAssignmentType. No call declares it directly.
        _tmprops.put(
            "tm5",
            "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentType com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeMarshaler  http://www.novell.com/role/service RoleAssignmentType none");
        // Component record for DNString. Its array form is tm9.
        _tmprops.put(
            "tm8",
            "com.novell.nds.dirxml.soap.rolestubs.DNString com.novell.nds.dirxml.soap.rolestubs.DNStringMarshaler  com.novell.nds.dirxml.soap.rolestubs.DNStringMarshaler  http://www.novell.com/role/service DNString none");
        // Component record for ConfigProperty. No call declares it directly.
        _tmprops.put(
            "tm7",
            "com.novell.nds.dirxml.soap.rolestubs.ConfigProperty com.novell.nds.dirxml.soap.rolestubs.ConfigPropertyMarshaler  com.novell.nds.dirxml.soap.rolestubs.ConfigPropertyMarshaler  http://www.novell.com/role/service ConfigProperty none");
        // Response record of getUser (index 3), paired with tm51.
        _tmprops.put(
            "tm52",
            "com.novell.nds.dirxml.soap.rolestubs.GetUserResponse com.novell.nds.dirxml.soap.rolestubs.GetUserResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetUserResponseMarshaler  http://www.novell.com/role/service getUserResponse none");
        // Component record for DNStringArray, the type of RoleRequest's owners field and the array
        // form of tm8.
        _tmprops.put(
            "tm9",
            "com.novell.nds.dirxml.soap.rolestubs.DNStringArray com.novell.nds.dirxml.soap.rolestubs.DNStringArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.DNStringArrayMarshaler  http://www.novell.com/role/service DNStringArray none");
        // Request record of getTargetSourceConflicts (index 5), paired with tm54.
        _tmprops.put(
            "tm53",
            "com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequest com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequestMarshaler  http://www.novell.com/role/service getTargetSourceConflictsRequest none");
        // Component record for NrfServiceException. Its key lies inside the operation range but
        // belongs to no operation: tm49 and tm51 belong to getConfigProperty and getUser.
        _tmprops.put(
            "tm50",
            "com.novell.nds.dirxml.soap.rolestubs.NrfServiceException com.novell.nds.dirxml.soap.rolestubs.NrfServiceExceptionMarshaler  com.novell.nds.dirxml.soap.rolestubs.NrfServiceExceptionMarshaler  http://www.novell.com/role/service NrfServiceException none");
        // Request record of getUser, paired with tm52.
        _tmprops.put(
            "tm51",
            "com.novell.nds.dirxml.soap.rolestubs.GetUserRequest com.novell.nds.dirxml.soap.rolestubs.GetUserRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetUserRequestMarshaler  http://www.novell.com/role/service getUserRequest none");
        // Response record of getRoleLocalizedStrings (index 32), paired with tm57.
        _tmprops.put(
            "tm58",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsResponseMarshaler  http://www.novell.com/role/service getRoleLocalizedStringsResponse none");
        // Request record of getGroup, paired with tm60.
        _tmprops.put(
            "tm59",
            "com.novell.nds.dirxml.soap.rolestubs.GetGroupRequest com.novell.nds.dirxml.soap.rolestubs.GetGroupRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetGroupRequestMarshaler  http://www.novell.com/role/service getGroupRequest none");
        // Response record of getResourceAssociation (index 23), paired with tm55.
        _tmprops.put(
            "tm56",
            "com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationResponse com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationResponseMarshaler  http://www.novell.com/role/service getResourceAssociationResponse none");
        // Request record of getRoleLocalizedStrings, paired with tm58.
        _tmprops.put(
            "tm57",
            "com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleLocalizedStringsRequestMarshaler  http://www.novell.com/role/service getRoleLocalizedStringsRequest none");
        // Response record of getTargetSourceConflicts, paired with tm53.
        _tmprops.put(
            "tm54",
            "com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponse com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponseMarshaler  http://www.novell.com/role/service getTargetSourceConflictsResponse none");
        // Request record of getResourceAssociation, paired with tm56. This is the last put, and
        // _tmprops then holds 131 records.
        _tmprops.put(
            "tm55",
            "com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationRequest com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetResourceAssociationRequestMarshaler  http://www.novell.com/role/service getResourceAssociationRequest none");
    }

    /**
     * Maps each port QName to an ArrayList of its Call objects in createCalls order. It is
     * transient, so serialization does not write it and readObject rebuilds it. The map created
     * here is replaced by initialize in the constructor.
     */
    private transient HashMap _calls = new HashMap();

    /**
     * Rebuilds every call when an instance is deserialized. _calls is transient and no constructor
     * of this class runs on that path, so without this step it would stay null. This class's only
     * instance state is _calls. The static tables and _proxy are not serialized and keep their
     * current values in the receiving JVM.
     */
    private void readObject(java.io.ObjectInputStream ois)
    throws Exception
    {
        // initialize assigns a new map before it uses _calls, so the null left by deserialization
        // is never read.
        initialize();
    }
}
