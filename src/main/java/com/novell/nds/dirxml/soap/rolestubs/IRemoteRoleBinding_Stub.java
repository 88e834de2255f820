/*
 * Implements the IRemoteRole port as a SOAP client. Each interface method wraps its arguments in
 * one request object and writes it as the only body element of an envelope. It sends the envelope
 * through _invoke and unwraps one response object. Every call relies on shared state: portNs
 * supplies the element namespace and the SOAPAction prefix, _service supplies the type mapping
 * registry, and the static _tmprops holds one record per request, response and data type, pairing
 * a Java class with a marshaler and an XML name. The constructor sets the handler chain and the
 * default endpoint before any call is made. Faults arrive as ApplicationException: every method
 * except getVersion decodes a fault named NrfServiceException in portNs into that exception and
 * reports any other fault as RemoteException, and the response or fault stream is closed in
 * finally.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import com.novell.soa.ws.binding.DefaultTypeMappingRegistry;
import com.novell.soa.ws.portable.ApplicationException;
import com.novell.soa.ws.portable.ClientRequest;
import com.novell.soa.ws.portable.ClientResponse;
import com.novell.soa.ws.portable.Stub;

import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;

/**
 * SOAP client stub for the IRemoteRole port.
 */
public class IRemoteRoleBinding_Stub extends Stub implements IRemoteRole {

    /**
     * Constructor for the stub.
     */
    public IRemoteRoleBinding_Stub(final Service service, final QName portQName) {
        // The second argument is the XML Schema namespace. Only protocol can be passed here
        // because it is static: instance fields cannot be read before super returns. The handler
        // chain is looked up for portQName at this point. A null service fails here with
        // NullPointerException before any field is set.
        super("http://www.w3.org/2001/XMLSchema", protocol, service
                .getHandlerRegistry().getHandlerChain(portQName));
        // _service is kept for its type mapping registry, which every call fetches again instead
        // of caching.
        _service = service;
        // Both fields are final and assigned once, so a stub stays tied to the Service and port it
        // was built for. _portQName has already been used by super, which looked up the handler
        // chain for it.
        _portQName = portQName;
        // Every new stub starts out pointed at endpointUri. The property name is the standard
        // JAX-RPC endpoint address key.
        _setProperty("javax.xml.rpc.service.endpoint.address", endpointUri);
    }

