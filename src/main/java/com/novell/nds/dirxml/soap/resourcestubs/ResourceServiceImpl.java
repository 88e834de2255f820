/*
 * Builds a JAX-RPC client service for one SOAP port. Construction loads the Java-class-to-XML-type
 * table in _tmprops into the inherited type mapping registry, then initialize fills _calls with
 * one preconfigured Call per operation, all filed under the IRemoteResourcePort QName. The getPort
 * overloads turn a port QName or an interface Class into a stub class name and endpoint string,
 * using four static maps filled in a static initializer, and pass these to the inherited
 * four-argument getPort. The getCalls method and the two-argument createCall overloads search the
 * per-port list and hand back the stored Call objects themselves. Static state is shared by every
 * instance, while _calls belongs to one instance and initialize rebuilds it, including after
 * deserialization.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import com.novell.soa.ws.impl.rpc.ServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;

/**
 * Implements ResourceService on top of ServiceImpl. Every QName built in this class, including the
 * service name passed to the superclass, uses one namespace string, written out literally at each
 * use. Renaming that namespace therefore means changing every literal, in createCalls, in the
 * static maps and in _tmprops, or lookups by QName will stop matching.
 */
public class ResourceServiceImpl extends ServiceImpl implements ResourceService {
	//
	// Constructor
	//
	public ResourceServiceImpl() {
		// create the service
		super(new QName("http://www.novell.com/resource/service", "ResourceService"));
		// The registry is filled before initialize runs, so it already holds a mapping for every
		// request and response class by the time createCalls names those classes in addParameter
		// and setReturnType.
		try {
			// _typeMappingRegistry is inherited from ServiceImpl. _tmprops is already complete
			// here, because Java finishes all static initializers of the class before any
			// constructor body runs.
			_typeMappingRegistry.importTypeMappings(_tmprops);
		} catch (Exception ex) {
			// Any exception from the import, checked or unchecked, is rethrown as the unchecked
			// JAXRPCException carrying only the message text, so the constructor fails and callers
			// see that text rather than the original exception object.
			throw new JAXRPCException("failed to populate default type mapping registry: " + ex.getMessage());
		}
		// Reached only when the registry import succeeded. It builds the per-instance Call table,
		// so a new instance is fully usable for getCalls and createCall as soon as the constructor
		// returns.
		initialize();
	}

	//
	// initialize the target etc.
	//
	public void initialize () {
		// ServiceException from createCalls is the only checked failure caught here. It becomes an
		// unchecked JAXRPCException, which makes the constructor or readObject fail. Other runtime
		// exceptions pass through unwrapped.
		try {
			// A fresh map replaces any previous one, so calling initialize again drops all Calls,
			// including any properties callers changed on them, and builds new ones. Callers still
			// holding Calls from the old map keep those objects, but getCalls and createCall no
			// longer reach them.
			_calls = new HashMap();
			// Adds 29 Calls under the single IRemoteResourcePort key, in the fixed order they are
			// built. That is also the order getCalls returns them in and the order the name
			// lookups scan.
			createCalls();
		} catch (ServiceException ex) {
			// The ServiceException message is kept in the new exception text; the exception object
			// itself is not attached.
			throw new JAXRPCException("failed to create the call objects: " + ex.getMessage());
		}
	}

	//
	// Get the port names defined by this service
	//
	public Iterator getPorts() {
		// Iterates the keys of the static _portMapping, which the static initializer fills with
		// one QName, IRemoteResourcePort. The iterator is backed by that shared map, so a remove
		// through it deletes the port mapping for every instance of the class.
		return _portMapping.keySet().iterator();
	}

	//
	// Set the proxy mode
	//
	public void setProxyMode(boolean proxy) {
		// _proxy is static, so this setting is shared by every instance in the class loader, not
		// just this one. The two-argument getPort reads it as its default proxy argument.
		_proxy = proxy;
	}

	//
	// Get the current proxy mode
	//
	public boolean getProxyMode() {
		// Starts as false from its static initializer and changes only through setProxyMode on any
		// instance.
		return _proxy;
	}

	//
	// Extensibility:  return the URL of the WSDL Document that defines this service
	//
	public java.net.URL getWSDLDocumentLocation() {
		// Builds a URL from a fixed string. The try is needed because the URL constructor declares
		// the checked MalformedURLException.
		try {
			return new java.net.URL("file:/D:/workspace/wsdl/IRemoteResource.wsdl");
		} catch (java.net.MalformedURLException mex) {
			// Returns null instead of throwing if the string cannot be parsed, so callers must
			// check for null. With a known protocol such as file the constructor does not throw.
			return null;
		}
	}

	//
	// Returns the type mapped stubs.
	//
	@Override
	public java.rmi.Remote getPort(Class _serviceDefInterface) throws javax.xml.rpc.ServiceException {
		// Resolves an interface to a stub through the static _intfMapping and _intfBinding maps,
		// which are keyed by the Class object. A null argument is rejected first, so the map
		// lookups never receive null.
		if (_serviceDefInterface == null) {
			throw new ServiceException("No Service class specified.");
		}
		// Only Remote itself or its subtypes pass, because isAssignableFrom is true for the class
		// itself and every subtype. For example, java.rmi.Remote.class passes this check but then
		// fails the mapping lookup below.
		if (!java.rmi.Remote.class.isAssignableFrom(_serviceDefInterface)) {
			throw new ServiceException("Class is not a valid Interface.");
		}
		// The lookup uses Class equality, which is identity. Only the interface Class object
		// registered in the static block has an entry; a class with the same name loaded by
		// another class loader gets null.
		String _stubClassName = (String) _intfMapping.get(_serviceDefInterface);
		// Null if the interface has no binding entry. The value is passed on unchecked; only a
		// missing stub class name triggers the exception below.
		String _bindingUrl = (String) _intfBinding.get(_serviceDefInterface);
		// Example: getPort(java.rmi.Remote.class) passes both checks above, finds no stub class
		// name and ends here, with the class name in the message.
		if (_stubClassName == null) {
			throw new ServiceException("Could not create a stub for Class = " + _serviceDefInterface.getName());
		} else {
			// get the specific stub
			return getPort(_stubClassName, _bindingUrl, (QName) null, _typeMappingRegistry);
		}
	}

