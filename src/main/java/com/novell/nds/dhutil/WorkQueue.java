package com.novell.nds.dhutil;

import java.util.LinkedList;
import java.util.List;

/**
 * FIFO queue of work items with a count of the worker threads serving it; all state is guarded by
 * gate.
 */
public class WorkQueue {

  /*
   * thread sync object
   */
  private Object gate;

  /*
   * the queue that holds work items
   */
  private List queue;

  /*
   * number of worker threads in this queue
   */
  private int threadCount;

  /*
   * number of threads waiting on a get()
   * 0 means all threads are busy
   */
  private int threadsWaiting;

  /*
   * set once close() has been called
   */
  private boolean closed;

  /**
   * Creates a WorkQueue object.
   */
  public WorkQueue() {
    gate = new Object();
    queue = new LinkedList();
    threadsWaiting = 0;
    threadCount = 0;
  }

  /**
   * Adds a worker thread to the WorkQueue.  The thread
   * servicing this WorkQueue object must call this method before
   * beginning its work.
   */
  public void registerThread() {
    synchronized (gate) {
      threadCount++;
    }
  }

  /**
   * Removes a worker thread from the WorkQueue.  The thread
   * servicing this WorkQueue object must call this method right
   * before exiting.
   */
  public void unregisterThread() {
    synchronized (gate) {
      threadCount--;
    }
  }

  /**
   * Gets the number of threads servicing this queue.
   */
  public int getThreadCount() {
    synchronized (gate) {
      return threadCount;
    }
  }

  /**
   * Gets the number of threads waiting for work.
   */
  public int getWaitingCount() {
    synchronized (gate) {
    	return threadsWaiting;
    }
  }

  /**
   * Gets the number of work items in the queue that
   * haven't been processed yet.
   */
  public int getWorkCount() {
    synchronized (gate) {
      return queue.size();
    }
  }

  /**
   * Adds work to the queue and notifies worker threads that it is there.
   * @param o the work item
   */
  public void put(Object o) {
    synchronized (gate) {
      queue.add(o);
      // notify wakes one waiting get per item added.
      gate.notify();
    }
  }

  /**
   * Gets a work item from the queue, waiting once if it is empty.
   * @return the first work item in the queue
   * @throws InterruptedException is thrown when the queue is still empty
   *         after this thread is woken up
   */
  public Object get() throws InterruptedException {
    // Waits at most once. If the queue is still empty on waking, whether after releaseOneThread,
    // close, an interrupt or a spurious wakeup, it throws InterruptedException, which workers
    // treat as a signal to exit.
    synchronized (gate) {
      if (queue.isEmpty()) {
        if (closed) {
          // queue was closed, we're shutting down
          throw new InterruptedException();
        }
        try {
          threadsWaiting++;
          gate.wait();
        } catch (InterruptedException ie) {
          // do nothing
        }
        threadsWaiting--;
        if (queue.isEmpty()) {
          // wait was interrupted, we're shutting down
          throw new InterruptedException();
        }
      }
      return queue.remove(0);
    }
  }

  /**
   * Gets a work item from the queue without waiting.
   * @return the first work item in the queue
   * @throws InterruptedException is thrown when the queue is empty
   */
  public Object getNoWait() throws InterruptedException {
    synchronized (gate) {
      if (queue.isEmpty()) {
        throw new InterruptedException();
      }
      return queue.remove(0);
    }
  }

  /**
   * Tests whether or not the queue is empty.
   * @return true if the queue holds no work items
   */
  public boolean isEmpty() {
    synchronized (gate) {
      return queue.isEmpty();
    }
  }

  /**
   * Causes one thread waiting on a get() to wake up and throw an
   * InterruptedException.
   */
  public void releaseOneThread() {
    // Only has an effect if a thread is currently waiting in get; with none waiting, the notify is
    // lost.
    synchronized (gate) {
      gate.notify();
    }
  }

  /**
   * Awakens all threads waiting on a get() and clears any work items
   * from the queue.  Worker threads should handle an InterruptedException
   * thrown from a get() call in a manner that quickly returns from the
   * worker's run() method.
   */
  public void close() {
    synchronized (gate) {
      closed = true;
      queue.clear(); // nobody is going to process the work
      // Every waiter wakes to an empty queue and throws from get.
      gate.notifyAll();
    }
  }
}
