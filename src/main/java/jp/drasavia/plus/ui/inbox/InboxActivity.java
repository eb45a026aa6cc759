/*
 * Shows the inbox as a RecyclerView whose adapter position 0 is a banner header and whose later
 * positions are messages, so a message index is always the adapter position minus one.
 * getMessageList fetches pages through ApiUtil: a first page builds a new adapter, and a later
 * page, requested by EndlessScrollListener, is appended to it. Swiping a row left opens a confirm
 * dialog that leads to removeMessage. Rewards come from three places: a per-row claim in
 * setIncentive, a claim-all in allReciveItem, and a rewarded video whose completion reaches
 * onAdClose directly or through EventManager. mInBoxMessagesListVO holds the latest response and
 * is replaced on every fetch, while try_connect_cnt counts empty first-page attempts.
 */
package jp.drasavia.plus.ui.inbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.reward.VideoReward;
import jp.drasavia.plus.ad.reward.VideoRewardUtil;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.InBoxMessagesListVO;
import jp.drasavia.plus.data.InBoxMessagesListVO.InBoxMessagesVO;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.imageloader.BannerImageLoader;
import jp.drasavia.plus.ui.dialog.LoginEventFragment;
import jp.drasavia.plus.ui.inbox.views.InboxHeaderView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 受信箱画面
 * </pre>
 *
 */
public class InboxActivity extends BaseActivity implements VideoReward.OnEndListener, EventManager.IEventListener {

