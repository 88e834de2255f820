// Stand-in for the directory server's DirXMLAct host natives: the engine edition the server keeps,
// and the server's own encoding of the activation domain it stores (stubs.dir.Secrets).
package com.novell.nds.dirxml.engine.act;

import java.security.GeneralSecurityException;

import com.novell.nds.dhutil.DSErr;

import stubs.dir.Secrets;

public class DirXMLActNatives
{
	private static int edition;

	public static byte[] o1(DirXMLAct self, byte[] data) throws DSErr
	{
		try
		{
			return Secrets.protect(data, null);
		}
		catch (GeneralSecurityException e)
		{
			throw new DSErr(-255, e);
		}
	}

	public static byte[] o2(DirXMLAct self, byte[] data) throws DSErr
	{
		try
		{
			return Secrets.unprotect(data, null);
		}
		catch (GeneralSecurityException e)
		{
			throw new DSErr(-255, e);
		}
	}

	public static synchronized int getDirxmlEdition(DirXMLAct self)
	{
		return edition;
	}

	public static synchronized void setDirxmlEdition(DirXMLAct self, int value)
	{
		edition = value;
	}
}
