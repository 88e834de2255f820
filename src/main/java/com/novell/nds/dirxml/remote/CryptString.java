package com.novell.nds.dirxml.remote;

/**
 *  Defines interface for classes performing symmetric password encryption.
 *
 */
public interface CryptString
{
	/**
	 * This method encrypts a character array containing a password and returns
	 * the encrypted password in the form of a byte array.  This method will
	 * use the key parameter as the encryption key.
	 *
	 *@param  strPass                 password be encrypted
	 *@param  strKey                  encryption key
	 *@return byte array containing encoded password
	 *@exception  CryptoException  if the encryption fails
	 */
	public byte[] encrypt(char[] strPass, char[] strKey) throws CryptoException;


	/**
	 * This method decrypts a byte array containing a password and returns
	 * the decrypted password in the form of a character array.  This method
	 * will use the key parameter as the decryption key.
	 *
	 *@param  bPass                   password to be decrypted
	 *@param  strKey                  decryption key
	 *@return char array containing decoded password
	 *@exception  CryptoException  if the decryption fails
	 */
	public char[] decrypt(byte[] bPass, char[] strKey) throws CryptoException;


	/**
	 * This utility method determines if data is an encrypted byte array
	 * encrypted with the new algorithm or the old algorithm.
	 *
	 *@param  data  byte array containing encoded Password
	 *@return true if data is encrypted with the new algorithm
	 */
	public boolean isEncryptionTypeNew(byte[] data);


	/**
	 * This method decrypts a byte array containing a password and returns
	 * the decrypted password in the form of a character array.
	 * This method will use the key parameter as the decryption key.
	 * This method uses the old key and decryption method.
	 *
	 *@param  bPass                   byte array containing encoded Password
	 *@param  strKey                  key used to encrypt password
	 *@return char array containing decoded password
	 *@exception  CryptoException  if the decryption fails
	 */
	public char[] decrypt_old(byte[] bPass, char[] strKey) throws CryptoException;
}
