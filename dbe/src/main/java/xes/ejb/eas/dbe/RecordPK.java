package xes.ejb.eas.dbe;

import java.io.Serializable;

/**
 * A row that belongs to a printer, an account and a user: the base of the auth, raw and usage
 * records.
 */
public class RecordPK implements Serializable {

	/**
	 * Subclasses add their fields after the four fields here and keep them in the same order.
	 */
	private static final long serialVersionUID = 7526472295622777712L;

	private long oid = 0;
	private String printerName = null;
	private String accountId = null;
	private String userId = null;

	public RecordPK(long oid, String printerName, String accountId, String userId) {
		this.oid = oid;
		this.printerName = printerName;
		this.accountId = accountId;
		this.userId = userId;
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

	public String getAccountId() {
		return accountId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * The fields in the order they are exported.
	 */
	public String[] toFields() {
		return new String[] { String.valueOf(oid), printerName, accountId, userId };
	}

	/**
	 * Joins the fields with single spaces and no leading space. StringBuffer appends a null field
	 * as "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		String[] f = toFields();
		for (int i = 0; i < f.length; i++) {
			sb.append(i == 0 ? "" : " ").append(f[i]);
		}
		return sb.toString();
	}
}
