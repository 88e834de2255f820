package com.novell.nds.dirxml.util;

/**
 * Holds DirXML numeric constants and maps some of them to localized text from the bundle named
 * below. The static final int constants are compile-time constants that Java inlines, so reading
 * them does not load this class; only calling a method does. Association states 0 to 4 all fit in
 * ASSOCIATION_MASK 0x7, and ASSOCIATION_ANY masked with it gives 6, which is none of them.
 */
public abstract class DxConst {

	/**
	 * Shared by all static lookups. A key missing from the bundle comes back as the key itself,
	 * not as an exception.
	 */
	private static LocalizedMessageSource messageSource;
	
	static {
		// If the bundle cannot be found, class initialization fails and every later call to a
		// method here fails as well.
		messageSource = new LocalizedMessageSource("com.novell.nds.dirxml.util.DxConst");
	}
	
  /**
   ** Minimum DirXML-2 version number.
   */

  public static final int MIN_DIRXML_2_VERSION = 0x20000000;

  /**
   ** Minimum DirXML-2 DR1 version number.
   */

  public static final int MIN_DIRXML_2_DR1_VERSION = 0x20050000;

  /**
   ** Minimum DirXML-2 Spitfire version number.
   */

  public static final int MIN_DIRXML_2_SPITFIRE_VERSION = 0x30000000;

  /**
   ** Minimum DirXML-2 Spitfire SP1 version number.
   */

  public static final int MIN_DIRXML_2_SPITFIRE_SP1_VERSION = 0x300A0000;

  /**
   ** Minimum DirXML-2 Seafang version number.
   */

  public static final int MIN_DIRXML_2_SEAFANG_VERSION = 0x35000000;

  /**
   ** Driver is stopped; not processing events, not accepting changes.
   */

  public static final int VR_DRIVER_STOPPED = 0;

  /**
   ** Driver is stopped, but now starting.
   */

  public static final int VR_DRIVER_STARTING = 1;

  /**
   ** Driver is running, processing events and changes.
   */

  public static final int VR_DRIVER_RUNNING = 2;

  /**
   ** Driver is running, but shutdown has been requested.
   */

  public static final int VR_DRIVER_SHUTDOWN_PENDING = 3;

  /**
   ** Driver is stopped, but a get-schema action is being performed.
   */

  public static final int VR_DRIVER_GET_SCHEMA = 11;

  /**
   ** Driver is disabled; will not start at all.
   */

  public static final int VR_DRIVER_DISABLED = 0;

  /**
   ** Driver will be started manually; will not be started when it starts the application.
   */

  public static final int VR_DRIVER_MANUAL_START = 1;

  /**
   ** Driver will be started automatically by the application.
   */

  public static final int VR_DRIVER_AUTO_START = 2;

  /**
   ** Cache overflow behavior; driver will be started manually.
   */

  public static final int VR_DRIVER_CACHE_OVERFLOW_MANUAL = 3;

  /**
   ** Cache overflow behavior; driver will be restarted automatically.
   */

  public static final int VR_DRIVER_CACHE_OVERFLOW_AUTO = 4;

  /**
   ** Indicates that no event in the query set is currently in an
   ** active state; no events are processing or have pended.
   */

  public static final int ASSOCIATION_DISABLED = 0x00000000;

  /**
   ** Indicates whether the last processed event for this association's
   ** query set has succeeded.
   */

  public static final int ASSOCIATION_PROCESSED = 0x00000001;

  /**
   ** Indicates that a retryable event from this association's query set
   ** has pended; processing of further events is suspended.
   */

  public static final int ASSOCIATION_PENDING = 0x00000002;

  /**
   ** Indicates that an event from this association's query set
   ** has pended and requires manual intervention.
   */

  public static final int ASSOCIATION_MANUAL = 0x00000003;

  /**
   ** Indicates that an event from this association's query set
   ** is currently processing.
   */

  public static final int ASSOCIATION_MIGRATE = 0x00000004;

  /**
   ** Mask needed to isolate the above state information when querying
   ** an association state.
   */

  public static final int ASSOCIATION_MASK = 0x00000007;

