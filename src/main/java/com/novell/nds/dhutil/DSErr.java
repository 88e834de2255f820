/*
 * Carries one int status code as a checked exception and turns it into message text. A caller
 * creates a DSErr with the code, and optionally a cause, then throws it; whoever catches it reads
 * getCode and compares the value with the public int constants. When the class is initialized, a
 * static block tries to load a native library and records whether that worked in a static flag
 * that every instance shares. On each call, getMessage reads that flag. If the flag is set, it
 * passes the code to the native getErrorText; if not, it returns the code in decimal. No other
 * code writes the flag, so every instance of one loaded class takes the same path.
 */
package com.novell.nds.dhutil;

/**
This holds an error code that can be thrown as an exception.
*/
public class DSErr extends Exception
{
  /**
   * Written only by the static initializer. While false, getMessage falls back to the decimal
   * code.
   */
  private static boolean libInit = false;
  /**
   * Set once in the constructor and never changed afterwards.
   */
  private int code;

  /**
   * Codes are negative ints in the bands -1, -119 to -255, -301 to -362, -601 to -799 and -6001 to
   * -6037, with gaps inside them. Several names share one value (for example -150, -251, -252,
   * -254 and -255). So a switch over these constants cannot list two names with the same value as
   * separate case labels, and getCode cannot tell which of them was meant.
   */
  public static final int DSERR_INSUFFICIENT_SPACE  =  -1;
  /**
   * No name here holds a code from -2 to -118. The constructor still stores such a code, and
   * getCode returns it unchanged. Callers compile these values into their own code, so changing
   * any number in this list leaves callers that are already compiled comparing against the old
   * number until they are rebuilt. Two constants that once differed could then match different
   * codes in different callers.
   */
  public static final int DSERR_BUFFER_TOO_SMALL  =  -119;
  public static final int DSERR_VOLUME_FLAG_NOT_SET  =  -120;
  public static final int DSERR_NO_ITEMS_FOUND  =  -121;
  public static final int DSERR_CONN_ALREADY_TEMPORARY  =  -122;
  public static final int DSERR_CONN_ALREADY_LOGGED_IN  =  -123;
  public static final int DSERR_CONN_NOT_AUTHENTICATED  =  -124;
  public static final int DSERR_CONN_NOT_LOGGED_IN  =  -125;
  public static final int DSERR_NCP_BOUNDARY_CHECK_FAILED  =  -126;
  public static final int DSERR_LOCK_WAITING  =  -127;
  public static final int DSERR_LOCK_FAIL  =  -128;
  public static final int DSERR_OUT_OF_HANDLES  =  -129;
  public static final int DSERR_NO_OPEN_PRIVILEGE  =  -130;
  public static final int DSERR_HARD_IO_ERROR  =  -131;
  public static final int DSERR_NO_CREATE_PRIVILEGE  =  -132;
  public static final int DSERR_NO_CREATE_DELETE_PRIV  =  -133;
  public static final int DSERR_R_O_CREATE_FILE  =  -134;
  public static final int DSERR_CREATE_FILE_INVALID_NAME  =  -135;
  public static final int DSERR_INVALID_FILE_HANDLE  =  -136;
  public static final int DSERR_NO_SEARCH_PRIVILEGE  =  -137;
  public static final int DSERR_NO_DELETE_PRIVILEGE  =  -138;
  public static final int DSERR_NO_RENAME_PRIVILEGE  =  -139;
  public static final int DSERR_NO_SET_PRIVILEGE  =  -140;
  public static final int DSERR_SOME_FILES_IN_USE  =  -141;
  public static final int DSERR_ALL_FILES_IN_USE  =  -142;
  public static final int DSERR_SOME_READ_ONLY  =  -143;
  public static final int DSERR_ALL_READ_ONLY  =  -144;
  public static final int DSERR_SOME_NAMES_EXIST  =  -145;
  public static final int DSERR_ALL_NAMES_EXIST  =  -146;
  public static final int DSERR_NO_READ_PRIVILEGE  =  -147;
  public static final int DSERR_NO_WRITE_PRIVILEGE  =  -148;
  /**
   * Every value from -119 down to this one has exactly one name. So a match against getCode in
   * this run picks out a single constant.
   */
  public static final int DSERR_FILE_DETACHED  =  -149;
  /**
   * These three names share -150, so code -150 matches each of them.
   */
  public static final int ERR_INSUFFICIENT_MEMORY  =  -150;
  /**
   * The two prefixes do not mark separate bands. An ERR_ name and DSERR_ names share this value,
   * and they share -251 and -255 as well. So the prefix of a constant does not show which band its
   * code belongs to.
   */
  public static final int DSERR_NO_ALLOC_SPACE  =  -150;
  public static final int DSERR_TARGET_NOT_A_SUBDIR  =  -150;
  /**
   * Values -151 through -155 go back to one name each.
   */
  public static final int DSERR_NO_SPOOL_SPACE  =  -151;
  public static final int DSERR_INVALID_VOLUME  =  -152;
  public static final int DSERR_DIRECTORY_FULL  =  -153;
  public static final int DSERR_RENAME_ACROSS_VOLUME  =  -154;
  public static final int DSERR_BAD_DIR_HANDLE  =  -155;
  public static final int DSERR_INVALID_PATH  =  -156;
  /**
   * Shares -156 with DSERR_INVALID_PATH.
   */
  public static final int DSERR_NO_SUCH_EXTENSION  =  -156;
  /**
   * From -157 to -168, each value again has a single name, with no gaps.
   */
  public static final int DSERR_NO_DIR_HANDLES  =  -157;
  public static final int DSERR_BAD_FILE_NAME  =  -158;
  public static final int DSERR_DIRECTORY_ACTIVE  =  -159;
  public static final int DSERR_DIRECTORY_NOT_EMPTY  =  -160;
  public static final int DSERR_DIRECTORY_IO_ERROR  =  -161;
  public static final int DSERR_IO_LOCKED  =  -162;
  public static final int DSERR_TRANSACTION_RESTARTED  =  -163;
  public static final int DSERR_RENAME_DIR_INVALID  =  -164;
  public static final int DSERR_INVALID_OPENCREATE_MODE  =  -165;
  public static final int DSERR_ALREADY_IN_USE  =  -166;
  public static final int DSERR_INVALID_RESOURCE_TAG  =  -167;
  public static final int DSERR_ACCESS_DENIED  =  -168;
  /**
   * Values -169 through -187 are skipped. This run starts at -188 and continues without gaps to
   * -198.
   */
  public static final int DSERR_LOGIN_SIGNING_REQUIRED  =  -188;
  public static final int DSERR_LOGIN_ENCRYPT_REQUIRED  =  -189;
  public static final int DSERR_INVALID_DATA_STREAM  =  -190;
  public static final int DSERR_INVALID_NAME_SPACE  =  -191;
  public static final int DSERR_NO_ACCOUNTING_PRIVILEGES  =  -192;
  public static final int DSERR_NO_ACCOUNT_BALANCE  =  -193;
  public static final int DSERR_CREDIT_LIMIT_EXCEEDED  =  -194;
  public static final int DSERR_TOO_MANY_HOLDS  =  -195;
  public static final int DSERR_ACCOUNTING_DISABLED  =  -196;
  public static final int DSERR_LOGIN_LOCKOUT  =  -197;
  public static final int DSERR_NO_CONSOLE_RIGHTS  =  -198;
  /**
   * No name is defined from -199 to -207. The next run begins at -208 and has one name per value
   * down to -213.
   */
  public static final int DSERR_Q_IO_FAILURE  =  -208;
  public static final int DSERR_NO_QUEUE  =  -209;
  public static final int DSERR_NO_Q_SERVER  =  -210;
  public static final int DSERR_NO_Q_RIGHTS  =  -211;
  public static final int DSERR_Q_FULL  =  -212;
  public static final int DSERR_NO_Q_JOB  =  -213;
  /**
   * This is the first name on -214. Its partner is DSERR_UNENCRYPTED_NOT_ALLOWED on the next line.
   */
  public static final int DSERR_NO_Q_JOB_RIGHTS  =  -214;
  /**
   * From -214 through -219 each value has two names, and comparisons cannot tell the pair apart.
   */
  public static final int DSERR_UNENCRYPTED_NOT_ALLOWED  =  -214;
  /**
   * From here to -219, each value sits on two lines in a row, and the second line repeats the
   * number under another name.
   */
  public static final int DSERR_Q_IN_SERVICE  =  -215;
  public static final int DSERR_DUPLICATE_PASSWORD  =  -215;
  public static final int DSERR_Q_NOT_ACTIVE  =  -216;
  public static final int DSERR_PASSWORD_TOO_SHORT  =  -216;
  public static final int DSERR_Q_STN_NOT_SERVER  =  -217;
  public static final int DSERR_MAXIMUM_LOGINS_EXCEEDED  =  -217;
  public static final int DSERR_Q_HALTED  =  -218;
  public static final int DSERR_BAD_LOGIN_TIME  =  -218;
  public static final int DSERR_Q_MAX_SERVERS  =  -219;
  public static final int DSERR_NODE_ADDRESS_VIOLATION  =  -219;
  /**
   * -220 closes the paired run with a single name. -221 is skipped, so the next constant is -222.
   */
  public static final int DSERR_LOG_ACCOUNT_EXPIRED  =  -220;
  public static final int DSERR_BAD_PASSWORD  =  -222;
  public static final int DSERR_PASSWORD_EXPIRED  =  -223;
  public static final int DSERR_NO_LOGIN_CONN_AVAILABLE  =  -224;
  /**
   * After -224, values -225 through -231 have no names. This run goes from -232 without gaps to
   * -250.
   */
  public static final int DSERR_WRITE_TO_GROUP_PROPERTY  =  -232;
  public static final int DSERR_MEMBER_ALREADY_EXISTS  =  -233;
  public static final int DSERR_NO_SUCH_MEMBER  =  -234;
  public static final int DSERR_PROPERTY_NOT_GROUP  =  -235;
  public static final int DSERR_NO_SUCH_VALUE_SET  =  -236;
  public static final int DSERR_PROPERTY_ALREADY_EXISTS  =  -237;
  public static final int DSERR_OBJECT_ALREADY_EXISTS  =  -238;
  public static final int DSERR_ILLEGAL_NAME  =  -239;
  public static final int DSERR_ILLEGAL_WILDCARD  =  -240;
  public static final int DSERR_BINDERY_SECURITY  =  -241;
  public static final int DSERR_NO_OBJECT_READ_RIGHTS  =  -242;
  public static final int DSERR_NO_OBJECT_RENAME_RIGHTS  =  -243;
  public static final int DSERR_NO_OBJECT_DELETE_RIGHTS  =  -244;
  public static final int DSERR_NO_OBJECT_CREATE_RIGHTS  =  -245;
  public static final int DSERR_NO_PROPERTY_DELETE_RIGHTS  =  -246;
  public static final int DSERR_NO_PROPERTY_CREATE_RIGHTS  =  -247;
  public static final int DSERR_NO_PROPERTY_WRITE_RIGHTS  =  -248;
  public static final int DSERR_NO_PROPERTY_READ_RIGHTS  =  -249;
  /**
   * -250 is the last value with one name before -251 to -255. In that stretch only -253 has a
   * single name.
   */
  public static final int DSERR_TEMP_REMAP  =  -250;
  /**
   * -251 has three names, and -252 below also has three.
   */
  public static final int ERR_REQUEST_UNKNOWN  =  -251;
  /**
   * This name, ERR_REQUEST_UNKNOWN above and the next one below all hold -251. A caller may test
   * any of the three and gets the same result for every -251 code.
   */
  public static final int DSERR_UNKNOWN_REQUEST  =  -251;
  public static final int DSERR_NO_SUCH_PROPERTY  =  -251;
  /**
   * Like -251, the three names on -252 differ in wording. Reading the code back cannot show which
   * of them the thrower had in mind.
   */
  public static final int DSERR_MESSAGE_QUEUE_FULL  =  -252;
  public static final int DSERR_TARGET_ALREADY_HAS_MSG  =  -252;
  public static final int DSERR_NO_SUCH_OBJECT  =  -252;
  /**
   * -253 lies between the shared values -252 and -254 and has only this name, so a match on it is
   * unambiguous.
   */
  public static final int DSERR_BAD_STATION_NUMBER  =  -253;
  /**
   * -254 has five names, and -255 below has fourteen.
   */
  public static final int DSERR_BINDERY_LOCKED  =  -254;
  /**
   * Every name from DSERR_BINDERY_LOCKED through DSERR_TIMEOUT is true in a comparison with any
   * -254 code.
   */
  public static final int DSERR_DIR_LOCKED  =  -254;
  public static final int DSERR_SPOOL_DELETE  =  -254;
  public static final int DSERR_TRUSTEE_NOT_FOUND  =  -254;
  public static final int DSERR_TIMEOUT  =  -254;
  /**
   * From here through ERR_OF_SOME_SORT, every name holds -255. A comparison with any of them is
   * true for every -255 code, which makes -255 the least specific value in the list.
   */
  public static final int DSERR_HARD_FAILURE  =  -255;
  public static final int DSERR_FILE_NAME  =  -255;
  public static final int DSERR_FILE_EXISTS  =  -255;
  public static final int DSERR_CLOSE_FCB  =  -255;
  public static final int DSERR_IO_BOUND  =  -255;
  public static final int DSERR_NO_SPOOL_FILE  =  -255;
  public static final int DSERR_BAD_SPOOL_PRINTER  =  -255;
  public static final int DSERR_BAD_PARAMETER  =  -255;
  public static final int DSERR_NO_FILES_FOUND  =  -255;
  public static final int DSERR_NO_TRUSTEE_CHANGE_PRIV  =  -255;
  public static final int DSERR_TARGET_NOT_LOGGED_IN  =  -255;
  public static final int DSERR_TARGET_NOT_ACCEPTING_MSGS  =  -255;
  public static final int DSERR_MUST_FORCE_DOWN  =  -255;
  /**
   * ERR_OF_SOME_SORT is the only name with the ERR_ prefix on -255. All the others in this group
   * carry DSERR_.
   */
  public static final int ERR_OF_SOME_SORT  =  -255;
  /**
   * No name holds a value from -256 to -300. From here to -362, every constant uses the ERR_
   * prefix and every value has one name, except that -327 is skipped.
   */
  public static final int ERR_NOT_ENOUGH_MEMORY  =  -301;
  public static final int ERR_BAD_KEY  =  -302;
  public static final int ERR_BAD_CONTEXT  =  -303;
  public static final int ERR_BUFFER_FULL  =  -304;
  public static final int ERR_LIST_EMPTY  =  -305;
  public static final int ERR_BAD_SYNTAX  =  -306;
  public static final int ERR_BUFFER_EMPTY  =  -307;
  public static final int ERR_BAD_VERB  =  -308;
  public static final int ERR_EXPECTED_IDENTIFIER  =  -309;
  public static final int ERR_EXPECTED_EQUALS  =  -310;
  public static final int ERR_ATTR_TYPE_EXPECTED  =  -311;
  public static final int ERR_ATTR_TYPE_NOT_EXPECTED  =  -312;
  public static final int ERR_FILTER_TREE_EMPTY  =  -313;
  public static final int ERR_INVALID_OBJECT_NAME  =  -314;
  public static final int ERR_EXPECTED_RDN_DELIMITER  =  -315;
  public static final int ERR_TOO_MANY_TOKENS  =  -316;
  public static final int ERR_INCONSISTENT_MULTIAVA  =  -317;
  public static final int ERR_COUNTRY_NAME_TOO_LONG  =  -318;
  public static final int ERR_SYSTEM_ERROR  =  -319;
  public static final int ERR_CANT_ADD_ROOT  =  -320;
  public static final int ERR_UNABLE_TO_ATTACH  =  -321;
  public static final int ERR_INVALID_HANDLE  =  -322;
  public static final int ERR_BUFFER_ZERO_LENGTH  =  -323;
  public static final int ERR_INVALID_REPLICA_TYPE  =  -324;
  public static final int ERR_INVALID_ATTR_SYNTAX  =  -325;
  public static final int ERR_INVALID_FILTER_SYNTAX  =  -326;
  /**
   * The list goes from -326 straight to -328. A code of -327 matches no constant, but it is still
   * stored, returned and printed like any other.
   */
  public static final int ERR_CONTEXT_CREATION  =  -328;
  public static final int ERR_INVALID_UNION_TAG  =  -329;
  public static final int ERR_INVALID_SERVER_RESPONSE  =  -330;
  public static final int ERR_NULL_POINTER  =  -331;
  public static final int ERR_NO_SERVER_FOUND  =  -332;
  public static final int ERR_NO_CONNECTION  =  -333;
  public static final int ERR_RDN_TOO_LONG  =  -334;
  public static final int ERR_DUPLICATE_TYPE  =  -335;
  public static final int ERR_DATA_STORE_FAILURE  =  -336;
  public static final int ERR_NOT_LOGGED_IN  =  -337;
  public static final int ERR_INVALID_PASSWORD_CHARS  =  -338;
  public static final int ERR_FAILED_SERVER_AUTHENT  =  -339;
  public static final int ERR_TRANSPORT  =  -340;
  public static final int ERR_NO_SUCH_SYNTAX  =  -341;
  public static final int ERR_INVALID_DS_NAME  =  -342;
  public static final int ERR_ATTR_NAME_TOO_LONG  =  -343;
  public static final int ERR_INVALID_TDS  =  -344;
  public static final int ERR_INVALID_DS_VERSION  =  -345;
  public static final int ERR_UNICODE_TRANSLATION  =  -346;
  public static final int ERR_SCHEMA_NAME_TOO_LONG  =  -347;
  public static final int ERR_UNICODE_FILE_NOT_FOUND  =  -348;
  public static final int ERR_UNICODE_ALREADY_LOADED  =  -349;
  public static final int ERR_NOT_CONTEXT_OWNER  =  -350;
  public static final int ERR_ATTEMPT_TO_AUTHENTICATE_0  =  -351;
  public static final int ERR_NO_WRITABLE_REPLICAS  =  -352;
  public static final int ERR_DN_TOO_LONG  =  -353;
  public static final int ERR_RENAME_NOT_ALLOWED  =  -354;
  public static final int ERR_NOT_NDS_FOR_NT  =  -355;
  public static final int ERR_NDS_FOR_NT_NO_DOMAIN  =  -356;
  public static final int ERR_NDS_FOR_NT_SYNC_DISABLED  =  -357;
  public static final int ERR_ITR_INVALID_HANDLE  =  -358;
  public static final int ERR_ITR_INVALID_POSITION  =  -359;
  public static final int ERR_ITR_INVALID_SEARCH_DATA  =  -360;
  public static final int ERR_ITR_INVALID_SCOPE  =  -361;
  /**
   * -362 ends this band. Values -363 through -600 have no names.
   */
  public static final int ERR_ITR_MAX_COUNT  =  -362;
  /**
   * The band from -601 to -799 holds all 199 values in order, each under exactly one name. For
   * example, new DSErr(-601).getCode() == ERR_NO_SUCH_ENTRY is true, and no other constant equals
   * -601.
   */
  public static final int ERR_NO_SUCH_ENTRY  =  -601;
  public static final int ERR_NO_SUCH_VALUE  =  -602;
  public static final int ERR_NO_SUCH_ATTRIBUTE  =  -603;
  public static final int ERR_NO_SUCH_CLASS  =  -604;
  public static final int ERR_NO_SUCH_PARTITION  =  -605;
  public static final int ERR_ENTRY_ALREADY_EXISTS  =  -606;
  public static final int ERR_NOT_EFFECTIVE_CLASS  =  -607;
  public static final int ERR_ILLEGAL_ATTRIBUTE  =  -608;
  public static final int ERR_MISSING_MANDATORY  =  -609;
  public static final int ERR_ILLEGAL_DS_NAME  =  -610;
  public static final int ERR_ILLEGAL_CONTAINMENT  =  -611;
  public static final int ERR_CANT_HAVE_MULTIPLE_VALUES  =  -612;
  public static final int ERR_SYNTAX_VIOLATION  =  -613;
  public static final int ERR_DUPLICATE_VALUE  =  -614;
  public static final int ERR_ATTRIBUTE_ALREADY_EXISTS  =  -615;
  public static final int ERR_MAXIMUM_ENTRIES_EXIST  =  -616;
  public static final int ERR_DATABASE_FORMAT  =  -617;
  public static final int ERR_INCONSISTENT_DATABASE  =  -618;
  public static final int ERR_INVALID_COMPARISON  =  -619;
  public static final int ERR_COMPARISON_FAILED  =  -620;
  public static final int ERR_TRANSACTIONS_DISABLED  =  -621;
  public static final int ERR_INVALID_TRANSPORT  =  -622;
  public static final int ERR_SYNTAX_INVALID_IN_NAME  =  -623;
  public static final int ERR_REPLICA_ALREADY_EXISTS  =  -624;
  public static final int ERR_TRANSPORT_FAILURE  =  -625;
  public static final int ERR_ALL_REFERRALS_FAILED  =  -626;
  public static final int ERR_CANT_REMOVE_NAMING_VALUE  =  -627;
  public static final int ERR_OBJECT_CLASS_VIOLATION  =  -628;
  public static final int ERR_ENTRY_IS_NOT_LEAF  =  -629;
  public static final int ERR_DIFFERENT_TREE  =  -630;
  public static final int ERR_ILLEGAL_REPLICA_TYPE  =  -631;
  public static final int ERR_SYSTEM_FAILURE  =  -632;
  public static final int ERR_INVALID_ENTRY_FOR_ROOT  =  -633;
  public static final int ERR_NO_REFERRALS  =  -634;
  public static final int ERR_REMOTE_FAILURE  =  -635;
  public static final int ERR_UNREACHABLE_SERVER  =  -636;
  public static final int ERR_PREVIOUS_MOVE_IN_PROGRESS  =  -637;
  public static final int ERR_NO_CHARACTER_MAPPING  =  -638;
  public static final int ERR_INCOMPLETE_AUTHENTICATION  =  -639;
  public static final int ERR_INVALID_CERTIFICATE  =  -640;
  public static final int ERR_INVALID_REQUEST  =  -641;
  public static final int ERR_INVALID_ITERATION  =  -642;
  public static final int ERR_SCHEMA_IS_NONREMOVABLE  =  -643;
  public static final int ERR_SCHEMA_IS_IN_USE  =  -644;
  public static final int ERR_CLASS_ALREADY_EXISTS  =  -645;
  public static final int ERR_BAD_NAMING_ATTRIBUTES  =  -646;
  public static final int ERR_NOT_ROOT_PARTITION  =  -647;
  public static final int ERR_INSUFFICIENT_STACK  =  -648;
  public static final int ERR_INSUFFICIENT_BUFFER  =  -649;
  public static final int ERR_AMBIGUOUS_CONTAINMENT  =  -650;
  public static final int ERR_AMBIGUOUS_NAMING  =  -651;
  public static final int ERR_DUPLICATE_MANDATORY  =  -652;
  public static final int ERR_DUPLICATE_OPTIONAL  =  -653;
  public static final int ERR_PARTITION_BUSY  =  -654;
  public static final int ERR_MULTIPLE_REPLICAS  =  -655;
  public static final int ERR_CRUCIAL_REPLICA  =  -656;
  public static final int ERR_SCHEMA_SYNC_IN_PROGRESS  =  -657;
  public static final int ERR_SKULK_IN_PROGRESS  =  -658;
  public static final int ERR_TIME_NOT_SYNCHRONIZED  =  -659;
  public static final int ERR_RECORD_IN_USE  =  -660;
  public static final int ERR_DS_VOLUME_NOT_MOUNTED  =  -661;
  public static final int ERR_DS_VOLUME_IO_FAILURE  =  -662;
  public static final int ERR_DS_LOCKED  =  -663;
  public static final int ERR_OLD_EPOCH  =  -664;
  public static final int ERR_NEW_EPOCH  =  -665;
  public static final int ERR_INCOMPATIBLE_DS_VERSION  =  -666;
  public static final int ERR_PARTITION_ROOT  =  -667;
  public static final int ERR_ENTRY_NOT_CONTAINER  =  -668;
  public static final int ERR_FAILED_AUTHENTICATION  =  -669;
  public static final int ERR_INVALID_CONTEXT  =  -670;
  public static final int ERR_NO_SUCH_PARENT  =  -671;
  public static final int ERR_NO_ACCESS  =  -672;
  public static final int ERR_REPLICA_NOT_ON  =  -673;
  public static final int ERR_INVALID_NAME_SERVICE  =  -674;
  public static final int ERR_INVALID_TASK  =  -675;
  public static final int ERR_INVALID_CONN_HANDLE  =  -676;
  public static final int ERR_INVALID_IDENTITY  =  -677;
  public static final int ERR_DUPLICATE_ACL  =  -678;
  public static final int ERR_PARTITION_ALREADY_EXISTS  =  -679;
  public static final int ERR_TRANSPORT_MODIFIED  =  -680;
  public static final int ERR_ALIAS_OF_AN_ALIAS  =  -681;
  public static final int ERR_AUDITING_FAILED  =  -682;
  public static final int ERR_INVALID_API_VERSION  =  -683;
  public static final int ERR_SECURE_NCP_VIOLATION  =  -684;
  public static final int ERR_MOVE_IN_PROGRESS  =  -685;
  public static final int ERR_NOT_LEAF_PARTITION  =  -686;
  public static final int ERR_CANNOT_ABORT  =  -687;
  public static final int ERR_CACHE_OVERFLOW  =  -688;
  public static final int ERR_INVALID_SUBORDINATE_COUNT  =  -689;
  public static final int ERR_INVALID_RDN  =  -690;
  public static final int ERR_MOD_TIME_NOT_CURRENT  =  -691;
  public static final int ERR_INCORRECT_BASE_CLASS  =  -692;
  public static final int ERR_MISSING_REFERENCE  =  -693;
  public static final int ERR_LOST_ENTRY  =  -694;
  public static final int ERR_AGENT_ALREADY_REGISTERED  =  -695;
  public static final int ERR_DS_LOADER_BUSY  =  -696;
  public static final int ERR_DS_CANNOT_RELOAD  =  -697;
  public static final int ERR_REPLICA_IN_SKULK  =  -698;
  public static final int ERR_FATAL  =  -699;
  public static final int ERR_OBSOLETE_API  =  -700;
  public static final int ERR_SYNCHRONIZATION_DISABLED  =  -701;
  public static final int ERR_INVALID_PARAMETER  =  -702;
  public static final int ERR_DUPLICATE_TEMPLATE  =  -703;
  public static final int ERR_NO_MASTER_REPLICA  =  -704;
  public static final int ERR_DUPLICATE_CONTAINMENT  =  -705;
  public static final int ERR_NOT_SIBLING  =  -706;
  public static final int ERR_INVALID_SIGNATURE  =  -707;
  public static final int ERR_INVALID_RESPONSE  =  -708;
  public static final int ERR_INSUFFICIENT_SOCKETS  =  -709;
  public static final int ERR_DATABASE_READ_FAIL  =  -710;
  public static final int ERR_INVALID_CODE_PAGE  =  -711;
  public static final int ERR_INVALID_ESCAPE_CHAR  =  -712;
  public static final int ERR_INVALID_DELIMITERS  =  -713;
  public static final int ERR_NOT_IMPLEMENTED  =  -714;
  public static final int ERR_CHECKSUM_FAILURE  =  -715;
  public static final int ERR_CHECKSUMMING_NOT_SUPPORTED  =  -716;
  public static final int ERR_CRC_FAILURE  =  -717;
  public static final int ERR_INVALID_ENTRY_HANDLE  =  -718;
  public static final int ERR_INVALID_VALUE_HANDLE  =  -719;
  public static final int ERR_CONNECTION_DENIED  =  -720;
  public static final int ERR_NO_SUCH_FEDERATION_LINK  =  -721;
  public static final int ERR_OP_SCHEMA_MISMATCH  =  -722;
  public static final int ERR_STREAM_NOT_FOUND  =  -723;
  public static final int ERR_DCLIENT_UNAVAILABLE  =  -724;
  public static final int ERR_MASV_NO_ACCESS  =  -725;
  public static final int ERR_MASV_INVALID_REQUEST  =  -726;
  public static final int ERR_MASV_FAILURE  =  -727;
  public static final int ERR_MASV_ALREADY_EXISTS  =  -728;
  public static final int ERR_MASV_NOT_FOUND  =  -729;
  public static final int ERR_MASV_BAD_RANGE  =  -730;
  public static final int ERR_VALUE_DATA  =  -731;
  public static final int ERR_DATABASE_LOCKED  =  -732;
  public static final int ERR_DATABASE_ALREADY_EXISTS  =  -733;
  public static final int ERR_DATABASE_NOT_FOUND  =  -734;
  public static final int ERR_NOTHING_TO_ABORT  =  -735;
  public static final int ERR_END_OF_STREAM  =  -736;
  public static final int ERR_NO_SUCH_TEMPLATE  =  -737;
  public static final int ERR_SAS_LOCKED  =  -738;
  public static final int ERR_INVALID_SAS_VERSION  =  -739;
  public static final int ERR_SAS_ALREADY_REGISTERED  =  -740;
  public static final int ERR_NAME_TYPE_NOT_SUPPORTED  =  -741;
  public static final int ERR_WRONG_DS_VERSION  =  -742;
  public static final int ERR_INVALID_CONTROL_FUNCTION  =  -743;
  public static final int ERR_INVALID_CONTROL_STATE  =  -744;
  public static final int ERR_CACHE_IN_USE  =  -745;
  public static final int ERR_ZERO_CREATION_TIME  =  -746;
  public static final int ERR_WOULD_BLOCK  =  -747;
  public static final int ERR_CONN_TIMEOUT  =  -748;
  public static final int ERR_TOO_MANY_REFERRALS  =  -749;
  public static final int ERR_OPERATION_CANCELLED  =  -750;
  public static final int ERR_UNKNOWN_TARGET  =  -751;
  public static final int ERR_GUID_FAILURE  =  -752;
  public static final int ERR_INCOMPATIBLE_OS  =  -753;
  public static final int ERR_CALLBACK_CANCEL  =  -754;
  public static final int ERR_INVALID_SYNC_DATA  =  -755;
  public static final int ERR_STREAM_EXISTS  =  -756;
  public static final int ERR_AUXILIARY_HAS_CONTAINMENT  =  -757;
  public static final int ERR_AUXILIARY_NOT_CONTAINER  =  -758;
  public static final int ERR_AUXILIARY_NOT_EFFECTIVE  =  -759;
  public static final int ERR_AUXILIARY_ON_ALIAS  =  -760;
  public static final int ERR_HAVE_SEEN_STATE  =  -761;
  public static final int ERR_VERB_LOCKED  =  -762;
  public static final int ERR_VERB_EXCEEDS_TABLE_LENGTH  =  -763;
  public static final int ERR_BOF_HIT  =  -764;
  public static final int ERR_EOF_HIT  =  -765;
  public static final int ERR_INCOMPATIBLE_REPLICA_VER  =  -766;
  public static final int ERR_QUERY_TIMEOUT  =  -767;
  public static final int ERR_QUERY_MAX_COUNT  =  -768;
  public static final int ERR_DUPLICATE_NAMING  =  -769;
  public static final int ERR_NO_TRANS_ACTIVE  =  -770;
  public static final int ERR_TRANS_ACTIVE  =  -771;
  public static final int ERR_ILLEGAL_TRANS_OP  =  -772;
  public static final int ERR_ITERATOR_SYNTAX  =  -773;
  public static final int ERR_REPAIRING_DIB  =  -774;
  public static final int ERR_INVALID_OID_FORMAT  =  -775;
  public static final int ERR_DS_AGENT_CLOSING  =  -776;
  public static final int ERR_SPARSE_FILTER_VIOLATION  =  -777;
  public static final int ERR_VPVECTOR_CORRELATION_ERR  =  -778;
  public static final int ERR_CANNOT_GO_REMOTE  =  -779;
  public static final int ERR_REQUEST_NOT_SUPPORTED  =  -780;
  public static final int ERR_ENTRY_NOT_LOCAL  =  -781;
  public static final int ERR_ROOT_UNREACHABLE  =  -782;
  public static final int ERR_VRDIM_NOT_INITIALIZED  =  -783;
  public static final int ERR_WAIT_TIMEOUT  =  -784;
  public static final int ERR_DIB_ERROR  =  -785;
  public static final int ERR_DIB_IO_FAILURE  =  -786;
  public static final int ERR_ILLEGAL_SCHEMA_ATTRIBUTE  =  -787;
  public static final int ERR_SCHEMA_PARTITION  =  -788;
  public static final int ERR_INVALID_TEMPLATE  =  -789;
  public static final int ERR_OPENING_FILE  =  -790;
  public static final int ERR_DIRECT_OPENING_FILE  =  -791;
  public static final int ERR_CREATING_FILE  =  -792;
  public static final int ERR_DIRECT_CREATING_FILE  =  -793;
  public static final int ERR_READING_FILE  =  -794;
  public static final int ERR_DIRECT_READING_FILE  =  -795;
  public static final int ERR_WRITING_FILE  =  -796;
  public static final int ERR_DIRECT_WRITING_FILE  =  -797;
  public static final int ERR_POSITIONING_IN_FILE  =  -798;
  /**
   * -799 closes the contiguous band that began at -601. Values from -800 to -6000 have no names.
   */
  public static final int ERR_GETTING_FILE_SIZE  =  -799;
  /**
   * The numbers jump here from three digits to four. Without the native library, such a code
   * prints with four digits after the sign: code -6001 gives "-6001".
   */
  public static final int ERR_TRUNCATING_FILE  =  -6001;
  public static final int ERR_PARSING_FILE_NAME  =  -6002;
  public static final int ERR_CLOSING_FILE  =  -6003;
  public static final int ERR_GETTING_FILE_INFO  =  -6004;
  public static final int ERR_EXPANDING_FILE  =  -6005;
  public static final int ERR_GETTING_FREE_BLOCKS  =  -6006;
  public static final int ERR_CHECKING_FILE_EXISTENCE  =  -6007;
  public static final int ERR_DELETING_FILE  =  -6008;
  public static final int ERR_RENAMING_FILE  =  -6009;
  public static final int ERR_INITIALIZING_IO_SYSTEM  =  -6010;
  public static final int ERR_FLUSHING_FILE  =  -6011;
  public static final int ERR_SETTING_UP_FOR_READ  =  -6012;
  public static final int ERR_SETTING_UP_FOR_WRITE  =  -6013;
  public static final int ERR_OLD_VIEW  =  -6014;
  public static final int ERR_SERVER_IN_SKULK  =  -6015;
  public static final int ERR_PARTIAL_RESULTS  =  -6016;
  public static final int ERR_NO_SUCH_SCHEMA  =  -6017;
  public static final int ERR_SERIAL_NUM_MISMATCH  =  -6018;
  public static final int ERR_BAD_RFL_DB_SERIAL_NUM  =  -6019;
  public static final int ERR_BAD_RFL_SERIAL_NUM  =  -6020;
  public static final int ERR_INVALID_FILE_SEQUENCE  =  -6021;
  public static final int ERR_RFL_TRANS_GAP  =  -6022;
  public static final int ERR_BAD_RFL_FILE_NUMBER  =  -6023;
  public static final int ERR_RFL_FILE_NOT_FOUND  =  -6024;
  public static final int ERR_BACKUP_ACTIVE  =  -6025;
  public static final int ERR_RFL_DEVICE_FULL  =  -6026;
  public static final int ERR_UNSUPPORTED_VERSION  =  -6027;
  public static final int ERR_MUST_WAIT_CHECKPOINT  =  -6028;
  public static final int ERR_ATTR_MAINT_IN_PROGRESS  =  -6029;
  public static final int ERR_ABORT_TRANSACTION  =  -6030;
  public static final int ERR_SETTING_FILE_INFO  =  -6031;
  public static final int ERR_REPLICA_RING_CHANGED  =  -6032;
  public static final int ERR_NOT_PARTITION_ROOT  =  -6033;
  public static final int ERR_SERVER_NOT_UP_TO_DATE  =  -6034;
  public static final int ERR_INCONSISTENT_BACKUP  =  -6035;
  public static final int ERR_NO_SUCH_INDEX  =  -6036;
  /**
   * -6037 is the lowest constant and ends the list, and -6001 through -6037 has no gaps. Positive
   * codes, zero and anything below -6037 match no name. The constructors accept them, getCode
   * returns them, and getMessage prints them in decimal when the library is absent.
   */
  public static final int ERR_INDEX_OFFLINE  =  -6037;