	public static final String TAG = "[InboxActivity]";
	/**
	 * getMessageList stores the negation of its argument here: a first-page request leaves it
	 * false and a next-page request leaves it true. onLoadMore only fetches while it is false, so
	 * each first-page load allows at most one extra page. Because it starts true, scrolling before
	 * any request loads nothing.
	 */
	boolean mIsFirstPage = true;
	/**
	 * Set while the swipe-delete dialog is open and cleared by either of its buttons;
	 * allReciveItem does nothing while it is true.
	 */
	boolean isOpened = false;
	/**
	 * Replaced by each successful response, first page or not. The footer button, removeMessage,
	 * the scroll listener and the reward row click all read it at the moment they run, so they see
	 * the most recent page.
	 */
	private InBoxMessagesListVO mInBoxMessagesListVO = null;
	/**
	 * Its click listener is set again on every successful fetch and reads the current response's
	 * unreceived count when tapped.
	 */
	private LinearLayout mFooterAllIncentiveBtn = null;
	private Toolbar toolbar = null;
	/**
	 * Reused by onChildDraw for both the swipe background and the delete icon.
	 */
	private Paint paint = new Paint();
	/**
	 * Limits how many empty first-page requests are made. Trace: the first request raises
	 * try_connect_cnt to 1 and comes back empty, so a retry raises it to 2; if that is also empty,
	 * the count equals this limit and the empty layout is shown. That makes two requests in all.
	 */
	private static final int MAX_TRY_COUNT = 2;
	private int try_connect_cnt = 0;
	/**
	 * Copied from the response when the video is shown, and read later in onAdClose once the video
	 * closes.
	 */
	private String rewardKey = null;
	private RelativeLayout mListMainLayout;
	private RelativeLayout mNoItemLayout;
	private RecyclerView mRecyclerView;
	/**
	 * Built anew for each first-page response and replaced on the RecyclerView. Later pages are
	 * appended into the same instance.
	 */
	private MessageItemsRecyclerViewAdapter mMessageItemsRecyclerViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated, so login info is reloaded from
		// preferences before initData sends the first request.
		if (savedInstanceState != null) {
			GlobalInfoUser.getLoginInfoFromPreference();
		}
		// initView must come first because the response callbacks started by initData use the
		// toolbar, the layouts and the RecyclerView.
		initView();
		initData();
	}

	/**
	 * viewholderPosition is an adapter position; every lookup in the item list subtracts one for
	 * the header. For example, a swipe on adapter row 3 deletes item index 2.
	 */
	private void removeMessage(int messageId, int viewholderPosition) {
		ApiUtil.getIns().getMessageDeleteUrl(messageId, new Api.IResponseListener() {
			@Override
			public void onComplete(String message, Object option) {
				// The deleted message's status is read before removeItem. After removal the same
				// index points at the next message. A "Y" status, meaning the reward is still
				// unclaimed, lowers the unreceived count shown in the title.
				if ("Y".equals(((InBoxMessagesVO)mMessageItemsRecyclerViewAdapter.getItem(viewholderPosition - 1)).incentiveStatus)) {
					mInBoxMessagesListVO.noReceiveCount = mInBoxMessagesListVO.noReceiveCount - 1;
				}
				setActionBarTitle(getResources().getString(R.string.inbox_title, mInBoxMessagesListVO.noReceiveCount));
				mMessageItemsRecyclerViewAdapter.removeItem(viewholderPosition - 1);
				mMessageItemsRecyclerViewAdapter.notifyItemRemoved(viewholderPosition - 1);
				mMessageItemsRecyclerViewAdapter.notifyDataSetChanged();

				ToastUtil.show(getResString(R.string.inbox_delete_message_description));

				try {
					// getItemCount includes the header, so 5 means four messages are left, which
					// triggers a reload of the first page and a new adapter. 1 means only the
					// header is left, so the list is swapped for the empty layout.
					if (mMessageItemsRecyclerViewAdapter.getItemCount() == 5) {
						//残りが少なくなったら先頭ページを再取得する
						getMessageList(true);
					} else if (mMessageItemsRecyclerViewAdapter.getItemCount() == 1) {
						mListMainLayout.setVisibility(View.GONE);
						// The banner header is inserted at index 0 only when the empty layout
						// already has a first child, using the banner from the latest response.
						if (mNoItemLayout.getChildAt(0) != null) {
							InboxHeaderView headerView = new InboxHeaderView(getApplicationContext());
							headerView.displayBannerView(mInBoxMessagesListVO.banner);
							headerView.mBannerImageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NClickUtil.nclick(NClickUtil.INBOX_BANNER, "", "", mInBoxMessagesListVO.banner.sno+"");
									ActivityUtil.startBannerLink(InboxActivity.this, mInBoxMessagesListVO.banner);
								}
							});
							mNoItemLayout.addView(headerView,0);
						}
						mNoItemLayout.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState cs, String msg, String jsonStr, Object option) {
				// Rebinding the swiped row brings it back from its swiped-out position, because
				// ItemTouchHelper leaves it drawn off screen after a swipe.
				mRecyclerView.getAdapter().notifyItemChanged(viewholderPosition);
				ToastUtil.show(msg);
			}
		});
	}
	/**
	 * Xmlレイアウト初期設定
	 */
	private void initView() {
		this.setContentView(R.layout.inbox_main_layout);

		toolbar = (Toolbar)this.findViewById(R.id.inbox_toolbar);
		toolbar.setTitle(getResources().getString(R.string.inbox_default_title));
		toolbar.setTitleTextColor(getResColor(R.color.primary));
		toolbar.setBackgroundResource(R.color.white);
		this.setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		mListMainLayout = (RelativeLayout) findViewById(R.id.list_main_layout);
		mNoItemLayout = (RelativeLayout) findViewById(R.id.no_item_layout);

		mRecyclerView = findViewById(R.id.inbox_content_recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// The page number passed in is not used; the request depends only on mIsFirstPage and the
		// server paging behind getMessageList(false).
		mRecyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) mRecyclerView.getLayoutManager()) {
			// 追加読み込み時に呼ばれる
			@Override
			public void onLoadMore(final int page) {
				if (!mIsFirstPage) {
					getMessageList(false);
				}
			}
		});

		// No drag directions and only a left swipe. getSwipeDirs below further limits the swipe to
		// message rows.
		ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
			@Override
			public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
				return super.getSwipeThreshold(viewHolder);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				// Returning false means a row can never be reordered.
				return false;
			}

			@Override
			public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
				final int position = viewHolder.getAdapterPosition() - 1;
				final int viewholderPosition = viewHolder.getAdapterPosition();

				isOpened = true;
				// If the lookup or the dialog setup throws, the stack trace is printed and no
				// dialog appears.
				try {
					PopupDialog.create(InboxActivity.this)
							.setContent(getResString("N".equals(((InBoxMessagesVO) mMessageItemsRecyclerViewAdapter.getItem(position)).incentiveStatus)
									?
									R.string.inbox_received_delete_message : R.string.inbox_no_receive_delete_message))
							.setEnableCancel(false, false, true)
							.setButtonCancle(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									isOpened = false;
									// Cancel rebinds the row at its current adapter position so it
									// slides back into place.
									mRecyclerView.getAdapter().notifyItemChanged(viewHolder.getAdapterPosition());
								}
							})
							.setButton(PopupDialog.BUTTON_CONFIRM, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									isOpened = false;
									removeMessage(((InBoxMessagesListVO.InBoxMessagesVO) mMessageItemsRecyclerViewAdapter.getItem(position)).messageId, viewholderPosition);
								}
							})
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				// The banner header stays; a message row is swiped left to delete it.
				return viewHolder.getAdapterPosition() == 0 ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
			}

			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
				View itemView = viewHolder.itemView;
				float height = ((float) itemView.getBottom() - itemView.getTop());
				float width = height / 3;
				// 行の高さまでに制限したスワイプ量
				float clampedDX;
				// Only a left swipe is enabled, so dX is normally negative. A positive value is
				// negated here, so the row still moves left.
				if (dX > 0) {
					clampedDX = Math.min(-dX, height);
				} else {
					clampedDX = Math.max(dX, height * -1);
				}

				if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
					paint.setColor(Color.parseColor("#D32F2F"));
					// The red background starts at right+dX using the raw dX, not the clamped
					// value, so it follows the finger while the row itself stops at one row
					// height.
					RectF background = new RectF((float) itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
					c.drawRect(background, paint);
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24dp);
					RectF icon_dest = new RectF(itemView.getRight() - 2 * width, itemView.getTop() + width, itemView.getRight() - width, itemView.getBottom() - width);
					c.drawBitmap(bitmap, null, icon_dest, paint);
				}

				// Passing clampedDX instead of dX is what caps how far the row view actually
				// moves.
				super.onChildDraw(c, recyclerView, viewHolder, clampedDX, dY, actionState, isCurrentlyActive);
			}
		};
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
		itemTouchHelper.attachToRecyclerView(mRecyclerView);

		mFooterAllIncentiveBtn = (LinearLayout)this.findViewById(R.id.inbox_footer_btn_layout);
		// onEventListener forwards this event to onAdClose, so a reward completion delivered
		// through EventManager ends up there too.
		EventManager.instance.addEventListener("rewardcompleteforinboxlistenerisnull", this);

		// Called once here with this activity; the reward row click calls it again with null
		// before showing the video.
		VideoRewardUtil.isPreparedInbox(this);

	}

	/*
	   リスト取得再試行
	*/
	private void reTryGetMessageList(boolean isFirstPage, InBoxMessagesListVO inBoxMessagesListVO) {
		if (try_connect_cnt == MAX_TRY_COUNT) {
			mListMainLayout.setVisibility(View.GONE);
			if (mNoItemLayout.getChildAt(0) != null) {
				InboxHeaderView headerView = new InboxHeaderView(getApplicationContext());
				headerView.displayBannerView(inBoxMessagesListVO.banner);
				headerView.mBannerImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NClickUtil.nclick(NClickUtil.INBOX_BANNER, "", "", inBoxMessagesListVO.banner.sno+"");
						ActivityUtil.startBannerLink(InboxActivity.this, inBoxMessagesListVO.banner);
					}
				});
				if (mNoItemLayout.getChildAt(0) != null) {
					mNoItemLayout.addView(headerView,0);
				}

			}
			mNoItemLayout.setVisibility(View.VISIBLE);
			ProgressManager.getIns().hideProgress();
			try_connect_cnt = 0;
		} else {
			getMessageList(isFirstPage);
		}
	}
	/*
	   リストを取得する
	   param isFirstPage boolean 
	*/
	private void getMessageList(final boolean isFirstPage) {
		// See mIsFirstPage: this inversion is what allows exactly one next-page fetch after each
		// first-page fetch.
		mIsFirstPage = !isFirstPage;

		ProgressManager.getIns().showProgress(this);

		// Raised before each request. It returns to 0 after a non-empty or next-page success,
		// after any error, and after giving up in reTryGetMessageList.
		try_connect_cnt ++;
		ApiUtil.getIns().getMessageListUrl(isFirstPage, new Api.IResponseListener() {
			@Override
			public void onComplete(String message, Object option) {

				mInBoxMessagesListVO = new InBoxMessagesListVO(message, isFirstPage);

				// Only a first page counts as empty. A next page with no messages goes on to
				// setMessageList, which adds nothing.
				if(isFirstPage && (mInBoxMessagesListVO == null || mInBoxMessagesListVO.messages == null || mInBoxMessagesListVO.messages.size() == 0)) {

					reTryGetMessageList(isFirstPage, mInBoxMessagesListVO);
					return;
				} else {
					try_connect_cnt = 0;
					mListMainLayout.setVisibility(View.VISIBLE);
					mNoItemLayout.setVisibility(View.GONE);
				}

				if (mInBoxMessagesListVO == null) {
					return;
				}

				if (toolbar != null) {
					toolbar.setTitle(getResources().getString(R.string.inbox_title, mInBoxMessagesListVO.noReceiveCount));
				}
				if (mFooterAllIncentiveBtn != null) {
					// Throttled by enableClickFastCheck. With unclaimed rewards it opens the
					// claim-all flow; otherwise it shows an information dialog whose confirm
					// button does nothing further.
					mFooterAllIncentiveBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!DrasaviaUtil.enableClickFastCheck()) {
								return;
							}

							if (mInBoxMessagesListVO.noReceiveCount > 0) {
								allReciveItem();
							} else {
								String keyTitle = getResources().getString(R.string.inbox_no_recived_descript);
								PopupDialog.create(InboxActivity.this)
										.enableCancleButton(false)
										.setContent(keyTitle)
										.setButton(R.string.confirm, new View.OnClickListener() {
											@Override
											public void onClick(View v) {}
										})
										.show();
							}

						}
					});
				}
				if(mRecyclerView != null) {
					// The first-page adapter keeps this response's message list as its own items,
					// so later pages are appended to that list, and the header banner stays the
					// one from the first page.
					if (isFirstPage) {
						mMessageItemsRecyclerViewAdapter = new MessageItemsRecyclerViewAdapter(getApplicationContext(), mInBoxMessagesListVO);
						mRecyclerView.setAdapter(mMessageItemsRecyclerViewAdapter);
					} else {
						mMessageItemsRecyclerViewAdapter.setMessageList(mInBoxMessagesListVO);

					}

					// The refresh is posted to the UI thread through runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMessageItemsRecyclerViewAdapter.notifyDataSetChanged();
						}
					});

					ProgressManager.getIns().hideProgress();
				}

			}
			@Override
			public void onError(ConnectState cs, String msg, String jsonStr, Object option) {
				// Any error resets the retry counter, so a later load starts counting from zero.
				ProgressManager.getIns().hideProgress();
				try_connect_cnt = 0;
				boolean shown = false;
				try {
					if(jsonStr != null && !jsonStr.isEmpty()) {
						JSONObject jObj = new JSONObject(jsonStr);
						String message = null;
						int result     = -1;

						if(jObj.has("result")) {
							// If "result" is not an Integer, the cast throws. The catch prints it
							// and, because no dialog was shown, the toast below still appears.
							result = (int) jObj.get("result");
						}
						if(jObj.has("message")) {
							message = jObj.getString("message");

							// An error body with a "message" key shows it in a dialog whose
							// confirm button closes the screen. Errors without that key show
							// the given message as a toast.
							shown = true;
							PopupDialog.create(InboxActivity.this)
									.enableCancleButton(false)
									.setContent(message)
									.setButton(R.string.confirm, new View.OnClickListener() {
										@Override
										public void onClick(View v)
										{
											finish();
										}
									})
									.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Falls back to the message the network layer supplied when the body was missing,
				// unparseable or had no "message".
				if (!shown) {
					ToastUtil.show(msg);
				}
			}
		});
	}

	/**
	 * Activityに関する初期設定・通信設定を行う
	 */
	private void initData() {
		getMessageList(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the PostBox screen parameter each time the screen comes to the foreground.
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.PostBox);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView, so the event stops reaching this activity once
		// it is destroyed.
		EventManager.instance.removeEventListener("rewardcompleteforinboxlistenerisnull");
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return super.onKeyDown(keyCode, event);
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 報酬一括受取
	 */
	private void allReciveItem() {
		if (isOpened) {
			return;
		}

		PopupDialog.create(this)
				.enableCancleButton(true)
				.setContent(getResources().getString(R.string.inbox_incentive_all_descript))
				.setButton(R.string.inbox_btn_all_incentive, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApiUtil.getIns().getMessageIncentiveAllUrl(new Api.IResponseListener() {
							@Override
							public void onComplete(String message, Object option) {
								try {
									JSONObject jObj = new JSONObject(message);
									String msg = jObj.getString("message");
									ToastUtil.show(msg);

									NClickUtil.nclick(NClickUtil.INBOX_ALL_GET_BT, "", "", "");
									//更新
									initData();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onError(ConnectState cs, String msg, String jsonStr, Object option) {
								ToastUtil.show(msg);
							}
						});
					}
				})
				.show();
	}
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// A tap rejected by the fast-click check is still reported as handled, so nothing else
		// reacts to it.
		if (DrasaviaUtil.enableClickFastCheck() == false) {
			return true;
		}
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
		}

		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onAdClose(boolean isComplete, Bundle option) {
		if(isComplete == false) {
			return;
		}
		if (TextUtils.isEmpty(rewardKey)) {
			ToastUtil.show(getResources().getString(R.string.error_inbox_reward));
			return;
		}

		ApiUtil.getIns().getInboxRewardBonus(rewardKey, new Api.IResponseListener() {
			@Override
			public void onComplete(String message, Object option) {
				try {
					JSONObject jObj = new JSONObject(message);
					if (JSONUtil.has(jObj, "result") && JSONUtil.has(jObj, "data")) {
						int result = JSONUtil.get(jObj, "result", 0);
						if (result == 200) {
							JSONObject result_json = jObj.optJSONObject("data");
							final String msg = JSONUtil.get(result_json, "message", "");
							final String image_url = JSONUtil.get(result_json, "prizeImageURL", "");

							if (!TextUtils.isEmpty(image_url)) { //イメージURLが空だったら表示しない
								LoginEventFragment loginEventFragment = new LoginEventFragment();
								loginEventFragment.setResult(image_url, msg);
								DialogActivity.startActivity(InboxActivity.this, loginEventFragment, true, false);
							}
						}
					}

					getMessageList(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState cs, String msg, String jsonStr, Object option) {
				ToastUtil.show(msg);
				getMessageList(true);
			}
		});
	}

	/**
	 * These ad callbacks have no effect on this screen; only the close callback acts.
	 */
	@Override
	public void onShowClick(Bundle option) {
	}

	@Override
	public void onAdRequest(Bundle option) {
	}

	@Override
	public void onAdVideoStart(Bundle option) {
	}

	@Override
	public void onAdVideoFinish(Bundle option) {
	}

	@Override
	public void onEventListener(String eventName, Object event) {
		// The event object is cast to a Bundle before the name is checked. A missing "isComplete"
		// flag counts as incomplete, so onAdClose ignores it.
		Bundle bundle		= (Bundle)event;
		boolean isComplete	= bundle.getBoolean("isComplete", false);
		if (eventName.equals("rewardcompleteforinboxlistenerisnull")) {
			onAdClose(isComplete, bundle);
		}
	}

	/**
	 * <pre>
	 * リストの次の件数を取得するのを担う
	 * </pre>
	 */
	public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
		// tracking
		int visibleItemCount, totalItemCount, firstVisibleItem;
		/**
		 * Adapter item count, header included, seen when the last load was judged finished. It is
		 * reset to 0 after each onLoadMore, so the next scroll with any items clears loading
		 * again.
		 */
		private int previousTotal = 0; // The total number of items in the
		// dataset after the las load
		private boolean loading = true; // True if we are still waiting for the
		// last set of data to load.
		private int current_page = 1;

		private int visibleThreshold = 5;
		private int totalMassageCount = 0;
		private LinearLayoutManager mLinearLayoutManager;

		public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
			mLinearLayoutManager = linearLayoutManager;
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Calls with no movement are skipped, so the listener only acts on a real scroll.
			if (dx == 0 && dy == 0) {
				return;
			}
			visibleItemCount = recyclerView.getChildCount();
			totalItemCount = mLinearLayoutManager.getItemCount();
			firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

			// Read from the latest response, so after a next page this is that page's count, not
			// the total shown.
			totalMassageCount = mInBoxMessagesListVO.messages.size();

			// アイテム総数が前回より増えていれば読み込み完了とする
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			}

			if (!loading && (totalMassageCount <= 11)) {
				current_page += 1;
				onLoadMore(current_page);
				previousTotal = 0;
				loading = true;

			}

		}

		/**
		 * Receives the incremented page number; the activity's implementation decides by
		 * mIsFirstPage instead.
		 */
		public abstract void onLoadMore(int page);
	}

	/**
	 * <pre>
	 * リスト表示をするRecyclerViewにAdapterBind
	 * </pre>
	 */
	private class MessageItemsRecyclerViewAdapter extends RecyclerView.Adapter {

		public static final int VIEW_TYPE_BANNER = 1;
		/**
		 * Position 0 and any failed item lookup use the header type. Reward and normal messages
		 * both use ContentViewHolder but are bound differently.
		 */
		public static final int VIEW_TYPE_HEADER = 2;
		public static final int VIEW_TYPE_REWARD = 3;
		public static final int VIEW_TYPE_CONTENT = 4;

		Context mContext;
		/**
		 * The same list object as the first-page response's messages, so appends and removals here
		 * change that response's list too.
		 */
		private List<InBoxMessagesVO> items;
		private InBoxMessagesListVO mVO;
		public MessageItemsRecyclerViewAdapter(Context context, InBoxMessagesListVO vo) {
			mContext = context;
			mVO = vo;
			items = vo.messages;

		}

		/**
		 * Takes an item index, not an adapter position.
		 */
		public void removeItem(int position) {
			items.remove(position);
			notifyItemRemoved(position);
			notifyItemRangeChanged(position, items.size());
		}

		@Override
		public int getItemViewType(int position) {
			boolean isReward = false;
			if(position == 0) {
				return VIEW_TYPE_HEADER;
			}
			try {
				isReward = items.get(position - 1).isRewardType;
			}catch (Exception e) {
				return VIEW_TYPE_HEADER;
			}
			if (isReward) {
				return VIEW_TYPE_REWARD;
			}
			return VIEW_TYPE_CONTENT;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			if (viewType == VIEW_TYPE_HEADER) {
				return new HeadViewHolder(new InboxHeaderView(mContext));
			} else {
				View v = LayoutInflater.from(mContext).inflate(R.layout.inbox_items_cell_layout, null, false);
				return new ContentViewHolder(v);
			}
		}

		/**
		 * Appends the new page's messages in order and refreshes. A null response is ignored, and
		 * any exception, such as a null message list, is swallowed with nothing logged.
		 */
		public void setMessageList(InBoxMessagesListVO vo){
			if(vo == null) {
				return;
			}
			try {
				for (int i = 0; i < vo.messages.size(); i++) {
					items.add(vo.messages.get(i));
				}
				this.notifyDataSetChanged();
			}catch (Exception e) {
			}
		}

		/**
		 * Also takes an item index; unlike removeItem it notifies only the removal.
		 */
		public void remove(int position) {
			items.remove(position);
			this.notifyItemRemoved(position);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {
			if (holder.getItemViewType() == VIEW_TYPE_HEADER) {
				HeadViewHolder headViewHolder = (HeadViewHolder) holder;
				headViewHolder.headerView.displayBannerView(mVO.banner);
				headViewHolder.headerView.mBannerImageView.setOnClickListener(v -> {
					NClickUtil.nclick(NClickUtil.INBOX_BANNER, "", "", mVO.banner.sno+"");
					ActivityUtil.startBannerLink(InboxActivity.this, mVO.banner);
				});
				return;
			}

			final int position = pos - 1;

			final ContentViewHolder holderView = (ContentViewHolder) holder;

			try {
				final InBoxMessagesVO vo = items.get(position);
				// Reward rows disable the button so that only the row click acts. That click needs
				// a network connection, a ready video and a rewardKey in the latest response; it
				// then stores the key for onAdClose and resets the login reward popup timer before
				// showing the video.
				if (vo.isRewardType == true) {
					holderView.mStoreMessageImageView.setVisibility(View.GONE);
					BannerImageLoader.getInstance().displayImage(vo.messageThumbnail, holderView.mMessageImageView);
					holderView.mMessageImageView.setVisibility(View.VISIBLE);
					holderView.mMessageTitleTextView.setText(vo.messageText);

					// View.setBackground exists from API 16; older devices use the deprecated
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						holderView.mGetMessageTextView.setBackground(getResDrawable(R.drawable.btn_orange));
					} else {
						holderView.mGetMessageTextView.setBackgroundDrawable(getResDrawable(R.drawable.btn_orange));
					}

					holderView.mGetMessageTextView.setTextColor(getResColor(R.color.white));
					holderView.mMessageInfoTextView.setBackgroundColor(getResColor(R.color.g_60));

					holderView.mMessageInfoTextView.setText(getString(R.string.ad));
					holderView.mGetMessageTextView.setText(vo.buttonText);
					holderView.mMessageDateTextView.setVisibility(View.GONE);
					holderView.mGetMessageTextView.setVisibility(View.VISIBLE);
					holderView.mGetMessageTextView.setEnabled(false);
					holderView.mGetMessageTextView.setClickable(false);

					holderView.mRootLayout.setOnClickListener(v -> {
						if (!DrasaviaUtil.enableClickFastCheck()) {
							return;
						}
						if (NetworkState.getIns().isNetworkConnected()) {
							NClickUtil.nclick("tw.PostBox.AD.Request", "", "", "", "Reward");
							if (VideoRewardUtil.isPreparedInbox(null) && mInBoxMessagesListVO != null && !TextUtils.isEmpty(mInBoxMessagesListVO.rewardKey)) {
								LoginEventManager.getIns().resetRewardPopupTimer();
								rewardKey = mInBoxMessagesListVO.rewardKey;
								VideoRewardUtil.showInbox(InboxActivity.this);
							} else {
								ToastUtil.show(R.string.toast_ad_preparing);
							}

						} else {
							ToastUtil.show(R.string.network_connect_err_msg);
						}
					});
				} else {
					//ストア記事メッセージの場合
					if (TextUtils.equals(Uri.parse(vo.schema).getHost(), "storearticlelist")) {
						holderView.mMessageImageView.setVisibility(View.GONE);
						BannerImageLoader.getInstance().displayImage(vo.messageThumbnail, holderView.mStoreMessageImageView);
						holderView.mStoreMessageImageView.setVisibility(View.VISIBLE);
					} else {
						holderView.mStoreMessageImageView.setVisibility(View.GONE);
						BannerImageLoader.getInstance().displayImage(vo.messageThumbnail, holderView.mMessageImageView);
						holderView.mMessageImageView.setVisibility(View.VISIBLE);
					}
					holderView.mGetMessageTextView.setEnabled(true);
					holderView.mGetMessageTextView.setClickable(true);

					holderView.mMessageTitleTextView.setText(vo.messageText);
					holderView.mMessageInfoLayout.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// Three styles: "Y" (reward not yet claimed) gives an orange button with
						// the claim label, a non-empty schema gives a grey button with the read
						// label, and anything else gives a disabled look with the claimed label.
						// The text color and label below follow the same three cases.
						holderView.mGetMessageTextView.setBackground(getResDrawable("Y".equals(vo.incentiveStatus) ? R.drawable.btn_orange : !TextUtils.isEmpty(vo.schema) ? R.drawable.btn_grey : R.drawable.btn_disable));
					} else {
						holderView.mGetMessageTextView.setBackgroundDrawable(getResDrawable("Y".equals(vo.incentiveStatus) ? R.drawable.btn_orange : !TextUtils.isEmpty(vo.schema) ? R.drawable.btn_grey : R.drawable.btn_disable));
					}

					holderView.mGetMessageTextView.setTextColor(getResColor("Y".equals(vo.incentiveStatus) ? R.color.white : !TextUtils.isEmpty(vo.schema) ? R.color.primaryDark : R.color.white));
					holderView.mGetMessageTextView.setText("Y".equals(vo.incentiveStatus) ? getResString(R.string.inbox_btn_incentive) : TextUtils.isEmpty(vo.schema) ? getResString(R.string.inbox_btn_incentived) : getResString(R.string.inbox_btn_read));

					//未受取の報酬の場合は受取期限を表示
					if (TextUtils.equals("Y", vo.incentiveStatus)) {
						String msg = getLimitPeriod(holderView.mMessageInfoTextView, holderView.mMessageDateTextView, vo.expireDate);
						if (TextUtils.isEmpty(msg)) {
							holderView.mMessageInfoTextView.setVisibility(View.GONE);
							holderView.mMessageDateTextView.setVisibility(View.GONE);
						} else {
							holderView.mMessageInfoTextView.setVisibility(View.VISIBLE);
							holderView.mMessageDateTextView.setVisibility(View.VISIBLE);
						}

						holderView.mMessageDateTextView.setText(msg);

					} else {
						holderView.mMessageInfoTextView.setVisibility(View.GONE);
						holderView.mMessageDateTextView.setVisibility(View.GONE);
					}

					// The button appears only when hasIncentive is 1. A tap on an unclaimed reward
					// confirms and then calls setIncentive with this row's views; otherwise a
					// non-empty schema is opened.
					if (vo.hasIncentive == 1) {
						holderView.mGetMessageTextView.setVisibility(View.VISIBLE);
						holderView.mGetMessageTextView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!DrasaviaUtil.enableClickFastCheck()) {
									return;
								}

								if (TextUtils.equals("Y", vo.incentiveStatus)) {
									//報酬受け取り
									String msg = getResources().getString(R.string.inbox_incentive_descript);
									PopupDialog.create(InboxActivity.this)
											.setButtonCancle(new View.OnClickListener() {
												@Override
												public void onClick(View v) { }
											})
											.setContent(msg)
											.setButton(R.string.inbox_btn_incentive, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													setIncentive(vo, holderView.mGetMessageTextView, holderView.mMessageDateTextView, holderView.mMessageInfoTextView);
												}
											})
											.show();
								} else if (!TextUtils.isEmpty(vo.schema)) {
									ActivityUtil.startUrlScheme(InboxActivity.this, vo.schema);
								}
							}
						});
					} else {
						holderView.mGetMessageTextView.setVisibility(View.GONE);
					}
					holderView.mRootLayout.setOnClickListener(view -> {
						if (!DrasaviaUtil.enableClickFastCheck()) {
							return;
						}

						String schema = vo.schema;
						if (TextUtils.equals("null", schema) || TextUtils.isEmpty(schema)) {
						} else if (schema.startsWith("http://")) {
							ActivityUtil.startActivityBrowser(InboxActivity.this, schema, false);
						} else {
							ActivityUtil.startUrlScheme(InboxActivity.this, schema);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			int cnt = items.size();
			return cnt + 1;
		}

		/**
		 * Takes an item index; callers subtract one from adapter positions before calling it.
		 */
		public Object getItem(int position) {
			return items.get(position);
		}

		/*
		 * 報酬受け取り処理
		 */
		public void setIncentive(final InBoxMessagesVO vo, final TextView mGetMessageTextView, final TextView mMessageDateTextView, final TextView mMessageInfoTextView) {

			ApiUtil.getIns().getMessageIncentiveUrl(vo.messageId, new Api.IResponseListener() {

				@Override
				public void onComplete(String message, Object option) {
					try {
						JSONObject jObj = new JSONObject(message);

						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							mGetMessageTextView.setBackground(getResDrawable(TextUtils.isEmpty(vo.schema) ? R.drawable.btn_disable : R.drawable.btn_grey));
						} else {
							mGetMessageTextView.setBackgroundDrawable(getResDrawable(TextUtils.isEmpty(vo.schema) ? R.drawable.btn_disable : R.drawable.btn_grey));
						}

						mGetMessageTextView.setTextColor(getResColor(TextUtils.isEmpty(vo.schema) ? R.color.white : R.color.primaryDark));
						mGetMessageTextView.setText(TextUtils.isEmpty(vo.schema) ? getResString(R.string.inbox_btn_incentived) : getResString(R.string.inbox_btn_read));
						mMessageInfoTextView.setVisibility(View.GONE);
						mMessageDateTextView.setVisibility(View.GONE);

						String msg = jObj.getString("message");
						ToastUtil.show(msg);

						JSONObject obj	= jObj.getJSONObject("data");

						mInBoxMessagesListVO.noReceiveCount = obj.optInt("noReceiveCount");
						toolbar.setTitle(getResources().getString(R.string.inbox_title, mInBoxMessagesListVO.noReceiveCount));
						// Updating the shared message object lets later rebinds, and the swipe
						// dialog text, treat the message as claimed.
						vo.incentiveStatus = "N";
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(ConnectState cs, String msg, String jsonStr, Object option) {
					ToastUtil.show(msg);
				}
			});
		}

		/*
		  cal_limit 受け取り期限による表示更新処理
		  param textView TextView
		  param messageDateTextView TextView
		  param cal_limit long
		*/
		public String getLimitPeriod(final TextView textView, final TextView messageDateTextView, long cal_limit){

			String msg						= "";
			Calendar calendar				= Calendar.getInstance();
			long current_time				= calendar.getTimeInMillis();
			long timeLimit					= cal_limit - current_time;

			if (timeLimit > 0) {
				long longmMillis			= timeLimit;
				long longmHours				= TimeUnit.MILLISECONDS.toHours(longmMillis);
				long longmMins				= TimeUnit.MILLISECONDS.toMinutes(longmMillis);
				long longmSecond			= TimeUnit.MILLISECONDS.toSeconds(longmMillis);
				long longmDays				= TimeUnit.MILLISECONDS.toDays(longmMillis);

				// The seconds text takes no number, so any time under a minute shows the same
				// label.
				if (longmSecond < 60) {
					textView.setBackgroundColor(getResColor(R.color.primaryDark));
					messageDateTextView.setTextColor(getResColor(R.color.primaryDark));

					msg = mContext.getResources().getString(R.string.inbox_limit_interval_second);
				}  else if (longmMins < 60) {
					textView.setBackgroundColor(getResColor(R.color.primaryDark));
					messageDateTextView.setTextColor(getResColor(R.color.primaryDark));

						msg = mContext.getResources().getString(R.string.inbox_limit_interval_minute, longmMins);
				} else if (longmHours < 24) {
					textView.setBackgroundColor(getResColor(R.color.primaryDark));
					messageDateTextView.setTextColor(getResColor(R.color.primaryDark));

					msg = mContext.getResources().getString(R.string.inbox_limit_interval_hour, longmHours);
				} else {
					textView.setBackgroundColor(getResColor(R.color.g_60));
					messageDateTextView.setTextColor(getResColor(R.color.g_60));

					msg = mContext.getResources().getString(R.string.inbox_limit_interval_day, longmDays);
				}
			}

			return msg;
		}

		public class HeadViewHolder  extends RecyclerView.ViewHolder {
			public InboxHeaderView headerView;
			public HeadViewHolder(@NonNull View itemView) {
				super(itemView);
				// The header row is made unfocusable and disabled; its banner click is set
				// separately in onBindViewHolder.
				itemView.setFocusable(false);
				itemView.setEnabled(false);

				headerView = (InboxHeaderView)itemView;
			}
		}


		// ViewHolderClass event
		class ContentViewHolder extends
				RecyclerView.ViewHolder {
			RelativeLayout mRootLayout;
			ImageView mStoreMessageImageView;
			ImageView mMessageImageView;
			TextView mMessageTitleTextView;
			LinearLayout mMessageInfoLayout;
			TextView mMessageInfoTextView;
			TextView mMessageDateTextView;
			TextView mGetMessageTextView;


			/**
			 * Looks up every cell view once per holder and gives both image views the same border
			 * background, so binds only toggle their visibility.
			 */
			public ContentViewHolder(View view)
			{
				super(view);

				mRootLayout = (RelativeLayout)view.findViewById(R.id.inbox_root_layout);
				mStoreMessageImageView = (ImageView) view.findViewById(R.id.store_message_image);
				mStoreMessageImageView.setBackgroundResource(R.drawable.border_event);
				mMessageImageView = (ImageView) view.findViewById(R.id.message_image);
				mMessageImageView.setBackgroundResource(R.drawable.border_event);
				mMessageTitleTextView = (TextView) view.findViewById(R.id.message_title);
				mMessageInfoLayout = (LinearLayout) view.findViewById(R.id.message_info_lauout);
				mMessageInfoTextView = (TextView) view.findViewById(R.id.message_info);
				mMessageDateTextView = (TextView) view.findViewById(R.id.message_date);
				mGetMessageTextView = (TextView) view.findViewById(R.id.get_incentive_button);
			}
		}
	}
}
