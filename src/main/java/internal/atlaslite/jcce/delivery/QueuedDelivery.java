package internal.atlaslite.jcce.delivery;

import java.util.concurrent.ScheduledFuture;

/**
 * A queued delivery that uses a delivery queue implementation and a
 * {@link Sender Sender} to push messages through the pipe.
 *
 * @param <E> The element type
 */
class QueuedDelivery<E> extends SingleSenderDelivery<E>
    implements RunnableHasDelivery<E>
{
    /**
     * The interval to sleep while waiting for the delivery to stop
     */
    private static final long SLEEP_INTERVAL = 100L;
    
    /**
     * The delivery queue
     */
    private final DeliveryQueue<E> m_queue;
    
    /**
     * The future return from scheduling by an executor
     */
    private ScheduledFuture<?> m_scheduledFuture;
    
    /**
     * True while a drain run is in progress
     */
    private volatile boolean m_running;
    
    /**
     * Constructor
     * 
     * @param queue  The delivery queue
     * @param sender The sender
     */
    QueuedDelivery(
        DeliveryQueue<E> queue,
        Sender<E> sender)
    {
        super(sender);
        m_queue = queue;
    }

    /**
     * Get the delivery queue
     */
    protected DeliveryQueue<E> getQueue()
    {
        return m_queue;
    }
    
    /**
     * Get the scheduled future
     */
    protected ScheduledFuture<?> getScheduledFuture()
    {
        return m_scheduledFuture;
    }
    
    @Override
    public void setScheduledFuture(
        ScheduledFuture<?> future)
    {
        m_scheduledFuture = future;

    }
    
    @Override
    public boolean offer(E element)
        throws DeliveryException
    {
        // On a bounded queue a full queue returns false here, while accept throws
        // DeliveryNoCapacityException.
        return getQueue().offer(element);
    }

    @Override
    public void accept(E element)
        throws DeliveryException
    {
        getQueue().add(element);
    }
    
    @Override
    public void clear()
        throws DeliveryException
    {
        getQueue().clear();
    }
    
    @Override
    public boolean isOpen()
    {
        // Open only once the executor has scheduled the task and it hasn't been cancelled.
        return super.isOpen()
            && getScheduledFuture() != null
            && !getScheduledFuture().isCancelled();
    }
    
    @Override
    public boolean close(
        long millis)
        throws DeliveryException
    {
        if (!isOpen())
        {
            // Already closed
            return true;
        }
        
        // cancel(false) lets a drain already in progress finish rather than interrupting a send.
        getScheduledFuture().cancel(false);
        
        if (millis < 0)
        {
            // A negative timeout closes without waiting, and close always reports success.
            super.close(-1);
            return true;
        }
        else if (m_running)
        {
            // Set the millis for Long.MAX_VALUE if zero
            millis = (millis == 0) ? Long.MAX_VALUE : millis;
            
            // Compute the sleep interval
            long sleepInterval = SLEEP_INTERVAL;
            // For short timeouts, the sleep is half the timeout, at least 1 ms. For example, 150
            // ms gives 75, and 1 ms gives 1.
            if (sleepInterval > millis)
            {
                sleepInterval = (millis / 2);
                sleepInterval = (sleepInterval < 1) ? 1 : sleepInterval;
            }
            
            long startTime = System.currentTimeMillis();
            long s = startTime;
            // Waits until the task is done or the timeout passes; an interrupt ends the wait
            // early.
            while (m_running 
                && ((s - startTime) < millis))
            {
                try 
                {
                    Thread.sleep(sleepInterval);
                } 
                catch (InterruptedException e)
                {
                    break;
                }
                s = System.currentTimeMillis();
            }
        }
        super.close(-1);
        // True only if no drain run is still in progress after the wait.
        return !m_running;
    }

    @Override
    public void run()
    {
        E element = null;
        m_running = true;
        try
        {
            final DeliveryQueue<E> queue = getQueue();
            // Peek first and poll only after a successful send, so an element stays at the head
            // until sent. A false from send ends this drain, and the next scheduled run retries.
            while ((element = queue.peek()) != null 
                &&  send(element))
            {
                queue.poll();
            }
        } 
        catch (Throwable e)
        {
            // The element that failed remains queued and is retried on the next run.
            reportFailure(element, e);
        }
        finally
        {
            m_running = false;
        }
    }
}
