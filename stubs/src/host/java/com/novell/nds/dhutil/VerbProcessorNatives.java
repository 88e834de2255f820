// Stand-in for dhutilj's VerbProcessor natives: the stand-in directory's extension verbs. A request
// (request(), from the directory client) goes to the handler registered for its verb through
// VerbProcessor.processVerb and waits for notifyVerbSuccess/notifyVerbFailure. Sub-verbs 1 (a
// driver's state), 2 (the driver set's DN) and 5 (a driver's start option) of verbs 120 (set) and
// 121 (get) are the server's own and are answered here.
package com.novell.nds.dhutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import com.novell.nds.events.EventNotificationNatives;
import com.novell.nds.wire.DSWire;

import stubs.dir.DirException;
import stubs.dir.Directory;
import stubs.dir.Entry;
import stubs.dir.Schema;
import stubs.dir.Tree;
import stubs.dir.Value;

public class VerbProcessorNatives
{
	private static final Object gate = new Object();
	private static boolean running;
	private static final AtomicLong lastRequest = new AtomicLong();
	private static final Map<Long, CompletableFuture<byte[]>> pending = new ConcurrentHashMap<>();

	private static Object call(String name, Class<?>[] types, Object... args) throws ReflectiveOperationException
	{
		Method m = VerbProcessor.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	public static void waitForVerbs() throws DSErr
	{
		synchronized (gate)
		{
			running = true;
			try
			{
				call("setWaiting", new Class<?>[0]);
			}
			catch (ReflectiveOperationException e)
			{
				throw new DSErr(-255, e);
			}
			while (running)
			{
				try
				{
					gate.wait();
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	public static void shutdown()
	{
		synchronized (gate)
		{
			running = false;
			gate.notifyAll();
		}
	}

	public static void notifyVerbSuccess(long request, byte[] out)
	{
		CompletableFuture<byte[]> f = pending.remove(request);
		if (f != null)
			f.complete(out == null ? new byte[0] : out);
	}

	public static void notifyVerbFailure(long request, int dserr)
	{
		CompletableFuture<byte[]> f = pending.remove(request);
		if (f != null)
			f.completeExceptionally(new DSErr(dserr));
	}

	/** Runs one verb request for a client; returns the reply. */
	public static byte[] request(int verb, byte[] in, int maxOut, long clientID) throws DSErr
	{
		byte[] own = hostVerb(verb, in);
		if (own != null)
			return own;
		boolean up;
		synchronized (gate)
		{
			up = running;
		}
		if (!up)
			throw new DSErr(-714);
		long id = lastRequest.incrementAndGet();
		CompletableFuture<byte[]> f = new CompletableFuture<>();
		pending.put(id, f);
		try
		{
			int rc = (Integer) call("processVerb", new Class<?>[] { long.class, int.class, long.class, byte[].class, int.class },
				id, verb, clientID, in, maxOut);
			if (rc != 0)
				throw new DSErr(rc);
			return f.get();
		}
		catch (ExecutionException e)
		{
			throw e.getCause() instanceof DSErr ? (DSErr) e.getCause() : new DSErr(-255, e.getCause());
		}
		catch (ReflectiveOperationException | InterruptedException e)
		{
			throw new DSErr(-255, e);
		}
		finally
		{
			pending.remove(id);
		}
	}

	/** The server's own sub-verbs, or null for the registered handlers. */
	private static byte[] hostVerb(int verb, byte[] in) throws DSErr
	{
		if ((verb != 120 && verb != 121) || in == null || in.length < 12)
			return null;
		try
		{
			ByteArrayInputStream is = new ByteArrayInputStream(in);
			int sub = DSWire.WGetInt32(is);
			if (sub != 1 && sub != 2 && sub != 5)
				return null;
			DSWire.WGetInt32(is);
			DSWire.WGetInt32(is);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Tree t = Directory.tree();
			if (sub == 2)
			{
				DSWire.WPutString(out, t.dn(Directory.driverSet(), 0));
				return out.toByteArray();
			}
			String attr = sub == 1 ? "DirXML-State" : "DirXML-DriverStartOption";
			int value = verb == 120 ? DSWire.WGetInt32(is) : 0;
			synchronized (t)
			{
				Entry driver = t.find(DSWire.WGetString(is), -601);
				Schema.AttrDef a = t.attr(attr);
				if (verb == 121)
				{
					List<Value> l = driver.values(a);
					DSWire.WPutInt32(out, l.isEmpty() ? 0 : (Integer) l.get(0).data);
					return out.toByteArray();
				}
				Value v = new Value(a.syntax, value);
				if (driver.values(a).stream().noneMatch(v::matches))
					t.addValue(driver, a, v);
				t.modified(driver);
				if (sub == 1)
					EventNotificationNatives.raise(215, driver, null, null, null);
			}
			return out.toByteArray();
		}
		catch (DirException e)
		{
			throw new DSErr(e.code);
		}
		catch (IOException e)
		{
			throw new DSErr(-641);
		}
	}
}
