/*
 * Sets up a JAX-RPC client service for one document-style SOAP port. It keeps the stub class, the
 * endpoint and the XML-to-Java type mappings, and prepares one Call object per remote operation. A
 * static block fills class-wide maps and a Properties table. The constructor imports that table
 * into the inherited type-mapping registry, then runs initialize, which builds the Calls and files
 * them in _calls under the port QName. The getPort variants turn a port name or interface into a
 * stub class name and endpoint for the superclass; createCall and getCalls hand out the prebuilt
 * Calls.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import com.novell.soa.ws.impl.rpc.ServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;

/**
 * Service front end for the IRemoteResource port. The only per-instance state is the transient
 * _calls table. The endpoint, the stub class name, the type-mapping table and the proxy flag all
 * live in static fields, so every instance in the JVM shares them.
 */
public class ResourceServiceImpl 
    extends ServiceImpl
    implements ResourceService
{
    /**
     * Builds a ready instance. The registry is filled before initialize runs, so the type mappings
     * are in place by the time the Calls are created. A failure in either step surfaces as an
     * unchecked JAXRPCException rather than a checked exception, so callers of the constructor
     * need no throws clause.
     */
    public ResourceServiceImpl()
    {
        // Names the service with the local name ResourceService. The same namespace string is used
        // for every port, port type, operation and element QName in this class.
        super(new QName("http://www.novell.com/resource/service", "ResourceService"));

        // populate the default type mapping for this Service
        try {
            // _typeMappingRegistry is inherited. importTypeMappings reads the tm entries of the
            // static _tmprops table, so every new instance imports the same entries again into its
            // registry.
            _typeMappingRegistry.importTypeMappings(_tmprops);
        } catch (Exception e) {
            // Only the message of the cause is kept. For example, a cause with message X becomes a
            // JAXRPCException reading "failed to populate default type mapping registry: X".
            throw new JAXRPCException(
            "failed to populate default type mapping registry: " +
            e.getMessage());
        }
        // Must come after the import above, because initialize replaces _calls and creates every
        // Call the port uses.
        initialize();
    }

    /**
     * Rebuilds the Call table from scratch. A fresh map replaces _calls before createCalls fills
     * it, so a second call drops the earlier Calls from the table, and later createCall lookups
     * return the new objects. A ServiceException from createCalls is rethrown as an unchecked
     * JAXRPCException, which lets the constructor call this without declaring a checked exception.
     */
    public void initialize()
    {
        try {
            // A new map is made even though the field initializer already makes one.
            // Deserialization does not restore a transient field, and on a repeat call addCall
            // would otherwise append a second copy of every Call to the old lists.
            _calls = new HashMap();
            // If createCalls fails partway, _calls keeps the Calls that were added before the
            // failure, and the exception then leaves through the catch below.
            createCalls();
        } catch (ServiceException jre) {
            throw new JAXRPCException("failed to create the call objects: " +
            jre.getMessage());
        }
        return;
    }

    /**
     * Lists the port QNames from the static _portMapping, whose single entry is
     * IRemoteResourcePort. The iterator comes straight from the shared map's key set, so calling
     * remove on it would delete the port for every instance.
     */
    public java.util.Iterator getPorts() {
        return _portMapping.keySet().iterator();
    }

    /**
     * Writes the static flag, so the setting applies to every instance, not just this one. With
     * proxy mode on, getPort(QName, Class) rejects any call that passes a non-null interface
     * class.
     */
    public void setProxyMode(boolean proxy) {
        _proxy = proxy;
    }

    /**
     * getPort(QName, Class) reads this to choose the proxy argument it forwards.
     */
    public boolean getProxyMode() {
        return _proxy;
    }

    /**
     * Returns a fixed file URL for the WSDL. The location is not derived from the endpoint or from
     * any field, so moving the WSDL means editing this string.
     */
    public java.net.URL getWSDLDocumentLocation() {
        try {
            return new java.net.URL("file:/D:/cygwin/home/buildacct/build_nt/vrdim~dorado_engine_sp2/vrdim/wsdl/IRemoteResource.wsdl");
        } catch (java.net.MalformedURLException mex) {
            // Reached only if the fixed string cannot be parsed as a URL; callers then get null
            // rather than an exception.
            return null;
        }
    }

    /**
     * Resolves a stub by interface. The class must extend java.rmi.Remote and must be a key in
     * _intfMapping, whose only entry is IRemoteResource. The stub class name found there and the
     * endpoint from _intfBinding go to the inherited four-argument getPort, with no port QName.
     */
    public java.rmi.Remote getPort(Class seiclass)
    throws javax.xml.rpc.ServiceException
    {
        // Null is rejected before the map lookups, so the error says that no class was given
        // rather than that no stub exists for it.
        if (seiclass == null)
        {
            throw new javax.xml.rpc.ServiceException(
            "No Service class specified.");
        }
        else if (!java.rmi.Remote.class.isAssignableFrom(seiclass))
        {
            throw new javax.xml.rpc.ServiceException(
            "Class is not a valid Interface.");
        }
        // intfAddress receives the value from _intfMapping, which the static block sets to the
        // stub class name. The endpoint URL comes from _intfBinding on the next line.
        String intfAddress = 
        (String)_intfMapping.get(seiclass);
        String intfBinding = (String)_intfBinding.get(seiclass);
        // For example, passing a Remote interface other than IRemoteResource finds no entry and
        // ends here, with that class's name in the message.
        if (intfAddress == null)
        {
            throw new javax.xml.rpc.ServiceException(
            "Could not create a stub for Class = " +
            seiclass.getName());
        }
        // The null is cast to QName so the call resolves to the inherited four-argument getPort.
        // This instance's registry, with the imported mappings, is passed along with it.
        return getPort(intfAddress, intfBinding, (javax.xml.namespace.QName) null, _typeMappingRegistry);
    }

    /**
     * Forwards the current static proxy flag as the third argument. With proxy mode off and a
     * known port QName, this returns the stub for that port.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName qname, 
    Class seiclass)
    throws javax.xml.rpc.ServiceException
    {
        return getPort(qname, seiclass, getProxyMode());
    }

    /**
     * Resolves a stub by port QName. The interface class does not choose the stub; it matters only
     * to the proxy check and the fallback. Any failure, whether an unknown port or an exception
     * from the superclass, ends in the fallback getPort(null, seiclass). That call reenters here
     * with a null QName and so throws "Could not create a Stub".
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName qname, 
    Class seiclass, boolean proxy)
    throws javax.xml.rpc.ServiceException
    {
        // Worked cases: (port, null, false) passes, (port, IRemoteResource.class, true) throws,
        // and (null, any class, any flag) throws. A null QName must be stopped here, because the
        // fallbacks below reenter with one.
        if ( (proxy && seiclass != null) || qname == null)
            throw new javax.xml.rpc.ServiceException("Could not create a Stub");
        // portAddress gets the stub class name stored in _portMapping, and portBinding gets the
        // endpoint stored in _portBinding. Both maps are keyed by the same QName, so QName
        // equality (namespace plus local part) decides the match.
        String portAddress = (String)_portMapping.get(qname);        
        String portBinding = (String)_portBinding.get(qname);
        if (portAddress == null)
        {
            // An unknown port does not throw directly. This fallback reenters with a null QName,
            // and the check above turns that into a ServiceException.
            return getPort(null, seiclass);
        }
        try {
            // On success the stub built by the superclass is returned as is, with this instance's
            // registry attached through the last argument.
            return getPort(portAddress, portBinding, qname, _typeMappingRegistry);
        } catch (Exception e) {
            // Any exception from stub creation is replaced by the fallback's ServiceException, so
            // the caller sees "Could not create a Stub" instead of the first exception.
            return getPort(null, seiclass);
        }
    }

    /**
     * Returns the prebuilt Calls for a port in the order createCalls added them:
     * getAssignmentsForResource first and requestResourceGrant last, 26 in all for
     * IRemoteResourcePort. The array is new on each call, but its elements are the same Call
     * objects held in _calls, so a change a caller makes to one is seen by later lookups.
     */
    public javax.xml.rpc.Call[] getCalls(javax.xml.namespace.QName portName)
    throws javax.xml.rpc.ServiceException
    {
        if (portName == null)
        {
            throw new ServiceException("PortName not specified");
        }
        // Only ports filed through addCall pass this check; a null port was refused just above it.
        if ( !_calls.containsKey(portName) )
        {
            throw new ServiceException("Invalid PortName");
        }

        ArrayList callslist = (ArrayList)_calls.get(portName);
        if (callslist == null) return null;
        // Because the array is sized to the list, toArray fills and returns this array instead of
        // allocating another.
        Call calls[] = new Call[callslist.size()];
        return (Call[])
        (Call[]) callslist.toArray(calls);
    }

    /**
     * Appends a Call to the list for its port, creating the list on first use. Duplicates are not
     * checked. If a second Call with the same operation name is added, both are kept, and the name
     * lookups in createCall return the earlier one.
     */
    private void addCall(javax.xml.namespace.QName portName, Call call)
    {
        ArrayList callslist = (ArrayList)_calls.get(portName);
        // This branch runs for the first Call of a port; later Calls for an equal QName reuse the
        // list stored here.
        if (callslist == null)
        {
            callslist = new ArrayList();
            _calls.put(portName, callslist);
        }
        callslist.add(call);
    }

    /**
     * Unlike the overloads that take an operation name, this one hands out a fresh Call from the
     * superclass. The port must still be one that initialize filed in _calls, or the call fails
     * with "Invalid PortName".
     */
    public javax.xml.rpc.Call createCall(QName portName)
    throws javax.xml.rpc.ServiceException
    {
        if (portName == null)
        {
            throw new ServiceException("Port Name not specified");
        }
        if ( !_calls.containsKey(portName) )
        {
            throw new ServiceException("Invalid PortName");
        }
        // The prebuilt Calls are not consulted here; the superclass alone decides how the new Call
        // is configured.
        return super.createCall(portName);
    }

    /**
     * Returns the prebuilt Call whose operation local name equals operationName; no new object is
     * created. The match is exact and case-sensitive, so "getResource" finds the getResource Call
     * and not getResourceLocalizedStrings. Because the Call is shared, any parameter or property a
     * caller sets stays on it for everyone who looks it up later.
     */
    public javax.xml.rpc.Call createCall(QName portName, String operationName)
    throws javax.xml.rpc.ServiceException
    {
        if (portName == null || operationName == null)
        {
            throw new ServiceException("Port Name and Operation name must be specified");
        }
        // A port with no list gets the same "Invalid PortName" message that the one-argument
        // overload gives for an unknown port.
        ArrayList calls = (ArrayList)_calls.get(portName);
        if (calls == null)
        {
            throw new ServiceException("Invalid PortName");
        }
        // A linear scan in insertion order. On this port there are at most 26 comparisons, and the
        // first match wins.
        for (int i=0; i < calls.size(); ++i)
        {
            Call call = (Call)calls.get(i);
            // Only the local part is compared, so the namespace of the operation QName plays no
            // part in the match.
            if (call.getOperationName().getLocalPart().
                equals(operationName)) return call;
        }
        // Reached when no Call on the port has that local name, for example a misspelled
        // "getResources".
        throw new ServiceException(
            "No operation with name " + operationName + 
            " was found in the specified Port");
    }

    /**
     * Same lookup as the String overload, but it matches the whole QName. Both namespace and local
     * part must agree, so an operation QName in another namespace finds nothing even if its local
     * part matches.
     */
    public javax.xml.rpc.Call createCall(QName portName, QName operationName)
    throws javax.xml.rpc.ServiceException
    {
        if (portName == null || operationName == null)
        {
            throw new ServiceException("Port Name and Operation name must be specified");
        }
        ArrayList calls = (ArrayList)_calls.get(portName);
        if (calls == null)
        {
            throw new ServiceException("Invalid PortName");
        }
        for (int i=0; i < calls.size(); ++i)
        {
            Call call = (Call)calls.get(i);
            // QName.equals compares the namespace URI and the local part and ignores the prefix,
            // so a QName built with any prefix still matches.
            if (call.getOperationName().equals(operationName)) return call;
        }
        // operationName is printed through QName.toString, which gives the {namespace}local form.
        throw new ServiceException(
            "No operation with name" + operationName + 
            " was found in the specified Port");
    }

    /**
     * Typed accessor for the one port. It first asks by port QName with proxy mode forced off, so
     * the static flag does not affect this path. If that throws, it retries by interface class
     * through _intfMapping, and an exception from the retry reaches the caller.
     */
    public com.novell.nds.dirxml.soap.resourcestubs.IRemoteResource getIRemoteResourcePort()
    throws javax.xml.rpc.ServiceException
    {
        try {
            // Passing null for the interface class keeps the proxy check from rejecting this
            // request.
            return (com.novell.nds.dirxml.soap.resourcestubs.IRemoteResource)
                getPort(new javax.xml.namespace.QName(
                    "http://www.novell.com/resource/service", 
                    "IRemoteResourcePort"), null, false);
        } catch (Exception e) {
            // If the interface check and lookup pass, this reaches the same stub class name and
            // endpoint as the first attempt. The only difference is the null port QName given to
            // the superclass.
            return (com.novell.nds.dirxml.soap.resourcestubs.IRemoteResource)
            getPort(com.novell.nds.dirxml.soap.resourcestubs.IRemoteResource.class);
        }
    }


    /**
     * Builds and files one Call for each operation of the port, 26 in all, each set up the same
     * way: port type, operation QName, one IN parameter, return type, document style with the
     * encoding style cleared, a quoted SOAPAction header, and the fixed endpoint. Every block must
     * end with addCall, or createCall and getCalls cannot find its operation.
     */
    private void createCalls()
    throws ServiceException
    {
        // Each block starts with the inherited no-argument createCall. The overloaded
        // createCall(QName) would throw "Invalid PortName" in the first block, because _calls has
        // no entry for the port until addCall runs.
        Call call = null;
        // ===== getAssignmentsForResource =====
        call = createCall();
        // The port type QName reuses the local name of the port QName that addCall files this Call
        // under.
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // getAssignmentsForResource is added first, so it sits at index 0 of the array getCalls
        // returns.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getAssignmentsForResource"));
    
        // The parameter name is given as a string in {namespace}local form, and the XML type as
        // the element QName. GetAssignmentsForResourceRequest has its marshaler entry in _tmprops
        // as tm77.
        call.addParameter(
            "{http://www.novell.com/resource/service}getAssignmentsForResourceRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getAssignmentsForResourceRequest"), 
                GetAssignmentsForResourceRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // The reply element maps to GetAssignmentsForResourceResponse, registered as tm78 next to
        // its request.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getAssignmentsForResourceResponse"), 
                GetAssignmentsForResourceResponse.class);

        // Document style places the request element itself in the SOAP body, with no RPC wrapper
        // element named after the operation.
        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            // Clears the encoding style for this Call, in keeping with the document style set
            // above.
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        // The value carries its own double quotes because SOAP 1.1 sends SOAPAction as a quoted
        // string. It is the service namespace followed by the operation name.
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getAssignmentsForResource\"");
        // Turns on sending of the SOAPAction header set above. The boolean is autoboxed, since
        // setProperty takes an Object.
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        // The static block stores this same endpoint string for the port and for the interface.
        // Moving the server therefore means editing every block here and both static entries.
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        // Every Call gets false here; what the flag changes is handled by the superclass.
        super.setParameterAndReturnSpecRequired(call, false);
        // Files the Call under the port QName. The list grows in block order, which is the order
        // getCalls returns.
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getResource =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 1 in the getCalls array. The String lookup compares whole local names, so this
        // Call is never confused with the other operations whose names begin with getResource.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResource"));
    
        // GetResourceRequest is registered in _tmprops as tm37.
        call.addParameter(
            "{http://www.novell.com/resource/service}getResourceRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceRequest"), 
                GetResourceRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // GetResourceResponse is registered as tm38; the element local name matches the one in
        // that entry.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceResponse"), 
                GetResourceResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getResource\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        // Same endpoint as every other block; no Call in this class has a different target.
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== createResource =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 2 in the getCalls array. Its SOAPAction differs from createResourceAid's only in
        // the operation name.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "createResource"));
    
        // CreateResourceRequest is tm59 in _tmprops. The element local name given here equals the
        // local name recorded in that entry.
        call.addParameter(
            "{http://www.novell.com/resource/service}createResourceRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "createResourceRequest"), 
                CreateResourceRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // CreateResourceResponse is tm60, the entry right after its request.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "createResourceResponse"), 
                CreateResourceResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/createResource\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        // The same false flag as the other blocks, applied before the Call is filed.
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getResourceRequestStatusByCorrelationId =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 3 in the getCalls array, and the longest operation name on the port. A String
        // lookup must spell out the whole local name.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceRequestStatusByCorrelationId"));
    
        // GetResourceRequestStatusByCorrelationIdRequest is registered as tm71.
        call.addParameter(
            "{http://www.novell.com/resource/service}getResourceRequestStatusByCorrelationIdRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceRequestStatusByCorrelationIdRequest"), 
                GetResourceRequestStatusByCorrelationIdRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // Its response is tm72. Each operation on this port takes exactly one IN parameter and
        // returns one wrapper object.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceRequestStatusByCorrelationIdResponse"), 
                GetResourceRequestStatusByCorrelationIdResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        // SOAPAction for this operation, quoted like the others.
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getResourceRequestStatusByCorrelationId\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getEntitlementCodeMap =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 4 in the getCalls array.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getEntitlementCodeMap"));
    
        // GetEntitlementCodeMapRequest maps through tm63.
        call.addParameter(
            "{http://www.novell.com/resource/service}getEntitlementCodeMapRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getEntitlementCodeMapRequest"), 
                GetEntitlementCodeMapRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // GetEntitlementCodeMapResponse maps through tm64.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getEntitlementCodeMapResponse"), 
                GetEntitlementCodeMapResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getEntitlementCodeMap\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        // Target endpoint set directly on the Call, so Calls taken from createCall(QName, String)
        // or getCalls already know where to send.
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== modifyResourceAid =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 5 in the getCalls array. It is the Aid counterpart of modifyResource, which is
        // added later at index 21.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "modifyResourceAid"));
    
        // ModifyResourceAidRequest is registered as tm75.
        call.addParameter(
            "{http://www.novell.com/resource/service}modifyResourceAidRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "modifyResourceAidRequest"), 
                ModifyResourceAidRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // ModifyResourceAidResponse is registered as tm76.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "modifyResourceAidResponse"), 
                ModifyResourceAidResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        // The SOAPAction for modifyResourceAid differs from modifyResource's only by the Aid
        // suffix, so the server can tell the two apart by header alone.
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/modifyResourceAid\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getResourcessInfoByCategory =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 6 in the getCalls array. A String lookup must use this exact local name, double s
        // included, or createCall throws "No operation with name".
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourcessInfoByCategory"));
    
        // GetResourcessInfoByCategoryRequest is tm32 in _tmprops.
        call.addParameter(
            "{http://www.novell.com/resource/service}getResourcessInfoByCategoryRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourcessInfoByCategoryRequest"), 
                GetResourcessInfoByCategoryRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // GetResourcessInfoByCategoryResponse is tm33.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourcessInfoByCategoryResponse"), 
                GetResourcessInfoByCategoryResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getResourcessInfoByCategory\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        // Same endpoint string as the entries in _portBinding and _intfBinding.
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== removeResourceAid =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 7 in the getCalls array, the Aid counterpart of removeResource at index 12.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "removeResourceAid"));
    
        // RemoveResourceAidRequest is registered as tm73.
        call.addParameter(
            "{http://www.novell.com/resource/service}removeResourceAidRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "removeResourceAidRequest"), 
                RemoveResourceAidRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // RemoveResourceAidResponse is registered as tm74.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "removeResourceAidResponse"), 
                RemoveResourceAidResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/removeResourceAid\"");
        // Header use is turned on for every Call, so no operation on this port is sent without a
        // SOAPAction.
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getResourceAssignmentsForUser =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 8 in the getCalls array. The variant for the current user is a separate Call at
        // index 11.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceAssignmentsForUser"));
    
        // GetResourceAssignmentsForUserRequest maps through tm51.
        call.addParameter(
            "{http://www.novell.com/resource/service}getResourceAssignmentsForUserRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceAssignmentsForUserRequest"), 
                GetResourceAssignmentsForUserRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // GetResourceAssignmentsForUserResponse maps through tm52.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceAssignmentsForUserResponse"), 
                GetResourceAssignmentsForUserResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getResourceAssignmentsForUser\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        // Filing under the same port QName keeps all operations in one list; a Call filed under
        // another QName would be invisible to lookups on IRemoteResourcePort.
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== refreshCodeMap =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 9 in the getCalls array. Its status is read through getRefreshStatus, which is a
        // separate Call at index 17.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "refreshCodeMap"));
    
        // RefreshCodeMapRequest is registered as tm55.
        call.addParameter(
            "{http://www.novell.com/resource/service}refreshCodeMapRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "refreshCodeMapRequest"), 
                RefreshCodeMapRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // RefreshCodeMapResponse is registered as tm56.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "refreshCodeMapResponse"), 
                RefreshCodeMapResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/refreshCodeMap\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        // Applied to every Call before filing, like the blocks above.
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getResourcessInfo =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 10 in the getCalls array. An exact local-name match means "getResourcessInfo"
        // never returns the ByCategory Call at index 6.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourcessInfo"));
    
        // GetResourcessInfoRequest is tm43 in _tmprops.
        call.addParameter(
            "{http://www.novell.com/resource/service}getResourcessInfoRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourcessInfoRequest"), 
                GetResourcessInfoRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // GetResourcessInfoResponse is tm44.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourcessInfoResponse"), 
                GetResourcessInfoResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getResourcessInfo\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        // Fixed endpoint again; nothing reads the port bindings to set it.
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getResourceAssignmentsForCurrentUser =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 11 in the getCalls array.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceAssignmentsForCurrentUser"));
    
        // GetResourceAssignmentsForCurrentUserRequest is registered as tm53.
        call.addParameter(
            "{http://www.novell.com/resource/service}getResourceAssignmentsForCurrentUserRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceAssignmentsForCurrentUserRequest"), 
                GetResourceAssignmentsForCurrentUserRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // GetResourceAssignmentsForCurrentUserResponse is registered as tm54.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceAssignmentsForCurrentUserResponse"), 
                GetResourceAssignmentsForCurrentUserResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        // SOAPAction for the current-user assignment query.
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getResourceAssignmentsForCurrentUser\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== removeResource =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 12 in the getCalls array.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "removeResource"));
    
        // RemoveResourceRequest maps through tm57.
        call.addParameter(
            "{http://www.novell.com/resource/service}removeResourceRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "removeResourceRequest"), 
                RemoveResourceRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // RemoveResourceResponse maps through tm58.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "removeResourceResponse"), 
                RemoveResourceResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/removeResource\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        // Filed after removeResourceAid, so a scan reaches that Call first. Their local names
        // differ, though, so the order does not affect lookups.
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getResourceRequestStatusForCurrentUser =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 13 in the getCalls array. It is one of three request-status queries, with
        // ByCorrelationId at index 3 and ByIdentity at index 20.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceRequestStatusForCurrentUser"));
    
        // GetResourceRequestStatusForCurrentUserRequest is registered as tm35.
        call.addParameter(
            "{http://www.novell.com/resource/service}getResourceRequestStatusForCurrentUserRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceRequestStatusForCurrentUserRequest"), 
                GetResourceRequestStatusForCurrentUserRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // GetResourceRequestStatusForCurrentUserResponse is registered as tm36.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceRequestStatusForCurrentUserResponse"), 
                GetResourceRequestStatusForCurrentUserResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getResourceRequestStatusForCurrentUser\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        // Same endpoint as the other blocks.
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== setResourceLocalizedStringsAid =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 14 in the getCalls array, the Aid counterpart of setResourceLocalizedStrings at
        // index 16.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "setResourceLocalizedStringsAid"));
    
        // SetResourceLocalizedStringsAidRequest is tm41 in _tmprops.
        call.addParameter(
            "{http://www.novell.com/resource/service}setResourceLocalizedStringsAidRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "setResourceLocalizedStringsAidRequest"), 
                SetResourceLocalizedStringsAidRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // SetResourceLocalizedStringsAidResponse is tm42.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "setResourceLocalizedStringsAidResponse"), 
                SetResourceLocalizedStringsAidResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        // The SOAPAction differs from setResourceLocalizedStrings's only by the Aid suffix.
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/setResourceLocalizedStringsAid\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== createResourceAid =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 15 in the getCalls array.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "createResourceAid"));
    
        // CreateResourceAidRequest is registered as tm45.
        call.addParameter(
            "{http://www.novell.com/resource/service}createResourceAidRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "createResourceAidRequest"), 
                CreateResourceAidRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // CreateResourceAidResponse is registered as tm46.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "createResourceAidResponse"), 
                CreateResourceAidResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/createResourceAid\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        // The same flag value as the other blocks.
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== setResourceLocalizedStrings =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 16 in the getCalls array. The name is matched exactly, so a lookup of this name
        // does not return the Aid variant at index 14.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "setResourceLocalizedStrings"));
    
        // SetResourceLocalizedStringsRequest maps through tm39.
        call.addParameter(
            "{http://www.novell.com/resource/service}setResourceLocalizedStringsRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "setResourceLocalizedStringsRequest"), 
                SetResourceLocalizedStringsRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // SetResourceLocalizedStringsResponse maps through tm40.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "setResourceLocalizedStringsResponse"), 
                SetResourceLocalizedStringsResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/setResourceLocalizedStrings\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        // Filed last among the localized-string setters; the reader getResourceLocalizedStrings
        // comes later, at index 24.
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getRefreshStatus =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 17 in the getCalls array.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getRefreshStatus"));
    
        // GetRefreshStatusRequest is registered as tm65.
        call.addParameter(
            "{http://www.novell.com/resource/service}getRefreshStatusRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getRefreshStatusRequest"), 
                GetRefreshStatusRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // GetRefreshStatusResponse is registered as tm66.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getRefreshStatusResponse"), 
                GetRefreshStatusResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getRefreshStatus\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        // Fixed endpoint, identical across the blocks.
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== requestResourceRevoke =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 18 in the getCalls array. Its grant counterpart, requestResourceGrant, is filed
        // last of all.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "requestResourceRevoke"));
    
        // RequestResourceRevokeRequest is tm81 in _tmprops.
        call.addParameter(
            "{http://www.novell.com/resource/service}requestResourceRevokeRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "requestResourceRevokeRequest"), 
                RequestResourceRevokeRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // RequestResourceRevokeResponse is tm82.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "requestResourceRevokeResponse"), 
                RequestResourceRevokeResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        // SOAPAction for the revoke request.
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/requestResourceRevoke\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== checkCodeMapValueStatus =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 19 in the getCalls array.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "checkCodeMapValueStatus"));
    
        // CheckCodeMapValueStatusRequest is registered as tm67. It sits beside CodeMapValueStatus
        // (tm29), which has its own entry.
        call.addParameter(
            "{http://www.novell.com/resource/service}checkCodeMapValueStatusRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "checkCodeMapValueStatusRequest"), 
                CheckCodeMapValueStatusRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // CheckCodeMapValueStatusResponse is registered as tm68.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "checkCodeMapValueStatusResponse"), 
                CheckCodeMapValueStatusResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/checkCodeMapValueStatus\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        // Same false flag as the other Calls.
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getResourceRequestStatusByIdentity =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 20 in the getCalls array.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceRequestStatusByIdentity"));
    
        // GetResourceRequestStatusByIdentityRequest maps through tm69.
        call.addParameter(
            "{http://www.novell.com/resource/service}getResourceRequestStatusByIdentityRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceRequestStatusByIdentityRequest"), 
                GetResourceRequestStatusByIdentityRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // GetResourceRequestStatusByIdentityResponse maps through tm70.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceRequestStatusByIdentityResponse"), 
                GetResourceRequestStatusByIdentityResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getResourceRequestStatusByIdentity\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        // Fixed endpoint, as in every block.
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== modifyResource =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 21 in the getCalls array. Its name is matched in full, so it is not confused with
        // modifyResourceAid at index 5.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "modifyResource"));
    
        // ModifyResourceRequest is registered as tm47.
        call.addParameter(
            "{http://www.novell.com/resource/service}modifyResourceRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "modifyResourceRequest"), 
                ModifyResourceRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // ModifyResourceResponse is registered as tm48.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "modifyResourceResponse"), 
                ModifyResourceResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        // SOAPAction for modifyResource, without the Aid suffix.
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/modifyResource\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== findResourceByExampleWithOperator =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 22 in the getCalls array.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "findResourceByExampleWithOperator"));
    
        // FindResourceByExampleWithOperatorRequest is tm61 in _tmprops.
        call.addParameter(
            "{http://www.novell.com/resource/service}findResourceByExampleWithOperatorRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "findResourceByExampleWithOperatorRequest"), 
                FindResourceByExampleWithOperatorRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // FindResourceByExampleWithOperatorResponse is tm62.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "findResourceByExampleWithOperatorResponse"), 
                FindResourceByExampleWithOperatorResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/findResourceByExampleWithOperator\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        // The same flag value as the other blocks, set before filing.
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getCodeMapValues =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 23 in the getCalls array.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getCodeMapValues"));
    
        // GetCodeMapValuesRequest maps through tm79.
        call.addParameter(
            "{http://www.novell.com/resource/service}getCodeMapValuesRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getCodeMapValuesRequest"), 
                GetCodeMapValuesRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // GetCodeMapValuesResponse maps through tm80.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getCodeMapValuesResponse"), 
                GetCodeMapValuesResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getCodeMapValues\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        // Fixed endpoint once more.
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== getResourceLocalizedStrings =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 24 in the getCalls array, the reader paired with the setters at indexes 14 and 16.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceLocalizedStrings"));
    
        // GetResourceLocalizedStringsRequest is registered as tm83.
        call.addParameter(
            "{http://www.novell.com/resource/service}getResourceLocalizedStringsRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceLocalizedStringsRequest"), 
                GetResourceLocalizedStringsRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // GetResourceLocalizedStringsResponse is registered as tm84, the highest key in _tmprops.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "getResourceLocalizedStringsResponse"), 
                GetResourceLocalizedStringsResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        // SOAPAction for reading localized strings.
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/getResourceLocalizedStrings\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
        // ===== requestResourceGrant =====
        call = createCall();
        call.setPortTypeName(new javax.xml.namespace.QName(
            "http://www.novell.com/resource/service", 
            "IRemoteResourcePort"));
        // Index 25, the last entry in the getCalls array. A String lookup for it scans past all 25
        // earlier Calls first.
        call.setOperationName(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "requestResourceGrant"));
    
        // RequestResourceGrantRequest is tm49 in _tmprops.
        call.addParameter(
            "{http://www.novell.com/resource/service}requestResourceGrantRequest", 
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "requestResourceGrantRequest"), 
                RequestResourceGrantRequest.class,
            javax.xml.rpc.ParameterMode.IN);
    
        // RequestResourceGrantResponse is tm50.
        call.setReturnType(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "requestResourceGrantResponse"), 
                RequestResourceGrantResponse.class);

        call.setProperty(Call.OPERATION_STYLE_PROPERTY, "document");
            call.setProperty(Call.ENCODINGSTYLE_URI_PROPERTY, null);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, 
            "\"http://www.novell.com/resource/service/requestResourceGrant\"");
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, true);
        call.setTargetEndpointAddress(
            "http://203.0.113.10:8180/IDMProv/resource/service");
        super.setParameterAndReturnSpecRequired(call, false);
        // After this last addCall the port's list holds 26 Calls, and createCalls returns to
        // initialize.
        addCall(
            new javax.xml.namespace.QName(
                "http://www.novell.com/resource/service", "IRemoteResourcePort"), 
            call);
    
    }


 
    /**
     * Static and not final, so setProxyMode on any instance changes it for all. The default false
     * lets getPort(QName, Class) accept an interface class.
     */
    static boolean _proxy = false;
  /**
   * Maps an interface class to a stub class name; getPort(Class) reads it.
   */
  static  final  HashMap _intfMapping = new HashMap();
  /**
   * Maps an interface class to its endpoint, which getPort(Class) passes along with the stub name.
   */
  static  final  HashMap _intfBinding = new HashMap();
  /**
   * Maps a port QName to its endpoint; getPort(QName, Class, boolean) reads it.
   */
  static  final  HashMap _portBinding = new HashMap();
  /**
   * Maps a port QName to its stub class name. Its key set is what getPorts lists, and a missing
   * key is what sends getPort to its fallback.
   */
  static  final  HashMap _portMapping = new HashMap();
  /**
   * The type-mapping table the constructor imports. Each key is tm followed by a number, and each
   * value is one space-separated mapping line.
   */
  static  final  Properties _tmprops = new Properties();


    /**
     * Maps a port QName to the ArrayList of prebuilt Calls. It is transient, so initialize
     * rebuilds it instead of relying on a serialized copy.
     */
    private transient HashMap _calls = new HashMap();

    /**
     * Runs once when the class loads, before any constructor. The maps and _tmprops are therefore
     * complete before the first instance imports them.
     */
    static 
    {
        // This endpoint matches the target address set on every Call in createCalls.
        _intfBinding.put(com.novell.nds.dirxml.soap.resourcestubs.IRemoteResource.class, 
            "http://203.0.113.10:8180/IDMProv/resource/service");
        // The same endpoint, keyed by the port QName instead of the interface class.
        _portBinding.put(
            new javax.xml.namespace.QName("http://www.novell.com/resource/service", 
            "IRemoteResourcePort"),
            "http://203.0.113.10:8180/IDMProv/resource/service");
    
        // The interface and the port both resolve to this one stub class name, so
        // getIRemoteResourcePort reaches the same stub class on either path.
        _intfMapping.put(com.novell.nds.dirxml.soap.resourcestubs.IRemoteResource.class, 
        "com.novell.nds.dirxml.soap.resourcestubs.IRemoteResourceBinding_Stub");
        _portMapping.put(
            new javax.xml.namespace.QName("http://www.novell.com/resource/service", 
            "IRemoteResourcePort"),
            "com.novell.nds.dirxml.soap.resourcestubs.IRemoteResourceBinding_Stub");
        // Each value gives the Java class, then its marshaler class twice, then the element
        // namespace and local name, and ends with a none field. The number in the key only keeps
        // entries distinct; Properties is a hash table, so the order of these puts is not kept.
        _tmprops.put("tm39", 
        "com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsRequest com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsRequestMarshaler  http://www.novell.com/resource/service setResourceLocalizedStringsRequest none");
        _tmprops.put("tm38", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceResponseMarshaler  http://www.novell.com/resource/service getResourceResponse none");
        _tmprops.put("tm37", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestMarshaler  http://www.novell.com/resource/service getResourceRequest none");
        _tmprops.put("tm36", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserResponseMarshaler  http://www.novell.com/resource/service getResourceRequestStatusForCurrentUserResponse none");
        _tmprops.put("tm35", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserRequestMarshaler  http://www.novell.com/resource/service getResourceRequestStatusForCurrentUserRequest none");
        // NrfServiceException is registered here even though no Call in createCalls uses it as a
        // parameter or return type.
        _tmprops.put("tm34", 
        "com.novell.nds.dirxml.soap.resourcestubs.NrfServiceException com.novell.nds.dirxml.soap.resourcestubs.NrfServiceExceptionMarshaler  com.novell.nds.dirxml.soap.resourcestubs.NrfServiceExceptionMarshaler  http://www.novell.com/resource/service NrfServiceException none");
        _tmprops.put("tm33", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryResponseMarshaler  http://www.novell.com/resource/service getResourcessInfoByCategoryResponse none");
        _tmprops.put("tm32", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryRequestMarshaler  http://www.novell.com/resource/service getResourcessInfoByCategoryRequest none");
        // Array types such as CodeMapValueArray get their own entries next to their element types
        // (CodeMapValue is tm30). No Call names them directly.
        _tmprops.put("tm31", 
        "com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueArray com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueArrayMarshaler  http://www.novell.com/resource/service CodeMapValueArray none");
        _tmprops.put("tm30", 
        "com.novell.nds.dirxml.soap.resourcestubs.CodeMapValue com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueMarshaler  http://www.novell.com/resource/service CodeMapValue none");
        _tmprops.put("tm29", 
        "com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueStatus com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueStatusMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueStatusMarshaler  http://www.novell.com/resource/service CodeMapValueStatus none");
        _tmprops.put("tm28", 
        "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapArray com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapArrayMarshaler  http://www.novell.com/resource/service ProvisioningCodeMapArray none");
        _tmprops.put("tm27", 
        "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMap com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapMarshaler  http://www.novell.com/resource/service ProvisioningCodeMap none");
        _tmprops.put("tm26", 
        "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelArray com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelArrayMarshaler  http://www.novell.com/resource/service ProvisioningCodeMapLabelArray none");
        _tmprops.put("tm25", 
        "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabel com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelMarshaler  http://www.novell.com/resource/service ProvisioningCodeMapLabel none");
        _tmprops.put("tm24", 
        "com.novell.nds.dirxml.soap.resourcestubs.ResourceArray com.novell.nds.dirxml.soap.resourcestubs.ResourceArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceArrayMarshaler  http://www.novell.com/resource/service ResourceArray none");
        // EntitlementRefreshInfo, like the other non-wrapper types, follows the same pattern: the
        // class name plus Marshaler names its marshaler.
        _tmprops.put("tm23", 
        "com.novell.nds.dirxml.soap.resourcestubs.EntitlementRefreshInfo com.novell.nds.dirxml.soap.resourcestubs.EntitlementRefreshInfoMarshaler  com.novell.nds.dirxml.soap.resourcestubs.EntitlementRefreshInfoMarshaler  http://www.novell.com/resource/service EntitlementRefreshInfo none");
        _tmprops.put("tm22", 
        "com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusArray com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusArrayMarshaler  http://www.novell.com/resource/service CodeMapRefreshStatusArray none");
        _tmprops.put("tm21", 
        "com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatus com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusMarshaler  http://www.novell.com/resource/service CodeMapRefreshStatus none");
        _tmprops.put("tm20", 
        "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentArray com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentArrayMarshaler  http://www.novell.com/resource/service ResourceAssignmentArray none");
        _tmprops.put("tm84", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsResponseMarshaler  http://www.novell.com/resource/service getResourceLocalizedStringsResponse none");
        _tmprops.put("tm83", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsRequestMarshaler  http://www.novell.com/resource/service getResourceLocalizedStringsRequest none");
        _tmprops.put("tm82", 
        "com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeResponse com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeResponseMarshaler  http://www.novell.com/resource/service requestResourceRevokeResponse none");
        _tmprops.put("tm81", 
        "com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeRequest com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeRequestMarshaler  http://www.novell.com/resource/service requestResourceRevokeRequest none");
        _tmprops.put("tm80", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesResponse com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesResponseMarshaler  http://www.novell.com/resource/service getCodeMapValuesResponse none");
        _tmprops.put("tm19", 
        "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignment com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentMarshaler  http://www.novell.com/resource/service ResourceAssignment none");
        _tmprops.put("tm18", 
        "com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueArray com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueArrayMarshaler  http://www.novell.com/resource/service LocalizedValueArray none");
        _tmprops.put("tm9", 
        "com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefArray com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefArrayMarshaler  http://www.novell.com/resource/service NrfEntitlementRefArray none");
        _tmprops.put("tm17", 
        "com.novell.nds.dirxml.soap.resourcestubs.LocalizedValue com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueMarshaler  com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueMarshaler  http://www.novell.com/resource/service LocalizedValue none");
        _tmprops.put("tm8", 
        "com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRef com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefMarshaler  com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefMarshaler  http://www.novell.com/resource/service NrfEntitlementRef none");
        _tmprops.put("tm16", 
        "com.novell.nds.dirxml.soap.resourcestubs.Resource com.novell.nds.dirxml.soap.resourcestubs.ResourceMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceMarshaler  http://www.novell.com/resource/service Resource none");
        _tmprops.put("tm7", 
        "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusArray com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusArrayMarshaler  http://www.novell.com/resource/service ResourceAssignmentRequestStatusArray none");
        _tmprops.put("tm15", 
        "com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterArray com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterArrayMarshaler  http://www.novell.com/resource/service ResourceParameterArray none");
        _tmprops.put("tm6", 
        "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatus com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusMarshaler  http://www.novell.com/resource/service ResourceAssignmentRequestStatus none");
        _tmprops.put("tm14", 
        "com.novell.nds.dirxml.soap.resourcestubs.ResourceParameter com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterMarshaler  http://www.novell.com/resource/service ResourceParameter none");
        _tmprops.put("tm79", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesRequest com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesRequestMarshaler  http://www.novell.com/resource/service getCodeMapValuesRequest none");
        _tmprops.put("tm5", 
        "com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArray com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArrayMarshaler  http://www.novell.com/resource/service ResourceRequestParamArray none");
        _tmprops.put("tm13", 
        "com.novell.nds.dirxml.soap.resourcestubs.DNStringArray com.novell.nds.dirxml.soap.resourcestubs.DNStringArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.DNStringArrayMarshaler  http://www.novell.com/resource/service DNStringArray none");
        _tmprops.put("tm78", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceResponse com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceResponseMarshaler  http://www.novell.com/resource/service getAssignmentsForResourceResponse none");
        _tmprops.put("tm4", 
        "com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParam com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamMarshaler  http://www.novell.com/resource/service ResourceRequestParam none");
        _tmprops.put("tm12", 
        "com.novell.nds.dirxml.soap.resourcestubs.DNString com.novell.nds.dirxml.soap.resourcestubs.DNStringMarshaler  com.novell.nds.dirxml.soap.resourcestubs.DNStringMarshaler  http://www.novell.com/resource/service DNString none");
        _tmprops.put("tm77", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceRequest com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceRequestMarshaler  http://www.novell.com/resource/service getAssignmentsForResourceRequest none");
        _tmprops.put("tm3", 
        "com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoArray com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoArrayMarshaler  http://www.novell.com/resource/service ResourceInfoArray none");
        _tmprops.put("tm76", 
        "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidResponse com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidResponseMarshaler  http://www.novell.com/resource/service modifyResourceAidResponse none");
        _tmprops.put("tm11", 
        "com.novell.nds.dirxml.soap.resourcestubs.ApproverArray com.novell.nds.dirxml.soap.resourcestubs.ApproverArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ApproverArrayMarshaler  http://www.novell.com/resource/service ApproverArray none");
        _tmprops.put("tm2", 
        "com.novell.nds.dirxml.soap.resourcestubs.ResourceInfo com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoMarshaler  http://www.novell.com/resource/service ResourceInfo none");
        _tmprops.put("tm1", 
        "com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyArray com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyArrayMarshaler  http://www.novell.com/resource/service CategoryKeyArray none");
        _tmprops.put("tm10", 
        "com.novell.nds.dirxml.soap.resourcestubs.Approver com.novell.nds.dirxml.soap.resourcestubs.ApproverMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ApproverMarshaler  http://www.novell.com/resource/service Approver none");
        _tmprops.put("tm75", 
        "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidRequest com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidRequestMarshaler  http://www.novell.com/resource/service modifyResourceAidRequest none");
        _tmprops.put("tm74", 
        "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidResponse com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidResponseMarshaler  http://www.novell.com/resource/service removeResourceAidResponse none");
        // tm0 and tm1 pair CategoryKey with CategoryKeyArray, the same element-and-array pairing
        // used for Approver (tm10, tm11) and DNString (tm12, tm13).
        _tmprops.put("tm0", 
        "com.novell.nds.dirxml.soap.resourcestubs.CategoryKey com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyMarshaler  http://www.novell.com/resource/service CategoryKey none");
        _tmprops.put("tm73", 
        "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidRequest com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidRequestMarshaler  http://www.novell.com/resource/service removeResourceAidRequest none");
        _tmprops.put("tm72", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdResponseMarshaler  http://www.novell.com/resource/service getResourceRequestStatusByCorrelationIdResponse none");
        _tmprops.put("tm71", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdRequestMarshaler  http://www.novell.com/resource/service getResourceRequestStatusByCorrelationIdRequest none");
        _tmprops.put("tm70", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityResponseMarshaler  http://www.novell.com/resource/service getResourceRequestStatusByIdentityResponse none");
        _tmprops.put("tm69", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityRequestMarshaler  http://www.novell.com/resource/service getResourceRequestStatusByIdentityRequest none");
        _tmprops.put("tm68", 
        "com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusResponse com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusResponseMarshaler  http://www.novell.com/resource/service checkCodeMapValueStatusResponse none");
        _tmprops.put("tm67", 
        "com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusRequest com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusRequestMarshaler  http://www.novell.com/resource/service checkCodeMapValueStatusRequest none");
        _tmprops.put("tm66", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusResponse com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusResponseMarshaler  http://www.novell.com/resource/service getRefreshStatusResponse none");
        _tmprops.put("tm65", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusRequest com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusRequestMarshaler  http://www.novell.com/resource/service getRefreshStatusRequest none");
        _tmprops.put("tm64", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapResponse com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapResponseMarshaler  http://www.novell.com/resource/service getEntitlementCodeMapResponse none");
        _tmprops.put("tm63", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapRequest com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapRequestMarshaler  http://www.novell.com/resource/service getEntitlementCodeMapRequest none");
        _tmprops.put("tm62", 
        "com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorResponse com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorResponseMarshaler  http://www.novell.com/resource/service findResourceByExampleWithOperatorResponse none");
        _tmprops.put("tm61", 
        "com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorRequest com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorRequestMarshaler  http://www.novell.com/resource/service findResourceByExampleWithOperatorRequest none");
        _tmprops.put("tm60", 
        "com.novell.nds.dirxml.soap.resourcestubs.CreateResourceResponse com.novell.nds.dirxml.soap.resourcestubs.CreateResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceResponseMarshaler  http://www.novell.com/resource/service createResourceResponse none");
        _tmprops.put("tm59", 
        "com.novell.nds.dirxml.soap.resourcestubs.CreateResourceRequest com.novell.nds.dirxml.soap.resourcestubs.CreateResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceRequestMarshaler  http://www.novell.com/resource/service createResourceRequest none");
        _tmprops.put("tm58", 
        "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceResponse com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceResponseMarshaler  http://www.novell.com/resource/service removeResourceResponse none");
        _tmprops.put("tm57", 
        "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceRequest com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceRequestMarshaler  http://www.novell.com/resource/service removeResourceRequest none");
        _tmprops.put("tm56", 
        "com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapResponse com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapResponseMarshaler  http://www.novell.com/resource/service refreshCodeMapResponse none");
        _tmprops.put("tm55", 
        "com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapRequest com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapRequestMarshaler  http://www.novell.com/resource/service refreshCodeMapRequest none");
        _tmprops.put("tm54", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserResponseMarshaler  http://www.novell.com/resource/service getResourceAssignmentsForCurrentUserResponse none");
        _tmprops.put("tm53", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserRequestMarshaler  http://www.novell.com/resource/service getResourceAssignmentsForCurrentUserRequest none");
        _tmprops.put("tm52", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserResponseMarshaler  http://www.novell.com/resource/service getResourceAssignmentsForUserResponse none");
        _tmprops.put("tm51", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserRequestMarshaler  http://www.novell.com/resource/service getResourceAssignmentsForUserRequest none");
        _tmprops.put("tm50", 
        "com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantResponse com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantResponseMarshaler  http://www.novell.com/resource/service requestResourceGrantResponse none");
        _tmprops.put("tm49", 
        "com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantRequest com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantRequestMarshaler  http://www.novell.com/resource/service requestResourceGrantRequest none");
        _tmprops.put("tm48", 
        "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceResponse com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceResponseMarshaler  http://www.novell.com/resource/service modifyResourceResponse none");
        _tmprops.put("tm47", 
        "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceRequest com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceRequestMarshaler  http://www.novell.com/resource/service modifyResourceRequest none");
        _tmprops.put("tm46", 
        "com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidResponse com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidResponseMarshaler  http://www.novell.com/resource/service createResourceAidResponse none");
        _tmprops.put("tm45", 
        "com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidRequest com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidRequestMarshaler  http://www.novell.com/resource/service createResourceAidRequest none");
        _tmprops.put("tm44", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoResponseMarshaler  http://www.novell.com/resource/service getResourcessInfoResponse none");
        _tmprops.put("tm43", 
        "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoRequestMarshaler  http://www.novell.com/resource/service getResourcessInfoRequest none");
        _tmprops.put("tm42", 
        "com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidResponse com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidResponseMarshaler  http://www.novell.com/resource/service setResourceLocalizedStringsAidResponse none");
        _tmprops.put("tm41", 
        "com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidRequest com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidRequestMarshaler  http://www.novell.com/resource/service setResourceLocalizedStringsAidRequest none");
        _tmprops.put("tm40", 
        "com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsResponse com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsResponseMarshaler  http://www.novell.com/resource/service setResourceLocalizedStringsResponse none");
    }

    /**
     * Serialization hook that rebuilds the transient Call table through initialize, so a
     * deserialized instance can serve createCall and getCalls again. The static maps need nothing
     * here, since they belong to the class.
     */
    private void readObject(java.io.ObjectInputStream ois)
    throws Exception
    {
        // A failure to build the Calls surfaces as a JAXRPCException from this read.
        initialize();
    }
   
   
}
