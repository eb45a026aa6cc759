/*
 * Builds the app's popup dialog, which has an optional title, text, image or custom-view content,
 * cancel and two labeled buttons, and a close icon. create() keeps one dialog in a static field:
 * it dismisses any earlier one before building a new one, and the dismiss listener clears that
 * field when the tracked dialog goes away. Setters return this so callers can chain them before
 * show(). Every button click first runs the caller's stored listener, if there is one, and then
 * dismisses the dialog. Button labels are read from resources once, on the first create call, and
 * kept in static fields.
 */
package jp.drasavia.plus.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.utils.MemoryUtil;

import jp.drasavia.plus.R;

public class PopupDialog extends Dialog {

	// ダイアログ　種類
	public static final int TYPE_DEFAULT = 0;
	/**
	 * These type values are the ones the constructor's switch recognizes; any other value,
	 * including TYPE_DEFAULT, gets no title and only the cancel button.
	 */
	public static final int TYPE_IMAGECUT_SHARE = 500;				// イメージ切り抜きダイアログ
	public static final int TYPE_IMAGECUT_PROFILE = 501;			// お気に入りプロフィールとして使用
	public static final int TYPE_FAVORITE_REMOVE = 600;				// お気に入り作品削除確認ダイアログ

	// 表示形式
	public static final int STYLE_DEFAULT = 0;
	public static final int STYLE_WHITH = 1;

	/**
	 * Stays true until the first create call, so the static labels are read from the first
	 * caller's resources and reused for every later dialog.
	 */
	private static boolean IS_INIT = true;

	private static String TITLE = "";
	private static String CONTENT = "";
	public static String BUTTON_OK = "";
	public static String BUTTON_CONFIRM = "";
	private static String BUTTON_CANCLE = "";
	private static String BUTTON_CLOSE = "";
	private static String BUTTON_DOWNLOAD = "";
	private static String BUTTON_SHARE = "";

	/**
	 * The one dialog tracked by create() and close(); dismissListener nulls it only when it still
	 * points at the dialog being dismissed.
	 */
	private static PopupDialog dialog = null;

	/**
	 * Caller's dismiss callback, run after the internal cleanup in dismissListener.
	 */
	private DialogInterface.OnDismissListener dismissListenerTemp = null;

	/**
	 * Per-button caller callbacks dispatched by buttonClickListener; when one is null, that button
	 * only closes the dialog.
	 */
	private View.OnClickListener cancleClickListenerTemp = null;
	private View.OnClickListener btn01ClickListenerTemp = null;
	private View.OnClickListener btn02ClickListenerTemp = null;

	private LinearLayout mTitleLayout;
	private TextView mTitleView;
	private RelativeLayout mContentPaddingTop; // コンテンツの余白用
	private LinearLayout mContentLayout;
	private TextView mContentText;
	private ImageView mContentImage;
	private RelativeLayout mContentView;
	private LinearLayout mButtonLayout;
	private TextView mButtonCancle;
	private TextView mButtonText01;
	private TextView mButtonText02;
	private ImageView mButtonClose;


	/**
	 * ダイアログ生成
	 */
	public static PopupDialog create(Context context) {
		// TYPE_DEFAULT falls to the switch's default branch, so the result shows only the cancel
		// button until setters add more.
		return create(context, TYPE_DEFAULT);
	}

	public static PopupDialog create(Context context , int type) {

		if( IS_INIT ){
			IS_INIT = false;
			Resources resource = context.getResources();
			BUTTON_OK = resource.getString(R.string.ok);
			BUTTON_CONFIRM = resource.getString(R.string.confirm);;
			BUTTON_CANCLE = resource.getString(R.string.cancel);
			BUTTON_CLOSE =resource.getString(R.string.iamgecut_popup_button_close);
			BUTTON_DOWNLOAD =resource.getString(R.string.iamgecut_popup_button_download);
			BUTTON_SHARE =resource.getString(R.string.iamgecut_popup_button_share);
		}

		// Exceptions from dismissing the old dialog are ignored so a new one can still be built.
		// If the old dialog's dismiss callback runs after the assignment below, the identity check
		// in dismissListener stops it from clearing the new reference.
		if( dialog != null){
			try {
				dialog.dismiss();

			} catch (Exception e) {
			}
		}

		dialog = new PopupDialog(context,type);	// コンストラクタ呼出
		return dialog;
	}


