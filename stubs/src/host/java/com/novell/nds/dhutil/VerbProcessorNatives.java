// Stand-in for dhutilj's VerbProcessor natives: the stand-in directory's extension verbs. A request
// (request(), from the directory client) goes to the handler registered for its verb through
// VerbProcessor.processVerb and waits for notifyVerbSuccess/notifyVerbFailure. Sub-verbs 1 (a
// driver's state), 2 (the driver set's DN), 3 (the engine version), 4 (a driver's cache limit), 5 (a
// driver's start option), 6 (resync a driver: its cache gets a resync event for each entry, at the time
// asked), 8, 9 and 10 (a driver's shim, application or remote loader password, clear text), 14 (named
// passwords), 17 (which of those passwords are set), 19 (log events of a driver or the driver set),
// 20 (a new key pair of the server) and 21 (the server certificate: none, so passwords come in clear over loopback)
// of verbs 120 (set) and 121 (get) are the server's own and are answered here.
package com.novell.nds.dhutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import com.novell.nds.dirxml.engine.ConfigAbstractionNatives;
import com.novell.nds.events.EventNotificationNatives;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionInputStream;
import com.novell.nds.wire.PositionOutputStream;

import stubs.dir.DirException;
import stubs.dir.Directory;
import stubs.dir.DriverCaches;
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
			PositionInputStream is = new PositionInputStream(new ByteArrayInputStream(in));
			int sub = DSWire.WGetInt32(is);
			if (!Set.of(1, 2, 3, 4, 5, 6, 8, 9, 10, 14, 17, 19, 20, 21).contains(sub))
				return null;
			int version = DSWire.WGetInt32(is);
			DSWire.WGetInt32(is);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Tree t = Directory.tree();
			if (sub == 2)
			{
				DSWire.WPutString(out, t.dn(Directory.driverSet(), 0));
				return out.toByteArray();
			}
			if (sub == 3 || sub == 21)
			{
				// 3.5, the DTD version of the engine's documents; no server certificate
				if (sub == 3)
					DSWire.WPutInt32(out, 0x35000000);
				else
					DSWire.WPutData(out, new byte[0]);
				return out.toByteArray();
			}
			if (sub == 14)
				return namedPasswords(verb, version, is, t);
			if (sub == 8 || sub == 9 || sub == 10)
				return shimPassword(verb, version, is, t, sub == 10 ? "DirXML-RemoteLoaderPassword" : "DirXML-ShimAuthPassword");
			if (sub == 20)
				return newServerKey(DSWire.WGetInt32(is), t);
			if (sub == 4 || sub == 6 || sub == 17 || sub == 19)
				return driverSettings(sub, verb, version, is, t);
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

	/** Sub-verbs 8, 9, 10: set (version 0, UTF-8) or remove (2) the driver's host-protected password attribute. */
	private static byte[] shimPassword(int verb, int version, PositionInputStream is, Tree t, String attr) throws IOException, DirException, DSErr
	{
		Entry e = t.find(DSWire.WGetString(is), -601);
		DSWire.WGetAlign32(is);
		Schema.AttrDef a = t.attr(attr);
		if (verb != 120 || (version != 0 && version != 2))
			throw new DSErr(-641);
		synchronized (t)
		{
			if (!e.values(a).isEmpty())
				t.removeAttr(e, a);
			if (version == 0)
				t.addValue(e, a, new Value(a.syntax, ConfigAbstractionNatives.c89(DSWire.WGetData(is))));
			t.modified(e);
		}
		return new byte[0];
	}

	/**
	 * Sub-verbs 4 (get or set the cache limit), 6 (resync at a time in seconds, 0 now), 17 (3, then
	 * whether the shim, application and remote loader passwords are set; 8 and 9 keep the same one) and
	 * 19 (set the log events, or reset them with version 1).
	 */
	private static byte[] driverSettings(int sub, int verb, int version, PositionInputStream is, Tree t) throws IOException, DirException
	{
		Entry e = t.find(DSWire.WGetString(is), -601);
		DSWire.WGetAlign32(is);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (sub == 17)
		{
			DSWire.WPutInt32(out, 3);
			for (String n : new String[] { "DirXML-ShimAuthPassword", "DirXML-ShimAuthPassword", "DirXML-RemoteLoaderPassword" })
				DSWire.WPutInt32(out, e.values(t.attr(n)).isEmpty() ? 0 : 1);
			return out.toByteArray();
		}
		if (sub == 6)
		{
			long delay = Math.max(0, (DSWire.WGetInt32(is) & 0xFFFFFFFFL) * 1000 - System.currentTimeMillis());
			CompletableFuture.runAsync(() -> DriverCaches.get().resync(e.id), CompletableFuture.delayedExecutor(delay, TimeUnit.MILLISECONDS));
			return out.toByteArray();
		}
		Schema.AttrDef a = t.attr(sub == 4 ? "DirXML-DriverCacheLimit" : "DirXML-LogEvents");
		synchronized (t)
		{
			List<Value> l = e.values(a);
			if (verb == 121)
			{
				DSWire.WPutInt32(out, l.isEmpty() ? 0 : (Integer) l.get(0).data);
				return out.toByteArray();
			}
			if (!l.isEmpty())
				t.removeAttr(e, a);
			for (int n = sub == 4 ? 1 : version == 0 ? DSWire.WGetInt32(is) : 0; n > 0; n--)
			{
				Value v = new Value(a.syntax, DSWire.WGetInt32(is));
				if (e.values(a).stream().noneMatch(v::matches))
					t.addValue(e, a, v);
			}
			t.modified(e);
		}
		return out.toByteArray();
	}

	/** Sub-verb 20: a new RSA key pair (type 0x40) for the server, the private half host-protected. */
	private static byte[] newServerKey(int type, Tree t) throws DirException, DSErr
	{
		if (type != 0x40)
			throw new DSErr(-641);
		try
		{
			java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			java.security.KeyPair k = g.generateKeyPair();
			Entry server = Directory.server();
			Schema.AttrDef pub = t.attr("Public Key"), priv = t.attr("Private Key");
			synchronized (t)
			{
				t.addValue(server, pub, new Value(pub.syntax, k.getPublic().getEncoded()));
				t.addValue(server, priv, new Value(priv.syntax, ConfigAbstractionNatives.c89(k.getPrivate().getEncoded())));
				t.modified(server);
			}
		}
		catch (java.security.GeneralSecurityException x)
		{
			throw new DSErr(-255);
		}
		return new byte[0];
	}

	/** Sub-verb 14: set (version 0, clear text), remove one (2) or all (3), or list (get; 1 with descriptions). */
	private static byte[] namedPasswords(int verb, int version, PositionInputStream is, Tree t) throws IOException, DirException, DSErr
	{
		Entry e = t.find(DSWire.WGetString(is), -601);
		DSWire.WGetAlign32(is);
		Schema.AttrDef a = t.attr("DirXML-NamedPasswords");
		if (verb == 120 && version == 0)
		{
			String key = DSWire.WGetString(is);
			DSWire.WGetAlign32(is);
			String desc = DSWire.WGetString(is);
			DSWire.WGetAlign32(is);
			ConfigAbstractionNatives.setNamedPassword(e.id, key, new String(DSWire.WGetData(is), StandardCharsets.UTF_8), desc);
			return new byte[0];
		}
		if (verb == 120 && (version == 2 || version == 3))
		{
			byte[] key = version == 2 ? DSWire.WGetString(is).getBytes(StandardCharsets.UTF_8) : null;
			synchronized (t)
			{
				for (Value v : e.values(a))
					if (key == null || java.util.Arrays.equals(((byte[][]) v.data)[0], key))
						t.removeValue(e, a, v);
				t.modified(e);
			}
			return new byte[0];
		}
		if (verb != 121)
			throw new DSErr(-641);
		int max = DSWire.WGetInt32(is);
		ByteArrayOutputStream names = new ByteArrayOutputStream();
		PositionOutputStream os = new PositionOutputStream(names);
		List<Value> l = e.values(a);
		for (Value v : l)
		{
			byte[][] s = (byte[][]) v.data;
			for (int i = 0; i <= version && i < 2; i++)
			{
				DSWire.WPutString(os, new String(i == 0 || s.length > 2 ? s[i == 0 ? 0 : 2] : new byte[0], StandardCharsets.UTF_8));
				DSWire.WPutAlign32(os);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DSWire.WPutInt32(out, 8 + names.size());
		DSWire.WPutInt32(out, 8 + names.size() > max ? 0 : l.size());
		if (8 + names.size() <= max)
			names.writeTo(out);
		return out.toByteArray();
	}
}
