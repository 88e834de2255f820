/*
 * Exercises the LDAP driver's helpers in two ways. One test reads an entry over a real LDAP
 * connection from an in-memory directory listening on loopback. The others are pure string and DOM
 * checks. The first test compares checksums of the entry before and after a server-side change and
 * renders the entry as trace text. The others sort DNs and modify records, encode postal addresses
 * and fax numbers as LDAP strings and structured XML values, and build an output document.
 */
package com.novell.nds.dirxml.driver.ldap.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.nds.dirxml.driver.util.DriverFilter;
import com.novell.xml.dom.DocumentFactory;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The LDAP driver's utilities on entries read from an in-memory directory on loopback. */
class LdapUtilTest
{
	/**
	 * Fetches a single entry with a base-scope search on its own DN, asking for all attributes
	 * through the null list, and returns the first result.
	 */
	static LDAPEntry read(LDAPConnection c, String dn) throws Exception
	{
		return c.search(dn, LDAPConnection.SCOPE_BASE, "objectClass=*", null, false).next();
	}

	@Test
	void snapshotChecksumShowsAChange() throws Exception
	{
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=acme");
		// A null schema turns off schema checking, so the test entries need not satisfy a full
		// schema.
		cfg.setSchema(null);
		// Port 0 lets the system choose a free port, which is read back through getListenPort when
		// connecting.
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer ds = new InMemoryDirectoryServer(cfg);
		ds.add("dn: o=acme", "objectClass: organization", "o: acme");
		ds.add("dn: cn=Alice,o=acme", "objectClass: inetOrgPerson", "cn: Alice", "sn: A", "userPassword: secret");
		ds.startListening();
		LDAPConnection c = new LDAPConnection();
		try
		{
			c.connect("127.0.0.1", ds.getListenPort());
			String dn = "cn=Alice,o=acme";
			// Two reads of the unchanged entry must give the same checksum, so the checksum
			// depends on the content and not on the read.
			long before = new SerializableEntry("inetOrgPerson", read(c, dn)).checksum;
			assertEquals(before, new SerializableEntry("inetOrgPerson", read(c, dn)).checksum);
			// The change is made on the server directly, not through the client connection, and
			// the next read sees it.
			ds.modify(dn, new Modification(ModificationType.REPLACE, "sn", "B"));
			LDAPEntry changed = read(c, dn);
			assertNotEquals(before, new SerializableEntry("inetOrgPerson", changed).checksum);
			// the trace text hides the password
			String text = Common.LDAPEntryToString(changed);
			// The rendered text begins with a dn line and carries attribute lines such as sn: B,
			// each ending in a newline.
			assertTrue(text.startsWith("dn: cn=Alice,o=acme\n") && text.contains("sn: B\n"), text);
			assertTrue(text.contains("userPassword: <content suppressed>") && !text.contains("secret"), text);
		}
		finally
		{
			c.disconnect();
			// The true argument also closes any client connections still open.
			ds.shutDown(true);
		}
	}

