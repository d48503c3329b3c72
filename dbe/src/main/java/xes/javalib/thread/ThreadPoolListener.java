package xes.javalib.thread;

import java.util.Vector;

/**
 * Hears how each named task of a thread pool ended: with a count, with a result, or with an
 * exception (and whether the database was open, or the messages that go with it).
 */
public interface ThreadPoolListener {

	public void exit(String name, long result);

	public void exit(String name, Object result);

	/**
	 * ThreadPoolWorker passes false for opened.
	 */
	public void exit(String name, Exception e, boolean opened);

	public void exit(String name, Exception e, Vector messages);
}
