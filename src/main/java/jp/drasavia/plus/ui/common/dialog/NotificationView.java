package jp.drasavia.plus.ui.common.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.UrlSchemeUtil;

/**
 * Shows the "notify" block of an API response over the top screen: its message, and a button
 * that opens its scheme when it has one.
 */
public class NotificationView {

	public static void open(final String scheme, final String img, final String message, final String sno) {
		if (TextUtils.isEmpty(message) || !BaseActivity.hasActivity()) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final Activity activity = BaseActivity.getTopActivity();
				if (activity == null || activity.isFinishing()) return;
				PopupDialog dialog = PopupDialog.create(activity)
						.setEnableCancel(true, true, false)
						.setContent(message);
				if (TextUtils.isEmpty(scheme)) {
					dialog.setButton(R.string.ok);
				} else {
					dialog.setButton(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UrlSchemeUtil.parse(activity, scheme).execute();
						}
					});
				}
				dialog.show();
			}
		});
	}
}
