/*
 * Keeps one process-wide instance that needs an Application from initialize before use, since
 * every disk path here comes from its context. String responses go into FileCache objects, made
 * lazily per cache name and kept in a map. Downloaded articles are written straight to
 * DiskLruCache paths: page images by contentDownLoad and JSONs by the five-argument put, then the
 * DB row by insertArticleImages. deleteTrashFile later sweeps the download folder against the rows
 * the DAO returns.
 */
package jp.drasavia.plus.ui.download.activity;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.drasavia.cache.FileCache;
import jp.drasavia.network.Api;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.ui.download.activity.DownloadFileUtil;

/**
 * Disk storage of two kinds: named caches of API responses (for example the home cards under
 * defaultCacheName), and downloaded articles (images, JSONs and their DB row) laid out as
 * DiskLruCache describes.
 */
public class ContentDownLoadManager {

	/**
	 * Made eagerly, so context stays null and maxSizeKb stays 0 until initialize runs.
	 */
	public static ContentDownLoadManager instance = new ContentDownLoadManager();

	/** APIレスポンス / ダウンロード記事の認証JSON */
	public static String defaultCacheName = "contentcache";
	/** ダウンロード記事のコンテンツリストJSON */
	public static String dldetailCacheName = "dldetailcache";

	/** ダウンロードした記事の保存日数 */
	public static final int KEEP_DAYS = 10;

	private Context context;
	private int maxSizeKb;
	/**
	 * Read and written only inside the synchronized getCache, giving one FileCache per name for
	 * the life of the process.
	 */
	private final HashMap<String, FileCache> caches = new HashMap<String, FileCache>();

	private ContentDownLoadManager() {
	}

	/**
	 * @param maxSizeKb size of each response cache; 0 sets no limit
	 */
	public static void initialize(Application application, int maxSizeKb) {
		instance.context = application;
		instance.maxSizeKb = maxSizeKb;
	}

	public static ContentDownLoadManager getInstance() {
		return instance;
	}

	/**
	 * Synchronized, so two threads asking for the same name share one FileCache instead of making
	 * two over the same folder.
	 */
	private synchronized FileCache getCache(String cacheName) {
		FileCache cache = caches.get(cacheName);
		if (cache == null) {
			cache = new FileCache(new File(context.getCacheDir(), cacheName), maxSizeKb);
			caches.put(cacheName, cache);
		}
		return cache;
	}

	private static String toFileName(String key) {
		// For example "home/cards?id=1" becomes "home_cards_id_1".
		return key.replaceAll("[^0-9A-Za-z._-]", "_");
	}

	/**
	 * defaultCacheNameに保存したレスポンスを返す。無い場合は null
	 */
	public String getDiskCacheData(String key) {
		// Looks up with the same sanitised name that put writes, so a key only matches if both
		// sides pass through toFileName.
		jp.drasavia.cache.FileEntry entry = getCache(defaultCacheName).get(toFileName(key));
		return entry != null ? entry.getString() : null;
	}

