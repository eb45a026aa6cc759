/*
 * Shows one article's comments with a post box, paging the list in as the user scrolls and sending
 * row actions to the server through NetworkUtil. onCreateView reads the arguments, wires the views
 * and starts the first load. loadComment picks one of two fetchers by sort order, and both report
 * to the single EventGetCommentListenerOnRefresh, which updates the shared paging fields on the UI
 * thread. Actions that change the data set mIsScrollToTop and call reload, which clears the
 * adapter and restarts from the first page. mIsUpdating stops overlapping scroll-driven loads, and
 * enableRequest stops duplicate posts.
 */
package jp.drasavia.ui.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetix.sdk.VeldeTix;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.core.EventListener;
import jp.drasavia.core.GlobalInfoPath;
import jp.drasavia.core.GlobalInfoUser;
import jp.drasavia.plus.data.CommentListVO;
import jp.drasavia.manager.ConnectManager;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.setting.LoginActivity;
import jp.drasavia.ui.setting.NoticeActivity;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import jp.drasavia.plus.ui.comment.ICommentClickListener;
import tw.drasavia.R;

/**
 * Comment list for one article, with an input box for posting. Loads more comments as the user
 * scrolls, and forwards row actions (good, report, hide, delete, user history) to the server.
 * Every server action first checks DrasaviaState.isLogin. Without login it opens LoginActivity
 * instead, using the request codes 6, 7, 8 or 9.
 */
public class ContentListFragment extends BaseFragment implements View.OnClickListener, ICommentClickListener {
	
	/**
	 * Update pages with the last comment number as a cursor; GoodCnt pages by page number.
	 */
	public static enum Sort {
		Update,
		GoodCnt
	};
	
