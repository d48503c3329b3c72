package xes.ejb.eas.dbe;

import java.io.Serializable;

public class AccountPK implements Serializable {

	private static final long serialVersionUID = 7526472295622777712L;

	private String accountId = null;

	public AccountPK(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountId() {
		return accountId;
	}

	public String toString() {
		return accountId;
	}
}