  /**
   ** Any association state; use when issuing certain DirXML-Script verbs.
   */

  public static final int ASSOCIATION_ANY = 0xff000006;

  /**
   ** The minimum log event number.
   */

  private  static final int LOG_EV_MIN_ID  = 0x00000001;   // The minimum log event number.

  /**
   ** The resource identifier of a successful status.
   */

  public static final int LOG_EV_STATUS_SUCCESS  = 0x00000001;

  /**
   ** The resource identifier of a retry status.
   */

  public static final int LOG_EV_STATUS_RETRY    = 0x00000002;

  /**
   ** The resource identifier of a warning status.
   */

  public static final int LOG_EV_STATUS_WARNING  = 0x00000003;

  /**
   ** The resource identifier of an error status.
   */

  public static final int LOG_EV_STATUS_ERROR    = 0x00000004;

  /**
   ** The resource identifier of a fatal status. where a driver shutdown is
   ** indicated.
   */

  public static final int LOG_EV_STATUS_FATAL    = 0x00000005;

  /**
   ** The resource identifier of some other status.
   */

  public static final int LOG_EV_STATUS_OTHER    = 0x00000006;

  /**
   ** The resource identifier of a search.
   */

  public static final int LOG_EV_SEARCH          = 0x00000007;

  /**
   ** The resource identifier of add entry.
   */

  public static final int LOG_EV_ADD_ENTRY       = 0x00000008;

  /**
   ** The resource identifier of remove entry.
   */

  public static final int LOG_EV_REMOVE_ENTRY    = 0x00000009;

  /**
   ** The resource identifier of modify entry.
   */

  public static final int LOG_EV_MODIFY_ENTRY    = 0x0000000a;

  /**
   ** The resource identifier of rename entry.
   */

  public static final int LOG_EV_RENAME_ENTRY    = 0x0000000b;

  /**
   ** The resource identifier of move entry.
   */

  public static final int LOG_EV_MOVE_ENTRY      = 0x0000000c;

  /**
   ** The resource identifier of add association.
   */

  public static final int LOG_EV_ADD_ASSOCIATION = 0x0000000d;

  /**
   ** The resource identifier of remove association.
   */

  public static final int LOG_EV_REMOVE_ASSOCIATION = 0x0000000e;

  /**
   ** The resource identifier of query schema.
   */

  public static final int LOG_EV_QUERY_SCHEMA    = 0x0000000f;

  /**
   ** The resource identifier of check password.
   */

  public static final int LOG_EV_CHECK_PASSWORD  = 0x00000010;

  /**
   ** The resource identifier of check object password.
   */

  public static final int LOG_EV_CHECK_OBJECT_PASSWORD = 0x00000011;

  /**
   ** The resource identifier of change password.
   */

  public static final int LOG_EV_CHANGE_PASSWORD = 0x00000012;

  /**
   ** The resource identifier of sync.
   */

  public static final int LOG_EV_SYNC            = 0x00000013;

  /**
   ** The resource identifier of input xml.
   */

  public static final int LOG_EV_INPUT_XML       = 0x00000014;

  /**
   ** The resource identifier of input transformation.
   */

  public static final int LOG_EV_INPUT_TRANSFORMATION = 0x00000015;

  /**
   ** The resource identifier of output transformation.
   */

  public static final int LOG_EV_OUTPUT_TRANSFORMATION = 0x00000016;

  /**
   ** The resource identifier of event transformation.
   */

  public static final int LOG_EV_EVENT_TRANSFORMATION = 0x00000017;

  /**
   ** The resource identifier of placement rule.
   */

  public static final int LOG_EV_PLACEMENT_RULE  = 0x00000018;

  /**
   ** The resource identifier of create rule.
   */

  public static final int LOG_EV_CREATE_RULE     = 0x00000019;

  /**
   ** The resource identifier of input mapping rule.
   */

  public static final int LOG_EV_INPUT_MAPPING_RULE = 0x0000001a;

  /**
   ** The resource identifier of output mapping rule.
   */

  public static final int LOG_EV_OUTPUT_MAPPING_RULE = 0x0000001b;

