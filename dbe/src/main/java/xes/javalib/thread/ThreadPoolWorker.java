package xes.javalib.thread;

/**
 * A worker of a ThreadPool: runs the queued tasks one after another. A task that throws is
 * reported to the listener by the task's name, and the worker goes on.
 */
public class ThreadPoolWorker extends Thread {

	/**
	 * Static, so one listener hears about every worker in every pool.
	 */
	private static ThreadPoolListener listener = null;

	private ThreadPool pool = null;

	public ThreadPoolWorker(ThreadPool pool) {
		this.pool = pool;
		// Daemon, so idle workers do not keep the JVM running.
		setDaemon(true);
	}

	public static void setThreadPoolListener(ThreadPoolListener tpl) {
		listener = tpl;
	}

	public static ThreadPoolListener getThreadPoolListener() {
		return listener;
	}

	public void run() {
		while (true) {
			Runnable task = null;
			try {
				task = pool.take();
				task.run();
			} catch (InterruptedException ie) {
				return;
			} catch (Exception e) {
				if (listener != null) {
					listener.exit(task.toString(), e, false);
				}
			}
		}
	}
}
