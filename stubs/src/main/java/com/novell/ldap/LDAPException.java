// Stand-in for the maker's LDAP client library: an LDAP error with its result code.
package com.novell.ldap;

import com.unboundid.ldap.sdk.ResultCode;

public class LDAPException extends Exception
{
	private final int resultCode;
	private final String serverMessage;

	public LDAPException(String message, int resultCode, String serverMessage)
	{
		super(message);
		this.resultCode = resultCode;
		this.serverMessage = serverMessage;
	}

	LDAPException(com.unboundid.ldap.sdk.LDAPException e)
	{
		this(e.getResultCode().getName(), e.getResultCode().intValue(),
			e.getDiagnosticMessage() == null ? e.getMessage() : e.getDiagnosticMessage());
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public String toString()
	{
		return getClass().getSimpleName() + ": " + getMessage() + " (" + resultCode + ") "
			+ ResultCode.valueOf(resultCode).getName()
			+ (serverMessage == null ? "" : "\n" + getClass().getSimpleName() + ": Server Message: " + serverMessage);
	}
}
