/*
 * Runs a loader process that hosts one application shim for a remote engine, and also provides the
 * command-line tools that manage such a process. _main parses the options and then does one of
 * four things: stores passwords in per-port files, stores key passwords, sends unload or trace
 * commands to a running loader's local command port, or builds one loader and calls start. start
 * serves the command port on the calling thread, answering each local client with a date-based
 * challenge. A second thread, running run, waits for the engine and hands this object to the
 * connection as password checker and returner. The shared quit flag, set by unload, ends both
 * loops, and the static instance field allows only one live loader at a time.
 */
package com.novell.nds.dirxml.remote.loader;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.remote.CheckPassword;
import com.novell.nds.dirxml.remote.Connection;
import com.novell.nds.dirxml.remote.ConnectionConfigException;
import com.novell.nds.dirxml.remote.CryptString;
import com.novell.nds.dirxml.remote.CryptoException;
import com.novell.nds.dirxml.remote.ReturnPassword;
import com.novell.nds.dirxml.remote.SocketStream;
import com.novell.nds.dirxml.remote.StreamInterface;
import com.novell.nds.dirxml.remote.XmlUtil;
import com.novell.nds.dirxml.remote.crypto.JCECryptString;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 ***********************************************************************************
 *
 * A process that loads an event driver process and connects it to a DirXML engine
 *
 ***********************************************************************************
 */
public class RemoteLoader implements Runnable, CheckPassword, ReturnPassword
{
	 /**
	  * Parsed command line, kept static so sendCommand and the key password helpers can reach the
	  * per-port key and keystore password files once _main has set it.
	  */
	 static CommandLine commandLine = null;
	 /**
	  * Taken from the useMutualAuth parameter of the connection string. When true, command
	  * authentication uses the stored key password instead of the challenge hash, and start skips
	  * the loader and driver password file check.
	  */
	 static boolean useMutualAuth = false;
	 /**
	  * Connection string with the stored keystore and key passwords appended. It is built only on
	  * the mutual auth path of _main.
	  */
	 static String initStream = null;
	 /**
	  * Port parsed from the connection string, or zero when it is absent. isConnectionAvailable
	  * binds a probe socket to it; with zero, ServerSocket takes any free port, so the probe
	  * succeeds.
	  */
	 static int parsedport = 0;
	 /**
	  * Parameter names looked up in the map returned by SocketStream.parseParms.
	  */
	 public static final String MUTUAL_AUTH_NAME = "useMutualAuth"; 
	 public static final String PORT_NAME = "port";
	 
	 
    /**
     * Entry point.
     *
     * @param args the command line arguments
     */
    public static void main (String[] args)
    {
        // Delegates with the default factory, which builds a plain RemoteLoader. Subclasses can
        // call _main with their own factory instead.
        _main (args, new RemoteLoaderFactory());
    }
    /**
     * Fixed characters used as the encryption key whenever the key and keystore passwords are
     * written to or read from their per-port files.
     */
    public static final char[] keychar = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'}; 
    /**
     * Implementation of main that accepts other LoaderFactory objects.
     *
     * @param args the command line arguments
     */
    protected static void _main (String[] args, LoaderFactory factory)
    {
        // Trace-level, trace-file and unload commands are sent first, and all three may go out in
        // one run. After them, at most one of three branches runs: set loader and driver
        // passwords, set key passwords, or load the shim.
        try
        {
        	// The audit log is opened first so that the Throwable handler below can record
        	// failures from any later step.
        	AuditLog.initialize();
        	commandLine = new CommandLine(args);
        	/** parse the connection string for the port value and the mutual auth flag */
        	Map parms = SocketStream.parseParms(commandLine.getConnectionString());
        	if(parms.containsKey(PORT_NAME))
        		parsedport = Integer.parseInt((String) parms.get(PORT_NAME));        	
      		// parseBoolean returns true only for "true" in any letter case; any other value leaves
      		// mutual auth off.
      		if(parms.containsKey(MUTUAL_AUTH_NAME))
        		useMutualAuth = Boolean.parseBoolean((String)parms.get(MUTUAL_AUTH_NAME));
            // These commands go to an already running loader listening on the command port,
            // authenticated with the command password or a prompted one.
            if (commandLine.doChangeTraceLevel())
            {
                sendChangeTraceLevel (commandLine.getCommandPort(), commandLine.getChangeTraceLevel(), commandLine.getCommandPassword());
            }
            if (commandLine.doChangeTraceFile())
            {
                sendChangeTraceFile (commandLine.getCommandPort(), commandLine.getChangeTraceFile(), commandLine.getCommandPassword());
            }
            if (commandLine.doUnload())
            {
                sendUnload (commandLine.getCommandPort(), commandLine.getCommandPassword());
            }

        	if (commandLine.wasSetPasswordsSpecified())
            {	
        		/** setpasswords may not be combined with keystore/key password options or mutual auth */
        		if(commandLine.wasKeyPasswordSpecified() || commandLine.wasKeystorePasswordSpecified() || useMutualAuth)
                {
                    throw new IllegalArgumentException ("only setpasswords (-sp) combination of loader and driver password or \na combination of keystorepassword and keypassword can be specified. \nAlso ensure useMutalAuth is not set to true when using setpasswords");
                }	
                char[][] passwords = null;
                // With -sp but no passwords given on the command line, the user is prompted for
                // both passwords. An empty entry ends the prompt with EOFException, and then
                // nothing is stored.
                if (commandLine.getPasswords() == null)
                {
                    try
                    {
                        passwords = getPasswords();
                    }
                    catch (EOFException eofe)
                    {
                        System.out.println ("\nCancelled.\n");
                        passwords = null;
                    }
                }
                else
                {
                    passwords = commandLine.getPasswords();
                }
                if (passwords != null)
                {
                    // The loader is built here only so its command port yields the password file
                    // names. Its shim is never loaded on this path because start is not called.
                    RemoteLoader loader = factory.getInstance (commandLine.getConnectionString(), commandLine.getCommandPort(), commandLine.getTraceLevel(),
                                                               commandLine.getTraceFilename(), commandLine.getMaxTraceFileSize(), "bogus", commandLine.getDescription());
                    loader.setPasswords (passwords);
                    // The command-line copies are blanked, then the arrays themselves;
                    // setPasswords has already overwritten passwords[0] and passwords[1] with
                    // spaces.
                    commandLine.cleanPasswords();
                    cleanPasswords (passwords);
                }
            }
        	/** if only keypassword or only keystorepassword option specified when both are required, throw exception */
        	else if (commandLine.wasKeyPasswordSpecified() || commandLine.wasKeystorePasswordSpecified())
            {
        		char[] keystorepass = null;
        		char[] keypass = null;
        		
        		// Exactly one of the two options present is an error. Both must be given together,
        		// each either with a value or to be prompted for.
        		if((commandLine.wasKeyPasswordSpecified() && !commandLine.wasKeystorePasswordSpecified()) || (commandLine.wasKeystorePasswordSpecified() && !commandLine.wasKeyPasswordSpecified()))
        		{
        			throw new IllegalArgumentException ("Combination of both keystorepassword and keypassword must be specified. \n ie., -ksp <keystorepassword> -kp <keypassword>");
        		}
        		else if (commandLine.getKeystorePassword() == null)
                {
                    try
                    {
                        keystorepass = getKeystorePassword();
                    }
                    catch (EOFException eofe)
                    {
                        System.out.println ("\nCancelled.\n");
                        keystorepass = null;
                    }
                }
                else
                {
                    keystorepass = commandLine .getKeystorePassword();
                }
        		
        		if (commandLine.getKeyPassword() == null)
                {
                    try
                    {
                        keypass = getKeyPassword();
                    }
                    catch (EOFException eofe)
                    {
                        System.out.println ("\nCancelled.\n");
                        keypass = null;
                    }
                }
                else
                {
                	keypass = commandLine.getKeyPassword();
                }
                // The files are written only when neither prompt was cancelled. Both passwords are
                // encrypted under keychar into files named for the command port.
                if (keystorepass != null && keypass != null)
                {
                    RemoteLoader loader = factory.getInstance (commandLine.getConnectionString(), commandLine.getCommandPort(), commandLine.getTraceLevel(),
                                                               commandLine.getTraceFilename(), commandLine.getMaxTraceFileSize(), "bogus", commandLine.getDescription());
                    loader.setkeyPasswords (keypass, keystorepass, commandLine.getCommandPort());
                    cleankeyPasswords(keypass);
                    cleankeyPasswords(keystorepass);
                }
        				
            }
        	else
        	{
        		// The shim is loaded only when this run sent no unload or trace command.
        		if(!commandLine.doUnload() && !commandLine.doChangeTraceLevel() && !commandLine.doChangeTraceFile())
    			{
        			if (commandLine.getShimName() == null)
        				throw new IllegalArgumentException ("Error: missing application shim class name");
        			// contains checks the raw connection string text, so any occurrence of
        			// storepass, in any parameter, skips appending the stored passwords.
        			if(useMutualAuth && !(commandLine.getConnectionString().contains("storepass")) )
        				{
        				/** with mutual auth and no passwords in the connection string, add the stored
        				 * keystore and key passwords to the connection string.
        				 */
        				commandLine.getCommandPort();
        				commandLine.getKeyPassword(commandLine.getCommandPort());
        				commandLine.getKeystorePassword(commandLine.getCommandPort());
        				// Each password is decrypted from its per-port file and wrapped in single
        				// quotes. Any decryption or file error propagates to the Throwable
        				// handler, and the loader is not started.
        				initStream = commandLine.getConnectionString() + " storepass='" + commandLine.getKeystorePassword(commandLine.getCommandPort()) + "' keypass='" + commandLine.getKeyPassword(commandLine.getCommandPort())+"'";
        				commandLine.setConnectionString(initStream);
        				}
        			RemoteLoader loader = factory.getInstance (commandLine.getConnectionString(), commandLine.getCommandPort(), commandLine.getTraceLevel(), 
        																		commandLine.getTraceFilename(), commandLine.getMaxTraceFileSize(), commandLine.getShimName(), commandLine.getDescription());
    				try
    				{
	            		// start runs only if the engine port can be bound right now. start blocks
	            		// until the command loop ends, and the finally releases the trace file
	            		// even when start throws.
	            		if(loader.isConnectionAvailable())
	            			loader.start();
    				}
    				finally
    				{
    					TraceOutput.cleanup();		// Clean up trace file handle
    				}
    			}
            }
        }
        catch (IllegalArgumentException e)
        {
            // Argument and security errors print only their message. Any other Throwable prints
            // its stack trace and is also written to the audit log.
            System.err.println(e.getMessage());
        }
        catch (SecurityException e)
        {
            System.err.println(e.getMessage());
        }
        catch (Throwable t)
        {
        	t.printStackTrace();
            AuditLog.log (t);
        }
        finally
        {
        	// commandLine is null only if AuditLog.initialize or the CommandLine constructor
        	// failed. With mutual auth only the key passwords are cleared; otherwise the loader
        	// and driver passwords are cleared.
        	if(commandLine!=null)
        	{
	        	if(!useMutualAuth)
	        		commandLine.cleanPasswords();
	        	if(useMutualAuth)
	        		commandLine.cleanKeyPasswords();
        	}
        }
        // Trace file and audit log are closed last, after every branch and every exception path.
        TraceOutput.setTraceFile(null);
        AuditLog.cleanup();
    }

