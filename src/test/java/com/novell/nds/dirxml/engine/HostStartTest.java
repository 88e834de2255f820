package com.novell.nds.dirxml.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.novell.nds.dhutil.VerbHandler;
import com.novell.nds.dhutil.VerbProcessor;
import com.novell.nds.dhutil.VerbProcessorNatives;
import com.novell.nds.dirxml.driver.ThreadBridge;
import com.novell.nds.dirxml.engine.event.CacheWalker;
import com.novell.nds.dirxml.engine.event.DSEAttributeValue;
import com.novell.nds.dirxml.engine.event.DSEAttributeValueFactory;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionOutputStream;
import com.novell.xml.dom.DocumentFactory;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCNetworkAddress;
import novell.jclient.JCPathValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCReferral;
import novell.jclient.JCReplicapointerValue;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import stubs.dir.Directory;

/**
 * The host process starts the engine on the seed tree; a user added and then modified by Submitter
 * over the loopback port goes through the loopback driver's subscriber and back on its publisher;
 * "exit" stops the driver and the engine. The loopback driver imports a legacy work queue file once
 * at its start; verb 121 sub-verb 36 refuses an unknown version; CacheWalker walks the stopped
 * manual driver's cache; nwvrdi, with no VRIM agent on the host, reports its initialization error.
 * A burst of verbs is served by no more handler threads than the limit, and a verb still being
 * handled when the verb service stops is answered, after which its handler thread ends. Calls
 * waiting together on the loopback driver's thread bridge each get their own result.
 */
class HostStartTest
{
	@TempDir
	Path dir;

	String read(String file) throws Exception
	{
		Path p = dir.resolve(file);
		return Files.exists(p) ? Files.readString(p) : "";
	}

