/*
 * Suppresses repeats of the same log call. Each distinct pair of message text and exception class
 * is emitted at most once per frequency interval, and the calls dropped in between are counted and
 * reported with the next message that gets through. log checks the level, then asks filter whether
 * to emit. filter keeps one LogData per LogKey in a map guarded by the read-write lock, while each
 * LogData's counters are guarded by synchronizing on that LogData. Frequencies come from
 * per-message or per-exception-class registrations, otherwise from the default, and are fixed when
 * a key is first seen.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ThrottledCommonLogger extends CommonLoggerWrapper
{
    /**
     * Interval in milliseconds, one minute, since it is compared against differences of
     * System.currentTimeMillis values.
     */
    public static final Long DEFAULT_FREQUENCY = (long)(60000);
    /**
     * MessageFormat pattern filled with the original message as {0}, the suppressed count as {1}
     * and the elapsed period text as {2}.
     */
    public static final String DEFAULT_MSG_TEMPLATE = ("{0}\n(Repeated {1} times in last interval of {2})\n");
    
    private final ReadWriteLock m_lock = new ReadWriteLock();
    private final Map<LogKey,LogData> m_logMsgs = new HashMap<>();
    /**
     * Looked up by the exact runtime class of the thrown error, so registering a superclass does
     * not cover its subclasses.
     */
    private final Map<Class<? extends Throwable>,Long> m_errorFrequencies = new HashMap<>();
    private final Map<String,Long> m_msgFrequencies = new HashMap<>();
    private final String m_msgTemplate;
    /**
     * Changing it affects only keys first seen afterwards, because each LogData copies its
     * frequency when it is created.
     */
    private long m_defaultFrequency = DEFAULT_FREQUENCY;
    
    public ThrottledCommonLogger(CommonLogger logger)
    {
        this(logger, null);
    }

    public ThrottledCommonLogger(CommonLogger logger, String messageTemplate)
    {
        super(logger);
        m_msgTemplate = (StringUtil.isDefined(messageTemplate) ? messageTemplate : DEFAULT_MSG_TEMPLATE);
    }
    
    public long getDefaultFrequency()
    {
        return m_defaultFrequency;
    }
    
    public void setDefaultFrequency(long frequency)
    {
        m_defaultFrequency = frequency;
    }

    /**
     * A null type is ignored. Like the default, the frequency only applies to keys that have not
     * been seen yet.
     */
    public void registerFrequency(Class<? extends Throwable> errorType, long frequency)
    {
        if (errorType != null)
        {
            try (ReadWriteLock.LockState lock = this.getLock().lockForWrite())
            {
                this.getErrorFrequencies().put(errorType, frequency);
            }
        }
    }
    
    /**
     * Used only for calls without an error and matched by exact message text; messages
     * StringUtil.isDefined rejects are ignored.
     */
    public void registerFrequency(String msg, long frequency)
    {
        if (StringUtil.isDefined(msg))
        {
            try (ReadWriteLock.LockState lock = this.getLock().lockForWrite())
            {
                this.getMsgFrequencies().put(msg, frequency);
            }
        }
    }
    
    protected ReadWriteLock getLock()
    {
        return m_lock;
    }
    
    protected Map<LogKey,LogData> getLogMsgs()
    {
        return m_logMsgs;
    }
    
    protected Map<Class<? extends Throwable>,Long> getErrorFrequencies()
    {
        return m_errorFrequencies;
    }
    
    protected Map<String,Long> getMsgFrequencies()
    {
        return m_msgFrequencies;
    }
    
    protected String getMsgTemplate()
    {
        return m_msgTemplate;
    }
    
    /**
     * Returns null to suppress the call, or a FilterResult holding the count suppressed since the
     * last emission and that emission's time. Example with frequency 60000: a call at 0 is emitted
     * with count 0. Calls at 10000 and 20000 are suppressed, which makes the count 2. A call at
     * 70000 passes because 70000 - 0 >= 60000; it returns count 2 and time 0, resets the count and
     * stores 70000.
     */
    protected FilterResult filter(String msg, Throwable error, long now)
    {
        LogKey key = new LogKey(msg, error);
        LogData data;
        
        try (ReadWriteLock.LockState lock = this.getLock().lockForRead())
        {
            data = this.getLogMsgs().get(key);
        }
        
        if (data != null)
        {
            // Synchronizing on the entry keeps the time check, reset and increment atomic for that
            // key without holding the map lock.
            synchronized (data)
            {
                if ((now - data.getLastLoggedTime()) >= data.getFrequency())
                {
                    FilterResult retval = new FilterResult(data.getLoggedCount(), data.getLastLoggedTime());
                    
                    data.resetLoggedCount();
                    data.setLastLoggedTime(now);
                    
                    return retval;
                }
                
                data.incLoggedCount();
            }
            
            return null;
        }
        else
        {
            try (ReadWriteLock.LockState lock = this.getLock().lockForWrite())
            {
                // Re-check under the write lock in case another thread added the entry meanwhile
                LogData checkData = this.getLogMsgs().get(key);
                
                if (checkData == null)
                {
                    Long frequency;
                    // A key carrying an error uses only the error-class registrations, even if its
                    // message text also has a registration.
                    if (key.getErrorType() == null)
                        frequency = this.getMsgFrequencies().get(key.getMsg());
                    else
                        frequency = this.getErrorFrequencies().get(key.getErrorType());
                    if (frequency == null)
                        frequency = this.getDefaultFrequency();
                    checkData = new LogData(frequency);
                    // The first occurrence is always emitted, with count 0, so log prints the
                    // message without the repeat template.
                    FilterResult retval = new FilterResult(0, now);
                    
                    checkData.setLastLoggedTime(now);
                    checkData.resetLoggedCount();
                    this.getLogMsgs().put(key, checkData);
                    
                    return retval;
                }
                else
                {
                    // Another thread created the entry first, so this call counts as suppressed
                    // rather than starting a new interval.
                    synchronized (checkData)
                    {
                        checkData.incLoggedCount();
                    }
                    return null;
                }
            }
        }
    }

    @Override
    public void log(Level level, String msg)
    {
        log(level, msg, null);
    }

    @Override
    public void log(Level level, String msg, Throwable thrown)
    {
        // Checked before filter, so calls at disabled levels neither create entries nor count as
        // suppressed.
        if (this.isLoggable(level))
        {
            long nowMillis = System.currentTimeMillis();
            FilterResult result = filter(msg, thrown, nowMillis);
            
            if (result == null)
                return;
            
            String logMsg = msg;
            
            if (result.getCount() > 0)
            {
                // The period runs from the previous emission to now, which is 70000 ms in the
                // example above, not the configured frequency.
                logMsg = MessageFormat.format(
                        this.getMsgTemplate(),
                        (logMsg != null) ? logMsg : "",
                        Integer.toString(result.getCount()),
                        DateTimeUtil.toTersePeriod(nowMillis - result.getLastLoggedTime()));
            }
            
            if (thrown == null)
                super.log(level, logMsg);
            else
                super.log(level, logMsg, thrown);
        }
    }
    
    protected static final class FilterResult
    {
        private final int m_count;
        private final long m_lastLoggedTime;
        
        public FilterResult(int count, long lastLoggedTime)
        {
            m_count = count;
            m_lastLoggedTime = lastLoggedTime;
        }
        
        public int getCount()
        {
            return m_count;
        }
        
        public long getLastLoggedTime()
        {
            return m_lastLoggedTime;
        }
    }
    
    /**
     * Per-key throttle state. Its mutable fields change only inside synchronized blocks on the
     * instance, or before a new entry is put in the map.
     */
    protected static class LogData
    {
        private final long m_frequency;
        private long m_lastLoggedTime;
        private int m_loggedCount;
        
        public LogData(long frequency)
        {
            m_frequency = frequency;
        }
        
        public long getFrequency()
        {
            return m_frequency;
        }
        
        public long getLastLoggedTime()
        {
            return m_lastLoggedTime;
        }
        
        public void setLastLoggedTime(long lastLoggedTime)
        {
            m_lastLoggedTime = lastLoggedTime;
        }
        
        public int getLoggedCount()
        {
            return m_loggedCount;
        }
        
        public void incLoggedCount()
        {
            m_loggedCount++;
        }
        
        public void resetLoggedCount()
        {
            m_loggedCount = 0;
        }
    }

    /**
     * Identity of a throttled call, so the same message with different exception types, or with
     * none, is throttled separately.
     */
    protected static class LogKey
    {
        private final String m_msg;
        private final Class<? extends Throwable> m_errorType;
        private final int m_hashCode;
        
        public LogKey(String msg, Throwable error)
        {
            m_msg = msg;
            m_errorType = ((error != null) ? error.getClass() : null);
            // Computed once from both final fields, so it cannot change while the key sits in the
            // map.
            m_hashCode = HashCodeUtil.hash(HashCodeUtil.hash(0, this.getMsg()), this.getErrorType());
        }
        
        public String getMsg()
        {
            return m_msg;
        }
        
        public Class<? extends Throwable> getErrorType()
        {
            return m_errorType;
        }
        
        @Override
        public int hashCode()
        {
            return m_hashCode;
        }

        @Override
        public boolean equals(Object rhs)
        {
            if (this == rhs)
                return true;
            if (rhs instanceof LogKey)
            {
                return (StringUtil.areReferencesEqual(this.getMsg(), ((LogKey)rhs).getMsg()) &&
                        ObjectUtil.areReferencesEqual(this.getErrorType(), ((LogKey)rhs).getErrorType()));
            }
            
            return false;
        }
    }
}
