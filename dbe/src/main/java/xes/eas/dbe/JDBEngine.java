/*
 * Keeps the print accounting data in an embedded Derby database over a single JDBC connection with
 * auto-commit off, so every change stays pending until commitTransaction, rollbackTransaction or
 * closeDatabase. Public methods fill or read caller-supplied Vectors of key objects and pass their
 * SQL through the private prepare, query and update helpers; query leaves its statement open, and
 * each caller closes it through the result set. openDatabase must come first, and the create
 * methods must run before their tables are used; every create or drop checks the schema first, so
 * repeating one does nothing. Raw and tally listings are paged by row offsets held in rawStart and
 * tallyStart. loadTheTallyTable folds media rows into per-key totals, reports to the progress
 * listeners and stops when the shared cancel flag is set.
 */
package xes.eas.dbe;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import xes.ejb.eas.dbe.AccountPK;
import xes.ejb.eas.dbe.AuthPK;
import xes.ejb.eas.dbe.JobOptPK;
import xes.ejb.eas.dbe.PrinterPK;
import xes.ejb.eas.dbe.RawPJAPK;
import xes.ejb.eas.dbe.RecordPK;
import xes.ejb.eas.dbe.UsagePK;
import xes.javalib.window.event.CancelEvent;
import xes.javalib.window.event.CancelListener;
import xes.javalib.window.event.ProgressEvent;
import xes.javalib.window.event.ProgressListener;

/**
 * The accounting database, on embedded Derby. It lives in the folder that the system property
 * dbe.database names, by default easdb in the working directory, and is created when absent.
 * Work is one transaction until commitTransaction or rollbackTransaction.
 */
public class JDBEngine implements CancelListener {

	/** Records a page of raw or tally records holds, and the OID span of a slice. */
	public static final long NAV_INCREMENT = 1000;

	/**
	 * Column layout shared by RAWMEDIA, RAWSCAN, RAWNET and TALLY. Derby generates OID, which is
	 * why addUsage leaves it out of its inserts. REC_OID holds the OID of the RAWPJA record a row
	 * belongs to; loadTheTallyTable writes 0 there.
	 */
	private static final String USAGE_COLUMNS = "(OID BIGINT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, "
	        + "REC_OID BIGINT, PRINTER VARCHAR(128), ACCOUNT_ID VARCHAR(128), USER_ID VARCHAR(128), "
	        + "NAME VARCHAR(128), QUANTITY BIGINT)";
	/**
	 * readPrinters reads these columns by position, so their order must match its getter calls.
	 * The trailing space lets a WHERE clause be appended directly.
	 */
	private static final String PRINTER_SELECT = "SELECT OID, NAME, IP, NEEDS_CONFIG, NEEDS_JOBOPTS, "
	        + "NEEDS_PURGE, NEEDS_AUTH, AUTH_NOTE, CONFIG_DATE, AUTH_DATE, DC_DATE FROM PRINTERS ";
	/**
	 * readAuths reads these four columns by position; the trailing space lets a WHERE clause
	 * follow.
	 */
	private static final String AUTH_SELECT = "SELECT OID, PRINTER, ACCOUNT_ID, USER_ID FROM AUTHS ";
	/**
	 * No trailing space here, so every clause handed to readRaw must begin with its own leading
	 * keyword.
	 */
	private static final String RAW_SELECT = "SELECT OID, PRINTER, ACCOUNT_ID, USER_ID, JOB_DATE FROM RAWPJA ";

	/**
	 * Static, so one flag is shared by every engine in the JVM. cancel(CancelEvent) only ever sets
	 * it; it stays set, and later tally loads stop at their first row, until cancel(false) clears
	 * it.
	 */
	private static volatile boolean cancelled = false;

	/**
	 * Null before openDatabase and after closeDatabase; every other method expects it open.
	 */
	private Connection conn = null;
	/**
	 * Raw Vector of ProgressListener, walked by fireProgress in the order the listeners were
	 * added.
	 */
	private Vector progressListeners = new Vector();
	/**
	 * Row offset of the current RAWPJA page, not an OID; it moves in steps of NAV_INCREMENT.
	 */
	private long rawStart = 0;
	/**
	 * Row offset of the current TALLY page, maintained the same way as rawStart.
	 */
	private long tallyStart = 0;

	public static void cancel(boolean status) {
		cancelled = status;
	}

	public void cancel(CancelEvent ce) {
		cancelled = true;
	}

	public void addProgressListener(ProgressListener pl) {
		progressListeners.add(pl);
	}

	public void removeProgressListener(ProgressListener pl) {
		progressListeners.remove(pl);
	}

	// ---- the database and its transaction

	public void openDatabase() throws SQLException {
		// Repeated calls return early while the connection is open, so the pending transaction is
		// kept.
		if (conn != null && !conn.isClosed()) {
			return;
		}
		// The folder comes from the system property dbe.database, falling back to easdb under
		// user.dir; the path is made absolute for the URL.
		File dir = new File(System.getProperty("dbe.database", new File(System.getProperty("user.dir"), "easdb").getPath()));
		// create=true makes Derby build an empty database when the folder does not exist yet.
		conn = DriverManager.getConnection("jdbc:derby:" + dir.getAbsolutePath() + ";create=true");
		// From here on nothing is visible to other connections until commit.
		conn.setAutoCommit(false);
	}

	public void closeDatabase() throws SQLException {
		// Pending work is committed before the close, so closing never discards changes.
		conn.commit();
		conn.close();
		conn = null;
	}

