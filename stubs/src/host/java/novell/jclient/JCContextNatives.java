// Stand-in for the directory client library behind JCContext's natives: names, logins and
// connections on the stand-in directory (see JClientNatives). In the host process a context is
// local and authenticates as the server; a client program connects to the host's loopback port and
// logs in with a password from the host's password store. Every identity has all rights.
package novell.jclient;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import com.novell.nds.dhutil.SPMAgentNatives;

import stubs.dir.DirException;
import stubs.dir.Directory;
import stubs.dir.Entry;
import stubs.dir.Schema;
import stubs.dir.Tree;
import stubs.dir.Value;

/**
 * Calls on a context that remote reports as connected go through JClientNatives.forward; the rest
 * act on the in-process tree. A name is looked up as given, then relative to the context's base DN
 * unless it starts with a backslash, and a missing entry gives -601. In this stub, login and
 * verifyPassword compare the password as plain text with the one kept in SPMAgentNatives.PASSWORDS
 * under the entry's lower-cased DN, and login fails with -669 on a mismatch. generateKeyPair adds
 * a new 1024-bit RSA public key to Public Key and records the new password, and licenseConnection
 * does nothing. search takes the base entry for scope 0, the whole subtree for scope 2 and the
 * immediate children otherwise. Its matcher handles only AND/OR trees and presence, class and
 * equality tests.
 */
public class JCContextNatives
{
	/** Port of the host's loopback listener, set by the host once it listens; 0 for none. */
	public static volatile int hostPort;

	private static Entry find(JCContext c, String dn) throws JCException
	{
		Tree t = JClientNatives.tree();
		Entry e = t.find(dn);
		if (e == null && c.baseDN != null && !dn.startsWith("\\"))
			e = t.find(c.baseDN + "\\" + dn);
		if (e == null)
			throw new JCException(dn, -601);
		return e;
	}

	public static JCEntryData[] search(JCContext c, JCSearchFilter filter) throws JCException
	{
		if (JClientNatives.remote(c))
			return (JCEntryData[]) JClientNatives.forward("JCContext", "search", c, filter);
		Tree t = JClientNatives.tree();
		List<JCEntryData> l = new ArrayList<>();
		synchronized (t)
		{
			Entry base = JClientNatives.entry(c);
			List<Entry> scope = new ArrayList<>();
			if (filter.scope == 0)
				scope.add(base);
			else
				collect(base, filter.scope == 2, scope);
			for (Entry e : scope)
				if (matches(t, e, filter.expression))
					l.add(new JCEntryData(JClientNatives.info(c, e, (int) filter.entryFlags),
						filter.rfilter == null && filter.valueInfoType == 0 ? new JCValue[0]
							: values(e, filter)));
		}
		return l.toArray(new JCEntryData[0]);
	}

	private static JCValue[] values(Entry e, JCSearchFilter filter) throws JCException
	{
		try
		{
			return JClientNatives.values(e, filter.valueInfoType, filter.rfilter);
		}
		catch (JCException x)
		{
			if (x.getErrorCode() == -603)
				return new JCValue[0];
			throw x;
		}
	}

	private static void collect(Entry e, boolean subtree, List<Entry> out)
	{
		if (subtree)
			out.add(e);
		for (Entry c : e.children)
		{
			if (subtree)
				collect(c, true, out);
			else
				out.add(c);
		}
	}

	/** A leaf matches when the entry holds the value ("*": any value; Object Class: the class or a super class). */
	private static boolean matches(Tree t, Entry e, JCSearchExp x)
	{
		if (x == null)
			return true;
		if (x.subExp != null)
		{
			boolean and = x.operator == JCSearchExp.AND;
			for (JCSearchExp s : x.subExp.expressions)
				if (matches(t, e, s) != and)
					return !and;
			return and;
		}
		Schema.AttrDef a = t.schema.attr(x.value.attributeName);
		if (a == null)
			return false;
		String text = x.value instanceof JCClassnameValue ? ((JCClassnameValue) x.value).getClassname()
			: x.value instanceof JCCIstringValue ? ((JCCIstringValue) x.value).getString() : null;
		if ("*".equals(text))
			return !e.values(a).isEmpty();
		if (a.name.equals("Object Class") && text != null)
			return t.schema.isA(e.baseClass, text);
		try
		{
			Value v = JClientNatives.toValue(a, x.value);
			if (a.syntax == 15)
				// a path matches on its volume and path: the name space (an association's state) is left out
				return e.values(a).stream().anyMatch(o -> java.util.Arrays.equals(java.util.Arrays.copyOfRange((Object[]) o.data, 1, 3),
					java.util.Arrays.copyOfRange((Object[]) v.data, 1, 3)));
			return e.values(a).stream().anyMatch(v::matches);
		}
		catch (DirException | RuntimeException ex)
		{
			return false;
		}
	}

