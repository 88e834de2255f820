package com.novell.nds.dhutil;

import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.util.Base64Codec;

import novell.jclient.JCContext;

import org.w3c.dom.Element;

public abstract class SPMAgent
{
	/**
	*  Maximum password that can be stored by simple password management defined on this platform
	*/
	public static final int SPM_MAX_PASSWORD_CHARS = NMASSimplePwd.MAX_SIMPLE_PWD_LENGTH;
	
	/**
	*  Masks on password set operation.
	*/
	/**
	*  Delete the HSP (Hidden Simple Password) value.
	*/
	public static final int SPM_DELETE_HSP = 0x01; //  (1L)

	/**
	*  Set to disable the HSP value.
	*/
	public static final int SPM_DISABLE_HSP_SYNC = 0x02; //  (2L << 0)

	/**
	*  Set to allow external system to set the SPM for iManager.
	*/
	public static final int SPM_ALLOW_EXTERNAL_SYNC = 0x04; //  (2L << 1)

	/**
	*  SPM functions version
	*/
	public static final int SPM_FUNCTION_VERSION = 0x01; //  (1L)

	/**
	* Flags for getting a password.
	*/
	/**
	*  Set to issue a request that the updated password only be supplied by a user $admin or 
	*  integrated admin class application.
	*/
	public static final int SPM_ADMIN_REQUEST = 0x01; //  (0x01 << 0)

	/**
	* Flags for setting a password.
	*/
	/**
	*  Set if this is a legacy password and not an iManager password.
	*/
	public static final int SPM_SET_LEGACY_PWD = 0x02; //  (0x02 << 0)

	/**
	*  Delete a simple password.
	*/
	public static final int SPM_DEL_LEGACY_PWD = 0x04; //  (0x02 << 1)

	/**
	*  Password policy will be ignored.
	*/
	public static final int SPM_IGNORE_POLICY = 0x08; //  (0x02 << 2)

	/**
	*  Flags for Expiring the password
	*/
	public static final int SPM_EXPIRE_NOW = 0x10; // (0x02 << 3)

	/**
	* New password will not be synced to the simple password store
	*/
	public static final int SPM_NO_LEGACY_SYNC = 0x20;

	/**
	* New password for distributed password system will be set
	*/
	public static final int SPM_DIST_SYNC = 0x40;

	/**
	 * Sync request
	 */
	public static final int SPM_SYNC_REQUEST = 0x01;

	/**
	 * Request for the SPM Password Information
	 */
	public static final int SPM_INFO_REQUEST = 0x02;

	/**
	*  Password is expired
	*/
	public static final int SPM_EXPIRED = 0x01; //  (0x01 << 0)

	/**
	*  The password is expired and remaining grace login contains the grace login count.
	*/
	public static final int SPM_GRACE_LOGIN_LIMIT = 0x02; //  (0x01 << 1)

	/**
	*  Password never expire.
	*/
	public static final int SPM_NO_PASSWORD_EXPIRATION = -1;

	/**
	 * Unlimited Grace Login
	 */
	public static final int SPM_UNLIMITED_GRACE_LOGIN = 255;

	/**
	 * SPM Agent Names
	 */
	public static final String AGENT_DIRXML = "Agent Dirxml";

	/**
	 * Hash Tokens
	 */
	public static final String MD5 = "{MD5}";
	public static final String SHA = "{SHA}";
	public static final String CRYPT = "{CRYPT}";


	/**
	 * Password data from the native get calls, from a stored simple password, or from an XDS
	 * element. Each constructor sets only some of the fields.
	 */
	public static class PasswordInfo
	{
		public PasswordInfo(String password, long passwordLength, long infoFlags, long remainingLifeTime, long remainingGraceLogins)
		{
			this.password = password;
			this.passwordLength = passwordLength;
			this.infoFlags = infoFlags;
			this.remainingLifeTime = remainingLifeTime;
			this.remainingGraceLogins = remainingGraceLogins;
		}

