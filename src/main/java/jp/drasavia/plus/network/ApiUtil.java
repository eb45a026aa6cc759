/*
 * Provides one shared entry point for every server call the app makes, reached through getIns().
 * Ordinary request methods get a client from api(), which sets certification and user-attribute
 * headers and attaches one shared ApiBridge. They then add parameters, often the current access
 * token from GlobalInfoUser, and send the request with post() or get(), passing the reply to the
 * caller's listener. Login-changing calls register ApiBridge.LoginDataListener before the caller's
 * listener, and store variants switch to store URLs and add the PLUS platform id. Profile photos
 * go through the multipart uploadImage client, and downloads are saved under a directory chosen by
 * downLoadFileSavePath.
 */
package jp.drasavia.plus.network;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.drasavia.data.constant.CommonConstants;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.RecommendPopupVO;
import jp.drasavia.plus.data.constant.DownLoadFileSaveRootType;
import jp.drasavia.plus.manager.PopupManager;
import jp.drasavia.plus.ui.dialog.PopupRecommendFragment;
import jp.drasavia.plus.ui.main.fragment.home.card.MainHomeTopFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.DebugUtil;

/**
 * api singleton
 */
public class ApiUtil {

    /**
     * Created on the first getIns() call and reused afterwards; the constructor is private, so
     * this field holds the only instance the class itself creates.
     */
    private static ApiUtil instant;

    /**
     * Created on the first api() call and then shared by every client built there, so one bridge
     * object sees all ordinary requests; uploadImage passes null instead and gets no bridge.
     */
    private static Api.IBridgeListener bridge = null;
    /**
     * Sent as the serviceId parameter by the coin, message, purchase-history and recovery calls,
     * so all of them identify the same service value.
     */
    private static final String PULS_SERVICEID = "100";
    /**
     * Sent as the version parameter of getBookShelfList; changing it changes which bookshelf
     * response format is asked for.
     */
    private static final int MANGA_BOOKSHELF_API_VERSION = 1;

    private ApiUtil() {
    }

    public static ApiUtil getIns() {
        // The instance is created on first use and not before, so no client is built until some
        // caller asks for the singleton.
        if (instant == null) instant = new ApiUtil();
        return instant;
    }

    /**
     * Builds a client for multipart uploads. Unlike api(), it sets keep-alive, charset and
     * multipart headers plus the certification header, but no content type, user attribute or
     * bridge.
     */
    private Api.ClientObj uploadImage(String url) {
        Map<String, String> header = new HashMap<>();
        header.put("Connection", "Keep-Alive");
        header.put("Accept-Charset", "UTF-8");
        header.put("ENCTYPE", "multipart/form-data");
        // The certification value is read each time a client is built, so every upload carries
        // whatever DrasaviaUtil returns at that moment.
        header.put("cheader", DrasaviaUtil.getCertification());
        // The second argument is null, so upload responses reach only the listeners the caller
        // adds, not the shared bridge.
        return Api.create(header, null, url);
    }

    /**
     * Builds the client for all ordinary API calls. All of them share one lazily created
     * ApiBridge. The content type depends only on the URL as judged by DrasaviaUtil.isJsonType.
     */
    private Api.ClientObj api(String url) {
        // The bridge is created once and reused, so any state ApiBridge keeps is shared across
        // every request made through api().
        if (bridge == null) bridge = new ApiBridge();
        Map<String, String> header = new HashMap<>();
        // JSON endpoints get a JSON content type; every other URL is sent as a URL-encoded form,
        // so the same addParams calls may be serialized differently depending on the URL.
        if (DrasaviaUtil.isJsonType(url)) {
            header.put("content-type", "application/json");
        } else {
            header.put("content-type", "application/x-www-form-urlencoded");
        }
        // Certification and user attribute are read at build time, so a request built before
        // GlobalInfoUser.userAttribute changes still carries the older value.
        header.put("cheader", DrasaviaUtil.getCertification());
        DebugUtil.v("DrasaviaUtil.getCertification() url", url);
        header.put("huserattr", GlobalInfoUser.userAttribute);
        return Api.create(header, bridge, url);
    }

    /**
     * Thin wrapper so that single-file downloads are created in one place; the caller chooses the
     * target directory, usually from downLoadFileSavePath.
     */
    private Api.ClientDownloadObj download(String url, String savePath) {
        return Api.createDownload(url, savePath);
    }

    /**
     * Same as download but for a list of URLs sharing one target directory; downloadAnimation is
     * the caller here and starts it with start(true).
     */
    private Api.ClientManyDownloadObj downloadAll(ArrayList<String> urls, String savePath) {
        return Api.createManyDownload(urls, savePath);
    }

    /**
     * Returns the directory for a root type, creating it and any missing parents first so a
     * download can write into it straight away.
     */
    public String downLoadFileSavePath(int rootType) {
        String path = fileSaveLocalStoragePath(rootType);
        File savePath = new File(path);
        // mkdirs runs only when the directory is missing. A failure is only logged, and the path
        // is still returned, so the download itself will hit the failure later.
        if (!savePath.exists() && !savePath.mkdirs()) {
            DebugUtil.d("Failed downLoadFileSavePath->mkdirs path = " + path);
        }

        return path;
    }

    // 0: picture root, 1: temporary download root
    private String fileSaveLocalStoragePath(int type) {
        // Any type other than 0 or 1 falls through the switch and returns this empty string.
        String downLoadFileSaveRoot = "";
        switch (type) {
            case 0:
                downLoadFileSaveRoot = DownLoadFileSaveRootType.PATH_PICTURE_DRASAVIA_ROOT;
                break;
            case 1:
                downLoadFileSaveRoot = DownLoadFileSaveRootType.PATH_TMP_DOWNLOAD_ROOT;
                break;
        }
        return downLoadFileSaveRoot;
    }

