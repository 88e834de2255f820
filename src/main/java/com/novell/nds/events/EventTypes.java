/*
 * Fixes the integer code for each event type as constants of an interface, so a class can read
 * them as EventTypes.DSE_LOGIN or use them unqualified by implementing the interface. The codes
 * run without gaps or repeats from DSE_INVALID at 0 to DSE_DB_DRL_DETAIL at 237. DSE_MAX_EVENTS at
 * 238 sits one past the last code, so any code v from this list satisfies 0 <= v < DSE_MAX_EVENTS
 * and can index an array of that length. Fields of an interface are implicitly public, static and
 * final, so the modifiers written here add nothing.
 */
package com.novell.nds.events;

/**
 * This interface contains an enumerated list of all event types and their
 * internal numerical values.
 * <P>
 */

public interface EventTypes
{

    /**
     * Zero is the default of an int field or array slot, so an event-type variable that was never
     * assigned reads as DSE_INVALID rather than as one of the named events.
     */
    final static int DSE_INVALID = 0;
    /**
     * Each value here is a compile-time constant, which Java copies into every class that reads
     * it; changing a number means recompiling all users, or they keep the old value.
     */
    final static int DSE_CREATE_ENTRY = 1;
    final static int DSE_DELETE_ENTRY = 2;
    final static int DSE_RENAME_ENTRY = 3;
    final static int DSE_MOVE_SOURCE_ENTRY = 4;
    final static int DSE_ADD_VALUE = 5;
    final static int DSE_DELETE_VALUE = 6;
    final static int DSE_CLOSE_STREAM = 7;
    final static int DSE_DELETE_ATTRIBUTE = 8;
    final static int DSE_SET_BINDERY_CONTEXT = 9;
    final static int DSE_CREATE_BINDERY_OBJECT = 10;

    final static int DSE_DELETE_BINDERY_OBJECT = 11;
    final static int DSE_CHECK_SEV = 12;
    final static int DSE_UPDATE_SEV = 13;
    final static int DSE_MOVE_DEST_ENTRY = 14;

    final static int DSE_DELETE_UNUSED_EXTREF = 15;
    /**
     * Names marked OBSOLETE (16 here, also 43, 165 and 170) keep their slots, because deleting one
     * and closing the gap would shift every later code: DSE_REMOTE_SERVER_DOWN would drop from 17
     * to 16 and DSE_MAX_EVENTS from 238 to 237.
     */
    final static int DSE_OBSOLETE_DSE_TRACE = 16;
    final static int DSE_REMOTE_SERVER_DOWN = 17;
    final static int DSE_NCP_RETRY_EXPENDED = 18;
    final static int DSE_REMOTE_CONN_CLEARED = 19;

    final static int DSE_PARTITION_OPERATION_EVENT = 20;
    final static int DSE_CHANGE_MODULE_STATE = 21;
    /**
     * The RESERVED_2 to RESERVED_5 entries fill 22 through 25, which keeps DSE_DB_AUTHEN at 26 and
     * every code after it where it is.
     */
    final static int DSE_RESERVED_2 = 22;
    final static int DSE_RESERVED_3 = 23;
    final static int DSE_RESERVED_4 = 24;

    final static int DSE_RESERVED_5 = 25;
    /**
     * DB_ names are not one contiguous range: besides 26 to 52 they appear at 165, 166, 170, 175
     * to 177, 179, 183, 184, 186 and many later codes, so a test like v >= 26 && v <= 52 misses
     * most of them and code has to list them by name.
     */
    final static int DSE_DB_AUTHEN = 26;
    final static int DSE_DB_BACKLINK = 27;
    final static int DSE_DB_BUFFERS = 28;
    final static int DSE_DB_COLL = 29;

    final static int DSE_DB_DSAGENT = 30;
    final static int DSE_DB_EMU = 31;
    final static int DSE_DB_FRAGGER = 32;
    final static int DSE_DB_INIT = 33;
    final static int DSE_DB_INSPECTOR = 34;

    final static int DSE_DB_JANITOR = 35;
    final static int DSE_DB_LIMBER = 36;
    final static int DSE_DB_LOCKING = 37;

    final static int DSE_DB_MOVE = 38;
    final static int DSE_DB_MIN = 39;
    final static int DSE_DB_MISC = 40;
    final static int DSE_DB_PART = 41;
    final static int DSE_DB_RECMAN = 42;
    final static int DSE_DB_OBSOLETEREPAIR = 43;

