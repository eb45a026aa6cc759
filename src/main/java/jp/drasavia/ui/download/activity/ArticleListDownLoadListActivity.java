/*
 * Shows the saved downloads as a sectioned list, with a title header row followed by that title's
 * article rows, and lets the user open an article or delete a checked set of them. reload() reads
 * the rows and counts from DownloadDAO, updates the capacity header, and has DownloadListAdapter
 * rebuild its items. An edit mode, entered from the footer and left by cancel or the back key,
 * switches the rows to checkbox cells. The delete button collects the checked articles into the
 * selection field and runs a DeleteTask, which deletes them off the UI thread and then calls
 * reload() again.
 */
package jp.drasavia.ui.download.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import jp.drasavia.analytics.DisplayUtil;
import jp.drasavia.analytics.FacebookButtonBinder;
import jp.drasavia.analytics.Navigator;
import jp.drasavia.analytics.ToastUtil;
import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.storage.local.DownloadTimeStore;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.list.DrasaviaListView;
import jp.drasavia.ui.detailview.image.ImageLoader2;
import jp.drasavia.ui.download.cell.DownloadCellHolder;

import tw.drasavia.R;

/**
 * <pre>
 * class : ArticleListDownLoadListActivity
 * description : 다운로드 작품 리스트
 * </pre>
 */
