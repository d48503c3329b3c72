/*
 * Runs DbeBeanSym's printer tasks against PrinterStandIn servers on loopback addresses, with one
 * address where nothing listens to play an unreachable printer. Each test seeds the database
 * through the tasks, runs the task under test, and then checks its exit through next, the database
 * rows through searchForPrinterByName and the servers through JbaHttp clients. The servers each
 * test starts are stopped afterwards.
 */
package xes.ejb.eas.dbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import stubs.PrinterStandIn;
import xes.eas.easHttp.JbaHttp;
import xes.eas.easHttp.JbaHttpUsersAccounts;
import xes.eas.easHttp.UserAccts;
import xes.javalib.window.StatusBar2;

/**
 * The printer tasks against stand-in printers on 127.0.0.2 and 127.0.0.3; nothing listens on
 * 127.0.0.4.
 */
public class PrinterTasksTest extends DbeTestBase {

	private static final String ON = "127.0.0.2";
	private static final String OFF = "127.0.0.3";
	/**
	 * No server is ever started here, so each connection to this address fails.
	 */
	private static final String NOTHING = "127.0.0.4";

	private Vector standIns = new Vector();

	@After
	public void stopStandIns() throws Exception {
		for (int i = 0; i < standIns.size(); i++) {
			((PrinterStandIn) standIns.get(i)).stop();
		}
	}

	/**
	 * The spool text goes into a temporary file as UTF-8, and the JbaHttp client on port 80 lets
	 * the test read and set the server's state directly.
	 */
	private JbaHttp standIn(String address, boolean accounting, String spool) throws Exception {
		File spoolFile = tmp.newFile();
		Files.write(spoolFile.toPath(), spool.getBytes("UTF-8"));
		PrinterStandIn p = new PrinterStandIn(address, tmp.newFolder(), accounting, spoolFile);
		p.start();
		standIns.add(p);
		return new JbaHttp(address, 80);
	}

	/**
	 * Takes the first match; an empty result throws IndexOutOfBoundsException.
	 */
	private PrinterPK stored(String name) throws Exception {
		dbe.searchForPrinterByName(0, name);
		return (PrinterPK) ((List) next("searchForPrinterByName")).get(0);
	}

	/**
	 * Puts one user and account pair straight onto the printer, as state it already held before
	 * the task runs.
	 */
	private void authorise(JbaHttp printer, String user, String account) throws Exception {
		JbaHttpUsersAccounts ua = new JbaHttpUsersAccounts();
		ua.addUser(new UserAccts(new String[] { user }, new String[] { account }));
		printer.setAuthAddAccountAndUsers(ua);
	}

	@Test
	public void validateJbaAccountingStoresWhatEachPrinterNeeds() throws Exception {
		standIn(ON, true, "");
		standIn(OFF, false, "");
		PrinterPK on = printer(1, "on", ON);
		on.setNeedsConfig(true);
		dbe.addMultiplePrinters(list(on, printer(2, "off", OFF), printer(3, "none", NOTHING)), 0);
		dbe.validateJbaAccounting(list(printer(1, "on", ON), printer(2, "off", OFF), printer(3, "none", NOTHING)), 0);
		// One entry comes back for each of the three printers.
		assertEquals(3, ((List) next("validateJbaAccounting")).size());
		// "on" was flagged for configuration but answers with accounting on, so both flags end
		// cleared.
		assertFalse(stored("on").getNeedsConfig() || stored("on").getNeedsJobOpts());
		assertTrue(stored("off").getNeedsConfig() && stored("off").getNeedsJobOpts());
		// Both the server without accounting and the unreachable address get both flags set.
		assertTrue(stored("none").getNeedsConfig() && stored("none").getNeedsJobOpts());
	}

