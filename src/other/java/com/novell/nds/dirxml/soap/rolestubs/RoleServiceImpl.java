/*
 * Builds a JAX-RPC client service for the role web service. On construction it loads a table of
 * bean and marshaler class names into the inherited type mapping registry. It then prebuilds one
 * document-style Call per operation and caches them in a map keyed by port QName. Stubs are
 * resolved through static tables keyed either by port QName or by the IRemoteRole interface; each
 * table gives a stub class name and an endpoint string that are handed to the inherited getPort.
 * The createCall and getCalls overloads read the cached Calls, so initialize must have run first,
 * from the constructor or from readObject, and the proxy flag is a static field shared by every
 * instance.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import com.novell.soa.ws.impl.rpc.ServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;

/**
 * The static tables know exactly one port, IRemoteRolePort, and all 26 cached Calls are filed
 * under it. The only per-instance state is the transient _calls map; proxy mode and the lookup
 * tables are static and shared across instances.
 */
public class RoleServiceImpl extends ServiceImpl implements RoleService {

    //implement service constructor
    public RoleServiceImpl()
    {
    // This service QName shares its namespace with every port, operation and wire element QName in
    // the class. QName equality compares namespace and local part, so changing the namespace here
    // alone would make lookups against the other QNames miss.
    super(new QName("http://www.novell.com/role/service", "RoleService"));
    try
    {
      // Runs after the static initializers have filled _tmprops with 92 entries. It comes before
      // initialize, so the registry is populated before any Call is built.
      _typeMappingRegistry.importTypeMappings(_tmprops);
    }catch(Exception ex)
    {
    // Any failure, checked or not, becomes the unchecked JAXRPCException and construction aborts,
    // so callers of the constructor need not declare ServiceException. Only the message text is
    // carried over, not the original exception object.
    throw new JAXRPCException("failed to populate default type mapping registry: " + ex.getMessage());
    }
    // The field initializer for _calls has already run by now, because instance initializers run
    // right after super returns, but initialize replaces that map anyway; this is what lets
    // readObject reuse the same method.
    initialize();
    }

    /**
     * Rebuilds the per-port Call cache from scratch. A second call discards the earlier Calls: any
     * a caller already holds stay with it but are no longer reachable through getCalls or the
     * createCall overloads.
     */
    public void initialize()
    {
    try
    {
    // A fresh map is assigned before createCalls so that addCall always finds a non-null map. This
    // matters after deserialization, because the transient field is not restored from the stream.
    _calls = new HashMap();
    // createCalls declares only ServiceException, which is the one type converted below; a runtime
    // exception thrown by a Call setter passes through unchanged.
    createCalls();
    }catch(ServiceException ex)
    {
    // Wrapping keeps initialize free of checked exceptions, so the constructor and readObject can
    // call it directly. On failure the instance keeps whatever Calls were added before the
    // exception.
    throw new JAXRPCException("failed to create the call objects: " + ex.getMessage());
    }
    }


    //implement getPorts operation
    public java.util.Iterator getPorts(){
    // Iterates the keys of the static port table, which the static block fills with the single
    // IRemoteRolePort QName. The iterator is backed by that shared map, not by a copy.
    return _portMapping.keySet().iterator();
    }
    //implement setProxyMode operation
    public void setProxyMode(boolean proxy){
    // _proxy is static, so setting it on one instance also changes the mode that getPort(QName,
    // Class) sees on every other instance.
    _proxy = proxy;
    }
    //implement getProxyMode operation
    public boolean getProxyMode(){
    // While this returns true, getPort(QName, Class) with a non-null interface always throws.
    // getIRemoteRolePort does not consult this flag; it always passes false.
    return _proxy;}
    //implement getWSDLDocumentLocation operation
    public java.net.URL getWSDLDocumentLocation(){
    // The URL is built from a fixed file path literal and is unrelated to the endpoint address the
    // Calls use. new URL only parses the string and does not open anything, so a path that does
    // not exist still yields a URL object.
    try{
    return new java.net.URL("file:/D:/cygwin/home/builder/build_nt/vrdim~dorado_engine_sp2/vrdim/wsdl/IRemoteRole.wsdl");
    }catch(java.net.MalformedURLException mex){
    // Returning null keeps the method free of checked exceptions; callers that dereference the
    // result must allow for null.
    return null; //should never happen
    }}

    //implement getPort operation
    public java.rmi.Remote getPort(java.lang.Class serviceDefInterface) throws javax.xml.rpc.ServiceException {
    // Null is rejected before the lookup because the HashMap accepts a null key and would just
    // return null, which would otherwise surface as the less specific stub error below.
    if(serviceDefInterface == null){
    throw new ServiceException("No Service class specified.");
    }
    // isAssignableFrom passes only Remote itself or a subtype of it, so a plain class or an
    // unrelated interface fails here before any table lookup.
    if(!java.rmi.Remote.class.isAssignableFrom(serviceDefInterface)){
    throw new ServiceException("Class is not a valid Interface.");  
    }
    // The interface tables hold one key, IRemoteRole.class, and Class keys are matched by
    // identity, so a subinterface of IRemoteRole misses. Example: getPort(IRemoteRole.class) finds
    // the IRemoteRoleBinding_Stub class name here and the endpoint string on the next line.
    String stubName = (String)_intfMapping.get(serviceDefInterface);
    // The binding comes from a separate table; a class present in _intfMapping but absent from
    // _intfBinding would pass a null binding on to the inherited getPort.
    String binding = (String)_intfBinding.get(serviceDefInterface);

    // Only a missing stub name is fatal here; the message names the requested class so the caller
    // can tell which interface was unknown.
    if(stubName == null){throw new ServiceException("Could not create a stub for Class = " + serviceDefInterface.getName());} 
    // The null port name marks this as the interface-based path; the inherited getPort receives
    // the stub class as a name string, the endpoint string and the shared type mapping registry.
    return getPort(stubName,binding,(QName)null,_typeMappingRegistry);
    }


