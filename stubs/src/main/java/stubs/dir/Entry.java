package stubs.dir;

// Stand-in directory: one entry of the tree.

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Entry
{
	/** Entry flags, as the directory client reports them. */
	public static final int PARTITION_ROOT = 0x02, CONTAINER = 0x04;

	public final long id;
	public Entry parent;
	/** Typed relative name, "CN=name". */
	public String rdn;
	public final String baseClass;
	public int flags;
	public final int created = (int) (System.currentTimeMillis() / 1000);
	public int modified = created;
	/** Values by attribute definition, in order of addition. */
	public final Map<Schema.AttrDef, List<Value>> attrs = new LinkedHashMap<>();
	public final List<Entry> children = new ArrayList<>();

	Entry(long id, Entry parent, String rdn, String baseClass)
	{
		this.id = id;
		this.parent = parent;
		this.rdn = rdn;
		this.baseClass = baseClass;
	}

	/** @return the name without its type */
	public String name()
	{
		int i = rdn.indexOf('=');
		return i < 0 ? rdn : rdn.substring(i + 1);
	}

	/** @return the type of the relative name, "CN" */
	public String namingAttr()
	{
		int i = rdn.indexOf('=');
		return i < 0 ? "CN" : rdn.substring(0, i);
	}

	public List<Value> values(Schema.AttrDef a)
	{
		List<Value> l = attrs.get(a);
		return l == null ? new ArrayList<>() : new ArrayList<>(l);
	}

	public Entry child(String name)
	{
		for (Entry c : children)
			if (c.name().equalsIgnoreCase(Tree.stripType(name)))
				return c;
		return null;
	}

	public String toString()
	{
		return rdn + "#" + id;
	}
}
