/*
 * Downloads a sorted list of articles for one title, one article at a time, and shows the progress
 * as a ring. For each article, downloadNextArticle fetches the content list and then an auth
 * payload, and starts a DownloadFileAsync that saves every image in the background. On success,
 * onPostExecute stores the article record and both JSON payloads, advances currentArticleCount and
 * calls downloadNextArticle again, so the chain stops once every index has been used. The
 * activity's counters and isCanceled flag are shared by the task, the ring view and the callbacks,
 * and a failure at any stage shows a popup whose retry button restarts the current article.
 */
package jp.drasavia.plus.ui.download.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DebugLog;

public class ArticleListDowndingActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private RelativeLayout				progressLayout;
	private ProgressView				progressView;
	private TextView 					mProgressTxt,
										mNowLoadingTxt,
										mArticleNameTxt;
	/**
	 * Set by the cancel text, by the task's cancellation and by a failed content-list request. It
	 * is checked by the auth callback and on each loop pass of the task, and the retry buttons
	 * reset it to false.
	 */
	private boolean						isCanceled			= false;
	private TextView					mDownloadCanceltext ;
	/**
	 * Article numbers from the intent, sorted ascending in onCreate so they download in numeric
	 * order; currentArticleCount indexes into this array.
	 */
	private int[]						mArticleNo ;
	private int							mTitleNo ;
	/**
	 * The article counters drive the outer chain, and currentArticleCount rises by one per saved
	 * article. The content counters hold the image count of the article in progress and the index
	 * of the last saved image.
	 */
	private int							lenghtArticleCount	= 0 ,
										currentArticleCount	= 0 ,
										lenghtContentCount	= 0 ,
										currentContentCount	= 0 ;
	private ImageView					mThumnail;
	private String						mDownLoadFileName ;
	/**
	 * Replaced by each successful content-list response and completed with the auth data before
	 * the task runs.
	 */
	ContentListVO 						mContentListVO ;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getExtras() is used without a null check and the array is sorted and measured at once,
		// so the starting intent must carry a bundle with a non-null articleNoArray.
		mTitleNo = getIntent().getExtras().getInt("titleNo",0);
		mArticleNo = getIntent().getExtras().getIntArray("articleNoArray" );
		Arrays.sort(mArticleNo);
		lenghtArticleCount = mArticleNo.length;

		// Leftover files are cleared before the first request, and any exception from the manager
		// is only printed, so the screen still opens.
		trashFileDelete();
		initView();
	}
	
	@Override protected void onResume()
	{
		super.onResume();
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.Downloaded);
	}
	public void trashFileDelete()
	{
		try
		{
			ContentDownLoadManager.instance.deleteTrashFile();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initView()
	{
		setActionBarTitle(R.string.download_ing);
		setContentView(R.layout.article_download_ing_layout);
		
		progressLayout = (RelativeLayout) findViewById(R.id.downloading_progress_layout);
		progressView = new ProgressView(this);
		progressLayout.addView(progressView);

		mThumnail = (ImageView) findViewById(R.id.downloading_img);
		mProgressTxt = (TextView) findViewById(R.id.downloading_text);
		mArticleNameTxt = (TextView) findViewById(R.id.article_name_text);
		mNowLoadingTxt = (TextView) findViewById(R.id.downloading_now_text);
		mDownloadCanceltext = (TextView) findViewById(R.id.download_cancel_text);
		mDownloadCanceltext.setOnClickListener(this);

		// The counter starts at 0 of N, and each article's auth callback raises it to that
		// article's 1-based position.
		mProgressTxt.setText(getResources().getString(R.string.download_progress_text, 0, lenghtArticleCount));

		downloadNextArticle();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		DebugLog.v("onKeyDown:" + keyCode);
		// back, search and D-pad keys are swallowed while downloading
		switch (keyCode)
		{
			// The back key is consumed, so the screen can only be left through the cancel text or
			// a popup button.
			case KeyEvent.KEYCODE_BACK:
				return true;
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
				DebugLog.v("onKeyDown() !!");
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override public void onClick(View v)
	{
		if(!DrasaviaUtil.enableClickFastCheck()) return ;
		
		if(v == mDownloadCanceltext )
		{
			// task is null until the first auth response arrives, so a cancel before then only
			// sets the flag and finishes.
			if(task != null )
			{
				task.cancel(true);
			}
			isCanceled = true ;
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * One step of the chain. While indexes remain, it requests the current article; otherwise it
	 * shows the completed state. With three articles, the calls at counts 0, 1 and 2 request
	 * articles, and the call at count 3 shows completion.
	 */
	private void downloadNextArticle()
	{
		if(lenghtArticleCount > currentArticleCount)
		{
			ApiUtil.getIns().getContentList(
					mTitleNo, 
					mArticleNo[currentArticleCount],
					false, 
					new Api.IResponseListener() {
				@Override public void onComplete(String json, Object result) 
				{
					// A non-null message in the response counts as a failure and goes to this
					// listener's own onError, which shows the retry popup.
					if(DrasaviaUtil.getMessage(json) != null)
					{
						onError(null, ("" ), json, null);
						return ;
					}
					mContentListVO = new ContentListVO(json);
					// The same index is reused because currentArticleCount only changes after the
					// task saves the article, so both requests and the task refer to one article.
					ApiUtil.getIns().getDownLoadAuthUrl(mTitleNo, mArticleNo[currentArticleCount], false, new Api.IResponseListener() {
						@Override public void onComplete(String json, Object result) 
						{
							try
							{
								// A cancel made while this request was in flight stops here,
								// before any task is created.
								if(isCanceled) return ;
								mProgressTxt.setText(getResources().getString(R.string.download_progress_text, currentArticleCount+1, lenghtArticleCount));
								mContentListVO.setDetailAuth(json);
								
								// This is set before downloadArticle and before the task starts,
								// because both divide by this count or loop over it.
								lenghtContentCount = mContentListVO.getContentVOAll().length ;
								
								progressView.downloadArticle();
								
								// The content-list JSON becomes detailJson and the auth response
								// becomes json, and onPostExecute caches them under separate cache
								// names.
								task = new DownloadFileAsync(mContentListVO.getJSON(), json, mContentListVO);
								task.execute("");
								
								Constant.indexTitle = mTitleNo;
								Constant.indexArticle = mArticleNo[currentArticleCount];
								
								NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.Downloaded.setTid(String.valueOf(mTitleNo)).setArId(String.valueOf(mArticleNo[currentArticleCount])));
							}
							catch (Exception e)
							{
								e.printStackTrace();
								onError(null, "", json, null);
							}
						}
						
						@Override public void onError(ConnectState state, String url, String json, Object result)
						{
							try
							{
								// Retry resets the flag and calls downloadNextArticle with the
								// unchanged index, so the content list and the auth data are both
								// requested again. A BadTokenException from a window that is gone
								// is ignored.
								PopupDialog.create(ArticleListDowndingActivity.this)
										.setButton(getResources().getString(R.string.download_ing_close), ( v -> ArticleListDowndingActivity.this.finish()),
												getResources().getString(R.string.download_list_popup_again_text), ( v ->
												{
													isCanceled = false;
													downloadNextArticle();
												}))
										.setContent(getResources().getString(R.string.download_list_popup_error_ing_text))
										.setEnableCancel(false, false, false).show();
							} catch(WindowManager.BadTokenException e){}
						}
					});
				}
				
				@Override public void onError(ConnectState state, String url, String json, Object result) 
				{
					try
					{
						PopupDialog.create(ArticleListDowndingActivity.this)
								.setButton(getResources().getString(R.string.download_ing_close), new View.OnClickListener() {
									@Override public void onClick(View v)
									{
										ArticleListDowndingActivity.this.finish();
									}
								},
										getResources().getString(R.string.download_list_popup_again_text), new View.OnClickListener() {
											@Override public void onClick(View v)
											{
												isCanceled = false;
												downloadNextArticle();
											}
										})
								.setContent(getResources().getString(R.string.download_list_popup_error_ing_text))
								.setEnableCancel(false, false, false).show();
					} catch(WindowManager.BadTokenException e){}
					// This path also marks the download as canceled until the user taps retry,
					// which the auth error path does not do.
					isCanceled = true;
				}
			});
		}
		else
		{
			// In the completed state the cancel text is relabeled, the loading label is hidden and
			// the ring jumps to full, and the confirm button returns RESULT_OK.
			mDownloadCanceltext.setText(getResources().getText(R.string.download_complete_text));
			mNowLoadingTxt.setVisibility(View.INVISIBLE);
			progressView.downloadComplete();
			try
			{
				// No popup is shown if the activity is already finishing.
				if(!isFinishing())
				{
					PopupDialog.create(this)
							.setButton(getResources().getString(R.string.download_list_popup_confirm_text), ( v ->
							{
								setResult(RESULT_OK);
								finish();
							}))
							.setContent(getResources().getString(R.string.download_complete_text))
							.setEnableCancel(false, false, false).show();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
	}
	
	/**
	 * Draws a grey full circle and a content-colored arc that starts at the top and grows toward
	 * completeContentValue over several frames.
	 */
	class ProgressView extends View
	{
		private Paint paintPathArticle;
		private Paint paintPathContent;
		private Paint paintPathBackground;
		private int tempArticleCompleteValue = 0;
		/**
		 * Angles are in degrees: startValue -90 starts the arc at twelve o'clock, and maxValue is
		 * the sweep that is reached once everything is done.
		 */
		private int completeArticleValue = 0,
				completeContentValue = 0,
				drawContentValue = 0,
				drawContentValuePerDraw = 1,
				startValue = -90,
				maxValue = 365,
				drawPadding = 20,
				drawSize = 0,
				drawX = 0,
				drawY = 0;
		private boolean enableDraw = false;
		private RectF drawArcRect = new RectF();
		
		public ProgressView(Context context)
		{
			super(context);
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

			paintPathBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintPathBackground.setStyle(Paint.Style.STROKE);
			paintPathBackground.setStrokeWidth(12);
			paintPathBackground.setColor(Color.GRAY);
			
			paintPathArticle = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintPathArticle.setStyle(Paint.Style.STROKE);
			paintPathArticle.setStrokeWidth(24);
			paintPathArticle.setColor(getResources().getColor(R.color.drasavia_a50));
			paintPathArticle.setStrokeCap(Paint.Cap.ROUND);
			paintPathArticle.setStrokeJoin(Paint.Join.ROUND);
			
			paintPathContent = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintPathContent.setStyle(Paint.Style.STROKE);
			paintPathContent.setStrokeWidth(24);
			paintPathContent.setColor(getResources().getColor(R.color.primary));
			paintPathContent.setStrokeCap(Paint.Cap.ROUND);
			paintPathContent.setStrokeJoin(Paint.Join.ROUND);
		}
		
		/**
		 * Called as an article's task starts. It remembers where the previous article ended, moves
		 * the article target to this article's share, and puts the content target one image step
		 * beyond the previous end. With maxValue 365, three articles and index 0, the target is
		 * 365/3*1 = 121, and with four images the content target is 121/4 = 30.
		 */
		public void downloadArticle()
		{
			tempArticleCompleteValue = completeArticleValue;
			completeArticleValue = maxValue / lenghtArticleCount * (1 + currentArticleCount);
			completeContentValue = ((completeArticleValue - tempArticleCompleteValue) / lenghtContentCount) + tempArticleCompleteValue;
			invalidate();
		}
		
		/**
		 * After image k is saved, the target is the previous end plus k+1 image steps, capped at
		 * the article target. Continuing the example, k=1 gives 30*2 = 60 and k=3 gives 120.
		 */
		public void downloadContent()
		{
			completeContentValue = ((completeArticleValue - tempArticleCompleteValue) / lenghtContentCount * (1 + currentContentCount)) + tempArticleCompleteValue;
			if(completeContentValue > completeArticleValue){
				completeContentValue = completeArticleValue;
			}
			invalidate();
		}
		
		public void downloadComplete()
		{
			completeArticleValue = maxValue;
			completeContentValue = maxValue;
			// This step makes the next frame land exactly on maxValue.
			drawContentValuePerDraw = maxValue - drawContentValue;
			invalidate();
		}
		
		@Override protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			if(enableDraw){
				canvas.drawCircle(drawX, drawY, drawSize/2, paintPathBackground);
				
				// Each frame adds the current step to the drawn sweep before drawing the arc.
				drawContentValue += drawContentValuePerDraw;
				canvas.drawArc(drawArcRect, startValue, drawContentValue, false, paintPathContent);
				
				if(drawContentValue < completeContentValue){
					// Each frame advances a tenth of the remaining gap, at least one degree, so a
					// gap of 100 gives a step of 10. The view keeps invalidating until it catches up.
					drawContentValuePerDraw = Math.max(1, (completeContentValue - drawContentValue) / 10);
					invalidate();
				}else{
					// Once the arc has caught up, the step resets to 1 and no new frame is
					// requested until a download method invalidates the view.
					drawContentValuePerDraw = 1;
				}
			} else if(getMeasuredWidth() * getMeasuredHeight() > 0){
				drawSize = getMeasuredWidth();
				drawX = drawY = drawSize/2;
				drawSize -= drawPadding;
				drawArcRect.set(drawPadding, drawPadding, drawSize, drawSize);
				drawSize -= drawPadding;
				enableDraw = true;
				invalidate();
			}
		}
		
	}
	
	/**
	 * Task for the article in progress, replaced for each article and cancelled by the cancel
	 * text.
	 */
	private DownloadFileAsync task ;
	class DownloadFileAsync extends AsyncTask<String, Integer, Integer>
	{
		int cnt = 0;
		String detailJson ;
		String json ;
		ContentListVO  contentListVOList ;
		
		public DownloadFileAsync(String detailJson, String json, ContentListVO contentListVOList )
		{

			this.detailJson = detailJson ;
			this.json = json ;
			this.contentListVOList = contentListVOList;
		}
		/**
		 * This constructor leaves detailJson null.
		 */
		public DownloadFileAsync(String json, ContentListVO contentListVOList )
		{

			this.json = json ;
			this.contentListVOList = contentListVOList;
		}
		

		/**
		 * Runs on the UI thread after a cancel, then marks the screen canceled and closes it.
		 */
		@Override protected void onCancelled()
		{
			isCanceled = true;
			finish();
			super.onCancelled();
		}

		/**
		 * Saves the images of one article in order, checking connectivity and the cancel flag
		 * before each one. It returns an error or cancel code, or the article number once every
		 * image is saved.
		 */
		@Override protected Integer doInBackground(String... params)
		{
			cnt = 0;
			for(int i = 0 ; i < lenghtContentCount ; i++)
			{
				if (!NetworkState.getIns().isNetworkConnected())
				{
					return Utils.DOWNLOAD_ERROR_CODE;
				}

				if (isCanceled)
				{
					return Utils.DOWNLOAD_CANCEL_CODE;
				}


				ContentVO vo = contentListVOList.getContentVOAll()[i] ;
				try
				{
					DebugLog.v("[DownLoad img path]" , vo.imagePath);
					URL url = new URL(vo.imagePath) ;
					// Any query string after '?' is dropped from the image name before it is
					// turned into a file name, and cutPath returns empty or null names unchanged.
					mDownLoadFileName = cutPath(vo.imageName);
					ContentDownLoadManager.instance.contentDownLoad(url, Utils.keyToFilename(mDownLoadFileName),contentListVOList.titleNo, contentListVOList.articleNo);
					// The index is passed to onProgressUpdate, which applies it on the UI
					// thread. The value 0 means the first image of the article has been saved.
					publishProgress(i);
				}
				catch (UnknownHostException e)
				{
					return Utils.DOWNLOAD_ERROR_CODE;
				}
				catch (IOException e)
				{
					return Utils.DOWNLOAD_ERROR_CODE;
				}
			}

			return contentListVOList.articleNo;
		}
		
		private String cutPath(String path){
			if(TextUtils.isEmpty(path)) return path;
			String[] tempArray = path.split("\\?");
			return tempArray[0];
		}

		@Override protected void onPreExecute()
		{
			super.onPreExecute();
		}

		/**
		 * An error result shows the retry popup and sets the flag, and a cancel result only
		 * cancels. Any other value is the finished article's number.
		 */
		@Override protected void onPostExecute(Integer resultCompleteArticle)
		{
			if (resultCompleteArticle == Utils.DOWNLOAD_ERROR_CODE) { // 에러 표시

				try
				{
					PopupDialog.create(ArticleListDowndingActivity.this)
							.setButton(getResources().getString(R.string.download_ing_close), new View.OnClickListener() {
								@Override public void onClick(View v)
								{
									ArticleListDowndingActivity.this.finish();
								}
							},
									getResources().getString(R.string.download_list_popup_again_text), new View.OnClickListener() {
										@Override public void onClick(View v)
										{
											isCanceled = false;
											downloadNextArticle();
										}
									})
							.setContent(getResources().getString(R.string.download_list_popup_error_ing_text))
							.setEnableCancel(false, false, false).show();
				}
				catch (WindowManager.BadTokenException e)
				{
					
				}
				isCanceled = true;
				this.cancel(true);
			} else if(resultCompleteArticle == (Utils.DOWNLOAD_CANCEL_CODE)){
				this.cancel(true);
			}else {
				
				// 모든 정보 저장
				
				DownloadArticle downLoadArticle = new DownloadArticle() ;
				downLoadArticle.setArticleNo(resultCompleteArticle);
				downLoadArticle.setTitleNo(mTitleNo);
				downLoadArticle.setTitleName(contentListVOList.title);
				downLoadArticle.setArticleName(contentListVOList.article);
				downLoadArticle.setDownloadDt(new Date());
				downLoadArticle.setArticleThm(contentListVOList.articleThm);
				
				// The record is inserted, and then both payloads are cached under the key
				// titleNo_articleNo, such as "12_5" for title 12 and article 5. After that the
				// counter advances and the next article starts.
				ContentDownLoadManager.instance.insertArticleImages(downLoadArticle);
				
				ContentDownLoadManager.instance.put(ContentDownLoadManager.defaultCacheName, mTitleNo + "_" + resultCompleteArticle , json, mTitleNo, resultCompleteArticle);
				ContentDownLoadManager.instance.put(ContentDownLoadManager.dldetailCacheName, mTitleNo + "_" + resultCompleteArticle , detailJson, mTitleNo, resultCompleteArticle);
				currentArticleCount ++;
				downloadNextArticle();
				
			}
			super.onPostExecute(resultCompleteArticle);
		}

		@Override protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			// Stores the index of the saved image so that downloadContent can compute the ring
			// target.
			currentContentCount = values[0];

			if(currentContentCount == 0){
				DefaultImageLoader.getInstance().displayImage(contentListVOList.articleThm, mThumnail);
				mArticleNameTxt.setText(contentListVOList.article);
			}
			// The loading label toggles its visibility on every saved image, so it blinks while
			// images arrive.
			mNowLoadingTxt.setVisibility(mNowLoadingTxt.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
			progressView.downloadContent();
		}
	}
}
