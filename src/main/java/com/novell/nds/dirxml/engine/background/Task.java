package com.novell.nds.dirxml.engine.background;

/**
 * A unit of background work that the <code>Scheduler</code> runs periodically.
 */
public abstract class Task
{
  /**
   * Perform one run of the task.
   */
  public abstract void run();

  /**
   * @return a name for the task
   */
  public abstract String getTaskName();
}
