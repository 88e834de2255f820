package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.util.NoSuchElementException;

/**
 * A simple FIFO delivery queue
 * 
 * @param <E> The element type
 */
public interface DeliveryQueue<E> 
    extends HasIsEmpty
{

    /**
     * Get the size of the queue
     * 
     * @return The size
     * @throws DeliveryException
     */
    public int size()
        throws DeliveryException;
    
    /**
     * Add an element to the queue
     * 
     * @param element The element to enqueue
     * @return True if the element was enqueued, false if not
     * @throws DeliveryException If the queue is full, or an error occurs
     */
    public boolean add(
        E element)
        throws DeliveryException;
    
    /**
     * Offer an element to the queue
     * 
     * @param element The element to offer
     * @return True if the element was added to the queue, false otherwise
     * @throws DeliveryException A delivery exception occurred
     */
    public boolean offer(
        E element)
        throws DeliveryException;
    
    /**
     * Gets, but does not remove, the head element of this queue
     * 
     * @return The element
     * @throws DeliveryException if an error occurs
     * @throws NoSuchElementException if the queue is empty
     */
    public E element()
        throws DeliveryException, 
               NoSuchElementException;
    
    /**
     * Gets, but does not remove, the head element of this
     * queue or returns null if the queue is empty.
     * 
     * @return The head element, or null if empty
     * @throws DeliveryException if an error occurs
     */
    public E peek()
        throws DeliveryException;
    
    /**
     * Non-blocking removal of the next element in the queue
     * 
     * @return  The next queued element, or null 
     *          if the queue is empty
     * @throws DeliveryException
     */
    public E poll()
        throws DeliveryException;
    
    /**
     * Get the next element in the queue
     * 
     * @return The next element
     * @throws DeliveryException If an error occurs
     * @throws NoSuchElementException If queue is empty
     */
    public E remove()
        throws DeliveryException,
               NoSuchElementException;

    /**
     * Clear the queue
     * 
     * @throws DeliveryException If an error occurs
     */
    public void clear()
        throws DeliveryException;

    /**
     * Close the queue
     * 
     * @throws DeliveryException
     */
    public void close()
        throws DeliveryException;
}
