/*
 * Runs named database and printer-accounting operations in the background. Each public request
 * method packs its arguments into a Runnable through makeRunnable and hands it to the shared
 * ThreadPool. That Runnable calls the static synchronized execute, which picks a branch by the
 * operation name, calls the JDBEngine and, in several branches, contacts printers over HTTP on
 * port 80. Results and errors go back through the static ThreadPoolListener tpl rather than as
 * return values. The engine, pool, listener, status bar and the cancelled and opened flags are
 * static, so all instances share them, while the get...Direct methods run on the caller's thread
 * and return a count.
 */
package xes.ejb.eas.dbe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import xes.eas.dbe.JDBEngine;
import xes.eas.easHttp.ExtractXML;
import xes.eas.easHttp.HttpJbaConnectionException;
import xes.eas.easHttp.HttpJbaException;
import xes.eas.easHttp.HttpJbaTimeoutException;
import xes.eas.easHttp.HttpResponse;
import xes.eas.easHttp.JbaHttp;
import xes.eas.easHttp.JbaHttpConfig;
import xes.eas.easHttp.JbaHttpUsersAccounts;
import xes.eas.easHttp.UserAccts;
import xes.eas.easHttp.parser.JbaParser2;
import xes.eas.easHttp.parser.ParseException;
import xes.javalib.i18n.UtilI18N;
import xes.javalib.thread.ThreadPool;
import xes.javalib.thread.ThreadPoolListener;
import xes.javalib.thread.ThreadPoolWorker;
import xes.javalib.window.StatusBar2;
import xes.javalib.window.event.CancelEvent;
import xes.javalib.window.event.CancelListener;

/**
 * As a CancelListener, an instance passes a UI cancel to its engine and sets the shared cancelled
 * flag, which execute tests at the start and end of each queued operation.
 */
public class DbeBeanSym implements CancelListener {

	private static final long serialVersionUID = 7526472295622777712L;

	// State for closing database components.
	private static final int SYMCLOSING = 0;
	/**
	 * Only invokeCloseListener reads these values: CLOSED calls dbClosed, CLOSING calls dbClosing,
	 * OPENED calls dbOpened and OPENING calls dbOpening. disableNonDbUI and enableNonDbUI reuse
	 * these pairs without opening or closing anything.
	 */
	private static final int SYMCLOSED = 1;
	private static final int SYMOPENING = 2;
	private static final int SYMOPENED = 3;

	// Standard HTTP port used for printer connections.
	public static final int PORT80 = 80;

	// Time interval with which to automatically keep available raw data
	// records (in milliseconds)
	private static final long KEEP_INTERVAL_1DAY = 86400000;

	/**
	 * Each constructor replaces this field, so the most recently created instance decides which
	 * engine every instance and every queued task uses. execute reads the field when the task
	 * runs, not when it is queued.
	 */
	protected static JDBEngine engine = null;
	/**
	 * DbeBeanSym(int) leaves this field untouched when poolSize is zero or negative. Such an
	 * instance queues onto whatever pool an earlier instance created, or onto null if none did.
	 */
	protected static ThreadPool pool = null;
	/**
	 * Receives each operation's result or error through its exit overloads. setThreadPoolListenter
	 * stores it here and also on ThreadPoolWorker.
	 */
	protected static ThreadPoolListener tpl = null;
	/**
	 * Holds the size given to the constructor, even when that size is zero or negative and no pool
	 * was made.
	 */
	protected static int tpSize = 0;

	/**
	 * Any value of the app.spew system property, read once per instance, turns on printing of the
	 * message when queuing a task is interrupted.
	 */
	private String spew = System.getProperty("app.spew");
	/**
	 * Volatile, so a cancel made on one thread is seen by the pool worker. Once true,
	 * interruptedCheck fails each later task at its start until cancel(false) resets it.
	 */
	private static volatile boolean cancelled = false;
	/**
	 * Set true only after openDatabase returns, and cleared by a completed close or by the static
	 * cancel. The close branch does nothing while it is false, and error reports pass its value to
	 * the listener.
	 */
	private static volatile boolean opened = false;
	/**
	 * Progress display driven by the getTallyData branch. Set it before queuing that operation,
	 * because the branch calls methods on it directly.
	 */
	private static StatusBar2 sb2 = null;
	
	/**
	 * The getAllRawData branch sets this to engine just before ExtractXML loads parsed printer
	 * data into it. As a public static field, it gives other classes that same engine.
	 */
	public static JDBEngine myEngine = null;

	/**
	 * Uses a pool of 20 workers. Like the other constructor, it replaces the shared engine and
	 * pool seen by every instance.
	 */
	public DbeBeanSym() {
		engine = new JDBEngine();
		pool = new ThreadPool(20);
		tpSize = 20;
	}

	/**
	 * A poolSize of zero or less keeps the existing shared pool, while the engine is replaced in
	 * every case.
	 */
	public DbeBeanSym(int poolSize) {
		engine = new JDBEngine();
		if (poolSize > 0) {
			pool = new ThreadPool(poolSize);
		}
		tpSize = poolSize;
	}

	/**
	 * Stores the bar in the shared static field, so the last call from any instance wins.
	 */
	public void setStatusBar(StatusBar2 sb2) {
		DbeBeanSym.sb2 = sb2;
	}

	/**
	 * Stores the listener in two places: here, where execute sends results, and on
	 * ThreadPoolWorker, which is where getThreadPoolListenter reads it back from.
	 */
	public void setThreadPoolListenter(ThreadPoolListener tpl) {
		DbeBeanSym.tpl = tpl;
		ThreadPoolWorker.setThreadPoolListener(tpl);
	}

	/**
	 * Returns ThreadPoolWorker's listener, not the tpl field that is set alongside it.
	 */
	public ThreadPoolListener getThreadPoolListenter() {
		return ThreadPoolWorker.getThreadPoolListener();
	}

	public ThreadPool getThreadPool() {
		return pool;
	}

	public JDBEngine getEngine() {
		return engine;
	}

	/**
	 * Locks the class, which is the same lock execute holds, so it waits until any running
	 * operation finishes. It clears opened whatever status is, so cancel(false), which resets the
	 * cancel flag, also marks the database as not opened.
	 */
	public synchronized static void cancel(boolean status) {
		cancelled = status;
		JDBEngine.cancel(status);
		opened = false;
	}

	/**
	 * Locks the instance rather than the class, so unlike the static cancel it does not wait for a
	 * running operation. The running operation sees the flag at its next interruptedCheck. This
	 * method leaves opened unchanged.
	 */
	public synchronized void cancel(CancelEvent ce) {
		cancelled = true;
		engine.cancel(ce);
	}

	/**
	 * Reads the shared static flag under this instance's lock, which does not exclude execute.
	 */
	public synchronized boolean isOpened() {
		return opened;
	}

	/*
	 * If the first delay is positive than wait for that many milliseconds
	 * before executing the collection c.
	 */
	public static Runnable makeRunnable(final String name,
	                                    final Collection c, final Vector comps,
	                                    final long firstDelay,
	                                    final String str,
	                                    final String acct) {
		// execute later matches the name against its branch names, ignoring case; a name with no
		// branch runs only the two cancellation checks. c carries the items, comps the listeners,
		// and str and acct any string arguments.
		return new Runnable() {
			public void run() {
				try {
					// A zero or negative delay runs the task at once, and an interrupted sleep
					// ends the delay early.
					if (firstDelay > 0) {
						Thread.sleep(firstDelay);
					}
				} catch (InterruptedException e) {
					// Proceed; cancellation is checked by execute.
				}
				// execute is static synchronized, so even with several pool workers the queued
				// operations run one at a time, in whatever order the workers take the lock.
				execute(name, c, comps, str, acct);
			}

			// Makes the Runnable print as its operation name.
			public String toString() {
				return name;
			}
		};
	}