    //implement getPort operation
    public java.rmi.Remote getPort(QName portName, java.lang.Class serviceDefInterface) throws ServiceException{
    // Uses the static proxy mode, so the result depends on the last setProxyMode call made on any
    // instance. Example: after setProxyMode(true), getPort(IRemoteRolePort, IRemoteRole.class)
    // throws, while with false it resolves the stub through the port table.
    return getPort(portName,serviceDefInterface,getProxyMode());
    }


    //implement getPort(portName,serviceDefInterface,proxy) operation
    public java.rmi.Remote getPort(QName portName, java.lang.Class serviceDefInterface, boolean proxy) throws ServiceException
    {
    //Throw Exception if proxy is true (Proxy not supported) and ServiceDefInterface is not null, or if portName is null.
    if(proxy && serviceDefInterface != null || portName == null ){
    // Example: proxy true, a null interface and the IRemoteRolePort QName pass this check and
    // resolve through the port table, while the same call with IRemoteRole.class throws. This exit
    // tries no fallback to the interface path.
    throw new ServiceException("Could not create a Stub");
    }
    // Port keys are QName objects compared by namespace and local part, so a newly built QName
    // with the same two strings finds the entry; the same local name in another namespace does
    // not.
    String stubName = (String)_portMapping.get(portName);
    // Looked up the same way as the stub name; the two port tables have identical key sets in the
    // static blocks below.
    String binding = (String)_portBinding.get(portName);
    // If serviceDefInterface is also null, the fallback throws "No Service class specified."
    // instead of reporting the unknown port name.
    if(stubName == null){
    // An unknown port name does not fail at this point. It falls through to the lookup by
    // interface.
    return getPort(serviceDefInterface);} 

    // Any exception from stub creation is caught, runtime ones included, and the interface path is
    // tried instead. The first exception is discarded, so the caller only sees what the interface
    // path reports.
    try{
        // Unlike the interface path, this passes the port QName through together with the stub
        // class name and binding.
        return getPort(stubName,binding,portName,_typeMappingRegistry);
    }catch(Exception ex)
    {
    //if the stub for this portName could not be created, retry without a port name
        return getPort(serviceDefInterface);
        }
    }


    //implement getCalls operation
    public javax.xml.rpc.Call[] getCalls(QName portName) throws ServiceException{
    // The null check comes first because containsKey on a HashMap accepts null and would only
    // produce the less helpful "Invalid PortName".
    if ( portName == null )
    {
    throw new ServiceException("PortName not specified");
    }
    // A port appears in _calls only after addCall has stored a Call for it. A port that is in the
    // stub tables but has no cached Calls would therefore fail here.
    if (!_calls.containsKey(portName))
    {
    throw new ServiceException("Invalid PortName");
    }
    // Example: for the IRemoteRolePort QName this list holds 26 Calls in the order createCalls
    // added them, with getRoleAssignmentRequestStatusByDN first and getExceptionsList last.
    ArrayList callslist = (ArrayList)_calls.get(portName);
    // addCall never stores a null list, so this branch is reached only when the key maps to a null
    // value. Callers then get a null array rather than an empty one.
    if (callslist == null)
    return null;
    // A new array is made on every call, so reordering or clearing it leaves the cache untouched.
    // Its elements are the cached Call objects themselves, though, so changing a property on one
    // also changes what createCall(port, op) later returns.
    Call[] calls = new Call[callslist.size()];
    calls = (Call[])callslist.toArray(calls);
    return calls;
    }

    /**
     * Keeps one list per port in insertion order; the first Call for a port creates and registers
     * the list, and later ones append. Duplicate operations are not detected, and both name
     * lookups would return the earlier of two.
     */
    private void addCall (QName portName, Call call)
    {
    ArrayList callslist = (ArrayList)_calls.get(portName);
    if (callslist == null)
    {
    callslist = new ArrayList();
    _calls.put(portName, callslist);
    }
    callslist.add(call);
    }

    //implement createCall operation
    @Override
    public javax.xml.rpc.Call createCall(QName portName) throws ServiceException
    {
    // Unlike the two-argument overloads, this returns whatever the inherited createCall(QName)
    // builds, not a cached Call; the checks only confirm the port is one that initialize
    // populated.
    if (portName == null)
    {
    throw new ServiceException("Port Name not specified");
    }
    // Example: a QName whose local part is IRemoteRolePort but whose namespace differs fails here,
    // because it is not an equal key.
    if (!_calls.containsKey(portName))
    {
    throw new ServiceException("Invalid PortName");
    }
    // Reached only after both checks pass, so a null or uncached port never reaches the inherited
    // method.
    return super.createCall(portName);
    }


    //implement createCall operation
    public javax.xml.rpc.Call createCall(QName portName, String opName) throws ServiceException
    {
    // Both arguments are tested in one condition, so the message does not say which of the two was
    // null.
    if (portName == null || opName == null)
    {
    throw new ServiceException("Port Name and Operation name must be specified"); 
    }
    // A missing port is detected here by a null list rather than by containsKey; both give the
    // same result, because addCall never stores null lists.
    ArrayList callslist = (ArrayList)_calls.get(portName);
    if ( callslist == null )
    {
    throw new ServiceException("Invalid PortName");
    }
    // Linear scan in insertion order over the port's cached Calls, at most 26 for IRemoteRolePort;
    // the first match wins.
    for(int i=0; i<callslist.size(); i++)
    {
    Call call = (Call)callslist.get(i);
    // Only the local part is compared, exactly and case-sensitively, and the namespace is ignored.
    // Example: "getRole" matches only the getRole Call and not getRoleConflicts or
    // getRoleCategories, because equals needs the whole string, and "getrole" matches nothing.
    if(call.getOperationName().getLocalPart().equals(opName))
        return call;
    }
    // Reached when no Call has that local name. A successful match above returns the shared cached
    // Call, not a new one, so every caller asking for the same operation gets the same instance.
    throw new ServiceException("No operation with name " + opName + " was found in the specified Port");
    }
    //implement createCall operation
    public javax.xml.rpc.Call createCall(QName portName, QName opName) throws ServiceException
    {
    // Validation matches the String overload; the difference is only in how the operation is
    // matched below.
    if (portName == null || opName == null)
    {
    throw new ServiceException("Port Name and Operation name must be specified"); 
    }
    // A port with no cached list is reported as invalid, the same as in the String overload.
    ArrayList callslist = (ArrayList)_calls.get(portName);
    if ( callslist == null )
    {
    throw new ServiceException("Invalid PortName");
    }
    // Same insertion-order scan as the String overload; the first Call whose operation QName is
    // equal wins.
    for(int i=0; i<callslist.size(); i++)
    {
    Call call = (Call)callslist.get(i);
    // Full QName equality: namespace and local part must both match. Example: new
    // QName("getVersion") with no namespace finds nothing, while a QName of the role service
    // namespace and "getVersion" finds the getVersion Call.
    if(call.getOperationName().equals(opName))
        return call;
    }
    // Reached only when no cached operation QName equals opName; the QName's string form goes into
    // the message.
    throw new ServiceException("No operation with name" + opName + " was found in the specified Port");
    }

