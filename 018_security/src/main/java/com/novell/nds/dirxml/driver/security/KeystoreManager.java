package com.novell.nds.dirxml.driver.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

public abstract class KeystoreManager
{

	private static String dName = null;
	
	/**
	 * Days the self-signed certificate stays valid, passed as -validity; 1800 days is about five
	 * years.
	 */
	private static int validity = 1800 ;
	
	public static void initSSCertKS(String password, String ksName, String keyAlias) throws IOException, InterruptedException
	{
		// The local host name becomes the certificate's common name.
		dName = "CN=" + InetAddress.getLocalHost().getHostName();
		if(null == dName || 0 == dName.length())
			dName = "CN=localhost";
	
		// Key and keystore share one password; String.valueOf turns a null argument into the text
		// "null".
		String[] cmd = { "keytool", "-genkey", "-keyalg", "RSA", "-alias", String.valueOf(keyAlias), "-dname", dName,
				"-keypass", String.valueOf(password), "-keystore", String.valueOf(ksName), "-storepass",
				String.valueOf(password), "-validity", String.valueOf(validity), "-keysize", "2048" };
		execute(cmd);
	}
	
	public static void setKSPswd(String okp, String nkp, String keystore) throws  IOException, InterruptedException
	{
		String[] cmd = { "keytool", "-storepass", String.valueOf(okp), "-storepasswd", "-new", String.valueOf(nkp),
				"-keystore", String.valueOf(keystore) };
		execute(cmd);
	}
	
	// Runs the command and reports its output as an IOException on a non-zero exit code
	private static void execute(String[] cmd) throws IOException, InterruptedException
	{
		Runtime rt = Runtime.getRuntime();
		Process proc = rt.exec(cmd);
		// Blocks until keytool exits; an interrupt propagates as InterruptedException.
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
				
				// Only standard output goes into the exception message.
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
	
	
	public static void main(String[] args) 
	{
	try {
		initSSCertKS("<password>", "mykeystore.ks", "selfsigned");
	} catch (IOException e) {}
	  catch(InterruptedException e) {}
	}
	
}
