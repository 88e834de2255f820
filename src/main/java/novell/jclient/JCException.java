/*
 * Carries a directory error code and an optional call name, and builds the exception message from
 * them plus a symbolic name looked up in a fixed table of known codes.
 */
package novell.jclient;

/**
 * A directory error: the negative error code and, where known, the call that failed.
 */
public class JCException extends Exception
{
  private final int    errorCode;
  private final String where;

  public JCException(int errorCode)
  {
    this(null, errorCode);
  }

  /**
   * The message goes to super before the fields are set, so textOf runs here and again on each
   * getErrorText; where "duplicate" and code -676 give "duplicate: -676 ERR_INVALID_CONN_HANDLE",
   * and a null where drops the prefix and colon.
   */
  public JCException(String where, int errorCode)
  {
    super((where != null ? where + ": " : "") + errorCode + " " + textOf(errorCode));
    this.where = where;
    this.errorCode = errorCode;
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  /**
   * @return the name of the error code, for example ERR_NO_SUCH_ENTRY for -601
   */
  public String getErrorText()
  {
    return textOf(errorCode);
  }

  /**
   * Any code not in the table, positive ones included, yields "UNKNOWN ERROR" rather than null, so
   * the message never ends in "null".
   */
  static String textOf(int code)
  {
    switch (code)
    {
      case -144: return "ERR_ALL_READ_ONLY";
      case -255: return "ERR_OF_SOME_SORT";
      case -319: return "ERR_SYSTEM_ERROR";
      case -334: return "ERR_RDN_TOO_LONG";
      case -601: return "ERR_NO_SUCH_ENTRY";
      case -602: return "ERR_NO_SUCH_VALUE";
      case -603: return "ERR_NO_SUCH_ATTRIBUTE";
      case -604: return "ERR_NO_SUCH_CLASS";
      case -606: return "ERR_ENTRY_ALREADY_EXISTS";
      case -608: return "ERR_ILLEGAL_ATTRIBUTE";
      case -611: return "ERR_ILLEGAL_CONTAINMENT";
      case -614: return "ERR_DUPLICATE_VALUE";
      case -625: return "ERR_TRANSPORT_FAILURE";
      case -632: return "ERR_SYSTEM_FAILURE";
      case -640: return "ERR_INVALID_CERTIFICATE";
      case -641: return "ERR_INVALID_REQUEST";
      case -669: return "ERR_FAILED_AUTHENTICATION";
      case -672: return "ERR_NO_ACCESS";
      case -676: return "ERR_INVALID_CONN_HANDLE";
      case -683: return "ERR_INVALID_API_VERSION";
      case -684: return "ERR_SECURE_NCP_VIOLATION";
      default:   return "UNKNOWN ERROR";
    }
  }
}