    /**
     * @return Returns an instance of com.novell.nds.dirxml.soap.rolestubs.IRemoteRole
     */
    public com.novell.nds.dirxml.soap.rolestubs.IRemoteRole getIRemoteRolePort() throws javax.xml.rpc.ServiceException {
      // Tries the port path first with proxy forced to false, so the static proxy mode has no
      // effect on this method.
      try
      {
        // This port QName must equal the key in both port tables. The cast to IRemoteRole is
        // inside the try, so a failed cast is also caught and leads to the retry below.
        return (com.novell.nds.dirxml.soap.rolestubs.IRemoteRole) getPort(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), null, false);
      }catch(Exception ex)
      {
          // Second attempt through the interface tables. Exceptions thrown here are not caught, so
          // they reach the caller as ServiceException or as unchecked exceptions.
          return (com.novell.nds.dirxml.soap.rolestubs.IRemoteRole) getPort(com.novell.nds.dirxml.soap.rolestubs.IRemoteRole.class);
      }
    }


    /**
     * Builds and caches one Call for each of the 26 operations, and every block runs the same
     * steps in the same order. It is called only from initialize, after _calls has been replaced
     * with an empty map.
     */
    private void createCalls() throws ServiceException
    {
    // The variable is reassigned by each block; dropping the reference does not lose the previous
    // Call, which is already held in the cache list.
    Call call = null;

    // This is the inherited no-argument createCall, not the createCall(QName) override above. The
    // override would reject this port while _calls is still empty, so this form is what lets the
    // cache be built at all.
    call = createCall();
    // The port type name equals the key that addCall files this Call under at the end of the
    // block.
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // createCall(QName, String) matches the local part of this QName, and createCall(QName, QName)
    // matches the whole QName.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getRoleAssignmentRequestStatusByDN"));
    // One IN parameter. The first argument is the parameter name in {namespace}local form, the
    // second the XML type QName, whose local part equals the local name in _tmprops entry tm88,
    // and the third the Java class bound to it.
    call.addParameter("{http://www.novell.com/role/service}getRoleAssignmentRequestStatusByDNRequest", 
          new QName("http://www.novell.com/role/service", "getRoleAssignmentRequestStatusByDNRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    // The response element and class pair with entry tm89; every block below has the same request
    // and response pairing.
    call.setReturnType(new QName("http://www.novell.com/role/service", "getRoleAssignmentRequestStatusByDNResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponse.class);
    // Standard JAX-RPC Call property set to document style, so the SOAP body carries the request
    // element itself rather than an RPC-style wrapper.
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    // A null encoding style URI declares no SOAP encoding, consistent with the document style set
    // above.
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    // The SOAPAction value is the service namespace plus a slash and the operation's local name,
    // wrapped in literal double quotes because SOAP 1.1 writes that header as a quoted string.
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getRoleAssignmentRequestStatusByDN" + "\"");
    // The standard property switches on use of the SOAPAction value set on the line above.
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    // The same endpoint string appears in every block and in both binding tables, 28 times in all;
    // they must change together or Calls and stubs would target different addresses.
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    // Applied to the Call only after its parameter and return type are set; the shown code passes
    // false in every block.
    super.setParameterAndReturnSpecRequired(call, false);
    // Filed under a new QName equal to the port type name; because QName equality is by value, all
    // 26 blocks land in one list without sharing a reference.
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Second Call, getRolesInfoByLevel, with request and response types registered as tm78 and
    // tm79. Its name extends getRolesInfo, but the exact local-name match keeps the two lookups
    // apart.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getRolesInfoByLevel"));
    call.addParameter("{http://www.novell.com/role/service}getRolesInfoByLevelRequest", 
          new QName("http://www.novell.com/role/service", "getRolesInfoByLevelRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getRolesInfoByLevelResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getRolesInfoByLevel" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Third Call, findSodByExampleWithOperator, with types in tm44 and tm45. Its name extends
    // findSodByExample, which is added later; exact matching still returns the right one for each
    // name.
    call.setOperationName(new QName("http://www.novell.com/role/service", "findSodByExampleWithOperator"));
    call.addParameter("{http://www.novell.com/role/service}findSodByExampleWithOperatorRequest", 
          new QName("http://www.novell.com/role/service", "findSodByExampleWithOperatorRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "findSodByExampleWithOperatorResponse"),  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/findSodByExampleWithOperator" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Fourth Call, isUserInRole, with types in tm68 and tm69; every step after this line repeats
    // the first block with this operation's names.
    call.setOperationName(new QName("http://www.novell.com/role/service", "isUserInRole"));
    call.addParameter("{http://www.novell.com/role/service}isUserInRoleRequest", 
          new QName("http://www.novell.com/role/service", "isUserInRoleRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "isUserInRoleResponse"),  com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/isUserInRole" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Fifth Call, getIdentityRoleConflicts, with types in tm62 and tm63. It is distinct from
    // getRoleConflicts and getTargetSourceConflicts, which are added later.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getIdentityRoleConflicts"));
    call.addParameter("{http://www.novell.com/role/service}getIdentityRoleConflictsRequest", 
          new QName("http://www.novell.com/role/service", "getIdentityRoleConflictsRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getIdentityRoleConflictsResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getIdentityRoleConflicts" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Sixth Call, requestRolesAssignment, with types in tm52 and tm53; its SOAPAction is built
    // from this local name like every other block.
    call.setOperationName(new QName("http://www.novell.com/role/service", "requestRolesAssignment"));
    call.addParameter("{http://www.novell.com/role/service}requestRolesAssignmentRequest", 
          new QName("http://www.novell.com/role/service", "requestRolesAssignmentRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "requestRolesAssignmentResponse"),  com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/requestRolesAssignment" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Seventh Call, getRolesInfoByCategory, with types in tm50 and tm51; like the by-level
    // variant, it shares the getRolesInfo prefix but needs an exact name to be found.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getRolesInfoByCategory"));
    call.addParameter("{http://www.novell.com/role/service}getRolesInfoByCategoryRequest", 
          new QName("http://www.novell.com/role/service", "getRolesInfoByCategoryRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getRolesInfoByCategoryResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getRolesInfoByCategory" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Eighth Call, getRoleAssignmentTypeInfo, with types in tm48 and tm49.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getRoleAssignmentTypeInfo"));
    call.addParameter("{http://www.novell.com/role/service}getRoleAssignmentTypeInfoRequest", 
          new QName("http://www.novell.com/role/service", "getRoleAssignmentTypeInfoRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getRoleAssignmentTypeInfoResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getRoleAssignmentTypeInfo" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Ninth Call, getIdentitiesInViolation, with types in tm39 and tm40, the only request and
    // response pair whose keys straddle the data-type entry tm41.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getIdentitiesInViolation"));
    call.addParameter("{http://www.novell.com/role/service}getIdentitiesInViolationRequest", 
          new QName("http://www.novell.com/role/service", "getIdentitiesInViolationRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getIdentitiesInViolationResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getIdentitiesInViolation" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Tenth Call, getConfiguration, with types in tm46 and tm47.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getConfiguration"));
    call.addParameter("{http://www.novell.com/role/service}getConfigurationRequest", 
          new QName("http://www.novell.com/role/service", "getConfigurationRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getConfigurationResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getConfiguration" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Eleventh Call, getVersion, with types in tm70 and tm71; the VersionVO data type it refers to
    // by name is registered separately as tm0.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getVersion"));
    call.addParameter("{http://www.novell.com/role/service}getVersionRequest", 
          new QName("http://www.novell.com/role/service", "getVersionRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetVersionRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getVersionResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetVersionResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getVersion" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Twelfth Call, findSodByExample, with types in tm86 and tm87. Asking createCall(QName,
    // String) for "findSodByExample" returns this Call, not the WithOperator one added earlier.
    call.setOperationName(new QName("http://www.novell.com/role/service", "findSodByExample"));
    call.addParameter("{http://www.novell.com/role/service}findSodByExampleRequest", 
          new QName("http://www.novell.com/role/service", "findSodByExampleRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "findSodByExampleResponse"),  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/findSodByExample" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Thirteenth Call, getRole, with types in tm82 and tm83. Several later names begin with
    // getRole, and each still needs its own exact local name.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getRole"));
    call.addParameter("{http://www.novell.com/role/service}getRoleRequest", 
          new QName("http://www.novell.com/role/service", "getRoleRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetRoleRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getRoleResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetRoleResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getRole" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Fourteenth Call, getRoleCategories, with types in tm58 and tm59.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getRoleCategories"));
    call.addParameter("{http://www.novell.com/role/service}getRoleCategoriesRequest", 
          new QName("http://www.novell.com/role/service", "getRoleCategoriesRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getRoleCategoriesResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getRoleCategories" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Fifteenth Call, getUser, with types in tm72 and tm73.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getUser"));
    call.addParameter("{http://www.novell.com/role/service}getUserRequest", 
          new QName("http://www.novell.com/role/service", "getUserRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetUserRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getUserResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetUserResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getUser" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Sixteenth Call, getTargetSourceConflicts, with types in tm76 and tm77.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getTargetSourceConflicts"));
    call.addParameter("{http://www.novell.com/role/service}getTargetSourceConflictsRequest", 
          new QName("http://www.novell.com/role/service", "getTargetSourceConflictsRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getTargetSourceConflictsResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getTargetSourceConflicts" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Seventeenth Call, getContainer, with types in tm54 and tm55.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getContainer"));
    call.addParameter("{http://www.novell.com/role/service}getContainerRequest", 
          new QName("http://www.novell.com/role/service", "getContainerRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetContainerRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getContainerResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetContainerResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getContainer" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Eighteenth Call, getAssignedIdentities, with types in tm66 and tm67.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getAssignedIdentities"));
    call.addParameter("{http://www.novell.com/role/service}getAssignedIdentitiesRequest", 
          new QName("http://www.novell.com/role/service", "getAssignedIdentitiesRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getAssignedIdentitiesResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getAssignedIdentities" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Nineteenth Call, getRoleAssignmentRequestStatus, with types in tm74 and tm75. The ByDN
    // variant added first and the ByIdentityType variant added next share this prefix and need
    // their full names.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getRoleAssignmentRequestStatus"));
    call.addParameter("{http://www.novell.com/role/service}getRoleAssignmentRequestStatusRequest", 
          new QName("http://www.novell.com/role/service", "getRoleAssignmentRequestStatusRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getRoleAssignmentRequestStatusResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getRoleAssignmentRequestStatus" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Twentieth Call, getRoleAssignmentRequestStatusByIdentityType, with types in tm84 and tm85.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getRoleAssignmentRequestStatusByIdentityType"));
    call.addParameter("{http://www.novell.com/role/service}getRoleAssignmentRequestStatusByIdentityTypeRequest", 
          new QName("http://www.novell.com/role/service", "getRoleAssignmentRequestStatusByIdentityTypeRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getRoleAssignmentRequestStatusByIdentityTypeResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getRoleAssignmentRequestStatusByIdentityType" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Twenty-first Call, getGroup, with types in tm60 and tm61.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getGroup"));
    call.addParameter("{http://www.novell.com/role/service}getGroupRequest", 
          new QName("http://www.novell.com/role/service", "getGroupRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetGroupRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getGroupResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetGroupResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getGroup" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Twenty-second Call, getRoleConflicts, with types in tm56 and tm57.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getRoleConflicts"));
    call.addParameter("{http://www.novell.com/role/service}getRoleConflictsRequest", 
          new QName("http://www.novell.com/role/service", "getRoleConflictsRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getRoleConflictsResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getRoleConflicts" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Twenty-third Call, findSodById, with types in tm80 and tm81.
    call.setOperationName(new QName("http://www.novell.com/role/service", "findSodById"));
    call.addParameter("{http://www.novell.com/role/service}findSodByIdRequest", 
          new QName("http://www.novell.com/role/service", "findSodByIdRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "findSodByIdResponse"),  com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/findSodById" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Twenty-fourth Call, getRolesInfo, with types in tm64 and tm65. "getRolesInfo" finds only
    // this Call, even though two earlier names extend it.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getRolesInfo"));
    call.addParameter("{http://www.novell.com/role/service}getRolesInfoRequest", 
          new QName("http://www.novell.com/role/service", "getRolesInfoRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getRolesInfoResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getRolesInfo" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Twenty-fifth Call, getRoleLevels, with types in tm90 and tm91, the highest keys in _tmprops.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getRoleLevels"));
    call.addParameter("{http://www.novell.com/role/service}getRoleLevelsRequest", 
          new QName("http://www.novell.com/role/service", "getRoleLevelsRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getRoleLevelsResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getRoleLevels" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
    call = createCall();
    call.setPortTypeName(new QName("http://www.novell.com/role/service", "IRemoteRolePort"));
    // Twenty-sixth and last Call, getExceptionsList, with types in tm42 and tm43.
    call.setOperationName(new QName("http://www.novell.com/role/service", "getExceptionsList"));
    call.addParameter("{http://www.novell.com/role/service}getExceptionsListRequest", 
          new QName("http://www.novell.com/role/service", "getExceptionsListRequest"), 
          com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequest.class, 
          javax.xml.rpc.ParameterMode.IN);

    call.setReturnType(new QName("http://www.novell.com/role/service", "getExceptionsListResponse"),  com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponse.class);
    call.setProperty("javax.xml.rpc.soap.operation.style", "document");
    call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
    call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"" +  "http://www.novell.com/role/service/getExceptionsList" + "\"");
    call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
    call.setTargetEndpointAddress("http://localhost:8080/IDMProv/role/service");
    super.setParameterAndReturnSpecRequired(call, false);
    // After this add the IRemoteRolePort list is complete at 26 entries. A new operation needs its
    // own block here, plus a request and response pair in _tmprops whose local names match its
    // element QNames.
    addCall(new QName("http://www.novell.com/role/service", "IRemoteRolePort"), call);
}
 

    //Cached
    transient private HashMap _calls = new HashMap();
    //Variables
    static boolean _proxy = false;
    /**
     * These tables are static and filled once by the static blocks below, which run in textual
     * order after these field initializers, so every map exists before anything is put into it.
     * This one maps an interface Class to a stub class name given as a string.
     */
    final static HashMap _intfMapping = new HashMap();
	/**
	 * Maps the same interface Class to its endpoint string; getPort(Class) reads this table
	 * separately from the one above.
	 */
	final static HashMap _intfBinding = new HashMap();
    /**
     * Maps a port QName to its endpoint string; the getPort overloads taking a port QName read it.
     */
    final static HashMap _portBinding = new HashMap();
    /**
     * Maps a port QName to the stub class name; its key set is what getPorts iterates.
     */
    final static HashMap _portMapping = new HashMap ();
    /**
     * The type mapping table that the constructor imports. It is complete before any constructor
     * runs, because static initialization finishes first.
     */
    final static java.util.Properties _tmprops = new java.util.Properties();
    static{

        // Both endpoint entries use the same string as every Call's target address. The interface
        // key is the IRemoteRole Class object, and the port key is a QName compared by value.
        _intfBinding.put(com.novell.nds.dirxml.soap.rolestubs.IRemoteRole.class, "http://localhost:8080/IDMProv/role/service");
        _portBinding.put(new QName("http://www.novell.com/role/service", "IRemoteRolePort"),     "http://localhost:8080/IDMProv/role/service");


    }

    static{

        // The interface and the port resolve to the same stub class name, so the port path in
        // getPort and its interface fallback both create the same stub class and differ only in
        // whether a port QName is passed.
        _intfMapping.put(com.novell.nds.dirxml.soap.rolestubs.IRemoteRole.class, "com.novell.nds.dirxml.soap.rolestubs.IRemoteRoleBinding_Stub");

        // Uses the same QName as the port binding entry, so the two port tables always agree on
        // their single key.
        _portMapping.put(new QName("http://www.novell.com/role/service", "IRemoteRolePort"),     "com.novell.nds.dirxml.soap.rolestubs.IRemoteRoleBinding_Stub");


    }


    /**
     * Fills _tmprops with 92 entries, keys tm0 through tm91 with none missing. Properties is a
     * hash table, so the order of the puts does not matter, but a repeated key would silently
     * overwrite the earlier entry.
     */
    static
    {
        // Each value is one space-separated line: a Java class, its marshaler class named twice,
        // the service namespace, an XML local name and the word none. The 52 entries with
        // lowercase local names, like this one, are the request and response elements used in
        // createCalls; the other 40 map types such as Role and Entitlement.
        _tmprops.put("tm39", "com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationRequest com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationRequestMarshaler  http://www.novell.com/role/service getIdentitiesInViolationRequest none");
        _tmprops.put("tm38", "com.novell.nds.dirxml.soap.rolestubs.Role com.novell.nds.dirxml.soap.rolestubs.RoleMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleMarshaler  http://www.novell.com/role/service Role none");
        _tmprops.put("tm37", "com.novell.nds.dirxml.soap.rolestubs.EntitlementArray com.novell.nds.dirxml.soap.rolestubs.EntitlementArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.EntitlementArrayMarshaler  http://www.novell.com/role/service EntitlementArray none");
        _tmprops.put("tm36", "com.novell.nds.dirxml.soap.rolestubs.Entitlement com.novell.nds.dirxml.soap.rolestubs.EntitlementMarshaler  com.novell.nds.dirxml.soap.rolestubs.EntitlementMarshaler  http://www.novell.com/role/service Entitlement none");
        _tmprops.put("tm35", "com.novell.nds.dirxml.soap.rolestubs.LongArray com.novell.nds.dirxml.soap.rolestubs.LongArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.LongArrayMarshaler  http://www.novell.com/role/service LongArray none");
        _tmprops.put("tm34", "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusArray com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusArrayMarshaler  http://www.novell.com/role/service RoleAssignmentRequestStatusArray none");
        _tmprops.put("tm33", "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatus com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusMarshaler  http://www.novell.com/role/service RoleAssignmentRequestStatus none");
        _tmprops.put("tm32", "com.novell.nds.dirxml.soap.rolestubs.User com.novell.nds.dirxml.soap.rolestubs.UserMarshaler  com.novell.nds.dirxml.soap.rolestubs.UserMarshaler  http://www.novell.com/role/service User none");
        _tmprops.put("tm31", "com.novell.nds.dirxml.soap.rolestubs.Group com.novell.nds.dirxml.soap.rolestubs.GroupMarshaler  com.novell.nds.dirxml.soap.rolestubs.GroupMarshaler  http://www.novell.com/role/service Group none");
        _tmprops.put("tm30", "com.novell.nds.dirxml.soap.rolestubs.CategoryArray com.novell.nds.dirxml.soap.rolestubs.CategoryArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryArrayMarshaler  http://www.novell.com/role/service CategoryArray none");
        // Key order here is not numeric; tm91 and tm90 hold the response and request of
        // getRoleLevels, the second-to-last Call built.
        _tmprops.put("tm91", "com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponseMarshaler  http://www.novell.com/role/service getRoleLevelsResponse none");
        _tmprops.put("tm90", "com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequestMarshaler  http://www.novell.com/role/service getRoleLevelsRequest none");
        _tmprops.put("tm29", "com.novell.nds.dirxml.soap.rolestubs.Category com.novell.nds.dirxml.soap.rolestubs.CategoryMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryMarshaler  http://www.novell.com/role/service Category none");
        _tmprops.put("tm28", "com.novell.nds.dirxml.soap.rolestubs.Container com.novell.nds.dirxml.soap.rolestubs.ContainerMarshaler  com.novell.nds.dirxml.soap.rolestubs.ContainerMarshaler  http://www.novell.com/role/service Container none");
        _tmprops.put("tm27", "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentArray com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentArrayMarshaler  http://www.novell.com/role/service RoleAssignmentArray none");
        _tmprops.put("tm26", "com.novell.nds.dirxml.soap.rolestubs.RoleAssignment com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentMarshaler  http://www.novell.com/role/service RoleAssignment none");
        _tmprops.put("tm25", "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequest com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestMarshaler  http://www.novell.com/role/service RoleAssignmentRequest none");
        _tmprops.put("tm24", "com.novell.nds.dirxml.soap.rolestubs.SodJustificationArray com.novell.nds.dirxml.soap.rolestubs.SodJustificationArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodJustificationArrayMarshaler  http://www.novell.com/role/service SodJustificationArray none");
        // tm89 and tm88 carry the element names that the first block of createCalls passes to
        // setReturnType and addParameter.
        _tmprops.put("tm89", "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByDNResponse none");
        _tmprops.put("tm88", "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByDNRequest none");
        _tmprops.put("tm23", "com.novell.nds.dirxml.soap.rolestubs.SodJustification com.novell.nds.dirxml.soap.rolestubs.SodJustificationMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodJustificationMarshaler  http://www.novell.com/role/service SodJustification none");
        _tmprops.put("tm22", "com.novell.nds.dirxml.soap.rolestubs.RoleInfoArray com.novell.nds.dirxml.soap.rolestubs.RoleInfoArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleInfoArrayMarshaler  http://www.novell.com/role/service RoleInfoArray none");
        _tmprops.put("tm87", "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleResponse com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleResponseMarshaler  http://www.novell.com/role/service findSodByExampleResponse none");
        _tmprops.put("tm86", "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequest com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequestMarshaler  http://www.novell.com/role/service findSodByExampleRequest none");
        _tmprops.put("tm21", "com.novell.nds.dirxml.soap.rolestubs.RoleInfo com.novell.nds.dirxml.soap.rolestubs.RoleInfoMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleInfoMarshaler  http://www.novell.com/role/service RoleInfo none");
        _tmprops.put("tm20", "com.novell.nds.dirxml.soap.rolestubs.CategoryKeyArray com.novell.nds.dirxml.soap.rolestubs.CategoryKeyArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryKeyArrayMarshaler  http://www.novell.com/role/service CategoryKeyArray none");
        _tmprops.put("tm85", "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByIdentityTypeResponse none");
        _tmprops.put("tm84", "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByIdentityTypeRequest none");
        _tmprops.put("tm83", "com.novell.nds.dirxml.soap.rolestubs.GetRoleResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleResponseMarshaler  http://www.novell.com/role/service getRoleResponse none");
        _tmprops.put("tm82", "com.novell.nds.dirxml.soap.rolestubs.GetRoleRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleRequestMarshaler  http://www.novell.com/role/service getRoleRequest none");
        _tmprops.put("tm81", "com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponse com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponseMarshaler  http://www.novell.com/role/service findSodByIdResponse none");
        _tmprops.put("tm80", "com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequest com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequestMarshaler  http://www.novell.com/role/service findSodByIdRequest none");
        _tmprops.put("tm19", "com.novell.nds.dirxml.soap.rolestubs.CategoryKey com.novell.nds.dirxml.soap.rolestubs.CategoryKeyMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryKeyMarshaler  http://www.novell.com/role/service CategoryKey none");
        _tmprops.put("tm18", "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeInfo com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeInfoMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeInfoMarshaler  http://www.novell.com/role/service RoleAssignmentTypeInfo none");
        _tmprops.put("tm9", "com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMap com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapMarshaler  com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapMarshaler  http://www.novell.com/role/service IdentityTypeDnMap none");
        _tmprops.put("tm17", "com.novell.nds.dirxml.soap.rolestubs.Configuration com.novell.nds.dirxml.soap.rolestubs.ConfigurationMarshaler  com.novell.nds.dirxml.soap.rolestubs.ConfigurationMarshaler  http://www.novell.com/role/service Configuration none");
        _tmprops.put("tm8", "com.novell.nds.dirxml.soap.rolestubs.DNStringArray com.novell.nds.dirxml.soap.rolestubs.DNStringArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.DNStringArrayMarshaler  http://www.novell.com/role/service DNStringArray none");
        _tmprops.put("tm16", "com.novell.nds.dirxml.soap.rolestubs.RoleLevelArray com.novell.nds.dirxml.soap.rolestubs.RoleLevelArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleLevelArrayMarshaler  http://www.novell.com/role/service RoleLevelArray none");
        _tmprops.put("tm7", "com.novell.nds.dirxml.soap.rolestubs.DNString com.novell.nds.dirxml.soap.rolestubs.DNStringMarshaler  com.novell.nds.dirxml.soap.rolestubs.DNStringMarshaler  http://www.novell.com/role/service DNString none");
        _tmprops.put("tm15", "com.novell.nds.dirxml.soap.rolestubs.RoleLevel com.novell.nds.dirxml.soap.rolestubs.RoleLevelMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleLevelMarshaler  http://www.novell.com/role/service RoleLevel none");
        _tmprops.put("tm6", "com.novell.nds.dirxml.soap.rolestubs.SodApprovalType com.novell.nds.dirxml.soap.rolestubs.SodApprovalTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodApprovalTypeMarshaler  http://www.novell.com/role/service SodApprovalType none");
        _tmprops.put("tm14", "com.novell.nds.dirxml.soap.rolestubs.SodArray com.novell.nds.dirxml.soap.rolestubs.SodArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodArrayMarshaler  http://www.novell.com/role/service SodArray none");
        _tmprops.put("tm79", "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponse com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponseMarshaler  http://www.novell.com/role/service getRolesInfoByLevelResponse none");
        _tmprops.put("tm5", "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentType com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeMarshaler  http://www.novell.com/role/service RoleAssignmentType none");
        _tmprops.put("tm13", "com.novell.nds.dirxml.soap.rolestubs.Sod com.novell.nds.dirxml.soap.rolestubs.SodMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodMarshaler  http://www.novell.com/role/service Sod none");
        _tmprops.put("tm78", "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequest com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequestMarshaler  http://www.novell.com/role/service getRolesInfoByLevelRequest none");
        _tmprops.put("tm4", "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionType com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionTypeMarshaler  http://www.novell.com/role/service RoleAssignmentActionType none");
        _tmprops.put("tm77", "com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponse com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponseMarshaler  http://www.novell.com/role/service getTargetSourceConflictsResponse none");
        _tmprops.put("tm12", "com.novell.nds.dirxml.soap.rolestubs.ApproverArray com.novell.nds.dirxml.soap.rolestubs.ApproverArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.ApproverArrayMarshaler  http://www.novell.com/role/service ApproverArray none");
        _tmprops.put("tm3", "com.novell.nds.dirxml.soap.rolestubs.RequestStatus com.novell.nds.dirxml.soap.rolestubs.RequestStatusMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestStatusMarshaler  http://www.novell.com/role/service RequestStatus none");
        _tmprops.put("tm11", "com.novell.nds.dirxml.soap.rolestubs.Approver com.novell.nds.dirxml.soap.rolestubs.ApproverMarshaler  com.novell.nds.dirxml.soap.rolestubs.ApproverMarshaler  http://www.novell.com/role/service Approver none");
        _tmprops.put("tm76", "com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequest com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequestMarshaler  http://www.novell.com/role/service getTargetSourceConflictsRequest none");
        _tmprops.put("tm2", "com.novell.nds.dirxml.soap.rolestubs.RequestCategoryType com.novell.nds.dirxml.soap.rolestubs.RequestCategoryTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestCategoryTypeMarshaler  http://www.novell.com/role/service RequestCategoryType none");
        _tmprops.put("tm1", "com.novell.nds.dirxml.soap.rolestubs.IdentityType com.novell.nds.dirxml.soap.rolestubs.IdentityTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.IdentityTypeMarshaler  http://www.novell.com/role/service IdentityType none");
        _tmprops.put("tm10", "com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapArray com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapArrayMarshaler  http://www.novell.com/role/service IdentityTypeDnMapArray none");
        _tmprops.put("tm75", "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusResponse none");
        // tm0 is the VersionVO data type, while the getVersion request and response are tm70 and
        // tm71.
        _tmprops.put("tm0", "com.novell.nds.dirxml.soap.rolestubs.VersionVO com.novell.nds.dirxml.soap.rolestubs.VersionVOMarshaler  com.novell.nds.dirxml.soap.rolestubs.VersionVOMarshaler  http://www.novell.com/role/service VersionVO none");
        _tmprops.put("tm74", "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusRequest none");
        _tmprops.put("tm73", "com.novell.nds.dirxml.soap.rolestubs.GetUserResponse com.novell.nds.dirxml.soap.rolestubs.GetUserResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetUserResponseMarshaler  http://www.novell.com/role/service getUserResponse none");
        _tmprops.put("tm72", "com.novell.nds.dirxml.soap.rolestubs.GetUserRequest com.novell.nds.dirxml.soap.rolestubs.GetUserRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetUserRequestMarshaler  http://www.novell.com/role/service getUserRequest none");
        _tmprops.put("tm71", "com.novell.nds.dirxml.soap.rolestubs.GetVersionResponse com.novell.nds.dirxml.soap.rolestubs.GetVersionResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetVersionResponseMarshaler  http://www.novell.com/role/service getVersionResponse none");
        _tmprops.put("tm70", "com.novell.nds.dirxml.soap.rolestubs.GetVersionRequest com.novell.nds.dirxml.soap.rolestubs.GetVersionRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetVersionRequestMarshaler  http://www.novell.com/role/service getVersionRequest none");
        _tmprops.put("tm69", "com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponse com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponseMarshaler  http://www.novell.com/role/service isUserInRoleResponse none");
        _tmprops.put("tm68", "com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequest com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequestMarshaler  http://www.novell.com/role/service isUserInRoleRequest none");
        _tmprops.put("tm67", "com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponse com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponseMarshaler  http://www.novell.com/role/service getAssignedIdentitiesResponse none");
        _tmprops.put("tm66", "com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequest com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequestMarshaler  http://www.novell.com/role/service getAssignedIdentitiesRequest none");
        _tmprops.put("tm65", "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponse com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponseMarshaler  http://www.novell.com/role/service getRolesInfoResponse none");
        _tmprops.put("tm64", "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequest com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequestMarshaler  http://www.novell.com/role/service getRolesInfoRequest none");
        _tmprops.put("tm63", "com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponse com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponseMarshaler  http://www.novell.com/role/service getIdentityRoleConflictsResponse none");
        _tmprops.put("tm62", "com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequest com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequestMarshaler  http://www.novell.com/role/service getIdentityRoleConflictsRequest none");
        _tmprops.put("tm61", "com.novell.nds.dirxml.soap.rolestubs.GetGroupResponse com.novell.nds.dirxml.soap.rolestubs.GetGroupResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetGroupResponseMarshaler  http://www.novell.com/role/service getGroupResponse none");
        _tmprops.put("tm60", "com.novell.nds.dirxml.soap.rolestubs.GetGroupRequest com.novell.nds.dirxml.soap.rolestubs.GetGroupRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetGroupRequestMarshaler  http://www.novell.com/role/service getGroupRequest none");
        _tmprops.put("tm59", "com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponseMarshaler  http://www.novell.com/role/service getRoleCategoriesResponse none");
        _tmprops.put("tm58", "com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequestMarshaler  http://www.novell.com/role/service getRoleCategoriesRequest none");
        _tmprops.put("tm57", "com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsResponseMarshaler  http://www.novell.com/role/service getRoleConflictsResponse none");
        _tmprops.put("tm56", "com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequestMarshaler  http://www.novell.com/role/service getRoleConflictsRequest none");
        _tmprops.put("tm55", "com.novell.nds.dirxml.soap.rolestubs.GetContainerResponse com.novell.nds.dirxml.soap.rolestubs.GetContainerResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetContainerResponseMarshaler  http://www.novell.com/role/service getContainerResponse none");
        _tmprops.put("tm54", "com.novell.nds.dirxml.soap.rolestubs.GetContainerRequest com.novell.nds.dirxml.soap.rolestubs.GetContainerRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetContainerRequestMarshaler  http://www.novell.com/role/service getContainerRequest none");
        _tmprops.put("tm53", "com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponse com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponseMarshaler  http://www.novell.com/role/service requestRolesAssignmentResponse none");
        _tmprops.put("tm52", "com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequest com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequestMarshaler  http://www.novell.com/role/service requestRolesAssignmentRequest none");
        _tmprops.put("tm51", "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponse com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponseMarshaler  http://www.novell.com/role/service getRolesInfoByCategoryResponse none");
        _tmprops.put("tm50", "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequest com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequestMarshaler  http://www.novell.com/role/service getRolesInfoByCategoryRequest none");
        _tmprops.put("tm49", "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentTypeInfoResponse none");
        _tmprops.put("tm48", "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentTypeInfoRequest none");
        _tmprops.put("tm47", "com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponse com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponseMarshaler  http://www.novell.com/role/service getConfigurationResponse none");
        _tmprops.put("tm46", "com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequest com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequestMarshaler  http://www.novell.com/role/service getConfigurationRequest none");
        _tmprops.put("tm45", "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorResponse com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorResponseMarshaler  http://www.novell.com/role/service findSodByExampleWithOperatorResponse none");
        _tmprops.put("tm44", "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequest com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequestMarshaler  http://www.novell.com/role/service findSodByExampleWithOperatorRequest none");
        _tmprops.put("tm43", "com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponse com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponseMarshaler  http://www.novell.com/role/service getExceptionsListResponse none");
        _tmprops.put("tm42", "com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequest com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequestMarshaler  http://www.novell.com/role/service getExceptionsListRequest none");
        _tmprops.put("tm41", "com.novell.nds.dirxml.soap.rolestubs.NrfServiceException com.novell.nds.dirxml.soap.rolestubs.NrfServiceExceptionMarshaler  com.novell.nds.dirxml.soap.rolestubs.NrfServiceExceptionMarshaler  http://www.novell.com/role/service NrfServiceException none");
        _tmprops.put("tm40", "com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponse com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponseMarshaler  http://www.novell.com/role/service getIdentitiesInViolationResponse none");
    }

    /**
     * Called by Java serialization when an instance is read back. It rebuilds _calls, which is
     * transient and not restored from the stream; the static tables and proxy mode are not part of
     * an instance's serialized state, and the constructor's type mapping import is not repeated
     * here.
     */
    private void readObject(java.io.ObjectInputStream ois)throws Exception{
	// Same rebuild as during construction: 26 new Calls are created, so Calls obtained before
	// serialization are not the ones in the restored cache.
	initialize();
    }
}
