package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.enumerations.ExecutionMode;
import internal.atlaslite.jcce.exception.CoreCommunicationException;
import internal.atlaslite.jcce.pool.object.HasObjectPoolConfiguration;
import internal.atlaslite.jcce.pool.object.ObjectPool;
import internal.atlaslite.jcce.pool.object.PooledObjectFactory;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.pool.thread.HasScheduledExecutor;
import internal.atlaslite.jcce.virtual.IVirtualQueue;
import internal.atlaslite.jcce.virtual.VirtualQueueAdapter;
import internal.atlaslite.jcce.virtual.VirtualQueueFactory;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Factory to get deliveries
 *
 * @param <E> The element type
 */
public abstract class DeliveryFactory<E>
{
    /**
     * Default object pool configuration
     */
    private static final HasObjectPoolConfiguration DEFAULT_OBJECT_POOL_CONFIG =
        new HasObjectPoolConfiguration() 
        {
        };

    /**
     * Use a default thread pool
     */
    private static final HasScheduledExecutor DEFAULT_EXECUTOR_SERVICE =
        new DefaultExecutorService();
    
    /**
     * The element type for the delivery
     */
    private final Class<? extends E> m_elementClass;
    
    /**
     * The executor
     */
    private HasScheduledExecutor m_executorService;

    /**
     * The max time to wait to borrow a sender
     */
    private long m_maxSenderWait = 500L;

    /**
     * The object pool configuration
     */
    private HasObjectPoolConfiguration m_objectPoolConfiguration = 
        DEFAULT_OBJECT_POOL_CONFIG;
    
    /**
     * Static constructor
     *
     * @return An instance of this delivery factory that produces
     *         deliveries of the specified type
     */
    public static <T> DeliveryFactory<T> newInstance(
        Class<? extends T> cls)
    {
        // The public entry point always returns the default implementation.
        return new DeliveryFactoryImpl<T>(cls);
    }

    /**
     * Constructor
     * 
     * @param cls The element class
     */
    protected DeliveryFactory(
        Class<? extends E> cls)
    {
        super();
        m_elementClass = cls;
        // Defaults to the shared common pool. Setting null later means queued deliveries are built
        // but never scheduled.
        m_executorService = DEFAULT_EXECUTOR_SERVICE;
    }

    /**
     * Get the element class
     */
    protected Class<? extends E> getElementClass()
    {
        return m_elementClass;
    }
    
    /**
     * Get the executor job scheduler
     */
    public HasScheduledExecutor getExecutorService()
    {
        return m_executorService;
    }
    
    /**
     * Set the executor job schedule
     * 
     * @param executorService The executor to use
     */
    public void setExecutorService(
        HasScheduledExecutor executorService)
    {
        m_executorService = executorService;
    }
    
    /**
     * Get the max time to wait in milliseconds to borrow a sender.
     * <p>
     * Only applies to Immediate deliveries.
     * 
     * @return The wait time in ms.
     */
    public long getMaxSenderWaitMillis()
    {
        return m_maxSenderWait;
    }
    
    /**
     * Set the max time to wait in milliseconds to borrow a sender.
     * <p>
     * Only applies to Immediate deliveries.
     * 
     * @param maxSenderWaitMillis The maximum millis to wait for a sender
     */
    public void setMaxSenderWaitMillis(
        long maxSenderWaitMillis)
    {
        // Not validated. The value is read when an immediate delivery is built, so later changes
        // don't affect existing deliveries.
        m_maxSenderWait = maxSenderWaitMillis;
    }
    
    /**
     * Get the object pool configuration for this factory
     */
    public HasObjectPoolConfiguration getObjectPoolConfiguration()
    {
        return m_objectPoolConfiguration;
    }

    /**
     * Set the object pool configuration for this factory
     * 
     * @param config The configuration, or null for the default
     */
    public void setObjectPoolConfiguration(
        HasObjectPoolConfiguration config)
    {
        // Fall back to the default if null
        m_objectPoolConfiguration = 
            (config != null) ? config : DEFAULT_OBJECT_POOL_CONFIG;
    }
    
    /**
     * Cast the configuration to the persistent type for this element
     * 
     * @param config The configuration
     * @return The persistent queue configuration
     * @throws ClassCastException
     */
    protected PersistentDeliveryConfiguration<E> castTo(
        DeliveryConfiguration config)
        throws ClassCastException
    {
        // Unchecked because the generic type is erased. Only the element-class check below guards
        // E. A config of another type throws ClassCastException here.
        @SuppressWarnings("unchecked")
        PersistentDeliveryConfiguration<E> pConfig = 
            (PersistentDeliveryConfiguration<E>) config;
        
        // Validate the element type matches
        if (!getElementClass().isAssignableFrom(
                pConfig.getElementFactory().getElementClass()))
        {
            throw new ClassCastException(
                "PersistentDeliveryConfiguration is for class other than "
                    + getElementClass().getName());
        }
        
        return pConfig;
    }
    
