package xes.ejb.eas.dbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

import org.junit.Test;

import xes.javalib.window.StatusBar2;
import xes.javalib.window.event.CancelEvent;

public class DbeBeanSymTest extends DbeTestBase {

	/**
	 * Read once, so every raw record in a test gets the same timestamp.
	 */
	private static final Timestamp NOW = new Timestamp(System.currentTimeMillis());

	@Test
	public void usersAreAddedCountedAndDeleted() throws Exception {
		dbe.addMultipleUsers(list("ann", "bob"), 0);
		// bob already exists, so only cy is new and the count is 1.
		dbe.addImportedUsers(list("bob", "cy"), 0);
		assertEquals(1, nextLong("addImportedUsers"));
		// cy exists, so dee and eve make 2.
		dbe.addGlobalUsers(list("cy", "dee", "eve"), 0);
		assertEquals(2, nextLong("addGlobalUsers"));
		dbe.deleteUsers(list("ann"), 0);
		dbe.getAllUsers(0);
		assertEquals("[bob, cy, dee, eve]", next("getAllUsers").toString());
		dbe.getNumUsers(0);
		assertEquals(4, nextLong("getNumUsers"));
		// Unlike the import calls, adding an existing user reports an exception.
		dbe.addMultipleUsers(list("bob"), 0);
		assertTrue(next("addMultipleUsers") instanceof Exception);
	}

	@Test
	public void accountsAreAddedFoundAndDeleted() throws Exception {
		dbe.addMultipleAccounts(list("design", "survey"), 0);
		dbe.addSingleAccount("admin", 0);
		// admin was added singly just above, so only field counts.
		dbe.addGlobalAccounts(list("admin", "field"), 0);
		assertEquals(1, nextLong("addGlobalAccounts"));
		dbe.getSingleAccount("survey", 0);
		assertEquals("survey", ((AccountPK) next("getSingleAccount")).getAccountId());
		// Account lookup is case-sensitive.
		dbe.getSingleAccount("Survey", 0);
		assertEquals("Account not found!", ((Exception) next("getSingleAccount")).getMessage());
		dbe.deleteAccounts(list("design"), 0);
		dbe.getAllAccounts(0);
		assertEquals("[admin, field, survey]", next("getAllAccounts").toString());
		dbe.getNumAccounts(0);
		assertEquals(3, nextLong("getNumAccounts"));
	}

	@Test
	public void printersAreSearchedEditedAndFlagged() throws Exception {
		dbe.addMultiplePrinters(list(printer(1, "plotter1", "127.0.0.1"), printer(2, "plotter2", "127.0.0.2")), 0);
		// The name search matches a substring.
		dbe.searchForPrinterByName(0, "ter2");
		assertEquals("[2 plotter2 127.0.0.2 config:true jobopts:true purge:false auth:false]",
		        next("searchForPrinterByName").toString());
		dbe.editPrinters(list(printer(2, "plotter2", "127.0.0.3")), 0);
		dbe.searchForPrinterByIPAdd(0, "127.0.0.3");
		assertEquals(1, ((List) next("searchForPrinterByIPAdd")).size());

		PrinterPK configured = printer(1, "plotter1", "127.0.0.1");
		configured.setNeedsConfig(false);
		dbe.setPrinterConfig(list(configured), 0);
		dbe.getAllVerifiedPrinters(0);
		assertEquals("plotter1", ((PrinterPK) ((List) next("getAllVerifiedPrinters")).get(0)).getPrinterName());
		PrinterPK purge = printer(2, "plotter2", "127.0.0.3");
		purge.setNeedsPurge(true);
		dbe.setPrinterPurge(list(purge), 0);
		dbe.getPrintersThatNeedPurge(0);
		assertEquals("plotter2", ((PrinterPK) ((List) next("getPrintersThatNeedPurge")).get(0)).getPrinterName());
		dbe.setPrinterAuth(list(purge), 0);
		dbe.getPrintersThatNeedAuth(0);
		assertEquals(1, ((List) next("getPrintersThatNeedAuth")).size());
		dbe.clearPrinterAuth(list(purge), 0);
		dbe.getPrintersThatNeedAuth(0);
		assertEquals(0, ((List) next("getPrintersThatNeedAuth")).size());
		PrinterPK noJobOpts = printer(2, "plotter2", "127.0.0.3");
		noJobOpts.setNeedsJobOpts(false);
		dbe.setPrinterJobOptState(list(noJobOpts), 0);
		// This also sets the auth note, which is asserted below.
		dbe.setPrinterAuthDate(list(noJobOpts), 0);

		dbe.deletePrinters(list("plotter1"), 0);
		dbe.getMaxPrtOID(0);
		// After plotter1 is deleted, the maximum comes from the printers that are left.
		assertEquals(2, nextLong("getMaxPrtOID"));
		dbe.getAllPrinters(0);
		PrinterPK left = (PrinterPK) ((List) next("getAllPrinters")).get(0);
		assertFalse(left.getNeedsJobOpts());
		assertTrue(left.getAuthNote());
		assertTrue(left.getAuthDate() != null);
		dbe.getNumPrinters(0);
		assertEquals(1, nextLong("getNumPrinters"));
	}

