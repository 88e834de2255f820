/*
 * Feeds policy documents to the rule tester's main method and checks the text it prints on stderr.
 * run captures stderr around the call, returned keeps only the text from the "Policy returned:"
 * marker, and input finds a fixture under /rules on the classpath. Most tests copy policy-test.xml
 * with string replacements, so each replaced fragment must appear verbatim in the fixture, or
 * String.replace leaves it unchanged and the test runs the original policy. The error tests expect
 * an error code and no returned document.
 */
package com.novell.nds.dirxml.engine.rules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rule tester runs a rule-script and an XSLT policy and prints what they return (on stderr). */
class RuleTesterTest
{
	/**
	 * JUnit gives each test a fresh directory; map.xml is written here beside map-test.xml so the
	 * policy can name the table by a relative path.
	 */
	@TempDir
	Path dir;

	static Path input(String name) throws Exception
	{
		// A missing fixture makes getResource return null and toURI throw a NullPointerException.
		return Path.of(RuleTesterTest.class.getResource("/rules/" + name).toURI());
	}

	static String run(Path file)
	{
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush pushes each line into the buffer before it is read back.
		System.setErr(new PrintStream(out, true));
		try {
			// Fully qualified because the imported JUnit annotation takes the simple name Test.
			com.novell.nds.dirxml.engine.rules.Test.main(new String[] { file.toString() });
		}
		finally {
			// Restored in finally so a throwing main does not leave stderr captured for later
			// tests.
			System.setErr(err);
		}
		return out.toString();
	}

	static String returned(String printed)
	{
		int at = printed.indexOf("Policy returned:");
		// When the marker is absent, as after a load error, the failure message is the whole
		// printed text.
		assertTrue(at >= 0, printed);
		return printed.substring(at);
	}

	@Test
	void runsScriptAndXsltPolicies() throws Exception
	{
		String doc = returned(run(input("policy-test.xml")));
		assertTrue(doc.contains("dest-dn=\"cn=john.smith,ou=people,o=example\""), doc);
		assertTrue(doc.contains("<value type=\"string\">John SMITH</value>"), doc);
		assertTrue(doc.contains("matches cn=john.smith,ou=people,o=example in 3 attributes"), doc);
		// a DN fragment from the second name to the end, in another format
		assertTrue(doc.contains("<value type=\"string\">jsmith.people.org</value>"), doc);
		// The policy must drop the phone attribute and emit no delete.
		assertFalse(doc.contains("Telephone Number") || doc.contains("<delete"), doc);

		doc = returned(run(input("xslt-test.xml")));
		assertTrue(doc.contains(">john.doe@example.com</value>"), doc);
		assertFalse(doc.contains("homePhone"), doc);
	}

	@Test
	void convertsTimeToFileTime() throws Exception
	{
		Path policy = dir.resolve("filetime.xml");
		// The count(add-attr) token supplies the 3 in "in 3 attributes", so its replacement's
		// value shows up between "in" and "attributes".
		Files.writeString(policy, Files.readString(input("policy-test.xml")).replace("<token-xpath expression=\"count(add-attr)\"/>",
			"<token-convert-time src-format=\"!CTIME\" src-tz=\"UTC\" dest-format=\"!FILETIME\" dest-tz=\"UTC\"><token-text>0</token-text></token-convert-time>"));
		String doc = returned(run(policy));
		// 1970-01-01 counted in 100 ns steps from 1601-01-01
		assertTrue(doc.contains(" in 116444736000000000 attributes"), doc);
	}

	@Test
	void mapsTextKeyThroughMappingTable() throws Exception
	{
		Files.writeString(dir.resolve("map.xml"), "<mapping-table><col-def name=\"dept\"/><col-def name=\"code\"/>"
			+ "<row><col>Sales</col><col>S01</col></row></mapping-table>");
		Path policy = dir.resolve("map-test.xml");
		Files.writeString(policy, Files.readString(input("policy-test.xml")).replace("<token-xpath expression=\"count(add-attr)\"/>",
			"<token-map table=\"map.xml\" src=\"dept\" dest=\"code\"><token-text>Sales</token-text></token-map>"));
		String doc = returned(run(policy));
		assertTrue(doc.contains(" in S01 attributes"), doc);
	}

	@Test
	void joinsLeadingEmptyValueWithItsDelimiter() throws Exception
	{
		Path policy = dir.resolve("join.xml");
		// The add-attr values are joined with ";". Once the given name is empty, the result starts
		// with an empty field and then ";Smith;".
		Files.writeString(policy, Files.readString(input("policy-test.xml"))
			.replace("<token-xpath expression=\"count(add-attr)\"/>",
				"<token-join delimiter=\";\"><token-xpath expression=\"add-attr/value\"/></token-join>")
			.replace("<value type=\"string\">John</value>", "<value type=\"string\"/>"));
		String doc = returned(run(policy));
		// the empty given name keeps its field
		assertTrue(doc.contains(" in ;Smith;"), doc);
	}

	@Test
	void matchesVariableWithBracesAsPlainTextInRegex() throws Exception
	{
		Path policy = dir.resolve("braces.xml");
		// The regex comes only from the variable. The variable and Surname are both set to
		// Sm{2}.th, so the condition holds only if the braces and dot are matched literally.
		Files.writeString(policy, Files.readString(input("policy-test.xml"))
			.replace("<if-op-attr name=\"Surname\" op=\"available\"/>",
				"<if-op-attr name=\"Surname\" op=\"equal\" mode=\"regex\">$user-base$</if-op-attr>")
			.replace("<value>ou=people,o=example</value>", "<value>Sm{2}.th</value>")
			.replace("<value type=\"string\">Smith</value>", "<value type=\"string\">Sm{2}.th</value>"));
		String doc = returned(run(policy));
		assertTrue(doc.contains("<value type=\"string\">John SM{2}.TH</value>"), doc);
	}

	@Test
	void reportsBadXPathWhenPolicyLoads() throws Exception
	{
		Path bad = dir.resolve("bad.xml");
		Files.writeString(bad, Files.readString(input("policy-test.xml"))
			.replace("association[@state='disabled']", "association[@state="));
		String printed = run(bad);
		// the error names the expression and where it stands (file and line)
		assertTrue(printed.matches("(?s).*Code\\(-9130\\) Invalid xpath: file:\\S*bad\\.xml:\\d+, association\\[@state=,.*"), printed);
		assertFalse(printed.contains("Policy returned:"), printed);
	}

	@Test
	void reportsBadRegexBuiltFromVariableWhenNegated() throws Exception
	{
		Path bad = dir.resolve("regex.xml");
		// The trailing "(" leaves an unclosed group in the built regex.
		Files.writeString(bad, Files.readString(input("policy-test.xml")).replace("<if-op-attr name=\"Surname\" op=\"available\"/>",
			"<if-op-attr name=\"Surname\" op=\"not-equal\" mode=\"regex\">$user-base$(</if-op-attr>"));
		String printed = run(bad);
		// the policy stops at the condition instead of taking "not-equal" as true
		assertTrue(printed.contains("Code(-9129) Invalid regex"), printed);
		assertFalse(printed.contains("Policy returned:"), printed);
	}
}
