/*
 * Shows the page whose URL is passed to newInstance inside a fullscreen dialog with a transparent
 * window background and a WebView with JavaScript enabled. onCreateDialog reads the "WEB_URL"
 * argument, builds the dialog, configures the WebView and starts loading the page. The
 * WebViewClient intercepts link loads: a link whose query has outbrowser=true goes to an external
 * activity through ACTION_VIEW, and any other link is loaded in the same WebView. The close button
 * dismisses the dialog. onStart and onStop both report the screen to GaUtil through the context
 * captured in onAttach.
 */
package jp.drasavia.ui.activity.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.drasavia.utils.GaUtil;

import tw.drasavia.R;

/**
 * お知らせ画面管理クラス.
 **/
public class WebViewDialogFragment extends DialogFragment implements View.OnClickListener {
	private Context context;

	private LinearLayout mDownloadWebViewLayout;
	private RelativeLayout mWebViewLayout;
	private WebView mWebView;
	private String mWebUrl = "", mloginLastWebUrl = "", mWebTitle = "";

	private ImageView mCloseBtn;

	private String mWebInternetUrl;

	/**
	 * The URL travels in the fragment arguments rather than a field, so the framework keeps it and
	 * onCreateDialog can read it back when the fragment is re-created.
	 */
	public static final WebViewDialogFragment newInstance(String webUrl) {
		final WebViewDialogFragment fragment = new WebViewDialogFragment();
		final Bundle args = new Bundle();
		args.putString("WEB_URL", webUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// This context is kept for the GaUtil screen tracking in onStart and onStop.
		context = activity;
	}

	@Override
	public void onStart() {
		super.onStart();

		GaUtil.screenTrackForUser(context, getClass().getName());
	}

	// 用户进入不同页面跳转标记
	@Override
	public void onStop() {
		super.onStop();
		GaUtil.screenTrackForUser(context, getClass().getName());
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		mWebUrl = getArguments().getString("WEB_URL");

		final Dialog dialog = new Dialog(getActivity());
		// Window features must be requested before setContentView on the next lines, or Android
		// throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.notice_activity);

		// Only the download-info section is made visible; the other WebView section is hidden.
		mDownloadWebViewLayout = (LinearLayout) dialog.findViewById(R.id.drasavia_download_info_webview_layout);
		mDownloadWebViewLayout.setVisibility(View.VISIBLE);

		mWebViewLayout = (RelativeLayout) dialog.findViewById(R.id.drasavia_webview_layout);
		mWebViewLayout.setVisibility(View.GONE);

		mCloseBtn = (ImageView) dialog.findViewById(R.id.webview_dialog_close);
		mCloseBtn.setVisibility(View.VISIBLE);
		mCloseBtn.setOnClickListener(this);

		mWebView = (WebView) dialog.findViewById(R.id.drasavia_download_info_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Overview mode together with a wide viewport lets a page sized by its viewport meta tag
		// fit the screen width.
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);

		// The default agent string is kept, and the app token is added after it rather than
		// replacing it.
		final String userAgentString = mWebView.getSettings().getUserAgentString();
		// The appended " drasaviaUA" token lets the pages served here tell this WebView apart from a
		// plain browser.
		mWebView.getSettings().setUserAgentString(userAgentString +" drasaviaUA");

		mWebView.getSettings().getUserAgentString();
		mWebView.loadUrl(mWebUrl);

		mWebView.setWebViewClient(new WebViewClient() {
			String startUrl;

			/**
			 * 网页加载结束触发事件
			 */
			@Override
			public void onPageFinished(final WebView view, final String url) {
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				startUrl = url;
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String fallingUrl) {
			}

			/**
			 * 网页加载被重写触发事件
			 */
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String URL_Path) {

				// Only the first intercepted URL is stored; later links leave mWebInternetUrl
				// unchanged.
				if (mWebInternetUrl == null) {
					mWebInternetUrl = URL_Path;
				}

				final Uri uri = Uri.parse(URL_Path);
				final String out = uri.getQueryParameter("outbrowser");
				if ("true".equals(out)) {
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					view.loadUrl(URL_Path);
				}
				// Returning true tells the WebView the load was handled here, so it does no
				// default loading of its own. The in-app case must therefore call loadUrl itself,
				// as the else branch does.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(final WebView view, final int progress) {
				super.onProgressChanged(view, progress);
			}
		});

		// A transparent window background means only the inflated layout is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onClick(final View v) {
		// Views other than the close button are ignored.
		if (v == mCloseBtn) {
			this.dismiss();
		}
	}
}
