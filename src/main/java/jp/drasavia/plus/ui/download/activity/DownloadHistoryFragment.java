/*
 * Lists downloaded titles from one DAO query, splitting rows into title headers (articleNo 0) and
 * episodes, so list position i is mTitles index i. One options item toggles edit mode: the first
 * press turns on multiple-choice rows, and the second deletes the checked titles' episode rows and
 * title folders, then leaves edit mode. Each mode change and each resume reloads from the DAO and
 * sets a new adapter.
 */
package jp.drasavia.plus.ui.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.ui.download.activity.DownloadFileUtil;

/**
 * One page of the download list (ArticleListDownLoadListActivity): the downloaded titles, newest
 * first. A tap opens the title's downloaded episodes (ArticleListDownLoadSelectActivity). In edit
 * mode (menu "edit") titles are checked and the "delete" item removes their episodes, rows and
 * files; back leaves edit mode.
 */
public class DownloadHistoryFragment extends Fragment {
	private static final String KEY_HIST_TYPE = "hist_type";
	private static final int MENU_EDIT = 1;

	/**
	 * Public, and read by the click listener. Only changeView should set it, since it also resets
	 * the choices, the row layout and the menu.
	 */
	public boolean mIsEditMode = false;
	private int mHistType;
	private ListView mListView;
	private TextView mEmptyView;
	private final List<DownloadArticle> mTitles = new ArrayList<DownloadArticle>();
	private final List<DownloadArticle> mArticles = new ArrayList<DownloadArticle>();

	public static DownloadHistoryFragment newInstance(int histType) {
		final DownloadHistoryFragment f = new DownloadHistoryFragment();
		final Bundle args = new Bundle();
		args.putInt(KEY_HIST_TYPE, histType);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments the type is 0. It is passed on as viewtype to the episode screen.
		mHistType = getArguments() != null ? getArguments().getInt(KEY_HIST_TYPE, 0) : 0;
		setHasOptionsMenu(true);
		final View view = inflater.inflate(R.layout.download_history_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.download_history_list);
		mEmptyView = (TextView) view.findViewById(R.id.download_history_empty);
		mListView.setEmptyView(mEmptyView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// In edit mode a tap only toggles the row's check through the choice mode, and no
				// screen opens.
				if (mIsEditMode) {
					return;
				}
				final Intent intent = new Intent(getActivity(), ArticleListDownLoadSelectActivity.class);
				intent.putExtra("titleNo", mTitles.get(position).getTitleNo());
				intent.putExtra("viewtype", mHistType);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on each resume, so downloads finished or deleted elsewhere show up.
		reload();
	}

	private void reload() {
		mTitles.clear();
		mArticles.clear();
		// selectTitleNoList gives each title's header row (articleNo 0) followed by its episodes.
		for (DownloadArticle row : DownloadDAO.getInstance(getContext()).selectTitleNoList()) {
			if (row.getArticleNo() == 0) {
				mTitles.add(row);
			} else {
				mArticles.add(row);
			}
		}
		final List<String> names = new ArrayList<String>();
		for (DownloadArticle title : mTitles) {
			names.add(title.getTitleName());
		}
		// Checkbox rows are used only in edit mode, which is why each mode change rebuilds the
		// adapter.
		mListView.setAdapter(new ArrayAdapter<String>(getContext(), mIsEditMode
				? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
	}

	/** true enters edit mode (rows can be checked), false leaves it. */
	public void changeView(boolean isEditMode) {
		mIsEditMode = isEditMode;
		// Checks are cleared before the mode switch, so no stale positions carry over to the new
		// list.
		mListView.clearChoices();
		mListView.setChoiceMode(isEditMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		reload();
		if (getActivity() != null) {
			// Makes onCreateOptionsMenu run again, so the item's label switches between edit and
			// delete.
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The same id serves both modes; only the label follows mIsEditMode.
		menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, mIsEditMode ? R.string.download_history_delete : R.string.download_history_edit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != MENU_EDIT) {
			return super.onOptionsItemSelected(item);
		}
		if (mIsEditMode) {
			// Deletion must run before changeView, because changeView clears the checked positions
			// that deleteChecked reads.
			deleteChecked();
		}
		changeView(!mIsEditMode);
		return true;
	}

	private void deleteChecked() {
		// The keys are list positions, which equal mTitles indices because the adapter was built
		// from mTitles in order.
		final SparseBooleanArray checked = mListView.getCheckedItemPositions();
		final DownloadDAO dao = DownloadDAO.getInstance(getContext());
		for (int i = 0; i < mTitles.size(); i++) {
			if (!checked.get(i)) {
				continue;
			}
			final int titleNo = mTitles.get(i).getTitleNo();
			final List<Integer> articleNos = new ArrayList<Integer>();
			for (DownloadArticle article : mArticles) {
				if (article.getTitleNo() == titleNo) {
					articleNos.add(article.getArticleNo());
				}
			}
			// Episode rows are deleted only when the title has any. The header row (articleNo 0)
			// is never in articleNos.
			if (!articleNos.isEmpty()) {
				dao.deleteLimitedArticle(titleNo, articleNos.toArray(new Integer[articleNos.size()]));
			}
			// The title folder is deleted even when no episode rows were found.
			DownloadFileUtil.deleteDirectory(DownloadFileUtil.getTitleDir(getContext(), "", titleNo), true);
		}
	}
}