    /**
     * Creates a new instance of RemoteLoader.
     *
     * @param connectionString the connection string for this RemoteLoader
     * @param commandPortNumber the command port number for this RemoteLoader
     * @param traceLevel the trace level of this RemoteLoader
     * @param traceFilename the trace filename of this RemoteLoader
     * @param maxTraceFileSize the maximum trace file size
     * @param shimName the name of the application shim class
     * @param description the free-formed description of this process
     */
    protected RemoteLoader (String connectionString, int commandPortNumber, int traceLevel,
                            String traceFilename, long maxTraceFileSize, String shimName, String description)
        throws ClassNotFoundException, ConnectionConfigException
    {
        // The gate makes the single-instance check and the trace registration atomic, so two
        // concurrent constructors cannot both pass. instance is cleared again only at the end of
        // start.
        synchronized (traceInitGate)
        {
            if (instance != null)
            {
                throw new IllegalStateException ("Internal error: Only a single RemoteLoader instance may be instantiated at a time");
            }
            instance = this;
            if (!traceInitialized)
            {
                // TraceImpl is registered once per process at priority 5.0, even if loaders are
                // constructed one after another.
                Trace.registerImpl(Class.forName ("com.novell.nds.dirxml.remote.loader.TraceImpl"), LOADER_TRACE_PRIORITY);
                traceInitialized = true;
            }
        }
        this.commandPort = commandPortNumber;
        this.traceLevel = traceLevel;
        this.traceFilename = traceFilename;
        this.shimName = shimName;

        // Trace output is configured before the Trace and Connection are built. The connection
        // receives this loader's tracer.
        TraceOutput.initialize (traceLevel, traceFilename, maxTraceFileSize);
        this.tracer = new Trace ("Remote Loader");
        // The connection is created in loader mode from the connection string. A configuration
        // problem surfaces as ConnectionConfigException from this constructor.
        connection = new Connection (connectionString, Connection.MODE_LOADER, tracer);
        // Example: with no description, shim "com.x.Shim" and port 8090, the description becomes
        // "com.x.Shim: 8090".
        if (description != null && description.length() > 0)
            this.description = description;
        else
            this.description = shimName + ": " + commandPortNumber;
    }