	/**
	 * Acts only on the tracked dialog, and only while it is showing; older, replaced dialogs are
	 * not touched.
	 */
	public static void close() {

		if( dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}

	}


	//　コンストラクタ
	private PopupDialog(Context context,int type) {
		super(context);

		// A fresh LayoutParams replaces the window attributes as a whole, so the only flag set is
		// dim-behind, at 80 percent.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;	// 背景を暗くする
        getWindow().setAttributes(lp);

		// Window features must be requested before setContentView, which Android enforces by
		// throwing, so this call cannot move below the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// ヘッダ非表示
		setCanceledOnTouchOutside(true);	// ダイアログ枠外をタッチでダイアログを閉じる(初期化値　true)
		setCancelable(true);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	// ダイアログ背景を透明にする
		setContentView(R.layout.common_popup_dialog);


		mTitleLayout = (LinearLayout)findViewById(R.id.drasavia_dialog_title_layout);
		mTitleView = (TextView)findViewById(R.id.drasavia_dialog_title_text);
		mContentPaddingTop = (RelativeLayout)findViewById(R.id.drasavia_dialog_content_padding_top);
		mContentLayout = (LinearLayout)findViewById(R.id.drasavia_dialog_content_layout);
		mContentText = (TextView)findViewById(R.id.drasavia_dialog_content_text);
		mContentImage = (ImageView)findViewById(R.id.drasavia_dialog_content_image);
		mContentView = (RelativeLayout)findViewById(R.id.drasavia_dialog_content_view);
		mButtonLayout = (LinearLayout)findViewById(R.id.drasavia_dialog_button_layout);
		mButtonCancle = (TextView)findViewById(R.id.drasavia_dialog_button_text_cancle);
		mButtonText01 = (TextView)findViewById(R.id.drasavia_dialog_button_text_01);
		mButtonText02 = (TextView)findViewById(R.id.drasavia_dialog_button_text_02);
		mButtonClose = (ImageView)findViewById(R.id.drasavia_dialog_btn_close);

		// Starting state: every part is hidden except the button row with its cancel button. The
		// type switch and the setters reveal the rest.
		mButtonClose.setVisibility(View.GONE);
		mTitleLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.GONE);
		mButtonLayout.setVisibility(View.VISIBLE);

		mTitleView.setText("");
		mContentText.setText("");
		mContentText.setVisibility(View.GONE);
		mContentImage.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mButtonCancle.setVisibility(View.VISIBLE);
		mButtonText01.setVisibility(View.GONE);
		mButtonText02.setVisibility(View.GONE);

		// All four buttons share one listener, which tells them apart by view identity.
		mButtonCancle.setOnClickListener(buttonClickListener);
		mButtonText01.setOnClickListener(buttonClickListener);
		mButtonText02.setOnClickListener(buttonClickListener);
		mButtonClose.setOnClickListener(buttonClickListener);
		setOnDismissListener(dismissListener);
		setOnCancelListener(cancleListener);

		cancleClickListenerTemp = null;
		btn01ClickListenerTemp = null;
		btn02ClickListenerTemp = null;

