package xes.ejb.eas.dbe;

import java.sql.Timestamp;

/**
 * A raw job accounting record collected from a printer.
 */
public class RawPJAPK extends RecordPK {

	private static final long serialVersionUID = 7526472295622777712L;

	private Timestamp date = null;

	public RawPJAPK(long oid, String printerName, String accountId, String userId, Timestamp date) {
		super(oid, printerName, accountId, userId);
		this.date = date;
	}

	public Timestamp getDate() {
		return date;
	}

	/**
	 * Keeps the four base fields in place and adds the date last, which matches the Date column of
	 * an export. A null date prints as "null".
	 */
	public String[] toFields() {
		String[] f = super.toFields();
		return new String[] { f[0], f[1], f[2], f[3], String.valueOf(date) };
	}
}
