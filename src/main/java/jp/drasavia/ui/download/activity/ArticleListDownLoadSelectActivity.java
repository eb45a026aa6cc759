/*
 * Lets the user pick free, not-yet-downloaded episodes of one title for offline download, with a
 * cap of 30 on stored plus selected items. On create and on every resume, loadArticles reloads the
 * stored lists from DownloadDAO, then fetches the title info through AccountApi and rebuilds the
 * adapter rows on the UI thread. The adapter's refreshSelection keeps the all-checkbox and the
 * capacity counter in step with the row checks. The start button checks storage, connectivity and
 * Wi-Fi before confirmDownload either warns or starts the downloading activity with request code
 * 0. Request code 1 marks a return from the download list screen.
 */
package jp.drasavia.ui.download.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.drasavia.analytics.AccountApi;
import jp.drasavia.analytics.DisplayUtil;
import jp.drasavia.analytics.FacebookButtonBinder;
import jp.drasavia.analytics.StorageUtil;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.data.ArticleList;
import jp.drasavia.data.ArticleVO;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.prefs.Preferences;
import jp.drasavia.storage.cache.CacheHelper;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.list.DrasaviaListView;
import jp.drasavia.ui.detailview.image.ImageLoader2;
import jp.drasavia.ui.download.holder.DownloadCellHolder;
import jp.drasavia.ui.download.holder.DownloadCellHolder.DownloadItem;

import tw.drasavia.R;