    final static int DSE_DB_RESNAME = 44;
    final static int DSE_DB_SAP = 45;
    final static int DSE_DB_SCHEMA = 46;
    final static int DSE_DB_SKULKER = 47;
    final static int DSE_DB_STREAMS = 48;

    final static int DSE_DB_SYNC_IN = 49;
    final static int DSE_DB_THREADS = 50;
    final static int DSE_DB_TIMEVECTOR = 51;
    final static int DSE_DB_VCLIENT = 52;
    final static int DSE_AGENT_OPEN_LOCAL = 53;

    final static int DSE_AGENT_CLOSE_LOCAL = 54;
    final static int DSE_DS_ERR_VIA_BINDERY = 55;
    final static int DSE_DSA_BAD_VERB = 56;
    final static int DSE_DSA_REQUEST_START = 57;
    final static int DSE_DSA_REQUEST_END = 58;

    final static int DSE_MOVE_SUBTREE = 59;
    final static int DSE_NO_REPLICA_PTR = 60;
    final static int DSE_SYNC_IN_END = 61;
    final static int DSE_BKLINK_SEV = 62;

    final static int DSE_BKLINK_OPERATOR = 63;
    final static int DSE_DELETE_SUBTREE = 64;
    final static int DSE_SET_NEW_MASTER = 65;
    final static int DSE_PART_STATE_CHG_REQ = 66;
    final static int DSE_REFERRAL = 67;

    final static int DSE_UPDATE_CLASS_DEF = 68;
    final static int DSE_UPDATE_ATTR_DEF = 69;
    final static int DSE_LOST_ENTRY = 70;
    final static int DSE_PURGE_ENTRY_FAIL = 71;
    final static int DSE_PURGE_START = 72;

    final static int DSE_PURGE_END = 73;
    final static int DSE_FLAT_CLEANER_END = 74;
    final static int DSE_ONE_REPLICA = 75;
    final static int DSE_LIMBER_DONE = 76;
    final static int DSE_SPLIT_DONE = 77;

    final static int DSE_SYNC_SVR_OUT_START = 78;
    final static int DSE_SYNC_SVR_OUT_END = 79;
    final static int DSE_SYNC_PART_START = 80;
    final static int DSE_SYNC_PART_END = 81;
    final static int DSE_MOVE_TREE_START = 82;

    final static int DSE_MOVE_TREE_END = 83;
    final static int DSE_RECERT_PUB_KEY = 84;
    final static int DSE_GEN_CA_KEYS = 85;
    final static int DSE_JOIN_DONE = 86;
    final static int DSE_PARTITION_LOCKED = 87;

    final static int DSE_PARTITION_UNLOCKED = 88;
    final static int DSE_SCHEMA_SYNC = 89;
    final static int DSE_NAME_COLLISION = 90;
    final static int DSE_NLM_LOADED = 91;
    final static int DSE_PARTITION_EVENT = 92;

    final static int DSE_SKULKER_EVENT = 93;
    /**
     * DSE_LUMBER_DONE (94) and DSE_LIMBER_DONE (76) differ by one letter but are distinct codes,
     * so a switch must name the one it means.
     */
    final static int DSE_LUMBER_DONE = 94;
    final static int DSE_BACKLINK_PROC_DONE = 95;
    final static int DSE_SERVER_RENAME = 96;
    final static int DSE_SYNTHETIC_TIME = 97;

    final static int DSE_SERVER_ADDRESS_CHANGE = 98;
    final static int DSE_DSA_READ = 99;
    final static int DSE_LOGIN = 100;
    final static int DSE_CHGPASS = 101;
    final static int DSE_LOGOUT = 102;
    
    final static int DSE_ADD_REPLICA = 103;
	final static int DSE_REMOVE_REPLICA = 104;
    final static int DSE_SPLIT_PARTITION = 105;
    final static int DSE_JOIN_PARTITIONS = 106;
    final static int DSE_CHANGE_REPLICA_TYPE = 107;

    final static int DSE_REMOVE_ENTRY = 108;
    final static int DSE_ABORT_PARTITION_OP = 109;
    final static int DSE_RECV_REPLICA_UPDATES = 110;
    final static int DSE_REPAIR_TIME_STAMPS = 111;
    final static int DSE_SEND_REPLICA_UPDATES = 112;

