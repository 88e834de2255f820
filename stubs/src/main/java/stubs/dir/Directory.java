package stubs.dir;

// Stand-in directory server: the one tree of this process, loaded on first use from the seed LDIF
// and the schema file (resources stubs/seed.ldif and stubs/schema.txt, or the files that the
// settings stubs.seed and stubs.schema name).

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Directory
{
	private static Tree tree;

	private static InputStream open(String setting, String resource) throws IOException
	{
		String file = System.getProperty(setting);
		if (file != null)
			return new FileInputStream(file);
		InputStream in = Directory.class.getResourceAsStream(resource);
		if (in == null)
			throw new IOException("no resource " + resource);
		return in;
	}

	public static synchronized Tree tree()
	{
		if (tree == null)
		{
			try (InputStream s = open("stubs.schema", "/stubs/schema.txt");
				InputStream l = open("stubs.seed", "/stubs/seed.ldif"))
			{
				Tree t = new Tree(Schema.load(s));
				t.load(l);
				tree = t;
			}
			catch (IOException | DirException e)
			{
				throw new IllegalStateException("cannot load the directory: " + e.getMessage(), e);
			}
		}
		return tree;
	}

	/** @return the first entry of the class, depth first, or null */
	public static Entry first(String className)
	{
		Tree t = tree();
		synchronized (t)
		{
			return first(t.root, className);
		}
	}

	private static Entry first(Entry e, String className)
	{
		if (e.baseClass.equalsIgnoreCase(className))
			return e;
		for (Entry c : e.children)
		{
			Entry f = first(c, className);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The entry of this server. */
	public static Entry server()
	{
		return first("NCP Server");
	}

	/** The server's DN as the server reports it: ".CN=server.O=org.T=TREE". */
	public static String serverDN()
	{
		Tree t = tree();
		return "." + t.dn(server(), Tree.TYPED | Tree.PARTIAL_DOT) + "." + t.root.rdn;
	}

	/** The driver set the server runs: the server's DirXML-DriverSetDN, else the first driver set. */
	public static Entry driverSet()
	{
		Tree t = tree();
		Schema.AttrDef a = t.schema.attr("DirXML-DriverSetDN");
		if (a != null)
			for (Value v : server().values(a))
				if (t.entry((Long) v.data) != null)
					return t.entry((Long) v.data);
		return first("DirXML-DriverSet");
	}
}
