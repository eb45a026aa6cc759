/*
 * Static helpers used across screens: they build share intents and share text, show share dialogs,
 * and switch bookmark and favorite state through the API with confirmation popups. They also hold
 * small window, colour, string and cipher utilities. The bookmark and favorite helpers report the
 * resulting state through ReturnBooleanListener: a success reports the new value, and an error or
 * a cancel reports the old value back. Share helpers choose their text by ShareType, and they fall
 * back to the in-app ShareActivity when no external activity resolves the web intent. The click
 * throttle uses one lazily created static timer for every caller, so one fast-click check blocks
 * all others while that timer runs.
 */
package jp.drasavia.plus.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.singular.SingularEventLogEventNameEnum;
import jp.drasavia.plus.singular.SingularEventLogKeyEnum;
import jp.drasavia.plus.singular.SingularEventLogPlatformEnum;
import jp.drasavia.plus.singular.SingularEventUtillsKt;
import jp.drasavia.plus.ui.activity.share.ShareActivity;
import jp.drasavia.plus.ui.activity.share.ShareDialogFragment;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.security.Aes128CryptUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DrasaviaUtil {
    /**
     * Default blocking window that the no-argument enableClickFastCheck hands to the shared click
     * timer.
     */
    private final static long TIME_CLICK_BLOCK = 600;

    public static Uri mImageCaptureUri;
    /**
     * Share categories, each carrying a numeric string code; getName and toString both return that
     * code, and the share text builders switch on the constant.
     */
    public enum ShareType{
        ARTICLE("0"),
        TITLE("1"),
        ALL("2"),
        COMMENT("3"),
        BARTICLE("4"),
        BTITLE("5"),
        WEBVIEW("6"),
        NOVEL_ARTICLE("7"),
        NOVEL_TITLE("8"),
        STORE_ARTICLE("9");

        private String name;	//shareType String

        public String getName()
        {
            return this.name;
        }

        private ShareType( String name )
        {
            this.name = name;
        }

        public String toString()
        {
            return this.name;
        }

        /**
         * Scans every value and parses its code to compare with enumValue; for example 7 gives
         * NOVEL_ARTICLE, while a number matching no code returns null, so callers must handle
         * null.
         */
        public static ShareType getEnum(int enumValue)
        {
            for( ShareType shareType : ShareType.values() )
            {
                if( enumValue == Integer.valueOf( shareType.name ) )
                {
                    return shareType;
                }
            }
            return null;
        }
    }

    /**
     * A single timer shared by every caller; it is created on first use with a count of one and an
     * empty completion listener, since only its running state is read.
     */
    private static TimerManager.TimerObject timerClickCheck;
    public static boolean enableClickFastCheck() {
        return enableClickFastCheck( TIME_CLICK_BLOCK );
    }
    /**
     * Returns true and starts the timer when it is not running, and returns false while it runs,
     * so the first tap of a burst passes and later taps within delay are rejected. Because the
     * timer is static, a check on one screen also blocks another.
     */
    public static boolean enableClickFastCheck( long delay ) {

        if(timerClickCheck == null ) {
            timerClickCheck = TimerManager.instance.create()
                    .setCount(1)
                    .setListener(new TimerManager.TimerListener() {
                        @Override
                        public void onComplete(int callTime) {
                        }
                    });
        }
        boolean enable = true;
        if( timerClickCheck.isRunning ) {
            enable = false;
        } else {
            timerClickCheck.start( delay );
        }
        return enable;
    }

    /**
     * Returns false only for the back key, after resetting the main screen index and finishing the
     * activity; the listed navigation keys only log, and they and every other key return true.
     */
    public static boolean closeBackbutton(Activity aty, int keyCode, KeyEvent event) {
        boolean closeFlg = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            {
                DebugUtil.v("onKeyDown() !!");
                break;
            }
            case android.view.KeyEvent.KEYCODE_BACK:{
                closeFlg = false;
                //메인 화면 인덱스를 초기화한다.
                DrasaviaState.indexInitViewMain = 0;
                aty.finish();
                break;
            }
        }

        return closeFlg;
    }


    /**
     * Builds a web share URL with the text as its query parameter, then makeIntentForTwitter keeps
     * it or swaps in the in-app fallback; in either case FLAG_ACTIVITY_NEW_TASK is added so a
     * non-activity context can start it.
     */
    public static Intent makeTwitterIntent(String input, Context context, String shareURL, String twi_positionStr, ShareType shareType){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.authority("twitter.com");
        builder.path("/share");
        builder.appendQueryParameter("text", input);

        Intent it = new Intent(Intent.ACTION_VIEW, builder.build());
        // input is passed on as the fallback text, so for non-ALL types the in-app share screen
        // receives the same text.
        it = makeIntentForTwitter(it, context, shareURL, input, shareType);

        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return it;
    }
    /**
     * Intent for the in-app ShareActivity. ALL replaces the text with the shared string resource,
     * the URL and a hashtag; the other listed types keep the given text; COMMENT, the only
     * constant not listed, gets an empty text.
     */
    public static Intent makeTwitterLocalIntent(Context context, String shareURL, String twi_positionStr, ShareType shareType){
        String shareText = twi_positionStr;

        Intent it = new Intent();
        it.setClass(context, ShareActivity.class);
        it.putExtra( "shareType", "TWITTER" );
        it.putExtra( "shareUrl", shareURL );
        switch(shareType){
            case ALL:{
                shareText = String.format("%s %s #drasavia ", context.getResources().getString(R.string.share_all_str), shareURL);
                break;
            }
            case ARTICLE:
            case TITLE:
            case BTITLE:
            case BARTICLE:
            case WEBVIEW:
            case NOVEL_ARTICLE:
            case NOVEL_TITLE:
            case STORE_ARTICLE:{
                break;
            }
            default:{shareText = "";break;}
        }
        it.putExtra( "shareText", shareText);
        return it;
    }
    
    /**
     * Chooses text as the fallback intent does, but from shareEpisode: ALL gives the resource
     * string, shareEpisode and the hashtag; the other listed types give twi_positionStr, a space
     * and shareEpisode; COMMENT gives an empty string.
     */
    public static String makeTwitterShareString(Context context, String shareURL, String shareTitle, String shareEpisode, String twi_positionStr, ShareType shareType){
        String shareText = ""; 
        switch(shareType){
        case ALL:{
            shareText = String.format("%s %s #drasavia ", context.getResources().getString(R.string.share_all_str), shareEpisode);
        break;
        }
        case ARTICLE:
        case TITLE:
        case BTITLE:
        case BARTICLE:	//[Best]
        case WEBVIEW:
        case NOVEL_ARTICLE:
        case NOVEL_TITLE:
        case STORE_ARTICLE:{
            shareText = twi_positionStr + " " + shareEpisode;
            break;
        }
        default:{shareText = "";break;}
        }
        return shareText;
    }

    /**
     * Keeps the web intent when at least one activity can handle it, otherwise returns the
     * ShareActivity intent.
     */
    private static Intent makeIntentForTwitter(Intent it, Context context, String shareURL, String twi_positionStr, ShareType shareType){
        Intent returnIt = null;
        if(isIntentRecieve(it)){
            returnIt = it;
        }else{
            returnIt = makeTwitterLocalIntent(context, shareURL, twi_positionStr, shareType);
        }
        return returnIt;
    }

    /**
     * 특정 Intent를 수신하는 activity가 없는 Intent인지 확인
     * @param it
     * @return
     */
    public static boolean isIntentRecieve(Intent it){
        // MATCH_DEFAULT_ONLY limits the query to activities accepting the default category, which
        // an implicit startActivity would reach; a null or empty list gives false.
        List<ResolveInfo> list = DrasaviaApplication.getIns().getPackageManager().queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() != 0;
    }
    
    /**
     * 시나리오Date와 저장된Date비교해서 업데이트 필요여부 판단 
     * @param cmpDate   비교값(체크하려는 값)
     * @param key       저장된 Date 가져오는 key값
     * @return
     */
    public static boolean isNewFlg( String cmpDate, String key ) {

        try{
            // A new formatter on each call, since SimpleDateFormat is not thread-safe; both the
            // candidate and the stored value must follow this exact pattern.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
            // A null or empty candidate never counts as new.
            if(cmpDate == null || "".equals(cmpDate)) 
                return false;
            Date dateCmp = dateFormat.parse(cmpDate);
            
            // Stored dates live in the setting.dat preferences under key; a missing or empty one
            // means nothing was recorded, so any parsable candidate counts as new.
            String storedDate = PreferenceManager.instance.pref("setting.dat").getString(key, null);
            if(TextUtils.isEmpty(storedDate))
                return true;
            Date dateStored = dateFormat.parse(storedDate);
            
            // Only a strictly later candidate is new: equal timestamps give false, and a parse
            // error in either value is caught and also gives false.
            if(dateCmp.after(dateStored))
                return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }

    /**
     * Line공유 Intent 만들기 
     * @param context
     */
    public static Intent makeLineShareIntent(Context context, String lineText, String shareURL, ShareType shareType) {
        // ALL uses the resource string and shareURL without a hashtag, the other listed types
        // append shareURL after a space, and COMMENT yields empty text.
        String shareText = lineText;
        switch(shareType){
        case ALL:{
            shareText = String.format("%s %s", context.getResources().getString(R.string.share_all_str), shareURL);
            break;
        }
        case ARTICLE:
        case TITLE:
        case BTITLE:
        case BARTICLE:	//[Best]
        case WEBVIEW:
        case NOVEL_ARTICLE:
        case NOVEL_TITLE:
        case STORE_ARTICLE:{
            shareText = lineText + " " + shareURL;
            break;
        }
        default:{shareText = "";break;}
        }

        String text = "http://line.quatenex.jp/msg/text/";
        // The text is URL-encoded as UTF-8; should the charset be refused, the base URL without
        // text is kept.
        try{
            text = "http://line.quatenex.jp/msg/text/" + URLEncoder.encode( shareText ,"utf-8");
        }catch(UnsupportedEncodingException e){
            ;
        }
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // LINE 앱이 있으면 해당 액티비티로 지정
        List< ResolveInfo > list = context.getPackageManager().queryIntentActivities(it, 0);
        // Pins the intent to the first resolving activity whose application package matches the
        // expected one, so that app handles it directly; if none matches, the implicit VIEW intent
        // is returned as is.
        for(ResolveInfo item : list){
            if(item != null && item.activityInfo.applicationInfo != null && "jp.quatenex.line.android".equals(item.activityInfo.applicationInfo.packageName)){
                String pkgname = item.activityInfo.packageName;
                String actName = item.activityInfo.name;
                it.setComponent(new ComponentName(pkgname, actName));
                break; 
            }
        }
        return it;
    }

    /**
     * context must be a FragmentActivity, or the cast throws ClassCastException; the dialog can be
     * cancelled and is shown with an empty tag.
     */
    public static void showShareDialogFragment( Context context, String pathThumbnail, int titleNo, String titleName, String articleName, String shareUrl, String shareWord, ShareType shareType, String nClickTagPrefix ){
        DialogFragment dialog = ShareDialogFragment.newInstance(pathThumbnail, titleNo, titleName, articleName, shareUrl, shareWord, shareType, nClickTagPrefix );
        dialog.setCancelable(true);
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "");
    }

    /**
     * Same as the other overload but also hands the title and article numbers used for the share
     * log to the dialog.
     */
    public static void showShareDialogFragment(Context context, String pathThumbnail, int titleNo, String titleName, String articleName, String shareUrl, String shareWord, ShareType shareType, String nClickTagPrefix, int shareLogTitleNo, int shareLogArticleNo ){
        DialogFragment dialog = ShareDialogFragment.newInstance(pathThumbnail, titleNo, titleName, articleName, shareUrl, shareWord, shareType, nClickTagPrefix, shareLogTitleNo, shareLogArticleNo );
        dialog.setCancelable(true);
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "");
    }

    /**
     * int[] -> 0을 제외한 값을 , 로 이은 String
     * @param arrInt
     * @return
     */
    public static String getArrIntToString( int[] arrInt ){
        // Joins the non-zero entries with commas, isFirst deciding whether a comma comes first;
        // {0, 3, 0, 5} gives "3,5", an empty or all-zero array gives "", and a null array's
        // exception is caught and also gives "".
        boolean isFirst = true;
        String strReturn = "";
        try{
            for(int i=0; i<arrInt.length; i++){
                if(arrInt[i] != 0){
                    if(isFirst){
                        strReturn += arrInt[i];
                        isFirst = false;
                    }else{
                        strReturn += ",";
                        strReturn += arrInt[i];
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return strReturn;
    }

    public static String getTitleAndArrticleNoToString( int[] titleNo, int[] arrticleNo){
        // Writes "title,article" for each index and separates positions with '#'. The separator is
        // added for every index after the first even when that title is zero, so {1, 0, 3} with
        // {5, 6, 7} gives "1,5##3,7"; arrticleNo must be at least as long as titleNo.
        String returnStr = "";
        for(int i = 0; i<titleNo.length; i++){
            if(i>0)
                returnStr += "#";
            if(titleNo[i] != 0)
                returnStr += String.valueOf(titleNo[i]) + "," + String.valueOf(arrticleNo[i]);
        }

        return returnStr;
    }

    /**
     * 암호화 key 생성
     * @return
     */
    public static String getCertification(){
        // Joins the device UUID, a fixed marker, the current time in Timestamp.toString form, the
        // app version code, GlobalInfoUser.userNeoID and a constant with semicolons, then passes
        // the string through encrypt; the timestamp makes each result differ.
        Date date = new Date();
        Timestamp ts = new Timestamp(date.getTime());
        String certification = GlobalInfoUser.deviceUUID + ";A;" + ts + ";" + DrasaviaState.appVersionCode + ";" + GlobalInfoUser.userNeoID + ";10021";
        DebugUtil.v("[getCertification]", GlobalInfoUser.userNeoID, GlobalInfoUser.deviceUUID );
        return encrypt( certification );
    }

    /**
     * 암호화 함수
     * @param str
     * @return
     */
    public static String encrypt( String str ){
        // Any exception from the cipher is printed and swallowed, leaving "" as the result, so
        // callers get an empty string instead of an error.
        String encrypt = "";
        try{
            encrypt = Aes128CryptUtil.encryptAes(Constant.AES_KEY, str );
        }catch( Exception e ){
            e.printStackTrace();
        }
        return encrypt;
    }

    public static String decrypt( String str ){
        // Mirrors encrypt with the same key; a failure likewise returns "".
        String decrypt = "";
        try{
            decrypt = Aes128CryptUtil.decryptAes(Constant.AES_KEY, str );
        }catch( Exception e ){
            e.printStackTrace();
        }
        return decrypt;
    }

    public static boolean isJsonType(String url) {
        // Looks only at the last four characters, lower-cased, so it is true exactly when the URL
        // ends with json in any case, such as "a/b.JSON"; a URL shorter than four characters makes
        // subSequence throw.
        if(url.subSequence(url.length() - 4, url.length()).toString().toLowerCase().contains("json") == true)
            return true;
        return false;
    }

    public static void showSimpleShareDialogFragment(Context context, String titleText, String msg ){
        // Uses the two-argument ShareDialogFragment factory with only a title and a message; the
        // same FragmentActivity cast rule applies.
        DialogFragment dialog = ShareDialogFragment.newInstance(titleText, msg );
        dialog.setCancelable( true);
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "");
    }

    /**
     * 클립 bord에 복사
     * @param context
     * @param str
     */
    public static void setClipBoardURL(Context context, String str ){
        // Uses the android.text.ClipboardManager API, which stores plain text; the success toast
        // follows setText without checking anything.
        ClipboardManager vcm = ( ClipboardManager )context.getSystemService( Context.CLIPBOARD_SERVICE );
        vcm.setText( str );
        ToastUtil.show( R.string.copy_url_success );
    }

    /**
     * Reports the resulting bookmark state through response. When logged out it opens login with
     * requestOnActivityResultCode and reports false at once. Adding calls the API directly;
     * removing asks for confirmation first, and cancelling reports !flgBkm so the caller's toggle
     * returns to its old value.
     */
    public static void setStateBookmark(final boolean flgBkm, final Activity activity, final int requestOnActivityResultCode, int titleNo, int articleNo, float volume, final ReturnBooleanListener response ){
        if(DrasaviaState.isLogin){
            if(flgBkm){
                ApiUtil.getIns().addBookmark(titleNo, articleNo, volume, new Api.IResponseListener() {
                    @Override
                    public void onError(ConnectState connectState, String message, String messageForbidden,Object target) {
                        // A FORBIDDEN answer is handled as success by calling onComplete with
                        // messageForbidden; any other error shows the message and reverts the
                        // state on the UI thread.
                        if(connectState == ConnectState.FORBIDDEN){
                            onComplete(messageForbidden, target);
                        }else{
                            ToastUtil.show(message);
                            activity.runOnUiThread( () -> {response.returnValue(!flgBkm);});
                        }
                    }

                    @Override
                    public void onComplete(String message, Object target) {
                        // The state is reported first, then a toast and an ADD_BOOKMARK event
                        // carrying platform, title, article and user numbers.
                        response.returnValue(flgBkm);
                        ToastUtil.show(R.string.toast_add_bookmark);
                        JSONObject json = new JSONObject();
                        SingularEventUtillsKt.makeJsonObject(json, SingularEventLogKeyEnum.PLATFORM.getKeyName(), SingularEventLogPlatformEnum.MANGA.getPlatformName());
                        SingularEventUtillsKt.makeJsonObject(json, SingularEventLogKeyEnum.TITLE_NO.getKeyName(), String.valueOf(titleNo));
                        SingularEventUtillsKt.makeJsonObject(json, SingularEventLogKeyEnum.ARTICLE_NO.getKeyName(), String.valueOf(articleNo));
                        SingularEventUtillsKt.makeJsonObject(json, SingularEventLogKeyEnum.USER.getKeyName(), String.valueOf(GlobalInfoUser.userNo));
                        SingularEventUtillsKt.sendEventLog(SingularEventLogEventNameEnum.ADD_BOOKMARK.getEventName(), json);
                    }
                });
            }else{
                //popup 제작
                PopupDialog.create(activity).setContentText(R.string.popup_remove_bookmark).setButton(R.string.ok, view -> {
                    // The remove API takes arrays, so the single title and article are wrapped in
                    // one-element arrays.
                    int[] arrTitleNo = new int[1];
                    arrTitleNo[0] = titleNo;
                    int[] arrCnt = new int[1];
                    arrCnt[0] = articleNo;
                    ApiUtil.getIns().removeBookmark(arrTitleNo, arrCnt, new Api.IResponseListener() {
                        @Override
                        public void onError(ConnectState connectState, String message, String messageForbidden,Object target) {
                            if(connectState == ConnectState.FORBIDDEN){
                                onComplete(messageForbidden,target);
                            }else{
                                ToastUtil.show(message);
                                response.returnValue(!flgBkm);
                            }
                        }

                        @Override
                        public void onComplete(String message, Object target) {
                            // A successful removal always reports false.
                            response.returnValue(false);
                            ToastUtil.show(R.string.toast_remove_bookmark);
                        }
                    });
                }).setButtonCancle(view -> response.returnValue(!flgBkm)).setEnableCancel(false, false, true).show();
            }

        }else{
            // The caller gets false right away, before any login happens.
            ActivityUtil.startActivityLoginForResult(activity, requestOnActivityResultCode);
            response.returnValue(false);
        }
    }

    /**
     * 스토어 전용 북마크설정
     * @param isBookMarkFlag
     * @param activity
     * @param titleNo
     * @param articleNo
     * @param store
     * @param response
     */
    public static void setStoreStateBookmark(final boolean isBookMarkFlag, final Activity activity, int titleNo, int articleNo, int store, final ReturnBooleanListener response ){
        // Store variant, with no login check. Add errors other than FORBIDDEN revert the state on
        // the UI thread with no toast, and only when activity is not null, so a null activity
        // leaves response uncalled; the success event uses the STORE platform and shows no toast.
        if(isBookMarkFlag){
            ApiUtil.getIns().addStoreBookmark(titleNo, articleNo, store, new Api.IResponseListener() {
                @Override
                public void onError(ConnectState connectState, String message, String messageForbidden,Object target) {
                    if(connectState == ConnectState.FORBIDDEN){
                        onComplete(messageForbidden,target);
                    }else{
                        if(activity != null)
                            activity.runOnUiThread( () -> {response.returnValue(!isBookMarkFlag);});
                    }
                }

                @Override
                public void onComplete(String message, Object target) {
                    response.returnValue(isBookMarkFlag);

                    JSONObject json = new JSONObject();
                    SingularEventUtillsKt.makeJsonObject(json, SingularEventLogKeyEnum.PLATFORM.getKeyName(), SingularEventLogPlatformEnum.STORE.getPlatformName());
                    SingularEventUtillsKt.makeJsonObject(json, SingularEventLogKeyEnum.TITLE_NO.getKeyName(), String.valueOf(titleNo));
                    SingularEventUtillsKt.makeJsonObject(json, SingularEventLogKeyEnum.ARTICLE_NO.getKeyName(), String.valueOf(articleNo));
                    SingularEventUtillsKt.makeJsonObject(json, SingularEventLogKeyEnum.USER.getKeyName(), String.valueOf(GlobalInfoUser.userNo));
                    SingularEventUtillsKt.sendEventLog(SingularEventLogEventNameEnum.ADD_BOOKMARK.getEventName(), json);
                }
            });
        }else{
            //popup 제작
            PopupDialog.create(activity).setContentText(R.string.popup_remove_bookmark).setButton(R.string.ok, view -> {
                int[] arrTitleNo = new int[1];
                arrTitleNo[0] = titleNo;
                int[] arrCnt = new int[1];
                arrCnt[0] = articleNo;
                ApiUtil.getIns().removeStoreBookmark(arrTitleNo, arrCnt, new Api.IResponseListener() {
                    @Override
                    public void onError(ConnectState connectState, String message, String messageForbidden,Object target) {
                        if(connectState == ConnectState.FORBIDDEN){
                            onComplete(messageForbidden,target);
                        }else{
                            // Remove errors revert the state without a toast.
                            response.returnValue(!isBookMarkFlag);	
                        }
                    }

                    @Override
                    public void onComplete(String message, Object target) {
                        response.returnValue(false);	
						ToastUtil.show(R.string.toast_remove_bookmark);	
                    }
                });
            }).setButtonCancle(view -> response.returnValue(!isBookMarkFlag)).setEnableCancel(false, false, true).show();
        }
    }

    /**
     * 스토어 전용 관심작품 설정
     * @param isLikeFlag
     * @param activity
     * @param titleNo
     * @param response
     */
    public static void setStoreStateFavorite(final boolean isLikeFlag, final Activity activity, int titleNo, final ReturnBooleanListener response ){
        // Every add error reverts the state, FORBIDDEN included, with no toast.
        if(isLikeFlag){
            ApiUtil.getIns().addStoreFavorite(titleNo, new Api.IResponseListener() {
                @Override
                public void onError(ConnectState connectState, String message, String messageForbidden,Object target) {
                    response.returnValue(!isLikeFlag);	
                }

                @Override
                public void onComplete(String message, Object target) {
                    // The state is reported before the body is parsed, so a malformed message
                    // still leaves the caller with the new state; parse errors are only printed.
                    response.returnValue(isLikeFlag);

                    try{
                        JSONObject json = new JSONObject( message );
                        if( json != null ) {
                            // A toast appears only when result is 200 and data.message is
                            // non-empty.
                            int result = json.optInt("result");
                            if( result == 200 ) {
                                JSONObject jsonData = json.optJSONObject("data");
                                if( jsonData != null ) {
                                    String strMessage = jsonData.optString("message");
                                    if( !TextUtils.isEmpty( strMessage ) ) {
                                        ToastUtil.showShort(strMessage);
                                    }
                                }
                            }
                        }

                        try{
                            String key = TuneEventItems.C.name();
                            key += "_" + Constant.indexTitle;
                            JSONObject object = new JSONObject();
                            // The ADD_FAVORITE event carries platform, title and user numbers, in
                            // its own try so a logging error is printed separately.
                            SingularEventUtillsKt.makeJsonObject(object, SingularEventLogKeyEnum.PLATFORM.getKeyName(), SingularEventLogPlatformEnum.MANGA.getPlatformName());
                            SingularEventUtillsKt.makeJsonObject(object, SingularEventLogKeyEnum.TITLE_NO.getKeyName(), String.valueOf(titleNo));
                            SingularEventUtillsKt.makeJsonObject(object, SingularEventLogKeyEnum.USER.getKeyName(), String.valueOf(GlobalInfoUser.userNo));
                            SingularEventUtillsKt.sendEventLog(SingularEventLogEventNameEnum.ADD_FAVORITE.getEventName(), object);
                        }catch(Exception e){ e.printStackTrace(); }

                    }catch(Exception e ){
                        e.printStackTrace();
                    }
                }
            });
        }
        else{
            // Removal asks first; the dismiss listener reports !isLikeFlag, the unchanged state,
            // and a successful remove reports false.
            PopupDialog.create(activity).setContentText(R.string.popup_remove_favorite)
                    .setButton(
                            R.string.ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 삭제 API
                                    ApiUtil.getIns().removeStoreFavorite(new int[] { titleNo }, new Api.IResponseListener() {
                                        @Override
                                        public void onError(ConnectState connectState, String message, String messageForbidden,Object target) {
                                            response.returnValue(!isLikeFlag);	
                                        }

                                        @Override
                                        public void onComplete(String message, Object target) {
                                            response.returnValue(false);

											ToastUtil.show(R.string.toast_remove_favorite);			                                            
                                        }
                                    });
                                }
                            }).setDismissListener(dialog -> response.returnValue(!isLikeFlag)).setEnableCancel(false, false, true).show();
        }
    }

    /**
     * Delegates with alwaysLoginState set to false.
     */
    public static void setStateFavorite(final boolean isLikeFlag, final Activity activity, final int requestOnActivityResultCode, int titleNo, final ReturnBooleanListener response ){
		setStateFavorite(isLikeFlag, activity, requestOnActivityResultCode, titleNo, false, response);
    }
    
    /**
     * Same flow as setStoreStateFavorite, but it requires login and, like setStateBookmark, treats
     * FORBIDDEN as success. Other errors revert the state and show the message through
     * ToastUtil.showJsonMessage; when logged out it opens login with REQ_LOGIN and reports false.
     */
    public static void setStateFavorite(final boolean isLikeFlag, final Activity activity, final int REQ_LOGIN, int titleNo, 
            final boolean alwaysLoginState, final ReturnBooleanListener response ){
        if(DrasaviaState.isLogin){
            if(isLikeFlag){
                ApiUtil.getIns().addFavorite(titleNo, new Api.IResponseListener() {
                    @Override
                    public void onError(ConnectState connectState, String message, String messageForbidden,Object target) {
                        if(connectState == ConnectState.FORBIDDEN){
                            onComplete(messageForbidden,target);
                        }else{
                            response.returnValue(!isLikeFlag);
                            ToastUtil.showJsonMessage(message);
                        }
                    }

                    @Override
                    public void onComplete(String message, Object target) {
                        // Reported before parsing, so a failure in the toast or event code cannot
                        // block the result.
                        response.returnValue(isLikeFlag);

						try{
						
							JSONObject json = new JSONObject( message );
							if( json != null ) {
								int result = json.optInt("result");
								if( result == 200 ) {
									JSONObject jsonData = json.optJSONObject("data");
									if( jsonData != null ) {
										String strMessage = jsonData.optString("message");
										if( !TextUtils.isEmpty( strMessage ) ) {
											ToastUtil.showShort(strMessage);
										}
									}
								}
							}
							
                        try{
                            String key = TuneEventItems.C.name();
                            key += "_" + Constant.indexTitle;
                            JSONObject object = new JSONObject();
                            SingularEventUtillsKt.makeJsonObject(object, SingularEventLogKeyEnum.PLATFORM.getKeyName(), SingularEventLogPlatformEnum.MANGA.getPlatformName());
                            SingularEventUtillsKt.makeJsonObject(object, SingularEventLogKeyEnum.TITLE_NO.getKeyName(), String.valueOf(titleNo));
                            SingularEventUtillsKt.makeJsonObject(object, SingularEventLogKeyEnum.USER.getKeyName(), String.valueOf(GlobalInfoUser.userNo));
                            SingularEventUtillsKt.sendEventLog(SingularEventLogEventNameEnum.ADD_FAVORITE.getEventName(), object);
                        }catch(Exception e){ e.printStackTrace(); }

                    }catch(Exception e ){
                        e.printStackTrace();
                    }
                    }
                });
            }else{
                // Removal confirms first; dismissing the popup reports the old state, and a
                // successful remove reports false.
                PopupDialog.create(activity).setContentText(R.string.popup_remove_favorite)
                .setButton(
                        R.string.ok,
                        view -> {
                            // 삭제 API
                            ApiUtil.getIns().removeFavorite(new int[] { titleNo }, new Api.IResponseListener() {
                                @Override
                                public void onError(ConnectState connectState, String message, String messageForbidden,Object target) {
                                    if(connectState == ConnectState.FORBIDDEN){
                                        onComplete(messageForbidden,target);
                                    }else{
                                        response.returnValue(!isLikeFlag);
                                        ToastUtil.showJsonMessage(message);
                                    }
                                }

                                @Override
                                public void onComplete(String message, Object target) {
                                    response.returnValue(false);
											ToastUtil.show(R.string.toast_remove_favorite);			                                        
                                }
                            });
                        }).setDismissListener(dialog -> response.returnValue(!isLikeFlag)).setEnableCancel(false, false, true).show();
            }
            
        }else{
            ActivityUtil.startActivityLoginForResult(activity, REQ_LOGIN);
            response.returnValue(false);
        }
    }
    
    // 카타카나(12449~12531)를 히라가나로 변환한다.
    // ヵ(12533), ヶ(12534), ヴ(12532 -> う+゛) 는 개별 처리
    public static String changeHiraganaToKatakana(String str){
        // Each code point from 12449 to 12531 is shifted down by 96, so 12450 becomes 12450 -
        // 12449 + 12353 = 12354.
        StringBuffer sb = new StringBuffer(str);
        int charCode = 0;
        for(int i=0;i<sb.length();i++){
            charCode = sb.charAt(i);
            if( charCode>= 12449 && charCode<= 12531) {
                sb.setCharAt(i, (char)(charCode - 12449 + 12353));
            }
            else if(charCode == 12533) {
                sb.setCharAt(i, (char)12363);
            }
            else if(charCode == 12534) {
                sb.setCharAt(i, (char)12369);
            }
            else if(charCode == 12532) {
                sb.setCharAt(i, (char)12358);
                // 12532 becomes two characters: 12358 replaces it and 12443 is inserted after, and
                // ++i steps past the insertion so the loop does not look at it again.
                sb.insert(++i, (char)12443);
            }
        }

        return sb.toString();
    }

    // color
    public static void setStatusBarDarklyColor(Activity activity, int color ) {
        // Lowers the HSV value by 0.2 before setting the status bar colour.
        setStatusBarColor(activity, makeDarklyColor( color, 0.2f ) );
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor( Activity context, int color ) {
        try {
            // Skipped below API 21; a status bar colour only shows when the translucent flag is
            // cleared and the window draws system bar backgrounds, hence the two flag calls before
            // it.
            if (DrasaviaState.sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
                Window window = context.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor( color );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public static int makeDarklyColor( int color, float amount ) {
        try {
            float[] hsv = new float[3];
            Color.colorToHSV( color, hsv );
            // Only colours whose value is below 1 are darkened, so a fully bright colour such as
            // white comes back unchanged; for value 0.8 and amount 0.2 the new value is about 0.6.
            if( hsv[2] < 1f ) {
                // 명도를 amount 만큼 낮춘다
                hsv[2] = hsv[2]-amount;
                if( hsv[2] >= 1f ) hsv[2] = 1f;
                color = Color.HSVToColor( hsv );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return color;
    }

    public static int getResColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
	
	public static Drawable getResDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getStatusBarHeight(Context ctx) {
        int sBarHeight = 0;
        // Looks up the platform's status_bar_height dimension by name; when the identifier is not
        // found it is 0 and the height stays 0.
        int sBarRId = ctx.getResources().getIdentifier( "status_bar_height", "dimen", "android");
        if( sBarRId > 0 ){
            sBarHeight = ctx.getResources().getDimensionPixelSize( sBarRId );
        }
        return sBarHeight;
    }

    public enum TuneEventItems{
        C,
        CU,
        N,
        NU,
        M,
    }

    /**
     * Receives the resulting on/off state from the bookmark and favorite helpers, including the
     * reverted state after an error or a cancel.
     */
    public interface ReturnBooleanListener {
        public void returnValue( boolean isFlag );
    }

    public static String getMessage(String msg){

        try {
            JSONObject jsonObject = new JSONObject(msg);

            // Returns data.message when both exist; a missing key gives null, and invalid JSON or
            // a data value that is not an object is caught and also gives null.
            if(jsonObject.has("data") && jsonObject.getJSONObject("data").has("message")){
                return jsonObject.getJSONObject("data").getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    // full screen
    @SuppressWarnings("deprecation")
    public static void setFullScreenWindow( Window w, boolean isFull ) {
        // A null window is ignored; the two flags are swapped together so exactly one of
        // FULLSCREEN and FORCE_NOT_FULLSCREEN stays set.
        if( w == null ) return;
        if( isFull ) {
            w.clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
            w.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        } else {
            w.clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
            w.addFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
        }
    }

    /**
     * parent must be laid out in a CoordinatorLayout, or the cast throws; requestLayout makes the
     * new ScrollingViewBehavior take effect.
     */
    public static void setBehaviorAppBar( ViewGroup parent ){
        ((CoordinatorLayout.LayoutParams)parent.getLayoutParams()).setBehavior(new AppBarLayout.ScrollingViewBehavior());
        parent.requestLayout();
    }

    /** The request's parameters without its access token (each kept one followed by '&'), as the older DrasaviaUtil gives them: the key of a cached answer. */
    public static String makeAccessTokenIgnoreParamString(String paramString){
        // Null or empty input gives an empty string.
        if(paramString == null || paramString.equals("")){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(String param : paramString.split("&")){
            // Drops any parameter whose text contains accessToken anywhere and keeps a trailing
            // '&': "a=1&accessToken=x&b=2" gives "a=1&b=2&".
            if(!param.contains("accessToken")) sb.append(param).append("&");
        }
        return sb.toString();
    }
}