        /**
         * Byte 0 is an NMASSimplePwd ID, followed by the data and an optional trailing zero byte.
         * Example: {0x03, a, b, c, 0} gives the data {a, b, c}, shown as "{MD5}" plus its Base64
         * text.
         */
        public PasswordInfo(byte simplePassword[])
	    {
           if ( simplePassword == null)
           {
            password = null;
            passwordLength = 0;
            return;
           }

		   // a byte array buffer to hold the simple pasword without the 
		   // leading id and the trailing null.
           byte bufferSimpleData[] = null;
           // find out if the simplePassword has a trailing '\0':

           if ( simplePassword[simplePassword.length -1] != '\0' )
           {
             // With no trailing zero, only the ID byte is dropped.
             bufferSimpleData = new byte[simplePassword.length - 1];
             // copy the simpleData to the buffer:
             System.arraycopy(simplePassword,1,bufferSimpleData,0,(simplePassword.length-1));

           }
           else
           {
             bufferSimpleData = new byte[simplePassword.length -2];
             System.arraycopy(simplePassword,1,bufferSimpleData,0,(simplePassword.length-2));
           }

		   try
		   {
            String strPwd = new String(Base64Codec.encode(bufferSimpleData));

            byte mdIDByte  = NMASSimplePwd.MD5_ID.getBytes("UTF-8")[0];
            byte shaIDByte = NMASSimplePwd.SHA1_HASH_ID.getBytes("UTF-8")[0];
            byte ucIDByte  = NMASSimplePwd.UNIX_CRYPT_ID.getBytes("UTF-8")[0];
            byte clIDByte  = NMASSimplePwd.CLEAR_TEXT_ID.getBytes("UTF-8")[0];
			if( simplePassword[0] == mdIDByte )
			{
				password = MD5 + strPwd;
			}
			else if ( simplePassword[0] == shaIDByte )
			{
				password = SHA + strPwd;
			}
			else if ( simplePassword[0] == ucIDByte )
			{
				// Crypt data is kept as text after the ID byte, without Base64 and without the
				// terminator.
				password = CRYPT + new String(simplePassword, 1, bufferSimpleData.length);
			}
			else if( simplePassword[0] == clIDByte )
			{
				// Clear text keeps every byte after the ID, then strips the trailing zero
				// character if there is one.
				password = new String(simplePassword, 1, (simplePassword.length-1));
				if(simplePassword[simplePassword.length -1] == '\0')
				{
					password = password.substring(0, password.length() - 1);
				}
			}
		   }
		   catch(Throwable e)
		   {
            // Same decoding with the platform default charset, reached when any step above throws.
            String strPwd = new String(Base64Codec.encode(bufferSimpleData));

            byte mdIDByte  = (NMASSimplePwd.MD5_ID.getBytes())[0];
            byte shaIDByte = (NMASSimplePwd.SHA1_HASH_ID.getBytes())[0];
            byte ucIDByte  = (NMASSimplePwd.UNIX_CRYPT_ID.getBytes())[0];
            byte clIDByte  = (NMASSimplePwd.CLEAR_TEXT_ID.getBytes())[0];
			if( simplePassword[0] == mdIDByte )
			{
				password = MD5 + strPwd;
			}
			else if ( simplePassword[0] == shaIDByte )
			{
				password = SHA + strPwd;
			}
			else if ( simplePassword[0] == ucIDByte )
			{
				password = CRYPT + new String(simplePassword, 1, bufferSimpleData.length);
			}
			else if( simplePassword[0] == clIDByte )
			{
				password = new String(simplePassword, 1, (simplePassword.length-1));
				if(simplePassword[simplePassword.length -1] == '\0')
				{
					password = password.substring(0, password.length() - 1);
				}
			}
		   }
		   // Counts the characters of the stored form, prefix included. Example: "{MD5}" plus 24
		   // Base64 characters gives 29.
		   passwordLength = (password == null) ? 0 : password.length();
	    }

		/**
		 * The add-attr element is the parent of ndsEl, or else its grandparent. The element above
		 * it supplies the association, the DNs and the class name.
		 */
		public PasswordInfo(Element ndsEl, long operation)
		{
			this.ndValue = ndsEl;
			this.operation = operation;
			assocValue = null;
			password = XdsUtil.getChildText(ndsEl);
			destDN = null;
			srcDN = null;
			className = null;
			Element add = (Element)ndsEl.getParentNode();
			if(add != null && !add.getNodeName().equals("add-attr"))
			{
				add = (Element)add.getParentNode();
			}
			// Only enforce-password-policy="false" sets SPM_IGNORE_POLICY; otherwise setFlags
			// stays 0.
			if(add != null && add.getAttributeNS(null, "enforce-password-policy").equals("false"))
			{
				setFlags = SPMAgent.SPM_IGNORE_POLICY;
			}
			Element em = (Element)add.getParentNode();
			if(em != null)
			{
				assocValue = XdsUtil.getAssociationValue(em);
				srcDN = em.getAttributeNS(null, "src-dn");
				destDN = em.getAttributeNS(null, "dest-dn");
				className = em.getAttributeNS(null, "class-name");
			}
		}		

