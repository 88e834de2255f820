package com.novell.nds.dirxml.job;

import com.novell.nds.dirxml.driver.XmlDocument;

/**
 * Provides methods to manage a driver under which the job is running.
 *
 */

public interface DriverInterface
{

    // Start option constants
    static final int START_OPTION_DISABLED = 0;
    /**
     * These are the values taken by setDriverStartOption and startDriver. setDriverStartOption
     * throws IllegalArgumentException for an option that is not valid, so pass only one of the
     * three constants.
     */
    static final int START_OPTION_MANUAL = 1;
    /**
     * setDriverStartOption only stops a driver that is already running when stopIfRunning is true.
     */
    static final int START_OPTION_AUTO = 2;

    /**
     * Checks to see if the driver is currently running.
     *
     * @return The state of the driver, true if running.
     */
    public boolean isDriverRunning();

    /**
     * Checks if the driver is enabled.
     *
     * @return The enabled state of the driver, true if enabled.
     */
    public boolean isDriverEnabled();

    /**
     * Sets the driver's startup option
     *
     * @param startOption - Startup mode of the driver (disabled, manual, or
     * auto startup mode)
     * @param stopIfRunning - If set to true, a running driver instance will be
     * stopped.
     * @return  A status object to indicate any success or failure in applying
     *          the option
     * @throws  IllegalArgumentException - If the options are not a valid value.
     */
    public JobResult setDriverStartOption(int startOption, boolean stopIfRunning) throws IllegalArgumentException;

    /**
     * Queues an event document to the driver.
     *
     * @param  eventDocument - The event XmlDocument to be queued.
     * @return Status information indicating success or failure.
     */
    public JobResult queueEventDocument(XmlDocument eventDocument);

    /**
     * Submits a command document to the driver for processing.
     *
     * @param  commandDocument - The command XmlDocument that will be submitted
     *         to the driver.
     * @return The result XmlDocument of the command
     */
    public XmlDocument submitCommandDocument(XmlDocument commandDocument);

    /**
     * Submits an event document to the driver for processing.
     *
     * @param eventDocument - The event XmlDocument that will be submitted
     *   to the driver.
     * @return The result XmlDocument of the event
     */
    public XmlDocument submitEventDocument(XmlDocument eventDocument);

    /**
     * Starts the driver using the specified start option.
     *
     * @param startOption The start option used to set how the driver will be
     *        started.
     * @return JobResult indicating whether the driver was started successfully.
     */
    public JobResult startDriver(int startOption);

    /**
     * Stops the driver.
     *
     * @return JobResult indicating whether the driver was stopped successfully.
     */
    public JobResult stopDriver();
}