  /**
   ** The resource identifier of matching rule.
   */

  public static final int LOG_EV_MATCHING_RULE   = 0x0000001c;

  /**
   ** The resource identifier of command transformation.
   */

  public static final int LOG_EV_COMMAND_TRANSFORMATION = 0x0000001d;

  /**
   ** The resource identifier of publisher filter.
   */

  public static final int LOG_EV_PUBLISHER_FILTER = 0x0000001e;

  /**
   ** The resource identifier of user agent request.
   */

  public static final int LOG_EV_USER_AGENT_REQUEST = 0x0000001f;

  /**
   ** The resource identifier of resync driver.
   */

  public static final int LOG_EV_RESYNC_DRIVER   = 0x00000020;    // resync driver

  /**
   ** The resource identifier of migrate.
   */

  public static final int LOG_EV_MIGRATE         = 0x00000021;    // migrate

  /**
   ** The resource identifier of driver start.
   */

  public static final int LOG_EV_DRIVER_START    = 0x00000022;

  /**
   ** The resource identifier of driver stop.
   */

  public static final int LOG_EV_DRIVER_STOP     = 0x00000023;

  /**
   ** The resource identifier of password sync.
   */

  public static final int LOG_EV_PASSWORD_SYNC   = 0x00000024;

  /**
   ** The resource identifier of password reset.
   */

  public static final int LOG_EV_PASSWORD_RESET  = 0x00000025;

  /**
   ** The resource identifier of dir xml error.
   */

  public static final int LOG_EV_DIRXML_ERROR    = 0x00000026;    // DirXML error

  /**
   ** The resource identifier of dir xml warning.
   */

  public static final int LOG_EV_DIRXML_WARNING  = 0x00000027;    // DirXML warning

  /**
   ** The resource identifier of custom OP.
   */

  public static final int LOG_EV_CUSTOM_OP       = 0x00000028;

  /**
   ** The resource identifier of clear attribute.
   */

  public static final int LOG_EV_CLEAR_ATTRIBUTE = 0x00000029;

  /**
   ** The resource identifier of mod add value.
   */

  public static final int LOG_EV_MOD_ADD_VALUE   = 0x0000002a;

  /**
   ** The resource identifier of mod remove value.
   */

  public static final int LOG_EV_MOD_REMOVE_VALUE= 0x0000002b;

  /**
   ** The resource identifier of merge.
   */

  public static final int LOG_EV_MERGE           = 0x0000002c;

  /**
   ** The resource identifier of get named password.
   */

  public static final int LOG_EV_GET_NAMED_PASSWORD = 0x0000002d;

  /**
   ** The resource identifier of reset attributes.
   */

  public static final int LOG_EV_RESET_ATTRIBUTES= 0x0000002e;

  /**
   ** The resource identifier of add value.
   */

  public static final int LOG_EV_ADD_VALUE       = 0x0000002f;

  /**
   ** The resource identifier of set SSO credential.
   */

  public static final int LOG_EV_SET_SSO_CREDENTIAL = 0x00000030;

  /**
   ** The resource identifier of clear SSO credential.
   */

  public static final int LOG_EV_CLEAR_SSO_CREDENTIAL = 0x00000031;

  /**
   ** The resource identifier of set SSO passphrase.
   */

  public static final int LOG_EV_SET_SSO_PASSPHRASE = 0x00000032;

  /**
   * Must equal the highest event in the 0x01 to 0x32 run, LOG_EV_SET_SSO_PASSPHRASE. An event
   * added above it stays outside getMaxLogEventNumber and getLogEventListSize until this is
   * raised.
   */
  private  static final int LOG_EV_MAX_ID  = 0x00000032;   // The maximum event level.

  /**
   * Equals 999, the value of LOG_EV_JOB_RESULT_SUCCESS. Job results count down from there to 996,
   * just below the user defined range that starts at 1000.
   */
  private  static final int LOG_EV_JOB_MAX_ID  = 0x000003e7;   // The maximum job event level.

  /**
   ** The resource identifier for job result successful.
   */

  public static final int LOG_EV_JOB_RESULT_SUCCESS  = 999;

