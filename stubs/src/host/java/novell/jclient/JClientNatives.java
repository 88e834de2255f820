// Stand-in for the directory client library behind JClient's natives: in the host process a call
// acts on the stand-in directory's tree (stubs.dir) directly; a context connected to a network
// address sends the call to the host's loopback port (forward), where serve runs it.
package novell.jclient;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.VerbProcessorNatives;

import stubs.dir.DirException;
import stubs.dir.Directory;
import stubs.dir.Entry;
import stubs.dir.Schema;
import stubs.dir.Tree;
import stubs.dir.Value;
import stubs.dir.Wire;

public class JClientNatives
{
	/** Set while the host serves a client program's call, which then runs here. */
	static final ThreadLocal<Boolean> SERVING = ThreadLocal.withInitial(() -> false);

	/** Open streams by context handle: {entry, attribute, data, write mode}. */
	private static final Map<Integer, Object[]> streams = new ConcurrentHashMap<>();

	// ---- remote calls ----

	static boolean remote(JCContext c)
	{
		return c != null && c.address != null && !SERVING.get();
	}

	/** Sends a call to the host the first context is connected to; copies back the contexts' state. */
	static Object forward(String type, String method, Object... args) throws JCException
	{
		JCContext ctx = (JCContext) args[0];
		byte[] a = ctx.address.getAddress();
		int port = (a[0] & 0xff) << 8 | a[1] & 0xff;
		try (Socket s = new Socket(InetAddress.getByAddress(Arrays.copyOfRange(a, 2, a.length)), port))
		{
			DataOutputStream o = new DataOutputStream(s.getOutputStream());
			Wire.write(o, type);
			Wire.write(o, method);
			Wire.write(o, args);
			o.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			Object code = Wire.read(in);
			if (code != null)
				throw new JCException(method, (Integer) code);
			Object result = Wire.read(in);
			Object[] after = (Object[]) Wire.read(in);
			for (int i = 0; i < args.length; i++)
				if (args[i] instanceof JCContext)
					for (Field f : Wire.fields(JCContext.class))
						if (!f.getName().equals("handle") && !f.getName().equals("address"))
							f.set(args[i], f.get(after[i]));
			return result;
		}
		catch (IOException | IllegalAccessException e)
		{
			throw new JCException(method, -625);
		}
	}

	/** Runs one call from the loopback port (in, out: the connection). */
	public static void serve(DataInputStream in, DataOutputStream out) throws IOException
	{
		String type = (String) Wire.read(in);
		String method = (String) Wire.read(in);
		Object[] args = (Object[]) Wire.read(in);
		Object result = null;
		Integer code = null;
		SERVING.set(true);
		try
		{
			Class<?> c = type.equals("JClient") ? JClientNatives.class : JCContextNatives.class;
			Method target = null;
			for (Method m : c.getMethods())
				if (m.getName().equals(method) && m.getParameterCount() == args.length)
					target = m;
			if (target == null)
				throw new JCException(method, -641);
			result = target.invoke(null, args);
		}
		catch (InvocationTargetException e)
		{
			Throwable t = e.getCause();
			code = t instanceof JCException ? ((JCException) t).getErrorCode() : t instanceof DSErr ? ((DSErr) t).getCode() : -255;
		}
		catch (JCException e)
		{
			code = e.getErrorCode();
		}
		catch (IllegalAccessException e)
		{
			code = -255;
		}
		finally
		{
			SERVING.set(false);
		}
		Wire.write(out, code);
		if (code == null)
		{
			Wire.write(out, result);
			Wire.write(out, args);
		}
		out.flush();
	}

	// ---- the tree ----

	static Tree tree()
	{
		return Directory.tree();
	}

	static JCException error(String where, DirException e)
	{
		return new JCException(where, e.code);
	}

	/** The context's current entry. */
	static Entry entry(JCContext c) throws JCException
	{
		if (c.freed)
			throw new JCException("context", -676);
		Entry e = tree().entry(c.entryID);
		if (e == null)
			throw new JCException("entry", -601);
		return e;
	}

	/**
	 * DN text of the entry in the context's form (typed when its delimiters say so), relative to the
	 * context's base DN when that lies below the root, as the client library gives names.
	 */
	static String dn(JCContext c, Entry e)
	{
		boolean typed = c.delimiters != null && c.delimiters.length() > 0 && c.delimiters.charAt(0) == '1';
		String dn = tree().dn(e, typed ? Tree.TYPED : 0), base = c.baseDN == null || c.baseDN.equals("\\") ? null : c.baseDN + "\\";
		return base != null && dn.regionMatches(true, 0, base, 0, base.length()) ? dn.substring(base.length()) : dn;
	}

