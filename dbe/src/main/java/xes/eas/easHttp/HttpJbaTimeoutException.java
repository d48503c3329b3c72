package xes.eas.easHttp;

/**
 * The printer did not answer in time.
 */
public class HttpJbaTimeoutException extends HttpJbaException {

	private static final long serialVersionUID = 7526472295622777712L;

	public HttpJbaTimeoutException(String message) {
		super(message);
	}
}