    /**
     * Starts the loader
     *
     * @exception UnknownHostException, IOException
     */
    public void start() throws UnknownHostException, IOException
    {
    	// Without mutual auth, both password files for this port must exist and be non-empty. With
    	// mutual auth this check is skipped, because command clients answer with the key password
    	// instead.
    	if (!useMutualAuth && !ensurePasswords())
            throw new IllegalArgumentException("Remote loader password and driver object passwords must be set");
    	
        StatusLog.registerThreadId (Thread.currentThread(), "Loader");
        // quit is reset here; both this loop and the loop in run exit once unload sets it.
        quit = false;
        InetAddress localHostAddress = InetAddress.getByName ("127.0.0.1");
        commandStream = new SocketStream();
        // The command stream is configured for the loopback address only, on this loader's command
        // port.
        commandStream.init ("address=127.0.0.1 port=" + commandPort);
        tracer.trace ("Trace Level: " + tracer.getTraceLevel(), 1);
        tracer.trace ("Verifying driver can be loaded...");
        try
        {
            // A driver is created and discarded once so the loader fails early. If the shim cannot
            // be instantiated, the loader logs a fatal status and returns before any thread
            // starts.
            newDriver();
            driver = null;
        }
        catch (DriverCreationException e)
        {
            StatusLog.log (StatusLog.STATUS_LEVEL_FATAL, e.getMessage());
            AuditLog.log (AuditLog.EV_ERROR, AuditLog.LOG_EMERGENCY, e.getMessage(), null);
            return;
        }
        // The engine side runs on its own thread through run(); this thread then serves the
        // command port until quit is set.
        Thread driverThread = new Thread (this);
        driverThread.start();
        AuditLog.log (AuditLog.EV_RL_START);

        // The label lets the catch blocks below restart the loop for the next client or leave it
        // entirely.
        C:
        while (!quit)
        {
            try
            {
                try
                {
                    // An unusable command port, or bad command stream settings, is fatal. unload
                    // is called, which also ends the engine loop in run, and this loop breaks.
                    commandStream.connect();        // may throw BindException
                }
                catch (IllegalArgumentException e)
                {
                    String msg = "Error initializing command connection: " + e.toString();
                    StatusLog.log (StatusLog.STATUS_LEVEL_FATAL, msg);
                    AuditLog.log (AuditLog.EV_ERROR, AuditLog.LOG_EMERGENCY, msg, null);
                    fatal();
                    break C;
                }
                catch (BindException e)
                {
                    String msg = "Error initializing command connection: " + e.toString();
                    StatusLog.log (StatusLog.STATUS_LEVEL_FATAL, msg);
                    AuditLog.log (AuditLog.EV_ERROR, AuditLog.LOG_EMERGENCY, msg, null);
                    fatal();
                    break C;
                }

                Socket socket = ((SocketStream) commandStream).getSocket();
                // The peer address is compared with 127.0.0.1. Any other peer is logged and
                // skipped, and the finally block still disconnects it.
                if (!localHostAddress.equals(socket.getInetAddress()))
                {		
                	String msg = "Non-local host address tried to connect to command port";
                	StatusLog.log (StatusLog.STATUS_LEVEL_ERROR, msg);
                	AuditLog.log (AuditLog.EV_ERROR, msg);
                	continue C;
                }
            	// Passed the first protection
                challengeResponse();
                InputStream is = commandStream.getInputStream();
                int command;
                // One command byte is read per client connection; end of stream means the peer
                // left without sending one. Codes 1 to 3 are dispatched, 0 passes the range check
                // but falls to the default, and anything else is rejected.
                if ((command = is.read()) == -1)
                    continue C;
                if (command < 0 || command >= COMMAND_MAX)
                {
                    String msg = "Received invalid command";
                    StatusLog.log (StatusLog.STATUS_LEVEL_ERROR, msg);
                    AuditLog.log (AuditLog.EV_ERROR, msg);
                    continue C;
                }
                tracer.trace ("Received " + COMMAND_DESC[command] + " command");
                switch (command)
                {
                    case COMMAND_UNLOAD:
                    	unload();
                        break;

                    case COMMAND_TRACE_LEVEL:
                        // The handlers read their arguments from the same stream: one level byte,
                        // or a 4-byte length followed by the file name.
                        changeTraceLevel (commandStream.getInputStream());
                        break;

                    case COMMAND_TRACE_FILE:
                        changeTraceFile (commandStream.getInputStream());
                        break;

                    default:
                        // Ignore other commands
                }
            }
            catch (IOException e)
            {
                // unload disconnects the command stream while a read may be pending, so IO errors
                // are logged only while quit is still false.
                if (!quit)
                {
                    StatusLog.log (e);
                    AuditLog.log (e);
                }
            }
            catch (CryptoException e)
            {
                StatusLog.log (e);
                AuditLog.log (e);
            }
            catch (SecurityException e)
            {
                StatusLog.log (e);
                AuditLog.log (e);
            }
            finally
            {
                try
                {
                    // The stream is disconnected after every client, and any error is ignored, so
                    // the next iteration starts from a fresh connect.
                    commandStream.disconnect();
                }
                catch (Throwable t)
                {
                }
            }
        }
        try
        {
            // Waits up to 10 seconds for run to stop the driver and close the engine connection
            // before logging the exit event.
            driverThread.join (10000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        AuditLog.log (AuditLog.EV_RL_EXIT);
        // instance is cleared under the same gate the constructor uses, which lets a new loader be
        // constructed afterwards.
        synchronized (traceInitGate)
        {
            instance = null;
        }
    }

    /**
     * Returns the loader between its construction and the end of its start, or null if none
     * exists.
     */
    public static RemoteLoader getInstance()
    {
        return instance;
    }

    public String getShimName()
    {
        return shimName;
    }

    public String getConnectionString()
    {
        return connection.getString();
    }

    public int getCommandPort()
    {
        return commandPort;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Extracts a password from a char[].
     *
     * The password may be enclosed in single or double quotes. The found
     * password is stored in password[0]; the internal work buffer is
     * overwritten with spaces.
     *
     * @parm password
     * @parm index
     * @parm string
     *
     * @return the position after the password or -1 if an error occurs
     */
    protected static int getPassword (Object[] password, int index, char[] string)
    {
        // Quoted or unquoted text is first collected into this fixed work buffer, then copied out
        // at its exact length.
        char[] buffer = new char [512];		// Assumes passwords don't exceed 512 characters
        int dest = 0;
        // Example: for "  'ab c' x" starting at 0, leading blanks are skipped to index 2. "ab c"
        // is copied from inside the quotes, the closing quote sits at 7, and 8 is returned.
        while (index < string.length && (string[index] == ' ' || string[index] == '\t'))
            ++index;
        if (index >= string.length)
            return -1;
        if (string[index] == '"' || string[index] == '\'')
        {
            char quote = string[index++];
            while (index < string.length && string[index] != quote)
                buffer[dest++] = string[index++];
            // An opening quote with no matching close is an error, which returns -1.
            if (index >= string.length || string[index] != quote)
                return -1;
            ++index;
        }
        else
        {
            // An unquoted password ends at the next space, tab or the end of the array. For
            // example, "abc def" starting at 0 yields "abc" and returns 3.
            while (index < string.length && string[index] != ' ' && string[index] != '\t')
                buffer[dest++] = string[index++];
        }
        // Empty quotes, such as '', produce no characters and are treated as an error.
        if (dest == 0)
            return -1;
        char[] returnBuffer = new char[dest];
        System.arraycopy (buffer, 0, returnBuffer, 0, dest);
        // The work buffer is blanked so only returnBuffer holds the password.
        Arrays.fill (buffer, ' ');
        password[0] = returnBuffer;
        return index;
    }

    /**
     * Generates a SHA1 hash from a password
     *
     * @parm password
     *
     * @return the digested data
     */
    protected static byte[] hashPassword (char[] password) throws IOException, CryptoException
    {
        try
        {
        	// "SHA" resolves to SHA-1, so every hash and response built on it is 20 bytes long.
        	MessageDigest md = MessageDigest.getInstance ("SHA");       	
            CharBuffer charBuffer = CharBuffer.wrap (password);
            ByteBuffer byteBuffer = Charset.forName("UTF-8").encode (charBuffer);
            // The encoder's backing array can be longer than the encoded data, so only the bytes
            // from position to limit are copied. For example, "pé" encodes to 3 bytes.
            final byte[] pwdBytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
            // Both the encoder's array and the copy are zeroed, so only the digest remains.
            Arrays.fill (byteBuffer.array(), (byte)0);
            byte[] hash = md.digest (pwdBytes);
            Arrays.fill(pwdBytes, (byte)0);
            
            return hash;
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new CryptoException (e.toString());
        }
    }
    public void setPasswords (char[][] passwords) throws IOException, CryptoException
    {
        // Exactly two non-null passwords are needed; any further entries are ignored.
        if (passwords.length < 2 || passwords[0] == null || passwords[1] == null)
            throw new IllegalArgumentException ("Missing one or more passwords");
        char[] loaderPassword = passwords[0];
        char[] driverPassword = passwords[1];
        // Only the SHA-1 hash of the loader password is stored. The driver password is encrypted
        // with the loader password as key, so getDriverObjectPassword can recover it only from the
        // correct loader password.
        byte[] hash = hashPassword (loaderPassword);
        putLoaderPasswordData (hash);
        // JCECryptString encrypts the physical password files
        CryptString crypter = new JCECryptString();
        byte[] cipherText = crypter.encrypt (driverPassword, loaderPassword);

        // The caller's arrays are overwritten with spaces before the encrypted data is written.
        Arrays.fill (loaderPassword, ' ');
        Arrays.fill (driverPassword, ' ');

        putDriverObjectPasswordData (cipherText);
    }
    /**
     * Both passwords are encrypted under keychar. The port argument, not this loader's
     * commandPort, selects the file names through commandLine, and commandLine must already be
     * set.
     */
    public void setkeyPasswords (char[] keypass, char[] keystorepass, int port) throws IOException, CryptoException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        if (keypass == null || keystorepass == null)
            throw new IllegalArgumentException ("Missing one or more key passwords");

        CryptString crypter = new JCECryptString();
        
        byte[] cipherText = crypter.encrypt (keypass, keychar);
        cipherText.toString();
        putKeyPasswordData (cipherText, port);
        
        String keypassString = new String(keystorepass);
        byte [] keystoreCipherText = crypter.encrypt (keystorepass, keychar);
        keystoreCipherText.toString();
        putKeystorePasswordData (keystoreCipherText, port);
    }
    /**
     * @return the name of the file used to store the loader object password
     */
    protected String getLoaderPasswordFilename()
    {
        // Example: port 8090 is hex 1f9a, giving "lpwd1f9a". Port 255 is "ff" and is padded to
        // "lpwd00ff"; hex values longer than four digits are not truncated.
        String hexDigits = Integer.toHexString (getCommandPort());
        StringBuffer sb = new StringBuffer (8);
        sb.append ("lpwd");
        for (int i = hexDigits.length(); i < 4; ++i)
            sb.append ('0');
        sb.append (hexDigits);
        return sb.toString();
    }

    /**
     * @return the name of the file used to store the driver object password
     */
    protected String getDriverObjectPasswordFilename()
    {
        // Same scheme as the loader file name, with prefix "dpwd"; for example, port 8090 gives
        // "dpwd1f9a".
        String hexDigits = Integer.toHexString (getCommandPort());
        StringBuffer sb = new StringBuffer (8);
        sb.append ("dpwd");
        for (int i = hexDigits.length(); i < 4; ++i)
            sb.append ('0');
        sb.append (hexDigits);
        return sb.toString();
    }

    /**
     * Writes a loader object password to disk.
     *
     * This stores the hashed password.
     *
     * @parm hash the hashed password
     *
     * @exception IOException if an I/O error occurs
     */
    protected void putLoaderPasswordData (byte[] hash) throws IOException
    {
        // The file is overwritten, not appended to, and holds the raw 20 hash bytes with no
        // framing.
        FileOutputStream fos = new FileOutputStream (getLoaderPasswordFilename(), false);
        fos.write (hash);
        fos.flush();
        fos.close();
    }
    protected void putKeyPasswordData (byte[] encryptedData, int port) throws IOException
    {
        // The byte array is written as a serialized Java object, so readers must use
        // ObjectInputStream, as getDriverObjectPasswordData does for its own file.
        FileOutputStream fos = new FileOutputStream (commandLine.getKeyPasswordFilename(port), false);
        ObjectOutputStream oos = new ObjectOutputStream (fos);
        oos.writeObject (encryptedData);
        oos.flush();
        oos.close();
    }
    
    /**
     * Reads the loader password data from disk.
     *
     * This reads the hashed password.
     *
     * @exception IOException if an I/O error occurs
     */
    protected byte[] getLoaderPasswordData() throws IOException
    {
    	 // The buffer is sized from available() and filled in one read. A missing file raises
    	 // FileNotFoundException, which ensurePasswords and checkPassword turn into false.
    	 FileInputStream fis = new FileInputStream (getLoaderPasswordFilename());
    	 int size = fis.available();
    	 byte[] returnData = new byte[size];
    	 fis.read (returnData);
    	 fis.close();

    	 return returnData;
    }

    /**
     * Writes a driver object password to disk.
     *
     * This stores the encrypted password.
     *
     * @parm encryptedData the encrypted password data
     *
     * @exception IOException if an I/O error occurs
     */
    protected void putDriverObjectPasswordData (byte[] encryptedData) throws IOException
    {
        // The driver password ciphertext is stored as a serialized byte[] in the port's dpwd file,
        // replacing any earlier contents.
        FileOutputStream fos = new FileOutputStream (getDriverObjectPasswordFilename(), false);
        ObjectOutputStream oos = new ObjectOutputStream (fos);
        oos.writeObject (encryptedData);
        oos.flush();
        oos.close();
    }
    protected void putKeystorePasswordData (byte[] encryptedData, int port) throws IOException
    {
        FileOutputStream fos = new FileOutputStream (commandLine.getKeystorePasswordFilename(port), false);
        ObjectOutputStream oos = new ObjectOutputStream (fos);
        oos.writeObject (encryptedData);
        oos.flush();
        oos.close();
    }

    /**
     * Reads data for the driver object password from disk.
     *
     * The data is not decrypted at this point.
     *
     * @exception IOException if an I/O error occurs
     */
    byte[] getDriverObjectPasswordData() throws IOException
    {
        // A file that does not hold a serializable byte[] surfaces as IOException, and the file
        // stream is closed in every case.
        FileInputStream fis = new FileInputStream (getDriverObjectPasswordFilename());
        try
        {
            ObjectInputStream ois = new ObjectInputStream (fis);
            byte[] returnData = (byte[]) ois.readObject();
            ois.close();
            return returnData;
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException (e.toString());
        }
        finally
        {
            fis.close();
        }
    }

    /**
     * Determines if the given loader password is correct
     */
    protected boolean checkLoaderPassword (char[] loaderPassword) throws IOException, CryptoException
    {
        // The candidate is hashed the same way setPasswords hashed the stored one, and both
        // 20-byte digests are compared in full.
        byte[] hash = hashPassword (loaderPassword);
        byte[] storedHash = getLoaderPasswordData();
        return Arrays.equals (hash, storedHash);
    }

    /**
     * Returns an unencrypted driver object password.
     *
     * Data stored in the old encryption format is re-encrypted and written back.
     */
    char[] getDriverObjectPassword (char[] loaderPassword) throws IOException, CryptoException
    {
        byte[] encryptedData = getDriverObjectPasswordData();
        // JCECryptString encrypts the physical password files
        CryptString crypter = new JCECryptString();
        char[] chararray = null;
        // Data in the new format is simply decrypted. Data in the old format is decrypted, then
        // re-encrypted and written back, so later reads take the new path.
        if (crypter.isEncryptionTypeNew (encryptedData))
        {
            chararray = crypter.decrypt (encryptedData, loaderPassword);
        }
        else
        {
            chararray = crypter.decrypt_old (encryptedData, loaderPassword);
            // We have now re-encrypted. Place it in the file
            encryptedData = crypter.encrypt (chararray, loaderPassword);
            putDriverObjectPasswordData (encryptedData);
        }
        return chararray;
    }

    /**
     * Mirrors getDriverObjectPassword for the port's key password file, using keychar as key.
     * Old-format data is rewritten in the new format, and the decrypted text is returned as a
     * String.
     */
    String getKeyPassword(int port) throws IOException, CryptoException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        byte[] encryptedData = commandLine.getKeyPasswordData(port);
        // JCECryptString encrypts the physical password files
        CryptString crypter = new JCECryptString();
        char[] chararray = null;
        if (crypter.isEncryptionTypeNew (encryptedData))
        {
            chararray = crypter.decrypt (encryptedData, keychar);
        }
        else
        {
            chararray = crypter.decrypt_old (encryptedData, keychar);
            // We have now re-encrypted. Place it in the file
            encryptedData = crypter.encrypt (chararray, keychar);
            putKeyPasswordData (encryptedData, port);
        }
        String decrypted = new String (chararray);
        String keypass = new String (decrypted);
        return decrypted;
    }
    
    /**
     * Same as getKeyPassword, but for the port's keystore password file.
     */
    String getKeystorePassword(int port) throws IOException, CryptoException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        byte[] encryptedData = commandLine.getKeystorePasswordData(port);
        // JCECryptString encrypts the physical password files
        CryptString crypter = new JCECryptString();
        char[] chararray = null;
        if (crypter.isEncryptionTypeNew (encryptedData))
        {
            chararray = crypter.decrypt (encryptedData, keychar);
        }
        else
        {
            chararray = crypter.decrypt_old (encryptedData, keychar);
            // We have now re-encrypted. Place it in the file
            encryptedData = crypter.encrypt (chararray, keychar);
            putKeystorePasswordData (encryptedData, port);
        }
        String decrypted = new String (chararray);
        String keystorepass = new String (decrypted);
        return decrypted;
    }
    