	@Test
	public void associationsAreFoundByPrinterAccountAndUser() throws Exception {
		dbe.addMultiplePrinters(list(printer(1, "plotter1", "127.0.0.1")), 0);
		// plotter2 was never added, yet its association is stored and found below.
		dbe.addPrinterAssoc(list(new AuthPK(1, "plotter1", "design", "ann"), new AuthPK(2, "plotter1", "survey", "bob"),
		        new AuthPK(3, "plotter2", "survey", "ann")), 0);
		dbe.getAccountsFromAuth(0, "plotter1");
		assertEquals("[1 plotter1 design ann, 2 plotter1 survey bob]", next("getAccountsFromAuth").toString());
		dbe.getAccountAssoc(0, "plotter1", "survey");
		assertEquals("[2 plotter1 survey bob]", next("getAccountAssoc").toString());
		dbe.getThisAccountsAssoc(0, "survey");
		assertEquals(2, ((List) next("getThisAccountsAssoc")).size());
		dbe.getThisUsersAssoc(0, "ann");
		assertEquals("[1 plotter1 design ann, 3 plotter2 survey ann]", next("getThisUsersAssoc").toString());
		dbe.getThisPrintersAssoc(0, "plotter2");
		assertEquals(1, ((List) next("getThisPrintersAssoc")).size());
		// All three associations name design or survey.
		dbe.getMultAccountsFromAuth(0, list("design", "survey"));
		assertEquals(3, ((List) next("getMultAccountsFromAuth")).size());
		dbe.getMaxAssocOID(0);
		assertEquals(3, nextLong("getMaxAssocOID"));

		// Clears the flag first, so the count below can only come from the delete.
		dbe.clearPrinterAuth(list(printer(1, "plotter1", "127.0.0.1")), 0);
		dbe.deleteAssoc(list(new AuthPK(1, "plotter1", "design", "ann")), 0);
		dbe.getNumAuths(0);
		assertEquals(2, nextLong("getNumAuths"));
		// A removed association leaves its printer needing auth.
		dbe.getPrintersThatNeedAuth(0);
		assertEquals(1, ((List) next("getPrintersThatNeedAuth")).size());
	}

