/*
 * Runs Merger's main on two copies of one landscape plus a path that does not exist, capturing
 * standard output. It then checks that the first copy has become one document holding both sets of
 * areas, with the second set renamed with a 2 suffix. A second test checks that calling main with
 * no arguments prints the usage line.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Merger merges a second landscape into the first; a file that is not there is skipped with a warning. */
class MergerTest
{
	@TempDir
	Path dir;

	@Test
	void mergesIntoFirstFile() throws Exception
	{
		Path src = Path.of(getClass().getResource("/landscape.xml").toURI());
		// Both inputs are copies in the temporary directory, so the merge overwrites a copy and
		// never the test resource.
		Path a = Files.copy(src, dir.resolve("a.xml"));
		Path b = Files.copy(src, dir.resolve("b.xml"));
		// the mistake: a file name that does not exist
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Autoflush is on, so every line main prints is already in the buffer when the assertions
		// read it.
		System.setOut(new PrintStream(text, true));
		try
		{
			Merger.main(new String[] { a.toString(), b.toString(), dir.resolve("missing.xml").toString() });
		}
		finally
		{
			// Restored in finally, so a throwing main cannot leave later tests printing into this
			// buffer.
			System.setOut(out);
		}
		assertTrue(text.toString().contains("WARNING: skipped " + dir.resolve("missing.xml")), text.toString());
		String merged = Files.readString(a);
		assertTrue(merged.startsWith("<!DOCTYPE base") && merged.trim().endsWith("</base>"));
		// The first and last positions of the closing root tag are equal only if it occurs once,
		// so the second file's root was not appended whole.
		assertEquals(merged.indexOf("</base>"), merged.lastIndexOf("</base>"));
		assertTrue(merged.contains("<area name=\"Servers\"") && merged.contains("<area name=\"Servers2\""));
		assertTrue(merged.contains("<area name=\"UserApplication2\"") && merged.contains("<area name=\"iManager2\""));
	}

	@Test
	void noFileNameGivesUsage() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try
		{
			Merger.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(text.toString().contains("Usage: Merger"), text.toString());
	}
}