	/**
	 * Walks the vector in order and, for each CloseDBListener, calls the callback that matches
	 * state; null and other entries are skipped. A null vector or an unknown state does nothing.
	 * For example, disableNonDbUI passes SYMOPENING then SYMOPENED, so each listener gets
	 * dbOpening followed by dbOpened.
	 */
	public static void invokeCloseListener(Vector listeners, int state) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				Object o = listeners.get(i);
				if ((o != null) && (o instanceof CloseDBListener)) {
					if (state == SYMCLOSED) {
						((CloseDBListener) o).dbClosed();
					} else if (state == SYMCLOSING) {
						((CloseDBListener) o).dbClosing();
					} else if (state == SYMOPENED) {
						((CloseDBListener) o).dbOpened();
					} else if (state == SYMOPENING) {
						((CloseDBListener) o).dbOpening();
					}
				}
			}
		}
	}

	/**
	 * The name string must keep this exact spelling to match the branch in execute. Listeners in
	 * listen hear SYMOPENING before the open and SYMOPENED after it. If pool.execute is
	 * interrupted, the caller is not told; the message is printed only when spew is set.
	 */
	public void openEASDatabse(Vector listen, long firstDelay) {
		Runnable runnable = makeRunnable(
				"openEASDatabse", null, listen, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Queued even when the database is not open; in that case the branch skips the close and the
	 * listeners are not called.
	 */
	public void closeEASDatabase(Vector listen, long firstDelay) {
		Runnable runnable = makeRunnable("closeEASDatabase",
				null, listen, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Only notifies listeners; no database call is made.
	 */
	public void disableNonDbUI(Vector listen, long firstDelay) {
		Runnable runnable = makeRunnable("disableNonDbUI",
				null, listen, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void enableNonDbUI(Vector listen, long firstDelay) {
		Runnable runnable = makeRunnable("enableNonDbUI",
				null, listen, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * c is copied into a Vector for addUsersToDatabase, and no result is sent to the listener. A
	 * null c fails inside execute with a NullPointerException, which is reported to the listener.
	 */
	public void addMultipleUsers(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addMultipleUsers",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Unlike addMultipleUsers, this operation passes the engine's return value to the listener as
	 * the result.
	 */
	public void addImportedUsers(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addImportedUsers",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}
	
	/**
	 * Takes the same path as addSingleAccount: both end in addAccountsToDatabase and send no
	 * listener result.
	 */
	public void addMultipleAccounts(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addMultipleAccounts",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * On success the listener receives 1L, whatever the number of records.
	 */
	public void addImportedRawData(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addImportedRawData", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The media and scan imports send no result to the listener; only failures are reported.
	 */
	public void addImportedMediaData(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addImportedMediaData", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void addImportedScanData(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addImportedScanData", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The items reach editPrintersInDB as a Vector.
	 */
	public void editPrinters(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("editPrinters", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The listener receives the number that the engine reports as added.
	 */
	public void addGlobalAccounts(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addGlobalAccounts",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void addGlobalUsers(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addGlobalUsers",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Calls the same engine method as addGlobalUsers but sends no result.
	 */
	public void addImportedGlobalUsers(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addImportedGlobalUsers",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void addGlobalPrinters(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addGlobalPrinters",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Makes the same engine call as addGlobalPrinters, followed by an exit call with 0L.
	 */
	public void addGlobalPrintersEvent(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addGlobalPrintersEvent",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void addMultiplePrinters(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addMultiplePrinters",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The items go to addAuthToDatabaseManually.
	 */
	public void addPrinterAssoc(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addPrinterAssoc",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void addJobOptions(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("addJobOptions",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void updateJobOptionsKeepInterval(
	                            Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("updateJobOptionsKeepInterval",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void updateJobOptions(
	                            Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("updateJobOptions",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * setPrinterConfig only stores the flags already on each item, while setPrinterConfiguration
	 * contacts each printer and pushes a new configuration to it.
	 */
	public void setPrinterConfig(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("setPrinterConfig",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void setPrinterConfiguration(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("setPrinterConfiguration",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Stores the job-options flag already on each item, without contacting printers.
	 */
	public void setPrinterJobOptState(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("setPrinterJobOptState",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * printers must hold PrinterPK objects. Each printer is probed over HTTP, and its flags are
	 * written back as soon as it has been checked.
	 */
	public void validateJbaAccounting(
	                            Collection printers, long firstDelay) {
		Runnable runnable = makeRunnable("validateJbaAccounting",
				printers, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * For each PrinterPK, sets the auth date and turns the auth note state on.
	 */
	public void setPrinterAuthDate(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("setPrinterAuthDate",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void setPrinterPurge(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("setPrinterPurge",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void setPrinterAuth(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("setPrinterAuth",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void clearPrinterAuth(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("clearPrinterAuth",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Wraps the single ID in a list so the branch can use the collection path; that branch matches
	 * addMultipleAccounts.
	 */
	public void addSingleAccount(String accountID, long firstDelay) {
		ArrayList al = new ArrayList ();
		al.add(accountID);

		Runnable runnable = makeRunnable("addSingleAccount",
				al, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The count comes from retrieving every user row; the listener gets the size.
	 */
	public void getNumUsers(long firstDelay) {
		Runnable runnable = makeRunnable("getNumUsers",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Runs on the caller's thread under the instance lock, which does not exclude execute. With db
	 * true, the database is opened and closed around the read. If the read throws, the exception
	 * propagates and closeDatabase is not reached.
	 */
	public synchronized int getNumUsersDirect(boolean db) throws Exception {
		int size = 0;
		Vector v = new Vector();
		if (db) {
			engine.openDatabase();
		}
		engine.retrieveUsersFromDatabase(v);
		if (db) {
			engine.closeDatabase();
		}
		size = v.size();
		v = null;
		return size;
	}

	public void getNumAccounts(long firstDelay) {
		Runnable runnable = makeRunnable("getNumAccounts",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Same pattern as getNumUsersDirect, applied to account rows.
	 */
	public synchronized int getNumAccountsDirect(boolean db) throws Exception {
		int size = 0;
		Vector v = new Vector();
		if (db) {
			engine.openDatabase();
		}
		engine.retrieveAccountsFromDatabase(v);
		if (db) {
			engine.closeDatabase();
		}
		size = v.size();
		v = null;
		return size;
	}

	public void getNumPrinters(long firstDelay) {
		Runnable runnable = makeRunnable("getNumPrinters",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getNumAuths(long firstDelay) {
		Runnable runnable = makeRunnable("getNumAuths",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Asks the engine for the count instead of loading rows; db works as in getNumUsersDirect.
	 */
	public synchronized int getNumAuthsDirect(boolean db) throws Exception {
		int size = 0;
		// Auths are counted by the engine rather than retrieved into a Vector.
		if (db) {
			engine.openDatabase();
		}
		size = engine.countAuths();
		if (db) {
			engine.closeDatabase();
		}
		return size;
	}

	public synchronized int getNumPrintersDirect(boolean db) throws Exception {
		int size = 0;
		Vector v = new Vector();
		if (db) {
			engine.openDatabase();
		}
		engine.retrievePrintersFromDatabase(v);
		if (db) {
			engine.closeDatabase();
		}
		size = v.size();
		v = null;
		return size;
	}

	/**
	 * The branch scans every account for an exact, case-sensitive ID match and reports an
	 * Exception result if none matches.
	 */
	public void getSingleAccount(String accountID, long firstDelay) {
		ArrayList al = new ArrayList ();
		al.add(accountID);

		Runnable runnable = makeRunnable("getSingleAccount",
				al, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The file travels as the only element of the collection. quote and delim travel in the str
	 * and acct slots, which the branch passes to the engine writer.
	 */
	public void writeTally(File file, long firstDelay, String quote, String delim) {
		ArrayList al = new ArrayList ();
		al.add(file);

		Runnable runnable = makeRunnable("writeTally",
				al, null, firstDelay, quote, delim);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Uses the same slots as writeTally; rows are exported by ranges of raw-record IDs.
	 */
	public void writeRaw(File file, long firstDelay, String quote, String delim) {
		ArrayList al = new ArrayList ();
		al.add(file);

		Runnable runnable = makeRunnable("writeRaw",
				al, null, firstDelay, quote, delim);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getPrintersThatNeedAuth(long firstDelay) {
		Runnable runnable = makeRunnable("getPrintersThatNeedAuth",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getJobOptions(long firstDelay) {
		Runnable runnable = makeRunnable("getJobOptions",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getPrintersThatNeedPurge(long firstDelay) {
		Runnable runnable = makeRunnable("getPrintersThatNeedPurge",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Besides returning the raw rows, this operation deletes old raw data, rebuilds the tally
	 * table empty, and collects and purges accounting data on each configured and purged printer.
	 */
	public void getAllRawData(long firstDelay) {
		Runnable runnable = makeRunnable("getAllRawData",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getAllVerifiedPrinters(long firstDelay) {
		Runnable runnable = makeRunnable("getAllVerifiedPrinters",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Reads the raw rows already stored, without contacting printers.
	 */
	public void getRawFromDB(long firstDelay) {
		Runnable runnable = makeRunnable("getRawFromDB",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getMaxRawRecordID(long firstDelay) {
		Runnable runnable = makeRunnable("getMaxRawRecordID",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Counts raw rows through the engine; db works as in getNumUsersDirect.
	 */
	public synchronized int getNumRawDirect(boolean db) throws Exception {
		int size = 0;
		if (db) {
			engine.openDatabase();
		}
		size = engine.countRaws();
		if (db) {
			engine.closeDatabase();
		}
		return size;
	}

	public void getTallyFromDB(long firstDelay) {
		Runnable runnable = makeRunnable("getTallyFromDB",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public synchronized int getNumTallyDBDirect(boolean db) throws Exception {
		int size = 0;
		if (db) {
			engine.openDatabase();
		}
		size = engine.countTallies();
		if (db) {
			engine.closeDatabase();
		}
		return size;
	}

	/**
	 * Rebuilds the whole tally table from media raw records before returning it, with progress
	 * shown on the status bar.
	 */
	public void getTallyData(long firstDelay) {
		Runnable runnable = makeRunnable("getTallyData",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Printers that have auth rows come back to the listener as user/account sets, and printers
	 * without rows are purged over HTTP.
	 */
	public void setAuthToPrinters(long firstDelay) {
		Runnable runnable = makeRunnable("setAuthToPrinters",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The printer name travels in str.
	 */
	public void getAccountsFromAuth(long firstDelay, String printerName) {
		Runnable runnable = makeRunnable("getAccountsFromAuth",
				null, null, firstDelay, printerName, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getMultAccountsFromAuth(long firstDelay, Collection c) {
		Runnable runnable = makeRunnable("getMultAccountsFromAuth",
				c, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getAllUsers(long firstDelay) {
		Runnable runnable = makeRunnable("getAllUsers",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getAllAccounts(long firstDelay) {
		Runnable runnable = makeRunnable("getAllAccounts",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getAllPrinters(long firstDelay) {
		Runnable runnable = makeRunnable("getAllPrinters",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The search term travels in str.
	 */
	public void searchForPrinterByName(long firstDelay, String name) {
		Runnable runnable = makeRunnable("searchForPrinterByName",
				null, null, firstDelay, name, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void searchForPrinterByIPAdd(long firstDelay, String address) {
		Runnable runnable = makeRunnable("searchForPrinterByIPAdd",
				null, null, firstDelay, address, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The printer name travels in str and the account in acct; both go to
	 * retrieveAuthFromDatabase.
	 */
	public void getAccountAssoc(
	                            long firstDelay, String printerName, String acct) {
		Runnable runnable = makeRunnable("getAccountAssoc",
				null, null, firstDelay, printerName, acct);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getThisAccountsAssoc(long firstDelay, String accountName) {
		Runnable runnable = makeRunnable("getThisAccountsAssoc",
				null, null, firstDelay, accountName, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getThisUsersAssoc(long firstDelay, String userName) {
		Runnable runnable = makeRunnable("getThisUsersAssoc",
				null, null, firstDelay, userName, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getThisPrintersAssoc(long firstDelay, String printerName) {
		Runnable runnable = makeRunnable("getThisPrintersAssoc",
				null, null, firstDelay, printerName, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getMaxPrtOID(long firstDelay) {
		Runnable runnable = makeRunnable("getMaxPrtOID",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getMaxAssocOID(long firstDelay) {
		Runnable runnable = makeRunnable("getMaxAssocOID",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getMaxJobOptOID(long firstDelay) {
		Runnable runnable = makeRunnable("getMaxJobOptOID",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null ) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * c must list printer, account, user and record OID, in that order, all as strings.
	 */
	public void getMediaRawFromDB(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("getMediaRawFromDB", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null ) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getScanRawFromDB(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("getScanRawFromDB", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null ) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The printer name travels in str.
	 */
	public void getJobOptMediaOvhdFromDB(long firstDelay, String printer) {
		Runnable runnable = makeRunnable("getJobOptMediaOvhdFromDB", null,
				null, firstDelay, printer, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null ) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void getNetRawFromDB(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("getNetRawFromDB", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null ) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * c holds user names. Their auth rows are removed first, then the users; after that, each
	 * printer still needing auth is purged and re-sent its remaining pairs.
	 */
	public void deleteUsers(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("deleteUsers", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * c holds account names, and the operation follows the same sequence as deleteUsers, keyed by
	 * account.
	 */
	public void deleteAccounts(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("deleteAccounts", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void deleteAssoc(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("deleteAssoc", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * c holds printer names. Printers with auth rows are purged over HTTP after their rows are
	 * removed, and then all the named printers are removed.
	 */
	public void deletePrinters(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("deletePrinters", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void deleteRaw(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("deleteRaw", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Drops all four raw tables, recreates them, then commits.
	 */
	public void deleteAllRaw(long firstDelay) {
		Runnable runnable = makeRunnable("deleteAllRaw",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The listener gets the value that backupTally returns.
	 */
	public void navTallyBackwards(long firstDelay) {
		Runnable runnable = makeRunnable("navTallyBackwards",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * If the engine reports no more tally records, the listener gets no call for this request.
	 */
	public void navTallyForwards(long firstDelay) {
		Runnable runnable = makeRunnable("navTallyForwards",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void navRawBackwards(long firstDelay) {
		Runnable runnable = makeRunnable("navRawBackwards",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void navRawForwards(long firstDelay) {
		Runnable runnable = makeRunnable("navRawForwards",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * After the removal and a commit, the listener gets the remaining tally rows.
	 */
	public void deleteTally(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("deleteTally", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void deleteRawMedia(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("deleteRawMedia", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void deleteRawScan(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("deleteRawScan", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * After the removal and a commit, the listener gets the raw PJA rows, not the net rows.
	 */
	public void deleteRawNet(Collection c, long firstDelay) {
		Runnable runnable = makeRunnable("deleteRawNet", c,
				null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Each create...DBTable request runs one engine create call and reports nothing to the
	 * listener.
	 */
	public void createUsersDBTable(long firstDelay) {
		Runnable runnable = makeRunnable("createUsersDBTable",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void createAccountsDBTable(long firstDelay) {
		Runnable runnable = makeRunnable("createAccountsDBTable",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void createRawDBTable(long firstDelay) {
		Runnable runnable = makeRunnable("createRawDBTable",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void createJobOptDBTable(long firstDelay) {
		Runnable runnable = makeRunnable("createJobOptDBTable",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void createRawMediaDBTable(long firstDelay) {
		Runnable runnable = makeRunnable("createRawMediaDBTable",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * The branch for this name calls createRawImagePJATable.
	 */
	public void createRawScanDBTable(long firstDelay) {
		Runnable runnable = makeRunnable("createRawScanDBTable",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void createRawNetDBTable(long firstDelay) {
		Runnable runnable = makeRunnable("createRawNetDBTable",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void createTallyDBTable(long firstDelay) {
		Runnable runnable = makeRunnable("createTallyDBTable",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void createPrintersDBTable(long firstDelay) {
		Runnable runnable = makeRunnable("createPrintersDBTable",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void createAuthDBTable(long firstDelay) {
		Runnable runnable = makeRunnable("createAuthDBTable",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Commits through the engine on the pool thread. It is ordered with other operations only by
	 * the order in which the workers take execute's lock.
	 */
	public void commitTransaction(long firstDelay) {
		Runnable runnable = makeRunnable("commitTransaction",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if ( spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	public void rollbackTransaction(long firstDelay) {
		Runnable runnable = makeRunnable("rollbackTransaction",
				null, null, firstDelay, null, null);
		try {
			pool.execute(runnable);
		} catch (InterruptedException ie) {
			if (spew != null) {
				System.err.println(ie.getMessage());
			}
		}
	}

	/**
	 * Thread.interrupted also clears the thread's interrupt flag, so one interrupt fails only one
	 * check. The cancelled flag is not cleared here, so after a cancel each later check fails
	 * until cancel(false) is called.
	 */
	public static void interruptedCheck(String name)
	throws InterruptedException {
		if (cancelled || Thread.interrupted()) {
			System.out.println("Execute: " + name + " interrupted");
			throw new InterruptedException();
		}
	}

	/**
	 * Holds the class lock for the whole operation, including printer HTTP calls, so the static
	 * cancel and every other queued operation wait for it. Branches are tested in order by name,
	 * ignoring case; a name that matches none does nothing between the two checks.
	 */
	private synchronized static void execute(String name,
	                                         Collection c,
	                                         Vector comps,
	                                         String str,
	                                         String acct) {

		try {
			// Checked before any work, so a task that was cancelled while waiting in the queue
			// reports an InterruptedException and does nothing.
			interruptedCheck(name + ":begin");

			// Open/close requests notify the listeners around the database call.
			if (name.equalsIgnoreCase("openEASDatabse")) {
				// Listeners hear the opening state before the call and the opened state after it.
				// If openDatabase throws, opened stays false and the error goes to the catch
				// below.
				invokeCloseListener(comps, SYMOPENING);
				engine.openDatabase();
				invokeCloseListener(comps, SYMOPENED);
				opened = true;
			} else if (name.equalsIgnoreCase("closeEASDatabase") && opened) {
				// Reached only while opened is true; a close request at other times falls through
				// with no listener calls.
				invokeCloseListener(comps, SYMCLOSING);
				engine.closeDatabase();
				invokeCloseListener(comps, SYMCLOSED);
				opened = false;
			}

			//disable fields
			if (name.equalsIgnoreCase("disableNonDbUI")) {
				// This chain is separate from the open/close test above, so those two names also
				// pass through it and match nothing.
				invokeCloseListener(comps, SYMOPENING);
				invokeCloseListener(comps, SYMOPENED);
			}
			//enable fields
			else if (name.equalsIgnoreCase("enableNonDbUI")) {
				invokeCloseListener(comps, SYMCLOSING);
				invokeCloseListener(comps, SYMCLOSED);
			}

			else if (name.equalsIgnoreCase("addMultipleUsers")) {
				// c is copied into a Vector because the engine methods take one. The copy is
				// cleared after the call, and this code does not modify the caller's collection.
				Iterator iter = c.iterator();
				Vector users = new Vector();
				while (iter.hasNext()) {
					users.add((iter.next()));
				}

				engine.addUsersToDatabase(users);
				if (users != null) {
					if (users.size() > 0) {
						users.removeAllElements();
						users.clear();
					}
					users = null;
				}
			} else if (name.equalsIgnoreCase("addImportedUsers")) {
				Iterator iter = c.iterator();
				Vector users = new Vector();
				int done = -1; // Default to failure.
				while (iter.hasNext()) {
					users.add((iter.next()));
				}
				done = engine.addImportedUsersToDatabase(users);
				if (users != null) {
					if (users.size() > 0) {
						users.removeAllElements();
						users.clear();
					}
					users = null;
				}
				if (tpl != null) {
					// The listener gets the engine's return value as the result.
					tpl.exit(name, done);
				}
			}

			else if (name.equalsIgnoreCase("addMultipleAccounts")) {
				Iterator iter = c.iterator();
				Vector accounts = new Vector();

				while (iter.hasNext()) {
					accounts.add((iter.next()));
				}

				engine.addAccountsToDatabase(accounts);
				if (accounts != null) {
					if (accounts.size() > 0) {
						accounts.removeAllElements();
						accounts.clear();
					}
					accounts = null;
				}
			}
			
			else if (name.equalsIgnoreCase("addImportedRawData")) {
				Iterator iter = c.iterator();
				Vector data = new Vector();
				while (iter.hasNext()) {
					data.add(iter.next());
				}
				engine.addRawRecordsToDatabase(data);
				if (data != null) {
					if (data.size() > 0) {
						data.removeAllElements();
						data.clear();
					}
					data = null;
				}
				if (tpl != null) {
					tpl.exit(name, 1L);
				}
			}

			else if (name.equalsIgnoreCase("addImportedMediaData")) {
				Iterator iter = c.iterator();
				Vector data = new Vector();
				while (iter.hasNext()) {
					data.add(iter.next());
				}

				engine.addMediaRawRecordsToDatabase(data);
				if (data != null) {
					if (data.size() > 0) {
						data.removeAllElements();
						data.clear();
					}
					data = null;
				}
			}

			else if (name.equalsIgnoreCase("addImportedScanData")) {
				Iterator iter = c.iterator();
				Vector data = new Vector();
				while (iter.hasNext()) {
					data.add(iter.next());
				}

				engine.addScanRawRecordsToDatabase(data);
				if (data != null) {
					if (data.size() > 0) {
						data.removeAllElements();
						data.clear();
					}
					data = null;
				}
			}

			else if (name.equalsIgnoreCase("editPrinters")) {
				Iterator iter = c.iterator();
				Vector printerEdits = new Vector();
				while (iter.hasNext()) {
					printerEdits.add((iter.next()));
				}

				engine.editPrintersInDB(printerEdits);
				if (printerEdits != null) {
					if (printerEdits.size() > 0) {
						printerEdits.removeAllElements();
						printerEdits.clear();
					}
					printerEdits = null;
				}
			} else if (name.equalsIgnoreCase("addGlobalAccounts")) {
				Iterator iter = c.iterator();
				Vector accounts = new Vector();

				while (iter.hasNext()) {
					accounts.add((iter.next()));
				}
				final long accountsAdded = engine.addGlobalAccountsToDatabase(accounts);
				if (accounts != null) {
					if (accounts.size() > 0) {
						accounts.removeAllElements();
						accounts.clear();
					}
					accounts = null;
				}
				if (tpl != null) {
					tpl.exit(name, accountsAdded);
				}
			} else if (name.equalsIgnoreCase("addGlobalUsers")) {
				Iterator iter = c.iterator();
				Vector users = new Vector();

				while (iter.hasNext()) {
					users.add((iter.next()));
				}
				final long usersAdded = engine.addGlobalUsersToDatabase(users);
				if (users != null) {
					if (users.size() > 0) {
						users.removeAllElements();
						users.clear();
					}
					users = null;

				}
				if (tpl != null) {
					tpl.exit(name, usersAdded);
				}
			} else if (name.equalsIgnoreCase("addImportedGlobalUsers")) {
				Iterator iter = c.iterator();
				Vector users = new Vector();

				while (iter.hasNext()) {
					users.add((iter.next()));
				}
				engine.addGlobalUsersToDatabase(users);
				if (users != null) {
					if (users.size() > 0) {
						users.removeAllElements();
						users.clear();
					}
					users = null;

				}
			} else if (name.equalsIgnoreCase("addGlobalPrinters")) {
				Iterator iter = c.iterator();
				Vector printers = new Vector();
				while (iter.hasNext()) {
					printers.add((iter.next()));
				}

				engine.addGlobalPrintersToDatabase(printers);
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
			} else if (name.equalsIgnoreCase("addGlobalPrintersEvent")) {
				Iterator iter = c.iterator();
				Vector printers = new Vector();
				while (iter.hasNext()) {
					printers.add((iter.next()));
				}

				engine.addGlobalPrintersToDatabase(printers);
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
				if (tpl != null) {
					tpl.exit(name, 0L);
				}
			} else if (name.equalsIgnoreCase("setPrinterConfig")) {
				Iterator iter = c.iterator();
				Vector printers = new Vector();
				while (iter.hasNext()) {
					printers.add((iter.next()));
				}
				engine.setPrinterConfigState(printers);
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
			} else if (name.equalsIgnoreCase("setPrinterConfiguration")) {
				Iterator iter = c.iterator();
				Vector printers = new Vector();

				Vector failedPrinters = new Vector();
				Vector jobOptionsFromDatabase = new Vector();
				// Job options are read once before the loop, so every printer in c gets the same
				// options.
				engine.retrieveJobOptionsFromDatabase(jobOptionsFromDatabase);
				while (iter.hasNext()) {
					// Each item must be a PrinterPK; any other type throws ClassCastException,
					// which ends the loop and reaches execute's generic catch.
					PrinterPK p = (PrinterPK) iter.next();
					String ipaddress = p.getPrinterIPAdd();
					String printerName = p.getPrinterName();
					try {
						JbaHttp jbaHttpConnection = new JbaHttp(ipaddress, PORT80);
						// A printer that answers but is not in JBA accounting mode is handled like
						// one that failed to answer.
						if (jbaHttpConnection.isJbaAccounting()) {
							HttpResponse currentConfig = jbaHttpConnection.getConfiguration();
							JbaHttpConfig jba = new JbaHttpConfig(currentConfig, jobOptionsFromDatabase);
							HttpResponse newConfig = jba.setConfiguration();
							// The current configuration is read, merged with the job options by
							// JbaHttpConfig, and written back to the printer.
							jbaHttpConnection.setConfiguration(newConfig);
							p.setNeedsConfig(false);
							p.setNeedsJobOpts(false);
							Vector temp = new Vector();
							temp.add(p);
							// A one-element vector lets the list-based engine setters store this
							// printer's cleared flags right away, before later printers are tried.
							engine.setPrinterConfigState(temp);
							engine.setPrinterJobOptState(temp);
							temp.removeAllElements();
							temp.clear();
							engine.modPrtConfigDate(ipaddress, printerName);
						} else {
							p.setNeedsConfig(true);
							p.setNeedsJobOpts(true);
							failedPrinters.add(p);
						}
					} catch (HttpJbaConnectionException e) {
						p.setNeedsConfig(true);
						p.setNeedsJobOpts(true);
						failedPrinters.add(p);
					} catch (HttpJbaTimeoutException e) {
						p.setNeedsConfig(true);
						p.setNeedsJobOpts(true);
						failedPrinters.add(p);
					} catch (HttpJbaException e) {
						failedPrinters.add(p);
						p.setNeedsConfig(true);
						p.setNeedsJobOpts(true);
					}
				}
				// All failed printers are stored in a single setPrinterConfigState call.
				if (failedPrinters.size() > 0) {
					engine.setPrinterConfigState(failedPrinters);
				}
				// Copied into an ArrayList because failedPrinters is cleared below; the listener
				// gets this list, which is empty when every printer succeeded.
				ArrayList al = new ArrayList();
				for (int i = 0; i < failedPrinters.size(); i++) {
					al.add(failedPrinters.elementAt(i));
				}
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
				if (failedPrinters != null) {
					if (failedPrinters.size() > 0) {
						failedPrinters.removeAllElements();
						failedPrinters.clear();
					}
					failedPrinters = null;
				}
				if (jobOptionsFromDatabase != null) {
					if (jobOptionsFromDatabase.size() > 0) {
						jobOptionsFromDatabase.removeAllElements();
						jobOptionsFromDatabase.clear();
					}
					jobOptionsFromDatabase = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("setPrinterJobOptState")) {
				Iterator iter = c.iterator();
				Vector printers = new Vector();
				while (iter.hasNext()) {
					printers.add((iter.next()));
				}
				engine.setPrinterJobOptState(printers);
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
			} else if (name.equalsIgnoreCase("setPrinterAuthDate")) {
				Iterator iter = c.iterator();
				Vector printers = new Vector();
				while (iter.hasNext()) {
					printers.add((iter.next()));
				}
				// Each item is a PrinterPK, and its IP and name pick the row whose auth date is
				// updated.
				Iterator iter2 = printers.iterator();
				while (iter2.hasNext()) {
					PrinterPK p = (PrinterPK) iter2.next();
					String ipAddress = p.getPrinterIPAdd();
					String printerName = p.getPrinterName();
					engine.modPrtAuthDate(ipAddress, printerName);
					engine.setAuthPrtNoteState(printerName, true);
				}
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
			} else if (name.equalsIgnoreCase("setPrinterAuth")) {
				Iterator iter = c.iterator();
				Vector printers = new Vector();
				while (iter.hasNext()) {
					printers.add((iter.next()));
				}
				engine.setPrinterAuthState(printers);
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
			} else if (name.equalsIgnoreCase("setPrinterPurge")) {
				Iterator iter = c.iterator();
				Vector printers = new Vector();
				while (iter.hasNext()) {
					printers.add((iter.next()));
				}
				engine.setPrinterPurgeState(printers);
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
			} else if (name.equalsIgnoreCase("addMultiplePrinters")) {
				Iterator iter = c.iterator();
				Vector printers = new Vector();
				while (iter.hasNext()) {
					printers.add((iter.next()));
				}
				engine.addPrintersToDatabase(printers);
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
			} else if (name.equalsIgnoreCase("addPrinterAssoc")) {
				Iterator iter = c.iterator();
				Vector assoc = new Vector();
				while (iter.hasNext()) {
					assoc.add((iter.next()));
				}
				engine.addAuthToDatabaseManually(assoc);
				if (assoc != null) {
					if (assoc.size() > 0) {
						assoc.removeAllElements();
						assoc.clear();
					}
					assoc = null;
				}
			} else if (name.equalsIgnoreCase("addJobOptions")) {
				Iterator iter = c.iterator();
				Vector opts = new Vector();
				while (iter.hasNext()) {
					opts.add((iter.next()));
				}
				engine.addJobOptionsRecordsToDatabase(opts);
				if (opts != null) {
					if (opts.size() > 0) {
						opts.removeAllElements();
						opts.clear();
					}
					opts = null;
				}
			} else if (name.equalsIgnoreCase("clearPrinterAuth")) {
				Iterator iter = c.iterator();
				Vector printers = new Vector();
				while (iter.hasNext()) {
					printers.add((iter.next()));
				}
				engine.clearPrinterAuthState(printers);
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
			} else if (name.equalsIgnoreCase("updateJobOptionsKeepInterval")) {
				Iterator iter = c.iterator();

				Vector opts = new Vector();
				while (iter.hasNext()) {
					opts.add((iter.next()));
				}

				engine.setJobOptRawKeepInt(opts);
				if (opts != null) {
					if (opts.size() > 0) {
						opts.removeAllElements();
						opts.clear();
					}
					opts = null;
				}
			} else if (name.equalsIgnoreCase("updateJobOptions")) {
				Iterator iter = c.iterator();

				Vector opts = new Vector();
				while (iter.hasNext()) {
					opts.add((iter.next()));
				}

				engine.updateJobOptions(opts);
				if (opts != null) {
					if (opts.size() > 0) {
						opts.removeAllElements();
						opts.clear();
					}
					opts = null;
				}

			}
			else if (name.equalsIgnoreCase("addSingleAccount")) {
				Iterator iter = c.iterator();
				Vector accounts = new Vector();
				while (iter.hasNext()) {
					accounts.add((iter.next()));
				}

				engine.addAccountsToDatabase(accounts);
				if (accounts != null) {
					if (accounts.size() > 0) {
						accounts.removeAllElements();
						accounts.clear();
					}

					accounts = null;
				}
			} else if (name.equalsIgnoreCase("getNumUsers")) {
				// Counted by loading all rows; the vector's size is the result.
				int size = 0;
				Vector v = new Vector();
				engine.retrieveUsersFromDatabase(v);
				size = v.size();
				v = null;
				if (tpl != null) {
					tpl.exit(name, size);
				}
			} else if (name.equalsIgnoreCase("getNumAccounts")) {
				int size = 0;
				Vector v = new Vector();
				engine.retrieveAccountsFromDatabase(v);
				size = v.size();
				v = null;
				if (tpl != null) {
					tpl.exit(name, size);
				}
			} else if (name.equalsIgnoreCase("getNumPrinters")) {
				int size = 0;
				Vector v = new Vector();
				engine.retrievePrintersFromDatabase(v);
				size = v.size();
				v = null;
				if (tpl != null) {
					tpl.exit(name, size);
				}
			} else if (name.equalsIgnoreCase("getNumAuths")) {
				int size = 0;
				// Auths are counted by the engine rather than retrieved into a Vector.
				size = engine.countAuths();

				if (tpl != null) {
					tpl.exit(name, size);
				}
			}

			else if (name.equalsIgnoreCase("getMaxPrtOID")) {
				// Each max-OID branch reports the engine's value unchanged.
				long printerOID = engine.retrieveMaxPrtOID();
				if (tpl != null) {
					tpl.exit(name, printerOID);
				}
			} else if (name.equalsIgnoreCase("getMaxRawRecordID")) {
				long recordOID = engine.retrieveMaxRawDataOID();
				if (tpl != null) {
					tpl.exit(name, recordOID);
				}
			} else if (name.equalsIgnoreCase("getMaxAssocOID")) {
				long authOID = engine.retrieveMaxAuthOID();
				if (tpl != null) {
					tpl.exit(name, authOID);
				}
			} else if (name.equalsIgnoreCase("getMaxJobOptOID")) {
				long jobOID = engine.retrieveMaxJobOptionsOID();
				if (tpl != null) {
					tpl.exit(name, jobOID);
				}
			} else if (name.equalsIgnoreCase("writeTally")) {
				File file = null;
				Iterator iter = c.iterator();
				// Only the first element is read. An empty collection throws
				// NoSuchElementException before the try below, so it reaches execute's generic
				// catch instead of the file-error handling.
				file = (File) iter.next();
				try {
					// Obtain max record ID so that we know when to stop tally retrieval.
					long numTally = engine.retrieveMaxTallyOID();
					long start = 0L;
					long end = JDBEngine.NAV_INCREMENT;
					// Integer division plus one. With N as NAV_INCREMENT and a max OID of 2.5N,
					// slices is 3 and the ranges are 0..N, N+1..2N and 2N+1..3N, so the last range
					// reaches past the max.
					int slices = (int) (numTally / JDBEngine.NAV_INCREMENT);
					slices += 1;
					// If a slice write throws, this stream is still closed, and the catch reports
					// the error through tpl.
					FileOutputStream outStream = new FileOutputStream(file.getPath(), true);
					// The stream was opened with append set, so an existing file keeps its
					// contents and the export is added after them.
					try {
						for (int j = 0; j < slices; j++) {
							Vector vec = new Vector();
							// j + 1 gives the engine a 1-based slice number; vec is scratch space
							// for the rows of one slice.
							engine.writeTallyDataToFile(outStream, str, acct, start, end, vec, j + 1);
							if (vec != null) {
								if (vec.size() > 0) {
									vec.removeAllElements();
									vec.clear();
								}
								vec = null;
							}
							// Moving start to end + 1 keeps consecutive ranges from sharing an ID.
							start = end + 1;
							end = end + JDBEngine.NAV_INCREMENT;
						}
					} finally {
						outStream.close();
					}
					if (tpl != null) {
						// The result is the max tally OID, not the number of rows written.
						tpl.exit(name, numTally);
					}
				} catch (Exception e) {
					Exception ee;

					// An IOException becomes a message naming the file; any other failure,
					// including one from the engine, becomes the no-data message. The
					// three-argument exit also carries opened.
					if (e instanceof IOException) {
						ee = new Exception(UtilI18N.getText("Msg.FileWriteFailure", new String[] { file.getPath() }));
					} else {
						ee = new Exception(UtilI18N.getText("Msg.WriteTallyNoData"));
					}

					tpl.exit(name, ee, opened);
				}
			} else if (name.equalsIgnoreCase("writeRaw")) {
				File file = null;
				Iterator iter = c.iterator();
				file = (File) iter.next();
				try {
					// Obtain max record ID so that we know when to stop raw retrieval.
					long numRaw = engine.retrieveMaxRawDataOID();
					long start = 0L;
					long end = JDBEngine.NAV_INCREMENT;
					// Same slicing as writeTally: with N as NAV_INCREMENT and a max raw OID of 0,
					// slices is 1 and only the range 0..N is written.
					int slices = (int) (numRaw / JDBEngine.NAV_INCREMENT);
					slices += 1;
					FileOutputStream outStream = new FileOutputStream(file.getPath(), true);
					try {
						for (int j = 0; j < slices; j++) {
							Vector vec = new Vector();
							engine.writeRawDataToFile(outStream, str, acct, start, end, vec, j + 1);
							if (vec != null) {
								if (vec.size() > 0) {
									vec.removeAllElements();
									vec.clear();
								}
								vec = null;
							}
							start = end + 1;
							end = end + JDBEngine.NAV_INCREMENT;
						}
					} finally {
						outStream.close();
					}
					if (tpl != null) {
						tpl.exit(name, numRaw);
					}
				} catch (Exception e) {
					Exception ee;

					if (e instanceof IOException) {
						ee = new Exception(UtilI18N.getText("Msg.FileWriteFailure", new String[] { file.getPath() }));
					} else {
						ee = new Exception(UtilI18N.getText("Msg.WriteRawNoData"));
					}

					tpl.exit(name, ee, opened);
				}
			}

			else if (name.equalsIgnoreCase("getSingleAccount")) {
				AccountPK apk = null;
				Iterator iter = c.iterator();
				Vector accounts = new Vector();
				// Loads every account and compares IDs with equals, so the match is case-sensitive
				// and the first match wins.
				String accountID = (String) iter.next();
				engine.retrieveAccountsFromDatabase(accounts);
				for (int i = 0; i < accounts.size(); i++) {
					if (((AccountPK) accounts.elementAt(i)).getAccountId().equals(accountID)) {
						apk = (AccountPK) accounts.elementAt(i);
						break;
					}
				}
				if (accounts != null) {
					if (accounts.size() > 0) {
						accounts.removeAllElements();
						accounts.clear();
					}
					accounts = null;
				}
				if (tpl != null) {
					if (apk == null) {
						// A missing account is sent as an Exception result through the
						// two-argument exit, not through the error form that the catch blocks use.
						tpl.exit(name, new Exception("Account not found!"));
					} else {
						tpl.exit(name, apk);
					}
				}
			} else if (name.equalsIgnoreCase("setAuthToPrinters")) {
				// Each printer needing auth gets its auth rows gathered into one
				// JbaHttpUsersAccounts. Printers with rows are not contacted here: their sets go
				// back to the listener, and their auth state, date and note are updated. Printers
				// without rows are purged over HTTP instead.
				Vector jbaUserAccountVector = new Vector();
				ArrayList al = new ArrayList();

				Vector printers = new Vector();
				engine.retrievePrintersThatNeedAuth(printers);
				Iterator iter = printers.iterator();
				while (iter.hasNext()) {
					JbaHttpUsersAccounts jbaUA = new JbaHttpUsersAccounts();
					PrinterPK p = (PrinterPK) iter.next();
					String printer = p.getPrinterName();
					String ipAddress = p.getPrinterIPAdd();
					jbaUA.setIpAddress(ipAddress);
					jbaUA.setPrinterName(printer);
					Vector accounts = new Vector();
					engine.retrieveAuthFromDatabase(accounts, printer);

					if (accounts.size() > 0) {
						Iterator iter2 = accounts.iterator();
						while (iter2.hasNext()) {
							AuthPK p2 = (AuthPK) iter2.next();
							// One-element arrays pair a single user with a single account, so a
							// printer with three auth rows gets three UserAccts.
							String[] user = { p2.getUserId() };
							String[] accts = { p2.getAccountId() };
							UserAccts ua = new UserAccts(user, accts);
							jbaUA.addUser(ua);
						}
						// Collect the user/account sets to hand back to the listener.
						jbaUserAccountVector.addElement(jbaUA);
						// Clear the printer's auth state.
						engine.clearSinglePrinterAuthState(printer);
						// Set the printer's auth date.
						engine.modPrtAuthDate(ipAddress, printer);
						// Initialize reporting status of printer auth needs.
						engine.setAuthPrtNoteState(printer, false);
					} else {
						Vector failedPrinters = new Vector();
						try {
							// Clear this printer's auth.
							JbaHttp jbaHttpConnection = new JbaHttp(ipAddress, PORT80);
							// A printer that is not in JBA accounting mode is neither purged nor
							// updated, so its auth state is left as it was.
							if (jbaHttpConnection.isJbaAccounting()) {
								jbaHttpConnection.setAuthPurge();
								// Clear the printer auth state.
								engine.clearSinglePrinterAuthState(printer);
								// Set the printer's auth date.
								engine.modPrtAuthDate(ipAddress, printer);
							}
						} catch (HttpJbaConnectionException e) {
							failedPrinters.add(p);
							p.setNeedsConfig(true);
						} catch (HttpJbaTimeoutException e) {
							failedPrinters.add(p);
							p.setNeedsConfig(true);
						} catch (HttpJbaException e) {
							failedPrinters.add(p);
							p.setNeedsConfig(true);
						}
						// Printers that failed the HTTP checks are flagged as
						// needing configuration.
						if (failedPrinters.size() > 0) {
							engine.setPrinterConfigState(failedPrinters);
							// Set printer auth note for reporting.
							Vector prtAuths = new Vector();
							// The auth table is read again for this printer, and the note state is
							// turned on only if rows are found.
							engine.retrieveAuthFromDatabase(prtAuths, printer);
							if (prtAuths.size() > 0) {
								engine.setAuthPrtNoteState(printer, true);
							}
						}
					}
					if (accounts != null) {
						if (accounts.size() > 0) {
							accounts.removeAllElements();
							accounts.clear();
						}
						accounts = null;
					}
				}
				// Package these up into an arraylist.
				for (int i = 0; i < jbaUserAccountVector.size(); i++) {
					al.add(jbaUserAccountVector.elementAt(i));
				}
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
				if (jbaUserAccountVector != null) {
					if (jbaUserAccountVector.size() > 0) {
						jbaUserAccountVector.removeAllElements();
						jbaUserAccountVector.clear();
					}
					jbaUserAccountVector = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getPrintersThatNeedAuth")) {
				Vector printers = new Vector();
				ArrayList al = new ArrayList();
				engine.retrievePrintersThatNeedAuth(printers);
				for (int i = 0; i < printers.size(); i++) {
					al.add(printers.elementAt(i));
				}
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getJobOptions")) {
				Vector jobopts = new Vector();
				ArrayList al = new ArrayList();
				engine.retrieveJobOptionsFromDatabase(jobopts);
				for (int i = 0; i < jobopts.size(); i++) {
					al.add(jobopts.elementAt(i));
				}
				if (jobopts != null) {
					if (jobopts.size() > 0) {
						jobopts.removeAllElements();
						jobopts.clear();
					}
					jobopts = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getPrintersThatNeedPurge")) {
				Vector printers = new Vector();
				ArrayList al = new ArrayList();
				engine.retrievePrintersThatNeedPurge(printers);
				for (int i = 0; i < printers.size(); i++) {
					al.add(printers.elementAt(i));
				}
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getTallyData")) {
				// The tally table is dropped and recreated, then filled slice by slice from media
				// raw records by record OID. The status bar counts up to the number of media
				// records.
				Vector tally = new Vector();
				ArrayList al = new ArrayList();
				//This should completely drop and recreate the TALLY
				engine.dropTallyTable();
				engine.createTallyPJATable();
				// Obtain the media record count so that we know when to stop tally creation.
				long numMedia = engine.countRawMedias();
				// Max media raw record OID
				long mmrdOID = engine.retrieveMaxMediaRawDataOID();
				long sbInit = numMedia;
				engine.addProgressListener(sb2);
				// numMedia is cast to int for the bar's maximum.
				sb2.startProgressBar(0, (int) numMedia);
				long start = 0L;
				long end = JDBEngine.NAV_INCREMENT;
				// Slices start from the record count; the check at the bottom of the loop adds
				// more when the highest OID lies beyond them.
				int slices = (int) (numMedia / JDBEngine.NAV_INCREMENT);
				slices += 1;
				long count = 0L;
				// Make sure that all records belonging to one tallying slice
				// are included in the same OID range.
				RawPJAPK raw = null;
				for (int j = 0; j < slices; j++) {
					Vector vec = new Vector();
					// end is an OID while numMedia is a count; only slices whose end is below the
					// count get their boundary extended.
					if (end < numMedia) {
						try {
							engine.retrieveRawByRecOid(end, vec);
							// The record at OID end marks the printer/account/user run to keep
							// whole. If no record is found, elementAt throws, the stack trace is
							// printed and end stays as it was.
							raw = (RawPJAPK) vec.elementAt(0);
							String printer = raw.getPrinterName();
							String account = raw.getAccountId();
							String user = raw.getUserId();
							// Extend the range to the end of the current printer/account/user run.
							end += engine.lookAheadRaw(end, printer, account, user, numMedia);
							if (vec != null) {
								if (vec.size() > 0) {
									vec.removeAllElements();
									vec.clear();
								}
								vec = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Because this line is in finally, it prints for every slice that
							// enters the adjustment, whether or not that slice failed.
							System.out.println("Could not tally range ending @ " + end);
						}
					}
					// count runs through the calls: each call gets the previous total and returns
					// the new one.
					count = engine.loadTheTallyTable(start, end, count, sbInit);
					// sbInit is only passed on the first iteration.
					sbInit = 0L;
					start = end + 1;
					end = end + JDBEngine.NAV_INCREMENT;
					// With N as NAV_INCREMENT, numMedia of 2N gives 3 slices. If the max OID is
					// 3.5N, after the first slice 3.5 > 3 adds a fourth slice, and after the
					// second 3.5 > 4 fails. The ranges, before look-ahead extension, therefore
					// reach 4N and cover OID 3.5N.
					if ((double) mmrdOID / JDBEngine.NAV_INCREMENT > slices) {
						slices += 1;
					}
				}
				// Fills the bar before the final read of the tally rows.
				sb2.maxProgressBar();
				engine.retrieveAllTallyFromDatabase(tally);

				for (int i = 0; i < tally.size(); i++) {
					al.add(tally.elementAt(i));
				}

				if (tally != null) {
					if (tally.size() > 0) {
						tally.removeAllElements();
						tally.clear();
					}
					tally = null;
				}
				if (sb2 != null) {
					sb2.stopProgressBar();
					engine.removeProgressListener(sb2);
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			}
			else if (name.equalsIgnoreCase("getAllRawData")) {
				// Only printers that are both configured and purged are polled.
				Vector printers = new Vector();

				ArrayList al = new ArrayList();

				engine.retrievePrintersConfiguredAndPurged(printers);

				//get keepint to use for removal of all old data
				long keep = KEEP_INTERVAL_1DAY * 30;
				Vector jobopts = new Vector();

				engine.retrieveJobOptionsFromDatabase(jobopts);
				// Only the first job-options row is consulted. A keepint of 7 gives 7 × 86,400,000
				// = 604,800,000 ms, while zero or negative keeps the 30-day default of
				// 2,592,000,000 ms.
				if (jobopts.size() > 0) {
					JobOptPK j = (JobOptPK) jobopts.elementAt(0);

					if (j != null) {
						int keepint = j.getRawKeepInt();
						if (keepint > 0) {
							keep = KEEP_INTERVAL_1DAY * keepint;
						}

					}

				}
				// Old raw data is removed before new data is collected, and the tally table is
				// then rebuilt empty.
				engine.removeRawUsingKeepInterval(keep);

				//This should completely drop and recreate the TALLY
				engine.dropTallyTable();
				engine.createTallyPJATable();
				// Declared outside the loop so the catch blocks can name the printer whose request
				// failed.
				String ipAddress = null;
				String printerName = null;

				boolean failedAttempt = false;
				Vector failedPrinters = new Vector();

				boolean failedParse = false;
				Vector failedPrinterParse = new Vector();
				Vector failedParseSetPurge = new Vector();

				Iterator iter = printers.iterator();
				while (iter.hasNext()) {
					try {

						PrinterPK p = (PrinterPK) iter.next();
						ipAddress = p.getPrinterIPAdd();
						printerName = p.getPrinterName();
						JbaHttp j = new JbaHttp(ipAddress, PORT80);
						j.getAccounts();
						File spooled = j.getAcctSpoolFile();
						// An empty spool file is skipped: nothing is parsed, the printer is not
						// purged and its date is unchanged.
						if (spooled.length() > 0) {
							JbaParser2 parser = new JbaParser2(spooled);
							File xmlOutputFile = parser.parse();

							myEngine = engine;
							// A null XML file also skips the load, the purge and the date update.
							if (xmlOutputFile != null) {
								ExtractXML ex = new ExtractXML(xmlOutputFile);
								ex.loadRawPJATable(myEngine);
								// The purge comes after a successful load, so if parsing or
								// loading throws, the printer's data is not purged.
								j.purge();
								engine.modPrtDCDate(ipAddress, printerName);
							}
						}

					}

					catch (HttpJbaTimeoutException jbex) {
						failedAttempt = true;
						// A new PrinterPK carries only the name and the needsConfig flag, for
						// setPrinterConfigState.
						PrinterPK pk = new PrinterPK();
						pk.setPrinterName(printerName);
						pk.setNeedsConfig(true);
						failedPrinters.add(pk);
					}
					
					catch (ParseException parseEX) {
						failedParse = true;
						// The message lists the printer name, its address and the record ID at
						// which parsing failed.
						failedPrinterParse.add(printerName + " " + ipAddress + ", " +
						                                UtilI18N.getText("RecordID") + ": " + parseEX.getRecord());
						// Flag the printer as needing a purge.
						PrinterPK pkParse = new PrinterPK();
						pkParse.setPrinterName(printerName);
						pkParse.setNeedsPurge(true);
						failedParseSetPurge.add(pkParse);
					}

					catch (Exception e) {
					
						// Other failures are reported at once with opened, and the loop goes on
						// with the next printer.
						tpl.exit(name, e, opened);
					}
				}

				if (failedPrinters.size() > 0) {
					engine.setPrinterConfigState(failedPrinters);
				}

				if (failedParse && failedParseSetPurge.size() > 0) {
					engine.setPrinterPurgeState(failedParseSetPurge);
				}

				Vector raw = new Vector();

				engine.retrieveAllRawPJAFromDatabase(raw);

				for (int i = 0; i < raw.size(); i++) {
					al.add(raw.elementAt(i));
				}

				if (raw != null) {
					if (raw.size() > 0) {
						raw.removeAllElements();
						raw.clear();
					}
					raw = null;
				}
				if (tpl != null) {

					// The listener first gets the raw rows, then a blank Exception with opened if
					// any printer timed out, and then a blank Exception with the parse-failure
					// messages.
					tpl.exit(name, al);

					if (failedAttempt) {
						tpl.exit(name, new Exception(), opened);
					}

					if (failedParse) {
						tpl.exit(name, new Exception(), failedPrinterParse);
					}
				}

			} else if (name.equalsIgnoreCase("getRawFromDB")) {
				Vector raw = new Vector();

				ArrayList al = new ArrayList();

				engine.retrieveAllRawPJAFromDatabase(raw);

				for (int i = 0; i < raw.size(); i++) {
					al.add(raw.elementAt(i));
				}

				if (raw != null) {
					if (raw.size() > 0) {
						raw.removeAllElements();
						raw.clear();
					}
					raw = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}

			} else if (name.equalsIgnoreCase("getTallyFromDB")) {
				Vector tally = new Vector();

				ArrayList al = new ArrayList();

				engine.retrieveAllTallyFromDatabase(tally);

				for (int i = 0; i < tally.size(); i++) {
					al.add(tally.elementAt(i));
				}

				if (tally != null) {
					if (tally.size() > 0) {
						tally.removeAllElements();
						tally.clear();
					}
					tally = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getAccountsFromAuth")) {
				Vector accounts = new Vector();
				ArrayList al = new ArrayList();
				// str holds the printer name passed by getAccountsFromAuth.
				engine.retrieveAuthFromDatabase(accounts, str);
				for (int i = 0; i < accounts.size(); i++) {
					al.add(accounts.elementAt(i));
				}
				if (accounts != null) {
					if (accounts.size() > 0) {
						accounts.removeAllElements();
						accounts.clear();
					}
					accounts = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getMultAccountsFromAuth")) {
				Vector auths = new Vector();
				ArrayList al = new ArrayList();

				// c holds the account identifiers to look up.
				Iterator iter = c.iterator();
				Vector accounts = new Vector();

				while (iter.hasNext()) {
					accounts.add((iter.next()));
				}
				engine.retrieveMultipleAccountsAuthFromDatabase(auths, accounts);
				for (int i = 0; i < auths.size(); i++) {
					al.add(auths.elementAt(i));
				}
				if (auths != null) {
					if (auths.size() > 0) {
						auths.removeAllElements();
						auths.clear();
					}
					auths = null;
				}
				if (accounts != null) {
					if (accounts.size() > 0) {
						accounts.removeAllElements();
						accounts.clear();
					}
					accounts = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getAllUsers")) {
				Vector users = new Vector();
				ArrayList al = new ArrayList();
				engine.retrieveUsersFromDatabase(users);
				for (int i = 0; i < users.size(); i++) {
					al.add(users.elementAt(i));
				}
				if (users != null) {
					if (users.size() > 0) {
						users.removeAllElements();
						users.clear();
					}
					users = null;

				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getAllAccounts")) {
				Vector accounts = new Vector();
				ArrayList al = new ArrayList();
				engine.retrieveAccountsFromDatabase(accounts);
				for (int i = 0; i < accounts.size(); i++) {
					al.add(accounts.elementAt(i));
				}
				if (accounts != null) {
					if (accounts.size() > 0) {
						accounts.removeAllElements();
						accounts.clear();
					}
					accounts = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getAllPrinters")) {
				Vector printers = new Vector();
				ArrayList al = new ArrayList();
				engine.retrievePrintersFromDatabase(printers);
				for (int i = 0; i < printers.size(); i++) {
					al.add(printers.elementAt(i));
				}
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("searchForPrinterByName")) {
				Vector printers = new Vector();
				ArrayList al = new ArrayList();
				engine.searchForPrinterByName(printers, str);
				for (int i = 0; i < printers.size(); i++) {
					al.add(printers.elementAt(i));
				}
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("searchForPrinterByIPAdd")) {
				Vector printers = new Vector();
				ArrayList al = new ArrayList();
				engine.searchForPrinterByIPAdd(printers, str);
				for (int i = 0; i < printers.size(); i++) {
					al.add(printers.elementAt(i));
				}
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			}

			else if (name.equalsIgnoreCase("getAllVerifiedPrinters")) {
				Vector printers = new Vector();
				ArrayList al = new ArrayList();
				engine.retrievePrintersConfigured(printers);
				for (int i = 0; i < printers.size(); i++) {
					al.add(printers.elementAt(i));
				}
				if (printers != null) {
					if (printers.size() > 0) {
						printers.removeAllElements();
						printers.clear();
					}
					printers = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getAccountAssoc")) {
				Vector auths = new Vector();
				ArrayList al = new ArrayList();
				// str is the printer name and acct the account; the result is the matching auth
				// rows.
				engine.retrieveAuthFromDatabase(auths, str, acct);
				for (int i = 0; i < auths.size(); i++) {
					al.add(auths.elementAt(i));
				}
				if (auths != null) {
					if (auths.size() > 0) {
						auths.removeAllElements();
						auths.clear();
					}
					auths = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}

			} else if (name.equalsIgnoreCase("getThisAccountsAssoc")) {
				Vector auths = new Vector();
				ArrayList al = new ArrayList();
				engine.retrieveAccountAuthFromDatabase(auths, str);
				for (int i = 0; i < auths.size(); i++) {
					al.add(auths.elementAt(i));
				}
				if (auths != null) {
					if (auths.size() > 0) {
						auths.removeAllElements();
						auths.clear();
					}
					auths = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}

			} else if (name.equalsIgnoreCase("getThisUsersAssoc")) {
				Vector auths = new Vector();
				ArrayList al = new ArrayList();
				engine.retrieveUserAuthFromDatabase(auths, str);
				for (int i = 0; i < auths.size(); i++) {
					al.add(auths.elementAt(i));
				}
				if (auths != null) {
					if (auths.size() > 0) {
						auths.removeAllElements();
						auths.clear();
					}
					auths = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}

			} else if (name.equalsIgnoreCase("getThisPrintersAssoc")) {
				Vector auths = new Vector();
				ArrayList al = new ArrayList();
				engine.retrieveAuthFromDatabase(auths, str);
				for (int i = 0; i < auths.size(); i++) {
					al.add(auths.elementAt(i));
				}
				if (auths != null) {
					if (auths.size() > 0) {
						auths.removeAllElements();
						auths.clear();
					}
					auths = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}

			} else if (name.equalsIgnoreCase("getMediaRawFromDB")) {
				Iterator iter = c.iterator();
				ArrayList al = new ArrayList();
				Vector media = new Vector();

				// An empty c yields an empty result. Fewer than four elements throw
				// NoSuchElementException, and a non-numeric fourth string throws
				// NumberFormatException; both reach the generic catch.
				if (iter.hasNext()) {
					String printer = (String) iter.next();
					String account = (String) iter.next();
					String user = (String) iter.next();
					Long recoid = new Long((String) iter.next());

					engine.retrieveMediaRawPJASelectFromDatabase(media, printer, account, user, recoid);
					for (int i = 0; i < media.size(); i++) {
						al.add(media.elementAt(i));
					}
				}

				if (media != null) {
					if (media.size() > 0) {
						media.removeAllElements();
						media.clear();
					}
					media = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getScanRawFromDB")) {
				// Uses the same four-string layout as getMediaRawFromDB.
				Iterator iter = c.iterator();
				ArrayList al = new ArrayList();
				Vector scan = new Vector();

				if (iter.hasNext()) {
					String printer = (String) iter.next();
					String account = (String) iter.next();
					String user = (String) iter.next();
					Long recoid = new Long((String) iter.next());

					engine.retrieveScanRawPJASelectFromDatabase(scan, printer, account, user, recoid);
					for (int i = 0; i < scan.size(); i++) {
						al.add(scan.elementAt(i));
					}
				}

				if (scan != null) {
					if (scan.size() > 0) {
						scan.removeAllElements();
						scan.clear();
					}
					scan = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getJobOptMediaOvhdFromDB")) {
				Vector jobopt = new Vector();
				ArrayList al = new ArrayList();
				engine.retrieveJobOptMediaOverhead(jobopt, str);
				for (int i = 0; i < jobopt.size(); i++) {
					al.add(jobopt.elementAt(i));
				}
				if (jobopt != null) {
					if (jobopt.size() > 0) {
						jobopt.removeAllElements();
						jobopt.clear();
					}
					jobopt = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("getNetRawFromDB")) {
				Iterator iter = c.iterator();
				ArrayList al = new ArrayList();
				Vector net = new Vector();

				if (iter.hasNext()) {
					String printer = (String) iter.next();
					String account = (String) iter.next();
					String user = (String) iter.next();
					Long recoid = new Long((String) iter.next());

					engine.retrieveNetRawPJASelectFromDatabase(net, printer, account, user, recoid);
					for (int i = 0; i < net.size(); i++) {
						al.add(net.elementAt(i));
					}
				}

				if (net != null) {
					if (net.size() > 0) {
						net.removeAllElements();
						net.clear();
					}
					net = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}
			} else if (name.equalsIgnoreCase("deleteUsers")) {
				//first, delete any associations for this user

				Iterator iter = c.iterator();
				// c holds user names as Strings.
				Vector users = new Vector();

				while (iter.hasNext()) {
					users.add(iter.next());
				}

				// Every auth row for each user is removed by account, user and printer before the
				// user rows themselves.
				for (int i = 0; i < users.size(); i++) {
					String userName = (String) users.elementAt(i);
					Vector auths = new Vector();
					engine.retrieveUserAuthFromDatabase(auths, userName);
					if (auths.size() > 0) {
						for (int k = 0; k < auths.size(); k++) {
							AuthPK a = (AuthPK) auths.elementAt(k);
							String printer = a.getPrinterName();
							String accountName = a.getAccountId();
							engine.removeSingleAuthFromDatabase(accountName, userName, printer);

						}
					}
				}

				engine.removeUsersFromDatabase(users);
				// Committed before any printer is contacted, so the deletions stand even if the
				// HTTP steps fail.
				engine.commitTransaction();

				// Re-send auth to the printers that now need it.
				Vector printersToSet = new Vector();
				// Each printer that now needs auth is purged and then sent its full current list
				// of user/account pairs from the database.
				engine.retrievePrintersThatNeedAuth(printersToSet);

				Vector failedPrinters = new Vector();

				Vector jbaUserAccountVector = new Vector();

				Iterator iter3 = printersToSet.iterator();

				while (iter3.hasNext()) {
					// A fresh object per printer, so each printer gets only its own pairs.
					JbaHttpUsersAccounts jbaUA = new JbaHttpUsersAccounts();

					PrinterPK p = (PrinterPK) iter3.next();
					String printerName = p.getPrinterName();
					String ipAddress = p.getPrinterIPAdd();
					jbaUA.setIpAddress(ipAddress);
					jbaUA.setPrinterName(printerName);
					try {
						JbaHttp jbaHttpConnection = new JbaHttp(jbaUA.getIpAddress(), PORT80);

						if (jbaHttpConnection.isJbaAccounting()) {
							// Purging first replaces the printer's list instead of adding to it; a
							// printer with no remaining rows is left purged.
							jbaHttpConnection.setAuthPurge();
							Vector printerAssoc = new Vector();
							engine.retrieveAuthFromDatabase(printerAssoc, printerName);
							if (printerAssoc.size() > 0) {

								Iterator iter2 = printerAssoc.iterator();

								while (iter2.hasNext()) {

									AuthPK p2 = (AuthPK) iter2.next();
									String[] userName = { p2.getUserId() };
									String[] acctName = { p2.getAccountId() };
									UserAccts ua = new UserAccts(userName, acctName);
									jbaUA.addUser(ua);
								}
								jbaUserAccountVector.addElement(jbaUA);
								// A failed send flags the printer, but because the error is caught
								// here, the auth state is still cleared and the date still set
								// below.
								try {
									jbaHttpConnection.setAuthAddAccountAndUsers(jbaUA);
								} catch (HttpJbaConnectionException e) {
									failedPrinters.add(p);
									p.setNeedsConfig(true);
								} catch (HttpJbaTimeoutException e) {
									failedPrinters.add(p);
									p.setNeedsConfig(true);
								} catch (HttpJbaException e) {
									failedPrinters.add(p);
									p.setNeedsConfig(true);
								}

							}

							//clear all auth states for the printers that just got auth
							engine.clearSinglePrinterAuthState(printerName);
							//set new auth date for the printer because purge and new auth happened
							engine.modPrtAuthDate(ipAddress, printerName);
						}

					} catch (HttpJbaConnectionException e) {
						failedPrinters.add(p);
						p.setNeedsConfig(true);
					} catch (HttpJbaTimeoutException e) {
						failedPrinters.add(p);
						p.setNeedsConfig(true);
					} catch (HttpJbaException e) {
						failedPrinters.add(p);
						p.setNeedsConfig(true);
					}
				}
				// The flags collected in this pass are stored in one call; no result is sent to
				// the listener.
				if (failedPrinters.size() > 0) {

					engine.setPrinterConfigState(failedPrinters);
				}
			} else if (name.equalsIgnoreCase("deleteAccounts")) {
				// c holds account names as Strings.
				Iterator iter = c.iterator();
				Vector accounts = new Vector();

				while (iter.hasNext()) {
					accounts.add(iter.next());
				}

				//delete associations related to this account
				for (int i = 0; i < accounts.size(); i++) {
					String accountName = (String) accounts.elementAt(i);
					Vector auths = new Vector();
					engine.retrieveAccountAuthFromDatabase(auths, accountName);
					if (auths.size() > 0) {
						for (int k = 0; k < auths.size(); k++) {
							AuthPK a = (AuthPK) auths.elementAt(k);
							String printer = a.getPrinterName();
							String user = a.getUserId();
							// The argument order is account, user, printer, as in deleteUsers.
							engine.removeSingleAuthFromDatabase(accountName, user, printer);

						}
					}
				}
				// Committed before any printer is contacted, as in deleteUsers.
				engine.removeAccountsFromDatabase(accounts);
				engine.commitTransaction();

				// Re-send auth to the printers that now need it.
				Vector printersToSet = new Vector();
				engine.retrievePrintersThatNeedAuth(printersToSet);

				Vector failedPrinters = new Vector();

				Vector jbaUserAccountVector = new Vector();

				Iterator iter3 = printersToSet.iterator();

				while (iter3.hasNext()) {
					JbaHttpUsersAccounts jbaUA = new JbaHttpUsersAccounts();
					PrinterPK p = (PrinterPK) iter3.next();
					String printerName = p.getPrinterName();
					String ipAddress = p.getPrinterIPAdd();
					jbaUA.setIpAddress(ipAddress);
					jbaUA.setPrinterName(printerName);
					try {
						JbaHttp jbaHttpConnection = new JbaHttp(ipAddress, PORT80);

						if (jbaHttpConnection.isJbaAccounting()) {
							jbaHttpConnection.setAuthPurge();
							Vector printerAssoc = new Vector();
							engine.retrieveAuthFromDatabase(printerAssoc, printerName);
							if (printerAssoc.size() > 0) {

								Iterator iter2 = printerAssoc.iterator();

								while (iter2.hasNext()) {

									AuthPK p2 = (AuthPK) iter2.next();
									String[] userName = { p2.getUserId() };
									String[] acctName = { p2.getAccountId() };
									UserAccts ua = new UserAccts(userName, acctName);
									jbaUA.addUser(ua);
								}
								jbaUserAccountVector.addElement(jbaUA);
								try {
									jbaHttpConnection.setAuthAddAccountAndUsers(jbaUA);
								} catch (HttpJbaConnectionException e) {
									failedPrinters.add(p);
									p.setNeedsConfig(true);
								} catch (HttpJbaTimeoutException e) {
									failedPrinters.add(p);
									p.setNeedsConfig(true);
								} catch (HttpJbaException e) {
									failedPrinters.add(p);
									p.setNeedsConfig(true);
								}

							}

							//clear all auth states for the printers that just got auth
							engine.clearSinglePrinterAuthState(printerName);
							//set new auth date for the printer because purge and new auth happened
							engine.modPrtAuthDate(ipAddress, printerName);
						}

					} catch (HttpJbaConnectionException e) {
						failedPrinters.add(p);
						p.setNeedsConfig(true);
					} catch (HttpJbaTimeoutException e) {
						failedPrinters.add(p);
						p.setNeedsConfig(true);
					} catch (HttpJbaException e) {
						failedPrinters.add(p);
						p.setNeedsConfig(true);
					}
				}
				if (failedPrinters.size() > 0) {

					engine.setPrinterConfigState(failedPrinters);
				}

			} else if (name.equalsIgnoreCase("deletePrinters")) {
				Iterator iter = c.iterator();
				Vector printers = new Vector();
				Vector deleteAuths = new Vector();
				Vector failedPrinters = new Vector();

				while (iter.hasNext()) {
					printers.add(iter.next());
				}

				for (int i = 0; i < printers.size(); i++) {
					// c holds printer names; only printers that have auth rows are looked up by IP
					// and purged.
					String printerName = (String) printers.elementAt(i);
					Vector auths = new Vector();
					engine.retrieveAuthFromDatabase(auths, printerName);
					if (auths.size() > 0) {
						String ipAddress = engine.retrievePrinterIPAddress(printerName);
						PrinterPK p = new PrinterPK();
						p.setPrinterIPAddress(ipAddress);
						p.setPrinterName(printerName);
						deleteAuths.addElement(p);
					}

				}
				if (deleteAuths.size() > 0 && deleteAuths != null) {
					// Auth rows are removed before the printers are purged over HTTP.
					engine.removePrintersFromAuthTable(deleteAuths);
					for (int j = 0; j < deleteAuths.size(); j++) {

						PrinterPK prnt = (PrinterPK) deleteAuths.elementAt(j);
						try {
							String ipAddress = prnt.getPrinterIPAdd();
							JbaHttp jbaHttpConnection = new JbaHttp(ipAddress, PORT80);

							if (jbaHttpConnection.isJbaAccounting()) {
								jbaHttpConnection.setAuthPurge();
							}
						} catch (HttpJbaConnectionException e) {
							failedPrinters.add(prnt);
							prnt.setNeedsConfig(true);
						} catch (HttpJbaTimeoutException e) {
							failedPrinters.add(prnt);
							prnt.setNeedsConfig(true);
						} catch (HttpJbaException e) {
							failedPrinters.add(prnt);
							prnt.setNeedsConfig(true);
						}
					}
				}
				// Printer rows are removed whether or not the purges succeeded.
				engine.removePrintersFromDatabase(printers);
			} else if (name.equalsIgnoreCase("deleteAllRaw")) {
				// Drop the raw tables only, then recreate them.
				engine.dropRawTablesOnly();
				// All four raw tables are recreated before the commit.
				engine.createRawPJATable();
				engine.createRawMediaPJATable();
				engine.createRawImagePJATable();
				engine.createRawNetPJATable();

				engine.commitTransaction();
			} else if (name.equalsIgnoreCase("deleteRaw")) {
				Iterator iter = c.iterator();
				Vector raw = new Vector();

				while (iter.hasNext()) {
					raw.add(iter.next());
				}

				// This branch makes no commit, unlike deleteTally and deleteRawNet.
				engine.removeRawPJARecordsFromDatabase(raw);
				if (raw != null) {
					if (raw.size() > 0) {
						raw.removeAllElements();
						raw.clear();
					}
					raw = null;
				}
			} else if (name.equalsIgnoreCase("deleteTally")) {
				Iterator iter = c.iterator();
				Vector tally = new Vector();

				while (iter.hasNext()) {
					tally.add(iter.next());
				}

				// Committed before the remaining tally rows are read and sent to the listener.
				engine.removeTallyPJARecordsFromDatabase(tally);
				engine.commitTransaction();

				if (tally != null) {
					if (tally.size() > 0) {
						tally.removeAllElements();
						tally.clear();
					}
					tally = null;
				}
				Vector newTally = new Vector();

				ArrayList al = new ArrayList();

				engine.retrieveAllTallyFromDatabase(newTally);

				for (int i = 0; i < newTally.size(); i++) {
					al.add(newTally.elementAt(i));
				}

				if (newTally != null) {
					if (newTally.size() > 0) {
						newTally.removeAllElements();
						newTally.clear();
					}
					newTally = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}

			} else if (name.equalsIgnoreCase("deleteRawMedia")) {
				Iterator iter = c.iterator();
				Vector raw = new Vector();

				while (iter.hasNext()) {
					raw.add(iter.next());
				}

				engine.removeMediaRawPJARecordsFromDatabase(raw);
				if (raw != null) {
					if (raw.size() > 0) {
						raw.removeAllElements();
						raw.clear();
					}
					raw = null;
				}
			} else if (name.equalsIgnoreCase("deleteRawScan")) {
				Iterator iter = c.iterator();
				Vector raw = new Vector();

				while (iter.hasNext()) {
					raw.add(iter.next());
				}

				engine.removeScanRawPJARecordsFromDatabase(raw);
				if (raw != null) {
					if (raw.size() > 0) {
						raw.removeAllElements();
						raw.clear();
					}
					raw = null;
				}
			} else if (name.equalsIgnoreCase("deleteRawNet")) {
				Iterator iter = c.iterator();
				Vector raw = new Vector();

				while (iter.hasNext()) {
					raw.add(iter.next());
				}

				engine.removeNetRawPJARecordsFromDatabase(raw);
				// Commit after removal of the net rows.
				engine.commitTransaction();
				if (raw != null) {
					if (raw.size() > 0) {
						raw.removeAllElements();
						raw.clear();
					}
					raw = null;
				}
				Vector newraw = new Vector();
				ArrayList al = new ArrayList();

				// The listener gets all raw PJA rows after the net rows are removed.
				engine.retrieveAllRawPJAFromDatabase(newraw);

				for (int i = 0; i < newraw.size(); i++) {
					al.add(newraw.elementAt(i));
				}

				if (newraw != null) {
					if (newraw.size() > 0) {
						newraw.removeAllElements();
						newraw.clear();
					}
					newraw = null;
				}
				if (tpl != null) {
					tpl.exit(name, al);
				}

			} else if (name.equalsIgnoreCase("navTallyBackwards")) {
				long navinc = engine.backupTally();
				if (tpl != null) {
					tpl.exit(name, navinc);
				}
			} else if (name.equalsIgnoreCase("navTallyForwards")) {
				// When no more records remain, the listener gets no call for this request.
				if (engine.moreTallyRecords()) {
					long navinc = engine.forwardTally();
					if (tpl != null) {
						tpl.exit(name, navinc);
					}
				}
			} else if (name.equalsIgnoreCase("navRawBackwards")) {
				long navinc = engine.backupRaw();
				if (tpl != null) {
					tpl.exit(name, navinc);
				}
			} else if (name.equalsIgnoreCase("navRawForwards")) {
				if (engine.moreRawRecords()) {
					long navinc = engine.forwardRaw();
					if (tpl != null) {
						tpl.exit(name, navinc);
					}
				}
			} else if (name.equalsIgnoreCase("deleteAssoc")) {
				Iterator iter = c.iterator();
				Vector assoc = new Vector();

				while (iter.hasNext()) {
					assoc.add(iter.next());
				}

				// This branch makes no commit.
				engine.removeAuthFromDatabase(assoc);

				if (assoc != null) {
					if (assoc.size() > 0) {
						assoc.removeAllElements();
						assoc.clear();
					}
					assoc = null;
				}
			} else if (name.equalsIgnoreCase("validateJbaAccounting")) {
				// Each PrinterPK in c is probed for JBA accounting, its flags are updated and
				// stored, and the list of checked printers goes to the listener.
				Iterator iter = c.iterator();
				ArrayList printers = new ArrayList();
				Vector seenPrinters = new Vector();
				while (iter.hasNext()) {

					PrinterPK pk = (PrinterPK) iter.next();

					try {
						JbaHttp jbaHttp = new JbaHttp(pk.getPrinterIPAdd(), PORT80);
						boolean jbaAcctg = jbaHttp.isJbaAccounting();
						// needsConfig and needsJobOpts both take the inverse of the accounting
						// check: a JBA printer gets false, any other printer gets true.
						pk.setNeedsConfig(!jbaAcctg);
						pk.setNeedsJobOpts(!jbaAcctg);
					} catch (Exception x) {
						// An HttpJbaException marks the printer for config and job options. Any
						// other exception is rethrown; it ends the loop and reaches the generic
						// catch, with the printers checked so far already stored.
						if (x instanceof HttpJbaException) {
							pk.setNeedsConfig(true);
							pk.setNeedsJobOpts(true);
						} else {
							throw x;
						}
					}

					// Checked once per printer, so a cancel stops the list between printers, after
					// the earlier printers have been stored.
					interruptedCheck(name + ":loop");

					printers.add(pk);
					seenPrinters.add(pk);
					// seenPrinters grows on each pass and is written whole each time. For three
					// printers the setters get lists of 1, 2 and 3, which is six printer writes
					// per setter.
					engine.setPrinterJobOptState(seenPrinters);
					engine.setPrinterConfigState(seenPrinters);
				}

				if (tpl != null) {
					// The listener gets the checked PrinterPK objects with their new flags.
					tpl.exit(name, printers);
				}
			} else if (name.equalsIgnoreCase("createUsersDBTable")) {
				engine.createUsersDBTable();
			} else if (name.equalsIgnoreCase("createAccountsDBTable")) {
				engine.createAccountsDBTable();
			} else if (name.equalsIgnoreCase("createPrintersDBTable")) {
				engine.createPrintersTable();
			} else if (name.equalsIgnoreCase("createRawDBTable")) {
				engine.createRawPJATable();
			} else if (name.equalsIgnoreCase("createJobOptDBTable")) {
				engine.createJobOptionsTable();
			} else if (name.equalsIgnoreCase("createRawMediaDBTable")) {
				engine.createRawMediaPJATable();
			} else if (name.equalsIgnoreCase("createRawScanDBTable")) {
				engine.createRawImagePJATable();
			} else if (name.equalsIgnoreCase("createRawNetDBTable")) {
				engine.createRawNetPJATable();
			} else if (name.equalsIgnoreCase("createTallyDBTable")) {
				engine.createTallyPJATable();
			} else if (name.equalsIgnoreCase("createAuthDBTable")) {
				engine.createAuthTable();
			} else if (name.equalsIgnoreCase("commitTransaction")) {
				engine.commitTransaction();
			} else if (name.equalsIgnoreCase("rollbackTransaction")) {
				engine.rollbackTransaction();
			}

			// A cancel during the operation still reports an InterruptedException here, after any
			// result the branch already sent.
			interruptedCheck(name + ":end");

		} catch (InterruptedException ix) {
			try {
				// If reporting the error throws, that exception is reported instead; a second
				// failure leaves execute and reaches the pool worker.
				tpl.exit(name, ix, opened);
			} catch (Exception x) {
				tpl.exit(name, x, opened);
			}
		} catch (Exception x) {
			try {
				// Null collections, class-cast errors, engine failures and exceptions rethrown by
				// the branches all arrive here and are sent with opened.
				tpl.exit(name, x, opened);
			} catch (Exception xx) {
				tpl.exit(name, xx, opened);
			}
		}
	}
}
