package com.novell.nds.dirxml.soap.rolestubs;

/**
 * Fault of the service, read back from the SOAP fault detail.
 */
public class NrfServiceException extends Exception {
	private String _Reason;

	public NrfServiceException() {
	}

	public NrfServiceException(String ReasonVal) {
		super(ReasonVal);
		setReason(ReasonVal);
	}

	public String getReason() {
		return _Reason;
	}

	public void setReason(String ReasonVal) {
		this._Reason = ReasonVal;
	}

	public String getMessage() {
		return _Reason;
	}
}
