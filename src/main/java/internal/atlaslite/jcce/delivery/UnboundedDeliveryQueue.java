/*
 * A FIFO queue with no capacity limit that passes each operation straight to a
 * ConcurrentLinkedQueue. There is no counter or lock, so every method reflects only the delegate's
 * own lock-free behaviour.
 */
package internal.atlaslite.jcce.delivery;

import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An unbounded FIFO delivery queue without a size limitation
 * <p>
 * This implementation wraps the ConcurrentLinkedQueue implementation.
 *
 * @param <E> The element type
 */
class UnboundedDeliveryQueue<E> 
    implements DeliveryQueue<E>
{
    /**
     * The underlying queue implementation
     */
    private final Queue<E> m_delegate = new ConcurrentLinkedQueue<E>();
    
    /**
     * Constructor
     */
    UnboundedDeliveryQueue()
    {
        super();
    }

    /**
     * Get the delegate
     */
    protected Queue<E> getDelegate()
    {
        return m_delegate;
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
        // ConcurrentLinkedQueue computes its size by walking its nodes, so the result is only a
        // snapshot under concurrent use.
        return getDelegate().size();
    }

    @Override
    public boolean add(
        E element)
        throws DeliveryException
    {
        // ConcurrentLinkedQueue never refuses an element for capacity, so add and offer both
        // return true; a null element throws NullPointerException.
        return getDelegate().add(element);
    }

    @Override
    public boolean offer(
        E element)
        throws DeliveryException
    {
        return getDelegate().offer(element);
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
        return getDelegate().poll();
    }

    @Override
    public E remove()
        throws DeliveryException,
               NoSuchElementException
    {
        return getDelegate().remove();
    }

    @Override
    public void clear()
        throws DeliveryException
    {
        // This can clear in one call because no size counter has to stay in step.
        getDelegate().clear();
    }

    /**
     * The in-memory delegate holds no external resource, so closing leaves the queue usable.
     */
    @Override
    public void close()
        throws DeliveryException
    {
        // Does nothing
    }
}
