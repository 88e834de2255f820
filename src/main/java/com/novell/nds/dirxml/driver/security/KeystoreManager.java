/*
 * Drives the JDK keytool command to create a self-signed RSA keystore or change a keystore
 * password. Both public methods build an argument list and pass it to execute, which supplies
 * passwords as environment variables read through keytool's :env options, waits for the process
 * and turns a non-zero exit into an IOException.
 */
package com.novell.nds.dirxml.driver.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

public abstract class KeystoreManager
{

	private static String dName = null;
	
	/**
	 * Certificate validity in days, passed to keytool's -validity option.
	 */
	private static int validity = 1800 ;
	
	public static void initSSCertKS(String password, String ksName, String keyAlias) throws IOException, InterruptedException
	{
		dName = "CN=" + InetAddress.getLocalHost().getHostName();
		if(null == dName || 0 == dName.length())
			dName = "CN=localhost";
	
		// Generates a 2048-bit RSA key pair with a self-signed certificate; the same KS_NEW_PASS
		// variable serves as both key and store password.
		String[] cmd = { "keytool", "-genkey", "-keyalg", "RSA", "-alias", String.valueOf(keyAlias), "-dname", dName,
				"-keypass:env", "KS_NEW_PASS", "-keystore", String.valueOf(ksName), "-storepass:env",
				"KS_NEW_PASS", "-validity", String.valueOf(validity), "-keysize", "2048" };
		execute(cmd, new String[] { "KS_NEW_PASS", String.valueOf(password) });
	}
	
	public static void setKSPswd(String okp, String nkp, String keystore) throws  IOException, InterruptedException
	{
		String[] cmd = { "keytool", "-storepass:env", "KS_OLD_PASS", "-storepasswd", "-new:env", "KS_NEW_PASS",
				"-keystore", String.valueOf(keystore) };
		execute(cmd, new String[] { "KS_OLD_PASS", String.valueOf(okp), "KS_NEW_PASS", String.valueOf(nkp) });
	}
	
	// Runs the command, with env holding name/value pairs added to keytool's environment, and
	// reports its output as an IOException on a non-zero exit code
	private static void execute(String[] cmd, String[] env) throws IOException, InterruptedException
	{
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// env is read as name/value pairs; a trailing unpaired entry is ignored.
		for (int i = 0; i + 1 < env.length; i += 2)
			pb.environment().put(env[i], env[i + 1]);
		Process proc = pb.start();
		try
		{
		proc.waitFor();
		if (proc.exitValue() != 0)
        {
			BufferedReader in = null;

			String line = null;

			try
			{
				StringBuffer sBuff = new StringBuffer();
				in = new BufferedReader(new InputStreamReader(proc
						.getInputStream()));
				
				// Only standard output is gathered into the exception message, each line preceded
				// by a newline.
				while ((line = in.readLine()) != null)
				{
					sBuff.append("\n" + line);
				}
				throw new IOException(
						"Unexpected error while accessing Keystore " + sBuff.toString());
			}
			finally
			{
				if (in != null)
				{
					in.close();
				}
			}
        }
		}
		finally
		{
			proc.getOutputStream().close();
			proc.getInputStream().close();
			proc.getErrorStream().close();
		}
	}
	
	
	public static void main(String[] args) 
	{
	try {
		initSSCertKS("<password>", "mykeystore.ks", "selfsigned");
	} catch (IOException e) { e.printStackTrace(); }
	  catch(InterruptedException e) { e.printStackTrace(); }
	}
	
}