	public void put(String cacheName, String key, String data) {
		// A null payload is skipped, and a write failure is only logged, so callers never see an
		// error.
		if (data == null) return;
		try {
			getCache(cacheName).put(toFileName(key), data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ダウンロード記事のJSONを保存する (defaultCacheName: 認証JSON, dldetailCacheName: コンテンツリストJSON)
	 */
	public void put(String cacheName, String key, String data, int titleNo, int articleNo) {
		if (data == null) return;
		// Only dldetailCacheName picks the content-list path. Any other name, defaultCacheName
		// included, writes the certification JSON path, and nothing goes into a FileCache here.
		String path = dldetailCacheName.equals(cacheName)
				? DiskLruCache.getDetailDownLoadJson(titleNo, articleNo)
				: DiskLruCache.getDownLoadJson(titleNo, articleNo);
		try {
			writeFile(new File(path), data.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 記事の画像を1枚ダウンロードして保存する. The pages come in order, and each file's name starts with
	 * its place ("0000_", "0001_", ...), so that the folder lists them in reading order (ContentVO);
	 * a page fetched again (a retried download) keeps its place.
	 */
	public void contentDownLoad(URL url, String fileName, int titleNo, int articleNo) throws IOException {
		File dir = DiskLruCache.getDiskCacheDir(context, titleNo, articleNo);
		String[] saved = dir.list();
		// The default place is the count of files already in the folder, so three saved pages give
		// "0003_".
		String place = String.format(Locale.US, "%04d_", saved == null ? 0 : saved.length);
		for (int i = 0; saved != null && i < saved.length; i++) {
			// A name already saved takes back its old place, for example "0001_p.jpg" for "p.jpg".
			// Every entry in the folder must be at least five characters long for substring(5).
			if (saved[i].substring(5).equals(fileName)) place = saved[i].substring(0, 5);
		}
		fileName = place + fileName;
		// The body goes to a .tmp file beside the images folder and is renamed only after it fully
		// arrives, so a broken transfer never leaves a partial page under its final name.
		File temp = new File(dir.getParentFile(), fileName + ".tmp");
		// The URL goes through Api.toServer before connecting, and both timeouts are 10 seconds.
		HttpURLConnection connection = (HttpURLConnection) new URL(Api.toServer(url.toString())).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		InputStream in = null;
		OutputStream out = null;
		try {
			// A non-200 reply throws before any folder or file is made, and finally still
			// disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			if (!dir.exists() && !dir.mkdirs()) throw new IOException("mkdirs " + dir);
			in = connection.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int size;
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
		} finally {
			// A stream stays null when the failure came before it was opened, so only opened
			// streams are closed.
			if (in != null) in.close();
			if (out != null) out.close();
			connection.disconnect();
		}
		File file = new File(dir, fileName);
		// A page saved earlier under the same name is replaced.
		if (file.exists()) file.delete();
		if (!temp.renameTo(file)) throw new IOException("rename " + file);
	}

	/**
	 * ダウンロード完了した記事をDBに登録する。downloadDt (ダウンロード日時) は有効期限
	 * (KEEP_DAYS日後) に置き換えて保存する。
	 */
	public void insertArticleImages(DownloadArticle downloadArticle) {
		Date downloaded = downloadArticle.getDownloadDt() != null ? downloadArticle.getDownloadDt() : new Date();
		// For a download at time t the stored value is t + 10 × 86,400,000 ms. The 24L keeps the
		// product in long arithmetic.
		downloadArticle.setDownloadDt(new Date(downloaded.getTime() + KEEP_DAYS * 24L * 60 * 60 * 1000));
		downloadArticle.setArticleImagePath(DiskLruCache.getBaseDownLoadImagePath(downloadArticle.getTitleNo(), downloadArticle.getArticleNo()));
		DownloadDAO dao = DownloadDAO.getInstance();
		// a downloaded again article replaces its row (titleNo and articleNo are unique together)
		dao.deleteLimitedArticle(downloadArticle.getTitleNo(), downloadArticle.getArticleNo());
		dao.insertDownloadArticleImages(downloadArticle);
	}

	/**
	 * Deletes expired articles and the files of articles that have no valid DB row (downloads that
	 * never completed).
	 */
	public void deleteTrashFile() {
		// Each returned row becomes the key titleNo_articleNo. That key matches both the article
		// folder path titleNo/articleNo and the certification JSON file name.
		List<DownloadArticle> valid = DownloadDAO.getInstance().deleteLimitedAllArticle();
		Set<String> keep = new HashSet<String>();
		Set<String> keepTitles = new HashSet<String>();
		for (DownloadArticle article : valid) {
			keep.add(article.getTitleNo() + "_" + article.getArticleNo());
			keepTitles.add(String.valueOf(article.getTitleNo()));
		}
		// The download root is the parent of any title folder, found here through title 0's
		// folder.
		File root = DownloadFileUtil.getTitleDir(context, "", 0).getParentFile();
		File[] files = root.listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.isDirectory()) {
				File[] articles = file.listFiles();
				if (articles != null) {
					for (File article : articles) {
						// An article folder survives only if its title and article pair is kept,
						// for example 12/3 stays only with a kept row 12_3.
						if (!keep.contains(file.getName() + "_" + article.getName())) {
							DownloadFileUtil.deleteDirectory(article, true);
						}
					}
				}
				// A title folder is removed when no kept row belongs to that title.
				if (!keepTitles.contains(file.getName())) DownloadFileUtil.deleteDirectory(file, false);
			} else if (!keep.contains(file.getName())) {
				DownloadFileUtil.deleteFile(file);
			}
		}
	}

	private static void writeFile(File file, byte[] data) throws IOException {
		File dir = file.getParentFile();
		// The mkdirs result is not checked, so a folder that could not be made shows up as the
		// FileOutputStream exception.
		if (dir != null && !dir.exists()) dir.mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 保存したJSONファイル。読めない場合は空文字を返す
	 */
	public class FileEntry {
		private final File file;

		public FileEntry(File file) {
			this.file = file;
		}

		public String getString() {
			// A missing or non-regular file gives "", as does any read error, so callers cannot
			// tell a missing file from an empty one.
			if (!file.isFile()) return "";
			try {
				InputStream in = new FileInputStream(file);
				try {
					// The buffer is sized from the file length. The loop stops early at end of
					// stream, and only the bytes actually read are decoded.
					byte[] data = new byte[(int) file.length()];
					int read = 0;
					while (read < data.length) {
						int size = in.read(data, read, data.length - read);
						if (size == -1) break;
						read += size;
					}
					return new String(data, 0, read, "UTF-8");
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}
	}
}
