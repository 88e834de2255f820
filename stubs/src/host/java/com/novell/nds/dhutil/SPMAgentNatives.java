// Stand-in for dhutilj's SPMAgent natives: the stand-in directory's password store, in memory:
// the universal and distribution password of each entry (one value for both), and simple passwords
// by entry and tag. Every proposed password meets the policy.
package com.novell.nds.dhutil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SPMAgentNatives
{
	/** Passwords by lower-case entry DN; shared with the directory client's login. */
	public static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> SIMPLE = new ConcurrentHashMap<>();

	public static int registerSPMAgents(String client)
	{
		return 0;
	}

	public static int deregisterSPMAgents(String client)
	{
		return 0;
	}

	private static SPMAgent.PasswordInfo get(String dn) throws DSErr
	{
		String pw = PASSWORDS.get(dn.toLowerCase());
		if (pw == null)
			throw new DSErr(-16049);
		return new SPMAgent.PasswordInfo(pw, pw.length(), 0, -1, -1);
	}

	private static int set(String dn, String pw)
	{
		PASSWORDS.put(dn.toLowerCase(), pw);
		return 0;
	}

	public static SPMAgent.PasswordInfo getSPMPassword(String dn, String tree, String server, String sdk, long flags)
		throws DSErr
	{
		return get(dn);
	}

	public static int setSPMPassword(String dn, String tree, String server, String sdk, String pw, long flags)
	{
		return set(dn, pw);
	}

	public static int checkSPMPasswordPolicy(String dn, String tree, String server, String sdk, String pw)
	{
		return 0;
	}

	public static SPMAgent.PasswordInfo getSPMDistPassword(String dn, String tree, String server, String sdk, long flags)
		throws DSErr
	{
		return get(dn);
	}

	/** The entry's stored password, read for the trustee (any trustee may read it here). */
	public static SPMAgent.SPMPassword getSPMDistPassword(String agent, long trusteeEntryID, long entryID, long flags)
		throws DSErr
	{
		return new SPMAgent.SPMPassword(get(DDSServNatives.getLocalEntryName(entryID, 0)).getPassword());
	}

	public static int setSPMDistPassword(String dn, String tree, String server, String sdk, String pw, long flags)
	{
		return set(dn, pw);
	}

	public static int checkSPMDistPasswordPolicy(String dn, String tree, String server, String sdk, String pw)
	{
		return 0;
	}

	public static SPMAgent.PasswordInfo getSimplePassword(int n, String tag, int[] methodIDs, String dn) throws DSErr
	{
		byte[] b = SIMPLE.get(dn.toLowerCase() + "#" + tag);
		if (b == null)
			throw new DSErr(-16049);
		return new SPMAgent.PasswordInfo(b);
	}

	public static int setSimplePassword(int n, String tag, int[] methodIDs, String dn, byte[] pw)
	{
		SIMPLE.put(dn.toLowerCase() + "#" + tag, pw.clone());
		return 0;
	}

	public static int deleteSimplePassword(int n, String tag, int[] methodIDs, String ldapURI)
	{
		SIMPLE.keySet().removeIf(k -> k.endsWith("#" + tag) && ldapURI.toLowerCase().contains(k.substring(0, k.indexOf('#'))));
		return 0;
	}
}
