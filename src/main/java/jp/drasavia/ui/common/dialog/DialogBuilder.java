package jp.drasavia.ui.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * The older screens' message dialogs: a title, a message or view, and up to two buttons whose
 * click listeners run before the dialog closes. One dialog is shown at a time.
 */
public class DialogBuilder {
	private static AlertDialog current;

	private final Context context;
	private final AlertDialog.Builder builder;
	private boolean cancelable = true;
	private boolean cancelOnTouchOutside = true;
	private DialogInterface.OnDismissListener dismissListener;

	private DialogBuilder(Context context) {
		this.context = context;
		this.builder = new AlertDialog.Builder(context);
	}

	public static DialogBuilder create(Context context) {
		return new DialogBuilder(context);
	}

	public static DialogBuilder with(Context context) {
		return create(context);
	}

	public static void dismissCurrent() {
		if (current != null && current.isShowing()) current.dismiss();
		current = null;
	}

	/** cancelable by back, cancelable by a touch outside, and a cancel button beside the first */
	public DialogBuilder setOptions(boolean cancelable, boolean cancelOnTouchOutside, boolean withCancel) {
		this.cancelable = cancelable;
		this.cancelOnTouchOutside = cancelOnTouchOutside;
		if (withCancel) setNegativeButton(null);
		return this;
	}

	public DialogBuilder setFlags(boolean cancelable, boolean cancelOnTouchOutside, boolean withCancel) {
		return setOptions(cancelable, cancelOnTouchOutside, withCancel);
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		this.cancelOnTouchOutside = cancelable;
		return this;
	}

	public DialogBuilder setTitle(int resId) {
		builder.setTitle(resId);
		return this;
	}

	public DialogBuilder setMessage(int resId) {
		builder.setMessage(resId);
		return this;
	}

	public DialogBuilder setMessage(CharSequence message) {
		builder.setMessage(message);
		return this;
	}

	public DialogBuilder setView(View view) {
		builder.setView(view);
		return this;
	}

	public DialogBuilder setImage(Bitmap bitmap) {
		ImageView image = new ImageView(context);
		image.setImageBitmap(bitmap);
		image.setAdjustViewBounds(true);
		return setView(image);
	}

	public DialogBuilder setPositiveButton(int resId, final View.OnClickListener listener) {
		builder.setPositiveButton(resId, click(listener));
		return this;
	}

	public DialogBuilder setPositiveButton(int resId) {
		return setPositiveButton(resId, null);
	}

	public DialogBuilder setOkButton(int resId) {
		return setPositiveButton(resId, null);
	}

	public DialogBuilder setSingleButton(int resId) {
		return setPositiveButton(resId, null);
	}

	public DialogBuilder setButton(int resId, View.OnClickListener listener) {
		return setPositiveButton(resId, listener);
	}

	public DialogBuilder setButton(String label, View.OnClickListener listener) {
		builder.setPositiveButton(label, click(listener));
		return this;
	}

	public DialogBuilder setButtons(int firstResId, View.OnClickListener first, int secondResId, View.OnClickListener second) {
		builder.setPositiveButton(firstResId, click(first));
		builder.setNeutralButton(secondResId, click(second));
		return this;
	}

	public DialogBuilder setNegativeButton(View.OnClickListener listener) {
		builder.setNegativeButton(android.R.string.cancel, click(listener));
		return this;
	}

	public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
		return this;
	}

	public AlertDialog show() {
		dismissCurrent();
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (current == dialog) current = null;
				if (dismissListener != null) dismissListener.onDismiss(d);
			}
		});
		current = dialog;
		dialog.show();
		return dialog;
	}

	private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) listener.onClick(null);
			}
		};
	}
}
