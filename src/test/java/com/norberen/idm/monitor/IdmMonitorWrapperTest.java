package com.norberen.idm.monitor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;
import java.util.Map;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.userapp.UserAppStatistics;
import stubs.dir.Directory;
import stubs.dir.Entry;
import stubs.dir.Schema;
import stubs.dir.Tree;
import stubs.dir.Value;
import stubs.host.Host;

/**
 * Asks as the directory server's monitoring does, with the engine running on the seed tree: the
 * whole monitor, one driver by its dotted base, a base that matches nothing, and the loopback
 * driver's figures before and after it has processed an add. The host's console asks the same.
 */
class IdmMonitorWrapperTest
{
	/**
	 * A dotted base naming only the loopback driver, used by both the console query and await.
	 */
	private static final String LOOPBACK = "IDM.Monitor.driverSet_Stats.drivers.loopback";

	@Test
	void answersTheServersMonitoring(@TempDir File cache) throws Exception
	{
		System.setProperty("stubs.host.port", "0");
		System.setProperty("stubs.cache.dir", cache.getPath());
		Tree t = Directory.tree();
		String system = "\\" + t.treeName() + "\\system\\";
		Entry set = t.find(system + "driverset");
		Schema.AttrDef gcvs = t.attr("DirXML-ConfigValues");
		// Read before the host starts, because this ID names the loopback's .db and .lg files
		// deleted at the end.
		long loopbackID = t.find(system + "driverset\\loopback").id;
		try (UserAppStatistics userApp = new UserAppStatistics(0, "admin", "secret"))
		{
			// The seed's UAProvURL names the manual run's port; this run's endpoint has a free one.
			String seeded = new String((byte[]) set.attrs.get(gcvs).get(0).data, UTF_8);
			// The stream is decoded as UTF-8, its URL replaced and re-encoded before Host.start,
			// so the engine starts with this run's endpoint.
			t.setStream(set, gcvs, seeded.replace("http://127.0.0.1:8180", userApp.getURL()).getBytes(UTF_8));
			Host.start();
			try
			{
				JSONObject loopback = await(d -> d.getString("driver-state").equals("running"));
				// No operation has happened yet, so the figures have no ProcessedOperationsCount
				// key at all.
				assertFalse(loopback.has("ProcessedOperationsCount"));
				ByteArrayOutputStream console = new ByteArrayOutputStream();
				// The console reads a single monitor line and prints JSON with the same
				// driverSet_Stats, drivers and loopback nesting as the wrapper.
				Host.console(new BufferedReader(new StringReader("monitor 2 " + LOOPBACK + "\n")), new PrintStream(console, true));
				assertEquals("running", new JSONObject(console.toString()).getJSONObject("driverSet_Stats").getJSONObject("drivers")
						.getJSONObject("loopback").getString("driver-state"));

				// An empty base asks for the whole monitor.
				JSONObject all = new JSONObject(IdmMonitorWrapper.getIdmMonitorData(2, "", 60));
				JSONObject drivers = all.getJSONObject("driverSet_Stats");
				// Of the seed's drivers, loopback runs and userapp is disabled, giving one of
				// each.
				assertEquals(1, drivers.getInt("running"));
				assertEquals(1, drivers.getInt("startUpOption_disabled_count"));
				assertEquals("disabled", drivers.getJSONObject("drivers").getJSONObject("userapp").getString("startOption"));
				// The userapp figures come from the UserAppStatistics endpoint whose URL was
				// written into the config values.
				assertTrue(all.getJSONObject("userapp_stats").getJSONObject("memory_info").getJSONObject("heap").getLong("used") > 0);
				assertTrue(all.has("EngineVersion") && all.has("jvm_stats") && all.has("job_stats"));
				// A base that matches no driver returns this marker instead of JSON, so it is
				// compared as a plain string.
				assertEquals("IDM_MONITOR_RESULT_EMPTY", IdmMonitorWrapper.getIdmMonitorData(2, "IDM.Monitor.driverSet_Stats.drivers.none"));

				// The new user gets an object class and a surname; the loopback's subscriber must
				// then count it as an add.
				t.create(t.find("\\" + t.treeName() + "\\data\\users"), "monitored", Map.of(t.attr("Object Class"),
						List.of(new Value(20, "User")), t.attr("Surname"), List.of(new Value(3, "Doe"))));
				loopback = await(d -> d.has("ProcessedOperationsCount"));
				// The count is read as the string "1", so this checks both the value and its JSON
				// type.
				assertEquals("1", loopback.getJSONObject("ProcessedOperationsCount").getJSONObject("subscriber").getString("add"));
			}
			finally
			{
				Host.stop();
				// The files sit in the working directory and are named after the loopback entry's
				// ID.
				new File("dx" + loopbackID + ".db").delete();
				new File("dx" + loopbackID + ".lg").delete();
			}
		}
	}

	/**
	 * Its own interface, because the checks call JSON getters that throw checked exceptions, which
	 * a Predicate cannot.
	 */
	private interface Check
	{
		boolean test(JSONObject driver) throws Exception;
	}

	/** The loopback driver's figures once the check holds (at most 30 s). */
	private static JSONObject await(Check check) throws Exception
	{
		// Starting from null makes the loop poll at least once before any check runs.
		JSONObject driver = null;
		// At most 60 polls 500 ms apart; if the check never holds, the last figures are still
		// returned and the caller's assertions fail on them.
		for (int i = 0; i < 60 && (driver == null || !check.test(driver)); i++)
		{
			Thread.sleep(500);
			driver = new JSONObject(IdmMonitorWrapper.getIdmMonitorData(2, LOOPBACK)).getJSONObject("driverSet_Stats")
					.getJSONObject("drivers").getJSONObject("loopback");
		}
		return driver;
	}
}