	@Test
	public void jobOptionsAreAddedAndUpdated() throws Exception {
		dbe.addJobOptions(list(new JobOptPK(1, "plotter1", true, false, 120, 30)), 0);
		// Replaces the flags and the overhead. The keep interval is 30 in both calls.
		dbe.updateJobOptions(list(new JobOptPK(1, "plotter1", false, true, 90, 30)), 0);
		// Only the interval changes here: the overhead stays 90 and the flags stay false and true,
		// despite the values passed.
		dbe.updateJobOptionsKeepInterval(list(new JobOptPK(1, "plotter1", true, true, 0, 7)), 0);
		dbe.getJobOptMediaOvhdFromDB(0, "plotter1");
		JobOptPK j = (JobOptPK) ((List) next("getJobOptMediaOvhdFromDB")).get(0);
		assertEquals(90, j.getMediaOverhead());
		assertEquals(7, j.getRawKeepInt());
		assertTrue(j.isUserRequired() && !j.isAccountRequired());
		dbe.getJobOptions(0);
		assertEquals(1, ((List) next("getJobOptions")).size());
		dbe.getMaxJobOptOID(0);
		assertEquals(1, nextLong("getMaxJobOptOID"));
	}

	@Test
	public void rawRecordsAndTheirDetailsAreImportedAndDeleted() throws Exception {
		dbe.addImportedRawData(list(new RawPJAPK(1, "plotter1", "design", "ann", NOW),
		        new RawPJAPK(2, "plotter1", "survey", "bob", NOW)), 0);
		assertEquals(1, nextLong("addImportedRawData"));
		dbe.addImportedMediaData(list(new UsagePK(0, 1, "plotter1", "design", "ann", "bond", 1200),
		        new UsagePK(0, 2, "plotter1", "survey", "bob", "film", 300)), 0);
		dbe.addImportedScanData(list(new UsagePK(0, 1, "plotter1", "design", "ann", "color", 2)), 0);
		// The key is printer, account, user and the raw record's OID as text.
		dbe.getMediaRawFromDB(list("plotter1", "design", "ann", "1"), 0);
		List media = (List) next("getMediaRawFromDB");
		assertEquals("1 plotter1 design ann bond 1200", media.get(0).toString());
		dbe.getScanRawFromDB(list("plotter1", "design", "ann", "1"), 0);
		assertEquals(1, ((List) next("getScanRawFromDB")).size());
		dbe.getMaxRawRecordID(0);
		assertEquals(2, nextLong("getMaxRawRecordID"));

		dbe.deleteRawMedia(media, 0);
		dbe.getMediaRawFromDB(list("plotter1", "design", "ann", "1"), 0);
		assertEquals(0, ((List) next("getMediaRawFromDB")).size());
		// Deleting a raw record deletes its detail rows with it.
		dbe.deleteRaw(list(new RawPJAPK(1, "plotter1", "design", "ann", NOW)), 0);
		dbe.getScanRawFromDB(list("plotter1", "design", "ann", "1"), 0);
		assertEquals(0, ((List) next("getScanRawFromDB")).size());
		dbe.deleteRawNet(new ArrayList(), 0);
		assertEquals(1, ((List) next("deleteRawNet")).size());
		dbe.deleteAllRaw(0);
		dbe.getRawFromDB(0);
		assertEquals(0, ((List) next("getRawFromDB")).size());
	}

