/*
 * A size-bounded FIFO queue over a ConcurrentLinkedQueue, with an atomic counter that tracks the
 * slots in use. Each add or offer first reserves a slot by incrementing the counter and keeps it
 * only if the delegate accepts the element, so concurrent producers cannot push the count past the
 * capacity. A successful poll, remove or clear releases slots again. The peek, element, isEmpty
 * and size methods read the delegate directly and do not touch the counter.
 */
package internal.atlaslite.jcce.delivery;

import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A simple size-bounded FIFO delivery queue
 * 
 * @param <E> The element type
 */
class BoundedDeliveryQueue<E> 
    implements DeliveryQueue<E> {

    /**
     * The underlying queue implementation
     */
    private final Queue<E> m_delegate;
    
    /**
     * The capacity of the queue
     */
    private final int m_capacity;
    
    /**
     * Thread-safe size
     */
    private final AtomicInteger m_size;
    
    /**
     * Construct with the capacity
     * 
     * @param capacity  The capacity
     */
    BoundedDeliveryQueue(
        int capacity)
    {
        super();
        m_size = new AtomicInteger(0);
        // A capacity of zero or less is raised to 1, so a capacity of 0 gives a queue that holds
        // one element.
        m_capacity = (capacity > 0) ? capacity : 1;
        m_delegate = new ConcurrentLinkedQueue<E>();
    }

    /**
     * Get the delegate
     */
    protected Queue<E> getDelegate()
    {
        return m_delegate;
    }
    
    /**
     * Get the capacity
     */
    protected int getCapacity()
    {
        return m_capacity;
    }

    @Override
    public boolean isEmpty()
    {
        return getDelegate().isEmpty();
    }

    @Override
    public int size()
        throws DeliveryException
    {
        // This counts the delegate's nodes rather than reading the counter, so it can lag an add
        // whose slot is reserved but not yet inserted.
        return getDelegate().size();
    }

    @Override
    public boolean add(
        E element)
        throws DeliveryException
    {
        boolean queued = false;
        boolean reserved = false;
        try 
        {
            // The increment reserves the slot before inserting. With capacity 2 and two elements
            // queued, a third add sees 3, which is over 2, so nothing is inserted.
            if (m_size.incrementAndGet() <= getCapacity())
            {
                reserved = true;
                queued = getDelegate().add(element);
            }
        }
        finally
        {
            // Any unqueued attempt gives its slot back. Only a capacity refusal becomes
            // DeliveryNoCapacityException; if the delegate threw after the slot was reserved, such
            // as a NullPointerException for a null element, that exception propagates instead.
            if (!queued)
            {
                m_size.decrementAndGet();
                if (!reserved)
                {
                    throw new DeliveryNoCapacityException(
                        "Unable to add element. Capacity has been reached (" 
                            + getCapacity() + ')');
                }
            }
        }
        return queued;
    }

    @Override
    public boolean offer(
        E element)
        throws DeliveryException
    {
        boolean queued = false;
        try 
        {
            // This uses the same reservation as add, but a full queue returns false instead of
            // throwing.
            if (m_size.incrementAndGet() <= getCapacity())
            {
                queued = getDelegate().add(element);
            }
        }
        finally
        {
            if (!queued)
            {
                m_size.decrementAndGet();
            }
        }
        return queued;
    }

    @Override
    public E element()
        throws DeliveryException,
               NoSuchElementException
    {
        return getDelegate().element();
    }

    @Override
    public E peek()
        throws DeliveryException
    {
        return getDelegate().peek();
    }

    @Override
    public E poll()
        throws DeliveryException
    {
        E element = null;
        try 
        {
            element = getDelegate().poll();
        }
        finally
        {
            // A null result means the queue was empty, so there is no slot to release.
            if (element != null)
            {
                m_size.decrementAndGet();
            }
        }
        return element;
    }

    @Override
    public E remove()
        throws DeliveryException,
               NoSuchElementException
    {
        E element = null;
        try 
        {
            // On an empty queue this throws NoSuchElementException, so the element stays null and
            // the counter is left unchanged.
            element = getDelegate().remove();
        }
        finally
        {
            if (element != null)
            {
                m_size.decrementAndGet();
            }
        }
        return element;
    }

    @Override
    public void clear()
        throws DeliveryException
    {
        // Drain element by element so the size counter stays in step
        while (getDelegate().poll() != null)
        {
            // Each drained element frees exactly one reserved slot.
            m_size.decrementAndGet();
        }
    }

    @Override
    public void close()
        throws DeliveryException
    {
        // Does nothing
    }
}
