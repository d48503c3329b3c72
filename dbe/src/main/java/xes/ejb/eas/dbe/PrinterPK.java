package xes.ejb.eas.dbe;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A printer and its state: what it needs (configuration, job options, a purge of its spool, its
 * authorisations), whether its auth needs reporting, and when it was last configured,
 * authorised and collected from. A new printer needs configuration and job options.
 */
public class PrinterPK implements Serializable {

	private static final long serialVersionUID = 7526472295622777712L;

	private long oid = 0;
	private String printerName = null;
	private String printerIPAddress = null;
	/**
	 * Both need flags start true so that a new printer is set up before it is used.
	 */
	private boolean needsConfig = true;
	private boolean needsJobOpts = true;
	private boolean needsPurge = false;
	/**
	 * needsAuth and authNote have no setters of their own; only setState writes them.
	 */
	private boolean needsAuth = false;
	private boolean authNote = false;
	/**
	 * The dates stay null until setState copies them from the database.
	 */
	private Timestamp configDate = null;
	private Timestamp authDate = null;
	private Timestamp dcDate = null;

	public PrinterPK() {
	}

	public long getOID() {
		return oid;
	}

	public void setOID(long oid) {
		this.oid = oid;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String name) {
		printerName = name;
	}

	public String getPrinterIPAdd() {
		return printerIPAddress;
	}

	public void setPrinterIPAddress(String address) {
		printerIPAddress = address;
	}

	public boolean getNeedsConfig() {
		return needsConfig;
	}

	public void setNeedsConfig(boolean b) {
		needsConfig = b;
	}

	public boolean getNeedsJobOpts() {
		return needsJobOpts;
	}

	public void setNeedsJobOpts(boolean b) {
		needsJobOpts = b;
	}

	public boolean getNeedsPurge() {
		return needsPurge;
	}

	public void setNeedsPurge(boolean b) {
		needsPurge = b;
	}

	public boolean getNeedsAuth() {
		return needsAuth;
	}

	public boolean getAuthNote() {
		return authNote;
	}

	public Timestamp getConfigDate() {
		return configDate;
	}

	public Timestamp getAuthDate() {
		return authDate;
	}

	public Timestamp getDCDate() {
		return dcDate;
	}

	/**
	 * Sets what only the database holds: the auth flag, the auth note and the dates.
	 */
	public void setState(boolean needsAuth, boolean authNote, Timestamp configDate, Timestamp authDate,
	              Timestamp dcDate) {
		this.needsAuth = needsAuth;
		this.authNote = authNote;
		this.configDate = configDate;
		this.authDate = authDate;
		this.dcDate = dcDate;
	}

	public String toString() {
		return oid + " " + printerName + " " + printerIPAddress + " config:" + needsConfig +
		       " jobopts:" + needsJobOpts + " purge:" + needsPurge + " auth:" + needsAuth;
	}
}