  /**
   ** The resource identifier for job result with warnings.
   */

  public static final int LOG_EV_JOB_RESULT_WARNING  = 998;

  /**
   ** The resource identifier for job result with errors.
   */

  public static final int LOG_EV_JOB_RESULT_ERROR    = 997;

  /**
   ** The resource identifier for job result aborted.
   */

  public static final int LOG_EV_JOB_RESULT_ABORTED  = 996;

  /**
   ** The resource identifier of the first user defined event. For events
   ** generated by DirXML Script code; range to avoid future conflict.
   */

  public static final int LOG_EV_USER_DEFINED_START= 1000;    // first of range reserved for user defined events

  /**
   ** The resource identifier of the last user defined event. For events
   ** generated by DirXML Script code; range to avoid future conflict.
   */

  public static final int LOG_EV_USER_DEFINED_END= 1999;      // last of range reserved for user defined events

  /**
   ** The resource identifier of the first event defined by
   ** Java code that calls the DirXML Driver.
   */

  public static final int LOG_EV_DX_START        = 2000;      // first dx defined event

  /**
   ** The resource identifier of log events config.
   */

  public static final int LOG_EV_DX_LOG_EVENTS_CFG  = 2000;

  /**
   ** The resource identifier of cache limit config.
   */

  public static final int LOG_EV_DX_CACHE_LIMIT_CFG = 2001;

  /**
   ** The resource identifier of driver set config.
   */

  public static final int LOG_EV_DX_DRIVER_SET_CFG  = 2002;

  /**
   ** The resource identifier of driver start option config.
   */

  public static final int LOG_EV_DX_DRIVER_START_OPTION_CFG = 2003;

  /**
   ** The resource identifier of resync driver.
   */

  public static final int LOG_EV_DX_RESYNC_DRIVER       = 2004;

  /**
   ** The resource identifier of migrate application.
   */

  public static final int LOG_EV_DX_MIGRATE_APP         = 2005;

  /**
   ** The resource identifier of shim password set.
   */

  public static final int LOG_EV_DX_SHIM_PASSWORD_SET   = 2006;

  /**
   ** The resource identifier of keyed password set.
   */

  public static final int LOG_EV_DX_KEYED_PASSWORD_SET  = 2007;

  /**
   ** The resource identifier of remote loader password set.
   */

  public static final int LOG_EV_DX_REMOTE_LOADER_PASSWORD_SET  = 2008;

  /**
   ** The resource identifier of regenerate key.
   */

  public static final int LOG_EV_DX_REGENERATE_KEY      = 2009;

  /**
   ** The resource identifier of retrieving current server certificate.
   */

  public static final int LOG_EV_DX_GET_SERVER_CERT     = 2010;

  /**
   ** The resource identifier of cache util.
   */

  public static final int LOG_EV_DX_CACHE_UTIL          = 2011;

  /**
   ** The resource identifier of check object password.
   */

  public static final int LOG_EV_DX_CHECK_OBJECT_PASSWORD = 2012;

  /**
   ** The resource identifier of init driver object.
   */

  public static final int LOG_EV_DX_INIT_DRIVER_OBJECT   =  2013;

  /**
   ** The resource identifier of notify job update.
   */

  public static final int LOG_EV_DX_NOTIFY_JOB_UPDATE    = 2014;

  /**
   ** The resource identifier of open driver action.
   */

  public static final int LOG_EV_DX_OPEN_DRIVER_ACTION = 2015;

  /**
   ** The resource identifier of queue event.
   */

  public static final int LOG_EV_DX_QUEUE_EVENT = 2016;

  /**
   ** The resource identifier of start job.
   */

  public static final int LOG_EV_DX_START_JOB = 2017;

  /**
   ** The resource identifier of abort job.
   */

  public static final int LOG_EV_DX_ABORT_JOB = 2018;

  /**
   ** Resource key for driver state being stopped.
   */
  protected static final String STR_STATE_STOPPED    = "dc_dstop";

  /**
   ** Resource key for driver state being starting.
   */
  protected static final String STR_STATE_STARTING   = "dc_dstrt";