	@Test
	void sortsDeletesLeafFirstAndAddsByClassOrder()
	{
		SortDNsLeafToRoot leaf = new SortDNsLeafToRoot();
		List<String> dns = new ArrayList<>(List.of("o=acme", "cn=B,ou=x,o=acme", "ou=x,o=acme", "CN=a, ou=x,o=acme"));
		// Deeper DNs sort first. As the expected order shows, DNs of equal depth compare ignoring
		// case and the space after a comma, so CN=a comes before cn=B.
		dns.sort(leaf::compare);
		assertEquals(List.of("CN=a, ou=x,o=acme", "cn=B,ou=x,o=acme", "ou=x,o=acme", "o=acme"), dns);
		// Normalising lowercases the whole DN and drops the space after the comma.
		assertEquals("cn=a,ou=x,o=acme", Common.normalizeLDAPDN("CN=a, ou=x,o=acme"));
		// getParent removes the first RDN, its comma and the space that follows.
		assertEquals("ou=x,o=acme", Common.getParent("cn=a, ou=x,o=acme"));

		// containers come before users, whatever the depth; same class goes root first
		ArrayList order = new ArrayList(List.of(new ArrayList(List.of(new FilterItem(new DriverFilter("organizationalUnit")))),
			new ArrayList(List.of(new FilterItem(new DriverFilter("inetOrgPerson"))))));
		// The order list holds one list of filter items per rank. As the expected result shows,
		// organizationalUnit in the first list sorts before inetOrgPerson in the second.
		SortModifies adds = new SortModifies(order);
		SerializableMinimalEntry user = new SerializableMinimalEntry("cn=u,o=acme", "inetOrgPerson", 1);
		SerializableMinimalEntry deepOu = new SerializableMinimalEntry("ou=y,ou=x,o=acme", "organizationalUnit", 2);
		// The class name differs in case from the filter item, yet it still ranks as an
		// organizationalUnit.
		SerializableMinimalEntry ou = new SerializableMinimalEntry("ou=x,o=acme", "OrganizationalUnit", 3);
		List<SerializableMinimalEntry> mods = new ArrayList<>(List.of(user, deepOu, ou));
		// ou and deepOu share a rank, so depth decides: ou=x with two RDNs comes before ou=y,ou=x
		// with three. The third constructor argument does not decide, since 3 sorts before 2 here.
		mods.sort(adds::compare);
		assertEquals(List.of(ou, deepOu, user), mods);
	}

	@Test
	void postalAddressAndFaxBecomeStructuredValues()
	{
		Document doc = DocumentFactory.newDocument();
		Element value = doc.createElement("value");
		// Three lines become six $-separated fields. An empty line turns into a single space, the
		// missing lines are filled with spaces, and $ and backslash inside a line are escaped as
		// \24 and \5c.
		String ldap = Common.makePostalAddressString(new String[] {"1 Main St", "", "Cost $5\\a"});
		assertEquals("1 Main St$ $Cost \\245\\5ca$ $ $ ", ldap);
		Common.addPostalAddress(doc, value, ldap, false);
		assertEquals("structured", value.getAttribute("type"));
		// Decoding yields all six components, turns \24 and \5c back into $ and backslash, and
		// keeps the space of the empty line.
		assertEquals(6, value.getElementsByTagName("component").getLength());
		assertEquals("Cost $5\\a", value.getElementsByTagName("component").item(2).getTextContent());
		assertEquals(" ", value.getElementsByTagName("component").item(1).getTextContent());

		Element fax = doc.createElement("value");
		// The fax value gets one child named faxNumber whose text is the number.
		Common.addFacsimileTelephoneNumber(doc, fax, "+1 555 0100");
		assertEquals("faxNumber", ((Element) fax.getFirstChild()).getAttribute("name"));
		assertEquals("+1 555 0100", fax.getFirstChild().getTextContent());

		// the mistake: no target element, so nothing is written and nothing fails
		Common.addPostalAddress(doc, null, ldap, false);
		// A null postal string decodes to six empty components rather than failing.
		assertEquals(Arrays.asList("", "", "", "", "", ""), Arrays.asList(Common.getPostalAddressComponents(null)));

		// Arguments are instance, version, product name and build. Instance and build become
		// attributes of the product element, and output is the root's last child.
		Document out = Common.getNewOutputDocument("inst1", "1.0", "LDAP Driver", "b42").getDOMDocument();
		Element product = (Element) out.getElementsByTagName("product").item(0);
		assertEquals("inst1", product.getAttribute("instance"));
		assertEquals("b42", product.getAttribute("build"));
		assertEquals("output", out.getDocumentElement().getLastChild().getNodeName());
	}

	@Test
	void postalAddressLineWithEscapeTextRoundTrips()
	{
		// Text that already looks like escape sequences comes back unchanged, so encoding must
		// escape its backslashes as well.
		String line = "C:\\5c and \\24";
		assertEquals(line, Common.getPostalAddressComponents(Common.makePostalAddressString(new String[] {line}))[0]);
	}
}
