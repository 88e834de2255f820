/*
 * Runs a command-line tool that logs in to a directory server through JClient and manages driver
 * sets, drivers, driver passwords, driver caches, log events and job objects, either from action
 * arguments or through nested interactive menus. commandLine parses the configuration options,
 * fills defaults and prompts in finishConfig, initializes JClient, and logs in. Login also reads
 * the server version and the current driver set. commandLine then parses action options, and if
 * none was given it runs mainMenu. Each operation builds a request with a fresh DxWire and sends
 * it through sendWireRequest, which runs it on a duplicate of the base context and logs in again
 * once on connection errors. The single dxCmd instance holds the connection, DN form, version,
 * driver set, cached server certificate and the result and error codes that commandLine turns into
 * the exit value.
 */
package com.novell.nds.dirxml.util;

import com.novell.nds.dhutil.DSErr;
import com.novell.xml.xpath.NodeSet;
import com.novell.xml.xpath.XPathUtil;
import com.novell.xsl.process.ResultTreeFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import novell.jclient.JCClassnameValue;
import novell.jclient.JCContext;
import novell.jclient.JCDistnameValue;
import novell.jclient.JCEntryData;
import novell.jclient.JCEntryInfo;
import novell.jclient.JCEntryInfoCB;
import novell.jclient.JCEntryInfoEmptyFieldException;
import novell.jclient.JCEntryIterator;
import novell.jclient.JCException;
import novell.jclient.JCListFilter;
import novell.jclient.JCNetworkAddress;
import novell.jclient.JCSearchExp;
import novell.jclient.JCSearchFilter;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

import org.w3c.dom.Node;

/**
* The DirXML command line utility.
*
*/
public class DxCommand
{

	/**
	 * Resolves the LABEL_, PROMPT_, STATUS_ and ERROR_ keys below to localized text; usage() reads
	 * its lines from a bundle of the same name directly.
	 */
	private static LocalizedMessageSource messageSource = new LocalizedMessageSource("com.novell.nds.dirxml.util.DxCommand");

	/**
	 * Value getDirXMLVersion returns when the server rejects the version request;
	 * GetVersionHandler compares against it exactly to choose the old-version message.
	 */
	private static final int DIRXML_1_VERSION = 0x01000000;

	private static final long CONNECTION_FLAG_IGNORE_ADDR_CACHE = 4L;

	/**
	 * Key type that RegenerateKeyHandler passes to regenerateKey.
	 */
	private static final int RSA_SCHEME = 0x40;

	private static final int VERBOSE_QUIET = 0;

	private static final int VERBOSE_NORMAL = 1;

	private static final int VERBOSE_CHATTY = 2;

	/**
	 * Result modes: RETURN_MODE makes commandLine return the value as the exit code, STDOUT_MODE
	 * (set by -s) prints it on standard output instead.
	 */
	private static final int RETURN_MODE = 0;

	private static final int STDOUT_MODE = 1;

	/**
	 * Largest number of bytes getChunkedResult asks for in one request; smaller results are
	 * requested in a single piece of their own size.
	 */
	private static final int CHUNK_SIZE = 64512;

	/**
	 * Message keys for menu and item labels; each is resolved through messageSource, and some
	 * labels take the active driver or job DN as an argument.
	 */
	private static final String LABEL_QUIT = "dxc_quit";

	private static final String LABEL_MAIN_MENU = "dxc_mmlbl";

	private static final String LABEL_CHOOSE_DRIVER = "dxc_cdrvlbl";

	private static final String LABEL_CHOOSE_DRIVER_SET = "dxc_cdslbl";

	private static final String LABEL_CHOOSE_DRIVER_SET_OR_DRIVER = "dxc_cddlbl";

	private static final String LABEL_CHOOSE_JOB_OBJECT = "dxc_cjolbl";

	private static final String LABEL_CHOOSE_SO = "dxc_csolbl";

	private static final String LABEL_CHOOSE_EL = "dxc_clgev";

	private static final String LABEL_DRIVER_NAME = "dxc_dnmtit";

	private static final String LABEL_STATE = "dxc_dsttit";

	private static final String LABEL_START_OPTION = "dxc_dsotit";

	private static final String LABEL_M_DRIVER_OPS = "dxc_dvrops";

	private static final String LABEL_M_CACHE_OPS = "dxc_cchops";

	private static final String LABEL_M_PWD_OPS = "dxc_npwdops";

	private static final String LABEL_M_DRIVER_SET_OPS = "dxc_dsops";

	private static final String LABEL_M_LOG_EVENTS_OPS = "dxc_levops";

	private static final String LABEL_M_JOB_OPS = "dxc_jobops";

	private static final String LABEL_M_SPECIFIC_JOB_OPS = "dxc_sjobops";

	private static final String LABEL_ACCEPT_CHECKED = "dxc_clgac";

	private static final String LABEL_USER_EVENT_ID1 = "dxc_udids1";

	private static final String LABEL_USER_EVENT_ID2 = "dxc_udids2";

	private static final String LABEL_SET_DRIVER_SO = "dxc_misso";

	private static final String LABEL_GET_DRIVER_SO = "dxc_migso";

	private static final String LABEL_START_DRIVER = "dxc_mistd";

	private static final String LABEL_STOP_DRIVER = "dxc_mispd";

	private static final String LABEL_GET_DRIVER_STATE = "dxc_migds";

	private static final String LABEL_RESYNC_DRIVER = "dxc_mird";

	private static final String LABEL_GET_DRIVER_CL = "dxc_migcl";

	private static final String LABEL_SET_DRIVER_CL = "dxc_miscl";

	private static final String LABEL_SUBMIT_XDS_CMD = "dxc_misxd";

	private static final String LABEL_SUBMIT_XDS_EVENT = "dxc_misxe";

	private static final String LABEL_MIGRATE_APP = "dxc_mimap";

	private static final String LABEL_QUEUE_EVENT = "dxc_quevnt";

	private static final String LABEL_INIT_DRIVER_OBJ = "dxc_miido";

	private static final String LABEL_GET_VERSION = "dxc_migvr";

	private static final String LABEL_SET_SHIM_PWD = "dxc_missp";

	private static final String LABEL_RESET_SHIM_PWD = "dxc_mirsp";

	private static final String LABEL_SET_RL_PWD = "dxc_misrp";

	private static final String LABEL_RESET_RL_PWD = "dxc_mirrp";

	private static final String LABEL_SET_NAMED_PWD = "dxc_miskp";

	private static final String LABEL_RESET_NAMED_PWD = "dxc_mirkp";

	private static final String LABEL_LIST_NAMED_PWD = "dxc_milkp";

	private static final String LABEL_GET_PWDS_STATE = "dxc_migps";

	private static final String LABEL_CACHE_OPS = "dxc_micop";

	private static final String LABEL_PWD_OPS = "dxc_minmp";

	private static final String LABEL_VIEW_CACHE = "dxc_mivct";

	private static final String LABEL_DELETE_CACHE = "dxc_midct";

	private static final String LABEL_SET_DS_LOG_EV = "dxc_misdsl";

	private static final String LABEL_RESET_DS_LOG_EV = "dxc_mirdsl";

	private static final String LABEL_SET_D_LOG_EV = "dxc_misdl";

	private static final String LABEL_RESET_D_LOG_EV = "dxc_mirdl";

	private static final String LABEL_SET_DRIVER_SET = "dxc_msds";

	private static final String LABEL_RESET_DRIVER_SET = "dxc_mrds";

	private static final String LABEL_REGENERATE_KEY = "dxc_mrky";

	private static final String LABEL_EXPORT_CERT = "dxc_meky";

	private static final String LABEL_DRIVER_OPS = "dxc_mdrvop";

	private static final String LABEL_DRIVER_SET_OPS = "dxc_mdsop";

	private static final String LABEL_LOG_EVENTS_OPS = "dxc_mevop";

	private static final String LABEL_JOB_OPS = "dxc_mjbop";

	private static final String LABEL_SPECIFIC_JOB_OPS = "dxc_msjbop";

	private static final String LABEL_CHECK_PASSWORD = "dxc_chkpwd";

	private static final String LABEL_DISCOVER_JOBS = "dxc_dscjob";

	private static final String LABEL_NOTIFY_JOB_UPDATE = "dxc_njobup";

	private static final String LABEL_START_JOB = "dxc_srtjob";

	private static final String LABEL_ABORT_JOB = "dxc_abtjob";

	private static final String LABEL_GET_JOB_STATE = "dxc_jobstt";

	private static final String LABEL_CHECK_JOB_CONFIG = "dxc_jobcck";

	/**
	 * Message keys for interactive prompts; several take arguments such as the DN form name, an
	 * example time or the current default value.
	 */
	private static final String PROMPT_USER = "dxc_punam";

	private static final String PROMPT_USER_PWD = "dxc_pupwd";

	private static final String PROMPT_CACHE_LIMIT = "dxc_pclim";

	private static final String PROMPT_COMMAND_DOC = "dxc_pxcmd";

	private static final String PROMPT_EVENT_DOC = "dxc_pxevt";

	private static final String PROMPT_RESPONSE_FILE = "dxc_prdoc";

	private static final String PROMPT_QUERY_DOC = "dxc_pxqry";

	private static final String PROMPT_APP_PWD = "dxc_papwd";

	private static final String PROMPT_CONFIRM_APP_PWD = "dxc_pcapwd";

	private static final String PROMPT_RL_PWD = "dxc_prpwd";

	private static final String PROMPT_CONFIRM_RL_PWD = "dxc_pcrpwd";

	private static final String PROMPT_NAMED_KEY = "dxc_pkkey";

	private static final String PROMPT_NAMED_DESC = "dxc_pkdesc";

	private static final String PROMPT_NAMED_PWD = "dxc_pkpwd";

	private static final String PROMPT_CONFIRM_NAMED_PWD = "dxc_pckpwd";

	private static final String PROMPT_USER_EV_IDS = "dxc_pueids";

	private static final String PROMPT_ASK_RESYNC = "dxc_presy";

	private static final String PROMPT_ASK_RESYNC_TIME = "dxc_prrtim";

	private static final String PROMPT_ASK_FOR_TIME = "dxc_prgtim";

	private static final String PROMPT_RESET_ALL_PWDS = "dxc_prakp";

	private static final String PROMPT_ASK_POS_TOKEN = "dxc_prpost";

	private static final String PROMPT_ASK_XACTION_COUNT = "dxc_prtcnt";

	private static final String PROMPT_ASK_DELETE_COUNT = "dxc_prtdct";

	private static final String PROMPT_ASK_EVENT_ID = "dxc_prteid";

	private static final String PROMPT_CERT_FILE = "dxc_prctfn";

	private static final String PROMPT_CONFIRM_REGENERATE_KEY = "dxc_prcrk";

	private static final String PROMPT_ASK_FILTER_JOBS = "dxc_prfjd";

	/**
	 * Message keys for status lines printed to standard output.
	 */
	private static final String STATUS_LOGGING_IN = "dxc_slogin";

	private static final String STATUS_HOST = "dxc_shost";

	private static final String STATUS_USER = "dxc_suser";

	private static final String STATUS_DRIVER_SO = "dxc_sdrvso";

	private static final String STATUS_DRIVER_STATE = "dxc_sdrvst";

	private static final String STATUS_UNLIMITED = "dxc_sunlim";

	private static final String STATUS_KILOBYTES = "dxc_skilo";

	private static final String STATUS_DRIVER_CL = "dxc_sdrvcl";

	private static final String STATUS_VERSION_OLD = "dxc_sver1x";

	private static final String STATUS_VERSION_NEW = "dxc_sverxx";

	private static final String STATUS_DRIVER_SET = "dxc_sdsis";

	private static final String STATUS_NO_DRIVER_SET = "dxc_nods";

	private static final String STATUS_NO_NAMED_PWDS = "dxc_nokpwd";

	private static final String STATUS_NO_DATA = "dxc_nodata";

	private static final String CHECK_PASSWORD_PASS = "dxc_pwdcsu";

	private static final String CHECK_PASSWORD_FAIL = "dxc_pwdcfa";

	private static final String STATUS_NOT_SET = "dxc_notset";

	private static final String STATUS_SET = "dxc_set";

	private static final String STATUS_DRIVER_OBJECT_PWD = "dxc_dopwd";

	private static final String STATUS_APPLICATION_PWD = "dxc_apppwd";

	private static final String STATUS_REMOTE_LOADER_PWD = "dxc_rlpwd";

	private static final String STATUS_LOADED_CERT = "dxc_ucert";

	private static final String STATUS_JOB_STATUS = "dxc_jbstat";

	private static final String STATUS_JOB_RUNNING = "dxc_jbstrn";

	private static final String STATUS_JOB_STOPPED = "dxc_jbstst";

	private static final String STATUS_JOB_SCHEDULED = "dxc_jbstsc";

	private static final String STATUS_JOB_DISABLED = "dxc_jbstda";

	private static final String STATUS_JOB_MISCONFIGURED = "dxc_jbstmc";

	private static final String STATUS_JOB_NOT_SCHEDULED = "dxc_jbstns";

	/**
	 * Message keys for errors shown through displayError or written to System.err.
	 */
	private static final String ERROR_MISSING_ARG_ARG = "dxc_ermarg";

	private static final String ERROR_INVALID_PORT = "dxc_erpnum";

	private static final String ERROR_CL_VALUE = "dxc_erclv";

	private static final String ERROR_CONFIRM_PWD = "dxc_ercpwd";

	private static final String ERROR_NO_DRIVER_SET = "dxc_ernods";

	private static final String ERROR_USER_EV_ID_VALUE = "dxc_eruev";

	private static final String ERROR_BAD_DN_FORM = "dxc_erdnf";

	private static final String ERROR_NO_DRIVER_SETS = "dxc_er0ds";

	private static final String ERROR_CANCEL_OP = "dxc_ercan";

	private static final String ERROR_BAD_START_OPTION = "dxc_erso";

	private static final String ERROR_READING_FILE = "dxc_errrfl";

	private static final String ERROR_WRITING_FILE = "dxc_errwfl";

	private static final String ERROR_BAD_EVENT_ID = "dxc_errev";

	private static final String ERROR_BAD_DATE_TIME = "dxc_errdt";

	private static final String ERROR_BAD_POS_TOKEN = "dxc_errpt";

	private static final String ERROR_BAD_XACT_COUNT = "dxc_errtc";

	private static final String ERROR_LOADING_CERT = "dxc_errlc";

	private static final String ERROR_READING_CERT = "dxc_errrc";

	private static final String ERROR_WRITING_CERT = "dxc_errwc";

	private static final String ERROR_NO_JOB_OBJECTS = "dxc_errnoj";

	/**
	 * Used only to size the state column: DriverLinkedList measures the display string of every
	 * entry, the -1 entry included, and takes the longest.
	 */
	private static final int[] DRIVER_STATE_VALUES = { DxConst.VR_DRIVER_STOPPED,
		DxConst.VR_DRIVER_STARTING, DxConst.VR_DRIVER_RUNNING, DxConst.VR_DRIVER_SHUTDOWN_PENDING,
		DxConst.VR_DRIVER_GET_SCHEMA, -1 };

	/**
	 * Used only to size the start option column in DriverLinkedList, measured the same way as
	 * DRIVER_STATE_VALUES, -1 entry included.
	 */
	private static final int[] DRIVER_START_OPTION_VALUES = { DxConst.VR_DRIVER_DISABLED,
		DxConst.VR_DRIVER_MANUAL_START, DxConst.VR_DRIVER_AUTO_START,
		DxConst.VR_DRIVER_CACHE_OVERFLOW_MANUAL, DxConst.VR_DRIVER_CACHE_OVERFLOW_AUTO, -1 };

	// Start option values of interest to DxCommand are only DISABLED,
	// MANUAL, and AUTO.
	private static final int[] CLIENT_DRIVER_START_OPTION_VALUES = { DxConst.VR_DRIVER_DISABLED,
		DxConst.VR_DRIVER_MANUAL_START, DxConst.VR_DRIVER_AUTO_START };

	/**
	 * Parallel to CLIENT_DRIVER_START_OPTION_VALUES by index, so the word "manual" given to
	 * -setstartoption selects VR_DRIVER_MANUAL_START; words are compared case-sensitively.
	 */
	private static final String[] CLIENT_START_OPTION_ARGS = { "disabled",
		"manual", "auto" };

	/**
	 * The index of a name here is the form number given to setDnForm; -dnform matches names
	 * case-insensitively against this array.
	 */
	private static final String[] DN_FORMS = { XdsDN.getFormString(0),
		XdsDN.getFormString(1), XdsDN.getFormString(2),
		XdsDN.getFormString(3) };

	/**
	 * Both extensions are four characters long, and ExportCertHandler cuts the suffix with
	 * PEM_EXT's length for both comparisons.
	 */
	private static final String PEM_EXT = ".pem";

	private static final String B64_EXT = ".b64";

	/**
	 * Prefix that marks a driver listed under its driver set in chooseDriverSetOrDriver; it is
	 * stripped from the chosen entry before the DN is returned.
	 */
	private static final String INDENT_STRING = "     ";

	/**
	 * Bit fields of a packed version built by TestVersionHandler: the first number goes in the top
	 * 4 bits, the second in the next 4, the third in the next 8, the fourth in the low 16.
	 */
	private static final int[] VERSION_MASK = { 0xF0000000, 0x0F000000,
		0x00FF0000, 0x0000FFFF };

	/**
	 * Left shift for each version field, paired index by index with VERSION_MASK.
	 */
	private static final int[] VERSION_SHIFT = { 28, 24, 16, 0 };

	/**
	 * The one instance commandLine creates; static helpers such as displayError read its
	 * verbosity, so it must be assigned before they run.
	 */
	private static DxCommand dxCmd;

	/**
	 * parseCmdLine clears this on the first recognised action option, and commandLine runs the
	 * main menu only while it stays true.
	 */
	private boolean interactive = true; // True until an action argument is
										// parsed

	private int verbosity = VERBOSE_NORMAL; // Verbosity of output messages

	/**
	 * Chooses between returning and printing the result; see RETURN_MODE and STDOUT_MODE.
	 */
	private int resultMode = RETURN_MODE; // Source of result value

	/**
	 * Null until -host is given; finishConfig defaults it to "localhost" and resolves it into
	 * hostAddress.
	 */
	private String host = null;

	private InetAddress hostAddress = null;

	/**
	 * Used with hostAddress in every JCNetworkAddress; -port accepts values from 0 to 65535
	 * inclusive.
	 */
	private int port = 524;