	static JCTimestamp stamp(Value v)
	{
		return new JCTimestamp(new Date(v.seconds * 1000L), v.replica, v.event);
	}

	private static String name(long id)
	{
		Entry e = tree().entry(id);
		return e == null ? "" : tree().dn(e, 0);
	}

	private static long id(String dn) throws DirException
	{
		return tree().find(dn, -601).id;
	}

	/** The client's form of a value. */
	static JCValue toJC(Schema.AttrDef a, Value v)
	{
		Object d = v.data;
		JCValue j;
		switch (a.syntax)
		{
			case 1: { JCDistnameValue x = new JCDistnameValue(); x.setDistname(name((Long) d)); j = x; break; }
			case 2: { JCCEstringValue x = new JCCEstringValue(); x.setString((String) d); j = x; break; }
			case 3: { JCCIstringValue x = new JCCIstringValue(); x.setString((String) d); j = x; break; }
			case 4: { JCPRstringValue x = new JCPRstringValue(); x.setString((String) d); j = x; break; }
			case 5: { JCNUstringValue x = new JCNUstringValue(); x.setString((String) d); j = x; break; }
			case 6: { JCCIlistValue x = new JCCIlistValue(); x.setStrings((String[]) d); j = x; break; }
			case 7: { JCBooleanValue x = new JCBooleanValue(); x.setState((Boolean) d); j = x; break; }
			case 8: { JCIntegerValue x = new JCIntegerValue(); x.setInteger((Integer) d); j = x; break; }
			case 9: { JCOctetstringValue x = new JCOctetstringValue(); x.setOctets((byte[]) d); j = x; break; }
			case 10: { JCTelnumberValue x = new JCTelnumberValue(); x.setTelnumber((String) d); j = x; break; }
			case 13: { JCOctetlistValue x = new JCOctetlistValue(); x.setOctetstrings((byte[][]) d); j = x; break; }
			case 14: { JCEmailValue x = new JCEmailValue(); x.setAddress((String) d); j = x; break; }
			case 15:
			{
				Object[] p = (Object[]) d;
				JCPathValue x = new JCPathValue();
				x.setPath(name((Long) p[1]), (String) p[2], (Integer) p[0]);
				j = x;
				break;
			}
			case 19:
			{
				int[] t = (int[]) d;
				JCTimestampValue x = new JCTimestampValue();
				x.setTimestamp(t[0] & 0xFFFFFFFFL, t[2], t[1]);
				j = x;
				break;
			}
			case 20: { JCClassnameValue x = new JCClassnameValue(); x.setClassname((String) d); j = x; break; }
			case 21: j = new JCStreamValue(); break;
			case 22: { JCCounterValue x = new JCCounterValue(); x.setCounter((Integer) d); j = x; break; }
			case 24: { JCTimeValue x = new JCTimeValue(); x.setTime((Integer) d & 0xFFFFFFFFL); j = x; break; }
			case 25:
			{
				long[] t = (long[]) d;
				JCTypednameValue x = new JCTypednameValue();
				x.setTypedName(name(t[0]), (int) t[1], (int) t[2]);
				j = x;
				break;
			}
			case 27: { JCIntervalValue x = new JCIntervalValue(); x.setInterval((Integer) d); j = x; break; }
			default: { JCUnknownValue x = new JCUnknownValue(); x.setData(d instanceof byte[] ? (byte[]) d : new byte[0]); j = x; }
		}
		j.attributeName = a.name;
		j.syntax = a.syntax;
		j.timestamp = stamp(v);
		return j;
	}

	/** The tree's form of a client value, for the attribute's syntax; -614 for a value of another syntax. */
	static Value toValue(Schema.AttrDef a, JCValue j) throws DirException
	{
		try
		{
			return value(a, j);
		}
		catch (ClassCastException e)
		{
			throw new DirException(-614, a.name + ": " + j.getClass().getSimpleName());
		}
	}

