package jp.drasavia.ui.imagecut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.util.AccountApi;
import jp.drasavia.utils.ToastUtil;

import tw.drasavia.R;

/**
 * The crop frame's edge drags (edges as ImageCutActivity's CropView flags them) and what is done
 * with the cut image: saved to the gallery, shared, or uploaded as the profile picture.
 */
public class CropImageUtil {
	private static final int LEFT = 0x02, TOP = 0x04, RIGHT = 0x08, BOTTOM = 0x10;

	/** Moves the dragged edges by dx, dy from where the drag began, within the image and no smaller than minSize. */
	public static Rect resizeFree(int minSize, Rect image, Rect crop, Rect last, int dx, int dy, int edges) {
		Rect r = new Rect(last);
		if ((edges & LEFT) > 0) r.left = clamp(last.left + dx, image.left, last.right - minSize);
		if ((edges & RIGHT) > 0) r.right = clamp(last.right + dx, last.left + minSize, image.right);
		if ((edges & TOP) > 0) r.top = clamp(last.top + dy, image.top, last.bottom - minSize);
		if ((edges & BOTTOM) > 0) r.bottom = clamp(last.bottom + dy, last.top + minSize, image.bottom);
		return r;
	}

	/** As resizeFree, keeping the frame square: the larger of the moves sets the side. */
	public static Rect resizeFixedRatio(int minSize, Rect image, Rect crop, Rect last, int dx, int dy, int edges) {
		int grow = Math.max((edges & LEFT) > 0 ? -dx : (edges & RIGHT) > 0 ? dx : Integer.MIN_VALUE,
				(edges & TOP) > 0 ? -dy : (edges & BOTTOM) > 0 ? dy : Integer.MIN_VALUE);
		if (grow == Integer.MIN_VALUE) return crop;
		int side = last.width() + grow;
		int maxW = (edges & LEFT) > 0 ? last.right - image.left : image.right - last.left;
		int maxH = (edges & TOP) > 0 ? last.bottom - image.top : image.bottom - last.top;
		side = clamp(side, minSize, Math.min(maxW, maxH));
		Rect r = new Rect(last);
		if ((edges & LEFT) > 0) r.left = last.right - side; else r.right = last.left + side;
		if ((edges & TOP) > 0) r.top = last.bottom - side; else r.bottom = last.top + side;
		return r;
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	public static void saveImage(Activity activity, Bitmap bitmap) {
		String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "drasavia", "");
		ToastUtil.show(uri != null ? R.string.imagecut_saved : R.string.imagecut_not_saved);
	}

	public static void shareImage(Activity activity, Bitmap bitmap, String text) {
		String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "drasavia", "");
		if (uri == null) return;
		Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri)).putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/** Uploads the image as the signed-in user's profile picture; the screen closes once it is taken. */
	public static void setProfileImage(final Activity activity, Bitmap bitmap) {
		File file = new File(activity.getCacheDir(), "profileimage.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			ToastUtil.show(R.string.imagecut_not_saved);
			return;
		}
		AccountApi.uploadProfileImage(file.getPath(), new ApiCallbacks.ApiCallback() {
			@Override
			public void onSuccess() {
				ToastUtil.show(R.string.register_alert_complete);
				activity.finish();
			}

			@Override
			public void onError(String message) {
				ToastUtil.show(message);
			}
		});
	}
}
