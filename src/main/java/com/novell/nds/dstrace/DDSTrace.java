package com.novell.nds.dstrace;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static methods and constants for sending data to the
 * directory services trace screens.
 */
public class DDSTrace {

  /*
   * DO NOT CHANGE THE COLOR CONSTANTS WITHOUT CHANGING THE
   * COLOR_STRINGS ARRAY AND THE COLOR STRING CONSTANTS BELOW
   */
  public static final int BLACK = 0;
  public static final int BLUE = 1;
  public static final int GREEN = 2;
  public static final int CYAN = 3;
  public static final int RED = 4;
  public static final int PURPLE = 5;
  public static final int BROWN = 6;
  public static final int GREY = 7;
  public static final int DRGREY = 8;
  public static final int BRBLUE = 9;
  public static final int BRGREEN = 10;
  public static final int BRCYAN = 11;
  public static final int BRRED = 12;
  public static final int BRPURPLE = 13;
  public static final int YELLOW = 14;
  public static final int WHITE = 15;

  /*
   * DO NOT CHANGE THE STRING_COLOR CONSTANTS WITHOUT CHANGING THE
   * COLOR_STRINGS ARRAY
   */
  public static final String STRING_BLACK = "%0C";
  public static final String STRING_BLUE = "%1C";
  public static final String STRING_GREEN = "%2C";
  public static final String STRING_CYAN = "%3C";
  public static final String STRING_RED = "%4C";
  public static final String STRING_PURPLE = "%5C";
  public static final String STRING_BROWN = "%6C";
  public static final String STRING_GREY = "%7C";
  public static final String STRING_DRGREY = "%8C";
  public static final String STRING_BRBLUE = "%9C";
  public static final String STRING_BRGREEN = "%10C";
  public static final String STRING_BRCYAN = "%11C";
  public static final String STRING_BRRED = "%12C";
  public static final String STRING_BRPURPLE = "%13C";
  public static final String STRING_YELLOW = "%14C";
  public static final String STRING_WHITE = "%15C";

  public static final String STRING_PUSHCOLOR = "%+C";
  public static final String STRING_POPCOLOR = "%-C";

  /*
   * Trace flags that select the directory services trace screen.
   */

  public static final int DSE_DB_AUTHEN           = 0x1A;
  public static final int DSE_DB_BACKLINK         = 0x1B;
  public static final int DSE_DB_BUFFERS          = 0x1C;
  public static final int DSE_DB_COLL             = 0x1D;
  public static final int DSE_DB_DSAGENT          = 0x1E;
  public static final int DSE_DB_EMU              = 0x1F;
  public static final int DSE_DB_FRAGGER          = 0x20;
  public static final int DSE_DB_INIT             = 0x21;
  public static final int DSE_DB_INSPECTOR        = 0x22;
  public static final int DSE_DB_JANITOR          = 0x23;
  public static final int DSE_DB_LIMBER           = 0x24;
  public static final int DSE_DB_LOCKING          = 0x25;
  public static final int DSE_DB_MOVE             = 0x26;
  public static final int DSE_DB_MIN              = 0x27;
  public static final int DSE_DB_MISC             = 0x28;
  public static final int DSE_DB_PART             = 0x29;
  public static final int DSE_DB_RECMAN           = 0x2A;
  public static final int DSE_DB_OBSOLETEREPAIR   = 0x2B;
  public static final int DSE_DB_RESNAME          = 0x2C;
  public static final int DSE_DB_SAP              = 0x2D;
  public static final int DSE_DB_SCHEMA           = 0x2E;
  public static final int DSE_DB_SKULKER          = 0x2F;
  public static final int DSE_DB_STREAMS          = 0x30;
  public static final int DSE_DB_SYNC_IN          = 0x31;
  public static final int DSE_DB_THREADS          = 0x32;
  public static final int DSE_DB_TIMEVECTOR       = 0x33;
  public static final int DSE_DB_VCLIENT          = 0x34;

