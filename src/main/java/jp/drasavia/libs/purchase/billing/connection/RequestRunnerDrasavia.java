package jp.drasavia.libs.purchase.billing.connection;

import com.milevo.mobill.net.ResponseListener;

/** Runs one request built by an AbstractRequestDrasavia.Builder and reports its answer to a listener. */
public abstract class RequestRunnerDrasavia<T> {

	protected final AbstractRequestDrasavia request;

	public RequestRunnerDrasavia(AbstractRequestDrasavia.Builder builder) {
		this.request = builder.build();
	}

	public abstract void call(ResponseListener<T> responseListener);
}