	//
	// Returns a stub for a port
	//
	public java.rmi.Remote getPort(javax.xml.namespace.QName _portName, Class _serviceDefInterface) throws javax.xml.rpc.ServiceException {
		// Uses the static proxy flag as the third argument. With the flag at its default false, a
		// non-null interface is accepted. After setProxyMode(true) on any instance, the same call
		// with a non-null interface fails in the three-argument overload.
		return getPort(_portName, _serviceDefInterface, getProxyMode());
	}

	//
	// Returns a stub for a port; fails when a proxy is requested for an interface
	//
	public java.rmi.Remote getPort(javax.xml.namespace.QName _portName, Class _serviceDefInterface, boolean proxy) throws javax.xml.rpc.ServiceException {
		// A null port name is rejected in every mode, and in proxy mode any non-null interface is
		// rejected too. Proxy true with a null interface is allowed. Example:
		// (IRemoteResourcePort, null, true) passes, while (IRemoteResourcePort,
		// IRemoteResource.class, true) throws.
		if ((proxy && (_serviceDefInterface != null)) || _portName == null) {
			throw new ServiceException("Could not create a Stub");
		}
		// The port lookup uses QName equality, which compares the namespace and the local part
		// together. A QName with the right local part in another namespace is therefore an unknown
		// port.
		String _stubClassName = (String) _portMapping.get(_portName);
		// The endpoint string bound to the port, or null if the port has no binding entry. It is
		// passed to the inherited getPort unchecked.
		String _bindingUrl = (String) _portBinding.get(_portName);
		// Unknown port: the fallback calls the two-argument overload with a null port name. That
		// call comes straight back to the guard above, so this path always ends in the
		// ServiceException "Could not create a Stub".
		if (_stubClassName == null) {
			// retry without a port name
			return getPort(null, _serviceDefInterface);
		} else {
			// Any exception from the inherited stub lookup, runtime ones included, leads to the
			// same fallback, which ends in the guard's ServiceException. The original exception is
			// not passed on to the caller.
			try {
				// try and get the specific stub
				return getPort(_stubClassName, _bindingUrl, _portName, _typeMappingRegistry);
			} catch (Exception ex) {
				// retry without a port name
				return getPort(null, _serviceDefInterface);
			}
		}
	}

	//
	// Return the current calls mapped to this port
	//
	public Call[] getCalls(javax.xml.namespace.QName _portName) throws ServiceException {
		// The null check comes before the map lookup, so the caller gets a specific message rather
		// than a lookup miss.
		if (_portName == null) {
			throw new ServiceException("PortName not specified");
		}
		// containsKey separates unknown ports, which throw, from known ones. After initialize the
		// only known port is the IRemoteResourcePort QName used by addCall in createCalls.
		if (_calls.containsKey(_portName) == false) {
			throw new ServiceException("Invalid PortName");
		}
		// This is the stored list itself, shared with addCall and the createCall lookups. It is
		// copied into an array below rather than handed out, so callers cannot add to or remove
		// from it.
		ArrayList _callslist = (ArrayList) _calls.get(_portName);
		if (_callslist == null ) {
			return null;
		}
		// The array is sized exactly, so toArray fills it and returns that same array. With the 29
		// Calls from createCalls its length is 29. The array is new on each call, but its elements
		// are the stored Call objects, so changing one changes what later lookups return.
		Call[] _call = new Call[_callslist.size()];
		return (Call[]) _callslist.toArray(_call);
	}

	//
	// Add a call to the list that this service maintains
	//
	private void addCall(QName _qname, Call _call) {
		// Creates the per-port list on first use. In createCalls the first Call for
		// IRemoteResourcePort creates and stores the list, and the other 28 append to it.
		ArrayList _callslist = (ArrayList) _calls.get(_qname);
		if (_callslist == null) {
			_callslist = new ArrayList();
			_calls.put(_qname, _callslist);
		}
		// Appends without checking for duplicates. If the same operation were added twice, both
		// entries would stay, and the name-based createCall overloads would return the earlier
		// one.
		_callslist.add(_call);
	}

	//
	// create a call for a known port
	//
	@Override
	public Call createCall(javax.xml.namespace.QName PortName) throws javax.xml.rpc.ServiceException {
		// Overrides the inherited one-argument createCall so that it only accepts ports that have
		// Calls in _calls. The no-argument createCall used by createCalls is a different overload
		// and skips these checks.
		if (PortName == null) {
			throw new ServiceException("Port Name not specified");
		}
		// Uses the same existence test as getCalls, so both methods reject exactly the same port
		// names.
		if (_calls.containsKey(PortName) == false) {
			throw new ServiceException("Invalid PortName");
		}
		// The superclass creates the Call. It is not added to _calls, so getCalls and the
		// name-based lookups do not see it.
		return super.createCall(PortName);
	}

