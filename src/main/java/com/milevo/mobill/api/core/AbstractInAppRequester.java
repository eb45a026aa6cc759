package com.milevo.mobill.api.core;

import android.util.Log;

import com.google.gson.JsonElement;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IE Commerce Platform 서비스와 직접 연결하는 클래스이다. <br>
 * 실질적인 REST API 연동을 수행하고 결과를 콜백처리한다. <br>
 */
public abstract class AbstractInAppRequester {

    /**
     * Result codes: -1 marks failure and 0 marks success.
     */
    public static final int DEFAULT_FAILED_CODE = -1;
    public static final int DEFAULT_SUCCESS_CODE = 0;

    //JSON KEY
    public static final String LOCATION_KEY = "location";
    public static final String CURRENCY_KEY = "currency";
    public static final String APP_SEQ_KEY = "appSeq";
    public static final String ITEM_SEQ_KEY = "itemSeq";
    public static final String PAYMENT_SEQ_KEY = "paymentSeq";
    public static final String MARKET_ITEM_KEY = "marketItemId";
    public static final String MARKET_APP_KEY = "marketAppId";
    public static final String RECEIPT_KEY = "receipt";
    public static final String SIGNATURE_KEY = "signature";
    public static final String USER_CHANNEL_KEY = "userChannel";
    public static final String USER_KEY = "userKey";
    public static final String LOG_MESSAGE = "body";
    public static final String RESPONSE_CODE_KEY = "code";
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_RESULT_KEY = "result";
    public static final String BILLING_ID_KEY = "billingUserId";
    public static final String PURCHASE_TOKEN = "purchaseToken";
    public static final String VERIFY_TYPE_KEY = "verifyType";
    public static final String LOG_LEVEL = "logLevel";
    public static final String HTTP_REQUEST = "HTTP Request :";
    public static final String HTTP_RESPONSE = "HTTP Response :";

    public static final String PRICE_KEY = "price";

    public AbstractInAppRequester() {
    }

    /**
     * IE Platform 예약 API의 URI를 조회 한다. <br>
     * 
     * @return IE Platform 예약 API의 URI
     */
    protected String getReserveApiUri() {
        // Reserve, verify and multiple-verify URIs embed the market id into their templates;
        // query-purchases, consume and log URIs are used as they are.
        return InAppConfiguration.getAPIHost() + String.format(InAppApi.RESERVE.getUri(), InAppConfiguration.inAppMarket.getMarketId());
    }

    /**
     * IE Platform 검증 API의 URI를 조회 한다. <br>
     * 
     * @return IE Platform 검증 API의 URI
     */
    protected String getVerifyApiUri() {
        return InAppConfiguration.getAPIHost() + String.format(InAppApi.VERIFY.getUri(), InAppConfiguration.inAppMarket.getMarketId());
    }

    /**
     * IE Platform 복수건 검증 API의 URI를 조회 한다. <br>
     * 
     * @return IE Platform 검증 API의 URI
     */
    protected String getMultipleVerifyApiUri() {
        return InAppConfiguration.getAPIHost() + String.format(InAppApi.MULTIPLE_VERIFY.getUri(), InAppConfiguration.inAppMarket.getMarketId());
    }

    /**
     * IE Platform 구매 요청 API의 URI를 조회 한다. <br>
     * 
     * @return IE Platform 구매 요청 API의 URI
     */
    protected String getQueryPurchasesApiUri() {
        return InAppConfiguration.getAPIHost() + InAppApi.QUERY_PURCHASES.getUri();
    }

    /**
     * IE Platform 소모 요청 API의 URI를 조회 한다. <br>
     * 
     * @return IE Platform 소모 요청 API의 URI
     */
    protected String getConsueApiUri() {
        return InAppConfiguration.getAPIHost() + InAppApi.CONSUME.getUri();
    }

    /**
     * IE Platform 아이템 조회 API의 URI를 조회 한다. <br>
     * 
     * @return IE Platform 아이템 조회 API의 URI
     */
    protected String getQueryItemsApiUri() {
        // The item query URI embeds the app id instead of the market id.
        return InAppConfiguration.getAPIHost() + String.format(InAppApi.QUERY_ITEMS.getUri(), Long.valueOf(InAppConfiguration.appId));
    }

    /**
     * IE Platform 로그 전송 API의 URI를 조회 한다. <br>
     * 
     * @return IE Platform 로그 전송 API의 URI
     */
    protected String getLogUri() {
        return InAppConfiguration.getAPIHost() + InAppApi.LOG.getUri();
    }

    /**
     * 구매영수증의 유효성을 검증 요청한다. <br>
     * 
     * @param purchaseJson
     *            구매 영수증 Map 형태의 정보
     * @param inAppCallback
     *            사용자 콜백 객체
     */
    public abstract void requestVerification(JSONObject purchaseJson, InAppCallback<JsonElement> inAppCallback);