    /**
     * Get a delivery for the specified type
     * 
     * @param config        The delivery configuration
     * @param senderFactory The sender factory for the delivery sender
     * @return A HasDelivery
     * @throws DeliveryException
     * @throws IllegalArgumentException If unable to cast the config
     *                                  to the required (delivery strategy)
     *                                  type, or the specified strategy
     *                                  is not yet supported.
     */
    public HasDelivery<E> getDelivery(
        DeliveryConfiguration config, 
        SenderFactory<E> senderFactory)
        throws DeliveryException,
               IllegalArgumentException
    {
        HasDelivery<E> hasDelivery = null;
        
        try 
        {        
            // Any ClassCastException from the casts in these branches, including castTo's element
            // mismatch, becomes an IllegalArgumentException below.
            switch (config.getStrategy())
            {
                case IMMEDIATE:
                {
                    hasDelivery = newImmediateDelivery(
                        senderFactory);
                    break;
                }
                // Both fallback strategies share one path; the subclass picks the queue kind from
                // the strategy.
                case IMMEDIATE_WITH_TRANSIENT_FALLBACK:
                case IMMEDIATE_WITH_PERSISTENT_FALLBACK:
                {
                    hasDelivery = newImmediateWithFallbackDelivery(
                        senderFactory, 
                        (DeliveryQueueConfiguration) config);
                    break;
                }
                case TRANSIENT:
                {
                    hasDelivery = newTransientDelivery( 
                        senderFactory, 
                        (DeliveryQueueConfiguration) config);
                    break;
                }
                case PERSISTENT:
                {
                    hasDelivery = newPersistentDelivery(
                        senderFactory,
                        castTo(config));
                    break;
                }
                default:
                {
                    throw new IllegalArgumentException(
                        "Unimplemented delivery strategy " 
                            + config.getStrategy());
                }
            }
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(
                "Invalid configuration for strategy" + config.getStrategy(),
                e);
        }
        
        // Submit the runnable to the executor if applicable
        if (getExecutorService() != null
            && (hasDelivery instanceof RunnableHasDelivery<?>))
        {
            @SuppressWarnings("unchecked")
            RunnableHasDelivery<E> runHasDelivery = 
                (RunnableHasDelivery<E>) hasDelivery;

            // A runnable delivery's config must be a DeliveryQueueConfiguration. This cast lies
            // outside the catch above, so a mismatch here escapes as ClassCastException.
            DeliveryQueueConfiguration queueConfig =
                (DeliveryQueueConfiguration) config;
            
            // With a fixed delay, the next drain starts one interval after the previous one ends,
            // so drains never overlap. For example, with an interval of 1000, the first drain runs
            // after about 1s, then 1s after each drain finishes.
            ScheduledFuture<?> future = getExecutorService()
                .getExecutor()
                .scheduleWithFixedDelay(
                    runHasDelivery, 
                    queueConfig.getExecutionInterval(),
                    queueConfig.getExecutionInterval(),
                    TimeUnit.MILLISECONDS);
            
            // Until the future is set, QueuedDelivery.isOpen reports false and close treats the
            // delivery as closed.
            runHasDelivery.setScheduledFuture(future);
        }
        return hasDelivery;
    }

    /**
     * Build the immediate delivery instance.
     * 
     * @param senderFactory The sender factory for the delivery sender
     * @return An instance of HasDelivery
     * @throws DeliveryException
     */
    protected abstract HasDelivery<E> newImmediateDelivery(
        SenderFactory<E> senderFactory)
        throws DeliveryException;

    /**
     * Build the immediate delivery instance that falls back
     * to the specified queue.
     * 
     * @param senderFactory     The sender factory for the delivery sender
     * @param queueConfig       The fallback configuration for
     *                          transient/persistent delivery
     * @return An instance of HasDelivery
     * @throws DeliveryException
     */
    protected abstract HasDelivery<E> newImmediateWithFallbackDelivery(
        SenderFactory<E> senderFactory,
        DeliveryQueueConfiguration queueConfig)
        throws DeliveryException;

    /**
     * Build the transient delivery instance based on the specified
     * configuration.
     * 
     * @param senderFactory     The sender factory for the delivery sender
     * @param queueConfig       The configuration
     * @return An instance of HasDelivery
     * @throws DeliveryException
     */
    protected abstract RunnableHasDelivery<E> newTransientDelivery(
        SenderFactory<E> senderFactory,
        DeliveryQueueConfiguration queueConfig)
        throws DeliveryException;

