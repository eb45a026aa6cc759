/*
 * Horizontal LinearLayout that shows banner images and wires a click action chosen by a status
 * code. Callers reset it with an init overload, then call a setBanner overload; each setBanner
 * adds a new ImageView through createView, loads the URL with EmptyImageLoader and attaches a
 * listener. The listener reports the click through NClickUtil and opens an article list, an
 * article detail, a web view, a URL scheme or an external browser. The overload taking both title
 * and article numbers dispatches on status to the other overloads.
 */
package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

import jp.drasavia.library.display.ImageView;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DisplayUtil;

public class BannerImageView extends LinearLayout{
	private float rate;
	/**
	 * Margins in pixels, applied once in onAttachedToWindow and then cleared; null means no
	 * margins are pending.
	 */
	private Rect margin;

	/**
	 * Status codes that select the click action in the setBanner overloads.
	 */
	public final int STATUS_ARTICLE       = 1;
	public final int STATUS_CONTENT       = 2;
	public final int STATUS_WEBVIEW       = 3;
	public final int STATUS_BROWSER       = 4;
	public final int STATUS_BESTCHALLENGE = 5;
	public final int STATUS_URLSCHEME     = 6;


	public BannerImageView(Context context) {
		super(context);
		init();
	}

	public BannerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Removes any previous banner images and drops pending margins; rate is left as it was.
	 */
	public BannerImageView init(){
		this.removeAllViews();
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.margin = null;
		return this;
	}
	
	/**
	 * Unlike init(), this keeps any pending margin.
	 */
	public BannerImageView init(float rateBySize){
		this.removeAllViews();
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.rate = rateBySize;
		return this;
	}
	
	/**
	 * Values are given in dp and converted to pixels now, but only applied once the view is
	 * attached.
	 */
	public BannerImageView init(int marginLeft,int marginTop,int marginRight,int marginBottom){
		this.removeAllViews();
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.margin = new Rect(
			DisplayUtil.dpToPx(marginLeft,getContext()),
			DisplayUtil.dpToPx(marginTop,getContext()),
			DisplayUtil.dpToPx(marginRight,getContext()),
			DisplayUtil.dpToPx(marginBottom,getContext())
		);
		return this;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Any failure, such as missing LayoutParams or a type without setMargins, is swallowed and
		// margin stays set, so the next attach tries again.
		if(margin != null){
			try{
				// the parent's LayoutParams type is unknown here, so setMargins is called by reflection
				ViewGroup.LayoutParams params = this.getLayoutParams();
				Method method = params.getClass().getMethod("setMargins",new Class<?>[]{int.class,int.class,int.class,int.class});
				method.invoke(params,new Object[]{margin.left,margin.top,margin.right,margin.bottom});

				margin = null;
			}
			catch(Exception e){
			}
		}
	}

