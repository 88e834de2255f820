/*
 * Checks that a policy's role and resource actions, run through the rule tester, change the state
 * held by an in-process provisioning service. Each test gets a new service on a free port, started
 * before and stopped after it. Every policy is written into the temporary folder with its
 * placeholder URL replaced by the service's base URL, then run by RuleTesterTest.run, whose
 * printed output is either checked directly or narrowed by RuleTesterTest.returned to the returned
 * document. The assertions read the service's resources, roles and assignments, and the op
 * properties the policy copied from its local variables, so they see both sides of each SOAP or
 * REST call. The direct OAuth test drives the grant request without any policy.
 */
package com.novell.nds.dirxml.engine.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norberen.idm.rest.HTTPConnectionInfo;
import com.norberen.idm.rest.OAuth2;
import com.norberen.idm.rest.OrderedProperties;
import com.novell.nds.dirxml.engine.EngineTrace;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.provisioning.ProvisioningService;

/** A policy's role and resource actions, over SOAP and REST, change what the provisioning service holds. */
class ProvisioningActionsTest
{
	/**
	 * DN of the Staff role the role-test policy creates, under Level10 of the service's role
	 * definitions.
	 */
	static final String ROLE = "cn=Staff,cn=Level10,cn=RoleDefs," + ProvisioningService.CONFIG_DN;

	@TempDir
	Path dir;
	/**
	 * A new service per test, so resources, roles and assignments never carry over between tests.
	 */
	ProvisioningService service;

	@BeforeEach
	void start() throws Exception
	{
		// Port 0 lets the service pick a free port; getBaseUrl then reports it.
		service = new ProvisioningService(0);
		service.start();
	}

	@AfterEach
	void stop()
	{
		service.stop();
	}

	/** Runs rules/role-test.xml against the service, with the role to assign and the variable to keep. */
	String run(String roleID, String variable) throws Exception
	{
		// Called with "$success.do-create-role$" and "success.do-add-role", the two later
		// replacements leave the text unchanged, so only the URL differs from the stored policy.
		Path policy = dir.resolve("role-test.xml");
		Files.writeString(policy, Files.readString(RuleTesterTest.input("role-test.xml"))
			.replace("http://127.0.0.1:8080/prov", service.getBaseUrl())
			.replace("$success.do-create-role$", roleID).replace("success.do-add-role", variable));
		return RuleTesterTest.run(policy);
	}

	@Test
	void policyCreatesResourceAndRoleAndAssignsRole() throws Exception
	{
		// The default arguments assign the role just created and keep the success variable.
		String doc = RuleTesterTest.returned(run("$success.do-create-role$", "success.do-add-role"));
		String resource = "cn=Mailbox,cn=ResourceDefs," + ProvisioningService.CONFIG_DN;
		// String.valueOf turns a missing resource into "null", which fails the assertion with the
		// document as message rather than throwing.
		assertTrue(String.valueOf(service.getResources().get(resource)).contains("Mail account"), doc);
		assertTrue(service.getRoles().containsKey(ROLE), doc);
		List<Map<String, Object>> assigned = service.getAssignments();
		// Exactly one assignment, for jsmith to the Staff role.
		assertEquals(1, assigned.size(), doc);
		assertEquals(ROLE, assigned.get(0).get("role"));
		assertEquals("cn=jsmith,ou=people,o=example", assigned.get(0).get("identity"));
		// the request the service made comes back into the operation
		assertTrue(doc.contains("request=\"" + assigned.get(0).get("requestDN") + "\""), doc);
	}

	@Test
	void failedCreateClearsEarlierSuccess() throws Exception
	{
		// The same create action appears twice in one rule, so both run against the same service.
		String create = "<do-create-resource url=\"URL\" id=\"cn=admin,o=system\" resource-name=\"Mailbox\"><arg-password><token-text>secret</token-text></arg-password></do-create-resource>";
		Path policy = dir.resolve("twice.xml");
		// The URL placeholder is replaced once across the whole concatenated policy, covering both
		// create actions.
		Files.writeString(policy, ("<rule-test from-nds=\"true\" driver-dn=\"\\TREE\\org\\driverset\\driver\"><policy><rule><conditions/><actions>"
			+ create + create + "<do-set-op-property name=\"created\"><arg-string><token-local-variable name=\"success.do-create-resource\"/></arg-string></do-set-op-property>"
			+ "</actions></rule></policy><nds dtdversion=\"4.0\"><input><add class-name=\"User\" src-dn=\"\\TREE\\org\\people\\jsmith\"/></input></nds></rule-test>")
			.replace("URL", service.getBaseUrl()));
		String doc = RuleTesterTest.returned(RuleTesterTest.run(policy));
		// the second create fails (the resource exists), so no DN is left for it
		assertTrue(doc.contains("created=\"\""), doc);
	}