		public String getPassword()
		{
			return getPassword(false);
		}

		/**
		 * With respectOperation true, operation values 1, 3, 6 and 7 give null. The other
		 * constructors leave operation at 0, so their password is always returned.
		 */
		public String getPassword(boolean respectOperation)
		{
			if(respectOperation)
			{
				// Filter it out if these operations.
				if(operation == 6L ||
				   operation == 7L ||
				   operation == 3L ||
				   operation == 1L )
				{
					return null;
				}
			}
			return password;
		}

		public long getInfoFlags()
		{
			return infoFlags;
		}
		
		public long getPasswordLength()
		{
			return passwordLength;
		}
		
		public long getRemaingingLifeTime()
		{
			return remainingLifeTime;
		}
		
		public long getRemaingingGraceLogins()
		{
			return remainingGraceLogins;
		}

		/**
		 * Reverses the byte[] constructor. The prefix test ignores case, but the data is cut from
		 * the original password. Example: "{SHA}" plus Base64 text gives the SHA-1 ID byte, the
		 * decoded bytes and a zero.
		 */
		public byte[] getSimpleData()
		{
			String idString = NMASSimplePwd.CLEAR_TEXT_ID;
			String pwd = password.toUpperCase();
			int offset = 0;

			if (pwd.startsWith(MD5))
			{
				idString = NMASSimplePwd.MD5_ID;
				offset = MD5.length();
			}
			else if (pwd.startsWith(SHA))
			{
				idString = NMASSimplePwd.SHA1_HASH_ID;
				offset = SHA.length();
			}
			else if (pwd.startsWith(CRYPT))
			{
				idString = NMASSimplePwd.UNIX_CRYPT_ID;
				offset = CRYPT.length();
			}
			// Without a known prefix the value is clear text: the ID character, the password and a
			// zero, encoded as UTF-8, or in the platform charset if that fails.
			if (offset == 0)
			{
				// Will include terminating zero byte.
				String temp = idString + password + "\0";
				
				try
				{
					return temp.getBytes("UTF-8");					
				}
				catch(Throwable e)
				{
					return temp.getBytes();
				}
			}

			// Get Substring...
			try {
				String temp = password.substring(offset);
				byte[] bI;
				
				if (pwd.startsWith(CRYPT))
				{
					try
					{
						bI = temp.getBytes("UTF-8");
					}
					catch(Throwable e)
					{
						bI = temp.getBytes();
					}
				}
				else
				{
					// Only MD5 and SHA data is Base64. If decoding throws, the catch below makes
					// the method return null.
					bI = Base64Codec.decode(temp);
				}
				// Leading id byte, data, terminating zero byte.
				byte[] ret = new byte[bI.length + 2];
				
				byte[] id = null;
				try
				{
					id = idString.getBytes("UTF-8");
				}
				catch(Throwable e)
				{
					id = idString.getBytes();
				}
				
				ret[0] = id[0];
				int t = 0;
				for(t = 0; t < bI.length; t++)
				{
					ret[t + 1] = bI[t];
				}
				// t equals bI.length here, so the zero goes into the last slot, ret.length - 1.
				ret[t + 1] = 0;
				return ret;
			}
			catch(Throwable e1)
			{
			}
			return null;
		}

		public String getAssociation()
		{
			return assocValue;
		}

		public String getSrcDN()
		{
			return srcDN;
		}

		public String getDestDN()
		{
			return destDN;
		}

		public long getSetFlags()
		{
			return setFlags;
		}
		
		public String getClassName()
		{
			return className;
		}

		/**
		*  Password
		*/
		protected String password;
		
		/**
		*  The length of the password.
		*/
		protected long passwordLength;
		
		/**
		*  One or more of the following flags.
		*	SPM_EXPIRED means the password is expired.
		*	SPM_GRACE_LOGIN_LIMIT means the password is expired and remaining grace login contains the grace login count.
		*/
		protected long infoFlags;
		
		/**
		*  Remaining password lifetime in seconds.
		*/
		protected long remainingLifeTime;
		
		/**
		*  Remaining grace logins.
		*/
		protected long remainingGraceLogins;
		
		private Element ndValue;
		private long operation;
		private long setFlags;
		private String assocValue;
		private String destDN;
		private String srcDN;
        private String className;


	}

	public static native int registerSPMAgents(String client)
		throws DSErr;

	public static native int deregisterSPMAgents(String client)
		throws DSErr;

	public static native PasswordInfo getSPMPassword(String dn, String treeName, String serverDN, String sdkName, long flags)
		throws DSErr;

