package com.norberen.idm.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.novell.nds.dirxml.engine.NdsDtd;
import com.sun.jersey.api.client.Client;
import java.lang.reflect.Method;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;
import standin.userapp.UserAppStatistics;

/**
 * Queries that run without the directory host: the engine version and JVM components by dotted
 * base, a base that matches nothing, and the user-app component's REST part against the stand-in
 * endpoint (its settings and password come from the directory, so that part is called directly).
 */
class IdmMonitorWrapperTest
{
	@Test
	void answersWithoutTheHost() throws Exception
	{
		JSONObject version = new JSONObject(IdmMonitorWrapper.getIdmMonitorData(2, "IDM.Monitor.EngineVersion"));
		assertTrue(version.getJSONObject("EngineVersion").getString("EngineVersion").startsWith(NdsDtd.VRDRIVER_PROD_VER + " "));

		JSONObject jvm = new JSONObject(IdmMonitorWrapper.getIdmMonitorData(2, "IDM.Monitor.jvm_stats", 30)).getJSONObject("jvm_stats");
		assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()),
				jvm.getJSONObject("operating_system_stats").getString("processors"));
		assertTrue(jvm.getJSONObject("thread_stats").getJSONObject("thread_info").has(Thread.currentThread().getName()));
		assertTrue(jvm.getJSONObject("memory_stats").getJSONObject("heap").getString("used").matches("[0-9.]+ (Bytes|KB|MB|GB)"));

		JSONObject memory = new JSONObject(IdmMonitorWrapper.getIdmMonitorData(2, "IDM.Monitor.jvm_stats.memory_stats")).getJSONObject("jvm_stats");
		assertEquals(1, memory.length());
		assertTrue(memory.getJSONObject("memory_stats").has("non_heap"));

		assertEquals("IDM_MONITOR_RESULT_EMPTY", IdmMonitorWrapper.getIdmMonitorData(2, "IDM.Monitor.no_such_stats"));
		assertEquals("IDM_MONITOR_RESULT_EMPTY", IdmMonitorWrapper.getIdmMonitorData(2, "IDM.Monitor.jvm_stats.no_such"));

		try (UserAppStatistics userApp = new UserAppStatistics(0, "uaadmin", "secret"))
		{
			Method rest = UserAppComponent.class.getDeclaredMethod("getCompleteData",
					JSONObject.class, String.class, String.class, String.class, Client.class);
			rest.setAccessible(true);
			JSONObject stats = new JSONObject();
			rest.invoke(new UserAppComponent(), stats, "sub", userApp.getURL(), "uaadmin:secret", Client.create());
			assertTrue(stats.getJSONObject("cache_info").getInt("cache-count") > 0);
			assertTrue(stats.getJSONObject("thread_info").getJSONObject("threads").has(Thread.currentThread().getName()));
			assertTrue(stats.getJSONObject("memory_info").getJSONObject("heap").getLong("used") > 0);
			JSONObject refused = new JSONObject();
			rest.invoke(new UserAppComponent(), refused, "sub", userApp.getURL(), "uaadmin:wrong", Client.create());
			assertFalse(refused.keys().hasNext());
		}
	}
}