	/**
     * Build the persistent delivery instance based on the specified
     * configuration.
     * 
     * @param senderFactory     The sender factory for the delivery sender
     * @param queueConfig       The configuration
     * @return An instance of HasDelivery
     * @throws DeliveryException
     */
    protected abstract RunnableHasDelivery<E> newPersistentDelivery(
        SenderFactory<E> senderFactory,
        PersistentDeliveryConfiguration<E> queueConfig)
        throws DeliveryException;
    
    /**
     * The default delivery factory implementation
     *
     * @param <T> The element type
     */
    protected static class DeliveryFactoryImpl<T>
        extends DeliveryFactory<T>
    {
        
        /**
         * Constructor
         * 
         * @param elementClass The element type
         */
        protected DeliveryFactoryImpl(
            Class<? extends T> elementClass)
        {
            super(elementClass);
        }

        @Override
        public HasDelivery<T> newImmediateDelivery(
            SenderFactory<T> senderFactory)
            throws DeliveryException
        {
            // A thread-safe sender can be shared directly;
            // otherwise senders are borrowed from a pool
            if (senderFactory.isSenderThreadSafe())
            {
                try 
                {
                    return new ImmediateDelivery<T>(
                        senderFactory.newSender());
                } 
                catch (CoreCommunicationException | IOException e)
                {
                    throw new DeliveryException(
                        "Error creating sender for immediate delivery",
                        e);
                }
            }
            
            ObjectPool<Sender<T>> pool = new ObjectPool<Sender<T>>(
                new SenderPoolFactory<T>(senderFactory),
                getObjectPoolConfiguration(),
                getExecutorService());

            // Borrowing waits at most the configured milliseconds, 500 by default.
            return new PooledImmediateDelivery<T>(pool, getMaxSenderWaitMillis());
        }

        @Override
        protected HasDelivery<T> newImmediateWithFallbackDelivery(
            SenderFactory<T> senderFactory,
            DeliveryQueueConfiguration queueConfig)
            throws ClassCastException,
                   DeliveryException
        {
            // Checked again because this protected method can be called directly with any queue
            // configuration.
            if (queueConfig.getStrategy() == 
                DeliveryStrategy.IMMEDIATE_WITH_TRANSIENT_FALLBACK)
            {
                return new ImmediateWithFallback<T>(
                    newImmediateDelivery(senderFactory),
                    newTransientDelivery(senderFactory, queueConfig));
            }
            else if (queueConfig.getStrategy() == 
                        DeliveryStrategy.IMMEDIATE_WITH_PERSISTENT_FALLBACK)
            {
                return new ImmediateWithFallback<T>(
                    newImmediateDelivery(senderFactory),
                    newPersistentDelivery(
                        senderFactory, castTo(queueConfig)));
            }
            throw new IllegalArgumentException(
                "Strategy must be " 
                    + DeliveryStrategy.IMMEDIATE_WITH_TRANSIENT_FALLBACK
                    + " or "
                    + DeliveryStrategy.IMMEDIATE_WITH_PERSISTENT_FALLBACK);
        }

        @Override
        protected RunnableHasDelivery<T> newTransientDelivery(
            SenderFactory<T> senderFactory,
            DeliveryQueueConfiguration queueConfig)
            throws DeliveryException
        {
            DeliveryQueue<T> queue;
            // A capacity of 0 or less, or Integer.MAX_VALUE, selects the unbounded queue.
            if (queueConfig.getMaximumCapacity() > 0
                && queueConfig.getMaximumCapacity() < Integer.MAX_VALUE)
            {
                queue = new BoundedDeliveryQueue<T>(
                    queueConfig.getMaximumCapacity());
            }
            else
            {
            	queue = new UnboundedDeliveryQueue<T>();
            }

            try 
            {
                return new QueuedDelivery<T>(queue, 
                    senderFactory.newSender());
            } 
            catch (CoreCommunicationException | IOException e)
            {
                throw new DeliveryException(
                    "Error creating sender for transient background delivery",
                    e);
            }
        }

        @Override
        protected RunnableHasDelivery<T> newPersistentDelivery(
            SenderFactory<T> senderFactory,
            PersistentDeliveryConfiguration<T> queueConfig)
            throws DeliveryException
        {
            // Only file-backed persistence is built, because the path and identifier come from
            // that type.
            if (!(queueConfig instanceof FilePersistentDeliveryConfiguration))
            {
                throw new IllegalArgumentException(
                    "Non-file-based persistent delivery not supported.");
            }
            
            // Elements are stored as bytes, so the element class must produce them.
            if (!HasToOctetString.class.isAssignableFrom(
                    queueConfig.getElementFactory().getElementClass()))
            {
                throw new IllegalArgumentException(
                    "The element type used with the " +
                    "file-based persistent delivery " +
                    "strategy must implement HasToOctetString");
            }
   
            // Capacities must be set in order to calculate the size
            long size = 2048; // 2k Just a default
            // The slot size per element is storage divided by capacity. For example, 1,073,741,824
            // bytes over 1000 elements gives 1,073,741 bytes. With the default unlimited capacity,
            // the 2048-byte default is kept.
            if (queueConfig.getMaximumCapacity() > 0 &&
                queueConfig.getMaximumCapacity() < Integer.MAX_VALUE &&
                queueConfig.getMaximumStorageSize() > 0 &&
                queueConfig.getMaximumStorageSize() < Long.MAX_VALUE)
            {
                size = queueConfig.getMaximumStorageSize() / 
                    queueConfig.getMaximumCapacity();
            }
            
            long maxCapacity = queueConfig.getMaximumCapacity();
            // With unlimited capacity, the bound comes from storage. The defaults give
            // 1,073,741,824 / 2048 = 524,288 elements.
            if (maxCapacity <= 0 || maxCapacity == Integer.MAX_VALUE)
            {
                maxCapacity = queueConfig.getMaximumStorageSize() / size;
            }
            
            // Never below the initial capacity. For example, 131,072 bytes of storage / 2048 = 64
            // is raised to the default 128.
            if (maxCapacity < queueConfig.getInitialCapacity())
            {
                maxCapacity = queueConfig.getInitialCapacity();
            }
            
            // Create the virtual queue
            IVirtualQueue virtualQueue;
            try 
            {
                virtualQueue = VirtualQueueFactory
                    .getInstance(
                        ((FilePersistentDeliveryConfiguration) 
                            queueConfig).getPath(), 
                        ((FilePersistentDeliveryConfiguration) 
                            queueConfig).getIdentifier(), 
                        size,
                        queueConfig.getInitialCapacity(), 
                        maxCapacity,
                        queueConfig.isDeleteOnExit(),
                        queueConfig.isDeleteOnExit(),
                        ExecutionMode.PRODUCTION);
            }
            catch (Exception e)
            {
                // Any failure opening the queue storage is reported as a DeliveryException.
                throw new DeliveryException(
                    "Error creating virtual queue file",
                    e);
            }
            
            // Raw construction bridges the untyped virtual queue to the typed element factory; the
            // element class was checked above.
            @SuppressWarnings({ "unchecked", "rawtypes" })
            VirtualQueueAdapter adapter = 
                new VirtualQueueAdapter(virtualQueue,
                    queueConfig.getElementFactory());
            
            try 
            {
                return new QueuedDelivery<T>(adapter, 
                    senderFactory.newSender());
            } 
            catch (CoreCommunicationException | IOException e)
            {
                throw new DeliveryException(
                    "Error creating sender for persistent background delivery",
                    e);
            }
        }
    }
    