  public static final int DSE_DB_OBSOLETEGUID        = 0xa5;
  public static final int DSE_DB_NCPENG              = 0xa6;
  public static final int DSE_DB_OBSOLETEFORWARDLINK = 0xaa;
  public static final int DSE_DB_AUDIT               = 0xaf;
  public static final int DSE_DB_AUDIT_NCP           = 0xb0;
  public static final int DSE_DB_AUDIT_SKULK         = 0xb1;
  public static final int DSE_DB_LDAP                = 0xb3;
  public static final int DSE_DB_LOST_ENTRY          = 0xb7;
  public static final int DSE_DB_CHANGE_CACHE        = 0xb8;
  public static final int DSE_DB_PURGE               = 0xba;
  public static final int DSE_DB_CLIENT_BUFFERS      = 0xbd;
  public static final int DSE_DB_WANMAN              = 0xbe;
  public static final int DSE_DB_DRL                 = 0xc6;
  public static final int DSE_DB_ALLOC               = 0xca;
  public static final int DSE_DB_SERVER_PACKET       = 0xcc;
  public static final int DSE_DB_OBIT                = 0xcf;
  public static final int DSE_DB_SYNC_DETAIL         = 0xd1;
  public static final int DSE_DB_CONN_TRACE          = 0xd2;
  public static final int DSE_DB_DIRXML              = 0xd6;
  public static final int DSE_DB_DIRXML_DRIVERS      = 0xd9;
  public static final int DSE_DB_NDSMON              = 0xda;
  public static final int DSE_DB_DNS                 = 0xdc;
  public static final int DSE_DB_REPAIR              = 0xdd;
  public static final int DSE_DB_REPAIR_DEBUG        = 0xde;
  public static final int DSE_DB_SCHEMA_DETAIL       = 0xe1;
  public static final int DSE_DB_IN_SYNC_DETAIL      = 0xe3;
  public static final int DSE_DB_SSL                 = 0xe5;
  public static final int DSE_DB_PKI                 = 0xe6;
  public static final int DSE_DB_HTTPSTK             = 0xe7;
  public static final int DSE_DB_LDAPSTK             = 0xe8;
  public static final int DSE_DB_NICIEXT             = 0xe9;
  public static final int DSE_DB_SECRET_STORE        = 0xea;
  public static final int DSE_DB_NMAS                = 0xeb;
  public static final int DSE_DB_BACKLINK_DETAIL     = 0xec;
  public static final int DSE_DB_DRL_DETAIL          = 0xed;

  /**
   * Traces bytes start through start+len-1 of s.
   */
  private static native void trace(int flag, int level, byte[] s,
    int start, int len);

  /**
   * Sends a trace string to the directory services trace screen
   * for the specified flag at the specified level.
   * @param flag a flag that determines which ds trace
   *        screen data will be sent to
   * @param level a value that determines how trace messages are colored
   * @param msg the string to trace
   */
  public static void trace(int flag, int level, String msg) {
    // Encoded with the platform default charset. The native side gets the bytes with an explicit
    // start and length and no terminator. A null msg throws NullPointerException.
    byte[] buf = msg.getBytes();
    trace(flag, level, buf, 0, buf.length);
  }

  /**
   * Gets a stack trace for the specified throwable.
   * @param t the throwable to trace
   */
  public static String getStackTrace(Throwable t) {
    StringWriter sw = new StringWriter();
    // Captures the same text printStackTrace would print, causes included, as a String.
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /**
   * Entry i must be the STRING_ constant for color value i, because getColorString indexes the
   * array directly. For example, getColorString(BRRED) returns COLOR_STRINGS[12], which is "%12C".
   */
  private static final String[] COLOR_STRINGS = {
    STRING_BLACK, STRING_BLUE, STRING_GREEN, STRING_CYAN, STRING_RED,
    STRING_PURPLE, STRING_BROWN, STRING_GREY, STRING_DRGREY, STRING_BRBLUE,
    STRING_BRGREEN, STRING_BRCYAN, STRING_BRRED, STRING_BRPURPLE,
    STRING_YELLOW, STRING_WHITE
  };

  /**
   * Get a string corresponding to the specified int color value.
   * @param value a color identifier that determines the trace message color
   */
  public static String getColorString(int value) {
    try {
      // Any value outside 0..15, negative included, falls back to STRING_WHITE through the caught
      // exception.
      return COLOR_STRINGS[value];
    } catch (ArrayIndexOutOfBoundsException e) {
      return STRING_WHITE;
    }
  }

  public DDSTrace() {
  }

  static {
    try {
      // A load failure is swallowed so the class still loads. The first call to the native trace
      // then throws UnsatisfiedLinkError instead.
      System.loadLibrary("dhutilj");
    } catch(UnsatisfiedLinkError e) {
    }
  }
}