	@Test
	public void theTallyTotalsMediaAcrossSlicesAndPages() throws Exception {
		int rows = 1002;
		List raws = new ArrayList();
		List media = new ArrayList();
		for (int i = 1; i <= rows; i++) {
			// Row 1001 is bob's, so ann's run ends the first slice of 1000; her last row repeats
			// the media of her first, in the second slice.
			String user = i == 1001 ? "bob" : "ann";
			raws.add(new RawPJAPK(i, "plotter1", "design", user, NOW));
			// Media name is "m" + i % 1001, so rows 1 and 1002 are m1 and row 1001 is m0.
			media.add(new UsagePK(0, i, "plotter1", "design", user, "m" + (i % (rows - 1)), i));
		}
		dbe.addImportedRawData(raws, 0);
		dbe.addImportedMediaData(media, 0);
		StatusBar2 sb = new StatusBar2();
		dbe.setStatusBar(sb);
		dbe.getTallyData(0);
		List tally = (List) next("getTallyData");
		// ann has 1000 media, m1 to m1000. Row 1002 adds 1002 to m1's 1, giving 1003.
		assertEquals(1000, tally.size());
		assertEquals("1 plotter1 design ann m1 1003", tally.get(0).toString());
		JProgressBar bar = (JProgressBar) sb.getComponent(0);
		// Both equal the 1002 raw rows once the tally finishes.
		assertEquals(rows, bar.getMaximum());
		assertEquals(rows, bar.getValue());

		// Each page moves the offset by 1000, and going backwards returns it to 0.
		dbe.navTallyForwards(0);
		assertEquals(1000, nextLong("navTallyForwards"));
		dbe.getTallyFromDB(0);
		// bob's row 1001 falls on the second page as m0.
		assertEquals("[1001 plotter1 design bob m0 1001]", next("getTallyFromDB").toString());
		dbe.navTallyBackwards(0);
		assertEquals(0, nextLong("navTallyBackwards"));
		// The list that is returned starts with the next tally row, m2.
		dbe.deleteTally(list(tally.get(0)), 0);
		assertEquals("2 plotter1 design ann m2 2", ((List) next("deleteTally")).get(0).toString());

		dbe.navRawForwards(0);
		assertEquals(1000, nextLong("navRawForwards"));
		dbe.getRawFromDB(0);
		// The second raw page holds rows 1001 and 1002.
		assertEquals(2, ((List) next("getRawFromDB")).size());
		dbe.navRawBackwards(0);
		assertEquals(0, nextLong("navRawBackwards"));
	}

	@Test
	public void rawAndTallyAreExportedToFiles() throws Exception {
		dbe.addImportedRawData(list(new RawPJAPK(1, "plotter1", "design", "ann", Timestamp.valueOf("2026-12-01 10:00:00"))), 0);
		dbe.addImportedMediaData(list(new UsagePK(0, 1, "plotter1", "design", "ann", "bond", 1200)), 0);
		dbe.setStatusBar(new StatusBar2());
		dbe.getTallyData(0);
		next("getTallyData");
		File raw = tmp.newFile("raw.csv");
		// The arguments are the quote and the separator. Every field, including the header, is
		// quoted, and each line ends with "\n".
		dbe.writeRaw(raw, 0, "\"", ",");
		assertEquals(1, nextLong("writeRaw"));
		assertEquals("\"OID\",\"Printer\",\"Account\",\"User\",\"Date\"\n"
		        + "\"1\",\"plotter1\",\"design\",\"ann\",\"2026-12-01 10:00:00.0\"\n", new String(Files.readAllBytes(raw.toPath())));
		File tally = tmp.newFile("tally.txt");
		// An empty quote writes the fields bare.
		dbe.writeTally(tally, 0, "", ";");
		assertEquals(1, nextLong("writeTally"));
		assertEquals("OID;Printer;Account;User;Media;Quantity\n1;plotter1;design;ann;bond;1200\n",
		        new String(Files.readAllBytes(tally.toPath())));
		// A directory cannot be written as a file, so the message names its path.
		dbe.writeTally(tmp.getRoot(), 0, "", ";");
		assertEquals("Could not write the file " + tmp.getRoot().getPath() + ".",
		        ((Exception) next("writeTally")).getMessage());
	}

	@Test
	public void rollbackUndoesWhatCommitKeeps() throws Exception {
		dbe.addMultipleUsers(list("ann"), 0);
		dbe.commitTransaction(0);
		dbe.addMultipleUsers(list("bob"), 0);
		// Undoes only bob, who was added after the commit.
		dbe.rollbackTransaction(0);
		dbe.getAllUsers(0);
		assertEquals("[ann]", next("getAllUsers").toString());
	}

	@Test
	public void aCancelMakesTheNextTaskReportAnInterruption() throws Exception {
		dbe.cancel(new CancelEvent(this));
		dbe.getNumUsers(0);
		assertTrue(next("getNumUsers") instanceof InterruptedException);
		// Clears the static cancel flag so the reopen that follows runs.
		DbeBeanSym.cancel(false);
		dbe.openEASDatabse(listeners, 0);
		next("dbOpened");
	}
}
