package com.novell.nds.dirxml.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The host process starts the engine on the seed tree; a user added and then modified by Submitter
 * over the loopback port goes through the loopback driver's subscriber and back on its publisher;
 * "exit" stops the driver and the engine.
 */
class HostStartTest
{
	@TempDir
	Path dir;

	String read(String file) throws Exception
	{
		Path p = dir.resolve(file);
		return Files.exists(p) ? Files.readString(p) : "";
	}

	String await(String file, String pattern) throws Exception
	{
		Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			Matcher m = p.matcher(read(file));
			if (m.find())
				return m.group(m.groupCount());
		}
		throw new AssertionError("no " + pattern + " in " + file + ":\n" + read(file));
	}

	@Test
	void hostRunsTheLoopbackDriver() throws Exception
	{
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
		ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).forEach(cmd::add);
		cmd.addAll(List.of("-Dstubs.host.port=0", "-Dstubs.trace.file=trace.txt", "-cp", System.getProperty("java.class.path"), "stubs.host.Host"));
		Process host = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
			.redirectOutput(dir.resolve("host.txt").toFile()).start();
		try {
			String port = await("host.txt", "loopback port (\\d+)");
			await("trace.txt", "Engine eval: .*Drivers initialized\\.");
			String user = "\\IDSYNC-TREE\\data\\users\\jdoe";
			Files.writeString(dir.resolve("doc.xml"), "<nds dtdversion=\"2.0\"><input>"
				+ "<add class-name=\"User\" dest-dn=\"" + user + "\"><add-attr attr-name=\"Surname\"><value>Doe</value></add-attr></add>"
				+ "<modify class-name=\"User\" dest-dn=\"" + user + "\"><modify-attr attr-name=\"Title\"><add-value><value>Engineer</value></add-value></modify-attr></modify>"
				+ "</input></nds>");
			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setOut(new PrintStream(printed, true));
			try {
				Submitter.main(new String[] { "127.0.0.1", port, "\\IDSYNC-TREE\\system\\admin", "secret", dir.resolve("doc.xml").toString() });
			}
			finally {
				System.setOut(out);
			}
			assertEquals(2, printed.toString().split("<status level=\"success\"", -1).length - 1, printed.toString());

			String u = Pattern.quote(user);
			await("trace.txt", "ST:   Operation add-attr filtered out by attr-name .*ST: loopback policy saw add of " + u
				+ "\\n.*PT: Publisher processing op: add, " + u
				+ ".*ST: loopback policy saw modify of " + u + "\\n.*PT: Publisher processing op: (add|modify), " + u);

			host.getOutputStream().write("exit\n".getBytes());
			host.getOutputStream().flush();
			assertTrue(host.waitFor(60, TimeUnit.SECONDS), read("host.txt"));
			assertTrue(read("host.txt").contains("host: stopped"), read("host.txt"));
			assertTrue(Pattern.compile("Stopping driver: .*loopback.*ST: Driver terminated\\..*Engine thread exiting\\.", Pattern.DOTALL)
				.matcher(read("trace.txt")).find(), read("trace.txt"));
		}
		finally {
			host.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
	}
}
