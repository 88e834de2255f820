package stubs.dir;

// Stand-in directory server: the codec of its loopback port, on which client programs' directory
// calls reach the host. Values are written with a tag: null, boxed primitives, strings, dates,
// arrays, and other objects field by field (all instance fields, by class name).

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Wire
{
	private static final sun.misc.Unsafe UNSAFE;

	static
	{
		try
		{
			Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			UNSAFE = (sun.misc.Unsafe) f.get(null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The instance fields of the class and its super classes. */
	public static List<Field> fields(Class<?> c)
	{
		List<Field> l = new ArrayList<>();
		for (; c != null && c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (!Modifier.isStatic(f.getModifiers()))
				{
					f.setAccessible(true);
					l.add(f);
				}
		return l;
	}

	public static void write(DataOutputStream o, Object v) throws IOException
	{
		if (v == null)
			o.writeByte(0);
		else if (v instanceof String)
		{
			o.writeByte(1);
			o.writeUTF((String) v);
		}
		else if (v instanceof Integer)
		{
			o.writeByte(2);
			o.writeInt((Integer) v);
		}
		else if (v instanceof Long)
		{
			o.writeByte(3);
			o.writeLong((Long) v);
		}
		else if (v instanceof Boolean)
		{
			o.writeByte(4);
			o.writeBoolean((Boolean) v);
		}
		else if (v instanceof Short)
		{
			o.writeByte(5);
			o.writeShort((Short) v);
		}
		else if (v instanceof Byte)
		{
			o.writeByte(6);
			o.writeByte((Byte) v);
		}
		else if (v instanceof Date)
		{
			o.writeByte(7);
			o.writeLong(((Date) v).getTime());
		}
		else if (v instanceof byte[])
		{
			o.writeByte(8);
			o.writeInt(((byte[]) v).length);
			o.write((byte[]) v);
		}
		else if (v.getClass().isArray())
		{
			o.writeByte(9);
			Class<?> c = v.getClass().getComponentType();
			o.writeUTF(c.getName());
			int n = Array.getLength(v);
			o.writeInt(n);
			for (int i = 0; i < n; i++)
				write(o, Array.get(v, i));
		}
		else if (v instanceof Throwable)
			throw new IOException("cannot send " + v.getClass().getName());
		else
		{
			o.writeByte(10);
			o.writeUTF(v.getClass().getName());
			try
			{
				for (Field f : fields(v.getClass()))
					write(o, f.get(v));
			}
			catch (IllegalAccessException e)
			{
				throw new IOException(e);
			}
		}
	}

	private static Class<?> type(String name) throws ClassNotFoundException
	{
		switch (name)
		{
			case "int": return int.class;
			case "long": return long.class;
			case "boolean": return boolean.class;
			case "short": return short.class;
			case "byte": return byte.class;
			case "char": return char.class;
			default: return Class.forName(name, false, Thread.currentThread().getContextClassLoader());
		}
	}

	public static Object read(DataInputStream in) throws IOException
	{
		int tag = in.readByte();
		try
		{
			switch (tag)
			{
				case 0: return null;
				case 1: return in.readUTF();
				case 2: return in.readInt();
				case 3: return in.readLong();
				case 4: return in.readBoolean();
				case 5: return in.readShort();
				case 6: return in.readByte();
				case 7: return new Date(in.readLong());
				case 8:
				{
					byte[] b = new byte[in.readInt()];
					in.readFully(b);
					return b;
				}
				case 9:
				{
					Class<?> c = type(in.readUTF());
					int n = in.readInt();
					Object a = Array.newInstance(c, n);
					for (int i = 0; i < n; i++)
						Array.set(a, i, read(in));
					return a;
				}
				case 10:
				{
					Class<?> c = type(in.readUTF());
					Object v = UNSAFE.allocateInstance(c);
					for (Field f : fields(c))
						f.set(v, read(in));
					return v;
				}
				default:
					throw new IOException("bad tag " + tag);
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new IOException(e);
		}
	}
}
