package internal.atlaslite.jcce.logging.driver.shared.impl;

import internal.atlaslite.jcce.delivery.HasStatusReporting;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.NullCommonLogger;
import internal.atlaslite.jcce.logging.driver.HasRecordSendDuration;
import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * This is a base class for tracking statistics about the status of a logger's
 * send.
 *
 * @param <T>
 *            The type of data being logged.
 * @param <S>
 *            The type of snapshot.
 */
public abstract class StatusRecorder<T, S extends StatusSnapshot> implements
        HasStatusReporting.HasStatusRecording<T>, HasRecordSendDuration, HasBuildString {
    /**
     * Guards the counters and the spectrometer.
     */
    private final ReadWriteLock m_lock = new ReadWriteLock();

    /**
     * Default maximum number of data points to retain in the spectrometer.
     */

    protected static final int DEFAULT_SPECTROMETER_MAX_DATA_POINTS = 200;

    /**
     * Default interval in milliseconds after which the spectrometer is reset.
     */
    protected static final long DEFAULT_SPECTROMETER_INTERVAL = 300000L;

    /**
     * Logger used to report send errors.
     */
    private final CommonLogger m_logger;

    /**
     * Tracks average send time over time.
     */
    private final Spectrometer m_spectrometer;

    /**
     * Start time of the current recording interval in milliseconds.
     */
    private long m_lastIntervalStart;

    /**
     * Tracks the number of attempted sends made. Used to determine success
     * rate.
     */
    private int m_attemptedSends;

    /**
     * Tracks the number of successful sends.
     */
    private int m_successfulSends;

    /**
     * Tracks the number of sends that threw an unexpected exception.
     */
    private int m_failedSendExceptions;

    /**
     * Constructor.
     */
    public StatusRecorder() {
        // Passing null selects the no-op logger, so getLogger never returns null.
        this(null);
    }

    /**
     * Constructor. Allows a logger to be set for debug purposes.
     *
     * @param logger
     *            Logger for send errors; may be null.
     */
    public StatusRecorder(final CommonLogger logger) {
        /*
         * Fall back to a no-op logger when none is given.
         */
        m_logger = (logger != null) ? logger : NullCommonLogger.INSTANCE;

        /*
         * Create the spectrometer.
         */
        m_spectrometer = new Spectrometer(getMaxSpectrometerDataPoints());

        /*
         * Set the start time in the first interval.
         */
        m_lastIntervalStart = System.currentTimeMillis();
    }

    /**
     * Gets the logger.
     *
     * @return The logger.
     */
    protected CommonLogger getLogger() {
        return m_logger;
    }

    /**
     * Gets the maximum number of data points to retain in the
     * spectrometer. Can be overridden.
     *
     * @return The maximum data points to retain.
     */
    protected int getMaxSpectrometerDataPoints() {
        // This is called from the constructor before subclass fields are set, so an override must
        // not read subclass instance state.
        return DEFAULT_SPECTROMETER_MAX_DATA_POINTS;
    }

    /**
     * Gets the spectrometer measurement interval. Can be overridden.
     *
     * @return The interval.
     */
    protected long getSpectrometerInterval() {
        return DEFAULT_SPECTROMETER_INTERVAL;
    }

    /**
     * Gets the driver lock.
     *
     * @return The lock.
     */
    protected ReadWriteLock getLock() {
        return m_lock;
    }

    /**
     * Does not require the lock.
     *
     * @return The spectrometer.
     */
    protected Spectrometer getSpectrometer() {
        return m_spectrometer;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void recordSendDuration(final long duration) {
        // The time is read before the lock is taken, so it marks when the call arrived, not when
        // the lock was granted.
        final long currentTimeMillis = System.currentTimeMillis();
        // Try-with-resources releases the write lock even if the spectrometer throws.
        try (final ReadWriteLock.LockState state = getLock().lockForWrite()) {
            /*
             * Determine if we are going to reset the rolling average.
             */
            if (currentTimeMillis - m_lastIntervalStart > getSpectrometerInterval()) {
                /*
                 * If the time interval has elapsed, reset the spectrometer's
                 * rolling average
                 */
                getSpectrometer().reset();
                // The next interval is timed from the sample that caused the reset, not from fixed
                // boundaries. With the default of 300000 ms, a sample 300001 ms after the start
                // resets the spectrometer, and one at exactly 300000 ms does not.
                m_lastIntervalStart = currentTimeMillis;
            }

            /*
             * Update the measurement.
             */
            getSpectrometer().add(currentTimeMillis - duration);
        }
    }

    /**
     * @{inheritDoc}
     *
     * Logs the report.
     */
    @Override
    public void receiveReport(final T report, final Throwable t) {
        // Every call counts as an attempt, so attempted equals successful plus failed since the
        // last reset. The counters are ints and wrap after Integer.MAX_VALUE calls.
        try (final ReadWriteLock.LockState state = getLock().lockForWrite()) {
            /*
             * Increment the statistical counters.
             */
            ++m_attemptedSends;
            // A null throwable is the only thing that counts as success; the report itself is not
            // inspected.
            if (t == null) {
                ++m_successfulSends;
            } else {
                /*
                 * The send failed with an exception.
                 */
                ++m_failedSendExceptions;
            }
        }

        /*
         * Finally, log the report
         */
        logReport(report, t);
    }

    /**
     * Logs the report.
     *
     * @param report
     *            Report to log.
     * @param t
     *            Possibly null exception.
     */
    protected void logReport(final T report, final Throwable t) {
        // Only failures are logged, and only when the logger accepts warnings. A successful report
        // produces no output here.
        if (t != null && getLogger().isLoggableWarning()) {
            getLogger().logWarning("Error sending data", t);
        }
    }

    /**
     * Resets the counters and the spectrometer.
     */
    public void reset() {
        // This clears the counters and restarts the interval together under one write lock, so
        // readers never see them half reset.
        try (final ReadWriteLock.LockState state = getLock().lockForWrite()) {
            this.m_attemptedSends = 0;
            this.m_successfulSends = 0;
            this.m_failedSendExceptions = 0;
            getSpectrometer().reset();
            this.m_lastIntervalStart = System.currentTimeMillis();
        }
    }

    /**
     * Does not require the lock.
     * @return
     *     The # of attempted sends.
     */
    protected int getAttemptedSends() {
        // Reading all three counters as a consistent set needs the read lock held across every
        // read, as buildString does around getSnapshot.
        return m_attemptedSends;
    }

    /**
     * Does not require the lock.
     * @return
     *     The # of successful sends.
     */
    protected int getSuccessfulSends() {
        return m_successfulSends;
    }

    /**
     * Does not require the lock.
     * @return
     *     The # of failed sends (exceptions thrown).
     */
    protected int getFailedSendExceptions() {
        return m_failedSendExceptions;
    }

    /**
     * @return The spectrometer data.
     */
    protected SpectrometerData getSpectrometerData() {
        // The read lock keeps a reset or interval rollover from running while the spectrometer and
        // interval start are handed to SpectrometerData.
        try (final ReadWriteLock.LockState state = getLock().lockForRead()) {
            return new SpectrometerData(getSpectrometer(), m_lastIntervalStart,
                    getSpectrometerInterval());
        }
    }

    /**
     * @return
     *     A deep-copied snapshot of the current state.
     */
    public abstract S getSnapshot();

    /**
     * TODO - add spectrometer measurements, get spectrometer stats.
     *
     * @{inheritDoc}
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, int indent) {
        StringUtil.toStringSimpleClass(builder, this, indent);
        S snapshot = null;
        // The snapshot is taken under the read lock so the three counts agree with one another.
        // Formatting happens after the lock is released.
        try (final ReadWriteLock.LockState state = getLock().lockForRead()) {
            snapshot = getSnapshot(); // Get the complete snapshot
        }
        StringUtil.toString(builder, "Attempted sends", snapshot.getAttemptedSends(),
                indent + 1);
        StringUtil.toString(builder, "Successful sends", snapshot.getSuccessfulSends(),
                indent + 1);
        StringUtil.toString(builder, "Send exceptions",
                snapshot.getFailedSendExceptions(), indent + 1);

        return builder;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public final String toString() {
        // This is final, so subclasses change the text only through buildString.
        return this.buildString(new StringBuilder(), 0).toString();
    }
}
