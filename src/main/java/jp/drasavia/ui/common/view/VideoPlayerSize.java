package jp.drasavia.ui.common.view;

import android.graphics.Matrix;
import android.view.View;

/**
 * A video's size on screen: the size a player view takes for a video within its measure specs
 * (the video's aspect kept), and the matrix that places the video in the view.
 */
public class VideoPlayerSize {
	public final int width;
	public final int height;

	public VideoPlayerSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public boolean invalid() {
		return width <= 0 || height <= 0;
	}

	/** The largest size within the specs that keeps the video's aspect. */
	public static VideoPlayerSize measureMediaSize(int widthSpec, int heightSpec, int videoWidth, int videoHeight) {
		int width = View.getDefaultSize(videoWidth, widthSpec);
		int height = View.getDefaultSize(videoHeight, heightSpec);
		if (videoWidth <= 0 || videoHeight <= 0) return new VideoPlayerSize(width, height);
		if (videoWidth * height > width * videoHeight) {
			height = width * videoHeight / videoWidth;
		} else {
			width = height * videoWidth / videoHeight;
		}
		return new VideoPlayerSize(width, height);
	}

	public enum ScaleType { LEFT_TOP }

	public static class ScaleManager {
		private final VideoPlayerSize view;
		private final VideoPlayerSize video;

		public ScaleManager(VideoPlayerSize view, VideoPlayerSize video) {
			this.view = view;
			this.video = video;
		}

		/** LEFT_TOP: the video at its own size from the view's top left corner; null for an empty view. */
		public Matrix getScaleMatrix(ScaleType type) {
			if (view.invalid()) return null;
			Matrix matrix = new Matrix();
			matrix.setScale(video.width / (float) view.width, video.height / (float) view.height, 0, 0);
			return matrix;
		}
	}
}
