package xes.eas.easHttp;

/**
 * A printer's accounting interface failed to answer as it should.
 */
public class HttpJbaException extends Exception {

	private static final long serialVersionUID = 7526472295622777712L;

	public HttpJbaException(String message) {
		super(message);
	}
}
