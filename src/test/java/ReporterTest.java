/*
 * Drives Reporter through LDAPSearchTest.run in the temporary directory, passing 0 for the
 * successful runs and 2 for the run without an XML file, whose returned text must name the missing
 * file. The first test checks the framed site pages, the stylesheet path and the links. The second
 * builds a minimal landscape to check which tapps a server page lists.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reporter on the landscape that LDAPSearch wrote from landscape.ldif; it writes into its working directory, so it runs in its own JVM. */
class ReporterTest
{
	@TempDir
	Path dir;

	@Test
	void writesFramedSite() throws Exception
	{
		Path xml = Path.of(getClass().getResource("/landscape.xml").toURI());
		// The -b value becomes the prefix of the stylesheet path, as the check on
		// assets/common/CSS_styles/ls_style.css shows.
		LDAPSearchTest.run(dir, 0, "Reporter", "-f", xml.toString(), "-b", "assets");
		for (String f : List.of("index.html", "nnls_brand.html", "nnls_nav.html", "nnls_overview.html", "iManager.html",
			"UserApplication.html", "Servers.html"))
		{
			assertTrue(Files.exists(dir.resolve(f)), f);
		}
		String page = Files.readString(dir.resolve("Servers.html"));
		assertTrue(page.contains("<h3>ACME-TREE</h3>") && page.contains("assets/common/CSS_styles/ls_style.css"));
		assertTrue(page.contains("href=\"http://127.0.0.2:8180/prov\"") && page.contains("FS01"));
		assertTrue(Files.readString(dir.resolve("index.html")).contains("<frame src=\"Servers.html\""));
		// the mistake: no XML file given
		assertTrue(LDAPSearchTest.run(dir, 2, "Reporter", "-b", "assets").contains("no xml file"));
	}

	@Test
	void listsOnlyTheServersOwnTypeAndNeedsNoAddress() throws Exception
	{
		// Two types each have one tapp, and the only server is of type Win, has no address
		// attribute and has one app of its own.
		Files.writeString(dir.resolve("l.xml"), "<base customer=\"Acme\" maxcol=\"7\" colwidth=\"200\">"
			+ "<type name=\"Win\"><tapp name=\"WinApp\" icon=\"w.gif\" url=\":1/\"/></type>"
			+ "<type name=\"Win2K3\"><tapp name=\"OtherApp\" icon=\"o.gif\" url=\":2/\"/></type>"
			+ "<area name=\"Servers\" titel=\"t\"><block name=\"b\"><server name=\"NOADDR\" type=\"Win\">"
			+ "<app name=\"Share\" icon=\"s.gif\" url=\"/s\"/></server></block></area></base>");
		// The relative name works only if the run's working directory is dir, where l.xml was just
		// written.
		LDAPSearchTest.run(dir, 0, "Reporter", "-f", "l.xml");
		String page = Files.readString(dir.resolve("Servers.html"));
		assertTrue(page.contains("NOADDR") && page.contains("WinApp") && page.contains("Share"), page);
		// Win2K3 starts with Win, so this catches a server picking up tapps from a type whose name
		// merely begins with its own.
		assertFalse(page.contains("OtherApp"), page);
	}
}