	/**
	 * Taken from -user, otherwise prompted in finishConfig; login() resolves it, and also reuses
	 * it whenever sendWireRequest logs in again.
	 */
	private String user = null;

	/**
	 * Taken from -password, otherwise prompted in finishConfig; kept for the repeat logins done by
	 * sendWireRequest.
	 */
	private String password = null;

	/**
	 * Set from the connected server's name in initBaseContext; addTreeToDN and the base DN of the
	 * context are built from it.
	 */
	private String tree = null;

	/**
	 * Authenticated context created by login(); requests run on duplicates of it that are freed
	 * after each use, and a repeat login replaces it.
	 */
	private JCContext baseContext = null;

	/**
	 * Rebuilt by initDrivers on every chooseDriver call that prompts; null when no driver set is
	 * configured.
	 */
	private DriverLinkedList driverList = null;

	/**
	 * DN of the server's current driver set, or null when it has none; read at login and after
	 * every set or reset, and checked by checkDriverSet and the menu handlers.
	 */
	private String driverSetDN = null;

	/**
	 * True once -dnform was given, which stops finishConfig from inferring the DN form from the
	 * user name.
	 */
	private boolean dnFormSet = false;

	/**
	 * Current DN form, 0 to 3; forms 0 and 1 get a backslash tree prefix in initBaseContext,
	 * addTreeToDN and enumerateObjects, and every DxWire receives it.
	 */
	private int dnForm;

	/**
	 * Delimiter characters for the current form, from XdsDN; used to build JCContext objects and
	 * to parse DNs with XdsDN.
	 */
	private String dnDelims;

	/**
	 * Printable name of the current form, shown in the object DN prompt of
	 * CheckObjectPasswordHandler.
	 */
	private String dnFormName;

	/**
	 * JClient error code of the most recent failed action, or -1 from checkDriverSet; commandLine
	 * uses it as the exit value when nonzero.
	 */
	private int errorCode = 0;

	/**
	 * Value produced by a query action; commandLine uses it only when errorCode is still 0.
	 */
	private int resultValue = 0;

	/**
	 * Packed server version, 0 meaning not yet known; -version fills it before login, otherwise
	 * login queries the server. It decides which actions and menu items exist.
	 */
	private int dirXMLVersion = 0;

	/**
	 * While non-null, chooseDriver and chooseJobObject return it without prompting; submenu
	 * handlers save it, set it to the chosen object and restore it on exit.
	 */
	private String activeObjectDN = null; // Set when a menu is run for a specific
										// driver.

	private X509Certificate serverCert = null;

	/**
	 * Certificate bytes returned by the server in initServerCert; stays null when the certificate
	 * came from -cert.
	 */
	private byte[] serverCertB64 = null;

	/**
	 * SHA-1 digest of the certificate's DER encoding, sent with every encrypted password so it
	 * matches the key used.
	 */
	private byte[] serverCertHash = null;

	/**
	 * Stores a query result; commandLine returns or prints it only if no error code was recorded.
	 */
	private void setResult(int result)
	{
		resultValue = result;
	}

	/**
	 * Records a failure code; the last one set wins, because each action handler catches its own
	 * JCException and parsing continues.
	 */
	private void setErrorCode(int code)
	{
		errorCode = code;
	}

	/**
	 * Main method for the DirXML command line utility.
	 *
	 * @param args
	 *  An array of command line arguments.
	 */
	public static void main(String[] args)
	{
		// The process exit status is commandLine's return value, so a query such as -getstate can
		// report its result through it.
		System.exit(commandLine(args));
	}

	/**
	 * Call this method to run the DirXML command line utility from another Java
	 * program.
	 *
	 * @param args
	 *  An array of command line arguments.
	 */
	public static int commandLine(String[] args)
	{
		// Tracks whether JClient.initialize completed, so cleanup runs only after a successful
		// initialization.
		int exitCode = 0;
		boolean jclientInitialized = false;

		dxCmd = new DxCommand();
		try
		{
			dxCmd.parseConfig(args);
			if (dxCmd.verbosity > VERBOSE_QUIET)
			{
				copyright();
			}

			// finishConfig may prompt for the user and password and resolves the host, all of
			// which login needs.
			dxCmd.finishConfig();

			// Standard output is replaced by a discarding stream while JClient initializes, so
			// anything initialization writes there is dropped; the saved stream is put back right
			// after.
			PrintStream saveOut = System.out;
			System.setOut(new PrintStream(new NullOutputStream()));
			JClient.initialize();
			jclientInitialized = true;
			System.setOut(saveOut);

			// Login must come before parseActions: it sets dirXMLVersion (unless -version gave
			// one) and driverSetDN, which decide which actions are accepted and whether handlers
			// may proceed.
			dxCmd.login();
			dxCmd.parseActions(args);
			if (dxCmd.interactive)
			{
				// The menu raises quiet mode to normal so its prompts, errors and status lines are
				// not suppressed.
				if (dxCmd.verbosity < VERBOSE_NORMAL)
				{
					dxCmd.verbosity = VERBOSE_NORMAL;
				}
				dxCmd.mainMenu();
			}
			exitCode = dxCmd.errorCode;
		}
		catch (IllegalArgumentException iae)
		{
			// Bad or unknown arguments and -help end here; usage lines go to System.err unless
			// quiet, and the exit value is -1.
			if (dxCmd.verbosity > VERBOSE_QUIET)
			{
				usage();
			}
			exitCode = -1;
		}
		catch (IllegalStateException ise)
		{
			// Already handled.
			exitCode = -1;
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.err);
			exitCode = -1;
		}
		finally
		{
			if (jclientInitialized)
			{
				JClient.cleanup();
			}
		}

