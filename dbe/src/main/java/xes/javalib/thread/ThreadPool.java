package xes.javalib.thread;

import java.util.Vector;

/**
 * A fixed number of workers taking queued tasks in the order they came. The queue holds as many
 * tasks as there are workers; execute waits for room rather than drop a task.
 */
public class ThreadPool {

	private Vector queue = new Vector();
	private int capacity = 0;

	/**
	 * size must be at least 1, because with 0 execute never finds room.
	 */
	public ThreadPool(int size) {
		capacity = size;
		for (int i = 0; i < size; i++) {
			new ThreadPoolWorker(this).start();
		}
	}

	public synchronized void execute(Runnable task) throws InterruptedException {
		while (queue.size() >= capacity) {
			wait();
		}
		queue.add(task);
		notifyAll();
	}

	synchronized Runnable take() throws InterruptedException {
		while (queue.isEmpty()) {
			wait();
		}
		// Waking waiting callers of execute before the remove is fine, since they resume only
		// after this method releases the lock.
		notifyAll();
		return (Runnable) queue.remove(0);
	}
}