  /**
   ** Resource key for driver state being running.
   */
  protected static final String STR_STATE_RUNNING          = "dc_dsrun";

  /**
   ** Resource key for driver state being shutdown pending.
   */
  protected static final String STR_STATE_SHUTDOWN_PENDING = "dc_dshut";

  /**
   ** Resource key for driver state being get-schema.
   */
  protected static final String STR_STATE_GET_SCHEMA       = "dc_dsgs";

  /**
   ** Resource key for driver state being unknown.
   */
  protected static final String STR_STATE_UNKNOWN          = "dc_dsuk";

  /**
   ** Resource key for driver Start option being disabled.
   */
  protected static final String STR_START_OPTION_DISABLED    = "dc_ssdis";

  /**
   ** Resource key for driver Start option being manual.
   */
  protected static final String STR_START_OPTION_MANUAL      = "dc_ssman";

  /**
   ** Resource key for driver Start option being auto.
   */
  protected static final String STR_START_OPTION_AUTO        = "dc_ssauto";

  /**
   ** Resource key for driver Start option being manual due to overflow.
   */
  protected static final String STR_START_OPTION_OVERFLOW_MANUAL = "dc_ssoman";

  /**
   ** Resource key for driver Start option being auto due to overflow.
   */
  protected static final String STR_START_OPTION_OVERFLOW_AUTO= "dc_ssoaut";

  /**
   ** Resource key for driver Start option being Unknown.
   */
  protected static final String STR_START_OPTION_UNKNOWN     = "dc_ssuk";
	
	/**
	 ** Deliver the localized value for the driver state.
	 */
	public static String getDriverStateString(int state) {
  	// State values are 0 to 3 and 11, not a contiguous run; anything else, including 4 to 10, maps
  	// to the unknown key. Start options reuse the numbers 0 to 4, so a start option passed here is
  	// described as a state.
  	String key;
  	
    switch (state) {
    	case VR_DRIVER_STOPPED:           key = STR_STATE_STOPPED                ; break;
    	case VR_DRIVER_STARTING:          key = STR_STATE_STARTING               ; break;
    	case VR_DRIVER_RUNNING:           key = STR_STATE_RUNNING                ; break;
    	case VR_DRIVER_SHUTDOWN_PENDING:  key = STR_STATE_SHUTDOWN_PENDING       ; break;
    	case VR_DRIVER_GET_SCHEMA:        key = STR_STATE_GET_SCHEMA             ; break;
    	default:                          key = STR_STATE_UNKNOWN                ; break;
    }
    
		// A key missing from the bundle, e.g. "dc_dsrun", is returned as the text itself.
		return messageSource.getMessageString(key);
	}

	/**
	 ** Deliver the localized value for the Driver Start Option.
	 */
	public static String getDriverStartOptionString(int startOption) {
  	String key;
  	
    // VR_DRIVER_DISABLED shares 0 with VR_DRIVER_STOPPED; callers must choose the method that
    // matches the value set they hold.
    switch (startOption) {
    	case VR_DRIVER_DISABLED:              key = STR_START_OPTION_DISABLED        ; break;
    	case VR_DRIVER_MANUAL_START:          key = STR_START_OPTION_MANUAL          ; break;
    	case VR_DRIVER_AUTO_START:            key = STR_START_OPTION_AUTO            ; break;
    	case VR_DRIVER_CACHE_OVERFLOW_MANUAL: key = STR_START_OPTION_OVERFLOW_MANUAL ; break;
    	case VR_DRIVER_CACHE_OVERFLOW_AUTO:   key = STR_START_OPTION_OVERFLOW_AUTO   ; break;
    	default:                              key = STR_START_OPTION_UNKNOWN         ; break;
    }
    
		return messageSource.getMessageString(key);
	}

  /**
   ** Gets the minimum valid log event number. Possible log events range from min
   ** to {@link #getMaxLogEventNumber}.
   ** <p>
   ** Note that the LOG_EV_XXX constants are not necessarily an enumeration, and
   ** so when mapping them to log event strings (via
   ** {@link #getLogEventNumberDescription(int eventNumber)})
   ** any adjustment must take this into account.
   **
   ** @return                  the minimum valid log event number
   **
   ** @see #getLogEventNumberDescription(int eventNumber)
   ** @see #getMaxLogEventNumber
   **
   */

