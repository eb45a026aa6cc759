package jp.drasavia.libs.purchase.billing.exception;

import jp.drasavia.plus.exception.IapErrorCodeEnum;

/**
 * The message shown for a purchase result code: 0 and 1 are a completed purchase, other codes
 * take their IapErrorCodeEnum message.
 */
public class ToastIapExceptionDescription {
	public static final ToastIapExceptionDescription INSTANCE = new ToastIapExceptionDescription();

	public String getErrorDescription(int iapEventId) {
		if (iapEventId == 0 || iapEventId == 1) {
			return "購入が完了しました。";
		}
		return IapErrorCodeEnum.getEnum(iapEventId).getMessage();
	}
}
