/*
 * Keeps every entry in byID and in its parent's children list, both set up by newEntry, with IDs
 * counted up from 0x8001 and not reused after a removal. Loading reads the seed in one pass and
 * resolves DN-valued seed values only afterwards, so a value may name an entry that comes later in
 * the file. Each change is made under the tree's lock and reported to the listeners in order; a
 * listener's runtime exception is printed and the remaining listeners still run. A create reports
 * CREATE_ENTRY, then one ADD_VALUE per value, then END_CREATE. A modification has no start event:
 * after changing values, a caller reports its end through modified.
 */
package stubs.dir;

// Stand-in for the directory server's database: an in-memory tree of entries with 32-bit IDs,
// loaded from a seed LDIF (the top entry, class "Tree Root", names the tree), with the directory's
// events raised to listeners on every change.

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldif.LDIFReader;

public class Tree
{
	/** The directory's event types raised here. */
	public static final int CREATE_ENTRY = 1, DELETE_ENTRY = 2, RENAME_ENTRY = 3, MOVE_SOURCE_ENTRY = 4,
		ADD_VALUE = 5, DELETE_VALUE = 6, CLOSE_STREAM = 7, DELETE_ATTRIBUTE = 8, MOVE_DEST_ENTRY = 14;
	/** Raised here after the values of a create, and by modified(Entry) after a modification. */
	public static final int END_CREATE = -1, END_MODIFY = -2;

	/** DN forms of dn(Entry, int). */
	public static final int TYPED = 0x10, FULL_DOT = 0x20, PARTIAL_DOT = 0x40;

	public interface Listener
	{
		/**
		 * Called after each change, under the tree's lock: keep it short.
		 * @param attr and value: the attribute and value of value events, else null
		 * @param oldDN the typed slash form DN before a rename or move, else null
		 */
		void changed(int type, Entry entry, Schema.AttrDef attr, Value value, String oldDN);
	}

	public final Schema schema;
	public Entry root;
	private long nextID = 0x8001;
	private final Map<Long, Entry> byID = new HashMap<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public Tree(Schema schema)
	{
		this.schema = schema;
	}

	public void addListener(Listener l)
	{
		listeners.add(l);
	}

	public void removeListener(Listener l)
	{
		listeners.remove(l);
	}

