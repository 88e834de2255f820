// Stand-in for the directory server's DSEUtil host natives: protection of values under a key with
// the host's own scheme (stubs.dir.Secrets). The stand-in directory stores keys and attributes
// unwrapped, so there is nothing to unwrap in s3 and s4 takes the host's scheme.
package com.novell.nds.dirxml.engine.event;

import java.security.GeneralSecurityException;

import com.novell.nds.dhutil.DSErr;

import stubs.dir.Secrets;

public class DSEUtilNatives
{
	public static byte[] s1(byte[] data, byte[] key) throws DSErr
	{
		try
		{
			return Secrets.protect(data, key);
		}
		catch (GeneralSecurityException e)
		{
			throw new DSErr(-255, e);
		}
	}

	public static byte[] s2(byte[] data, byte[] key) throws DSErr
	{
		try
		{
			return Secrets.unprotect(data, key);
		}
		catch (GeneralSecurityException e)
		{
			throw new DSErr(-255, e);
		}
	}

	public static byte[] s3(byte[] data)
	{
		return data;
	}

	public static byte[] s4(int scheme, byte[] data) throws DSErr
	{
		return s2(data, null);
	}
}