	/**
	 * Stores the ids and an int sort in the arguments for onCreateView; sort 0 selects Update and
	 * any other value selects GoodCnt.
	 */
	public static final ContentListFragment newInstance(
			Context context,
			int ntitleNo,
			int narticleNo,
			int nSort) {
		ContentListFragment fragment = new ContentListFragment();

		Bundle args = new Bundle();
		args.putInt("titleNo", ntitleNo);
		args.putInt("articleNo", narticleNo);
		args.putInt("sort", nSort);
		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * Page shown last; every successful response overwrites it with the server's value.
	 */
	private int currentPageNo = 1;
	/**
	 * Set from each response; the scroll listener requests a further page only while currentPageNo
	 * is below it.
	 */
	private int totalPageCount;
	/**
	 * For the Update sort, false makes loadComment return without a request until reload resets
	 * it.
	 */
	private boolean isMoreData = true;
	/**
	 * True from the moment a request is sent until its response is handled, so the scroll listener
	 * sends no second request in between.
	 */
	private boolean mIsUpdating = false;

	private int mTitleNo;
	
	private int mArticleNo;

	private CommentInputView writeBox;

	private TextView countOfText;

	/**
	 * Comment number saved when an action has to ask for login first.
	 */
	private int commentNo;
	
	private EventGetCommentListenerOnRefresh mEventGetCommentListenerOnRefresh;
	
	private ListView mCommentList;
	private CommentListAdapter mCommentAdapter;

    private BaseActivity mActivity;
    private Context mContext;
    private boolean mIsScrollToTop = false;
    private RelativeLayout mLoadingProgress;
    /**
     * Stays -1 until the first response gives the server's total; a successful delete lowers it by
     * one.
     */
    private int mCommentTotalCnt = -1;
    /**
     * "N" until a response supplies the server value; "Y" makes onClick check mail registration
     * before posting.
     */
    private String mChkAuth = "N";
    private Sort mSort;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
	{
        mTitleNo = getArguments().getInt("titleNo");
        mArticleNo = getArguments().getInt("articleNo");
        // Any non-zero value selects GoodCnt, so 1 and 5 behave the same.
        mSortInt = getArguments().getInt("sort");
        if (mSortInt == 0)
            mSort = Sort.Update;
        else
            mSort = Sort.GoodCnt;
		
        mActivity = (BaseActivity)getActivity();

        // The fragment instance survives configuration changes, so paging fields and the adapter
        // are kept rather than rebuilt.
        setRetainInstance(true);

		View v = inflater.inflate(R.layout.comment_list_input, container, false);
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.comment_list_layout);
		// A touch anywhere on the layout drops focus from the input box; returning false lets the
		// touch reach other handlers.
		layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
					if(writeBox.isFocused())
						writeBox.clearFocus();
					break;
				}
				return false;
			}
		});

		countOfText = (TextView) v.findViewById(R.id.countOfText);
		writeBox = (CommentInputView) v.findViewById(R.id.comment_input_box);
		writeBox.setCountOfField(countOfText);
		writeCommentBtn = (Button)v.findViewById(R.id.writeComment);
		writeCommentBtn.setOnClickListener(this);
		
		mLoadingProgress = (RelativeLayout)v.findViewById(R.id.progress_layout);
		mLoadingProgress.setOnClickListener(this);
		
		mCommentList = (ListView) v.findViewById(R.id.refresh_list);
		
		if(DrasaviaState.isLowSDK) {
			mCommentList.setSelector(R.color.transparent);
		}
		mCommentList.setCacheColorHint(0);
		mCommentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads once six or fewer rows remain below the visible ones, e.g. first 10 +
				// visible 8 = 18 > 20 - 6 = 14. For the Update sort the page number is passed but
				// ignored, because that fetch uses lastCommentNo.
				if(!mIsUpdating && firstVisibleItem + visibleItemCount > totalItemCount - 6) {
					if(currentPageNo < totalPageCount) {
						loadComment(currentPageNo + 1, false);
					}
				}
			}
		});
		
		mCommentList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
					if(writeBox.isFocused())
						writeBox.clearFocus();
					break;
				}
				return false;
			}
		});
		
		
		mCommentAdapter = new CommentListAdapter(getActivity(), this);
		
		mCommentList.setAdapter(mCommentAdapter);
		mEventGetCommentListenerOnRefresh = new EventGetCommentListenerOnRefresh();
		
		// Reset the paging state so the first request starts from the top.
		currentPageNo = 1;
		isMoreData = true;
		lastCommentNo = 0;
		initData(mTitleNo, mArticleNo, currentPageNo);
		
		return v;
	}
	private Button writeCommentBtn;
	/**
	 * Cleared while a post is in flight so that repeated taps send only one request.
	 */
	private boolean enableRequest = true;
	private int mSortInt = 0;
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.writeComment:
			// Not logged in opens login with code 8; otherwise posting goes ahead only after the
			// mail checks below.
			if(!DrasaviaState.isLogin) {
			    DebugUtil.v("not login");
                startLoginActivity();
            } else {
            	if("Y".equals(mChkAuth)){
	            	// An empty user id gets the dialog with the "FROMSNS" argument, which shows
	            	// the registration texts.
	            	if(GlobalInfoUser.userID == null || "".equals(GlobalInfoUser.userID)){
	            		DebugUtil.v("sns login but not regist mail");
	            		MailRegistDialogFragment dialog = MailRegistDialogFragment.newInstance("FROMSNS");
	                	dialog.show(getActivity().getSupportFragmentManager(),MailRegistDialogFragment.class.getSimpleName());
	            		return;
	            	}
	            	// snsログインしたものの、メールアドレス登録が未だの場合、アドレス登録促進の為、アドレス登録をするように促すdialogの表示
	            	if("N".equals(GlobalInfoUser.registMail)){
	            		DebugUtil.v("not regist mail: "+GlobalInfoUser.userID);
	            		MailRegistDialogFragment dialog = new MailRegistDialogFragment();
	                	dialog.show(getActivity().getSupportFragmentManager(), "");
	            		return;
	            	}
		        }
                String comment = writeBox.getText().toString();
                // Empty text sends nothing; the -1 checks keep posts away from an unknown title or
                // article.
                if (!TextUtils.isEmpty(comment)) {
    				if(mTitleNo != -1 && mArticleNo != -1) {
                        submitComment(comment);
    				}
                }
            }
			break;
		default:
			break;
		}
	}
	/**
	 * On success, shows a toast and reloads from the top; on an error the toast reports the
	 * comment as already hidden. Without login, saves the id and requests login with code 6.
	 */
	protected void addCommnetBlock(int id){
		if(DrasaviaState.isLogin){
			NetworkUtil.sendCommnetBlock(id, new EventListener.EventCommonListener(){
				@Override
				public void onComplete() {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(R.string.popup_comment_invisible_complete);
							mIsScrollToTop = true;
							reload();
						}
					});
				}
				@Override
				public void onError(String pMsg) {
					super.onError(pMsg);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(R.string.popup_comment_invisible_already);
						}
					});
				}
			});
		} else {
	   		commentNo = id;
	   		startLoginActivity(6);
	   		return;
		}
	}
	/**
	 * Reloads the list from the top and lowers VeldeTix custom parameter 2 by one, the reverse of
	 * the +1 in submitComment. Without login, requests login with code 7.
	 */
	protected void deleteComment(final int commentNo) {
		if(DrasaviaState.isLogin){
			NetworkUtil.removeComment(commentNo, new EventListener.EventCommonListener() {
				@Override
				public void onComplete() {
					super.onComplete();
					// The result is handled on the UI thread because it updates the list views.
					ContentListFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mIsScrollToTop = true;
							reload();
							VeldeTix veldetix = VeldeTix.getInstance(BaseActivity.getTopActivity());
							veldetix.incrCustomParameterValue(2, -1L);
							if (mCommentAdapter.deleteItem(commentNo)) {
								mCommentTotalCnt--;
								mCommentAdapter.notifyDataSetChanged();
							}
						}
					});
				}
				@Override
				public void onError(String pMsg) {
					super.onError(pMsg);
				}
			});
		} else {
			this.commentNo = commentNo;
			startLoginActivity(7);
	   		return;
		}
	}
	
    /**
     * Sends the text URL-encoded as UTF-8, showing the progress overlay and blocking further posts
     * until the server answers. If encoding fails, the raw text is sent.
     */
    private void submitComment(String comment) {
		if(DrasaviaState.isLogin) {
			try {
				// For example "a b&c" becomes "a+b%26c".
				comment = URLEncoder.encode(comment, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (enableRequest) {
				mLoadingProgress.setVisibility(View.VISIBLE);
                enableRequest = false;
                NetworkUtil.addComment(mTitleNo, mArticleNo, comment, new EventListener.EventCommonListener() {
                	@Override
                	public void onComplete() {
                		super.onComplete();
                		ToastUtil.show(R.string.commentSubmit_complete);
                        // Tells the hosting activity that a comment was added.
                        mActivity.setResult(BaseActivity.RESULT_OK);
                        // Unlock posting and clear the box before reload so the user sees the new
                        // comment from the top.
                        enableRequest = true;
                        mIsScrollToTop = true;
                        mLoadingProgress.setVisibility(View.GONE);
                        writeBox.setText("");
                        writeBox.clearFocus();
                        reload();
						VeldeTix veldetix = VeldeTix.getInstance(BaseActivity.getTopActivity());
						// Raises VeldeTix custom parameter 2 by one; a successful delete lowers it
						// again.
						veldetix.incrCustomParameterValue(2, 1L);
						veldetix.load(6);
						veldetix.show();
                	}
                	
                	@Override
     				public void onError(String pMsg) {
                		super.onError(pMsg);
                		// A failed post unlocks the button and hides the overlay but keeps the
                		// typed text.
                		enableRequest = true;
                		mLoadingProgress.setVisibility(View.GONE);
                		writeBox.clearFocus();
     				}
     			});
     		}
     	} else {
     		startLoginActivity();
     	}
     }
	
    /**
     * Launched from the fragment, so the result comes back to this fragment with the given request
     * code.
     */
    private void startLoginActivity(int requestcode) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("ACTIVATE_MODE", 1);
        startActivityForResult(intent, requestcode);
    }
    
    /**
     * Same as the coded variant but always uses request code 8.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("ACTIVATE_MODE", 1);
        startActivityForResult(intent, 8);
    }
    
    /**
     * The parameters are not read; it loads the current page with the progress overlay.
     */
    public void initData(int natitleNo, int narticleNo, int naCurrentPageNo) {
    	loadComment(currentPageNo, true);
    }
    
    private int lastCommentNo;
    /**
     * Update sends lastCommentNo as a cursor and stops once isMoreData is false; GoodCnt always
     * sends the page number. Both answer to the same listener, which clears mIsUpdating.
     */
    private void loadComment(int naCurrentPageNo, boolean isShowLoadingProgress) {
    	if(mSort == Sort.Update && !isMoreData) {
    		return;
    	}
    	if(isShowLoadingProgress) {
	    	mLoadingProgress.setVisibility(View.VISIBLE);
	    }

		mIsUpdating = true;
		switch (mSort) {
		case Update:
			NetworkUtil.getCommentListNewGet(mTitleNo, mArticleNo, lastCommentNo, mEventGetCommentListenerOnRefresh);
			break;
		case GoodCnt:
			NetworkUtil.getCommentGoodCntSortList(mTitleNo, mArticleNo, naCurrentPageNo, mEventGetCommentListenerOnRefresh);
			break;
		}
    }
    
    /**
     * Empties the adapter before the request so stale rows are not shown, then resets the cursor
     * and page number.
     */
    public void reload() {
    	mCommentAdapter.clear();
    	mCommentAdapter.notifyDataSetChanged();
    	currentPageNo = 1;
    	isMoreData = true;
    	lastCommentNo = 0;
    	loadComment(currentPageNo, true);
    }

	/**
	 * The server reports whether this user may report the comment. If so, the web report page
	 * opens in NoticeActivity with the connection certification as a header. Otherwise a
	 * duplicate-report popup appears. Without login, requests code 9.
	 */
	@Override
	public void onBadClick(final int commentNo) {
		Log.e("onNoticeClick","Notice commentNo = " + commentNo);
		if(DrasaviaState.isLogin){
			NetworkUtil.badComment(commentNo, new EventListener.EventBadCommentListener(){
				@Override
				public void onComplete(final boolean enableReport) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(enableReport){
								String type = GlobalInfoPath.getURLtoCommentReportWEB(commentNo);
								Intent intent = new Intent(getActivity(), NoticeActivity.class);
				                intent.putExtra("WEB_TYPE", 5);
				                intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(type));
				                intent.putExtra("WEB_HEADER", ConnectManager.instance.getCertification());
				                startActivity(intent);
							} else {
									PopupDialog.create(getActivity())
														.setContentText(R.string.popup_comment_duplicate_report)
														.setEnableCancel(true, true, false)
														.setButton01(R.string.ok)
														.show();
							}
						}
					});
				}
				@Override
				public void onError(String pMsg) {
					// A failed report check gives no visible response.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			});
		} else {
	   		this.commentNo = commentNo;
	   		startParentLoginActivity(9);
	   		return;
		}
	
	}
	
	/**
	 * Shared by both sort modes; a response always clears mIsUpdating and hides the progress
	 * overlay.
	 */
	private class EventGetCommentListenerOnRefresh extends EventListener.EventGetCommentListener {
		@Override
		public void onComplete(final CommentListVO vo) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mIsUpdating = false;
		        	// Created on the UI thread, so the posted scroll runs only after
		        	// notifyDataSetChanged below has taken effect.
		        	Handler mHandler = new Handler();
		        	
					if(vo != null) {
						if(mCommentAdapter != null && mCommentList != null) {
							// A server error keeps the earlier paging state and rows; only the
							// overlay is hidden.
							if(!vo.isServerError()) {
								mCommentAdapter.setCommentList(vo);
								totalPageCount = vo.getTotalPageCount();
								currentPageNo = vo.getCurrentPageNo();
								mCommentTotalCnt = vo.getTotalCount();
								mChkAuth = vo.getChkAuth();
								isMoreData = vo.isMoreData();
								lastCommentNo = vo.getLastcommentno();
								// Only the first response after reload scrolls to the top; the
								// flag is cleared so later pages keep the scroll position.
								if(mIsScrollToTop) {
									mIsScrollToTop = false;
									mHandler.post(new Runnable() {
							            @Override
							            public void run() {
								            mCommentList.setSelection(0);
							            }
							        });
								}
								mCommentAdapter.notifyDataSetChanged();
							}
						}
					}
					if(mLoadingProgress != null) {
						mLoadingProgress.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Passes the comment number and the count view on to addGood.
	 */
	@Override
	public void onGoodClick(final int commentNo, final TextView textView, final ImageView imageview) {
		addGood(commentNo,textView);
	}
	
	@Override
	public void onDeleteClick(final int commentNo) {
		// Asks for confirmation first; only the positive button calls deleteComment, and cancel
		// just closes the dialog.
		AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);  
        ab.setMessage(R.string.delete_comment_tips);  
        ab.setPositiveButton(R.string.ok,  
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	deleteComment(commentNo);
            }  
          });  
        ab.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = ab.create();
        dialog.show();
	}

	@Override
	public void onViewUserComment(int userid, String nickName, String userThumbnail) {
		// Opens the user's comment history, passing id, nickname and thumbnail as extras.
		Intent intent = new Intent(getActivity(), CommentHistoryActivity.class);
		intent.putExtra("comment_history_userid", userid);
		intent.putExtra("usernickname", nickName);
		intent.putExtra("userThumbnail", userThumbnail);
		startActivity(intent);
	}
	
	/**
	 * On success, the displayed count is raised locally, e.g. "12" becomes "13". If the view's
	 * text cannot be cast or parsed, the server's goodCount is shown instead. Without login,
	 * requests code 6.
	 */
	private void addGood(final int commentNo,final TextView textView) {
		if(DrasaviaState.isLogin){
			NetworkUtil.goodComment(commentNo, new EventListener.EventGoodCommentListener(){
				@Override
				public void onComplete(final int goodCount) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								int goodcnt = Integer.valueOf((String) textView.getText()) + 1;
								textView.setText(goodcnt + "");
							} catch (Exception e) {
								textView.setText(goodCount + "");
							}
							ToastUtil.show(R.string.popup_comment_good);
						}
					});
				}
				@Override
				public void onError(String pMsg) {
					super.onError(pMsg);
				}
			});
		} else {
	   		this.commentNo = commentNo;
	   		startParentLoginActivity(6);
	   		return;
		}
	}

	@Override
	public void onBadInvisibleClick(final int commentNo) {
		if(!DrasaviaState.isLogin){
			PopupDialog.create(getActivity())
									.setContentText(R.string.popup_comment_invisible_login_needs)
									.setButton01(R.string.popup_comment_invisible_login_ok, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startParentLoginActivity();
										}
									})
									.show();
		} else {
			popupComment(commentNo);
		}
		return;
	}
	
	/**
	 * The dialog gets this fragment as its listener; its width is set to MATCH_PARENT before show
	 * so the change applies when it appears.
	 */
	protected void popupComment(final int commentNo) {
		CommentCustomDialog commentCustomDialog = new CommentCustomDialog(mActivity, commentNo, this);
        WindowManager.LayoutParams lp = commentCustomDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        commentCustomDialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) lp);
        commentCustomDialog.show();
	}
	
	/**
	 * Uses the held activity as context and always passes request code 8.
	 */
	public void startParentLoginActivity() {
    	Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.putExtra("ACTIVATE_MODE", 1);
        startActivityForResult(intent, 8);
	}
	
	public void startParentLoginActivity(int requestcode) {
    	Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.putExtra("ACTIVATE_MODE", 1);
        startActivityForResult(intent, requestcode);
	}

}