	private void fire(int type, Entry e, Schema.AttrDef a, Value v, String oldDN)
	{
		for (Listener l : listeners)
		{
			try
			{
				l.changed(type, e, a, v, oldDN);
			}
			catch (RuntimeException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public String treeName()
	{
		return root.name();
	}

	// ---- loading ----

	/** Reads the seed: entries in order, parents first. */
	public synchronized void load(InputStream ldif) throws IOException, DirException
	{
		LDIFReader reader = new LDIFReader(ldif);
		Map<DN, Entry> byDN = new HashMap<>();
		List<Object[]> refs = new ArrayList<>();
		try
		{
			for (com.unboundid.ldap.sdk.Entry le; (le = reader.readEntry()) != null;)
			{
				DN dn = le.getParsedDN();
				String[] oc = le.getObjectClassValues();
				String base = null;
				for (String c : oc == null ? new String[0] : oc)
					if (base == null || !c.equalsIgnoreCase("Top"))
						base = c;
				RDN rdn = dn.getRDN();
				String rdnText = rdn.getAttributeNames()[0].toUpperCase() + "=" + rdn.getAttributeValues()[0];
				Entry parent = byDN.get(dn.getParent());
				if (parent == null && root != null)
					throw new DirException(-601, "seed: no parent for " + dn);
				Entry e = newEntry(parent, rdnText, base);
				byDN.put(dn, e);
				for (Attribute a : le.getAttributes())
				{
					Schema.AttrDef def = schema.attr(a.getName().equalsIgnoreCase("objectClass") ? "Object Class" : a.getName());
					if (def == null)
						throw new DirException(-603, "seed: no attribute " + a.getName());
					for (byte[] raw : a.getValueByteArrays())
					{
						Value v = parse(def.syntax, raw, refs);
						e.attrs.computeIfAbsent(def, k -> new ArrayList<>()).add(v);
					}
				}
				Schema.AttrDef guid = schema.attr("GUID");
				if (guid != null && !e.attrs.containsKey(guid))
					e.attrs.put(guid, new ArrayList<>(List.of(newGUID())));
			}
			for (Object[] r : refs)
			{
				Entry t = byDN.get(new DN((String) r[1]));
				if (t == null)
					throw new DirException(-601, "seed: no entry " + r[1]);
				Value v = (Value) r[0];
				if (v.data instanceof long[])
					((long[]) v.data)[0] = t.id;
				else if (v.data instanceof Object[])
					((Object[]) v.data)[1] = t.id;
				else
					v.data = t.id;
			}
		}
		catch (com.unboundid.ldap.sdk.LDAPException | com.unboundid.ldif.LDIFException ex)
		{
			throw new IOException(ex);
		}
		finally
		{
			reader.close();
		}
	}

	/** Seed text to a value; DN references are noted in refs to resolve once all entries exist. */
	private static Value parse(int syntax, byte[] raw, List<Object[]> refs)
	{
		String s = new String(raw, StandardCharsets.UTF_8);
		Value v;
		switch (syntax)
		{
			case 1:
				v = new Value(1, 0L);
				refs.add(new Object[] { v, s });
				return v;
			case 25:
			{
				String[] p = s.split("#");
				v = new Value(25, new long[] { 0, Long.parseLong(p[1]), Long.parseLong(p[2]) });
				refs.add(new Object[] { v, p[0] });
				return v;
			}
			case 15:
			{
				String[] p = s.split("#", 3);
				v = new Value(15, new Object[] { Integer.valueOf(p[0]), 0L, p[2] });
				refs.add(new Object[] { v, p[1] });
				return v;
			}
			case 7:
				return new Value(7, Boolean.valueOf(s.trim()));
			case 8: case 22: case 24: case 27:
				return new Value(syntax, Integer.valueOf(s.trim()));
			case 2: case 3: case 4: case 5: case 10: case 14: case 20:
				return new Value(syntax, s);
			case 6:
				return new Value(6, s.split("\\$"));
			case 13:
				return new Value(13, new byte[][] { raw });
			default:
				return new Value(syntax, raw);
		}
	}

	/** Every entry gets a GUID, as in the directory. */
	private static Value newGUID()
	{
		java.util.UUID u = java.util.UUID.randomUUID();
		return new Value(9, java.nio.ByteBuffer.allocate(16).putLong(u.getMostSignificantBits())
			.putLong(u.getLeastSignificantBits()).array());
	}

	private Entry newEntry(Entry parent, String rdn, String baseClass)
	{
		Entry e = new Entry(nextID++, parent, rdn, baseClass);
		Schema.ClassDef c = schema.classDef(baseClass);
		if (c != null && (c.flags & Schema.CLASS_CONTAINER) != 0)
			e.flags |= Entry.CONTAINER;
		if (parent == null)
		{
			root = e;
			e.flags |= Entry.PARTITION_ROOT;
		}
		else
			parent.children.add(e);
		byID.put(e.id, e);
		return e;
	}

	// ---- names ----

	public synchronized Entry entry(long id)
	{
		return byID.get(id);
	}

	public synchronized Entry entry(long id, int errorCode) throws DirException
	{
		Entry e = byID.get(id);
		if (e == null)
			throw new DirException(errorCode, "no entry " + id);
		return e;
	}

	static String stripType(String rdn)
	{
		int i = rdn.indexOf('=');
		return i < 0 ? rdn.trim() : rdn.substring(i + 1).trim();
	}

	/**
	 * @param flags 0: "\TREE\o\cn" (slash form, root first); TYPED: with types ("\T=TREE\O=o\CN=cn");
	 *        FULL_DOT: "cn.o.TREE." (leaf first); PARTIAL_DOT: "cn.o"
	 */
	public synchronized String dn(Entry e, int flags)
	{
		List<String> parts = new ArrayList<>();
		for (Entry p = e; p != null; p = p.parent)
			if (p != root || (flags & PARTIAL_DOT) == 0)
				parts.add((flags & TYPED) != 0 ? p.rdn : p.name());
		StringBuilder sb = new StringBuilder();
		if ((flags & (FULL_DOT | PARTIAL_DOT)) != 0)
		{
			sb.append(String.join(".", parts));
			if ((flags & FULL_DOT) != 0)
				sb.append('.');
		}
		else
			for (int i = parts.size() - 1; i >= 0; i--)
				sb.append('\\').append(parts.get(i));
		return sb.toString();
	}

	/** Splits a DN of any form into names, root first. */
	static List<String> split(String dn)
	{
		List<String> parts = new ArrayList<>();
		dn = dn.trim();
		boolean rootFirst = dn.indexOf('\\') >= 0;
		char sep = rootFirst ? '\\' : dn.indexOf(',') >= 0 ? ',' : '.';
		StringBuilder cur = new StringBuilder();
		for (int i = 0; i <= dn.length(); i++)
		{
			char c = i < dn.length() ? dn.charAt(i) : sep;
			if (c == sep)
			{
				if (cur.length() > 0)
					parts.add(stripType(cur.toString()));
				cur.setLength(0);
			}
			else
				cur.append(c);
		}
		if (!rootFirst)
			java.util.Collections.reverse(parts);
		return parts;
	}

	/** Finds an entry by DN in slash, dot or LDAP form, with or without the tree name. */
	public synchronized Entry find(String dn)
	{
		List<String> parts = split(dn);
		parts.remove("[Root]");
		Entry e = root;
		Iterator<String> it = parts.iterator();
		if (!parts.isEmpty() && parts.get(0).equalsIgnoreCase(root.name())
			&& (parts.size() == 1 || root.child(parts.get(0)) == null || root.child(parts.get(1)) != null))
			it.next();
		while (e != null && it.hasNext())
			e = e.child(it.next());
		return e;
	}

	public synchronized Entry find(String dn, int errorCode) throws DirException
	{
		Entry e = find(dn);
		if (e == null)
			throw new DirException(errorCode, "no entry " + dn);
		return e;
	}

	// ---- changes ----

	public synchronized Schema.AttrDef attr(String name) throws DirException
	{
		Schema.AttrDef a = schema.attr(name);
		if (a == null)
			throw new DirException(-603, "no attribute " + name);
		return a;
	}

	/** Creates an entry under parent with the values given (attribute to values). */
	public synchronized Entry create(Entry parent, String rdn, Map<Schema.AttrDef, List<Value>> values)
		throws DirException
	{
		if (rdn.indexOf('=') < 0)
			rdn = "CN=" + rdn;
		if (parent.child(rdn) != null)
			throw new DirException(-606, "entry exists " + rdn);
		String base = null;
		Schema.AttrDef oc = schema.attr("Object Class");
		for (Value v : values.getOrDefault(oc, new ArrayList<>()))
			if (base == null || !((String) v.data).equalsIgnoreCase("Top"))
				base = (String) v.data;
		if (base == null || schema.classDef(base) == null)
			throw new DirException(-604, "no class " + base);
		Entry e = newEntry(parent, rdn, base);
		Schema.AttrDef naming = schema.attr(e.namingAttr());
		Map<Schema.AttrDef, List<Value>> all = new LinkedHashMap<>(values);
		if (naming != null && !all.containsKey(naming))
			all.put(naming, List.of(new Value(naming.syntax, e.name())));
		Schema.AttrDef guid = schema.attr("GUID");
		if (guid != null && !all.containsKey(guid))
			all.put(guid, List.of(newGUID()));
		fire(CREATE_ENTRY, e, null, null, null);
		for (Map.Entry<Schema.AttrDef, List<Value>> a : all.entrySet())
			for (Value v : a.getValue())
				addValue(e, a.getKey(), v);
		fire(END_CREATE, e, null, null, null);
		return e;
	}

	/** Ends a modification of the entry's values. */
	public synchronized void modified(Entry e)
	{
		fire(END_MODIFY, e, null, null, null);
	}

	public synchronized void remove(Entry e) throws DirException
	{
		if (!e.children.isEmpty())
			throw new DirException(-654, "entry has children");
		if (e == root)
			throw new DirException(-641, "tree root");
		fire(DELETE_ENTRY, e, null, null, null);
		e.parent.children.remove(e);
		byID.remove(e.id);
	}

	/** Adds a value; a single-valued attribute gives up its old value. */
	public synchronized void addValue(Entry e, Schema.AttrDef a, Value v) throws DirException
	{
		List<Value> l = e.attrs.computeIfAbsent(a, k -> new ArrayList<>());
		for (Value o : l)
			if (o.matches(v))
				throw new DirException(-615, "duplicate value of " + a.name);
		if (a.singleValued() && !l.isEmpty())
		{
			removeValue(e, a, l.get(0));
			l = e.attrs.computeIfAbsent(a, k -> new ArrayList<>());
		}
		v.stamp();
		l.add(v);
		e.modified = v.seconds;
		fire(ADD_VALUE, e, a, v, null);
	}

	public synchronized void removeValue(Entry e, Schema.AttrDef a, Value v) throws DirException
	{
		List<Value> l = e.attrs.get(a);
		for (Iterator<Value> it = l == null ? null : l.iterator(); it != null && it.hasNext();)
		{
			Value o = it.next();
			if (o.matches(v))
			{
				it.remove();
				if (l.isEmpty())
					e.attrs.remove(a);
				e.modified = (int) (System.currentTimeMillis() / 1000);
				fire(DELETE_VALUE, e, a, o, null);
				return;
			}
		}
		throw new DirException(l == null ? -603 : -602, "no value of " + a.name);
	}

	public synchronized void removeAttr(Entry e, Schema.AttrDef a) throws DirException
	{
		List<Value> l = e.attrs.remove(a);
		if (l == null)
			throw new DirException(-603, "no attribute " + a.name);
		for (Value o : l)
			fire(DELETE_VALUE, e, a, o, null);
		fire(DELETE_ATTRIBUTE, e, a, null, null);
	}

	/** Replaces the bytes of a stream attribute. */
	public synchronized void setStream(Entry e, Schema.AttrDef a, byte[] data)
	{
		List<Value> l = e.attrs.computeIfAbsent(a, k -> new ArrayList<>());
		if (l.isEmpty())
			l.add(new Value(a.syntax, data));
		Value v = l.get(0);
		v.data = data;
		v.stamp();
		fire(CLOSE_STREAM, e, a, v, null);
	}

	public synchronized void rename(Entry e, String newRDN, boolean deleteOld) throws DirException
	{
		if (newRDN.indexOf('=') < 0)
			newRDN = e.namingAttr() + "=" + newRDN;
		if (e.parent != null && e.parent.child(newRDN) != null)
			throw new DirException(-606, "entry exists " + newRDN);
		String oldDN = dn(e, TYPED);
		Schema.AttrDef naming = schema.attr(e.namingAttr());
		String oldName = e.name();
		e.rdn = newRDN;
		fire(RENAME_ENTRY, e, null, null, oldDN);
		if (naming != null)
		{
			if (deleteOld)
				try
				{
					removeValue(e, naming, new Value(naming.syntax, oldName));
				}
				catch (DirException ex)
				{
					// the old name was not held as a value
				}
			try
			{
				addValue(e, naming, new Value(naming.syntax, e.name()));
			}
			catch (DirException ex)
			{
				// already held
			}
		}
	}

	public synchronized void move(Entry e, Entry newParent, String newRDN) throws DirException
	{
		String rdn = newRDN == null ? e.rdn : newRDN.indexOf('=') < 0 ? e.namingAttr() + "=" + newRDN : newRDN;
		if (newParent.child(rdn) != null)
			throw new DirException(-606, "entry exists " + rdn);
		for (Entry p = newParent; p != null; p = p.parent)
			if (p == e)
				throw new DirException(-641, "move below itself");
		String oldDN = dn(e, TYPED);
		fire(MOVE_SOURCE_ENTRY, e, null, null, oldDN);
		e.parent.children.remove(e);
		e.parent = newParent;
		e.rdn = rdn;
		newParent.children.add(e);
		fire(MOVE_DEST_ENTRY, e, null, null, oldDN);
	}
}
