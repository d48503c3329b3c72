package xes.ejb.eas.dbe;

/**
 * Hears the database open and close, so that what needs the database is enabled or disabled.
 */
public interface CloseDBListener {

	public void dbOpening();

	public void dbOpened();

	public void dbClosing();

	public void dbClosed();
}