	private static Value value(Schema.AttrDef a, JCValue j) throws DirException
	{
		Object d;
		switch (a.syntax)
		{
			case 1: d = id(((JCDistnameValue) j).getDistname()); break;
			case 2: d = ((JCCEstringValue) j).getString(); break;
			case 3: d = j instanceof JCCIstringValue ? ((JCCIstringValue) j).getString() : j.toString(); break;
			case 4: d = ((JCPRstringValue) j).getString(); break;
			case 5: d = ((JCNUstringValue) j).getString(); break;
			case 6: d = ((JCCIlistValue) j).getStrings(); break;
			case 7: d = ((JCBooleanValue) j).getState(); break;
			case 8: d = (int) ((JCIntegerValue) j).getInteger(); break;
			case 9: d = ((JCOctetstringValue) j).getOctets(); break;
			case 10: d = ((JCTelnumberValue) j).getTelnumber(); break;
			case 13: d = ((JCOctetlistValue) j).getOctetstrings(); break;
			case 14: d = ((JCEmailValue) j).getAddress(); break;
			case 15:
			{
				JCPathValue p = (JCPathValue) j;
				d = new Object[] { p.getNameSpace(), id(p.getVolumeDN()), p.getVolumePath() };
				break;
			}
			case 19:
			{
				JCTimestampValue t = (JCTimestampValue) j;
				d = new int[] { (int) t.getSeconds(), t.getReplica(), t.getEventID() };
				break;
			}
			case 20: d = ((JCClassnameValue) j).getClassname(); break;
			case 21: d = new byte[0]; break;
			case 22: d = ((JCCounterValue) j).getCounter(); break;
			case 24: d = (int) ((JCTimeValue) j).getTime(); break;
			case 25:
			{
				JCTypednameValue t = (JCTypednameValue) j;
				d = new long[] { id(t.getEntryDN()), t.getLevel(), t.getInterval() };
				break;
			}
			case 27: d = ((JCIntervalValue) j).getInterval(); break;
			default: d = j instanceof JCUnknownValue ? ((JCUnknownValue) j).getData() : new byte[0];
		}
		return new Value(a.syntax, d);
	}

	/** Entry information with the fields that flags ask for (flag 1: all of them), always with the ID. */
	static JCEntryInfo info(JCContext c, Entry e, int flags)
	{
		Tree t = tree();
		String dn = dn(c, e);
		flags = (flags & 1) != 0 ? -1 : flags | JCEntryInfo.ENTRY_ID;
		return new JCEntryInfo(flags, e.id, e.parent == null ? -1 : e.parent.id, e.flags, 0, 1, e.baseClass,
			dn.substring(dn.lastIndexOf('\\') + 1), dn, t.dn(t.root, 0));
	}

	/** Values of the entry that the filter asks for; -603 when it names attributes and none is held. */
	static JCValue[] values(Entry e, long infoType, JCReadFilter filter) throws JCException
	{
		Tree t = tree();
		List<JCValue> l = new ArrayList<>();
		boolean all = filter == null || filter.allAttributes || filter.attributeNames == null;
		synchronized (t)
		{
			for (Map.Entry<Schema.AttrDef, List<Value>> a : e.attrs.entrySet())
			{
				if (!all && Arrays.stream(filter.attributeNames).noneMatch(n -> t.schema.attr(n) == a.getKey()))
					continue;
				for (Value v : a.getValue())
				{
					l.add(toJC(a.getKey(), v));
					if (infoType == 0)
						break;
				}
			}
		}
		if (!all && l.isEmpty())
			throw new JCException("readEntry", -603);
		return l.toArray(new JCValue[0]);
	}

	// ---- JClient natives ----

	public static JCEntryInfo getEntryInfo(JCContext c, int flags) throws JCException
	{
		if (remote(c))
			return (JCEntryInfo) forward("JClient", "getEntryInfo", c, flags);
		return info(c, entry(c), flags);
	}

	public static JCValue[] readEntry(JCContext c, long infoType, JCReadFilter filter) throws JCException
	{
		if (remote(c))
			return (JCValue[]) forward("JClient", "readEntry", c, infoType, filter);
		return values(entry(c), infoType, filter);
	}

	public static JCValue[] readEntry(JCContext c, long infoType, JCReadFilter filter, JCReadCB cb)
		throws JCException
	{
		JCValue[] v = readEntry(c, infoType, filter);
		for (JCValue x : v)
			if (cb.readCallback(c, x) != 0)
				break;
		return v;
	}

