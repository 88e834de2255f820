/*
 * Each test seeds an UnboundID in-memory directory from landscape.ldif and starts it on a free
 * loopback port. It then runs LDAPSearch through run with that port and shuts the server down in
 * finally. Only after that does it read landscape.xml from the temporary directory that run uses
 * as its working directory, checking the text for expected elements and values.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LDAPSearch against an in-memory directory on loopback, seeded from landscape.ldif. It ends with System.exit, so it runs in its own JVM. */
class LDAPSearchTest
{
	/**
	 * JUnit gives each test a fresh directory, and the relative output file lands here because it
	 * is the child's working directory.
	 */
	@TempDir
	Path dir;

	/**
	 * The child uses this JVM's java binary and classpath so it finds LDAPSearch. Stderr is merged
	 * into stdout and read to the end before waitFor, so a full pipe cannot stall the child. A
	 * wrong exit status fails with the output as the message.
	 */
	static String run(Path dir, int exit, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path")));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(exit, p.waitFor(), out);
		return out;
	}

	@Test
	void writesLandscapeOfTheDirectory() throws Exception
	{
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=acme");
		// A null schema turns off schema checking, so the LDIF's nonstandard attributes import.
		cfg.setSchema(null);
		// Port 0 lets the system pick a free port, which getListenPort reads back.
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		// This root DSE value is expected back as the block name.
		cfg.setCustomRootDSEAttributes(List.of(new Attribute("directoryTreeName", "ACME-TREE")));
		InMemoryDirectoryServer ds = new InMemoryDirectoryServer(cfg);
		// Passing true clears existing entries first; the resource must be a plain classpath file
		// for its URI to become a Path.
		ds.importFromLDIF(true, Path.of(getClass().getResource("/landscape.ldif").toURI()).toFile());
		ds.startListening();
		try
		{
			run(dir, 0, "LDAPSearch", "-l", "127.0.0.1", "-p", "" + ds.getListenPort(), "-n", "Acme", "-t", "Acme landscape",
				"-s", "test tree", "-f", "landscape.xml");
		}
		finally
		{
			ds.shutDown(true);
		}
		String xml = Files.readString(dir.resolve("landscape.xml"));
		assertTrue(xml.contains("<block name=\"ACME-TREE\">"));
		assertTrue(xml.contains("name=\"IDM01\" type=\"Linux\" address=\"127.0.0.2\""));
		assertTrue(xml.contains("name=\"FS01\" type=\"NetWare\" address=\"127.0.0.3\""));
		assertTrue(xml.contains("name=\"WIN01\" type=\"Win32\" address=\"127.0.0.4\""));
		assertFalse(xml.contains("OLD01"));
		assertTrue(xml.contains("<app name=\"DirXML\""));
		assertTrue(xml.contains("url=\"http://127.0.0.2:8180/prov\""));
		// the mistake: no LDAP host given
		assertTrue(run(dir, 2, "LDAPSearch", "-p", "389").contains("Usage: LDAPSearch"));
	}

	@Test
	void marksEveryServerOfTheDriverSetAndEscapesNames() throws Exception
	{
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=acme");
		cfg.setSchema(null);
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer ds = new InMemoryDirectoryServer(cfg);
		ds.importFromLDIF(true, Path.of(getClass().getResource("/landscape.ldif").toURI()).toFile());
		// the driver set runs on two servers
		ds.modify("cn=DriverSet,ou=services,o=acme", new Modification(ModificationType.ADD, "DirXML-ServerList", "cn=FS01,ou=servers,o=acme"));
		ds.startListening();
		try
		{
			// ProcessBuilder uses no shell, so the name with & and quotes arrives as a single
			// argument.
			run(dir, 0, "LDAPSearch", "-l", "127.0.0.1", "-p", "" + ds.getListenPort(), "-n", "Smith & \"Sons\"", "-f", "landscape.xml");
		}
		finally
		{
			ds.shutDown(true);
		}
		String xml = Files.readString(dir.resolve("landscape.xml"));
		// Limit -1 keeps trailing empty pieces, so pieces minus one counts matches even at the
		// end: "a<x>b<x>" gives three pieces, two matches.
		assertEquals(2, xml.split("<app name=\"DirXML\"", -1).length - 1, xml);
		// The & and double quotes must come out as entity references.
		assertTrue(xml.contains("<base customer=\"Smith &amp; &quot;Sons&quot;\""), xml);
	}
}
