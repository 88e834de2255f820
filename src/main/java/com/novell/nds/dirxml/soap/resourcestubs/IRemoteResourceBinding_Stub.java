/*
 * Gives callers a typed, blocking client for the IRemoteResource service, with one SOAP round trip
 * per method call. The constructor fixes the handler chain and the endpoint property once. After
 * that the stub's fields are only read, and each call keeps its request, response stream and
 * result in locals. Every method wraps its arguments in one request bean, lets marshalers from the
 * Service's DefaultTypeMappingRegistry write and read the XML, and unwraps one response bean. The
 * static _tmprops table lists the bean and marshaler classes with the element names those calls
 * pass in, so the two must change together.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import com.novell.soa.ws.binding.DefaultTypeMappingRegistry;
import com.novell.soa.ws.binding.InputStream;
import com.novell.soa.ws.portable.ApplicationException;
import com.novell.soa.ws.portable.ClientRequest;
import com.novell.soa.ws.portable.ClientResponse;
import com.novell.soa.ws.portable.Stub;

import java.io.EOFException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;

/**
 * Client stub for the IRemoteResource port. Every operation follows one shape: write a single
 * request wrapper element in portNs as the only child of the SOAP body, send it with _invoke, read
 * a single response wrapper back and return its getResult(). A fault named NrfServiceException in
 * portNs is thrown as that checked exception. Every other failure surfaces as a RemoteException,
 * as the result of ApplicationException.mapToRemote, or as a RuntimeException when a fault detail
 * is cut short.
 */
public class IRemoteResourceBinding_Stub extends Stub implements IRemoteResource {
	/**
	 * Namespace shared by every request and response wrapper element, by the NrfServiceException
	 * fault element, by every entry in _tmprops, and by the start of each SOAPAction. It has to
	 * change in all of those places together, or the marshalers stop matching what the server
	 * sends.
	 */
	private static final String portNs = "http://www.novell.com/resource/service";
	/**
	 * Local part of the port type name. _portType joins it with portNs, giving IRemoteResource in
	 * the service namespace.
	 */
	private static final String portName = "IRemoteResource";
	/**
	 * Built once when the class loads, from two constants, so every instance shares the same
	 * value.
	 */
	private static final QName _portType = new QName(portNs, portName);
	/**
	 * Default endpoint for every call. The constructor stores it under the JAX-RPC endpoint
	 * address property, so calls go here unless that property is given another value later.
	 */
	private static final String endpointUri = "http://203.0.113.10:8180/IDMProv/resource/service";
	/**
	 * Passed only to the Stub constructor, next to the XML Schema namespace, as the protocol name
	 * for this stub.
	 */
	private static final String protocol = "soap";
	/**
	 * Supplies the type mapping registry that every request, response and fault stream receives
	 * before anything is written or read.
	 */
	private final Service _service;
	/**
	 * Holds the port name given to the constructor, which is the same QName used there to pick the
	 * handler chain.
	 */
	private final QName _portQName;

	/**
	 * service must not be null, because its handler registry is read inside the super call and a
	 * null service fails there before any field is assigned. The handler chain for portQName is
	 * looked up once, at construction, not on every call.
	 */
	public IRemoteResourceBinding_Stub(Service service, QName portQName) {
		// Java requires the super call to come first, so the handler chain is taken straight from
		// the service argument, before any field of this object is set.
		super("http://www.w3.org/2001/XMLSchema", protocol, service
				.getHandlerRegistry().getHandlerChain(portQName));
		// Kept so that each call fetches the type mapping registry from the Service when it runs,
		// instead of holding a copy taken at construction.
		this._service = service;
		this._portQName = portQName;
		// Uses the standard JAX-RPC endpoint address key, so code that redirects this stub must
		// set the same key.
		_setProperty("javax.xml.rpc.service.endpoint.address", endpointUri);
	}