	public static void modifyEntry(JCContext c, JCValue[] values) throws JCException
	{
		if (remote(c))
		{
			forward("JClient", "modifyEntry", c, values);
			return;
		}
		Tree t = tree();
		synchronized (t)
		{
			Entry e = entry(c);
			try
			{
				for (JCValue j : values)
				{
					Schema.AttrDef a = t.attr(j.attributeName);
					switch (j.operation)
					{
						case 1:
							t.removeAttr(e, a);
							break;
						case 6:
							if (e.attrs.containsKey(a))
								t.removeAttr(e, a);
							break;
						case 3:
						case 7:
							try
							{
								t.removeValue(e, a, toValue(a, j));
							}
							catch (DirException x)
							{
								if (j.operation == 3)
									throw x;
							}
							break;
						default:
							if (a.syntax == 21 && !e.attrs.containsKey(a))
								t.setStream(e, a, new byte[0]);
							else if (a.syntax != 21)
							{
								Value v = toValue(a, j);
								if (j.operation == 2 || e.values(a).stream().noneMatch(v::matches))
									t.addValue(e, a, v);
							}
					}
				}
			}
			catch (DirException x)
			{
				throw error("modifyEntry", x);
			}
			finally
			{
				t.modified(e);
			}
		}
	}

	public static boolean compareAttribute(JCContext c, JCValue value) throws JCException
	{
		if (remote(c))
			return (Boolean) forward("JClient", "compareAttribute", c, value);
		try
		{
			Schema.AttrDef a = tree().attr(value.attributeName);
			Value v = toValue(a, value);
			return entry(c).values(a).stream().anyMatch(v::matches);
		}
		catch (DirException x)
		{
			throw error("compareAttribute", x);
		}
	}

	public static void createEntry(JCContext c, String rdn, JCValue[] values) throws JCException
	{
		if (remote(c))
		{
			forward("JClient", "createEntry", c, rdn, values);
			return;
		}
		Tree t = tree();
		synchronized (t)
		{
			try
			{
				Map<Schema.AttrDef, List<Value>> m = new LinkedHashMap<>();
				for (JCValue j : values)
				{
					Schema.AttrDef a = t.attr(j.attributeName);
					m.computeIfAbsent(a, k -> new ArrayList<>()).add(toValue(a, j));
				}
				c.entryID = t.create(entry(c), rdn, m).id;
			}
			catch (DirException x)
			{
				throw error("createEntry", x);
			}
		}
	}

	public static void removeEntry(JCContext c) throws JCException
	{
		if (remote(c))
		{
			forward("JClient", "removeEntry", c);
			return;
		}
		try
		{
			tree().remove(entry(c));
		}
		catch (DirException x)
		{
			throw error("removeEntry", x);
		}
	}

	public static void modifyRDN(JCContext c, String newRDN, boolean deleteOld) throws JCException
	{
		if (remote(c))
		{
			forward("JClient", "modifyRDN", c, newRDN, deleteOld);
			return;
		}
		try
		{
			tree().rename(entry(c), newRDN, deleteOld);
		}
		catch (DirException x)
		{
			throw error("modifyRDN", x);
		}
	}

	public static void moveEntry(JCContext source, JCContext destParent, long flags, String newRDN)
		throws JCException
	{
		if (remote(source))
		{
			forward("JClient", "moveEntry", source, destParent, flags, newRDN);
			return;
		}
		try
		{
			tree().move(entry(source), entry(destParent), newRDN);
		}
		catch (DirException x)
		{
			throw error("moveEntry", x);
		}
	}

	/** The children of the current entry that pass the filter (the list behind listToCB). */
	public static JCEntryInfo[] list(JCContext c, JCListFilter filter, int flags) throws JCException
	{
		if (remote(c))
			return (JCEntryInfo[]) forward("JClient", "list", c, filter, flags);
		Tree t = tree();
		List<JCEntryInfo> l = new ArrayList<>();
		synchronized (t)
		{
			for (Entry e : entry(c).children)
			{
				if (filter != null && filter.baseClass != null && !filter.baseClass.isEmpty()
					&& !t.schema.isA(e.baseClass, filter.baseClass))
					continue;
				if (filter != null && filter.rdn != null && !filter.rdn.isEmpty() && !filter.rdn.equals("*")
					&& !e.name().equalsIgnoreCase(filter.rdn.replaceFirst("^[^=]*=", "")))
					continue;
				l.add(info(c, e, flags));
			}
		}
		return l.toArray(new JCEntryInfo[0]);
	}

	public static void listToCB(JCContext c, JCListFilter filter, int flags, JCEntryInfoCB cb) throws JCException
	{
		for (JCEntryInfo i : list(c, filter, flags))
			if (cb.entryInfoCallback(c, i) != 0)
				break;
	}

	public static int ndsRequest(JCContext c, int verb, int length, byte[] request, int maxReply, byte[] reply)
		throws JCException
	{
		byte[] in = Arrays.copyOf(request, length);
		byte[] r = remote(c) ? (byte[]) forward("JClient", "verb", c, verb, in, maxReply) : verb(c, verb, in, maxReply);
		System.arraycopy(r, 0, reply, 0, r.length);
		return r.length;
	}

