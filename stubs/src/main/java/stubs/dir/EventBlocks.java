package stubs.dir;

// Stand-in directory server: the event blocks that the server hands to its event handlers, in the
// layout that the handlers' decoders read (low byte first, 4-byte pointers taken from base 0).

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class EventBlocks
{
	private static void int32(ByteArrayOutputStream o, long v)
	{
		for (int i = 0; i < 32; i += 8)
			o.write((int) (v >>> i));
	}

	private static void int16(ByteArrayOutputStream o, int v)
	{
		o.write(v);
		o.write(v >>> 8);
	}

	private static void chars(ByteArrayOutputStream o, String s)
	{
		o.writeBytes((s + '\0').getBytes(StandardCharsets.UTF_16LE));
	}

	private static void stamp(ByteArrayOutputStream o, int seconds, int replica, int event)
	{
		int32(o, seconds);
		int16(o, replica);
		int16(o, event);
	}

	/** An entry event: the entry's IDs, class, flags and timestamp, its DN and the new DN if any. */
	public static byte[] entry(Tree t, Entry e, String dn, String newDN)
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Schema.ClassDef c = t.schema.classDef(e.baseClass);
		int32(o, 0);
		int32(o, 0);
		int32(o, e.id);
		int32(o, e.parent == null ? 0 : e.parent.id);
		int32(o, c == null ? 0 : c.id);
		int32(o, (e.flags & Entry.PARTITION_ROOT) != 0 ? 1 : 0);
		stamp(o, e.modified, 1, 0);
		int dnLength = (dn.length() + 1) * 2;
		int32(o, 44);
		int32(o, newDN == null ? 0 : 44 + dnLength);
		int32(o, 0);
		chars(o, dn);
		if (newDN != null)
			chars(o, newDN);
		return o.toByteArray();
	}

	/** A value event, or null for a syntax that has no layout here. */
	public static byte[] value(Tree t, Entry e, Schema.AttrDef a, Value v)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		Object d = v.data;
		switch (a.syntax)
		{
			case 2: case 3: case 4: case 5: case 10: case 14:
				chars(b, (String) d);
				break;
			case 20:
			{
				Schema.ClassDef c = t.schema.classDef((String) d);
				int32(b, c == null ? 0 : c.id);
				break;
			}
			case 1:
				int32(b, (Long) d);
				break;
			case 7:
				b.write(Boolean.TRUE.equals(d) ? 1 : 0);
				break;
			case 8: case 22: case 24: case 27:
				int32(b, (Integer) d);
				break;
			case 19:
				stamp(b, ((int[]) d)[0], ((int[]) d)[1], ((int[]) d)[2]);
				break;
			case 25:
				int32(b, ((long[]) d)[0]);
				int32(b, ((long[]) d)[1]);
				int32(b, ((long[]) d)[2]);
				break;
			case 21:
				break;
			case 0: case 9: case 28:
				b.writeBytes((byte[]) d);
				break;
			default:
				return null;
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Schema.ClassDef c = t.schema.classDef(e.baseClass);
		int32(o, 0);
		int32(o, 0);
		int32(o, e.id);
		int32(o, a.id);
		int32(o, a.syntax);
		int32(o, c == null ? 0 : c.id);
		stamp(o, v.seconds, v.replica, v.event);
		int32(o, b.size());
		o.writeBytes(b.toByteArray());
		return o.toByteArray();
	}
}
