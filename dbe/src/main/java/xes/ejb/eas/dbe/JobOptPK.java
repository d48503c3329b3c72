package xes.ejb.eas.dbe;

import java.io.Serializable;

/**
 * Job options: whether printing needs an account and a user, which JbaHttpConfig puts on the
 * printers; the media overhead of a printer's jobs; and how many days raw records are kept.
 */
public class JobOptPK implements Serializable {

	/**
	 * No setters: changing any option means building a new JobOptPK and passing the whole object
	 * to an update.
	 */
	private static final long serialVersionUID = 7526472295622777712L;

	private long oid = 0;
	private String printerName = null;
	private boolean accountRequired = false;
	private boolean userRequired = false;
	private int mediaOverhead = 0;
	/**
	 * How many days raw records are kept, per the class comment.
	 */
	private int rawKeepInt = 0;

	/**
	 * Argument order follows the fields, and the account flag comes before the user flag.
	 */
	public JobOptPK(long oid, String printerName, boolean accountRequired, boolean userRequired,
	                int mediaOverhead, int rawKeepInt) {
		this.oid = oid;
		this.printerName = printerName;
		this.accountRequired = accountRequired;
		this.userRequired = userRequired;
		this.mediaOverhead = mediaOverhead;
		this.rawKeepInt = rawKeepInt;
	}

	public long getOID() {
		return oid;
	}

	public String getPrinterName() {
		return printerName;
	}

	public boolean isAccountRequired() {
		return accountRequired;
	}

	public boolean isUserRequired() {
		return userRequired;
	}

	public int getMediaOverhead() {
		return mediaOverhead;
	}

	public int getRawKeepInt() {
		return rawKeepInt;
	}
}