	public void commitTransaction() throws SQLException {
		conn.commit();
	}

	public void rollbackTransaction() throws SQLException {
		conn.rollback();
	}

	public void createUsersDBTable() throws SQLException {
		createTable("USERS", "(USER_ID VARCHAR(128) PRIMARY KEY)");
	}

	public void createAccountsDBTable() throws SQLException {
		createTable("ACCOUNTS", "(ACCOUNT_ID VARCHAR(128) PRIMARY KEY)");
	}

	public void createPrintersTable() throws SQLException {
		createTable("PRINTERS", "(OID BIGINT PRIMARY KEY, NAME VARCHAR(128) NOT NULL UNIQUE, IP VARCHAR(64), "
		        + "NEEDS_CONFIG BOOLEAN, NEEDS_JOBOPTS BOOLEAN, NEEDS_PURGE BOOLEAN, NEEDS_AUTH BOOLEAN, "
		        + "AUTH_NOTE BOOLEAN, CONFIG_DATE TIMESTAMP, AUTH_DATE TIMESTAMP, DC_DATE TIMESTAMP)");
	}

	public void createAuthTable() throws SQLException {
		createTable("AUTHS", "(OID BIGINT PRIMARY KEY, PRINTER VARCHAR(128), ACCOUNT_ID VARCHAR(128), "
		        + "USER_ID VARCHAR(128))");
	}

	public void createJobOptionsTable() throws SQLException {
		createTable("JOBOPTS", "(OID BIGINT PRIMARY KEY, PRINTER VARCHAR(128), ACCOUNT_REQUIRED BOOLEAN, "
		        + "USER_REQUIRED BOOLEAN, MEDIA_OVERHEAD INT, RAW_KEEP_INT INT)");
	}

	public void createRawPJATable() throws SQLException {
		createTable("RAWPJA", "(OID BIGINT PRIMARY KEY, PRINTER VARCHAR(128), ACCOUNT_ID VARCHAR(128), "
		        + "USER_ID VARCHAR(128), JOB_DATE TIMESTAMP)");
	}

	public void createRawMediaPJATable() throws SQLException {
		createTable("RAWMEDIA", USAGE_COLUMNS);
	}

	public void createRawImagePJATable() throws SQLException {
		createTable("RAWSCAN", USAGE_COLUMNS);
	}

	public void createRawNetPJATable() throws SQLException {
		createTable("RAWNET", USAGE_COLUMNS);
	}

	public void createTallyPJATable() throws SQLException {
		createTable("TALLY", USAGE_COLUMNS);
	}

	public void dropTallyTable() throws SQLException {
		dropTable("TALLY");
		// A new table starts empty, so paging goes back to the first page.
		tallyStart = 0;
	}

	public void dropRawTablesOnly() throws SQLException {
		dropTable("RAWPJA");
		dropTable("RAWMEDIA");
		dropTable("RAWSCAN");
		dropTable("RAWNET");
		// All four raw tables go together and paging is reset; the create methods must run again
		// before records are added.
		rawStart = 0;
	}

	// ---- users and accounts

	public void addUsersToDatabase(Vector users) throws SQLException {
		// Without skipping, an id already in USERS breaks the primary key and the SQLException
		// ends the loop, leaving earlier inserts pending.
		addIds("USERS", "USER_ID", users, false);
	}

	public int addImportedUsersToDatabase(Vector users) throws SQLException {
		// Ids already present are skipped; the return value counts only new rows.
		return addIds("USERS", "USER_ID", users, true);
	}

	public int addGlobalUsersToDatabase(Vector users) throws SQLException {
		return addIds("USERS", "USER_ID", users, true);
	}

	public void addAccountsToDatabase(Vector accounts) throws SQLException {
		addIds("ACCOUNTS", "ACCOUNT_ID", accounts, false);
	}

	public int addGlobalAccountsToDatabase(Vector accounts) throws SQLException {
		return addIds("ACCOUNTS", "ACCOUNT_ID", accounts, true);
	}

	public void retrieveUsersFromDatabase(Vector v) throws SQLException {
		// Rows arrive sorted by id, and each one is appended as a plain String to whatever v
		// already holds.
		ResultSet rs = query("SELECT USER_ID FROM USERS ORDER BY USER_ID", null);
		while (rs.next()) {
			v.add(rs.getString(1));
		}
		rs.getStatement().close();
	}

	public void retrieveAccountsFromDatabase(Vector v) throws SQLException {
		ResultSet rs = query("SELECT ACCOUNT_ID FROM ACCOUNTS ORDER BY ACCOUNT_ID", null);
		while (rs.next()) {
			// Unlike the user list, each id is wrapped in an AccountPK.
			v.add(new AccountPK(rs.getString(1)));
		}
		rs.getStatement().close();
	}

	public void removeUsersFromDatabase(Vector users) throws SQLException {
		for (int i = 0; i < users.size(); i++) {
			// One DELETE per id; ids that are absent are ignored.
			update("DELETE FROM USERS WHERE USER_ID = ?", new Object[] { users.get(i) });
		}
	}

	public void removeAccountsFromDatabase(Vector accounts) throws SQLException {
		for (int i = 0; i < accounts.size(); i++) {
			update("DELETE FROM ACCOUNTS WHERE ACCOUNT_ID = ?", new Object[] { accounts.get(i) });
		}
	}

	// ---- printers