	@Test
	void refusedAssignmentIsLoggedAndKeptInErrorVariable() throws Exception
	{
		// The role ID names nothing the service knows, and error.do-add-role is kept in place of
		// the success variable.
		String printed = run("cn=Nope,cn=RoleDefs,o=x", "error.do-add-role");
		assertTrue(service.getAssignments().isEmpty());
		// the status names the action's error and carries the service's reason
		assertTrue(printed.matches("(?s).*Code\\(-9205\\) Error: add role: \\S+, cn=Nope,cn=RoleDefs,o=x, "
			+ "cn=jsmith,ou=people,o=example, \\S+: no role or resource cn=Nope,cn=RoleDefs,o=x.*"), printed);
		// The service's exception text ends up in the request attribute, because the error
		// variable was kept there.
		assertTrue(RuleTesterTest.returned(printed).contains("request=\"com.novell.nds.dirxml.soap.rolestubs.NrfServiceException: no role"), printed);
	}

	@Test
	void operationOfAnotherClassAfterAGroupIsAssignedAsUser() throws Exception
	{
		String password = "<arg-password><token-text>secret</token-text></arg-password>";
		Path policy = dir.resolve("types.xml");
		// A Group add comes before a Person add, and the policy's actions run for each operation
		// in order.
		Files.writeString(policy, ("<rule-test from-nds=\"true\" app-dn-format=\"ldap\" driver-dn=\"\\TREE\\org\\driverset\\driver\"><policy><rule><conditions/><actions>"
			+ "<do-create-role url=\"URL\" id=\"cn=admin,o=system\" role-name=\"Staff\">" + password + "</do-create-role>"
			+ "<do-add-role url=\"URL\" id=\"cn=admin,o=system\" role-id=\"" + ROLE + "\">" + password + "</do-add-role>"
			+ "</actions></rule></policy><nds dtdversion=\"4.0\"><input><add class-name=\"Group\" qualified-src-dn=\"O=example\\OU=groups\\CN=staff\"/>"
			+ "<add class-name=\"Person\" qualified-src-dn=\"O=example\\OU=people\\CN=jsmith\"/></input></nds></rule-test>")
			.replace("URL", service.getBaseUrl()));
		String printed = RuleTesterTest.run(policy);
		List<Map<String, Object>> assigned = service.getAssignments();
		// The Group gives GROUP_TO_ROLE; the Person that follows is not a Group, so it gets
		// USER_TO_ROLE, in the order the operations ran.
		assertEquals(List.of("GROUP_TO_ROLE", "USER_TO_ROLE"), assigned.stream().map(a -> a.get("assignmentType")).toList(), printed);
	}

	@Test
	void refusedTokenGrantIsTheRestActionsError() throws Exception
	{
		Path policy = dir.resolve("grant.xml");
		// The two passwords differ, and the test expects the token grant to be refused.
		Files.writeString(policy, ("<rule-test from-nds=\"true\" driver-dn=\"\\TREE\\org\\driverset\\driver\"><policy><rule><conditions/><actions>"
			+ "<do-create-resource use-rest=\"true\" url=\"URL\" id=\"cn=admin,o=system\" osp-clientid=\"provclient\" resource-name=\"Desk\">"
			+ "<arg-password><token-text>secret</token-text></arg-password><arg-password><token-text>wrong</token-text></arg-password></do-create-resource>"
			+ "<do-set-op-property name=\"error\"><arg-string><token-local-variable name=\"error.do-create-resource\"/></arg-string></do-set-op-property>"
			+ "</actions></rule></policy><nds dtdversion=\"4.0\"><input><add class-name=\"User\" src-dn=\"\\TREE\\org\\people\\jsmith\"/></input></nds></rule-test>")
			.replace("URL", service.getBaseUrl()));
		// Copies error.do-create-resource into the error op property so the returned document
		// shows it.
		String doc = RuleTesterTest.returned(RuleTesterTest.run(policy));
		// the refused token grant is the error, not the unauthorized catalog call made without a token
		assertTrue(doc.contains("OAuth token grant from ") && doc.contains("failed with status 400"), doc);
	}

