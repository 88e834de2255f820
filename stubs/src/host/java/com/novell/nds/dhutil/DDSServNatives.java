// Stand-in for dhutilj's DDSServ natives: names and IDs of the stand-in directory (stubs.dir).
package com.novell.nds.dhutil;

import stubs.dir.Directory;
import stubs.dir.Entry;
import stubs.dir.Schema;
import stubs.dir.Tree;

/**
 * Looks up entry, attribute and class names and IDs in the in-process stubs.dir tree; a name or ID
 * that is not found raises DSErr with a negative code, and convertEntryName resolves a name to its
 * ID and back.
 */
public class DDSServNatives
{
	public static String getLocalEntryName(long entryID, int flags) throws DSErr
	{
		Tree t = Directory.tree();
		Entry e = t.entry(entryID);
		if (e == null)
			throw new DSErr(-601);
		return t.dn(e, flags);
	}

	public static String convertEntryName(String dn, int flags) throws DSErr
	{
		return getLocalEntryName(getLocalEntryID(dn), flags);
	}

	public static String getLocalSchemaName(long id) throws DSErr
	{
		Object d = Directory.tree().schema.byID(id);
		if (d instanceof Schema.AttrDef)
			return ((Schema.AttrDef) d).name;
		if (d instanceof Schema.ClassDef)
			return ((Schema.ClassDef) d).name;
		throw new DSErr(-603);
	}

	public static long getLocalAttributeID(String name) throws DSErr
	{
		Schema.AttrDef a = Directory.tree().schema.attr(name);
		if (a == null)
			throw new DSErr(-603);
		return a.id;
	}

	public static long getLocalClassID(String name) throws DSErr
	{
		Schema.ClassDef c = Directory.tree().schema.classDef(name);
		if (c == null)
			throw new DSErr(-604);
		return c.id;
	}

	public static long getLocalEntryID(String name) throws DSErr
	{
		Entry e = Directory.tree().find(name);
		if (e == null)
			throw new DSErr(-601);
		return e.id;
	}

	public static long getAttributeID(long classID, String name) throws DSErr
	{
		return getLocalAttributeID(name);
	}

	public static void setVRIMInitState(int count)
	{
	}

	public static void setDriverThreadID(long secs, int usecs, int drvID)
	{
	}

	public static DDSServ.LocalAgentInfo getLocalAgentInfo()
	{
		return new DDSServ.LocalAgentInfo(1, Directory.tree().treeName());
	}

	/** The server has no certificate or key of its own here. */
	public static DDSServ.ServerInfo getServerInfo(boolean cert, boolean key)
	{
		return new DDSServ.ServerInfo(Directory.serverDN(), null, null);
	}
}
