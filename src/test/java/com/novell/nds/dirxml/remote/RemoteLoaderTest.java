package com.novell.nds.dirxml.remote;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.loopback.LoopbackDriverShim;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.remote.crypto.JCECryptString;
import com.novell.nds.dirxml.remote.driver.DriverShimImpl;
import com.novell.nds.dirxml.remote.loader.HybridRemoteLoader;
import com.novell.nds.dirxml.remote.loader.RemoteLoader;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import novell.jclient.JCContext;
import stubs.dir.Directory;
import stubs.dir.Entry;
import stubs.dir.Schema;
import stubs.dir.Tree;
import stubs.dir.Value;
import stubs.host.Host;
import sun.misc.Unsafe;

/** A RemoteLoader process hosts the loopback shim; the engine's remote shim reaches it over TCP and TLS. */
class RemoteLoaderTest
{
	public static class QuietTrace implements TraceInterface
	{
		public int getLevel() { return 0; }
		public void trace(int level, String message) { }
		public void trace(int level, XmlDocument document) { }
	}

	static {
		Trace.registerImpl(QuietTrace.class, -1.0);
	}

	@TempDir
	Path dir;
	final List<String> seen = new CopyOnWriteArrayList<>();
	Thread publisher;
	String main = RemoteLoader.class.getName();

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	static void await(BooleanSupplier c) throws Exception
	{
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(c.getAsBoolean());
	}

