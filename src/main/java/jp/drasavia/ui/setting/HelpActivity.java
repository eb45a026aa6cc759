/*
 * Shows the help screen: onCreate builds the list view and its adapter, then asks AccountApi for
 * the help page list in the background. The list is put into the adapter on the UI thread once it
 * arrives. HelpAdapter turns the flat list of entries into section header rows and page rows, and
 * gives each row a section number and an overall position. Tapping a page row opens a web page
 * through Navigator, while header rows ignore taps.
 */
package jp.drasavia.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.drasavia.core.HelpPageCallback;
import jp.drasavia.data.HelpPageList;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.list.DrasaviaListView;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Logger;
import jp.drasavia.util.Navigator;

import tw.drasavia.R;

public class HelpActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private HelpAdapter adapter;
	private DrasaviaListView listView;
	private HelpPageList pageList;
	private ProgressBar progressBar;

	private void initViews() {
		this.setActionBarTitleRes(R.string.pages_help);
		setContentView(R.layout.setting_help);

		this.listView = (DrasaviaListView) findViewById(R.id.section_list);
		this.listView.setOnItemClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		adapter = new HelpAdapter(getApplicationContext());
		this.listView.setAdapter(adapter);

		pageList = new HelpPageList();
	}

	private void loadHelpPages() {
		// The spinner stays visible on error, because only onComplete hides it.
		progressBar.setVisibility(ProgressBar.VISIBLE);
		AccountApi.getHelpPageList(new HelpPageCallback() {
			@Override
			public void onError(final String message) {
				Logger.error("getHelpPageList onError");
				super.onError(message);
			}

			@Override
			public void onComplete(final HelpPageList pages) {
				super.onComplete(pages);
				// The field, spinner and adapter are updated inside runOnUiThread rather than
				// directly in the callback.
				HelpActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pageList = pages;
						progressBar.setVisibility(ProgressBar.INVISIBLE);
						adapter.setPages(pageList);
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.initViews();
		// initViews must run first, because loadHelpPages uses the progress bar and the adapter
		// that it creates.
		this.loadHelpPages();
	}

	class HelpAdapter extends DrasaviaListView.HelpListAdapterBase {
		public HelpAdapter(Context c) {
			super(c);
		}

		void setPages(HelpPageList pages) {
			this.clear();

			this.setSections(pages.getSections());

			// c1 is the current section index and c2 the running row position across all rows.
			// Example: entries section, page, page, section, page get sections 0,0,0,1,1 and
			// positions 0 to 4.
			int c1 = 0;
			int c2 = 0;
			int len = pages.size();
			for (int i = 0; i < len; i++) {
				HelpPageList.HelpPageEntry e = pages.get(i);
				// entry type 0 starts a new section, other types are page rows
				if (e.type == 0) {
					// A header at index 0 does not advance the section, so the first header is
					// section 0.
					if (i != 0) {
						c1++;
					}

					HelpItem item = new HelpItem(1, e.sectionTitle, "");
					item.section = c1;
					item.position = c2;
					this.addSection(item, c1);
					this.add(item);
					c2++;
				} else {
					HelpItem item = new HelpItem(0, e.name, e.link);
					item.section = c1;
					item.position = c2;
					this.add(item);
					c2++;
				}
			}

			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			HelpItem item = (HelpItem) this.getItem(position);

			// The row kind is fixed when a view is inflated and is recorded in its tag; the tag,
			// not the item, picks which title view is written below.
			if (view == null) {
				if (item.type == 1) {
					view = View.inflate(this.getContext(), R.layout.setting_help_section_item, null);
					view.setTag("section");
				} else {
					view = View.inflate(this.getContext(), R.layout.notice_item_layout, null);
					view.setTag("item");
				}
			}

			if (view.getTag().equals("section")) {
				((TextView) view.findViewById(R.id.header_title)).setText(item.name);
			} else if (view.getTag().equals("item")) {
				((TextView) view.findViewById(R.id.item_title)).setText(item.name);
			}

			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps before the pages load are ignored, and only type 0 page rows open a page.
		if (adapter != null && adapter.getCount() > 0) {
			HelpItem item = (HelpItem) this.adapter.getItem(position);
			if (item.type == 0) {
				Navigator.openWebPage(getApplicationContext(), item.title, item.url, 3);
			}
		}
	}

	/**
	 * type 1 marks a section header and type 0 a page row; the constructor stores its third
	 * argument in title and the name in url.
	 */
	class HelpItem extends DrasaviaListView.ListItemBase {
		public String title = "";
		public String url = "";

		public HelpItem(int atype, String name, String t) {
			super(atype, name);
			this.title = t;
			this.url = name;
		}
	}
}