	public void addPrintersToDatabase(Vector printers) throws SQLException {
		for (int i = 0; i < printers.size(); i++) {
			PrinterPK p = (PrinterPK) printers.get(i);
			// NEEDS_AUTH and AUTH_NOTE start false and the three dates stay NULL. NAME is UNIQUE,
			// so a repeated name throws.
			update("INSERT INTO PRINTERS (OID, NAME, IP, NEEDS_CONFIG, NEEDS_JOBOPTS, NEEDS_PURGE, NEEDS_AUTH, "
			        + "AUTH_NOTE) VALUES (?, ?, ?, ?, ?, ?, FALSE, FALSE)", new Object[] { new Long(p.getOID()),
			        p.getPrinterName(), p.getPrinterIPAdd(), Boolean.valueOf(p.getNeedsConfig()),
			        Boolean.valueOf(p.getNeedsJobOpts()), Boolean.valueOf(p.getNeedsPurge()) });
		}
	}

	public void addGlobalPrintersToDatabase(Vector printers) throws SQLException {
		// Behaves exactly like addPrintersToDatabase, so a printer already present throws.
		addPrintersToDatabase(printers);
	}

	public void editPrintersInDB(Vector printers) throws SQLException {
		for (int i = 0; i < printers.size(); i++) {
			PrinterPK p = (PrinterPK) printers.get(i);
			// Matched by OID. Only name and IP change; flags and dates keep their values.
			update("UPDATE PRINTERS SET NAME = ?, IP = ? WHERE OID = ?",
			        new Object[] { p.getPrinterName(), p.getPrinterIPAdd(), new Long(p.getOID()) });
		}
	}

	public void removePrintersFromDatabase(Vector names) throws SQLException {
		for (int i = 0; i < names.size(); i++) {
			// Rows are matched by name. AUTHS and JOBOPTS rows for that printer stay;
			// removePrintersFromAuthTable clears the associations.
			update("DELETE FROM PRINTERS WHERE NAME = ?", new Object[] { names.get(i) });
		}
	}

	public void retrievePrintersFromDatabase(Vector v) throws SQLException {
		// An empty clause lists every printer, ordered by OID.
		readPrinters(v, "", null);
	}

	public void searchForPrinterByName(Vector v, String name) throws SQLException {
		// The text is wrapped in % so it matches anywhere in the name; any % or _ inside it also
		// works as a LIKE wildcard.
		readPrinters(v, "WHERE NAME LIKE ?", new Object[] { "%" + name + "%" });
	}

	public void searchForPrinterByIPAdd(Vector v, String address) throws SQLException {
		readPrinters(v, "WHERE IP LIKE ?", new Object[] { "%" + address + "%" });
	}

	public void retrievePrintersThatNeedAuth(Vector v) throws SQLException {
		// The boolean column is the whole predicate, so rows holding NULL are left out.
		readPrinters(v, "WHERE NEEDS_AUTH", null);
	}

	public void retrievePrintersThatNeedPurge(Vector v) throws SQLException {
		readPrinters(v, "WHERE NEEDS_PURGE", null);
	}

	public void retrievePrintersConfigured(Vector v) throws SQLException {
		// NOT NULL is unknown in SQL, so printers whose flag is NULL are left out too.
		readPrinters(v, "WHERE NOT NEEDS_CONFIG", null);
	}

	public void retrievePrintersConfiguredAndPurged(Vector v) throws SQLException {
		readPrinters(v, "WHERE NOT NEEDS_CONFIG AND NOT NEEDS_PURGE", null);
	}

	public String retrievePrinterIPAddress(String name) throws SQLException {
		ResultSet rs = query("SELECT IP FROM PRINTERS WHERE NAME = ?", new Object[] { name });
		// NAME is unique, so there is at most one row; no row gives null.
		String ip = rs.next() ? rs.getString(1) : null;
		rs.getStatement().close();
		return ip;
	}

	public long retrieveMaxPrtOID() throws SQLException {
		// MAX over an empty table is NULL, and queryLong turns it into 0.
		return queryLong("SELECT MAX(OID) FROM PRINTERS");
	}

	public void setPrinterConfigState(Vector printers) throws SQLException {
		for (int i = 0; i < printers.size(); i++) {
			PrinterPK p = (PrinterPK) printers.get(i);
			// Copies each PrinterPK's own config flag into the row with the same name.
			setPrinterFlag("NEEDS_CONFIG", p.getPrinterName(), p.getNeedsConfig());
		}
	}

	public void setPrinterJobOptState(Vector printers) throws SQLException {
		for (int i = 0; i < printers.size(); i++) {
			PrinterPK p = (PrinterPK) printers.get(i);
			setPrinterFlag("NEEDS_JOBOPTS", p.getPrinterName(), p.getNeedsJobOpts());
		}
	}

	public void setPrinterPurgeState(Vector printers) throws SQLException {
		for (int i = 0; i < printers.size(); i++) {
			PrinterPK p = (PrinterPK) printers.get(i);
			setPrinterFlag("NEEDS_PURGE", p.getPrinterName(), p.getNeedsPurge());
		}
	}

	public void setPrinterAuthState(Vector printers) throws SQLException {
		for (int i = 0; i < printers.size(); i++) {
			// The flag is set to true whatever the PrinterPK holds.
			setPrinterFlag("NEEDS_AUTH", ((PrinterPK) printers.get(i)).getPrinterName(), true);
		}
	}

	public void clearPrinterAuthState(Vector printers) throws SQLException {
		for (int i = 0; i < printers.size(); i++) {
			clearSinglePrinterAuthState(((PrinterPK) printers.get(i)).getPrinterName());
		}
	}