	Process start(String tool, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", tool).toString()));
		if (tool.equals("java")) {
			// the natives agent binds HybridRemoteLoader's hooks; they keep the password files in dir
			ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).forEach(cmd::add);
			cmd.addAll(List.of("-Dcom.novell.nds.dirxml.remote.loader.dir=" + dir, "-cp", System.getProperty("java.class.path"), main));
		}
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
			.redirectOutput(ProcessBuilder.Redirect.appendTo(dir.resolve("out.txt").toFile())).start();
	}

	void run(String tool, String... args) throws Exception
	{
		assertEquals(0, start(tool, args).waitFor(), () -> read("out.txt"));
	}

	String read(String file)
	{
		try {
			return Files.readString(dir.resolve(file));
		} catch (Exception e) {
			return "";
		}
	}

	/** The loader listens for the engine and holds no connection. */
	boolean listening()
	{
		String t = read("trace.log");
		return t.lastIndexOf("Entering listener accept()") > t.lastIndexOf("Connection established");
	}

	/** Stores the passwords (-sp) and starts the loader with the loopback shim. */
	Process loader(int cmd, String conn, String... more) throws Exception
	{
		run("java", "-sp", "lpw", "dpw", "-cp", "" + cmd);
		List<String> args = new ArrayList<>(List.of("-class", LoopbackDriverShim.class.getName(), "-conn", conn, "-cp", "" + cmd, "-t", "4", "-tf", "trace.log"));
		args.addAll(List.of(more));
		Process p = start("java", args.toArray(new String[0]));
		await(this::listening);
		return p;
	}

	/** The remote shim as the engine loads it; the processor answers for the engine and knows the driver password "dpw". */
	DriverShimImpl engine(String server, String pw) throws Exception
	{
		DriverShimImpl shim = new DriverShimImpl();
		// The engine's Driver is built only inside a running directory; the shim asks it whether a service channel can run.
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		shim.setParent((Driver) ((Unsafe) f.get(null)).allocateInstance(Driver.class));
		XmlDocument init = new XmlDocument("<nds dtdversion='2.0'><input><init-params src-dn='\\T\\S\\D'><authentication-info><server>REMOTE("
			+ server + ")</server><password>REMOTE(" + pw + ")</password></authentication-info></init-params></input></nds>");
		seen.add(shim.init(init).getDocumentString());
		shim.getSubscriptionShim().init(init);
		shim.getPublicationShim().init(init);
		XmlCommandProcessor processor = (doc, q) -> {
			String s = doc.getDocumentString();
			seen.add(s);
			String out = s.contains("Public Key") ? "<instance><attr attr-name='Public Key'><value>k</value></attr></instance><status level='success'/>"
				: s.contains("<check-password") && !s.contains(">dpw<") ? "<status level='error'/>" : "<status level='success'>published</status>";
			return new XmlDocument("<nds dtdversion='2.0'><output>" + out + "</output></nds>");
		};
		publisher = new Thread(() -> shim.getPublicationShim().start(processor));
		publisher.start();
		return shim;
	}

	/** A subscriber add goes to the loopback shim, comes back on the publisher, and the publisher's answer returns. */
	void roundTrip(String server) throws Exception
	{
		DriverShimImpl shim = engine(server, "lpw");
		assertTrue(seen.get(0).contains("<provides-secure-channel>false"), seen.get(0));
		await(() -> seen.stream().anyMatch(s -> s.contains("Remote driver successfully started")));
		String r = shim.getSubscriptionShim().execute(new XmlDocument("<nds dtdversion='2.0'><input><add class-name='User' src-dn='\\T\\O\\bob'>"
			+ "<add-attr attr-name='Surname'><value>Smith</value></add-attr></add></input></nds>"), q -> null).getDocumentString();
		assertTrue(seen.stream().anyMatch(s -> s.contains("<add ") && s.contains("Smith")));
		assertTrue(r.contains("published"), r);
		shim.shutdown(null);
		publisher.join(30000);
	}

	/** Audits over TCP syslog to a listener that takes every connection; the loader must still end after -u. */
	@Test
	void carriesEventsOverTcpRefusesWrongPasswordAndTakesCommands() throws Exception
	{
		int cmd = freePort(), port = freePort();
		List<String> audit = new CopyOnWriteArrayList<>();
		ServerSocket syslog = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread listener = new Thread(() -> {
			try {
				while (true) {
					Socket c = syslog.accept();
					new Thread(() -> {
						try {
							new BufferedReader(new InputStreamReader(c.getInputStream())).lines().forEach(audit::add);
						} catch (Exception e) {
						}
					}).start();
				}
			} catch (Exception e) {
			}
		});
		listener.setDaemon(true);
		listener.start();
		Files.writeString(dir.resolve("audit.properties"), "SyslogHost=127.0.0.1\nSyslogProtocol=TCP\nSyslogPort=" + syslog.getLocalPort() + "\n");
		Process loader = loader(cmd, "address=127.0.0.1 port=" + port, "-auditlog", "audit.properties");
		try {
			roundTrip("hostname=127.0.0.1 port=" + port);
			await(this::listening);
			DriverShimImpl bad = engine("hostname=127.0.0.1 port=" + port, "wrong");
			await(() -> seen.stream().anyMatch(s -> s.contains("Invalid loader password")));
			bad.shutdown(null);
			run("java", "-tc", "0", "-cp", "" + cmd, "-p", "lpw");
			run("java", "-u", "-cp", "" + cmd, "-p", "lpw");
			assertTrue(loader.waitFor(30, SECONDS));
		} finally {
			loader.destroy();
			syslog.close();
		}
		await(() -> audit.stream().anyMatch(l -> l.contains("Remote Loader Exit")));
		// commands are traced at level 1: after -tc 0 the unload goes untraced
		assertTrue(read("trace.log").contains("Received change trace level command"));
		assertFalse(read("trace.log").contains("Received unload command"));
	}

	/** A loader that is not running refuses the connection; the failed connect leaves no monitor thread behind. */
	@Test
	void refusedConnectStopsItsMonitor() throws Exception
	{
		long before = monitors();
		Connection c = new Connection("hostname=127.0.0.1 port=" + freePort(), Connection.MODE_DRIVER, new Trace("test"));
		assertThrows(IOException.class, () -> c.connect(null, null));
		await(() -> monitors() <= before);
	}

	static long monitors()
	{
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("Monitor(RL)")).count();
	}

	/** The engine on the stand-in host runs the seed's remote driver against the loader over TLS: an added user goes out and back. */
	@Test
	void engineRunsTheRemoteDriverOverTls() throws Exception
	{
		// The engine's side holds the key (it is the TLS server); the loader trusts its certificate.
		run("keytool", "-genkeypair", "-alias", "engine", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-keystore", "engine.p12", "-storepass", "changeit");
		run("keytool", "-exportcert", "-alias", "engine", "-keystore", "engine.p12", "-storepass", "changeit", "-file", "engine.cer");
		run("keytool", "-importcert", "-noprompt", "-alias", "engine", "-file", "engine.cer", "-keystore", "trust.p12", "-storepass", "changeit");
		int cmd = freePort(), port = freePort();
		Process loader = loader(cmd, "address=127.0.0.1 port=" + port + " keystore=trust.p12 storepass=changeit");
		System.setProperty("stubs.host.port", "0");
		System.setProperty("stubs.cache.dir", dir.resolve("dxcache").toString());
		String dn = "\\IDSYNC-TREE\\system\\driverset\\remote";
		try {
			Host.start();
			Tree t = Directory.tree();
			synchronized (t) {
				Entry d = t.find(dn, -601);
				Schema.AttrDef server = t.attr("DirXML-ShimAuthServer"), pw = t.attr("DirXML-ShimAuthPassword");
				t.addValue(d, server, new Value(server.syntax, "REMOTE(hostname=127.0.0.1 port=" + port
					+ " keystore=" + dir.resolve("engine.p12") + " storepass=changeit key=engine keypass=changeit)"));
				t.addValue(d, pw, new Value(pw.syntax, ConfigAbstraction.c89("REMOTE(lpw)".getBytes())));
			}
			// the engine takes state changes once its drivers are up
			Schema.AttrDef state = t.attr("DirXML-State");
			await(() -> t.find("\\IDSYNC-TREE\\system\\driverset\\loopback").values(state).stream().anyMatch(v -> v.data.equals(2)));
			JCContext c = MiscDS.createLocalContext();
			c.nameToID(1, dn);
			c.generateKeyPair("dpw");
			MiscDS.setDriverState(c, c.getEntryID(), 1);
			await(() -> read("trace.log").contains("Received command DRIVER START"));
			Schema.AttrDef oc = t.attr("Object Class"), sn = t.attr("Surname");
			t.create(t.find("\\IDSYNC-TREE\\data\\users", -601), "jdoe", Map.of(oc, List.of(new Value(oc.syntax, "User")),
				sn, List.of(new Value(sn.syntax, "Doe"))));
			await(() -> read("trace.log").matches("(?s).*PUBLISHER REPLY.*level=\"success\">\\s*<application>DirXML</application>"
				+ "\\s*<module>remote</module>\\s*<object-dn>\\\\IDSYNC-TREE\\\\data\\\\users\\\\jdoe.*"));
		} finally {
			Host.stop();
			loader.destroy();
		}
	}

	/** HybridRemoteLoader keeps its passwords through its native hooks (files lpwd/dpwd<port>.dat) and carries the same round trip. */
	@Test
	void hybridLoaderKeepsPasswordsThroughItsHooks() throws Exception
	{
		main = HybridRemoteLoader.class.getName();
		int cmd = freePort(), port = freePort();
		Process loader = loader(cmd, "address=127.0.0.1 port=" + port);
		try {
			String hex = String.format("%04x.dat", cmd);
			assertTrue(Files.isRegularFile(dir.resolve("lpwd" + hex)) && Files.isRegularFile(dir.resolve("dpwd" + hex)));
			roundTrip("hostname=127.0.0.1 port=" + port);
			run("java", "-u", "-cp", "" + cmd, "-p", "lpw");
			assertTrue(loader.waitFor(30, SECONDS));
		} finally {
			loader.destroy();
		}
	}

	/** Options in a configuration file may be set apart by runs of spaces and tabs. */
	@Test
	void configFileTakesRunsOfWhitespace() throws Exception
	{
		int cmd = freePort();
		Files.writeString(dir.resolve("rl.cfg"), "-sp  lpw\t dpw\n-cp  " + cmd + "\n");
		run("java", "-config", "rl.cfg");
		assertTrue(Files.isRegularFile(dir.resolve(String.format("dpwd%04x", cmd))), () -> read("out.txt"));
	}

	/** A stored password longer than 256 characters decrypts again. */
	@Test
	void storedPasswordsLongerThan256CharsDecrypt() throws Exception
	{
		char[] pw = "p".repeat(300).toCharArray(), key = "lpw".toCharArray();
		JCECryptString crypter = new JCECryptString();
		assertArrayEquals(pw, crypter.decrypt(crypter.encrypt(pw, key), key));
	}
}
