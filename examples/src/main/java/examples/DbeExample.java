package examples;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import xes.ejb.eas.dbe.AuthPK;
import xes.ejb.eas.dbe.CloseDBListener;
import xes.ejb.eas.dbe.DbeBeanSym;
import xes.ejb.eas.dbe.PrinterPK;
import xes.javalib.thread.ThreadPoolListener;

/**
 * A short caller of DbeBeanSym: open, create the tables, add two users, two accounts, a printer
 * and an association, list them, commit and close. Each result is printed as it comes.
 */
public class DbeExample implements ThreadPoolListener, CloseDBListener {

	private Map results = new HashMap();
	private boolean closed = false;

	/**
	 * Keeps long results by name and wakes await. A second result under the same name before await
	 * replaces the first.
	 */
	public synchronized void exit(String name, long result) {
		System.out.println(name + ": " + result);
		results.put(name, new Long(result));
		notifyAll();
	}

	/**
	 * Object results are only printed, so await never sees them.
	 */
	public void exit(String name, Object result) {
		System.out.println(name + ": " + result);
	}

	public void exit(String name, Exception e, boolean opened) {
		System.out.println(name + " failed: " + e);
	}

	public void exit(String name, Exception e, Vector messages) {
		System.out.println(name + " failed: " + e + " " + messages);
	}

	public void dbOpening() {
	}

	public void dbOpened() {
	}

	public void dbClosing() {
	}

	public synchronized void dbClosed() {
		closed = true;
		notifyAll();
	}

	/**
	 * Blocks until a long result for name arrives, then removes it, so each result is read once.
	 */
	private synchronized long await(String name) throws InterruptedException {
		while (!results.containsKey(name)) {
			wait();
		}
		return ((Long) results.remove(name)).longValue();
	}

	public static void main(String[] args) throws Exception {
		DbeExample example = new DbeExample();
		Vector listeners = new Vector();
		listeners.add(example);
		// One worker, so the tasks run in the order they are given.
		DbeBeanSym dbe = new DbeBeanSym(1);
		dbe.setThreadPoolListenter(example);
		dbe.openEASDatabse(listeners, 0);
		dbe.createUsersDBTable(0);
		dbe.createAccountsDBTable(0);
		dbe.createPrintersDBTable(0);
		dbe.createAuthDBTable(0);
		dbe.addGlobalUsers(Arrays.asList(new String[] { "alice", "bob" }), 0);
		dbe.addGlobalAccounts(Arrays.asList(new String[] { "design", "survey" }), 0);
		dbe.getMaxPrtOID(0);
		PrinterPK p = new PrinterPK();
		// The new printer takes the OID one past the current maximum.
		p.setOID(example.await("getMaxPrtOID") + 1);
		p.setPrinterName("plotter1");
		p.setPrinterIPAddress("127.0.0.1");
		dbe.addGlobalPrinters(Arrays.asList(new Object[] { p }), 0);
		dbe.getMaxAssocOID(0);
		AuthPK a = new AuthPK(example.await("getMaxAssocOID") + 1, "plotter1", "design", "alice");
		dbe.addPrinterAssoc(Arrays.asList(new Object[] { a }), 0);
		dbe.getAllUsers(0);
		dbe.getAllAccounts(0);
		dbe.getAllPrinters(0);
		dbe.getThisPrintersAssoc(0, "plotter1");
		dbe.commitTransaction(0);
		dbe.closeEASDatabase(listeners, 0);
		// The loop waits until dbClosed has run and guards against spurious wakeups.
		synchronized (example) {
			while (!example.closed) {
				example.wait();
			}
		}
		// The close task runs its end check after dbClosed, holding the class lock until then.
		synchronized (DbeBeanSym.class) {
		}
	}
}
