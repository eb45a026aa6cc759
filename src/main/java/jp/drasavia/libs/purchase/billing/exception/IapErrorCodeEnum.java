/*
 * Maps numeric purchase error codes to enum constants and their user-facing Japanese messages;
 * when no code matches, the lookups fall back to a fixed constant.
 */
package jp.drasavia.libs.purchase.billing.exception;

import android.util.Log;

public enum IapErrorCodeEnum {
	NETWORK_TIMEOUT(100, "応答がありません。"),
	AUTHORIZATION_ERROR(101, "ユーザ認証失敗しました。ユーザ登録してください。"),
	UNSUPPORTED_DEVICE(102, "サポートしない端末です。"),
	UNSUPPORTED_MARKET(103, "サポートしないストアです。"),
	USER_CANCEL(104, "購入をキャンセルしました。"),
	MOBILL_INITIALIZED_ERROR(105, "購入失敗しました。"),
	MOBILL_SERVER_UNKNOWN_ERROR(106, "購入失敗しました。"),
	MOBILL_RESPONSE_ON_FAILED(107, "応答がありません。"),
	INAPP_INITIALIZED_ERROR(108, "ストアのアカウントをご確認ください。"),
	INAPP_PURCHASE_ERROR(109, "購入をキャンセルしました。"),
	INAPP_VERIFY_SIGNATURE_ERROR(110, "ストアのアカウントをご確認ください。"),
	INAPP_CONSUME_ERROR(111, "ストアのアカウントをご確認ください。"),
	INAPP_VERIFY_CONSUME_ERROR(112, "ストアのアカウントをご確認ください。"),
	UNKNOWN_ERROR(500,"運営の方にお問い合わせ下さい。");

	private int errorCode;
	private String message;

	IapErrorCodeEnum(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	/**
	 * Linear search over values(); the codes are unique, so the first match is the only one.
	 * getEnum(500) gives UNKNOWN_ERROR, while an unlisted code such as 999 gives NETWORK_TIMEOUT
	 * and logs nothing.
	 */
	public static IapErrorCodeEnum getEnum(int errorCode){
		IapErrorCodeEnum[] iae = IapErrorCodeEnum.values();
		for(IapErrorCodeEnum e : iae) {
			if( e.errorCode == errorCode ){
				Log.d("【IapErrorCodeEnum】", errorCode+":"+e.message);
				return e;
			}
		}
		return NETWORK_TIMEOUT;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Instance method that ignores the constant it is called on. An unlisted code returns
	 * AUTHORIZATION_ERROR's message, not the NETWORK_TIMEOUT that getEnum falls back to.
	 */
	public String getMessage(int errorCode){

		IapErrorCodeEnum[] iae = IapErrorCodeEnum.values();
		for(IapErrorCodeEnum e : iae) {
			if( errorCode == e.getErrorCode() ){
				Log.d("【IapErrorCodeEnum】", e.message);
				return e.message;
			}
		}
		return AUTHORIZATION_ERROR.getMessage();
	}
}
