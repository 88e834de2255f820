/*
 * Gathers the arguments of a grant request: the requestor, resource and user DNs as plain strings,
 * a reason, a wrapper of request parameters and a correlation ID. Callers fill it through the
 * six-argument constructor or the setters, and no field is validated. toString lists the six
 * fields in declaration order, and equals and hashCode reuse that string, so every field takes
 * part in identity, including the rendered text of the parameters.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.io.Serializable;

/**
 * Arguments of the requestResourceGrant operation.
 */
public class RequestResourceGrantRequest implements Serializable {
	private String _RequestorDN;
	private String _ResourceDN;
	private String _UserDN;
	private String _Reason;
	private ResourceRequestParamArray _Parameters;
	private String _CorrelationID;

	public RequestResourceGrantRequest() {
	}

	/**
	 * Argument order matches field order: requestor, resource, user, reason, parameters,
	 * correlation ID. The DN arguments are all Strings, so passing two of them in swapped order
	 * compiles but stores them in the wrong fields.
	 */
	public RequestResourceGrantRequest(String RequestorDNVal, String ResourceDNVal, String UserDNVal, String ReasonVal, ResourceRequestParamArray ParametersVal, String CorrelationIDVal) {
		setRequestorDN(RequestorDNVal);
		setResourceDN(ResourceDNVal);
		setUserDN(UserDNVal);
		setReason(ReasonVal);
		setParameters(ParametersVal);
		setCorrelationID(CorrelationIDVal);
	}

	public String getRequestorDN() {
		return _RequestorDN;
	}

	public void setRequestorDN(String RequestorDNVal) {
		this._RequestorDN = RequestorDNVal;
	}

	public String getResourceDN() {
		return _ResourceDN;
	}

	public void setResourceDN(String ResourceDNVal) {
		this._ResourceDN = ResourceDNVal;
	}

	public String getUserDN() {
		return _UserDN;
	}

	public void setUserDN(String UserDNVal) {
		this._UserDN = UserDNVal;
	}

	public String getReason() {
		return _Reason;
	}

	public void setReason(String ReasonVal) {
		this._Reason = ReasonVal;
	}

	public ResourceRequestParamArray getParameters() {
		return _Parameters;
	}

	public void setParameters(ResourceRequestParamArray ParametersVal) {
		this._Parameters = ParametersVal;
	}

	public String getCorrelationID() {
		return _CorrelationID;
	}

	public void setCorrelationID(String CorrelationIDVal) {
		this._CorrelationID = CorrelationIDVal;
	}

	public String toString() {
		return "com.novell.nds.dirxml.soap.resourcestubs.RequestResourceGrantRequest={_RequestorDN=" + _RequestorDN + ",_ResourceDN=" + _ResourceDN + ",_UserDN=" + _UserDN + ",_Reason=" + _Reason + ",_Parameters=" + _Parameters + ",_CorrelationID=" + _CorrelationID + "}";
	}

	public boolean equals(Object object) {
		// Changing any one field, for example the correlation ID, changes the rendered text and
		// therefore both equality and the hash code.
		return object != null && RequestResourceGrantRequest.class.isAssignableFrom(object.getClass()) && toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
