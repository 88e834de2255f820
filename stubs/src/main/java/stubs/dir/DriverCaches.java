package stubs.dir;

// Stand-in directory server: each driver's change cache, one file per driver in the folder that
// the setting stubs.cache.dir names (default "dxcache"). The server writes every change of the tree
// into the cache of each driver, except changes made on a thread tagged with that driver, as
// records of the layout the engine's cache reader decodes: size, marker, type, version, timestamp,
// then the values of an operation followed by the entry event that ends it. A file starts with the
// 12-byte prefix that the cache walker reads: FF 'D' 'X' 03, then the offsets of the start and end
// of the valid data counted from the end of the prefix; the natives' offsets count from there too.

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DriverCaches implements Tree.Listener
{
	private static final byte[] MARKER = { 'a', 'Z', 'b', 'Y' };
	private static final int ADD_VALUE = 1, REMOVE_VALUE = 2, ADD_ENTRY = 3, MODIFY_ENTRY = 4,
		REMOVE_ENTRY = 5, MOVE_SRC_ENTRY = 6, RENAME_ENTRY = 7, RESYNC_ENTRY = 8, CUSTOM_EVENT = 9;
	private static final int BLOCK = 64 * 1024;
	private static final byte[] SIGNATURE = { (byte) 0xFF, 'D', 'X', 3 };
	private static final int PREFIX = 12;

	/** The driver whose worker runs on this thread; its own changes stay out of its cache. */
	public static final ThreadLocal<Long> DRIVER_THREAD = new ThreadLocal<>();

	private static DriverCaches instance;
	private final Tree tree;
	private final File dir = new File(System.getProperty("stubs.cache.dir", "dxcache"));
	private final ThreadLocal<List<byte[]>> pending = ThreadLocal.withInitial(ArrayList::new);

	private DriverCaches(Tree tree)
	{
		this.tree = tree;
		dir.mkdirs();
		tree.addListener(this);
	}

	/** The caches of the directory's tree, fed from the first call on. */
	public static synchronized DriverCaches get()
	{
		if (instance == null)
			instance = new DriverCaches(Directory.tree());
		return instance;
	}

	private File file(long driverID)
	{
		return new File(dir, Long.toString(driverID) + ".dxc");
	}

	/** Opens the cache file, giving a new one its prefix. */
	private RandomAccessFile open(long driverID) throws IOException
	{
		RandomAccessFile r = new RandomAccessFile(file(driverID), "rw");
		if (r.length() < PREFIX)
		{
			r.setLength(0);
			r.write(SIGNATURE);
			r.writeLong(0);
		}
		return r;
	}

	/** Sets the prefix's end offset to the end of the file; the valid data start after the prefix. */
	private static void end(RandomAccessFile r) throws IOException
	{
		r.seek(8);
		r.writeInt((int) r.length() - PREFIX);
	}

	/** @return the bytes from offset on (at most one block), or null when there are none */
	public synchronized byte[] read(long driverID, long offset) throws IOException
	{
		File f = file(driverID);
		if (!f.exists() || f.length() <= PREFIX + offset)
			return null;
		try (RandomAccessFile r = new RandomAccessFile(f, "r"))
		{
			byte[] b = new byte[(int) Math.min(BLOCK, r.length() - PREFIX - offset)];
			r.seek(PREFIX + offset);
			r.readFully(b);
			return b;
		}
	}

	/** Drops the bytes before offset. */
	public synchronized void purge(long driverID, long offset) throws IOException
	{
		File f = file(driverID);
		if (!f.exists())
			return;
		try (RandomAccessFile r = open(driverID))
		{
			long keep = Math.max(0, r.length() - PREFIX - offset);
			byte[] b = new byte[(int) keep];
			r.seek(Math.min(PREFIX + offset, r.length()));
			r.readFully(b);
			r.seek(PREFIX);
			r.write(b);
			r.setLength(PREFIX + keep);
			end(r);
		}
	}

	/** Writes bytes at offset, or replaces the whole cache when offset is negative (null: empties it). */
	public synchronized void write(long driverID, byte[] data, long offset) throws IOException
	{
		try (RandomAccessFile r = open(driverID))
		{
			if (offset < 0)
			{
				r.setLength(PREFIX);
				offset = 0;
			}
			r.seek(PREFIX + offset);
			if (data != null)
				r.write(data);
			end(r);
		}
	}

	public synchronized void append(long driverID, byte[] data) throws IOException
	{
		try (RandomAccessFile r = open(driverID))
		{
			r.seek(r.length());
			r.write(data);
			end(r);
		}
	}

	/** Queues a document for the driver, as a custom event. */
	public void appendDocument(long driverID, byte[] doc) throws IOException
	{
		ByteArrayOutputStream o = header(CUSTOM_EVENT, 0, 0);
		octets(o, doc);
		append(driverID, record(o));
	}

	/** Queues a resync of every entry below the tree's root for the driver: event ID, entry ID, flags. */
	public void resync(long driverID)
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		List<Entry> all = new ArrayList<>();
		synchronized (tree)
		{
			for (Entry c : tree.root.children)
				all(c, all);
		}
		for (Entry e : all)
		{
			ByteArrayOutputStream r = header(RESYNC_ENTRY, (int) (System.currentTimeMillis() / 1000), 0);
			string(r, "");
			u32(r, e.id);
			r.write(0);
			o.writeBytes(record(r));
		}
		try
		{
			append(driverID, o.toByteArray());
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	private static void all(Entry e, List<Entry> l)
	{
		l.add(e);
		for (Entry c : e.children)
			all(c, l);
	}

	// ---- records ----

	private static void u32(ByteArrayOutputStream o, long v)
	{
		for (int i = 24; i >= 0; i -= 8)
			o.write((int) (v >>> i));
	}

	private static void length(ByteArrayOutputStream o, int n)
	{
		if (n < 0x80)
			o.write(n);
		else if (n < 0x800)
		{
			o.write(0xc0 | n >> 6);
			o.write(0x80 | n & 0x3f);
		}
		else if (n < 0x10000)
		{
			o.write(0xe0 | n >> 12);
			o.write(0x80 | n >> 6 & 0x3f);
			o.write(0x80 | n & 0x3f);
		}
		else
		{
			o.write(0xf0 | n >> 18);
			o.write(0x80 | n >> 12 & 0x3f);
			o.write(0x80 | n >> 6 & 0x3f);
			o.write(0x80 | n & 0x3f);
		}
	}

	private static void octets(ByteArrayOutputStream o, byte[] b)
	{
		length(o, b.length);
		o.writeBytes(b);
	}

	private static void string(ByteArrayOutputStream o, String s)
	{
		o.write(0);
		octets(o, (s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
	}

	private static ByteArrayOutputStream header(int type, int seconds, int event)
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes(MARKER);
		o.write(type);
		o.write(1);
		u32(o, seconds);
		o.write(event >>> 8);
		o.write(event);
		return o;
	}

	private static byte[] record(ByteArrayOutputStream body)
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		u32(o, body.size());
		o.writeBytes(body.toByteArray());
		return o.toByteArray();
	}

	private String dn(long id)
	{
		Entry e = tree.entry(id);
		return e == null ? "" : tree.dn(e, Tree.TYPED);
	}

	/** A value record, or null for a syntax that has no layout here. */
	private byte[] valueRecord(int type, Schema.AttrDef a, Value v)
	{
		ByteArrayOutputStream o = header(type, v.seconds, v.event);
		o.write(a.syntax);
		u32(o, a.id);
		Object d = v.data;
		switch (a.syntax)
		{
			case 1:
				u32(o, (Long) d);
				string(o, dn((Long) d));
				break;
			case 2: case 3: case 4: case 5: case 10: case 14:
				string(o, (String) d);
				break;
			case 20:
			{
				Schema.ClassDef c = tree.schema.classDef((String) d);
				u32(o, c == null ? 0 : c.id);
				break;
			}
			case 7:
				u32(o, Boolean.TRUE.equals(d) ? 1 : 0);
				break;
			case 8: case 22: case 24: case 27:
				u32(o, (Integer) d);
				break;
			case 21:
				octets(o, new byte[0]);
				break;
			case 0: case 9: case 28:
				octets(o, (byte[]) d);
				break;
			case 25:
				u32(o, ((long[]) d)[0]);
				string(o, dn(((long[]) d)[0]));
				u32(o, ((long[]) d)[1]);
				u32(o, ((long[]) d)[2]);
				break;
			case 15:
				u32(o, (Long) ((Object[]) d)[1]);
				string(o, dn((Long) ((Object[]) d)[1]));
				u32(o, (Integer) ((Object[]) d)[0]);
				string(o, (String) ((Object[]) d)[2]);
				break;
			case 6:
				length(o, ((String[]) d).length);
				for (String s : (String[]) d)
					string(o, s);
				break;
			case 13:
				length(o, ((byte[][]) d).length);
				for (byte[] b : (byte[][]) d)
					octets(o, b);
				break;
			default:
				return null;
		}
		return record(o);
	}

	/** An entry record: IDs, DN, the driver's associations of the entry, event ID, flags. */
	private byte[] entryRecord(int type, Entry e, long driverID, String oldDN)
	{
		ByteArrayOutputStream o = header(type, e.modified, 0);
		Schema.ClassDef c = tree.schema.classDef(e.baseClass);
		u32(o, e.id);
		u32(o, c == null ? 0 : c.id);
		string(o, tree.dn(e, Tree.TYPED));
		List<Object[]> assoc = new ArrayList<>();
		Schema.AttrDef a = tree.schema.attr("DirXML-Associations");
		if (a != null)
			for (Value v : e.values(a))
				if (v.data instanceof Object[] && ((Long) ((Object[]) v.data)[1]) == driverID)
					assoc.add((Object[]) v.data);
		length(o, assoc.size());
		for (Object[] p : assoc)
		{
			u32(o, (Integer) p[0]);
			string(o, (String) p[2]);
		}
		string(o, "");
		if (oldDN != null)
			string(o, oldDN);
		o.write(0);
		return record(o);
	}

	private List<Long> drivers()
	{
		List<Long> l = new ArrayList<>();
		collect(tree.root, l);
		return l;
	}

	private void collect(Entry e, List<Long> l)
	{
		if (e.baseClass.equalsIgnoreCase("DirXML-Driver"))
			l.add(e.id);
		for (Entry c : e.children)
			collect(c, l);
	}

	public void changed(int type, Entry e, Schema.AttrDef a, Value v, String oldDN)
	{
		int end;
		switch (type)
		{
			case Tree.ADD_VALUE:
			case Tree.DELETE_VALUE:
			{
				byte[] r = valueRecord(type == Tree.ADD_VALUE ? ADD_VALUE : REMOVE_VALUE, a, v);
				if (r != null)
					pending.get().add(r);
				return;
			}
			case Tree.END_CREATE: end = ADD_ENTRY; break;
			case Tree.END_MODIFY: end = MODIFY_ENTRY; break;
			case Tree.DELETE_ENTRY: end = REMOVE_ENTRY; break;
			case Tree.RENAME_ENTRY: end = RENAME_ENTRY; break;
			case Tree.MOVE_DEST_ENTRY: end = MOVE_SRC_ENTRY; break;
			default: return;
		}
		List<byte[]> values = new ArrayList<>(pending.get());
		pending.get().clear();
		Long self = DRIVER_THREAD.get();
		for (long driver : drivers())
		{
			if (self != null && self == driver)
				continue;
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			for (byte[] r : values)
				o.writeBytes(r);
			o.writeBytes(entryRecord(end, e, driver, end == RENAME_ENTRY || end == MOVE_SRC_ENTRY ? oldDN : null));
			try
			{
				append(driver, o.toByteArray());
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
