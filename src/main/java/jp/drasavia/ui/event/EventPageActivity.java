package jp.drasavia.ui.event;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.drasavia.core.AppConfig;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.data.EventListData;
import jp.drasavia.db.dao.EventReadStore;
import jp.drasavia.manager.AppPrefs;
import jp.drasavia.manager.Refresher;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.holder.ItemViewHolder;
import jp.drasavia.util.Navigator;

import tw.drasavia.R;

public class EventPageActivity extends BaseActivity implements AdapterView.OnItemClickListener, AppPrefs.EventListener {
	private ListView rankingList;
	private EventAdapter eventAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.pages_event);
		setContentView(R.layout.main_event_page_view);
		rankingList = (ListView)findViewById(R.id.ranking_list);
		
		eventAdapter = new EventAdapter(getApplicationContext());
		rankingList.setAdapter(eventAdapter);
		rankingList.setCacheColorHint(Color.TRANSPARENT);
		rankingList.setOnItemClickListener(this);

		if (AppConfig.sdkVersion < 11) {
			rankingList.setSelector(R.color.transparent);
		}
		// Calls onEventListener when an event response arrives, which rebuilds the list.
		AppPrefs.analyticsLogger.addListener("responseevent", this, true);

		refreshEventList();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// With no list yet, a refresh is requested and the listener rebuilds later.
		if (BaseVO.eventList != null) {
			int max = BaseVO.eventList.getCount();
			boolean hasNew = false;
			for (int i = 0; i < max; i++) {
				EventListData.EventItem _event = BaseVO.eventList.getItem(i);
				if (_event.isNew) {
					int rst = EventReadStore.getReadCount(this.getApplicationContext(), _event.eventNo);

					// Anything already read on this device is no longer shown as new.
					if (rst > 0) {
						_event.isNew = false;
					}
				}
				if (_event.isNew) {
					hasNew = true;
				}
			}

			// Shared flag and analytics both reflect whether any unread event remains.
			AppConfig.isShowNewEventIcon = hasNew;
			if (hasNew) {
				AppPrefs.analyticsLogger.send("neweventshow");
			} else {
				AppPrefs.analyticsLogger.send("neweventhide");
			}
			eventAdapter.clearItems();
			eventAdapter.addItems(BaseVO.eventList.getItems());
			eventAdapter.notifyDataSetChanged();
		} else {
			Refresher.instance.refresh(true);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (eventAdapter != null && eventAdapter.getCount() > 0) {
			int hCount = rankingList.getHeaderViewsCount();
			position = position - hCount;
			// A negative position is a header row, which has no event.
			if (position > -1) {
				EventListData.EventItem target = (EventListData.EventItem) eventAdapter.getItem(position);
				target.isNew = false;
				ItemViewHolder holder = (ItemViewHolder) view.getTag();
				holder.setNew(false);

				// Stored so the item stays read after the list is rebuilt.
				EventReadStore.markRead(getApplicationContext(), target.eventNo);

				int max = eventAdapter.getCount();
				boolean hasNew = false;
				EventListData.EventItem event = null;
				for (int i = 0; i < max; i++) {
					event = (EventListData.EventItem) eventAdapter.getItem(i);
					if (event.isNew) {
						hasNew = true;
						break;
					}
				}
				// Hide is sent only when this tap cleared the last unread event.
				if (!hasNew) {
					AppPrefs.analyticsLogger.send("neweventhide");
				}
				// open the destination that matches the event's direction type
				if (target.directionType == 1) {
					Navigator.openEpisode(getApplicationContext(), target.getEpisode());
				} else if (target.directionType == 2) {
					Navigator.openTitle(getApplicationContext(), target.getTitleInfo().titleNo, target.getTitleInfo().titleName);
				} else if (target.directionType == 3) {
					Navigator.openWebView(getApplicationContext(), target.getUrl(), target.title, 4);
				} else if (target.directionType == 5) {
					Navigator.openShelf(getApplicationContext(), 3);
				} else {
					Navigator.openBrowser(getApplicationContext(),  target.getUrl());
				}
			}
		}
	}

	@Override
	public void onEventListener(String message, Object data) {
		this.refreshEventList();
	}
}
