/*
 * Exposes static calls into the native dhutilj library that convert between directory entry,
 * schema, attribute and class IDs and their names, and that read local agent and server
 * information. The static block loads the library on first use of the class.
 * getLocalSchemaName(long, boolean) first checks four special rights IDs against two parallel
 * lookup tables and otherwise falls back to the native lookup. LocalAgentInfo and ServerInfo are
 * plain holders that the native calls return.
 */
package com.novell.nds.dhutil;

/**
 * Collection of static methods supporting DDS operations.
 */
public abstract class DDSServ
{
	/**
	 * Entry name conversion option.
	 *
	 * @see #getLocalEntryName(long, int)
	 */
   public static final int DDS_TYPED               = 0x10;
   /**
	 * Entry name conversion option.
	 *
	 * @see #getLocalEntryName(long, int)
	 */
   public static final int DDS_FULL_DOT_FORM       = 0x20;
   /**
	 * Entry name conversion option.
	 *
	 * @see #getLocalEntryName(long, int)
	 */
   public static final int DDS_PARTIAL_DOT_FORM    = 0x40;
   /**
	 * Entry name conversion option.
	 *
	 * @see #getLocalEntryName(long, int)
	 */
   public static final int DDS_RESTRICT_TO_DS_NAMES= 0x80;

   /**
    * These special IDs are the values that getLocalSchemaName(long, boolean) can translate into
    * bracketed names without a native lookup.
    */
   public static final long ID_A_ENTRY_RIGHTS = -0x00FFFFFBl;
   public static final long ID_A_ALL_ATTRS_RIGHTS = -0x00FFFFF9l;
   public static final long ID_ANYTHING = -0x00FFFFECl;
   public static final long ID_NOTHING = -0x00FFFFEBl;

   public static final String SPECIAL_ATTR_NAME_ENTRY_RIGHTS = "[Entry Rights]";
   public static final String SPECIAL_ATTR_NAME_ALL_ATTR_RIGHTS = "[All Attributes Rights]";
   public static final String SPECIAL_ATTR_NAME_ANYTHING = "[Anything]";
   public static final String SPECIAL_ATTR_NAME_NOTHING = "[Nothing]";

   /**
    * Parallel to SPECIAL_ATTR_NAMES: the ID at each index maps to the name at the same index, so
    * both arrays must keep the same order and length.
    */
   private static long[] SPECIAL_ATTR_IDS =
   {
      ID_A_ENTRY_RIGHTS,
      ID_A_ALL_ATTRS_RIGHTS,
      ID_ANYTHING,
      ID_NOTHING
   };

   private static String[] SPECIAL_ATTR_NAMES =
   {
      SPECIAL_ATTR_NAME_ENTRY_RIGHTS,
      SPECIAL_ATTR_NAME_ALL_ATTR_RIGHTS,
      SPECIAL_ATTR_NAME_ANYTHING,
      SPECIAL_ATTR_NAME_NOTHING
   };

	public static native String getLocalEntryName(long entryID, int length)
		throws DSErr;
	public static native String convertEntryName(String eDN, int length)
		throws DSErr;
	public static native String getLocalSchemaName(long id)
		throws DSErr;
	/**
	 * The special IDs are checked only when translateSpecialIDs is true; for example ID_ANYTHING
	 * matches index 2 and returns "[Anything]" without a native call. Any other ID, or a false
	 * flag, goes to the native overload.
	 */
	public static String getLocalSchemaName(long id, boolean translateSpecialIDs)
		throws DSErr
	{
		if (translateSpecialIDs)
		{
			for (int i = 0; i < SPECIAL_ATTR_IDS.length; i++)
			{
				if (SPECIAL_ATTR_IDS[i] == id)
				{
					return SPECIAL_ATTR_NAMES[i];
				}
			}
		}
		return getLocalSchemaName(id);
	}
	public static native long getLocalAttributeID(String name)
		throws DSErr;
	public static native long getLocalClassID(String name)
		throws DSErr;
	public static native long getLocalEntryID(String name)
		throws DSErr;
	public static native long getAttributeID(long classID, String name)
		throws DSErr;

	public static native void setVRIMInitState(int count)
		throws DSErr;
	public static native void setDriverThreadID(long secs, int usecs, int drvID)
		throws  DSErr;

	public static class LocalAgentInfo
	{
		public LocalAgentInfo(int nameBaseState, String treeName)
		{
			this.nameBaseState = nameBaseState;
			this.treeName = treeName;
		}	
		public int getNameBaseState()
		{
			return nameBaseState;
		}
		public String getTreeName()
		{
			return treeName;
		}
		private int nameBaseState;
		private String treeName;
	}
	public static native LocalAgentInfo getLocalAgentInfo()
		throws DSErr;

	public static class ServerInfo
	{
		public ServerInfo(String dn, byte[] certData, byte[] keyData)
		{
			this.dn = dn;
			// The arrays are stored as passed, not copied, so later changes by the caller show
			// through getCertData and getKeyData.
			this.certData = certData;
			this.keyData = keyData;
		}
		public String getDN()
		{
			return dn;
		}
		public byte[] getCertData()
		{
			return certData;
		}
		public byte[] getKeyData()
		{
			return keyData;
		}
		private String dn;
		private byte[] certData;
		private byte[] keyData;
	}
	public static native ServerInfo getServerInfo(boolean includeCertData, boolean includeKeyData)
		throws DSErr;

	/**
 	 * Loads the native library when the class is first used.
	 */
	static
	{
		try
		{
			System.loadLibrary("dhutilj");
		}
		catch (UnsatisfiedLinkError e)
		{
			System.err.println(e);
			// Rethrowing stops the class from initializing, so later uses of the class fail rather
			// than reaching native methods that were never linked.
			throw e;
		}
	}
}
