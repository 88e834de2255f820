package com.novell.nds.dhutil;

public final class NMASSimplePwd
{
	/**
	 * Each single byte becomes a one-character ID string. SPMAgent.PasswordInfo compares the first
	 * byte of a stored simple password against these.
	 */
	private static final byte[] clearTextIDByte = {0x01};
	private static final byte[] sha1HashIDByte  = {0x02};
	private static final byte[] md5IDByte       = {0x03};
	private static final byte[] unixCryptIDByte = {0x04};
	private static final byte[] sshaIDByte      = {0x08};	
	public  static final int MAX_SIMPLE_PWD_LENGTH = 512;
	public  static final String SIMPLE_PWD_TAG = "Password Hash";
	public  static final int[] METHOD_ID = {0};
	
	public static final String CLEAR_TEXT_ID = new String(clearTextIDByte);	// Clear text
	
	public static final String SHA1_HASH_ID = new String(sha1HashIDByte); // SHA-1 hash, shown Base 64 encoded with the "{SHA}" prefix
	
	public static final String MD5_ID = new String(md5IDByte); // MD5 hash, shown Base 64 encoded with the "{MD5}" prefix
	
	public static final String UNIX_CRYPT_ID = new String(unixCryptIDByte); // Unix crypt, shown with the "{CRYPT}" prefix
	public static final String SSHA_ID = new String(sshaIDByte); // SSHA hash
}
