package internal.atlaslite.jcce.delivery;

/**
 * Configuration for persistent delivery
 */
public interface PersistentDeliveryConfiguration<E>
    extends DeliveryQueueConfiguration
{

    /**
     * The default initial capacity for the delivery queue
     */
    public static final int DEFAULT_INITIAL_CAPACITY = 128;
    
    /**
     * The default upper capacity for the delivery queue
     */
    public static final int DEFAULT_MAXIMUM_CAPACITY = Integer.MAX_VALUE;

    /**
     * The default maximum size of the delivery queue storage (in bytes)
     */
    public static final long DEFAULT_MAXIMUM_STORAGE_SIZE = 1L * (1024*1024*1024); // 1GB

    /**
     * The default value for deleting the queues on exit
     */
    public static final boolean DEFAULT_DELETE_ON_EXIT = false;


    /**
     * Get the capacity for a new delivery queue
     * 
     * @return The capacity
     */
    public default int getInitialCapacity()
    {
        // DeliveryFactory also uses this as the lower bound for the persistent queue's maximum
        // capacity.
        return DEFAULT_INITIAL_CAPACITY;
    }

    /**
     * Get the maximum number of elements allowed for a delivery queue.
     * 
     * @return The maximum number of elements, or 
     *         {@link Integer#MAX_VALUE} for unlimited
     */
    @Override
    public default int getMaximumCapacity()
    {
        // MAX_VALUE means unlimited. DeliveryFactory then derives the element limit from the
        // storage size, 524,288 with the default storage and 2048-byte slots.
        return DEFAULT_MAXIMUM_CAPACITY;

    }

    /**
     * Get the maximum allowed size of the storage in bytes.
     * 
     * @return The maximum size of the storage in bytes, or 
     *         {@link Long#MAX_VALUE} for unlimited
     */
    public default long getMaximumStorageSize()
    {
        // 1024 * 1024 * 1024 = 1,073,741,824 bytes. Long.MAX_VALUE counts as unlimited when the
        // slot size is derived.
        return DEFAULT_MAXIMUM_STORAGE_SIZE;
    }

    /**
     * True to delete storage on a graceful exit, false to keep the storage
     * 
     * @return True to delete storage on a graceful exit, false to keep the storage
     */
    public default boolean isDeleteOnExit()
    {
    	// False keeps the queue storage after a graceful exit.
    	return DEFAULT_DELETE_ON_EXIT;
    }

    /**
     * Get the factory to create a new element of type E.
     * 
     * @return The factory to create a new element of type E.
     */
    public ElementFactory<E> getElementFactory();
}