    /**
     * Derives the local file name from the last path segment of the URL, so two URLs ending in the
     * same segment save under the same name.
     */
    private String imageDownLoadFileName(String url) {
        String downLoadFileName = "";
        try {
            URL downLoadUrl = new URL(url);
            // getFile returns the path together with any query string, so a URL whose file part is
            // /img/a/b.png?x=1 yields b.png?x=1 after the cut below.
            String downLoadFileNameTmp = downLoadUrl.getFile();
            // If the URL ends in a slash, lastPos is the last index and the substring is empty.
            int lastPos = downLoadFileNameTmp.lastIndexOf("/");
            downLoadFileName = downLoadFileNameTmp.substring(lastPos + 1, downLoadFileNameTmp.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downLoadFileName;
    }


    /*************************
     *                        APIs
     *************************/

    public void setGCMDeviceToken() {
        // Registers the push tokens and the advertising id with the server. Device type is fixed
        // to A, as in the other calls that send a device type.
        Api.ClientObj obj = api(GlobalInfoPath.getURLtoGCMDeviceToken())
                .addParams("devicetoken", GlobalInfoUser.registrationId,
                        "devicetype", "A",
                        "registrationid", GlobalInfoUser.fireBaserefreshedToken,
                        "adid", DrasaviaState.advertiginID);
        // The access token is added only when it is not the empty string, so a user who is not
        // logged in still registers the device without a token.
        if (!"".equals(GlobalInfoUser.accessToken)) {
            obj.addParams("accessToken", GlobalInfoUser.accessToken);
        }
        // No listener is attached, so the caller cannot see whether the registration succeeded;
        // the shared bridge still receives the response.
        obj.post();
    }

    public void removeGCMDeviceToken(String deviceToken) {
        // Unregisters the given device token, sending the current access token alongside it;
        // nothing reports the result back to the caller.
        api(GlobalInfoPath.getURLtoGCMDeviceTokenRemove())
                .addParams("devicetoken", deviceToken,
                        "accessToken", GlobalInfoUser.accessToken)
                .post();
    }

    public void getPopupBanner(Api.IResponseListener listener) {
        // Sends the app's version code so the server can choose which popup banner to return for
        // this build.
        api(GlobalInfoPath.getURLtoPopupBanner())
                .addListener(listener).addParams("version", DrasaviaState.appVersionCode)
                .post();
    }

    public void getPopupUpdateNotice(Api.IResponseListener listener) {
        // Asks for the update notice with no parameters; only the caller's listener and the shared
        // bridge see the reply.
        api(GlobalInfoPath.getURLtoPopupUpdateNotice())
                .addListener(listener)
                .post();
    }

    public void registGuest(Api.IResponseListener listener) {
        // Creates a guest account. LoginDataListener is added before the caller's listener, so it
        // handles the same login response the caller receives.
        api(GlobalInfoPath.getURLtoGuestRegist())
                .addParams("deviceType", "A")
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void convertGuest(String mail, String pw, String sex, String birth, String nick, String mailSend,
                             Api.IResponseListener listener) {
        // Turns the current guest into a registered account. Unlike setRegister, it also sends the
        // guest's access token so the server can tie the new account to that guest.
        api(GlobalInfoPath.getURLtoGuestConvert())
                .addParams("email", mail,
                        "password", pw,
                        "gender", sex,
                        "birthday", birth,
                        "accessToken", GlobalInfoUser.accessToken,
                        "nickname", nick,
                        "mailsendplus", mailSend,
                        "uuid", GlobalInfoUser.deviceUUID,
                        "devicetype", "A")
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void recoverGuest(Api.IResponseListener listener) {
        // The refresh token travels in a custom header here rather than as a form parameter, and
        // it is passed through setHeader on top of the headers api() already set.
        Map<String, String> h = new HashMap<>();
        h.put("access-control-drasavia-token", GlobalInfoUser.refreshToken);

        // On success the login response also goes through LoginDataListener before reaching the
        // caller.
        api(GlobalInfoPath.getURLtoGuestRecover())
                .setHeader(h)
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void getUserStatus(Api.IResponseListener listener) {
        // Fetches the user's status with no parameters of its own; identity comes only from the
        // headers api() sets.
        api(GlobalInfoPath.getURLtoUserStatus())
                .addListener(listener)
                .post();
    }

    public void getApplicationInfoAndLoginInfo(Api.IResponseListener listener) {
        // Stored login data is loaded into GlobalInfoUser before the request is built, because the
        // accessToken parameter below reads GlobalInfoUser.accessToken at that moment.
        PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("login.dat");
        GlobalInfoUser.userNeoID = pref.getString("neoid");
        // Uses the setAccessToken setter, whereas setLogin(listener) assigns the field directly;
        // both leave GlobalInfoUser.accessToken holding the stored token.
        GlobalInfoUser.setAccessToken(pref.getString("token"));
        // The application id is the fixed string 10021, the same one sent by getApplicationInfo
        // and setLogin(listener).
        api(GlobalInfoPath.getURLtoApplicationAndLoginInfo())
                .addParams("appid", "10021",
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void getApplicationInfo() {
        // Only AppDataListener is attached, so the reply goes to that listener and to the bridge,
        // with no caller callback.
        api(GlobalInfoPath.getURLtoApplicationInfo())
                .addParams("appid", "10021")
                .addListener(ApiBridge.AppDataListener)
                .post();
    }

    public void getUserAttribute(Api.IResponseListener listener) {
        // Fetches the user attribute for the current access token; the result reaches only the
        // caller's listener and the bridge.
        api(GlobalInfoPath.getURLtoUserAttribute())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getReviewInfo(Api.IResponseListener listener) {
        // Fetches review information for the logged-in user identified by the access token.
        api(GlobalInfoPath.getURLtoReviewInfo())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void setRegister(String mail, String pw, String sex, String birth, String nick, String mailSend,
                            Api.IResponseListener listener) {
        // Registers a new account with the user's own details. No access token is sent, and
        // LoginDataListener sees the login response before the caller does.
        api(GlobalInfoPath.getURLtoRegister())
                .addParams("email", mail,
                        "password", pw,
                        "gender", sex,
                        "birthday", birth,
                        "nickname", nick,
                        "mailsendplus", mailSend,
                        "uuid", GlobalInfoUser.deviceUUID,
                        "devicetype", "A")
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void setLogin(Api.IResponseListener listener) {
        // Restores a saved session; the flag, token and id all come from the login.dat preference
        // file.
        PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("login.dat");
        // When islogin is false, no request is sent and the listener is never called, so callers
        // must not wait on it in that case.
        if (pref.getBoolean("islogin")) {
            // The token is written into GlobalInfoUser before the request is built, so the
            // accessToken parameter below carries the stored value.
            GlobalInfoUser.accessToken = pref.getString("token");
            GlobalInfoUser.userNeoID = pref.getString("neoid");
            api(GlobalInfoPath.getURLtoApplicationAndLoginInfo())
                    .addParams("appid", "10021",
                            "accessToken", GlobalInfoUser.accessToken)
                    .addListener(ApiBridge.LoginDataListener).addListener(listener)
                    .post();
        }
    }

    public void setLogin(String mail, String pw, Api.IResponseListener listener) {
        // Logs in with an id and password. The device UUID and device type are sent too, so the
        // server sees which device the session belongs to.
        api(GlobalInfoPath.getURLtoLogin())
                .addParams("loginid", mail,
                        "password", pw,
                        "uuid", GlobalInfoUser.deviceUUID,
                        "deviceType", "A")
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void setUserInfo(String sex, String birth, String nick, Api.IResponseListener listener) {
        // Updates gender, birthday and nickname together. LoginDataListener is added because the
        // reply carries login data as well.
        api(GlobalInfoPath.getURLtoSetUserInfo())
                .addParams("gender", sex,
                        "birthday", birth,
                        "nickname", nick,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void setModifyPassword(String oldPw, String newPw, Api.IResponseListener listener) {
        // The old password is sent with the new one, so the server can check it before changing
        // anything; only the caller's listener sees the result.
        api(GlobalInfoPath.getURLtoModifyPassword())
                .addParams("oldPassword", oldPw,
                        "newPassword", newPw,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void setModifyNickname(String oldNick, String newNick, Api.IResponseListener listener) {
        // Unlike setModifyPassword, this change also passes through LoginDataListener, since the
        // nickname is part of the login data it handles.
        api(GlobalInfoPath.getURLtoModifyNickname())
                .addParams("oldNickName", oldNick,
                        "newNickName", newNick,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void setRemindPassword(String mail, Api.IResponseListener listener) {
        // Sends the address for a password reminder, along with whatever access token is currently
        // held.
        api(GlobalInfoPath.getURLtoRemindPassword())
                .addParams("email", mail,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getTitleList(Api.IResponseListener listener) {
        // Uses get(), so these parameters go out with a GET request rather than a POST body. The
        // user attribute lets the server vary the list per user type.
        api(GlobalInfoPath.getURLtoTitleList())
                .addParams("userattr", GlobalInfoUser.userAttribute)
                .addListener(listener)
                .get();
    }

    public void getOfficialRanking(Api.IResponseListener listener) {
        // GET request filtered by user attribute, in the same way as getTitleList.
        api(GlobalInfoPath.getURLtoOfficialRanking())
                .addParams("userattr", GlobalInfoUser.userAttribute)
                .addListener(listener).get();
    }

    public void getStoreRanking(Api.IResponseListener listener) {
        // The platform id comes from the PLUS enum value and is converted to a string before it is
        // sent.
        api(GlobalInfoPath.getURLtoStoreRanking())
                .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener)
                .get();
    }

    public void getStoreNovelRanking(Api.IResponseListener listener) {
        // Uses the same endpoint as getStoreRanking; the only difference is the added novel=Y
        // parameter.
        api(GlobalInfoPath.getURLtoStoreRanking())
                .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addParams("novel", "Y")
                .addListener(listener).get();
    }

    public void getHomeRecList(Api.IResponseListener listener) {
        // The home recommendation list needs no parameters beyond the headers set by api().
        api(GlobalInfoPath.getURLtoHomeRec())
                .addListener(listener)
                .post();
    }

    public void getEventPageList(Api.IResponseListener listener) {
        // The version is fixed at 1 and selects the event page response format.
        api(GlobalInfoPath.getURLtoEventPageList())
                .addParams("version", "1")
                .addListener(listener)
                .post();
    }

    public void getPurchaseList(Api.IResponseListener listener) {
        // Lists purchases for the user identified by the access token.
        api(GlobalInfoPath.getURLtoPurchaseList())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getArticleList(int titleNo, Api.IResponseListener listener) {
        // Asks for articles from index 0 with a count of 1000, so the request is built to return
        // the whole list in one response rather than page through it.
        api(GlobalInfoPath.getURLtoArticleList())
                .addParams("titleNo", titleNo,
                        "startedNo", 0,
                        "count", 1000,
                        "version", "2",
                        "userattr", GlobalInfoUser.userAttribute)
                .addListener(listener).get();
    }

    public void getStoreArticleList(int titleNo, Api.IResponseListener listener) {
        // Store variant of getArticleList: no paging, version or user attribute, just the title
        // and platform id, sent by GET.
        api(GlobalInfoPath.getURLtoStoreArticleList())
                .addParams("titleNo", titleNo, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener).get();
    }

    public void getArticleStatus(int titleNo, Api.IResponseListener listener) {
        // Sends aosVersion 1 here, while setContentHistory sends aosVersion 2 to its own endpoint.
        api(GlobalInfoPath.getURLtoArticleStatus())
                .addParams("titleNo", titleNo,
                        "accessToken", GlobalInfoUser.accessToken,
                        "aosVersion", "1")
                .addListener(listener)
                .post();
    }

    public void getStoreArticleStatus(int titleNo, Api.IResponseListener listener) {
        // Store variant of getArticleStatus; it replaces aosVersion with the platform id.
        api(GlobalInfoPath.getURLtoStoreArticleStatus())
                .addParams("titleNo", titleNo,
                        "accessToken", GlobalInfoUser.accessToken,
                        "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener)
                .post();
    }

    public void getArticlePermission(int titleNo, Api.IResponseListener listener) {
        // Asks for the current user's permissions on a title, keyed by title number and access
        // token.
        api(GlobalInfoPath.getURLtoArticlePermission())
                .addParams("titleNo", titleNo,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getStoreArticlePermission(int titleNo, Api.IResponseListener listener) {
        // Store variant of getArticlePermission; it adds the platform id.
        api(GlobalInfoPath.getURLtoStoreArticlePermission())
                .addParams("titleNo", titleNo,
                        "accessToken", GlobalInfoUser.accessToken,
                        "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener)
                .post();
    }

    public void setContentHistory(int titleNo, int articleNo) {
        // Records a view with two independent fire-and-forget requests: first the view-count
        // endpoint, then the history-update endpoint. Neither has a listener, so a failure of
        // either goes unreported to the caller.
        api(GlobalInfoPath.getURLtoContentListViewCount())
                .addParams("titleNo", titleNo,
                        "articleNo", articleNo,
                        "accessToken", GlobalInfoUser.accessToken,
                        "aosVersion", "2")
                .post();
        // The second request does not wait for the first; both are sent straight away with the
        // same title and article numbers.
        api(GlobalInfoPath.getURLtoHistoryUpdate())
                .addParams("titleNo", titleNo,
                        "articleNo", articleNo,
                        "accessToken", GlobalInfoUser.accessToken)
                .post();
    }

    public void getArticleStatus(int titleNo, int articleNo, boolean store, boolean novel, Api.IResponseListener listener) {
        // Picks the store or normal status endpoint. Unlike the title-only overload, both branches
        // also send articleNo, and neither sends a platform id or aosVersion.
        if (store) {
            api(GlobalInfoPath.getURLtoStoreArticleStatus())
                    .addParams("titleNo", titleNo,
                            "articleNo", articleNo,
                            "accessToken", GlobalInfoUser.accessToken)
                    .addListener(listener)
                    .post();
        } else {
            api(GlobalInfoPath.getURLtoArticleStatus())
                    .addParams("titleNo", titleNo,
                            "articleNo", articleNo,
                            "accessToken", GlobalInfoUser.accessToken)
                    .addListener(listener)
                    .post();
        }
    }

    public void getContentList(int titleNo, int articleNo, boolean store, Api.IResponseListener listener) {
        // Store content is fetched with platform id, title and article, while normal content also
        // sends aosVersion 1 and the user attribute; both use GET.
        if (store) {
            api(GlobalInfoPath.getStoreContentList())
                    .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(), "titleNo", titleNo, "articleNo", articleNo)
                    .addListener(listener)
                    .get();
        } else {
            api(GlobalInfoPath.getURLtoContentList())
                    .addParams("titleNo", titleNo,
                            "articleNo", articleNo,
                            "aosVersion", "1",
                            "userattr", GlobalInfoUser.userAttribute)
                    .addListener(listener)
                    .get();
        }
    }

    public void getPurchaseRentedContent(int titleNo, int articleNo, int productNo, int useCoinKey, String purchaseToken, Api.IResponseListener listener) {

        // Buys a rental: the useCoinKey argument is sent as price and purchaseToken as
        // coinUseToken, so callers pass the coin amount and a token from getCoinTokenUrl.
        api(GlobalInfoPath.purchaseRentedArticle())
                .addParams("titleNo", titleNo,
                        "articleNo", articleNo,
                        "productNo", productNo,
                        "price", useCoinKey,
                        "coinUseToken", purchaseToken,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener).post();
    }

    public void getContentAnimaitonList(int titleNo, int articleNo, Api.IResponseListener listener) {
        // Whether the user is logged in, plus the title and article, go into the URL built by
        // GlobalInfoPath rather than into request parameters.
        api(GlobalInfoPath.getURLtoContentAnimationList(DrasaviaState.isLogin, titleNo, articleNo))
                .addListener(listener)
                .post();
    }

    public void addFavorite(int titleNo, Api.IResponseListener listener) {
        // Adds a favorite on the normal endpoint; this matches the non-store branch of the
        // overload below.
        api(GlobalInfoPath.getURLtoAddFavorite())
                .addParams("titleNo", titleNo,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void addFavorite(int titleNo, boolean store, Api.IResponseListener listener) {
        // The store branch also sends the platform id; the other branch matches
        // addFavorite(titleNo, listener).
        if (store) {
            api(GlobalInfoPath.getStoreURLtoAddFavorite())
                    .addParams("titleNo", titleNo,
                            "accessToken", GlobalInfoUser.accessToken, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                    .addListener(listener)
                    .post();
        } else {
            api(GlobalInfoPath.getURLtoAddFavorite())
                    .addParams("titleNo", titleNo,
                            "accessToken", GlobalInfoUser.accessToken)
                    .addListener(listener)
                    .post();
        }
    }

    public void addStoreFavorite(int titleNo, Api.IResponseListener listener) {
        // Same request as the store branch of addFavorite(titleNo, store, listener), with the
        // parameters in a different order.
        api(GlobalInfoPath.getStoreURLtoAddFavorite())
                .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(), "titleNo", titleNo,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void removeFavorite(int[] titleNo, Api.IResponseListener listener) {
        // The array is turned into one string by DrasaviaUtil.getArrIntToString and sent as a
        // single titleNo parameter.
        String titleNums = DrasaviaUtil.getArrIntToString(titleNo);

        api(GlobalInfoPath.getURLtoRemoveFavorite())
                .addParams("titleNo", titleNums,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void removeFavorite(int[] titleNo, boolean store, Api.IResponseListener listener) {
        // Builds a comma-separated list by hand, skipping every zero entry; for example {3, 0, 7}
        // becomes 3,7.
        boolean isFirst = true;
        String titleNums = "";
        for (int aTitleNo : titleNo) {
            // Zero entries are dropped, so an array of only zeros, or an empty array, sends an
            // empty titleNo.
            if (aTitleNo != 0) {
                // isFirst stops a leading comma from being added before the first non-zero number.
                if (isFirst) {
                    titleNums += aTitleNo;
                    isFirst = false;
                } else {
                    titleNums += "," + aTitleNo;
                }
            }
        }
        // The store branch adds the platform id; both branches send the same titleNo string.
        if (store) {
            api(GlobalInfoPath.getURLtoStoreRemoveFavorite())
                    .addParams("titleNo", titleNums,
                            "accessToken", GlobalInfoUser.accessToken, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                    .addListener(listener)
                    .post();
        } else {
            api(GlobalInfoPath.getURLtoRemoveFavorite())
                    .addParams("titleNo", titleNums,
                            "accessToken", GlobalInfoUser.accessToken)
                    .addListener(listener)
                    .post();
        }
    }

    public void removeStoreFavorite(int[] titleNo, Api.IResponseListener listener) {
        // Store removal without a platform id, using DrasaviaUtil.getArrIntToString to join the
        // numbers, unlike the manual loop in removeFavorite(titleNo, store, listener).
        String titleNums = DrasaviaUtil.getArrIntToString(titleNo);

        api(GlobalInfoPath.getURLtoStoreRemoveFavorite())
                .addParams("titleNo", titleNums,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void setFavoriteBell(int titleNo, String bell, Api.IResponseListener listener) {
        // The bell string is sent as notice, turning the favorite's push notice on or off as the
        // server reads it.
        api(GlobalInfoPath.getURLtoFavoritePush())
                .addParams("titleNo", titleNo,
                        "notice", bell,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener).post();
    }

    public void setStoreFavoriteBell(int titleNo, String bell, Api.IResponseListener listener) {
        // Store variant of setFavoriteBell; it adds the platform id.
        api(GlobalInfoPath.getURLtoStoreFavoritePush())
                .addParams("titleNo", titleNo,
                        "notice", bell,
                        "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(),
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener).post();
    }

    public void addBookmark(int titleNo, int articleNo, float bookmarkScrollY, Api.IResponseListener listener) {
        // A normal bookmark stores a float scroll position, so it marks a place in a scrolling
        // reader.
        api(GlobalInfoPath.getURLtoAddBookmark())
                .addParams("titleNo", titleNo,
                        "articleNo", articleNo,
                        "position", bookmarkScrollY,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void addStoreBookmark(int titleNo, int articleNo, int bookmarkPage, Api.IResponseListener listener) {
        // A store bookmark stores a page number instead of a scroll position.
        api(GlobalInfoPath.getStoreURLtoAddBookmark())
                .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(), "titleNo", titleNo, "articleNo", articleNo, "page", bookmarkPage, "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void removeBookmark(int[] titleNo, int[] articleNo, Api.IResponseListener listener) {
        // Title and article arrays are combined into one targetStr by
        // DrasaviaUtil.getTitleAndArrticleNoToString, so both arrays describe the same bookmarks,
        // entry by entry.
        String values = DrasaviaUtil.getTitleAndArrticleNoToString(titleNo, articleNo);

        api(GlobalInfoPath.getURLtoRemoveBookmark())
                .addParams("targetStr", values,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void removeBookmark(int[] titleNo, int[] articleNo, boolean store, Api.IResponseListener listener) {
        // Only the URL depends on store; the parameters added below, platform id included, are the
        // same in both branches.
        String values = DrasaviaUtil.getTitleAndArrticleNoToString(titleNo, articleNo);
        Api.ClientObj api = null;
        if (store) {
            api = api(GlobalInfoPath.getStoreURLtoRemoveBookmark());
        } else {
            api = api(GlobalInfoPath.getURLtoRemoveBookmark());
        }
        api.addParams("targetStr", values,
                "accessToken", GlobalInfoUser.accessToken, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener)
                .post();
    }
    public void removeStoreBookmark(int[] titleNo, int[] articleNo, Api.IResponseListener listener) {
        // Store removal that sends targetStr and the access token only.
        String values = DrasaviaUtil.getTitleAndArrticleNoToString(titleNo, articleNo);

        api(GlobalInfoPath.getStoreURLtoRemoveBookmark())
                .addParams("targetStr", values,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void addComment(int titleNo, int articleNo, String comment, Api.IResponseListener listener) {
        // Posts the comment text for a title and article under the current user's token.
        api(GlobalInfoPath.getURLtoAddComment())
                .addParams("titleNo", titleNo,
                        "articleNo", articleNo,
                        "comment", comment,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getCommentListNewGet(int titleNo, int articleNo, int cno, Api.IResponseListener listener) {
        // cno is sent as commentNo and acts as the position in the newest-first comment list.
        api(GlobalInfoPath.getURLtoCommentListNewGetSSL())
                .addParams("titleNo", titleNo,
                        "articleNo", articleNo,
                        "commentNo", cno,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getCommentGoodCntSortList(int titleNo, int articleNo, int cno, Api.IResponseListener listener) {
        // Here the same kind of argument is sent as page, so the like-sorted list is paged by page
        // number, not by comment number.
        api(GlobalInfoPath.getURLtoCommentGoodCntSortListSSL())
                .addParams("titleNo", titleNo,
                        "articleNo", articleNo,
                        "page", cno,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void removeComment(int id, Api.IResponseListener listener) {
        // Deletes the comment with this id as the current user.
        api(GlobalInfoPath.getURLtoRemoveComment())
                .addParams("commentNo", id,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void goodComment(int id, Api.IResponseListener listener) {
        // Sends a like for the comment with this id; badComment below uses the same parameters on
        // its own endpoint.
        api(GlobalInfoPath.getURLtoGoodComment())
                .addParams("commentNo", id,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void badComment(int id, Api.IResponseListener listener) {
        // Sends a dislike for the comment with this id.
        api(GlobalInfoPath.getURLtoBadComment())
                .addParams("commentNo", id,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void sendReportTweet(int titleNo) {
        // Fire-and-forget report that a title was tweeted; no listener is attached.
        api(GlobalInfoPath.getURLtoReportTweet())
                .addParams("titleNo", titleNo,
                        "accessToken", GlobalInfoUser.accessToken)
                .post();
    }

    public void sendEventShare(int titleNo) {
        // Fire-and-forget report of an event share for the title.
        api(GlobalInfoPath.getURLtoEventShare())
                .addParams("titleNo", titleNo,
                        "accessToken", GlobalInfoUser.accessToken)
                .post();
    }

    public void getNoticePageList(String category, int startNo, Api.IResponseListener listener) {
        // The category is sent on every request, while docno is added only when startNo is
        // positive.
        Api.ClientObj obj = api(GlobalInfoPath.getURLtoNoticePageList()).addListener(listener);
        obj.addParams("cate", category);

        // A startNo of zero or less leaves docno out, so the first page is asked for; a positive
        // value continues from that document.
        if (startNo > 0) {
            obj.addParams("docno", startNo);
        }

        obj.post();
    }

    public void getHelpPageList(Api.IResponseListener listener) {
        // Fetches the help pages with no parameters of its own.
        api(GlobalInfoPath.getURLtoHelpPageList())
                .addListener(listener).post();
    }

    public void addProfileImage(String imgPath, Api.IResponseListener listener) {
        // Uses the multipart client, so the image file goes as the profilePhoto part and the
        // shared bridge is not attached.
        uploadImage(GlobalInfoPath.getURLtoAddProfileImage())
                .addParams("accessToken", GlobalInfoUser.accessToken,
                        "profilePhoto", new File(imgPath))
                .addListener(ApiBridge.LoginDataListener)
                .addListener(listener)
                .post(false);
    }

    public void removeProfileImage(Api.IResponseListener listener) {
        // Removing the photo uses the ordinary api() client, and LoginDataListener is not added,
        // unlike addProfileImage.
        api(GlobalInfoPath.getURLtoRemoveProfileImage())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addListener(listener).post();
    }

    public void getCategory(Api.IResponseListener listener) {
        // Fetches the category list with no parameters of its own.
        api(GlobalInfoPath.getURLtoCategory())
                .addListener(listener).post();
    }

    public void getStoreRecommend(Api.IResponseListener listener) {
        // Fetches store recommendations with no parameters of its own.
        api(GlobalInfoPath.getURLtoStoreRecommend())
                .addListener(listener).post();
    }

    public void getStoreCategory(Api.IResponseListener listener) {
        // The platform id is passed here as returned by getPlatformId(), without the toString()
        // used elsewhere.
        api(GlobalInfoPath.getURLtoStoreCategory())
                .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId()).addListener(listener).post();
    }

    public void sendCommnetBlock(int commentNo, Api.IResponseListener listener) {
        // Blocks comments from the writer of the given comment, as the current user.
        api(GlobalInfoPath.getURLtoCommentBlock())
                .addParams("commentNo", commentNo,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener).post();
    }

    public void voteGood(int titleNo, int articleNo, Api.IResponseListener listener) {
        // Casts a good vote for one article under the current user's token.
        api(GlobalInfoPath.getURLtoVoteGood())
                .addParams("titleNo", titleNo,
                        "articleNo", articleNo,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener).post();
    }

    public void getBookShelfList(Api.IResponseListener listener) {
        // The version sent here comes from MANGA_BOOKSHELF_API_VERSION.
        api(GlobalInfoPath.getURLtoBookshelfList())
                .addParams("accessToken", GlobalInfoUser.accessToken, "version", MANGA_BOOKSHELF_API_VERSION)
                .addListener(listener).post();
    }

    public void loginUsingFacebook(String facebookToken, Api.IResponseListener listener) {
        // Logs in with a Facebook token; the reply passes through LoginDataListener as with the
        // other logins.
        api(GlobalInfoPath.loginUsingFacebook())
                .addParams("snsToken", facebookToken, "provider", "facebook")
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void mappingWithFacebook(String facebookToken, Api.IResponseListener listener) {
        // Links Facebook to the existing account, so the current access token is sent along with
        // the social token.
        api(GlobalInfoPath.mappingWithFacebook())
                .addParams("snsToken", facebookToken, "provider", "facebook",
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void getSettingItemList(Api.IResponseListener listener) {
        // Fetches settings for this device type and user.
        api(GlobalInfoPath.getURLtoSettingItemList())
                .addParams("accessToken", GlobalInfoUser.accessToken, "deviceType", "A")
                .addListener(listener).post();
    }

    public void getAppItemList(Api.IResponseListener listener) {
        // Fetches the app item list with no parameters of its own.
        api(GlobalInfoPath.getURLtoAppItemList())
                .addListener(listener).post();
    }

    public void getChallengeFeature(Api.IResponseListener listener) {
        // Version 2 selects the best-challenge feature response format.
        api(GlobalInfoPath.getURLtoBestChallengeFeature())
                .addParams("version", 2)
                .addListener(listener).post();
    }

    public void getChallengeFeatureList(int fid, Api.IResponseListener listener) {
        // Any exception thrown while building or sending the request is caught and printed, so the
        // listener is not called for that failure.
        try {
            api(GlobalInfoPath.getURLtoBestChallengeFeatureList())
                    .addParams("featureNo", fid, "version", 3)
                    .addListener(listener).post();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getChallengeCategoryList(int catNo, int order, int select, int load, Api.IResponseListener listener) {
        // select and load are sent as startedNo and count, giving a window of the category list;
        // order picks the sort.
        api(GlobalInfoPath.getURLtoBestChallengeCategoryList())
                .addParams("genreNo", catNo, "order", order, "startedNo", select, "count", load)
                .addListener(listener).post();
    }

    public void getNoviceCheck(Api.IResponseListener listener) {
        // Asks whether the user is still a novice; getHomeCardInfo sends a separately stored
        // isnovice flag.
        api(GlobalInfoPath.getURLNoviceCheck())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addListener(listener).post();
    }

    public void getQuestClearCheck(Api.IResponseListener listener) {
        // Asks whether the user has cleared the quest; getHomeCardInfo sends a separately stored
        // isquest flag.
        api(GlobalInfoPath.getQuestClearCheck())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addListener(listener).post();
    }

    public void getHomeCardInfo(boolean store, Api.IResponseListener listener) {
        // Whether the device is a phone is read from a boolean resource and sent as Y or N.
        boolean phone = DrasaviaApplication.getIns().getResources().getBoolean(R.bool.is_smart_phone);

        // The novice flag defaults to true and the quest flag to false when setting.dat has no
        // value yet, so a fresh install is reported as a novice that has not cleared the quest.
        boolean novice = PreferenceManager.instance.pref("setting.dat").getBoolean("isnovice", true);

        boolean qstclear = PreferenceManager.instance.pref("setting.dat").getBoolean("isquest", false);
        // Store cards send novice as a fixed N and leave out qstclear; only the normal branch
        // reports the stored novice and quest flags.
        if (store) {
            api(GlobalInfoPath.getStoreCardInfo())
                    .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(),
                            "version", 6,
                            "cardcnt", MainHomeTopFragment.listCardType.length - 1,
                            "novice", "N",
                            "phone", (phone) ? "Y" : "N",
                            "userattr", GlobalInfoUser.userAttribute)
                    .addListener(listener).get();
        } else {
            api(GlobalInfoPath.getHomeCardInfo())
                    .addParams("version", 6,
                            "cardcnt", MainHomeTopFragment.listCardType.length - 1,
                            "novice", (novice) ? "Y" : "N",
                            "qstclear", (qstclear) ? "Y" : "N",
                            "phone", (phone) ? "Y" : "N",
                            "userattr", GlobalInfoUser.userAttribute)
                    .addListener(listener).get();
        }
    }

    public void getOfficialInfo(Api.IResponseListener listener) {
        // Fetches official information with no parameters of its own.
        api(GlobalInfoPath.getOfficialInfo())
                .addListener(listener).post();
    }

    public void getMyCommentHistory(int comiCNo, int novelCNo, Api.IResponseListener listener) {
        // Both comment cursors zero means a first-page request, so only the version is sent;
        // otherwise both cursors are sent.
        Api.ClientObj api = api(GlobalInfoPath.getMyCommentHistoryInfo()).addListener(listener);

        // The cursors are sent only as a pair, so a non-zero comic cursor also sends a novel
        // cursor of 0.
        if (comiCNo == 0 && novelCNo == 0) {
            api.addParams("version", 4);
        } else {
            api.addParams("comicCNo", comiCNo, "novelCNo", novelCNo, "version", 4);
        }
        api.post();
    }

    public void getUserCommentHistory(int comiCNo, int novelCNo, long userNo, Api.IResponseListener listener) {
        // Same endpoint and cursor rules as getMyCommentHistory, with the other user's number
        // added in both branches.
        Api.ClientObj api = api(GlobalInfoPath.getMyCommentHistoryInfo()).addListener(listener);

        if (comiCNo == 0 && novelCNo == 0) {
            api.addParams("userNo", userNo, "version", 4);
        } else {
            api.addParams("comicCNo", comiCNo, "novelCNo", novelCNo, "userNo", userNo, "version", 4);
        }
        api.post();
    }

    public void changeMailSend(String isMailSend, Api.IResponseListener listener) {
        // Turns mail delivery on or off for the current user, using the isMailSend string.
        api(GlobalInfoPath.changeMailSend())
                .addParams("mailsend", isMailSend, "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener).post();
    }

    public void getGenreTitleList(int genreNo, int startedNo, int count, int order, Api.IResponseListener listener) {
        // Pages a genre's title list with startedNo and count; order picks the sort.
        api(GlobalInfoPath.getURLtoGenreTitleList())
                .addParams("startedNo", startedNo, "genreNo", genreNo, "count", count, "order", order)
                .addListener(listener)
                .post();
    }


    public void getStoreGenreTitleList(int genreNo, int startedNo, int count, Api.IResponseListener listener) {
        // Store variant of getGenreTitleList with the platform id and no order parameter.
        api(GlobalInfoPath.getURLtoStoreGenreTitleList())
                .addParams("startedNo", startedNo, "genreNo", genreNo, "count", count, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener).post();
    }

    public void getSearchTitleList(String txt, Api.IResponseListener listener) {
        try {
            // The search text is URL-encoded as UTF-8 before it is added, so a space becomes a
            // plus sign; if encoding throws, the unencoded text is sent instead.
            txt = URLEncoder.encode(txt, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        api(GlobalInfoPath.getURLtoSearchTitleList())
                .addParams("SearchTxt", txt)
                .addListener(listener).post();
    }

    public void getStoreSearchTitleList(String txt, Api.IResponseListener listener) {
        try {
            // Encoded in the same way as getSearchTitleList, but the parameter name here starts
            // with a lowercase s.
            txt = URLEncoder.encode(txt, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        api(GlobalInfoPath.getURLtoStoreSearchTitleList())
                .addParams("searchTxt", txt)
                .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId())
                .addListener(listener).post();
    }

    public void getGenreBestChallengeTitleList(int genreNo, int startedNo, int count, int order, Api.IResponseListener listener) {
        // Same paging parameters as getGenreTitleList, on the best-challenge endpoint.
        api(GlobalInfoPath.getURLtoGenreBestChallengeTitleList())
                .addParams("startedNo", startedNo, "genreNo", genreNo, "count", count, "order", order)
                .addListener(listener).post();
    }

    public void getServantPattern(Api.IResponseListener listener) {
        // Fetches the servant pattern data with no parameters of its own.
        api(GlobalInfoPath.getServantPattern())
                .addListener(listener)
                .post();
    }

    public void getPurchasedCoinInfo(Api.IResponseListener listener) {
        // Reads the coin balance for this service and user.
        api(GlobalInfoPath.getPurchasedCoinInfo())
                .addParams("deviceType", "A", "serviceId", PULS_SERVICEID, "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getPurchasedHistoryInfo(int type, int startedNo, int count, Api.IResponseListener listener) {
        // type is sent as histType; start and count page through the purchase history.
        api(GlobalInfoPath.getPurchasedHistoryInfo())
                .addParams("deviceType", "A",
                        "serviceId", PULS_SERVICEID,
                        "accessToken", GlobalInfoUser.accessToken,
                        "histType", type,
                        "start", startedNo,
                        "count", count)
                .addListener(listener)
                .post();
    }

    public void getPurchaseCheckContent(int titleNo, String prmeters, String token, boolean isStore, Api.IResponseListener listener) {
        // The endpoint depends on isStore, and the platform id is added after the shared
        // parameters only in store mode.
        Api.ClientObj api = api(isStore ? GlobalInfoPath.getURLStoreCheckPurchase() : GlobalInfoPath.getURLCheckPurchase())
                .addParams("titleNo", titleNo,
                        "purchaseParams", prmeters,
                        "accessToken", GlobalInfoUser.accessToken,
                        "coinUseToken", token)
                .addListener(listener);
        if (isStore) api.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString());
        api.post();
    }

    public void getPurchasedUserCheck(Long art, String ver, Api.IResponseListener listener) {
        // 成人向けpopup対応
        String isAdult = PreferenceManager.instance.pref("login.dat").getString("adultpopup");
        // A null stored value is replaced by the empty string, so the isAdult parameter is present
        // on every request.
        api(GlobalInfoPath.getPurchasedUserCheck())
                .addParams("deviceType", "A",
                        "serviceId", PULS_SERVICEID,
                        "accessToken", GlobalInfoUser.accessToken,
                        "itemSeq", art,
                        "ver", ver,
                        "isAdult", (isAdult == null) ? "" : isAdult)
                .addListener(listener)
                .post();
    }

    public void getPurchasePublishInfo(Api.IResponseListener listener) {
        // Fetches purchase publishing information for this service and user.
        api(GlobalInfoPath.getPurchasePublishInfo())
                .addParams("deviceType", "A", "accessToken", GlobalInfoUser.accessToken, "serviceId", PULS_SERVICEID)
                .addListener(listener).post();
    }

    public void getPolicyAgreeUrl(Api.IResponseListener listener) {
        // Fetches the address of the policy agreement page for the current user.
        api(GlobalInfoPath.getPolicyAgreeUrl())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getPriorAuth(int titleNo, boolean isStore, Api.IResponseListener listener) {
        // Title-level authorization: the same auth endpoints as getAuthUrl, but without an article
        // number.
        Api.ClientObj api = api(isStore ? GlobalInfoPath.getStoreAuthUrl() : GlobalInfoPath.getAuthUrl())
                .addParams("titleNo", titleNo,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener);
        if (isStore) api.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString());
        api.post();
    }

    public void getModifyGenderUrl(String oldStr, String newStr, Api.IResponseListener listener) {
        // Shares the modify-profile endpoint with getModifyBirthdayUrl; the oldGender and gender
        // pair tells the server which field is changing.
        api(GlobalInfoPath.getModifyprofileUrl())
                .addParams("oldGender", oldStr,
                        "gender", newStr,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void getAuthUrl(int titleNo, int articleNo, boolean isStore, boolean dispReward, Api.IResponseListener listener) {
        // The store branch sends the platform id and no dispReward; the normal branch sends
        // dispReward as Y or N from the flag.
        if (isStore) {
            api(GlobalInfoPath.getStoreAuthUrl())
                    .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(),
                            "titleNo", titleNo,
                            "articleNo", articleNo,
                            "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(),
                            "accessToken", GlobalInfoUser.accessToken)
                    .addListener(listener).post();
        } else {
            String reward = (dispReward) ? "Y" : "N";
            api(GlobalInfoPath.getAuthUrl())
                    .addParams("titleNo", titleNo,
                            "articleNo", articleNo,
                            "dispReward", reward,
                            "accessToken", GlobalInfoUser.accessToken)
                    .addListener(listener).post();
        }
    }

    public void useKeyUrl(int titleNo, int articleNo, int useKey, boolean isStore, Api.IResponseListener listener) {
        // useKey is sent as productNo in both branches; only the store branch adds the platform
        // id.
        if (isStore) {
            api(GlobalInfoPath.useStoreKeyUrl())
                    .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(),
                            "titleNo", titleNo,
                            "articleNo", articleNo,
                            "productNo", useKey,
                            "accessToken", GlobalInfoUser.accessToken).addListener(listener).post();
        } else {
            api(GlobalInfoPath.useKeyUrl())
                    .addParams("titleNo", titleNo,
                            "articleNo", articleNo,
                            "productNo", useKey,
                            "accessToken", GlobalInfoUser.accessToken).addListener(listener).post();
        }
    }

    public void purchaseContent(int titleNo, int articleNo, int usekey, int useCoinKey, String token, boolean isStore, boolean isUnused, Api.IResponseListener listener) {
        // usekey is sent as productNo and useCoinKey as price; the coin token comes from
        // getCoinTokenUrl, and the two branches differ only in URL and platform id.
        if (isStore) {
            api(GlobalInfoPath.purchaseStoreArticleUrl())
                    .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(),
                            "titleNo", titleNo,
                            "articleNo", articleNo,
                            "productNo", usekey,
                            "price", useCoinKey,
                            "serviceId", PULS_SERVICEID,
                            "coinUseToken", token,
                            "accessToken", GlobalInfoUser.accessToken).addListener(listener).post();
        } else {
            api(GlobalInfoPath.purchaseArticleUrl())
                    .addParams("titleNo", titleNo,
                            "articleNo", articleNo,
                            "productNo", usekey,
                            "price", useCoinKey,
                            "serviceId", PULS_SERVICEID,
                            "coinUseToken", token,
                            "accessToken", GlobalInfoUser.accessToken).addListener(listener).post();
        }
    }

    public void getCoinTokenUrl(Api.IResponseListener listener) {
        // Fetches the token that the coin purchase calls send as coinUseToken.
        api(GlobalInfoPath.getCoinTokenUrl())
                .addParams("deviceType", "A",
                        "serviceId", PULS_SERVICEID,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void purchaseArticleUseCoinRentalUrl(int titleNo, int articleNo, int productNo, int rentalPoint, String token, boolean isStore, Api.IResponseListener listener) {
        // rentalPoint is sent as rentalPrice in both branches, with the store branch adding the
        // platform id.
        if (isStore) {
            api(GlobalInfoPath.purchaseStoreCoinRentallUrl())
                    .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(),
                            "titleNo", titleNo,
                            "articleNo", articleNo,
                            "productNo", productNo,
                            "rentalPrice", rentalPoint,
                            "serviceId", PULS_SERVICEID,
                            "coinUseToken", token,
                            "accessToken", GlobalInfoUser.accessToken).addListener(listener).post();
        } else {
            api(GlobalInfoPath.purchaseArticleUseCoinRentalUrl())
                    .addParams("titleNo", titleNo,
                            "articleNo", articleNo,
                            "productNo", productNo,
                            "rentalPrice", rentalPoint,
                            "coinUseToken", token,
                            "serviceId", PULS_SERVICEID,
                            "accessToken", GlobalInfoUser.accessToken).addListener(listener).post();
        }
    }

    public void getMessageCountUrl(Api.IResponseListener listener) {
        // Fetches the number of messages for this service and user.
        api(GlobalInfoPath.getMessageCountUrl())
                .addParams("deviceType", "A",
                        "serviceId", PULS_SERVICEID,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getMessageListUrl(boolean isFirst, Api.IResponseListener listener) {
        // isFirst picks page 1, and any later call asks for page 2; there is no page beyond 2.
        api(GlobalInfoPath.getMessageListUrl())
                .addParams("deviceType", "A",
                        "serviceId", PULS_SERVICEID,
                        "version", "3",
                        "page", (isFirst) ? "1" : "2",
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getMessageIncentiveUrl(int messageId, Api.IResponseListener listener) {
        // Claims the incentive attached to one message id.
        api(GlobalInfoPath.getMessageIncentiveUrl())
                .addParams("messageId", messageId,
                        "deviceType", "A",
                        "serviceId", PULS_SERVICEID,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getMessageIncentiveAllUrl(Api.IResponseListener listener) {
        // Claims every message incentive at once, so the reply also passes through
        // LoginDataListener, unlike the single-message claim.
        api(GlobalInfoPath.getMessageIncentiveAllUrl())
                .addParams("deviceType", "A",
                        "serviceId", PULS_SERVICEID,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void getMainteInfo(Api.IResponseListener listener) {
        // Fetches maintenance information with no parameters of its own.
        api(GlobalInfoPath.getMainteInfo()).addListener(listener).post();
    }

    public void getTagList(String parameter, Api.IResponseListener listener) {
        try {
            // The tag name is URL-encoded as UTF-8 first; on failure the raw name is sent.
            parameter = URLEncoder.encode(parameter, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        api(GlobalInfoPath.getURLToTagList())
                .addParams("tagName", parameter)
                .addListener(listener).post();
    }

    public void getStoreTagList(String parameter, Api.IResponseListener listener) {
        try {
            // Encoded in the same way as getTagList, with the platform id added for the store.
            parameter = URLEncoder.encode(parameter, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        api(GlobalInfoPath.getURLToStoreTagList())
                .addParams("tagName", parameter,
                        "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener).post();
    }

    public void getURLToGachaImage(Api.IResponseListener listener) {
        // Fetches the gacha image data with no parameters of its own.
        api(GlobalInfoPath.getURLToGachaImage())
                .addListener(listener).post();
    }

    public void getURLToGachaResult(Api.IResponseListener listener) {
        // Draws the gacha result for the current user.
        api(GlobalInfoPath.getURLToGachaResult())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getURLToInvitedFriend(String inviteParam, Api.IResponseListener listener) {
        // Sends the invite parameter with the current user's token.
        api(GlobalInfoPath.getURLToInvitedFriend())
                .addParams("accessToken", GlobalInfoUser.accessToken, "invite", inviteParam)
                .addListener(listener).post();
    }

    public void getInboxRewardBonus(String key, Api.IResponseListener listener) {
        // Claims an inbox reward identified by its key.
        api(GlobalInfoPath.getInboxRewardBonus())
                .addParams("rewardKey", key,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void getModifyBirthdayUrl(String oldStr, String newStr, Api.IResponseListener listener) {
        // Same modify-profile endpoint as getModifyGenderUrl; the oldBirthday and birthday pair
        // selects the birthday field.
        api(GlobalInfoPath.getModifyprofileUrl())
                .addParams("oldBirthday", oldStr,
                        "birthday", newStr,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(ApiBridge.LoginDataListener).addListener(listener)
                .post();
    }

    public void useAdvertisement(int titleNo, int articleNo, long productNo, String vodRewardToken, Api.IResponseListener listener) {
        // Redeems a watched ad: the reward token is sent with the product, title and article it
        // unlocks.
        api(GlobalInfoPath.useAdvertisement())
                .addParams("titleNo", titleNo,
                        "articleNo", articleNo,
                        "productNo", productNo,
                        "vodRewardToken", vodRewardToken,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener).post();
    }

    public void getMessageDeleteUrl(int messageId, Api.IResponseListener listener) {
        // Deletes one message for this service and user.
        api(GlobalInfoPath.getMessageDeleteUrl())
                .addParams("deviceType", "A",
                        "serviceId", PULS_SERVICEID,
                        "accessToken", GlobalInfoUser.accessToken,
                        "messageId", messageId)
                .addListener(listener).post();
    }

    public void getStoreFavoriteList(Api.IResponseListener listener) {
        // Store favorites bookshelf for the current user.
        api(GlobalInfoPath.getURLToFavoriteBookshelf())
                .addParams("accessToken", GlobalInfoUser.accessToken,
                        "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener).post();
    }

    public void getStoreBookmarkList(Api.IResponseListener listener) {
        // Store bookmarks bookshelf for the current user.
        api(GlobalInfoPath.getURLToBookmarkBookshelf())
                .addParams("accessToken", GlobalInfoUser.accessToken,
                        "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener).post();
    }

    public void getStorePurchasesHistory(Api.IResponseListener listener) {
        // Store purchase history bookshelf for the current user.
        api(GlobalInfoPath.getURLToPurchasesHistoryBookshelf())
                .addParams("accessToken", GlobalInfoUser.accessToken,
                        "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener).post();
    }

    // Download
    public void downloadCardMovie(String url, Api.IDownloadListener listener) {
        // Card movies go to the temporary download root (type 1), under whatever name the download
        // client picks.
        download(url, downLoadFileSavePath(1))
                .setListener(listener)
                .post();
    }

    public void downloadImage(String url, Api.IDownloadListener listener) {
        // The file name is taken from the URL's last path segment and set as the saved name, so
        // the image lands in the picture root (type 0) under that name.
        String appointName = imageDownLoadFileName(url);
        download(url, downLoadFileSavePath(0))
                .setListener(listener)
                .setAppointedName(appointName)
                .post();
    }

    public void downloadAnimation(ArrayList<String> urlList, Api.AManyDownloadListener listener) {
        // All animation frames go into the temporary root; start(true) begins the multi-file
        // download.
        downloadAll(urlList, downLoadFileSavePath(1))
                .setListener(listener)
                .start(true);
    }

    public void getLoginRewardBonus(String key, Api.IResponseListener listener) {
        // Claims a login reward by key; setLoginRewardCancel below declines one.
        api(GlobalInfoPath.getLoginRewardBonus())
                .addParams("rewardKey", key,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener)
                .post();
    }

    public void setLoginRewardCancel(String key) {
        // Fire-and-forget cancel of a login reward; no listener is attached.
        api(GlobalInfoPath.setLoginRewardCancel())
                .addParams("rewardKey", key,
                        "accessToken", GlobalInfoUser.accessToken)
                .post();
    }

    public void setMappingDelete(boolean isFacebook, Api.IResponseListener listener) {
        // true selects facebook and false selects twitter.
        String provider = (isFacebook) ? "facebook" : "twitter";
        api(GlobalInfoPath.getURLtoMappingDelete())
                .addParams("provider", provider, "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener).post();
    }

    public void getConfig(Api.IResponseListener listener) {
        // GET request for the config, with version 1 and os A sent as two separate addParams
        // calls.
        api(GlobalInfoPath.getURLtoConfig())
                .addParams("version", "1")
                .addParams("os", "A")
                .addListener(listener).get();
    }

    public void requestRecovery() {
        // Fire-and-forget recovery request for this service and user.
        api(GlobalInfoPath.recovery())
                .addParams("deviceType", "A")
                .addParams("serviceId", PULS_SERVICEID)
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .post();
    }

    /***********************************/
    /*******　ユーザー属性系　************/
    /***********************************/
    public void registAppAttribute(String value, Api.IResponseListener listener) {
        // The attribute name is fixed to fav_genre, so value holds the chosen genres.
        api(GlobalInfoPath.registAppAttribute())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addParams("attribute", "fav_genre")
                .addParams("value", value)
                .addListener(listener).post();
    }

    public void usePointRentalUrl(int titleNo, int articleNo, int productNo, int pointRentalPrice, boolean isStore, Api.IResponseListener listener) {
        // Only the store branch sends a request; with isStore false the call does nothing and the
        // listener is never called.
        if (isStore) {
            api(GlobalInfoPath.usePointUrl())
                    .addParams("titleNo", titleNo, "articleNo", articleNo, "productNo", productNo
                            , "pointRentalPrice", pointRentalPrice
                            , "accessToken", GlobalInfoUser.accessToken
                            , "serviceId", PULS_SERVICEID
                            , "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                            .addListener(listener).post();
        }
    }



    /********************************/
    /*****　ストアパッケージ　**********/
    /********************************/
    public void purchasePackageData(int titleNo, boolean isStore, Api.IResponseListener listener) {
        // Endpoint and platform id depend on isStore, as in getPriorAuth.
        Api.ClientObj api = api(isStore ? GlobalInfoPath.storePurchasePackageData() : GlobalInfoPath.purchasePackageData())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addParams("titleNo", titleNo).addListener(listener);
        if (isStore) api.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString());
        api.post();
    }

    public void purchasePackage(int titleNo, String coinTokeon, boolean isStore, Api.IResponseListener listener) {
        // Package purchase with a coin token; the platform id is added only in store mode, after
        // the other parameters.
        Api.ClientObj api = api(isStore ? GlobalInfoPath.storePurchasePackage() : GlobalInfoPath.purchasePackage())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addParams("coinUseToken", coinTokeon)
                .addParams("titleNo", titleNo)
                .addListener(listener);
        if (isStore) api.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString());
        api.post();
    }

    /********************************/
    /*****　meta情報取得　**********/
    /********************************/

    public void getMetaData() {
        // The reply's code string is handed to PopupManager.initialize; errors are ignored, so
        // PopupManager is left as it was on failure.
        api(GlobalInfoPath.getURLtoMetaData())
                .addParams("userattr", GlobalInfoUser.userAttribute)
                .addListener(new Api.IResponseListener() {
                    @Override
                    public void onComplete(String code, Object argument) {
                        PopupManager.getInstance().initialize(code);
                    }

                    @Override
                    public void onError(ConnectState errorNo, String code, String title, Object argument) {

                    }
                })
                .post();
    }

    /**
     * On success the reply is parsed into a RecommendPopupVO and stored in
     * PopupRecommendFragment's static field; errors leave that field unchanged.
     */
    public void getRecommendPopup() {
        api(GlobalInfoPath.getURLtoRecommendPopup())
                .addListener(new Api.IResponseListener() {
                    @Override
                    public void onComplete(String code, Object argument) {
                        PopupRecommendFragment.vo = new RecommendPopupVO(code);
                    }

                    @Override
                    public void onError(ConnectState errorNo, String code, String title, Object argument) {

                    }
                })
                .post();
    }

    public void getHomeMenu(Api.IResponseListener listener) {
        api(GlobalInfoPath.getURLtoHomeMenu())
                .addListener(listener).post();
    }

    public void getHomeRanking(String category, int startedNo, int count, Api.IResponseListener listener, boolean thread) {
        // Pages the home ranking for one keyword category.
        Api.ClientObj api = api(GlobalInfoPath.getURLtoHomeRanking())
                .addParams("kw", category)
                .addParams("startedNo", startedNo)
                .addParams("count", count)
                .addListener(listener);
        // With thread set, the client switches to synchronous mode on a pool thread before
        // posting; otherwise the client's own defaults apply.
        if (thread) {
            api.setUseSynchronousMode(true);
            api.setUsePoolThread(true);
        }
        api.post();
    }

    public void getStoreRankingList(String category, String data, int startedNo, int count, Api.IResponseListener listener, boolean thread) {
        // Store ranking with category, data and paging, plus the platform id.
        Api.ClientObj api = api(GlobalInfoPath.getURLtoHomeStoreRanking())
                .addParams("category", category)
                .addParams("data", data)
                .addParams("startedNo", startedNo)
                .addParams("count", count)
                .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener);
        // Same threading switch as getHomeRanking.
        if (thread) {
            api.setUseSynchronousMode(true);
            api.setUsePoolThread(true);
        }
        api.post();
    }

    public void getGeneralTitleList(String listId, String type, String keyword, int startedNo, int count, Api.IResponseListener listener, boolean thread) {
        // Generic title list keyed by listId, type and keyword, paged by startedNo and count, and
        // sent with the user number.
        Api.ClientObj api = api(GlobalInfoPath.getURLtoGeneralTitleList())
                .addParams("listId", listId)
                .addParams("type", type)
                .addParams("keyword", keyword)
                .addParams("startedNo", startedNo)
                .addParams("count", count)
                .addParams("userno", GlobalInfoUser.userNo)
                .addListener(listener);
        // Same threading switch as getHomeRanking.
        if (thread) {
            api.setUseSynchronousMode(true);
            api.setUsePoolThread(true);
        }
        api.post();
    }

    public void getStoreRankingMenu(Api.IResponseListener listener) {
        // Fetches the store ranking menu for the PLUS platform.
        api(GlobalInfoPath.getStoreRankingMenu())
                .addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
                .addListener(listener).post();
    }

    public void addGoodCharge(int titleNo, int articleNo, int goodCount, String coinUseToken, Api.IResponseListener listener) {
        // Buys good votes with coins: goodCount is sent as goodCnt, along with the coin token.
        api(GlobalInfoPath.addGoodCharge())
                .addParams("accessToken", GlobalInfoUser.accessToken)
                .addParams("titleNo", titleNo)
                .addParams("articleNo", articleNo)
                .addParams("goodCnt", goodCount)
                .addParams("coinUseToken", coinUseToken)
                .addListener(listener).post();
    }

    public void getDownLoadAuthUrl(int titleNo, int articleNo, boolean isStore, Api.IResponseListener listener) {
        // Same auth endpoints as getAuthUrl, but the store branch adds the platform id only once,
        // at the end, and no dispReward is sent.
        Api.ClientObj api = api(isStore ? GlobalInfoPath.getStoreAuthUrl() : GlobalInfoPath.getAuthUrl())
                .addParams("titleNo", titleNo,
                        "articleNo", articleNo,
                        "accessToken", GlobalInfoUser.accessToken)
                .addListener(listener);

        if (isStore) api.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString());
        api.post();
    }

    /***********************************************************************************************
     *        Splash
     */
    public void getSplashMovieCacheInfo(Api.IResponseListener listener) {
        // Fetches cache information for the splash movie with no parameters of its own.
        api(GlobalInfoPath.getSplashMovieCacheInfo())
                .addListener(listener).post();
    }

    public void counterLauncherAD(int adid, String campaignId) {
        // Fire-and-forget count of a launcher ad display, reporting the ad id, campaign and user
        // number.
        api(GlobalInfoPath.getURLtoCounterLauncherAD())
                .addParams("v", 2)
                .addParams("userno", GlobalInfoUser.userNo)
                .addParams("campaignid", campaignId)
                .addParams("adid", adid)
                .post();
    }

    public void getADCampaignId(int adid, Api.IResponseListener listener) {
        // A negative age is sent as 0; for example, an age of -1 sends ua 0, while 25 sends 25.
        int age = GlobalInfoUser.getAge();
        int val = 0;
        if (age >= 0) {
            val = age;
        }
        api(GlobalInfoPath.getLauncherCampaignId())
                .addParams("v", 2)
                .addParams("userno", GlobalInfoUser.userNo)
                .addParams("userattr", GlobalInfoUser.userAttribute)
                .addParams("ua", val)
                .addParams("adid", adid)
                .addListener(listener).post();
    }

    public void setMediadoCount(int adid, int aid) {
    }
}
