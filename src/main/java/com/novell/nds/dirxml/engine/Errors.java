/*
 * Defines the engine's numeric error codes, which run upward from 9000, marks a few of them as
 * driver-fatal or retry codes, and turns any code into a localized message. Every getMessage
 * overload ends in the array form. That form first replaces Throwable parameters with stack-trace
 * strings, working on a private copy of the array. It then maps the code to a four-digit resource
 * key through getMessageID, looks up and fills that message, and wraps the result with the code
 * using the shared format pattern. The message source and that pattern are static and loaded once,
 * when the class initializes.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.util.LocalizedMessageSource;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

public class Errors {

    /**
     * Base subtracted from a code in getMessageID to form its resource key, and the lower bound
     * below which a code counts as unknown.
     */
    public static final int ERROR_START = 9000;
    public static final int ERROR_END = 9499;
    /**
     * Codes are numbered consecutively from ERROR_START, and each one's resource key is its offset
     * padded to four digits; for example, E_UNKNOWN_SYNTAX 9002 gives offset 2 and key "0002".
     */
    public static final int E_UNEXPECTED_ATTR_VALUE = 9000;
    public static final int E_XDS_BAD_COMPONENT_COUNT = 9001;
    public static final int E_UNKNOWN_SYNTAX = 9002;
    public static final int E_DRIVER_SHIM_NOT_SPECIFIED = 9003;
    public static final int E_MISSING_REQUIRED_ATTR = 9004;
    /**
     * Listed in DRIVER_FATAL_ERRORS, so isDriverFatalCode returns true for it.
     */
    public static final int E_FATAL_DRIVER_ERROR = 9005;
    /**
     * Listed in RETRY_ERRORS, so isRetryCode returns true for it.
     */
    public static final int E_SHIM_RETRY_ERROR = 9006;
    public static final int E_MULTIPLE_SUBSCRIBERS = 9007;
    public static final int E_MULTIPLE_PUBLISHERS = 9008;
    public static final int E_NO_SUBSCRIBER_OR_PUBLISHER = 9009;
    public static final int E_EXCEPTION_OCCURRED = 9010;
    /**
     * One of the codes in RETRY_ERRORS.
     */
    public static final int E_EDIR_RETRY = 9011;
    public static final int E_DRIVER_DN_MISSING_TREE = 9012;
    public static final int E_PARSING_XML_ATTR = 9013;
    public static final int E_PARSING_STYLESHEET = 9014;
    public static final int E_BAD_QUERY_RESULT = 9015;
    public static final int E_READING_CONFIG_OBJECT = 9016;
    public static final int E_EVENT_OUTSIDE_TRANSACTION = 9017;
    public static final int E_PUBLISHER_WRITEBACK_NOT_COMPLETED = 9018;
    public static final int E_DUPLICATE_FILTER_ENTRY = 9019;
    public static final int E_UNABLE_TO_LOAD_NATIVE_DRIVER = 9020;
    /**
     * One of the codes in DRIVER_FATAL_ERRORS, so it is treated as fatal to the driver in the same
     * way as E_FATAL_DRIVER_ERROR.
     */
    public static final int E_PREMATURE_PUBLISHER_START_RET = 9021;
    /**
     * One of the codes in RETRY_ERRORS.
     */
    public static final int E_PUBLISHER_NOT_READY = 9022;
    public static final int E_RULE_CYCLE = 9023;
    public static final int E_UNABLE_TO_READ_CURRENT_STATE = 9024;
    public static final int E_MAPPING_RULE_MISSING_ELEMENT = 9025;
    public static final int E_DUPLICATE_FILTER_RESET = 9026;
    public static final int E_MAPPING_RULE_EMPTY_ELEMENT = 9027;
    public static final int E_READING_EVENT_FILTER = 9028;
    public static final int E_GCV_DRIVER_SET_DEF_INVALID = 9029;
    public static final int E_GCV_DRIVER_DEF_INVALID = 9030;
    public static final int E_GCV_REPLACEMENT_ERROR = 9031;
    public static final int E_GCV_ATTR_REPLACEMENT_ERROR = 9032;
    public static final int E_SUB_VERB_INITIALIZATION = 9033;
    public static final int E_INVALID_APP_DN_FORMAT = 9034;
    public static final int E_INVALID_APP_DN_DELIMS = 9035;
    public static final int E_INVALID_ENTRY_ID = 9036;
    public static final int E_PROCESSING_STYLESHEET = 9037;
    public static final int E_XDS_BAD_ELEMENT = 9038;
    public static final int E_XDS_NO_ASSOCIATION = 9039;
    public static final int E_XDS_ELEMENT_MISSING_ATTR = 9040;
    public static final int E_XDS_FIND_VOLUME = 9041;
    public static final int E_XDS_MISSING_CHILD = 9042;
    public static final int E_XDS_RESOLVE_TO_MULTIPLE = 9043;
    public static final int E_XDS_BAD_ELEMENT_CONTENT = 9044;
    public static final int E_XDS_NO_DRIVER = 9045;
    public static final int E_XDS_INVALID_PASSWORD = 9046;
    public static final int E_XDS_NO_OBJECT_SPECIFIED = 9047;
    public static final int E_XDS_ACCOUNT_DISABLED = 9048;
    public static final int E_XDS_BAD_ACTION = 9049;
    public static final int E_XDS_MISSING_ELEMENT_WITH_ATTR_VAL = 9050;
    public static final int E_XDS_MISMATCHED_COMPONENTS = 9051;
    public static final int E_PARSING_WRITEBACK_QUEUE = 9052;
    public static final int E_PROCESSING_QUERY = 9053;
    public static final int E_PARSING_CUSTOM_EVENT = 9054;
    public static final int E_TIMEOUT_INIT_SHUTDOWN_WAIT = 9055;
    public static final int E_OPEN_WRITEBACK_QUEUE = 9056;
    public static final int E_READ_WRITEBACK_QUEUE = 9057;
    public static final int E_WRITE_WRITEBACK_QUEUE = 9058;
    public static final int E_RESET_WRITEBACK_QUEUE = 9059;
    public static final int E_CLOSE_WRITEBACK_QUEUE = 9060;
    public static final int E_STYLESHEET_ERROR = 9061;
    public static final int E_MULTIPLE_MATCHES_FOUND = 9062;
    public static final int E_FOUND_ALREADY_ASSOCIATED_OBJECT = 9063;
    public static final int E_NO_DN_GENERATED_BY_PLACEMENT = 9064;
    public static final int E_UNABLE_TO_DETERMINE_VALUE = 9065;
    public static final int E_UNABLE_TO_OPEN_TRACE_FILE = 9066;
    public static final int E_STARTUP_DRIVER_INIT_ERROR = 9067;
    public static final int E_WAIT_FOR_DRIVERS_TIMEOUT = 9068;
    public static final int E_WHILE_SHUTTING_DRIVERS_DOWN = 9069;
    public static final int E_UNABLE_TO_START_DRIVER = 9070;
    // A driver is instructed to stop because it has been misconfigured
    public static final int E_DRIVER_MISCONFIGURED = 9071;
    // A driver is instructed to stop because its license has expired
    public static final int E_DRIVER_EXPIRED = 9072;
    public static final int E_DRIVER_ERROR_WHILE_TERMINATING = 9073;
    public static final int E_DRIVER_UNHANDLED_ERROR = 9074;
    // A driver is instructed to stop because the Engine license has expired
    public static final int E_ENGINE_EXPIRED = 9075;
    public static final int E_DRIVER_EVENT_LOOP_ERROR = 9076;
    public static final int E_DRIVER_PROCESSING_STATE_CHANGE = 9077;
    public static final int E_DRIVER_NON_CACHED_EVENT_SUBMIT = 9078;
    public static final int E_DRIVER_UPDATING_TIMESTAMP = 9079;
    public static final int E_DRIVER_PROCESSING_CACHED_XACTION = 9080;
    public static final int E_DRIVER_ABORTING_XACTION = 9081;
    public static final int E_DRIVER_RESYNC = 9082;
    public static final int E_DRIVER_EVENT_SUBMIT = 9083;
    public static final int E_DRIVER_STATE_CHANGE_HANDLER = 9084;
    public static final int E_DRIVER_FILTER_CHANGE_HANDLER = 9085;
    public static final int E_REGISTER_STATE_CHANGE_HANDLER = 9086;
    public static final int E_SHUTTING_DOWN_DRIVER = 9087;

    public static final int E_ERROR_LOG_INIT = 9088;
    public static final int E_ERROR_LOG_CLEANUP = 9089;
    public static final int E_ERROR_LOG_RESOLVE_OBJECT = 9090;
    public static final int E_ERROR_LOG_READ_ATTR = 9091;
    public static final int E_ERROR_LOG_FAILED_TO_LOG = 9092;
    public static final int E_ERROR_LOG_HOST_SERVER_NAME = 9093;
    public static final int E_ERROR_LOG_CONFIG_CHANGE = 9094;

    public static final int E_GET_DRIVER_STATE = 9095;
    public static final int E_SET_DRIVER_STATE = 9096;
    public static final int E_GET_DRIVER_START_OPTION = 9097;
    public static final int E_REQUEST_DRIVER_RESYNC = 9098;
    public static final int E_SET_DRIVER_TIMESTAMP = 9099;
    public static final int E_GET_DRIVER_SET_ID = 9100;
    public static final int E_ACT_INIT = 9101;
    public static final int E_ACT_CLEANUP = 9102;
    public static final int E_ACT_INIT_CREDENTIALS = 9103;
    public static final int E_ACT_UPDATE_INFO = 9104;
    public static final int E_ACT_CLEAR_CREDENTIALS = 9105;
    public static final int E_ACT_INVALID_CREDENTIAL = 9106;
    public static final int E_ACT_CREDENTIAL_TREE_MISMATCH = 9107;
    public static final int E_ACT_CREDENTIAL_INVALID_COUNT = 9108;
    public static final int E_ENUMERATING_DRIVERS = 9109;
    public static final int E_ACT_CLEARING_TIMESTAMP = 9110;
    public static final int E_ACT_CHECK_EXPIRATION = 9111;
    public static final int E_ACT_GENERATE_REQUEST = 9112;
    public static final int E_CACHE_INVALID_DATA = 9113;
    public static final int E_COMMAND_PROC_INTERNAL = 9114;
    public static final int E_COMMAND_INIT = 9115;
    public static final int E_COMMAND_PROCESSING_COMMANDS = 9116;
    public static final int E_COMMAND_REMOVE_RESPONSES = 9117;
    public static final int E_COMMAND_ADD_RESPONSE = 9118;
    public static final int E_COMMAND_REMOVE_COMMAND = 9119;
    public static final int E_COMMAND_PROCESSING_DOC = 9120;

    public static final int E_STATUS_LOG_TRACE = 9121;

    // XDS verification errors
    public static final int E_MISSING_ATTR_VALUE = 9122;
    public static final int E_MISSING_ELEMENT_VALUE = 9123;
    public static final int E_ELEMENT_NOT_ALLOWED = 9124;
    public static final int E_CONFLICTING_ELEMENTS = 9125;
    public static final int E_TOO_MANY_ELEMENTS = 9126;
    public static final int E_MISSING_ELEMENT = 9127;
    public static final int E_INVALID_ATTR_VALUE = 9128;
    public static final int E_INVALID_REGEX = 9129;
    public static final int E_INVALID_XPATH = 9130;
    public static final int E_XPATH_EVALUATION = 9131;
    public static final int E_RULE_CONVERSION = 9132;
    public static final int E_DRIVER_CONFIG_CHANGE_ERROR = 9133;
    public static final int E_UPDATING_DRIVER_TRACE = 9134;
    public static final int E_INIT_DRIVER_TRACE = 9135;
    public static final int E_CLEANUP_DRIVER_TRACE = 9136;

    // Native subverb side errors
    public static final int E_SUBVERB_TIMEOUT_PERIOD = 9137;
    public static final int E_SUBVERB_XML_PARSE = 9138;
    public static final int E_SUBVERB_DRIVER_STOPPED = 9139;
    public static final int E_SUBVERB_EXCEPTION = 9140;

    // More XDS verification errors
    public static final int E_TEXT_NOT_ALLOWED = 9141;
    public static final int E_INVALID_NUMBER = 9142;
    public static final int E_INVALID_BINARY = 9143;
    public static final int E_CANT_GENERATE_UNIQUE_ID = 9144;
    public static final int E_NO_TARGET_FOR_ACTION = 9145;
    public static final int E_ACTION_NOT_VALID = 9146;
    public static final int E_XPATH_NOT_ELEMENT = 9147;

    public static final int E_FETCHING_NAMED_PASSWORDS = 9148;
    public static final int E_NULL_KEY_FOR_PASSWORD = 9149;
    public static final int E_INVALID_KEY_FOR_PASSWORD = 9150;
    public static final int E_DECRYPTING_NAMED_PASSWORD = 9151;
    public static final int E_COMMAND_MISSING_PASSWORD_KEY = 9152;
    public static final int E_PASSWORD_KEY_NOT_FOUND = 9153;

    // Transaction errors
    public static final int E_ENTRY_WAS_DELETED = 9154;

    // Java to native errors
    public static final int E_EXCEPTION_IN_NATIVE_CODE = 9155;
    public static final int E_JAVA_EXECUTE_CTOR = 9156;
    public static final int E_JAVA_QUERY_CTOR = 9157;
    public static final int E_JAVA_TO_XML_DOCUMENT = 9158;
    public static final int E_BAD_NATIVE_DOCUMENT = 9159;
    public static final int E_UNABLE_TO_LOAD_NATIVE_SHIM = 9160;
    public static final int E_UNABLE_PACKAGE_NATIVE_DOCUMENT = 9161;

    // Sensitive data encryption specific errors
    public static final int E_MISSING_ENCRYPTION_KEY = 9162;
    public static final int E_MISSING_DECRYPTION_KEY = 9163;
    public static final int E_SENSITIVE_DATA_ENCRYPTION = 9164;
    public static final int E_SENSITIVE_DATA_MISSING = 9165;
    public static final int E_SENSITIVE_DATA_DECRYPTION = 9166;
    public static final int E_SENSITIVE_DATA_DECRYPTION_SIZE = 9167;

    // Sub verb transaction mismatch
    public static final int E_SUBVERB_TRANSACTION_COUNT = 9168;
    public static final int E_SUBVERB_DRIVER_DISABLED = 9169;
    public static final int E_SUBVERB_DRIVER_RUNNING = 9170;
    public static final int E_DRIVER_CACHE_LOCKED = 9171;
    public static final int E_INVALID_DN = 9172;

    /**
     * One of the codes in DRIVER_FATAL_ERRORS.
     */
    public static final int E_POLICY_FATAL_ERROR = 9173;
    /**
     * One of the codes in RETRY_ERRORS.
     */
    public static final int E_POLICY_RETRY_ERROR = 9174;
    public static final int E_GCV_TO_SHIM_PARAM = 9175;
    public static final int E_POLICY_INCLUDE_CYCLE = 9176;
    public static final int E_POLICY_INCLUDE_IO_ERROR = 9177;
    public static final int E_POLICY_INCLUDE_TOO_DEEP = 9178;
    public static final int E_OLD_ENTITLEMENTS = 9179;
    public static final int E_NATIVE_TRACE_SUPPRESSION = 9180;
    public static final int E_NOT_ALLOWED_DURING_DRIVER_STARTUP = 9181;
    public static final int E_UNSUPPORTED_OP = 9182;
    public static final int E_INVALID_QUERY_TOKEN = 9183;
    public static final int E_READING_APP_PASSWORD = 9184;
    public static final int E_ERROR_SSO_STORE_DEFINITION = 9185;
    public static final int E_SSO_ERROR = 9186;
    public static final int E_DUPLICATE_SEQ = 9187;
    public static final int E_INVALID_VAR_NAME = 9188;
    public static final int E_INVALID_XML_NAME = 9189;
    public static final int E_READ_ONLY_VAR = 9190;
    public static final int E_INVALID_VAR_VALUE = 9191;
    public static final int E_ERROR_MAP_DEFINITION = 9192;
    public static final int E_ERROR_MAP_COLS_UNDEFINED = 9193;
    public static final int E_ERROR_START_WORKFLOW = 9194;
    public static final int E_NO_EMAIL = 9195;
    public static final int E_JOB_CONFIGURATION = 9196;
    public static final int E_JOB_SCHEDULER_INITIALIZATION = 9197;
    public static final int E_WHILE_RUNNING_JOB = 9198;
    public static final int E_JOB_SCHEDULER_THREAD = 9199;
    public static final int E_SCOPE_NEXT_ERROR = 9200;
    public static final int E_JOB_RESULT_PROCESS_ERROR = 9201;
    public static final int E_CANT_GENERATE_PASSWORD = 9202;

    /**
     * getMessageID compares against this bound. It has to match the highest code in use, or the
     * newest codes lose their text.
     */
    protected static final int ERROR_MAX = 9246;  // if new errors are added, update this

    /**
     * Resource key of the formatting string for the final error message.
     * In that format, 0 is the error code and 1 is the text of the error
     * message itself.
     */
    protected static final String MSG_FORMAT = "FMT";

    /**
     * Resource key used in place of the four-digit ID when a code falls outside ERROR_START
     * through ERROR_MAX, so an out-of-range code such as 8999 still resolves to a message entry.
     */
    protected static final String UNKNOWN_CODE = "UNKWN";

    /**
     * Shared by every message lookup in this class; the bundle name it is built with matches this
     * class's fully qualified name.
     */
    protected static LocalizedMessageSource messageSource =
        new LocalizedMessageSource("com.novell.nds.dirxml.engine.Errors");

    /**
     * Fetched once when the class initializes and reused by every getMessage call, instead of
     * being looked up again on each call.
     */
    protected static String messageFormat = messageSource.getMessageString(MSG_FORMAT);

    /**
     * Codes for which isDriverFatalCode returns true; adding a code here makes callers that check
     * it treat that error as fatal to the driver.
     */
    protected static final int[] DRIVER_FATAL_ERRORS =
        { E_FATAL_DRIVER_ERROR,
          E_PREMATURE_PUBLISHER_START_RET,
          E_POLICY_FATAL_ERROR
        };

    /**
     * Codes for which isRetryCode returns true; no code appears in both this array and
     * DRIVER_FATAL_ERRORS, so the two checks never both return true.
     */
    protected static final int[] RETRY_ERRORS =
        { E_SHIM_RETRY_ERROR,
          E_EDIR_RETRY,
          E_PUBLISHER_NOT_READY,
          E_POLICY_RETRY_ERROR
        };


    // Static Methods

    /**
     *  Returns true if the input error code indicates that the driver should
     *  be shut down (i.e. if the error code indicates a fatal error).
     *  
     *  @param code an error code
     */
    public static boolean isDriverFatalCode(int code) {
        // Linear scan over the three fatal codes; for example, 9005 returns true, while 9006
        // returns false because it is only a retry code.
        for (int i = 0; i < DRIVER_FATAL_ERRORS.length; i++) {
            if (DRIVER_FATAL_ERRORS[i] == code) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Returns true if the input error code indicates that a retry should 
     *  occur (i.e. if the error code indicates a retry error).
     *  
     *  @param code an error code
     */
    public static boolean isRetryCode(int code) {
        // Linear scan over the four retry codes; for example, 9022 returns true, while 9021
        // returns false because it is a fatal code.
        for (int i = 0; i < RETRY_ERRORS.length; i++) {
            if (RETRY_ERRORS[i] == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cast makes the call resolve to the array overload with a null array, so parms is null,
     * not a one-element array holding null as getMessage(code, (Object)null) would produce.
     */
    public static String getMessage(int code) {
        return getMessage(code, (Object[])null);
    }

    /**
     * Wraps one parameter in an array; if that parameter is a Throwable, it is still expanded into
     * its stack trace by the array overload.
     */
    public static String getMessage(int code, Object parm1) {
        return getMessage(code, new Object[] {parm1});
    }

    /**
     * Two-parameter form, packed into an array in the order given, so parm1 fills the message's
     * first placeholder and parm2 its second.
     */
    public static String getMessage(int code, Object parm1, Object parm2) {
        return getMessage(code, new Object[] {parm1, parm2});
    }

    /**
     * Three-parameter form, packed into an array in order for the array overload.
     */
    public static String
        getMessage(int code, Object parm1, Object parm2, Object parm3) {
        return getMessage(code, new Object[] {parm1, parm2, parm3});
    }

    /**
     * Builds the final text in two passes. messageSource fills the code's own message with parms,
     * then messageFormat places the code string and that filled text into the outer pattern; any
     * Throwable along the way gives a fixed fallback string instead.
     */
    public static String getMessage(int code, Object[] parms) {
        try {
            // Additional processing is required if any parameters turned out to be
            // exceptions - these exceptions need to have their stack traces output
            // to strings.  We can't modify the original array, since that would lead
            // to the need for an arraycopy if there's another layer of wrapping -
            // e.g. if this getMessage is being called by another getMessage.
            Object[] parmsCopy = null;
            // parms is null when the no-parameter overload is used, so the Throwable scan is
            // skipped and null is passed on to the lookup.
            if (parms != null) {
                for (int i = 0; i < parms.length; i++) {
                    if (parms[i] instanceof Throwable) {
                        // The copy is made only at the first Throwable found, and later Throwables
                        // are written into that same copy. If no parameter is a Throwable, the
                        // caller's array is passed on unchanged. For example, {"x", ex} becomes a
                        // new {"x", trace} while the caller's array still holds ex.
                        if (parmsCopy == null) {
                            parmsCopy = new Object[parms.length];
                            System.arraycopy(parms, 0, parmsCopy, 0, parms.length);
                            parms = parmsCopy;
                        }
                        parms[i] = getThrowableString((Throwable)parms[i]);
                    }
                }
            }
            // The message text is looked up by the padded ID from getMessageID, so a code above
            // ERROR_MAX gets the UNKWN text even if it is a declared constant.
            return MessageFormat.format(messageFormat, new Object[] {getCodeString(code),
                messageSource.getMessage(getMessageID(code), parms)});
        } catch (Throwable t) {
            // Don't let an exception from getMessage cause a serious problem,
            // since this method may be called by the exception handling
            // mechanism.
            return new StringBuffer() // avoid localizing
                .append("Code(-")
                .append(getCodeString(code))
                .append(") Unable to supply description of error.")
                .toString();
        }
    }

    /**
     * Returns the full printed stack trace of t, not just its message, so a Throwable parameter
     * inserts many lines into the message. The PrintWriter is created with autoflush on, and its
     * output collects in the StringWriter.
     */
    public static String getThrowableString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw, true));
        sw.flush();
        return sw.toString();
    }

    /**
     * Returns the raw resource text for a code without filling in parameters and without the code
     * prefix that getMessage adds.
     */
    protected static String getMessageString(int code) {
        return messageSource.getMessageString(getMessageID(code));
    }

    /**
     * Turns a code into its resource key. Codes outside ERROR_START through ERROR_MAX get
     * UNKNOWN_CODE, and codes inside get their offset from ERROR_START left-padded with zeros to
     * four digits.
     */
    protected static String getMessageID(int code) {
        if (code < ERROR_START || code > ERROR_MAX) {
            return UNKNOWN_CODE;
        } else {
            // Error messages have 4-digit IDs with leading zeros - this allows
            // them to be sorted in a logical order in the resource file.
            StringBuffer sb = new StringBuffer(4);
            // The offset is between 0 and 246 here, because of the range check above, so it has at
            // most three digits before padding.
            sb.append(Integer.toString(code - ERROR_START));
            // Pads by inserting zeros at the front until the ID has four characters; for example,
            // 9071 gives "71" and then "0071", 9000 gives "0000", and 9246 gives "0246".
            for (int i = sb.length(); i < 4; i++) {
                sb.insert(0, '0');
            }
            return sb.toString();
        }
    }

    /**
     * Plain decimal form of the code, used both in the localized message and in the fallback
     * string, so both show the code in the same form.
     */
    protected static String getCodeString(int code) {
        return Integer.toString(code);
    }

}
