/*
 * Shows one article of a title, picked by title and article number, as a comic, touch comic or
 * store book fragment, or as a closing popup for type "E" novels. onCreate reads the numbers from
 * a view-intent URI, saved state or extras. It then calls requestContent, either directly or after
 * the article list gives the first or latest article. requestContent fills mContentListVO from
 * downloaded JSON or from the server, then chains certification, optional animation data and the
 * article status, ending in setDetailImageContent. mContentListVO is shared state that is cleared
 * at each request; the back key, activity results and reward ads all depend on it. On destroy, the
 * cache directories are emptied on a background thread.
 */
package jp.drasavia.plus.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.manager.SoundManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.manager.DBFileManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.ArticleReadHistoryDAO;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.singular.SingularEventLogEventNameEnum;
import jp.drasavia.plus.singular.SingularEventLogKeyEnum;
import jp.drasavia.plus.singular.SingularEventLogPlatformEnum;
import jp.drasavia.plus.singular.SingularEventUtillsKt;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.detail.common.IDetailFragment;
import jp.drasavia.plus.ui.detail.layout.ComicFragment;
import jp.drasavia.plus.ui.detail.layout.StoreDetailMainFragment;
import jp.drasavia.plus.ui.detail.layout.TouchFragment;
import jp.drasavia.plus.ui.detail.layout.comic.DetailReadPopupView;
import jp.drasavia.plus.ui.dialog.PopupRecommendFragment;
import jp.drasavia.plus.ui.download.activity.ContentDownLoadManager;
import jp.drasavia.plus.ui.download.activity.DiskLruCache;
import jp.drasavia.plus.ui.setting.CacheDeleteDialog;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailMainActivity extends BaseActivity implements DetailReadPopupView.DetailReadPopupCallBackListener{
	/**
	 * Relative cache directory name, resolved both under the library's own cache directory and
	 * under the external cache directory, and emptied by deleteOldCacheFile.
	 */
	private static final String DRASAVIA_DETAIL = "drasavia/detail";
	/**
	 * Fragment on screen now, or null before the first load. The create methods reuse it when its
	 * type still fits, and onDestroy destroys it.
	 */
	public BaseFragment mFragment;
	private int mTitleNo;
	private int mArticleNo;
	/**
	 * Preferences kept in "review.dat"; setDetailImageContent raises their "countView" counter by
	 * one each time readable content is shown.
	 */
	private PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("review.dat");
	public boolean isStoreDetail = false;

	/**
	 * Set to null at the start of every requestContent and filled later by the download path or
	 * the server callback, so null means nothing is loaded yet.
	 */
	public ContentListVO mContentListVO;

	/**
	 * Start position from the "detailpsition" extra, handed to the fragment's setData. It is set
	 * back to 0 after readable content is shown, so later articles open from the start.
	 */
	private float mPosition = 0f;
	/**
	 * Checked before each file deletion in deleteCache, which stops early when it is true;
	 * onPreExecute clears it before every run.
	 */
	private boolean mCacheClearCancelFlag = false;

	private boolean enableReward = true;

	/**
	 * Store-mode format switch: "E" shows the novel popup, and null or any other value shows the
	 * book fragment. It is kept across recreation through the saved state.
	 */
	public String novelEpubType;
	private boolean isRewardCompleteState = false;
	/**
	 * Set when the Facebook view event is asked for before content exists; setDetailImageContent
	 * clears it and sends the event once data has arrived.
	 */
	private boolean mFacebookLogPending = false;
	/**
	 * Hides the shared progress indicator. It runs when the detail screen has been built and on
	 * every activity result.
	 */
	public void progressDialogDismiss(){
		ProgressManager.getIns().hideProgress();
	}


	public void progressDialogShow(){
		ProgressManager.getIns().showProgress(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake while reading.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.detail_main_activity);

		RelativeLayout bg = (RelativeLayout)findViewById(R.id.detail_background);

		// The background bitmap is tiled in both directions across the layout's background.
		BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(this.getResources(), R.drawable.toonview_bg));
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bg.setBackgroundDrawable(bd);
		bd.setCallback(null);		
		
		
		Intent intent = getIntent();

		// Deep-link path. Each parse can throw, and the catch keeps fields already set. For
		// example, "titleNo=12&articleNo=x" leaves mTitleNo 12, mArticleNo at its default 0 and
		// the store flag false.
		if (Intent.ACTION_VIEW.equals(getIntent()
				.getAction())) {
			Uri uri = intent.getData();

			if (uri != null) {
				String mTitleNoStr = uri.getQueryParameter("titleNo");
				String mArticleNoStr = uri.getQueryParameter("articleNo");
				String mIsStoreMode = uri.getQueryParameter("isStoreDetail");

				try {
					mTitleNo = Integer.valueOf(mTitleNoStr);
					mArticleNo = Integer.valueOf(mArticleNoStr);
					isStoreDetail = Boolean.valueOf(mIsStoreMode);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else {
			// Restored state brings back the numbers, the store flag and the novel type, but the
			// start position is not saved, so it is reset to 0.
			if (savedInstanceState != null) {
				mTitleNo = savedInstanceState.getInt("titleNo");
				mArticleNo = savedInstanceState.getInt("articleNo");
				isStoreDetail = savedInstanceState.getBoolean("isstoredetail");
				novelEpubType = savedInstanceState.getString("novel_epub_type");
				mPosition = 0;
			} else {
				// Missing extras give -1 for both numbers, and the start position defaults to 0.
				mTitleNo = getIntent().getIntExtra("titleNo", -1);
				mArticleNo = getIntent().getIntExtra("articleNo", -1);
				mPosition = getIntent().getFloatExtra("detailpsition", 0);
				isStoreDetail = getIntent().getBooleanExtra("isstoredetail",false);
				novelEpubType = getIntent().getStringExtra("novel_epub_type");
			}
		}

		// With "directShow", the article list is fetched first: "directNew" loads the last article
		// and "directFirst" the first. Any other value, or a failed request, only sets mArticleNo
		// to -1 and loads nothing.
		if(getIntent().getStringExtra("directShow") != null) {
			ApiUtil.getIns().getArticleList(mTitleNo, new Api.IResponseListener() {
				@Override
				public void onError(ConnectState state, String jsonMessage, String singularExceptionMessage, Object args) {
					mArticleNo = -1;
				}

				@Override
				public void onComplete(String json, Object args) {
					ArticleListVO articleVO = new ArticleListVO(json);
					String directShow = getIntent().getStringExtra("directShow");

					if ("directNew".equals(directShow)) {
						requestContent(mTitleNo, articleVO.getLastArticleId());
					} else if ("directFirst".equals(directShow)) {
						requestContent(mTitleNo, articleVO.getFirstArticleId());
					} else {
						mArticleNo = -1;
					}
				}
			});
		} else {
			// Reads the same title and article numbers again from the same sources as the first
			// pass; the store flag and novel type keep their first-pass values.
			if (Intent.ACTION_VIEW.equals(getIntent()
					.getAction())) {
				Uri uri = getIntent().getData();

				if (uri != null) {
					String mTitleNoStr = uri.getQueryParameter("titleNo");
					String mArticleNoStr = uri.getQueryParameter("articleNo");
					try {
						mTitleNo = Integer.valueOf(mTitleNoStr);
						mArticleNo = Integer.valueOf(mArticleNoStr);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} else {
				if (savedInstanceState != null) {
					mTitleNo = savedInstanceState.getInt("titleNo");
					mArticleNo = savedInstanceState.getInt("articleNo");
					mPosition = 0;
				} else {
					mTitleNo = getIntent().getIntExtra("titleNo", -1);
					mArticleNo = getIntent().getIntExtra("articleNo", -1);
					mPosition = getIntent().getFloatExtra("detailpsition", 0);
				}
			}

			requestContent();
		}


		// Store screens send no Facebook view event. If content is not loaded yet,
		// faceBookCustomeLog only marks the event as pending.
		if(!isStoreDetail){
			faceBookCustomeLog();
		}
	}

	public boolean isStore(){
		return isStoreDetail;
	}
	
	public void faceBookCustomeLog(){
		// Without content data yet, the event is logged once the content has been loaded.
		if(mContentListVO == null){
			mFacebookLogPending = true;
			return;
		}
		try{
			// facebookログ追記
			AppEventsLogger fblogger = AppEventsLogger.newLogger(this);
			// Sends content type "product", the title as description, the title number as content
			// id, and the article number under a custom key.
			Bundle parameters = new Bundle();
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
			parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, mContentListVO.title);
			parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, String.valueOf(mTitleNo));
			parameters.putString("articleNo", String.valueOf(mArticleNo));
			fblogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parameters);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/*
     残り時間をフォーマット
     */
	private String getTimeFormatRent(long second){
		// Splits the seconds into whole days and the hours, minutes and seconds left over. For
		// 3725 s: days 0, hours 1, minutes 62-60=2, seconds 3725-3720=5.
		long days = TimeUnit.SECONDS.toDays(second);
		long hours = TimeUnit.SECONDS.toHours(second) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(second));
		long minutes = TimeUnit.SECONDS.toMinutes(second) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(second));
		long seconds = TimeUnit.SECONDS.toSeconds(second) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(second));
		StringBuilder strBuilder = new StringBuilder();

		// Any whole day gives only the localized day text. Otherwise the result is "HH:MM:SS", for
		// example "01:02:05" for 3725 s. Zero seconds or fewer give an empty string.
		if(days > 0 ){
			strBuilder.append(getResources().getString(R.string.detail_popup_left_date_day, days));
		}else if(hours > 0 || minutes > 0 || seconds > 0){
			strBuilder.append(String.format("%02d", hours) +":");
			strBuilder.append(String.format("%02d", minutes)+":");
			strBuilder.append(String.format("%02d", seconds));
		}

		return strBuilder.toString();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The start position is not written, so a recreated screen opens at position 0.
		super.onSaveInstanceState(outState);

		// The title and article numbers, store flag and novel type are written to the saved state here.
		outState.putInt("titleNo", mTitleNo);
		outState.putInt("articleNo", mArticleNo);
		outState.putBoolean("isstoredetail", isStoreDetail);
		outState.putString("novel_epub_type", novelEpubType);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Sets the shared static flag on PopupRecommendFragment each time this screen comes to the
		// front. BGM restarts here and is paused again in onPause.
		PopupRecommendFragment.isDetailActivityOpen = true;
		SoundManager.instance.reStartBGM();
	}


	@Override
	protected void onPause() {
		super.onPause();
		SoundManager.instance.stopSound();
		SoundManager.instance.pauseBGM();
		// The database is backed up each time the screen leaves the foreground.
		DBFileManager.instance.backup();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// The fragment is destroyed and released before the cache directories are cleared.
		if(mFragment != null){
			mFragment.destroy();
			mFragment = null;
		}
		deleteOldCacheFile();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void deleteOldCacheFile(){
		// onPreExecute runs on the main thread and clears the cancel flag; the deletions run in
		// doInBackground.
		new AsyncTask<Void, Void, Void>(){
			CacheDeleteDialog dialog = new CacheDeleteDialog();
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mCacheClearCancelFlag = false;
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// The internal cache directory loses its files and then the directory itself. The
				// external one below is only emptied.
				File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), DRASAVIA_DETAIL);
				deleteCache(cacheDir, true);
				
				/*
				 * 外部ストレージ
				 */
				cacheDir = new File(getApplicationContext().getExternalCacheDir(), DRASAVIA_DETAIL);
				deleteCache(cacheDir, false);
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
			
		}.execute((Void)null);
		
	}
	
	/**
	 * Deletes only the direct children of dir. File.delete fails on a non-empty folder, so nested
	 * content stays. A null listing, for a missing path or a non-directory, returns at once. An
	 * early return on the cancel flag also skips removing dir.
	 */
	private void deleteCache(File dir, boolean isDeleteDir){
		File[] listFiles = dir.listFiles();

		if(listFiles == null) return;

		for(File file : listFiles){
			if(mCacheClearCancelFlag){
				return;
			}

			file.delete();
		}
		
		if(isDeleteDir){
			dir.delete();
		}
		
	}

	

	@Override
	public void finish() {
		super.finish();
		// The fade transition is applied right after finish, and all sound is released, whatever
		// path leads here.
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		SoundManager.instance.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any returning activity hides the progress indicator, whatever its result.
		progressDialogDismiss();

		if(resultCode == Activity.RESULT_OK)
		{
			switch(requestCode){
			// COMMENT_LIST updates the comment count shown in the menu. Codes 70 and DETAIL_LOGIN
			// reload the content, and cancelling DETAIL_LOGIN closes the screen.
			case RequestResultCode.COMMENT_LIST:
				try{
					// Only the comic and touch fragments have a menu with a comment counter; the
					// "commentCount" extra defaults to 0.
					if(intent != null && mFragment != null){
						if(mFragment instanceof ComicFragment){
							((ComicFragment)mFragment).mMenuView.setCommentCount(intent.getIntExtra("commentCount", 0));
						}else if(mFragment instanceof TouchFragment){
							((TouchFragment)mFragment).mMenuView.setCommentCount(intent.getIntExtra("commentCount", 0));
						}
					}
				}catch(Exception e){}
				break;
			case 70:
				requestContent();
				break;
			case RequestResultCode.DETAIL_LOGIN:
				requestContent();
				break;
			}
		}
		else if(resultCode == Activity.RESULT_CANCELED){
			switch(requestCode){
			case RequestResultCode.DETAIL_LOGIN:
				finish();
				break;
			}
		}

		// Code 9 with result 901 opens registration with request code REGRISTRATION.
		if(requestCode == 9 && resultCode == 901){
			ActivityUtil.startActivityRegistrationForResult(this, RequestResultCode.REGRISTRATION);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// In animation-toon mode, releasing a volume key is consumed; ADJUST_SAME only shows the
		// volume UI and changes no level.
		if(Constant.isAnimationToon && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ){
			AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume ( AudioManager.STREAM_MUSIC ,  AudioManager.ADJUST_SAME ,  AudioManager.FLAG_SHOW_UI);
			return true;
		}
		else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK :
			// With no content loaded, back always closes the screen.
			if(mContentListVO == null){
				finish();
				return super.onKeyDown(keyCode, event);
			}
			try{
				// A fragment's onBackKeyDown returning false means it did not handle back itself.
				// The screen then returns RESULT_OK with the "articleFav" flag. If the fragment
				// handled it, or mFragment is null or of another type, the key is consumed and the
				// screen stays. Any exception closes it.
				if((mFragment instanceof ComicFragment && !((ComicFragment)mFragment).mMenuView.onBackKeyDown()) ||
						(mFragment instanceof TouchFragment && !((TouchFragment)mFragment).mMenuView.onBackKeyDown()) ||
						(mFragment instanceof StoreDetailMainFragment && !((StoreDetailMainFragment)mFragment).onBackKeyDown())
						)
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("articleFav",mContentListVO.isFavorite);
					intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					finish();
					return super.onKeyDown(keyCode, event);
				}
			}
			catch(NullPointerException e){
				finish();
			}
			catch(Exception e){
				finish();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// In animation or smart-toon mode, volume keys raise or lower the music stream and
			// show the volume UI; otherwise the system handles them.
			if(Constant.isAnimationToon || Constant.isSmartToon){
				AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					return true;
				}
			}else{				
				return super.onKeyDown(keyCode, event);	
			}

		default:
			return super.onKeyDown(keyCode, event);

		}
		// Reached after back was handled inside a fragment, so the event is consumed.
		return true;
	}

	
	
	/**
	 * Replaces both numbers before loading, which is how the direct-show path opens the first or
	 * latest article.
	 */
	public void requestContent(int titleNo,int articleNo){
		mTitleNo = titleNo;
		mArticleNo = articleNo;
		requestContent();
	}

	/**
	 * true moves to the next article and false to the previous one; without such a neighbour
	 * nothing happens. An exception, such as while mContentListVO is still null during a load, is
	 * only printed.
	 */
	public void requestContent(boolean preOrNext)
	{
		try{
			if(preOrNext){
				if(mContentListVO.hasNextActicle()){
					mArticleNo = mContentListVO.nextNo;
					requestContent();
				}
			}else{
				if(mContentListVO.hasPrevActicle()){
					mArticleNo = mContentListVO.prevNo;
					requestContent();
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void requestContent(){
		progressDialogShow();
		// Sound from the previous article is released, and a comic fragment's pending image
		// requests are stopped before new data arrives.
		SoundManager.instance.destroy();
		if( mFragment != null && mFragment instanceof ComicFragment){
			try{
				((ComicFragment)mFragment).mScrollView.mContentLayout.stopImageRequest();
			}catch(Exception e){e.printStackTrace();}
		}

		// The static Constant fields mirror the article being loaded; the download flag starts
		// false so network errors can close the screen.
		mContentListVO = null;
		Constant.isDownLoadDetail = false;
		Constant.indexArticle = mArticleNo;
		Constant.indexTitle = mTitleNo;
		// Only non-store articles with saved download images use local JSON. Both saved files must
		// be non-empty. The download path skips certification and animation and goes straight to
		// the status request. Any exception falls through to the network load.
		if(!isStoreDetail){
			try{
				List<DownloadArticle> arlist =  DownloadDAO.getInstance().selectDownLoadContentImages(mTitleNo,mArticleNo);

				// ダウンロード済みの場合は保存したJSONから表示
				if(arlist.size()>0)
				{
					String json = DiskLruCache.getDownLoadJson(mTitleNo,mArticleNo);
					String path = DiskLruCache.getDetailDownLoadJson(mTitleNo,mArticleNo);
					ContentDownLoadManager.FileEntry fileEntry = ContentDownLoadManager.instance.new FileEntry(new File(json));
					ContentDownLoadManager.FileEntry fileEntryDtail = ContentDownLoadManager.instance.new FileEntry(new File(path));
					String resultMyway = fileEntry.getString();
					String detailmyway = fileEntryDtail.getString();
					if(!resultMyway.isEmpty()&&!detailmyway.isEmpty())
					{
						mContentListVO= new ContentListVO(detailmyway);
						mContentListVO.setContentDownLoadVO(new JSONObject(detailmyway), new JSONObject(resultMyway),arlist);
						Constant.isDownLoadDetail = true;
						ToastUtil.show(R.string.download_data_detail_view,1);
						requestDetailStatus();
						return;
					}
				}
			}catch (Exception e) {
			}
		}

		// Errors close the screen unless it is already finishing or showing downloaded data.
		ApiUtil.getIns().getContentList(mTitleNo, mArticleNo, isStoreDetail, new Api.IResponseListener() {
			@Override
			public void onError(ConnectState state, String jsonMessage, String singularExceptionMessage, Object args) {
				if(!isFinishing() && !Constant.isDownLoadDetail){
					ToastUtil.showJsonMessage(jsonMessage);
					finish();
				}
			}

			@Override
			public void onComplete(String json, Object args) {
				ContentListVO vo = new ContentListVO(isStoreDetail, json);
				try{
					// A server-error response leaves mContentListVO null and stops the chain. An
					// exception while certifying is passed to onError with a generic message.
					if(!vo.isServerError()){
						mContentListVO = vo;
						requestCertification();
					}
				}catch(Exception e){
					onError(ConnectState.EXCEPTION, getResources().getString(R.string.popup_response_error), json, null);
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void requestCertification() {
		requestCertification("");
	}

	@Override
	public void requestCertification(String jsonMesage) {
	
		// The no-argument overload passes "" so no toast is shown; a non-empty message is shown
		// before the request.
		if(!jsonMesage.isEmpty())
		{
			ToastUtil.showLong(jsonMesage);
		}
		progressDialogShow();

		ApiUtil.getIns().getAuthUrl(mTitleNo, mArticleNo, isStoreDetail, true, new Api.IResponseListener() {
			@Override
			public void onError(ConnectState state, String jsonMessage, String singularExceptionMessage, Object args) {
				if(!isFinishing() && !Constant.isDownLoadDetail){
					ToastUtil.show(jsonMessage);
					finish();
				}
			}

			@Override
			public void onComplete(String json, Object args) {
				try {
					// Animated toons fetch animation data first; all other articles go straight to
					// the status request.
					mContentListVO.setDetailAuth(json);

					if(mContentListVO.isAniToon){
						requestAnimation();
					}
					else{
						requestDetailStatus();
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * アニメーションデータの取得
	 */
	private void requestAnimation(){
		// Both outcomes go on to the status request, so a failed animation fetch still shows the
		// article. The update popup appears after that request has started, and its button opens
		// the market page.
		ApiUtil.getIns().getContentAnimaitonList(mTitleNo, mArticleNo, new Api.IResponseListener() {
			@Override
			public void onError(ConnectState state, String jsonMessage, String singularExceptionMessage, Object args) {
				requestDetailStatus();
			}

			@Override
			public void onComplete(String json, Object args) {
				try {
					mContentListVO.setAnimationVO(json);
					requestDetailStatus();
					if(mContentListVO.isNeedUpdate){
						PopupDialog popup = PopupDialog.create(DetailMainActivity.this);
						popup.setTitle(getString(R.string.popup_updates_title));
						popup.setContent(getString(R.string.popup_updates_detailpage));
						popup.setButton(R.string.yes, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityUtil.startActivityMarket(DetailMainActivity.this, DrasaviaState.appDownloadURL);
							}
						}).show();
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * 作品の閲覧状態を取得してから画面を表示
	 */
	private void requestDetailStatus(){
		// Whether the content is readable is sent with the request. Both error and success end in
		// setDetailImageContent, so the screen is built either way.
		ApiUtil.getIns().getArticleStatus(mTitleNo, mArticleNo, isStoreDetail, mContentListVO.getEnableContent(), new Api.IResponseListener() {
			@Override
			public void onError(ConnectState state, String jsonMessage, String singularExceptionMessage, Object args) {
				setDetailImageContent();
			}

			@Override
			public void onComplete(String json, Object args) {
				// A null or empty response skips status parsing and logging.
				if(json != null && !"".equals(json)){
					try{
						JSONObject output = new JSONObject(json).getJSONObject("data");
						mContentListVO.setDetailStatuData(output);
						try
						{
							String tunel2Title = (mContentListVO.isChallenge ? TuneEventItems.CU: TuneEventItems.C).name();
							tunel2Title += "_"+mContentListVO.titleNo+ "_"+ mContentListVO.articleNo;
							// Reading type priority is purchase, then current rental, then rental
							// master, and free overrides all. For example, purchased and free
							// gives READ_TYPE_F, and none of the flags gives "".
							String readingType="";
							if(mContentListVO.getEnableContent())
							{
								if(mContentListVO.isPurchase){
									readingType=NClickUtil.READ_TYPE_P;
								}else if(mContentListVO.isRentCurrent){
									readingType=NClickUtil.READ_TYPE_R;
								}else if(mContentListVO.isRentMaster){
									readingType=NClickUtil.READ_TYPE_W;
								}
								
								if(mContentListVO.isFreeContent){
									readingType=NClickUtil.READ_TYPE_F;
								}
							Map<String,String> dimentions = new HashMap<>();
							// The log dimensions record whether the data came from a download
							// (Y/N) and the reading type.
							dimentions.put("DL",Constant.isDownLoadDetail?"Y":"N");
							dimentions.put("RT",readingType);
								NClickUtil.lcs(getApplicationContext(), getLcsParam(true)
										.setTid(String.valueOf(mTitleNo))
										.setArId(String.valueOf(mArticleNo))
										,dimentions);
								
								// singular event
								singularEvent(readingType);
							}else{
								
							//구매 페이지 페이지 본거 
								NClickUtil.lcs(getApplicationContext(), getLcsParam(false).setTid(String.valueOf(mTitleNo)).setArId(String.valueOf(mArticleNo)));
								
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}catch (JSONException | NullPointerException e) {
						e.printStackTrace();
					}
				}
				setDetailImageContent();
			}
		});
	}
	/**
	 * Called with true for readable content and false for the purchase page. isStoreComic picks
	 * the store or manga pair; for example, a store comic with false gives DetailStorePurchase.
	 */
	private NClickUtil.LcsParamerter getLcsParam(boolean isFree) {
		if(mContentListVO.isStoreComic){
			return isFree ? NClickUtil.LcsParamerter.DetailStore : NClickUtil.LcsParamerter.DetailStorePurchase;
		}else{
			return isFree ? NClickUtil.LcsParamerter.DetailManga : NClickUtil.LcsParamerter.DetailMangaPurchase;
		}
	}

	/**
	 * Prefixes for the status-handling label: CU for challenge titles, C otherwise.
	 */
	public enum TuneEventItems 
	{
		C,
		CU,
		N,
		NU,
		M
	}

	/**
	 * Builds the CONTENT_VIEW payload: title number, title (null when no content), article number,
	 * view method, user number, and platform STORE or MANGA from isStoreDetail. Failures are only
	 * printed.
	 */
	public void singularEvent(
			String viewMethod
	) {
		try {
			JSONObject jsonData = new JSONObject();
			SingularEventUtillsKt.makeJsonObject (jsonData, SingularEventLogKeyEnum.TITLE_NO.getKeyName(), String.valueOf(mTitleNo));
			SingularEventUtillsKt.makeJsonObject (jsonData, SingularEventLogKeyEnum.TITLE.getKeyName(), mContentListVO != null ? mContentListVO.title : null);
			SingularEventUtillsKt.makeJsonObject (jsonData, SingularEventLogKeyEnum.ARTICLE_NO.getKeyName(), String.valueOf(mArticleNo));
			SingularEventUtillsKt.makeJsonObject (jsonData, SingularEventLogKeyEnum.VIEW_METHOD.getKeyName(), viewMethod);
			SingularEventUtillsKt.makeJsonObject (jsonData, SingularEventLogKeyEnum.USER.getKeyName(), String.valueOf(GlobalInfoUser.userNo));

			SingularEventLogPlatformEnum platformName;
			if(isStoreDetail){
				platformName = SingularEventLogPlatformEnum.STORE;
			} else {
				platformName = SingularEventLogPlatformEnum.MANGA;
			}

			SingularEventUtillsKt.makeJsonObject (jsonData, SingularEventLogKeyEnum.PLATFORM.getKeyName(), platformName.getPlatformName());

			SingularEventUtillsKt.sendEventLog(SingularEventLogEventNameEnum.CONTENT_VIEW.getEventName(), jsonData);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * 作品のイメージリスト、コメントの数取得の
	 * 終わったらコメントの数、作品のイメージリストを出力しようとする
	 *
	 */
	private void setDetailImageContent(){

		// Nothing is built while no content is loaded, and the progress indicator stays until a
		// later load succeeds.
		if(mContentListVO != null){
			if(isStoreDetail) {
				String novelEpubTypeStr = novelEpubType;
				if (novelEpubTypeStr == null) {
					createBookDetailFragment();
				} else {
					switch (novelEpubTypeStr) {
						case "E":
							createNovelBookDetailFragment();
							break;
						default:
							createBookDetailFragment();
							break;
					}
				}
			} else {
				createDetailFragment(mContentListVO.isTouchComic);
			}
			
			// Sends the Facebook event that was put off in onCreate, now that the title is known.
			if(mFacebookLogPending){
				mFacebookLogPending = false;
				faceBookCustomeLog();
			}
			// A type "E" novel shows only its closing popup and has no fragment.
			if (mFragment != null) ((IDetailFragment)mFragment).setData(mTitleNo, mArticleNo, mPosition, mContentListVO);
			// Only readable content is recorded. The article state is merged under the STORE or
			// Toon code, and read history under STORE, BEST for challenge titles, or Toon.
			if(mContentListVO.getEnableContent()){

				ArticleState info;
				try {
					info = new ArticleState
							(
									isStoreDetail ? ArticleDAO.Service.STORE.getCode() : ArticleDAO.Service.Toon.getCode() ,
									mTitleNo, mArticleNo,
									mContentListVO.title, mContentListVO.authorName, mContentListVO.titleThm,
									0, 0, 0, new Date(), mContentListVO.isChallenge, novelEpubType
							);

					ArticleDAO.getInstance(getApplicationContext()).margeArticleState(info);

					// Recent Read
					if(isStoreDetail) {
						ArticleReadHistory recentInfo =  new ArticleReadHistory (
								ArticleDAO.Service.STORE.getCode(),
								mTitleNo, 0, mContentListVO.title,
								mContentListVO.titleThm, mArticleNo,
								mContentListVO.article, mContentListVO.articleThm,
								mContentListVO.authorName, "N", new Date());
						ArticleReadHistoryDAO.getInstance(getApplicationContext()).mergeAndDeleteLimitedArticle(recentInfo);

					} else if (mContentListVO.isChallenge) {
						ArticleReadHistory recentInfo =  new ArticleReadHistory (
								ArticleDAO.Service.BEST.getCode(),
								mTitleNo, 0, mContentListVO.title,
								mContentListVO.titleThm, mArticleNo,
								mContentListVO.article, mContentListVO.articleThm,
								mContentListVO.authorName, "N", new Date());
						ArticleReadHistoryDAO.getInstance(getApplicationContext()).mergeAndDeleteLimitedArticle(recentInfo);

					} else {
						ArticleReadHistory recentInfo =  new ArticleReadHistory (
								ArticleDAO.Service.Toon.getCode(),
								mTitleNo, 0, mContentListVO.title,
								mContentListVO.titleThm, mArticleNo,
								mContentListVO.article, mContentListVO.articleThm,
								mContentListVO.authorName, "N", new Date());
						ArticleReadHistoryDAO.getInstance(getApplicationContext()).mergeAndDeleteLimitedArticle(recentInfo);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs outside the try, so the view count rises even when the database writes
				// failed.
				pref.setInt("countView", pref.getInt("countView") + 1).save();
				mPosition = 0;
			}
			progressDialogDismiss();
		}
	}

	/**
	 * ePubノベル用のポップアップを表示し、ボタンで画面を閉じる
	 */
	private void createNovelBookDetailFragment(){
		PopupDialog popup = PopupDialog.create(DetailMainActivity.this);
		popup.setContentText(R.string.web_limited_title_popup_web);
		popup.setEnableCancel(false, false, false)
				.setButtonRight(R.string.web_limited_title_popup_button, v -> {
					closeActivity();
				})
				.show();
	}

	private void closeActivity(){
		finish();
	}

	private void createBookDetailFragment(){
		// Makes a store fragment only when none exists; an existing fragment is kept and gets new
		// data. Executing pending transactions attaches it before setData is called, and
		// commitAllowingStateLoss lets this run from callbacks after state is saved.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		DebugUtil.v("(mFragment == null) = "+(mFragment == null));
		boolean isFragmentInitialize = mFragment == null ? true : false;
		DebugUtil.v("isFragmentInitialize1 = "+isFragmentInitialize);
		DebugUtil.v("isFragmentInitialize2 = "+isFragmentInitialize);

		if(isFragmentInitialize){
			mFragment = new StoreDetailMainFragment();
			try{
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(R.id.detail_fragment_layout, mFragment);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
				manager.executePendingTransactions();
			}catch(Exception e){e.printStackTrace();}
		}
	}
	private void createDetailFragment(boolean isTouchComic){
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// An existing fragment is replaced only when it is the other comic type. For example, a
		// ComicFragment with isTouchComic true becomes a TouchFragment. Any other type, including
		// a store fragment, is kept.
		boolean isFragmentInitialize = mFragment == null ? true : false;
		
		// 表示中のフラグメントが逆の種類の場合のみ作り直す
		if(!isFragmentInitialize){
			if(isTouchComic){
				isFragmentInitialize = mFragment instanceof ComicFragment;
			}else{
				isFragmentInitialize = mFragment instanceof TouchFragment;
			}
		}
		
		
		if(isFragmentInitialize){
			if(isTouchComic){
				mFragment = new TouchFragment();
			}else{
				mFragment = new ComicFragment();
			}
			try{
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(R.id.detail_fragment_layout, mFragment);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
				manager.executePendingTransactions();
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	@Override
	public void useAdvertisement() {
		// Runs only with loaded content on a live screen, sending the product number and reward
		// token. A NOT_CONNECT error shows a popup that cannot be dismissed, with retry calling
		// this method again and cancel reloading. Other errors reload at once. Success shows the
		// remaining time formatted from possibleTime and then reloads.
		if(mContentListVO != null && !isFinishing()){
			ApiUtil.getIns().useAdvertisement(mTitleNo, mArticleNo, mContentListVO.productNo, mContentListVO.bannerRewardVodToken, new Api.IResponseListener() {
				@Override
				public void onError(ConnectState state, String jsonMessage, String singularExceptionMessage, Object args) {
					DebugUtil.v("@@@@@@@@@@ onError ",state.toString(),singularExceptionMessage);
					ToastUtil.showJsonMessage(singularExceptionMessage);
					isRewardCompleteState = false;
					if(state == ConnectState.NOT_CONNECT){
						PopupDialog.create(DetailMainActivity.this).setEnableCancel(false, false, true)
								.setTitle("連線發生異常。")
								.setContent("請確認連線狀況後再嘗試一次。")
								.setButton(R.string.detail_popup_reward_error_popup_button, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										useAdvertisement();
									}
								})
								.setButtonCancle(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										requestContent();
									}
								})
								.show();

					}
					else{
						requestContent();
					}
				}

				@Override
				public void onComplete(String json, Object args) {
					DebugUtil.v("@@@@@@@@@@ Complete ", json);
					isRewardCompleteState = false;
					try {
						ToastUtil.showLong(getResources().getString(R.string.detail_popup_reward_complete, getTimeFormatRent(mContentListVO.possibleTime)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					requestContent();
				}
			});
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

}