	public void clearSinglePrinterAuthState(String printer) throws SQLException {
		setPrinterFlag("NEEDS_AUTH", printer, false);
	}

	public void setAuthPrtNoteState(String printer, boolean note) throws SQLException {
		setPrinterFlag("AUTH_NOTE", printer, note);
	}

	public void modPrtConfigDate(String ip, String printer) throws SQLException {
		setPrinterDate("CONFIG_DATE", ip, printer);
	}

	public void modPrtAuthDate(String ip, String printer) throws SQLException {
		setPrinterDate("AUTH_DATE", ip, printer);
	}

	public void modPrtDCDate(String ip, String printer) throws SQLException {
		setPrinterDate("DC_DATE", ip, printer);
	}

	// ---- associations: a changed association means its printer needs auth

	public void addAuthToDatabaseManually(Vector auths) throws SQLException {
		for (int i = 0; i < auths.size(); i++) {
			AuthPK a = (AuthPK) auths.get(i);
			update("INSERT INTO AUTHS (OID, PRINTER, ACCOUNT_ID, USER_ID) VALUES (?, ?, ?, ?)", new Object[] {
			        new Long(a.getOID()), a.getPrinterName(), a.getAccountId(), a.getUserId() });
			// Each new association marks its printer as needing auth, in the same transaction as
			// the insert.
			setPrinterFlag("NEEDS_AUTH", a.getPrinterName(), true);
		}
	}

	public void retrieveAuthFromDatabase(Vector v, String printer) throws SQLException {
		// Matches the printer name exactly, unlike the LIKE search on printers.
		readAuths(v, "WHERE PRINTER = ?", new Object[] { printer });
	}

	public void retrieveAuthFromDatabase(Vector v, String printer, String account) throws SQLException {
		readAuths(v, "WHERE PRINTER = ? AND ACCOUNT_ID = ?", new Object[] { printer, account });
	}

	public void retrieveAccountAuthFromDatabase(Vector v, String account) throws SQLException {
		readAuths(v, "WHERE ACCOUNT_ID = ?", new Object[] { account });
	}

	public void retrieveUserAuthFromDatabase(Vector v, String user) throws SQLException {
		readAuths(v, "WHERE USER_ID = ?", new Object[] { user });
	}

	public void retrieveMultipleAccountsAuthFromDatabase(Vector v, Vector accounts) throws SQLException {
		// Results for every account are appended to the same v, grouped by account in the order
		// given.
		for (int i = 0; i < accounts.size(); i++) {
			retrieveAccountAuthFromDatabase(v, (String) accounts.get(i));
		}
	}

	public void removeSingleAuthFromDatabase(String account, String user, String printer) throws SQLException {
		// All three values must match; a null argument matches no row.
		update("DELETE FROM AUTHS WHERE ACCOUNT_ID = ? AND USER_ID = ? AND PRINTER = ?",
		        new Object[] { account, user, printer });
		// The printer is flagged even when no row was deleted.
		setPrinterFlag("NEEDS_AUTH", printer, true);
	}

	public void removeAuthFromDatabase(Vector auths) throws SQLException {
		for (int i = 0; i < auths.size(); i++) {
			AuthPK a = (AuthPK) auths.get(i);
			removeSingleAuthFromDatabase(a.getAccountId(), a.getUserId(), a.getPrinterName());
		}
	}

	public void removePrintersFromAuthTable(Vector printers) throws SQLException {
		for (int i = 0; i < printers.size(); i++) {
			// Unlike removeSingleAuthFromDatabase, this does not touch NEEDS_AUTH.
			update("DELETE FROM AUTHS WHERE PRINTER = ?",
			        new Object[] { ((PrinterPK) printers.get(i)).getPrinterName() });
		}
	}

	public int countAuths() throws SQLException {
		// The count is a long from queryLong, cut down to int.
		return (int) queryLong("SELECT COUNT(*) FROM AUTHS");
	}

	public long retrieveMaxAuthOID() throws SQLException {
		return queryLong("SELECT MAX(OID) FROM AUTHS");
	}

	// ---- job options

	public void addJobOptionsRecordsToDatabase(Vector opts) throws SQLException {
		for (int i = 0; i < opts.size(); i++) {
			JobOptPK j = (JobOptPK) opts.get(i);
			// The caller supplies OID, usually one past retrieveMaxJobOptionsOID.
			update("INSERT INTO JOBOPTS (OID, PRINTER, ACCOUNT_REQUIRED, USER_REQUIRED, MEDIA_OVERHEAD, "
			        + "RAW_KEEP_INT) VALUES (?, ?, ?, ?, ?, ?)", new Object[] { new Long(j.getOID()),
			        j.getPrinterName(), Boolean.valueOf(j.isAccountRequired()), Boolean.valueOf(j.isUserRequired()),
			        new Integer(j.getMediaOverhead()), new Integer(j.getRawKeepInt()) });
		}
	}

	public void updateJobOptions(Vector opts) throws SQLException {
		for (int i = 0; i < opts.size(); i++) {
			JobOptPK j = (JobOptPK) opts.get(i);
			// Matched by OID, so the printer name itself can be changed here.
			update("UPDATE JOBOPTS SET PRINTER = ?, ACCOUNT_REQUIRED = ?, USER_REQUIRED = ?, MEDIA_OVERHEAD = ?, "
			        + "RAW_KEEP_INT = ? WHERE OID = ?", new Object[] { j.getPrinterName(),
			        Boolean.valueOf(j.isAccountRequired()), Boolean.valueOf(j.isUserRequired()),
			        new Integer(j.getMediaOverhead()), new Integer(j.getRawKeepInt()), new Long(j.getOID()) });
		}
	}

