/*
 * Enumerates in-app purchase error codes, 100 through 112 plus 500, each paired with a user-facing
 * message. getEnum does a linear scan of values() for a code, logs and returns the match, or
 * returns NETWORK_TIMEOUT when nothing matches. getMessage(int) does the same scan but returns
 * only the message, with AUTHORIZATION_ERROR's message as the fallback.
 */
package jp.drasavia.plus.exception;

import android.util.Log;

public enum IapErrorCodeEnum {
	NETWORK_TIMEOUT(100, "沒有回應。"),
	AUTHORIZATION_ERROR(101, "使用者認證失敗。請登入會員。"),
	UNSUPPORTED_DEVICE(102, "不支援的設備。"),
	UNSUPPORTED_MARKET(103, "不支援的商店。"),
	USER_CANCEL(104, "取消購買。"),
	MOBILL_INITIALIZED_ERROR(105, "購買失敗。"),
	MOBILL_SERVER_UNKNOWN_ERROR(106, "購買失敗。"),
	MOBILL_RESPONSE_ON_FAILED(107, "沒有回應。"),
	INAPP_INITIALIZED_ERROR(108, "請確認商店帳號。"),
	INAPP_PURCHASE_ERROR(109, "取消購買。"),
	INAPP_VERIFY_SIGNATURE_ERROR(110, "請確認商店帳號。"),
	INAPP_CONSUME_ERROR(111, "請確認商店帳號。"),
	INAPP_VERIFY_CONSUME_ERROR(112, "請確認商店帳號。"),
	UNKNOWN_ERROR(500, "請與客服人員聯繫。");

	private int errorCode;
	private String message;

	private IapErrorCodeEnum(int errorCode, String message){
		this.errorCode = errorCode;
		this.message = message;
	}

	/**
	 * 取得列舉對應值
	 * @param code
	 */
	public static IapErrorCodeEnum getEnum(int code){
		// Several constants share one message, so the code, not the message, identifies the
		// constant.
		for(IapErrorCodeEnum iece : IapErrorCodeEnum.values()){
			if(code == iece.errorCode){
				Log.d("【IapErrorCodeEnum】", code + ":" + iece.message);
				return iece;
			}
		}
		// An unmatched code, for example 200, is reported as NETWORK_TIMEOUT, and nothing is
		// logged.
		return NETWORK_TIMEOUT;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Reads no field of the constant it is called on; any constant returns the same result for the
	 * same code.
	 */
	public String getMessage(int code) {
		for(IapErrorCodeEnum iece : IapErrorCodeEnum.values()){
			if(code == iece.getErrorCode()){
				Log.d("【IapErrorCodeEnum】", iece.message);
				return iece.message;
			}
		}
		// An unmatched code yields AUTHORIZATION_ERROR's message, a different fallback from
		// getEnum's.
		return AUTHORIZATION_ERROR.getMessage();
	}

}
