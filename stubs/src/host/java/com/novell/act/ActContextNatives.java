// Stand-in for the activation library's (novlactj) context: every credential is refused as not
// validated, the credential list stays empty and no activation request can be made. No key,
// setting or date changes that.
package com.novell.act;

public class ActContextNatives
{
	public static void destroyContext(ActContext self, long context)
	{
	}

	public static long injectActivationCredential(ActContext self, long context, byte[] credential)
		throws ActErr
	{
		throw new ActCredentialErr(ActErr.ACT_E_VALIDATE_ERROR, ActCredentialErr.ACT_R_NOT_VALIDATED, 0);
	}

	public static void removeCredentialFromList(ActContext self, long context, long credential) throws ActErr
	{
		throw new ActErr(ActErr.ACT_E_INVALID_CREDENTIAL_HANDLE);
	}

	public static void clearCredentialList(ActContext self, long context)
	{
	}

	public static int getNumCredentialsInList(ActContext self, long context)
	{
		return 0;
	}

	public static void setCredentialTagFilter(ActContext self, long context, String[] tags)
	{
	}

	public static ActTag getCredentialTagValue(ActContext self, long context, long credential) throws ActErr
	{
		throw new ActErr(ActErr.ACT_E_INVALID_CREDENTIAL_HANDLE);
	}

	public static void setActivationRequestTagValue1(ActContext self, long context, String tag, byte[] value)
	{
	}

	public static void setActivationRequestTagValue2(ActContext self, long context, String tag, String value)
	{
	}

	public static void setActivationRequestTagValue3(ActContext self, long context, String tag, int id,
		byte[] value)
	{
	}

	public static void clearActivationRequestData(ActContext self, long context)
	{
	}

	public static byte[] createActivationRequest(ActContext self, long context) throws ActErr
	{
		throw new ActErr(ActErr.ACT_E_NOT_SUPPORTED);
	}
}
