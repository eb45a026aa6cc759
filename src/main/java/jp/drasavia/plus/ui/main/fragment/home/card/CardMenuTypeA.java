/*
 * Builds a horizontal row of menu buttons from the card's contents and adds badges from the
 * message-count API. setData sorts contents by order, inflates one equally weighted item per entry
 * and records each badge in mapMenuView, keyed by content URL. Response entries are matched to
 * those URLs by key. Entries without openDate show a numeric count, and entries with openDate show
 * N when isNewFlg allows. A tap stores the current time for that URL in setting.dat, hides an N
 * badge and starts the item's scheme.
 */
package jp.drasavia.plus.ui.main.fragment.home.card;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DebugLog;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardMenuTypeA extends BaseCardView {

	private FrameLayout mRootLayout;
	private ImageView mImageIcon;
	private TextView mTextView;
	private TextView mCountView;
	private FrameLayout mImageClose;
	private String contenturl = "";
	private int noReadCount = 0;
	private int entryCount = 0;
	private HashMap<String, TextView> mapMenuView;
	private int TYPE_COUNT_BADGE = 999;

	public CardMenuTypeA(Context context, View v) {
		super(context, v);

	}

	@Override
	public void setData(final JSONObject object) {
		try {
			// Without a non-empty contents array the base card gets no data, though the bottom
			// margin is still turned off below.
			if (JSONUtil.has(object, "contents") && JSONUtil.getJSONArray(object, "contents").length() > 0) {
				super.setData(object);
				mapMenuView = new HashMap<String, TextView>();
				mListContent = JSONUtil.sort(JSONUtil.getJSONArray(object, "contents"), "order");
				LinearLayout parentLayout = new LinearLayout(getContext());
				parentLayout.setOrientation(LinearLayout.HORIZONTAL);
				// MATCH_PARENT with weight 1 makes these params, reused for every child, split the
				// row evenly.
				LinearLayout.LayoutParams paramLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				parentLayout.setLayoutParams(paramLayout);
				for (int i = 0; i < mListContent.length(); i++) {
					try{
						JSONObject contentsObject = mListContent.getJSONObject(i);
						final String title = JSONUtil.get(contentsObject, "title", "");
						final String thumbnail = JSONUtil.get(contentsObject, "thm", "");
						final String sno = JSONUtil.get(contentsObject, "sno", "");
						final String contenturl = JSONUtil.get(contentsObject, "contenturl", "");
						View view = View.inflate(getContext(), R.layout.card_menu_item, null);
						LinearLayout btnLayout = (LinearLayout) view.findViewById(R.id.card_menu_item_button);
						ImageView imageView = (ImageView) view.findViewById(R.id.card_menu_item_image);
						TextView badge = (TextView) view.findViewById(R.id.card_menu_item_badge);
						TextView textTitle = (TextView) view.findViewById(R.id.card_menu_item_text);

						// Badges start hidden and appear only after the count response arrives.
						badge.setVisibility(View.GONE);
						EmptyImageLoader.getInstance().displayImage(thumbnail, imageView);
						textTitle.setText(title);
						// type is the content URL; it keys both the badge map and the stored tap
						// time.
						final String type = contenturl;
						btnLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try{
									// The tap time is stored under keycardmenudate plus the URL,
									// the same key later passed to isNewFlg for this item.
									CharSequence cs = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
									PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").setString("keycardmenudate" + type, cs.toString()).save();
									if (mapMenuView.containsKey(type)) {
										// The tag is true only on N badges, so count badges stay
										// visible after a tap; an untagged badge throws here, and
										// the catch still lets the scheme start.
										if ((Boolean) mapMenuView.get(type).getTag()) {
											mapMenuView.get(type).setVisibility(View.GONE);
										}
									}
								} catch(Exception e) {
									e.printStackTrace();
								}

								startScheme(type, sno);
							}
						});
						// Items sharing a content URL overwrite each other's entry, so only the
						// last such badge receives updates.
						mapMenuView.put(contenturl, badge);
						parentLayout.addView(view, paramLayout);
					} catch (Exception e) {}
				}
				mContentView.addView(parentLayout);
				// The count request is sent only when at least one item was added.
				if(mapMenuView.size() > 0){
					ApiUtil.getIns().getMessageCountUrl(new Api.IResponseListener() {
						@Override
						public void onError(ConnectState connectState, String errorMessage, String internalMessage, Object resultData) {
							DebugLog.v("CardMenuTypeA errorMessage:",errorMessage);
						}
						@Override
						public void onComplete(String responseText, Object resultData){
							try {
								JSONObject json = new JSONObject(responseText);
								if(JSONUtil.has(json, "data")){
									JSONArray dataArray = JSONUtil.getJSONArray(json, "data");
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject content =  dataArray.getJSONObject(i);
										String key = JSONUtil.get(content, "key", "");
										String openDate = JSONUtil.get(content, "openDate", "");
										int count = JSONUtil.get(content, "entryCount", 0);
										if(mapMenuView.containsKey(key)){
											TextView badge = mapMenuView.get(key);
											// An empty openDate means a counted entry: a count of
											// 3 shows 3 with tag false, while zero leaves the
											// badge hidden.
											if(openDate.isEmpty()){
												if (count > 0) {
													badge.setText(""+count);
													badge.setTag(false);
													badge.setVisibility(View.VISIBLE);
												}
											}else{
												try {
													// With an openDate, the badge shows N only when
													// isNewFlg returns true for this URL's stored tap
													// key.
													if(DrasaviaUtil.isNewFlg(DrasaviaState.storeNewDispStartDt, "keycardmenudate" + key)){
														badge.setText("N");
														badge.setTag(true);
														badge.setVisibility(View.VISIBLE);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
			}
			setVisibleContentBottomMargin(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
