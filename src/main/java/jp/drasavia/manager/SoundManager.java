package jp.drasavia.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Background music and sound effects of the reader. One BGM and one effect play at a time; a path
 * may be a local file or a URL.
 */
public class SoundManager {

	/** controllBGM value that stops the BGM. */
	private static final int BGM_STOP = 2;

	public static SoundManager instance = new SoundManager();

	private MediaPlayer bgm;
	private String bgmPath;
	private boolean bgmPaused = false;
	private MediaPlayer sound;

	private SoundManager() {
	}

	/** Plays the BGM at path, unless it is already the one playing. BGM_STOP stops it instead. */
	public void controllBGM(Context context, String path, int controll, boolean isLoop) {
		if (controll == BGM_STOP) {
			stopBGM();
			return;
		}
		if (path == null || path.length() == 0) return;
		if (bgm != null && path.equals(bgmPath)) {
			bgm.setLooping(isLoop);
			return;
		}
		stopBGM();
		bgm = create(context, path, isLoop);
		bgmPath = path;
	}

	public void playSound(Context context, String path) {
		stopSound();
		if (path == null || path.length() == 0) return;
		sound = create(context, path, false);
	}

	public void stopSound() {
		if (sound != null) {
			sound.release();
			sound = null;
		}
	}

	public void pauseBGM() {
		if (bgm != null && bgm.isPlaying()) {
			bgm.pause();
			bgmPaused = true;
		}
	}

	public void reStartBGM() {
		if (bgm != null && bgmPaused) {
			bgm.start();
			bgmPaused = false;
		}
	}

	public void stopBGM() {
		if (bgm != null) {
			bgm.release();
			bgm = null;
		}
		bgmPath = null;
		bgmPaused = false;
	}

	public void destroy() {
		stopBGM();
		stopSound();
	}

	private MediaPlayer create(Context context, String path, boolean isLoop) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(context, Uri.parse(path));
			player.setLooping(isLoop);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.prepareAsync();
			return player;
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			return null;
		}
	}
}