	//
	// create calls given a port and operation name
	//
	public Call createCall(javax.xml.namespace.QName PortName, java.lang.String OperationName) throws javax.xml.rpc.ServiceException {
		// Both arguments are required. The operation name is compared with the local part only, so
		// the namespace of each stored operation QName is ignored.
		if (PortName == null || OperationName == null) {
			throw new ServiceException("Port Name and Operation name must be specified");
		}
		// Unlike getCalls, an unknown port is detected by a null list rather than by containsKey.
		// For the lists addCall stores, the two tests give the same answer.
		ArrayList callslist = (ArrayList) _calls.get(PortName);
		if (callslist == null) {
			throw new ServiceException("Invalid PortName");
		}
		// Linear scan in insertion order; the first match wins. No new Call is created: the
		// stored, preconfigured Call is returned, so any setting a caller changes on it stays for
		// later callers of getCalls and both name lookups.
		for (int i = 0; i < callslist.size(); i++) {
			Call call = (Call) callslist.get(i);
			// Example: "getResource" matches only the second Call built in createCalls. equals
			// needs the whole local part to match, so getResourcessInfo and
			// getResourceLocalizedStrings are not matched, and the comparison is case-sensitive.
			if (call.getOperationName().getLocalPart().equals(OperationName)) {
				return call;
			}
		}
		// Reached when no stored Call has that local part, for example when a name differs only in
		// letter case or carries a namespace prefix inside the string.
		throw new ServiceException("No operation with name " + OperationName + " was found in the specified Port");
	}

	//
	// create calls given a port and operation name
	//
	public Call createCall(javax.xml.namespace.QName PortName, javax.xml.namespace.QName OperationName) throws javax.xml.rpc.ServiceException {
		// Works like the String overload, but compares the full operation QName, so the namespace
		// must match as well as the local part.
		if (PortName == null || OperationName == null) {
			throw new ServiceException("Port Name and Operation name must be specified");
		}
		ArrayList callslist = (ArrayList) _calls.get(PortName);
		if (callslist == null) {
			throw new ServiceException("Invalid PortName");
		}
		for (int i = 0; i < callslist.size(); i++) {
			Call call = (Call) callslist.get(i);
			// QName.equals compares the namespace URI and the local part and ignores the prefix. A
			// QName built with any prefix still matches the stored operation QNames, which have
			// none.
			if (call.getOperationName().equals(OperationName)) {
				return call;
			}
		}
		throw new ServiceException("No operation with name" + OperationName + " was found in the specified Port");
	}

	// 
	// convenience mehods for getting ports/calls 
	//

