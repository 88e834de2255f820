package com.novell.nds.dirxml.engine.background;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Schedules tasks to run periodically in the background.
 */
public class Scheduler
{
  /**
   * Schedule a task to run.
   *
   * @param task
   *            task to schedule
   * @param period
   *            time in seconds between runs of task
   */
  public static void schedule(Task task,
                              int period)
  {
    // The gate serializes every access to timer and tasks across schedule and cancel.
    synchronized (gate)
    {
      //
      // Lazy initialization of timer.
      //
      if (timer == null)
      {
        timer = new Timer();
      }

      if (tasks == null)
      {
        tasks = new HashMap();
      }

      // The period is given in seconds. For example, 60 runs the task every 60000 ms after an
      // immediate first run.
      TaskWrapper ourTask = new TaskWrapper(task, period);

      // Keyed by the caller's Task so that cancel can find the TimerTask that wraps it.
      tasks.put(task, ourTask);

      //
      // Perform an initial poll immediately.
      //
      timer.schedule(ourTask, 0, period * 1000);
    }
  }

  /**
   * Cancel a previously scheduled task.
   *
   * @param task
   *            task to cancel
   */
  public static void cancel(Task task)
  {
    TaskWrapper ourTask = null;

    synchronized (gate)
    {
      if (tasks != null)
      {
        ourTask = (TaskWrapper) tasks.remove(task);

        if (tasks.size() == 0)
        {
          if (timer != null)
          {
            timer.cancel();
          }
          timer = null;
        }
      }

      if (ourTask != null)
      {
        // Cancelling stops future runs only, and a run already in progress completes.
        ourTask.cancel();
      }
    }
  }

  /**
   * TimerTask wrapper that runs a scheduled task.
   */
  private static class TaskWrapper
    extends TimerTask
  {
    TaskWrapper(Task task,
                int period)
    {
      this.task = task;
      // The period is held in milliseconds as a long.
      this.period = period * 1000L;
      this.lastTime = 0;
    }

    int getPeriod()
    {
      return (int) (period / 1000);
    }

    public void run()
    {
      long currentTime = (new Date()).getTime();

      // A lastTime of zero means this is the first run, so there is no interval to measure.
      if (lastTime != 0)
      {
        long elapsed = currentTime - lastTime;

        if (elapsed > period + MAX_WINDOW)
        {
          //
          // This run started more than MAX_WINDOW milliseconds later
          // than expected.
          //
        }
      }

      try
      {
        task.run();
      }
      catch (RuntimeException e)
      {
        // Keep the timer thread alive so other scheduled tasks continue to run.
      }

      // Records the start of this run, not its end, so elapsed measures start-to-start.
      lastTime = currentTime;
    }

    private Task task;
    private long period;
    private long lastTime;
  };

  private static Object gate = new Object();

  private static Map tasks = null;
  private static Timer timer = null;

  private static final long MAX_WINDOW = 250;
  private static final long MAX_THREADS = 4;
}
