package com.veldetix.sdk.etc;

import jp.drasavia.network.Api;

/** The ad server's endpoints; the drasavia.server setting points them at another server (Api.toServer). */
public enum AFUrl {
	SESSION("/session"),
	REQUEST("/impression/request"),
	IMPRESSION("/impression"),
	QUEUED("/impression/queued"),
	PROFILE("/profile"),
	USER_SIGN_IN("/user/sign_in"),
	PURCHASE("/purchase"),
	PURCHASE_INDEX("/purchase/index"),
	PUSH_REGISTRATION("/push/registration"),
	PUSH_RUN("/push/run");

	private static final String HOST = "https://ad.jp-platform.example/v2";
	private final String path;

	AFUrl(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return Api.toServer(HOST + path);
	}
}
