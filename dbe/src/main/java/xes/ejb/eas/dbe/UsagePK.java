package xes.ejb.eas.dbe;

/**
 * A quantity used by a job of a printer, account and user: a media, scan or net detail row of a
 * raw record (recOID), or a tally row that totals the media rows (recOID 0).
 */
public class UsagePK extends RecordPK {

	private static final long serialVersionUID = 7526472295622777712L;

	private long recOID = 0;
	private String name = null;
	private long quantity = 0;

	public UsagePK(long oid, long recOID, String printerName, String accountId, String userId,
	               String name, long quantity) {
		super(oid, printerName, accountId, userId);
		this.recOID = recOID;
		this.name = name;
		this.quantity = quantity;
	}

	public long getRecOID() {
		return recOID;
	}

	public String getName() {
		return name;
	}

	public long getQuantity() {
		return quantity;
	}

	/**
	 * recOID is not exported. The columns are OID, Printer, Account, User, Media, Quantity.
	 */
	public String[] toFields() {
		String[] f = super.toFields();
		return new String[] { f[0], f[1], f[2], f[3], name, String.valueOf(quantity) };
	}
}