  public static int getMinLogEventNumber () {
    // Event numbers start at 1; 0 is not an event.
    return LOG_EV_MIN_ID;
  }
	
  /**
   ** Gets the maximum valid log event number.
   **
   ** @return                  the maximum valid log event number
   **
   ** @see #getMinLogEventNumber
   */

  public static int getMaxLogEventNumber () {
    return LOG_EV_MAX_ID;
  }
	
  /**
   ** Gets the size needed for table that maps log event numbers to descriptions.
   ** The table may also be accessed through
   ** {@link #getLogEventNumberDescription}.
   **
   ** @return                  the size of the log event table
   **
   ** @see #getLogEventNumberDescription(int eventNumber)
   **
   */

  public static int getLogEventListSize () {
    // One more than the maximum, so a table indexed directly by event number fits with slot 0
    // unused: 0x32 + 1 = 51 entries.
    return (LOG_EV_MAX_ID + 1);
  }

  /**
   ** Returns the localized value for the given log event number, or the
   ** localized "unknown" description if there is none.
   **
   ** @param  eventNumber      the log event number to be described
   **
   ** @return                  the description of the log event number
   */

  public static String getLogEventNumberDescription (final int eventNumber) {
  	// The key uses the decimal number, so event 0x2a becomes "logev_42" and 2000 becomes
  	// "logev_2000"; any int, even a negative one, forms a key.
  	String text = new StringBuffer().append("logev_").append(eventNumber).toString();
		text = messageSource.getMessageString(text);
// getMessageString returns the key itself when lookup fails, so equality means no entry. A bundle
// entry whose text is exactly its own key is also treated as missing, and if "logev_unk" is
// missing too, that key is returned.
if (text.equals("logev_" + eventNumber))
	text = messageSource.getMessageString("logev_unk");

		return text;
  }

  /**
   ** Returns the fields of the specified 32-bit DirXML-2 version number.
   **
   ** @param  version          the 32-bit DirXML-2 version number
   ** @return                  the four version fields
   */
   
  public static int[] parseDirXMLVersion (final int version) {
    // Fields from high to low bits are 4, 4, 8 and 16 bits wide. E.g.
    // MIN_DIRXML_2_SPITFIRE_SP1_VERSION 0x300A0000 gives {3, 0, 10, 0}, and 0x20050000 gives {2,
    // 0, 5, 0}.
    final int[] versionFields = new int[4];

    // The mask drops the sign bits that >> copies in, so 0xF0000000 still gives 15 rather than -1.
    // Versions with a first field of 8 or more are negative ints, so comparing them with < against
    // the MIN_ constants does not follow field order.
    versionFields[0] = (version >> 28) & 0x0000000f;
    versionFields[1] = (version >> 24) & 0x0000000f;
    versionFields[2] = (version >> 16) & 0x000000ff;
    versionFields[3] = version & 0x0000ffff;
    
    return versionFields;
  }

  /**
   ** Returns the text form of an engine edition number (1 is the base edition).
   **
   ** @param  edition          the edition number
   */
  public static String getEditionValfromInt(final int edition) {
    return Integer.toString(edition);
  }

  /**
   ** Returns a string representation of the specified 32-bit DirXML-2 version
   ** number, in the fashion x.y.nn.nnnn.
   **
   ** @param  version          the 32-bit DirXML-2 version number
   */
   
  public static String getDirXMLVersionString(final int version) {
    int[] versionFields = parseDirXMLVersion(version);
		
		// The longest possible text, "15.15.255.65535", has 15 characters, well within this
		// capacity.
		StringBuffer buffer = new StringBuffer(32);
				
		buffer.append(versionFields[0]);
		buffer.append('.');
		buffer.append(versionFields[1]);
		buffer.append('.');
		buffer.append(versionFields[2]);
		buffer.append('.');
		buffer.append(versionFields[3]);
		
		return buffer.toString();
  }
}
