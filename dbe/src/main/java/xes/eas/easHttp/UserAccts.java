package xes.eas.easHttp;

/**
 * Users who may print on accounts: each user on each account.
 */
public class UserAccts {

	private String[] users = null;
	private String[] accounts = null;

	public UserAccts(String[] users, String[] accounts) {
		this.users = users;
		this.accounts = accounts;
	}

	public String[] getUsers() {
		return users;
	}

	public String[] getAccounts() {
		return accounts;
	}
}
