/*
 * Records downloaded episodes as DownloadArticle rows, plus their images, with an expiry held in
 * downloadDt. A row counts as valid while downloadDt is later than
 * DownloadDateUtil.getCurrentDate(), and as expired once it is equal to or earlier than that date.
 * One shared instance gets both Daos from DatabaseManager. The select methods filter on that
 * cutoff. selectTitleNoList and deleteLimitedAllArticle first remove expired rows (the latter also
 * removes their directories and files) and then return what remains. Static helpers search an
 * already fetched list by article number.
 */
package jp.drasavia.plus.orm.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.orm.tables.DownloadArticleImage;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.ui.download.activity.DownloadDateUtil;
import jp.drasavia.ui.download.activity.DownloadFileUtil;
import jp.drasavia.utils.DebugUtil;

/**
 * download
 *
 */

public class DownloadDAO {
	private Dao<DownloadArticle, Long> downloadArticleDao;
	private Dao<DownloadArticleImage, Long> downloadArticleImageDao;

	private static DownloadDAO instance;

	public DownloadDAO(Context context) {
		try {
			downloadArticleDao = DatabaseManager.getIns().getDao(DownloadArticle.class);
			downloadArticleImageDao = DatabaseManager.getIns().getDao(DownloadArticleImage.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overload uses the application object as the Context.
	 */
	public static DownloadDAO getInstance() {
		return getInstance(DrasaviaApplication.getIns());
	}

	public static synchronized DownloadDAO getInstance(Context context) {
		if(instance == null) {
			instance = new DownloadDAO(context);
		}
		return instance;
	}

	/**
	 * DBにダウンロード済みで有効期限内の記事が存在するかどうか判定する.
	 */
	public static boolean isArticleExists(Context context, int titleNo, int articleNo) {
		// This call only queries the non-expired rows of the title; nothing is deleted. It then
		// scans them linearly for articleNo.
		List<DownloadArticle> downloadArticleList = getInstance(context).selectAndDeleteLimitedArticle(titleNo);

		if (downloadArticleList.size() != 0) {

			for (DownloadArticle dlArt : downloadArticleList) {
				if (dlArt.getArticleNo() == articleNo) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * DBにダウンロード済みの記事が存在するかどうか判定する.
	 */
	public static boolean isArticleExists(int articleNo, List<DownloadArticle> downloadArticleList) {

		// The list must be non-null; an empty list returns false.
		if (downloadArticleList.size() != 0) {

			for (DownloadArticle dlArt : downloadArticleList) {
				if (dlArt.getArticleNo() == articleNo) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * ダウンロード済みの記事が存在する場合はその記事を返す.
	 *
	 * @return 存在しない場合は null
	 */
	public static DownloadArticle getArticleExists(int articleNo, List<DownloadArticle> downloadArticleList) {

		// Returns the first entry in list order whose articleNo matches.
		if (downloadArticleList.size() != 0) {

			for (DownloadArticle dlArt : downloadArticleList) {
				if (dlArt.getArticleNo() == articleNo) {
					return dlArt;
				}
			}
		}

		return null;
	}


	//-------------------------------------------------------------------
	// insert

	public void insertDownloadArticleImages(DownloadArticle downloadArticle) {
		try {
			DebugUtil.d("///// downloadArticle insertDownloadArticle " + downloadArticle.getTitleNo() + " " + downloadArticle.getArticleNo());
			downloadArticleDao.create(downloadArticle);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertDownloadArticle(DownloadArticle downloadArticle) {
		try {
			downloadArticleDao.create(downloadArticle);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overload writes to the image table instead.
	 */
	public void insertDownloadArticle(DownloadArticleImage downloadArticleImage) {
		try {
			downloadArticleImageDao.create(downloadArticleImage);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//-------------------------------------------------------------------
	// select

	/**
	 * 有効期限内のもののリストを返します
	 */
	public List<DownloadArticle> selectAndDeleteLimitedArticle(int titleNo) {
		// This immutable empty list is what callers receive if the query throws.
		List<DownloadArticle> result = Collections.emptyList();
		try {
			QueryBuilder<DownloadArticle, Long> queryBuilder =  downloadArticleDao.queryBuilder();
			// gt is strict, so a row whose downloadDt equals the current date counts as expired;
			// this matches the le used by the deletes, so every row falls on exactly one side.
			PreparedQuery<DownloadArticle> prepared = queryBuilder.where().eq("titleNo", titleNo).and().gt("downloadDt", DownloadDateUtil.getCurrentDate()).prepare();
			result = downloadArticleDao.query(prepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * タイトルに属する有効期限の切れていない各話を取得する.
	 */
	public List<DownloadArticle> selectDownLoadContentImages(int titleNo,int articleNo) {
		List<DownloadArticle> result = Collections.emptyList();
		try {
			QueryBuilder<DownloadArticle, Long> qb =  downloadArticleDao.queryBuilder();
			// The same expiry filter, narrowed to one episode; the result is a list because
			// several rows may match.
			PreparedQuery<DownloadArticle> prepared = qb.where().eq("titleNo", titleNo).and().eq("articleNo" , articleNo).and().gt("downloadDt", DownloadDateUtil.getCurrentDate()).prepare();
			result = downloadArticleDao.query(prepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 期限切れのものを削除し, ダウンロード済みで有効な作品を返す.
	 *
	 * @return 対象がない場合は空のリストがかえります
	 */
	public List<DownloadArticle> selectTitleNoList(){
		List<DownloadArticle> results = Collections.emptyList();
		results = new ArrayList<DownloadArticle>();
		// The date is captured once, so the delete and both queries use the same cutoff.
		Date now = DownloadDateUtil.getCurrentDate();
		List<DownloadArticle> countList = new ArrayList<DownloadArticle>();

		try {
			//削除処理
			DeleteBuilder<DownloadArticle, Long> deleteBuilder = downloadArticleDao.deleteBuilder();
			deleteBuilder.where().le("downloadDt", now).prepare();
			downloadArticleDao.delete(deleteBuilder.prepare());
			//ダウンロード取得
			QueryBuilder<DownloadArticle, Long> qb =  downloadArticleDao.queryBuilder();
			// Only titleNo is selected, so the returned objects carry the title number and nothing
			// else.
			PreparedQuery<DownloadArticle> prepared = qb.distinct()
					.selectColumns("titleNo")
					.orderBy("downloadDt", false)
					.where().gt("downloadDt", now).prepare();
			List<DownloadArticle> downloadList = downloadArticleDao.query(prepared);
			//各話取得
			QueryBuilder<DownloadArticle, Long> qb2 =  downloadArticleDao.queryBuilder();
			// Fetches every valid episode of every title, highest articleNo first.
			PreparedQuery<DownloadArticle> prepared2 = qb2.orderBy("articleNo", false).where().gt("downloadDt", now).prepare();
			List<DownloadArticle> downloadList2 = downloadArticleDao.query(prepared2);
			//タイトルごとに見出し行(articleNo 0)と各話を並べる
			for(DownloadArticle downloadArticle : downloadList){
				int idx = 0;
				Iterator<DownloadArticle> i = downloadList2.iterator();
				ArrayList<DownloadArticle> list = new ArrayList<DownloadArticle>();
				while (i.hasNext()) {
					DownloadArticle downloadChapter = i.next();
					// The list is recreated on each step, so addAll appends only the current
					// episode (plus the header the first time), and nothing for episodes of other
					// titles.
					list = new ArrayList<DownloadArticle>();
					if(downloadChapter.getTitleNo() == downloadArticle.getTitleNo()){
						if(idx == 0){
							DownloadArticle dieff = new DownloadArticle();
							dieff.setArticleNo(0);
							dieff.setTitleNo(downloadChapter.getTitleNo());
							dieff.setTitleName(downloadChapter.getTitleName());
							list.add(0, dieff);
							list.add(downloadChapter);
							idx += 1;
						}else{
							list.add(downloadChapter);
						}
					}
					results.addAll(list);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

    /**
     * Orders by articleNo ascending; for example, compare(2, 5) gives -1. As an inner class, it
     * needs an enclosing DownloadDAO instance.
     */
    public class DownloadArticleComparator implements Comparator<DownloadArticle> {

        @Override
        public int compare(DownloadArticle lhs, DownloadArticle rhs) {

            int a = lhs.getArticleNo();
            int b = rhs.getArticleNo();

            // Comparing the values, rather than subtracting them, means extreme article numbers
            // cannot overflow.
            return (a>b) ? 1 : (a==b) ? 0 : -1;
        }
    }

	/**
	 * 有効期限内のダウンロード済み作品の数を返します。
	 */
	public int getDownloadTitleCount() {
		Date now = DownloadDateUtil.getCurrentDate();
		List<DownloadArticle> list;
		int count = 0;

		QueryBuilder<DownloadArticle, Long> qb =  downloadArticleDao.queryBuilder();
		PreparedQuery<DownloadArticle> prepared;

		try {
			// Because titleNo is distinct, a title with three valid episodes counts once.
			prepared = qb.distinct().selectColumns("titleNo").orderBy("titleNo", true).where().gt("downloadDt", now).prepare();
			list = downloadArticleDao.query(prepared);
			count = list.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return count;
	}

    public List<DownloadArticle> deleteLimitedAllArticle() {
    	Date now = DownloadDateUtil.getCurrentDate();
    	List<DownloadArticle> result = new ArrayList<DownloadArticle>();

    	try {
    		QueryBuilder<DownloadArticle, Long> qb =  downloadArticleDao.queryBuilder();

    		// Files go first because their paths are built from the expired rows' title and
    		// article numbers, which would be lost if the rows were deleted first.
    		PreparedQuery<DownloadArticle> prepareForDir = qb.where().le("downloadDt", now).prepare();
    		List<DownloadArticle> listForDir = downloadArticleDao.query(prepareForDir);
    		for(DownloadArticle article : listForDir){
    			DownloadFileUtil.deleteDirectory(DownloadFileUtil.getArticleDir(DrasaviaApplication.getIns(), article.getTitleNo(), article.getArticleNo()), true);
    			DownloadFileUtil.deleteFile(new File(DownloadFileUtil.getArticlePath(article.getTitleNo(), article.getArticleNo())));
    		}

    		// Each expired title's directory is visited once, after its episode directories and
    		// files have been removed.
    		PreparedQuery<DownloadArticle> prepareForTitleDir = qb.distinct().selectColumns("titleNo").where().le("downloadDt", now).prepare();
    		List<DownloadArticle> listForTitleDir = downloadArticleDao.query(prepareForTitleDir);
    		for(DownloadArticle article : listForTitleDir){
    			DownloadFileUtil.deleteDirectory(DownloadFileUtil.getTitleDir(DrasaviaApplication.getIns(), "", article.getTitleNo()), false);
    		}

    		//削除処理
    		DeleteBuilder<DownloadArticle, Long> deleteBuilder = downloadArticleDao.deleteBuilder();
    		deleteBuilder.where().le("downloadDt", now).prepare();
    		downloadArticleDao.delete(deleteBuilder.prepare());

    		// Returns all rows still valid after the deletion, or an empty list if any step
    		// throws.
    		PreparedQuery<DownloadArticle> prepared2 = downloadArticleDao.queryBuilder().where().gt("downloadDt", now).prepare();
    		result = downloadArticleDao.query(prepared2);
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
        return result;
    }

	/**
	 * titleNoに紐づく各話のデータを削除します
	 */
	public void deleteLimitedArticle(int titleNo, Integer... articleNos) {
		//削除処理
		try {
			// Deletes the title's rows whose articleNo is among articleNos, whether or not they
			// are expired; for example, (7, 2, 3) removes episodes 2 and 3 of title 7. No files
			// are touched.
			DeleteBuilder<DownloadArticle, Long> deleteBuilder = downloadArticleDao.deleteBuilder();
			// The cast passes the array's elements as the in-clause values rather than passing the
			// array as a single value.
			deleteBuilder.where().eq("titleNo", titleNo).and().in("articleNo", (Object[])articleNos).prepare();
			downloadArticleDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