	@Test
	void addedApproverFollowsExistingApprovers() throws Exception
	{
		// Two passwords with the same value, so the REST calls that need a token can get one.
		String passwords = "<arg-password><token-text>secret</token-text></arg-password><arg-password><token-text>secret</token-text></arg-password>";
		Path policy = dir.resolve("approvers.xml");
		// Desk is created with approvers a and b, given as one semicolon-separated string, then
		// modified to add c.
		Files.writeString(policy, ("<rule-test from-nds=\"true\" driver-dn=\"\\TREE\\org\\driverset\\driver\"><policy><rule><conditions/><actions>"
			+ "<do-create-resource use-rest=\"true\" url=\"URL\" id=\"cn=admin,o=system\" osp-clientid=\"provclient\" resource-name=\"Desk\">" + passwords
			+ "<arg-string name=\"grant-approver\"><token-text>cn=a,o=x;cn=b,o=x</token-text></arg-string></do-create-resource>"
			+ "<do-modify-resource url=\"URL\" id=\"cn=admin,o=system\" osp-clientid=\"provclient\" dn=\"$success.do-create-resource$\">" + passwords
			+ "<arg-string name=\"grant-approver\"><token-text>cn=c,o=x</token-text></arg-string>"
			+ "<arg-string name=\"revoke-approver\"/><arg-string name=\"description\"><token-text>Desk loan</token-text></arg-string></do-modify-resource>"
			+ "</actions></rule></policy><nds dtdversion=\"4.0\"><input><add class-name=\"User\" src-dn=\"\\TREE\\org\\people\\jsmith\"/></input></nds></rule-test>")
			.replace("URL", service.getBaseUrl()));
		String printed = RuleTesterTest.run(policy);
		Map<String, Object> desk = service.getResources().get("cn=Desk,cn=ResourceDefs," + ProvisioningService.CONFIG_DN);
		// a and b get sequences 1 and 2 from the create, and c follows as 3.
		assertEquals("[1, 2, 3]", ((List<?>) desk.get("approvers")).stream().map(a -> ((Map<?, ?>) a).get("sequence")).toList().toString(), printed);
		// an empty revoke-approver copies the grant approvers without a grant quorum, and the next argument applies
		assertEquals(desk.get("approvers"), desk.get("revokeApprovers"), printed);
		assertEquals("Desk loan", desk.get("description"), printed);
	}

	@Test
	void policyCreatesResourceAndModifiesSoapRoleOverRest() throws Exception
	{
		Path policy = dir.resolve("rest-test.xml");
		// The REST policy takes the service's host root, so "/prov" is cut from the base URL.
		Files.writeString(policy, Files.readString(RuleTesterTest.input("rest-test.xml"))
			.replace("http://127.0.0.1:8080", service.getBaseUrl().replace("/prov", "")));
		String printed = RuleTesterTest.run(policy);
		String doc = RuleTesterTest.returned(printed);
		String role = "cn=Helpdesk,cn=Level10,cn=RoleDefs," + ProvisioningService.CONFIG_DN;
		String resource = "cn=Laptop,cn=ResourceDefs," + ProvisioningService.CONFIG_DN;
		assertTrue(String.valueOf(service.getResources().get(resource)).contains("Laptop loan"), doc);
		// the role created over SOAP is changed over REST
		assertEquals("50", service.getRoles().get(role).get("approvalQuorum"), doc);
		assertTrue(String.valueOf(service.getRoles().get(role).get("owners")).contains("cn=boss,ou=people,o=example"), doc);
		// the endpoint call reads the role's new resource back
		assertTrue(doc.contains("mapped=\"{&quot;arraySize&quot;:1,&quot;resources&quot;:[{&quot;id&quot;:&quot;" + resource), doc);
		// the XDAS event reaches the tester's trace
		assertTrue(printed.contains("TargetData = " + role), printed);
		// the token request's headers are traced by name; the Basic value holds provclient:secret
		assertTrue(printed.contains("key = Authorization"), printed);
		// Only the header's name may be traced: the Base64 of provclient:secret must not appear in
		// the output.
		assertFalse(printed.contains(Base64.getEncoder().encodeToString("provclient:secret".getBytes())), printed);
	}

