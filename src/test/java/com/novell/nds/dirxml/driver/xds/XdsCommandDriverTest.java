package com.novell.nds.dirxml.driver.xds;

import static org.junit.jupiter.api.Assertions.assertTrue;

import callador.driver.cmddriver.CMDDriverDriverShim;
import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.driver.TraceInterface;
import com.novell.nds.dirxml.driver.XmlDocument;
import org.junit.jupiter.api.Test;

/**
 * The XDS library as the command driver uses it: init documents read into typed parameters, and the
 * fatal statuses for a bad parameter and a missing init-params element (CMDDriverTest covers the
 * round trip).
 */
class XdsCommandDriverTest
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

	static XmlDocument init(String options)
	{
		return new XmlDocument("<nds dtdversion=\"3.5\"><input><init-params src-dn=\"\\T\\o\\cmd\">"
			+ options + "</init-params></input></nds>");
	}

	@Test
	void initReportsBadParameterAndMissingInitParams()
	{
		CMDDriverDriverShim driver = new CMDDriverDriverShim();
		driver.init(init(""));
		String bad = driver.getPublicationShim().init(init("<publisher-options><pub-polling-interval>0"
			+ "</pub-polling-interval></publisher-options>")).getDocumentString();
		assertTrue(bad.contains("level=\"fatal\"")
			&& bad.contains("Invalid value '0' for parameter 'pub-polling-interval': not positive."), bad);

		String missing = driver.getSubscriptionShim().init(new XmlDocument("<nds><input/></nds>")).getDocumentString();
		assertTrue(missing.contains("level=\"fatal\"") && missing.contains("no &lt;init-params&gt; element"), missing);
	}
}
