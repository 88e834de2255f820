package com.novell.nds.dhutil;

/**
 * Reader/writer lock contract. Each lock call should be paired with the matching unlock call.
 */
public interface SharedSync
{
	/**
	 * Obtain lock for read
	 */
	public void lockForRead();

	/**
	 * Unlock from read
	 */
	public void unlockForRead();

	/**
	 * Obtain Lock for write
	 */
    public void lockForWrite();

	/**
	 * Unlock after write
	 */
    public void unlockForWrite();

}