	/** One extension verb request; the reply (at most maxReply bytes). */
	public static byte[] verb(JCContext c, int verb, byte[] request, int maxReply) throws JCException
	{
		try
		{
			byte[] r = VerbProcessorNatives.request(verb, request, maxReply, c.identityID);
			if (r.length > maxReply)
				throw new JCException("ndsRequest", -649);
			return r;
		}
		catch (DSErr e)
		{
			throw new JCException("ndsRequest", e.getCode());
		}
	}

	public static long openStream(JCContext c, String attr, int mode) throws JCException
	{
		if (remote(c))
			return (Long) forward("JClient", "openStream", c, attr, mode);
		Tree t = tree();
		synchronized (t)
		{
			Entry e = entry(c);
			Schema.AttrDef a;
			try
			{
				a = t.attr(attr);
			}
			catch (DirException x)
			{
				throw error("openStream", x);
			}
			List<Value> l = e.values(a);
			if (l.isEmpty() && (mode & 2) == 0)
				throw new JCException("openStream", -603);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (!l.isEmpty() && (mode & 2) == 0)
				data.writeBytes((byte[]) l.get(0).data);
			streams.put(c.handle, new Object[] { e, a, data.toByteArray(), (mode & 2) != 0 });
			return data.size();
		}
	}

	private static Object[] stream(JCContext c) throws JCException
	{
		Object[] s = streams.get(c.handle);
		if (s == null)
			throw new JCException("stream", -641);
		return s;
	}

	public static long readStream(JCContext c, long offset, long length, byte[] buffer) throws JCException
	{
		byte[] b = remote(c) ? (byte[]) forward("JClient", "readBytes", c, offset, length) : readBytes(c, offset, length);
		System.arraycopy(b, 0, buffer, 0, b.length);
		return b.length;
	}

	public static byte[] readBytes(JCContext c, long offset, long length) throws JCException
	{
		byte[] data = (byte[]) stream(c)[2];
		int from = (int) Math.min(offset, data.length);
		return Arrays.copyOfRange(data, from, (int) Math.min(data.length, from + length));
	}

	public static long writeStream(JCContext c, long offset, long length, byte[] buffer) throws JCException
	{
		if (remote(c))
			return (Long) forward("JClient", "writeStream", c, offset, length, Arrays.copyOf(buffer, (int) length));
		Object[] s = stream(c);
		byte[] data = (byte[]) s[2];
		if (offset + length > data.length)
			data = Arrays.copyOf(data, (int) (offset + length));
		System.arraycopy(buffer, 0, data, (int) offset, (int) length);
		s[2] = data;
		return length;
	}

	public static void closeStream(JCContext c) throws JCException
	{
		if (remote(c))
		{
			forward("JClient", "closeStream", c);
			return;
		}
		Object[] s = streams.remove(c.handle);
		if (s != null && (Boolean) s[3])
			tree().setStream((Entry) s[0], (Schema.AttrDef) s[1], (byte[]) s[2]);
	}

	private static boolean wanted(String[] names, String name)
	{
		return names == null || Arrays.stream(names).anyMatch(name::equalsIgnoreCase);
	}

	public static JCClassDef[] readClassDef(JCContext c, int infoType, String[] names) throws JCException
	{
		if (remote(c))
			return (JCClassDef[]) forward("JClient", "readClassDef", c, infoType, names);
		List<JCClassDef> l = new ArrayList<>();
		for (Schema.ClassDef d : tree().schema.classes())
			if (wanted(names, d.name))
				l.add(new JCClassDef(d.name, d.flags, d.superClasses, d.containment, d.naming, d.mandatory,
					d.optional, new JCAclValue[0], new byte[0]));
		return l.toArray(new JCClassDef[0]);
	}

	public static JCAttributeDef[] readAttributeDef(JCContext c, int infoType, String[] names) throws JCException
	{
		if (remote(c))
			return (JCAttributeDef[]) forward("JClient", "readAttributeDef", c, infoType, names);
		List<JCAttributeDef> l = new ArrayList<>();
		for (Schema.AttrDef d : tree().schema.attrs())
			if (wanted(names, d.name))
				l.add(new JCAttributeDef(d.name, d.constraints, d.syntax, 0, 0, new byte[0]));
		return l.toArray(new JCAttributeDef[0]);
	}
}