	@Test
	public void setPrinterConfigurationPutsTheJobOptionsOnThePrinter() throws Exception {
		JbaHttp on = standIn(ON, true, "");
		// The true and false in this job option are what show up as accountRequired=true and
		// userRequired=false in the body checked below.
		dbe.addJobOptions(list(new JobOptPK(1, "on", true, false, 0, 30)), 0);
		dbe.addMultiplePrinters(list(printer(1, "on", ON), printer(2, "none", NOTHING)), 0);
		dbe.setPrinterConfiguration(list(printer(1, "on", ON), printer(2, "none", NOTHING)), 0);
		// The result lists only the printers that could not be configured, here the unreachable
		// one.
		List failed = (List) next("setPrinterConfiguration");
		assertEquals("none", ((PrinterPK) failed.get(0)).getPrinterName());
		assertEquals(1, failed.size());
		assertEquals("accountRequired=true\nuserRequired=false\n", on.getConfiguration().getBody());
		PrinterPK configured = stored("on");
		assertFalse(configured.getNeedsConfig() || configured.getNeedsJobOpts());
		assertNotNull(configured.getConfigDate());
		assertTrue(stored("none").getNeedsConfig());
	}

	@Test
	public void setAuthToPrintersHandsThePairsOnAndPurgesPrintersWithout() throws Exception {
		JbaHttp on = standIn(ON, true, "");
		JbaHttp rows = standIn(OFF, true, "");
		authorise(on, "old", "gone");
		authorise(rows, "old", "gone");
		dbe.addMultiplePrinters(list(printer(1, "on", ON), printer(2, "none", NOTHING), printer(3, "rows", OFF),
		        printer(4, "deadrows", NOTHING)), 0);
		dbe.addPrinterAssoc(list(new AuthPK(1, "rows", "design", "ann"), new AuthPK(2, "rows", "survey", "bob"),
		        new AuthPK(3, "deadrows", "design", "ann")), 0);
		// "on" has no association rows, and "none" is unreachable.
		dbe.setPrinterAuth(list(printer(1, "on", ON), printer(2, "none", NOTHING)), 0);
		dbe.setAuthToPrinters(0);
		List sets = (List) next("setAuthToPrinters");
		// One set comes back per printer holding rows, even the unreachable "deadrows", with one
		// user tab account line per row.
		assertEquals(2, sets.size());
		assertSet((JbaHttpUsersAccounts) sets.get(0), "rows", OFF, "ann\tdesign\nbob\tsurvey\n");
		assertSet((JbaHttpUsersAccounts) sets.get(1), "deadrows", NOTHING, "ann\tdesign\n");
		// The caller sends the sets; the printer with rows still holds what it had.
		assertEquals("old\tgone\n", rows.getAccounts().getBody());
		// "on" held old and gone but has no rows, so the task purged it on the printer.
		assertEquals("", on.getAccounts().getBody());
		// Printers with rows and the purged printer all get needsAuth cleared and an auth date,
		// reachable or not.
		String[] cleared = { "on", "rows", "deadrows" };
		for (int i = 0; i < cleared.length; i++) {
			assertFalse(cleared[i], stored(cleared[i]).getNeedsAuth());
			assertNotNull(cleared[i], stored(cleared[i]).getAuthDate());
		}
		assertTrue(stored("none").getNeedsAuth() && stored("none").getNeedsConfig());
	}

	/**
	 * Compares the set's printer name, address and user tab account lines.
	 */
	private static void assertSet(JbaHttpUsersAccounts set, String printer, String address, String pairs) {
		assertEquals(printer, set.getPrinterName());
		assertEquals(address, set.getIpAddress());
		assertEquals(pairs, set.toLines());
	}

