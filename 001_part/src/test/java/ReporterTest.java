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
}
