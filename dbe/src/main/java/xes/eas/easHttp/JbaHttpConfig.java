package xes.eas.easHttp;

import java.util.Vector;

import xes.ejb.eas.dbe.JobOptPK;

/**
 * Puts the job options into a printer's configuration, a "key=value" line each. The first job
 * options record is the one applied; lines it does not set are kept as they are.
 */
public class JbaHttpConfig {

	private HttpResponse config = null;
	private Vector jobOptions = null;

	public JbaHttpConfig(HttpResponse config, Vector jobOptions) {
		this.config = config;
		this.jobOptions = jobOptions;
	}

	public HttpResponse setConfiguration() {
		String body = config.getBody();
		if (jobOptions.size() > 0) {
			JobOptPK j = (JobOptPK) jobOptions.get(0);
			body = set(body, "accountRequired", String.valueOf(j.isAccountRequired()));
			body = set(body, "userRequired", String.valueOf(j.isUserRequired()));
		}
		return new HttpResponse(body);
	}

	private static String set(String body, String key, String value) {
		String[] lines = body.split("\n");
		StringBuffer sb = new StringBuffer();
		boolean found = false;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith(key + "=")) {
				lines[i] = key + "=" + value;
				found = true;
			}
			if (lines[i].length() > 0) {
				sb.append(lines[i]).append('\n');
			}
		}
		if (!found) {
			sb.append(key).append('=').append(value).append('\n');
		}
		return sb.toString();
	}
}