	public void setJobOptRawKeepInt(Vector opts) throws SQLException {
		for (int i = 0; i < opts.size(); i++) {
			JobOptPK j = (JobOptPK) opts.get(i);
			// Only RAW_KEEP_INT changes; the other options keep their values.
			update("UPDATE JOBOPTS SET RAW_KEEP_INT = ? WHERE OID = ?",
			        new Object[] { new Integer(j.getRawKeepInt()), new Long(j.getOID()) });
		}
	}

	public void retrieveJobOptionsFromDatabase(Vector v) throws SQLException {
		readJobOpts(v, "", null);
	}

	public void retrieveJobOptMediaOverhead(Vector v, String printer) throws SQLException {
		// Returns the full job-option rows for the printer, not only the overhead value.
		readJobOpts(v, "WHERE PRINTER = ?", new Object[] { printer });
	}

	public long retrieveMaxJobOptionsOID() throws SQLException {
		return queryLong("SELECT MAX(OID) FROM JOBOPTS");
	}

	// ---- raw records and their media, scan and net rows

	public void addRawRecordsToDatabase(Vector raws) throws SQLException {
		for (int i = 0; i < raws.size(); i++) {
			RawPJAPK r = (RawPJAPK) raws.get(i);
			// The caller numbers OIDs; ExtractXML continues from retrieveMaxRawDataOID.
			update("INSERT INTO RAWPJA (OID, PRINTER, ACCOUNT_ID, USER_ID, JOB_DATE) VALUES (?, ?, ?, ?, ?)",
			        new Object[] { new Long(r.getOID()), r.getPrinterName(), r.getAccountId(), r.getUserId(),
			        r.getDate() });
		}
	}

	public void addMediaRawRecordsToDatabase(Vector rows) throws SQLException {
		addUsage("RAWMEDIA", rows);
	}

	public void addScanRawRecordsToDatabase(Vector rows) throws SQLException {
		addUsage("RAWSCAN", rows);
	}

	public void addNetRawRecordsToDatabase(Vector rows) throws SQLException {
		addUsage("RAWNET", rows);
	}

	public void retrieveAllRawPJAFromDatabase(Vector v) throws SQLException {
		// The page is the NAV_INCREMENT rows after skipping rawStart rows in OID order, e.g.
		// rawStart 2000 returns rows 2001 to 3000.
		readRaw(v, "ORDER BY OID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
		        new Object[] { new Long(rawStart), new Long(NAV_INCREMENT) });
	}

	/**
	 * The raw record that the media row with this OID belongs to.
	 */
	public void retrieveRawByRecOid(long mediaOID, Vector v) throws SQLException {
		// When no media row has that OID, the subquery is NULL and v gets nothing.
		readRaw(v, "WHERE OID = (SELECT REC_OID FROM RAWMEDIA WHERE OID = ?)", new Object[] { new Long(mediaOID) });
	}

	public void retrieveMediaRawPJASelectFromDatabase(Vector v, String printer, String account, String user,
	                                                  Long recOID) throws SQLException {
		// All four values must match exactly, recOID included.
		readUsage(v, "RAWMEDIA", printer, account, user, recOID);
	}

	public void retrieveScanRawPJASelectFromDatabase(Vector v, String printer, String account, String user,
	                                                 Long recOID) throws SQLException {
		readUsage(v, "RAWSCAN", printer, account, user, recOID);
	}

	public void retrieveNetRawPJASelectFromDatabase(Vector v, String printer, String account, String user,
	                                                Long recOID) throws SQLException {
		readUsage(v, "RAWNET", printer, account, user, recOID);
	}

	public long retrieveMaxRawDataOID() throws SQLException {
		return queryLong("SELECT MAX(OID) FROM RAWPJA");
	}

	public long retrieveMaxMediaRawDataOID() throws SQLException {
		return queryLong("SELECT MAX(OID) FROM RAWMEDIA");
	}

	public int countRaws() throws SQLException {
		// Narrowed to int, while countRawMedias keeps the long.
		return (int) queryLong("SELECT COUNT(*) FROM RAWPJA");
	}

	public long countRawMedias() throws SQLException {
		return queryLong("SELECT COUNT(*) FROM RAWMEDIA");
	}

	/**
	 * Removes the raw records and, with them, their media, scan and net rows.
	 */
	public void removeRawPJARecordsFromDatabase(Vector raws) throws SQLException {
		for (int i = 0; i < raws.size(); i++) {
			Object[] oid = new Object[] { new Long(((RawPJAPK) raws.get(i)).getOID()) };
			// Child rows are found through REC_OID, so each record's media, scan and net rows are
			// removed before the record itself, all inside the open transaction.
			update("DELETE FROM RAWMEDIA WHERE REC_OID = ?", oid);
			update("DELETE FROM RAWSCAN WHERE REC_OID = ?", oid);
			update("DELETE FROM RAWNET WHERE REC_OID = ?", oid);
			update("DELETE FROM RAWPJA WHERE OID = ?", oid);
		}
	}

