/*
 * Checks how DownloadDAO and ContentDownLoadManager keep download records and their page files on
 * disk. `save` writes a one-byte page file into the cache directory for a title and episode, then
 * inserts a record dated `downloadedAgo` milliseconds back, so a test can place records on either
 * side of the expiry age. `rows` turns a result list into "title/article" strings, so lists
 * compare with plain equals. The first test covers expiry and a repeated download. The second
 * covers files that have no record.
 */
package jp.drasavia.plus.orm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.ui.download.activity.ContentDownLoadManager;
import jp.drasavia.plus.ui.download.activity.DiskLruCache;
import stubdevice.DeviceRunner;

/** The download records and their files: kept ten days, then dropped with their files; files without a record are trash. */
@RunWith(DeviceRunner.class)
public class DownloadDAOTest {
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, kept long so multiples such as 11
	 * * DAY stay in long arithmetic.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	static File save(int titleNo, int articleNo, long downloadedAgo) throws Exception {
		File page = new File(DiskLruCache.getDiskCacheDir(RuntimeEnvironment.getApplication(), titleNo, articleNo), "0000_page");
		// The title and episode directories must exist before Files.write, which does not create
		// parents.
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), new byte[]{1});
		DownloadArticle a = new DownloadArticle();
		a.setTitleNo(titleNo);
		a.setArticleNo(articleNo);
		a.setTitleName("T" + titleNo);
		// The record's date is now minus downloadedAgo, so 11 * DAY dates it eleven days back,
		// past the ten-day limit, while 9 * DAY stays inside it.
		a.setDownloadDt(new Date(System.currentTimeMillis() - downloadedAgo));
		ContentDownLoadManager.instance.insertArticleImages(a);
		return page;
	}

	static List<String> rows(List<DownloadArticle> list) {
		List<String> out = new ArrayList<>();
		for (DownloadArticle a : list) out.add(a.getTitleNo() + "/" + a.getArticleNo());
		return out;
	}

	@Test
	public void recordsExpireAfterTenDaysWithTheirFilesAndADownloadAgainReplacesItsRecord() throws Exception {
		DownloadDAO dao = DownloadDAO.getInstance();
		// 101/1 is eleven days old and should expire; 101/2 is saved twice, now and then one day
		// back; 102/3 is nine days old and should stay.
		File old = save(101, 1, 11 * DAY);
		save(101, 2, 0);
		save(101, 2, DAY);
		File kept = save(102, 3, 9 * DAY);

		// Title 101 yields only 101/2, and only once: the second save of that episode replaced its
		// record instead of adding another.
		assertEquals(List.of("101/2"), rows(dao.selectAndDeleteLimitedArticle(101)));
		assertTrue(dao.deleteLimitedAllArticle().size() == 2 && !old.exists() && kept.exists());
		// Each remaining title is listed once with article number 0, followed by its episodes in
		// order.
		assertEquals(List.of("101/0", "101/2", "102/0", "102/3"), rows(dao.selectTitleNoList()));
	}

	@Test
	public void filesWithoutARecordAreTrashAndDeletedArticlesLeaveTheList() throws Exception {
		DownloadDAO dao = DownloadDAO.getInstance();
		File kept = save(101, 1, 0), gone = save(101, 2, 0);
		// A page for 103/1 written with no record inserted, as a download that never finished.
		File unfinished = new File(DiskLruCache.getDiskCacheDir(RuntimeEnvironment.getApplication(), 103, 1), "0000_page");
		unfinished.getParentFile().mkdirs();
		Files.write(unfinished.toPath(), new byte[]{1});

		dao.deleteLimitedArticle(101, 2);
		ContentDownLoadManager.instance.deleteTrashFile();
		assertTrue(kept.exists());
		// The directory three levels above the orphan page must be gone too, so its empty parent
		// directories go with the file.
		assertFalse(gone.exists() || unfinished.exists() || unfinished.getParentFile().getParentFile().getParentFile().exists());
		// Only 101/1 stays under title 101 once 101/2's record is deleted.
		assertEquals(List.of("101/0", "101/1"), rows(dao.selectTitleNoList()));
	}
}
