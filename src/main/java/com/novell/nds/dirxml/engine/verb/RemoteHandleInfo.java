package com.novell.nds.dirxml.engine.verb;

/**
 * Stores the Information about the remote handle. The information includes the
 * DN of the remote server and the client ID, which together identify the
 * remote context associated with the handle. A timeout period is kept for the stored
 * handle.
 *
 * @see RemoteHandles
 *
 */
class RemoteHandleInfo
{
    private long _clientID;
    private int _remoteHandle;
    private long _driverEntryID;
    private String _serverDN;
    private String _attrName;


    /**
     * 0 means "not yet set" to getExpTime, so the constructor's call counts from the current time.
     */
    private long _expiration = 0;

    /**
     * Constructor to create a new Remote HandleInfo. It takes the handle, which is a
     * remote handle corresponding to a remote server on which a verb is called and
     * a timeout period for the handle.
     *
     * @param remoteHandle handle referring to the remote server
     * @param expiration timeout period for this handle
     * @param clientID ID of the client who created this handle
     * @param driverEntryID EntryID of the driver which created this handle
     * @param serverDN DN to the remote server
     * @param attrName attribute name associated with this handle
     */
    public RemoteHandleInfo(int remoteHandle, long expiration, long clientID, long driverEntryID, String serverDN, String attrName)
    {
        // The timeout is not clamped here. A zero or negative value gives an expiration at or
        // before the creation time, and the next timeout pass then removes the handle.
        _remoteHandle = remoteHandle;
        _clientID = clientID;
        _driverEntryID = driverEntryID;
        _expiration = RemoteHandles.getExpTime(_expiration, expiration);
        _serverDN = serverDN;
        _attrName = attrName;
    }

    /**
     * Returns the expiration time for this RemoteHandle
     *
     * @return the expiration time of the handle
     */
    public long getExpiration()
    {
        return _expiration;
    }

    /**
     * Adjust the expiration time of the remote handle for the specified number of minutes
     *
     */
    public void adjustExpiration(int additionalMinutes)
    {
        // Adds to the stored expiration, not to the current time.
        _expiration = RemoteHandles.getExpTime(_expiration, (long)additionalMinutes);
    }

    /**
     * Returns the DN of the remote server associated wit this handle
     *
     * @return string containing the DN of the remote server
     */
    public String getServerDN()
    {
        return _serverDN;
    }

    /**
     * Returns the ID of the client who created this handle
     *
     * @return ID of the client who created this handle
     */
    public long getClientID()
    {
        return _clientID;
    }

    /**
     * Returns the remote handle associated with this object
     *
     * @return remote handle
     */
    public int getHandle()
    {
        return _remoteHandle;
    }

    /**
     * Returns the EntryID of the driver which created this remote handle
     *
     * @return EntryID of the driver
     */
    public long getDriverEntryID()
    {
        return _driverEntryID;
    }

    /**
     * Returns the attribute name associated with this remote handle
     *
     * @return attribute name
     */
    public String getAttrName()
    {
        return _attrName;
    }
}
