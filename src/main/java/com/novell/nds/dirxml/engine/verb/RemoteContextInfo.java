package com.novell.nds.dirxml.engine.verb;

import novell.jclient.JCContext;
import novell.jclient.JCException;

/**
 * Stores the Information about the remote context.
 *
 * @see RemoteHandles
 *
 */
class RemoteContextInfo
{
    /**
     * May be null when the remote context could not be created; getRemoteContext then returns
     * null.
     */
    private JCContext _remoteContext;
    private long _expiration = 0;

    /**
     * Constructor to create a new RemoteContext. It takes the JCContext, which is a
     * remote context corresponding to a remote server on which a verb is called and
     * a timeout period for the handle.
     *
     * @param remoteContext JCContext pointing to the remote server
     * @param expiration timeout period for this context
     */
    public RemoteContextInfo(JCContext remoteContext, long expiration)
    {
        // A zero or negative timeout becomes one minute, so a new record never starts out already
        // expired.
        if(expiration<=0)
           expiration =1;    // force 1 min as the expiration time

        // _expiration is still 0 here, so getExpTime counts from the current time. A timeout of 5
        // gives now + 300000 ms.
        _expiration = RemoteHandles.getExpTime(_expiration, expiration);
        _remoteContext = remoteContext;
    }

    /**
     * Returns the expiration time for this RemoteContext
     *
     * @return the expiration time of the handle
     */
    long getExpiration()
    {
        return _expiration;
    }

    /**
     * Adjust the expiration time of the remote context for the specified number of minutes
     *
     */
    void adjustExpiration(int additionalMinutes)
    {
        // Adds to the existing expiration rather than to the current time, so repeated adjustments
        // accumulate.
        _expiration = RemoteHandles.getExpTime(_expiration, (long)additionalMinutes);
    }

    /**
     * Return the remote JCContext.  A new JCContext is returned each time
     * getRemote Context is called.  This allows the remote context to be
     * used in multiple threads.  The remote context must be "freed"
     * when it is no longer needed.
     *
     * On error null is returned.
     *
     * @return JCContext
     */
    JCContext getRemoteContext()
    {
        // the context could not be created when this record was registered
        if (_remoteContext == null)
            return null;

        try {
            // The caller owns the duplicate and must free it; the stored context itself is never
            // handed out.
            return _remoteContext.duplicate();
        }
        catch (JCException e) {
            return null;
        }
    }
}