  /**
   * Runs once, when the class is initialized. The int constants above are compile-time constants
   * that callers copy into their own code, so reading one of them does not load the class or the
   * native library. Only constructing a DSErr or calling another member of the class does.
   */
  static
  {
    // Only UnsatisfiedLinkError is caught here. Anything else loadLibrary throws leaves the
    // initializer as ExceptionInInitializerError, and later uses of the class then fail with
    // NoClassDefFoundError.
    try
    {
      // The JVM turns the name into the platform's file name, such as libdhutilj.so or
      // dhutilj.dll, and searches java.library.path for it.
      System.loadLibrary("dhutilj");
      // Reached only after loadLibrary returns normally. The getErrorText symbol itself is
      // resolved later, at its first call.
      libInit = true;
    }
    catch(UnsatisfiedLinkError ule)
    {
      // If unable to load native library, ignore error
      // and just display error code in getMessage().
    }
  }

  /**
   * Any int is accepted and kept as is, including values not listed above. Nothing is passed to
   * super, so Throwable's own detail message stays null and all text comes from getMessage.
   */
  public DSErr(int code)
  {
    // Throwable's no-argument constructor runs before this assignment and fills in the stack
    // trace. The trace therefore records where the DSErr was created, not where getMessage or
    // getCode is called later.
    this.code = code;
  }

