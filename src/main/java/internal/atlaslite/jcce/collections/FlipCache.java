package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.interfaces.base.HasIsExpired;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.logging.NullCommonLogger;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * A thread-safe cache implementation which works by keeping 2 internal pages
 * (backing maps) and periodically purging and swapping them, so that every
 * entry is added to a clean page (thus honoring the desired period of validity,
 * regardless of when it is inserted.) <br>
 * <br>
 * An entry's validity (expiration date) is indicated by the return value of the
 * {@link HasIsExpired#isExpired()} method.
 *
 */
public class FlipCache<K, V extends HasIsExpired> {

	/**
	 * The two pages, addressed by index so the current page can be shared as
	 * an int between the FlipCache and FlipTask classes.
	 */
	@SuppressWarnings("unchecked")
	private final Map<K, V>[] m_pages = new Map[2];
	/**
	 * Index (0 or 1) of the page that receives new entries. Only FlipTask changes it.
	 */
	private final AtomicInteger m_currentPage = new AtomicInteger(0);

	private final ScheduledExecutorService m_ourExecutor;
	private final ScheduledFuture<?> m_task;
	private final CommonLogger m_logger;

	/**
	 * Same as calling
	 * {@link #FlipCache(int, int, long, TimeUnit, ScheduledExecutorService, CommonLogger)}
	 * with the initial size and maximum size will be the given size and no
	 * executor or logger argument.
	 */
	public FlipCache(int size, int flipPeriod, TimeUnit unit) {
		this(size, size, flipPeriod, unit, null, null);
	}

	/**
	 * Same as calling
	 * {@link #FlipCache(int, int, long, TimeUnit, ScheduledExecutorService, CommonLogger)}
	 * with the initial size and maximum size will be the given size and no
	 * logger argument.
	 */
	public FlipCache(int size, int flipPeriod, TimeUnit unit, ScheduledExecutorService executor) {
		this(size, size, flipPeriod, unit, executor, null);
	}

	/**
	 * Same as calling
	 * {@link #FlipCache(int, int, long, TimeUnit, ScheduledExecutorService, CommonLogger)}
	 * with no executor or logger argument.
	 */
	public FlipCache(int initialSize, int maximumSize, int flipPeriod, TimeUnit unit) {
		this(initialSize, maximumSize, flipPeriod, unit, null, null);
	}

	/**
	 * Same as calling
	 * {@link #FlipCache(int, int, long, TimeUnit, ScheduledExecutorService, CommonLogger)}
	 * with no logger argument.
	 */
	public FlipCache(int initialSize, int maximumSize, int flipPeriod, TimeUnit unit, ScheduledExecutorService executor) {
		this(initialSize, maximumSize, flipPeriod, unit, executor, null);
	}

	/**
	 * Construct a FlipCache.
	 * <p>
	 * The <code>initialSize</code> sets the initial capacity of the cache;
	 * each of the two pages is sized for half of it.
	 * <p>
	 * The <code>maximumSize</code> limits the number of entries in the cache;
	 * each page holds at most half of it, evicting its eldest entry when full.
	 * This prevents runaway caching.
	 * <p>
	 * For instances which use the same Executor for a multitude of things, an
	 * executor may be passed in. If a null is passed for the scheduled
	 * executor and {@link CommonThreadPool} has been initialized, its executor
	 * is used; otherwise a single-threaded daemon Scheduler is instantiated
	 * and dedicated to the new FlipCache instance. <font color="yellow">If a
	 * huge number of FlipCaches are instantiated this way, each one will
	 * create a scheduler with only one thread. This may create an unexpectedly
	 * large number of threads.</font>
	 * 
	 * @param initialSize
	 *            initial cache size, min 1
	 * @param maximumSize
	 *            maximum cache size, min initial size
	 * @param flipPeriod
	 *            One half this period (rounded up) is the time between page
	 *            clearings, e.g. switching.
	 * @param unit
	 *            Unit of the flip period, Milli, Micro, etc.
	 * @param executor
	 *            {@link java.util.concurrent.ScheduledExecutorService
	 *            ScheduledExecutorService} to be used by this cache.
	 * @param logger
	 *            optional logger
	 *
	 */
	public FlipCache(
			int initialSize,
			int maximumSize,
			long flipPeriod,
			TimeUnit unit,
			ScheduledExecutorService executor,
			CommonLogger logger) {
		if (initialSize < 1) {
			initialSize = 1;
		}
		if (maximumSize < initialSize) {
			maximumSize = initialSize;
		}

		m_logger = null != logger ? logger : NullCommonLogger.INSTANCE;

		try (LogMessageBuilder logBuilder = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger())) {
			StringUtil.labelTerse(logBuilder, "New FlipCache instance", 0);
			StringUtil.toStringTerse(logBuilder, "Initial cache size", initialSize, 1);
			StringUtil.toStringTerse(logBuilder, "Maximum cache size", maximumSize, 1);
			for (int i = 0; i < m_pages.length; i++) {
				@SuppressWarnings("unchecked")
				Map<K, V> cachePage = this.new CachePage(initialSize, maximumSize);
				m_pages[i] = cachePage;
			}

			// Only an executor created here is shut down by cleanup(). A supplied or
			// CommonThreadPool executor is left running.
			ScheduledExecutorService executorToCloseInCleanup = null;
			StringUtil.toStringTerse(logBuilder, "Scheduler supplied", executor != null, 1);
			if (executor == null) {
				if (CommonThreadPool.isInitialized()) {
					executor = CommonThreadPool.getExecutor();
					StringUtil.messageVerbose(logBuilder, "Using CommonThreadPool", 2);
				} else {
					StringUtil.messageVerbose(logBuilder, "Creating new scheduler", 2);
					executor = executorToCloseInCleanup = Executors.newScheduledThreadPool(1, new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread thread = new Thread(r);
							thread.setName(getThreadNamePrefix() + '-' + FlipCache.this.hashCode());
							// Daemon threads, so this scheduler never keeps the JVM alive.
							thread.setDaemon(true);
							return thread;
						}
					});
				}
			}

			/*
			 * Divide the period by 2, since every scheduled execution flips the
			 * pages: one page is purged and becomes the current one while the
			 * other keeps the entries of the previous half period.
			 */
			long interval = (flipPeriod + 1L) / 2L; // round up
			// scheduleWithFixedDelay rejects a delay of 0 or less, so flipPeriod must be at least
			// 1. E.g. a flipPeriod of 5 gives an interval of 3, and 1 gives 1.
			m_task = executor.scheduleWithFixedDelay(this.new FlipTask(), interval, interval, unit);
			m_ourExecutor = executorToCloseInCleanup;
		}
	}

	protected CommonLogger getLogger() {
		return m_logger;
	}

	protected String getThreadNamePrefix() {
		return "FlipCache";
	}

	public void put(K key, V value) {
		try (LogMessageBuilder logBuilder = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger())) {
			StringUtil.labelTerse(logBuilder, "FlipCache put", 0);
			StringUtil.toStringVerbose(logBuilder, "Key", key, 1);
			if (logBuilder.isLoggableVerbose()) {
				boolean useAbbreviation = (value instanceof HasLoggableName);
				if (useAbbreviation) {
					HasLoggableName loggable = (HasLoggableName) value;
					StringUtil.toStringAbbreviatedVerbose(logBuilder, "Value", loggable, 1);
				} else {
					StringUtil.toStringVerbose(logBuilder, "Value", value, 1);
				}
			}

			// Clearing the key from both pages keeps it in at most one page. get searches pages in
			// index order, so a leftover copy in the other page could otherwise be returned.
			remove(key);
			Map<K, V> page = m_pages[m_currentPage.get()];
			synchronized (page) {
				page.put(key, value);
			}
		}
	}

	public V get(K key) {
		try (LogMessageBuilder logBuilder = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger())) {
			StringUtil.labelTerse(logBuilder, "FlipCache get", 0);
			StringUtil.toStringVerbose(logBuilder, "Key", key, 1);

			// The lookup stops at the first page that holds the key. It relies on put keeping each
			// key in a single page.
			for (Map<K, V> page : m_pages) {
				synchronized (page) {
					V value = page.get(key);
					if (value != null) {
						// nothing should be null in the Map
						StringUtil.messageTerse(logBuilder, "Found", 1);
						// Expired entries are dropped lazily on read and reported as absent.
						if (value.isExpired()) {
							StringUtil.messageTerse(logBuilder, "Expired", 2);
							page.remove(key);
							value = null;
						}
						return value;
					}
				}
			}
			StringUtil.messageTerse(logBuilder, "Not found", 1);
			return null;
		}
	}

	/**
	 * Both pages are checked. If the key was in both, the value from page 1 is returned.
	 */
	public V remove(K key) {
		V value = null;
		for (Map<K, V> page : m_pages) {
			V removed;
			synchronized (page) {
				removed = page.remove(key);
			}
			if (removed != null) {
				value = removed;
			}
		}
		return value;
	}

	public void cleanup() {
		// Passing true interrupts a flip that is running.
		m_task.cancel(true);

		if (m_ourExecutor != null) {
			m_ourExecutor.shutdownNow();
		}
	}

	/**
	 * Formats an expiration date/time for log output.
	 */
	public static String formatExpiration(long value) {
		return StringUtil.formatLogDate(value);
	}

	private class CachePage extends LinkedHashMap<K, V> {
		private final int m_maxCacheSize;

		CachePage(int intCacheSize, int intMaximumSize) {
			// Each page gets half of the sizes, rounded up. E.g. a maximumSize of 7 allows 4 per
			// page, so the cache can hold up to 8 entries.
			super(CollectionUtil.getHashInitialCapacity((intCacheSize + 1) / 2));
			m_maxCacheSize = (intMaximumSize + 1) / 2;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// A LinkedHashMap built with this constructor keeps insertion order, so the eldest
			// entry is the earliest put. A re-put goes to the tail because put removes the key
			// first.
			return size() > m_maxCacheSize; // evict once the page exceeds its share
		}
	}

	private class FlipTask implements Runnable {
		@Override
		public void run() {
			try (LogMessageBuilder logBuilder = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger())) {
				StringUtil.labelTerse(logBuilder, "FlipCache purge task", 0);

				// The other page is cleared before it becomes current, so new writes start on an
				// empty page. The old current page keeps its entries until the next flip. E.g.
				// with a flipPeriod of 10 s (interval 5 s), an entry lives about 5 to 10 s
				// depending on when it was put.
				int nextPage = 1 - m_currentPage.get();
				StringUtil.toStringVerbose(logBuilder, "Previous", nextPage, 1);
				Map<K, V> page = m_pages[nextPage];
				synchronized (page) {
					page.clear();
				}
				m_currentPage.set(nextPage);
			}
		}
	}
}