	/**
	 * Sends resourceName in a getAssignmentsForResourceRequest wrapper and returns the
	 * ResourceAssignmentArray it gets back. The result is null when the reply yields no wrapper
	 * object or the wrapper holds no result, so callers must handle null rather than expect an
	 * empty array.
	 */
	public ResourceAssignmentArray getAssignmentsForResource(
			String resourceName) throws NrfServiceException, RemoteException {
		// Declared ahead of the try so that the fault handler, which points it at the fault
		// stream, and the finally block both work on the same variable.
		ClientResponse in = null;
		// Building, sending and reading all run inside this one try, so its catch clauses see
		// failures from every stage of the call.
		try {
			// Every call builds its own request and keeps all its state in locals. Between calls
			// the stub only reads its fields.
			ClientRequest out = _createClientRequest();
			// The SOAPAction value carries literal double quotes, since SOAP 1.1 sends that header
			// as a quoted URI. The URI is portNs followed by "/" and the operation name.
			out
					.setAction("\"http://www.novell.com/resource/service/getAssignmentsForResource\"");
			// A null encoding style leaves the envelope without a SOAP encoding declaration, so
			// the XML shape comes only from the registered marshalers.
			out.setEncodingStyleURI(null);
			// The cast assumes the service hands out a DefaultTypeMappingRegistry. Any other
			// registry type throws ClassCastException here, before anything is sent, and catch
			// (Throwable) turns it into the mapped remote exception.
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			// The envelope and body open in this order and close in reverse, with exactly one
			// writeObject in between. The wrapper bean is the body's only child.
			out.startEnvelope();
			// arg0 starts null and is set once, to the wrapper built below, before the single
			// writeObject call. No other body content is written.
			Object arg0 = null;
			out.startBody();
			// resourceName goes into the wrapper as given. There is no null or empty check here,
			// so what reaches the server depends only on the marshaler.
			GetAssignmentsForResourceRequest _gafrr = new GetAssignmentsForResourceRequest(
					resourceName);
			arg0 = _gafrr;
			// The element name and type name are both getAssignmentsForResourceRequest in portNs,
			// matching the GetAssignmentsForResourceRequest entry in _tmprops.
			out
					.writeObject(arg0, portNs, "getAssignmentsForResourceRequest",
							portNs, "getAssignmentsForResourceRequest");
			out.endBody();
			// The request is complete only after endEnvelope. _invoke receives out right after it,
			// so nothing more can be added once this runs.
			out.endEnvelope();
			in = _invoke(out);
			// The response stream receives the same null encoding style and registry as the
			// request, ahead of readObject, so the response marshaler is looked up in the registry
			// the request was written with.
			in
					.setEncodingStyleURI(null);
			// The registry is fetched from _service a second time rather than kept in a local. If
			// the cast fails here, the request has already been sent, and catch (Throwable) maps
			// the ClassCastException.
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			// ret holds the unwrapped response bean. The cast below accepts only
			// GetAssignmentsForResourceResponse, and any other class makes it throw
			// ClassCastException.
			GetAssignmentsForResourceResponse ret = null;
			// The cast target matches the class passed as the first argument. The element read is
			// getAssignmentsForResourceResponse in portNs.
			ret = (GetAssignmentsForResourceResponse) in
					.readObject(GetAssignmentsForResourceResponse.class, portNs,
							"getAssignmentsForResourceResponse", portNs,
							"getAssignmentsForResourceResponse");
			// A missing wrapper yields null instead of a NullPointerException. Null therefore
			// reaches the caller both when the wrapper is absent and when it carries no result.
			return ret == null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			// The assignment above points in at the fault's own stream, so the finally block
			// closes that stream as well. Anything thrown from inside this handler skips the catch
			// (Throwable) clause below and reaches the caller unchanged once finally has run,
			// because a catch clause never catches what a sibling catch clause throws. This covers
			// the decoded NrfServiceException, the generic RemoteException and the
			// RuntimeException for a short fault detail.
			try {
				// Only the fault's QName decides which of the three exits below is taken. The
				// fault string serves only as text for the generic RemoteException.
				QName excQName = ae.getQName();
				// A fault without a QName cannot be matched to a declared exception. Its fault
				// string is folded into a generic RemoteException, and ae is kept as the cause so
				// the original fault stays reachable.
				if (excQName == null) {
					ae.getDetail();
					// Example: a fault with no QName and fault string "timeout" reaches the caller
					// as RemoteException "unknown exception at server timeout" with ae as cause. A
					// null fault string gives the text "null" at the end.
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				// This is the same stream stored in in above. It gets the same encoding style and
				// registry as a normal response, so the exception marshaler can be found.
				InputStream is = ae.getInputStream();
				// A javax.xml.namespace.QName stores an absent namespace as the empty string, so
				// this value is never null. A fault in no namespace simply fails the portNs test
				// below.
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				// This runs inside the inner try, whose only catch is IOException. Any other
				// exception raised here, such as ClassCastException from the registry cast, leaves
				// the handler without mapping.
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Only a fault element named NrfServiceException in portNs becomes the declared
				// checked exception. A fault with any other namespace or local name falls through
				// to the generic RemoteException below, and its detail is left unread.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					// If readObject returns null, ex0 stays null, and throw ex0 then raises a
					// NullPointerException, which also leaves the handler unmapped.
					NrfServiceException ex0 = null;
					// Only EOFException is caught here. Any other IOException from this read falls
					// to the IOException clause below and is mapped with mapToRemote.
					try {
						// The element name is taken from the fault's own QName, while the type
						// name is the NrfServiceException mapping in portNs. The name test above
						// guarantees the two agree.
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// The fault detail ended before the exception object was complete. This
						// surfaces as an unchecked RuntimeException, not a RemoteException,
						// because the enclosing catch handles only IOException and the outer
						// mapping does not apply inside this handler.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The server's exception is rethrown exactly as the marshaler built it. Its
					// message and fields are whatever the fault detail contained.
					throw ex0;
				}
				// Reached for any fault whose QName is not NrfServiceException in portNs.
				ae.getDetail();
				// Example: a fault named AccessFault in portNs with fault string "denied" ends as
				// RemoteException "unknown exception at server denied", with ae as the cause.
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Covers an IOException while reading or configuring the fault stream. The
				// EOFException from the detail read is already handled by the inner catch.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			// Catches any failure raised while building, sending or reading the call and throws
			// the result of mapToRemote in its place. That includes IOException from the streams,
			// ClassCastException from the registry or response casts, and Error.
			// ApplicationException never reaches this clause because the handler above takes it
			// first. The compiler accepts this throw only because the declared return type of
			// mapToRemote fits this method's throws clause.
			throw ApplicationException.mapToRemote(t);
		} finally {
			// in is still null when the failure came before _invoke returned, or when the fault
			// carried no stream; in those cases there is nothing to close. A close failure is
			// thrown from finally. It then replaces the return value or any exception already
			// leaving the method, so the caller sees only the close error.
			if (in != null) {
				// A nested try is needed because close declares IOException and a finally block
				// has no catch of its own.
				try {
					// Closes whichever stream in points at last: the response from _invoke, or the
					// fault stream stored by the ApplicationException handler.
					in.close();
				} catch (IOException ioe) {
					// The close failure goes through the same mapToRemote call as the other call
					// failures, so the caller cannot tell a close error from a transport error by
					// its type.
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends containerName and resourceName, in that order, in a getResourceRequest wrapper and
	 * returns the Resource from the reply. The result is null when the reply has no wrapper or the
	 * wrapper no result.
	 */
	public Resource getResource(String containerName, String resourceName)
			throws NrfServiceException, RemoteException {
		// Same per-call layout as getAssignmentsForResource. Only the action, the wrapper classes
		// and the element names differ.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in the operation name getResource. The wrapper elements add Request
			// and Response to that name, as getResourceRequest below shows.
			out
					.setAction("\"http://www.novell.com/resource/service/getResource\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// Both arguments are Strings, so swapping them would still compile. The order must
			// follow the GetResourceRequest constructor.
			GetResourceRequest _grr = new GetResourceRequest(containerName, resourceName);
			arg0 = _grr;
			// Writes element getResourceRequest with type getResourceRequest, the pair listed for
			// GetResourceRequest under tm37.
			out.writeObject(arg0, portNs,
					"getResourceRequest", portNs,
					"getResourceRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply stream is set up only after _invoke returns. A fault raised by _invoke
			// skips straight to the handler, which sets up the fault stream instead.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetResourceResponse ret = null;
			// Reads getResourceResponse, mapped as tm38. Its getResult is the Resource bean mapped
			// as tm16.
			ret = (GetResourceResponse) in.readObject(
					GetResourceResponse.class, portNs,
					"getResourceResponse", portNs,
					"getResourceResponse");
			// Null passes through to the caller rather than raising an exception.
			return ret==null? null:ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// From here on, the handler makes the same three-way choice as in
				// getAssignmentsForResource.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					// A fault with no QName always ends here, whatever its detail holds, because
					// the name test below is never reached.
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs enters this branch. The
				// same local name in any other namespace does not, and it becomes a
				// RemoteException.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// A detail that is cut short gives this unchecked exception, even though
						// getResource declares only NrfServiceException and RemoteException.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// Thrown from inside the handler, so neither the IOException clause nor the
					// outer catch (Throwable) intercepts it. getResource's caller receives it as
					// declared.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Reached when the fault stream fails with an IOException other than the
				// EOFException that the inner catch already handles.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			// A failure in any step before the response was read ends here. Examples are a
			// rejected cast, a stream error or a failed send.
			throw ApplicationException.mapToRemote(t);
		} finally {
			// A reply read without error still passes through this close. If the close throws, the
			// Resource that was about to be returned is lost.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends resource in a createResourceRequest wrapper and returns the String result of the
	 * reply, or null when the reply has no wrapper.
	 */
	public String createResource(Resource resource) throws NrfServiceException,
			RemoteException {
		// Declared before the try for the same reason as in getAssignmentsForResource: finally
		// must see the stream set by either _invoke or the fault handler.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action names createResource. The server receives it as the quoted header value,
			// with portNs, a slash and the operation name inside the quotes.
			out
					.setAction("\"http://www.novell.com/resource/service/createResource\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// resource is wrapped exactly as given, without a null check, so a null resource goes
			// to the marshaler unchanged.
			CreateResourceRequest _crr = new CreateResourceRequest(resource);
			arg0 = _crr;
			// Element and type createResourceRequest match tm59, so renaming either side means
			// renaming the other.
			out.writeObject(arg0, portNs,
					"createResourceRequest", portNs,
					"createResourceRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The response stream gets the same null encoding style the request used, before any
			// read.
			in
					.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			CreateResourceResponse ret = null;
			// Reads createResourceResponse, mapped as tm60. Unlike most operations here, the
			// unwrapped result is a plain String.
			ret = (CreateResourceResponse) in.readObject(
					CreateResourceResponse.class, portNs,
					"createResourceResponse", portNs,
					"createResourceResponse");
			// Null here means the reply carried no wrapper or no result. No exception is raised
			// for it.
			return ret==null? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// A QName is all that ties a fault to NrfServiceException. Without one,
				// createResource can only report the fault string.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Both parts of the QName are tested, so the local name NrfServiceException alone
				// is not enough without portNs as its namespace.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// The message is fixed, so a truncated fault detail gives the same text in
						// every operation of this stub.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The server-built NrfServiceException reaches createResource's caller as
					// declared, not wrapped.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Example: if setting the encoding style on the fault stream throws IOException,
				// that exception is replaced by mapToRemote's result here.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			// This clause follows the ApplicationException clause. Placed first, it would make
			// that clause unreachable, and the code would not compile.
			throw ApplicationException.mapToRemote(t);
		} finally {
			// When in is non-null, createResource's String result is returned only if the close
			// succeeds.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends assignmentCorrelationIDs and status in a
	 * getResourceRequestStatusByCorrelationIdRequest wrapper and returns the status array from the
	 * reply, or null.
	 */
	public ResourceAssignmentRequestStatusArray getResourceRequestStatusByCorrelationId(
			String assignmentCorrelationIDs, String status)
			throws NrfServiceException, RemoteException {
		// The stream held in this variable is closed in finally whether the call returns or
		// throws.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in getResourceRequestStatusByCorrelationId. The two wrapper elements
			// below use that same name plus Request or Response.
			out
					.setAction("\"http://www.novell.com/resource/service/getResourceRequestStatusByCorrelationId\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// assignmentCorrelationIDs travels as one String, and this stub neither splits nor
			// joins it. Both Strings must keep the order the request constructor expects.
			GetResourceRequestStatusByCorrelationIdRequest _grrsbcir = new GetResourceRequestStatusByCorrelationIdRequest(
					assignmentCorrelationIDs, status);
			arg0 = _grrsbcir;
			// Element and type getResourceRequestStatusByCorrelationIdRequest match tm71 in
			// _tmprops.
			out.writeObject(arg0, portNs,
					"getResourceRequestStatusByCorrelationIdRequest", portNs,
					"getResourceRequestStatusByCorrelationIdRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply stream is prepared the same way as the request, so the tm72 marshaler is
			// found in the same registry.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetResourceRequestStatusByCorrelationIdResponse ret = null;
			// Reads the tm72 wrapper. Its result is the ResourceAssignmentRequestStatusArray that
			// tm7 maps.
			ret = (GetResourceRequestStatusByCorrelationIdResponse) in.readObject(
					GetResourceRequestStatusByCorrelationIdResponse.class, portNs,
					"getResourceRequestStatusByCorrelationIdResponse", portNs,
					"getResourceRequestStatusByCorrelationIdResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			// The inner try guards only the fault decoding. Its IOException catch does not cover
			// the request steps above.
			try {
				QName excQName = ae.getQName();
				// Example: a fault without a QName from this operation reaches the caller as a
				// RemoteException whose message ends with the fault string.
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// A fault for this operation becomes NrfServiceException only when both the local
				// name and portNs match exactly.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Thrown as RuntimeException, so callers that catch only
						// NrfServiceException and RemoteException do not see this case.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The exception object comes entirely from the fault detail, so its message
					// and fields are whatever the server put there.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Example: an IOException while reading the NrfServiceException detail, other than
				// end of stream, is replaced here by mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			// Request-side and response-side failures, outside the fault path, are all mapped here
			// to a single exception.
			throw ApplicationException.mapToRemote(t);
		} finally {
			// The stream is closed after the result or exception is fixed, and a close failure
			// then takes its place.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends entId and as in a getEntitlementCodeMapRequest wrapper and returns the
	 * ProvisioningCodeMapArray from the reply, or null.
	 */
	public ProvisioningCodeMapArray getEntitlementCodeMap(String entId, int as)
			throws NrfServiceException, RemoteException {
		// Same layout as the other operations. The int argument as is the only thing that sets
		// this request apart in form.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in getEntitlementCodeMap. The request and response wrapper elements
			// extend that same name.
			out
					.setAction("\"http://www.novell.com/resource/service/getEntitlementCodeMap\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// as is copied into the wrapper as given, and the stub puts no range on it.
			GetEntitlementCodeMapRequest _gecmr = new GetEntitlementCodeMapRequest(entId, as);
			arg0 = _gecmr;
			// Element and type getEntitlementCodeMapRequest match tm63.
			out.writeObject(arg0, portNs,
					"getEntitlementCodeMapRequest", portNs,
					"getEntitlementCodeMapRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// Set up only when _invoke returned normally. Fault replies use the stream from
			// ApplicationException instead.
			in
					.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetEntitlementCodeMapResponse ret = null;
			// Reads the tm64 wrapper. Its result is the ProvisioningCodeMapArray mapped by tm28,
			// whose single form is tm27.
			ret = (GetEntitlementCodeMapResponse) in
					.readObject(GetEntitlementCodeMapResponse.class, portNs,
							"getEntitlementCodeMapResponse", portNs,
							"getEntitlementCodeMapResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// The fault's QName is checked before anything is read from its stream.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName with local name NrfServiceException in another namespace
				// skips this branch and gives a RemoteException.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Reached only while reading the NrfServiceException detail. A short
						// stream at any other point takes another path.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// getEntitlementCodeMap's caller receives the decoded exception unchanged,
					// because sibling catch clauses do not catch it.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Maps IOException from configuring or reading the fault stream. The result must
				// fit the method's throws clause for this to compile.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			// Maps failures from building, sending or reading this request. ApplicationException
			// has already been taken by the first catch.
			throw ApplicationException.mapToRemote(t);
		} finally {
			// in can still be null if the failure came before _invoke returned. In that case the
			// close is skipped.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends resource together with oldAid in a modifyResourceAidRequest wrapper and returns the
	 * Resource from the reply, or null.
	 */
	public Resource modifyResourceAid(Resource resource, String oldAid)
			throws NrfServiceException, RemoteException {
		// in follows the same lifecycle as in the other operations: set by _invoke or by the fault
		// handler, and closed in finally.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in modifyResourceAid. The wrapper elements below add Request and
			// Response to it.
			out
					.setAction("\"http://www.novell.com/resource/service/modifyResourceAid\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// The argument order follows the ModifyResourceAidRequest constructor: the resource
			// first, then the old value.
			ModifyResourceAidRequest _mrar = new ModifyResourceAidRequest(resource, oldAid);
			arg0 = _mrar;
			// Element and type modifyResourceAidRequest match tm75.
			out.writeObject(arg0, portNs,
					"modifyResourceAidRequest", portNs,
					"modifyResourceAidRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The encoding style is set on the reply before reading, as it is on the request.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			ModifyResourceAidResponse ret = null;
			// Reads the tm76 wrapper. The returned Resource is the bean type mapped as tm16, the
			// same type the caller passed in.
			ret = (ModifyResourceAidResponse) in.readObject(
					ModifyResourceAidResponse.class, portNs,
					"modifyResourceAidResponse", portNs,
					"modifyResourceAidResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// Decoding starts from the QName, as in every operation of this stub.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Only an exact match of namespace portNs and local name NrfServiceException leads
				// to the declared exception for modifyResourceAid.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// A truncated detail surfaces as RuntimeException with a fixed message,
						// and the server's text is not included.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The exception is rethrown as the marshaler produced it, with no added
					// context from modifyResourceAid.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Covers IOException from the fault stream only. Request-side IOException is
				// mapped by the outer catch (Throwable).
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// When this close throws, its mapped exception replaces whatever modifyResourceAid was
			// about to return or throw.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends categoryKeyArray in a getResourcessInfoByCategoryRequest wrapper and returns the
	 * ResourceInfoArray from the reply, or null.
	 */
	public ResourceInfoArray getResourcessInfoByCategory(
			CategoryKeyArray categoryKeyArray) throws NrfServiceException,
			RemoteException {
		// Same per-call layout as getAssignmentsForResource, with a CategoryKeyArray as the only
		// input.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The spelling getResourcessInfoByCategory is shared by this SOAPAction, both wrapper
			// element names and their _tmprops entries, and all of them must change together.
			out
					.setAction("\"http://www.novell.com/resource/service/getResourcessInfoByCategory\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// CategoryKeyArray is mapped as tm1, and its single form CategoryKey as tm0. The array
			// is wrapped as given.
			GetResourcessInfoByCategoryRequest _rifbcr = new GetResourcessInfoByCategoryRequest(categoryKeyArray);
			arg0 = _rifbcr;
			// Element and type getResourcessInfoByCategoryRequest match tm32, with the same
			// doubled s as the action.
			out.writeObject(arg0, portNs,
					"getResourcessInfoByCategoryRequest", portNs,
					"getResourcessInfoByCategoryRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply is prepared before reading, so the tm33 marshaler is found in the
			// Service's registry.
			in
					.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetResourcessInfoByCategoryResponse ret = null;
			// Reads the tm33 wrapper. The ResourceInfoArray result is mapped as tm3, the same type
			// getResourcessInfo returns.
			ret = (GetResourcessInfoByCategoryResponse) in
					.readObject(GetResourcessInfoByCategoryResponse.class,
							portNs, "getResourcessInfoByCategoryResponse",
							portNs, "getResourcessInfoByCategoryResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// A null QName here leads to a RemoteException built from the fault string alone.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs is decoded into
				// NrfServiceException, and any other QName is reported generically.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// The EOFException from the detail read is not rethrown. This
						// RuntimeException takes its place.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The decoded exception leaves the method unchanged, after finally closes the
					// fault stream.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Reached for IOException while decoding the fault, and replaced by mapToRemote's
				// result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// Closes the reply or fault stream once, on the way out of the method.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends resourceDN and aid in a removeResourceAidRequest wrapper and returns the DNString from
	 * the reply, or null.
	 */
	public DNString removeResourceAid(DNString resourceDN, String aid)
			throws NrfServiceException, RemoteException {
		// Declared outside the try so finally can close the stream that _invoke or the fault
		// handler assigns.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in removeResourceAid. The wrapper elements add Request and Response
			// to that name.
			out
					.setAction("\"http://www.novell.com/resource/service/removeResourceAid\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// resourceDN is passed as a DNString bean, not a plain String, and it is marshaled
			// through the DNString mapping.
			RemoveResourceAidRequest _rarr = new RemoveResourceAidRequest(resourceDN, aid);
			arg0 = _rarr;
			// Element and type removeResourceAidRequest match tm73.
			out.writeObject(arg0, portNs,
					"removeResourceAidRequest", portNs,
					"removeResourceAidRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply stream uses the same null encoding style as the request.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			RemoveResourceAidResponse ret = null;
			// Reads the tm74 wrapper. Its DNString result is mapped as tm12, the same type as the
			// resourceDN argument.
			ret = (RemoveResourceAidResponse) in.readObject(
					RemoveResourceAidResponse.class, portNs,
					"removeResourceAidResponse", portNs,
					"removeResourceAidResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// From here, removeResourceAid decodes faults exactly as getAssignmentsForResource
				// does.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault NrfServiceException in portNs from removeResourceAid becomes
				// the declared checked exception, and any other name a RemoteException.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Unchecked, so it passes through callers that handle only the exceptions
						// declared by removeResourceAid.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// Thrown from inside the handler, so the outer catch (Throwable) never wraps
					// it.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// IOException raised while decoding the fault is replaced by mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// A null in here means no stream was obtained, so there is nothing to close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends userDisclosedId in a getResourceAssignmentsForUserRequest wrapper and returns the
	 * ResourceAssignmentArray from the reply, or null.
	 */
	public ResourceAssignmentArray getResourceAssignmentsForUser(
			String userDisclosedId) throws NrfServiceException, RemoteException {
		// Same per-call layout as the other single-argument operations.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in getResourceAssignmentsForUser. The wrapper element names below
			// extend it.
			out
					.setAction("\"http://www.novell.com/resource/service/getResourceAssignmentsForUser\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// userDisclosedId is wrapped as given, and the stub does not check or transform it.
			GetResourceAssignmentsForUserRequest _graufr = new GetResourceAssignmentsForUserRequest(userDisclosedId);
			arg0 = _graufr;
			// Element and type getResourceAssignmentsForUserRequest match tm51.
			out.writeObject(arg0, portNs,
					"getResourceAssignmentsForUserRequest", portNs,
					"getResourceAssignmentsForUserRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply is configured before reading, so the tm52 marshaler is looked up in the
			// registry the request used.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetResourceAssignmentsForUserResponse ret = null;
			// Reads the tm52 wrapper. Its result type ResourceAssignmentArray is mapped as tm20,
			// with single form tm19.
			ret = (GetResourceAssignmentsForUserResponse) in.readObject(
					GetResourceAssignmentsForUserResponse.class, portNs,
					"getResourceAssignmentsForUserResponse", portNs,
					"getResourceAssignmentsForUserResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// Decoding depends on the QName only, not on the fault string or the detail.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs enters here, while a
				// fault with a missing namespace yields the empty string and does not.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// The fixed text gives the caller no detail from the server for a
						// truncated fault.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// getResourceAssignmentsForUser's caller receives the server's
					// NrfServiceException as built by its marshaler.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Maps IOException from the fault path, while the outer catch (Throwable) maps
				// IOException from the request path.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// Closing happens after the result is computed, so a close error replaces the
			// ResourceAssignmentArray.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends codeMapName in a refreshCodeMapRequest wrapper and returns the EntitlementRefreshInfo
	 * from the reply, or null.
	 */
	public EntitlementRefreshInfo refreshCodeMap(String codeMapName)
			throws NrfServiceException, RemoteException {
		// in is assigned after the request is sent, or in the fault handler, and finally reads it.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in refreshCodeMap. The wrapper element names below add Request and
			// Response to it.
			out
					.setAction("\"http://www.novell.com/resource/service/refreshCodeMap\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// codeMapName is wrapped as given. getRefreshStatus sends a code map name in the same
			// way.
			RefreshCodeMapRequest _rcmr = new RefreshCodeMapRequest(codeMapName);
			arg0 = _rcmr;
			// Element and type refreshCodeMapRequest match tm55.
			out.writeObject(arg0, portNs,
					"refreshCodeMapRequest", portNs,
					"refreshCodeMapRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// Set only after a normal reply. Fault replies are handled on the stream from
			// ApplicationException.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			RefreshCodeMapResponse ret = null;
			// Reads the tm56 wrapper. Its EntitlementRefreshInfo result is mapped as tm23.
			ret = (RefreshCodeMapResponse) in.readObject(
					RefreshCodeMapResponse.class, portNs,
					"refreshCodeMapResponse", portNs,
					"refreshCodeMapResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// The fault's QName decides whether refreshCodeMap throws its declared checked
				// exception.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault named NrfServiceException in portNs from refreshCodeMap is read
				// with the tm34 mapping and rethrown.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Reached only when the NrfServiceException detail ends early.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The exception reaches the caller unchanged, after finally closes the fault
					// stream.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Replaces an IOException from the fault stream with mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// The stream is closed before refreshCodeMap returns its EntitlementRefreshInfo.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends the DNStringArray in a getResourcessInfoRequest wrapper and returns the
	 * ResourceInfoArray from the reply, or null. This shares the doubled spelling rule of
	 * getResourcessInfoByCategory.
	 */
	public ResourceInfoArray getResourcessInfo(DNStringArray resources)
			throws NrfServiceException, RemoteException {
		// Same per-call layout as getResourcessInfoByCategory, but the input is a DNStringArray.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in getResourcessInfo, with the doubled s kept in both wrapper
			// element names.
			out
					.setAction("\"http://www.novell.com/resource/service/getResourcessInfo\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// The DNStringArray, mapped as tm13, is wrapped as given.
			GetResourcessInfoRequest _rir = new GetResourcessInfoRequest(resources);
			arg0 = _rir;
			// Element and type getResourcessInfoRequest match tm43.
			out.writeObject(arg0, portNs,
					"getResourcessInfoRequest", portNs,
					"getResourcessInfoRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// Prepared the same way as the request stream, so response decoding uses the same
			// mappings.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetResourcessInfoResponse ret = null;
			// Reads the tm44 wrapper. The ResourceInfoArray result is mapped as tm3.
			ret = (GetResourcessInfoResponse) in.readObject(
					GetResourcessInfoResponse.class, portNs,
					"getResourcessInfoResponse", portNs,
					"getResourcessInfoResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// A fault without a QName cannot become NrfServiceException, so it is reported
				// with its fault string.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: the QName NrfServiceException in portNs leads to the typed exception,
				// while the QName Fault in portNs leads to RemoteException.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Turns a short NrfServiceException detail into an unchecked exception
						// with a fixed message.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The decoded exception is rethrown as built, with no wrapping.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// IOException while decoding the fault is mapped here, and the EOFException case
				// is already handled above.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// If in is non-null, the stream is closed, and any close error replaces the
			// ResourceInfoArray result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Takes no arguments. It returns the ResourceAssignmentArray from the reply, or null.
	 */
	public ResourceAssignmentArray getResourceAssignmentsForCurrentUser()
			throws NrfServiceException, RemoteException {
		// The only operation in this stub that takes no argument. Its layout otherwise matches the
		// others.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in getResourceAssignmentsForCurrentUser. The wrapper element names
			// extend it.
			out
					.setAction("\"http://www.novell.com/resource/service/getResourceAssignmentsForCurrentUser\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// The wrapper has no fields, but it is still written, so the body always holds the
			// getResourceAssignmentsForCurrentUserRequest element.
			GetResourceAssignmentsForCurrentUserRequest _grafcur = new GetResourceAssignmentsForCurrentUserRequest();
			arg0 = _grafcur;
			// Element and type getResourceAssignmentsForCurrentUserRequest match tm53.
			out.writeObject(arg0, portNs,
					"getResourceAssignmentsForCurrentUserRequest", portNs,
					"getResourceAssignmentsForCurrentUserRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply stream gets the same null encoding style as the empty request.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetResourceAssignmentsForCurrentUserResponse ret = null;
			// Reads the tm54 wrapper. The ResourceAssignmentArray result uses tm20, as
			// getResourceAssignmentsForUser does.
			ret = (GetResourceAssignmentsForCurrentUserResponse) in.readObject(
					GetResourceAssignmentsForCurrentUserResponse.class, portNs,
					"getResourceAssignmentsForCurrentUserResponse", portNs,
					"getResourceAssignmentsForCurrentUserResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// Fault decoding starts from the QName, exactly as in the other operations.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs leads to the declared
				// exception here, and any other QName does not.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Thrown when the exception detail runs out before the NrfServiceException
						// is fully read.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The caller receives NrfServiceException, because this throw escapes both
					// sibling catch clauses.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Maps IOException raised while the fault stream is configured or read.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// The close runs on every exit from the try, normal or exceptional, whenever in was
			// assigned.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends resourceDN in a removeResourceRequest wrapper and returns the DNString from the reply,
	 * or null.
	 */
	public DNString removeResource(DNString resourceDN)
			throws NrfServiceException, RemoteException {
		// Same per-call layout as removeResourceAid, but without the aid argument.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in removeResource. The wrapper element names add Request and
			// Response to it.
			out
					.setAction("\"http://www.novell.com/resource/service/removeResource\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// resourceDN is a DNString bean, tm12, the same type that removeResourceAid sends and
			// both methods return.
			RemoveResourceRequest _rrr = new RemoveResourceRequest(resourceDN);
			arg0 = _rrr;
			// Element and type removeResourceRequest match tm57.
			out.writeObject(arg0, portNs,
					"removeResourceRequest", portNs,
					"removeResourceRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply stream is configured before readObject, as the request stream was before
			// writeObject.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			RemoveResourceResponse ret = null;
			// Reads the tm58 wrapper and unwraps a DNString.
			ret = (RemoveResourceResponse) in.readObject(
					RemoveResourceResponse.class, portNs,
					"removeResourceResponse", portNs,
					"removeResourceResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// The QName tells a declared service fault apart from any other fault.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: removeResource answered with fault NrfServiceException in portNs throws
				// that exception, while one in no namespace throws RemoteException.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// An unchecked exception with a fixed message stands in for the truncated
						// exception detail.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The server's NrfServiceException is passed on unchanged.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Replaces an IOException from fault decoding with mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// Closes the stream only if one was obtained, and a failing close is mapped like any
			// other IOException.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends assignmentCorrelationIDs in a getResourceRequestStatusForCurrentUserRequest wrapper
	 * and returns the status array from the reply, or null.
	 */
	public ResourceAssignmentRequestStatusArray getResourceRequestStatusForCurrentUser(
			String assignmentCorrelationIDs) throws NrfServiceException,
			RemoteException {
		// Same layout as getResourceRequestStatusByCorrelationId, but with one String argument
		// instead of two.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in getResourceRequestStatusForCurrentUser. The wrapper element names
			// extend that name.
			out
					.setAction("\"http://www.novell.com/resource/service/getResourceRequestStatusForCurrentUser\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// The IDs go as one String, and this stub does not split it.
			GetResourceRequestStatusForCurrentUserRequest _grrsfcur = new GetResourceRequestStatusForCurrentUserRequest(
					assignmentCorrelationIDs);
			arg0 = _grrsfcur;
			// Element and type getResourceRequestStatusForCurrentUserRequest match tm35.
			out.writeObject(arg0, portNs,
					"getResourceRequestStatusForCurrentUserRequest", portNs,
					"getResourceRequestStatusForCurrentUserRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// Set before the read so the tm36 marshaler applies the same encoding choice.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetResourceRequestStatusForCurrentUserResponse ret = null;
			// Reads the tm36 wrapper. Its result type is mapped as tm7, shared with the other two
			// status lookups.
			ret = (GetResourceRequestStatusForCurrentUserResponse) in.readObject(
					GetResourceRequestStatusForCurrentUserResponse.class, portNs,
					"getResourceRequestStatusForCurrentUserResponse", portNs,
					"getResourceRequestStatusForCurrentUserResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ?  null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// A null QName leads to RemoteException, and the name test below is skipped.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs enters this branch. A
				// different local name in portNs does not.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// The message carries no information from the stream, only the fixed text.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The decoded exception goes to the caller unchanged.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// The IOException is replaced by mapToRemote's result before leaving the method.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// If in is set, the stream is closed before the status array or the exception reaches
			// the caller.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends aid, values, throwerr and errTemplate in a setResourceLocalizedStringsAidRequest
	 * wrapper and returns the LocalizedValueArray from the reply, or null.
	 */
	public LocalizedValueArray setResourceLocalizedStringsAid(String aid,
			LocalizedValueArray values, int throwerr, String errTemplate)
			throws NrfServiceException, RemoteException {
		// Same layout as setResourceLocalizedStrings, with one more String argument, errTemplate.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in setResourceLocalizedStringsAid. The wrapper element names add
			// Request and Response to it.
			out
					.setAction("\"http://www.novell.com/resource/service/setResourceLocalizedStringsAid\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// All four values are copied as given, in the constructor's order. throwerr has no
			// range placed on it here.
			SetResourceLocalizedStringsAidRequest _srlsar = new SetResourceLocalizedStringsAidRequest(aid, values,
					throwerr, errTemplate);
			arg0 = _srlsar;
			// Element and type setResourceLocalizedStringsAidRequest match tm41.
			out.writeObject(arg0, portNs,
					"setResourceLocalizedStringsAidRequest", portNs,
					"setResourceLocalizedStringsAidRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply stream is prepared like the request before the tm42 wrapper is read.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			SetResourceLocalizedStringsAidResponse ret = null;
			// Reads the tm42 wrapper. Its result is a LocalizedValueArray, tm18, the same type as
			// the values argument.
			ret = (SetResourceLocalizedStringsAidResponse) in.readObject(
					SetResourceLocalizedStringsAidResponse.class, portNs,
					"setResourceLocalizedStringsAidResponse", portNs,
					"setResourceLocalizedStringsAidResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null? null: ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// Decoding the fault depends only on this QName.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs becomes that exception,
				// and any other QName becomes RemoteException with the fault string.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// A truncated exception detail surfaces as this RuntimeException.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// Rethrown unchanged, so the caller sees the server's own NrfServiceException.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// IOException during fault decoding is replaced by mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// The stream is closed on every exit once in holds one.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends resource and aid in a createResourceAidRequest wrapper and returns the String result
	 * from the reply, or null.
	 */
	public String createResourceAid(Resource resource, String aid)
			throws NrfServiceException, RemoteException {
		// Same layout as createResource, with an extra aid argument.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in createResourceAid. The wrapper element names extend it.
			out
					.setAction("\"http://www.novell.com/resource/service/createResourceAid\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// The Resource comes first and aid second, following the CreateResourceAidRequest
			// constructor.
			CreateResourceAidRequest _crar = new CreateResourceAidRequest(resource, aid);
			arg0 = _crar;
			// Element and type createResourceAidRequest match tm45.
			out.writeObject(arg0, portNs,
					"createResourceAidRequest", portNs,
					"createResourceAidRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply stream gets the null encoding style before any read.
			in
					.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			CreateResourceAidResponse ret = null;
			// Reads the tm46 wrapper. Its result is a plain String, as for createResource.
			ret = (CreateResourceAidResponse) in.readObject(
					CreateResourceAidResponse.class, portNs,
					"createResourceAidResponse", portNs,
					"createResourceAidResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ?  null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// A fault without a QName is reported with its fault string and ae as cause.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: createResourceAid answered with fault NrfServiceException in portNs
				// throws that exception.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Thrown when the NrfServiceException detail is cut short.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The decoded exception is rethrown unchanged to createResourceAid's caller.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Replaces an IOException from fault decoding with mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// A close error here replaces the String result or the pending exception.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends targetDN, localizedValues and throwerr in a setResourceLocalizedStringsRequest wrapper
	 * and returns the LocalizedValueArray from the reply, or null.
	 */
	public LocalizedValueArray setResourceLocalizedStrings(String targetDN,
			LocalizedValueArray localizedValues, int throwerr)
			throws NrfServiceException, RemoteException {
		// Same layout as setResourceLocalizedStringsAid, with a target DN in place of the aid and
		// no template.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in setResourceLocalizedStrings. The wrapper element names add
			// Request and Response to it.
			out
					.setAction("\"http://www.novell.com/resource/service/setResourceLocalizedStrings\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// Unlike setResourceLocalizedStringsAid, this wrapper has no template argument.
			SetResourceLocalizedStringsRequest _srlsr = new SetResourceLocalizedStringsRequest(targetDN,
					localizedValues, throwerr);
			arg0 = _srlsr;
			// Element and type setResourceLocalizedStringsRequest match tm39.
			out.writeObject(arg0, portNs,
					"setResourceLocalizedStringsRequest", portNs,
					"setResourceLocalizedStringsRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// Set on the reply before reading, as on the request before writing.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			SetResourceLocalizedStringsResponse ret = null;
			// Reads the tm40 wrapper. Its result is a LocalizedValueArray, tm18.
			ret = (SetResourceLocalizedStringsResponse) in.readObject(
					SetResourceLocalizedStringsResponse.class, portNs,
					"setResourceLocalizedStringsResponse", portNs,
					"setResourceLocalizedStringsResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// The fault's QName picks the exit, exactly as in setResourceLocalizedStringsAid.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs leads to the declared
				// exception, and a QName in another namespace does not.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Unchecked and with a fixed message, so it carries nothing the server
						// sent.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The server's exception passes to the caller unchanged.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// IOException from fault decoding is replaced by mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// Closes the stream if in is set, and the close can replace the returned
			// LocalizedValueArray.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends codeMapName in a getRefreshStatusRequest wrapper and returns the
	 * CodeMapRefreshStatusArray from the reply, or null.
	 */
	public CodeMapRefreshStatusArray getRefreshStatus(String codeMapName)
			throws NrfServiceException, RemoteException {
		// Same per-call layout as refreshCodeMap, with the same single codeMapName argument.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in getRefreshStatus. The wrapper element names extend it.
			out
					.setAction("\"http://www.novell.com/resource/service/getRefreshStatus\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// codeMapName is wrapped unchanged.
			GetRefreshStatusRequest _grsr = new GetRefreshStatusRequest(codeMapName);
			arg0 = _grsr;
			// Element and type getRefreshStatusRequest match tm65.
			out.writeObject(arg0, portNs,
					"getRefreshStatusRequest", portNs,
					"getRefreshStatusRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// Prepares the reply stream for the tm66 marshaler.
			in
					.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetRefreshStatusResponse ret = null;
			// Reads the tm66 wrapper. Its CodeMapRefreshStatusArray result is mapped as tm22, with
			// single form tm21.
			ret = (GetRefreshStatusResponse) in.readObject(
					GetRefreshStatusResponse.class, portNs,
					"getRefreshStatusResponse", portNs,
					"getRefreshStatusResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// A null QName leads to RemoteException built from the fault string.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: getRefreshStatus answered with fault NrfServiceException in portNs
				// throws that exception, and any other QName does not.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Reports a truncated exception detail as an unchecked exception.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// Rethrown as built by the marshaler.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// IOException from fault decoding is replaced by mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// The stream is closed before the status array or exception leaves the method.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends seven values in a requestResourceRevokeRequest wrapper and returns the String result
	 * from the reply, or null.
	 */
	public String requestResourceRevoke(String requestorDN, String resourceDN,
			String userDN, String reason, ResourceRequestParamArray parameters,
			String correlationID, String origin) throws NrfServiceException,
			RemoteException {
		// Same layout as requestResourceGrant, with one more trailing argument, origin.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in requestResourceRevoke. The wrapper element names add Request and
			// Response to it.
			out
					.setAction("\"http://www.novell.com/resource/service/requestResourceRevoke\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// Six of the seven arguments are Strings, so a swapped pair would compile unnoticed.
			// The order must match the RequestResourceRevokeRequest constructor exactly.
			RequestResourceRevokeRequest _rrrr = new RequestResourceRevokeRequest(requestorDN, resourceDN,
					userDN, reason, parameters, correlationID, origin);
			arg0 = _rrrr;
			// Element and type requestResourceRevokeRequest match tm81.
			out.writeObject(arg0, portNs,
					"requestResourceRevokeRequest", portNs,
					"requestResourceRevokeRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply stream uses the same null encoding style as the request.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			RequestResourceRevokeResponse ret = null;
			// Reads the tm82 wrapper. Its result is a plain String.
			ret = (RequestResourceRevokeResponse) in.readObject(
					RequestResourceRevokeResponse.class, portNs,
					"requestResourceRevokeResponse", portNs,
					"requestResourceRevokeResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// Fault decoding begins with the QName, as in requestResourceGrant.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs enters here. With a
				// namespace other than portNs it does not.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Stands in for an NrfServiceException whose detail ended early.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The declared exception reaches the caller unchanged.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Replaces an IOException from the fault stream with mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// Closes the reply or fault stream, and a close failure replaces the String result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends codeMapName, value and locale in a checkCodeMapValueStatusRequest wrapper and returns
	 * the CodeMapValueStatus from the reply, or null.
	 */
	public CodeMapValueStatus checkCodeMapValueStatus(String codeMapName,
			String value, String locale) throws NrfServiceException,
			RemoteException {
		// Same per-call layout as getCodeMapValues, with an extra value argument between the name
		// and the locale.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in checkCodeMapValueStatus. The wrapper element names extend it.
			out
					.setAction("\"http://www.novell.com/resource/service/checkCodeMapValueStatus\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// All three arguments are Strings, so their order must follow the constructor.
			CheckCodeMapValueStatusRequest _ccmvsr = new CheckCodeMapValueStatusRequest(codeMapName, value,
					locale);
			arg0 = _ccmvsr;
			// Element and type checkCodeMapValueStatusRequest match tm67.
			out.writeObject(arg0, portNs,
					"checkCodeMapValueStatusRequest", portNs,
					"checkCodeMapValueStatusRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// Prepares the reply for the tm68 marshaler with the request's encoding choice.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			CheckCodeMapValueStatusResponse ret = null;
			// Reads the tm68 wrapper. Its CodeMapValueStatus result is mapped as tm29.
			ret = (CheckCodeMapValueStatusResponse) in.readObject(
					CheckCodeMapValueStatusResponse.class, portNs,
					"checkCodeMapValueStatusResponse", portNs,
					"checkCodeMapValueStatusResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// A fault without a QName is reported through RemoteException.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault NrfServiceException in portNs from checkCodeMapValueStatus is
				// decoded and thrown, and any other QName is reported generically.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// A short exception detail becomes this RuntimeException.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The decoded exception goes to the caller as built.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Replaces an IOException during fault decoding with mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// Closes the stream once in holds one.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends userDisclosedId and status in a getResourceRequestStatusByIdentityRequest wrapper and
	 * returns the status array from the reply, or null.
	 */
	public ResourceAssignmentRequestStatusArray getResourceRequestStatusByIdentity(
			String userDisclosedId, String status) throws NrfServiceException,
			RemoteException {
		// Same layout as getResourceRequestStatusByCorrelationId, keyed by userDisclosedId instead
		// of correlation IDs.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in getResourceRequestStatusByIdentity. The wrapper element names
			// extend it.
			out
					.setAction("\"http://www.novell.com/resource/service/getResourceRequestStatusByIdentity\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// userDisclosedId comes first and status second, following the request constructor.
			// Both are Strings, so a swap would still compile.
			GetResourceRequestStatusByIdentityRequest _grrsbir = new GetResourceRequestStatusByIdentityRequest(
					userDisclosedId, status);
			arg0 = _grrsbir;
			// Element and type getResourceRequestStatusByIdentityRequest match tm69.
			out.writeObject(arg0, portNs,
					"getResourceRequestStatusByIdentityRequest", portNs,
					"getResourceRequestStatusByIdentityRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply stream gets the null encoding style before reading.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetResourceRequestStatusByIdentityResponse ret = null;
			// Reads the tm70 wrapper. Its result type is tm7, shared with the other status
			// lookups.
			ret = (GetResourceRequestStatusByIdentityResponse) in.readObject(
					GetResourceRequestStatusByIdentityResponse.class, portNs,
					"getResourceRequestStatusByIdentityResponse", portNs,
					"getResourceRequestStatusByIdentityResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// The QName is tested before the fault stream is touched.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: the fault QName NrfServiceException in portNs leads to the declared
				// exception, and any other QName to RemoteException.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// A truncated NrfServiceException detail ends here.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// Rethrown unchanged to the caller.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// IOException from fault decoding is replaced by mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// The stream is closed, and a close error replaces the status array.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends resource in a modifyResourceRequest wrapper and returns the Resource from the reply,
	 * or null.
	 */
	public Resource modifyResource(Resource resource)
			throws NrfServiceException, RemoteException {
		// Same layout as modifyResourceAid, but without the old aid.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in modifyResource. The wrapper element names add Request and
			// Response to it.
			out
					.setAction("\"http://www.novell.com/resource/service/modifyResource\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// resource is wrapped as given, with no null check.
			ModifyResourceRequest _mrr = new ModifyResourceRequest(resource);
			arg0 = _mrr;
			// Element and type modifyResourceRequest match tm47.
			out.writeObject(arg0, portNs,
					"modifyResourceRequest", portNs,
					"modifyResourceRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// Prepares the reply stream with the same encoding choice as the request.
			in
					.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			ModifyResourceResponse ret = null;
			// Reads the tm48 wrapper. The returned Resource uses the tm16 mapping.
			ret = (ModifyResourceResponse) in.readObject(
					ModifyResourceResponse.class, portNs,
					"modifyResourceResponse", portNs,
					"modifyResourceResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// A null QName leads to RemoteException with the fault string.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs gives the declared
				// exception here. A different QName gives RemoteException.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Reports a cut-short exception detail as unchecked.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The server's exception reaches the caller unchanged.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// IOException from the fault path is replaced by mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// Closes the stream if in is set, and the close can replace the returned Resource.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends resource and matchAllFlag in a findResourceByExampleWithOperatorRequest wrapper and
	 * returns the ResourceArray from the reply, or null.
	 */
	public ResourceArray findResourceByExampleWithOperator(Resource resource,
			boolean matchAllFlag) throws NrfServiceException, RemoteException {
		// Same per-call layout, with a primitive boolean among the arguments.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in findResourceByExampleWithOperator. The wrapper element names
			// extend it.
			out
					.setAction("\"http://www.novell.com/resource/service/findResourceByExampleWithOperator\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// matchAllFlag is a primitive boolean, so it always has a value, true or false, when
			// wrapped.
			FindResourceByExampleWithOperatorRequest _frbewor = new FindResourceByExampleWithOperatorRequest(
					resource, matchAllFlag);
			arg0 = _frbewor;
			// Element and type findResourceByExampleWithOperatorRequest match tm61.
			out
					.writeObject(arg0, portNs,
							"findResourceByExampleWithOperatorRequest",
							portNs, "findResourceByExampleWithOperatorRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply stream is prepared before the tm62 wrapper is read.
			in
					.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			FindResourceByExampleWithOperatorResponse ret = null;
			// Reads the tm62 wrapper. Its ResourceArray result is mapped as tm24.
			ret = (FindResourceByExampleWithOperatorResponse) in.readObject(
					FindResourceByExampleWithOperatorResponse.class, portNs,
					"findResourceByExampleWithOperatorResponse", portNs,
					"findResourceByExampleWithOperatorResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// Fault decoding depends only on this QName.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs leads to the declared
				// exception, and any other name to RemoteException.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Unchecked, with a fixed message, for a truncated exception detail.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The declared exception reaches the caller as the marshaler built it.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Replaces an IOException from fault decoding with mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// Closes the stream, and a failure here replaces the ResourceArray result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends codeMapName and locale in a getCodeMapValuesRequest wrapper and returns the
	 * CodeMapValueArray from the reply, or null.
	 */
	public CodeMapValueArray getCodeMapValues(String codeMapName, String locale)
			throws NrfServiceException, RemoteException {
		// Same per-call layout as the other two-String operations.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in getCodeMapValues. The wrapper element names add Request and
			// Response to it.
			out
					.setAction("\"http://www.novell.com/resource/service/getCodeMapValues\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// codeMapName comes first and locale second. Both are Strings, so the order must
			// follow the constructor.
			GetCodeMapValuesRequest _gcmvr = new GetCodeMapValuesRequest(codeMapName, locale);
			arg0 = _gcmvr;
			// Element and type getCodeMapValuesRequest match tm79.
			out.writeObject(arg0, portNs,
					"getCodeMapValuesRequest", portNs,
					"getCodeMapValuesRequest");
			out.endBody();
			out.endEnvelope();
			in = this._invoke(out);
			// The reply stream gets the null encoding style before reading.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetCodeMapValuesResponse ret = null;
			// Reads the tm80 wrapper. Its CodeMapValueArray result is mapped as tm31, with single
			// form tm30.
			ret = (GetCodeMapValuesResponse) in.readObject(
					GetCodeMapValuesResponse.class, portNs,
					"getCodeMapValuesResponse", portNs,
					"getCodeMapValuesResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null? null: ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// A fault with no QName is reported as RemoteException.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs from getCodeMapValues is
				// decoded, and any other QName is reported generically.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Stands in for an exception detail that ended early.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// Rethrown unchanged.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// IOException from fault decoding is replaced by mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// Closes the stream once in holds one.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends targetDN and info in a getResourceLocalizedStringsRequest wrapper and returns the
	 * LocalizedValueArray from the reply, or null.
	 */
	public LocalizedValueArray getResourceLocalizedStrings(String targetDN,
			int info) throws NrfServiceException, RemoteException {
		// Same layout as the other localized-string operations, with an int instead of an array.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in getResourceLocalizedStrings. The wrapper element names extend it.
			out
					.setAction("\"http://www.novell.com/resource/service/getResourceLocalizedStrings\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// info is copied into the wrapper as given, and the stub puts no range on it.
			GetResourceLocalizedStringsRequest _grlsr = new GetResourceLocalizedStringsRequest(targetDN, info);
			arg0 = _grlsr;
			// Element and type getResourceLocalizedStringsRequest match tm83.
			out.writeObject(arg0, portNs,
					"getResourceLocalizedStringsRequest", portNs,
					"getResourceLocalizedStringsRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// Prepares the reply stream for the tm84 marshaler.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			GetResourceLocalizedStringsResponse ret = null;
			// Reads the tm84 wrapper. Its LocalizedValueArray result is mapped as tm18.
			ret = (GetResourceLocalizedStringsResponse) in.readObject(
					GetResourceLocalizedStringsResponse.class, portNs,
					"getResourceLocalizedStringsResponse", portNs,
					"getResourceLocalizedStringsResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null ?  null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// The QName decides between the declared and the generic exception.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs enters this branch, and
				// a namespace other than portNs does not.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// A truncated detail gives this unchecked exception.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The server's exception is passed on unchanged.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// Replaces an IOException from the fault stream with mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// Closes the stream, and a close error replaces the LocalizedValueArray result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	/**
	 * Sends six values in a requestResourceGrantRequest wrapper and returns the String result from
	 * the reply, or null. It takes one argument fewer than requestResourceRevoke, having no
	 * origin.
	 */
	public String requestResourceGrant(String requestorDN, String resourceDN,
			String userDN, String reason, ResourceRequestParamArray parameters,
			String correlationID) throws NrfServiceException, RemoteException {
		// Same layout as requestResourceRevoke, with one argument fewer.
		ClientResponse in = null;
		try {
			ClientRequest out = this._createClientRequest();
			// The action ends in requestResourceGrant. The wrapper element names add Request and
			// Response to it.
			out
					.setAction("\"http://www.novell.com/resource/service/requestResourceGrant\"");
			out.setEncodingStyleURI(null);
			out.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
					.getTypeMappingRegistry());
			out.startEnvelope();
			Object arg0 = null;
			out.startBody();
			// Five of the six arguments are Strings, so their order must match the
			// RequestResourceGrantRequest constructor or values land in the wrong fields.
			RequestResourceGrantRequest _rrgr = new RequestResourceGrantRequest(requestorDN, resourceDN, userDN,
					reason, parameters, correlationID);
			arg0 = _rrgr;
			// Element and type requestResourceGrantRequest match tm49.
			out.writeObject(arg0, portNs,
					"requestResourceGrantRequest", portNs,
					"requestResourceGrantRequest");
			out.endBody();
			out.endEnvelope();
			in = _invoke(out);
			// The reply stream gets the same null encoding style as the request.
			in.setEncodingStyleURI(null);
			in
					.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
							.getTypeMappingRegistry());
			RequestResourceGrantResponse ret = null;
			// Reads the tm50 wrapper. Its result is a plain String, as for requestResourceRevoke.
			ret = (RequestResourceGrantResponse) in.readObject(
					RequestResourceGrantResponse.class, portNs,
					"requestResourceGrantResponse", portNs,
					"requestResourceGrantResponse");
			// The result is null when the reply has no wrapper or no result.
			return ret==null? null : ret.getResult();
		} catch (ApplicationException ae) {
			in = (ClientResponse) ae.getInputStream();
			try {
				// Fault decoding starts from the QName, as in requestResourceRevoke.
				QName excQName = ae.getQName();
				if (excQName == null) {
					ae.getDetail();
					throw new RemoteException(
							"unknown exception at server "
									+ ae.getFaultString(),ae);
				}
				InputStream is = ae.getInputStream();
				String excQNameNsURI = excQName.getNamespaceURI();
				String excQNameLocalPart = excQName.getLocalPart();
				is.setEncodingStyleURI(null);
				is
						.setTypeMappingRegistry((DefaultTypeMappingRegistry) this._service
								.getTypeMappingRegistry());
				// Example: a fault QName of NrfServiceException in portNs leads to the declared
				// exception, and any other QName to RemoteException.
				if ((excQNameNsURI.equals(portNs) && excQNameLocalPart
						.equals("NrfServiceException"))
						|| (excQNameNsURI.equals(portNs) && excQNameLocalPart
								.equals("NrfServiceException"))) {
					NrfServiceException ex0 = null;
					try {
						ex0 = (NrfServiceException) is
								.readObject(NrfServiceException.class, excQName
										.getNamespaceURI(), excQName
										.getLocalPart(), portNs,
										"NrfServiceException");
					} catch (EOFException eofExc) {
						// Reports a short exception detail as an unchecked exception.
						throw new RuntimeException(
								"unable to read exception information from stream");
					}
					// The decoded exception reaches the caller unchanged.
					throw ex0;
				}
				ae.getDetail();
				throw new RemoteException("unknown exception at server "
						+ ae.getFaultString(),ae);
			} catch (IOException ioe) {
				// IOException from fault decoding is replaced by mapToRemote's result.
				throw ApplicationException.mapToRemote(ioe);
			}
		} catch (Throwable t) {
			throw ApplicationException.mapToRemote(t);
		} finally {
			// The final close of the reply or fault stream. A failure here replaces the String
			// result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					throw ApplicationException.mapToRemote(ioe);
				}
			}
		}
	}

	// Type mapping entries: bean class, marshaler classes, XML namespace and element name
	static final Properties _tmprops = new Properties();
	static {
		// Each value holds space-separated fields: the bean class, two marshaler class slots (the
		// same class here, separated by a double space), the namespace, the element name and a
		// final token of none. The element names are the ones the methods pass to writeObject and
		// readObject, so renaming one means renaming the other. The keys run from tm0 to tm84 with
		// each used once. Properties.put replaces a repeated key, so a new entry needs an unused
		// number. The order of the puts has no effect on lookup.
		_tmprops
				.put(
						"tm39",
						"com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsRequest com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsRequestMarshaler  http://www.novell.com/resource/service setResourceLocalizedStringsRequest none");
		// Response wrapper for getResource. The Resource it carries has its own entry, tm16.
		_tmprops
				.put(
						"tm38",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceResponseMarshaler  http://www.novell.com/resource/service getResourceResponse none");
		// Request wrapper for getResource. The element name here is the literal that getResource
		// passes to writeObject.
		_tmprops
				.put(
						"tm37",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestMarshaler  http://www.novell.com/resource/service getResourceRequest none");
		// Response wrapper for getResourceRequestStatusForCurrentUser, whose result type is mapped
		// by tm7.
		_tmprops
				.put(
						"tm36",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserResponseMarshaler  http://www.novell.com/resource/service getResourceRequestStatusForCurrentUserResponse none");
		// Request wrapper for getResourceRequestStatusForCurrentUser, carrying its single String
		// argument.
		_tmprops
				.put(
						"tm35",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusForCurrentUserRequestMarshaler  http://www.novell.com/resource/service getResourceRequestStatusForCurrentUserRequest none");
		// This is the type and element name that every method's fault handler checks for and
		// reads.
		_tmprops
				.put(
						"tm34",
						"com.novell.nds.dirxml.soap.resourcestubs.NrfServiceException com.novell.nds.dirxml.soap.resourcestubs.NrfServiceExceptionMarshaler  com.novell.nds.dirxml.soap.resourcestubs.NrfServiceExceptionMarshaler  http://www.novell.com/resource/service NrfServiceException none");
		// Response wrapper for getResourcessInfoByCategory. The doubled s here must match the name
		// passed to readObject.
		_tmprops
				.put(
						"tm33",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryResponseMarshaler  http://www.novell.com/resource/service getResourcessInfoByCategoryResponse none");
		// Request wrapper for getResourcessInfoByCategory, carrying the CategoryKeyArray from tm1.
		_tmprops
				.put(
						"tm32",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoByCategoryRequestMarshaler  http://www.novell.com/resource/service getResourcessInfoByCategoryRequest none");
		// Result type of getCodeMapValues. tm30 maps its single form.
		_tmprops
				.put(
						"tm31",
						"com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueArray com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueArrayMarshaler  http://www.novell.com/resource/service CodeMapValueArray none");
		_tmprops
				.put(
						"tm30",
						"com.novell.nds.dirxml.soap.resourcestubs.CodeMapValue com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueMarshaler  http://www.novell.com/resource/service CodeMapValue none");
		// Result type of checkCodeMapValueStatus. Data beans use their class name as the element
		// name, unlike the wrappers.
		_tmprops
				.put(
						"tm29",
						"com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueStatus com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueStatusMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapValueStatusMarshaler  http://www.novell.com/resource/service CodeMapValueStatus none");
		// Result type of getEntitlementCodeMap. tm27 maps its single form.
		_tmprops
				.put(
						"tm28",
						"com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapArray com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapArrayMarshaler  http://www.novell.com/resource/service ProvisioningCodeMapArray none");
		_tmprops
				.put(
						"tm27",
						"com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMap com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapMarshaler  http://www.novell.com/resource/service ProvisioningCodeMap none");
		// Array form of ProvisioningCodeMapLabel. tm25 maps the single form.
		_tmprops
				.put(
						"tm26",
						"com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelArray com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelArrayMarshaler  http://www.novell.com/resource/service ProvisioningCodeMapLabelArray none");
		_tmprops
				.put(
						"tm25",
						"com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabel com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ProvisioningCodeMapLabelMarshaler  http://www.novell.com/resource/service ProvisioningCodeMapLabel none");
		// Result type of findResourceByExampleWithOperator.
		_tmprops
				.put(
						"tm24",
						"com.novell.nds.dirxml.soap.resourcestubs.ResourceArray com.novell.nds.dirxml.soap.resourcestubs.ResourceArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceArrayMarshaler  http://www.novell.com/resource/service ResourceArray none");
		// Result type of refreshCodeMap.
		_tmprops
				.put(
						"tm23",
						"com.novell.nds.dirxml.soap.resourcestubs.EntitlementRefreshInfo com.novell.nds.dirxml.soap.resourcestubs.EntitlementRefreshInfoMarshaler  com.novell.nds.dirxml.soap.resourcestubs.EntitlementRefreshInfoMarshaler  http://www.novell.com/resource/service EntitlementRefreshInfo none");
		// Result type of getRefreshStatus. tm21 maps its single form.
		_tmprops
				.put(
						"tm22",
						"com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusArray com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusArrayMarshaler  http://www.novell.com/resource/service CodeMapRefreshStatusArray none");
		_tmprops
				.put(
						"tm21",
						"com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatus com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CodeMapRefreshStatusMarshaler  http://www.novell.com/resource/service CodeMapRefreshStatus none");
		// Result type shared by getAssignmentsForResource, getResourceAssignmentsForUser and
		// getResourceAssignmentsForCurrentUser.
		_tmprops
				.put(
						"tm20",
						"com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentArray com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentArrayMarshaler  http://www.novell.com/resource/service ResourceAssignmentArray none");
		// Response wrapper for getResourceLocalizedStrings, paired with request tm83.
		_tmprops
				.put(
						"tm84",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsResponseMarshaler  http://www.novell.com/resource/service getResourceLocalizedStringsResponse none");
		_tmprops
				.put(
						"tm83",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceLocalizedStringsRequestMarshaler  http://www.novell.com/resource/service getResourceLocalizedStringsRequest none");
		// Response wrapper for requestResourceRevoke, paired with request tm81.
		_tmprops
				.put(
						"tm82",
						"com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeResponse com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeResponseMarshaler  http://www.novell.com/resource/service requestResourceRevokeResponse none");
		_tmprops
				.put(
						"tm81",
						"com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeRequest com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceRevokeRequestMarshaler  http://www.novell.com/resource/service requestResourceRevokeRequest none");
		// Response wrapper for getCodeMapValues, paired with request tm79.
		_tmprops
				.put(
						"tm80",
						"com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesResponse com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesResponseMarshaler  http://www.novell.com/resource/service getCodeMapValuesResponse none");
		// Single form of the ResourceAssignmentArray mapped as tm20.
		_tmprops
				.put(
						"tm19",
						"com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignment com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentMarshaler  http://www.novell.com/resource/service ResourceAssignment none");
		// Used as an argument by both set-localized-strings operations, and as the result of those
		// two and of getResourceLocalizedStrings. tm17 maps the single form.
		_tmprops
				.put(
						"tm18",
						"com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueArray com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueArrayMarshaler  http://www.novell.com/resource/service LocalizedValueArray none");
		// Array form of NrfEntitlementRef. tm8 maps the single form.
		_tmprops
				.put(
						"tm9",
						"com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefArray com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefArrayMarshaler  http://www.novell.com/resource/service NrfEntitlementRefArray none");
		_tmprops
				.put(
						"tm17",
						"com.novell.nds.dirxml.soap.resourcestubs.LocalizedValue com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueMarshaler  com.novell.nds.dirxml.soap.resourcestubs.LocalizedValueMarshaler  http://www.novell.com/resource/service LocalizedValue none");
		_tmprops
				.put(
						"tm8",
						"com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRef com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefMarshaler  com.novell.nds.dirxml.soap.resourcestubs.NrfEntitlementRefMarshaler  http://www.novell.com/resource/service NrfEntitlementRef none");
		// Bean taken by createResource, createResourceAid, modifyResource, modifyResourceAid and
		// findResourceByExampleWithOperator, and returned by getResource, modifyResource and
		// modifyResourceAid.
		_tmprops
				.put(
						"tm16",
						"com.novell.nds.dirxml.soap.resourcestubs.Resource com.novell.nds.dirxml.soap.resourcestubs.ResourceMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceMarshaler  http://www.novell.com/resource/service Resource none");
		// Result type shared by the three request status lookups: by correlation ID, by identity
		// and for the current user.
		_tmprops
				.put(
						"tm7",
						"com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusArray com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusArrayMarshaler  http://www.novell.com/resource/service ResourceAssignmentRequestStatusArray none");
		// Array form of ResourceParameter. tm14 maps the single form.
		_tmprops
				.put(
						"tm15",
						"com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterArray com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterArrayMarshaler  http://www.novell.com/resource/service ResourceParameterArray none");
		_tmprops
				.put(
						"tm6",
						"com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatus com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceAssignmentRequestStatusMarshaler  http://www.novell.com/resource/service ResourceAssignmentRequestStatus none");
		_tmprops
				.put(
						"tm14",
						"com.novell.nds.dirxml.soap.resourcestubs.ResourceParameter com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceParameterMarshaler  http://www.novell.com/resource/service ResourceParameter none");
		_tmprops
				.put(
						"tm79",
						"com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesRequest com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetCodeMapValuesRequestMarshaler  http://www.novell.com/resource/service getCodeMapValuesRequest none");
		// Type of the parameters argument of requestResourceGrant and requestResourceRevoke. tm4
		// maps the single form.
		_tmprops
				.put(
						"tm5",
						"com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArray com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamArrayMarshaler  http://www.novell.com/resource/service ResourceRequestParamArray none");
		// Argument type of getResourcessInfo. tm12 maps the single DNString.
		_tmprops
				.put(
						"tm13",
						"com.novell.nds.dirxml.soap.resourcestubs.DNStringArray com.novell.nds.dirxml.soap.resourcestubs.DNStringArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.DNStringArrayMarshaler  http://www.novell.com/resource/service DNStringArray none");
		// Response wrapper for getAssignmentsForResource, paired with request tm77.
		_tmprops
				.put(
						"tm78",
						"com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceResponse com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceResponseMarshaler  http://www.novell.com/resource/service getAssignmentsForResourceResponse none");
		_tmprops
				.put(
						"tm4",
						"com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParam com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceRequestParamMarshaler  http://www.novell.com/resource/service ResourceRequestParam none");
		// Argument and result type of removeResource and removeResourceAid.
		_tmprops
				.put(
						"tm12",
						"com.novell.nds.dirxml.soap.resourcestubs.DNString com.novell.nds.dirxml.soap.resourcestubs.DNStringMarshaler  com.novell.nds.dirxml.soap.resourcestubs.DNStringMarshaler  http://www.novell.com/resource/service DNString none");
		_tmprops
				.put(
						"tm77",
						"com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceRequest com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetAssignmentsForResourceRequestMarshaler  http://www.novell.com/resource/service getAssignmentsForResourceRequest none");
		// Result type of both getResourcessInfo and getResourcessInfoByCategory. tm2 maps the
		// single form.
		_tmprops
				.put(
						"tm3",
						"com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoArray com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoArrayMarshaler  http://www.novell.com/resource/service ResourceInfoArray none");
		// Response wrapper for modifyResourceAid, paired with request tm75.
		_tmprops
				.put(
						"tm76",
						"com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidResponse com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidResponseMarshaler  http://www.novell.com/resource/service modifyResourceAidResponse none");
		// Array form of Approver. tm10 maps the single form.
		_tmprops
				.put(
						"tm11",
						"com.novell.nds.dirxml.soap.resourcestubs.ApproverArray com.novell.nds.dirxml.soap.resourcestubs.ApproverArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ApproverArrayMarshaler  http://www.novell.com/resource/service ApproverArray none");
		_tmprops
				.put(
						"tm2",
						"com.novell.nds.dirxml.soap.resourcestubs.ResourceInfo com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ResourceInfoMarshaler  http://www.novell.com/resource/service ResourceInfo none");
		// Argument type of getResourcessInfoByCategory. tm0 maps the single CategoryKey.
		_tmprops
				.put(
						"tm1",
						"com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyArray com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyArrayMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyArrayMarshaler  http://www.novell.com/resource/service CategoryKeyArray none");
		_tmprops
				.put(
						"tm10",
						"com.novell.nds.dirxml.soap.resourcestubs.Approver com.novell.nds.dirxml.soap.resourcestubs.ApproverMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ApproverMarshaler  http://www.novell.com/resource/service Approver none");
		_tmprops
				.put(
						"tm75",
						"com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidRequest com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceAidRequestMarshaler  http://www.novell.com/resource/service modifyResourceAidRequest none");
		// Response wrapper for removeResourceAid, paired with request tm73.
		_tmprops
				.put(
						"tm74",
						"com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidResponse com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidResponseMarshaler  http://www.novell.com/resource/service removeResourceAidResponse none");
		_tmprops
				.put(
						"tm0",
						"com.novell.nds.dirxml.soap.resourcestubs.CategoryKey com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CategoryKeyMarshaler  http://www.novell.com/resource/service CategoryKey none");
		_tmprops
				.put(
						"tm73",
						"com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidRequest com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceAidRequestMarshaler  http://www.novell.com/resource/service removeResourceAidRequest none");
		// Response wrapper for getResourceRequestStatusByCorrelationId, paired with request tm71.
		_tmprops
				.put(
						"tm72",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdResponseMarshaler  http://www.novell.com/resource/service getResourceRequestStatusByCorrelationIdResponse none");
		_tmprops
				.put(
						"tm71",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByCorrelationIdRequestMarshaler  http://www.novell.com/resource/service getResourceRequestStatusByCorrelationIdRequest none");
		// Response wrapper for getResourceRequestStatusByIdentity, paired with request tm69.
		_tmprops
				.put(
						"tm70",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityResponseMarshaler  http://www.novell.com/resource/service getResourceRequestStatusByIdentityResponse none");
		_tmprops
				.put(
						"tm69",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceRequestStatusByIdentityRequestMarshaler  http://www.novell.com/resource/service getResourceRequestStatusByIdentityRequest none");
		// Response wrapper for checkCodeMapValueStatus, paired with request tm67.
		_tmprops
				.put(
						"tm68",
						"com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusResponse com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusResponseMarshaler  http://www.novell.com/resource/service checkCodeMapValueStatusResponse none");
		_tmprops
				.put(
						"tm67",
						"com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusRequest com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CheckCodeMapValueStatusRequestMarshaler  http://www.novell.com/resource/service checkCodeMapValueStatusRequest none");
		// Response wrapper for getRefreshStatus, paired with request tm65.
		_tmprops
				.put(
						"tm66",
						"com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusResponse com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusResponseMarshaler  http://www.novell.com/resource/service getRefreshStatusResponse none");
		_tmprops
				.put(
						"tm65",
						"com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusRequest com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetRefreshStatusRequestMarshaler  http://www.novell.com/resource/service getRefreshStatusRequest none");
		// Response wrapper for getEntitlementCodeMap, paired with request tm63.
		_tmprops
				.put(
						"tm64",
						"com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapResponse com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapResponseMarshaler  http://www.novell.com/resource/service getEntitlementCodeMapResponse none");
		_tmprops
				.put(
						"tm63",
						"com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapRequest com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetEntitlementCodeMapRequestMarshaler  http://www.novell.com/resource/service getEntitlementCodeMapRequest none");
		// Response wrapper for findResourceByExampleWithOperator, paired with request tm61.
		_tmprops
				.put(
						"tm62",
						"com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorResponse com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorResponseMarshaler  http://www.novell.com/resource/service findResourceByExampleWithOperatorResponse none");
		_tmprops
				.put(
						"tm61",
						"com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorRequest com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.FindResourceByExampleWithOperatorRequestMarshaler  http://www.novell.com/resource/service findResourceByExampleWithOperatorRequest none");
		// Response wrapper for createResource, paired with request tm59.
		_tmprops
				.put(
						"tm60",
						"com.novell.nds.dirxml.soap.resourcestubs.CreateResourceResponse com.novell.nds.dirxml.soap.resourcestubs.CreateResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceResponseMarshaler  http://www.novell.com/resource/service createResourceResponse none");
		_tmprops
				.put(
						"tm59",
						"com.novell.nds.dirxml.soap.resourcestubs.CreateResourceRequest com.novell.nds.dirxml.soap.resourcestubs.CreateResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceRequestMarshaler  http://www.novell.com/resource/service createResourceRequest none");
		// Response wrapper for removeResource, paired with request tm57.
		_tmprops
				.put(
						"tm58",
						"com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceResponse com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceResponseMarshaler  http://www.novell.com/resource/service removeResourceResponse none");
		_tmprops
				.put(
						"tm57",
						"com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceRequest com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RemoveResourceRequestMarshaler  http://www.novell.com/resource/service removeResourceRequest none");
		// Response wrapper for refreshCodeMap, paired with request tm55.
		_tmprops
				.put(
						"tm56",
						"com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapResponse com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapResponseMarshaler  http://www.novell.com/resource/service refreshCodeMapResponse none");
		_tmprops
				.put(
						"tm55",
						"com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapRequest com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RefreshCodeMapRequestMarshaler  http://www.novell.com/resource/service refreshCodeMapRequest none");
		// Response wrapper for getResourceAssignmentsForCurrentUser, paired with request tm53.
		_tmprops
				.put(
						"tm54",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserResponseMarshaler  http://www.novell.com/resource/service getResourceAssignmentsForCurrentUserResponse none");
		_tmprops
				.put(
						"tm53",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForCurrentUserRequestMarshaler  http://www.novell.com/resource/service getResourceAssignmentsForCurrentUserRequest none");
		// Response wrapper for getResourceAssignmentsForUser, paired with request tm51.
		_tmprops
				.put(
						"tm52",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserResponseMarshaler  http://www.novell.com/resource/service getResourceAssignmentsForUserResponse none");
		_tmprops
				.put(
						"tm51",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourceAssignmentsForUserRequestMarshaler  http://www.novell.com/resource/service getResourceAssignmentsForUserRequest none");
		// Response wrapper for requestResourceGrant, paired with request tm49.
		_tmprops
				.put(
						"tm50",
						"com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantResponse com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantResponseMarshaler  http://www.novell.com/resource/service requestResourceGrantResponse none");
		_tmprops
				.put(
						"tm49",
						"com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantRequest com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantRequestMarshaler  http://www.novell.com/resource/service requestResourceGrantRequest none");
		// Response wrapper for modifyResource, paired with request tm47.
		_tmprops
				.put(
						"tm48",
						"com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceResponse com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceResponseMarshaler  http://www.novell.com/resource/service modifyResourceResponse none");
		_tmprops
				.put(
						"tm47",
						"com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceRequest com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.ModifyResourceRequestMarshaler  http://www.novell.com/resource/service modifyResourceRequest none");
		// Response wrapper for createResourceAid, paired with request tm45.
		_tmprops
				.put(
						"tm46",
						"com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidResponse com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidResponseMarshaler  http://www.novell.com/resource/service createResourceAidResponse none");
		_tmprops
				.put(
						"tm45",
						"com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidRequest com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.CreateResourceAidRequestMarshaler  http://www.novell.com/resource/service createResourceAidRequest none");
		// Response wrapper for getResourcessInfo, paired with request tm43. The doubled s must
		// match the method's literals.
		_tmprops
				.put(
						"tm44",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoResponse com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoResponseMarshaler  http://www.novell.com/resource/service getResourcessInfoResponse none");
		_tmprops
				.put(
						"tm43",
						"com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoRequest com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.GetResourcessInfoRequestMarshaler  http://www.novell.com/resource/service getResourcessInfoRequest none");
		// Response wrapper for setResourceLocalizedStringsAid, paired with request tm41.
		_tmprops
				.put(
						"tm42",
						"com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidResponse com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidResponseMarshaler  http://www.novell.com/resource/service setResourceLocalizedStringsAidResponse none");
		_tmprops
				.put(
						"tm41",
						"com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidRequest com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidRequestMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsAidRequestMarshaler  http://www.novell.com/resource/service setResourceLocalizedStringsAidRequest none");
		// Response wrapper for setResourceLocalizedStrings, paired with request tm39.
		_tmprops
				.put(
						"tm40",
						"com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsResponse com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsResponseMarshaler  com.novell.nds.dirxml.soap.resourcestubs.SetResourceLocalizedStringsResponseMarshaler  http://www.novell.com/resource/service setResourceLocalizedStringsResponse none");
	}

}