		// Picks the final value: a nonzero exit code wins, otherwise resultValue. For example, a
		// -getstate that succeeds with state 2 yields 2, while an action that failed with JClient
		// code e yields e.
		if (dxCmd.resultMode == STDOUT_MODE)
		{
			// Print exit code to standard output.
			if (exitCode == 0)
			{
				System.out.println(Integer.toString(dxCmd.resultValue));
			}
			else
			{
				System.out.println(Integer.toString(exitCode));
			}
		}
		else
		{
			// Return exit code.
			if (exitCode == 0)
			{
				if (dxCmd.resultValue != 0)
				{
					exitCode = dxCmd.resultValue;
				}
			}
		}
		return exitCode;
	}

	/**
	 * Call this method to run the DirXML command line utility from another Java
	 * program which has a set of arguments in the form of an XPath node set
	 * rather than a String array.
	 *
	 * @param argSet
	 *  A node set of command line arguments.
	 */
	public static int commandLine (NodeSet argSet)
	{
		// Slots the node set does not fill stay null if it runs out early, and parseCmdLine skips
		// null entries.
		String[] args = new String [ argSet.count() ];
		Node node = argSet.first();
		for (int i = 0; ((node != null) && (i < args.length)); i++, node = argSet.next())
		{
			args[i] = XPathUtil.getNodeValue(node);
		}

		return commandLine(args);
	}

	/**
	 * Call this method to run the DirXML command line utility from another Java
	 * program which has a set of arguments in the form of a single String
	 * rather than a String array.
	 *
	 * @param commandLineArgs
	 *  A String containing the command line arguments.
	 */

	public static int commandLine (String commandLineArgs)
	{
		// A double- or single-quoted argument, or a run of non-blank characters
		Pattern pattern = Pattern.compile("(?:\"([^\"]+)\")|(?:'([^']+)')|(?:(\\S+))");
		// Example: the text -user "cn=a b" -q splits into -user, cn=a b and -q with the quotes
		// removed; an empty pair "" cannot match the quoted forms, which need at least one
		// character, so it is taken literally as two quote marks.
		Matcher matcher = pattern.matcher(commandLineArgs);

		List argList = new LinkedList();

		while (matcher.find())
		{
			String group;
			// Exactly one of the three groups matched, tried in the order double-quoted,
			// single-quoted, bare word.
			group = matcher.group(1);
			if (group == null)
				group = matcher.group(2);
			if (group == null)
				group = matcher.group(3);
			argList.add(group);
		}

		String[] args = new String [ argList.size() ];

		Iterator it = argList.iterator();
		int i = 0;

		while (it.hasNext())
		{
			args[i++] = (String) it.next();
		}

		return commandLine(args);
	}

	/**
	 * Call this method to run the DirXML command line utility from another Java
	 * program which has a set of arguments in the form of a result tree
	 * fragment rather than a String array.
	 *
	 * @param rtf
	 *  A result tree fragment containing the arguments.
	 */
	public static int commandLine(ResultTreeFragment rtf)
	{
		List argList = new LinkedList();

		// Each direct child of the fragment's root becomes one argument, in document order, using
		// the node value XPathUtil gives.
		Node node = rtf.getRoot();
		for (node = node.getFirstChild(); node != null;
			node = node.getNextSibling())
		{
			argList.add(XPathUtil.getNodeValue(node));
		}

		String[] args = new String[argList.size()];

		Iterator it = argList.iterator();
		int i = 0;
		while (it.hasNext())
		{
			args[i++] = (String)it.next();
		}

		return commandLine(args);
	}

	private static void copyright()
	{
		System.out.println();
		System.out.println("DirXML Command Line Utility");
		System.out.println("version 2.0");
		System.out.println("Copyright (C) 2003-2006 Example Software Inc., All Rights Reserved");
		System.out.println();
	}

	private static void usage()
	{
		System.err.println();

		// Usage lines live at keys dxc_u0, dxc_u1 and so on; numbering must have no gaps, because
		// the first missing key ends the listing.
		ResourceBundle bundle = ResourceBundle.getBundle("com.novell.nds.dirxml.util.DxCommand");
		String idBase = "dxc_u";

		int i = 0;
		boolean done = false;
		while (!done)
		{
			String id = (new StringBuffer()).append(idBase).append(i++).toString();
			try
			{
				System.err.println(bundle.getString(id));
			}
			catch (Throwable t)
			{
				// A failed lookup, normally for the first key past the last line, ends the loop.
				done = true;
			}
		}
	}

	private DxCommand()
	{
		// Form 0 is set up front so dnDelims and dnFormName are filled before any argument is
		// parsed; finishConfig may replace it.
		setDnForm(0);  // Set defaults
	}

	/**
	 * Processes arguments until an action argument is found.
	 */
	private void parseConfig(String[] args) throws IllegalArgumentException
	{
		// Configuration options only; parsing stops silently at the first option not in this map,
		// which leaves it and everything after for parseActions. Configuration options must
		// therefore come before any action.
		Map argMap = new HashMap();

		argMap.put("help", new HelpHandler());
		argMap.put("?", new HelpHandler());
		argMap.put("host", new HostHandler());
		argMap.put("port", new PortHandler());
		argMap.put("user", new UserHandler());
		argMap.put("password", new PasswordHandler());
		argMap.put("v", new VerboseHandler());
		argMap.put("q", new QuietHandler());
		argMap.put("s", new StdoutHandler());
		argMap.put("dnform", new DnFormHandler());
		argMap.put("cert", new CertHandler());
		argMap.put("version", new TestVersionHandler());

		parseCmdLine(argMap, args, false);
	}

	/**
	 * Parses only action arguments. Sets interactive to false if any action
	 * argument is found.
	 */
	private void parseActions(String[] args) throws IllegalArgumentException
	{
		// Built after login because the accepted actions depend on dirXMLVersion; any option
		// missing from this map, including a configuration option placed after an action, is an
		// argument error.
		Map argMap = new HashMap();

		argMap.put("start", new ArgStartDriverHandler());
		argMap.put("stop", new ArgStopDriverHandler());
		argMap.put("getstate", new ArgGetDriverStateHandler());
		argMap.put("getstartoption", new ArgGetDriverStartOptionHandler());
		argMap.put("setstartoption", new ArgSetDriverStartOptionHandler());
		argMap.put("getcachelimit", new ArgGetDriverCacheLimitHandler());
		argMap.put("setcachelimit", new ArgSetDriverCacheLimitHandler());
		argMap.put("migrateapp", new ArgMigrateAppHandler());
		argMap.put("setshimpassword", new ArgSetShimPwdHandler());
		argMap.put("clearshimpassword", new ArgResetShimPwdHandler());
		argMap.put("setdriverset", new ArgSetDriverSetHandler());
		argMap.put("cleardriverset", new ArgResetDriverSetHandler());

		// These arguments are only accepted when the DirXML version supports them
		if (dirXMLVersion >= DxConst.MIN_DIRXML_2_VERSION)
		{
			argMap.put("sendcommand", new ArgSubmitCommandHandler());
			argMap.put("setlogevents", new ArgSetLogEventsHandler());
			argMap.put("clearlogevents", new ArgResetLogEventsHandler());
			argMap.put("getversion", new ArgGetVersionHandler());
			argMap.put("initdriverobject", new ArgInitDriverObjectHandler());
			argMap.put("setnamedpassword", new ArgSetNamedPwdHandler());
			argMap.put("clearnamedpassword", new ArgResetNamedPwdHandler());
			argMap.put("clearallnamedpasswords", new ArgResetAllNamedPwdsHandler());
		}

		if (dirXMLVersion >= DxConst.MIN_DIRXML_2_SPITFIRE_VERSION)
		{
			argMap.put("setremoteloaderpassword", new ArgSetRemoteLoaderPwdHandler());
			argMap.put("clearremoteloaderpassword", new ArgResetRemoteLoaderPwdHandler());
		}

		if (dirXMLVersion >= DxConst.MIN_DIRXML_2_SEAFANG_VERSION)
		{
			argMap.put("queueevent", new ArgQueueEventHandler());
			argMap.put("sendevent", new ArgSubmitEventHandler());
			argMap.put("startjob", new ArgStartJobHandler());
			argMap.put("abortjob", new ArgAbortJobHandler());
			argMap.put("getjobrunningstate", new ArgGetJobRunningStateHandler());
			argMap.put("getjobenabledstate", new ArgGetJobEnabledStateHandler());
			argMap.put("getjobnextruntime", new ArgGetJobNextRunTimeHandler());
			argMap.put("updatejob", new ArgUpdateJobHandler());
		}

		parseCmdLine(argMap, args, true);
	}

	/**
	 * Dispatches each argument to its handler. Arguments consumed by a handler
	 * are set to null so a later pass skips them. An unknown argument ends a
	 * configuration pass and is an error in an action pass.
	 */
	private void parseCmdLine(Map argMap, String[] args, boolean actions)
		throws IllegalArgumentException
	{
		// i jumps to the index each handler returns, so values a handler consumed are never
		// dispatched as options.
		int i = 0;
		while (i < args.length)
		{
			// Null entries were consumed in the configuration pass or were never filled by the
			// NodeSet overload.
			if (args[i] == null)
			{
				i++;
				continue;
			}
			// Every remaining entry must be an option starting with '-' or '/'; a stray value
			// here, such as an extra word after an action's values, ends parsing with an argument
			// error.
			char c = args[i].charAt(0);
			if ((c != '-') && (c != '/'))
			{
				throw new IllegalArgumentException();
			}
			// "-start" and "/start" both give the name "start"; lookup is case-sensitive because
			// the map holds lower-case keys.
			String argName = args[i].substring(1);
			ArgHandler handler = (ArgHandler)argMap.get(argName);
			if (handler == null)
			{
				// In the configuration pass an unknown name only ends the pass; the action pass
				// decides whether it is valid.
				if (!actions)
				{
					return;
				}
				throw new IllegalArgumentException();
			}
			if (actions)
			{
				// The first recognised action switches off the interactive menu even if that
				// action later fails.
				interactive = false;
			}
			int newIndex;
			try
			{
				// Handlers index into args directly, so a missing value shows up as
				// ArrayIndexOutOfBoundsException and is reported as a missing argument for option
				// args[i].
				newIndex = handler.handleArg(i + 1, args);
			}
			catch (ArrayIndexOutOfBoundsException aeob)
			{
				String msg = messageSource.getMessage(ERROR_MISSING_ARG_ARG, new Object[] { args[i] });
				displayError(msg);
				throw new IllegalArgumentException(msg);
			}
			// Nulls the option and its values so the other pass skips them; for example "-host h"
			// at index 0 returns 2, nulling indexes 0 and 1.
			for (int j = i; j < newIndex; j++)
			{
				args[j] = null;
			}
			i = newIndex;
		}
	}

	/**
	 * Contract for option handlers: return the index just past the last value consumed; options
	 * that take no value return argIndex unchanged.
	 */
	private interface ArgHandler
	{
		/**
		* Parses zero or more arguments and returns the index of the next
		* argument to be processed. If an error is encountered, an
		* IllegalArgumentException is thrown. The IllegalArgumentException is
		* propagated so the caller can decide whether to display the usage info.
		*/
		int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException;
	}

	private class HelpHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			// Throwing here makes commandLine print usage and exit with -1.
			throw new IllegalArgumentException();
		}
	}

	private class HostHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			host = args[argIndex];
			return argIndex + 1;
		}
	}

	private class PortHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			try
			{
				// Out-of-range numbers reuse the parse-failure path, so both give the same
				// invalid-port message; 0 and 65535 are accepted.
				port = Integer.parseInt(args[argIndex]);
				if ((port < 0) || (port > 65535))
				{
					throw new NumberFormatException();
				}
			}
			catch (NumberFormatException nfe)
			{
				String msg = messageSource.getMessage(ERROR_INVALID_PORT, new Object[] { args[argIndex] });
				displayError(msg);
				throw new IllegalArgumentException(msg);
			}
			return argIndex + 1;
		}
	}

	private class UserHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			user = args[argIndex];
			return argIndex + 1;
		}
	}

	private class PasswordHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			password = args[argIndex];
			return argIndex + 1;
		}
	}

	private class VerboseHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			// Takes no value, so the next argument is dispatched as an option.
			verbosity = VERBOSE_CHATTY;
			return argIndex;
		}
	}

	private class QuietHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			verbosity = VERBOSE_QUIET;
			return argIndex;
		}
	}

	private class StdoutHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			// -s implies quiet so that only the result number appears on standard output.
			verbosity = VERBOSE_QUIET;
			resultMode = STDOUT_MODE;
			return argIndex;
		}
	}

	private class DnFormHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String formName = args[argIndex];

			int i;
			// Linear case-insensitive search; i ends equal to DN_FORMS.length when no name
			// matches.
			for (i = 0; (i < DN_FORMS.length)
				&& !formName.equalsIgnoreCase(DN_FORMS[i]); i++)
			{
			}
			if (i >= DN_FORMS.length)
			{
				// Thrown without displayError, so the user sees only the usage text, and nothing
				// at all in quiet mode.
				throw new IllegalArgumentException(messageSource.getMessage(ERROR_BAD_DN_FORM, new Object[] { formName }));
			}
			setDnForm(i);
			dnFormSet = true;
			return argIndex + 1;
		}
	}

	private class CertHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
		throws IllegalArgumentException
		{
			// A certificate given here is used for password encryption, and initServerCert then
			// skips fetching one from the server because serverCert is already set.
			String certFilename = args[argIndex];
			try
			{
				FileInputStream fis = new FileInputStream(certFilename);
				try
				{
					CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
					serverCert = (X509Certificate)certFactory.generateCertificate(fis);
				}
				finally
				{
					// The stream is closed even if parsing fails; the failure still reaches the
					// catch below.
					fis.close();
				}
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				// The digest of the DER encoding is stored for the password requests that send it
				// along with encrypted data.
				serverCertHash = md.digest(serverCert.getEncoded());
				if (verbosity > VERBOSE_QUIET)
				{
					String msg = messageSource.getMessage(STATUS_LOADED_CERT,
						new Object[] { serverCert.getSubjectX500Principal().getName() });
					System.out.println(msg);
				}
			}
			catch (Throwable t)
			{
				// Any failure, including a missing file, clears all certificate fields;
				// IllegalStateException tells commandLine the error was already printed, so it
				// exits -1 without usage.
				clearServerCert();
				String msg = messageSource.getMessage(ERROR_LOADING_CERT,
						new Object[] { certFilename, t.toString() });
				System.err.println(msg);
				throw new IllegalStateException();
			}
			return argIndex + 1;
		}
	}

	private class TestVersionHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			// Parse the version argument
			String versionString = args[argIndex];
			try
			{
				// Fields are single digits. Example: "2.1.5" packs to 2<<28 | 1<<24 | 5<<16 =
				// 0x21050000; the missing fourth group adds nothing.
				Pattern pattern = Pattern.compile("(\\d)\\.(\\d)(?:\\.(\\d))?(?:\\.(\\d))?");
				Matcher matcher = pattern.matcher(versionString);
				// Text with no match leaves dirXMLVersion unchanged, so login still queries the
				// server when it is 0.
				if (matcher.find())
				{
					String group;
					int version = 0;
					for (int i = 1; (i <= 4); i++)
					{
						if ((group = matcher.group(i)) != null)
						{
							int temp = Integer.parseInt(group);
							// Each field is limited to its VERSION_MASK bits

							temp = temp << VERSION_SHIFT[i-1];
							// The mask keeps each shifted field inside its own bits before it is
							// ORed into version.
							temp = temp & VERSION_MASK[i-1];
							version |= temp;
						}
					}
					// A nonzero value here makes login skip the server version query and drives
					// which actions parseActions accepts.
					dirXMLVersion = version;
				}
			}
			catch (NumberFormatException nfe)
			{
				throw new IllegalArgumentException(versionString);
			}
			return argIndex + 1;
		}
	}

	private class ArgStartDriverHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String driverDN = args[argIndex];
			try
			{
				// checkDriverSet throws IllegalStateException, not JCException, so a missing
				// driver set escapes this catch and ends the whole run.
				checkDriverSet();
				// State code 1 is what the start paths pass to setDriverState; the stop paths pass
				// 3.
				setDriverState(driverDN, 1);
			}
			catch (JCException jce)
			{
				// A JClient failure is recorded rather than thrown, so later actions still run;
				// the last recorded code becomes the exit value.
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgStopDriverHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String driverDN = args[argIndex];
			try
			{
				checkDriverSet();
				setDriverState(driverDN, 3);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgGetDriverStateHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String driverDN = args[argIndex];
			try
			{
				// The driver's state code becomes the result that commandLine returns or prints.
				setResult(getDriverState(driverDN));
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgGetDriverStartOptionHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String driverDN = args[argIndex];
			try
			{
				setResult(getDriverStartOption(driverDN));
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgSetDriverStartOptionHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			// Values consumed: driver DN, start option word and an optional resync word. Example:
			// "-setstartoption d auto -start x" sees "-start" in the third slot, sets argCount to
			// 2 and leaves "-start" for the next dispatch.
			int argCount = 3;    // Unless we find resync/noresync was omitted
			String driverDN = args[argIndex];
			String soString = args[argIndex + 1];

			// Map the string to start option value
			int startOption = -1;
			for (int i = 0; i < CLIENT_START_OPTION_ARGS.length; i++)
			{
				if (CLIENT_START_OPTION_ARGS[i].equals(soString))
				{
					startOption = CLIENT_DRIVER_START_OPTION_VALUES[i];
					break;
				}
			}
			// -1 means the word matched none of CLIENT_START_OPTION_ARGS.
			if (startOption == -1)
			{
				String msg = messageSource.getMessage(ERROR_BAD_START_OPTION, new Object[] { soString });
				displayError(msg);
				throw new IllegalArgumentException();
			}

			boolean noResync = false;
			if (argIndex + 2 < args.length)
			{
				// We may or may not have the resync argument
				String resyncString = args[argIndex + 2];
				if (resyncString.equals("resync"))
				{
					noResync = false;
				}
				else if (resyncString.equals("noresync"))
				{
					noResync = true;
				}
				else
				{
					argCount = 2;
				}
				// Below MIN_DIRXML_2_VERSION a "noresync" word is still consumed but has no
				// effect.
				if (dirXMLVersion < DxConst.MIN_DIRXML_2_VERSION)
				{
					noResync = false;
				}
			}
			else
			{
				argCount = 2;
			}

			try
			{
				// Unlike start and stop, this action runs without checkDriverSet.
				setDriverStartOption(driverDN, startOption, noResync);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + argCount;
		}
	}

	private class ArgGetDriverCacheLimitHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String driverDN = args[argIndex];
			try
			{
				// The mask clears the top bit so the result is never negative; for example
				// 0x80000400 becomes 1024.
				setResult(getDriverCacheLimit(driverDN) & 0x7FFFFFFF);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgSetDriverCacheLimitHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String driverDN = args[argIndex];
			String limitString = args[argIndex + 1];

			int limit;
			try
			{
				// Negative values are rejected through the same error path as non-numeric text; 0
				// is accepted.
				limit = Integer.parseInt(limitString);
				if (limit < 0)
				{
					throw new NumberFormatException();
				}
			}
			catch (NumberFormatException nfe)
			{
				String msg = messageSource.getMessage(ERROR_CL_VALUE, null);
				displayError(msg);
				throw new IllegalArgumentException();
			}

			try
			{
				setDriverCacheLimit(driverDN, limit);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 2;
		}
	}

	private class ArgMigrateAppHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			// Runs before the values are read and outside the try blocks, so a missing driver set
			// ends the run at once.
			checkDriverSet();
			String driverDN = args[argIndex];
			String filename = args[argIndex + 1];
			byte[] bytes;

			try
			{
				// "-" reads standard input to end of stream; the name is changed to "stdin" only
				// so error messages read sensibly.
				if (filename.equals("-"))
				{
					filename = "stdin";
					bytes = getStreamBytes(System.in);
				}
				else
				{
					bytes = getFileBytes(filename);
				}
			}
			catch (IOException ioe)
			{
				String msg = messageSource.getMessage(ERROR_READING_FILE, new Object[] { filename, ioe.getMessage()});
				displayError(msg);
				throw new IllegalArgumentException();
			}

			try
			{
				submitFile(driverDN, bytes);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 2;
		}

		/**
		 * Hook that ArgQueueEventHandler overrides to queue the document instead; file reading and
		 * error handling stay shared.
		 */
		protected void submitFile(String driverDN, byte[] bytes) throws JCException
		{
			migrateApp(driverDN, bytes);
		}
	}

	private class ArgQueueEventHandler extends ArgMigrateAppHandler
	{
		private ArgQueueEventHandler()
		{
			super();
		}

		protected void submitFile(String driverDN, byte[] bytes) throws JCException
		{
			queueEvent(driverDN, bytes);
		}
	}

	private class ArgInitDriverObjectHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			checkDriverSet();
			String driverDN = args[argIndex];
			try
			{
				initDriverObject(driverDN);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgSetShimPwdHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			checkDriverSet();
			String driverDN = args[argIndex];
			String password = args[argIndex + 1];
			try
			{
				// From MIN_DIRXML_2_SPITFIRE_VERSION on, the application password call is used,
				// which encrypts when a certificate is available; older servers get the shim
				// password request.
				if (dirXMLVersion >= DxConst.MIN_DIRXML_2_SPITFIRE_VERSION)
				{
					setAppPassword(driverDN, password);
				}
				else
				{
					setShimPassword(driverDN, password);
				}
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 2;
		}
	}

	private class ArgResetShimPwdHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			checkDriverSet();
			String driverDN = args[argIndex];
			try
			{
				// Same version split as setting the password: newer servers clear the application
				// password, older ones the shim password.
				if (dirXMLVersion >= DxConst.MIN_DIRXML_2_SPITFIRE_VERSION)
				{
					resetAppPassword(driverDN);
				}
				else
				{
					resetShimPassword(driverDN);
				}
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgSetRemoteLoaderPwdHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			checkDriverSet();
			String driverDN = args[argIndex];
			String password = args[argIndex + 1];
			try
			{
				setRemoteLoaderPassword(driverDN, password);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 2;
		}
	}

	private class ArgResetRemoteLoaderPwdHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			checkDriverSet();
			String driverDN = args[argIndex];
			try
			{
				resetRemoteLoaderPassword(driverDN);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgSetNamedPwdHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			checkDriverSet();
			String driverDN = args[argIndex];
			String key = args[argIndex + 1];
			String password = args[argIndex + 2];
			String desc = null;
			// An optional fourth value is taken as the description when present and not starting
			// with '-'; below MIN_DIRXML_2_DR1_VERSION giving one is an argument error.
			if (args.length > argIndex + 3)
			{
				if (args[argIndex + 3].charAt(0) != '-')
				{
					if (dirXMLVersion < DxConst.MIN_DIRXML_2_DR1_VERSION)
					{
						throw new IllegalArgumentException();
					}
					else
					{
						desc = args[argIndex + 3];
					}
				}
			}
			try
			{
				if (desc != null)
				{
					setNamedPassword(driverDN, key, password, desc);
				}
				else
				{
					setNamedPassword(driverDN, key, password);
				}
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			// Returns past three or four values depending on whether a description was consumed.
			return (desc == null)? argIndex + 3 : argIndex + 4;
		}
	}

	private class ArgResetNamedPwdHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			checkDriverSet();
			String driverDN = args[argIndex];
			String key = args[argIndex + 1];
			try
			{
				resetNamedPassword(driverDN, key);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 2;
		}
	}

	private class ArgResetAllNamedPwdsHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			checkDriverSet();
			String driverDN = args[argIndex];
			try
			{
				resetAllNamedPasswords(driverDN);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgSubmitXdsHandler implements ArgHandler
	{
		/**
		 * Request variant passed to submitXDS: ArgSubmitCommandHandler uses 0,
		 * ArgSubmitEventHandler uses 1.
		 */
		private final int version;

		protected ArgSubmitXdsHandler(int version)
		{
			this.version = version;
		}

		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			checkDriverSet();
			String driverDN = args[argIndex];
			String inputFilename = args[argIndex + 1];
			String outputFilename = args[argIndex + 2];
			byte[] inputData;

			try
			{
				if (inputFilename.equals("-"))
				{
					inputFilename = "stdin";
					inputData = getStreamBytes(System.in);
				}
				else
				{
					inputData = getFileBytes(inputFilename);
				}
			}
			catch (IOException ioe)
			{
				String msg = messageSource.getMessage(ERROR_READING_FILE, new Object[] { inputFilename, ioe.getMessage()});
				displayError(msg);
				throw new IllegalArgumentException();
			}

			try
			{
				// Null means the server returned no result handle or size, in which case only a
				// no-data message is printed.
				ChunkedResultInfo result = submitXDS(driverDN, inputData, version);
				if (result != null)
				{
					try
					{
						// "-" means standard output; getChunkedResult also sends the literal name
						// "stdout" there.
						if (outputFilename.equals("-"))
						{
							outputFilename = "stdout";
						}
						getChunkedResult(result, outputFilename);
					}
					catch (IOException ioe)
					{
						// A write failure is reported and turned into an argument error, so usage
						// follows unless quiet.
						String msg = messageSource.getMessage(ERROR_WRITING_FILE, new Object[] { outputFilename, ioe.getMessage()});
						displayError(msg);
						throw new IllegalArgumentException();
					}
				}
				else
				{
					System.out.println();
					System.out.println(messageSource.getMessage(STATUS_NO_DATA, null));
				}
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 3;
		}
	}

	private class ArgSubmitCommandHandler extends ArgSubmitXdsHandler
	{
		ArgSubmitCommandHandler()
		{
			super(0);
		}
	}

	private class ArgSubmitEventHandler extends ArgSubmitXdsHandler
	{
		ArgSubmitEventHandler()
		{
			super(1);
		}
	}

	private class ArgSetLogEventsHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			// The DN may name a driver set or a driver; this action does not call checkDriverSet.
			String dn = args[argIndex];
			int[] eventIds;
			try
			{
				List idList = new ArrayList();
				int i;
				// Consumes every following value not starting with '-'. Example: "-setlogevents dn
				// 101 102 -start drv" collects 101 and 102 and stops at "-start".
				for (i = argIndex + 1; ((i < args.length)
					&& (args[i].charAt(0) != '-')); i++)
				{
					idList.add(new Integer(args[i]));
				}
				// argIndex now points at the first unconsumed argument, which becomes the return
				// value.
				argIndex = i;
				eventIds = new int[idList.size()];
				for (i = 0; i < idList.size(); i++)
				{
					eventIds[i] = ((Integer)idList.get(i)).intValue();
				}
			}
			catch (NumberFormatException nfe)
			{
				// Any non-numeric ID rejects the whole action as an argument error.
				displayError(messageSource.getMessage(ERROR_BAD_EVENT_ID, null));
				throw new IllegalArgumentException();
			}
			try
			{
				setLogEvents(dn, eventIds);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex;
		}
	}

	private class ArgResetLogEventsHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String dn = args[argIndex];
			try
			{
				resetLogEvents(dn);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgSetDriverSetHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String dn = args[argIndex];
			try
			{
				// After setting, the DN is read back from the server so driverSetDN holds the
				// server's form of it before the server reference is added.
				setDriverSet(dn);
				driverSetDN = getDriverSet();
				setServerReferenceOnDriverSet(driverSetDN);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgResetDriverSetHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			checkDriverSet();
			try
			{
				// The server reference must be removed while driverSetDN still names the old set;
				// after the reset, reading back gives null when the server reports no value.
				clearServerReferenceOnDriverSet(driverSetDN);
				resetDriverSet();
				driverSetDN = getDriverSet();
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			// Takes no value, so argIndex is returned unchanged.
			return argIndex;
		}
	}

	private class ArgGetVersionHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			// Returns the packed version, whether queried at login or given by -version; for
			// example 0x21050000 for "2.1.5".
			setResult(dirXMLVersion);
			return argIndex;
		}
	}

	private class ArgStartJobHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String jobDN = args[argIndex];
			try
			{
				checkDriverSet();
				startJob(jobDN);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	private class ArgAbortJobHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String jobDN = args[argIndex];
			try
			{
				checkDriverSet();
				abortJob(jobDN);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	/**
	 * Shared fetch for the three job query actions; each subclass picks one element of the
	 * three-value state array.
	 */
	private abstract class ArgGetJobStateHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String jobDN = args[argIndex];
			try
			{
				checkDriverSet();
				handleResult(getJobState(jobDN));
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}

		protected abstract void handleResult(long[] result);
	}

	private class ArgGetJobRunningStateHandler extends ArgGetJobStateHandler
	{
		private ArgGetJobRunningStateHandler()
		{
			super();
		}

		protected void handleResult(long[] result)
		{
			// Element 0 is the running state.
			setResult((int) result[0]);
		}
	}

	private class ArgGetJobEnabledStateHandler extends ArgGetJobStateHandler
	{
		private ArgGetJobEnabledStateHandler()
		{
			super();
		}

		protected void handleResult(long[] result)
		{
			// Element 1 is the configuration or enabled state.
			setResult((int) result[1]);
		}
	}

	private class ArgGetJobNextRunTimeHandler extends ArgGetJobStateHandler
	{
		private ArgGetJobNextRunTimeHandler()
		{
			super();
		}

		protected void handleResult(long[] result)
		{
			// Element 2 is in milliseconds; dividing by 1000 before the int cast gives seconds,
			// e.g. 90500 becomes 90.
			setResult((int) (result[2] / 1000)); // Convert to seconds
		}
	}

	private class ArgUpdateJobHandler implements ArgHandler
	{
		public int handleArg(int argIndex, String[] args)
			throws IllegalArgumentException
		{
			String jobDN = args[argIndex];
			try
			{
				checkDriverSet();
				notifyJobUpdate(jobDN);
			}
			catch (JCException jce)
			{
				setErrorCode(jce.getErrorCode());
			}
			return argIndex + 1;
		}
	}

	/**
	 * Menu of operations on one driver, built once with items chosen by dirXMLVersion; run()
	 * prompts for the driver and makes it the active object so every item acts on it without
	 * asking again.
	 */
	private class DriverOpsHandler extends MenuItem
	{
		private Menu menu;

		DriverOpsHandler()
		{
			super(messageSource.getMessage(LABEL_DRIVER_OPS, null), false);

			List menuItems = new LinkedList();
			menuItems.add(new StartDriverHandler());
			menuItems.add(new StopDriverHandler());
			menuItems.add(new GetDriverStateHandler());
			menuItems.add(new GetStartOptionHandler());
			menuItems.add(new SetStartOptionHandler());
			menuItems.add(new ResyncDriverHandler());
			menuItems.add(new MigrateAppHandler());
			if (dirXMLVersion >= DxConst.MIN_DIRXML_2_VERSION)
			{
				menuItems.add(new SubmitDriverCommandHandler());
				if (dirXMLVersion >= DxConst.MIN_DIRXML_2_SEAFANG_VERSION)
				{
					menuItems.add(new SubmitDriverEventHandler());
					menuItems.add(new QueueEventHandler());
				}
				menuItems.add(new CheckObjectPasswordHandler());
				menuItems.add(new InitDriverObjectHandler());
			}
			menuItems.add(new PasswordsHandler());
			menuItems.add(new DriverCacheOpsHandler());
			menu = new Menu(
				messageSource.getMessage(LABEL_M_DRIVER_OPS, null),
				null,
				null,
				menuItems
				);
		}

		public void run()
		{
			String saveActiveObjectDN = activeObjectDN;
			try
			{
				if (driverSetDN == null)
				{
					displayNoDriverSet();
				}
				else
				{
					activeObjectDN = chooseDriver();
					if ((activeObjectDN != null) && (activeObjectDN.length() != 0))
					{
						// The label is rebuilt each time with the chosen driver's DN.
						menu.setLabel(
							messageSource.getMessage(LABEL_M_DRIVER_OPS, new String[] { activeObjectDN } )
							);
						menu.run();
					}
				}
			}
			catch (IOException ioe)
			{
				// Do nothing
			}
			finally
			{
				// Restoring the saved value returns outer menus to prompting for a driver.
				activeObjectDN = saveActiveObjectDN;
			}
		}
	}

	private class DriverSetOpsHandler extends MenuItem
	{
		private Menu menu;

		/**
		 * The driver set menu always offers set and reset; certificate export and key regeneration
		 * need MIN_DIRXML_2_SEAFANG_VERSION.
		 */
		DriverSetOpsHandler()
		{
			super(messageSource.getMessage(LABEL_DRIVER_SET_OPS, null), false);

			List menuItems = new LinkedList();
			menuItems.add(new SetDriverSetHandler());
			menuItems.add(new ResetDriverSetHandler());
			if (dirXMLVersion >= DxConst.MIN_DIRXML_2_SEAFANG_VERSION)
			{
				menuItems.add(new ExportCertHandler());
				menuItems.add(new RegenerateKeyHandler());
			}
			menu = new Menu(
				messageSource.getMessage(LABEL_M_DRIVER_SET_OPS, null),
				null,
				null,
				menuItems
				);
		}

		public void run()
		{
			try
			{
				menu.run();
			}
			catch (IOException ioe)
			{
				// Do nothing
			}
		}
	}

	private class LogEventsOpsHandler extends MenuItem
	{
		private Menu menu;

		/**
		 * Log event items act on the current driver set or on a chosen driver; the menu is added
		 * to the main menu only from MIN_DIRXML_2_VERSION.
		 */
		LogEventsOpsHandler()
		{
			super(messageSource.getMessage(LABEL_LOG_EVENTS_OPS, null), false);

			List menuItems = new LinkedList();
			menuItems.add(new SetDriverSetLogEventsHandler());
			menuItems.add(new ResetDriverSetLogEventsHandler());
			menuItems.add(new SetDriverLogEventsHandler());
			menuItems.add(new ResetDriverLogEventsHandler());
			menu = new Menu(
				messageSource.getMessage(LABEL_M_LOG_EVENTS_OPS, null),
				null,
				null,
				menuItems
				);
		}

		public void run()
		{
			try
			{
				menu.run();
			}
			catch (IOException ioe)
			{
				// Do nothing
			}
		}
	}

	/**
	 * This menu is for job operations which are done without choosing a
	 * specific job first: discovering jobs, and the submenu of operations on a
	 * specific job.
	 */
	private class JobOpsHandler extends MenuItem
	{
		private Menu menu;

		JobOpsHandler()
		{
			super(messageSource.getMessage(LABEL_JOB_OPS, null), false);

			List menuItems = new LinkedList();
			menuItems.add(new DiscoverJobsHandler());
			menuItems.add(new SpecificJobOpsHandler());
			menu = new Menu(
				messageSource.getMessage(LABEL_M_JOB_OPS, null),
				null,
				null,
				menuItems
				);
		}

		public void run()
		{
			try
			{
				menu.run();
			}
			catch (IOException ioe)
			{
				// Do nothing
			}
		}
	}

	/**
	 * This menu is for operations which can only be performed on a specific job
	 * object.
	 */
	private class SpecificJobOpsHandler extends MenuItem
	{
		private Menu menu;

		SpecificJobOpsHandler()
		{
			super(messageSource.getMessage(LABEL_SPECIFIC_JOB_OPS, null), false);

			List menuItems = new LinkedList();
			menuItems.add(new NotifyJobUpdateHandler());
			menuItems.add(new StartJobHandler());
			menuItems.add(new AbortJobHandler());
			menuItems.add(new GetJobStateHandler());
			menuItems.add(new CheckJobConfigHandler());
			menuItems.add(new JobPasswordsHandler());
			menu = new Menu(
				messageSource.getMessage(LABEL_M_SPECIFIC_JOB_OPS, null),
				null,
				null,
				menuItems
				);
		}

		/**
		 * Prompts for a job object, makes it the active object and runs the submenu; the finally
		 * block restores the previous active object.
		 */
		public void run()
		{
			String saveActiveObjectDN = activeObjectDN;
			try
			{
				if (driverSetDN == null)
				{
					displayNoDriverSet();
				}
				else
				{
					activeObjectDN = chooseJobObject();
					if ((activeObjectDN != null) && (activeObjectDN.length() != 0))
					{
						menu.setLabel(
							messageSource.getMessage(LABEL_M_SPECIFIC_JOB_OPS, new String[] { activeObjectDN } )
							);
						menu.run();
					}
				}
			}
			catch (IOException ioe)
			{
				// Do nothing
			}
			finally
			{
				activeObjectDN = saveActiveObjectDN;
			}
		}
	}

	private class JobPasswordsHandler extends MenuItem
	{
		private Menu menu;

		/**
		 * The named password items call chooseDriver, which returns activeObjectDN, so inside this
		 * menu they act on the chosen job object rather than on a driver.
		 */
		JobPasswordsHandler()
		{
			super(messageSource.getMessage(LABEL_PWD_OPS, null), false);

			List menuItems = new LinkedList();
			menuItems.add(new SetNamedPasswordHandler());
			menuItems.add(new ResetNamedPasswordHandler());
			menuItems.add(new ListNamedPasswordsHandler());
			menu = new Menu(
				messageSource.getMessage(LABEL_M_PWD_OPS, null),
				null,
				null,
				menuItems
				);
		}

		public void run()
		{
			String saveActiveObjectDN = activeObjectDN;
			try
			{
				if (driverSetDN == null)
				{
					displayNoDriverSet();
				}
				else
				{
					activeObjectDN = chooseJobObject();
					if ((activeObjectDN != null) && (activeObjectDN.length() != 0))
					{
						menu.run();
					}
				}
			}
			catch (IOException ioe)
			{
				// Do nothing
			}
			finally
			{
				activeObjectDN = saveActiveObjectDN;
			}
		}
	}

	private class SetStartOptionHandler extends MenuItem
	{
		SetStartOptionHandler()
		{
			super(messageSource.getMessage(LABEL_SET_DRIVER_SO, null), false);
		}

		public void run()
		{
			try
			{
				String driverDN = chooseDriver();
				if (driverDN == null)
				{
					return;
				}
				// Returns -1 if the user quits; the current start option is still read in that
				// case, but no change is sent.
				int newStartOption = chooseStartOption();
				boolean noResync = false;
				// The resync question is asked only when moving a driver out of disabled on a
				// server of MIN_DIRXML_2_VERSION or later.
				if ((dirXMLVersion >= DxConst.MIN_DIRXML_2_VERSION)
					&& (getDriverStartOption(driverDN) == DxConst.VR_DRIVER_DISABLED)
					&& (newStartOption != DxConst.VR_DRIVER_DISABLED))
				{
					int response = Menu.getYesNoResponse(messageSource.getMessage(PROMPT_ASK_RESYNC, null));
					if (response == -1)
					{
						displayError(messageSource.getMessage(ERROR_CANCEL_OP, null));
						return;
					}
					// A response of 1 sets noResync; -1 has already cancelled the operation above.
					noResync = (response == 1);
				}
				if (newStartOption != -1)
				{
					setDriverStartOption(driverDN, newStartOption, noResync);
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class GetStartOptionHandler extends MenuItem
	{
		GetStartOptionHandler()
		{
			super(messageSource.getMessage(LABEL_GET_DRIVER_SO, null), false);
		}

		public void run()
		{
			try
			{
				String driverDN = chooseDriver();
				if (driverDN == null)
				{
					return;
				}
				int startOption = getDriverStartOption(driverDN);
				String msg = messageSource.getMessage(STATUS_DRIVER_SO,
					new Object[] {
						driverDN,
						DxConst.getDriverStartOptionString(startOption),
						new Integer(startOption)
						});
				System.out.println();
				System.out.println(msg);
				System.out.println();
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class StartDriverHandler extends MenuItem
	{
		StartDriverHandler()
		{
			super(messageSource.getMessage(LABEL_START_DRIVER, null), false);
		}

		public void run()
		{
			if (driverSetDN == null)
			{
				displayNoDriverSet();
				return;
			}
			try
			{
				String driverDN = chooseDriver();
				if (driverDN == null)
				{
					return;
				}
				setDriverState(driverDN, 1);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class StopDriverHandler extends MenuItem
	{
		StopDriverHandler()
		{
			super(messageSource.getMessage(LABEL_STOP_DRIVER, null), false);
		}

		public void run()
		{
			if (driverSetDN == null)
			{
				displayNoDriverSet();
				return;
			}
			try
			{
				String driverDN = chooseDriver();
				if (driverDN == null)
				{
					return;
				}
				setDriverState(driverDN, 3);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class GetDriverStateHandler extends MenuItem
	{
		GetDriverStateHandler()
		{
			super(messageSource.getMessage(LABEL_GET_DRIVER_STATE, null), false);
		}

		public void run()
		{
			try
			{
				String driverDN = chooseDriver();
				if (driverDN == null)
				{
					return;
				}
				int state = getDriverState(driverDN);
				String msg = messageSource.getMessage(STATUS_DRIVER_STATE,
					new Object[] {
						driverDN,
						DxConst.getDriverStateString(state),
						new Integer(state)
						});
				System.out.println();
				System.out.println(msg);
				System.out.println();
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class ResyncDriverHandler extends MenuItem
	{
		ResyncDriverHandler()
		{
			super(messageSource.getMessage(LABEL_RESYNC_DRIVER, null), false);
		}

		public void run()
		{
			if (driverSetDN == null)
			{
				displayNoDriverSet();
				return;
			}
			try
			{
				String driverDN = chooseDriver();
				if (driverDN == null)
				{
					return;
				}
				if (dirXMLVersion >= DxConst.MIN_DIRXML_2_VERSION)
				{
					// A response of 1 asks for a time; any other non-cancel response resyncs with
					// 0 seconds.
					int response = Menu.getYesNoResponse(messageSource.getMessage(PROMPT_ASK_RESYNC_TIME, null));
					if (response == -1)
					{
						return;
					}
					int seconds = 0;
					if (response == 1)
					{
						DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
						// The current time in the same short date and time format serves as an
						// example in the prompt.
						String example = formatter.format(new Date());
						String timeString = Menu.promptForData(messageSource.getMessage(PROMPT_ASK_FOR_TIME, new Object[] { example }));
						// Empty input or "0" leaves seconds at 0; anything else must parse in the
						// default locale's short format.
						if ((timeString == null) || timeString.length() == 0)
						{
						}
						else if (!timeString.equals("0"))
						{
							try
							{
								Date time = formatter.parse(timeString);
								// Milliseconds since the epoch divided by 1000 and cast to int.
								seconds = (int)(time.getTime() / 1000);
							}
							catch (ParseException pe)
							{
								displayError(messageSource.getMessage(ERROR_BAD_DATE_TIME, null));
								return;
							}
						}
					}
					resyncDriver(driverDN, seconds);
				}
				else
				{
					// Servers below MIN_DIRXML_2_VERSION get the request form without a time.
					resyncDriver(driverDN);
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class GetCacheLimitHandler extends MenuItem
	{
		GetCacheLimitHandler()
		{
			super(messageSource.getMessage(LABEL_GET_DRIVER_CL, null), false);
		}

		public void run()
		{
			try
			{
				String driverDN = chooseDriver();
				if (driverDN == null)
				{
					return;
				}
				int limit = getDriverCacheLimit(driverDN);
				String limitString;
				// A limit of 0 is shown as unlimited; other values are shown in kilobytes after
				// the top bit is masked off.
				if (limit == 0)
				{
					limitString = messageSource.getMessage(STATUS_UNLIMITED, null);
				}
				else
				{
					limitString = messageSource.getMessage(STATUS_KILOBYTES,
						new Object[] { new Integer(limit & 0x7FFFFFFF) });
				}
				String msg = messageSource.getMessage(STATUS_DRIVER_CL,
					new Object[] { driverDN, limitString });
				System.out.println();
				System.out.println(msg);
				System.out.println();
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class SetCacheLimitHandler extends MenuItem
	{
		SetCacheLimitHandler()
		{
			super(messageSource.getMessage(LABEL_SET_DRIVER_CL, null), false);
		}

		public void run()
		{
			// chooseDriver returns null when there is no driver set, no driver or the user quits.
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				String limitText = Menu.promptForData(messageSource.getMessage(PROMPT_CACHE_LIMIT, null));
				// Null or non-numeric input throws NumberFormatException from parseInt and is
				// reported as a bad cache limit.
				int limit = Integer.parseInt(limitText);
				if (limit < 0)
				{
					throw new NumberFormatException();
				}
				setDriverCacheLimit(driverDN, limit);
			}
			catch (NumberFormatException nfe)
			{
				String msg = messageSource.getMessage(ERROR_CL_VALUE, null);
				displayError(msg);
			}
			catch (Throwable t)
			{
				// Other failures are printed as a single line rather than a stack trace.
				System.err.println(t.toString());
			}
		}
	}

	private class SubmitDriverXdsHandler extends MenuItem
	{
		private final int version;

		private final String docPrompt;

		/**
		 * version picks the request variant as in ArgSubmitXdsHandler; docPrompt is the message
		 * key used to ask for the input file.
		 */
		protected SubmitDriverXdsHandler(int version, String label, String docPrompt)
		{
			super(messageSource.getMessage(label, null), false);
			this.version = version;
			this.docPrompt = docPrompt;
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				String filename = Menu.promptForData(messageSource.getMessage(docPrompt, null));
				byte[] fileData = getFileBytes(filename);
				ChunkedResultInfo result = submitXDS(driverDN, fileData, version);
				// With no result, nothing is asked or printed here, unlike the action path, which
				// prints a no-data message.
				if (result != null)
				{
					// An empty or "-" name sends the result to standard output through
					// getChunkedResult.
					filename = Menu.promptForData(messageSource.getMessage(PROMPT_RESPONSE_FILE, null));
					getChunkedResult(result, filename);
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class SubmitDriverCommandHandler extends SubmitDriverXdsHandler
	{
		SubmitDriverCommandHandler()
		{
			super(0, LABEL_SUBMIT_XDS_CMD, PROMPT_COMMAND_DOC);
		}
	}

	private class SubmitDriverEventHandler extends SubmitDriverXdsHandler
	{
		SubmitDriverEventHandler()
		{
			super(1, LABEL_SUBMIT_XDS_EVENT, PROMPT_EVENT_DOC);
		}
	}

	private class CheckObjectPasswordHandler extends MenuItem
	{
		CheckObjectPasswordHandler()
		{
			super(messageSource.getMessage(LABEL_CHECK_PASSWORD, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				// The prompt shows the current DN form name so the object DN is entered in that
				// form.
				String objectDN = Menu.promptForData(
					messageSource.getMessage(PROMPT_USER, new Object[] {dnFormName}));

				int result = checkObjectPassword(objectDN, driverDN);
				String msg;
				// A result of 0 means the check passed; any other value is shown in the failure
				// message.
				if (result == 0)
				{
					msg = messageSource.getMessage(CHECK_PASSWORD_PASS, new Object[] { objectDN, driverDN });
				}
				else
				{
					msg = messageSource.getMessage(CHECK_PASSWORD_FAIL, new Object[] { objectDN, driverDN, Integer.toString(result) });
				}
				System.out.println();
				System.out.println(msg);
				System.out.println();
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class MigrateAppHandler extends MenuItem
	{
		MigrateAppHandler()
		{
			super(messageSource.getMessage(LABEL_MIGRATE_APP, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				String filename = Menu.promptForData(messageSource.getMessage(PROMPT_QUERY_DOC, null));
				migrateApp(driverDN, getFileBytes(filename));
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class QueueEventHandler extends MenuItem
	{
		QueueEventHandler()
		{
			super(messageSource.getMessage(LABEL_QUEUE_EVENT, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				String filename = Menu.promptForData(messageSource.getMessage(PROMPT_EVENT_DOC, null));
				queueEvent(driverDN, getFileBytes(filename));
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class InitDriverObjectHandler extends MenuItem
	{
		InitDriverObjectHandler()
		{
			super(messageSource.getMessage(LABEL_INIT_DRIVER_OBJ, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				initDriverObject(driverDN);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class GetVersionHandler extends MenuItem
	{
		GetVersionHandler()
		{
			super(messageSource.getMessage(LABEL_GET_VERSION, null), false);
		}

		public void run()
		{
			try
			{
				String msg;
				// Only an exact match with DIRXML_1_VERSION gets the old-version message; every
				// other value is formatted by DxConst.
				if (dirXMLVersion == DIRXML_1_VERSION)
				{
					msg = messageSource.getMessage(STATUS_VERSION_OLD, null);
				}
				else
				{
					msg = messageSource.getMessage(STATUS_VERSION_NEW,
						new Object[] {
							DxConst.getDirXMLVersionString(dirXMLVersion)});
				}
				System.out.println();
				System.out.println(msg);
				System.out.println();
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class SetShimPasswordHandler extends MenuItem
	{
		SetShimPasswordHandler()
		{
			super(messageSource.getMessage(LABEL_SET_SHIM_PWD, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				String password = Menu.promptForPassword(messageSource.getMessage(PROMPT_APP_PWD, null));
				String confirm = Menu.promptForPassword(messageSource.getMessage(PROMPT_CONFIRM_APP_PWD, null));
				// Nothing is sent unless both entries match.
				if (password.equals(confirm))
				{
					// Same version split as ArgSetShimPwdHandler.
					if (dirXMLVersion >= DxConst.MIN_DIRXML_2_SPITFIRE_VERSION)
					{
						setAppPassword(driverDN, password);
					}
					else
					{
						setShimPassword(driverDN, password);
					}
				}
				else
				{
					displayError(messageSource.getMessage(ERROR_CONFIRM_PWD, null));
					return;
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class ResetShimPasswordHandler extends MenuItem
	{
		ResetShimPasswordHandler()
		{
			super(messageSource.getMessage(LABEL_RESET_SHIM_PWD, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				if (dirXMLVersion >= DxConst.MIN_DIRXML_2_SPITFIRE_VERSION)
				{
					resetAppPassword(driverDN);
				}
				else
				{
					resetShimPassword(driverDN);
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class SetRemoteLoaderPasswordHandler extends MenuItem
	{
		SetRemoteLoaderPasswordHandler()
		{
			super(messageSource.getMessage(LABEL_SET_RL_PWD, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				String password = Menu.promptForPassword(messageSource.getMessage(PROMPT_RL_PWD, null));
				String confirm = Menu.promptForPassword(messageSource.getMessage(PROMPT_CONFIRM_RL_PWD, null));
				if (password.equals(confirm))
				{
					setRemoteLoaderPassword(driverDN, password);
				}
				else
				{
					displayError(messageSource.getMessage(ERROR_CONFIRM_PWD, null));
					return;
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class ResetRemoteLoaderPasswordHandler extends MenuItem
	{
		ResetRemoteLoaderPasswordHandler()
		{
			super(messageSource.getMessage(LABEL_RESET_RL_PWD, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				resetRemoteLoaderPassword(driverDN);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class SetNamedPasswordHandler extends MenuItem
	{
		SetNamedPasswordHandler()
		{
			super(messageSource.getMessage(LABEL_SET_NAMED_PWD, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				String key = Menu.promptForData(messageSource.getMessage(PROMPT_NAMED_KEY, null));
				if ((key == null) || (key.length() == 0))
				{
					return;
				}

				String desc = null;
				// A description is asked for only from MIN_DIRXML_2_DR1_VERSION on and may be
				// empty.
				if (dirXMLVersion >= DxConst.MIN_DIRXML_2_DR1_VERSION)
				{
					desc = Menu.promptForData(messageSource.getMessage(PROMPT_NAMED_DESC, null));
				}

				String password = Menu.promptForPassword(messageSource.getMessage(PROMPT_NAMED_PWD, null));
				String confirm = Menu.promptForPassword(messageSource.getMessage(PROMPT_CONFIRM_NAMED_PWD, null));
				if (password.equals(confirm))
				{
					if (dirXMLVersion >= DxConst.MIN_DIRXML_2_DR1_VERSION)
					{
						setNamedPassword(driverDN, key, password, desc);
					}
					else
					{
						setNamedPassword(driverDN, key, password);
					}
				}
				else
				{
					displayError(messageSource.getMessage(ERROR_CONFIRM_PWD, null));
					return;
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class ResetNamedPasswordHandler extends MenuItem
	{
		ResetNamedPasswordHandler()
		{
			super(messageSource.getMessage(LABEL_RESET_NAMED_PWD, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			// 1 clears every named password, 0 asks for one key, -1 cancels.
			int response = Menu.getYesNoResponse(messageSource.getMessage(PROMPT_RESET_ALL_PWDS, null));
			if (response == -1)
			{
				displayError(messageSource.getMessage(ERROR_CANCEL_OP, null));
				return;
			}
			boolean doAll = (response == 1);
			try
			{
				if (doAll)
				{
					resetAllNamedPasswords(driverDN);
				}
				else
				{
					String key = Menu.promptForData(messageSource.getMessage(PROMPT_NAMED_KEY, null));
					// An empty key clears nothing.
					if ((key != null) && (key.length() != 0))
					{
						resetNamedPassword(driverDN, key);
					}
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class ListNamedPasswordsHandler extends MenuItem
	{
		ListNamedPasswordsHandler()
		{
			super(messageSource.getMessage(LABEL_LIST_NAMED_PWD, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				String[] names = listNamedPasswords(driverDN);
				System.out.println();
				if (names.length == 0)
				{
					System.out.println(messageSource.getMessage(STATUS_NO_NAMED_PWDS, null));
				}
				else if (dirXMLVersion >= DxConst.MIN_DIRXML_2_DR1_VERSION)
				{
					// Then we've got id,description pairs
					for (int i = 0; i < names.length / 2; i++)
					{
						// Names sit at even indexes and descriptions at odd ones; a description is
						// printed only when non-empty.
						System.out.print("\t" + names[i * 2]);
						if ((names[i * 2 + 1] != null) && (names[i * 2 + 1].length() > 0))
						{
							System.out.print(",\t" + names[i * 2 + 1]);
						}
						System.out.println();
					}
				}
				else
				{
					for (int i = 0; i < names.length; i++)
					{
						System.out.println("\t" + names[i]);
					}
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class GetPasswordsStateHandler extends MenuItem
	{
		GetPasswordsStateHandler()
		{
			super(messageSource.getMessage(LABEL_GET_PWDS_STATE, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				boolean[] states = getPasswordsState(driverDN);
				System.out.println();
				// At least three flags are needed, read in order: driver object password,
				// application password, remote loader password.
				if (states.length >= 3)
				{
					String set = messageSource.getMessage(STATUS_SET, null);
					String notSet = messageSource.getMessage(STATUS_NOT_SET, null);
					System.out.println("\t" + messageSource.getMessage(STATUS_DRIVER_OBJECT_PWD, new String[] { states[0] ? set : notSet }));
					System.out.println("\t" + messageSource.getMessage(STATUS_APPLICATION_PWD, new String[] { states[1] ? set : notSet }));
					System.out.println("\t" + messageSource.getMessage(STATUS_REMOTE_LOADER_PWD, new String[] { states[2] ? set : notSet }));
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class PasswordsHandler extends MenuItem
	{
		private Menu menu;

		/**
		 * Items depend on version: remote loader and password state items need
		 * MIN_DIRXML_2_SPITFIRE_VERSION, named password items MIN_DIRXML_2_VERSION.
		 */
		PasswordsHandler()
		{
			super(messageSource.getMessage(LABEL_PWD_OPS, null), false);

			List menuItems = new LinkedList();
			menuItems.add(new SetShimPasswordHandler());
			menuItems.add(new ResetShimPasswordHandler());
			if (dirXMLVersion >= DxConst.MIN_DIRXML_2_SPITFIRE_VERSION)
			{
				menuItems.add(new SetRemoteLoaderPasswordHandler());
				menuItems.add(new ResetRemoteLoaderPasswordHandler());
			}
			if (dirXMLVersion >= DxConst.MIN_DIRXML_2_VERSION)
			{
				menuItems.add(new SetNamedPasswordHandler());
				menuItems.add(new ResetNamedPasswordHandler());
				menuItems.add(new ListNamedPasswordsHandler());
			}
			if (dirXMLVersion >= DxConst.MIN_DIRXML_2_SPITFIRE_VERSION)
			{
				menuItems.add(new GetPasswordsStateHandler());
			}
			menu = new Menu(
				messageSource.getMessage(LABEL_M_PWD_OPS, null),
				null,
				null,
				menuItems
				);
		}

		public void run()
		{
			String saveActiveObjectDN = activeObjectDN;
			try
			{
				if (driverSetDN == null)
				{
					displayNoDriverSet();
				}
				else
				{
					activeObjectDN = chooseDriver();
					if ((activeObjectDN != null) && (activeObjectDN.length() != 0))
					{
						menu.run();
					}
				}
			}
			catch (IOException ioe)
			{
				// Do nothing
			}
			finally
			{
				activeObjectDN = saveActiveObjectDN;
			}
		}
	}

	private class DriverCacheOpsHandler extends MenuItem
	{
		private Menu menu;

		DriverCacheOpsHandler()
		{
			super(messageSource.getMessage(LABEL_CACHE_OPS, null), false);

			List menuItems = new LinkedList();
			menuItems.add(new GetCacheLimitHandler());
			menuItems.add(new SetCacheLimitHandler());
			if (dirXMLVersion >= DxConst.MIN_DIRXML_2_VERSION)
			{
				// Viewing and deleting cache contents are offered only from MIN_DIRXML_2_VERSION.
				menuItems.add(new DriverCacheOpsHandler.ViewCacheHandler());
				menuItems.add(new DriverCacheOpsHandler.DeleteCacheHandler());
			}
			menu = new Menu(
				messageSource.getMessage(LABEL_M_CACHE_OPS, null),
				null,
				null,
				menuItems
				);
		}

		public void run()
		{
			String saveActiveObjectDN = activeObjectDN;
			try
			{
				if (driverSetDN == null)
				{
					displayNoDriverSet();
				}
				else
				{
					activeObjectDN = chooseDriver();
					if ((activeObjectDN != null) && (activeObjectDN.length() != 0))
					{
						menu.run();
					}
				}
			}
			catch (IOException ioe)
			{
				// Do nothing
			}
			finally
			{
				activeObjectDN = saveActiveObjectDN;
			}
		}

		private class ViewCacheHandler extends MenuItem
		{
			/**
			 * The position token and count persist across runs because this item is built once
			 * with its menu; they start at 0 and 1.
			 */
			private int positionToken = 0;

			private int transactionCount = 1;

			ViewCacheHandler()
			{
				super(messageSource.getMessage(LABEL_VIEW_CACHE, null), false);
			}

			public void run()
			{
				String driverDN = chooseDriver();
				if (driverDN == null)
				{
					return;
				}

				try
				{
					// Blank input keeps the values remembered from the previous run.
					int useToken = positionToken;
					int useCount = transactionCount;
					String prompt = messageSource.getMessage(PROMPT_ASK_POS_TOKEN, new Object[] { Integer.toString(positionToken) } );
					String posString = Menu.promptForData(prompt);
					if ((posString != null) && (posString.length() > 0))
					{
						try
						{
							useToken = Integer.parseInt(posString);
						}
						catch (NumberFormatException nfe)
						{
							displayError(messageSource.getMessage(ERROR_BAD_POS_TOKEN, null));
							return;
						}
					}
					prompt = messageSource.getMessage(PROMPT_ASK_XACTION_COUNT, new Object[] { Integer.toString(transactionCount) } );
					String countString = Menu.promptForData(prompt);
					if ((countString != null) && (countString.length() > 0))
					{
						try
						{
							useCount = Integer.parseInt(countString);
							// Counts below 1 are rejected through the same message as non-numeric
							// text.
							if (useCount < 1)
							{
								throw new NumberFormatException();
							}
						}
						catch (NumberFormatException nfe)
						{
							displayError(messageSource.getMessage(ERROR_BAD_XACT_COUNT, null));
							return;
						}
					}
					// A one-element array carries the token in and brings the server's updated
					// token back out.
					int[] posToken = new int[1];
					posToken[0] = useToken;
					ChunkedResultInfo result = readCache(driverDN, posToken, useCount);
					// The returned token and count become the defaults offered on the next run.
					positionToken = posToken[0];
					transactionCount = useCount;
					if (result != null)
					{
						String filename = Menu.promptForData(messageSource.getMessage(PROMPT_RESPONSE_FILE, null));
						getChunkedResult(result, filename);
					}
					else
					{
						System.out.println();
						System.out.println(messageSource.getMessage(STATUS_NO_DATA, null));
					}
				}
				catch (Throwable t)
				{
					t.printStackTrace(System.err);
				}
			}
		}

		private class DeleteCacheHandler extends MenuItem
		{
			DeleteCacheHandler()
			{
				super(messageSource.getMessage(LABEL_DELETE_CACHE, null), false);
			}

			public void run()
			{
				String driverDN = chooseDriver();
				if (driverDN == null)
				{
					return;
				}

				try
				{
					// Unlike viewing, deletion starts from 0 and 1 each time and remembers
					// nothing.
					int useToken = 0;
					int useCount = 1;
					String prompt = messageSource.getMessage(PROMPT_ASK_POS_TOKEN, new Object[] { Integer.toString(useToken) } );
					String posString = Menu.promptForData(prompt);
					if ((posString != null) && (posString.length() > 0))
					{
						try
						{
							useToken = Integer.parseInt(posString);
						}
						catch (NumberFormatException nfe)
						{
							displayError(messageSource.getMessage(ERROR_BAD_POS_TOKEN, null));
							return;
						}
					}
					prompt = messageSource.getMessage(PROMPT_ASK_EVENT_ID, null);
					// The event ID is passed exactly as entered, including empty input.
					String eventID = Menu.promptForData(prompt);
					prompt = messageSource.getMessage(PROMPT_ASK_DELETE_COUNT, new Object[] { Integer.toString(useCount) } );
					String countString = Menu.promptForData(prompt);
					if ((countString != null) && (countString.length() > 0))
					{
						try
						{
							useCount = Integer.parseInt(countString);
							if (useCount < 1)
							{
								throw new NumberFormatException();
							}
						}
						catch (NumberFormatException nfe)
						{
							displayError(messageSource.getMessage(ERROR_BAD_XACT_COUNT, null));
							return;
						}
					}
					deleteCache(driverDN, useToken, useCount, eventID);
				}
				catch (Throwable t)
				{
					t.printStackTrace(System.err);
				}
			}
		}
	}

	private class SetDriverSetLogEventsHandler extends MenuItem
	{
		SetDriverSetLogEventsHandler()
		{
			super(messageSource.getMessage(LABEL_SET_DS_LOG_EV, null), false);
		}

		public void run()
		{
			if (driverSetDN == null)
			{
				displayNoDriverSet();
				return;
			}
			// Null means nothing was chosen, in which case no request is sent.
			int[] eventIDs = chooseEventIDs();
			if (eventIDs == null)
			{
				return;
			}
			try
			{
				setLogEvents(driverSetDN, eventIDs);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class ResetDriverSetLogEventsHandler extends MenuItem
	{
		ResetDriverSetLogEventsHandler()
		{
			super(messageSource.getMessage(LABEL_RESET_DS_LOG_EV, null), false);
		}

		public void run()
		{
			if (driverSetDN == null)
			{
				displayNoDriverSet();
				return;
			}
			try
			{
				resetLogEvents(driverSetDN);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class SetDriverLogEventsHandler extends MenuItem
	{
		SetDriverLogEventsHandler()
		{
			super(messageSource.getMessage(LABEL_SET_D_LOG_EV, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			int[] eventIDs = chooseEventIDs();
			if (eventIDs == null)
			{
				return;
			}
			try
			{
				setLogEvents(driverDN, eventIDs);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class ResetDriverLogEventsHandler extends MenuItem
	{
		ResetDriverLogEventsHandler()
		{
			super(messageSource.getMessage(LABEL_RESET_D_LOG_EV, null), false);
		}

		public void run()
		{
			String driverDN = chooseDriver();
			if (driverDN == null)
			{
				return;
			}
			try
			{
				resetLogEvents(driverDN);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class SetDriverSetHandler extends MenuItem
	{
		SetDriverSetHandler()
		{
			super(messageSource.getMessage(LABEL_SET_DRIVER_SET, null), false);
		}

		public void run()
		{
			// Null when no driver set exists or the user quits.
			String selectDN = chooseDriverSet();
			if (selectDN == null)
			{
				return;
			}
			try
			{
				setDriverSet(selectDN);
				driverSetDN = getDriverSet();
				setServerReferenceOnDriverSet(driverSetDN);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class ResetDriverSetHandler extends MenuItem
	{
		ResetDriverSetHandler()
		{
			super(messageSource.getMessage(LABEL_RESET_DRIVER_SET, null), false);
		}

		public void run()
		{
			if (driverSetDN == null)
			{
				displayNoDriverSet();
				return;
			}
			try
			{
				clearServerReferenceOnDriverSet(driverSetDN);
				resetDriverSet();
				driverSetDN = getDriverSet();
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class RegenerateKeyHandler extends MenuItem
	{
		RegenerateKeyHandler()
		{
			super(messageSource.getMessage(LABEL_REGENERATE_KEY, null), false);
		}

		public void run()
		{
			// Proceeds only on a response other than -1 (cancel) or 0.
			int response = Menu.getYesNoResponse(messageSource.getMessage(PROMPT_CONFIRM_REGENERATE_KEY, null));
			if ((response == -1) || (response == 0))
			{
				// Cancelled or declined
				return;
			}
			try
			{
				// regenerateKey also clears the cached certificate, so later password encryption
				// fetches the new one.
				regenerateKey(RSA_SCHEME);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class ExportCertHandler extends MenuItem
	{
		ExportCertHandler()
		{
			super(messageSource.getMessage(LABEL_EXPORT_CERT, null), false);
		}

		public void run()
		{
			// Saves the current certificate, which may have come from -cert, because the export
			// must fetch the server's own one.
			X509Certificate saveServerCert = serverCert;
			byte[] saveServerCertHash = serverCertHash;
			byte[] saveServerCertB64 = serverCertB64;
			try
			{
				// Clearing forces initServerCert to request the certificate from the server
				// instead of returning the cached one.
				clearServerCert();
				initServerCert();
				if (serverCert == null)
				{
					String msg = messageSource.getMessage(ERROR_READING_CERT, null);
					System.err.println(msg);
					return;
				}
				System.out.println();
				String filename = Menu.promptForData(messageSource.getMessage(PROMPT_CERT_FILE, null));
				if ((filename == null) || (filename.length() == 0))
				{
					return;
				}
				FileOutputStream fos;
				String ext = null;
				// The last four characters are compared; names shorter than four characters are
				// written in DER form.
				if (filename.length() >= PEM_EXT.length())
				{
					ext = filename.substring(filename.length() - PEM_EXT.length());
				}
				fos = new FileOutputStream(filename);
				try
				{
					// Example: "srv.PEM" or "srv.b64" get the bytes the server returned, "srv.der"
					// gets getEncoded(); the comparison ignores case.
					if ((ext != null) && (ext.equalsIgnoreCase(PEM_EXT) || ext.equalsIgnoreCase(B64_EXT)))
					{
						fos.write(serverCertB64);
					}
					else
					{
						fos.write(serverCert.getEncoded());
					}
				}
				finally
				{
					fos.close();
				}
			}
			catch (Throwable t)
			{
				String msg = messageSource.getMessage(ERROR_WRITING_CERT, new Object[] { t.toString() });
				System.err.println(msg);
				return;
			}
			finally
			{
				// Restores only if a certificate was saved; otherwise the freshly fetched server
				// certificate stays cached.
				if (saveServerCert != null)
				{
					serverCert = saveServerCert;
					serverCertHash = saveServerCertHash;
					serverCertB64 = saveServerCertB64;
				}
			}
		}
	}

	private class DiscoverJobsHandler extends MenuItem
	{
		DiscoverJobsHandler()
		{
			super(messageSource.getMessage(LABEL_DISCOVER_JOBS, null), false);
		}

		public void run()
		{
			try
			{
				String objectDN = chooseDriverSetOrDriver();
				if (objectDN == null)
				{
					return;
				}

				int response = Menu.getYesNoResponse(
					messageSource.getMessage(PROMPT_ASK_FILTER_JOBS, null));
				if (response == -1)
				{
					return;
				}

				// A response of 0 makes discoverAll true and uses constructDiscoverAllJobs; 1 uses
				// constructDiscoverJobs.
				ChunkedResultInfo result = discoverJobs(objectDN, response == 0);
				if (result != null)
				{
					String filename = Menu.promptForData(messageSource.getMessage(PROMPT_RESPONSE_FILE, null));
					getChunkedResult(result, filename);
				}
				else
				{
					System.out.println();
					System.out.println(messageSource.getMessage(STATUS_NO_DATA, null));
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class NotifyJobUpdateHandler extends MenuItem
	{
		NotifyJobUpdateHandler()
		{
			super(messageSource.getMessage(LABEL_NOTIFY_JOB_UPDATE, null), false);
		}

		public void run()
		{
			try
			{
				String objectDN = chooseJobObject();
				if (objectDN == null)
				{
					return;
				}

				notifyJobUpdate(objectDN);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class StartJobHandler extends MenuItem
	{
		StartJobHandler()
		{
			super(messageSource.getMessage(LABEL_START_JOB, null), false);
		}

		public void run()
		{
			try
			{
				String objectDN = chooseJobObject();
				if (objectDN == null)
				{
					return;
				}

				startJob(objectDN);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class AbortJobHandler extends MenuItem
	{
		AbortJobHandler()
		{
			super(messageSource.getMessage(LABEL_ABORT_JOB, null), false);
		}

		public void run()
		{
			try
			{
				String objectDN = chooseJobObject();
				if (objectDN == null)
				{
					return;
				}

				abortJob(objectDN);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class GetJobStateHandler extends MenuItem
	{
		GetJobStateHandler()
		{
			super(messageSource.getMessage(LABEL_GET_JOB_STATE, null), false);
		}

		public void run()
		{
			try
			{
				String objectDN = chooseJobObject();
				if (objectDN == null)
				{
					return;
				}

				long[] state = getJobState(objectDN);
				// 0 is shown as stopped, any other value as running.
				String runningState = messageSource.getMessageString(
					(state[0] == 0L)
					? STATUS_JOB_STOPPED
					: STATUS_JOB_RUNNING);
				String enabledState;
				// 0 is disabled, 1 scheduled, any other value misconfigured.
				if (state[1] == 0L)
				{
					enabledState = STATUS_JOB_DISABLED;
				}
				else if (state[1] == 1L)
				{
					enabledState = STATUS_JOB_SCHEDULED;
				}
				else
				{
					enabledState = STATUS_JOB_MISCONFIGURED;
				}
				enabledState = messageSource.getMessageString(enabledState);
				String scheduledTime;
				// 0 means no next run; other values are milliseconds handed to Date and formatted
				// in the short style.
				if (state[2] == 0)
				{
					scheduledTime = messageSource.getMessageString(STATUS_JOB_NOT_SCHEDULED);
				}
				else
				{
					DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
					scheduledTime = formatter.format(new Date(state[2]));
				}
				System.out.println();
				System.out.print(messageSource.getMessage(STATUS_JOB_STATUS,
					new Object[] {
						runningState,
						enabledState,
						scheduledTime
						}));
				System.out.println();
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	private class CheckJobConfigHandler extends MenuItem
	{
		CheckJobConfigHandler()
		{
			super(messageSource.getMessage(LABEL_CHECK_JOB_CONFIG, null), false);
		}

		public void run()
		{
			try
			{
				String objectDN = chooseJobObject();
				if (objectDN == null)
				{
					return;
				}

				ChunkedResultInfo result = checkJobConfig(objectDN);
				if (result != null)
				{
					String filename = Menu.promptForData(messageSource.getMessage(PROMPT_RESPONSE_FILE, null));
					getChunkedResult(result, filename);
				}
				else
				{
					System.out.println();
					System.out.println(messageSource.getMessage(STATUS_NO_DATA, null));
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Discards every byte; used to silence standard output during JClient initialization.
	 */
	private static class NullOutputStream extends OutputStream
	{
		public void write(int b) throws IOException
		{
		}
	}

	/**
	 * Driver rows for the choose-driver menu, tracking column widths for alignment; state and
	 * start option widths are static and shared, while the name width belongs to each list.
	 */
	private static class DriverLinkedList extends LinkedList
	{
		private static int maxStartOptionWidth;

		private static int maxStateWidth;

		private static String nameTitle = messageSource.getMessage(LABEL_DRIVER_NAME, null);

		private static String stateTitle = messageSource.getMessage(LABEL_STATE, null);

		private static String startOptionTitle = messageSource.getMessage(LABEL_START_OPTION, null);

		private int maxRDNWidth = 0;

		static
		{
			// Each width is the longest display string for its values or the column title,
			// whichever is longer.
			int max = -1;
			int len;
			for (int i = 0; i < DRIVER_STATE_VALUES.length; i++)
			{
				len = DxConst.getDriverStateString(DRIVER_STATE_VALUES[i]).length();
				max = (max < len) ? len : max;
			}
			len = stateTitle.length();
			max = (max < len) ? len : max;
			maxStateWidth = max;

			max = -1;
			for (int i = 0; i < DRIVER_START_OPTION_VALUES.length; i++)
			{
				len = DxConst.getDriverStartOptionString(DRIVER_START_OPTION_VALUES[i]).length();
				max = (max < len) ? len : max;
			}
			len = startOptionTitle.length();
			max = (max < len) ? len : max;
			maxStartOptionWidth = max;
		}

		public boolean add(Object obj)
		{
			// The name column is at least as wide as its title; adding anything other than a
			// DriverInfo throws ClassCastException.
			int len = ((DriverInfo)obj).getRDN().length();
			maxRDNWidth = (maxRDNWidth < len) ? len : maxRDNWidth;
			len = nameTitle.length();
			maxRDNWidth = (maxRDNWidth < len) ? len : maxRDNWidth;
			return super.add(obj);
		}

		int getMaxRDNWidth()
		{
			return maxRDNWidth;
		}

		static int getMaxStateWidth()
		{
			return maxStateWidth;
		}

		static int getMaxStartOptionWidth()
		{
			return maxStartOptionWidth;
		}

		String getMenuHeader()
		{
			// Capacity is a size hint only; the buffer grows as needed.
			StringBuffer sb = new StringBuffer(getMaxRDNWidth() + getMaxStateWidth() + getMaxStartOptionWidth() + 2);

			sb.append(nameTitle);
			// Title columns are padded one wider than their content width to match the single
			// space each row inserts after a column.
			pad(sb, nameTitle, maxRDNWidth + 1, ' ');
			sb.append(startOptionTitle);
			pad(sb, startOptionTitle, maxStartOptionWidth + 1, ' ');
			sb.append(stateTitle);
			pad(sb, stateTitle, maxStateWidth, ' ');
			return sb.toString();
		}

		/*
		* Appends (width - string.length()) padChars to sb. If string is null,
		* appends width padChars; if it is too long, appends nothing.
		*/
		static void pad(StringBuffer sb, String string, int width, char padChar)
		{
			// Example: "abc" with width 6 appends three pad characters; a string of length 6 or
			// more appends none.
			int start = (string != null) ? string.length() : 0;
			for (int i = start; i < width; i++)
			{
				sb.append(padChar);
			}
		}
	}

	/**
	 * One driver row; holding its list lets the row pad to that list's widest name.
	 */
	private class DriverInfo extends MenuItem
	{
		private DriverLinkedList list;

		private String rdn;

		private String dn;

		private int state;

		private int startOption;

		DriverInfo(DriverLinkedList list, String driverDN, int currentState, int startOption)
		{
			this.list = list;
			dn = driverDN;
			state = currentState;
			this.startOption = startOption;
			char[] delims = dnDelims.toCharArray();
			XdsDN xdsDN = new XdsDN(driverDN, delims);
			// The relative name that XdsDN extracts with the current delimiters is what the menu
			// shows.
			rdn = xdsDN.getRDN(delims, 1);
		}

		String getDN()
		{
			return dn;
		}

		String getRDN()
		{
			return rdn;
		}

		int getState()
		{
			return state;
		}

		int getStartOption()
		{
			return startOption;
		}

		public void run()
		{
		}

		public String getDisplayString()
		{
			StringBuffer sb = new StringBuffer(
				list.getMaxRDNWidth() + DriverLinkedList.getMaxStateWidth() + DriverLinkedList.getMaxStartOptionWidth() + 8);

			// Append RDN
			sb.append(getRDN());
			// Example: with a widest name of 12, a 4-character name gets 8 spaces before the
			// separating space.
			DriverLinkedList.pad(sb, getRDN(), list.getMaxRDNWidth(), ' ');

			// Append Start Option
			sb.append(' ');
			String soString = DxConst.getDriverStartOptionString(getStartOption());
			sb.append(soString);
			DriverLinkedList.pad(sb, soString, DriverLinkedList.getMaxStartOptionWidth(), ' ');

			// Append state
			sb.append(' ');
			String stString = DxConst.getDriverStateString(getState());
			sb.append(stString);
			DriverLinkedList.pad(sb, stString, DriverLinkedList.getMaxStateWidth(), ' ');

			return sb.toString();
		}

		public boolean exitAfterRun()
		{
			return true;
		}
	}

	private static class EventIDItem extends CheckedMenuItem
	{
		private int eventID;

		EventIDItem(int eventID)
		{
			// Label is DxConst's description of the event number.
			super(DxConst.getLogEventNumberDescription(eventID), false);
			this.eventID = eventID;
		}

		int getEventID()
		{
			return eventID;
		}
	}

	private static class UserEventIDsItem extends MenuItem
	{
		/**
		 * Label shown until a valid list of IDs has been entered.
		 */
		private static final String DEFAULT_PROMPT = messageSource.getMessage(LABEL_USER_EVENT_ID1, null);

		private int[] ids = null;

		int[] getIDs()
		{
			return ids;
		}

		public void run()
		{
			try
			{
				// The allowed range, 1000 to 1999 inclusive, is both shown in the prompt and
				// enforced below.
				String data = Menu.promptForData(messageSource.getMessage(PROMPT_USER_EV_IDS, new Object[] { Integer.toString(1000), Integer.toString(1999) }));
				ids = Menu.parseNumberList(data);
				// When parseNumberList returns null, no range check runs and ids stays null.
				if (ids != null)
				{
					for (int i = 0; i < ids.length; i++)
					{
						if ((ids[i] < 1000) || (ids[i] > 1999))
						{
							throw new NumberFormatException();
						}
					}
				}
			}
			catch (NumberFormatException nfe)
			{
				// One out-of-range or malformed value discards the whole list.
				ids = null;
				String msg = messageSource.getMessage(ERROR_USER_EV_ID_VALUE,
					new Object[] {
						Integer.toString(1000),
						Integer.toString(1999)
						});
				displayError(msg);
			}
			catch (IOException ioe)
			{
				ids = null;
			}
		}

		public String getDisplayString()
		{
			// Once IDs are set the label lists them space-separated, e.g. "1001 1005", inside
			// LABEL_USER_EVENT_ID2.
			if (getIDs() == null)
			{
				return DEFAULT_PROMPT;
			}
			else
			{
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < getIDs().length; i++)
				{
					sb.append(getIDs()[i]);
					if (i < getIDs().length - 1)
					{
						sb.append(' ');
					}
				}
				return messageSource.getMessage(LABEL_USER_EVENT_ID2, new Object[] { sb.toString() });
			}
		}
	}

	/**
	 * Handle and total byte size of a server-side result that getChunkedResult reads in pieces and
	 * then closes.
	 */
	private static class ChunkedResultInfo
	{
		private int handle;
		private int size;

		ChunkedResultInfo(int handle, int size)
		{
			this.handle = handle;
			this.size = size;
		}

		int getHandle()
		{
			return handle;
		}

		int getSize()
		{
			return size;
		}
	}

	private void initBaseContext() throws JCException
	{
		char[] delims = dnDelims.toCharArray();

		// The context connects to hostAddress and port before anything else, because the tree is
		// taken from the connected server's name.
		baseContext = new JCContext(0, null, dnDelims);
		baseContext.connect(
			5L,
			new JCNetworkAddress(9, hostAddress, port));

		// Set our tree
		String serverName = baseContext.getServerName();
		XdsDN serverDN = new XdsDN(serverName, delims);
		// Only a server name that includes a tree updates tree.
		if (serverDN.hasTreeName())
		{
			tree = serverDN.getDNFragment(delims, 0, 1, false);
		}
		// Forms 0 and 1 root the base DN with a backslash before the tree; forms 2 and 3 use the
		// bare tree name.
		if ((dnForm == 0) || (dnForm == 1))
		{
			baseContext.setBaseDN(new StringBuffer().append("\\")
				.append(tree).toString(), dnDelims);
		}
		else
		{
			baseContext.setBaseDN(tree, dnDelims);
		}
	}

	private String addTreeToDN(String dn)
	{
		if ((dnForm == 0) || (dnForm == 1))
		{
			// Example with tree T: form 0 or 1 turns "a\b" into "\T\a\b", while other forms turn
			// "a.b" into "a.b.T.".
			return new StringBuffer().append("\\").append(tree).append("\\").append(dn).toString();
		}
		else
		{
			return new StringBuffer().append(dn).append(".").append(
				tree).append(".").toString();
		}
	}

	private void login() throws JCException
	{
		if (verbosity > VERBOSE_NORMAL)
		{
			System.out.println(messageSource.getMessage(STATUS_LOGGING_IN, null));
			System.out.println("\t" + messageSource.getMessage(STATUS_HOST, new Object[] { hostAddress.toString() }));
			System.out.println("\t" + messageSource.getMessage(STATUS_USER, new Object[] { user }));
		}

		// A fresh base context on every call, so a repeat login from sendWireRequest reconnects
		// from scratch.
		initBaseContext();
		baseContext.resolve(2, user);
		baseContext.login(password);
		baseContext.connect(
			5L,
			new JCNetworkAddress(9, hostAddress, port));
		baseContext.authenticate();

		// A version given by -version is kept; only 0 triggers the server query.
		if (dirXMLVersion == 0)
		{
			dirXMLVersion = getDirXMLVersion();
		}
		if (verbosity > VERBOSE_NORMAL)
		{
			String msg;
			if (dirXMLVersion < DxConst.MIN_DIRXML_2_VERSION)
			{
				msg = messageSource.getMessage(STATUS_VERSION_OLD, null);
			}
			else
			{
				msg = messageSource.getMessage(STATUS_VERSION_NEW,
					new Object[] {
						DxConst.getDirXMLVersionString(dirXMLVersion)});
			}
			System.out.println(msg);
		}

		// driverSetDN is read at every login, so a repeat login refreshes it too.
		driverSetDN = getDriverSet();
		if (verbosity > VERBOSE_NORMAL)
		{
			String msg;
			if (driverSetDN == null)
			{
				msg = messageSource.getMessage(STATUS_NO_DRIVER_SET, null);
			}
			else
			{
				msg = messageSource.getMessage(STATUS_DRIVER_SET,
					new Object[] { driverSetDN });
			}
			System.out.println(msg);
		}
	}

	private DxWire getDxWire()
	{
		// A new DxWire per operation, carrying the current DN form.
		DxWire wireCtor = new DxWire();
		wireCtor.setDnFormat(dnForm);
		return wireCtor;
	}

	private byte[] sendWireRequest(DxWire.DxWireData wireData) throws JCException
	{
		boolean retry = true;
		while (true)
		{
			JCContext tempContext = null;
			try
			{
				// Each request runs on a duplicate of the base context that the finally block
				// frees, on success or failure.
				tempContext = baseContext.duplicate();
				// The reply buffer is sized from the request's expected response size and trimmed
				// below to the bytes actually returned.
				byte[] replyBuffer = new byte[wireData.getResponseSize()];
				int replySize = JClient.ndsRequest(
					tempContext,
					wireData.getVerb(),
					wireData.getRequestData().length,
					wireData.getRequestData(),
					replyBuffer.length,
					replyBuffer);

				// Some commands may have no reply data; this is not an error;
				// return null in that case
				if (replySize == 0)
				{
					return null;
				}

				if (replySize != replyBuffer.length)
				{
					byte[] temp = new byte[replySize];
					System.arraycopy(replyBuffer, 0, temp, 0, replySize);
					replyBuffer = temp;
				}
				return replyBuffer;
			}
			catch (JCException jce)
			{
				// A transport failure or an invalid connection handle gets one retry after a fresh
				// login; a second failure, or any other error, is thrown.
				if (retry && ((jce.getErrorCode() == DSErr.ERR_TRANSPORT_FAILURE)
					|| (jce.getErrorCode() == DSErr.ERR_INVALID_CONN_HANDLE)))
				{
					// reauthenticate; try again
					retry = false;
					// login replaces baseContext, so the next loop pass duplicates the new
					// connection.
					login();
				}
				else
				{
					throw jce;
				}
			}
			finally
			{
				if (tempContext != null)
				{
					tempContext.free();
				}
			}
		}
	}

	private String getDriverSet() throws JCException
	{
		try
		{
			DxWire wireCtor = getDxWire();
			byte[] reply = sendWireRequest(wireCtor.constructGetDriverSet());
			return wireCtor.extractDriverSetDN(reply, reply.length);
		}
		catch (JCException jce)
		{
			// The server reporting no value means no driver set is configured, which is returned
			// as null rather than an error.
			if (jce.getErrorCode() == DSErr.ERR_NO_SUCH_VALUE)
			{
				// No DriverSet
				return null;
			}
			throw jce;
		}
	}

	private void setDriverSet(String driverSetDN) throws JCException
	{
		sendWireRequest(getDxWire().constructSetDriverSet(driverSetDN));
	}

	private void setServerReferenceOnDriverSet(String driverSetDN)
		throws JCException
	{
		// The context is resolved to the driver set, and the name of the server it reaches is
		// written into the set's "DirXML-ServerList" attribute.
		JCContext tempContext = baseContext.duplicate();
		try
		{
			tempContext.resolve(1, driverSetDN);
			String serverName = tempContext.getServerName();
			JCDistnameValue value = new JCDistnameValue(
				"DirXML-ServerList",
				2,
				0L,
				new JCTimestamp(),
				serverName);
			JClient.modifyEntry(tempContext, new JCValue[] { value });
		}
		finally
		{
			tempContext.free();
		}
	}

	private void resetDriverSet() throws JCException
	{
		sendWireRequest(getDxWire().constructResetDriverSet());
	}

	private void clearServerReferenceOnDriverSet(String driverSetDN)
		throws JCException
	{
		JCContext tempContext = baseContext.duplicate();
		try
		{
			tempContext.resolve(1, driverSetDN);
			String serverName = tempContext.getServerName();
			// Builds the same "DirXML-ServerList" value as setServerReferenceOnDriverSet, but with
			// 3 in place of 2.
			JCDistnameValue value = new JCDistnameValue(
				"DirXML-ServerList",
				3,
				0L,
				new JCTimestamp(),
				serverName);
			JClient.modifyEntry(tempContext, new JCValue[] { value });
		}
		catch (JCException jce)
		{
			// -602 (no DriverSet) is ignored
			if (jce.getErrorCode() != DSErr.ERR_NO_SUCH_VALUE)
			{
				throw jce;
			}
		}
		finally
		{
			tempContext.free();
		}
	}

	private void initServerCert() throws JCException
	{
		// A cached certificate, including one loaded by -cert, is reused without asking the
		// server.
		if (serverCert != null)
		{
			return;
		}

		JCContext tempContext = baseContext.duplicate();
		try
		{
			DxWire wireCtor = getDxWire();
			byte[] reply = sendWireRequest(wireCtor.constructGetServerCert(1));
			serverCertB64 = wireCtor.extractServerCert(reply, reply.length);
			// A null or empty reply leaves serverCert null, which makes encryptPassword return
			// null.
			if ((serverCertB64 != null) && (serverCertB64.length > 0))
			{
				try
				{
					CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
					serverCert = (X509Certificate)certFactory.generateCertificate(
						new ByteArrayInputStream(serverCertB64));

					byte[] certBytes = serverCert.getEncoded();
					MessageDigest md = MessageDigest.getInstance("SHA-1");
					// The digest is taken over the DER encoding, the same way CertHandler computes
					// it.
					serverCertHash = md.digest(certBytes);
					if (verbosity > VERBOSE_QUIET)
					{
						String msg = messageSource.getMessage(STATUS_LOADED_CERT,
							new Object[] { serverCert.getSubjectX500Principal().getName() });
						System.out.println(msg);
					}
				}
				catch (Throwable t)
				{
					// A parse failure clears all three fields so no half-loaded certificate
					// remains.
					clearServerCert();
					t.printStackTrace();
				}
			}
		}
		finally
		{
			tempContext.free();
		}
	}

	private void clearServerCert()
	{
		serverCert = null;
		serverCertHash = null;
		serverCertB64 = null;
	}

	private byte[] encryptPassword(String password) throws JCException
	{
		initServerCert();
		// Without a certificate the password is not encrypted, and the caller falls back to the
		// plain request form.
		if (serverCert == null)
		{
			return null;
		}
		try
		{
			// RSA with OAEP padding (SHA-1, MGF1) under the certificate's public key, over the
			// password's UTF-8 bytes.
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA1ANDMGF1PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, serverCert.getPublicKey());
			return cipher.doFinal(password.getBytes("UTF-8"));
		}
		catch (Throwable t)
		{
			// Any encryption failure also returns null, which sends callers to the plain form.
			return null;
		}
	}

	private int getDirXMLVersion() throws JCException
	{
		try
		{
			DxWire wireCtor = getDxWire();
			byte[] reply = sendWireRequest(wireCtor.constructGetDirXMLVersion());
			return wireCtor.extractDirXMLVersion(reply, reply.length);
		}
		catch (JCException jce)
		{
			// A server that rejects the request as an invalid API version or invalid request is
			// treated as version 1.
			if ((jce.getErrorCode() == DSErr.ERR_INVALID_API_VERSION)
				|| (jce.getErrorCode() == DSErr.ERR_INVALID_REQUEST))
			{
				return DIRXML_1_VERSION;
			}
			throw jce;
		}
	}

	private void setShimPassword(String driverDN, String password)
		throws JCException
	{
		// The last argument is true for servers below MIN_DIRXML_2_VERSION and false for newer
		// ones.
		boolean useUTF8 = dirXMLVersion >= DxConst.MIN_DIRXML_2_VERSION;
		sendWireRequest(getDxWire().constructSetShimPassword(driverDN,
			password, !useUTF8));
	}

	private void setAppPassword(String driverDN, String password)
		throws JCException
	{
		boolean twice = false;
		while (true)
		{
			try
			{
				// The encrypted form carries serverCertHash; without a certificate the plain
				// password form is sent.
				byte[] encryptedPassword = encryptPassword(password);
				if (encryptedPassword != null)
				{
					sendWireRequest(getDxWire().constructSetAppPassword(
						driverDN,
						encryptedPassword,
						serverCertHash));
				}
				else
				{
					sendWireRequest(getDxWire().constructSetAppPassword(
						driverDN,
						password));
				}
				return;
			}
			catch (JCException jce)
			{
				// After an invalid-certificate error the cache is cleared and the loop runs once
				// more, so encryptPassword fetches the certificate again; a second such error is
				// thrown.
				if (!twice && (jce.getErrorCode() == DSErr.ERR_INVALID_CERTIFICATE))
				{
					// It's possible the server cert changed
					twice = true;
					clearServerCert();
				}
				else
				{
					throw jce;
				}
			}
		}
	}

	private void resetShimPassword(String driverDN) throws JCException
	{
		sendWireRequest(getDxWire().constructResetShimPassword(driverDN));
	}

	private void resetAppPassword(String driverDN) throws JCException
	{
		sendWireRequest(getDxWire().constructResetAppPassword(driverDN));
	}

	private void setRemoteLoaderPassword(String driverDN, String password)
		throws JCException
	{
		// Same encrypt-or-plain choice and single certificate retry as setAppPassword.
		boolean twice = false;
		while (true)
		{
			try
			{
				byte[] encryptedPassword = encryptPassword(password);
				if (encryptedPassword != null)
				{
					sendWireRequest(getDxWire().constructSetRemoteLoaderPassword(
						driverDN,
						encryptedPassword,
						serverCertHash));
				}
				else
				{
					sendWireRequest(getDxWire().constructSetRemoteLoaderPassword(
						driverDN,
						password));
				}
				return;
			}
			catch (JCException jce)
			{
				if (!twice && (jce.getErrorCode() == DSErr.ERR_INVALID_CERTIFICATE))
				{
					// It's possible the server cert changed
					twice = true;
					clearServerCert();
				}
				else
				{
					throw jce;
				}
			}
		}
	}

	private void resetRemoteLoaderPassword(String driverDN) throws JCException
	{
		sendWireRequest(getDxWire().constructResetRemoteLoaderPassword(
			driverDN));
	}

	private void setNamedPassword(String driverDN, String key, String password)
		throws JCException
	{
		// Same encrypt-or-plain choice and single certificate retry as setAppPassword, with no
		// description in the encrypted form.
		boolean twice = false;
		while (true)
		{
			try
			{
				byte[] encryptedPassword = encryptPassword(password);
				if (encryptedPassword != null)
				{
					sendWireRequest(getDxWire().constructSetNamedPassword(
						driverDN, key, encryptedPassword, serverCertHash, null));
				}
				else
				{
					sendWireRequest(getDxWire().constructSetNamedPassword(
						driverDN, key, password));
				}
				return;
			}
			catch (JCException jce)
			{
				if (!twice && (jce.getErrorCode() == DSErr.ERR_INVALID_CERTIFICATE))
				{
					// It's possible the server cert changed
					twice = true;
					clearServerCert();
				}
				else
				{
					throw jce;
				}
			}
		}
	}

	private void setNamedPassword(String driverDN,
		String key,
		String password,
		String description)
		throws JCException
	{
		// Same as the three-argument form, but the description is sent in both the encrypted and
		// the plain request.
		boolean twice = false;
		while (true)
		{
			try
			{
				byte[] encryptedPassword = encryptPassword(password);
				if (encryptedPassword != null)
				{
					sendWireRequest(getDxWire().constructSetNamedPassword(
						driverDN,
						key,
						encryptedPassword,
						serverCertHash,
						description));
				}
				else
				{
					sendWireRequest(getDxWire().constructSetNamedPassword(driverDN, key, password, description));
				}
				return;
			}
			catch (JCException jce)
			{
				if (!twice && (jce.getErrorCode() == DSErr.ERR_INVALID_CERTIFICATE))
				{
					// It's possible the server cert changed
					twice = true;
					clearServerCert();
				}
				else
				{
					throw jce;
				}
			}
		}
	}

	private void resetNamedPassword(String driverDN, String key)
		throws JCException
	{
		sendWireRequest(getDxWire().constructResetNamedPassword(driverDN, key));
	}

	private void resetAllNamedPasswords(String driverDN) throws JCException
	{
		sendWireRequest(getDxWire().constructResetAllNamedPasswords(driverDN));
	}

	private String[] listNamedPasswords(String driverDN) throws JCException
	{
		DxWire wireCtor = getDxWire();
		DxWire.DxWireData data;
		if (dirXMLVersion >= DxConst.MIN_DIRXML_2_DR1_VERSION)
		{
			// The first request asks for at most 4096 bytes of names.
			data = wireCtor.constructListNamedPasswords_v5(driverDN, 4096);
		}
		else
		{
			data = wireCtor.constructListNamedPasswords(driverDN, 4096);
		}
		byte[] reply = sendWireRequest(data);
		int sizeRequired = wireCtor.extractNamedPasswordsSize(reply, reply.length);
		// If the server reports that more is needed, the request is repeated once with exactly
		// that size.
		if (sizeRequired > 4096)
		{
			if (dirXMLVersion >= DxConst.MIN_DIRXML_2_DR1_VERSION)
			{
				data = wireCtor.constructListNamedPasswords_v5(driverDN, sizeRequired);
			}
			else
			{
				data = wireCtor.constructListNamedPasswords(driverDN, sizeRequired);
			}
			reply = sendWireRequest(data);
		}

		int count = wireCtor.extractNamedPasswordsCount(reply, reply.length);

		String[] ret;
		if (dirXMLVersion >= DxConst.MIN_DIRXML_2_DR1_VERSION)
		{
			// From MIN_DIRXML_2_DR1_VERSION the array holds name and description pairs; a count of
			// 2 gives [name0, desc0, name1, desc1].
			ret = new String[count * 2];
			for (int i = 0; i < count; i++)
			{
				String[] temp = wireCtor.extractPasswordNameAndDesc(reply, reply.length, i);
				ret[i * 2] = temp[0];
				ret[i * 2 + 1] = temp[1];
			}
		}
		else
		{
			ret = new String[count];
			for (int i = 0; i < count; i++)
			{
				ret[i] = wireCtor.extractPasswordName(reply, reply.length, i);
			}
		}
		return ret;
	}

	private boolean[] getPasswordsState(String driverDN) throws JCException
	{
		DxWire wireCtor = getDxWire();
		DxWire.DxWireData data = wireCtor.constructGetPasswordsState(driverDN);
		byte[] reply = sendWireRequest(data);
		// The flags are returned in the order GetPasswordsStateHandler prints them.
		return wireCtor.extractGetPasswordsState(reply, reply.length);
	}

	private int getDriverState(String driverDN) throws JCException
	{
		DxWire wireCtor = getDxWire();
		byte[] reply = sendWireRequest(wireCtor.constructGetDriverState(driverDN));
		// Returns the state code used for display and for the -getstate result.
		return wireCtor.extractDriverState(reply, reply.length);
	}

	private void setDriverState(String driverDN, int newState)
		throws JCException
	{
		sendWireRequest(getDxWire().constructSetDriverState(
			driverDN, newState));
	}

	private int getDriverStartOption(String driverDN) throws JCException
	{
		DxWire wireCtor = getDxWire();
		byte[] reply = sendWireRequest(wireCtor.constructGetDriverStartOption(driverDN));
		return wireCtor.extractDriverStartOption(reply, reply.length);
	}

	private void setDriverStartOption(String driverDN, int newStartOption, boolean noResync)
		throws JCException
	{
		sendWireRequest(getDxWire().constructSetDriverStartOption(driverDN, newStartOption, noResync));
	}

	private int getDriverCacheLimit(String driverDN) throws JCException
	{
		DxWire wireCtor = getDxWire();
		byte[] reply = sendWireRequest(wireCtor.constructGetDriverCacheLimit(driverDN));
		// The raw value may have its top bit set; callers mask it off before showing or returning
		// it.
		return wireCtor.extractDriverCacheLimit(reply, reply.length);
	}

	private void setDriverCacheLimit(String driverDN, int newLimit)
		throws JCException
	{
		sendWireRequest(getDxWire().constructSetDriverCacheLimit(driverDN, newLimit));
	}

	private void resyncDriver(String driverDN) throws JCException
	{
		sendWireRequest(getDxWire().constructResyncDriver(driverDN));
	}

	private void resyncDriver(String driverDN, int seconds) throws JCException
	{
		// seconds is 0 when no time was chosen.
		sendWireRequest(getDxWire().constructResyncDriver(
			driverDN, seconds));
	}

	private void migrateApp(String driverDN, byte[] fileData) throws JCException
	{
		sendWireRequest(getDxWire().constructMigrateApp(driverDN, fileData));
	}

	private void queueEvent(String driverDN, byte[] fileData) throws JCException
	{
		sendWireRequest(getDxWire().constructQueueEvent(driverDN, fileData));
	}

	private void initDriverObject(String driverDN) throws JCException
	{
		sendWireRequest(getDxWire().constructInitDriverObject(driverDN));
	}

	private ChunkedResultInfo submitXDS(String driverDN, byte[] fileData, int version) throws JCException
	{
		DxWire wireCtor = getDxWire();
		byte[] reply = sendWireRequest(wireCtor.constructOpenDriverAction(driverDN, 1, fileData, version));
		int handle = wireCtor.extractDriverActionResultHandle(reply, reply.length);
		int dataSize = wireCtor.extractDriverActionResultSize(reply, reply.length);
		// No handle or zero size means there is nothing to read, so no chunk requests follow.
		if ((handle == 0) || (dataSize == 0))
		{
			return null;
		}
		return new ChunkedResultInfo(handle, dataSize);
	}

	private ChunkedResultInfo readCache(String driverDN, int[] posToken, int transactionCount) throws JCException
	{
		DxWire wireCtor = getDxWire();
		byte[] reply = sendWireRequest(wireCtor.constructReadDriverCache(driverDN, 1, posToken[0], transactionCount));
		// The updated token is stored before the handle check, so the caller gets it even when no
		// data came back.
		posToken[0] = wireCtor.extractReadDriverCachePositionToken(reply, reply.length);
		int handle = wireCtor.extractReadDriverCacheResultHandle(reply, reply.length);
		int dataSize = wireCtor.extractReadDriverCacheResultSize(reply, reply.length);
		if ((handle == 0) || (dataSize == 0))
		{
			return null;
		}
		return new ChunkedResultInfo(handle, dataSize);
	}

	private void deleteCache(String driverDN, int posToken, int transactionCount, String eventID) throws JCException
	{
		DxWire wireCtor = getDxWire();
		sendWireRequest(wireCtor.constructDeleteDriverCache(driverDN, posToken, transactionCount, eventID));
	}

	private ChunkedResultInfo discoverJobs(String dn, boolean discoverAll) throws JCException
	{
		DxWire wireCtor = getDxWire();
		byte[] reply = sendWireRequest(discoverAll
			? wireCtor.constructDiscoverAllJobs(dn, 1)
			: wireCtor.constructDiscoverJobs(dn, 1));
		// The handle and size are read with the cache-read extractors, as in checkJobConfig.
		int handle = wireCtor.extractReadDriverCacheResultHandle(reply, reply.length);
		int dataSize = wireCtor.extractReadDriverCacheResultSize(reply, reply.length);
		if ((handle == 0) || (dataSize == 0))
		{
			return null;
		}
		return new ChunkedResultInfo(handle, dataSize);
	}

	private void notifyJobUpdate(String dn) throws JCException
	{
		sendWireRequest(getDxWire().constructNotifyJobUpdate(dn));
	}

	private void startJob(String dn) throws JCException
	{
		sendWireRequest(getDxWire().constructStartJob(dn));
	}

	private void abortJob(String dn) throws JCException
	{
		sendWireRequest(getDxWire().constructAbortJob(dn));
	}

	// Array of three longs: running state, configuration state, next run time

	private long[] getJobState(String dn) throws JCException
	{
		DxWire wireCtor = getDxWire();
		byte[] reply = sendWireRequest(wireCtor.constructGetJobState(dn));
		long[] result = new long[3];
		// Each element comes from its own extractor over the same reply.
		result[0] = wireCtor.extractJobRunningState(reply, reply.length);
		result[1] = wireCtor.extractJobConfigState(reply, reply.length);
		result[2] = wireCtor.extractJobNextTime(reply, reply.length);
		return result;
	}

	private ChunkedResultInfo checkJobConfig(String jobDN) throws JCException
	{
		DxWire wireCtor = getDxWire();
		// The default locale's language and country are sent with the request.
		Locale locale = Locale.getDefault();
		byte[] reply = sendWireRequest(wireCtor.constructCheckJobConfig(
			jobDN,
			locale.getLanguage(),
			locale.getCountry(),
			1));
		int handle = wireCtor.extractReadDriverCacheResultHandle(reply, reply.length);
		int dataSize = wireCtor.extractReadDriverCacheResultSize(reply, reply.length);
		if ((handle == 0) || (dataSize == 0))
		{
			return null;
		}
		return new ChunkedResultInfo(handle, dataSize);
	}

	private void setLogEvents(String objectDN, int[] eventIDs)
		throws JCException
	{
		sendWireRequest(getDxWire().constructSetLogEvents(objectDN, eventIDs));
	}

	private void resetLogEvents(String objectDN) throws JCException
	{
		sendWireRequest(getDxWire().constructResetLogEvents(objectDN));
	}

	private void regenerateKey(int keyType) throws JCException
	{
		sendWireRequest(getDxWire().constructRegenerateKey(keyType));
		// Clears the cached certificate so the next encryption fetches the regenerated one.
		clearServerCert();
	}

	// For chunked commands
	private void getChunkedResult(ChunkedResultInfo info, String filename) throws IOException, JCException
	{
		OutputStream os = null;
		PrintStream ps;
		// Null, empty, "-" and "stdout" all write to standard output; any other name creates or
		// overwrites that file.
		if ((filename == null) || (filename.length() == 0) || filename.equals("-") || filename.equals("stdout"))
		{
			ps = System.out;
		}
		else
		{
			os = new FileOutputStream(filename);
			ps = new PrintStream(os);
		}

		try
		{
			DxWire wireCtor = getDxWire();
			int sizeRemaining = info.getSize();
			// Example: a 100000-byte result uses 64512-byte requests until the reply lengths add
			// up to at least 100000; a 500-byte result asks for 500 at once.
			int chunkSize = (info.getSize() > CHUNK_SIZE) ? CHUNK_SIZE : info.getSize();

			while (sizeRemaining > 0)
			{
				// Every request names the same handle, 0 and chunkSize; the loop runs on the byte
				// totals of the replies.
				byte[] reply = sendWireRequest(wireCtor.constructGetChunkedResult(info.getHandle(), 0, chunkSize));
				sizeRemaining -= reply.length;
				ps.write(reply);
			}
			// The handle is closed only after the full size has been read; an exception in the
			// loop skips the close.
			sendWireRequest(wireCtor.constructCloseChunkedResult(info.getHandle()));
		}
		finally
		{
			// Output is flushed either way; a file stream is closed, but standard output is left
			// open.
			ps.flush();
			if (os != null)
			{
				os.close();
			}
		}
	}

	// Misc subroutines

	private void initDrivers()
	{
		try
		{
			// With no driver set the list is dropped, so chooseDriver returns null.
			if (driverSetDN == null)
			{
				driverList = null;
				return;
			}
			JCContext tempContext = baseContext.duplicate();
			try
			{
				tempContext.resolve(2, driverSetDN);

				// Lists entries of class "DirXML-Driver" under the driver set.
				JCListFilter jcFilt = new JCListFilter(
					false,
					true,
					false,
					false,
					"DirXML-Driver",
					"",
					new JCTimestamp());
				final List drivers = new LinkedList();
				JClient.listToCB(
					tempContext,
					jcFilt,
					8192,
					new JCEntryInfoCB()
				{
					public int entryInfoCallback(JCContext context, JCEntryInfo entryInfo)
					{
						try
						{
							// Each listed DN gets the tree added for the current form; entries
							// without a DN are skipped.
							String dn = entryInfo.getEntryDN().toString();
							dn = addTreeToDN(dn);
							drivers.add(dn);
							return 0;
						}
						catch (JCEntryInfoEmptyFieldException jefe)
						{
							// do nothing
							return 0;
						}
					}

				});

				// A new list is built only after the listing call returns.
				driverList = new DriverLinkedList();

				Iterator it = drivers.iterator();
				while (it.hasNext())
				{
					String driverDN = (String)it.next();
					// Two wire requests per driver fill the state and start option columns, so
					// they show current values.
					int state = getDriverState(driverDN);
					int startOption = getDriverStartOption(driverDN);
					driverList.add(new DriverInfo(driverList, driverDN, state, startOption));
				}
			}
			finally
			{
				tempContext.free();
			}
		}
		catch (Throwable t)
		{
			// Failures are printed rather than thrown; chooseDriver then works with whatever
			// driverList holds.
			t.printStackTrace(System.err);
		}
	}

	private int checkObjectPassword(String objectDN, String driverDN)
		throws JCException
	{
		DxWire wireCtor = getDxWire();
		byte[] reply = sendWireRequest(wireCtor.constructCheckObjectPassword(
			objectDN, driverDN));
		// 0 means the password check passed; other values are result codes for display.
		return wireCtor.extractCheckObjectPasswordResult(reply, reply.length);
	}

	private void mainMenu() throws IOException
	{
		String mainLabel = messageSource.getMessage(LABEL_MAIN_MENU, null);
		String quitLabel = messageSource.getMessage(LABEL_QUIT, null);
		List menuItems = new LinkedList();
		menuItems.add(new DxCommand.StartDriverHandler());
		menuItems.add(new DxCommand.StopDriverHandler());
		menuItems.add(new DxCommand.DriverOpsHandler());
		menuItems.add(new DxCommand.DriverSetOpsHandler());
		// Log events and version items need MIN_DIRXML_2_VERSION; job operations need
		// MIN_DIRXML_2_SEAFANG_VERSION.
		if (dirXMLVersion >= DxConst.MIN_DIRXML_2_VERSION)
		{
			menuItems.add(new DxCommand.LogEventsOpsHandler());
			menuItems.add(new DxCommand.GetVersionHandler());
		}
		if (dirXMLVersion >= DxConst.MIN_DIRXML_2_SEAFANG_VERSION)
		{
			menuItems.add(new DxCommand.JobOpsHandler());
		}

		Menu menu = new Menu(mainLabel, null, quitLabel, menuItems);
		// Returns once the user picks the quit item.
		menu.run();
	}

	/**
	* Displays driver list menu and returns the DN of selected driver.
	*/
	private String chooseDriver()
	{
		// Inside a driver submenu the active driver is returned without showing the list.
		if (activeObjectDN != null)
		{
			return activeObjectDN;
		}

		String menuLabel = messageSource.getMessage(LABEL_CHOOSE_DRIVER, null);
		// The driver list is rebuilt on every prompt so state and start option columns are
		// current.
		initDrivers();
		try
		{
			if ((driverList == null) || driverList.isEmpty())
			{
				return null;
			}
			else
			{
				Menu menu = new Menu(menuLabel, driverList.getMenuHeader(), null, driverList);
				int index = menu.run();
				// An index at or past the list size is the quit choice.
				if (index >= driverList.size())
				{
					// quit
					return null;
				}
				else
				{
					return ((DriverInfo)driverList.get(index)).getDN();
				}
			}
		}
		catch (IOException ioe)
		{
			// shouldn't happen.
			return null;
		}
	}

	private String[] enumerateObjects(String objectClass, String baseDN)
		throws JCException
	{
		JCEntryIterator entryIter = null;
		JCContext tempContext = baseContext.duplicate();
		try
		{
			// An empty base means the whole tree: "\[Root]" for forms 0 and 1, an empty DN
			// otherwise.
			if ((baseDN == null) || (baseDN.length() == 0))
			{
				if ((dnForm == 0) || (dnForm == 1))
				{
					baseDN = "\\[Root]";
				}
				else
				{
					baseDN = "";
				}
			}
			tempContext.resolve(1, baseDN);
			JCSearchExp searchExpression = new JCSearchExp(
				new JCClassnameValue(
					"Object Class",
					17,
					0L,
					new JCTimestamp(),
					objectClass));

			JCSearchFilter searchFilter = new JCSearchFilter(
				2L,
				4L,
				1L,
				-1L,
				8192L,
				0L,
				null,
				searchExpression);

			entryIter = tempContext.createIterator(searchFilter);

			// No matches returns null rather than an empty array; callers check for null.
			int count = (int)entryIter.count(0);
			if (count == 0)
			{
				return null;
			}
			String[] results = new String[count];

			int i;
			for (i = 0; i < count; i++)
			{
				JCEntryData dsObject;
				// The first entry comes from current(), later ones from next(0); a null entry ends
				// the loop early.
				if (i == 0)
				{
					dsObject = entryIter.current();
				}
				else
				{
					dsObject = entryIter.next(0);
				}
				if (dsObject == null)
				{
					// end of list
					break;
				}
				JCEntryInfo entryInfo = dsObject.entryInfo;
				try
				{
					String dn = entryInfo.getEntryDN().toString();
					if ((dnForm == 0) || (dnForm == 1))
					{
						dn = addTreeToDN(dn);
					}
					results[i] = dn;
				}
				catch (JCEntryInfoEmptyFieldException jefe)
				{
					// An entry without a DN is skipped and its slot reused. Example: count 3 with
					// the second entry empty reads A into slot 0, C into slot 1, then next(0)
					// returns null and i stops at 2.
					i--;
				}
			}

			// When fewer entries were read than counted, the array is cut to the i entries filled.
			if (i < count)
			{
				// Keep only the entries actually read
				String[] temp = new String[i];
				System.arraycopy(results, 0, temp, 0, i);
				results = temp;
			}
			return results;
		}
		finally
		{
			if (entryIter != null)
			{
				// The iterator, if created, and the duplicated context are released on every exit
				// path, including the early null return.
				entryIter.close();
			}
			tempContext.free();
		}
	}

	private String[] getAvailableDriverSets() throws JCException
	{
		return enumerateObjects("DirXML-DriverSet", null);
	}

	private String[] getAvailableDrivers(String driverSetDN) throws JCException
	{
		return enumerateObjects("DirXML-Driver", driverSetDN);
	}

	private String[] getAvailableJobObjects() throws JCException
	{
		// Job objects are searched under the current driver set; a null driverSetDN falls back to
		// the whole tree in enumerateObjects.
		return enumerateObjects("DirXML-Job", driverSetDN);
	}

	/**
	* Displays DriverSet list menu and returns the DN of the choosen object.
	*/
	private String chooseDriverSet()
	{
		try
		{
			String[] driverSets = getAvailableDriverSets();
			if (driverSets == null)
			{
				displayError(messageSource.getMessage(ERROR_NO_DRIVER_SETS, null));
				return null;
			}
			List items = new ArrayList(driverSets.length);
			for (int i = 0; i < driverSets.length; i++)
			{
				items.add(new MenuItem(driverSets[i]));
			}
			String menuLabel = messageSource.getMessage(LABEL_CHOOSE_DRIVER_SET, null);
			Menu menu = new Menu(menuLabel, null, null, items);
			int index = menu.run();
			if (index >= items.size())
			{
				// quit
				return null;
			}
			// The menu label is the DN itself, so the display string is returned as the choice.
			return ((MenuItem)items.get(index)).getDisplayString();
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.err);
			return null;
		}
	}

	/**
	* Displays driver set and driver menu and returns the DN of the selected object.
	*/
	private String chooseDriverSetOrDriver()
	{
		try
		{
			String[] driverSets = getAvailableDriverSets();
			if ((driverSets == null) || (driverSets.length == 0))
			{
				displayError(messageSource.getMessage(ERROR_NO_DRIVER_SETS, null));
				return null;
			}
			// Starts with the number of driver sets and grows by each set's driver count, giving
			// the list capacity.
			int itemCount = driverSets.length;	// Add number of drivers to be found
			List driverArrays = new ArrayList(driverSets.length);
			for (int i = 0; i < driverSets.length; i++)
			{
				String[] drivers = getAvailableDrivers(driverSets[i]);
				if (drivers == null)
				{
					drivers = new String[0];
				}
				itemCount += drivers.length;
				driverArrays.add(drivers);
			}
			List items = new ArrayList(itemCount);
			for (int i = 0; i < driverSets.length; i++)
			{
				items.add(new MenuItem(driverSets[i]));
				String[] drivers = (String[])driverArrays.get(i);
				for (int j = 0; j < drivers.length; j++)
				{
					// Drivers follow their set, indented, e.g. set S with drivers D1 and D2 gives
					// S, then indented D1 and D2.
					items.add(new MenuItem(INDENT_STRING + drivers[j]));
				}
			}
			String menuLabel = messageSource.getMessage(LABEL_CHOOSE_DRIVER_SET_OR_DRIVER, null);
			Menu menu = new Menu(menuLabel, null, null, items);
			int index = menu.run();
			if (index >= items.size())
			{
				// quit
				return null;
			}
			String dn = ((MenuItem)items.get(index)).getDisplayString();
			// The indent is removed so a chosen driver is returned as a plain DN.
			if (dn.startsWith(INDENT_STRING))
			{
				dn = dn.substring(INDENT_STRING.length());
			}
			return dn;
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.err);
			return null;
		}
	}

	/**
	* Displays job object list menu and returns the DN of the choosen object.
	*/
	private String chooseJobObject()
	{
		// Inside a job submenu the active job is returned without listing.
		if (activeObjectDN != null)
		{
			return activeObjectDN;
		}

		try
		{
			String[] jobObjects = getAvailableJobObjects();
			if (jobObjects == null)
			{
				displayError(messageSource.getMessage(ERROR_NO_JOB_OBJECTS, null));
				return null;
			}
			List items = new ArrayList(jobObjects.length);
			for (int i = 0; i < jobObjects.length; i++)
			{
				items.add(new MenuItem(jobObjects[i]));
			}
			String menuLabel = messageSource.getMessage(LABEL_CHOOSE_JOB_OBJECT, null);
			Menu menu = new Menu(menuLabel, null, null, items);
			int index = menu.run();
			if (index >= items.size())
			{
				// quit
				return null;
			}
			return ((MenuItem)items.get(index)).getDisplayString();
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.err);
			return null;
		}
	}

	private int chooseStartOption()
	{
		String menuLabel = messageSource.getMessage(LABEL_CHOOSE_SO, null);
		try
		{
			List choiceList = new ArrayList(CLIENT_DRIVER_START_OPTION_VALUES.length);
			int i;
			for (i = 0; i < CLIENT_DRIVER_START_OPTION_VALUES.length; i++)
			{
				choiceList.add(new MenuItem(DxConst.getDriverStartOptionString(CLIENT_DRIVER_START_OPTION_VALUES[i])));
			}

			Menu menu = new Menu(menuLabel, null, null, choiceList);
			i = menu.run();
			// An index at or past the choice count means quit and returns -1; otherwise the value
			// at the same index is returned.
			if (i >= choiceList.size())
			{
				// quit
				return -1;
			}
			else
			{
				return CLIENT_DRIVER_START_OPTION_VALUES[i];
			}
		}
		catch (IOException ioe)
		{
			// shouldn't happen.
			return -1;
		}
	}

	private int[] chooseEventIDs()
	{
		String menuLabel = messageSource.getMessage(LABEL_CHOOSE_EL, null);
		String acceptLabel = messageSource.getMessage(LABEL_ACCEPT_CHECKED, null);

		try
		{
			List items = new LinkedList();
			int i;
			// One checkable item per built-in log event number, from DxConst's minimum to maximum
			// inclusive.
			for (i = DxConst.getMinLogEventNumber(); i <= DxConst.getMaxLogEventNumber(); i++)
			{
				items.add(new EventIDItem(i));
			}
			UserEventIDsItem userItems = new UserEventIDsItem();
			items.add(userItems);

			Menu menu = new Menu(menuLabel, null, acceptLabel, items);
			// Multi-select lets several items be checked before the accept label ends the menu.
			menu.setAllowMultiSelect(true);
			menu.run();

			// At this point items contains CheckedMenuItems and UserEventIDsItem
			int count = 0;
			// Every item except the last is an EventIDItem; the last is userItems, hence the size
			// minus one bound.
			for (i = 0; i < items.size() - 1; i++)
			{
				EventIDItem item = (EventIDItem)items.get(i);
				if (item.isChecked())
				{
					count++;
				}
			}
			count += (userItems.getIDs() == null) ? 0 : userItems.getIDs().length;
			if (count == 0)
			{
				return null;
			}
			// Built-in IDs come first in ascending order, then user IDs as entered: checked 5 and
			// 7 plus user 1001 and 1002 give [5, 7, 1001, 1002].
			int[] ids = new int[count];
			int j = 0;
			for (i = 0; i < items.size() - 1; i++)
			{
				EventIDItem item = (EventIDItem)items.get(i);
				if (item.isChecked())
				{
					ids[j++] = item.getEventID();
				}
			}
			if (userItems.getIDs() != null)
			{
				System.arraycopy(userItems.getIDs(), 0, ids, j, userItems.getIDs().length );
			}
			return ids;
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.out);
			return null;
		}
	}

	private void checkDriverSet() throws IllegalStateException
	{
		// Action handlers call this before driver operations; it prints the error, sets exit code
		// -1 and throws IllegalStateException, which commandLine treats as already reported.
		if (driverSetDN == null)
		{
			displayNoDriverSet();
			setErrorCode(-1);
			throw new IllegalStateException();
		}
	}

	private static void displayError(String msg)
	{
		// Errors are silent in quiet mode; this reads dxCmd, so it works only after commandLine
		// has created it.
		if (dxCmd.verbosity > VERBOSE_QUIET)
		{
			System.err.println();
			System.err.println(msg);
			System.err.println();
		}
	}

	private static void displayNoDriverSet()
	{
		displayError(messageSource.getMessage(ERROR_NO_DRIVER_SET, null));
	}

	private static byte[] getStreamBytes(InputStream is) throws IOException
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int b;
		// Reads one byte at a time until end of stream; the input stream itself is not closed
		// here.
		while ((b = is.read()) != -1)
		{
			os.write(b);
		}
		os.close();
		return os.toByteArray();
	}

	private static byte[] getFileBytes(String filename) throws IOException
	{
		// The file is closed even when reading fails.
		FileInputStream is = new FileInputStream(filename);
		try
		{
			return getStreamBytes(is);
		}
		finally
		{
			is.close();
		}
	}

	private void finishConfig() throws IOException
	{
		if (host == null)
		{
			host = "localhost";
		}
		// Quiet mode cannot prompt, so a missing user or password there is an argument error.
		if (((user == null) || (password == null)) && (verbosity == VERBOSE_QUIET))
		{
			throw new IllegalArgumentException();
		}
		if (user == null)
		{
			user = Menu.promptForData(messageSource.getMessage(PROMPT_USER, new Object[0]));
		}
		if (password == null)
		{
			password = Menu.promptForPassword(messageSource.getMessage(PROMPT_USER_PWD, null));
		}

		// Get host address
		if (host.equals("localhost"))
		{
			hostAddress = InetAddress.getLocalHost();
		}
		else
		{
			hostAddress = InetAddress.getByName(host);
		}

		// Infers the DN form from the user name: backslash with '=' gives 1, backslash without
		// gives 0, '=' without backslash gives 3, neither gives 2; "cn=admin.o=org" therefore
		// selects form 3.
		if (!dnFormSet)
		{
			boolean qualified = user.indexOf('=') != -1;
			boolean slash = user.indexOf('\\') != -1;
			int form;
			if (slash)
			{
				form = qualified ? 1 : 0;
			}
			else
			{
				form = qualified ? 3 : 2;
			}
			setDnForm(form);
		}
	}

	private void setDnForm(int form)
	{
		// Only forms 0 to 3 are valid; anything else throws IllegalArgumentException.
		switch (form)
		{
			case 0:
			case 1:
			case 2:
			case 3:
				dnForm = form;
				// Delimiters and display name are looked up together so they always match the form
				// just set.
				dnDelims = XdsDN.getDelims(form);
				dnFormName = XdsDN.getFormString(form);
				return;
		}
		throw new IllegalArgumentException("Invalid DN format specifier");
	}
}
