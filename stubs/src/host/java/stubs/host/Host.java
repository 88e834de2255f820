package stubs.host;

// Stand-in for the directory server process that hosts the engine: loads the tree, opens the
// loopback port on which client programs reach the directory (setting stubs.host.port, default
// 8090; 0 takes a free port), starts the engine through DirXML.main with a native object handle
// as the server does, and stops it when told to: a console line "exit" (or "quit", "stop") or
// a signal. As the server's monitoring does, the console line "monitor <scope> [<dotted base>]"
// prints the engine's monitor data. Run with -javaagent of the natives agent (stubs.agent.NativeAgent).
// Settings: stubs.admin (DN of the administrator, default \<tree>\system\admin) and
// stubs.admin.password (its password in the host's store, default "secret").

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.novell.nds.dhutil.SPMAgentNatives;
import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.DirXMLNatives;
import com.norberen.idm.monitor.IdmMonitorWrapper;

import novell.jclient.JCContextNatives;
import novell.jclient.JClientNatives;
import stubs.dir.Directory;
import stubs.dir.DriverCaches;
import stubs.dir.Tree;

public class Host
{
	private static ServerSocket listener;
	private static final CountDownLatch stopRequest = new CountDownLatch(1);
	private static boolean stopped;
	private static final Pattern MONITOR = Pattern.compile("(?i)monitor\\s+(\\d)\\b\\s*(\\S*)");

	public static void main(String[] args) throws Exception
	{
		start();
		Runtime.getRuntime().addShutdownHook(new Thread(Host::stop, "host-stop"));
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
		Thread console = new Thread(() -> console(new BufferedReader(new InputStreamReader(System.in)), out), "host-console");
		console.setDaemon(true);
		console.start();
		stopRequest.await();
		stop();
		System.exit(0);
	}

	/** Runs the console's lines until one tells the host to stop; answers go to out. */
	public static void console(BufferedReader r, PrintStream out)
	{
		try
		{
			for (String line; (line = r.readLine()) != null;)
			{
				Matcher m = MONITOR.matcher(line.trim());
				if (m.matches())
					out.println(IdmMonitorWrapper.getIdmMonitorData(Integer.parseInt(m.group(1)), m.group(2)));
				else if (line.trim().matches("(?i)exit|quit|stop"))
				{
					stopRequest.countDown();
					return;
				}
			}
		}
		catch (IOException e)
		{
			// no console: a signal stops the host
		}
	}

	/** Loads the tree, opens the loopback port and starts the engine; returns the port. */
	public static synchronized int start() throws IOException, stubs.dir.DirException
	{
		Tree t = Directory.tree();
		DriverCaches.get();
		String admin = System.getProperty("stubs.admin", "\\" + t.treeName() + "\\system\\admin");
		SPMAgentNatives.PASSWORDS.put(t.dn(t.find(admin, -601), 0).toLowerCase(),
			System.getProperty("stubs.admin.password", "secret"));
		listener = new ServerSocket(Integer.getInteger("stubs.host.port", 8090), 50, InetAddress.getLoopbackAddress());
		JCContextNatives.hostPort = listener.getLocalPort();
		Thread accept = new Thread(Host::accept, "host-loopback");
		accept.setDaemon(true);
		accept.start();
		System.out.println("host: tree " + t.treeName() + ", loopback port " + listener.getLocalPort());
		DirXML.main(new String[] { "1" });
		return listener.getLocalPort();
	}

	/** Tells the engine to stop and waits for it to finish, then closes the port. */
	public static void stop()
	{
		synchronized (Host.class)
		{
			if (stopped || listener == null)
				return;
			stopped = true;
		}
		System.out.println("host: stopping the engine");
		DirXMLNatives.requestExit();
		try
		{
			if (!DirXMLNatives.awaitFinished(60000))
				System.out.println("host: the engine did not finish");
			listener.close();
		}
		catch (InterruptedException | IOException e)
		{
			// stopping anyway
		}
		System.out.println("host: stopped");
	}

	private static void accept()
	{
		while (!listener.isClosed())
		{
			try
			{
				Socket s = listener.accept();
				Thread t = new Thread(() -> serve(s), "host-client");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	private static void serve(Socket s)
	{
		try (s)
		{
			JClientNatives.serve(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
		}
		catch (IOException e)
		{
			// the client went away
		}
	}
}
