/*
 * Reads a campaign's saved description back from app storage and checks which of its media files
 * are usable. getCampaignVOFromFile loads campaign.json from the campaign's folder. CampaignVO
 * turns each file name in that JSON into a full path inside the same folder. The isExist-based
 * checks then accept a path only when it points at a non-empty regular file. Nothing here writes
 * or downloads files.
 */
package jp.drasavia.plus.manager;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.drasavia.plus.core.DrasaviaApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher and episode-end video ads kept on the device: each campaign has a folder
 * "movie/<campaignid>/" holding "campaign.json" (the campaign's fields below) and the files it names.
 */
public class MovieFileCacheManager {

	private static MovieFileCacheManager instance = null;

	/**
	 * Synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized MovieFileCacheManager getIns() {
		if (instance == null) {
			instance = new MovieFileCacheManager();
		}
		return instance;
	}

	private MovieFileCacheManager() {
	}

	private File getCampaignDir(String campaignId) {
		return new File(new File(DrasaviaApplication.getIns().getFilesDir(), "movie"), campaignId);
	}

	/**
	 * 保存済みキャンペーン情報を返す。無い場合は null
	 */
	public CampaignVO getCampaignVOFromFile(String campaignId) {
		// Null or empty ids return null before the disk is touched.
		if (TextUtils.isEmpty(campaignId)) return null;
		File dir = getCampaignDir(campaignId);
		File file = new File(dir, "campaign.json");
		if (!file.isFile()) return null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				// The buffer is sized from the file length. The loop repeats because read may
				// return fewer bytes than asked for, and it stops early at end of stream. Only the
				// bytes actually read are decoded as UTF-8.
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					int size = in.read(data, read, data.length - read);
					if (size == -1) break;
					read += size;
				}
				return new CampaignVO(new JSONObject(new String(data, 0, read, "UTF-8")), dir);
			} finally {
				in.close();
			}
		} catch (IOException | JSONException e) {
			// An unreadable file and malformed JSON both give null, the same result as a missing
			// campaign.
			e.printStackTrace();
			return null;
		}
	}

	/** 動画ファイルが揃っているか */
	public boolean isCorrectMovieFile(CampaignVO vo) {
		return vo != null && isExist(vo.localmovie);
	}

	public boolean isExistImageFile(CampaignVO vo) {
		return vo != null && isExist(vo.localimage);
	}

	public boolean isExistMovieEndFile(CampaignVO vo) {
		return vo != null && isExist(vo.localmovieendimage);
	}

	private boolean isExist(String path) {
		// A zero-length file counts as missing.
		if (TextUtils.isEmpty(path)) return false;
		File file = new File(path);
		return file.isFile() && file.length() > 0;
	}

	public static class CampaignVO {
		public String campaignid;
		public int type;
		public String contenturl;
		public String color;
		public int guaranteeviewable;
		public int skippablesecs;
		public int movieratio;
		public int imageratio;
		/** ローカルファイルのパス (無い場合は空) */
		public String localmovie;
		public String localimage;
		public String localmovieendimage;

		CampaignVO(JSONObject json, File dir) {
			campaignid = json.optString("campaignid");
			// type falls back to -1 when absent, while the other ints fall back to 0.
			type = json.optInt("type", -1);
			contenturl = json.optString("contenturl");
			color = json.optString("color");
			guaranteeviewable = json.optInt("guaranteeviewable");
			skippablesecs = json.optInt("skippablesecs");
			movieratio = json.optInt("movieratio");
			imageratio = json.optInt("imageratio");
			localmovie = localPath(dir, json.optString("movie"));
			localimage = localPath(dir, json.optString("image"));
			localmovieendimage = localPath(dir, json.optString("movieendimage"));
		}

		private static String localPath(File dir, String name) {
			// An absent name gives "" rather than the folder path, and isExist then rejects it.
			return TextUtils.isEmpty(name) ? "" : new File(dir, name).getPath();
		}
	}
}