    /**
     * Uses a thread from the common thread pool for the delivery.
     * <p>
     * This class lazy-loads the CommonThreadPool wrapper
     * so it's <b>not</b> loaded before {@link #getExecutor()}
     * is first called
     */
    private static class DefaultExecutorService 
       implements HasScheduledExecutor
    {

        @Override
        public ScheduledExecutorService getExecutor()
        {
            // CommonThreadPool is first touched here, so it isn't loaded until an executor is
            // actually requested.
            return CommonThreadPool.getExecutor();
        }
    }
    
    /**
     * A PooledObjectFactory implementation that creates
     * senders from a SenderFactory for the object pool.
     *
     * @param <T> The element type
     */
    private static class SenderPoolFactory<T>
        implements PooledObjectFactory<Sender<T>>
    {
        /**
         * The factory that creates the senders
         */
        private final SenderFactory<T> m_senderFactory;

        /**
         * Constructor
         * 
         * @param senderFactory The sender factory
         */
        protected SenderPoolFactory(
            SenderFactory<T> senderFactory)
        {
            super();
            m_senderFactory = senderFactory;
        }

        @Override
        public Sender<T> newObject()
        {
            try 
            {
                return m_senderFactory.newSender();
            } 
            catch (CoreCommunicationException | IOException e)
            {
                // newObject can't declare checked exceptions, so the pool's caller sees sender
                // creation failures as IllegalStateException.
                throw new IllegalStateException(
                    "Unable to create sender instance for sender pool",
                    e);
            }
        }
        
        @Override
        public Class<? extends Sender<T>> getPooledObjectClass()
        {
            return m_senderFactory.getSenderClass();
        }
    }
}
