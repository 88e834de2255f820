// Stand-in for the directory server's ConfigAbstraction host natives: the thread's driver tag (so
// a driver's own changes stay out of its change cache), the driver's password (the host-protected
// DirXML-ShimAuthPassword), named passwords and the host's protection of stored secrets (stubs.dir.Secrets).
package com.novell.nds.dirxml.engine;

import java.nio.charset.StandardCharsets;
import java.util.List;

import com.novell.nds.dhutil.DSErr;

import stubs.dir.Directory;
import stubs.dir.DriverCaches;
import stubs.dir.Entry;
import stubs.dir.Schema;
import stubs.dir.Secrets;
import stubs.dir.Tree;
import stubs.dir.Value;

public class ConfigAbstractionNatives
{
	public static void setDriverThreadID(ConfigAbstraction self, long driverID, boolean enabled)
	{
		DriverCaches.DRIVER_THREAD.set(driverID);
	}

	public static void setThreadEventID(String eventName)
	{
	}

	public static String getDriverPassword(ConfigAbstraction self, long driverID) throws DSErr
	{
		Tree t = Directory.tree();
		Entry e = t.entry(driverID);
		Schema.AttrDef a = t.schema.attr("DirXML-ShimAuthPassword");
		if (e == null)
			throw new DSErr(-601);
		List<Value> l = e.values(a);
		return l.isEmpty() ? null : c23((byte[]) l.get(0).data);
	}

	/** Stores a named password (name, host-protected password, display name); one of the same name is replaced. */
	public static void setNamedPassword(long entryID, String name, String password, String displayName) throws DSErr
	{
		Tree t = Directory.tree();
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		synchronized (t)
		{
			try
			{
				Entry e = t.entry(entryID, -601);
				Schema.AttrDef a = t.attr("DirXML-NamedPasswords");
				for (Value v : e.values(a))
					if (java.util.Arrays.equals(((byte[][]) v.data)[0], n))
						t.removeValue(e, a, v);
				t.addValue(e, a, new Value(a.syntax, new byte[][] { n, c89(password.getBytes(StandardCharsets.UTF_8)),
					(displayName == null ? "" : displayName).getBytes(StandardCharsets.UTF_8) }));
				t.modified(e);
			}
			catch (stubs.dir.DirException x)
			{
				throw new DSErr(x.code);
			}
		}
	}

	public static String c23(byte[] encrypted) throws DSErr
	{
		return new String(c90(encrypted), StandardCharsets.UTF_8);
	}

	public static byte[] c89(byte[] data)
	{
		try
		{
			return Secrets.protect(data, null);
		}
		catch (java.security.GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static byte[] c90(byte[] data) throws DSErr
	{
		try
		{
			return Secrets.unprotect(data, null);
		}
		catch (java.security.GeneralSecurityException e)
		{
			throw new DSErr(-255, e);
		}
	}
}
