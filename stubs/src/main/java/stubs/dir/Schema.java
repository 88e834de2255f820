/*
 * Reads the schema text line by line into attribute and class definitions, both kinds taking IDs
 * from one shared counter, so IDs follow their order in the file. Names are looked up without
 * regard to case. An attribute is also found under its LDAP name, unless an earlier attribute
 * already holds that name. byID maps an ID back to either kind.
 */
package stubs.dir;

// Stand-in for the directory server's schema: class and attribute definitions with 32-bit IDs,
// read from a text file of lines
//   A|name|syntax|constraints[|ldap name]
//   C|name|flags|super,..|containment,..|naming,..|mandatory,..|optional,..
// ('#' starts a comment).

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Schema
{
	/** Class flag: entries of the class hold other entries. */
	public static final long CLASS_CONTAINER = 0x01;

	public static class AttrDef
	{
		public final String name, ldapName;
		public final long id, constraints;
		public final int syntax;

		AttrDef(String name, long id, int syntax, long constraints, String ldapName)
		{
			this.name = name;
			this.id = id;
			this.syntax = syntax;
			this.constraints = constraints;
			this.ldapName = ldapName;
		}

		public boolean singleValued()
		{
			return (constraints & 0x01) != 0;
		}
	}

	public static class ClassDef
	{
		public final String name;
		public final long id, flags;
		public final String[] superClasses, containment, naming, mandatory, optional;

		ClassDef(String name, long id, long flags, String[][] lists)
		{
			this.name = name;
			this.id = id;
			this.flags = flags;
			superClasses = lists[0];
			containment = lists[1];
			naming = lists[2];
			mandatory = lists[3];
			optional = lists[4];
		}
	}

	/** Schema IDs lie apart from entry IDs. */
	private long nextID = 0x01000001L;
	private final Map<String, AttrDef> attrs = new LinkedHashMap<>();
	private final Map<String, ClassDef> classes = new LinkedHashMap<>();
	private final Map<Long, Object> byID = new LinkedHashMap<>();

	public static Schema load(InputStream in) throws IOException
	{
		Schema s = new Schema();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = r.readLine()) != null;)
		{
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if (f[0].equals("A"))
				s.addAttr(f[1], Integer.parseInt(f[2]), Long.decode(f[3]), f.length > 4 ? f[4] : null);
			else if (f[0].equals("C"))
			{
				String[][] lists = new String[5][];
				for (int i = 0; i < 5; i++)
					lists[i] = 3 + i < f.length ? list(f[3 + i]) : new String[0];
				s.addClass(f[1], Long.decode(f[2]), lists);
			}
			else
				throw new IOException("bad schema line: " + line);
		}
		return s;
	}

	private static String[] list(String s)
	{
		List<String> l = new ArrayList<>();
		for (String p : s.split(","))
			if (!p.trim().isEmpty())
				l.add(p.trim());
		return l.toArray(new String[0]);
	}

	public synchronized AttrDef addAttr(String name, int syntax, long constraints, String ldapName)
	{
		AttrDef a = new AttrDef(name, nextID++, syntax, constraints, ldapName);
		attrs.put(name.toLowerCase(), a);
		if (ldapName != null && !ldapName.isEmpty())
			attrs.putIfAbsent(ldapName.toLowerCase(), a);
		byID.put(a.id, a);
		return a;
	}

	public synchronized ClassDef addClass(String name, long flags, String[][] lists)
	{
		ClassDef c = new ClassDef(name, nextID++, flags, lists);
		classes.put(name.toLowerCase(), c);
		byID.put(c.id, c);
		return c;
	}

	public synchronized AttrDef attr(String name)
	{
		return name == null ? null : attrs.get(name.toLowerCase());
	}

	public synchronized ClassDef classDef(String name)
	{
		return name == null ? null : classes.get(name.toLowerCase());
	}

	/** @return the AttrDef or ClassDef with the ID, or null */
	public synchronized Object byID(long id)
	{
		return byID.get(id);
	}

	public synchronized Collection<AttrDef> attrs()
	{
		return new ArrayList<>(new java.util.LinkedHashSet<>(attrs.values()));
	}

	public synchronized Collection<ClassDef> classes()
	{
		return new ArrayList<>(classes.values());
	}

	/** @return whether the class or one of its super classes is the named one */
	public boolean isA(String className, String ancestor)
	{
		for (int depth = 0; className != null && depth < 32; depth++)
		{
			if (className.equalsIgnoreCase(ancestor))
				return true;
			ClassDef c = classDef(className);
			className = c == null || c.superClasses.length == 0 ? null : c.superClasses[0];
		}
		return false;
	}
}