    /**
     * 구매영수증 복수건의 유효성을 검증 요청한다. <br>
     * 
     * @param verifyPaymentList
     *            구매 영수증 Map 형태의 정보 List
     * @param inAppCallback
     *            사용자 콜백 객체
     * @throws JSONException
     */
    public void requestMultipleVerification(final JSONArray verifyPaymentList, final InAppCallback<JsonElement> inAppCallback) throws JSONException {
        // The whole list is sent as one POST; the response goes to inAppCallback through
        // InAppResponseListener.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("verfiyPaymentList", verifyPaymentList);

        AbstractRequest.Builder builder = new AbstractRequest.Builder(getMultipleVerifyApiUri()).method(HttpMethod.POST).enableJsonBody(true).params(jsonObject);
        new JSONRequestRunner(builder).call(new InAppResponseListener(inAppCallback));
    }

    /**
     * 사용자가 상품 구매 예약을 요청한다. 인스턴스 생성 후 verify 요청 전에 호출해야한다. <br>
     * 
     * @param aItem
     *            구매 아이템 정보
     * @param inAppCallback
     *            사용자 콜백 객체
     */
    public final void requestReservation(final INEItem aItem, final InAppCallback<JsonElement> inAppCallback) {
        // Reservation body: app, item, currency, price, user channel, user id, billing id and
        // locale. getUserSession() is dereferenced here, so a session must exist.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
            jsonObject.put(ITEM_SEQ_KEY, aItem.getItemId());
            jsonObject.put(CURRENCY_KEY, aItem.getCurrency());
            jsonObject.put(PRICE_KEY, aItem.getPrice());
            jsonObject.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            jsonObject.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
            // The billing user id is the same value as userKey.
            jsonObject.put(BILLING_ID_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
            jsonObject.put(LOCATION_KEY, InAppConfigurationManager.getInstance().getLocale());
        } catch (JSONException e) {
            // JSON errors surface as an unchecked InAppRuntimeException rather than through the
            // callback.
            throw new InAppRuntimeException(e);
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(this.getReserveApiUri()).method(HttpMethod.POST).enableJsonBody(true).params(jsonObject);
        new JSONRequestRunner(builder).call(new InAppResponseListener(inAppCallback));
    }

    /**
     * 서비스 중단된 구매 아이템 정보를 조회한다. <br>
     * 
     * @param inAppCallback
     *            사용자 콜백 객체
     */
    public final void queryIncompletedPurchases(final InAppCallback<JsonElement> inAppCallback) {

        // Identifies the app and user whose incomplete purchases are queried. Like the
        // reservation, it requires a user session.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
            jsonObject.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            jsonObject.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e);
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(this.getQueryPurchasesApiUri()).method(HttpMethod.POST).enableJsonBody(true).params(jsonObject);
        new JSONRequestRunner(builder).call(new InAppResponseListener(inAppCallback));
    }

    /**
     * IE Commerce Platform에 등록한 상품 정보를 조회한다. <br>
     * 
     * @param inAppCallback
     *            사용자 콜백 객체
     */
    public final void queryItems(final InAppCallback<JsonElement> inAppCallback) {
        // GET with no parameters returns the registered item list for the configured app id.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(getQueryItemsApiUri()).method(HttpMethod.GET).enableJsonBody(true);
        new JSONRequestRunner(builder).call(new InAppResponseListener(inAppCallback));
    }

    /**
     * IE Commerce Platform에 등록한 전체 상품 정보를 조회한다. <br>
     * 
     * @param inAppCallback
     *            사용자 콜백 객체
     */
    public final void queryTCConsoleItems(final InAppCallback<JsonElement> inAppCallback) {
        // Same URI as queryItems; isAllItem=true asks for the full item list.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(getQueryItemsApiUri()).method(HttpMethod.GET).enableJsonBody(true).addParameter("isAllItem", true);
        new JSONRequestRunner(builder).call(new InAppResponseListener(inAppCallback));
    }

    /**
     * 지정된 로그 레벨에 따라 로그를 남긴다. <br>
     * 
     * @param logLevel
     *            로그 레벨
     * @param message
     *            전달받은 메세지
     */
    public final void log(final int logLevel, final String... message) {
        this.log(logLevel, null, message);
    }

    /**
     * 지정된 로그 레벨에 따라 로그를 남긴다. <br>
     * 
     * @param logLevel
     *            로그 레벨
     * @param payment
     *            전달 받은 Payment 객체
     * @param message
     *            전달 받은 메세지
     */
    public final void log(final int logLevel, final Payment payment, final String... message) {
        this.log(logLevel, payment, null, message);
    }

