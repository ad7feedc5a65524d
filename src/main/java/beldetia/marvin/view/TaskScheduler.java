package beldetia.marvin.view;

import com.beldetia.common.annotations.PublicApi;

import java.lang.reflect.InvocationTargetException;

/**
 * Schedules work on the Swing event dispatch thread. Tasks can be deferred until input and
 * painting have been idle, run while the caller waits, or awaited all together.
 */
@PublicApi
public interface TaskScheduler {

	/**
	 * Runs the specified {@code task} in the EDT after at least the specified
	 * amount of idle time (in milliseconds) after the last key event and
	 * paint occurred.
	 *
	 * @param idleTime Idle time in milliseconds.
	 * @param task The task to execute.
	 */
	public void invokeLater(Runnable task, int idleTime);

	/**
	 * Runs the specified {@code task} in the EDT. The method blocks the caller
	 * until the invoked task finishes execution.
	 *
	 * @param task The task to execute.
	 * @throws InterruptedException Thrown by EDT.
	 * @throws InvocationTargetException Thrown by EDT.
	 */
	public void invokeAndWait(Runnable task)
		throws InterruptedException, InvocationTargetException;

	/**
	 * Blocks the caller until all previously scheduled tasks were executed
	 * by the receiver. The method may block the thread executing it for a
	 * longer time.
	 */
	public void waitForAll() throws InterruptedException;

}
