// Stand-in for dhutilj's EventNotification natives: the stand-in directory's events. Each change of
// the tree (and each event raised by the server, such as 215 for a driver's state) is built into
// the event block layout that DSEEntryInfo/DSEValueInfo decode and queued for the priorities that
// have registrations for its type; the event threads (processEvents) hand them to
// EventNotification.processEvent, inline priority on the inline threads.
package com.novell.nds.events;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.dir.Directory;
import stubs.dir.DriverCaches;
import stubs.dir.Entry;
import stubs.dir.EventBlocks;
import stubs.dir.Schema;
import stubs.dir.Tree;
import stubs.dir.Value;

public class EventNotificationNatives
{
	private static final int TYPES = 238;
	private static final int[][] registered = new int[3][TYPES];
	/** Queues and wanted thread counts: [0] inline, [1] the other priorities. */
	@SuppressWarnings("unchecked")
	private static final BlockingQueue<Object[]>[] queues = new BlockingQueue[] { new LinkedBlockingQueue<>(), new LinkedBlockingQueue<>() };
	private static final int[] wanted = new int[2], active = new int[2];
	private static volatile boolean running;
	private static boolean listening;

	public static synchronized long init(int threadLimit)
	{
		running = true;
		wanted[0] = wanted[1] = Math.max(1, threadLimit);
		if (!listening)
		{
			listening = true;
			DriverCaches.get();
			Directory.tree().addListener((type, e, a, v, oldDN) -> raise(type, e, a, v, oldDN));
		}
		return 1;
	}

	/** Queues the event for each priority registered for its type. */
	public static void raise(int type, Entry e, Schema.AttrDef a, Value v, String oldDN)
	{
		if (!running || type < 0 || type >= TYPES)
			return;
		byte[] block = null;
		for (int p = 0; p < 3; p++)
		{
			synchronized (EventNotificationNatives.class)
			{
				if (registered[p][type] == 0)
					continue;
			}
			if (block == null)
			{
				Tree t = Directory.tree();
				block = a != null && v != null ? EventBlocks.value(t, e, a, v)
					: EventBlocks.entry(t, e, oldDN != null ? oldDN : t.dn(e, 0), oldDN != null ? t.dn(e, 0) : null);
				if (block == null)
					return;
			}
			queues[p == 0 ? 0 : 1].add(new Object[] { p, type, block });
		}
	}

	private static synchronized void count(int p, int type, int delta)
	{
		registered[p][type] += delta;
	}

	public static void registerForType(long nd, int p, int type)
	{
		count(p, type, 1);
	}

	public static void registerForValueType(long nd, int p, int type, long classID, long attrID)
	{
		count(p, type, 1);
	}

	public static void registerForEntryType(long nd, int p, int type, long classID)
	{
		count(p, type, 1);
	}

	public static void unregisterForType(long nd, int p, int type)
	{
		count(p, type, -1);
	}

	public static void unregisterForValueType(long nd, int p, int type, long classID, long attrID)
	{
		count(p, type, -1);
	}

	public static void unregisterForEntryType(long nd, int p, int type, long classID)
	{
		count(p, type, -1);
	}

	public static synchronized void shutdown(long nd)
	{
		running = false;
		for (int[] r : registered)
			java.util.Arrays.fill(r, 0);
		queues[0].clear();
		queues[1].clear();
	}

	public static void processEvents(long nd, boolean inlineOnly) throws ReflectiveOperationException
	{
		int i = inlineOnly ? 0 : 1;
		Method m = EventNotification.class.getDeclaredMethod("processEvent",
			int.class, int.class, byte[].class, long.class, int.class, boolean.class);
		m.setAccessible(true);
		synchronized (EventNotificationNatives.class)
		{
			active[i]++;
		}
		try
		{
			while (true)
			{
				synchronized (EventNotificationNatives.class)
				{
					if (!running || active[i] > wanted[i])
						return;
				}
				Object[] ev;
				try
				{
					ev = queues[i].poll(100, TimeUnit.MILLISECONDS);
				}
				catch (InterruptedException e)
				{
					return;
				}
				if (ev != null)
					m.invoke(null, ev[0], ev[1], ev[2], 0L, 0, true);
			}
		}
		finally
		{
			synchronized (EventNotificationNatives.class)
			{
				active[i]--;
			}
		}
	}

	public static synchronized void decreaseThreadCount(long nd, int desired, boolean inlineOnly)
	{
		wanted[inlineOnly ? 0 : 1] = desired;
	}

	public static int getPointerSize()
	{
		return 4;
	}
}
