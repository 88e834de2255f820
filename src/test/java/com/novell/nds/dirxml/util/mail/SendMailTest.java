package com.novell.nds.dirxml.util.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** A policy's send-email action delivers through SendMail to an SMTP server on loopback. */
class SendMailTest
{
	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());

	@Test
	void policyActionDeliversMail() throws Exception
	{
		Path policy = Path.of(getClass().getResource("/mail/send-email-test.xml").toURI());
		// The rule tester runs the policy; SendMail takes the SMTP port from the system properties
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dmail.smtp.port=" + smtp.getSmtp().getPort(),
			"-cp", System.getProperty("java.class.path"), "com.novell.nds.dirxml.engine.rules.Test", policy.toString()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		assertTrue(smtp.waitForIncomingEmail(5000, 2), out);
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("Welcome Bob", m.getSubject());
		assertEquals("sync@example.org", m.getFrom()[0].toString());
		assertEquals("ann@example.org", m.getHeader("Cc", null));
		assertTrue(GreenMailUtil.getBody(m).contains("Your account is ready."));
		// a custom header with a non-ASCII value keeps its name; only the value is encoded
		String greeting = m.getHeader("X-Greeting", null);
		assertTrue(greeting != null && MimeUtility.decodeText(greeting).matches("Gr..e"), String.valueOf(greeting));
	}
}
