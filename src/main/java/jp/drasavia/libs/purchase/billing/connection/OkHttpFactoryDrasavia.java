package jp.drasavia.libs.purchase.billing.connection;

import com.milevo.mobill.net.HttpMethod;

/**
 * Static-only factory; the private constructor prevents instances.
 */
public class OkHttpFactoryDrasavia {

	private OkHttpFactoryDrasavia() {}

	// Every request is sent as POST, whatever the method.
	static OKHttpTemplateDrasavia create(HttpMethod method, String url) {
		return new HttpPostDrasavia(url);
	}
}
