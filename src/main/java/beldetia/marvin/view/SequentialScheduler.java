/*
 * Runs submitted Runnables one at a time on a single background thread, in ascending priority
 * order. invokeLater and invokeAndWait add a CmpRunnable to a sorted set while holding the shared
 * lock, and start a worker thread when none exists. The worker takes the first task with next(),
 * runs it and notifies the lock after each one. When the worker finds the set empty under the
 * lock, it clears both taskThread and tasks and ends, so the next submission creates a fresh set
 * and a fresh thread. Callers that wait use waitFor, which polls with timed waits on the same
 * lock.
 */
package beldetia.marvin.view;

import beldetia.license.LicenseThread;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class SequentialScheduler implements TaskScheduler {
    private Thread taskThread = null;
    /**
     * Null whenever no worker is running; the enqueue methods create it lazily, and the worker
     * resets it to null as it exits.
     */
    private SortedSet<CmpRunnable> tasks = null;
    /**
     * Guards tasks and taskThread, and is the monitor that the worker, finishing tasks and waiting
     * callers notify and wait on; getLock hands it to other code.
     */
    private final Object lock = new Object();
    private boolean debug = false;

    /**
       Implements Runnable, Comparable.
    */
    private class CmpRunnable implements Runnable, Comparable<Object> {
        /**
         * Wraps a submitted Runnable with its priority and description, and records after running
         * whether it finished and what it threw.
         */
        CmpRunnable(Runnable r, int i, String s) {
            this.runnable = r;
            this.priority = i;
            this.description = s;
            this.stopped = false;
            this.throwable = null;
        }

        /**
         * Every Throwable is caught so that a failing task cannot end the worker thread; the
         * throwable is kept for invokeAndWait to rethrow. stopped is set under the lock before
         * notify, so a waiter sees it once it reacquires the lock.
         */
        public void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                throwable = t;
            }

            synchronized (lock) {
                stopped = true;
                lock.notify();
            }

        }

        /**
         * Orders by priority, lower first, so TreeSet.first() yields the next task to run; the
         * same object compares as 0, and two tasks with equal priority fall back to comparing hash
         * codes.
         */
        public int compareTo(Object o) {
            CmpRunnable c = (CmpRunnable) o;
            if (c == this) {
                return 0;
            }
            if (this.priority < c.priority) {
                return -1;
            }
            if (this.priority > c.priority) {
                return 1;
            }
            if (this.hashCode() < c.hashCode()) {
                return -1;
            }
            return 1;
        }

        public Runnable getRunnable() {
            return runnable;
        }

        /**
         * Produces a diagnostic label such as task@<hex hash>[5,user task], printing MAX for
         * Integer.MAX_VALUE and leaving out the comma part when the description is null or empty.
         */
        public String toString() {
            int h = runnable.hashCode();
            StringBuilder sb = new StringBuilder("task@");
            sb.append(Integer.toHexString(h));
            sb.append("[");
            if (priority == Integer.MAX_VALUE) {
                sb.append("MAX");
            } else {
                sb.append(priority);
            }
            if (description != null && description.length() != 0) {
                sb.append(",");
                sb.append(description);
            }
            sb.append(']');
            return sb.toString();
        }

        private final Runnable runnable;
        private final int priority;
        private final String description;
        private boolean stopped;
        private Throwable throwable;

    }

    public int getTaskCount() {
        // Reads the field once into a local, so the null check and size() see the same set even if
        // the worker sets tasks to null in between.
        Set<CmpRunnable> set = tasks;
        return set != null ? set.size() : 0;
    }

    public boolean isTaskThread() {
        boolean ret;
        synchronized (lock) {
            Thread t = Thread.currentThread();
            // True only on the current worker thread. A task that called invokeAndWait on its own
            // worker would wait for a task that only that same thread can run.
            ret = t == taskThread;
        }
        return ret;
    }

	public void invokeLater(Runnable task, int index) {
		invokeLater(task, index, "user task");
	}

    /**
       If task is already enqueued, does nothing.
       Tasks with numerically lower priority run first.
       Tasks with equal priority are ordered by hash code.
    */
    public void invokeLater(Runnable r, int priority, String desc) {
        // The whole enqueue runs under the lock, so the duplicate check, the add and the thread
        // start cannot interleave with the worker deciding to exit.
        synchronized (lock) {
            if (this.tasks == null) {
                this.tasks = new TreeSet<>();
            }
            // Duplicates are found by runnable identity, so resubmitting a still-queued object
            // keeps its original priority; once the worker has taken it off the set, it can be
            // queued again.
            if (isEnqueued(r)) {
                return;
            }
            this.tasks.add(new CmpRunnable(r, priority, desc));

            // Only one worker exists at a time; it is started after the task is already in the
            // set, so its first next() finds work.
            if (taskThread == null) {
                recreateTaskThreadIfNeeded();
            }
        }
    }

    /**
       Enqueues the task with priority 0 and waits for it to finish.
       Does nothing if the task is already enqueued. If the task throws
       a throwable, it is wrapped in an InvocationTargetException and rethrown.
    */
    public void invokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException {
        CmpRunnable task;
        synchronized (lock) {
            if (this.tasks == null) {
                this.tasks = new TreeSet<>();
            }

            if (this.isEnqueued(runnable)) {
                return;
            }

            // Priority 0 places this task before any queued task with a positive priority, but
            // after any with a negative one.
            task = new CmpRunnable(runnable, 0, "urgent");
            this.tasks.add(task);

            if (taskThread == null) {
                recreateTaskThreadIfNeeded();
            }

            // Called while still inside synchronized(lock); the lock.wait inside waitFor releases
            // the monitor so the worker can take and run the task.
            waitFor(task);
        }
        // Read outside the lock; by now the task has stopped, so throwable is no longer written.
        if (task.throwable != null) {
            throw new InvocationTargetException(task.throwable);
        }
    }

    /**
     * Must be called with lock held. After start() the caller waits on lock, which releases it;
     * the new thread's first step is to take the lock and notify. Because the caller keeps the
     * lock until it waits, that notify cannot arrive before the wait, and the caller returns only
     * once the worker is running.
     */
    private void recreateTaskThreadIfNeeded() {
        if (this.taskThread != null) {
            return;
        }

        this.taskThread = new LicenseThread() {
                public void run() {
                    if (debug) {
                        System.err.println(SequentialScheduler.this + ": taskThread.run");
                    }

                    synchronized (lock) {
                        lock.notify();
                    }

                    while (true) {
                        boolean again = false;
                        // Refreshed after each task, so the debug output shows the current queue
                        // size.
                        String msg = SequentialScheduler.this.toString();
                        CmpRunnable r;
                        while ((r = next()) != null) {
                            if (debug) {
                                System.err.println(msg + ": " + r);
                            }
                            r.run();
                            if (debug) {
                                System.err.println(msg + ": ...end task@" + Integer.toHexString(r.runnable.hashCode()));
                            }
                            // Wakes a waiter after each task, letting invokeAndWait and waitForAll
                            // recheck their conditions.
                            synchronized (lock) {
                                lock.notify();
                            }
                            msg = SequentialScheduler.this.toString();
                        }

                        if (debug) {
                            System.err.println(SequentialScheduler.this + ": no more tasks");
                        }
                        // Checked under the lock because a task may have been added after next()
                        // returned null. In that case the loop runs again; otherwise tasks and
                        // taskThread are cleared together, so the next submission starts over.
                        synchronized (lock) {
                            if (getTaskCount() != 0) {
                                again = true;
                            } else {
                                taskThread = null;
                                tasks = null;
                            }
                        }
                        if (!again) {
                            break;
                        }
                    }

                    if (debug) {
                        System.err.println(SequentialScheduler.this + ": taskThread.run ended");
                    }
                }
            };
        this.taskThread.start();
        try {
            lock.wait();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

	public Object getLock() {
		return lock;
	}

    public void setDebug(boolean v) {
        this.debug = v;
    }

    // Wait for currently enqueued tasks to complete.
    public void waitForAll() throws InterruptedException {
        synchronized (lock) {
            waitFor(null);
        }
    }

    /**
     * Must be called holding lock. With task null it waits until tasks becomes null, which the
     * worker does only when the queue is empty; with a task it waits until that task has left the
     * set and has set stopped. After each 250 ms wait it rechecks, and if the condition is still
     * unmet it passes a notify on to another thread waiting on the lock.
     */
    private void waitFor(CmpRunnable task) throws InterruptedException {
        while (tasks != null && (task == null || tasks.contains(task) || !task.stopped)) {
            lock.wait(250);
            if (tasks != null && (task == null || tasks.contains(task) || !task.stopped)) {
                lock.notify();
            }
        }
    }

    // Checks by runnable identity whether the task is already enqueued.
    public boolean isEnqueued(Runnable r) {
        // Returns false without locking when no set exists.
        Set<CmpRunnable> tasks = this.tasks;
        if (tasks == null) {
            return false;
        }

        synchronized (lock) {
            // Compares with ==, not equals, so two distinct Runnable objects that are equal both
            // get queued.
            for (Iterator<CmpRunnable> it = tasks.iterator(); it.hasNext();) {
                CmpRunnable t = it.next();
                if (t.getRunnable() == r) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes and returns the lowest-ordered task, or null when the set is empty. Only the worker
     * calls this, and tasks is non-null while it runs, because only the worker itself resets
     * tasks, just before exiting.
     */
    private CmpRunnable next() {
        synchronized (lock) {
            if (tasks.size() != 0) {
                CmpRunnable r = tasks.first();
                tasks.remove(r);
                return r;
            } else {
                return null;
            }
        }
    }

    /**
       Name of this object for diagnostics.
    */
    public String toString() {
        // Gives a label like SequentialScheduler@<hex hash>[3], where 3 is the number of queued
        // tasks.
        int h = hashCode();
        StringBuilder sb = new StringBuilder("SequentialScheduler@");
        sb.append(Integer.toHexString(h));
        sb.append("[");
        sb.append(getTaskCount());
        sb.append("]");
        return sb.toString();
    }

}