    final static int DSE_VERIFY_PASS = 113;
    final static int DSE_BACKUP_ENTRY = 114;
    final static int DSE_RESTORE_ENTRY = 115;
    final static int DSE_DEFINE_ATTR_DEF = 116;
    final static int DSE_REMOVE_ATTR_DEF = 117;

    final static int DSE_REMOVE_CLASS_DEF = 118;
    final static int DSE_DEFINE_CLASS_DEF = 119;
    final static int DSE_MODIFY_CLASS_DEF = 120;
    final static int DSE_RESET_DS_COUNTERS = 121;
    final static int DSE_REMOVE_ENTRY_DIR = 122;

    final static int DSE_COMPARE_ATTR_VALUE = 123;
    final static int DSE_STREAM = 124;
    final static int DSE_LIST_SUBORDINATES = 125;
    final static int DSE_LIST_CONT_CLASSES = 126;
    final static int DSE_INSPECT_ENTRY = 127;

    final static int DSE_RESEND_ENTRY = 128;
    final static int DSE_MUTATE_ENTRY = 129;
    final static int DSE_MERGE_ENTRIES = 130;
    final static int DSE_MERGE_TREE = 131;
    final static int DSE_CREATE_SUBREF = 132;

    final static int DSE_LIST_PARTITIONS = 133;
    final static int DSE_READ_ATTR = 134;
    final static int DSE_READ_REFERENCES = 135;
    final static int DSE_UPDATE_REPLICA = 136;
    final static int DSE_START_UPDATE_REPLICA = 137;
    final static int DSE_END_UPDATE_REPLICA = 138;

    final static int DSE_SYNC_PARTITION = 139;
    final static int DSE_SYNC_SCHEMA = 140;
    final static int DSE_CREATE_BACKLINK = 141;
    final static int DSE_CHECK_CONSOLE_OPERATOR = 142;
    final static int DSE_CHANGE_TREE_NAME = 143;
    final static int DSE_START_JOIN = 144;
    final static int DSE_ABORT_JOIN = 145;
    final static int DSE_UPDATE_SCHEMA = 146;
    final static int DSE_START_UPDATE_SCHEMA = 147;
    final static int DSE_END_UPDATE_SCHEMA = 148;

    final static int DSE_MOVE_TREE = 149;
    final static int DSE_RELOAD_DS = 150;
    final static int DSE_ADD_PROPERTY = 151;
    final static int DSE_DELETE_PROPERTY = 152;
    final static int DSE_ADD_MEMBER = 153;
    final static int DSE_DELETE_MEMBER = 154;
    final static int DSE_CHANGE_PROP_SECURITY = 155;
    final static int DSE_CHANGE_OBJ_SECURITY = 156;
    final static int DSE_READ_OBJ_INFO = 157;
    final static int DSE_CONNECT_TO_ADDRESS = 158;

    final static int DSE_SEARCH = 159;
    final static int DSE_PARTITION_STATE_CHG = 160;
    final static int DSE_REMOVE_BACKLINK = 161;
    final static int DSE_LOW_LEVEL_JOIN = 162;
    final static int DSE_CREATE_NAMEBASE = 163;

    final static int DSE_CHANGE_SECURITY_EQUALS = 164;
    final static int DSE_DB_OBSOLETEGUID = 165;
    final static int DSE_DB_NCPENG = 166;
    final static int DSE_CRC_FAILURE = 167;
    final static int DSE_ADD_ENTRY = 168;

    final static int DSE_MODIFY_ENTRY = 169;
    final static int DSE_DB_OBSOLETEFORWARDLINK = 170;
    final static int DSE_OPEN_BINDERY = 171;
    final static int DSE_CLOSE_BINDERY = 172;
    final static int DSE_CHANGE_CONN_STATE = 173;

    final static int DSE_NEW_SCHEMA_EPOCH = 174;

    final static int DSE_DB_AUDIT = 175;
    final static int DSE_DB_AUDIT_NCP = 176;
    final static int DSE_DB_AUDIT_SKULK = 177;

    final static int DSE_MODIFY_RDN = 178;

    final static int DSE_DB_LDAP = 179;

    final static int DSE_ORPHAN_PARTITION = 180;

    final static int DSE_ENTRYID_SWAP = 181;

    final static int DSE_INSIDE_NCP_REQUEST = 182;

    final static int DSE_DB_LOST_ENTRY = 183;
    final static int DSE_DB_CHANGE_CACHE = 184;
    final static int DSE_LOW_LEVEL_SPLIT = 185;
    final static int DSE_DB_PURGE = 186;