	public void removeRawUsingKeepInterval(long keep) throws SQLException {
		Vector old = new Vector();
		// keep is in milliseconds; 86400000 removes records dated more than a day ago. Records
		// with a NULL JOB_DATE never match.
		readRaw(old, "WHERE JOB_DATE < ?", new Object[] { new Timestamp(System.currentTimeMillis() - keep) });
		// The matching records are read fully into memory first, then deleted one at a time.
		removeRawPJARecordsFromDatabase(old);
	}

	public void removeMediaRawPJARecordsFromDatabase(Vector rows) throws SQLException {
		// Matched by the rows' own OIDs, not REC_OID; the parent RAWPJA records stay.
		removeByOID("RAWMEDIA", rows);
	}

	public void removeScanRawPJARecordsFromDatabase(Vector rows) throws SQLException {
		removeByOID("RAWSCAN", rows);
	}

	public void removeNetRawPJARecordsFromDatabase(Vector rows) throws SQLException {
		removeByOID("RAWNET", rows);
	}

	public boolean moreRawRecords() throws SQLException {
		// With 2500 records, rawStart 1000 gives 2500 > 2000, true; rawStart 2000 gives 2500 >
		// 3000, false.
		return countRaws() > rawStart + NAV_INCREMENT;
	}

	public long forwardRaw() {
		// No upper bound is checked here; moreRawRecords must be consulted first.
		rawStart += NAV_INCREMENT;
		return rawStart;
	}

	public long backupRaw() {
		// Clamped at the first page: rawStart 500 becomes 0, not -500.
		rawStart = Math.max(0, rawStart - NAV_INCREMENT);
		return rawStart;
	}

	// ---- the tally: media rows totalled per printer, account, user and media

	/**
	 * How far past end the run of media rows of this printer, account and user goes, in OIDs,
	 * looking no further than the OID limit.
	 */
	public long lookAheadRaw(long end, String printer, String account, String user, long limit)
	        throws SQLException {
		// Rows after end up to limit, read in OID order so a run can be followed row by row.
		ResultSet rs = query("SELECT OID, PRINTER, ACCOUNT_ID, USER_ID FROM RAWMEDIA WHERE OID > ? AND OID <= ? "
		        + "ORDER BY OID", new Object[] { new Long(end), new Long(limit) });
		long last = end;
		// Stops at the first row whose printer, account or user differs, or at the end of the
		// range; a NULL column never equals, so it also stops the run.
		while (rs.next() && printer.equals(rs.getString(2)) && account.equals(rs.getString(3))
		        && user.equals(rs.getString(4))) {
			last = rs.getLong(1);
		}
		rs.getStatement().close();
		// The distance is in OIDs, not rows: with end 100, matching rows 101 to 103 and a
		// different row at 104, last is 103 and 3 is returned. A mismatch right away gives 0.
		return last - end;
	}

