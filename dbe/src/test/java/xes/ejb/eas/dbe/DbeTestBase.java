/*
 * Each test gets a new database in its own temporary folder, set through the dbe.database property
 * before DbeBeanSym is built, and every listener callback appends a name and value pair to exits
 * and wakes any waiting caller. next takes the oldest pair for a task name, waiting up to 30
 * seconds. sync queues one more task and waits for its signal, so tests can read results in order.
 * After each test the database is closed and the test fails if any pair that no next call took
 * carries an Exception.
 */
package xes.ejb.eas.dbe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import xes.javalib.thread.ThreadPoolListener;

/**
 * Runs DbeBeanSym's tasks on a database of the test's own, one worker so that they run in the
 * order given, and records every exit.
 */
public abstract class DbeTestBase implements ThreadPoolListener, CloseDBListener {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected DbeBeanSym dbe;
	protected Vector listeners = new Vector();
	private final Vector exits = new Vector();

	@Before
	public void openDatabase() throws Exception {
		// The property is set before the bean is made and the database opened, so no two tests
		// share a database.
		System.setProperty("dbe.database", tmp.newFolder().getPath() + "/db");
		DbeBeanSym.cancel(false);
		// The class comment gives this as one worker, and sync and next depend on tasks running in
		// the order given.
		dbe = new DbeBeanSym(1);
		dbe.setThreadPoolListenter(this);
		listeners.add(this);
		dbe.openEASDatabse(listeners, 0);
		// The tables can only be created once the open has signalled through dbOpened.
		next("dbOpened");
		dbe.createUsersDBTable(0);
		dbe.createAccountsDBTable(0);
		dbe.createPrintersDBTable(0);
		dbe.createAuthDBTable(0);
		dbe.createJobOptDBTable(0);
		dbe.createRawDBTable(0);
		dbe.createRawMediaDBTable(0);
		dbe.createRawScanDBTable(0);
		dbe.createRawNetDBTable(0);
		dbe.createTallyDBTable(0);
		// The test body then starts with every table already created.
		sync();
	}

	@After
	public void closeDatabase() throws Exception {
		dbe.closeEASDatabase(listeners, 0);
		sync();
		// Only pairs still in exits are checked, so a failure a test has already taken through
		// next does not fail it here.
		for (int i = 0; i < exits.size(); i++) {
			Object[] exit = (Object[]) exits.get(i);
			assertFalse("unexpected failure of " + exit[0] + ": " + exit[1], exit[1] instanceof Exception);
		}
	}

	/** Waits until every task given so far has run. */
	protected void sync() throws InterruptedException {
		// sync depends on this queued task ending with a dbOpened record; with one worker, that
		// record arrives only after every earlier task.
		dbe.disableNonDbUI(listeners, 0);
		next("dbOpened");
		// The task still holds the class lock until its end check has run.
		synchronized (DbeBeanSym.class) {
		}
	}

	/** The next result of the named task. */
	protected synchronized Object next(String name) throws InterruptedException {
		// Each wait gets the time left until the 30 second deadline, and the list is searched
		// again after every wake-up.
		long until = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < until) {
			for (int i = 0; i < exits.size(); i++) {
				Object[] exit = (Object[]) exits.get(i);
				if (exit[0].equals(name)) {
					// Removing the oldest match means a second call for the same name gets that
					// task's next result.
					exits.remove(i);
					return exit[1];
				}
			}
			wait(until - System.currentTimeMillis());
		}
		// Asserting null to be non-null always fails, with a message naming the task that never
		// exited.
		assertNotNull("no exit of " + name, null);
		return null;
	}

	protected long nextLong(String name) throws InterruptedException {
		return ((Long) next(name)).longValue();
	}

	protected List list(Object... items) {
		return Arrays.asList(items);
	}

	protected static PrinterPK printer(long oid, String name, String ip) {
		PrinterPK p = new PrinterPK();
		p.setOID(oid);
		p.setPrinterName(name);
		p.setPrinterIPAddress(ip);
		return p;
	}

	/**
	 * Synchronized with next, so notifyAll wakes a caller waiting there.
	 */
	private synchronized void record(String name, Object value) {
		exits.add(new Object[] { name, value });
		notifyAll();
	}

	public void exit(String name, long result) {
		record(name, new Long(result));
	}

	public void exit(String name, Object result) {
		record(name, result);
	}

	/**
	 * The opened flag is dropped and the exception is stored under the task's name, where
	 * closeDatabase will flag it unless a test claims it.
	 */
	public void exit(String name, Exception e, boolean opened) {
		record(name, e);
	}

	/**
	 * Messages are stored under the name plus ":messages", apart from the task's own result, and e
	 * is not recorded here.
	 */
	public void exit(String name, Exception e, Vector messages) {
		record(name + ":messages", messages);
	}

	public void dbOpening() {
	}

	public void dbOpened() {
		record("dbOpened", null);
	}

	public void dbClosing() {
	}

	public void dbClosed() {
	}
}