	private View createView(String imageUrl){
		// Each call appends another image with weight 1 and MATCH_PARENT width, so repeated
		// setBanner calls without init split the width equally among the images.
		ImageView view = new ImageView(getContext());

		EmptyImageLoader.getInstance().displayImage(imageUrl, view);
		// An exception from addView is swallowed, so the returned view may not be in the layout
		// even though its load has started.
		try{
			this.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1.0f));

		}catch(Exception e){
		}

		return view;
	}

	public BannerImageView setBanner(final int status, String mImageUrl, final String mTitle, final String mSno, final String weburl,final String nClickKey,final int titleNo) {
		// Delegates with isManageTopBanner set to false.
		return setBanner(status,mImageUrl,mTitle,mSno,weburl,false,nClickKey,titleNo);
	}

	public BannerImageView setBanner(final int status, String mImageUrl, final String mTitle, final String mSno, final String weburl,final boolean isManageTopBanner,final String nClickKey,final int titleNo) {
		View view = createView(mImageUrl);

		// With a null or empty weburl no listener is attached, so the image sends no click
		// tracking at all.
		if (!TextUtils.isEmpty(weburl)) {
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// This listener has no enableClickFastCheck guard, unlike the other overloads.
					switch(status){
						case STATUS_ARTICLE:
						case STATUS_CONTENT:
							break;
						case STATUS_WEBVIEW:
							NClickUtil.nclick(mSno);
							ActivityUtil.startActivityWebview(getContext(), weburl, mTitle);
							break;
						case STATUS_URLSCHEME:
							NClickUtil.nclick(mSno);
							ActivityUtil.startUrlScheme(getContext(), weburl,true);
							break;
                        case STATUS_BROWSER:
                            boolean type = true;
                            String url = weburl;

                            // Every occurrence of "d_id=na" is replaced with "d_id=" plus
                            // DrasaviaState.advertiginID, and the browser is opened with type
                            // false.
                            if(url.contains("d_id=na")){
                                type = false;
                                url = url.replace("d_id=na", "d_id="+DrasaviaState.advertiginID);
                            }
                            else if(isManageTopBanner){
                                type = false;
                            }

                            NClickUtil.nclick(mSno);
                            ActivityUtil.startActivityBrowser(getContext(), url,type);
                            break;
						case STATUS_BESTCHALLENGE:
							break;
						default:
							break;
					}

					// Sent for every status, including those with no action, whenever nClickKey is
					// non-empty, in addition to any nclick on mSno above.
					if(!TextUtils.isEmpty(nClickKey)){
						NClickUtil.nclick(nClickKey,"",String.valueOf(titleNo),mSno);
					}
				}
			});
		}
		return this;
	}

	public BannerImageView setBanner(String mImageUrl, final String mSno,final String scheme) {

		View itemView = createView(mImageUrl);
		itemView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click does nothing unless DrasaviaUtil.enableClickFastCheck(1000) returns
				// true.
				if (DrasaviaUtil.enableClickFastCheck(1000)) {
					NClickUtil.nclick(mSno);
					// Uses the two-argument startUrlScheme, while the status-based overloads pass
					// true as a third argument.
					ActivityUtil.startUrlScheme(getContext(), scheme);
				}
			}
		});
		return this;
	}

	public BannerImageView setBanner(String mImageUrl, final String mSno,final int titleNo) {
		View view = createView(mImageUrl);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DrasaviaUtil.enableClickFastCheck(1000)) {
					NClickUtil.nclick(mSno);
					ActivityUtil.startActivityArticleList(getContext(),titleNo);
				}
			}
		});
		return this;
	}

	public BannerImageView setBanner(String mImageUrl, final String mSno, final int titleNo, final int articleNo){

		View view = createView(mImageUrl);

		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(DrasaviaUtil.enableClickFastCheck(1000)){
					NClickUtil.nclick(mSno);
					ActivityUtil.startActivityDetailMain(getContext(), titleNo, articleNo, 0.0f);
				}
			}
		});
		return this;
	}

	public BannerImageView setBanner(final int status, String mImageUrl, final String mTitle, final String mSno, final String weburl){

		View view = createView(mImageUrl);

		// The listener is attached even when weburl is empty, and every action sits behind
		// enableClickFastCheck(1000).
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(DrasaviaUtil.enableClickFastCheck(1000)){
					switch(status){
						case STATUS_ARTICLE:
							break;
						case STATUS_CONTENT:
							break;
						case STATUS_WEBVIEW:
							NClickUtil.nclick(mSno);
							ActivityUtil.startActivityWebview(getContext(), weburl, mTitle);
							break;
                        case STATUS_URLSCHEME:
                            NClickUtil.nclick(mSno);
                            ActivityUtil.startUrlScheme(getContext(), weburl,true);
                            break;
                        case STATUS_BROWSER:
                            boolean type = true;
                            String url = weburl;

                            // Same placeholder replacement as the other status overload, but with
                            // no top-banner case, so URLs without the placeholder open with type
                            // true.
                            if(url.contains("d_id=na")){
                                type = false;
                                url = url.replace("d_id=na", "d_id="+DrasaviaState.advertiginID);
                            }

                            NClickUtil.nclick(mSno);
                            ActivityUtil.startActivityBrowser(getContext(), url,type);
                            break;
						case STATUS_BESTCHALLENGE:
							break;
						default:
							break;	
					}
				}
				
			}
		});

		return this;
	}

	public BannerImageView setBanner(final int status, String mImageUrl, final String mTitle, final String mSno, final int titleNo, final int articleNo,final String weburl) {

		// STATUS_ARTICLE opens the article list for titleNo, STATUS_CONTENT opens article
		// articleNo, the three web statuses go through weburl, STATUS_BESTCHALLENGE adds nothing,
		// and any other value shows the version-up alert without adding a view.
		switch (status) {
		case STATUS_ARTICLE:setBanner(mImageUrl,mSno,titleNo);
			break;
		case STATUS_CONTENT:setBanner(mImageUrl,mSno,titleNo,articleNo);
			break;
		case STATUS_WEBVIEW:
        case STATUS_URLSCHEME:
        case STATUS_BROWSER:
            setBanner(status,mImageUrl,mTitle,mSno,weburl);
			break;
		case STATUS_BESTCHALLENGE:
			break;
		default:
			ActivityUtil.showVersionUpAlert(getContext());
			break;
		}
		return this;
	}
}
