/*
 * Shows one artist's details in a dialog-styled activity, using only the extras of the intent that
 * started it. onCreate sets the layout and window background, then calls initViews to find the
 * views and bindArtistInfo to fill them; that order matters because binding writes into the views
 * found there. Tapping the close button finishes the activity.
 */
package jp.drasavia.ui.setting;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;

import tw.drasavia.R;

public class CartoonistInfoDialogActivity extends BaseActivity implements
		View.OnClickListener {

	private final static int TYPE_CODES[] = { 18, 19, 20 };

	private TextView closeButton;// 閉じるボタン
	private TextView titleText;// タイトルテキスト
	private TextView typeNameText;// タイプネームテキスト
	private TextView commentText;// コメントテキスト
	private ImageView profileImage;// 作家のポートレイト

	// レイアウト初期化
	private void initViews() {
		closeButton = (TextView) findViewById(R.id.author_info_close);
		titleText = (TextView) findViewById(R.id.author_info_title);
		typeNameText = (TextView) findViewById(R.id.author_type_name);
		profileImage = (ImageView) findViewById(R.id.author_profile_image);
		commentText = (TextView) findViewById(R.id.author_comment);

		// The close button gets its own anonymous listener, so the activity's onClick is not the
		// one it triggers.
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 作家情報のセット
	private void bindArtistInfo() {
		Intent inAuthor = getIntent();
		String titletext = inAuthor.getStringExtra("title");
		String name = inAuthor.getStringExtra("artistname");
		String url = inAuthor.getStringExtra("profileimage");
		String type = inAuthor.getStringExtra("artisttype");

		titleText.setText(titletext);
		typeNameText.setText(type);
		// The profile image is loaded by URL through the shared ListImageLoader instance instead
		// of being decoded here.
		ListImageLoader.getInstance().displayImage(url, profileImage);
		// The "artistname" extra is placed in the comment view, not in the title or type views.
		commentText.setText(name);

	}

	// 閉じる走行
	@Override
	public void onClick(View arg0) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_person_info_author_datail_dialog_page);

		// 半透明の背景色を設定
		Window window = getWindow();
		// getWindow can return null, so the background is set only when a window exists.
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(0xdb000000));
		}

		initViews();
		bindArtistInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
	}

}