	@Test
	void oauthGrantKeepsItsResponse() throws Exception
	{
		// The grant endpoint shares the service's host root with /prov replaced by the OAuth path.
		String grant = service.getBaseUrl().replace("/prov", "/osp/a/idm/auth/oauth2/grant");
		HTTPConnectionInfo conn = new HTTPConnectionInfo();
		conn.m_url = new URL(grant);
		// The URL is set first, since the HTTP client is made from this connection info.
		conn.makeHttpClient();
		OAuth2 oauth = new OAuth2(conn);
		oauth.init(new OrderedProperties(), new EngineTrace(0L));
		oauth.setURIExtension(grant);
		OrderedProperties query = new OrderedProperties();
		query.put("grant_type", "password");
		query.put("username", "cn=admin,o=system");
		query.put("password", "secret");
		oauth.setQueryOptions(query);
		oauth.setAuthorizationHeader(Base64.getEncoder().encodeToString("provclient:secret".getBytes()));
		// The test expects this call to leave a response code of 200 and a body holding
		// access_token.
		oauth.getAuthorizationHeader();
		assertEquals(200, oauth.getResponseCode());
		assertTrue(oauth.getResponseString().contains("access_token"), oauth.getResponseString());
	}

	@Test
	void parentAndChildRoleLinksGoOnlyWhereNamed() throws Exception
	{
		// Three role DNs made by swapping Staff in ROLE, so all share its Level10 container.
		String boss = ROLE.replace("Staff", "Boss"), member = ROLE.replace("Staff", "Member"), team = ROLE.replace("Staff", "Team");
		String create = "<do-create-role url=\"URL\" id=\"cn=admin,o=system\" role-name=\"%s\"><arg-password><token-text>secret</token-text></arg-password></do-create-role>";
		Path policy = dir.resolve("links.xml");
		// The modify's dn is $success.do-create-role$, which after three creates holds Team, the
		// last role made; each role-association reads DN;name;parent or child.
		Files.writeString(policy, ("<rule-test from-nds=\"true\" driver-dn=\"\\TREE\\org\\driverset\\driver\"><policy><rule><conditions/><actions>"
			+ String.format(create, "Boss") + String.format(create, "Member") + String.format(create, "Team")
			+ "<do-modify-role url=\"URL\" id=\"cn=admin,o=system\" osp-clientid=\"provclient\" dn=\"$success.do-create-role$\">"
			+ "<arg-password><token-text>secret</token-text></arg-password><arg-password><token-text>secret</token-text></arg-password>"
			+ "<arg-string name=\"role-association\"><token-text>" + boss + ";boss;parent</token-text></arg-string>"
			+ "<arg-string name=\"role-association\"><token-text>" + member + ";member;child</token-text></arg-string>"
			+ "</do-modify-role></actions></rule></policy><nds dtdversion=\"4.0\"><input><add class-name=\"User\" src-dn=\"\\TREE\\org\\people\\jsmith\"/></input></nds></rule-test>")
			.replace("URL", service.getBaseUrl()));
		String printed = RuleTesterTest.run(policy);
		Map<String, Map<String, Object>> roles = service.getRoles();
		// Team gets Member as a child and Boss as a parent, and Boss must be absent from the child
		// links.
		assertTrue(String.valueOf(roles.get(team).get("childRoles")).contains(member), printed);
		// the parent link is not sent again as a child link
		assertFalse(String.valueOf(roles.get(team).get("childRoles")).contains(boss), printed);
		assertTrue(String.valueOf(roles.get(team).get("parentRoles")).contains(boss), printed);
	}
}
