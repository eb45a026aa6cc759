/*
 * Shows the event list held in BaseVO.mEventPageListVO. Before showing it, the code hides the
 * "new" icon on events that EventReadStore already records as read, then updates
 * AppConfig.isShowNewEventIcon and sends a show or hide analytics event. If no list is loaded, it
 * asks Refresher to refresh, and the "responseevent" listener rebuilds the list later. Tapping an
 * event marks it read, may clear the global new flag, and opens a destination chosen by the
 * event's type.
 */
package jp.drasavia.ui.event;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.drasavia.core.AppConfig;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.data.EventPageListVO;
import jp.drasavia.db.dao.EventReadStore;
import jp.drasavia.manager.AppPrefs;
import jp.drasavia.manager.Refresher;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.wrapper.ContentsListItemWrapper;
import jp.drasavia.util.Navigator;

import tw.drasavia.R;

public class EventPageActivity extends BaseActivity implements AdapterView.OnItemClickListener, AppPrefs.EventListener {
	private ListView rankingList;
	private EventPageContentAdapter eventAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.pages_event);
		setContentView(R.layout.main_event_page_view);
		rankingList = (ListView)findViewById(R.id.ranking_list);
		
		eventAdapter = new EventPageContentAdapter(getApplicationContext());
		rankingList.setAdapter(eventAdapter);
		rankingList.setCacheColorHint(Color.TRANSPARENT);
		rankingList.setOnItemClickListener(this);

		if (AppConfig.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			rankingList.setSelector(R.color.transparent);
		}
		AppPrefs.analyticsLogger.addListener("responseevent", this, true);

		refreshEventList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes false here, while refreshEventList passes true when no list is loaded.
		Refresher.instance.refresh(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void refreshEventList() {
		if (BaseVO.mEventPageListVO != null) {
			int max = BaseVO.mEventPageListVO.getTotalCount();
			boolean hasNew = false;
			// An event keeps its new icon only while its image path has a read count of zero.
			// hasNew becomes true if any event still shows the icon.
			for (int i = 0; i < max; i++) {
				EventPageListVO.EventPageVO _event = BaseVO.mEventPageListVO.getEventPageVO(i);
				if (_event.visibleNewIcon) {
					int rst = EventReadStore.getReadCount(this.getApplicationContext(), _event.pathEventPageImage);

					if (rst > 0) {
						_event.visibleNewIcon = false;
					}
				}
				if (_event.visibleNewIcon) {
					hasNew = true;
				}
			}

			AppConfig.isShowNewEventIcon = hasNew;
			if (hasNew) {
				AppPrefs.analyticsLogger.send("neweventshow");
			} else {
				AppPrefs.analyticsLogger.send("neweventhide");
			}
			// The adapter is cleared before the list is set again, so repeated refreshes do not
			// leave stale rows.
			eventAdapter.clearList();
			eventAdapter.setContentList(BaseVO.mEventPageListVO.getListVO());
			eventAdapter.notifyDataSetChanged();
		} else {
			Refresher.instance.refresh(true);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (eventAdapter != null && eventAdapter.getCount() > 0) {
			int hCount = rankingList.getHeaderViewsCount();
			// Header rows are subtracted, so tapping a header gives a negative position and is
			// ignored.
			position = position - hCount;
			if (position > -1) {
				EventPageListVO.EventPageVO target = (EventPageListVO.EventPageVO) eventAdapter.getItem(position);
				target.visibleNewIcon = false;
				ContentsListItemWrapper holder = (ContentsListItemWrapper) view.getTag();
				holder.setIconNew(false);

				EventReadStore.markRead(getApplicationContext(), target.pathEventPageImage);

				int max = eventAdapter.getCount();
				boolean hasNew = false;
				EventPageListVO.EventPageVO event = null;
				// The scan stops at the first event still marked new. The global flag is only ever
				// cleared here, never set.
				for (int i = 0; i < max; i++) {
					event = (EventPageListVO.EventPageVO) eventAdapter.getItem(i);
					if (event.visibleNewIcon) {
						hasNew = true;
						break;
					}
				}
				if (!hasNew) {
					AppConfig.isShowNewEventIcon = false;
					AppPrefs.analyticsLogger.send("neweventhide");
				}
				// open the destination that matches the event's direction type
				if (target.type == 1) {
					Navigator.openTitle(getApplicationContext(), target.getTitleVO().titleID, target.getTitleVO().title);
				} else if (target.type == 2) {
					Navigator.openArticle(getApplicationContext(), target.getArticleVO().titleNo, target.getArticleVO().no);
				} else if (target.type == 3) {
					Navigator.openWebView(getApplicationContext(), target.getURL(), target.memo01, 4);
				} else if (target.type == 5) {
					Navigator.openShelf(getApplicationContext(), 3);
				} else {
					Navigator.openBrowser(getApplicationContext(),  target.getURL());
				}
			}
		}
	}

	@Override
	public void onEventListener(String message, Object data) {
		this.refreshEventList();
	}
}
