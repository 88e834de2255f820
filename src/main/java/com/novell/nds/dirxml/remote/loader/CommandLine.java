/*
 * Parses the loader's command-line options into a fixed array of slots, one per option constant,
 * and reads the stored keystore and key passwords from per-port files. The constructor builds the
 * option table and seeds the port and connection defaults. It then parses the tokens of a -config
 * file, and after that the real arguments, so values on the command line overwrite values from the
 * file. parse matches each "-name" against the table, collects up to maxArgs values that follow
 * it, and stores whatever that entry's ParamHandler returns. The password readers name a file from
 * the port in hex, deserialize a byte array from it and decrypt it with the shared key.
 */
package com.novell.nds.dirxml.remote.loader;

import com.novell.nds.dirxml.remote.CryptString;
import com.novell.nds.dirxml.remote.CryptoException;
import com.novell.nds.dirxml.remote.crypto.JCECryptString;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Command line parser for the DirXML Remote Loader.
 *
 */
public class CommandLine
	{

// ------------------------------------------------------------------------
// Public methods.
// ------------------------------------------------------------------------

	/**
	* Constructor.
	* @param args the command line arguments
	* @exception IllegalArgumentException invalid command line argument
	*/
	public CommandLine(String[] args)
		throws IllegalArgumentException
		{
		// construct runs after the field initializers, so the handler instances it places in the
		// table already exist; the table must be built before either parse pass.
		construct();

		// Defaults are stored before parsing, so a -commandport or -connection from the config
		// file or the arguments replaces them.
		options[COMMAND_PORT] = new Integer(DEFAULT_COMMAND_PORT);
		options[CONNECTION_STRING] = DEFAULT_CONNECTION_STRING;

		// Order matters: the config file is parsed first, so "-trace 3" in the file followed by
		// "-trace 5" on the command line leaves 5.
		handleConfigFile(args);
		parse(args);
		}

	/**
	* Get the command port.
	*/
	public int getCommandPort()
		{
		return (options[COMMAND_PORT] == null) ? 0 : ((Integer)options[COMMAND_PORT]).intValue();
		}

	/**
	* Get the user-level connection string.
	* Some aspects of the connection string have user level meaning (e.g. COM port).
	*/
	public String getConnectionString()
		{
		return (String)options[CONNECTION_STRING];
		}

	/**
	* Set the user-level connection string.
	*/
	public void setConnectionString(String newValue)
		{
		options[CONNECTION_STRING] = newValue;
		}

	/**
	* Get the initial trace level.
	*/
	public int getTraceLevel()
		{
		return (options[TRACE_LEVEL] == null) ? 0 : ((Integer)options[TRACE_LEVEL]).intValue();
		}

	/**
	* Get the Shim base classname.
	*/
	public String getShimName()
		{
		return (String)options[SHIM_NAME];
		}

	/**
	* Get the trace filename.
	*/
	public String getTraceFilename()
		{
		return (String)options[TRACE_FILENAME];
		}

	/**
	* Get the audit log file name
	*/
	public String getPropertyFilePath()
		{
		return (String)options[PROPERTY_FILE];
		}

	/**
	* Get the maximum trace file size.
	*/
	public long getMaxTraceFileSize()
		{
		// Returns 0 when -tracefilemax was not given.
		return (options[TRACE_FILE_MAX] == null) ? 0L : ((Long)options[TRACE_FILE_MAX]).longValue();
		}

	/**
	* Was -unload specified?
	*/
	public boolean doUnload()
		{
		return (options[UNLOAD] == null) ? false : ((Boolean)options[UNLOAD]).booleanValue();
		}

	/**
	* Should the trace level be changed?
	*/
	public boolean doChangeTraceLevel()
		{
		// Non-null only after -tracechange with a level, because its entry requires one value.
		return (options[CHANGE_TRACE_LEVEL] != null);
		}

	/**
	* Get the -tracechange paramater.
	*/
	public int getChangeTraceLevel()
		{
		// Returns -1 when the option is absent; otherwise the stored Integer is auto-unboxed.
		return (options[CHANGE_TRACE_LEVEL] == null) ? -1 : (Integer)options[CHANGE_TRACE_LEVEL];
		}

	/**
	* Should the trace file be changed?
	*/
	public boolean doChangeTraceFile()
		{
		// Also true for a bare -tracefilechange, because HandleString stores "" when no value
		// follows.
		return (options[CHANGE_TRACE_FILE] != null);
		}

	/**
	* Get the -tracefilechange parameter.
	*/
	public String getChangeTraceFile()
		{
		return (String)options[CHANGE_TRACE_FILE];
		}

	/**
	* Get the -setpasswords parameter.
	* One char[] is returned per password given.  If -setpasswords was not
	* specified null is returned.
	*/
	public char[][] getPasswords()
		{
		// Grows by one array for each value, across repeated -setpasswords options.
		return (char[][])options[PASSWORDS];
		}

	/**
	* Was -setpasswords specified?
	*/
	public boolean wasSetPasswordsSpecified()
		{
		// Set by HandleCharArrays on every call, including the null-argument call for a bare
		// -setpasswords.
		return setPasswordsSpecified;
		}

	/**
	 * Was -ksp specified?
	*/
	public boolean wasKeystorePasswordSpecified()
		{
		// Set by parse when the option name alone matches, whether or not a value followed it.
		return setKeystoreSpecified;
		}

	/**
	 * Was -kp specified?
	*/
	public boolean wasKeyPasswordSpecified()
		{
		return setKeySpecified;
		}

	/**
	* Get the -password parameter.
	* A char[] is used so it can be Arrays.fill'ed.
	*/
	public char[] getCommandPassword()
		{
		// Returns the stored array itself, so cleanPasswords also blanks what a caller holds.
		return (char[])options[COMMAND_PASSWORD];
		}

	/**
	 * Get the -ksp parameter.
	 * A char[] is used so it can be Arrays.fill'ed.
	*/
	public char[] getKeystorePassword()
		{
		return (char[])options[KEYSTORE_PASSWORD];
		}

	/**
	 * Get the -kp parameter.
	 * A char[] is used so it can be Arrays.fill'ed.
	*/
	public char[] getKeyPassword()
		{
		return (char[])options[KEY_PASSWORD];
		}

	/**
	* Get the Keystore password from the file system
	*
	*/
	String getKeystorePassword(int _port) throws IOException, CryptoException, NoSuchAlgorithmException,
					   NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
		{
		// If the port's file is missing, getKeystorePasswordData throws IllegalArgumentException.
		byte[] encrypted = getKeystorePasswordData(_port);
		CryptString crypter = new JCECryptString();
		char[] result = null;
		// New-format data is decrypted directly; older data goes through decrypt_old; either way
		// the plaintext chars become the returned String.
		if(crypter.isEncryptionTypeNew(encrypted))
			{
			result = crypter.decrypt(encrypted,keychar);
			}
		else
			{
			char[] old_result = crypter.decrypt_old(encrypted, keychar);
			encrypted = crypter.encrypt(old_result, keychar);
			result = old_result;
			}
		String kpwd = new String(result);
		String newkpwd = new String(kpwd);
		return kpwd;

		}

	/**
	* Get the key password from the file system
	*
	*/
	String getKeyPassword(int _port) throws IOException, CryptoException, NoSuchAlgorithmException,
					   NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
		{
		// Same steps as getKeystorePassword(int), applied to the key password file.
		byte[] encrypted = getKeyPasswordData(_port);
		CryptString crypter = new JCECryptString();
		char[] result = null;
		if(crypter.isEncryptionTypeNew(encrypted))
			{
			result = crypter.decrypt(encrypted,keychar);
			}
		else
			{
			char[] old_result = crypter.decrypt_old(encrypted, keychar);
			encrypted = crypter.encrypt(old_result, keychar);
			result = old_result;
			}
		String kpwd = new String(result);
		String newkpwd = new String(kpwd);
		return kpwd;

		}

	/**
	* Get the key password data from the file system
	*
	*/
	byte[] getKeyPasswordData(int _port) throws IOException
		{

		try
			{
					
			// The name from getKeyPasswordFilename is relative, so it resolves against the working
			// directory; port 8000 opens "kpwd1f40".
			FileInputStream fis = new FileInputStream(getKeyPasswordFilename(_port));
			try
				{
				// The file must hold one serialized object of type byte[]; any other object type
				// fails the cast with ClassCastException.
				ObjectInputStream ois = new ObjectInputStream(fis);
				byte[] returnData = (byte[])ois.readObject();
				ois.close();

				return returnData;
				}
			finally
				{
				// Closes the file stream whether or not reading succeeded.
				fis.close();
				}

			}
		catch (ClassNotFoundException cnfe)
			{
			// ClassNotFoundException is wrapped so that callers only handle IOException.
			throw new IOException(cnfe.toString());
			}
		catch (FileNotFoundException fnfe)
			{
			// A missing file is reported as an unchecked configuration error instead of an
			// IOException.
			throw new IllegalArgumentException("Key password must be set");
			}

		}

	/**
	* Get the Keystore password data from the file system
	*
	*/
	byte[] getKeystorePasswordData(int _port) throws IOException
		{

		try
			{
			FileInputStream fis = new FileInputStream(getKeystorePasswordFilename(_port));
			try
				{
				ObjectInputStream ois = new ObjectInputStream(fis);
				byte[] returnData = (byte[])ois.readObject();
				ois.close();

				return returnData;
				}
			finally
				{
				fis.close();
				}

			}
		catch (ClassNotFoundException cnfe)
			{
			throw new IOException(cnfe.toString());
			}
		catch (FileNotFoundException fnfe)
			{
			throw new IllegalArgumentException("Keystore password must be set");
			}

		}

	String getKeyPasswordFilename(int _port)
		{

		// The port is written in hex and left-padded with zeros to four digits: 8000 gives "1f40",
		// so "kpwd1f40"; 90 gives "5a", so "kpwd005a". Ports above 0xFFFF produce more digits and
		// are not cut.
		String portTemp = Integer.toHexString(_port);
		StringBuffer inputBuffer = new StringBuffer(8);
		inputBuffer.append("kpwd");
		for(int i = portTemp.length(); i < 4; i++)
			inputBuffer.append('0');

		inputBuffer.append(portTemp);

		return inputBuffer.toString();
		}

	String getKeystorePasswordFilename(int _port)
		{

		// Same scheme with a "kspwd" prefix: port 8000 gives "kspwd1f40".
		String portTemp = Integer.toHexString(_port);
		StringBuffer inputBuffer = new StringBuffer(9);
		inputBuffer.append("kspwd");
		for(int i = portTemp.length(); i < 4; i++)
			inputBuffer.append('0');

		inputBuffer.append(portTemp);

		return inputBuffer.toString();
		}

	/**
	* After the arguments array has been parsed, use this method to clear the passwords.
	*/
	public void cleanPasswords()
		{
		// Overwrites each password's chars with spaces in place; the arrays stay in their slots,
		// so getPasswords then returns blanked arrays.
		if(options[PASSWORDS] != null)
			{
			for(int i = 0; i < ((char[][])options[PASSWORDS]).length; i++)
				Arrays.fill(((char[][])options[PASSWORDS])[i], ' ');
			}
		if(options[COMMAND_PASSWORD] != null)
			Arrays.fill(((char[])options[COMMAND_PASSWORD]), ' ');
		}

	/**
	* After the arguments array has been parsed, use this method to clear the keystore and the key passwords.
	*/
	public void cleanKeyPasswords()
		{
		// Unlike cleanPasswords, this empties the slots, so getKeystorePassword() and
		// getKeyPassword() then return null.
		if(options[KEYSTORE_PASSWORD] != null)
			{
			options[KEYSTORE_PASSWORD] = null;
			}
		if(options[KEY_PASSWORD] != null)
			{
			options[KEY_PASSWORD] = null;
			}
		}

	/**
	* Get the -description parameter string.
	*/
	public String getDescription()
		{
		return (String)options[DESCRIPTION];
		}

// ------------------------------------------------------------------------
// Protected methods.
// ------------------------------------------------------------------------
	
	/**
	* Scan command line looking for -config parameter.
	* @param args the command line arguments
	* @exception IllegalArgumentException invalid command line argument
	*/
	protected void handleConfigFile(String[] args)
		throws IllegalArgumentException
		{
		// Finds the first -config; it must be followed by a name that does not start with '-',
		// otherwise this throws. parse skips every -config together with its following argument.
		int i = 0;
		for ( ; i < args.length; i++)
			{
			if (args[i].equalsIgnoreCase("-config"))
				{
				if ((i + 1 < args.length) && (args[i + 1].charAt(0) != '-'))
					break;
				throw new IllegalArgumentException("Missing configuration file name");
				}
			}
		// The loop ran to the end without breaking, so no -config was present.
		if (i >= args.length)
			return;	// No -config parameter was given

		BufferedReader in;
		try { in = new BufferedReader(new FileReader(args[i + 1])); }
		catch (FileNotFoundException fnfe)
				{ throw new IllegalArgumentException("Unable to open configuration file '" + args[i + 1] + "'"); }

		Vector vector = new Vector();
		try
			{
			// Delimiters come back as tokens (the true flag), so whitespace and quote characters
			// can each be seen and handled.
			String delims = new String(" \t'\"");
			String s;
			while ((s = in.readLine()) != null)
				{
				s = s.trim();
				// Skips blank lines and lines whose trimmed text starts with '#'.
				if ((s.length() == 0) || (s.charAt(0) == '#'))
					continue;
				StringTokenizer st = new StringTokenizer(s, delims, true);
				while (st.hasMoreTokens())
					{
					// Passing delims resets the delimiter set, which a quoted token narrows to a
					// single quote character.
					s = st.nextToken(delims);
					if (s.equals(" ") || s.equals("\t"))
						continue;
					// If the token is quoted, extract just the interior
					if (s.equals("\"") || s.equals("'"))
						{
						if (!st.hasMoreTokens())
							throw new IllegalArgumentException("Malformed argument in configuration file");
						String q = s;
						s = st.nextToken(q);
						if (!st.hasMoreTokens() || !st.nextToken(delims).equals(q))
							throw new IllegalArgumentException("Malformed argument in configuration file");
						}
					vector.addElement(s);
					// Skips one token after each argument, expected to be the whitespace that
					// separates it from the next.
					if (st.hasMoreTokens())
						st.nextToken();		// Discard whitespace
					}
				}
			}
		catch (IOException ioe)
			{ throw new IllegalArgumentException("Error reading from configuration file '" + args[i + 1] + "'"); }
		finally
			{
			// The reader is closed on every path; an error while closing is ignored.
			try { in.close(); }
			catch (IOException ioe) { }
			}

		// The file's tokens are parsed as if typed on the command line, before the real arguments.
		if (!vector.isEmpty())
			{
			String[] configArgs = new String[vector.size()];
			for (i = 0; i < vector.size(); i++)
				configArgs[i] = (String)vector.elementAt(i);
			parse(configArgs);
			}
		}

	/**
	* Parse the command line.
	* @param args the command line
	* @exception IllegalArgumentException invalid command line
	*/
	protected void parse(String[] args)
		throws IllegalArgumentException
		{
		// Every argument not taken as an option value must start with '-'.
		for (int i = 0; i < args.length; i++)
			{
			int j;
			if (args[i].charAt(0) != '-')
				throw new IllegalArgumentException("Unrecogized command line option '" + args[i] + "'");
			String optionName = args[i].substring(1);
			// The keystore and key flags are set from the name alone, before any value is read.
			if(optionName.equalsIgnoreCase("keystorepassword") || optionName.equalsIgnoreCase("ksp"))
				setKeystoreSpecified = true;
			if(optionName.equalsIgnoreCase("keypassword") || optionName.equalsIgnoreCase("kp"))
				setKeySpecified = true;

			// Skips -config and its file name, which handleConfigFile already processed.
			if (optionName.equalsIgnoreCase("config"))
				{ i++; continue; }	// Already handled by the handleConfigFile method.
			// Matches either name, ignoring case: "-TF" and "-tracefile" both select the trace
			// file entry.
			for (j = 0; j < entryTable.length; j++)
				if (optionName.equalsIgnoreCase(entryTable[j].getOptionName()) || optionName.equalsIgnoreCase(entryTable[j].getOptionName2()))
					{
					int maxCount = entryTable[j].getMaxArgs();
					int minCount = entryTable[j].getMinArgs();
					int count = 0;
	
					// Values are taken until the next '-' argument, the end, or maxCount values.
					// With -sp a b c, a and b are consumed and c fails on the next pass as an
					// unrecognized option. Negative numbers can't be values because they start
					// with '-'.
					if (maxCount > 0 && i + 1 < args.length)
						{
						while ((i + 1 < args.length) && (args[i + 1].charAt(0) != '-'))
							{
							if (count++ >= maxCount)
								break;
							++i;
							// The handler receives the current options, so HandleCharArrays can
							// extend the previous value and HandleCharArray can blank it.
							options[entryTable[j].getIndex()] = entryTable[j].getHandler().parse(args[i], entryTable[j], options);
							}
						}
					// For example, "-trace" with no level throws "-trace error: missing level".
					if (count < minCount)
						throw new IllegalArgumentException(entryTable[j].getErrorMsg());
					// Options that allow zero values still get a handler call with null:
					// HandleBoolean gives TRUE, HandleString gives "", and HandleCharArrays gives
					// null.
					if (count == 0)
						options[entryTable[j].getIndex()] = entryTable[j].getHandler().parse(null, entryTable[j], options);
					break;
					}
			// The loop finished without a match, so the name is not in the table.
			if (j >= entryTable.length)
				throw new IllegalArgumentException("Unrecogized command line option '" + args[i] + "'");
			}

		}

// ------------------------------------------------------------------------
// Protected interfaces, classes and data fields.
// ------------------------------------------------------------------------

	// Used to process special command line options
	protected interface ParamHandler
		{
		/**
		 * The returned object replaces options[entry.getIndex()] as a whole; a handler that builds
		 * on the earlier value must read it from options.
		 */
		public Object parse(String param, OptionEntry entry, Object[] options)
			throws IllegalArgumentException;
		}

	// Describes one command line option
	protected static class OptionEntry
		{
		/**
		 * optionName is the long form and optionName2 the short form; errorMsg may be null only
		 * where minArgs is 0; index is the options slot that parse writes.
		 */
		private String optionName;
		private String optionName2;
		private String errorMsg;
		private ParamHandler handler;
		private int index;
		private int minArgs;
		private int maxArgs;

		public OptionEntry(String optionName, String optionName2, String errorMsg, ParamHandler handler, int minArgs, int maxArgs, int index)
			{
			this.optionName = optionName;
			this.optionName2 = optionName2;
			this.errorMsg = errorMsg;
			this.handler = handler;
			this.minArgs = minArgs;
			this.maxArgs = maxArgs;
			this.index = index;
			}

		public String getOptionName() { return optionName; }
		public String getOptionName2() { return optionName2; }
		public String getErrorMsg() { return errorMsg; }
		public ParamHandler getHandler() { return handler; }
		public int getIndex() { return index; }
		public int getMinArgs() { return minArgs; }
		public int getMaxArgs() { return maxArgs; }
		}

	// Used to process boolean command line arguments
	protected class HandleBoolean
		implements ParamHandler
		{
		public Object parse(String arg, OptionEntry entry, Object[] options)
			throws IllegalArgumentException
			{
			// The argument is ignored; any call, even with null, means the flag was present.
			return Boolean.TRUE;
			}
		}

	// Handle: 'int'
	protected class HandlePort
		implements ParamHandler
		{
		/**
		 * Parses a decimal int, reporting bad input with the entry's message; null gives 0.
		 */
		public Object parse(String arg, OptionEntry entry, Object[] options)
			throws IllegalArgumentException
			{
			int value = 0;

			if (arg != null)
				try { value = Integer.parseInt(arg, 10); }
				catch (NumberFormatException nfe) { throw new IllegalArgumentException(entry.getErrorMsg()); }

			return new Integer(value);
			}
		}

	// Handle: 'int'
	protected class HandleInt
		implements ParamHandler
		{
		/**
		 * Same as HandlePort: decimal parsing, with 0 for a null argument.
		 */
		public Object parse(String arg, OptionEntry entry, Object[] options)
			throws IllegalArgumentException
			{
			int value = 0;

			if (arg != null)
				try { value = Integer.parseInt(arg, 10); }
				catch (NumberFormatException nfe) { throw new IllegalArgumentException(entry.getErrorMsg()); }

			return new Integer(value);
			}
		}

	// Handle: 'nnn' or 'nnnk' OR 'nnnK' or 'nnnm' or 'nnnM' or 'nnng' or 'nnnG'
	protected class HandleFileSize
		implements ParamHandler
		{
		/**
		 * A trailing k, m or g (either case) multiplies by powers of 1024 after the suffix is
		 * removed: "10k" gives 10240, "2M" gives 2097152, "1g" gives 1073741824. A plain "500"
		 * stays 500.
		 */
		public Object parse(String arg, OptionEntry entry, Object[] options)
			throws IllegalArgumentException
			{
			long value = 0;
			if (arg != null)
				{
				long lAdjust = 1;
				char c = arg.charAt(arg.length() - 1);
				if (c =='k' || c == 'K')
					lAdjust = 1024;
				else if (c =='m' || c == 'M')
					lAdjust = 1024 * 1024;
				else if (c =='g' || c == 'G')
					lAdjust = 1024 * 1024 * 1024;
				if (lAdjust != 1)
					arg = arg.substring(0, arg.length() - 1);
				try { value = Long.parseLong(arg, 10) * lAdjust; }
				catch (NumberFormatException nfe) { throw new IllegalArgumentException(entry.getErrorMsg()); }
				}

			return new Long(value);
			}
		}

	// Handle: 'string'
	protected class HandleString
		implements ParamHandler
		{
		public Object parse(String arg, OptionEntry entry, Object[] options)
			throws IllegalArgumentException
			{
			// null becomes an empty string, which lets a bare -tracefilechange still register as
			// given.
			return (arg == null) ? new String("") : new String(arg);
			}
		}

	// Handle: '-setpasswords password1 password2'
	// Multiple -setpasswords options may be specified
	protected class HandleCharArrays
		implements ParamHandler
		{
		public Object parse(String arg, OptionEntry entry, Object[] options)
			throws IllegalArgumentException
			{
			// The flag is set before the null check, so a bare -setpasswords still counts as
			// specified.
			setPasswordsSpecified = true;
			if (arg == null)
				return null;
			// Copies the existing references into a longer array: "-sp a b" yields [a] and then
			// [a,b], and a later "-sp c" yields [a,b,c].
			if (options[entry.getIndex()] != null)
				{
				char[][] temp = (char[][])options[entry.getIndex()];
				char[][] array = new char[temp.length + 1][];
				int i;
				for (i = 0; i < temp.length; i++)
					array[i] = temp[i];
				array[i] = arg.toCharArray();
				return array;
				}
			char[][] array = new char[1][];
			array[0] = arg.toCharArray();
			return array;
			}
		}

	// Handle: '-password password'
	protected class HandleCharArray
		implements ParamHandler
		{
		public Object parse(String arg, OptionEntry entry, Object[] options)
			throws IllegalArgumentException
			{
			if (arg == null) // Unexpected
				{
				// For the keystore and key entries this compares a slot with itself, so it holds
				// and null is stored. For -password, minArgs 1 makes parse throw before any null
				// call.
				if((options[entry.getIndex()] == options[KEYSTORE_PASSWORD]) || (options[entry.getIndex()] == options[KEY_PASSWORD])) ;
				else return new IllegalArgumentException(entry.getErrorMsg());
				arg = null;
				return arg;
				}
			// A repeated option blanks the previous array with spaces before it is replaced, so
			// only the last value remains.
			if (options[entry.getIndex()] != null)
				{
				Arrays.fill(((char[])options[entry.getIndex()]), ' ');
				options[entry.getIndex()] = null;
				}
			return arg.toCharArray();
			}
		}

	/**
	 * One instance of each handler is shared by every entry that uses it; the field initializers
	 * create them before construct runs.
	 */
	protected HandleBoolean handleBoolean = new HandleBoolean();
	protected HandlePort handlePort = new HandlePort();
	protected HandleInt handleInt = new HandleInt();
	protected HandleString handleString = new HandleString();
	protected HandleCharArrays handleCharArrays = new HandleCharArrays();
	protected HandleCharArray handleCharArray = new HandleCharArray();
	protected HandleFileSize handleFileSize = new HandleFileSize();

	private OptionEntry entryTable[];

	void construct()
		{
		// Each entry sits at the position equal to its index constant, although parse finds
		// entries by name with a linear search.
		entryTable = new OptionEntry[OPTION_COUNT];
		entryTable[COMMAND_PORT]              = new OptionEntry("commandport", "cp", "-commandport error: missing port", handlePort, 1, 1, COMMAND_PORT);
		entryTable[CONNECTION_STRING]         = new OptionEntry("connection", "conn", "-connection error: missing connection parameters", handleString, 1, 1, CONNECTION_STRING);
		entryTable[TRACE_LEVEL]               = new OptionEntry("trace", "t", "-trace error: missing level", handleInt, 1, 1, TRACE_LEVEL);
		entryTable[SHIM_NAME]                 = new OptionEntry("class", "cl", "-class error: missing class name", handleString, 1, 1, SHIM_NAME);
		entryTable[TRACE_FILENAME]            = new OptionEntry("tracefile", "tf", "-tracefile error: missing filename", handleString, 1, 1, TRACE_FILENAME);
		// The null error message is never used, because minArgs 0 means parse never reports a
		// missing value here.
		entryTable[UNLOAD]                    = new OptionEntry("unload", "u", null, handleBoolean, 0, 0, UNLOAD);
		entryTable[CHANGE_TRACE_LEVEL]        = new OptionEntry("tracechange", "tc", "-tracechange error: missing level", handleInt, 1, 1, CHANGE_TRACE_LEVEL);
		// Accepts zero or one value, so the trace file change can be requested without a file
		// name.
		entryTable[CHANGE_TRACE_FILE]         = new OptionEntry("tracefilechange", "tfc", null, handleString, 0, 1, CHANGE_TRACE_FILE);
		// Takes up to two values per occurrence, and zero is allowed; repeated occurrences
		// accumulate.
		entryTable[PASSWORDS]                 = new OptionEntry("setpasswords", "sp", "-setpasswords error: missing one or both passwords", handleCharArrays, 0, 2, PASSWORDS);
		entryTable[COMMAND_PASSWORD]          = new OptionEntry("password", "p", "-password error: missing password", handleCharArray, 1, 1, COMMAND_PASSWORD);
		// Zero values allowed: the flag alone can be given, leaving a null slot.
		entryTable[KEYSTORE_PASSWORD]         = new OptionEntry("keystorepassword", "ksp", "-keystorepassword error: missing keystore password", handleCharArray, 0, 1, KEYSTORE_PASSWORD);
		entryTable[KEY_PASSWORD]              = new OptionEntry("keypassword", "kp", "-keypassword error: missing key password", handleCharArray, 0, 1, KEY_PASSWORD);
		entryTable[TRACE_FILE_MAX]            = new OptionEntry("tracefilemax", "tfm", "-tracefilemax error: missing size", handleFileSize, 1, 1, TRACE_FILE_MAX);
		entryTable[DESCRIPTION]               = new OptionEntry("description", "desc", "-description: missing description string", handleString, 1, 1, DESCRIPTION);
		entryTable[PROPERTY_FILE]             = new OptionEntry("auditlogfile", "auditlog", "-auditlogfile: missing property file path", handleString, 1, 1, PROPERTY_FILE);
		}

// ------------------------------------------------------------------------
// Static constants.
// ------------------------------------------------------------------------

	static final int DEFAULT_COMMAND_PORT = 8000;
	/**
	 * Used as the connection string unless -connection overrides it.
	 */
	static final String DEFAULT_CONNECTION_STRING = "port=8090";

	// Key used to encrypt the stored keystore and key passwords: the loader's, which writes them
public static final char[]               keychar                = RemoteLoader.keychar;

// ------------------------------------------------------------------------
// Protected constants.
// ------------------------------------------------------------------------

	// Option table indices
	protected static final int COMMAND_PORT               =  0;
	protected static final int CONNECTION_STRING          =  1;
	protected static final int TRACE_LEVEL                =  2;
	protected static final int SHIM_NAME                  =  3;
	protected static final int TRACE_FILENAME             =  4;
	protected static final int UNLOAD                     =  5;
	protected static final int CHANGE_TRACE_LEVEL         =  6;
	protected static final int CHANGE_TRACE_FILE          =  7;
	protected static final int PASSWORDS                  =  8;
	protected static final int COMMAND_PASSWORD           =  9;
	protected static final int TRACE_FILE_MAX             = 10;
	protected static final int DESCRIPTION                = 11;
	protected static final int KEYSTORE_PASSWORD          = 12;
	protected static final int KEY_PASSWORD               = 13;
	protected static final int PROPERTY_FILE              = 14;
	/**
	 * Sizes both options and entryTable; a new option needs an index below this count and an entry
	 * in construct.
	 */
	protected static final int OPTION_COUNT               = 15;

// ------------------------------------------------------------------------
// Protected data fields.
// ------------------------------------------------------------------------

	// Arguments found on the command line.
	Object[] options = new Object[OPTION_COUNT];

	// Was a -setpassword specified?
	boolean setPasswordsSpecified = false;

	// Was a -ksp specified?
	boolean setKeystoreSpecified = false;

	// Was a -kp specified?
	boolean setKeySpecified = false;

	}