@SuppressLint("NewApi")
public class ArticleListDownLoadSelectActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Title whose episodes are listed; read from the "titleNo" intent extra (-1 if absent) and
	 * passed to the DAO, the title-info request and the downloading activity.
	 */
	private int titleNo;
	/**
	 * Latest title info from AccountApi; it stays null until the first successful response, which
	 * onActivityResult checks before rebuilding rows for request code 0.
	 */
	private ArticleList titleData;

	private CheckBox allCheckBox;
	private TextView startButton;
	private TextView capacityText;
	private TextView capacityMaxText;
	private SelectAdapter adapter;

	private DrasaviaListView articleListView;

	// 最大DL数
	private final int maxCount = 30;
	// 最低必要な容量
	private final int minStorageMb = 150;

	/**
	 * Stored articles returned by deleteLimitedAllArticle; its size is the base count in
	 * updateCapacity and confirmDownload.
	 */
	private List<DownloadArticle> limitedArticles;
	/**
	 * This title's stored articles; the adapter marks a row downloaded when its article number is
	 * found here.
	 */
	private List<DownloadArticle> pendingArticles;

	@Override
	protected void releaseResources()
	{
		super.releaseResources();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the download list screen opened from confirmDownload when the cap
		// would be exceeded, so both lists are reloaded and the selection is reset.
		if (requestCode == 1)
		{
			// FIXME ダウンロードしたものを削除した場合、ここで削除した回のcheckedも外れる問題がある
			limitedArticles = DownloadDAO.getInstance(getApplicationContext()).deleteLimitedAllArticle();;
			pendingArticles = DownloadDAO.getInstance(getApplicationContext()).selectAndDeleteLimitedArticle(titleNo);
			adapter.setArticles(titleData, pendingArticles);
			allCheckBox.setChecked(false);
			// Zero adds because rebuilding the adapter just replaced every row item.
			updateCapacity(0);
		}
		else if (requestCode == 0)
		{
			// Request code 0 is the downloading activity; RESULT_OK closes this screen, and any
			// other result refreshes the downloaded marks using the cached titleData.
			if (resultCode == RESULT_OK)
			{
				finish();
			}
			else if (this.titleData != null)
			{
				pendingArticles = DownloadDAO.getInstance(getApplicationContext()).selectAndDeleteLimitedArticle(titleNo);
				adapter.setArticles(titleData, pendingArticles);
				allCheckBox.setChecked(false);
				updateCapacity(0);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View view)
	{
		if (view == allCheckBox)
		{
			// The checkbox has already toggled when the click arrives, so isChecked gives the new
			// state to apply to every row.
			adapter.selectAll(allCheckBox.isChecked());
		}
		else if (view == startButton)
		{
			String err = null;
			// Checks free space of minStorageMb first, then connectivity; the first failure
			// becomes the single message shown.
			if (!StorageUtil.hasFreeSpace(minStorageMb))
			{
				err = getResources().getString(R.string.download_list_popup_no_storage_text);
			}
			else if (AppConfig.isOnline() == false)
			{
				err = getResources().getString(R.string.download_list_popup_no_connect_text);
			}

			if (err != null)
			{
				String buttonText = getResources().getString(R.string.download_list_popup_confirm_text);
				DialogBuilder.create(this).setPositive(buttonText, new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						DialogBuilder.dismiss();
					}
				}).setMessage(err).setCancelable(true, true, false).show();
			}
			else
			{
				// On a connection other than Wi-Fi the user must confirm first; here the positive
				// button proceeds instead of just dismissing.
				if (AppConfig.isWifi() == false)
				{
					String message = getResources().getString(R.string.download_list_popup_no_wifi_text);
					String btn_confirm = getResources().getString(R.string.download_list_popup_confirm_text);
					DialogBuilder.create(this).setPositive(btn_confirm, new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							confirmDownload();
						}
					}).setMessage(message).show();
				}
				else
				{
					confirmDownload();
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.download_page);
		setContentView(R.layout.article_download_select_activity);
		titleNo = getIntent().getIntExtra("titleNo", -1);

		// layout init
		adapter = new SelectAdapter(this);
		articleListView = (DrasaviaListView) findViewById(R.id.article_download_select_list_view);
		articleListView.setCacheColorHint(0);
		articleListView.setSelector(R.color.transparent);
		articleListView.setAdapter(adapter);
		// Arguments false, true: image loading keeps running during touch scrolling and pauses
		// only during a fling.
		articleListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader2.getInstance(), false, true));
		allCheckBox = (CheckBox) this.findViewById(R.id.all_check_box);
		allCheckBox.setOnClickListener(this);
		startButton = (TextView) this.findViewById(R.id.download_start_text);
		startButton.setOnClickListener(this);
		capacityText = (TextView) this.findViewById(R.id.download_capacity_text);
		capacityMaxText = (TextView) this.findViewById(R.id.download_capacity_max_text);
		capacityMaxText.setText("/" + maxCount);
		// 初回のみダウンロード案内を表示
		if (!Preferences.DeviceStorage.open("setting.dat").getBoolean("downloadinfo", false))
		{
			// A NullPointerException while opening the guide is swallowed, so the flag below is
			// still set and the guide is not shown again.
			try
			{
				DisplayUtil.show(ArticleListDownLoadSelectActivity.this, ServerUrls.getDownloadInfoUrl());
			}
			catch (NullPointerException e)
			{}
			Preferences.DeviceStorage.open("setting.dat").putBoolean("downloadinfo", true).apply();
		}

		FacebookButtonBinder.bind(this, startButton, allCheckBox);
		loadArticles();
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume()
	{
		loadArticles();
		super.onResume();
	}

	private void confirmDownload()
	{
		// 現在ローカルに格納されているアイテム＋新規でダウンロードを選択した数を足して30を超えていればアラートを表示する
		if (limitedArticles.size() + adapter.getSelectedCount() > maxCount)
		{
			// If items are already stored, the user is offered the download list (request code 1)
			// to remove some; if none are, the selection alone exceeds the cap and only a notice
			// is shown. Example: 25 stored + 6 selected = 31 > 30 takes the first branch; 0 stored
			// + 31 selected takes the second.
			if (limitedArticles.size() > 0)
			{
				DialogBuilder.create(this).setPositive(getResources().getString(R.string.download_btn_list_go), new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(getApplicationContext(), jp.drasavia.ui.download.activity.ArticleListDownLoadListActivity.class);
						startActivityForResult(intent, 1);
					}
				}).setMessage(getResources().getString(R.string.download_list_popup_over_max_go_delete)).show();
			}
			else
			{
				DialogBuilder.create(this).setPositive(getResources().getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						DialogBuilder.dismiss();
					}
				}).setMessage(getResources().getString(R.string.download_list_popup_over_max_count_text)).setCancelable(true, true, false).show();
			}
		}
		else if (adapter.getSelectedCount() == 0)
		{
			DialogBuilder.create(this).setPositive(getResources().getString(R.string.download_list_popup_confirm_text), new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					DialogBuilder.dismiss();
				}
			}).setMessage(getResources().getString(R.string.download_no_select)).setCancelable(true, true, false).show();
		}
		else
		{
			Intent intent = new Intent(getApplicationContext(), ArticleListDowndingActivity.class);
			intent.putExtra("titleNo", titleNo);
			// Article numbers come from getSelectedArticleNos, which is sized by the same
			// selection count checked above.
			intent.putExtra("articleNoArray", adapter.getSelectedArticleNos());
			startActivityForResult(intent, 0);
		}

	}

	private void loadArticles()
	{
		// Stored lists are reloaded before the network call, so the counter reflects storage even
		// if the title request fails; rows are rebuilt only on success.
		limitedArticles = DownloadDAO.getInstance(getApplicationContext()).deleteLimitedAllArticle();;
		pendingArticles = DownloadDAO.getInstance(getApplicationContext()).selectAndDeleteLimitedArticle(titleNo);
		updateCapacity(0);

		AccountApi.getTitleInfo(titleNo, new ApiCallbacks.TitleInfoCallback() {
			@Override
			public void onSuccess(ArticleList data)
			{
				// Adapter and view updates are posted to the UI thread rather than run inside the
				// callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// A NullPointerException here, for example when data is null, is swallowed
						// and leaves the rows unchanged.
						try
						{
							titleData = data;
							if (!titleData.isError())
							{
								adapter.setArticles(titleData, pendingArticles);
							}
						}
						catch (NullPointerException e)
						{}
					}
				});
			}

			@Override
			public void onError(String msg)
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
					}
				});
			}
		});
	}

	/**
	 * Shows the stored count plus adds, in red when the sum exceeds maxCount and in gray
	 * otherwise. Example: 28 stored with adds 3 shows " 31" in red; adds 2 shows " 30" in gray,
	 * since the test is strictly greater.
	 */
	private void updateCapacity(int adds)
	{

		int total = limitedArticles.size() + adds;

		capacityText.setText(" " + total);
		if (total > maxCount)
		{
			capacityText.setTextColor(Color.parseColor("#FF0000"));
		}
		else
		{
			capacityText.setTextColor(Color.parseColor("#4C4C4C"));
		}
	}

	/**
	 * List adapter of DownloadItem rows; it keeps every holder it creates so that selectAll can
	 * update the checkboxes on screen directly.
	 */
	class SelectAdapter extends DrasaviaListView.Adapter {
		private List<DownloadArticle> articles;
		/**
		 * Filled by CacheHelper.load; getView looks up keys of the form comicNo + "-" + article
		 * number to set each holder's downloaded mark.
		 */
		private HashMap<String, Long> cacheMap = null;
		private int comicNo;
		/**
		 * Holders are added here as new cell views are inflated and are not removed.
		 */
		private ArrayList<DownloadCellHolder> cellHolders = new ArrayList<DownloadCellHolder>();

		public SelectAdapter(Context context)
		{
			super(context);
			cacheMap = new HashMap<String, Long>();
			CacheHelper.load(getContext(), cacheMap);
		}

		/**
		 * Sets checked on every item, including unselectable or downloaded ones, which
		 * refreshSelection then ignores; returns the resulting count.
		 */
		public int selectAll(boolean allCheck)
		{
			for (int i = 0; i < getCount(); i++)
			{
				DownloadItem other = (DownloadItem) getItem(i);
				other.checked = allCheck;
			}
			// Setting a holder's checkbox can fire its change listener, which calls
			// refreshSelection for that row.
			for (int j = 0; j < cellHolders.size(); j++)
			{
				DownloadCellHolder cellHolder = cellHolders.get(j);
				cellHolder.checkBox.setChecked(allCheck);
			}

			return refreshSelection();
		}

		public void setArticles(ArticleList titleData, List<DownloadArticle> articles)
		{
			// Items are rebuilt from titleData, all in section 0 with consecutive indexes.
			clear();
			this.comicNo = titleData.getTitleInfo().comicNo;
			this.articles = articles;

			String thumnailUrl = titleData.getTitleInfo().thumbnailUrl;
			int sectionCount = 0;
			for (int i = 0, end = titleData.size(); i < end; i++)
			{
				DownloadItem item = new DownloadItem(0, thumnailUrl, titleData.get(i));
				item.section = 0;
				item.index = sectionCount++;
				if (DownloadDAO.getArticleExists(item.article.number, this.articles) != null)
				{
					item.downloaded = true;
				}
				// Only free articles are selectable.
				item.selectable = titleData.get(i).isFree;
				add(item);
			}

			notifyDataSetChanged();
		}

		public int[] getSelectedArticleNos()
		{
			// The array length equals the count from refreshSelection, which uses the same three
			// conditions as this loop, so every slot is filled.
			int[] intArray = new int[getSelectedCount()];
			int index = 0;
			for (int i = 0; i < getCount(); i++)
			{
				DownloadItem item = (DownloadItem) getItem(i);
				if (item.checked && item.selectable && !item.downloaded)
				{
					intArray[index++] = item.article.number;
				}
			}
			return intArray;
		}

		public int getSelectedCount()
		{
			return refreshSelection();
		}

		/**
		 * Counts rows that are checked, selectable and not downloaded. The all-checkbox stays
		 * checked unless some selectable, undownloaded row is unchecked, so a list with no such
		 * rows shows it checked. Example: three eligible rows with two checked returns 2 and
		 * unchecks the box.
		 */
		private int refreshSelection()
		{
			boolean allCheck = true;
			int selectedCount = 0;
			for (int i = 0; i < getCount(); i++)
			{
				DownloadItem itemObj = (DownloadItem) getItem(i);
				if (itemObj.checked == true && itemObj.selectable && !itemObj.downloaded)
				{
					selectedCount++;
				}
				else if (itemObj.checked == false && itemObj.selectable && !itemObj.downloaded)
				{
					allCheck = false;
				}

			}

			allCheckBox.setChecked(allCheck);
			updateCapacity(selectedCount);

			return selectedCount;
		}

		/** {@inheritDoc} */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final DownloadCellHolder.DownloadItem item = (DownloadCellHolder.DownloadItem) getItem(position);

			// Recycled views reuse their tagged holder; new views get a holder registered in
			// cellHolders.
			if (convertView == null)
			{
				convertView = View.inflate(this.getContext(), R.layout.article_download_select_list_cell_layout, null);
				DownloadCellHolder cellHolder = new DownloadCellHolder(convertView);
				convertView.setTag(cellHolder);
				cellHolders.add(cellHolder);
			}

			try
			{
				final DownloadCellHolder holder = (DownloadCellHolder) convertView.getTag();
				// Listeners are cleared before the state is set, so that setChecked on a recycled
				// row does not fire the listener of the row it showed before.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.clickArea.setOnClickListener(null);

				// viewType 0 is an article row; other types show only a label.
				if (item.viewType == 0)
				{
					ArticleVO vo = (ArticleVO) item.article;

					DownloadArticle articleVo = DownloadDAO.getArticleExists(vo.number, this.articles);
					// A stored match takes priority and gives state 4 with its download date; a
					// non-free article gives state 3; otherwise the row gets state 2 with a live
					// checkbox.
					if (articleVo != null)
					{
						item.downloaded = true;
						holder.setState(4);
						holder.setDate(DateFormatUtil.format(getContext(), articleVo.getDownloadDt()));
					}
					else if (!item.selectable)
					{
						holder.setState(3);
						holder.setDate("");
					}
					else
					{

						holder.setState(2);
						holder.setChecked(item.checked);
						holder.setDate("");
						holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
								item.checked = isChecked;
								refreshSelection();
							}
						});
						holder.clickArea.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								// Tapping the row toggles the checkbox, which triggers the change
								// listener set above.
								holder.checkBox.setChecked(!holder.checkBox.isChecked());
							}
						});
					}
					holder.setThumbnail(vo.thumbnail);
					holder.setIntroTitle(vo.introTitle);
					holder.setDownloaded(cacheMap != null && cacheMap.get(comicNo + "-" + vo.number) != null);
				}
				else
				{
					holder.setState(0);
					holder.setLabel(item.label);
				}

			}
			catch (Exception e)
			{
				// Any exception while binding is printed, and the view is returned in whatever
				// state it reached.
				e.printStackTrace();
			}
			return convertView;
		}

	}
}