	/**
	 * Adds the media rows with OIDs from start to end into the tally rows and returns count plus
	 * the rows added. A positive total first sets the bounds of the progress.
	 */
	public long loadTheTallyTable(long start, long end, long count, long total) throws Exception {
		// A total of 0 or less leaves the bounds alone, so calls for later slices can pass 0 and
		// keep counting from count.
		if (total > 0) {
			fireProgress(true, total);
		}
		// The map keeps insertion order, so tally rows are written in the order their keys first
		// appear and receive OIDs in that order.
		Map sums = new LinkedHashMap();
		ResultSet rs = query("SELECT PRINTER, ACCOUNT_ID, USER_ID, NAME, QUANTITY FROM RAWMEDIA "
		        + "WHERE OID BETWEEN ? AND ? ORDER BY OID", new Object[] { new Long(start), new Long(end) });
		while (rs.next()) {
			// Cancelling happens before any TALLY write, so this call leaves the table as it was;
			// rows written by earlier calls stay in the open transaction.
			if (cancelled) {
				rs.getStatement().close();
				throw new InterruptedException("tally cancelled");
			}
			Vector key = new Vector();
			// Columns 1 to 4 are printer, account, user and media name; a Vector's equals compares
			// its elements, so rows with equal strings share one key.
			for (int i = 1; i <= 4; i++) {
				key.add(rs.getString(i));
			}
			Long sum = (Long) sums.get(key);
			// Rows with quantities 5 then 3 under one key leave a sum of 8.
			sums.put(key, new Long(rs.getLong(5) + (sum == null ? 0 : sum.longValue())));
			// count is carried across calls, so progress keeps rising over successive slices.
			fireProgress(false, ++count);
		}
		rs.getStatement().close();
		Iterator iter = sums.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry e = (Map.Entry) iter.next();
			Vector k = (Vector) e.getKey();
			Object[] args = new Object[] { e.getValue(), k.get(0), k.get(1), k.get(2), k.get(3) };
			// An UPDATE that hits no row returns 0, and only then is a new tally row inserted.
			// args is ordered quantity first to fit both statements.
			if (update("UPDATE TALLY SET QUANTITY = QUANTITY + ? WHERE PRINTER = ? AND ACCOUNT_ID = ? "
			        + "AND USER_ID = ? AND NAME = ?", args) == 0) {
				// Tally rows have no single source record, so REC_OID is set to 0.
				update("INSERT INTO TALLY (QUANTITY, PRINTER, ACCOUNT_ID, USER_ID, NAME, REC_OID) "
				        + "VALUES (?, ?, ?, ?, ?, 0)", args);
			}
		}
		return count;
	}

	public void retrieveAllTallyFromDatabase(Vector v) throws SQLException {
		// Selects through the clause overload of readUsage, paged like the raw listing.
		readUsage(v, "TALLY", "ORDER BY OID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
		        new Object[] { new Long(tallyStart), new Long(NAV_INCREMENT) });
	}

	public long retrieveMaxTallyOID() throws SQLException {
		return queryLong("SELECT MAX(OID) FROM TALLY");
	}

	public int countTallies() throws SQLException {
		return (int) queryLong("SELECT COUNT(*) FROM TALLY");
	}

	public void removeTallyPJARecordsFromDatabase(Vector rows) throws SQLException {
		// Rows are matched on OID, so a removed total is gone until the same key is loaded again.
		removeByOID("TALLY", rows);
	}

	public boolean moreTallyRecords() throws SQLException {
		// Same test as moreRawRecords, applied to the tally count and tallyStart.
		return countTallies() > tallyStart + NAV_INCREMENT;
	}

	public long forwardTally() {
		tallyStart += NAV_INCREMENT;
		return tallyStart;
	}

	public long backupTally() {
		tallyStart = Math.max(0, tallyStart - NAV_INCREMENT);
		return tallyStart;
	}

	// ---- export

	/**
	 * Writes the raw records with OIDs from start to end, a line each, into out; slice 1 starts
	 * with a header line. The records written are left in v.
	 */
	public void writeRawDataToFile(OutputStream out, String quote, String delim, long start, long end,
	                               Vector v, int slice) throws SQLException, IOException {
		// Records are appended to v, which is not cleared first.
		readRaw(v, "WHERE OID BETWEEN ? AND ? ORDER BY OID", new Object[] { new Long(start), new Long(end) });
		// The header names the five raw columns in the same order as toFields is expected to
		// return them.
		writeLines(out, quote, delim, new String[] { "OID", "Printer", "Account", "User", "Date" }, v, slice);
	}

	public void writeTallyDataToFile(OutputStream out, String quote, String delim, long start, long end,
	                                 Vector v, int slice) throws SQLException, IOException {
		// The bounds are OIDs; the identity column can leave gaps, so a span of 1000 OIDs may hold
		// fewer rows.
		readUsage(v, "TALLY", "WHERE OID BETWEEN ? AND ? ORDER BY OID",
		        new Object[] { new Long(start), new Long(end) });
		writeLines(out, quote, delim, new String[] { "OID", "Printer", "Account", "User", "Media", "Quantity" },
		        v, slice);
	}

	// ---- helpers

	private void writeLines(OutputStream out, String quote, String delim, String[] header, Vector rows,
	                        int slice) throws IOException {
		StringBuffer sb = new StringBuffer();
		// Starting at -1 on slice 1 puts the header through the same formatting as the records.
		for (int r = slice == 1 ? -1 : 0; r < rows.size(); r++) {
			String[] f = r < 0 ? header : ((RecordPK) rows.get(r)).toFields();
			for (int i = 0; i < f.length; i++) {
				// With quote " and delim , a header comes out as "OID","Printer",...; the
				// delimiter goes only between fields.
				sb.append(i == 0 ? "" : delim).append(quote).append(f[i]).append(quote);
			}
			sb.append("\n");
		}
		// The whole slice is built in memory and written in one call, encoded with the platform
		// default charset.
		out.write(sb.toString().getBytes());
	}

	private void fireProgress(boolean bounds, long value) {
		// value is narrowed to int for the event; the same event object goes to every listener.
		ProgressEvent e = new ProgressEvent(this, (int) value, 0);
		for (int i = 0; i < progressListeners.size(); i++) {
			ProgressListener pl = (ProgressListener) progressListeners.get(i);
			if (bounds) {
				// bounds selects jobBoundsChange, used for the total; otherwise jobProgressChange
				// carries the running count.
				pl.jobBoundsChange(e);
			} else {
				pl.jobProgressChange(e);
			}
		}
	}

	private boolean tableExists(String name) throws SQLException {
		// The name acts as a pattern matched against stored table names; Derby keeps unquoted
		// names in upper case, which is how the uppercase names used here match.
		ResultSet rs = conn.getMetaData().getTables(null, null, name, null);
		boolean exists = rs.next();
		rs.close();
		return exists;
	}

	private void createTable(String name, String columns) throws SQLException {
		if (!tableExists(name)) {
			Statement s = conn.createStatement();
			s.executeUpdate("CREATE TABLE " + name + " " + columns);
			s.close();
		}
	}

	private void dropTable(String name) throws SQLException {
		if (tableExists(name)) {
			Statement s = conn.createStatement();
			s.executeUpdate("DROP TABLE " + name);
			s.close();
		}
	}

	private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		// A null args array binds nothing, for SQL without parameters.
		for (int i = 0; args != null && i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}

	private ResultSet query(String sql, Object[] args) throws SQLException {
		// The statement stays open; callers close it with rs.getStatement().close() once done.
		return prepare(sql, args).executeQuery();
	}

	private int update(String sql, Object[] args) throws SQLException {
		PreparedStatement ps = prepare(sql, args);
		int n = ps.executeUpdate();
		// Closed right away because only the affected row count is needed.
		ps.close();
		return n;
	}

	private long queryLong(String sql) throws SQLException {
		ResultSet rs = query(sql, null);
		// COUNT and MAX always give one row; a NULL result, such as MAX on an empty table, reads
		// as 0.
		rs.next();
		long n = rs.getLong(1);
		rs.getStatement().close();
		return n;
	}

	/**
	 * Adds the ids; with skipExisting, ids already there are passed over. Returns how many were added.
	 */
	private int addIds(String table, String column, Vector ids, boolean skipExisting) throws SQLException {
		int added = 0;
		for (int i = 0; i < ids.size(); i++) {
			Object[] id = new Object[] { ids.get(i) };
			if (skipExisting) {
				// The table and column names are concatenated into the SQL, and every caller in
				// this class passes constants; only the id is bound.
				ResultSet rs = query("SELECT 1 FROM " + table + " WHERE " + column + " = ?", id);
				boolean exists = rs.next();
				rs.getStatement().close();
				if (exists) {
					continue;
				}
			}
			// Each insert affects one row, so added rises by 1 for every id written.
			added += update("INSERT INTO " + table + " (" + column + ") VALUES (?)", id);
		}
		return added;
	}

	private void setPrinterFlag(String column, String printer, boolean value) throws SQLException {
		// The column name is concatenated, so only the fixed flag names used in this class are
		// passed in.
		update("UPDATE PRINTERS SET " + column + " = ? WHERE NAME = ?", new Object[] { Boolean.valueOf(value), printer });
	}

	private void setPrinterDate(String column, String ip, String printer) throws SQLException {
		// IP and name must both match; a printer whose stored IP differs is left unchanged without
		// error.
		update("UPDATE PRINTERS SET " + column + " = ? WHERE IP = ? AND NAME = ?",
		        new Object[] { new Timestamp(System.currentTimeMillis()), ip, printer });
	}

	private void addUsage(String table, Vector rows) throws SQLException {
		for (int i = 0; i < rows.size(); i++) {
			UsagePK u = (UsagePK) rows.get(i);
			// OID is omitted so the identity column assigns it; the UsagePK's own OID is ignored.
			update("INSERT INTO " + table + " (REC_OID, PRINTER, ACCOUNT_ID, USER_ID, NAME, QUANTITY) "
			        + "VALUES (?, ?, ?, ?, ?, ?)", new Object[] { new Long(u.getRecOID()), u.getPrinterName(),
			        u.getAccountId(), u.getUserId(), u.getName(), new Long(u.getQuantity()) });
		}
	}

	private void removeByOID(String table, Vector rows) throws SQLException {
		for (int i = 0; i < rows.size(); i++) {
			// Each element must be a RecordPK; a different type throws ClassCastException.
			update("DELETE FROM " + table + " WHERE OID = ?", new Object[] { new Long(((RecordPK) rows.get(i)).getOID()) });
		}
	}

	private void readPrinters(Vector v, String where, Object[] args) throws SQLException {
		ResultSet rs = query(PRINTER_SELECT + where + " ORDER BY OID", args);
		while (rs.next()) {
			PrinterPK p = new PrinterPK();
			p.setOID(rs.getLong(1));
			p.setPrinterName(rs.getString(2));
			p.setPrinterIPAddress(rs.getString(3));
			p.setNeedsConfig(rs.getBoolean(4));
			p.setNeedsJobOpts(rs.getBoolean(5));
			p.setNeedsPurge(rs.getBoolean(6));
			// The two auth flags and three dates go through one setState call, in select-list
			// order.
			p.setState(rs.getBoolean(7), rs.getBoolean(8), rs.getTimestamp(9), rs.getTimestamp(10), rs.getTimestamp(11));
			v.add(p);
		}
		rs.getStatement().close();
	}

	private void readAuths(Vector v, String where, Object[] args) throws SQLException {
		ResultSet rs = query(AUTH_SELECT + where + " ORDER BY OID", args);
		while (rs.next()) {
			v.add(new AuthPK(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4)));
		}
		rs.getStatement().close();
	}

	private void readJobOpts(Vector v, String where, Object[] args) throws SQLException {
		ResultSet rs = query("SELECT OID, PRINTER, ACCOUNT_REQUIRED, USER_REQUIRED, MEDIA_OVERHEAD, RAW_KEEP_INT "
		        + "FROM JOBOPTS " + where + " ORDER BY OID", args);
		while (rs.next()) {
			v.add(new JobOptPK(rs.getLong(1), rs.getString(2), rs.getBoolean(3), rs.getBoolean(4), rs.getInt(5),
			        rs.getInt(6)));
		}
		rs.getStatement().close();
	}

	private void readRaw(Vector v, String clause, Object[] args) throws SQLException {
		// The clause follows directly after the table name, so callers supply their own ordering.
		ResultSet rs = query(RAW_SELECT + clause, args);
		while (rs.next()) {
			v.add(new RawPJAPK(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getTimestamp(5)));
		}
		rs.getStatement().close();
	}

	private void readUsage(Vector v, String table, String printer, String account, String user, Long recOID)
	        throws SQLException {
		// Exact match on all four values, ordered by OID.
		readUsage(v, table, "WHERE PRINTER = ? AND ACCOUNT_ID = ? AND USER_ID = ? AND REC_OID = ? ORDER BY OID",
		        new Object[] { printer, account, user, recOID });
	}

	private void readUsage(Vector v, String table, String clause, Object[] args) throws SQLException {
		// The select list is the same for every usage table, so one loop builds UsagePK rows for
		// raw and tally tables alike.
		ResultSet rs = query("SELECT OID, REC_OID, PRINTER, ACCOUNT_ID, USER_ID, NAME, QUANTITY FROM " + table + " "
		        + clause, args);
		while (rs.next()) {
			v.add(new UsagePK(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4), rs.getString(5),
			        rs.getString(6), rs.getLong(7)));
		}
		rs.getStatement().close();
	}
}
