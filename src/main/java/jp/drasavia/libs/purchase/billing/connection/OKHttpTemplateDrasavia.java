/*
 * Base for request templates. It keeps the url, a parameter map and the body type, which a runner
 * fills in through addParameter, params and enableJsonBody before it calls the subclass's
 * getResponse. getArrangedHeaders formats response headers for error messages.
 */
package jp.drasavia.libs.purchase.billing.connection;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class OKHttpTemplateDrasavia {

	String url;

	BodyType bodyType = BodyType.NORMAL;
	OkHttpClient client = new OkHttpClient();
	Map<String, Object> parameters = new HashMap<>();

	static final String DEFAULT_ENCODING_TYPE = "utf-8";
	static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
	static final String DEFAULT_ACCEPT = "application/json";
	static final String JSON_CONTENT_TYPE = "application/json";
	static final String DEFAULT_ACCEPT_ENCODING = "gzip";

	OKHttpTemplateDrasavia() {}
	OKHttpTemplateDrasavia(String url) {
		this();
		this.url = url;
	}

	/**
	 * Writes one key:values line per header and joins several values with no separator, so
	 * {Content-Type: [text/html]} gives Content-Type:text/html\n. It skips the null key that
	 * HttpURLConnection uses for the status line, and it skips null values.
	 */
	protected static String getArrangedHeaders(Map<String, List<String>> headers) {
		StringBuilder sb = new StringBuilder();
		for (String key : headers.keySet()) {
			if (key != null) {
				sb.append(key).append(":");
				List<String> hList = headers.get(key);
				for (String val : hList) {
					if (val != null)
						sb.append(val);
				}
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	void params(Map<String, Object> parameters) {
		this.parameters.putAll(parameters);
	}

	void addParameter(String name, Object value) {
		this.parameters.put(name, value);
	}

	void enableJsonBody() {
		bodyType = BodyType.JSON;
	}

	enum BodyType {
		NORMAL, JSON
	}

	abstract String getResponse(String cheader, String param) throws IOException;
}
