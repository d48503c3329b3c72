package xes.eas.easHttp;

import java.util.Vector;

/**
 * The users and accounts to authorise on one printer.
 */
public class JbaHttpUsersAccounts {

	private String ipAddress = null;
	private String printerName = null;
	private Vector users = new Vector();

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void addUser(UserAccts ua) {
		users.add(ua);
	}

	/**
	 * One "user<TAB>account" line for each user on each account.
	 */
	public String toLines() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < users.size(); i++) {
			UserAccts ua = (UserAccts) users.get(i);
			for (int u = 0; u < ua.getUsers().length; u++) {
				for (int a = 0; a < ua.getAccounts().length; a++) {
					sb.append(ua.getUsers()[u]).append('\t').append(ua.getAccounts()[a]).append('\n');
				}
			}
		}
		return sb.toString();
	}
}
