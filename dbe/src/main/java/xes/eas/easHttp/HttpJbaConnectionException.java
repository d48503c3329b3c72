package xes.eas.easHttp;

/**
 * Nothing at the printer's address took the connection.
 */
public class HttpJbaConnectionException extends HttpJbaException {

	/**
	 * Fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 7526472295622777712L;

	public HttpJbaConnectionException(String message) {
		super(message);
	}
}