	//
	// Get a type mapped stub with the IRemoteResource interface
	//
	@Override
	public IRemoteResource getIRemoteResourcePort() throws javax.xml.rpc.ServiceException {
		// Tries the port route first and falls back to the interface route. Both routes resolve,
		// through the static maps, to the same stub class name and endpoint string.
		try {
			// Passes proxy false explicitly, so the shared proxy flag is not consulted, and a null
			// interface, so the proxy test cannot fail. Only an unknown port or a failing
			// inherited stub lookup reaches the catch, and both of those end in the guard's
			// ServiceException.
			return (IRemoteResource) getPort(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), null, false);
		} catch (Exception ex) {
			// The fallback goes through _intfMapping and _intfBinding. If it also fails, its
			// ServiceException propagates to the caller. If the stub class named there does not
			// implement IRemoteResource, the cast throws ClassCastException.
			return (IRemoteResource) getPort(IRemoteResource.class);
		}
	}

	/**
	 * Every block follows the same pattern: a new Call from the inherited no-argument createCall,
	 * the port type, the operation QName, one IN parameter, the return type, four SOAP properties,
	 * the endpoint, then addCall. Each request and response class named here has a mapping in
	 * _tmprops. The operation name, parameter name and SOAPAction value all come from the same
	 * operation string, so a new operation needs all of these plus a new _tmprops pair.
	 */
	private void createCalls() throws javax.xml.rpc.ServiceException {
		// One local variable is reused by every block. Each block reassigns it before use, so
		// properties never carry over from one Call to the next.
		Call call = null;
		// getAssignmentsForResource is the first Call in the list, index 0 in getCalls. Its
		// request and response classes are registered as tm82 and tm83.
		call = createCall();
		// The port type QName equals the key passed to addCall at the end of the block. Keeping
		// the two the same is what makes getCalls and createCall find this Call.
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getAssignmentsForResource"));
		// The parameter name uses the {namespace}local form, the same text QName.toString gives
		// for the QName passed next. The mode is IN, so the request object is only sent and
		// nothing is written back into it.
		call.addParameter("{http://www.novell.com/resource/service}getAssignmentsForResourceRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getAssignmentsForResourceRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceRequest.class, javax.xml.rpc.ParameterMode.IN);
		// The response QName and class here appear together in the tm83 entry of _tmprops, so the
		// registry maps this pair.
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getAssignmentsForResourceResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		// The encoding-style property is set to null rather than to an encoding URI, together with
		// document style on the line above; every block does the same.
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		// The SOAPAction value includes literal double quotes around the URI. The URI is the
		// namespace, a slash and the operation name, here getAssignmentsForResource.
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getAssignmentsForResource\"");
		// Boolean.TRUE is the JAX-RPC switch that tells the Call to use the SOAPAction value set
		// on the line above.
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		// Files the Call under a new QName equal to the earlier ones. HashMap matches keys by
		// equals, so all 29 blocks land in one list.
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getResource is index 1, with tm38 and tm39. Its name is a prefix of getResourcessInfo
		// and getResourceLocalizedStrings, but the exact-match lookups keep these operations
		// apart.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResource"));
		call.addParameter("{http://www.novell.com/resource/service}getResourceRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getResource\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// createResource is index 2, with tm64 and tm65. It is distinct from createResourceAid at
		// index 15.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "createResource"));
		call.addParameter("{http://www.novell.com/resource/service}createResourceRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "createResourceRequest"), com.novell.nds.dirxml.soap.resourcestubs.CreateResourceRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "createResourceResponse"), com.novell.nds.dirxml.soap.resourcestubs.CreateResourceResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/createResource\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getResourceRequestStatusByCorrelationId is index 3, with tm76 and tm77.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceRequestStatusByCorrelationId"));
		call.addParameter("{http://www.novell.com/resource/service}getResourceRequestStatusByCorrelationIdRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceRequestStatusByCorrelationIdRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceRequestStatusByCorrelationIdResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getResourceRequestStatusByCorrelationId\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getEntitlementCodeMap is index 4, with tm68 and tm69.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getEntitlementCodeMap"));
		call.addParameter("{http://www.novell.com/resource/service}getEntitlementCodeMapRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getEntitlementCodeMapRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getEntitlementCodeMapResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getEntitlementCodeMap\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// modifyResourceAid is index 5, with tm80 and tm81. createCall with "modifyResource" does
		// not return it, because the whole local part must match.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "modifyResourceAid"));
		call.addParameter("{http://www.novell.com/resource/service}modifyResourceAidRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "modifyResourceAidRequest"), com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "modifyResourceAidResponse"), com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/modifyResourceAid\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getResourcessInfoByCategory is index 6, with tm33 and tm34. The double s is part of the
		// operation name, and lookups must use it exactly.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourcessInfoByCategory"));
		call.addParameter("{http://www.novell.com/resource/service}getResourcessInfoByCategoryRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourcessInfoByCategoryRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourcessInfoByCategoryResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getResourcessInfoByCategory\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// removeResourceAid is index 7, with tm78 and tm79.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "removeResourceAid"));
		call.addParameter("{http://www.novell.com/resource/service}removeResourceAidRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "removeResourceAidRequest"), com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "removeResourceAidResponse"), com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/removeResourceAid\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getResourceAssignmentsForUser is index 8, with tm56 and tm57.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceAssignmentsForUser"));
		call.addParameter("{http://www.novell.com/resource/service}getResourceAssignmentsForUserRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceAssignmentsForUserRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceAssignmentsForUserResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getResourceAssignmentsForUser\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// refreshCodeMap is index 9, with tm60 and tm61.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "refreshCodeMap"));
		call.addParameter("{http://www.novell.com/resource/service}refreshCodeMapRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "refreshCodeMapRequest"), com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "refreshCodeMapResponse"), com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/refreshCodeMap\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getResourcessInfo is index 10, with tm48 and tm49. Its name is a prefix of the
		// getResourcessInfoByCategory operation at index 6, but the two never match each other.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourcessInfo"));
		call.addParameter("{http://www.novell.com/resource/service}getResourcessInfoRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourcessInfoRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourcessInfoResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getResourcessInfo\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getResourceAssignmentsForCurrentUser is index 11, with tm58 and tm59.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceAssignmentsForCurrentUser"));
		call.addParameter("{http://www.novell.com/resource/service}getResourceAssignmentsForCurrentUserRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceAssignmentsForCurrentUserRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceAssignmentsForCurrentUserResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getResourceAssignmentsForCurrentUser\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// removeResource is index 12, with tm62 and tm63. createCall("removeResource") returns
		// this Call, not removeResourceAid, even though that one was added earlier.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "removeResource"));
		call.addParameter("{http://www.novell.com/resource/service}removeResourceRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "removeResourceRequest"), com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "removeResourceResponse"), com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/removeResource\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getResourceRequestStatusForCurrentUser is index 13, with tm36 and tm37.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceRequestStatusForCurrentUser"));
		call.addParameter("{http://www.novell.com/resource/service}getResourceRequestStatusForCurrentUserRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceRequestStatusForCurrentUserRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceRequestStatusForCurrentUserResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getResourceRequestStatusForCurrentUser\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// setResourceLocalizedStringsAid is index 14, with tm42 and tm43.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setResourceLocalizedStringsAid"));
		call.addParameter("{http://www.novell.com/resource/service}setResourceLocalizedStringsAidRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setResourceLocalizedStringsAidRequest"), com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setResourceLocalizedStringsAidResponse"), com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/setResourceLocalizedStringsAid\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// createResourceAid is index 15, with tm50 and tm51.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "createResourceAid"));
		call.addParameter("{http://www.novell.com/resource/service}createResourceAidRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "createResourceAidRequest"), com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "createResourceAidResponse"), com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/createResourceAid\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// setAllResourceLocalizedStrings is index 16, with tm46 and tm47. It is distinct from the
		// WithCorrelationId variant built last.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setAllResourceLocalizedStrings"));
		call.addParameter("{http://www.novell.com/resource/service}setAllResourceLocalizedStringsRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setAllResourceLocalizedStringsRequest"), com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setAllResourceLocalizedStringsResponse"), com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/setAllResourceLocalizedStrings\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// setResourceLocalizedStrings is index 17, with tm40 and tm41. It comes after its Aid
		// variant in the list, but the exact match in createCall still returns this one for its
		// own name.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setResourceLocalizedStrings"));
		call.addParameter("{http://www.novell.com/resource/service}setResourceLocalizedStringsRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setResourceLocalizedStringsRequest"), com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setResourceLocalizedStringsResponse"), com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/setResourceLocalizedStrings\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getRefreshStatus is index 18, with tm70 and tm71.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getRefreshStatus"));
		call.addParameter("{http://www.novell.com/resource/service}getRefreshStatusRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getRefreshStatusRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getRefreshStatusResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getRefreshStatus\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// requestResourceRevoke is index 19, with tm86 and tm87.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "requestResourceRevoke"));
		call.addParameter("{http://www.novell.com/resource/service}requestResourceRevokeRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "requestResourceRevokeRequest"), com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "requestResourceRevokeResponse"), com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/requestResourceRevoke\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// checkCodeMapValueStatus is index 20, with tm72 and tm73.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "checkCodeMapValueStatus"));
		call.addParameter("{http://www.novell.com/resource/service}checkCodeMapValueStatusRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "checkCodeMapValueStatusRequest"), com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "checkCodeMapValueStatusResponse"), com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/checkCodeMapValueStatus\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getResourceRequestStatusByIdentity is index 21, with tm74 and tm75.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceRequestStatusByIdentity"));
		call.addParameter("{http://www.novell.com/resource/service}getResourceRequestStatusByIdentityRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceRequestStatusByIdentityRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceRequestStatusByIdentityResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getResourceRequestStatusByIdentity\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// flushDriverCache is index 22, with tm44 and tm45.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "flushDriverCache"));
		call.addParameter("{http://www.novell.com/resource/service}flushDriverCacheRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "flushDriverCacheRequest"), com.novell.nds.dirxml.soap.resourcestubs.FlushDriverCacheRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "flushDriverCacheResponse"), com.novell.nds.dirxml.soap.resourcestubs.FlushDriverCacheResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/flushDriverCache\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// modifyResource is index 23, with tm52 and tm53.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "modifyResource"));
		call.addParameter("{http://www.novell.com/resource/service}modifyResourceRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "modifyResourceRequest"), com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "modifyResourceResponse"), com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/modifyResource\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// findResourceByExampleWithOperator is index 24, with tm66 and tm67.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "findResourceByExampleWithOperator"));
		call.addParameter("{http://www.novell.com/resource/service}findResourceByExampleWithOperatorRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "findResourceByExampleWithOperatorRequest"), com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "findResourceByExampleWithOperatorResponse"), com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/findResourceByExampleWithOperator\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getCodeMapValues is index 25, with tm84 and tm85.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getCodeMapValues"));
		call.addParameter("{http://www.novell.com/resource/service}getCodeMapValuesRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getCodeMapValuesRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getCodeMapValuesResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getCodeMapValues\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// getResourceLocalizedStrings is index 26, with tm90 and tm91.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceLocalizedStrings"));
		call.addParameter("{http://www.novell.com/resource/service}getResourceLocalizedStringsRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceLocalizedStringsRequest"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "getResourceLocalizedStringsResponse"), com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/getResourceLocalizedStrings\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// requestResourceGrant is index 27, with tm54 and tm55.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "requestResourceGrant"));
		call.addParameter("{http://www.novell.com/resource/service}requestResourceGrantRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "requestResourceGrantRequest"), com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "requestResourceGrantResponse"), com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/requestResourceGrant\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
		// setAllResourceLocalizedStringsWithCorrelationId is index 28 and the last Call, with tm88
		// and tm89.
		call = createCall();
		call.setPortTypeName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"));
		call.setOperationName(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setAllResourceLocalizedStringsWithCorrelationId"));
		call.addParameter("{http://www.novell.com/resource/service}setAllResourceLocalizedStringsWithCorrelationIdRequest", new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setAllResourceLocalizedStringsWithCorrelationIdRequest"), com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsWithCorrelationIdRequest.class, javax.xml.rpc.ParameterMode.IN);
		call.setReturnType(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "setAllResourceLocalizedStringsWithCorrelationIdResponse"), com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsWithCorrelationIdResponse.class);
		// props
		call.setProperty("javax.xml.rpc.soap.operation.style", "document");
		call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", null);
		call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", "\"http://www.novell.com/resource/service/setAllResourceLocalizedStringsWithCorrelationId\"");
		call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
		// set the target endpoint address
		call.setTargetEndpointAddress("http://localhost:8080/IDMProv/resource/service");
		// parameter and return specs are not required
		super.setParameterAndReturnSpecRequired(call, false);
		// After this last registration the IRemoteResourcePort list holds 29 Calls, running from
		// getAssignmentsForResource at index 0 to this one at index 28.
		addCall(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), call);
	}

	//
	// static initializers
	//
	static boolean _proxy = false;
	// port to stub class mapping
	final static HashMap _intfMapping = new HashMap();
	/**
	 * _intfBinding, together with _intfMapping declared just above, maps the interface Class to an
	 * endpoint string and a stub class name; getPort(Class) reads both. The references are final,
	 * but the map contents can change and are shared by all instances.
	 */
	final static HashMap _intfBinding = new HashMap();
	/**
	 * _portBinding maps the port QName to the same endpoint string that createCalls sets on every
	 * Call. The string is written out separately in both maps and in each block, so changing the
	 * endpoint means editing all of them.
	 */
	final static HashMap _portBinding = new HashMap();
	/**
	 * _portMapping backs getPorts and the port-based getPort. Its only key is the
	 * IRemoteResourcePort QName.
	 */
	final static HashMap _portMapping = new HashMap();

	static {
		// Runs once, during class initialization, after the static fields above have been
		// assigned, so the four maps exist when it fills them.
		Class cls;
		// service definition interface to stub class mapping
		cls = com.novell.nds.dirxml.soap.resourcestubs.IRemoteResource.class;
		// The interface and its port map to the same endpoint string, so both getPort routes reach
		// the same address.
		_intfBinding.put(cls, "http://localhost:8080/IDMProv/resource/service");
		_portBinding.put(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), "http://localhost:8080/IDMProv/resource/service");
		// The stub class is named as a string, so renaming that class is not caught at compile
		// time. It must stay equal to the name in _portMapping for both routes to produce the same
		// stub.
		_intfMapping.put(cls, "com.novell.nds.dirxml.soap.resourcestubs.IRemoteResourceBinding_Stub");
		// The key is a new QName equal to the ones createCalls and getIRemoteResourcePort build,
		// which is what lets those lookups find it.
		_portMapping.put(new javax.xml.namespace.QName("http://www.novell.com/resource/service", "IRemoteResourcePort"), "com.novell.nds.dirxml.soap.resourcestubs.IRemoteResourceBinding_Stub");
	}
	/**
	 * Declared after the first static block but before the block that fills it. Java runs static
	 * initializers in textual order, so the object exists when the next block writes to it and is
	 * complete before any constructor imports it.
	 */
	final static Properties _tmprops= new Properties();
	static {
		// populate the registry with the java type to qname mappings
		// used by this service ..
		String xmltype = "http://www.novell.com/resource/service";
		// Each value is one space-separated string: a Java class name, a marshaler class name
		// given twice, the namespace from xmltype, the XML local name, and the word none. Tokens
		// are separated by one or two spaces. Keys only need to be distinct. Insertion order has
		// no effect because Properties is a hash table, and putting a key twice keeps only the
		// later value.
		_tmprops.put("tm41", "com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsResponse com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsResponseMarshaler  " + xmltype + " setResourceLocalizedStringsResponse none"); 
		// getCodeMapValues response; the matching request is tm84.
		_tmprops.put("tm85", "com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesResponse com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesResponseMarshaler  " + xmltype + " getCodeMapValuesResponse none"); 
		_tmprops.put("tm42", "com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidRequest com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidRequestMarshaler  " + xmltype + " setResourceLocalizedStringsAidRequest none"); 
		_tmprops.put("tm86", "com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeRequest com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeRequestMarshaler  " + xmltype + " requestResourceRevokeRequest none"); 
		_tmprops.put("tm83", "com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceResponse com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceResponseMarshaler  " + xmltype + " getAssignmentsForResourceResponse none"); 
		_tmprops.put("tm84", "com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesRequest com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesRequestMarshaler  " + xmltype + " getCodeMapValuesRequest none"); 
		_tmprops.put("tm40", "com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsRequest com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsRequestMarshaler  " + xmltype + " setResourceLocalizedStringsRequest none"); 
		_tmprops.put("tm81", "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidResponse com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidResponseMarshaler  " + xmltype + " modifyResourceAidResponse none"); 
		// Request type of the getAssignmentsForResource Call at index 0; its local name matches
		// the parameter QName set in that block.
		_tmprops.put("tm82", "com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceRequest com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceRequestMarshaler  " + xmltype + " getAssignmentsForResourceRequest none"); 
		_tmprops.put("tm80", "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidRequest com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidRequestMarshaler  " + xmltype + " modifyResourceAidRequest none"); 
		_tmprops.put("tm49", "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoResponseMarshaler  " + xmltype + " getResourcessInfoResponse none"); 
		_tmprops.put("tm47", "com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsResponse com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsResponseMarshaler  " + xmltype + " setAllResourceLocalizedStringsResponse none"); 
		_tmprops.put("tm48", "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoRequestMarshaler  " + xmltype + " getResourcessInfoRequest none"); 
		_tmprops.put("tm45", "com.novell.nds.dirxml.soap.resourcestubs.FlushDriverCacheResponse com.novell.nds.dirxml.soap.resourcestubs.FlushDriverCacheResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.FlushDriverCacheResponseMarshaler  " + xmltype + " flushDriverCacheResponse none"); 
		_tmprops.put("tm89", "com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsWithCorrelationIdResponse com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsWithCorrelationIdResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsWithCorrelationIdResponseMarshaler  " + xmltype + " setAllResourceLocalizedStringsWithCorrelationIdResponse none"); 
		_tmprops.put("tm46", "com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsRequest com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsRequestMarshaler  " + xmltype + " setAllResourceLocalizedStringsRequest none"); 
		_tmprops.put("tm43", "com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidResponse com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidResponseMarshaler  " + xmltype + " setResourceLocalizedStringsAidResponse none"); 
		_tmprops.put("tm87", "com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeResponse com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeResponseMarshaler  " + xmltype + " requestResourceRevokeResponse none"); 
		_tmprops.put("tm44", "com.novell.nds.dirxml.soap.resourcestubs.FlushDriverCacheRequest com.novell.nds.dirxml.soap.resourcestubs.FlushDriverCacheRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.FlushDriverCacheRequestMarshaler  " + xmltype + " flushDriverCacheRequest none"); 
		_tmprops.put("tm88", "com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsWithCorrelationIdRequest com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsWithCorrelationIdRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetAllResourceLocalizedStringsWithCorrelationIdRequestMarshaler  " + xmltype + " setAllResourceLocalizedStringsWithCorrelationIdRequest none"); 
		// CodeMapValueStatus has a capitalised local name, like the other types that no Call names
		// directly. Every request and response local name starts in lower case, matching its
		// operation name.
		_tmprops.put("tm30", "com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueStatus com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueStatusMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueStatusMarshaler  " + xmltype + " CodeMapValueStatus none"); 
		_tmprops.put("tm74", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityRequestMarshaler  " + xmltype + " getResourceRequestStatusByIdentityRequest none"); 
		// CodeMapValue is not named as a parameter or return type by any Call in createCalls.
		_tmprops.put("tm31", "com.novell.nds.dirxml.soap.resourcestubs.CodeMapValue com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueMarshaler  " + xmltype + " CodeMapValue none"); 
		_tmprops.put("tm75", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityResponseMarshaler  " + xmltype + " getResourceRequestStatusByIdentityResponse none"); 
		_tmprops.put("tm72", "com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusRequest com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusRequestMarshaler  " + xmltype + " checkCodeMapValueStatusRequest none"); 
		_tmprops.put("tm73", "com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusResponse com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusResponseMarshaler  " + xmltype + " checkCodeMapValueStatusResponse none"); 
		_tmprops.put("tm70", "com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusRequest com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusRequestMarshaler  " + xmltype + " getRefreshStatusRequest none"); 
		_tmprops.put("tm71", "com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusResponse com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusResponseMarshaler  " + xmltype + " getRefreshStatusResponse none"); 
		_tmprops.put("tm38", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestMarshaler  " + xmltype + " getResourceRequest none"); 
		_tmprops.put("tm39", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceResponseMarshaler  " + xmltype + " getResourceResponse none"); 
		_tmprops.put("tm36", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserRequestMarshaler  " + xmltype + " getResourceRequestStatusForCurrentUserRequest none"); 
		_tmprops.put("tm37", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserResponseMarshaler  " + xmltype + " getResourceRequestStatusForCurrentUserResponse none"); 
		_tmprops.put("tm78", "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidRequest com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidRequestMarshaler  " + xmltype + " removeResourceAidRequest none"); 
		_tmprops.put("tm34", "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryResponseMarshaler  " + xmltype + " getResourcessInfoByCategoryResponse none"); 
		// NrfServiceException is not named as a parameter or return type by any Call built in
		// createCalls.
		_tmprops.put("tm35", "com.novell.nds.dirxml.soap.resourcestubs.NrfServiceException com.novell.nds.dirxml.soap.resourcestubs.NrfServiceExceptionMarshaler  com.novell.nds.dirxml.soap.resourcestubs.NrfServiceExceptionMarshaler  " + xmltype + " NrfServiceException none"); 
		_tmprops.put("tm79", "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidResponse com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidResponseMarshaler  " + xmltype + " removeResourceAidResponse none"); 
		_tmprops.put("tm76", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdRequestMarshaler  " + xmltype + " getResourceRequestStatusByCorrelationIdRequest none"); 
		// CodeMapValueArray is another component type with no Call of its own.
		_tmprops.put("tm32", "com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueArray com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueArrayMarshaler  " + xmltype + " CodeMapValueArray none"); 
		_tmprops.put("tm77", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdResponseMarshaler  " + xmltype + " getResourceRequestStatusByCorrelationIdResponse none"); 
		_tmprops.put("tm33", "com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryRequestMarshaler  " + xmltype + " getResourcessInfoByCategoryRequest none"); 
		// ProvisioningCodeMapArray, with ProvisioningCodeMap in tm28, is another pair that no Call
		// names directly.
		_tmprops.put("tm29", "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapArray com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapArrayMarshaler  " + xmltype + " ProvisioningCodeMapArray none"); 
		_tmprops.put("tm63", "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceResponse com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceResponseMarshaler  " + xmltype + " removeResourceResponse none"); 
		_tmprops.put("tm20", "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignment com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentMarshaler  " + xmltype + " ResourceAssignment none"); 
		_tmprops.put("tm64", "com.novell.nds.dirxml.soap.resourcestubs.CreateResourceRequest com.novell.nds.dirxml.soap.resourcestubs.CreateResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceRequestMarshaler  " + xmltype + " createResourceRequest none"); 
		_tmprops.put("tm61", "com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapResponse com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapResponseMarshaler  " + xmltype + " refreshCodeMapResponse none"); 
		_tmprops.put("tm62", "com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceRequest com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceRequestMarshaler  " + xmltype + " removeResourceRequest none"); 
		_tmprops.put("tm60", "com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapRequest com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapRequestMarshaler  " + xmltype + " refreshCodeMapRequest none"); 
		_tmprops.put("tm27", "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelArray com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelArrayMarshaler  " + xmltype + " ProvisioningCodeMapLabelArray none"); 
		_tmprops.put("tm28", "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMap com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapMarshaler  " + xmltype + " ProvisioningCodeMap none"); 
		_tmprops.put("tm69", "com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapResponse com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapResponseMarshaler  " + xmltype + " getEntitlementCodeMapResponse none"); 
		// ResourceArray is mapped here; the related Resource type is tm16.
		_tmprops.put("tm25", "com.novell.nds.dirxml.soap.resourcestubs.ResourceArray com.novell.nds.dirxml.soap.resourcestubs.ResourceArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceArrayMarshaler  " + xmltype + " ResourceArray none"); 
		_tmprops.put("tm26", "com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabel com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelMarshaler  " + xmltype + " ProvisioningCodeMapLabel none"); 
		_tmprops.put("tm23", "com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusArray com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusArrayMarshaler  " + xmltype + " CodeMapRefreshStatusArray none"); 
		_tmprops.put("tm67", "com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorResponse com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorResponseMarshaler  " + xmltype + " findResourceByExampleWithOperatorResponse none"); 
		_tmprops.put("tm24", "com.novell.nds.dirxml.soap.resourcestubs.EntitlementRefreshInfo com.novell.nds.dirxml.soap.resourcestubs.EntitlementRefreshInfoMarshaler  com.novell.nds.dirxml.soap.resourcestubs.EntitlementRefreshInfoMarshaler  " + xmltype + " EntitlementRefreshInfo none"); 
		_tmprops.put("tm68", "com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapRequest com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapRequestMarshaler  " + xmltype + " getEntitlementCodeMapRequest none"); 
		// ResourceAssignmentArray is mapped here; its element type ResourceAssignment is tm20.
		_tmprops.put("tm21", "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentArray com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentArrayMarshaler  " + xmltype + " ResourceAssignmentArray none"); 
		_tmprops.put("tm65", "com.novell.nds.dirxml.soap.resourcestubs.CreateResourceResponse com.novell.nds.dirxml.soap.resourcestubs.CreateResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceResponseMarshaler  " + xmltype + " createResourceResponse none"); 
		_tmprops.put("tm22", "com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatus com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusMarshaler  " + xmltype + " CodeMapRefreshStatus none"); 
		_tmprops.put("tm66", "com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorRequest com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorRequestMarshaler  " + xmltype + " findResourceByExampleWithOperatorRequest none"); 
		_tmprops.put("tm18", "com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueArray com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueArrayMarshaler  " + xmltype + " LocalizedValueArray none"); 
		// CategoryKey uses key tm0, the lowest key. The keys are not put in numeric order; that
		// works because order does not matter in a hash table.
		_tmprops.put("tm0", "com.novell.nds.dirxml.soap.resourcestubs.CategoryKey com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyMarshaler  " + xmltype + " CategoryKey none"); 
		_tmprops.put("tm19", "com.novell.nds.dirxml.soap.resourcestubs.CrudResourceRequestStatus com.novell.nds.dirxml.soap.resourcestubs.CrudResourceRequestStatusMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CrudResourceRequestStatusMarshaler  " + xmltype + " CrudResourceRequestStatus none"); 
		// ResourceInfo is mapped here; ResourceInfoArray is tm3.
		_tmprops.put("tm2", "com.novell.nds.dirxml.soap.resourcestubs.ResourceInfo com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoMarshaler  " + xmltype + " ResourceInfo none"); 
		_tmprops.put("tm1", "com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyArray com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyArrayMarshaler  " + xmltype + " CategoryKeyArray none"); 
		_tmprops.put("tm4", "com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParam com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamMarshaler  " + xmltype + " ResourceRequestParam none"); 
		_tmprops.put("tm3", "com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoArray com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoArrayMarshaler  " + xmltype + " ResourceInfoArray none"); 
		_tmprops.put("tm6", "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatus com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusMarshaler  " + xmltype + " ResourceAssignmentRequestStatus none"); 
		_tmprops.put("tm5", "com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArray com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArrayMarshaler  " + xmltype + " ResourceRequestParamArray none"); 
		// NrfEntitlementRef is mapped here; NrfEntitlementRefArray is tm9.
		_tmprops.put("tm8", "com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRef com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefMarshaler  com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefMarshaler  " + xmltype + " NrfEntitlementRef none"); 
		_tmprops.put("tm7", "com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusArray com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusArrayMarshaler  " + xmltype + " ResourceAssignmentRequestStatusArray none"); 
		_tmprops.put("tm52", "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceRequest com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceRequestMarshaler  " + xmltype + " modifyResourceRequest none"); 
		_tmprops.put("tm53", "com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceResponse com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceResponseMarshaler  " + xmltype + " modifyResourceResponse none"); 
		_tmprops.put("tm9", "com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefArray com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefArrayMarshaler  " + xmltype + " NrfEntitlementRefArray none"); 
		_tmprops.put("tm50", "com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidRequest com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidRequestMarshaler  " + xmltype + " createResourceAidRequest none"); 
		_tmprops.put("tm51", "com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidResponse com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidResponseMarshaler  " + xmltype + " createResourceAidResponse none"); 
		// Request type of the getResourceLocalizedStrings Call at index 26.
		_tmprops.put("tm90", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsRequestMarshaler  " + xmltype + " getResourceLocalizedStringsRequest none"); 
		_tmprops.put("tm91", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsResponseMarshaler  " + xmltype + " getResourceLocalizedStringsResponse none"); 
		_tmprops.put("tm16", "com.novell.nds.dirxml.soap.resourcestubs.Resource com.novell.nds.dirxml.soap.resourcestubs.ResourceMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceMarshaler  " + xmltype + " Resource none"); 
		_tmprops.put("tm17", "com.novell.nds.dirxml.soap.resourcestubs.LocalizedValue com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueMarshaler  com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueMarshaler  " + xmltype + " LocalizedValue none"); 
		_tmprops.put("tm58", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserRequestMarshaler  " + xmltype + " getResourceAssignmentsForCurrentUserRequest none"); 
		_tmprops.put("tm14", "com.novell.nds.dirxml.soap.resourcestubs.ResourceParameter com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterMarshaler  " + xmltype + " ResourceParameter none"); 
		_tmprops.put("tm15", "com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterArray com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterArrayMarshaler  " + xmltype + " ResourceParameterArray none"); 
		_tmprops.put("tm59", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserResponseMarshaler  " + xmltype + " getResourceAssignmentsForCurrentUserResponse none"); 
		_tmprops.put("tm56", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserRequestMarshaler  " + xmltype + " getResourceAssignmentsForUserRequest none"); 
		// DNString is mapped here; DNStringArray is tm13.
		_tmprops.put("tm12", "com.novell.nds.dirxml.soap.resourcestubs.DNString com.novell.nds.dirxml.soap.resourcestubs.DNStringMarshaler  com.novell.nds.dirxml.soap.resourcestubs.DNStringMarshaler  " + xmltype + " DNString none"); 
		_tmprops.put("tm57", "com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserResponseMarshaler  " + xmltype + " getResourceAssignmentsForUserResponse none"); 
		_tmprops.put("tm13", "com.novell.nds.dirxml.soap.resourcestubs.DNStringArray com.novell.nds.dirxml.soap.resourcestubs.DNStringArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.DNStringArrayMarshaler  " + xmltype + " DNStringArray none"); 
		_tmprops.put("tm54", "com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantRequest com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantRequestMarshaler  " + xmltype + " requestResourceGrantRequest none"); 
		// Approver is mapped here; ApproverArray is tm11.
		_tmprops.put("tm10", "com.novell.nds.dirxml.soap.resourcestubs.Approver com.novell.nds.dirxml.soap.resourcestubs.ApproverMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ApproverMarshaler  " + xmltype + " Approver none"); 
		_tmprops.put("tm11", "com.novell.nds.dirxml.soap.resourcestubs.ApproverArray com.novell.nds.dirxml.soap.resourcestubs.ApproverArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ApproverArrayMarshaler  " + xmltype + " ApproverArray none"); 
		// Response type of the requestResourceGrant Call at index 27.
		_tmprops.put("tm55", "com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantResponse com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantResponseMarshaler  " + xmltype + " requestResourceGrantResponse none"); 
	}

	/**
	 * Deserialization hook. Because _calls is transient it is not restored from the stream, so
	 * initialize rebuilds the Calls here. The static maps and _tmprops belong to the class, not
	 * the stream, so they are already present.
	 */
	private void readObject(java.io.ObjectInputStream ois) throws Exception {
		// Any ServiceException from createCalls reaches the caller as JAXRPCException, which fails
		// the deserialization.
		initialize();
	}

	/**
	 * Maps a port QName to an ArrayList of Call objects. The field initializer runs after super()
	 * returns in the constructor, and initialize then replaces the map. transient keeps the map
	 * out of the serialized form, which is why readObject rebuilds it.
	 */
	private transient HashMap _calls = new HashMap();
}
