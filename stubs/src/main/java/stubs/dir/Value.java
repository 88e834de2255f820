package stubs.dir;

// Stand-in directory: one attribute value with its timestamp. The data by syntax: 1 Long entry ID;
// 25 long[]{entry ID, level, interval}; 15 Object[]{Integer name space, Long entry ID, String path};
// 7 Boolean; 8, 22, 24, 27 Integer; 9, 21, 0, 28 and the rest byte[]; 13 byte[][]; 6 String[];
// 19 int[]{seconds, replica, event}; the string syntaxes String.

import java.util.Arrays;

public class Value
{
	private static int lastEvent;

	public final int syntax;
	public Object data;
	public int seconds, replica = 1, event;

	public Value(int syntax, Object data)
	{
		this.syntax = syntax;
		this.data = data;
		stamp();
	}

	/** Gives the value the time of now and the next event number. */
	public void stamp()
	{
		seconds = (int) (System.currentTimeMillis() / 1000);
		synchronized (Value.class)
		{
			event = ++lastEvent & 0xFFFF;
		}
	}

	/** Whether the two hold the same data, strings compared without case except for syntax 2. */
	public boolean matches(Value o)
	{
		if (data instanceof String && o.data instanceof String)
			return syntax == 2 ? data.equals(o.data) : ((String) data).equalsIgnoreCase((String) o.data);
		if (data instanceof String[] && o.data instanceof String[])
			return String.join("\n", (String[]) data).equalsIgnoreCase(String.join("\n", (String[]) o.data));
		return Arrays.deepEquals(new Object[] { data }, new Object[] { o.data });
	}

	public String toString()
	{
		Object d = data;
		if (d instanceof byte[])
			d = new String((byte[]) d, java.nio.charset.StandardCharsets.UTF_8);
		else if (d instanceof Object[] || d instanceof long[] || d instanceof int[])
			d = Arrays.deepToString(new Object[] { d });
		return String.valueOf(d);
	}
}
