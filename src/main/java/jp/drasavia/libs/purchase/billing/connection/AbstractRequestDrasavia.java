/*
 * Holds the settings of one HTTP request: its address, method, named parameters, a JSON-body flag,
 * a cheader value and a raw param string. Callers set these through the nested Builder. Builder's
 * build() passes itself to the protected constructor, which copies each field. The request then
 * exposes the fields through getters, which the request runners read.
 */
package jp.drasavia.libs.purchase.billing.connection;

import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AbstractRequestDrasavia {

	private String url;
	private HttpMethod method;
	private Map<String, Object> parameters;
	private boolean enableJsonBody;
	private String cheader;
	private String param;

	protected AbstractRequestDrasavia(Builder builder) {
		this.url = builder.url;
		this.method = builder.method;
		// The map is taken by reference, not copied, so any parameter added to the builder after
		// build() also appears in this request.
		this.parameters = builder.parameters;
		this.enableJsonBody = builder.enableJsonBody;
		this.cheader = builder.cheader;
		this.param = builder.param;
	}

	public String getUrl() {
		return url;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public boolean enableJsonBody() {
		return enableJsonBody;
	}

	public String getCheader() {
		return cheader;
	}

	public String getParam() {
		return param;
	}

	public static class Builder {

		private final String url;
		private HttpMethod method = HttpMethod.GET;
		/**
		 * Starts empty, and addParameter and params both write into this same map.
		 */
		private Map<String, Object> parameters = new HashMap<String, Object>();
		private boolean enableJsonBody = false;
		private String cheader;
		private String param;

		public Builder(String url) {
			this.url = url;
		}
		public Builder(String url, String header) {
			this.url = url;
			this.cheader = header;
		}

		public Builder method(HttpMethod method) {
			this.method = method;
			return this;
		}

		public Builder addParameter(String name, Object value) {
			parameters.put(name, value);
			return this;
		}

		public Builder params(JSONObject json) {
			// JsonHelper's map is merged in, so the JSON value overwrites any key that is already
			// present.
			parameters.putAll(JsonHelper.toMap(json));
			return this;
		}

		public Builder enableJsonBody(boolean enable) {
			this.enableJsonBody = enable;
			return this;
		}

		public Builder addCheader(String header) {
			this.cheader = header;
			return this;
		}
		public Builder addParam(String param) {
			this.param = param;
			return this;
		}

		public AbstractRequestDrasavia build() {
			return new AbstractRequestDrasavia(this);
		}
	}
}