    /**
     * 지정된 로그 레벨에 따라 로그를 남긴다. <br>
     * 
     * @param logLevel
     *            로그 레벨
     * @param payment
     *            전달 받은 Payment 객체
     * @param t
     *            전달 받은 Throwable
     * @param message
     *            전달 받은 메세지
     */
    public final void log(final int logLevel, final Payment payment, final Throwable t, final String... message) {
        // The log API response is ignored.
        InAppCallback<JsonElement> inAppCallback = new InAppCallback<JsonElement>() {
            @Override
            public void onCallback(INEResult result, JsonElement data) {
                // Nothing
            }
        };

        StringBuilder sb = new StringBuilder();

        // Messages are joined with ", ", e.g. log(INFO, "a", "b") gives "a, b"; no messages gives
        // an empty string.
        for (int index = 0; index < message.length; index++) {
            if (index != 0) {
                sb.append(", ");
            }

            sb.append(message[index]);
        }

        // Always printed locally first, before the remote post is built.
        Logger.printLog(logLevel, sb.toString(), t);

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();

            String logLevelText = null;

            // Android Log levels map to their names; any other value is sent as "UNKNOWN".
            switch (logLevel) {
                case Log.VERBOSE:
                    logLevelText = "VERBOSE";
                    break;

                case Log.INFO:
                    logLevelText = "INFO";
                    break;

                case Log.DEBUG:
                    logLevelText = "DEBUG";
                    break;

                case Log.ERROR:
                    logLevelText = "ERROR";
                    break;

                case Log.WARN:
                    logLevelText = "WARN";
                    break;

                case Log.ASSERT:
                    logLevelText = "ASSERT";
                    break;

                default:
                    logLevelText = "UNKNOWN";
                    break;
            }

            jsonObject.put(LOG_LEVEL, logLevelText);

            StringBuilder logPrefix = new StringBuilder();

            // Three formats: with a payment, the payment and configuration are added; without one,
            // ERROR adds the configuration and a stack trace if t is given; any other case sends
            // only the message, e.g. "[AOS][1.4.1][userID: u1][msg: a, b]".
            if (payment != null) {
                logPrefix.append(String.format("[AOS][%s][userID: %s][msg: %s], [payment: %s], [configuration: %s]",
                        "1.4.1",
                        InAppConfigurationManager.getInstance().getUserSession().getUserId(),
                        sb, payment,
                        AbstractInAppRequester.printConfiguration()));
            } else if (logLevel == Log.ERROR) {
                logPrefix.append(String.format("[AOS][%s][userID: %s][msg: %s], [configuration: %s]",
                        "1.4.1",
                        InAppConfigurationManager.getInstance().getUserSession().getUserId(),
                        sb,
                        AbstractInAppRequester.printConfiguration()));

                // The stack trace is added only on this branch, so a Throwable logged together
                // with a payment is printed locally but its trace is not posted.
                if (t != null) {
                    logPrefix.append(String.format(", [stacktrace: %s]", Log.getStackTraceString(t)));
                }
            } else {
                // The user session is dereferenced on every branch and again below; only
                // printConfiguration handles a missing session.
                logPrefix.append(String.format("[AOS][%s][userID: %s][msg: %s]",
                        "1.4.1",
                        InAppConfigurationManager.getInstance().getUserSession().getUserId(),
                        sb));
            }

            jsonObject.put(LOG_MESSAGE, logPrefix.toString());
            jsonObject.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());

        } catch (JSONException jsonException) {
            throw new InAppRuntimeException(jsonException);
        }

        // Every log call posts one HTTP request to the log API, including INFO and VERBOSE
        // messages.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(getLogUri()).method(HttpMethod.POST).enableJsonBody(true).params(jsonObject);
        new JSONRequestRunner(builder).call(new InAppResponseListener(inAppCallback));

        return;
    }

    /**
     * 로깅시 사용 될 configuration 정보를 문자열로 구성하여 리턴한다.
     * 
     * @return 문자열
     */
    private static String printConfiguration() {
        // Builds a text like "getMarket(): …, getAppId(): …, getUserId(): …, getServer():
        // InAppServer.REAL".
        StringBuilder sb = new StringBuilder();
        sb.append("getMarket(): ");
        sb.append(InAppConfigurationManager.getInstance().getMarket());

        sb.append(", getAppId(): ");
        sb.append(InAppConfigurationManager.getInstance().getAppId());

        // With no session the user id is written as "anonymous user".
        if (InAppConfigurationManager.getInstance().getUserSession() != null) {
            sb.append(", getUserId(): ");
            sb.append(InAppConfigurationManager.getInstance().getUserSession().getUserId());
        } else {
            sb.append(", getUserId(): anonymous user");
        }

        // A server value outside these four adds no server part to the text.
        switch (InAppConfigurationManager.getInstance().getServer()) {
            case REAL:
                sb.append(", getServer(): InAppServer.REAL");
                break;

            case BETA:
                sb.append(", getServer(): InAppServer.BETA");
                break;

            case ALPHA:
                sb.append(", getServer(): InAppServer.ALPHA");
                break;

            case LOCAL:
                sb.append(", getServer(): InAppServer.LOCAL");
                break;

            default:
                break;
        }

        return sb.toString();
    }

    /**
     * 인앱의 영수증 검증 구분 열거 체이다. <br>
     */
    public static enum VerifyType {
        PURCHASE,
        CONSUME
    }

    /**
     * Log Level 구분 열거 체이다. <br>
     */
    public static enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }
}
