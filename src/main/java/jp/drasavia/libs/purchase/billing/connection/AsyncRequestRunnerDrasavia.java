/*
 * Runs a built request off the calling thread. call wraps the request and listener in an
 * AsyncHttpClient task and submits it to a cached thread pool. The task gets a template from
 * OkHttpFactoryDrasavia and copies the parameters and JSON flag into it. It then fetches the
 * response with cheader and param and passes the text or an IOException to the listener, on the
 * pool thread.
 */
package jp.drasavia.libs.purchase.billing.connection;

import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.ResponseListener;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncRequestRunnerDrasavia extends RequestRunnerDrasavia<String> {

	private ExecutorService executor = Executors.newCachedThreadPool();

	public AsyncRequestRunnerDrasavia(AbstractRequestDrasavia.Builder builder) {
		super(builder);
	}

	@Override
	public void call(ResponseListener<String> responseListener) {
		AsyncHttpClient task = new AsyncHttpClient(request , responseListener);
		executor.execute(task);
	}

	private class AsyncHttpClient implements Runnable {

		/**
		 * These initializers read the enclosing runner's request field, while param comes from the
		 * constructor argument; call passes that same request, so both agree.
		 */
		private String url = request.getUrl();
		private HttpMethod method = request.getMethod();
		private Map<String, Object> parameters = request.getParameters();
		private boolean isHttpPostBodyJson = request.enableJsonBody();
		private String cheader = request.getCheader();
		private ResponseListener<String> listener;
		private String param;

		AsyncHttpClient(AbstractRequestDrasavia request, ResponseListener<String> listener) {
			this.listener = listener;
			this.param = request.getParam();
		}

		@Override
		public void run() {
			OKHttpTemplateDrasavia template = OkHttpFactoryDrasavia.create(method, url);
			for (String key : parameters.keySet()) {
				template.addParameter(key, parameters.get(key));
			}
			if (isHttpPostBodyJson) {
				template.enableJsonBody();
			}
			try {
				String response = template.getResponse(cheader,param);
				listener.onComplete(response);
			} catch (IOException e) {
				listener.onException(e);
			}
		}
	}
}
