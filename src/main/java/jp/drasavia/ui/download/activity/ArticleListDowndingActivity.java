/*
 * Downloads a batch of articles one after another, taking the title number and the article numbers
 * from the launching intent and sorting the numbers ascending first. For each article,
 * downloadNext asks AccountApi for its content, and a DownloadTask then fetches every page image
 * in the background. When the task ends, its onPostExecute stores the article record and raw
 * content, advances currentIndex and calls downloadNext again, until a completion dialog ends the
 * batch. The shared fields currentIndex, partIndex, partCount and totalCount drive both the
 * progress text and the ProgressView ring, while the cancelled flag stops the page loop between
 * pages.
 */
package jp.drasavia.ui.download.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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

import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.data.ContentInfo;
import jp.drasavia.data.PageData;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.detailview.image.ImageLoader2;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Logger;
import jp.drasavia.util.TrackingLogger;

import tw.drasavia.R;

public class ArticleListDowndingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Draws a gray circle with a colored arc that eases toward sweepLimit, in degrees from the top
	 * (startAngle -90). maxAngle is 365, so each article's share is maxAngle / totalCount in
	 * integer division: with 3 articles the share is 121.
	 */
	class ProgressView extends View {
        private int previousProgress = 0;
        private int progress = 0;
        private int sweepLimit = 0;
        private int sweptAngle = 0;
        private int sweepStep = 1;
        private boolean started = false;
        private int startAngle = -90;
        private int maxAngle = 15 * 24 + 5;
        private int strokeInset = 20;
        /**
         * Holds the full measured width at first and is later reduced to the circle's drawn
         * diameter.
         */
        private int diameter = 0;
        private int centerX = 0;
        private int centerY = 0;
        private RectF arcBounds = new RectF();
        private Paint grayPaint;
        private Paint alphaPaint;
        private Paint strokePaint;
        public ProgressView(Context context) {
            super(context);
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            grayPaint.setStyle(Paint.Style.STROKE);
            grayPaint.setStrokeWidth(12);
            grayPaint.setColor(Color.GRAY);
            alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            alphaPaint.setStyle(Paint.Style.STROKE);
            alphaPaint.setStrokeWidth(24);
            alphaPaint.setColor(getResources().getColor(R.color.drasavia_alpha));
            alphaPaint.setStrokeCap(Paint.Cap.ROUND);
            alphaPaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(24);
            strokePaint.setColor(getResources().getColor(R.color.drasavia));
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
        }
        /**
         * Moves the target to the end of the current article's share and lets the ring run one
         * part ahead. With a share of 121, currentIndex 0 and partCount 4, progress becomes 121
         * and sweepLimit becomes 121/4 = 30. This assumes that totalCount and partCount are
         * nonzero.
         */
        public void onArticleStart() {
        	previousProgress = progress;
        	progress = (maxAngle / totalCount) * (currentIndex+1);
        	sweepLimit = ((progress - previousProgress) / partCount) + previousProgress;
        	invalidate();
        }
        /**
         * Needs partIndex to be set first by the background loop. Continuing the example,
         * partIndex 1 gives (121/4)*2 = 60. The cap keeps the target inside the article's share.
         */
        public void onPartDownloaded() {
        	sweepLimit = (((progress - previousProgress) / partCount) * (partIndex+1)) + previousProgress;
        	if(sweepLimit > progress){
        		sweepLimit = progress;
        	}
        	invalidate();
        }
        /**
         * Sets the step to the whole remaining gap, so the next frame jumps straight to the full
         * angle: from 200 degrees the step is 165.
         */
        public void complete() {
        	progress = maxAngle;
        	sweepLimit = progress;
        	sweepStep = progress - sweptAngle;
        	invalidate();
        	
        }
        @SuppressLint("NewApi")
		@Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The first pass waits for a nonzero measured size and draws nothing. It uses the
            // width for both center coordinates, so it assumes a square view. For a width of 300
            // the center is 150 and the arc bounds are 20 to 280. The circle's radius becomes 130,
            // which matches the arc.
            if (!started) {
            	if (getMeasuredWidth() * getMeasuredHeight() > 0 ) {
            		diameter = getMeasuredWidth();
            		centerX = diameter/2;
            		centerY = diameter/2;
            		diameter -= strokeInset;
            		arcBounds.set(strokeInset, strokeInset, diameter, diameter);
            		diameter -= strokeInset;
					started = true;
					invalidate();
				}
            }else {
            	canvas.drawCircle(centerX, centerY, diameter/2, grayPaint);
            	// Each frame adds sweepStep. While the target is ahead, the step is a tenth of the
            	// remaining gap (at least 1), so the ring slows as it nears the target: from 0
            	// toward 30 the step is 3. Once the target is reached, the view stops invalidating
            	// itself.
            	sweptAngle += sweepStep;
            	canvas.drawArc(arcBounds, startAngle, sweptAngle, false, strokePaint);
            	if(sweptAngle >= sweepLimit){
            		sweepStep = 1;
            	}else {
	            	sweepStep = Math.max(1, (sweepLimit - sweptAngle) / 10);
	            	invalidate();
				}
            }
        }
    }

	private ImageView downloadImage;
	private TextView progressText,articleNameText,downloadingNowText,cancelText;
	private RelativeLayout progressLayout;
	private ProgressView progressView;
	
	/**
	 * Written on the UI thread and read by the background page loop before each page. Setting it
	 * makes the loop stop at the next page boundary.
	 */
	private boolean cancelled = false;
	
	private DownloadTask downloadTask;
	
	/**
	 * currentIndex is the position in articleNos of the article being downloaded. partCount is
	 * that article's page count, and partIndex is the last page written.
	 */
	private int titleNo,
				totalCount=0,
				currentIndex = 0,
				partCount = 0,
				partIndex = 0;
	
	private int[] articleNos;
	private String currentFileName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arrays.sort reorders the intent's array in place, so articles download in ascending
		// number order. The download cache is cleared before any view or download starts.
		titleNo = getIntent().getExtras().getInt("titleNo", 0);
		articleNos = getIntent().getExtras().getIntArray("articleNoArray");
		Arrays.sort(articleNos);
		totalCount = articleNos.length;
		clearDownloadCache();
		initViews();
		
	}

	private void initViews(){
		this.setActionBarTitle(R.string.download_ing);
		setContentView(R.layout.article_download_ing_layout);
		progressLayout = (RelativeLayout)findViewById(R.id.downloading_progress_layout);
		// The ring is built with the application context and added to the layout in code.
		progressView = new ProgressView(this.getApplicationContext());
		progressLayout.addView(progressView);
		downloadImage = (ImageView)findViewById(R.id.downloading_img);
		progressText = (TextView)findViewById(R.id.downloading_text);
		articleNameText = (TextView)findViewById(R.id.article_name_text);
		downloadingNowText = (TextView)findViewById(R.id.downloading_now_text);
		cancelText = (TextView)findViewById(R.id.download_cancel_text);
		cancelText.setOnClickListener(this);
		
		progressText.setText(this.getResources().getString(R.string.download_progress_text, 0 , totalCount));
		
		downloadNext();
	}
	
	/**
	 * When currentIndex has reached totalCount, every article is done and the else branch shows
	 * the completion dialog instead of requesting another article.
	 */
	private void downloadNext(){
		if (totalCount > currentIndex) {
			AccountApi.requestArticle(titleNo, articleNos[currentIndex], new ApiCallbacks.ArticleCallback() {
				@Override
				public void onFail(String message) {
					DialogBuilder.create((Context) ArticleListDowndingActivity.this)
						.setButtons(getResources().getString(R.string.download_list_popup_again_text),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Retry clears the flag and requests the same currentIndex
										// again, because the index only advances after a
										// successful save.
										cancelled = false;
										downloadNext();
									}
								},
								getResources().getString(R.string.download_ing_close),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								}
						)
						.setMessage(getResources().getString(R.string.download_list_popup_error_ing_text))
						.setCancelFlags(false, false, false)
						.show();
					cancelled = true;
					super.onFail(message);
				}
				@Override
				public void onComplete(ContentInfo article) {
					// partCount must be set before onArticleStart, which divides by it, and before
					// the task, which loops over it. The first two constructor arguments are not
					// stored.
					progressText.setText(getResources().getString(R.string.download_progress_text, currentIndex+1 ,totalCount));
					partCount = article.getPages().length;
					progressView.onArticleStart();
					downloadTask = new DownloadTask(0, 0,article);
					downloadTask.execute("");
					
					AppConfig.currentTitleNo = titleNo;
					AppConfig.currentArticleNo = articleNos[currentIndex];

					TrackingLogger.track(ArticleListDowndingActivity.this);
					super.onComplete(article);
				}
			});
		}else {
			cancelText.setText(getResources().getText(R.string.download_complete_text));
			downloadingNowText.setVisibility(View.INVISIBLE);
			progressView.complete();
			// The dialog uses non-cancelable flags, so only its button ends the activity, with
			// RESULT_OK.
			DialogBuilder.create((Context) this)
			.setButton(getResources().getString(R.string.download_list_popup_confirm_text), 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			).setMessage(getResources().getString(R.string.download_complete_text)).setCancelFlags(false,false,false).show();
			
		}
	}
	
	/**
	 * Fetches the pages of one article off the UI thread and hands the outcome back through
	 * onPostExecute, which either retries, stops or chains the next article.
	 */
	class DownloadTask extends AsyncTask<String, Integer, Integer> {
		ContentInfo article;
		int index = 0;
		public DownloadTask(Integer eventType, Integer articleNumber, ContentInfo article) {
			this.article = article;
		}
		@Override
		protected void onCancelled() {
			cancelled = true;
			finish();
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... params) {
			PageData pageData;
			index = 0;
			for (int i = 0; i < partCount; i++) {				
				if(!AppConfig.isNetworkAvailable()){
					return DownloadUtil.RESULT_ERROR;
				} else if (cancelled) {
					return DownloadUtil.RESULT_CANCELLED;
				}
				pageData = article.getPages()[i];
				try {
					URL url = new URL(pageData.imageUrl);
					currentFileName = pageData.fileName;
					ArticleDownloader.instance.downloadFile(url, DownloadUtil.getFilePath(currentFileName), article.titleNo, article.articleNo);
					// partIndex is written before publishProgress so that onPartDownloaded,
					// running on the UI thread, reads the page just finished.
					partIndex = i;
					publishProgress(new Integer[]{i});
				} catch (UnknownHostException e) {
					return DownloadUtil.RESULT_ERROR;
				} catch (IOException e) {
					return DownloadUtil.RESULT_ERROR;
				}
			}
			return article.articleNo;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if (result == DownloadUtil.RESULT_ERROR) {
				DialogBuilder.create((Context) ArticleListDowndingActivity.this)
					.setButtons(getResources().getString(R.string.download_list_popup_again_text),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A retry restarts the current article from page 0.
									cancelled = false;
									downloadNext();
								}
							},
							getResources().getString(R.string.download_ing_close),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							}
					)
					.setMessage(getResources().getString(R.string.download_list_popup_error_ing_text))
					.setCancelFlags(false, false, false)
					.show();
				cancelled = true;
				this.cancel(true);
			} else if (result == DownloadUtil.RESULT_CANCELLED) {
				this.cancel(true);
			} else {
				// Stores the article record and its raw content under the key titleNo_articleNo
				// (for example 12_5). The index is incremented only after both saves, so the next
				// request uses the next article number.
				DownloadArticle downloadArticle = new DownloadArticle();
				downloadArticle.setArticleNo(result);
				downloadArticle.setTitleNo(titleNo);
				downloadArticle.setTitleName(article.titleName);
				downloadArticle.setArticleName(article.articleName);
				downloadArticle.setDownloadDt(new Date());
				downloadArticle.setArticleThm(article.thumbnailUrl);
				ArticleDownloader.instance.saveArticle(downloadArticle);
				
				ArticleDownloader.instance.saveContent(ArticleDownloader.downloadDir,
											titleNo+"_"+result, 
											article.getRawData(),
											titleNo,
											result);
				
				currentIndex++;
				downloadNext();
			
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The thumbnail and name are shown on the first page only. The "downloading now" label
			// toggles visibility on each page, which makes it blink.
			if (values.length > 0 && values[0] == 0) {
				ImageLoader2.getInstance().displayImage(article.thumbnailUrl, downloadImage);
				articleNameText.setText(article.articleName);
			}
			int v = downloadingNowText.getVisibility();
			downloadingNowText.setVisibility(v == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
			progressView.onPartDownloaded();
		}
		
	}

	public void clearDownloadCache(){
		try {
			// Any exception from clearing the cache is ignored, so the download still starts.
			ArticleDownloader.instance.clearCache();
		} catch (Exception e) {}
	}

	@Override
	public void onClick(View v) {
		if (v == cancelText) {
			if (downloadTask != null) {
				// Setting the flag as well makes the background loop return at its next page
				// check.
				downloadTask.cancel(true);
				cancelled = true;
			}
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing, so back cannot leave the screen during a
		// download. The search and D-pad keys are also consumed, and only other keys reach the
		// base class.
		boolean rst = true;
		Logger.debug("onKeyDown:"+keyCode);
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK :

				break;

			default :
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT	|| keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					Logger.debug("onKeyDown() !!");

				} else {
					rst = super.onKeyDown(keyCode, event);
				}
		}

		return rst;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
