package com.novell.nds.dirxml.engine.cache;

import com.novell.nds.dhutil.DSErr;

import java.io.IOException;

/**
 * Class derived from <code>IOException</code> that allows a {@link DSErr} to
 * be saved.
 */
public class DSErrIOException
    extends IOException
{
    /**
     * Construct an instance.
     */
    DSErrIOException(
        DSErr e,
        String detail)
    {
        super(detail);
        // The DSErr is kept for getCode and getMessage, which both dereference it, so it must not
        // be null.
        dsErr = e;
    }

    /**
     * Get the message of this object, which includes the detail message of the
     * parent class as well as the message from the contained {@link DSErr}.
     * 
     * @return the message of this object, which includes the detail message of
     *         the parent class as well as the message from the contained
     *         <code>DSErr</code>
     */
    public String getMessage()
    {
        // Joins the detail and the DSErr message with a space, for example "Read of cache 42.TAO
        // failed " followed by the DSErr text.
        return super.getMessage() + " " + dsErr.getMessage();
    }

    /**
     * Get the contained {@link DSErr}.
     * 
     * @return the contained <code>DSErr</code>
     */
    public DSErr getDSErr()
    {
        return dsErr;
    }

    /**
     * Get the error code from the contained {@link DSErr}.
     * 
     * @return the error code from the contained <code>DSErr</code>
     */
    public int getCode()
    {
        return dsErr.getCode();
    }

    private DSErr dsErr;
}
