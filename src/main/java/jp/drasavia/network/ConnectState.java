package jp.drasavia.network;

import java.util.HashMap;
import java.util.Map;

/** 接続のステータス */
public enum ConnectState{
	NONE(0),
		// 200
		OK(200),
		// 400 クライアントエラー
		BAD_REQUEST(400),
		UNAUTHORIZED(401),
		PATMENT_REQUIRED(402), // 支払い請求が必要
		FORBIDDEN(403),	// 禁止された
		NOT_FOUND(404), // 見つからない
		METHOD_NOT_ALLOWED(405),
		NOT_ACCEPTABLE(406),
		PROXY_AUTHENTICATION_REQUIRED(407),
		REQUEST_TIME_OUT(408),
		CONFLICT(409),
		GONE(410), // 削除
		LENGTH_REQUIRED(411),
		PRECONDITION_FAILED(412),
		REQUEST_ENTITY_TOO_LARGE(413),
		REQUEST_URI_TOO_LARGE(414),
		UNSUPPORTER_MEDIA_TYPE(415),
		JSON_ERROR(440),
		// 500 サーバーエラー
		INTERNAL_SERVER_ERROR(500),
		NOT_IMPLEMENTED(501),
		BAD_GATEWAY(502),
		SERVICE_UNAVAILABLE(503),
		GATEWAY_TIME_OUT(504),
		HTTP_VERSION_NOT_SUPPORTED(505),

		// プログラムエラー
		JSON_EXCEPTION(1001),	// jsonのパースエラー
		EXCEPTION(1002),		// 未知の例外
		ERROR(1003),			// 未知のエラー
		NOT_CONNECT(1004), 		// 通信ができない
		IO_EXCEPTION(1005), 	// 回線の細さ・または切断されたことによる

		MALFORMED_URL_EXCEPTION(1006),
		BE_MESSAGE(1007),
		RENAME_EXCEPTION(1008),

		OUTER;
	
	/**
	 * Built once from values(). NONE and OUTER both start at code 0; OUTER is left out, so the
	 * key 0 maps to NONE.
	 */
	private static Map<Integer, ConnectState> map = new HashMap<Integer, ConnectState>();
	static{
		ConnectState[] array = ConnectState.values();
		for (ConnectState type : array) {
			if (type != OUTER) {
				map.put(type.code, type);
			}
		}
	}

	ConnectState(){
		code = 0;
	}
	ConnectState(int code){
		this.code = code;		
	}
	private int code = 0;
	
	public ConnectState setValue(int code){
		this.code = code;
		return this;
	}
	public int getValue(){
		return code;
	}
	
	/**
	 * Known codes return their own constant. Any other code returns the single OUTER constant,
	 * with its code set to that value.
	 */
	public static ConnectState valueOf( int code ){
		ConnectState type = map.get(code);
		if(type == null){
			return ConnectState.OUTER.setValue(code);
		}
		return type;
	}
}
