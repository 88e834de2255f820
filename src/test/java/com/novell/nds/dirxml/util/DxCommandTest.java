package com.novell.nds.dirxml.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.Submitter;
import com.novell.nds.dirxml.job.Job;
import com.novell.nds.dirxml.job.JobManager;
import com.novell.nds.dirxml.job.JobResult;

import stubs.dir.Directory;
import stubs.dir.Entry;
import stubs.dir.Tree;
import stubs.host.Host;

/**
 * DxCommand against the running stand-in host over its loopback port: the driver list with
 * states, stopping and starting a driver, a named password set (the engine reads it back, the
 * menu lists it), the host's own settings, resync and server key, a job started and aborted, and an
 * unknown action refused with the usage text.
 */
class DxCommandTest
{
	private static final String DRIVER = "system\\driverset\\loopback", JOB = "system\\driverset\\job";

	private String[] base;

	private int run(String... action)
	{
		String[] args = new String[base.length + action.length];
		System.arraycopy(base, 0, args, 0, base.length);
		System.arraycopy(action, 0, args, base.length, action.length);
		return DxCommand.commandLine(args);
	}

	private void await(int value, String... action) throws InterruptedException
	{
		for (int i = 0; i < 150 && run(action) != value; i++)
			Thread.sleep(200);
		assertEquals(value, run(action));
	}

	/** A job of the user's own: it runs until it is aborted, and reports that as its final result. */
	public static class UntilAbortedJob implements Job
	{
		static final AtomicInteger runs = new AtomicInteger();

		public JobResult[] checkConfig(JobManager manager, Locale locale)
		{
			return null;
		}

		public JobResult[] execute(JobManager manager)
		{
			runs.incrementAndGet();
			while (!manager.mustAbort())
				LockSupport.parkNanos(100_000_000L);
			JobResult result = manager.allocateResult();
			result.setLevel(JobResult.ABORTED);
			result.setMessage("aborted after run " + runs.get());
			return new JobResult[] { result };
		}
	}

	@Test
	void drivesTheEngineOverTheLoopbackPort(@TempDir Path tmp) throws Exception
	{
		System.setProperty("stubs.host.port", "0");
		System.setProperty("stubs.cache.dir", tmp.resolve("dxcache").toString());
		int port = Host.start();
		PrintStream out = System.out, err = System.err;
		InputStream in = System.in;
		try
		{
			base = new String[] { "-q", "-host", "127.0.0.1", "-port", String.valueOf(port),
				"-user", "\\IDSYNC-TREE\\system\\admin", "-password", "secret" };
			await(2, "-getstate", DRIVER);
			assertEquals(0, run("-stop", DRIVER));
			await(0, "-getstate", DRIVER);
			assertEquals(0, run("-start", DRIVER));
			await(2, "-getstate", DRIVER);

			assertEquals(0, run("-setnamedpassword", DRIVER, "dbpwd", "s3cr3t", "Database password"));
			assertEquals("s3cr3t", ConfigAbstraction.getNamedPassword(
				DDSServ.getLocalEntryID("\\IDSYNC-TREE\\" + DRIVER), "dbpwd", MiscDS.createLocalContext()));

			// the host's own sub-verbs: cache limit, remote loader password, log events; a start option
			// with no resync word at the end of the line
			Tree tree = Directory.tree();
			assertEquals(0, run("-setcachelimit", DRIVER, "500"));
			assertEquals(500, run("-getcachelimit", DRIVER));
			assertEquals(0, run("-setremoteloaderpassword", DRIVER, "rlpw"));
			assertEquals(0, run("-setlogevents", DRIVER, "7", "8"));
			assertEquals(List.of(7, 8), tree.find("\\IDSYNC-TREE\\" + DRIVER).values(tree.attr("DirXML-LogEvents"))
				.stream().map(v -> v.data).toList());
			assertEquals(0, run("-setstartoption", DRIVER, "auto"));

			// a job of the driver set, added through Submitter: its next run time in seconds; started
			// once, running until it is aborted
			Path job = Files.writeString(tmp.resolve("job.xml"), "<nds dtdversion=\"2.0\"><input><add class-name=\"DirXML-Job\" "
				+ "dest-dn=\"\\IDSYNC-TREE\\" + JOB + "\"><add-attr attr-name=\"DirXML-ServerList\"><value>\\IDSYNC-TREE\\system\\server"
				+ "</value></add-attr><add-attr attr-name=\"XmlData\"><value><![CDATA[<job-aggregation><job-definition type=\"java\" "
				+ "schedule=\"0 0 1 1 *\"><java-class>" + UntilAbortedJob.class.getName() + "</java-class><configuration-values>"
				+ "<definitions/></configuration-values></job-definition></job-aggregation>]]></value></add-attr></add></input></nds>");
			Submitter.main(new String[] { "127.0.0.1", String.valueOf(port), base[6], "secret", job.toString() });
			assertEquals(0, run("-updatejob", JOB));
			long now = System.currentTimeMillis() / 1000, next = run("-getjobnextruntime", JOB);
			assertTrue(next > now && next <= now + 366 * 86400, next + " at " + now);
			assertEquals(0, run("-startjob", JOB));
			await(1, "-getjobrunningstate", JOB);
			assertEquals(0, run("-abortjob", JOB));
			await(0, "-getjobrunningstate", JOB);
			assertEquals(1, UntilAbortedJob.runs.get());

			// menus: driver operations, the driver (listed with its state), passwords: list named
			// passwords, passwords state; resync; driver set: regenerate the server key; the job's state
			ByteArrayOutputStream menus = new ByteArrayOutputStream();
			System.setIn(new ByteArrayInputStream("3\n1\n13\n7\n8\n9\n6\nn\n15\n4\n4\ny\n5\n7\n2\n1\n4\n".getBytes()));
			System.setOut(new PrintStream(menus, true));
			assertEquals(0, run());
			assertTrue(menus.toString().matches("(?s).*1\\. loopback +Auto start +Running.*"), menus.toString());
			assertTrue(menus.toString().contains("dbpwd,\tDatabase password"), menus.toString());
			assertTrue(menus.toString().contains("Remote Loader password: Set"), menus.toString());
			assertTrue(menus.toString().contains("1. \\IDSYNC-TREE\\" + JOB), menus.toString());
			assertTrue(menus.toString().contains("Job is stopped, scheduled"), menus.toString());
			assertFalse(Directory.server().values(tree.attr("Public Key")).isEmpty());
			// the resync reaches the loopback driver, which associates the admin user
			Entry admin = tree.find(base[6]);
			for (int i = 0; i < 150 && admin.values(tree.attr("DirXML-Associations")).isEmpty(); i++)
				Thread.sleep(200);
			assertFalse(admin.values(tree.attr("DirXML-Associations")).isEmpty());

			ByteArrayOutputStream usage = new ByteArrayOutputStream();
			System.setErr(new PrintStream(usage, true));
			base[0] = "-v";
			assertEquals(-1, run("-bogus"));
			assertTrue(usage.toString().contains("Usage: DxCommand [options] [actions]"));
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
			System.setIn(in);
			Host.stop();
		}
	}

