package jp.drasavia.manager;

import jp.drasavia.plus.manager.RequestManager;

/**
 * The older screens' reload of the lists they show: it asks RequestManager for them again, and the
 * screens rebuild when its "response..." event arrives.
 */
public class Refresher {
	public static final Refresher instance = new Refresher();

	/** the event list; force asks again even within RequestManager's wait between requests */
	public void refresh(boolean force) {
		RequestManager.instance.requestEvent(force);
	}

	public static class LoadingState {
		/** not ready: the pickup list is asked for */
		public static void setReady(boolean ready) {
			if (!ready) RequestManager.instance.requestRecommend(true);
		}

		public static void requestCategory(boolean force) {
			RequestManager.instance.requestCategory(force);
		}

		public static void requestDate(boolean force) {
			RequestManager.instance.requestDate(force);
		}
	}
}