		Resources resource = context.getResources();
		// Presets only set labels. For example, TYPE_IMAGECUT_SHARE shows a title plus download
		// and share buttons with no listeners, so each only closes the dialog until
		// setButton01/setButton02 attach callbacks.
		switch (type) {
		case PopupDialog.TYPE_IMAGECUT_SHARE:
			setTitle(resource.getString(R.string.iamgecut_popup_title_select));
			setButton01(BUTTON_DOWNLOAD);
			setButton02(BUTTON_SHARE);
			break;

		case PopupDialog.TYPE_IMAGECUT_PROFILE:
			setTitle(resource.getString(R.string.iamgecut_popup_title_profile));
			setButton01(resource.getString(R.string.iamgecut_popup_button_profile));
			break;

		case PopupDialog.TYPE_FAVORITE_REMOVE:
			setTitle(resource.getString(R.string.popup_remove_favorite));
			setButton01(BUTTON_OK);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	/**
	 * Routes the framework's setTitle overloads to the String version, so the custom title bar is
	 * shown. A null title throws a NullPointerException from toString().
	 */
	@Override
	public void setTitle(CharSequence title) {
		setTitle(title.toString());
	}

	@Override
	public void setTitle(int titleId) {

		setTitle(getContext().getResources().getString(titleId));

	}

	/**
	 * Controls the three ways to close the dialog on their own terms: touch outside, the back key,
	 * and whether the cancel button is visible.
	 */
	public PopupDialog setEnableCancel(boolean enableTouchOutside , boolean enablePressBack,boolean enableButton){
			this.setCanceledOnTouchOutside(enableTouchOutside);
			this.setCancelable(enablePressBack);
			enableCancleButton(enableButton);

			return this;
	}


	public PopupDialog setStyle(int style){

		switch(style){
		case STYLE_DEFAULT:
		default:
			break;
		}

		return this;
	}


	/**
	 * Showing a title also hides the top padding view of the content area.
	 */
	public PopupDialog setTitle(String title){
		mTitleView.setText(title);
		mTitleLayout.setVisibility(View.VISIBLE);
		mContentPaddingTop.setVisibility(View.GONE);

		return this;
	}

	// テキストを使う場合はタイトルを左寄せに
	public PopupDialog setContent(String msg){
		mTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT );
		mContentText.setText(msg);
		mContentText.setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);

