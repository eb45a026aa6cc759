/*
 * Runs the in-app purchase flow and reports its outcome through a shared static handler. purchase
 * and queryIncompletedPurchases ask the purchase library for a new or pending purchase. They then
 * send each purchase's payment sequence, token, item, currency and price to a consume endpoint as
 * a POST request built by setDrasaviaCunsumeConnetionBuilder. Responses arrive on the request
 * runner's callbacks and become handler messages whose what codes match the IAPEventHandler
 * constants: 1 for coin counts, 2 for a finished pending purchase, 3 for tracking data and -1 for
 * errors. initialize must run first so the handler exists.
 */
package jp.drasavia.libs.purchase.billing.provider;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.ResponseListener;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import jp.drasavia.libs.purchase.billing.MainEventListener;
import jp.drasavia.libs.purchase.billing.connection.AbstractRequestDrasavia;
import jp.drasavia.libs.purchase.billing.connection.AsyncRequestRunnerDrasavia;
import jp.drasavia.libs.purchase.billing.handler.IAPEventHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPServiceProvider {
    public static final String TAG = "[IAPServiceProvider]";
    private static IAPEventHandler mEventHandler;

    public static void initialize(MainEventListener listener) {
        registerListener(listener);
    }

    private static final void registerListener(MainEventListener listener)
    {
        // Unlike the login handler, this one is replaced on every call, so the latest listener
        // wins. The handler binds to the calling thread's Looper, so that thread must have one,
        // and it receives every message.
        mEventHandler = new IAPEventHandler(listener);
    }

    public static void registerUserId(String memberNo)
    {
        InAppPurchases.InAppPurchase.registerUserId(memberNo);
    }

    /**
     *
     * @param activity
     * @param consumeApiUrl セット金額の処理サイトのURL
     * @param itemSeq        アイテムNo
     * @param cheader       認証のレスポンスで送られてきたヘッダ (例 AUTH-KEY: <AUTH_KEY>)
     * @param accessToken    アクセストークン
     * @throws Exception
     */
    public static void purchase(Activity activity,  final String consumeApiUrl, Long itemSeq,  final String cheader,  final String accessToken) throws Exception {
        // The library answers through this callback: an exception means failure and skips
        // consumption, and otherwise the JSON describes the new purchase.
        InAppPurchases.InAppPurchase.requestPurchase(activity, itemSeq, new InAppPurchase.PurchaseCallback() {
            public void onCallback(JSONObject jsonObject, InAppPurchaseException e)
            {
                if (e != null) {
                    try {
                        int errorCode = e.getErrorCode();
                        Log.d(TAG, errorCode + ":" + e.getMessage());
                        // Code -1 is IAP_ERROR_ACTION, and the boxed error code is what the
                        // handler casts obj to.
                        mEventHandler.sendMessage(Message.obtain(mEventHandler, -1, Integer.valueOf(errorCode)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
                Log.d(TAG, jsonObject.toString());
                try {
                    // Missing fields fall back to the opt defaults, an empty string or zero. The
                    // price is read as an int and widened to float, so a price of 120 is sent as
                    // 120.0.
                    IAPServiceProvider.requestConsume(consumeApiUrl,
                                                      jsonObject.optString("paymentSeq"),
                                                      jsonObject.optString("purchaseToken"),
                                                      jsonObject.optLong("itemSeq"),
                                                      jsonObject.optString("currency"),
                                                      BigDecimal.valueOf(jsonObject.optInt("price")).floatValue(),
                                                      cheader,
                                                      accessToken);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     *
     * @param activity
     * @param consumeApiUrl セット金額の処理サイトのURL
     * @param cheader        認証のレスポンスで送られてきたヘッダ (例 AUTH-KEY: <AUTH_KEY>)
     * @param accessToken    アクセストークン
     */
    public static void queryIncompletedPurchases(Activity activity, final String consumeApiUrl, final String cheader, final String accessToken) {
        InAppPurchases.InAppPurchase.queryPurchases(activity, new InAppPurchase.PurchaseListCallback() {
            public void onCallback(JSONArray jsonArray, InAppPurchaseException e) {
                if (e != null) {
                    try
                    {
                        // A failure to list pending purchases is reported like a purchase error,
                        // using the library's error code.
                        mEventHandler.sendMessage(Message.obtain(mEventHandler, -1, Integer.valueOf(e.getErrorCode())));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
                Log.d(TAG, "queryIncompletedPurchases");
                try {
                    jsonArray.length();
                    // Each pending purchase gets its own consume request, and each completed
                    // request posts code 2. With three pending purchases that all complete,
                    // successPurchase runs three times; an empty list posts code 2 once right
                    // away.
                    if ((jsonArray != null) && (jsonArray.length() > 0)) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonBook = jsonArray.optJSONObject(index);
                            IAPServiceProvider.queryIncompletedPurchasesRequestConsume(consumeApiUrl,
                                                                                       jsonBook.optString("paymentSeq"),
                                                                                       jsonBook.optString("purchaseToken"),
                                                                                       jsonBook.optLong("itemSeq"),
                                                                                       jsonBook.optString("currency"),
                                                                                       BigDecimal.valueOf(jsonBook.optInt("price")).floatValue(),
                                                                                       cheader,
                                                                                       accessToken);
                        }
                    }else if(mEventHandler != null){
                        mEventHandler.sendMessage(Message.obtain(mEventHandler, 2));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     *
     * @param consumeApiUrl セット金額の処理サイトのURL
     * @param paymentSeq                     トランザクションNo
     * @param purchaseToken                     購入トークン
     * @param itemSeq                          アイテムNo IAPに登録された商品コード
     * @param currency                    通貨
     * @param price                    IAPに登録された金額
     * @param cheader         認証のレスポンスで送られてきたヘッダ (例 AUTH-KEY: <AUTH_KEY>)
     * @param accessToken             アクセストークン
     */
    public static void requestConsume(String consumeApiUrl, String paymentSeq, String purchaseToken, Long itemSeq, final String currency, final float price, String cheader, String accessToken) {
        try {
            AbstractRequestDrasavia.Builder builder = IAPServiceProvider.setDrasaviaCunsumeConnetionBuilder(consumeApiUrl, paymentSeq, purchaseToken, itemSeq, currency, price, cheader, accessToken);

            AsyncRequestRunnerDrasavia runner = new AsyncRequestRunnerDrasavia(builder);
            // Kept for the tracking map, where the item is sent as its decimal text, for example
            // 42 becomes "42".
            final String parameter = String.valueOf(itemSeq);
            runner.call(new ResponseListener<String>() {
                // A failed request is only logged, so the listener hears nothing about this
                // purchase.
                public void onException(Exception e) {
                    Log.e(IAPServiceProvider.TAG, e.getMessage(), e);
                }

                public void onComplete(String result) {
                    Log.i(IAPServiceProvider.TAG, result);
                    try {
                        // A result other than 200 gives an empty map, so the unboxing below throws
                        // and the catch posts code -1 instead of the coin counts.
                        Map<String, Integer> data = IAPServiceProvider.setConsumeResult(result);
                        // Code 1 carries the purchase value in arg1 and the free value in arg2.
                        mEventHandler.sendMessage(Message.obtain(mEventHandler, 1, data.get("purchase").intValue(), data.get("free").intValue()));

                        Map<String, String> tData = new HashMap<String, String>();
                        tData.put("itemId", parameter);
                        tData.put("price", price + "");
                        tData.put("currency", currency);
                        // Each lookup parses the response again, and a key missing from the
                        // response leaves null in the map.
                        tData.put("external", IAPServiceProvider.getTrackingResultData(result).get("external"));
                        tData.put("isFirst", IAPServiceProvider.getTrackingResultData(result).get("isFirst"));
                        // Code 3 is posted after code 1 from the same thread, so the handler
                        // delivers them in that order.
                        mEventHandler.sendMessage(Message.obtain(mEventHandler, 3, tData));
                    } catch (Exception e) {
                        mEventHandler.sendMessage(Message.obtain(mEventHandler, -1, e));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Building or starting the request failed, so a 500 error is posted with the exception
            // message.
            mEventHandler.sendMessage(Message.obtain(mEventHandler, -1, new InAppPurchaseException(500, e.getMessage())));
        }
    }

    /**
     * Reads external and firstPurchase from data when result is 200, storing firstPurchase under
     * isFirst. Any other result or any parse failure returns the map as filled so far, which may
     * be empty.
     */
    public static Map<String, String> getTrackingResultData(String result)
    {
        Map<String, String> ret = new HashMap<String, String>();
        try {
            JSONObject jsonObj = new JSONObject(result);

            int resultCode = jsonObj.getInt("result");
            if (resultCode == 200) {
                JSONObject data = jsonObj.getJSONObject("data");
                ret.put("external", data.getString("external"));
                ret.put("isFirst", data.getString("firstPurchase"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends the same consume request as requestConsume, but the response body is only logged, not
     * parsed. Any completion, whatever its result, posts code 2.
     */
    public static void queryIncompletedPurchasesRequestConsume(String consumeApiUrl, String paymentSeq, String purchaseToken, Long itemSeq, final String currency, final float price, String cheader, String accessToken) {
        try {
            AbstractRequestDrasavia.Builder builder = IAPServiceProvider.setDrasaviaCunsumeConnetionBuilder(consumeApiUrl, paymentSeq, purchaseToken, itemSeq, currency, price, cheader, accessToken);
            AsyncRequestRunnerDrasavia runner = new AsyncRequestRunnerDrasavia(builder);
            runner.call(new ResponseListener<String>() {
                // Network failures are only logged, so no code 2 is posted for this purchase.
                public void onException(Exception e) {
                    Log.e(IAPServiceProvider.TAG, e.getMessage(), e);
                }

                public void onComplete(String result) {
                    Log.i(IAPServiceProvider.TAG, result);
                    mEventHandler.sendMessage(Message.obtain(mEventHandler, 2));
                }
            });
        } catch (Exception e) {
            // Unlike requestConsume, this path checks for a missing handler before posting the 500
            // error.
            if (mEventHandler != null) {
                mEventHandler.sendMessage(Message.obtain(mEventHandler, -1, new InAppPurchaseException(500, "運営にお問い合わせしてください。")));
            }
        }
    }

    /**
     * Joins alternating keys and values into a query string without encoding them. For (a, 1, b,
     * 2): a is first and a key, so it is appended bare; 1 is a value, so = goes before it; b is a
     * key, so & goes before it. The result is a=1&b=2. An odd count leaves the last key without a
     * value, as in a=1&b, and no arguments give an empty string.
     */
    public static String createParam(String... args) {
        StringBuffer param = new StringBuffer();

        boolean isFirst = true;
        boolean isKey = true;

        for (String arg : args) {
            if (isFirst == true) {
                isFirst = false;
            } else if (isKey == true) {
                param.append("&");
            }

            if (isKey == false) {
                param.append("=");
            }
            param.append(arg);

            // Toggling after each argument makes even positions keys and odd positions values.
            isKey = !(isKey);
        }

        return param.toString();
    }

    /**
     *
     * @param consumeApiUrl セット金額の処理サイトのURL
     * @param paymentSeq                     トランザクションNo
     * @param purchaseToken                  購入トークン
     * @param itemSeq                       アイテムNo IAPに登録された商品コード
     * @param currency                       通貨
     * @param price                         IAPに登録された金額
     * @param cheader   認証のレスポンスで送られてきたヘッダ (例 AUTH-KEY: <AUTH_KEY>)
     * @param accessToken アクセストークン
     */
    public static AbstractRequestDrasavia.Builder setDrasaviaCunsumeConnetionBuilder(String consumeApiUrl, String paymentSeq, String purchaseToken, Long itemSeq, String currency, float price, String cheader, String accessToken) {
        // The six fields are joined in this order as plain text, so a null field becomes the text
        // null and a price of 120 becomes 120.0.
        String ret = createParam(new String[]{
                "paymentSeq",
                parameterDecoder(paymentSeq),
                "itemSeq",
                parameterDecoder(itemSeq),
                "currency",
                parameterDecoder(currency),
                "price",
                parameterDecoder(price),
                "purchaseToken",
                parameterDecoder(purchaseToken),
                "accessToken",
                parameterDecoder(accessToken)
                                });

        // The same six fields are also added one by one, together with the joined string, the auth
        // header and the JSON body flag, on a POST to the consume URL.
        AbstractRequestDrasavia.Builder builder = new AbstractRequestDrasavia.Builder(consumeApiUrl).method(HttpMethod.POST)
                        .addParameter("paymentSeq", parameterDecoder(paymentSeq))
                        .addParameter("itemSeq", parameterDecoder(itemSeq))
                        .addParameter("currency", parameterDecoder(currency))
                        .addParameter("price", parameterDecoder(price))
                        .addParameter("purchaseToken", parameterDecoder(purchaseToken))
                        .addParameter("accessToken", parameterDecoder(accessToken))
                        .addParam(ret)
                        .addCheader(cheader)
                        .enableJsonBody(true);

        return builder;
    }

    /**
     * On result 200, returns purchase, free and point from data.coin, with point defaulting to 0.
     * If purchase or free is absent, the JSONException leaves only the entries put before it. Any
     * other result, a missing result key or an unparsable body returns an empty map.
     */
    public static Map<String, Integer> setConsumeResult(String result) {
        Map<String, Integer> ret = new HashMap<String, Integer>();
        try {
            JSONObject jsonObj = new JSONObject(result);

            int resultCode = jsonObj.getInt("result");
            if (resultCode == 200) {
                JSONObject data = jsonObj.getJSONObject("data");
                ret.put("purchase", Integer.valueOf(data.getJSONObject("coin").getInt("purchase")));
                ret.put("free", Integer.valueOf(data.getJSONObject("coin").getInt("free")));
                ret.put("point", Integer.valueOf(data.getJSONObject("coin").optInt("point", 0)));
            }
            Log.i(TAG, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Only converts to text with String.valueOf: nothing is decoded or encoded, and null becomes
     * "null".
     */
    private static String parameterDecoder(Object value) {
        return String.valueOf(value);
    }

    /**
     * Drops the handler, so initialize must run again before later calls can post messages.
     */
    public static void onDestroy()
    {
        mEventHandler = null;
    }
}