  /**
   * The same, with the throwable that caused the error.
   */
  public DSErr(int code, Throwable cause)
  {
    // Throwable's no-argument constructor runs first here too and leaves the cause unset, which is
    // why the initCause call below is allowed.
    this.code = code;
    // initCause may be called only once on a throwable, and this call uses that one chance. A
    // later initCause on this exception throws IllegalStateException. A null cause is accepted,
    // and getCause then returns null.
    initCause(cause);
  }

  /**
   * Returns the stored code unchanged, for comparison with the constants above. A value shared by
   * several names matches every one of them.
   */
  public int getCode()
  {
    // The code is a primitive int, so it can never be null. For example, new DSErr(-254).getCode()
    // returns -254, which equals DSERR_TIMEOUT and each other name on -254.
    return code;
  }

  /**
   * Overrides Throwable.getMessage. Throwable's getLocalizedMessage and toString go through it, so
   * stack traces show this text too. Without the native library, code -601 gives "-601", and
   * toString gives "com.novell.nds.dhutil.DSErr: -601".
   */
  public String getMessage()
  {
    // libInit is static and is read on every call, not copied into each instance. It is not
    // volatile, but the class initialization that set it finishes before any instance can exist,
    // so every thread sees its final value. While it is false, the native method is never reached,
    // so a library that failed to load cannot cause an error here.
    if (!libInit)
      return Integer.toString(code);
    else
    {
      // getErrorText is a native method bound by its JNI name, built from the package, class and
      // method names. Renaming any of them breaks the binding, and this call then throws
      // UnsatisfiedLinkError at run time. It is reached only after the library loaded.
      return getErrorText(code);
    }
  }

  // Get error message for the given error code.
  private static native String getErrorText(int dhEcode);
}