    /**
     * The command logic is based on a simple challenge / reponse mechanism.
     *
     * The challenge is a formatted date, which is appended to the
     * SHA hash of the password and hashed again using SHA.
     * The hash is the response, sent to the side submitting the challenge.
     * With mutual auth the key password itself is sent instead.
     */
    protected static void sendCommand (int toPort, byte[] data, char[] pwd) throws IOException, SecurityException, CryptoException
    {
        // Client side of the command protocol. It reads the challenge, sends a length-prefixed
        // answer, and writes the command bytes once authentication succeeds.
        StreamInterface stream = new SocketStream();
        try
        {
            // Every command client connects to localhost, because the loader rejects any peer
            // other than 127.0.0.1.
            stream.init ("hostname=localhost port=" + toPort);
            stream.connect();
            byte[] sizeBytes = new byte[4];
            int size;
            InputStream is = stream.getInputStream();
            // The challenge length arrives as 4 big-endian bytes. The loader's 23-byte date
            // challenge arrives as 00 00 00 17, which decodes to 23.
            if (is.read (sizeBytes) != 4)
            {
                throw new IOException ("Error receiving challenge size during command authentication");
            }
            size = (sizeBytes[0] & 0xFF) << 24;
            size |= (sizeBytes[1] & 0xFF) << 16;
            size |= (sizeBytes[2] & 0xFF) << 8;
            size |= sizeBytes[3] & 0xFF;
            
            // The whole challenge must arrive in a single read; a shorter read is treated as an
            // error.
            byte[] challenge = new byte[size];
            if (is.read (challenge) != size)
            {
                throw new IOException ("Error reading challenge during command authentication");
            }
            
            char[] password;
            // With no password supplied, the user is prompted. An empty entry returns at once, and
            // the finally block closes the connection without sending anything.
            if (pwd == null)
            {
            	if(useMutualAuth)
            		password = getPasswordFromUser ("Enter key password: ");
            	else
            		password = getPasswordFromUser ("Enter password: ");
            	if (password == null)
            		return;	
            }
            else
            {
            	password = pwd;
            }

            OutputStream os = null;
            
            // With mutual auth, the typed password must equal the decrypted stored key password,
            // or nothing is written. The stored password bytes are then sent after a 4-byte
            // length, and no answer byte is read.
            if(useMutualAuth)
            {
            	String kpwd = commandLine.getKeyPassword(commandLine.getCommandPort());
            	if(!(CharBuffer.wrap(password).toString().equals(kpwd)))
                    throw new SecurityException("Invalid key password for command authentication");
            	// Write the size of the key password and the key password to the outputstream
            	size = kpwd.getBytes().length;
                sizeBytes[0] = (byte) ((size >>24) & 0xFF);
                sizeBytes[1] = (byte) ((size >> 16) & 0xFF);
                sizeBytes[2] = (byte) ((size >> 8) & 0xFF);
                sizeBytes[3] = (byte) (size& 0xFF);
                os = stream.getOutputStream();
                os.write (sizeBytes);
                os.write(kpwd.getBytes());
            }
            else{
            // The response is SHA-1 of the password hash followed by the challenge, so it is 20
            // bytes and its length goes out as 00 00 00 14.
            byte[] response = calcResponse (password, challenge);
            size = response.length;
            sizeBytes[0] = (byte) ((size >>24) & 0xFF);
            sizeBytes[1] = (byte) ((size >> 16) & 0xFF);
            sizeBytes[2] = (byte) ((size >> 8) & 0xFF);
            sizeBytes[3] = (byte) (size& 0xFF);
            os = stream.getOutputStream();
            os.write (sizeBytes);
            os.write (response);
            byte answer;
            // The loader writes 1 for a correct response and 0 otherwise. Only 1 lets the command
            // bytes follow.
            if ((answer = (byte) is.read()) == -1)
            {
                throw new IOException ("Error receiving answer to response during command authentication");
            }
            if (answer != 1)
                throw new SecurityException ("Invalid password for command authentication");
            }
            // The command data goes out only after authentication, matching the loader, which
            // reads the command byte after challengeResponse returns.
            os.write (data);
        }
        catch  (InvalidKeyException e) {
            throw new CryptoException (e.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException (e.toString());
        } catch (NoSuchPaddingException e) {
            throw new CryptoException (e.toString());
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException (e.toString());
        } catch (BadPaddingException e) {
            throw new CryptoException (e.toString());
        }
        finally
        {
            try
            {
                stream.disconnect();
            }
            catch (Throwable t)
            {
            }
        }
        
    }

    public static void sendUnload (int toPort, char[] pwd) throws IOException, SecurityException, CryptoException
    {
        // Unload is the single byte 1, and the loader needs no further data.
        byte[] command = {RemoteLoader.COMMAND_UNLOAD};
        sendCommand (toPort, command, pwd);
    }

    public static void sendChangeTraceLevel (int toPort, int newLevel, char[] pwd) throws IOException, SecurityException, CryptoException
    {
        // The level is cast to a byte and read back unsigned by changeTraceLevel. For example,
        // level 5 arrives as 5, and values wrap modulo 256.
        byte[] command = {RemoteLoader.COMMAND_TRACE_LEVEL, (byte) newLevel};
        sendCommand (toPort, command, pwd);
    }

    public static void sendChangeTraceFile (int toPort, String traceFilename, char[] pwd) throws IOException, SecurityException, CryptoException
    {
        if (traceFilename != null && traceFilename.length() > 0)
        {
            // Wire format is command byte 3, a 4-byte big-endian length, then the name bytes in
            // the platform default charset. For example, "trace.log" becomes 03 00 00 00 09
            // followed by 9 bytes.
            ByteArrayOutputStream os = new ByteArrayOutputStream(traceFilename.length());
            Writer writer = new OutputStreamWriter (os);
            writer.write (traceFilename);
            writer.flush();
            byte[] data = os.toByteArray();
            int size = data.length;
            byte[] bytes = new byte[5 + size];
            bytes[0] = RemoteLoader.COMMAND_TRACE_FILE;
            bytes[1] = (byte) ((size >>24) & 0xFF);
            bytes[2] = (byte) ((size >> 16) & 0xFF);
            bytes[3] = (byte) ((size >> 8) & 0xFF);
            bytes[4] = (byte) (size& 0xFF);
            System.arraycopy (data, 0, bytes, 5, data.length);
            sendCommand (toPort, bytes, pwd);
        }
        else
        {
            // An empty or null name is sent as length zero, which changeTraceFile turns into
            // setTraceFile(null).
            byte[] data = {RemoteLoader.COMMAND_TRACE_FILE, 0, 0, 0, 0};
            sendCommand (toPort, data, pwd);
        }
    }

    /**
     * Exits at any point in time.
     */
    protected void fatal()
    {
        // Fatal errors take the normal unload path, which also makes the other thread's loop end.
        unload();
    }

    /**
     * Shuts down as cleanly as possible.
     */
    protected void unload()
    {
        // quit is set first so both loops stop, and so the IO errors caused by the disconnect
        // below are not logged as failures.
        quit = true;
        if (commandStream != null)
            commandStream.disconnect();
        // While the engine connection is open, only the driver is stopped, and run closes the
        // connection afterwards. Otherwise the connection itself is closed.
        if (connection.isOpen())
        {
            if (driver != null)
                driver.stop();
        }
        else
        {
            connection.close();
        }
    }

    /**
     * Changes the trace level.
     */
    protected void changeTraceLevel (InputStream is) throws IOException
    {
        // A missing level byte, at end of stream, leaves the trace level unchanged.
        int newLevel = is.read();
        if (newLevel == -1)
            return;
        TraceOutput.setLevel (newLevel);
    }

    /**
     * Changes the trace filename.
     */
    protected void changeTraceFile (InputStream is) throws IOException
    {
        byte[] sizeBytes = new byte[4];
        is.read (sizeBytes);
        // Decodes the 4-byte big-endian length sent by sendChangeTraceFile. For example, 00 00 00
        // 09 gives 9.
        int size = sizeBytes[0] << 24;
        size |= (sizeBytes[1] << 16) & 0x00FF0000;
        size |= (sizeBytes[2] << 8) & 0x0000FF00;
        size |= sizeBytes[3] & 0X000000FF;
        // Length zero turns file tracing off; otherwise the name is decoded with the platform
        // default charset.
        if (size == 0)
        {
            TraceOutput.setTraceFile (null);
        }
        else
        {
            byte[] buffer = new byte[size];
            is.read (buffer);
            TraceOutput.setTraceFile (new String (buffer));
        }
    }

    /**
     * Indicates whether the dirxml engine can connect to this loader.
     */
    public boolean isConnectionAvailable()
    {
        ServerSocket socket = null;
        boolean connectionAvailable = true;
        try
        {
            // Binds and immediately closes a server socket on the engine port as a probe. Failure
            // logs a fatal status and returns false, so _main never calls start.
            socket = new ServerSocket (parsedport);
        }
        catch (IOException e)
        {
            connectionAvailable = false;
            String msg = "Error initializing connection to DirXML: " + e.getMessage();
            StatusLog.log (StatusLog.STATUS_LEVEL_FATAL, msg);
            AuditLog.log (AuditLog.EV_ERROR, AuditLog.LOG_EMERGENCY, msg, null);
        }
        finally
        {
            if (socket != null)
            {
                try
                {
                	socket.close();
                }
                catch (IOException e)
                {
                	//ignore
                }
            }
        }
        return connectionAvailable;
    }
    /**
     * Executes remote commands and starts / stops event driver processes.
     *
     */
    public void run()
    {
        // Registered as the Subscriber thread for status logging until the finally block
        // unregisters it.
        StatusLog.registerThreadId (Thread.currentThread(), "Subscriber");
        try
        {
            boolean reconnect = true;
            boolean connected = false;
            // One-byte holder that receive fills with the command code of each message.
            byte[] command = new byte[1];
            C:
            while (!quit)
            {
                try
                {
                    try
                    {
                        if (tracer.getTraceLevel() > 0)
                            tracer.trace ("Waiting for DirXML to connect on '" + connection.getDescription() + "'...");
                        // Blocks until the engine connects. This loader is passed as both the
                        // loader password checker and the driver password source.
                        connection.connect (this, this);
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Connection setup errors are fatal: unload also stops the command loop in
                        // start, and this loop ends.
                        String msg = "Error initializing connection to DirXML: " + e.toString();
                        StatusLog.log (StatusLog.STATUS_LEVEL_FATAL, msg);
                        AuditLog.log (AuditLog.EV_ERROR, AuditLog.LOG_EMERGENCY, msg, null);
                        fatal();
                        break C;
                    }
                    catch (BindException e)
                    {
                        String msg = "Error initializing connection to DirXML: " + e.toString();
                        StatusLog.log (StatusLog.STATUS_LEVEL_FATAL, msg);
                        AuditLog.log (AuditLog.EV_ERROR, AuditLog.LOG_EMERGENCY, msg, null);
                        fatal();
                        break C;
                    }
                    catch (ConnectionConfigException e)
                    {
                        String msg = "DirXML connection misconfigured: " + e.getMessage();
                        StatusLog.log (StatusLog.STATUS_LEVEL_FATAL, msg);
                        AuditLog.log (AuditLog.EV_ERROR, AuditLog.LOG_EMERGENCY, msg, null);
                        fatal();
                        break C;
                    }

                    tracer.trace ("Connected.");
                    connected = true;
                    AuditLog.log (AuditLog.EV_RL_COMM_CONNECTED);
                    // reconnect is cleared and then set again after one message, so each engine
                    // connection carries exactly one command.
                    reconnect = false;
                    // A single command is handled per connection
                    while (!reconnect)
                    {
                        Document doc = connection.receive (Connection.CONNECTION_SUBSCRIBER_CHANNEL, command);
                        if (command[0] == Connection.CONNECTION_DRIVER_START)
                        {
                            // A fresh driver is built for each start or schema request; newDriver
                            // first stops any driver that is still running.
                            newDriver();
                            driver.driverStart (doc);
                        }
                        else if (command[0] == Connection.CONNECTION_DRIVER_GET_SCHEMA)
                        {
                            newDriver();
                            driver.getSchema (doc);
                        }
                        else if (command[0] == 0)
                        {
                            tracer.trace ("Listener closed.");
                        }
                        else if (command[0] != Connection.CONNECTION_LOCAL_STOP)
                        {
                            tracer.trace ("Ignoring command " + command[0] + ", shutting down driver");
                            // Any other command gets a retry status reply. The mask keeps the bits
                            // of the received code above the low seven and ORs them into the reply
                            // code; replyStatus casts the result to one byte.
                            replyStatus (Connection.CONNECTION_SUBSCRIBER_REPLY | (command[0] & ~0x7F), XmlUtil.SL_RETRY, MSG_IGNORE_COMMAND);
                        }
                        connection.close();
                        reconnect = true;
                    }
                }
                catch (Exception e)
                {
                    // Above trace level 3 the full throwable text is traced; otherwise only its
                    // summary is.
                    if (tracer.getTraceLevel() > 3)
                        tracer.trace (Errors.getThrowableString (e));
                    else
                        tracer.trace (e.toString());
                }
                // After every connection, failed or not, the driver is stopped and dropped and the
                // connection is closed, so the next engine connection starts clean.
                if (driver != null)
                {
                    tracer.trace ("Stopping driver.");
                    driver.stop();
                    driver = null;
                }
                connection.close();
                if (connected)
                {
                    AuditLog.log (AuditLog.EV_RL_COMM_DISCONNECTED);
                    connected = false;
                }
            }
        }
        finally
        {
            StatusLog.unregisterThreadId (Thread.currentThread());
        }
    }

    /**
     * Creates and initializes a new driver instance.
     */
    protected void newDriver() throws DriverCreationException
    {
        try
        {
            // Any previous driver is stopped before being replaced, so at most one driver is ever
            // running.
            if (driver != null)
            {
                driver.stop();
                driver = null;
            }
            try
            {
                // If the shim class cannot be found or created, the engine, when connected, gets a
                // retry status. The caller then gets DriverCreationException.
                driver = new Driver (shimName, connection, tracer);
            }
            catch (ClassNotFoundException e)
            {
                tracer.trace("Driver shim class " + shimName + " was not found");
                if (connection.isOpen())
                    replyStatus (Connection.CONNECTION_SUBSCRIBER_REPLY, XmlUtil.SL_RETRY, "Driver shim class " + e.getMessage() + " was not found.");
                throw new DriverCreationException ("Unable to create driver: " + e.toString());
            }
            catch (Exception e)
            {
                tracer.trace("Unable to create instance of " + shimName);
                tracer.trace("Exception: " + e.toString());
                if (connection.isOpen())
                    replyStatus (Connection.CONNECTION_SUBSCRIBER_REPLY, XmlUtil.SL_RETRY, e.toString());
                throw new DriverCreationException ("Unable to create driver: " + e.toString());
            }
        }
        catch (IOException e)
        {
            tracer.trace ("Exception in RemoteLoader.newDriver(): " + e.toString());
            throw new DriverCreationException ("Unable to create driver: " + e.toString());
        }
    }

    protected void replyStatus (int command, int level, String msg) throws IOException
    {
        // Builds an output document carrying a status with the given level and message, and sends
        // it with the given command code.
        Element output = XmlUtil.constructXds ("output");
        XmlUtil.setStatus (output, msg, level);
        connection.send ((byte) command, output.getOwnerDocument());
    }

    /**
     * Connection callback for checking the loader password. Missing or unreadable password data,
     * or a hashing failure, counts as a wrong password.
     */
    public boolean checkPassword (char[] password)
    {
        try
        {
            return checkLoaderPassword (password);
        }
        catch (IOException e)
        {
            return false;
        }
        catch (CryptoException e)
        {
            return false;
        }
    }

    /**
     * Connection callback that decrypts the driver password with the loader password. It returns
     * null if the file cannot be read or decrypted.
     */
    public char[] returnPassword (char[] password)
    {
        try
        {
            return getDriverObjectPassword (password);
        }
        catch (IOException e)
        {
            return null;
        }
        catch (CryptoException e)
        {
            return null;
        }
    }

    /**
     * @return true iff a loader object password has been set and a driver object password has also been set
     */
    protected boolean ensurePasswords()
    {
        // Both files must be readable and non-empty. A missing file throws IOException, which
        // yields false.
        try
        {
            byte[] loaderPasswordData = getLoaderPasswordData();
            byte[] driverObjectPasswordData = getDriverObjectPasswordData();
            return loaderPasswordData != null && loaderPasswordData.length > 0 &&
                    driverObjectPasswordData != null && driverObjectPasswordData.length > 0;
        }
        catch (IOException e)
        {
            return false;
        }
    }
    
    protected void challengeResponse() throws IOException, SecurityException, CryptoException
    {
        // The challenge is the current time as 23 ASCII characters: '<', MM/dd/yy, a space,
        // HH:mm:ss.SSS, then '>'. It changes every millisecond.
        Date date = new Date (System.currentTimeMillis());
        ByteArrayOutputStream bas = new ByteArrayOutputStream(24);
        OutputStreamWriter writer =new OutputStreamWriter (bas, "ASCII");
        writer.write (formatter.format (date));
        writer.flush();
        writer.close();
        bas.flush();
        byte[] challenge = bas.toByteArray();
        int size = challenge.length;
        byte[] challengeSize = new byte[4];
        challengeSize[0] = (byte)((size >> 24) & 0xFF);
        challengeSize[1] = (byte)((size >> 16) & 0xFF);
        challengeSize[2] = (byte)((size >> 8) & 0xFF);
        challengeSize[3] = (byte)(size & 0xFF);
        // The length is written as 4 big-endian bytes, the same framing sendCommand decodes.
        OutputStream os = commandStream.getOutputStream();
        // First write challenge size
        os.write (challengeSize);
        // Then write challenge
        os.write (challenge);
        
        byte[] sizeBytes = new byte[4];
        InputStream is = commandStream.getInputStream();
        // Now read response size
        if (is.read (sizeBytes) != 4)
        {
            throw new SecurityException ("Error receiving response size during command authentication");
        }
        size = (sizeBytes[0] & 0xFF) << 24;
        size |= (sizeBytes[1] & 0xFF) << 16;
        size |= (sizeBytes[2] & 0xFF) << 8;
        size |= sizeBytes[3] & 0xFF;
        
        // Response lengths outside 1 to 1024 are rejected before the buffer is allocated.
        if (size > 1024 || size < 1)
        {
            throw new SecurityException ("Bad response size during command authentication");
        }
        
        // Now read the response into a buffer
        byte[] response = new byte[size];
        if (is.read (response) != size)
        {
            throw new SecurityException ("Error receiving response during command authentication");
        }
        
        byte answer = (byte) 1;
        
        // With mutual auth the response is the key password itself
        byte[] expectedResponse;
        // With mutual auth, the expected response is the decrypted key password for this port. Its
        // JCE failures become CryptoException.
        if (useMutualAuth)
        {
            try
            {
                expectedResponse = getKeyPassword (commandPort).getBytes();
            }
            catch (GeneralSecurityException e)
            {
                throw new CryptoException (e.toString());
            }
        }
        else
        {
        	// Otherwise the expected response is SHA-1 of the stored loader hash followed by the
        	// challenge, the same value the client computes from the typed password.
        	expectedResponse = calcExpectedResponse (challenge);
        }
        
        // Length and every byte are compared; any difference makes the answer 0.
        if (!MessageDigest.isEqual (expectedResponse, response))
            answer = (byte) 0;
        // The answer byte is always written, so the client learns the outcome before this side
        // throws on failure.
        os.write (answer);
        if (answer == 0)
        {
            throw new SecurityException ("Invalid response to challenge during command authentication");
        }
    }

    /**
     * Calculates a response, given a password hash and a challenge.
     *
     * The response is formed by appending the challenge data to the
     * password hash, then running this through the SHA algorithm.
     *
     * @parm pwdHash the hash of a password
     * @parm challenge challenge data
     */
    protected static byte[] calcResponse (byte[] pwdHash, byte[] challenge) throws CryptoException
    {
        // Example: a 20-byte hash plus the 23-byte challenge gives 43 input bytes, which digest to
        // a 20-byte response.
        byte[] responseBytes = new byte[pwdHash.length + challenge.length];
        System.arraycopy (pwdHash, 0, responseBytes, 0, pwdHash.length);
        System.arraycopy (challenge, 0, responseBytes, pwdHash.length, challenge.length);
        try{
        MessageDigest md = MessageDigest.getInstance ("SHA");
        return md.digest (responseBytes);
        }
        catch(NoSuchAlgorithmException e)
        {
        	throw new CryptoException(e.toString());
        }
    }

    /**
     * Calculates a response, given a password and a challenge.
     *
     * This computes a password hash from a clear text password, then
     * calls calcResponse(byte[], byte[]).
     *
     * @parm password a clear text password
     * @parm challenge challenge data
     */
    protected static byte[] calcResponse (char[] password, byte[] challenge) throws IOException, CryptoException
    {
        // Hashing the typed password reproduces the stored lpwd hash whenever it matches the
        // password set with -sp, so client and loader compute the same response.
        byte[] pwdHash = hashPassword (password);
        return calcResponse (pwdHash, challenge);
    }
    
    /**
     * 
     * Calculates the expected response for a given challenge.
     * 
     * This method will generally used on the loader side.
     * 
     * @param challenge challenge data
     * @return the expected response to the challenge.
     * @throws IOException
     * @throws CryptoException
     */
    protected byte[] calcExpectedResponse(byte[] challenge) throws IOException, CryptoException
    {
        // The loader side uses the stored hash directly, so it never needs the clear loader
        // password.
        byte[] pwdHash = getLoaderPasswordData();
        return calcResponse (pwdHash, challenge);
    }
      
    static void cleanPasswords (char[][] passwords)
    {
        // Every row must be non-null; each character is overwritten with a space.
        for (int i = 0; i < passwords.length; ++ i)
        {
            for (int j = 0; j < passwords[i].length; ++j)
            {
                passwords[i][j] = ' ';
            }
        }
    }
    static void cleankeyPasswords (char[] password)
    {
        if(password != null)
     		Arrays.fill(password, ' ');
    }
    
    
    protected static char[][] getPasswords() throws IOException
    {
        // Each password must be typed twice, and the prompt repeats until both entries match. An
        // empty entry throws EOFException, which _main reports as cancelled. The result holds the
        // loader password at index 0 and the driver password at index 1.
        char[][] passwords = new char[2][];
        char[] pwd1 = null;
        char[] pwd2 = null;
        boolean done = false;
        while (! done)
        {
            pwd1 = getPasswordFromUser ("Enter loader password:   ");
            if (pwd1 == null)
                throw new EOFException();
            pwd2 = getPasswordFromUser ("Confirm loader password: ");
            if (pwd2 == null)
                throw new EOFException();
            if (Arrays.equals (pwd1, pwd2))
            {
                done = true;
            }
            else
            {
                System.out.println ("\nEntered passwords were not the same\n");
            }
        }
        passwords[0] = pwd1;
        done = false;
        while (!done)
        {
            pwd1 = getPasswordFromUser ("Enter driver object password:   ");
            if (pwd1 == null)
                throw new EOFException();
            pwd2 = getPasswordFromUser ("Confirm driver object password: ");
            if (pwd2 == null)
                throw new EOFException();
            if (Arrays.equals (pwd1, pwd2))
            {
                done = true;
            }
            else
            {
                System.out.println ("\nEntered passwords were not the same\n");
            }
        }
        passwords[1] = pwd1;
        return passwords;
    }

    /**
     *  Asks for a password twice and compare the result
     */
    protected static char[] getKeystorePassword() throws IOException
    {
        // Prompts twice and repeats until both entries match. An empty entry throws EOFException,
        // which _main reports as cancelled.
        char[] pwd1 = null;
        char[] pwd2 = null;
        boolean done = false;
        while (!done)
        {
        	pwd1 = getPasswordFromUser ("Enter keystore password: ");
            if (pwd1 == null)
                throw new EOFException();
            pwd2 = getPasswordFromUser ("Confirm keystore password: ");
            if (pwd2 == null)
                throw new EOFException();
            if (Arrays.equals (pwd1, pwd2))
            {
                done = true;
            }
            else
            {
                System.out.println ("\nEntered passwords were not the same\n");
            }
        }
        return pwd1;
    }
    
  //Asks for a password twice and compare the result
    protected static char[] getKeyPassword() throws IOException
    {
        // Same loop as getKeystorePassword, with key password prompts.
        char[] pwd1 = null;
        char[] pwd2 = null;
        boolean done = false;
        while (!done)
        {
        	pwd1 = getPasswordFromUser ("Enter key password: ");
            if (pwd1 == null)
                throw new EOFException();
            pwd2 = getPasswordFromUser ("Confirm key password: ");
            if (pwd2 == null)
                throw new EOFException();
            if (Arrays.equals (pwd1, pwd2))
            {
                done = true;
            }
            else
            {
                System.out.println ("\nEntered passwords were not the same\n");
            }
        }
        return pwd1;
    }
    
    /**
     * Asks for a password, but does not show the password on the screen.
     *
     * Nothing will be entered if nothing is typed
     *
     * @parm pwdPrompt
     */
    protected static char[] getPasswordFromUser (String pwdPrompt) throws IOException
    {
        String osString = System.getProperty ("os.name").toLowerCase();
        // On NetWare the prompt is printed once with no masking thread; on every other platform a
        // masking thread redraws it.
        boolean netware = osString.indexOf ("netware") != -1;
        StringBuffer sb = new StringBuffer();
        MaskingThread maskingThread = null;
        Thread thread = null;
        if (! netware)
        {
            // The masking thread runs at maximum priority and redraws the prompt every
            // millisecond, overwriting echoed characters; yield gives it a chance to print before
            // reading starts.
            maskingThread = new MaskingThread (pwdPrompt);
            thread = new Thread (maskingThread);
            thread.setPriority (Thread.MAX_PRIORITY);
            thread.start();
            Thread.yield();
        }
        else
        {
            System.out.print (pwdPrompt);
        }
        try
        {
            InputStreamReader isr = new InputStreamReader (System.in);
            int c;
            // Characters are collected until the first newline, carriage return or end of input.
            while ((c = isr.read()) != -1)
            {
                if (c == '\n' || c == '\r')
                    break;
                sb.append ((char) c);
            }
        }
        finally
        {
            if (! netware)
            {
                // stop only sets the done flag; the thread blanks the prompt line on its next
                // pass.
                maskingThread.stop();
            }
        }
        // An empty entry returns null, which every caller treats as a cancel. On this path the
        // masking thread is not joined.
        if (sb.length() == 0)
            return null;
        if (! netware)
        {
            try
            {
                // Waits up to one second for the masking thread to blank the prompt line.
                thread.join (1000);
            }
            catch (InterruptedException e)
            {
            }
        }
        char[] ret = new char[sb.length()];
        sb.getChars (0, sb.length(), ret, 0);

        // The StringBuffer is overwritten so only the returned array holds the password.
        for (int i = 0; i < sb.length(); ++i)
        {
            sb.setCharAt (i, ' ');
        }

        return ret;
    }

    /**
     **********************************************************************************
     *
     * Used by classes that create RemoteLoader instances
     *
     **********************************************************************************
     */
    protected interface LoaderFactory
    {
        /**
         * Lets _main create a RemoteLoader subclass with the same constructor arguments.
         */
        public RemoteLoader getInstance (String connectionString, int commandPortNumber, int traceLevel,
                                         String traceFilename, long maxTraceFileSize, String shimName, String description)
			throws ClassNotFoundException, ConnectionConfigException;
    }

    protected static class RemoteLoaderFactory implements LoaderFactory
    {
        public RemoteLoader getInstance (String connectionString, int commandPortNumber, int traceLevel,
                                         String traceFilename, long maxTraceFileSize, String shimName, String description)
			throws ClassNotFoundException, ConnectionConfigException
        {
            // Default factory, used by main.
            return new RemoteLoader (connectionString, commandPortNumber, traceLevel, traceFilename, maxTraceFileSize, shimName, description);
        }
    }

    /**
     * Raised by newDriver when the shim cannot be instantiated; start treats it as fatal, while
     * run catches it as an ordinary exception.
     */
    protected static class DriverCreationException extends Exception
    {
        public DriverCreationException (String msg)
        {
            super (msg);
        }
    }

    /**
     **********************************************************************************
     *
     * For hiding password as it is entered.
     *
     ***********************************************************************************
     */
    private static class MaskingThread implements Runnable
    {
        /**
         * Prompt text redrawn on each pass.
         */
        private String prompt;
        /**
         * Set by stop from the reading thread to end the redraw loop.
         */
        private boolean done;

        MaskingThread (String prompt)
        {
            this.prompt = prompt;
            this.done = false;
        }

        public void run()
        {
            while (!done)
            {
                // Each pass prints the prompt, five spaces, a carriage return and the prompt
                // again. This covers up to five echoed characters after the prompt.
                System.out.print ("\r" + prompt + "     \r" + prompt);
                System.out.flush();
                try
                {
                    Thread.sleep(1);
                }
                catch (InterruptedException e)
                {
                }
            }
            // On exit the prompt line is overwritten with spaces and the cursor is returned to the
            // line start.
            System.out.print ("\r");
            for (int i = 0; i < prompt.length(); ++i)
                System.out.print (" ");
            System.out.print ("\r");
        }

        public void stop()
        {
            done = true;
        }
    }

    /**
     * Replaced by the constructor argument; it names both the command socket port and the password
     * files.
     */
    protected int commandPort = 8090;
    protected int traceLevel = 0;           // Trace level
    protected String traceFilename = null;  // Trace filename
    protected String shimName;
    /**
     * Created in start and disconnected after each client, and again by unload.
     */
    protected StreamInterface commandStream = null;
    protected Connection connection;
    protected String description;
    protected Trace tracer;
    /**
     * Written by unload and read by both the command loop and run, so it coordinates shutdown
     * across the two threads.
     */
    protected boolean quit = false;
    /**
     * Replaced by newDriver and stopped by unload, run and newDriver; it is null whenever no
     * driver is active.
     */
    protected Driver driver = null;
    /**
     * The one loader allowed at a time, set in the constructor and cleared at the end of start,
     * both under traceInitGate.
     */
    protected static RemoteLoader instance = null;
    protected static Object traceInitGate = new Object();
    protected static boolean traceInitialized = false;
    /**
     * Priority passed when TraceImpl is registered.
     */
    protected static double LOADER_TRACE_PRIORITY = 5.0;
    /**
     * Produces the 23-character challenge used by challengeResponse.
     */
    protected static SimpleDateFormat formatter = new SimpleDateFormat ("'<'MM/dd/yy HH:mm:ss.SSS'>'");

    protected static final String MSG_IGNORE_COMMAND = "Ignoring command received out-of-sequence";

    /**
     * Command codes are the first byte sent to the command port. They index COMMAND_DESC, and
     * COMMAND_MAX is the exclusive upper bound start checks.
     */
    protected static final int COMMAND_UNLOAD = 1;
    protected static final int COMMAND_TRACE_LEVEL = 2;
    protected static final int COMMAND_TRACE_FILE = 3;
    protected static final int COMMAND_MAX = 4;
    protected static final String[] COMMAND_DESC = {"none", "unload", "change trace level", "change trace file"};
}
