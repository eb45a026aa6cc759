package jp.drasavia.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import jp.drasavia.plus.ui.common.base.BaseActivity;

import tw.drasavia.R;

/**
 * Opened by SplashActivity when a needed permission was denied and the system will not ask again.
 * It explains this and sends the user to the app's settings screen; either button ends the app.
 */
public class PermissionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new AlertDialog.Builder(this)
				.setTitle(R.string.permission_dialog_title)
				.setMessage(R.string.permission_dialog_denied)
				.setCancelable(false)
				.setPositiveButton(R.string.permission_dialog_setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// アプリ設定画面へ
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				})
				.setNegativeButton(R.string.permission_dialog_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}
}