public class ArticleListDownLoadListActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Holds the chosen articles as two parallel arrays: the pair at the same index names one
	 * article, so both arrays always have the same length.
	 */
	class SelectedArticles
	{
		public int[] articleNos;
		public int[] titleNos;

		public SelectedArticles(int size)
		{
			articleNos = new int[size];
			titleNos = new int[size];
		}
	}

	/**
	 * Deletes the articles in the activity's selection field on a background thread, so that field
	 * must be filled before execute() is called. Nothing is passed in and the result is always
	 * null.
	 */
	class DeleteTask extends AsyncTask<Integer, Integer, Integer>
	{

		@Override
		protected Integer doInBackground(Integer... params)
		{
			ArticleDownloader.instance.deleteArticles(selection.titleNos, selection.articleNos);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			onDeleteFinished(result);
		}

		/**
		 * Runs on the UI thread after the deletion, shows the result toast and re-reads the list,
		 * so deleted rows disappear and the counts are recomputed.
		 */
		protected void onDeleteFinished(Integer result)
		{
			ToastUtil.show(getResources().getString(R.string.download_list_popup_result_text));
			reload();
			super.onPostExecute(result);
		}
	}

	class DownloadListAdapter extends DrasaviaListView.SectionAdapter
	{
		/**
		 * Every cell holder the adapter has inflated, kept so that updateCellModes and selectAll
		 * can reach rows already on screen without a full rebind.
		 */
		private ArrayList<DownloadCellHolder> cells;
		/**
		 * Keys have the form "titleNo-articleNo", filled from DownloadTimeStore; a present key
		 * marks that article as recorded in its cell.
		 */
		private HashMap<String, Long> downloadTimes = null;

		public DownloadListAdapter(Context context)
		{
			super(context);
			this.downloadTimes = new HashMap<String, Long>();
			this.cells = new ArrayList<DownloadCellHolder>();
		}

		// cell modes: 0 = section, 1 = default, 2 = edit
		private void updateCellModes(boolean displayEditUi)
		{
			// Section header cells (mode 0) are skipped, so only article cells switch between the
			// default and edit layouts.
			for (int ii = 0; ii < cells.size(); ++ii)
			{
				DownloadCellHolder cell = cells.get(ii);
				if (cell.mode != 0)
				{
					if (displayEditUi)
					{
						cell.setMode(2);
					}
					else
					{
						cell.setMode(1);
					}
				}
			}
		}

		/**
		 * Counts only checked article items (type 0), because headers are also marked by
		 * selectAll. It also syncs the select-all box, which shows checked exactly when the count
		 * equals pendingCount. For example, with 4 article rows and all 4 checked, the box is
		 * ticked, and unchecking one clears it.
		 */
		private int updateCheckedCount()
		{
			int count = 0;
			for (int seek = 0; seek < getCount(); seek++)
			{
				DownloadCellHolder.DownloadItem item = (DownloadCellHolder.DownloadItem) getItem(seek);
				if (item.checked && item.type == 0)
				{
					count++;
				}
			}

			selectAllCheckBox.setChecked(count == pendingCount);
			return count;
		}

		/**
		 * Marks every item, headers included, then updates the visible checkboxes. Their listeners
		 * may recount while this runs, and the final updateCheckedCount gives the returned total.
		 */
		public int selectAll(boolean selected)
		{
			for (int ii = 0; ii < getCount(); ++ii)
			{
				DownloadCellHolder.DownloadItem item = (DownloadCellHolder.DownloadItem) getItem(ii);
				item.checked = selected;
			}
			for (int ii = 0; ii < cells.size(); ++ii)
			{
				DownloadCellHolder cell = cells.get(ii);
				cell.checkBox.setChecked(selected);
			}
			int checkedCount = updateCheckedCount();
			return checkedCount;
		}

		public void reloadTimes()
		{
			downloadTimes.clear();
			DownloadTimeStore.load(DrasaviaApplication.instance, downloadTimes);
			notifyDataSetChanged();
		}

		/**
		 * Rebuilds the items from articles in order. A row whose article name is null becomes a
		 * header (type 1) and starts a new section number, except at position 0. Other rows become
		 * article items (type 0) in the current section. For example, the rows [header, article,
		 * article, header, article] get sections 0, 0, 0, 1, 1 and indexes 0 to 4.
		 */
		public void loadArticles()
		{
			this.clear();
			setSectionCount(downloadedCount);
			int articleSectionNo = 0;
			int articleArticleNo = 0;
			// This total equals articles.size(), because reload() derives pendingCount as
			// articles.size() minus downloadedCount.
			int total = downloadedCount + pendingCount;
			for (int ii = 0; ii < total; ii++)
			{
				DownloadArticle skeleton = articles.get(ii);
				// item type 1: title header, 0: article
				if (skeleton.getArticleName() == null)
				{
					if (ii != 0)
					{
						articleSectionNo++;
					}
					DownloadCellHolder.DownloadItem item = new DownloadCellHolder.DownloadItem(1, skeleton.getTitleName(), skeleton);
					item.sectionNo = articleSectionNo;
					item.index = articleArticleNo++;
					addSection(item, articleSectionNo);
					this.add(item);
				}
				else
				{
					DownloadCellHolder.DownloadItem item = new DownloadCellHolder.DownloadItem(0, skeleton.getTitleName(), skeleton);
					item.sectionNo = articleSectionNo;
					item.index = articleArticleNo++;
					item.isArticle = true;
					this.add(item);
				}
			}
			notifyDataSetChanged();
		}

		public int getCheckedCount()
		{
			return updateCheckedCount();
		}

		public SelectedArticles getSelectedArticles()
		{
			// The arrays are sized by the checked count, and the loop below uses the same test
			// (checked and type 0), so seek ends exactly at that size.
			SelectedArticles selection = new SelectedArticles(getCheckedCount());
			int seek = 0;
			for (int ii = 0; ii < getCount(); ++ii)
			{
				DownloadCellHolder.DownloadItem item = (DownloadCellHolder.DownloadItem) getItem(ii);
				if (item.checked && item.type == 0)
				{
					selection.articleNos[seek] = item.article.getArticleNo();
					selection.titleNos[seek] = item.article.getTitleNo();
					seek++;
				}
			}
			return selection;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final DownloadCellHolder.DownloadItem item = (DownloadCellHolder.DownloadItem) getItem(position);
			if (convertView == null)
			{
				convertView = View.inflate(getContext(), R.layout.article_download_select_list_cell_layout, null);
				DownloadCellHolder newHolder = new DownloadCellHolder(convertView);
				convertView.setTag(newHolder);
				// Only newly inflated holders are added. Recycled views reuse their existing
				// entry, so cells holds one entry per distinct row view.
				cells.add(newHolder);
			}
			try
			{
				final DownloadCellHolder holder = (DownloadCellHolder) convertView.getTag();
				holder.position = position;
				// Detaching the old listener first stops the checked state set below on a recycled
				// view from being written into the item it showed before.
				holder.checkBox.setOnCheckedChangeListener(null);
				if (item.type == 0)
				{
					final DownloadArticle article = item.article;
					if (editMode)
					{
						holder.setMode(2);
						holder.setChecked(item.checked);
					}
					else
					{
						holder.setMode(1);
					}

					holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
					{
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							item.checked = isChecked;
							// In default mode the checkbox is hidden, so only changes made in edit
							// mode update the count and the select-all box.
							if (holder.mode == 2)
							{
								updateCheckedCount();
							}
						}
					});
					holder.rowView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (holder.mode == 2)
							{
								// In edit mode, a tap anywhere on the row toggles its checkbox,
								// which runs the listener above.
								holder.checkBox.setChecked(holder.checkBox.isChecked() ? false : true);
							}
							else if (holder.mode == 1)
							{
								DownloadCellHolder.DownloadItem selectedItem = (DownloadCellHolder.DownloadItem) adapter.getItem(position);
								if (adapter != null && adapter.getCount() > 0 && editMode == false
										&& selectedItem.type == 0)
								{
									int selectedTitleNo = selectedItem.article.getTitleNo();
									int selectedArticleNo = selectedItem.article.getArticleNo();
									// The row may still be listed while its stored article is
									// gone. In that case a dialog shows the time-limit message
									// and, on confirm, the list is re-read instead of the article
									// being opened.
									if (DownloadDAO.isArticleExists(getApplicationContext(), selectedTitleNo, selectedArticleNo) == false)
									{
										DialogBuilder.with((Context) ArticleListDownLoadListActivity.this)
												.setButton(getResources().getString(R.string.download_list_popup_confirm_text), new OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														reload();
													}
												}).setMessage(getResources().getString(R.string.download_time_limit)).setOptions(false, false, false).show();
									}
									else
									{
										Navigator.openArticle(getApplicationContext(), selectedTitleNo, selectedArticleNo);
									}
								}
							}
						}
					});
					holder.setDownloadDate(DownloadDateFormatter.format(getApplicationContext(), article.getDownloadDt()));
					holder.setArticleName(article.getArticleName());
					holder.setThumbnail(article.getArticleThm());
					DownloadDAO.getInstance(getApplicationContext());
					// Example: title 12, article 3 is looked up as "12-3"; when that key has no
					// value, the row is shown as not recorded.
					holder.setRecorded(downloadTimes == null ? false : (Long) downloadTimes.get(article.getTitleNo() + "-" + article.getArticleNo()) == null ? false : true);
				}
				else
				{
					holder.setMode(0);
					holder.setSectionTitle(item.title);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * After each reload, downloadedCount is the title count from DownloadDAO, which is also the
	 * adapter's section count. pendingCount is the remaining rows, which are the article rows,
	 * shown as the capacity figure.
	 */
	private DownloadListAdapter adapter;
	private int downloadedCount = 0;
	private int pendingCount = 0;
	private List<DownloadArticle> articles;

	private DrasaviaListView listView;
	private RelativeLayout noDownloadLayout;
	private ImageView noDownloadImage;
	private LinearLayout footerLayout;
	private RelativeLayout footerEditLayout;
	private TextView footerEditButton;
	private LinearLayout footerMenuLayout;
	private TextView footerCancelButton;
	private TextView footerDeleteButton;
	private RelativeLayout headerLayout;
	private TextView capacityText;
	private TextView capacityMaxText;
	private CheckBox selectAllCheckBox;
	private DeleteTask deleteTask;
	private SelectedArticles selection;
	private boolean editMode = false;

	/**
	 * Needs the header views and the adapter, so it may only run after onCreate has bound them.
	 */
	private void reload()
	{
		downloadedCount = DownloadDAO.getInstance(ArticleListDownLoadListActivity.this.getApplicationContext()).getDownloadTitleCount();
		articles = DownloadDAO.getInstance(ArticleListDownLoadListActivity.this.getApplicationContext()).selectTitleNoList();
		// For example, 10 rows with 3 titles give a pendingCount of 7, shown as " 7" next to
		// "/30".
		pendingCount = articles.size() - downloadedCount;
		capacityMaxText.setText("/30");
		showCapacity(pendingCount);
		// With no titles, the empty-state layout with the link image is shown.
		if (downloadedCount == 0)
		{
			noDownloadLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			noDownloadLayout.setVisibility(View.GONE);
		}
		adapter.loadArticles();
	}

	private void showCapacity(int pendingCount)
	{
		capacityText.setText(" " + pendingCount);
	}

	/**
	 * When leaving edit mode, every check is cleared first, so a later return to edit mode starts
	 * with no rows selected. The order matters: selectAll runs while editMode is still true.
	 */
	private void setEditMode(boolean editMode)
	{
		if (this.editMode && !editMode)
		{
			adapter.selectAll(false);
		}
		this.editMode = editMode;
		selectAllCheckBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
		footerEditLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
		adapter.updateCellModes(editMode);
	}

	@Override
	public void onClick(View v)
	{
		if (v == noDownloadImage)
		{
			try
			{
				DisplayUtil.openUrl(this, ServerUrls.getNoDownloadLinkUrl());
			}
			catch (NullPointerException e)
			{
			}
		}
		else if (v == footerEditButton)
		{
			setEditMode(true);
		}
		else if (v == footerCancelButton)
		{
			setEditMode(false);
		}
		else if (v == footerDeleteButton)
		{
			// With nothing checked, only a notice with a dismiss button is shown. Otherwise a
			// confirm dialog builds the selection at the moment of confirmation and starts the
			// deletion.
			if (adapter.getCheckedCount() == 0)
			{
				DialogBuilder.with((Context) ArticleListDownLoadListActivity.this)
						.setButton(getResources().getString(R.string.download_list_popup_confirm_text), new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								DialogBuilder.dismiss();
							}
						}).setMessage(getResources().getString(R.string.download_list_popup_no_delete_seleted_text)).setOptions(true, true, false)
						.show();
			}
			else
			{
				DialogBuilder.with((Context) ArticleListDownLoadListActivity.this)
						.setButton(getResources().getString(R.string.download_list_popup_confirm_text), new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								selection = adapter.getSelectedArticles();
								deleteTask = new DeleteTask();
								deleteTask.execute();
							}
						}).setMessage(getResources().getString(R.string.download_list_popup_delete_content_text)).show();
			}
		}
		else if (v == selectAllCheckBox)
		{
			adapter.selectAll(selectAllCheckBox.isChecked());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setActionBarTitle(R.string.download_list);

		setContentView(R.layout.article_download_list_activity);

		// The list returned here is replaced by the one reload() reads at the end of onCreate.
		articles = DownloadDAO.getInstance(ArticleListDownLoadListActivity.this.getApplicationContext()).deleteLimitedAllArticle();
		adapter = new DownloadListAdapter(this);
		noDownloadLayout = (RelativeLayout) findViewById(R.id.article_no_download_list_layout);
		noDownloadImage = (ImageView) findViewById(R.id.article_no_download_button_image);
		noDownloadImage.setOnClickListener(this);

		footerLayout = (LinearLayout) findViewById(R.id.download_list_footer_layout);
		footerEditLayout = (RelativeLayout) findViewById(R.id.download_list_footer_edit_layout);
		footerEditButton = (TextView) findViewById(R.id.download_list_footer_edit_button);
		footerMenuLayout = (LinearLayout) findViewById(R.id.download_list_footer_menu_layout);
		footerCancelButton = (TextView) findViewById(R.id.download_list_footer_cancle_button);
		footerDeleteButton = (TextView) findViewById(R.id.download_list_footer_delete_button);

		headerLayout = (RelativeLayout) findViewById(R.id.download_list_header_layout);
		capacityText = (TextView) findViewById(R.id.download_list_capacity_text);
		capacityMaxText = (TextView) findViewById(R.id.download_list_capacity_max_text);
		selectAllCheckBox = (CheckBox) findViewById(R.id.download_list_btn_checkbox);
		// Hidden until setEditMode(true) shows it.
		selectAllCheckBox.setVisibility(View.GONE);

		listView = (DrasaviaListView) findViewById(R.id.download_list_list_view);
		listView.setCacheColorHint(0);
		listView.setSelector(R.color.transparent);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader2.getImageLoader(), false, true));

		FacebookButtonBinder.bind(this, noDownloadImage, footerEditButton, footerCancelButton, footerDeleteButton, selectAllCheckBox);

		// Runs last, because it writes to the capacity views and the adapter found above.
		reload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		// In edit mode the back key only leaves edit mode and is consumed; otherwise the base
		// activity handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && editMode)
		{
			setEditMode(false);
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Recorded markers are re-read on every resume, so changes made on other screens show when
		// the list returns.
		adapter.reloadTimes();
	}
}
