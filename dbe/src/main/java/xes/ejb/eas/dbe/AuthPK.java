package xes.ejb.eas.dbe;

/**
 * An association: the user may print to the printer on the account.
 */
public class AuthPK extends RecordPK {

	private static final long serialVersionUID = 7526472295622777712L;

	public AuthPK(long oid, String printerName, String accountId, String userId) {
		super(oid, printerName, accountId, userId);
	}
}