	String await(String file, String pattern) throws Exception
	{
		Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			Matcher m = p.matcher(read(file));
			if (m.find())
				return m.group(m.groupCount());
		}
		throw new AssertionError("no " + pattern + " in " + file + ":\n" + read(file));
	}

	interface Call
	{
		void run() throws Exception;
	}

	/** What the call prints on standard output. */
	static String printed(Call call) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			call.run();
		}
		finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/** The seed's admin, logged in over the host's loopback port. */
	static JCContext login(String port) throws Exception
	{
		JCContext admin = new JCContext(0, null, "00.\\+=*'");
		admin.connect(0, new JCNetworkAddress(9, "127.0.0.1", Long.parseLong(port)));
		admin.resolve(2, "\\IDSYNC-TREE\\system\\admin");
		admin.login("secret");
		admin.authenticate();
		return admin;
	}

	/** Starts the host in the temporary folder on the seed, edited by the given replacement, plus the given LDIF entries. */
	Process startHost(String from, String to, String extraLdif) throws Exception
	{
		try (java.io.InputStream seed = Directory.class.getResourceAsStream("/stubs/seed.ldif")) {
			Files.write(dir.resolve("seed.ldif"), (new String(seed.readAllBytes()).replace(from, to) + "\n" + extraLdif).getBytes());
		}
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).forEach(cmd::add);
		cmd.addAll(List.of("-Dstubs.host.port=0", "-Dstubs.seed=seed.ldif", "-Dstubs.trace.file=trace.txt", "-cp", System.getProperty("java.class.path"), "stubs.host.Host"));
		return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
			.redirectOutput(dir.resolve("host.txt").toFile()).start();
	}

	@Test
	void addedAssociationReplacesTheDriversEmptyPathValue() throws Exception
	{
		String driver = "cn=remote,cn=driverset,o=system,t=IDSYNC-TREE";
		Process host = startHost("", "", "dn: cn=held,ou=users,o=data,t=IDSYNC-TREE\nobjectClass: User\ncn: held\nsn: Held\n"
			+ "DirXML-Associations: 1#" + driver + "#\n");
		try {
			String port = await("host.txt", "loopback port (\\d+)");
			JCContext admin = login(port);
			String driverDN = admin.standardizeDN("\\IDSYNC-TREE\\system\\driverset\\remote", null);
			Entry held = new Entry("\\IDSYNC-TREE\\data\\users\\held");
			Association.addAssociation(admin, driverDN, held, "held-1", 1);

			held.goTo(admin);
			List<String> paths = new ArrayList<>();
			for (JCValue v : JClient.readEntry(admin, 1L, new JCReadFilter(false, new JCTimestamp(), new String[] { "DirXML-Associations" })))
				paths.add(((JCPathValue) v).getVolumePath() + "/" + ((JCPathValue) v).getNameSpace());
			assertEquals(List.of("held-1/1"), paths);
		}
		finally {
			host.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void rolledTraceFilesStayInAFolderWithADotInItsName() throws Exception
	{
		Path trace = Files.createDirectories(dir.resolve("x.d")).resolve("trace");
		// 10 KB for the live file and nine rolled ones: the start's trace rolls several times
		Process host = startHost("DirXML-DriverTraceLevel: 3\n", "DirXML-DriverTraceLevel: 3\nDirXML-JavaTraceFile: " + trace
			+ "\nDirXML-TraceSizeLimit: 10\n", "");
		try {
			await("trace.txt", "Engine eval: .*Drivers initialized\\.");
			assertTrue(Files.exists(dir.resolve("x.d/trace_1")), String.join(" ", dir.toFile().list()));
			assertTrue(Files.size(trace) > 0);
		}
		finally {
			host.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void hostRunsTheLoopbackDriver() throws Exception
	{
		String set = "\\IDSYNC-TREE\\system\\driverset\\";
		long loopback = Directory.tree().find(set + "loopback").id, remote = Directory.tree().find(set + "remote").id;
		byte[] legacy = "<nds dtdversion=\"2.0\"><input><add class-name=\"User\" dest-dn=\"\\IDSYNC-TREE\\data\\users\\legacy\"/></input></nds>".getBytes();
		try (DataOutputStream wbq = new DataOutputStream(Files.newOutputStream(dir.resolve(loopback + ".wbq")))) {
			wbq.writeInt(4); // header size, then length, flags and document of each record
			wbq.writeInt(legacy.length);
			wbq.writeInt(0);
			wbq.write(legacy);
		}
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).forEach(cmd::add);
		cmd.addAll(List.of("-Dstubs.host.port=0", "-Dstubs.trace.file=trace.txt", "-cp", System.getProperty("java.class.path"), "stubs.host.Host"));
		Process host = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
			.redirectOutput(dir.resolve("host.txt").toFile()).start();
		try {
			String port = await("host.txt", "loopback port (\\d+)");
			await("trace.txt", "Engine eval: .*Drivers initialized\\.");
			String user = "\\IDSYNC-TREE\\data\\users\\jdoe";
			Files.writeString(dir.resolve("doc.xml"), "<nds dtdversion=\"2.0\"><input>"
				+ "<add class-name=\"User\" dest-dn=\"" + user + "\"><add-attr attr-name=\"Surname\"><value>Doe</value></add-attr></add>"
				+ "<modify class-name=\"User\" dest-dn=\"" + user + "\"><modify-attr attr-name=\"Title\"><add-value><value>Engineer</value></add-value></modify-attr></modify>"
				+ "</input></nds>");
			String printed = printed(() -> Submitter.main(new String[] { "127.0.0.1", port, "\\IDSYNC-TREE\\system\\admin", "secret", dir.resolve("doc.xml").toString() }));
			assertEquals(2, printed.split("<status level=\"success\"", -1).length - 1, printed);
			// the publisher thread's trace entries may come between the line and the document it names
			await("trace.txt", "ST: Submitting document to the subscriber shim\\.(?:\\n\\S+ PT: [^\\n]*(?:\\n[< ][^\\n]*)*)*\\n.{0,200}users\\\\legacy");
			assertFalse(Files.exists(dir.resolve(loopback + ".wbq")));

			JCContext admin = login(port);
			ByteArrayOutputStream jvmStats = new ByteArrayOutputStream();
			for (int v : new int[] { 36, 9, 0 }) // sub-verb, version, timeout
				DSWire.WPutInt32(jvmStats, v);
			assertEquals(-641, assertThrows(JCException.class,
				() -> JClient.ndsRequest(admin, 121, jvmStats.size(), jvmStats.toByteArray(), 64, new byte[64])).getErrorCode());

			String u = Pattern.quote(user);
			await("trace.txt", "ST:   Operation add-attr filtered out by attr-name .*ST: loopback policy saw add of " + u
				+ "\\n.*PT: Publisher processing op: add, " + u
				+ ".*ST: loopback policy saw modify of " + u + "\\n.*PT: Publisher processing op: (add|modify), " + u);

			host.getOutputStream().write("exit\n".getBytes());
			host.getOutputStream().flush();
			assertTrue(host.waitFor(60, TimeUnit.SECONDS), read("host.txt"));
			assertTrue(read("host.txt").contains("host: stopped"), read("host.txt"));
			assertTrue(Pattern.compile("Stopping driver: .*loopback.*ST: Driver terminated\\..*Engine thread exiting\\.", Pattern.DOTALL)
				.matcher(read("trace.txt")).find(), read("trace.txt"));

			String walked = printed(() -> CacheWalker.main(new String[] { dir.resolve("dxcache/" + remote + ".dxc").toString() }));
			assertTrue(walked.contains("add-entry") && walked.contains("DN: \\T=IDSYNC-TREE\\O=data\\OU=users\\CN=jdoe"), walked);
			String vrdi = printed(() -> nwvrdi.main(new String[] { "-driverID", Long.toString(loopback) }));
			assertTrue(vrdi.contains("DirXML Driver Initialization Error!"), vrdi);
		}
		finally {
			host.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
	}

	/** Starts the verb service with verb 200, whose handler notes its thread and waits for release. */
	static void startWaitingVerb(Set<Thread> handlers, CountDownLatch release) throws Exception
	{
		VerbProcessor.initialize();
		VerbProcessor.registerHandler(new VerbHandler() {
			public byte[] processVerb(long client, byte[] in, int max)
			{
				handlers.add(Thread.currentThread());
				try {
					release.await();
				}
				catch (InterruptedException e) {
				}
				return new byte[0];
			}

			public String getVerbName()
			{
				return "wait";
			}
		}, 200);
	}

	/** Verb 200 from the directory client, asked on a thread of its own once go opens. */
	static CompletableFuture<byte[]> request(CountDownLatch go)
	{
		CompletableFuture<byte[]> reply = new CompletableFuture<>();
		new Thread(() -> {
			try {
				go.await();
				reply.complete(VerbProcessorNatives.request(200, new byte[0], 0, 0));
			}
			catch (Throwable e) {
				reply.completeExceptionally(e);
			}
		}).start();
		return reply;
	}

	@Test
	void burstOfVerbsGetsNoMoreThreadsThanTheLimit() throws Exception
	{
		Set<Thread> handlers = ConcurrentHashMap.newKeySet();
		CountDownLatch release = new CountDownLatch(1);
		startWaitingVerb(handlers, release);
		try {
			List<CompletableFuture<byte[]>> replies = new ArrayList<>();
			CountDownLatch go = new CountDownLatch(1);
			for (int i = 0; i < 40; i++)
				replies.add(request(go));
			go.countDown();
			Thread.sleep(1000);
			assertTrue(handlers.size() <= 4, handlers.size() + " handler threads");
			release.countDown();
			for (CompletableFuture<byte[]> r : replies)
				r.get(10, TimeUnit.SECONDS);
		}
		finally {
			release.countDown();
			VerbProcessor.cleanup();
		}
	}

	@Test
	void verbInProgressAtCleanupLetsItsThreadEnd() throws Exception
	{
		Set<Thread> handlers = ConcurrentHashMap.newKeySet();
		CountDownLatch release = new CountDownLatch(1);
		startWaitingVerb(handlers, release);
		CompletableFuture<byte[]> reply = request(new CountDownLatch(0));
		for (int i = 0; i < 100 && handlers.isEmpty(); i++)
			Thread.sleep(100);
		VerbProcessor.cleanup();
		release.countDown();
		reply.get(10, TimeUnit.SECONDS);
		for (Thread t : handlers) {
			t.join(5000);
			assertFalse(t.isAlive(), "handler thread still waiting");
		}
	}

	/** Two calls waiting on the thread bridge before it opens each get their own method's result. */
	@Test
	void bridgeCallersEachGetTheirOwnResult() throws Exception
	{
		ThreadBridge bridge = new ThreadBridge();
		Method trim = String.class.getMethod("trim");
		List<CompletableFuture<Object>> results = new ArrayList<>();
		for (String s : new String[] { " a ", " b " }) {
			CompletableFuture<Object> r = new CompletableFuture<>();
			Thread t = new Thread(() -> {
				try {
					r.complete(bridge.call(s, trim, null));
				}
				catch (Exception e) {
					r.completeExceptionally(e);
				}
			});
			t.start();
			while (t.getState() != Thread.State.WAITING)
				Thread.sleep(10);
			results.add(r);
		}
		Thread opened = new Thread(bridge::open);
		opened.start();
		try {
			assertEquals("a", results.get(0).get(10, TimeUnit.SECONDS));
			assertEquals("b", results.get(1).get(10, TimeUnit.SECONDS));
		}
		finally {
			bridge.close();
		}
	}

	/** A replica pointer read from the tree, with its root ID, equals the same value rebuilt from its XML. */
	@Test
	void replicaPointerFromTheTreeEqualsItsXmlForm() throws Exception
	{
		DSEAttributeValue read = DSEAttributeValueFactory.createValue(new JCReplicapointerValue("Replica", 0, 0L, new JCTimestamp(),
			"\\IDSYNC-TREE\\system\\server", 0, 1, 42L, new JCReferral(new JCNetworkAddress[0])));
		Element attr = DocumentFactory.newDocument().createElement("add-attr");
		read.toXML(attr);
		DSEAttributeValue rebuilt = DSEAttributeValueFactory.createValue(16, "Replica");
		rebuilt.fromXML((Element) attr.getFirstChild());
		assertTrue(read.equals(rebuilt));
	}

	/**
	 * Sub-verb 18 with a transaction count of all ones (as many as there are) gives every
	 * transaction in the stopped remote driver's cache as a result; sub-verb 12 reads it in
	 * chunks, and one more read after the last chunk gets no data.
	 */
	@Test
	void cacheUtilReadsAllTransactionsInChunks() throws Exception
	{
		Process host = startHost("", "", "");
		try {
			String port = await("host.txt", "loopback port (\\d+)");
			await("trace.txt", "Engine eval: .*Drivers initialized\\.");
			Files.writeString(dir.resolve("doc.xml"), "<nds dtdversion=\"2.0\"><input><add class-name=\"User\" "
				+ "dest-dn=\"\\IDSYNC-TREE\\data\\users\\jdoe\"><add-attr attr-name=\"Surname\"><value>Doe</value></add-attr></add></input></nds>");
			printed(() -> Submitter.main(new String[] { "127.0.0.1", port, "\\IDSYNC-TREE\\system\\admin", "secret", dir.resolve("doc.xml").toString() }));
			await("trace.txt", "PT: Publisher processing op: add, ");

			JCContext admin = login(port);
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			PositionOutputStream os = new PositionOutputStream(request);
			for (int v : new int[] { 18, 0, 2 }) // sub-verb, version, DN as given
				DSWire.WPutInt32(os, v);
			DSWire.WPutString(os, "\\IDSYNC-TREE\\system\\driverset\\remote");
			DSWire.WPutAlign32(os);
			for (int v : new int[] { 0, 0, -1 }) // timeout, offset, transaction count
				DSWire.WPutInt32(os, v);
			byte[] reply = new byte[1024];
			assertEquals(12, JClient.ndsRequest(admin, 120, request.size(), request.toByteArray(), 12, reply));
			ByteBuffer b = ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN);
			int handle = b.getInt(), length = b.getInt();
			assertTrue(length > 0, "no transactions");

			request.reset();
			for (int v : new int[] { 12, 0, handle, 0 }) // sub-verb, version, handle, timeout
				DSWire.WPutInt32(request, v);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			while (result.size() < length)
				result.write(reply, 0, JClient.ndsRequest(admin, 121, request.size(), request.toByteArray(), 100, reply));
			assertEquals(0, JClient.ndsRequest(admin, 121, request.size(), request.toByteArray(), 100, reply));
			assertTrue(result.toString("UTF-8").contains("<add class-name=\"User\"") && result.toString("UTF-8").contains("jdoe"), result.toString("UTF-8"));
		}
		finally {
			host.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
	}
}