	public static void resolve(JCContext c, int flags, String dn) throws JCException
	{
		if (JClientNatives.remote(c))
			JClientNatives.forward("JCContext", "resolve", c, flags, dn);
		else
			c.entryID = find(c, dn).id;
	}

	public static void nameToID(JCContext c, int flags, String dn) throws JCException
	{
		resolve(c, flags, dn);
	}

	private static String key(Entry e)
	{
		return JClientNatives.tree().dn(e, 0).toLowerCase();
	}

	public static void login(JCContext c, String password) throws JCException
	{
		if (JClientNatives.remote(c))
		{
			JClientNatives.forward("JCContext", "login", c, password);
			return;
		}
		Entry e = JClientNatives.entry(c);
		String stored = SPMAgentNatives.PASSWORDS.get(key(e));
		if (stored == null || !stored.equals(password))
			throw new JCException("login", -669);
		c.identityID = e.id;
	}

	public static void authenticate(JCContext c) throws JCException
	{
		if (JClientNatives.remote(c))
		{
			JClientNatives.forward("JCContext", "authenticate", c);
			return;
		}
		if (c.identityID == -1)
		{
			if (JClientNatives.SERVING.get())
				throw new JCException("authenticate", -669);
			c.identityID = Directory.server().id;
		}
		c.authenticated = true;
	}

	public static void changePassword(JCContext c, String oldPassword, String newPassword) throws JCException
	{
		if (!verifyPassword(c, oldPassword))
			throw new JCException("changePassword", -222);
		generateKeyPair(c, newPassword);
	}

	public static boolean verifyPassword(JCContext c, String password) throws JCException
	{
		if (JClientNatives.remote(c))
			return (Boolean) JClientNatives.forward("JCContext", "verifyPassword", c, password);
		return password != null && password.equals(SPMAgentNatives.PASSWORDS.get(key(JClientNatives.entry(c))));
	}

	public static void generateKeyPair(JCContext c, String password) throws JCException
	{
		if (JClientNatives.remote(c))
			JClientNatives.forward("JCContext", "generateKeyPair", c, password);
		else
		{
			// an entry with a password holds the public half of its key pair, as in the directory
			Entry e = JClientNatives.entry(c);
			Tree t = JClientNatives.tree();
			try
			{
				java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				synchronized (t)
				{
					Schema.AttrDef a = t.attr("Public Key");
					t.addValue(e, a, new Value(a.syntax, g.generateKeyPair().getPublic().getEncoded()));
					t.modified(e);
				}
			}
			catch (DirException | java.security.GeneralSecurityException x)
			{
				throw new JCException("generateKeyPair", -255);
			}
			SPMAgentNatives.PASSWORDS.put(key(e), password);
		}
	}

	public static void connect(JCContext c, String serverDN)
	{
		c.serverName = serverDN;
		if (c.entryID == -1 && !JClientNatives.remote(c))
			c.entryID = JClientNatives.tree().root.id;
	}

	/** Connects to the host at the address (a client program), or locally when there is none. */
	public static void connect(JCContext c, long flags, JCNetworkAddress address) throws JCException
	{
		if (address == null || JClientNatives.SERVING.get())
		{
			connect(c, (String) null);
			return;
		}
		c.address = address;
		c.serverName = getServerName(c);
		resolve(c, 0, "\\");
	}

	public static void connect(JCContext c, long flags, JCReferral referral) throws JCException
	{
		JCNetworkAddress[] a = referral == null ? null : referral.getReferral();
		connect(c, flags, a == null || a.length == 0 ? null : a[0]);
	}

	public static void licenseConnection(JCContext c)
	{
	}

	public static String getServerName(JCContext c) throws JCException
	{
		if (JClientNatives.remote(c))
			return (String) JClientNatives.forward("JCContext", "getServerName", c);
		return JClientNatives.tree().dn(Directory.server(), 0);
	}

	public static JCReferral getServerReferral(JCContext c)
	{
		if (c.address != null)
			return new JCReferral(new JCNetworkAddress[] { c.address });
		if (hostPort == 0)
			return new JCReferral(new JCNetworkAddress[0]);
		return new JCReferral(new JCNetworkAddress[] {
			new JCNetworkAddress(JCNetworkAddress.NT_TCP, InetAddress.getLoopbackAddress(), hostPort) });
	}

	public static String standardizeDN(JCContext c, String dn, String delimiters) throws JCException
	{
		if (JClientNatives.remote(c))
			return (String) JClientNatives.forward("JCContext", "standardizeDN", c, dn, delimiters);
		Entry e = JClientNatives.tree().find(dn);
		return e == null ? dn : JClientNatives.dn(c, e);
	}

	/** Every identity has all rights in the stand-in directory. */
	public static long getEffectivePrivileges(JCContext c, String trusteeDN, String attributeName)
	{
		return 0xFFL;
	}
}