    /**
     * Gets the role assignment request status by DN.
     */
    @Override
    public RoleAssignmentRequestStatusArray getRoleAssignmentRequestStatusByDN(
            final DNStringArray _arg0) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends one getRoleAssignmentRequestStatusByDNRequest element and reads back
        // one getRoleAssignmentRequestStatusByDNResponse element. in stays null until a response
        // or fault stream exists, so finally only closes a stream that was actually obtained.
        ClientResponse in = null;
        // The ApplicationException clause must come before the Throwable clause, because Java
        // rejects a catch for a subclass placed after a catch for its superclass. In this order a
        // SOAP fault gets the fault-specific handling, and every other failure goes straight to
        // mapToRemote.
        try {
            // The request lives only in this local, so this call stores no request state on the
            // stub.
            final ClientRequest out = this._createClientRequest();
            // SOAP 1.1 carries the SOAPAction value as a quoted string, so the quotes are part of
            // the value. With portNs written as P, this gives
            // "P/getRoleAssignmentRequestStatusByDN" including both quote characters.
            out.setAction("\"" + portNs + "/"
                    + "getRoleAssignmentRequestStatusByDN" + "\"");
            // No encoding style is set on the request. The response and fault streams are given
            // the same null so that reading matches writing.
            out.setEncodingStyleURI(null);
            // The service's registry must be a DefaultTypeMappingRegistry. Any other type fails
            // this cast with ClassCastException, which the Throwable handler passes to
            // mapToRemote. The registry is fetched from _service on every call and never cached.
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            // The envelope and body calls must nest in this order: start envelope, start body,
            // write the object, end body, end envelope. Only the one wrapper object is written
            // between startBody and endBody.
            out.startEnvelope();
            // arg is typed as Object and only carries the wrapper to writeObject, which takes the
            // object and its XML names as separate arguments.
            Object arg = null;

            // This method writes nothing between startEnvelope and startBody, so it adds no header
            // content of its own.
            out.startBody();

            // The DN array is wrapped in a request object, so exactly one element goes into the
            // body. A null _arg0 is wrapped as is and not checked here.
            final GetRoleAssignmentRequestStatusByDNRequest _arg0Wpr = new GetRoleAssignmentRequestStatusByDNRequest(
                    _arg0);

            // Writing the wrapper instead of _arg0 is what makes the body element
            // getRoleAssignmentRequestStatusByDNRequest rather than a bare DNStringArray (tm8).
            arg = _arg0Wpr;
            // The namespace and local name must match the ones tm88 in _tmprops lists for
            // GetRoleAssignmentRequestStatusByDNRequest. Renaming the element means changing that
            // record as well.
            out
                    .writeObject(arg, portNs,
                            "getRoleAssignmentRequestStatusByDNRequest",
                            portNs,
                            "getRoleAssignmentRequestStatusByDNRequest");

            // endBody must follow writeObject, because anything written after it would fall
            // outside the SOAP body.
            out.endBody();

            // The envelope has to be closed before _invoke sends it. _invoke is the one call in
            // this method that returns a response.
            out.endEnvelope();
            in = _invoke(out);
            // in is assigned from _invoke before any read. From here on, finally closes the
            // response even if configuring or reading it throws.
            in.setEncodingStyleURI(null);
            // readObject below decodes with whatever registry and encoding style in holds at that
            // moment, so both setters must run first. The registry is read from _service again and
            // not taken over from out.
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            // ret is declared with the response wrapper type. If readObject returns some other
            // object, the cast on its result throws ClassCastException, which the Throwable
            // handler maps.
            GetRoleAssignmentRequestStatusByDNResponse ret = null;

            // The class and element name read here are the pair listed in tm89. A response whose
            // body holds a different element does not yield this wrapper.
            ret = (GetRoleAssignmentRequestStatusByDNResponse) in.readObject(
                    GetRoleAssignmentRequestStatusByDNResponse.class, portNs,
                    "getRoleAssignmentRequestStatusByDNResponse", portNs,
                    "getRoleAssignmentRequestStatusByDNResponse");
            // A null wrapper gives a null result rather than a NullPointerException. A non-null
            // wrapper can still carry a null result, so callers must handle null either way.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            // in is pointed at the fault stream so that finally closes it on this path as well.
            // The first cast throws ClassCastException if the stream is not a ClientResponse, and
            // that exception leaves this clause unwrapped.
            try {
                // excQName selects one of three outcomes. Null gives a generic RemoteException,
                // portNs with NrfServiceException gives the decoded exception, and any other name
                // gives a generic RemoteException.
                final QName excQName = ae.getQName();
                // A fault with no QName cannot be matched to NrfServiceException. It is reported
                // as a generic RemoteException carrying the server's fault string, with ae as the
                // cause.
                if (excQName == null) {
                    // The detail's return value is dropped, so only an IOException raised by this
                    // call changes the outcome, through the handler below.
                    ae.getDetail();
                    // Example: a fault string of Access denied gives the message "unknown
                    // exception at server Access denied". A null fault string gives "unknown
                    // exception at server null", because string concatenation prints null.
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    // The fault stream is read as a binding InputStream. It is configured like the
                    // response stream, with a null encoding style and the service's registry,
                    // before the exception is read from it.
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    // Splitting the QName into its namespace and local part lets the test below
                    // use two plain String comparisons.
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    // These settings must be in place before readObject runs, because it reads
                    // with whatever style and registry is holds at that moment.
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    // Only a fault whose namespace is portNs and whose local name is
                    // NrfServiceException is decoded into the declared exception. Every other
                    // QName falls through to the generic RemoteException. excQName's namespace is
                    // compared with equals, so a null namespace URI would throw
                    // NullPointerException here.
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        // ex0 holds the decoded exception between the read and the throw. If
                        // readObject returns some other object, the cast fails with
                        // ClassCastException, which is not an IOException and leaves the method
                        // unwrapped, like the RuntimeException for EOF.
                        NrfServiceException ex0 = null;
                        // Only EOFException is caught here. Any other IOException from readObject
                        // skips this handler and is mapped by the IOException handler further
                        // down.
                        try {
                            // Inside this branch excQName equals portNs plus NrfServiceException,
                            // so both name pairs passed to readObject are the same. tm41 in
                            // _tmprops lists NrfServiceException under that name.
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            // An EOFException means the fault detail ended before the exception
                            // object was read. The RuntimeException thrown here is not an
                            // IOException and is not seen by the sibling Throwable handler, so it
                            // reaches the caller unwrapped.
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        // ex0 is thrown from inside a catch clause, so the sibling Throwable
                        // handler below never sees it; it leaves either directly or, if it is an
                        // IOException, through the handler just below. If readObject returned
                        // null, throw null raises NullPointerException instead.
                        throw ex0;
                    } else {
                        // This branch takes every QName that is not portNs with
                        // NrfServiceException. Example: portNs with the local name ServerFault, or
                        // NrfServiceException under another namespace, both end here.
                        ae.getDetail();
                        // The fault string goes into the message and ae becomes the cause, so the
                        // original fault stays reachable through getCause.
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                // java.rmi.RemoteException extends IOException, so the RemoteExceptions thrown
                // above for unmatched faults are caught here too and pass through mapToRemote, as
                // do read failures other than EOFException.
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            // This handler covers only the main try block: building and sending the request and
            // reading the response, including ClassCastException from the registry casts.
            // Exceptions raised inside the ApplicationException handler skip it. Whatever
            // mapToRemote returns is what the caller receives.
            throw ApplicationException.mapToRemote(t);
        } finally {
            // This runs on every path, success included. in is still null only when the failure
            // came before _invoke returned and no fault stream was attached, so there is nothing
            // to close.
            if (in != null) {
                // close is attempted once, only when in is non-null, and is not retried.
                try {
                    // The same in is closed whichever way it was set: from _invoke on success, or
                    // from the fault's input stream in the ApplicationException handler.
                    in.close();
                } catch (final java.io.IOException ioe) {
                    // An exception thrown from finally replaces whatever was in flight. A close
                    // failure turns a successful return, an NrfServiceException or a
                    // RemoteException into the mapped close error.
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the role information by role levels.
     */
    @Override
    public RoleInfoArray getRolesInfoByLevel(final LongArray _arg0)
            throws NrfServiceException, java.rmi.RemoteException {
        // This method sends the level numbers in one getRolesInfoByLevelRequest (tm78) and reads
        // one getRolesInfoByLevelResponse (tm79).
        ClientResponse in = null;
        // In getRolesInfoByLevel, a failure before _invoke, such as a ClassCastException from the
        // registry cast, happens before anything is sent.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getRolesInfoByLevel" including
            // the quotes.
            out.setAction("\"" + portNs + "/" + "getRolesInfoByLevel" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The LongArray (tm35) is wrapped without a null or empty check.
            final GetRolesInfoByLevelRequest _arg0Wpr = new GetRolesInfoByLevelRequest(
                    _arg0);

            arg = _arg0Wpr;
            // The body holds one getRolesInfoByLevelRequest element in portNs. Example: a
            // LongArray holding the levels 10 and 20 travels inside that single element, not as
            // two body entries.
            out.writeObject(arg, portNs, "getRolesInfoByLevelRequest", portNs,
                    "getRolesInfoByLevelRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            // The response gets the same settings as the request: a null encoding style and the
            // registry from _service.
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetRolesInfoByLevelResponse ret = null;

            // The class and element name read here must stay paired as in tm79.
            ret = (GetRolesInfoByLevelResponse) in.readObject(
                    GetRolesInfoByLevelResponse.class, portNs,
                    "getRolesInfoByLevelResponse", portNs,
                    "getRolesInfoByLevelResponse");
            // A null wrapper gives a null RoleInfoArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    // equals needs an exact, character-for-character match. Example: a fault
                    // namespace that differs from portNs only by a trailing slash fails this test
                    // and gives the generic RemoteException.
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            // The EOFException is not attached to this RuntimeException as its
                            // cause, so its message and stack trace do not reach the caller.
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        // As in every call, this leaves without passing the Throwable handler.
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            // Example: a ClassCastException from one of the registry casts above lands here and
            // reaches the caller as whatever mapToRemote makes of it.
            throw ApplicationException.mapToRemote(t);
        } finally {
            // in is still null when _createClientRequest, setAction, a registry cast or one of the
            // writes fails, because _invoke has not yet returned.
            if (in != null) {
                try {
                    // The RoleInfoArray from getResult has already been computed when this runs,
                    // but the caller receives it only if close returns normally.
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Finds the SoD information matching the given example and operator flag.
     */
    @Override
    public SodArray findSodByExampleWithOperator(final Sod _arg0, final boolean _arg1)
            throws NrfServiceException, java.rmi.RemoteException {
        // This method sends the example Sod and the operator flag in one
        // findSodByExampleWithOperatorRequest (tm44) and reads one
        // findSodByExampleWithOperatorResponse (tm45).
        ClientResponse in = null;
        // The example Sod (tm13) and the flag travel together in one envelope and one body
        // element.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/findSodByExampleWithOperator"
            // including the quotes.
            out.setAction("\"" + portNs + "/"
                    + "findSodByExampleWithOperator" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // _arg1 is a primitive boolean and always carries a value. Only the example Sod can be
            // null.
            final FindSodByExampleWithOperatorRequest _arg0Wpr = new FindSodByExampleWithOperatorRequest(
                    _arg0, _arg1);

            arg = _arg0Wpr;
            // The element name stays findSodByExampleWithOperatorRequest whether _arg1 is true or
            // false. The flag changes only the content, not the element name or the SOAPAction.
            out.writeObject(arg, portNs,
                    "findSodByExampleWithOperatorRequest", portNs,
                    "findSodByExampleWithOperatorRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            FindSodByExampleWithOperatorResponse ret = null;

            // The class and element name read here must stay paired as in tm45.
            ret = (FindSodByExampleWithOperatorResponse) in.readObject(
                    FindSodByExampleWithOperatorResponse.class, portNs,
                    "findSodByExampleWithOperatorResponse", portNs,
                    "findSodByExampleWithOperatorResponse");
            // A null wrapper gives a null SodArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                // Faults on this call are handled exactly as on findSodByExample, which differs
                // only in sending no flag.
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    // Example: a QName with namespace portNs and local part nrfServiceException,
                    // with a lower-case n, fails the equals test and gives the generic
                    // RemoteException.
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        // As in every call, this leaves without passing the Throwable handler.
                        throw ex0;
                    } else {
                        // ae.getDetail() runs before the RemoteException is built. If it throws an
                        // IOException, that exception is mapped instead and the fault string never
                        // reaches the caller.
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Checks whether the role is assigned to the user.
     */
    @Override
    public boolean isUserInRole(final String _arg0, final String _arg1)
            throws NrfServiceException, java.rmi.RemoteException {
        // This method sends the user and role strings in one isUserInRoleRequest (tm68) and reads
        // one isUserInRoleResponse (tm69).
        ClientResponse in = null;
        // A false answer comes back as an ordinary result through this try. Only thrown failures
        // leave through the handlers.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/isUserInRole" including the
            // quotes.
            out.setAction("\"" + portNs + "/" + "isUserInRole" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // Both strings are wrapped unchecked, so nulls reach the wrapper as they are.
            final IsUserInRoleRequest _arg0Wpr = new IsUserInRoleRequest(
                    _arg0, _arg1);

            // The wrapper holds _arg0 first and _arg1 second. Because both are Strings, a caller
            // who swaps them still compiles but asks a different question.
            arg = _arg0Wpr;
            // Example: isUserInRole(u, r) writes one isUserInRoleRequest element in portNs that
            // contains u and r.
            out.writeObject(arg, portNs, "isUserInRoleRequest", portNs,
                    "isUserInRoleRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            // The boolean inside isUserInRoleResponse (tm69) is read only after both setters have
            // run on in.
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            IsUserInRoleResponse ret = null;

            ret = (IsUserInRoleResponse) in.readObject(
                    IsUserInRoleResponse.class, portNs,
                    "isUserInRoleResponse", portNs, "isUserInRoleResponse");
            // Unlike the other calls, there is no null fallback, because a boolean result has no
            // null to return. A null wrapper throws NullPointerException here, which the Throwable
            // handler passes to mapToRemote.
            return ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                // excQName is read once and reused, so the branch test and the readObject call
                // below see the same name.
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    // in and is both come from ae.getInputStream(). in is typed as ClientResponse
                    // so that finally can close it, and is is typed as the binding InputStream so
                    // the exception can be read from it.
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    // Only this one name pair is decoded. A fault carrying any other exception
                    // name for isUserInRole is reported as a RemoteException with its fault
                    // string.
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        // As in every call, this leaves without passing the Throwable handler.
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                // An IOException other than EOFException raised while decoding the
                // NrfServiceException also arrives here and goes through mapToRemote.
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the Identity Role Conflicts information.
     */
    @Override
    public SodArray getIdentityRoleConflicts(final String _arg0,
            final IdentityType _arg1, final DNStringArray _arg2)
            throws NrfServiceException, java.rmi.RemoteException {
        // This method sends a string, an IdentityType and a DN array in one
        // getIdentityRoleConflictsRequest (tm62) and reads one getIdentityRoleConflictsResponse
        // (tm63).
        ClientResponse in = null;
        // The three request values have different types (String, IdentityType and DNStringArray),
        // and the result is a SodArray (tm14).
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getIdentityRoleConflicts"
            // including the quotes.
            out.setAction("\"" + portNs + "/" + "getIdentityRoleConflicts"
                    + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The three arguments keep their declared order inside the wrapper. None is checked
            // here.
            final GetIdentityRoleConflictsRequest _arg0Wpr = new GetIdentityRoleConflictsRequest(
                    _arg0, _arg1, _arg2);

            // The three argument types all differ, so passing them to the wrapper constructor in
            // the wrong order fails to compile. This is unlike the two same-typed strings of
            // getTargetSourceConflicts.
            arg = _arg0Wpr;
            // Example: the body holds one getIdentityRoleConflictsRequest element. The DN array is
            // nested inside it and is not written as a second body entry.
            out.writeObject(arg, portNs, "getIdentityRoleConflictsRequest",
                    portNs, "getIdentityRoleConflictsRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetIdentityRoleConflictsResponse ret = null;

            // The class and element name read here must stay paired as in tm63.
            ret = (GetIdentityRoleConflictsResponse) in.readObject(
                    GetIdentityRoleConflictsResponse.class, portNs,
                    "getIdentityRoleConflictsResponse", portNs,
                    "getIdentityRoleConflictsResponse");
            // A null wrapper gives a null SodArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        // The decoded fault is thrown as the checked NrfServiceException that
                        // getIdentityRoleConflicts declares, and finally still closes in before it
                        // reaches the caller.
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Requests role assignments.
     */
    @Override
    public DNStringArray requestRolesAssignment(
            final RoleAssignmentRequest _arg0) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends one RoleAssignmentRequest in a requestRolesAssignmentRequest (tm52)
        // and reads one requestRolesAssignmentResponse (tm53).
        ClientResponse in = null;
        // This is the one call here that takes a RoleAssignmentRequest. Its result is a
        // DNStringArray, the same type that several other calls take as input.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/requestRolesAssignment"
            // including the quotes.
            out.setAction("\"" + portNs + "/" + "requestRolesAssignment"
                    + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The RoleAssignmentRequest (tm25) goes inside a second wrapper, so the body element
            // is requestRolesAssignmentRequest and not RoleAssignmentRequest.
            final RequestRolesAssignmentRequest _arg0Wpr = new RequestRolesAssignmentRequest(
                    _arg0);

            // Example: the body element is requestRolesAssignmentRequest (tm52), with the
            // RoleAssignmentRequest (tm25) nested inside it, so two _tmprops records describe the
            // classes in this write.
            arg = _arg0Wpr;
            out.writeObject(arg, portNs, "requestRolesAssignmentRequest",
                    portNs, "requestRolesAssignmentRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            RequestRolesAssignmentResponse ret = null;

            // The class and element name read here must stay paired as in tm53.
            ret = (RequestRolesAssignmentResponse) in.readObject(
                    RequestRolesAssignmentResponse.class, portNs,
                    "requestRolesAssignmentResponse", portNs,
                    "requestRolesAssignmentResponse");
            // The result is a DNStringArray. A null wrapper gives null.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        // The decoded NrfServiceException is rethrown unchanged, so its contents
                        // are whatever readObject filled in from the fault detail.
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the role information by categories.
     */
    @Override
    public RoleInfoArray getRolesInfoByCategory(final CategoryKeyArray _arg0)
            throws NrfServiceException, java.rmi.RemoteException {
        // This method sends one CategoryKeyArray in a getRolesInfoByCategoryRequest (tm50) and
        // reads one getRolesInfoByCategoryResponse (tm51).
        ClientResponse in = null;
        // A CategoryKeyArray (tm20) goes out and a RoleInfoArray (tm22) comes back. getRolesInfo
        // and getRolesInfoByLevel return the same result type.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getRolesInfoByCategory"
            // including the quotes.
            out.setAction("\"" + portNs + "/" + "getRolesInfoByCategory"
                    + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The CategoryKeyArray (tm20) is wrapped without a null or empty check.
            final GetRolesInfoByCategoryRequest _arg0Wpr = new GetRolesInfoByCategoryRequest(
                    _arg0);

            arg = _arg0Wpr;
            // The element name and the SOAPAction are what set this request apart from the other
            // calls that return a RoleInfoArray.
            out.writeObject(arg, portNs, "getRolesInfoByCategoryRequest",
                    portNs, "getRolesInfoByCategoryRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetRolesInfoByCategoryResponse ret = null;

            // The class and element name read here must stay paired as in tm51.
            ret = (GetRolesInfoByCategoryResponse) in.readObject(
                    GetRolesInfoByCategoryResponse.class, portNs,
                    "getRolesInfoByCategoryResponse", portNs,
                    "getRolesInfoByCategoryResponse");
            // A null wrapper gives a null RoleInfoArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            // On success this test is true, so the getRolesInfoByCategoryResponse stream is closed
            // after the RoleInfoArray has been taken from it.
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the role assignment type information.
     */
    @Override
    public RoleAssignmentTypeInfo getRoleAssignmentTypeInfo(
            final RoleAssignmentType _arg0) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends one RoleAssignmentType in a getRoleAssignmentTypeInfoRequest (tm48)
        // and reads one getRoleAssignmentTypeInfoResponse (tm49).
        ClientResponse in = null;
        // A RoleAssignmentType (tm5) goes out and a RoleAssignmentTypeInfo (tm18) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getRoleAssignmentTypeInfo"
            // including the quotes.
            out.setAction("\"" + portNs + "/" + "getRoleAssignmentTypeInfo"
                    + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The RoleAssignmentType (tm5) is wrapped as is.
            final GetRoleAssignmentTypeInfoRequest _arg0Wpr = new GetRoleAssignmentTypeInfoRequest(
                    _arg0);

            arg = _arg0Wpr;
            // Example: asking about one RoleAssignmentType writes one
            // getRoleAssignmentTypeInfoRequest element, with the type value inside it.
            out.writeObject(arg, portNs, "getRoleAssignmentTypeInfoRequest",
                    portNs, "getRoleAssignmentTypeInfoRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetRoleAssignmentTypeInfoResponse ret = null;

            // The class and element name read here must stay paired as in tm49.
            ret = (GetRoleAssignmentTypeInfoResponse) in.readObject(
                    GetRoleAssignmentTypeInfoResponse.class, portNs,
                    "getRoleAssignmentTypeInfoResponse", portNs,
                    "getRoleAssignmentTypeInfoResponse");
            // A null wrapper gives a null RoleAssignmentTypeInfo.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        // getRoleAssignmentTypeInfo declares NrfServiceException, so Java requires
                        // its callers to catch it or declare it in turn.
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the identities in violation.
     */
    @Override
    public IdentityTypeDnMapArray getIdentitiesInViolation(final String _arg0)
            throws NrfServiceException, java.rmi.RemoteException {
        // This method sends one string in a getIdentitiesInViolationRequest (tm39) and reads one
        // getIdentitiesInViolationResponse (tm40).
        ClientResponse in = null;
        // One string goes out and an IdentityTypeDnMapArray (tm10) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getIdentitiesInViolation"
            // including the quotes.
            out.setAction("\"" + portNs + "/" + "getIdentitiesInViolation"
                    + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The string is wrapped unchecked, so null and empty strings both go to the server.
            final GetIdentitiesInViolationRequest _arg0Wpr = new GetIdentitiesInViolationRequest(
                    _arg0);

            arg = _arg0Wpr;
            out.writeObject(arg, portNs, "getIdentitiesInViolationRequest",
                    portNs, "getIdentitiesInViolationRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetIdentitiesInViolationResponse ret = null;

            // The class and element name read here must stay paired as in tm40.
            ret = (GetIdentitiesInViolationResponse) in.readObject(
                    GetIdentitiesInViolationResponse.class, portNs,
                    "getIdentitiesInViolationResponse", portNs,
                    "getIdentitiesInViolationResponse");
            // A null wrapper gives a null IdentityTypeDnMapArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the configuration details.
     */
    @Override
    public Configuration getConfiguration() throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends an empty getConfigurationRequest (tm46) and reads one
        // getConfigurationResponse (tm47).
        ClientResponse in = null;
        // There are no arguments to check, so the first steps that can fail here are the registry
        // cast and the write of the empty wrapper.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getConfiguration" including the
            // quotes.
            out.setAction("\"" + portNs + "/" + "getConfiguration" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // There are no arguments, but an empty wrapper is still written so that the body holds
            // exactly one element.
            final GetConfigurationRequest _arg0Wpr = new GetConfigurationRequest();

            arg = _arg0Wpr;
            // Example: the request body is one getConfigurationRequest element in portNs with
            // nothing inside it, and the SOAPAction names getConfiguration.
            out.writeObject(arg, portNs, "getConfigurationRequest", portNs,
                    "getConfigurationRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetConfigurationResponse ret = null;

            // The class and element name read here must stay paired as in tm47.
            ret = (GetConfigurationResponse) in.readObject(
                    GetConfigurationResponse.class, portNs,
                    "getConfigurationResponse", portNs,
                    "getConfigurationResponse");
            // A null wrapper gives a null Configuration.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        // A call with no arguments can still report NrfServiceException, and it is
                        // decoded from the fault here just as in the calls that take arguments.
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets version details of the service.
     */
    @Override
    public VersionVO getVersion() throws java.rmi.RemoteException {
        // getVersion declares no NrfServiceException, so its fault path never inspects the QName:
        // every server fault becomes a RemoteException with the fault string and ae as the cause.
        ClientResponse in = null;
        // getVersion takes the same request path as the other calls. Only its fault handling and
        // the accessor it uses on the response differ.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getVersion" including the
            // quotes.
            out.setAction("\"" + portNs + "/" + "getVersion" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // There are no arguments, but an empty wrapper is still written so that the body holds
            // exactly one getVersionRequest element (tm70).
            final GetVersionRequest _arg0Wpr = new GetVersionRequest();

            arg = _arg0Wpr;
            // Example: the body is one getVersionRequest element in portNs, and the SOAPAction
            // names getVersion.
            out.writeObject(arg, portNs, "getVersionRequest", portNs,
                    "getVersionRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetVersionResponse ret = null;

            // The response is read as getVersionResponse, the tm71 pair.
            ret = (GetVersionResponse) in.readObject(GetVersionResponse.class,
                    portNs, "getVersionResponse", portNs,
                    "getVersionResponse");
            // This call reads the value through getVersionVO, not getResult as the other calls do.
            // A null wrapper gives null.
            return ret == null ? null : ret.getVersionVO();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            // No fault is decoded here, so even a fault whose QName is portNs with
            // NrfServiceException ends up as the generic RemoteException below.
            try {
                // The detail's value is dropped. Only an IOException raised here affects the
                // outcome.
                ae.getDetail();
                // RemoteException is an IOException, so this exception is caught just below and
                // handed to mapToRemote.
                throw new java.rmi.RemoteException(
                        "unknown exception at server " + ae.getFaultString(), ae);
            } catch (final java.io.IOException ioe) {
                // The RemoteException built above passes through here, so the caller gets
                // mapToRemote's result for it and not necessarily that object.
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            // getVersion declares only RemoteException, yet this throw compiles. So mapToRemote's
            // declared return type is RemoteException, one of its subtypes, or an unchecked
            // exception type.
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Finds the SoD information matching the given example.
     */
    @Override
    public SodArray findSodByExample(final Sod _arg0) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends one example Sod in a findSodByExampleRequest (tm86) and reads one
        // findSodByExampleResponse (tm87).
        ClientResponse in = null;
        // The example Sod (tm13) goes out on its own and a SodArray (tm14) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/findSodByExample" including the
            // quotes.
            out.setAction("\"" + portNs + "/" + "findSodByExample" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // This call has no operator flag; findSodByExampleWithOperator is the variant that
            // sends one.
            final FindSodByExampleRequest _arg0Wpr = new FindSodByExampleRequest(
                    _arg0);

            arg = _arg0Wpr;
            // Example: the element is findSodByExampleRequest (tm86), not
            // findSodByExampleWithOperatorRequest (tm44). The two calls share a result type but
            // use separate wrappers.
            out.writeObject(arg, portNs, "findSodByExampleRequest", portNs,
                    "findSodByExampleRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            FindSodByExampleResponse ret = null;

            // The class and element name read here must stay paired as in tm87.
            ret = (FindSodByExampleResponse) in.readObject(
                    FindSodByExampleResponse.class, portNs,
                    "findSodByExampleResponse", portNs,
                    "findSodByExampleResponse");
            // A null wrapper gives a null SodArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    // A fault whose local part is NrfServiceException but whose namespace is
                    // anything other than portNs fails this test and gives the generic
                    // RemoteException.
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            // If the cast of ae's input stream failed, in kept the value it had when the fault
            // arose, so this check decides from that earlier value whether anything is closed.
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the role information.
     */
    @Override
    public Role getRole(final String _arg0) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends one string in a getRoleRequest (tm82) and reads one getRoleResponse
        // (tm83).
        ClientResponse in = null;
        // One string goes out and a Role (tm38) comes back. The string is passed through
        // unchanged.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getRole" including the quotes.
            out.setAction("\"" + portNs + "/" + "getRole" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The string is wrapped unchecked.
            final GetRoleRequest _arg0Wpr = new GetRoleRequest(_arg0);

            arg = _arg0Wpr;
            // Example: getRole(s) writes one getRoleRequest element in portNs that holds s.
            out.writeObject(arg, portNs, "getRoleRequest", portNs,
                    "getRoleRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetRoleResponse ret = null;

            // The class and element name read here must stay paired as in tm83.
            ret = (GetRoleResponse) in.readObject(GetRoleResponse.class,
                    portNs, "getRoleResponse", portNs, "getRoleResponse");
            // A null wrapper gives a null Role.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            // An EOFException during this read reaches the caller as an unchecked
                            // RuntimeException, a type that getRole's throws clause does not list.
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the list of role categories.
     */
    @Override
    public CategoryArray getRoleCategories() throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends an empty getRoleCategoriesRequest (tm58) and reads one
        // getRoleCategoriesResponse (tm59).
        ClientResponse in = null;
        // Nothing goes out besides the empty wrapper, and a CategoryArray (tm30) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getRoleCategories" including
            // the quotes.
            out.setAction("\"" + portNs + "/" + "getRoleCategories" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // There are no arguments, but an empty wrapper is still written so that the body holds
            // exactly one element.
            final GetRoleCategoriesRequest _arg0Wpr = new GetRoleCategoriesRequest();

            arg = _arg0Wpr;
            // Example: the body is one getRoleCategoriesRequest element and the SOAPAction names
            // getRoleCategories, and both are built from fixed strings.
            out.writeObject(arg, portNs, "getRoleCategoriesRequest", portNs,
                    "getRoleCategoriesRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetRoleCategoriesResponse ret = null;

            // The class and element name read here must stay paired as in tm59.
            ret = (GetRoleCategoriesResponse) in.readObject(
                    GetRoleCategoriesResponse.class, portNs,
                    "getRoleCategoriesResponse", portNs,
                    "getRoleCategoriesResponse");
            // A null wrapper gives a null CategoryArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                // Within this method mapToRemote is reached from three handlers: this IOException
                // handler, the Throwable handler and the close handler in finally.
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the user information.
     */
    @Override
    public User getUser(final String _arg0) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends one string in a getUserRequest (tm72) and reads one getUserResponse
        // (tm73).
        ClientResponse in = null;
        // One string goes out and a User (tm32) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getUser" including the quotes.
            out.setAction("\"" + portNs + "/" + "getUser" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The string is wrapped unchecked.
            final GetUserRequest _arg0Wpr = new GetUserRequest(_arg0);

            arg = _arg0Wpr;
            // Example: getUser(s) writes one getUserRequest element (tm72) in portNs that holds s.
            out.writeObject(arg, portNs, "getUserRequest", portNs,
                    "getUserRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetUserResponse ret = null;

            // The class and element name read here must stay paired as in tm73.
            ret = (GetUserResponse) in.readObject(GetUserResponse.class,
                    portNs, "getUserResponse", portNs, "getUserResponse");
            // A null wrapper gives a null User.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                // When the QName is null, the stream setup in the else branch is skipped, so is is
                // never obtained or configured on that path.
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the SoD conflicts between a target and a source.
     */
    @Override
    public SodArray getTargetSourceConflicts(final String _arg0,
            final String _arg1) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends two strings in one getTargetSourceConflictsRequest (tm76) and reads
        // one getTargetSourceConflictsResponse (tm77).
        ClientResponse in = null;
        // Two strings go out and a SodArray (tm14) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getTargetSourceConflicts"
            // including the quotes.
            out.setAction("\"" + portNs + "/" + "getTargetSourceConflicts"
                    + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // Both strings have the same type, so swapping them compiles but changes the request.
            // Their order follows the method's parameter order.
            final GetTargetSourceConflictsRequest _arg0Wpr = new GetTargetSourceConflictsRequest(
                    _arg0, _arg1);

            arg = _arg0Wpr;
            // Example: getTargetSourceConflicts(a, b) and getTargetSourceConflicts(b, a) write the
            // same element name with different content, so they are different requests.
            out.writeObject(arg, portNs, "getTargetSourceConflictsRequest",
                    portNs, "getTargetSourceConflictsRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetTargetSourceConflictsResponse ret = null;

            // The class and element name read here must stay paired as in tm77.
            ret = (GetTargetSourceConflictsResponse) in.readObject(
                    GetTargetSourceConflictsResponse.class, portNs,
                    "getTargetSourceConflictsResponse", portNs,
                    "getTargetSourceConflictsResponse");
            // A null wrapper gives a null SodArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the container information.
     */
    @Override
    public Container getContainer(final String _arg0) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends one string in a getContainerRequest (tm54) and reads one
        // getContainerResponse (tm55).
        ClientResponse in = null;
        // One string goes out and a Container (tm28) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getContainer" including the
            // quotes.
            out.setAction("\"" + portNs + "/" + "getContainer" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The string is wrapped unchecked.
            final GetContainerRequest _arg0Wpr = new GetContainerRequest(_arg0);

            arg = _arg0Wpr;
            // Example: getContainer(s) writes one getContainerRequest element (tm54) that holds s.
            out.writeObject(arg, portNs, "getContainerRequest", portNs,
                    "getContainerRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetContainerResponse ret = null;

            // The class and element name read here must stay paired as in tm55.
            ret = (GetContainerResponse) in.readObject(
                    GetContainerResponse.class, portNs,
                    "getContainerResponse", portNs, "getContainerResponse");
            // A null wrapper gives a null Container.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets assigned identities.
     */
    @Override
    public RoleAssignmentArray getAssignedIdentities(final String _arg0,
            final IdentityType _arg1, final boolean _arg2)
            throws NrfServiceException, java.rmi.RemoteException {
        // This method sends a string, an IdentityType and a flag in one
        // getAssignedIdentitiesRequest (tm66) and reads one getAssignedIdentitiesResponse (tm67).
        ClientResponse in = null;
        // A string, an IdentityType (tm1) and a flag go out, and a RoleAssignmentArray (tm27)
        // comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getAssignedIdentities"
            // including the quotes.
            out.setAction("\"" + portNs + "/" + "getAssignedIdentities" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // _arg2 is a primitive boolean and always has a value. The other two arguments are not
            // checked.
            final GetAssignedIdentitiesRequest _arg0Wpr = new GetAssignedIdentitiesRequest(
                    _arg0, _arg1, _arg2);

            arg = _arg0Wpr;
            // Example: passing true or false for _arg2 sends the same getAssignedIdentitiesRequest
            // element name and the same SOAPAction. Only the content differs.
            out.writeObject(arg, portNs, "getAssignedIdentitiesRequest", portNs,
                    "getAssignedIdentitiesRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetAssignedIdentitiesResponse ret = null;

            // The class and element name read here must stay paired as in tm67.
            ret = (GetAssignedIdentitiesResponse) in.readObject(
                    GetAssignedIdentitiesResponse.class, portNs,
                    "getAssignedIdentitiesResponse", portNs,
                    "getAssignedIdentitiesResponse");
            // A null wrapper gives a null RoleAssignmentArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the requested role status information.
     */
    @Override
    public RoleAssignmentRequestStatusArray getRoleAssignmentRequestStatus(
            final String _arg0)
            throws NrfServiceException, java.rmi.RemoteException {
        // This method sends one string in a getRoleAssignmentRequestStatusRequest (tm74) and reads
        // one getRoleAssignmentRequestStatusResponse (tm75).
        ClientResponse in = null;
        // One string goes out and a RoleAssignmentRequestStatusArray (tm34) comes back, the same
        // result type as the ByDN and ByIdentityType calls.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getRoleAssignmentRequestStatus"
            // including the quotes.
            out.setAction("\"" + portNs + "/" + "getRoleAssignmentRequestStatus" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The string is wrapped unchecked. The ByDN and ByIdentityType variants send different
            // wrappers.
            final GetRoleAssignmentRequestStatusRequest _arg0Wpr = new GetRoleAssignmentRequestStatusRequest(
                    _arg0);

            arg = _arg0Wpr;
            // Example: the element is getRoleAssignmentRequestStatusRequest (tm74), while the ByDN
            // call writes getRoleAssignmentRequestStatusByDNRequest (tm88) instead.
            out.writeObject(arg, portNs, "getRoleAssignmentRequestStatusRequest",
                    portNs, "getRoleAssignmentRequestStatusRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetRoleAssignmentRequestStatusResponse ret = null;

            // The class and element name read here must stay paired as in tm75.
            ret = (GetRoleAssignmentRequestStatusResponse) in.readObject(
                    GetRoleAssignmentRequestStatusResponse.class, portNs,
                    "getRoleAssignmentRequestStatusResponse", portNs,
                    "getRoleAssignmentRequestStatusResponse");
            // A null wrapper gives a null RoleAssignmentRequestStatusArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the request status information by identity type.
     */
    @Override
    public RoleAssignmentRequestStatusArray getRoleAssignmentRequestStatusByIdentityType(
            final String _arg0,
            final IdentityType _arg1) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends a string and an IdentityType in one
        // getRoleAssignmentRequestStatusByIdentityTypeRequest (tm84) and reads one
        // getRoleAssignmentRequestStatusByIdentityTypeResponse (tm85).
        ClientResponse in = null;
        // A string and an IdentityType (tm1) go out, and a RoleAssignmentRequestStatusArray (tm34)
        // comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is
            // "P/getRoleAssignmentRequestStatusByIdentityType" including the quotes.
            out.setAction("\"" + portNs + "/" + "getRoleAssignmentRequestStatusByIdentityType" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // Both arguments are wrapped unchecked and in parameter order.
            final GetRoleAssignmentRequestStatusByIdentityTypeRequest _arg0Wpr = new GetRoleAssignmentRequestStatusByIdentityTypeRequest(
                    _arg0, _arg1);

            arg = _arg0Wpr;
            // Example: the body element is getRoleAssignmentRequestStatusByIdentityTypeRequest
            // (tm84), and the string and the IdentityType are both inside it.
            out.writeObject(arg, portNs, "getRoleAssignmentRequestStatusByIdentityTypeRequest",
                    portNs, "getRoleAssignmentRequestStatusByIdentityTypeRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetRoleAssignmentRequestStatusByIdentityTypeResponse ret = null;

            // The class and element name read here must stay paired as in tm85.
            ret = (GetRoleAssignmentRequestStatusByIdentityTypeResponse) in.readObject(
                    GetRoleAssignmentRequestStatusByIdentityTypeResponse.class, portNs,
                    "getRoleAssignmentRequestStatusByIdentityTypeResponse", portNs,
                    "getRoleAssignmentRequestStatusByIdentityTypeResponse");
            // A null wrapper gives a null RoleAssignmentRequestStatusArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the group information.
     */
    @Override
    public Group getGroup(final String _arg0) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends one string in a getGroupRequest (tm60) and reads one getGroupResponse
        // (tm61).
        ClientResponse in = null;
        // One string goes out and a Group (tm31) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getGroup" including the quotes.
            out.setAction("\"" + portNs + "/" + "getGroup" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The string is wrapped unchecked.
            final GetGroupRequest _arg0Wpr = new GetGroupRequest(_arg0);

            arg = _arg0Wpr;
            // Example: getGroup(s) writes one getGroupRequest element (tm60) that holds s.
            out.writeObject(arg, portNs, "getGroupRequest", portNs,
                    "getGroupRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetGroupResponse ret = null;

            // The class and element name read here must stay paired as in tm61.
            ret = (GetGroupResponse) in.readObject(GetGroupResponse.class,
                    portNs, "getGroupResponse", portNs, "getGroupResponse");
            // A null wrapper gives a null Group.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the role conflict information.
     */
    @Override
    public SodArray getRoleConflicts(final DNStringArray _arg0)
            throws NrfServiceException, java.rmi.RemoteException {
        // This method sends one DN array in a getRoleConflictsRequest (tm56) and reads one
        // getRoleConflictsResponse (tm57).
        ClientResponse in = null;
        // A DNStringArray (tm8) goes out and a SodArray (tm14) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getRoleConflicts" including the
            // quotes.
            out.setAction("\"" + portNs + "/" + "getRoleConflicts" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The DNStringArray is wrapped without a null or empty check.
            final GetRoleConflictsRequest _arg0Wpr = new GetRoleConflictsRequest(
                    _arg0);

            arg = _arg0Wpr;
            // getRoleConflicts and getRolesInfo both send a DNStringArray. Only the wrapper
            // element (getRoleConflictsRequest here, getRolesInfoRequest there) and the SOAPAction
            // tell the two requests apart.
            out.writeObject(arg, portNs, "getRoleConflictsRequest", portNs,
                    "getRoleConflictsRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetRoleConflictsResponse ret = null;

            // The class and element name read here must stay paired as in tm57.
            ret = (GetRoleConflictsResponse) in.readObject(
                    GetRoleConflictsResponse.class, portNs,
                    "getRoleConflictsResponse", portNs,
                    "getRoleConflictsResponse");
            // A null wrapper gives a null SodArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Finds the SoD information by id.
     */
    @Override
    public Sod findSodById(final String _arg0) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends one string in a findSodByIdRequest (tm80) and reads one
        // findSodByIdResponse (tm81).
        ClientResponse in = null;
        // One string goes out and a single Sod (tm13) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/findSodById" including the
            // quotes.
            out.setAction("\"" + portNs + "/" + "findSodById" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The id string is wrapped unchecked.
            final FindSodByIdRequest _arg0Wpr = new FindSodByIdRequest(_arg0);

            arg = _arg0Wpr;
            // Example: findSodById(s) writes one findSodByIdRequest element (tm80) that holds s.
            out.writeObject(arg, portNs, "findSodByIdRequest", portNs,
                    "findSodByIdRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            FindSodByIdResponse ret = null;

            // The class and element name read here must stay paired as in tm81.
            ret = (FindSodByIdResponse) in.readObject(
                    FindSodByIdResponse.class, portNs,
                    "findSodByIdResponse", portNs, "findSodByIdResponse");
            // This call returns a single Sod, not a SodArray. A null wrapper gives null.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            // Because this clause names Throwable, an Error raised while building, sending or
            // reading, such as OutOfMemoryError, is also passed to mapToRemote.
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the role information.
     */
    @Override
    public RoleInfoArray getRolesInfo(final DNStringArray _arg0)
            throws NrfServiceException, java.rmi.RemoteException {
        // This method sends one DN array in a getRolesInfoRequest (tm64) and reads one
        // getRolesInfoResponse (tm65).
        ClientResponse in = null;
        // A DNStringArray (tm8) goes out and a RoleInfoArray (tm22) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getRolesInfo" including the
            // quotes.
            out.setAction("\"" + portNs + "/" + "getRolesInfo" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // The DNStringArray is wrapped without a null or empty check.
            final GetRolesInfoRequest _arg0Wpr = new GetRolesInfoRequest(_arg0);

            arg = _arg0Wpr;
            // Example: the body is one getRolesInfoRequest element (tm64) with the DN array nested
            // inside it.
            out.writeObject(arg, portNs, "getRolesInfoRequest", portNs,
                    "getRolesInfoRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetRolesInfoResponse ret = null;

            // The class and element name read here must stay paired as in tm65.
            ret = (GetRolesInfoResponse) in.readObject(
                    GetRolesInfoResponse.class, portNs,
                    "getRolesInfoResponse", portNs, "getRolesInfoResponse");
            // A null wrapper gives a null RoleInfoArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the role levels.
     */
    @Override
    public RoleLevelArray getRoleLevels() throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends an empty getRoleLevelsRequest (tm90) and reads one
        // getRoleLevelsResponse (tm91).
        ClientResponse in = null;
        // Nothing goes out besides the empty wrapper, and a RoleLevelArray (tm16) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getRoleLevels" including the
            // quotes.
            out.setAction("\"" + portNs + "/" + "getRoleLevels" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // There are no arguments, but an empty wrapper is still written so that the body holds
            // exactly one element.
            final GetRoleLevelsRequest _arg0Wpr = new GetRoleLevelsRequest();

            arg = _arg0Wpr;
            // Example: the body is one empty getRoleLevelsRequest element in portNs.
            out.writeObject(arg, portNs, "getRoleLevelsRequest", portNs,
                    "getRoleLevelsRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetRoleLevelsResponse ret = null;

            // The class and element name read here must stay paired as in tm91.
            ret = (GetRoleLevelsResponse) in.readObject(
                    GetRoleLevelsResponse.class, portNs,
                    "getRoleLevelsResponse", portNs, "getRoleLevelsResponse");
            // A null wrapper gives a null RoleLevelArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * Gets the SoD exceptions list.
     */
    @Override
    public SodArray getExceptionsList(final String _arg0,
            final IdentityType _arg1) throws NrfServiceException,
            java.rmi.RemoteException {
        // This method sends a string and an IdentityType in one getExceptionsListRequest (tm42)
        // and reads one getExceptionsListResponse (tm43).
        ClientResponse in = null;
        // A string and an IdentityType (tm1) go out, and a SodArray (tm14) comes back.
        try {
            final ClientRequest out = this._createClientRequest();
            // With portNs written as P, the SOAPAction value is "P/getExceptionsList" including
            // the quotes.
            out.setAction("\"" + portNs + "/" + "getExceptionsList" + "\"");
            out.setEncodingStyleURI(null);
            out.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());

            out.startEnvelope();
            Object arg = null;

            out.startBody();

            // Both arguments are wrapped unchecked and in parameter order.
            final GetExceptionsListRequest _arg0Wpr = new GetExceptionsListRequest(
                    _arg0, _arg1);

            arg = _arg0Wpr;
            // Example: getExceptionsList(s, t) writes one getExceptionsListRequest element (tm42)
            // holding s and t in that order.
            out.writeObject(arg, portNs, "getExceptionsListRequest", portNs,
                    "getExceptionsListRequest");

            out.endBody();

            out.endEnvelope();
            in = _invoke(out);
            in.setEncodingStyleURI(null);
            in.setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                    .getTypeMappingRegistry());
            GetExceptionsListResponse ret = null;

            // The class and element name read here must stay paired as in tm43.
            ret = (GetExceptionsListResponse) in.readObject(
                    GetExceptionsListResponse.class, portNs,
                    "getExceptionsListResponse", portNs,
                    "getExceptionsListResponse");
            // A null wrapper gives a null SodArray.
            return ret == null ? null : ret.getResult();
        } catch (final ApplicationException ae) {
            in = (ClientResponse) ae.getInputStream();
            try {
                final QName excQName = ae.getQName();
                if (excQName == null) {
                    ae.getDetail();
                    throw new java.rmi.RemoteException(
                            "unknown exception at server " + ae.getFaultString(), ae);
                } else {
                    final com.novell.soa.ws.binding.InputStream is = ae.getInputStream();
                    final String excQNameNsURI = excQName.getNamespaceURI();
                    final String excQNameLocalPart = excQName.getLocalPart();
                    is.setEncodingStyleURI(null);
                    is
                            .setTypeMappingRegistry((DefaultTypeMappingRegistry) _service
                                    .getTypeMappingRegistry());
                    if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
                            .equals("NrfServiceException"))
                            || (excQNameNsURI.equals(portNs) && excQNameLocalPart
                                    .equals("NrfServiceException"))) {
                        NrfServiceException ex0 = null;
                        try {
                            ex0 = (NrfServiceException) is.readObject(
                                    NrfServiceException.class, excQName
                                            .getNamespaceURI(), excQName
                                            .getLocalPart(), portNs,
                                    "NrfServiceException");
                        } catch (final java.io.EOFException eofExc) {
                            throw new RuntimeException(
                                    "unable to read exception information from stream");
                        }
                        // As in every call, this leaves without passing the Throwable handler. A
                        // close failure in finally still replaces it.
                        throw ex0;
                    } else {
                        ae.getDetail();
                        throw new java.rmi.RemoteException(
                                "unknown exception at server " + ae.getFaultString(), ae);
                    }
                }
            } catch (final java.io.IOException ioe) {
                throw ApplicationException.mapToRemote(ioe);
            }
        } catch (final java.lang.Throwable t) {
            throw ApplicationException.mapToRemote(t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final java.io.IOException ioe) {
                    throw ApplicationException.mapToRemote(ioe);
                }
            }
        }
    }

    /**
     * This static table is shared by every stub instance and is filled once when the class
     * initialises. Each key tmN maps to one space-separated record: Java class, marshaler class,
     * an empty field (the double space), the marshaler class again, the namespace, the XML local
     * name, and the word none. For example, tm82 reads GetRoleRequest, GetRoleRequestMarshaler,
     * empty, GetRoleRequestMarshaler, portNs, getRoleRequest, none.
     */
    static final Properties _tmprops = new Properties();
    static {
        // Properties is a Hashtable, so the order of these put calls means nothing. A repeated key
        // would silently replace the earlier record. Request and response wrappers use lower-camel
        // local names (getRoleRequest), while data types keep their class name (Role); both must
        // match the names the calls above write and read.
        _tmprops
                .put(
                        "tm39",
                        "com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationRequest com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationRequestMarshaler  http://www.novell.com/role/service getIdentitiesInViolationRequest none");
        // Role is the type that getRole returns, taken from getRoleResponse (tm83).
        _tmprops
                .put(
                        "tm38",
                        "com.novell.nds.dirxml.soap.rolestubs.Role com.novell.nds.dirxml.soap.rolestubs.RoleMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleMarshaler  http://www.novell.com/role/service Role none");
        // No method signature of this stub names EntitlementArray, Entitlement, Category,
        // CategoryKey, RoleInfo, RoleAssignment, RoleAssignmentRequestStatus, SodJustification,
        // SodJustificationArray, IdentityTypeDnMap, DNString, RoleLevel, SodApprovalType,
        // RoleAssignmentActionType, Approver, ApproverArray, RequestStatus or RequestCategoryType.
        // No top-level writeObject or readObject here uses them.
        _tmprops
                .put(
                        "tm37",
                        "com.novell.nds.dirxml.soap.rolestubs.EntitlementArray com.novell.nds.dirxml.soap.rolestubs.EntitlementArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.EntitlementArrayMarshaler  http://www.novell.com/role/service EntitlementArray none");
        _tmprops
                .put(
                        "tm36",
                        "com.novell.nds.dirxml.soap.rolestubs.Entitlement com.novell.nds.dirxml.soap.rolestubs.EntitlementMarshaler  com.novell.nds.dirxml.soap.rolestubs.EntitlementMarshaler  http://www.novell.com/role/service Entitlement none");
        // LongArray is the argument of getRolesInfoByLevel, sent inside getRolesInfoByLevelRequest
        // (tm78).
        _tmprops
                .put(
                        "tm35",
                        "com.novell.nds.dirxml.soap.rolestubs.LongArray com.novell.nds.dirxml.soap.rolestubs.LongArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.LongArrayMarshaler  http://www.novell.com/role/service LongArray none");
        // RoleAssignmentRequestStatusArray is the result type of getRoleAssignmentRequestStatus,
        // getRoleAssignmentRequestStatusByDN and getRoleAssignmentRequestStatusByIdentityType.
        _tmprops
                .put(
                        "tm34",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusArray com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusArrayMarshaler  http://www.novell.com/role/service RoleAssignmentRequestStatusArray none");
        _tmprops
                .put(
                        "tm33",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatus com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestStatusMarshaler  http://www.novell.com/role/service RoleAssignmentRequestStatus none");
        // User is the result of getUser, which writes tm72 and reads tm73.
        _tmprops
                .put(
                        "tm32",
                        "com.novell.nds.dirxml.soap.rolestubs.User com.novell.nds.dirxml.soap.rolestubs.UserMarshaler  com.novell.nds.dirxml.soap.rolestubs.UserMarshaler  http://www.novell.com/role/service User none");
        // Group is the result of getGroup, which writes tm60 and reads tm61.
        _tmprops
                .put(
                        "tm31",
                        "com.novell.nds.dirxml.soap.rolestubs.Group com.novell.nds.dirxml.soap.rolestubs.GroupMarshaler  com.novell.nds.dirxml.soap.rolestubs.GroupMarshaler  http://www.novell.com/role/service Group none");
        // CategoryArray is the result of getRoleCategories, which writes tm58 and reads tm59.
        _tmprops
                .put(
                        "tm30",
                        "com.novell.nds.dirxml.soap.rolestubs.CategoryArray com.novell.nds.dirxml.soap.rolestubs.CategoryArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryArrayMarshaler  http://www.novell.com/role/service CategoryArray none");
        // getRoleLevels reads this element. The class named first here must match the cast in that
        // method.
        _tmprops
                .put(
                        "tm91",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsResponseMarshaler  http://www.novell.com/role/service getRoleLevelsResponse none");
        // getRoleLevels writes this element, and it carries no arguments.
        _tmprops
                .put(
                        "tm90",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleLevelsRequestMarshaler  http://www.novell.com/role/service getRoleLevelsRequest none");
        _tmprops
                .put(
                        "tm29",
                        "com.novell.nds.dirxml.soap.rolestubs.Category com.novell.nds.dirxml.soap.rolestubs.CategoryMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryMarshaler  http://www.novell.com/role/service Category none");
        // Container is the result of getContainer, which writes tm54 and reads tm55.
        _tmprops
                .put(
                        "tm28",
                        "com.novell.nds.dirxml.soap.rolestubs.Container com.novell.nds.dirxml.soap.rolestubs.ContainerMarshaler  com.novell.nds.dirxml.soap.rolestubs.ContainerMarshaler  http://www.novell.com/role/service Container none");
        // RoleAssignmentArray is the result of getAssignedIdentities.
        _tmprops
                .put(
                        "tm27",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentArray com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentArrayMarshaler  http://www.novell.com/role/service RoleAssignmentArray none");
        _tmprops
                .put(
                        "tm26",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleAssignment com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentMarshaler  http://www.novell.com/role/service RoleAssignment none");
        // RoleAssignmentRequest is the argument of requestRolesAssignment and is nested inside
        // requestRolesAssignmentRequest (tm52).
        _tmprops
                .put(
                        "tm25",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequest com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentRequestMarshaler  http://www.novell.com/role/service RoleAssignmentRequest none");
        _tmprops
                .put(
                        "tm24",
                        "com.novell.nds.dirxml.soap.rolestubs.SodJustificationArray com.novell.nds.dirxml.soap.rolestubs.SodJustificationArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodJustificationArrayMarshaler  http://www.novell.com/role/service SodJustificationArray none");
        // getRoleAssignmentRequestStatusByDN reads this element, and its local name is the one
        // that method passes twice to readObject.
        _tmprops
                .put(
                        "tm89",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByDNResponse none");
        // getRoleAssignmentRequestStatusByDN writes this element, which wraps its DNStringArray.
        _tmprops
                .put(
                        "tm88",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByDNRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByDNRequest none");
        _tmprops
                .put(
                        "tm23",
                        "com.novell.nds.dirxml.soap.rolestubs.SodJustification com.novell.nds.dirxml.soap.rolestubs.SodJustificationMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodJustificationMarshaler  http://www.novell.com/role/service SodJustification none");
        // RoleInfoArray is the result of getRolesInfo, getRolesInfoByCategory and
        // getRolesInfoByLevel.
        _tmprops
                .put(
                        "tm22",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleInfoArray com.novell.nds.dirxml.soap.rolestubs.RoleInfoArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleInfoArrayMarshaler  http://www.novell.com/role/service RoleInfoArray none");
        // findSodByExample reads this element.
        _tmprops
                .put(
                        "tm87",
                        "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleResponse com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleResponseMarshaler  http://www.novell.com/role/service findSodByExampleResponse none");
        // findSodByExample writes this element, which wraps its example Sod.
        _tmprops
                .put(
                        "tm86",
                        "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequest com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleRequestMarshaler  http://www.novell.com/role/service findSodByExampleRequest none");
        _tmprops
                .put(
                        "tm21",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleInfo com.novell.nds.dirxml.soap.rolestubs.RoleInfoMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleInfoMarshaler  http://www.novell.com/role/service RoleInfo none");
        // CategoryKeyArray is the argument of getRolesInfoByCategory.
        _tmprops
                .put(
                        "tm20",
                        "com.novell.nds.dirxml.soap.rolestubs.CategoryKeyArray com.novell.nds.dirxml.soap.rolestubs.CategoryKeyArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryKeyArrayMarshaler  http://www.novell.com/role/service CategoryKeyArray none");
        // getRoleAssignmentRequestStatusByIdentityType reads this element.
        _tmprops
                .put(
                        "tm85",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByIdentityTypeResponse none");
        // getRoleAssignmentRequestStatusByIdentityType writes this element, which wraps a string
        // and an IdentityType.
        _tmprops
                .put(
                        "tm84",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusByIdentityTypeRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusByIdentityTypeRequest none");
        // getRole reads this element and returns its result as a Role (tm38).
        _tmprops
                .put(
                        "tm83",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleResponseMarshaler  http://www.novell.com/role/service getRoleResponse none");
        _tmprops
                .put(
                        "tm82",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleRequestMarshaler  http://www.novell.com/role/service getRoleRequest none");
        // findSodById reads this element and returns a single Sod.
        _tmprops
                .put(
                        "tm81",
                        "com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponse com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByIdResponseMarshaler  http://www.novell.com/role/service findSodByIdResponse none");
        // findSodById writes this element, which wraps its string.
        _tmprops
                .put(
                        "tm80",
                        "com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequest com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByIdRequestMarshaler  http://www.novell.com/role/service findSodByIdRequest none");
        _tmprops
                .put(
                        "tm19",
                        "com.novell.nds.dirxml.soap.rolestubs.CategoryKey com.novell.nds.dirxml.soap.rolestubs.CategoryKeyMarshaler  com.novell.nds.dirxml.soap.rolestubs.CategoryKeyMarshaler  http://www.novell.com/role/service CategoryKey none");
        // RoleAssignmentTypeInfo is the result of getRoleAssignmentTypeInfo.
        _tmprops
                .put(
                        "tm18",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeInfo com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeInfoMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeInfoMarshaler  http://www.novell.com/role/service RoleAssignmentTypeInfo none");
        _tmprops
                .put(
                        "tm9",
                        "com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMap com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapMarshaler  com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapMarshaler  http://www.novell.com/role/service IdentityTypeDnMap none");
        // Configuration is the result of getConfiguration.
        _tmprops
                .put(
                        "tm17",
                        "com.novell.nds.dirxml.soap.rolestubs.Configuration com.novell.nds.dirxml.soap.rolestubs.ConfigurationMarshaler  com.novell.nds.dirxml.soap.rolestubs.ConfigurationMarshaler  http://www.novell.com/role/service Configuration none");
        // DNStringArray is an argument to getRoleAssignmentRequestStatusByDN,
        // getIdentityRoleConflicts, getRoleConflicts and getRolesInfo, and the result of
        // requestRolesAssignment.
        _tmprops
                .put(
                        "tm8",
                        "com.novell.nds.dirxml.soap.rolestubs.DNStringArray com.novell.nds.dirxml.soap.rolestubs.DNStringArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.DNStringArrayMarshaler  http://www.novell.com/role/service DNStringArray none");
        // RoleLevelArray is the result of getRoleLevels.
        _tmprops
                .put(
                        "tm16",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleLevelArray com.novell.nds.dirxml.soap.rolestubs.RoleLevelArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleLevelArrayMarshaler  http://www.novell.com/role/service RoleLevelArray none");
        _tmprops
                .put(
                        "tm7",
                        "com.novell.nds.dirxml.soap.rolestubs.DNString com.novell.nds.dirxml.soap.rolestubs.DNStringMarshaler  com.novell.nds.dirxml.soap.rolestubs.DNStringMarshaler  http://www.novell.com/role/service DNString none");
        _tmprops
                .put(
                        "tm15",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleLevel com.novell.nds.dirxml.soap.rolestubs.RoleLevelMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleLevelMarshaler  http://www.novell.com/role/service RoleLevel none");
        _tmprops
                .put(
                        "tm6",
                        "com.novell.nds.dirxml.soap.rolestubs.SodApprovalType com.novell.nds.dirxml.soap.rolestubs.SodApprovalTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodApprovalTypeMarshaler  http://www.novell.com/role/service SodApprovalType none");
        // SodArray is the result type of six calls: findSodByExampleWithOperator,
        // getIdentityRoleConflicts, findSodByExample, getTargetSourceConflicts, getRoleConflicts
        // and getExceptionsList.
        _tmprops
                .put(
                        "tm14",
                        "com.novell.nds.dirxml.soap.rolestubs.SodArray com.novell.nds.dirxml.soap.rolestubs.SodArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodArrayMarshaler  http://www.novell.com/role/service SodArray none");
        // getRolesInfoByLevel reads this element.
        _tmprops
                .put(
                        "tm79",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponse com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelResponseMarshaler  http://www.novell.com/role/service getRolesInfoByLevelResponse none");
        // RoleAssignmentType is the argument of getRoleAssignmentTypeInfo.
        _tmprops
                .put(
                        "tm5",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentType com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentTypeMarshaler  http://www.novell.com/role/service RoleAssignmentType none");
        // Sod is the argument of findSodByExample and findSodByExampleWithOperator, and the result
        // of findSodById.
        _tmprops
                .put(
                        "tm13",
                        "com.novell.nds.dirxml.soap.rolestubs.Sod com.novell.nds.dirxml.soap.rolestubs.SodMarshaler  com.novell.nds.dirxml.soap.rolestubs.SodMarshaler  http://www.novell.com/role/service Sod none");
        // getRolesInfoByLevel writes this element, which wraps its LongArray.
        _tmprops
                .put(
                        "tm78",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequest com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByLevelRequestMarshaler  http://www.novell.com/role/service getRolesInfoByLevelRequest none");
        _tmprops
                .put(
                        "tm4",
                        "com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionType com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.RoleAssignmentActionTypeMarshaler  http://www.novell.com/role/service RoleAssignmentActionType none");
        // getTargetSourceConflicts reads this element.
        _tmprops
                .put(
                        "tm77",
                        "com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponse com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsResponseMarshaler  http://www.novell.com/role/service getTargetSourceConflictsResponse none");
        _tmprops
                .put(
                        "tm12",
                        "com.novell.nds.dirxml.soap.rolestubs.ApproverArray com.novell.nds.dirxml.soap.rolestubs.ApproverArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.ApproverArrayMarshaler  http://www.novell.com/role/service ApproverArray none");
        _tmprops
                .put(
                        "tm3",
                        "com.novell.nds.dirxml.soap.rolestubs.RequestStatus com.novell.nds.dirxml.soap.rolestubs.RequestStatusMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestStatusMarshaler  http://www.novell.com/role/service RequestStatus none");
        _tmprops
                .put(
                        "tm11",
                        "com.novell.nds.dirxml.soap.rolestubs.Approver com.novell.nds.dirxml.soap.rolestubs.ApproverMarshaler  com.novell.nds.dirxml.soap.rolestubs.ApproverMarshaler  http://www.novell.com/role/service Approver none");
        // getTargetSourceConflicts writes this element, which wraps its two strings.
        _tmprops
                .put(
                        "tm76",
                        "com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequest com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetTargetSourceConflictsRequestMarshaler  http://www.novell.com/role/service getTargetSourceConflictsRequest none");
        _tmprops
                .put(
                        "tm2",
                        "com.novell.nds.dirxml.soap.rolestubs.RequestCategoryType com.novell.nds.dirxml.soap.rolestubs.RequestCategoryTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestCategoryTypeMarshaler  http://www.novell.com/role/service RequestCategoryType none");
        // IdentityType is an argument of getIdentityRoleConflicts, getAssignedIdentities,
        // getRoleAssignmentRequestStatusByIdentityType and getExceptionsList.
        _tmprops
                .put(
                        "tm1",
                        "com.novell.nds.dirxml.soap.rolestubs.IdentityType com.novell.nds.dirxml.soap.rolestubs.IdentityTypeMarshaler  com.novell.nds.dirxml.soap.rolestubs.IdentityTypeMarshaler  http://www.novell.com/role/service IdentityType none");
        // IdentityTypeDnMapArray is the result of getIdentitiesInViolation.
        _tmprops
                .put(
                        "tm10",
                        "com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapArray com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapArrayMarshaler  com.novell.nds.dirxml.soap.rolestubs.IdentityTypeDnMapArrayMarshaler  http://www.novell.com/role/service IdentityTypeDnMapArray none");
        // getRoleAssignmentRequestStatus reads this element.
        _tmprops
                .put(
                        "tm75",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusResponse none");
        // VersionVO is what getVersion returns, taken from getVersionResponse through getVersionVO
        // rather than getResult.
        _tmprops
                .put(
                        "tm0",
                        "com.novell.nds.dirxml.soap.rolestubs.VersionVO com.novell.nds.dirxml.soap.rolestubs.VersionVOMarshaler  com.novell.nds.dirxml.soap.rolestubs.VersionVOMarshaler  http://www.novell.com/role/service VersionVO none");
        // getRoleAssignmentRequestStatus writes this element, which wraps its string.
        _tmprops
                .put(
                        "tm74",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentRequestStatusRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentRequestStatusRequest none");
        // getUser reads this element.
        _tmprops
                .put(
                        "tm73",
                        "com.novell.nds.dirxml.soap.rolestubs.GetUserResponse com.novell.nds.dirxml.soap.rolestubs.GetUserResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetUserResponseMarshaler  http://www.novell.com/role/service getUserResponse none");
        // getUser writes this element.
        _tmprops
                .put(
                        "tm72",
                        "com.novell.nds.dirxml.soap.rolestubs.GetUserRequest com.novell.nds.dirxml.soap.rolestubs.GetUserRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetUserRequestMarshaler  http://www.novell.com/role/service getUserRequest none");
        // getVersion reads this element. Unlike the other responses, it is unwrapped through
        // getVersionVO.
        _tmprops
                .put(
                        "tm71",
                        "com.novell.nds.dirxml.soap.rolestubs.GetVersionResponse com.novell.nds.dirxml.soap.rolestubs.GetVersionResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetVersionResponseMarshaler  http://www.novell.com/role/service getVersionResponse none");
        // getVersion writes this element, which carries no arguments.
        _tmprops
                .put(
                        "tm70",
                        "com.novell.nds.dirxml.soap.rolestubs.GetVersionRequest com.novell.nds.dirxml.soap.rolestubs.GetVersionRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetVersionRequestMarshaler  http://www.novell.com/role/service getVersionRequest none");
        // isUserInRole reads this element. It is the one response here whose result is a primitive
        // boolean.
        _tmprops
                .put(
                        "tm69",
                        "com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponse com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleResponseMarshaler  http://www.novell.com/role/service isUserInRoleResponse none");
        // isUserInRole writes this element, which wraps two strings.
        _tmprops
                .put(
                        "tm68",
                        "com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequest com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.IsUserInRoleRequestMarshaler  http://www.novell.com/role/service isUserInRoleRequest none");
        // getAssignedIdentities reads this element.
        _tmprops
                .put(
                        "tm67",
                        "com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponse com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesResponseMarshaler  http://www.novell.com/role/service getAssignedIdentitiesResponse none");
        // getAssignedIdentities writes this element, which wraps a string, an IdentityType and a
        // flag.
        _tmprops
                .put(
                        "tm66",
                        "com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequest com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetAssignedIdentitiesRequestMarshaler  http://www.novell.com/role/service getAssignedIdentitiesRequest none");
        // getRolesInfo reads this element.
        _tmprops
                .put(
                        "tm65",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponse com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoResponseMarshaler  http://www.novell.com/role/service getRolesInfoResponse none");
        // getRolesInfo writes this element, which wraps its DNStringArray.
        _tmprops
                .put(
                        "tm64",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequest com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoRequestMarshaler  http://www.novell.com/role/service getRolesInfoRequest none");
        // getIdentityRoleConflicts reads this element.
        _tmprops
                .put(
                        "tm63",
                        "com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponse com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsResponseMarshaler  http://www.novell.com/role/service getIdentityRoleConflictsResponse none");
        // getIdentityRoleConflicts writes this element, which wraps its three arguments.
        _tmprops
                .put(
                        "tm62",
                        "com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequest com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentityRoleConflictsRequestMarshaler  http://www.novell.com/role/service getIdentityRoleConflictsRequest none");
        // getGroup reads this element.
        _tmprops
                .put(
                        "tm61",
                        "com.novell.nds.dirxml.soap.rolestubs.GetGroupResponse com.novell.nds.dirxml.soap.rolestubs.GetGroupResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetGroupResponseMarshaler  http://www.novell.com/role/service getGroupResponse none");
        // getGroup writes this element.
        _tmprops
                .put(
                        "tm60",
                        "com.novell.nds.dirxml.soap.rolestubs.GetGroupRequest com.novell.nds.dirxml.soap.rolestubs.GetGroupRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetGroupRequestMarshaler  http://www.novell.com/role/service getGroupRequest none");
        // getRoleCategories reads this element.
        _tmprops
                .put(
                        "tm59",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesResponseMarshaler  http://www.novell.com/role/service getRoleCategoriesResponse none");
        // getRoleCategories writes this element, which carries no arguments.
        _tmprops
                .put(
                        "tm58",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleCategoriesRequestMarshaler  http://www.novell.com/role/service getRoleCategoriesRequest none");
        // getRoleConflicts reads this element.
        _tmprops
                .put(
                        "tm57",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsResponseMarshaler  http://www.novell.com/role/service getRoleConflictsResponse none");
        // getRoleConflicts writes this element, which wraps its DNStringArray.
        _tmprops
                .put(
                        "tm56",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleConflictsRequestMarshaler  http://www.novell.com/role/service getRoleConflictsRequest none");
        // getContainer reads this element.
        _tmprops
                .put(
                        "tm55",
                        "com.novell.nds.dirxml.soap.rolestubs.GetContainerResponse com.novell.nds.dirxml.soap.rolestubs.GetContainerResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetContainerResponseMarshaler  http://www.novell.com/role/service getContainerResponse none");
        // getContainer writes this element.
        _tmprops
                .put(
                        "tm54",
                        "com.novell.nds.dirxml.soap.rolestubs.GetContainerRequest com.novell.nds.dirxml.soap.rolestubs.GetContainerRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetContainerRequestMarshaler  http://www.novell.com/role/service getContainerRequest none");
        // requestRolesAssignment reads this element, and its result is a DNStringArray.
        _tmprops
                .put(
                        "tm53",
                        "com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponse com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentResponseMarshaler  http://www.novell.com/role/service requestRolesAssignmentResponse none");
        // requestRolesAssignment writes this element around the RoleAssignmentRequest (tm25).
        _tmprops
                .put(
                        "tm52",
                        "com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequest com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.RequestRolesAssignmentRequestMarshaler  http://www.novell.com/role/service requestRolesAssignmentRequest none");
        // getRolesInfoByCategory reads this element.
        _tmprops
                .put(
                        "tm51",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponse com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryResponseMarshaler  http://www.novell.com/role/service getRolesInfoByCategoryResponse none");
        // getRolesInfoByCategory writes this element, which wraps its CategoryKeyArray.
        _tmprops
                .put(
                        "tm50",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequest com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRolesInfoByCategoryRequestMarshaler  http://www.novell.com/role/service getRolesInfoByCategoryRequest none");
        // getRoleAssignmentTypeInfo reads this element.
        _tmprops
                .put(
                        "tm49",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponse com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoResponseMarshaler  http://www.novell.com/role/service getRoleAssignmentTypeInfoResponse none");
        // getRoleAssignmentTypeInfo writes this element, which wraps its RoleAssignmentType.
        _tmprops
                .put(
                        "tm48",
                        "com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequest com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetRoleAssignmentTypeInfoRequestMarshaler  http://www.novell.com/role/service getRoleAssignmentTypeInfoRequest none");
        // getConfiguration reads this element.
        _tmprops
                .put(
                        "tm47",
                        "com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponse com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetConfigurationResponseMarshaler  http://www.novell.com/role/service getConfigurationResponse none");
        // getConfiguration writes this element, which carries no arguments.
        _tmprops
                .put(
                        "tm46",
                        "com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequest com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetConfigurationRequestMarshaler  http://www.novell.com/role/service getConfigurationRequest none");
        // findSodByExampleWithOperator reads this element.
        _tmprops
                .put(
                        "tm45",
                        "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorResponse com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorResponseMarshaler  http://www.novell.com/role/service findSodByExampleWithOperatorResponse none");
        // findSodByExampleWithOperator writes this element, which wraps the example Sod and the
        // flag.
        _tmprops
                .put(
                        "tm44",
                        "com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequest com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.FindSodByExampleWithOperatorRequestMarshaler  http://www.novell.com/role/service findSodByExampleWithOperatorRequest none");
        // getExceptionsList reads this element.
        _tmprops
                .put(
                        "tm43",
                        "com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponse com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListResponseMarshaler  http://www.novell.com/role/service getExceptionsListResponse none");
        // getExceptionsList writes this element, which wraps a string and an IdentityType.
        _tmprops
                .put(
                        "tm42",
                        "com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequest com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequestMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetExceptionsListRequestMarshaler  http://www.novell.com/role/service getExceptionsListRequest none");
        // This is the local name every fault branch tests excQName against. Changing it here
        // without changing those comparisons stops NrfServiceException from being decoded.
        _tmprops
                .put(
                        "tm41",
                        "com.novell.nds.dirxml.soap.rolestubs.NrfServiceException com.novell.nds.dirxml.soap.rolestubs.NrfServiceExceptionMarshaler  com.novell.nds.dirxml.soap.rolestubs.NrfServiceExceptionMarshaler  http://www.novell.com/role/service NrfServiceException none");
        // getIdentitiesInViolation reads this element. Its request, tm39, is the first record put
        // into the table.
        _tmprops
                .put(
                        "tm40",
                        "com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponse com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponseMarshaler  com.novell.nds.dirxml.soap.rolestubs.GetIdentitiesInViolationResponseMarshaler  http://www.novell.com/role/service getIdentitiesInViolationResponse none");
    }

    /**
     * This is the Service the stub was built from. Every call reads its type mapping registry from
     * it.
     */
    private final javax.xml.rpc.Service _service;

    /**
     * This is the port whose handler chain the constructor looked up.
     */
    private final javax.xml.namespace.QName _portQName;

    /**
     * This is the namespace of every request, response and fault element and the prefix of every
     * SOAPAction value. The same literal is repeated in _portType and in each _tmprops record, so
     * all of them must change together.
     */
    private static final java.lang.String portNs = "http://www.novell.com/role/service";

    /**
     * This is the default endpoint that the constructor applies through the standard endpoint
     * address property.
     */
    private static final java.lang.String endpointUri = "http://localhost:8080/IDMProv/role/service";

    /**
     * This value is passed to the Stub constructor. It is static so that the super(...) call can
     * read it.
     */
    private static final java.lang.String protocol = "soap";

    /**
     * Port type QName. Its namespace literal duplicates portNs.
     */
    private static final javax.xml.namespace.QName _portType = new javax.xml.namespace.QName(
            "http://www.novell.com/role/service", "IRemoteRole");

    /**
     * This equals the local part of _portType.
     */
    private static final java.lang.String portName = "IRemoteRole";

}
