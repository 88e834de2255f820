/*
 * Parses XML strings into InputDocument through a plain DOM builder and checks what its accessors
 * return. It then builds an OutputDocument and reads back its association, status and source
 * parts. Besides the normal values, the tests cover several edge cases: a filter cut short, a
 * driver DN without backslashes, option text after a comment, an out-of-range status level and a
 * missing association key.
 */
package com.novell.nds.dirxml.driver.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The driver documents: an init/event document read, status and association output built. */
class DriverDocumentTest
{
	/**
	 * The builder factory keeps its defaults, so parsing is not namespace-aware; the parsed DOM is
	 * wrapped as it is.
	 */
	static InputDocument parse(String xml) throws Exception
	{
		return new InputDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
	}

	@Test
	void readsInitAndEventDocuments() throws Exception
	{
		InputDocument init = parse("<nds dtdversion='2.0'><input><init-params src-dn='\\TREE\\system\\LDAP Driver'>"
			+ "<authentication-info><server>127.0.0.1:389</server><user>cn=admin</user><password>pw</password></authentication-info>"
			+ "<driver-filter><allow-class class-name='User'><allow-attr attr-name='Surname'/><allow-attr attr-name=''/>"
			+ "<allow-attr attr-name='CN'/></allow-class><allow-class/><allow-class class-name='Group'/></driver-filter>"
			+ "<driver-options><port>389</port></driver-options></init-params></input></nds>");
		assertEquals("\\TREE\\system\\LDAP Driver", init.getDriverDN());
		// The RDN is the text after the last backslash of src-dn.
		assertEquals("LDAP Driver", init.getDriverRDN());
		AuthenticationInfo ai = init.getAuthenticationInfo();
		assertEquals(List.of("127.0.0.1:389", "cn=admin", "pw"), List.of(ai.getServerName(), ai.getUserName(), ai.getPassword()));
		// The first entry of the init document is the init-params element itself.
		assertEquals(DSEntry.INIT_PARAMS, init.getFirstDSEntry().getOperationType());
		// Driver options map each child element name of driver-options to its text.
		assertEquals("389", init.getDriverOptionParameters().get("port"));
		// an allow-class without a class name ends the filter; empty attribute names are skipped
		Vector filter = init.getDriverFilter();
		assertEquals(1, filter.size());
		DriverFilter user = (DriverFilter) filter.get(0);
		assertEquals("User", user.getAllowClass());
		assertEquals(List.of("Surname", "CN"), user.getAllowAttributes());
		// The publication filter check ignores case, so Surname matches surname.
		assertTrue(user.checkAttrInPubFilter("surname"));

		InputDocument events = parse("<nds><input><add class-name='User' src-dn='\\T\\u1' event-id='e1'>"
			+ "<add-attr attr-name='Surname'><value>Doe</value></add-attr></add>\n"
			+ "<delete class-name='User' src-dn='\\T\\u2'><association state='associated'>cn=u2,o=acme</association></delete></input></nds>");
		// Only elements count as entries; the newline text between add and delete is not one.
		Vector entries = events.getDSEntries();
		assertEquals(2, entries.size());
		DSEntry add = (DSEntry) entries.get(0), del = (DSEntry) entries.get(1);
		assertEquals(DSEntry.ADD, add.getOperationType());
		assertEquals("e1", add.getEventID());
		DSAttribute sn = add.getFirstDSAttribute();
		assertEquals("Surname", sn.getAttributeName());
		assertEquals("Doe", sn.getFirstValue().getValue());
		assertEquals(DSEntry.DELETE, del.getOperationType());
		// For a delete, the association key is the text of its association element.
		assertEquals("cn=u2,o=acme", del.getAssociationKey());

		// the mistake: a driver DN without backslashes and no init-params at all
		assertNull(parse("<nds><input><init-params src-dn='LDAP Driver'/></input></nds>").getDriverRDN());
		// A document without init-params gives null for the driver DN and the authentication info
		// instead of throwing.
		assertNull(events.getDriverDN());
		assertNull(events.getAuthenticationInfo());
	}

	@Test
	void readsOptionParametersThatStartWithAComment() throws Exception
	{
		InputDocument init = parse("<nds><input><init-params><driver-options><port><!-- LDAP -->389</port>"
			+ "</driver-options></init-params></input></nds>");
		// The comment node before the text is passed over, so the value is 389 and not an empty
		// string.
		assertEquals("389", init.getDriverOptionParameters().get("port"));
	}

	@Test
	void buildsStatusAndAssociationOutput()
	{
		OutputDocument out = new OutputDocument();
		// Source info is added first, so source is the first child of the root element.
		out.addSourceEntryInfo("1.0", "LDAP Driver");
		// The add-association goes under output, with dest-dn and event-id attributes and the key
		// as its text.
		out.addAddAssociationInfo("\\T\\u1", "cn=u1,o=acme", "e1", null);
		out.addStatusErrorInfo("added", CommonDocument.SL_SUCCESS, "e1");
		// A second status at error level; the worst level and the overall level then report error,
		// while the status for e1 stays success.
		out.createStatusDoc("no such host", "app-connection", "91", CommonDocument.SL_ERROR);
		Document doc = out.getDOMDocument();
		Element assoc = (Element) doc.getElementsByTagName("add-association").item(0);
		assertEquals("output", assoc.getParentNode().getNodeName());
		assertEquals("\\T\\u1", assoc.getAttribute("dest-dn"));
		assertEquals("e1", assoc.getAttribute("event-id"));
		assertEquals("cn=u1,o=acme", assoc.getTextContent());
		assertEquals("source", doc.getDocumentElement().getFirstChild().getNodeName());
		assertEquals(CommonDocument.SL_SUCCESS, out.getStatusLevelByEventID("e1"));
		assertEquals(CommonDocument.SL_ERROR, out.getWorstStatusLevel());
		assertEquals(CommonDocument.SL_ERROR, out.getStatusLevel());
		// Only the error status appears among the bad statuses, and its message is the last entry.
		assertEquals(List.of("2", "no such host"), out.getAllBadStatus());

		// the mistakes: an out-of-range level and an association without a key write nothing
		int statuses = out.getStatusElements().getLength();
		assertNull(out.createStatusErrorDoc("bad", 5));
		out.addAddAssociationInfo("\\T\\u2", null);
		assertEquals(statuses, out.getStatusElements().getLength());
		assertEquals(1, doc.getElementsByTagName("add-association").getLength());
		// a document read back keeps its first status
		assertEquals(CommonDocument.SL_SUCCESS, new OutputDocument(doc).getStatusLevel());
	}
}