	public static native int setSPMPassword(String dn, String treeName, String serverDN, String sdkName,
												String currentPassword, long flags)
		throws DSErr;

	public static native int checkSPMPasswordPolicy(String dn, String treeName, String serverDN, String sdkName,
										  String proposedPassword)
		throws DSErr;

	public static native PasswordInfo getSPMDistPassword(String dn, String treeName, String serverDN, String sdkName, long flags)
		throws DSErr;

	public static native int setSPMDistPassword(String dn, String treeName, String serverDN, String sdkName,
												String currentPassword, long flags)
		throws DSErr;

	public static native int checkSPMDistPasswordPolicy(String dn, String treeName, String serverDN, String sdkName,
										  String proposedPassword)
		throws DSErr;

	public static native PasswordInfo getSimplePassword(int numMethodIDs,
														String tag,
														int methodIDs[],
														String ndsdn)
	throws DSErr;

	public static native int setSimplePassword(int numMethodIDs, String tag,
			int methodIDs[], String ndsdn, byte [] simplePwdBuffer) throws DSErr;

	public static native int deleteSimplePassword(int numMethodIDs, String tag,
			int methodIDs[], String ldapuri) throws DSErr;
	/**
	 * A distribution (universal) password, as read from the password service or from the text
	 * of an XDS value element.
	 */
	public static final class SPMPassword
	{
		private final String value;

		SPMPassword(String value)
		{
			this.value = value;
		}

		public static SPMPassword construct(Element value)
		{
			return new SPMPassword(XdsUtil.getChildText(value));
		}

		public String getValue()
		{
			return value;
		}
	}

	/**
	 * A simple password in its text form: clear text, or a hash with its "{MD5}", "{SHA}" or
	 * "{CRYPT}" prefix (see PasswordInfo for the stored byte form).
	 */
	public static final class SimplePassword
	{
		private final String value;

		SimplePassword(String value)
		{
			this.value = value;
		}

		public static SimplePassword construct(Element value)
		{
			return new SimplePassword(XdsUtil.getChildText(value));
		}

		public String getValue()
		{
			return value;
		}
	}

	/**
	 * Reads the distribution password of an entry on behalf of the trustee (for example a
	 * driver) through the named password agent.
	 */
	public static native SPMPassword getSPMDistPassword(String agent, long trusteeEntryID, long entryID, long flags)
		throws DSErr;

	public static native void setSPMDistPassword(String agent, long trusteeEntryID, long entryID,
												 SPMPassword password, long setFlags)
		throws DSErr;

	public static native SimplePassword getSimplePassword(long entryID)
		throws DSErr;

	public static native void setSimplePassword(long entryID, SimplePassword password)
		throws DSErr;

	public static native void deleteSimplePassword(long entryID)
		throws DSErr;

	/**
	 * Starts decoding the distribution password values that events of the entry carry.
	 * @return a handle for nspmDistPasswordValue, released by nspmDistPasswordValueCleanup
	 */
	public static native long nspmDistPasswordValueInit(String agent, long trusteeEntryID, long entryID)
		throws DSErr;

	/**
	 * @return the password carried by the octets of a distribution password event value
	 */
	public static native char[] nspmDistPasswordValue(long handle, byte[] octets)
		throws DSErr;

	public static native void nspmDistPasswordValueCleanup(long handle)
		throws DSErr;

	/**
	 * Starts generating random passwords that satisfy the password policy of the given entry.
	 * @return a handle for nspmRandomPasswordGenerate, released by nspmRandomPasswordCleanup
	 */
	public static native long nspmRandomPasswordInit(long policyEntryID)
		throws DSErr;

	public static native char[] nspmRandomPasswordGenerate(long handle)
		throws DSErr;

	public static native void nspmRandomPasswordCleanup(long handle)
		throws DSErr;

	/**
	 * @return the text of an error code of the password calls
	 */
	public static String getErrorName(int code)
	{
		return new DSErr(code).getMessage();
	}

	/**
	 * Extract the dClientContext number from a JCContext.
	 * 
	 * @param clientContext the client context.
	 */
	public static int extractDClientContext(JCContext clientContext)
	{
		// Depends on the text of clientContext.toString(): the number is read between the first
		// '=' and the first ','. Example: "x=42,y" gives 42. Any other layout throws
		// StringIndexOutOfBoundsException or NumberFormatException.
		String temp = clientContext.toString();
		String temp2 = temp.substring(temp.indexOf('=') + 1, temp.indexOf(','));
		return ((new Integer(temp2)).intValue());
	}
}
