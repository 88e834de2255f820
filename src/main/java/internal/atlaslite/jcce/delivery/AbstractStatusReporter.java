package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base implementation of {@link HasStatusReporting}.
 *
 * @param <S> The status type
 */
public abstract class AbstractStatusReporter<S> implements HasStatusReporting<S>
{

    /**
     * The read/write lock guarding the recorders
     */
    private final ReadWriteLock m_lock = new ReadWriteLock();

    /**
     * The current recorder id
     */
    private int m_recorderId = 0;
    
    /**
     * The recorders for sender output
     */
    private Map<Integer, HasStatusRecording<S>> m_mappedRecorders;

    /**
     * A snapshot list of the
     * {@link #m_mappedRecorders mapped recorders}
     * on last reference by {@link #getRecorders()}
     */
    private volatile Collection<HasStatusRecording<S>> m_recorders;
    
    /**
     * Constructor
     */
    public AbstractStatusReporter()
    {
        super();
    }

    /**
     * Get the read/write lock
     */
    protected ReadWriteLock getLock()
    {
        return m_lock;
    }
    
    /**
     * Report the delivery status
     *
     * @param status    The status
     * @param exception The exception
     */
    protected void reportStatus(
        S status, 
        Throwable exception)
    {
        // Iterates a snapshot, so recorders registered or deregistered during this pass don't
        // affect it. A throw from one recorder doesn't stop the others from being called.
        for (HasStatusRecording<S> r : getRecorders())
        {
            try 
            {
                r.receiveReport(status, exception);
            } 
            catch (Throwable t)
            {
                // Silently ignore
            }
        }
    }
    
    /**
     * Get the recorders as a snapshot list
     */
    private Collection<? extends HasStatusRecording<S>> getRecorders()
    {
        // The cached snapshot is read without the lock. Null means a register or deregister has
        // invalidated it since it was last built.
        Collection<HasStatusRecording<S>> recorders = m_recorders;
        if (recorders == null)
        {
            try (ReadWriteLock.LockState state 
                    = getLock().lockForRead())
            {
                // With no recorders, an empty list is returned and the snapshot stays null, so the
                // next call checks again under the lock.
                if (CollectionUtil.isEmpty(m_mappedRecorders))
                {
                    return Collections.emptyList();
                }
                else
                {
                    // The copy is made under the read lock, so the map can't change while it is
                    // copied. Concurrent readers may each build one, and those copies hold the
                    // same recorders.
                    m_recorders = 
                        new ArrayList<HasStatusRecording<S>>
                            (m_mappedRecorders.values());
                    recorders = m_recorders;
                }
            }
        }
        return recorders;
    }

    @Override
    public RecorderRegistration registerRecorder(
        HasStatusRecording<S> recorder)
    {
        // A null recorder gets a null registration rather than an exception, so callers must check
        // the result.
        if (recorder == null)
        {
            return null;
        }
        // Prevent modifying the recorders while we're using them.
        try (ReadWriteLock.LockState state 
                = getLock().lockForWrite())
        {
            // Ids start at 1 and are issued under the write lock, so each registration has a
            // unique key. Registering the same recorder twice adds two entries, and it then
            // receives every report twice.
            RecorderRegistrationImpl
                registration = new RecorderRegistrationImpl(++m_recorderId);
            
            // The map is created on the first registration, so reporting before any registration
            // takes the empty-list path.
            if (m_mappedRecorders == null)
            {
                m_mappedRecorders = 
                    new HashMap<Integer, HasStatusRecording<S>>(
                        CollectionUtil.getHashInitialCapacity(3));
            }
            
            m_mappedRecorders.put(registration.getId(), recorder);
            
            // Mark the readable recorders for null so
            // they will be a fresh copy the next
            // reference by getRecorders()
            m_recorders = null;
            return registration;
        }
    }
    
    /**
     * Registration ID and de-registration method for status recorders
     */
    private class RecorderRegistrationImpl
        implements RecorderRegistration {
        
        /**
         * The registration ID
         */
        private final Integer m_id;

        /**
         * Constructor based on id
         * 
         * @param id The recorder ID
         */
        private RecorderRegistrationImpl(
            int id)
        {
            m_id = id;
        }
        
        /**
         * De-register the recorder
         */
        @Override
        public void deregister()
        {
            // Prevent modifying the recorders while we're using them.
            try (ReadWriteLock.LockState state 
                    = getLock().lockForWrite())
            {
                // Removes only this registration's entry. A second deregister finds no key and
                // changes nothing.
                m_mappedRecorders.remove(getId());
                // Invalidates the snapshot so the next report no longer sees the removed recorder.
                m_recorders = null;
            }
            
        }
        
        /**
         * Get the ID
         * 
         * @return The assigned id
         */
        private Integer getId()
        {
            return m_id;
        }
    }
}
