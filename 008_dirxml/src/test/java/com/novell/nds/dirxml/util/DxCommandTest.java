package com.novell.nds.dirxml.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.MiscDS;

import stubs.host.Host;

/**
 * DxCommand against the running stand-in host over its loopback port: the driver list with
 * states, stopping and starting a driver, a named password set (the engine reads it back, the
 * menu lists it) and an unknown action refused with the usage text.
 */
class DxCommandTest
{
	private static final String DRIVER = "system\\driverset\\loopback";

	private String[] base;

	private int run(String... action)
	{
		String[] args = new String[base.length + action.length];
		System.arraycopy(base, 0, args, 0, base.length);
		System.arraycopy(action, 0, args, base.length, action.length);
		return DxCommand.commandLine(args);
	}

	private void awaitState(int state) throws InterruptedException
	{
		for (int i = 0; i < 150 && run("-getstate", DRIVER) != state; i++)
			Thread.sleep(200);
		assertEquals(state, run("-getstate", DRIVER));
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
			awaitState(2);
			assertEquals(0, run("-stop", DRIVER));
			awaitState(0);
			assertEquals(0, run("-start", DRIVER));
			awaitState(2);

			assertEquals(0, run("-setnamedpassword", DRIVER, "dbpwd", "s3cr3t", "Database password"));
			assertEquals("s3cr3t", ConfigAbstraction.getNamedPassword(
				DDSServ.getLocalEntryID("\\IDSYNC-TREE\\" + DRIVER), "dbpwd", MiscDS.createLocalContext()));

			// menus: driver operations, the driver (listed with its state), passwords, list named passwords
			ByteArrayOutputStream menus = new ByteArrayOutputStream();
			System.setIn(new ByteArrayInputStream("3\n1\n13\n7\n".getBytes()));
			System.setOut(new PrintStream(menus, true));
			assertEquals(0, run());
			assertTrue(menus.toString().matches("(?s).*1\\. loopback +Auto start +Running.*"), menus.toString());
			assertTrue(menus.toString().contains("dbpwd,\tDatabase password"), menus.toString());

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
}