	/**
	 * A job whose definition names only the driver as its container is refused in the driver set;
	 * one that names the driver set is taken there. The host runs in a process of its own.
	 */
	@Test
	void refusesAJobOutsideItsContainment(@TempDir Path tmp) throws Exception
	{
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).forEach(cmd::add);
		cmd.addAll(List.of("-Dstubs.host.port=0", "-cp", System.getProperty("java.class.path"), "stubs.host.Host"));
		Process host = new ProcessBuilder(cmd).directory(tmp.toFile()).redirectErrorStream(true)
			.redirectOutput(tmp.resolve("host.txt").toFile()).start();
		try
		{
			String port = null;
			for (int i = 0; i < 300 && port == null; i++, Thread.sleep(200))
				if (Files.exists(tmp.resolve("host.txt")) && Files.readString(tmp.resolve("host.txt")).matches("(?s).*loopback port \\d+\\R.*"))
					port = Files.readString(tmp.resolve("host.txt")).replaceAll("(?s).*loopback port (\\d+)\\R.*", "$1");
			assertNotNull(port);
			base = new String[] { "-q", "-host", "127.0.0.1", "-port", port, "-user", "\\IDSYNC-TREE\\system\\admin", "-password", "secret" };
			await(2, "-getstate", DRIVER);
			StringBuilder jobs = new StringBuilder("<nds dtdversion=\"2.0\"><input>");
			for (String c : new String[] { "Driver", "DriverSet" })
				jobs.append("<add class-name=\"DirXML-Job\" dest-dn=\"\\IDSYNC-TREE\\system\\driverset\\in").append(c)
					.append("\"><add-attr attr-name=\"DirXML-ServerList\"><value>\\IDSYNC-TREE\\system\\server</value></add-attr>")
					.append("<add-attr attr-name=\"XmlData\"><value><![CDATA[<job-aggregation><job-definition type=\"java\"><java-class>")
					.append(UntilAbortedJob.class.getName()).append("</java-class><containment>DirXML-").append(c)
					.append("</containment><configuration-values><definitions/></configuration-values></job-definition></job-aggregation>]]></value></add-attr></add>");
			Path job = Files.writeString(tmp.resolve("job.xml"), jobs.append("</input></nds>"));
			Submitter.main(new String[] { "127.0.0.1", port, base[6], "secret", job.toString() });
			assertNotEquals(0, run("-updatejob", "system\\driverset\\inDriver"));
			assertEquals(0, run("-updatejob", "system\\driverset\\inDriverSet"));
		}
		finally
		{
			host.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
	}
}