	@Test
	public void getAllRawDataCollectsParsesLoadsAndPurges() throws Exception {
		JbaHttp on = standIn(ON, true, "1|2026-12-01 10:00:00|on|design|ann|media:bond=1200,scan:color=2\n"
		        + "2|2026-12-01 11:00:00|on|design|ann|media:bond=300,net:host1=1\n");
		// Record 8 has no items and record 9 has "yesterday" for a date, yet only record 9 appears
		// in the messages below.
		JbaHttp bad = standIn(OFF, true, "8|2026-12-01 10:00:00|bad|design|ann|\n9|yesterday|bad|design|ann|\n");
		// This socket is bound but never accepts or answers, so a connection to it gets no reply.
		ServerSocket silent = new ServerSocket();
		silent.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.5"), 80));
		PrinterPK[] printers = { printer(1, "on", ON), printer(2, "bad", OFF), printer(3, "silent", "127.0.0.5") };
		// All three start with needsConfig cleared, so a true value afterwards can only have come
		// from the task.
		for (int i = 0; i < printers.length; i++) {
			printers[i].setNeedsConfig(false);
		}
		dbe.addMultiplePrinters(list(printers), 0);
		dbe.getAllRawData(0);
		List raw = (List) next("getAllRawData");
		silent.close();
		// Two entries come back, matching the two lines of "on"'s spool.
		assertEquals(2, raw.size());
		// The spool of "on" is emptied once its records are loaded.
		assertEquals(0, on.getAcctSpoolFile().length());
		assertNotNull(stored("on").getDCDate());
		// The second exit of the task carries an exception, and taking it here keeps closeDatabase
		// from failing the test.
		assertTrue(next("getAllRawData") instanceof Exception);
		assertTrue(stored("silent").getNeedsConfig());
		assertEquals("[bad 127.0.0.3, Record ID: 9]", next("getAllRawData:messages").toString());
		assertTrue(stored("bad").getNeedsPurge());
		// The spool of "bad" keeps its text and the printer is only flagged for a purge.
		assertTrue(bad.getAcctSpoolFile().length() > 0);

		dbe.getScanRawFromDB(list("on", "design", "ann", "1"), 0);
		assertEquals("[1 on design ann color 2]", next("getScanRawFromDB").toString());
		dbe.setStatusBar(new StatusBar2());
		dbe.getTallyData(0);
		// Record 1 gives bond 1200 and record 2 gives bond 300, so the tally is 1200 + 300 = 1500.
		assertEquals("[1 on design ann bond 1500]", next("getTallyData").toString());
	}

	@Test
	public void deletesResendOrPurgeThePrintersAuthorisations() throws Exception {
		JbaHttp on = standIn(ON, true, "");
		JbaHttp two = standIn(OFF, true, "");
		dbe.addMultiplePrinters(list(printer(1, "on", ON), printer(2, "none", NOTHING), printer(3, "two", OFF)), 0);
		dbe.addPrinterAssoc(list(new AuthPK(1, "on", "design", "ann"), new AuthPK(2, "on", "survey", "bob"),
		        new AuthPK(3, "on", "field", "cy"), new AuthPK(4, "none", "design", "ann"),
		        new AuthPK(5, "two", "design", "dan"), new AuthPK(6, "two", "field", "eve")), 0);
		// Both printers start with their authorisations cleared.
		dbe.clearPrinterAuth(list(printer(1, "on", ON), printer(2, "none", NOTHING)), 0);
		dbe.deleteUsers(list("ann"), 0);
		sync();
		// With ann deleted, her design row goes and the bob and cy pairs are resent to "on".
		assertEquals("bob\tsurvey\ncy\tfield\n", on.getAccounts().getBody());
		// Each printer gets its own pairs only.
		assertEquals("dan\tdesign\neve\tfield\n", two.getAccounts().getBody());
		assertFalse(stored("on").getNeedsAuth());
		// The unreachable "none" cannot take its pairs and is flagged for configuration.
		assertTrue(stored("none").getNeedsConfig());

		dbe.deleteAccounts(list("field"), 0);
		sync();
		// Deleting account field drops cy from "on" and eve from "two".
		assertEquals("bob\tsurvey\n", on.getAccounts().getBody());
		assertEquals("dan\tdesign\n", two.getAccounts().getBody());

		dbe.deletePrinters(list("two", "none"), 0);
		dbe.getNumPrinters(0);
		// With one worker, the count runs after the deletes, leaving only "on".
		assertEquals(1, nextLong("getNumPrinters"));
		// Deleting "two" purges its pairs on the printer and its association rows.
		assertEquals("", two.getAccounts().getBody());
		dbe.getThisPrintersAssoc(0, "two");
		assertEquals(0, ((List) next("getThisPrintersAssoc")).size());
	}
}