    final static int DSE_END_NAMEBASE_TRANSACTION = 187;

    final static int DSE_ALLOW_LOGIN = 188;

    final static int DSE_DB_CLIENT_BUFFERS = 189;
    final static int DSE_DB_WANMAN = 190;

    /**
     * The six WTM_NDS_ codes are contiguous, 191 through 196, so a range test on those bounds
     * covers exactly them.
     */
    final static int DSE_WTM_NDS_BACKLINKS = 191;
    final static int DSE_WTM_NDS_SCHEMA_SYNC = 192;
    final static int DSE_WTM_NDS_LIMBER = 193;
    final static int DSE_WTM_NDS_LOGIN_RESTRICTIONS = 194;
    final static int DSE_WTM_NDS_JANITOR = 195;
    final static int DSE_WTM_NDS_OPEN_CONNECTION = 196;

    final static int DSE_LOCAL_REPLICA_CHANGE = 197;
    final static int DSE_DB_DRL = 198;

    /**
     * These are separate codes from DSE_MOVE_SOURCE_ENTRY (4) and DSE_MOVE_DEST_ENTRY (14) despite
     * the similar names; a case for one pair does not match the other.
     */
    final static int DSE_MOVE_ENTRY_SOURCE = 199;
    final static int DSE_MOVE_ENTRY_DEST = 200;
    final static int DSE_NOTIFY_REF_CHANGE = 201;
    final static int DSE_DB_ALLOC = 202;
    final static int DSE_CONSOLE_OPERATION = 203;

    final static int DSE_DB_SERVER_PACKET = 204;
    final static int DSE_START_DIB_CHECK = 205;
    final static int DSE_END_DIB_CHECK = 206;

    final static int DSE_DB_OBIT = 207;

    final static int DSE_REPLICA_IN_TRANSITION = 208;

    final static int DSE_DB_SYNC_DETAIL = 209;
    final static int DSE_DB_CONN_TRACE = 210;

    final static int DSE_CHANGE_CONFIG_PARM = 211;

    final static int DSE_COMPUTE_CONN_SEV_INLINE = 212;

    /**
     * BEGIN at 213 pairs by name with DSE_END_NAMEBASE_TRANSACTION at 187, so here the end code is
     * lower than the begin code; don't assume end equals begin plus one.
     */
    final static int DSE_BEGIN_NAMEBASE_TRANSACTION = 213;

    final static int DSE_DB_DIRXML = 214;
    final static int DSE_VR_DRIVER_STATE_CHANGE = 215;
    final static int DSE_REQ_UPDATE_SERVER_STATUS = 216;
    final static int DSE_DB_DIRXML_DRIVERS = 217;

    final static int DSE_DB_NDSMON = 218;

    final static int DSE_CHANGE_SERVER_ADDRS = 219;

    final static int DSE_DB_DNS = 220;
    final static int DSE_DB_REPAIR = 221;
    final static int DSE_DB_REPAIR_DEBUG = 222;
    final static int DSE_REPAIR_PROGRESS = 223;
    final static int DSE_ITERATOR = 224;

    final static int DSE_DB_SCHEMA_DETAIL = 225;
    final static int DSE_LOW_LEVEL_JOIN_BEGIN = 226;
    final static int DSE_DB_IN_SYNC_DETAIL = 227;
    final static int DSE_PRE_DELETE_ENTRY = 228;
    final static int DSE_DB_SSL = 229;
    final static int DSE_DB_PKI = 230;
    final static int DSE_DB_HTTPSTK = 231;
    final static int DSE_DB_LDAPSTK = 232;
    final static int DSE_DB_NICIEXT = 233;
    final static int DSE_DB_SECRET_STORE = 234;
    final static int DSE_DB_NMAS = 235;
    final static int DSE_DB_BACKLINK_DETAIL = 236;
    /**
     * DSE_DB_DRL_DETAIL is the highest code at 237; a new event type goes after it at 238, and
     * DSE_MAX_EVENTS must then move to 239.
     */
    final static int DSE_DB_DRL_DETAIL = 237;
    
    /**
     * A bound, not an event: an array new T[DSE_MAX_EVENTS] has slots 0 to 237, one per code
     * above, and an incoming value v is in range only when 0 <= v && v < DSE_MAX_EVENTS, so this
     * entry stays last and one above the highest code.
     */
    final static int DSE_MAX_EVENTS = 238;  // THIS SHOULD ALWAYS BE
                                            // LAST

}