		return this;
	}

	public PopupDialog setContentText(int resid){
		return setContent(getContext().getResources().getString(resid));
	}

	public PopupDialog setContent(Bitmap bitmap) {
		mContentImage.setImageBitmap(bitmap);
		mContentImage.setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);

		return this;
	}

	/**
	 * Each call appends another child, so calling this twice stacks both views. Android throws
	 * IllegalStateException if the view already has a parent.
	 */
	public PopupDialog setContent(View view) {
		mContentView.addView(view);
		mContentView.setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);

		return this;
	}

	public PopupDialog setTitleText(int resid){
		return setTitle(getContext().getResources().getString(resid));
	}

	/**
	 * 閉じるボタンを制御
	 * @param isEnable 閉じるボタンを表示、非表示
	 */
	public PopupDialog enableCloseButton(boolean isEnable){
		mButtonClose.setVisibility(isEnable ? View.VISIBLE : View.GONE);

		return this;
	}

	/**
	 * キャンセルボタンのデフォルト 表示・非表示をセット
	 */
	public PopupDialog enableCancleButton(boolean isEnable){

		mButtonCancle.setVisibility(isEnable ? View.VISIBLE : View.GONE);

		return this;
	}

	/**
	 * Stores the callback rather than replacing the Dialog's own dismiss listener, so image
	 * cleanup and the static reset still run first.
	 */
	public PopupDialog setDismissListener(DialogInterface.OnDismissListener listener){
		this.dismissListenerTemp = listener;

		return this;
	}

	/**
	 * Makes the cancel button visible again even after setEnableCancel or enableCancleButton hid
	 * it.
	 */
	public PopupDialog setButtonCancle(View.OnClickListener listener) {
		mButtonCancle.setVisibility(View.VISIBLE);
		this.cancleClickListenerTemp = listener;

		return this;
	}

	/** 左ボタン (押すと閉じるだけ) */
	public PopupDialog setButton(int resid01) {
		return setButton01(resid01);
	}

	public PopupDialog setButton(int resid01, View.OnClickListener listener01) {
		return setButton01(resid01, listener01);
	}

	/** 右ボタン */
	public PopupDialog setButtonRight(int resid, View.OnClickListener listener) {
		return setButton02(resid, listener);
	}

	public PopupDialog setButtonRight(String text, View.OnClickListener listener) {
		return setButton02(text, listener);
	}

	public PopupDialog setButton(String text01, View.OnClickListener listener01) {
		return setButton01(text01, listener01);
	}

	public PopupDialog setButton(String text01, View.OnClickListener listener01, String text02, View.OnClickListener listener02) {
		return setButton01(text01, listener01)
				.setButton02(text02, listener02);
	}
	/**
	 * Same result as calling setButton01(resid, listener01) and setButton02(resid02, listener02).
	 */
	public PopupDialog setButton(int resid01, View.OnClickListener listener01, int resid02, View.OnClickListener listener02) {
		return setButton01(resid01).setButton01(listener01)
				.setButton02(resid02).setButton02(listener02);
	}

	public PopupDialog setButton01(String text, View.OnClickListener listener) {
		return setButton01(text).setButton01(listener);
	}

	public PopupDialog setButton01(int resid, View.OnClickListener listener) {
		return setButton01(resid).setButton01(listener);
	}

	public PopupDialog setButton01(String text) {
		mButtonText01.setVisibility(View.VISIBLE);
		mButtonText01.setText(text);

		return this;
	}

	public PopupDialog setButton01(int resid) {
		return setButton01(getContext().getResources().getString(resid));
	}

	/**
	 * Setting only a listener still makes the button visible, even if no label has been set.
	 */
	public PopupDialog setButton01(View.OnClickListener listener) {
		mButtonText01.setVisibility(View.VISIBLE);
		this.btn01ClickListenerTemp = listener;

		return this;
	}

	public PopupDialog setButton02(String text, View.OnClickListener listener) {
		return setButton02(text).setButton02(listener);
	}

	public PopupDialog setButton02(int resid, View.OnClickListener listener) {
		return setButton02(resid).setButton02(listener);
	}

	public PopupDialog setButton02(String text) {
		mButtonText02.setVisibility(View.VISIBLE);
		mButtonText02.setText(text);

		return this;
	}

	public PopupDialog setButton02(int resid) {
		return setButton02(getContext().getResources().getString(resid));
	}

	public PopupDialog setButton02( View.OnClickListener listener) {
		mButtonText02.setVisibility(View.VISIBLE);
		this.btn02ClickListenerTemp = listener;

		return this;
	}

	/**
	 * Left empty, because Android dismisses a dialog after cancelling it, so cleanup happens in
	 * dismissListener.
	 */
	private  DialogInterface.OnCancelListener cancleListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

		}
	};

	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {

			// Passes the content image to MemoryUtil.clear before the references are released,
			// each time the dialog is dismissed.
			MemoryUtil.clear(mContentImage);

			if( PopupDialog.dialog == PopupDialog.this ){
				PopupDialog.dialog = null;
			}

			if( dismissListenerTemp != null ){
				dismissListenerTemp.onDismiss(dialog);
			}
		}
	};

	private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {

		@Override
		public void onShow(DialogInterface dialog) {

		}
	};

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Any caller listener runs while the dialog is still open and its views are still
			// usable. The dismiss below then runs for every button, including the close icon,
			// which never has a caller listener.
			if( v == mButtonCancle ){
				if( cancleClickListenerTemp != null ) cancleClickListenerTemp.onClick(v);
			}
			else if( v == mButtonText01 ){
				if( btn01ClickListenerTemp != null ) btn01ClickListenerTemp.onClick(v);
			}
			else if( v == mButtonText02 ){
				if( btn02ClickListenerTemp != null ) btn02ClickListenerTemp.onClick(v);
			}

			dismiss();
		}
	};

}
