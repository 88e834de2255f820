package com.novell.nds.dirxml.engine.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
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
	static final String ROLE = "cn=Staff,cn=Level10,cn=RoleDefs," + ProvisioningService.CONFIG_DN;

	@TempDir
	Path dir;
	ProvisioningService service;

	@BeforeEach
	void start() throws Exception
	{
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
		Path policy = dir.resolve("role-test.xml");
		Files.writeString(policy, Files.readString(RuleTesterTest.input("role-test.xml"))
			.replace("http://127.0.0.1:8080/prov", service.getBaseUrl())
			.replace("$success.do-create-role$", roleID).replace("success.do-add-role", variable));
		return RuleTesterTest.run(policy);
	}

	@Test
	void policyCreatesResourceAndRoleAndAssignsRole() throws Exception
	{
		String doc = RuleTesterTest.returned(run("$success.do-create-role$", "success.do-add-role"));
		String resource = "cn=Mailbox,cn=ResourceDefs," + ProvisioningService.CONFIG_DN;
		assertTrue(String.valueOf(service.getResources().get(resource)).contains("Mail account"), doc);
		assertTrue(service.getRoles().containsKey(ROLE), doc);
		List<Map<String, Object>> assigned = service.getAssignments();
		assertEquals(1, assigned.size(), doc);
		assertEquals(ROLE, assigned.get(0).get("role"));
		assertEquals("cn=jsmith,ou=people,o=example", assigned.get(0).get("identity"));
		// the request the service made comes back into the operation
		assertTrue(doc.contains("request=\"" + assigned.get(0).get("requestDN") + "\""), doc);
	}

	@Test
	void refusedAssignmentIsLoggedAndKeptInErrorVariable() throws Exception
	{
		String printed = run("cn=Nope,cn=RoleDefs,o=x", "error.do-add-role");
		assertTrue(service.getAssignments().isEmpty());
		// the status names the action's error and carries the service's reason
		assertTrue(printed.matches("(?s).*Code\\(-9205\\) Error: add role: \\S+, cn=Nope,cn=RoleDefs,o=x, "
			+ "cn=jsmith,ou=people,o=example, \\S+: no role or resource cn=Nope,cn=RoleDefs,o=x.*"), printed);
		assertTrue(RuleTesterTest.returned(printed).contains("request=\"com.novell.nds.dirxml.soap.rolestubs.NrfServiceException: no role"), printed);
	}

	@Test
	void policyCreatesResourceAndModifiesSoapRoleOverRest() throws Exception
	{
		Path policy = dir.resolve("rest-test.xml");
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
	}
}
