package com.novell.nds.dirxml.engine.verb;

/**
 * Stores the Information about the result data.  Result data
 * currently consists of an offset and expiration.
 *
 *
 */
class ResultData
{
    private int     m_offset;
    private int     m_size;
    private long    m_expiration;

    /**
     * Constructor to create a new Result Data object.
     *
     * @param size size of the data associated with the handle
     * @param timeoutMins timeout period in minutes for this handle
     */
    public ResultData(int size, int timeoutMins)
    {
        this.m_size = size;
        this.m_offset = 0;

        adjustTimeout(timeoutMins);
    }

    /**
     * Returns the offset.  The offset specifies the point
     * in the data that the handle is currently at.
     *
     * @return offset
     */
    public int getOffset()
    {
        return m_offset;
    }

    /**
     * Adjust the offset of the result data
     *
     * @return false if the offset is greater than or equal to the size
     *
     */
    public boolean adjustOffset(int delta)
    {
        // The offset is advanced even when the result is false. With size 100 and offset 90,
        // adjustOffset(10) sets offset 100 and returns false.
        m_offset += delta;

        if (m_offset >= m_size)
           return false;
        else
           return true;
    }

    /**
     * Adjusts the timeout of the result data.
     */
    public void adjustTimeout(int timeoutMins)
    {
        // Each call restarts the expiration from the current time; it does not add to the previous
        // expiration.
        long tOut;

        // clamp the timeout to between 1 and 10 minutes
        if (timeoutMins < 1)
           tOut = 1;
        else if (timeoutMins > 10)
           tOut = 10;
        else
           tOut = timeoutMins;

        m_expiration = System.currentTimeMillis() + (tOut * 60 * 1000);
    }

    public boolean isExpired()
    {
        // Inclusive: the data counts as expired at exactly m_expiration.
        return (System.currentTimeMillis() >= m_expiration);
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("ResultData : Size = ").append(this.m_size).append(", Offset = ").append(m_offset).append(", Expiration = ").append(m_expiration);

        return sb.toString();
    }
}
