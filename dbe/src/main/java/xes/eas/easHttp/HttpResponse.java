package xes.eas.easHttp;

/**
 * The body of a printer's answer, or of a request to it.
 */
public class HttpResponse {

	private String body = null;

	public HttpResponse(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
