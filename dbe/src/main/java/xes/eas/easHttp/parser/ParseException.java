package xes.eas.easHttp.parser;

/**
 * A spool line that is not a record; getRecord names the record (its id, or its line number when
 * it has none).
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 7526472295622777712L;

	private String record = null;

	public ParseException(String message, String record) {
		super(message);
		this.record = record;
	}

	public String getRecord() {
		return record;
	}
}
