/*
 * Shows the comment list for one title and article, lets a logged-in, non-guest user post a
 * comment after a confirmation popup, and handles like, report, hide and delete actions on single
 * comments. onCreateView reads the fragment arguments, builds the views and starts the first load.
 * EventGetCommentListenerOnRefresh then fills the adapter on the UI thread, updates the paging
 * state and decides whether the input box is shown. After a successful post, hide or delete, the
 * code dispatches "responsereloadcomment" through EventManager; this fragment listens for that
 * event and answers it with reload(). The fields mIsUpdating, enableRequest and mIsScrollToTop are
 * shared between the click handlers and the response callbacks, and they gate overlapping requests
 * and the scroll back to the top after a refresh.
 */
package jp.drasavia.plus.ui.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.CommentListVO;
import jp.drasavia.plus.data.CommentVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.EmojiUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentListFragment extends BaseFragment implements View.OnClickListener , ICommentClickListener , EventManager.IEventListener {
    
	/**
	 * Update fetches by a last-comment-number cursor, while GoodCnt fetches by page number. See
	 * loadComment.
	 */
	public enum Sort {
		Update,
        GoodCnt
	}
	
	private CommentInputView writeBox;
	private TextView writeCommentBtn;
	private TextView countOfText;
	private TextView mCaution;
	private RelativeLayout mLoadingProgress;
	
	private CommentListAdapter mCommentAdapter;
	private ListView mCommentList;

	private int mTitleNo;
	private int mArticleNo;
	
	/**
	 * Page reported by the last list response. The scroll listener asks for currentPageNo + 1 only
	 * while it is below totalPageCount.
	 */
	private int currentPageNo = 1;
	private int totalPageCount;
	/**
	 * Only consulted when the sort is Update. Once the server reports no more data, loadComment
	 * returns early until reload() sets it back to true.
	 */
	private boolean isMoreData = true;
	/**
	 * Comes from the arguments. When it is false and the challenge flag is "N", the list response
	 * hides the input and shows a caution instead.
	 */
	private boolean isWriteFlg = false;
	
	private BaseActivity mActivity;
	/**
	 * Set to true when a list request is sent and cleared by either response callback. While it is
	 * true, the scroll listener starts no further page loads.
	 */
	private boolean mIsUpdating = false;
	/**
	 * Raised by the post, hide and delete callbacks so that the next list response scrolls back to
	 * the first row. It is cleared once it has been used.
	 */
	private boolean mIsScrollToTop = false;
	private EventGetCommentListenerOnRefresh mEventGetCommentListenerOnRefresh;
	private String mChallengeFlg;
	private Sort mSort;
	/**
	 * Holds the comment number saved before sending a logged-out user to login from the like or
	 * report action. It is also the number RemoveCommentListener removes from the adapter.
	 */
	private int commentNo;
	/**
	 * Refreshed from each list response. When it is "Y", posting first checks that the user has a
	 * user ID and a registered mail address.
	 */
	private String mChkAuth = "N";
	/**
	 * Cursor for the Update sort. A value of 0, set by onCreateView and reload(), fetches from the
	 * start.
	 */
	private int lastCommentNo;
	/**
	 * Cleared when a post is sent and set again in both AddCommentListener callbacks, so only one
	 * post request is in flight at a time.
	 */
	private boolean enableRequest = true;

	/**
	 * Only type 0 issues any API call. For other values, the load, post, like, report, hide and
	 * delete paths send nothing.
	 */
	public int mCommentType;

	/**
	 * A sort argument of 0 maps to Update, and any other value maps to GoodCnt.
	 */
	private int mSortInt = 0;
	
	@Override
    public void onEventListener(String action, Object data) {
        // A reload event clears the list and refetches it. A write event whose data is true, on a
        // challenge flag of "N", hides the input with the one-comment caution. Because data is
        // cast to Boolean, that event must carry a Boolean.
        if(action.equals("responsereloadcomment")){
        	reload();
        } else if(action.equals("commentwriteevent")) {
        	if((Boolean)data) {
	        	if(TextUtils.equals(mChallengeFlg,"N")){
	            	setCommentStop(R.string.comment_input_olny_onece_caution);
	        	}
        	}
        }
    }

    /**
     * Packs the arguments under the keys that onCreateView reads back. The fragment should be
     * created here so that getArguments() is not null.
     */
    public static final ContentListFragment newInstance(Context context, int title, int article, String challenge, boolean isWrite, int commentType, int nSort) {
		ContentListFragment fragment = new ContentListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("titleNo", title);
		bundle.putInt("articleNo", article);
		bundle.putInt("sort", nSort);
		bundle.putInt("commentType", commentType);
		bundle.putString("challengeFlg", challenge);
		bundle.putBoolean("isWriteFlg", isWrite);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTitleNo = getArguments().getInt("titleNo");
		mArticleNo = getArguments().getInt("articleNo");
		mSortInt = getArguments().getInt("sort");
		mCommentType = getArguments().getInt("commentType");
		mChallengeFlg = getArguments().getString("challengeFlg");
		isWriteFlg = getArguments().getBoolean("isWriteFlg");

		// For example, nSort 1 gives GoodCnt, and so does nSort -1.
		if ( mSortInt == 0 ) {
			mSort = Sort.Update;
		}else{
			mSort = Sort.GoodCnt;
		}
		
		// The cast requires the host activity to be a BaseActivity. The popups and runOnUiThread
		// calls later go through this reference.
		mActivity = (BaseActivity)getActivity();
		// The retained instance keeps mChkAuth across configuration changes, while the views
		// and the paging state are rebuilt each time onCreateView runs.
		setRetainInstance(true);
		
		View view = inflater.inflate(R.layout.comment_list_input, container, false);
        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.comment_list_layout);
        // A touch on the background clears focus from the input, which brings the default hint
        // back. Returning false lets the touch continue to other handlers.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if(writeBox.isFocused() == true){
                            writeBox.clearFocus();
                        }
                        break;
                }
                return false;
            }
        });
        
        countOfText = (TextView) view.findViewById(R.id.countOfText);
        writeBox = (CommentInputView) view.findViewById(R.id.comment_input_box);
        writeBox.setCountOfField(countOfText);
        // A challenge flag of "N" limits the text to 200 characters. Any other value, including
        // null, allows 400.
        if ( "N".equals(mChallengeFlg)) {
            writeBox.setMaxLength(200);
        }else{
            writeBox.setMaxLength(400);
        }
        writeBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    writeBox.setHint(getString(R.string.comment_hint_thanks));
                } else {
                    writeBox.setHint(getString(R.string.comment_hint));
                }
            }
        });
        
        writeCommentBtn = (TextView) view.findViewById(R.id.writeComment);
        writeCommentBtn.setOnClickListener(this);
        
        // Both controls stay hidden until the first list response decides whether writing is
        // allowed.
        writeBox.setVisibility(View.GONE);
        writeCommentBtn.setVisibility(View.GONE);
        
        mLoadingProgress = (RelativeLayout) view.findViewById(R.id.progress_layout);
        // Because the overlay has a click listener, taps on it are consumed instead of reaching
        // the list; onClick ignores its id.
        mLoadingProgress.setOnClickListener(this);
	    
        mCaution = (TextView) view.findViewById(R.id.comment_input_caution);

        mCommentList = (ListView) view.findViewById(R.id.refresh_list);
        mCommentList.setCacheColorHint(0);
        mCommentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
				if( !(mIsUpdating) ){
					// Prefetches before the end is reached. For example, with 40 rows loaded and
					// rows 30 to 34 visible, 30 + 5 = 35 > 34, so the next page is requested if
					// one remains. In the Update sort the page number is not sent; lastCommentNo
					// is used instead.
					if( ((firstVisibleItem + visibleItemCount) > (totalItemCount - 6)) && (currentPageNo < totalPageCount) ){
						loadComment(currentPageNo + 1 , false);
					}
				}
			}
		});
        mCommentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if(writeBox.isFocused() == true){
                            writeBox.clearFocus();
                        }
                        break;
                }
                return false;
            }
        });
        // The adapter gets this fragment as its ICommentClickListener, so the row buttons come
        // back to onGoodClick, onBadClick, onDeleteClick and the other callbacks below.
        mCommentAdapter = new CommentListAdapter(getActivity(), this);
        mCommentList.setAdapter(mCommentAdapter);
        
        mEventGetCommentListenerOnRefresh = new EventGetCommentListenerOnRefresh();
        
        // The retained instance keeps old field values, so paging is reset here before the first
        // load of each new view.
        currentPageNo = 1;
        isMoreData = true;
        lastCommentNo = 0;
        initData(mTitleNo, mArticleNo, currentPageNo);

		EventManager.instance.addEventListener("commentwriteevent",this,true);
		EventManager.instance.addEventListener("responsereloadcomment",this);
		return view;
	}

	
	@Override
	public void onClick(View v) {
		// Returns at once when DrasaviaUtil.enableClickFastCheck() rejects the click.
		if(!DrasaviaUtil.enableClickFastCheck()) return;
		
		if ( v.getId() == R.id.writeComment) {
			// There are three paths: a logged-out user is sent to login with request code 8, a
			// guest gets the guest-limitation alert, and anyone else gets the comment
			// confirmation.
			if (!DrasaviaState.isLogin) {
				DebugLog.v("not login");
				ActivityUtil.startActivityLoginForResult(getActivity(),8);
			}else if (GlobalInfoUser.isGuest) {
				DialogActivity.startActivity(
                        getActivity(),
                        LoginAlertFragment.newInstance("recommendAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
                            @Override
                            public void onCancel() {
                                NClickUtil.nclick("tw.DialogGuestLimitation.closeBT", "", "", "");
                            }

                            @Override
                            public void onBtn1() {
                                NClickUtil.nclick("tw.DialogGuestLimitation.doneBT", "", "", "");
                            }

                            @Override
                            public void onBtn2() {
                                NClickUtil.nclick("tw.DialogGuestLimitation.cancelBT","","","");
                            }

                            @Override
                            public void onBtn3() {
                            }
                        }),
                        false,
                        false,
                        9
                );
			}else{
				// Emoji go through EmojiUtil, then every run of two or more newlines collapses to
				// exactly two. In the replacement, a backslash escapes the following newline, so
				// "a\n\n\n\nb" becomes "a\n\nb".
				String comment = EmojiUtil.emojiReplaceQuestion(writeBox.getText().toString()).replaceAll("\\n\\n+", "\\\n\\\n");

				// Rejects text that is empty or made only of newlines. Text made of spaces passes
				// this check.
				if( comment == null || "".equals(comment) || "".equals(comment.replaceAll("\\n", "")) ) {
					ToastUtil.showShort(R.string.popup_comment_not_blank);
					return;
				}
				
				ConfirmView confirmView = new ConfirmView(mActivity, 
														  GlobalInfoUser.getUserProfileUrl(), 
														  GlobalInfoUser.userNickname,
														  comment);
				
				PopupDialog.create(mActivity)
						   .setTitle( mActivity.getString(R.string.comment_conform) )
						   .setContent( confirmView )
						   .setButton(R.string.comment_conform_yes, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// With mChkAuth "Y", a missing user ID opens the mail dialog in
								// its "FROMSNS" mode, and a registMail of "N" opens the plain mail
								// dialog. In both cases the confirmation popup stays open and
								// nothing is sent.
								if("Y".equals(mChkAuth)){
									if(GlobalInfoUser.userID == null || "".equals(GlobalInfoUser.userID)){
										DebugLog.v("sns login but not regist mail");
										MailRegistDialogFragment.newInstance("FROMSNS").show(getActivity().getSupportFragmentManager(), MailRegistDialogFragment.class.getSimpleName());
										return;
									}else{
										if("N".equals(GlobalInfoUser.registMail)){
											DebugLog.v("not regist mail: " + GlobalInfoUser.userID);
											MailRegistDialogFragment fragmentDialog = new MailRegistDialogFragment();
											fragmentDialog.show(getActivity().getSupportFragmentManager(), "");
											return;
										}
									}
								}
								
								if(!TextUtils.isEmpty(comment)){
									// A title or article number of -1 stops here without sending
									// and leaves the popup open.
									if (mTitleNo == -1 || mArticleNo == -1) { return;}
		
									submitComment(comment);
									PopupDialog.close();
								}
							}
						})
						.show();
			}
		}
	}
	
	/**
	 * An inner FrameLayout that inflates the comment preview layout into itself, showing the
	 * user's profile image, nickname and the text about to be posted.
	 */
	public class ConfirmView extends FrameLayout {

		private LayoutInflater inflater;

		public ConfirmView(Context context, String imgUrl, String nickname, String comment) {
			super(context);
			initView(imgUrl, nickname, comment);
		}

		public void initView(String imgUrl, String nickname, String comment) {
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.common_popup_dialog_comment, this);

			ImageView imageView = (ImageView) view.findViewById(R.id.profile_image_view);
			TextView nicknameView = (TextView) view.findViewById(R.id.nickname_text_view);
			TextView commentView = (TextView) view.findViewById(R.id.comment_text_view);

			DefaultImageLoader.getInstance().displayImage(imgUrl, imageView);

			nicknameView.setText(nickname);
			commentView.setText(comment);
		}
	}
	
	/**
	 * Only logged-in users with comment type 0 reach the API. The result arrives in
	 * RemoveCommentListener.
	 */
	protected void deleteComment(int cno){
		if(! DrasaviaState.isLogin ) return;
		if( mCommentType == 0 ){
			//일반 코멘트 삭제 
			ApiUtil.getIns().removeComment(cno, new RemoveCommentListener());
		}
	}
	
	private class RemoveCommentListener implements Api.IResponseListener {
		/**
		 * Removes the adapter row for the commentNo field, then dispatches the reload event. That
		 * makes reload() clear the list and refetch it, scrolling to the top because of
		 * mIsScrollToTop.
		 */
		@Override
		public void onComplete(String json, Object parent) {
			getActivity().runOnUiThread( ()->{
				mIsScrollToTop = true;
				if( mCommentAdapter.deleteItem(commentNo) ){
					mCommentAdapter.notifyDataSetChanged();
				}
				EventManager.instance.dispatcher("responsereloadcomment");
				
			});
		}
		
		@Override
		public void onError(ConnectState state, String error, String errorCode, Object parent) {
		}
	}
	
	protected void addCommnetBlock(int cno){
		if(! DrasaviaState.isLogin ) return;
		if( mCommentType == 0 ){
			//일반 코멘트 완전 비표시 
			ApiUtil.getIns().sendCommnetBlock(cno, new SendCommnetBlockListener());
		}
	}
	
	private class SendCommnetBlockListener implements Api.IResponseListener {
		@Override
		public void onComplete(String json, Object parent) {
		        // A null activity reference skips the toast and the reload.
		        if ( mActivity != null ) {
		            mActivity.runOnUiThread( ()-> {
		                ToastUtil.show(R.string.popup_comment_invisible_complete);
		            	mIsScrollToTop = true;
		                EventManager.instance.dispatcher("responsereloadcomment");

		            });
		        }
		}
		
		@Override
		public void onError(ConnectState state, String error, String errorCode, Object parent) {
		        // Every error, whatever its code, shows the already-hidden message.
		        if ( mActivity != null ) {
		            mActivity.runOnUiThread( ()-> {
		                ToastUtil.show(R.string.popup_comment_invisible_already);
		            });
		        }
		}
	}
	
	private class AddCommentListener implements Api.IResponseListener {

		/**
		 * On success the host activity's result becomes RESULT_OK, posting is enabled again, the
		 * input is emptied and unfocused, and the reload event refetches the list scrolled to the
		 * top.
		 */
		@Override
		public void onComplete(String json, Object parent) {
			ToastUtil.show(R.string.commentSubmit_complete);
			mActivity.setResult(Activity.RESULT_OK);
			
			enableRequest = true;
			writeBox.setText("");
			writeBox.clearFocus();
			
			mIsScrollToTop = true;

			mLoadingProgress.setVisibility(View.GONE);
			EventManager.instance.dispatcher("responsereloadcomment");
		}

		@Override
		public void onError(ConnectState state, String error, String errorCode, Object parent) {
            // Shows the server's error text as it is, and allows a new post attempt.
            ToastUtil.show(error);
			enableRequest = true;

			mLoadingProgress.setVisibility(View.GONE);
			writeBox.clearFocus();
		}
	}
	
	/**
	 * The comment is URL-encoded with UTF-8 before it reaches the API, so a space becomes "+" and
	 * "\n" becomes "%0A". If encoding throws, the raw text is sent.
	 */
	private void submitComment(String comment) {
		if(!DrasaviaState.isLogin) return;

		try {
			comment = URLEncoder.encode(comment, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Shows the spinner and closes the enableRequest gate before the asynchronous call.
		// AddCommentListener reopens the gate.
		if (enableRequest) {
			mLoadingProgress.setVisibility(View.VISIBLE);
			enableRequest = false;
			if( mCommentType == 0 ){
				//일반 코멘트 
				ApiUtil.getIns().addComment(mTitleNo, mArticleNo, comment, new AddCommentListener());
			}
		}
	}
	
	/**
	 * Loads page currentPageNo with the loading spinner shown.
	 */
	public void initData(int tno, int eno, int page) {
		loadComment(currentPageNo , true);
	}

	private void loadComment(int page, boolean isLoading) {
		// In the Update sort, loading stops once the server said there is no more data. The
		// GoodCnt sort relies on the page count check in the scroll listener instead.
		if (mSort == Sort.Update && !isMoreData) {
			return;
		}

		if (isLoading) {
			mLoadingProgress.setVisibility(View.VISIBLE);
		}

		// Set before the request goes out so the scroll listener does not fire duplicate loads
		// while this one is pending.
		mIsUpdating = true;

		switch (mSort) {
			case Update:
				if( mCommentType == 0 ){
					//일반 코멘트 리스트 취득 
					ApiUtil.getIns().getCommentListNewGet(mTitleNo, mArticleNo, lastCommentNo, mEventGetCommentListenerOnRefresh);
				}
				break;
			case GoodCnt:
				if( mCommentType == 0 ){
					//일반 코멘트 리스트 취득 
					ApiUtil.getIns().getCommentGoodCntSortList(mTitleNo, mArticleNo, page, mEventGetCommentListenerOnRefresh);
				}
				break;
		}
    }
    
	/**
	 * Clears the adapter and resets the page, more-data flag and cursor before loading. isMoreData
	 * must be reset first, or loadComment would return early in the Update sort.
	 */
	public void reload(){
		DebugLog.v("COMMENT reload",mCommentAdapter.getCount());
		mCommentAdapter.clear();
		mCommentAdapter.notifyDataSetChanged();
		currentPageNo = 1;
		isMoreData = true;
		lastCommentNo = 0;
		loadComment(1, true);
	}
	
	/**
	 * Keeps the count view and the adapter position of the liked row, so the response can update
	 * both.
	 */
	private class GoodCommentListener implements Api.IResponseListener {
		private TextView mTextView;
		private int voPosition;

		public GoodCommentListener(TextView textView, int position){
			voPosition =position;
			mTextView = textView;
		}

		@Override
		public void onComplete(String json, Object parent) {
            try {
                // A response without "data" throws JSONException here; the trace is printed and no
                // toast is shown.
                JSONObject result = new JSONObject(json).getJSONObject("data");
                if (result.has("goodCnt")) {
                    final int goodCount = result.getInt("goodCnt");
                    mActivity.runOnUiThread( ()-> {
                        try {
                            // On success, the displayed count goes up by one and so does the
                            // item's goodCount; for example, "12" becomes "13". If the text is not
                            // an integer, or the cast fails, the server's goodCnt is shown
                            // instead.
                            int count = Integer.valueOf((String) mTextView.getText());
                            mTextView.setText("" + (count + 1));
                            CommentVO curVo = (CommentVO) mCommentAdapter.getItem(voPosition);
                            ++curVo.goodCount;
                        } catch (Exception e) {
                            mTextView.setText("" + goodCount);
                        }
                        ToastUtil.show(R.string.popup_comment_good);
                        });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

		@Override
		public void onError(ConnectState state, String error, String errorCode, Object parent) {
		        ToastUtil.show(error);
		}
	}
	
	private void addGood(int cno , TextView textview, int position) {
		// A logged-out user has the comment number stored in commentNo and is sent to login with
		// request code 6.
		if( DrasaviaState.isLogin ) {
			if( mCommentType == 0 ){
				//일반 리스트 
				ApiUtil.getIns().goodComment(cno, new GoodCommentListener(textview, position));
			}
		} else {
			commentNo = cno;
			ActivityUtil.startActivityLoginForResult(getActivity(),6);
		}
	}
	
	private class BadCommentListener implements Api.IResponseListener {
	
		private int mBadCommentNo;
		
		/**
		 * The comment number is captured here so the report page URL can be built from it when the
		 * response arrives.
		 */
		public BadCommentListener(int no) {
			mBadCommentNo = no;
		}
		
		@Override
		public void onComplete(String json, Object parent) {
            try {
                JSONObject result = new JSONObject(json).getJSONObject("data");
                if (result.has("result")) {
                    // A result of 0 means this is the first report, and the web report page for
                    // the comment opens. Any other value shows the duplicate-report popup.
                    final boolean notDuplicateReport = result.getInt("result") == 0;
                    mActivity.runOnUiThread( ()-> {
                        if (notDuplicateReport) {
                            String url = GlobalInfoPath.getURLtoCommentReportWEB(mBadCommentNo);
                            ActivityUtil.startActivityWebview(getActivity(), url, "");
                        } else {
				    PopupDialog.create(getActivity())
						.setContentText(R.string.popup_comment_duplicate_report)
						.setEnableCancel(true,true,false)
						.setButton(R.string.ok)
						.show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}
		
		@Override
		public void onError(ConnectState state, String error, String errorCode, Object parent) {
		}
	}
	/**
	 * 通報する
	 * 
	 * @param cno	コメントNo
	 */
	@Override
	public void onBadClick(int cno) {
		Log.e("onNoticeClick", "Notice commentNo = " + cno);
		// A logged-out user has the number stored in commentNo and is sent to login with request
		// code 9.
		if( DrasaviaState.isLogin ) {
			if( mCommentType == 0 ){
				//일반 코멘트 통보

				ApiUtil.getIns().badComment(cno, new BadCommentListener(cno));
			}
		} else {
			commentNo = cno;
			ActivityUtil.startActivityLoginForResult(getActivity(), 9);
		}
	}
	
	@Override
	public void onGoodClick(int cno, TextView mGoodCnt,int position) {
		// Guests get the same limitation alert as in posting, with the same click tracking.
		// Everyone else goes through addGood, which handles the login check.
		if (GlobalInfoUser.isGuest) {
            DialogActivity.startActivity(
                    getActivity(),
                    LoginAlertFragment.newInstance("recommendAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
                        @Override
                        public void onCancel() {
                            NClickUtil.nclick("tw.DialogGuestLimitation.closeBT", "", "", "");
                        }

                        @Override
                        public void onBtn1() {
                            NClickUtil.nclick("tw.DialogGuestLimitation.doneBT", "", "", "");
                        }

                        @Override
                        public void onBtn2() {
                            NClickUtil.nclick("tw.DialogGuestLimitation.cancelBT","","","");
                        }

                        @Override
                        public void onBtn3() {
                        }
                    }),
                    false,
                    false,
                    9);
		} else {
			addGood(cno, mGoodCnt, position);
		}
	}
	@Override
	public void onDeleteClick(int cno) {
		// The delete call runs only after the user confirms. Cancel closes the dialog and does
		// nothing else.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setMessage(R.string.delete_comment_tips);
        dialog.setPositiveButton(R.string.ok, (dialogInterface, i) ->{
            deleteComment(cno);
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.create().show();
	}
	
	@Override
	public void onDestroy() {
		// Unregisters both events registered in onCreateView, so a destroyed fragment no longer
		// reloads, and releases the input view.
		EventManager.instance.removeEventListener("commentwriteevent",this);
		EventManager.instance.removeEventListener("responsereloadcomment",this);
		if(writeBox != null) writeBox.destory();
		super.onDestroy();
	}

	@Override
	public void onViewUserComment(long userNo, String nickName, String imgUrl) {
		// CommentHistoryActivity reads these three extra keys to show the chosen user's comment
		// history.
		Intent intent = new Intent(getActivity(),CommentHistoryActivity.class);
		intent.putExtra("comment_history_userid", userNo);
		intent.putExtra("usernickname", nickName);
		intent.putExtra("userThumbnail", imgUrl);
		startActivity(intent);
	}

	protected void popupComment(final int cno) {
		CommentCustomDialog ad = new CommentCustomDialog(mActivity, cno, this);
		// The window width is set to match the parent before show(), so the dialog fills the
		// screen width.
		WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		params.width =  WindowManager.LayoutParams.MATCH_PARENT; 
		ad.getWindow().setAttributes(params);
		ad.show();
	}

	@Override
	public void onBadInvisibleClick(final int cno) {
		// A logged-out user gets a popup whose button opens login with request code 8. Otherwise
		// the hide dialog for the comment opens.
		if( !DrasaviaState.isLogin ) {
            PopupDialog.create(getActivity())
                    .setContentText(R.string.popup_comment_invisible_login_needs)
                    .setButton(R.string.popup_comment_invisible_login_ok, v-> {
                        ActivityUtil.startActivityLoginForResult(mActivity, 8);
                    })
                    .show();
        } else {
            popupComment(cno);
        }
	}
	
	private class EventGetCommentListenerOnRefresh implements Api.IResponseListener {

        @Override
		public void onComplete(String json, Object parent) {
        	// The JSON is parsed on the thread that delivered it; only the view updates run on the
        	// UI thread.
        	CommentListVO vo = new CommentListVO(json);
            mActivity.runOnUiThread( ()-> {
                mIsUpdating = false;
                Handler handler = new Handler();
            	// On a server error or missing views, nothing but mIsUpdating and the spinner
            	// changes.
            	if(vo != null && mCommentAdapter != null && mCommentList != null && !vo.isServerError() ) {
	            	// Input visibility is decided in order: not approved shows the general
	            	// caution; on challenge flag "N", cmtenable false shows the one-comment
	            	// caution; on challenge flag "N", isWriteFlg false shows the no-write caution.
	            	// Otherwise the box and button are shown.
	            	if( !vo.isCmtapprove() ){
	            		setCommentStop(R.string.comment_input_caution);
	            	}else{
	            		if(!vo.cmtenable && "N".equals(mChallengeFlg)){
	            			setCommentStop(R.string.comment_input_olny_onece_caution);
	            		}else if(!isWriteFlg && "N".equals(mChallengeFlg)){
	            			setCommentStop(R.string.comment_input_no_caution);
	            		} else {
	            			writeBox.setVisibility(View.VISIBLE);
	            			writeCommentBtn.setVisibility(View.VISIBLE);
	            		}
	            	}

	            	mCommentAdapter.setCommentList(vo);
	            	
	            	totalPageCount = vo.getTotalPageCount();
	            	// Paging, auth flag and cursor all come from this response; the next scroll
	            	// load and the next post check use them.
	            	currentPageNo = vo.getCurrentPageNo();
	            	
	            	mChkAuth = vo.getChkAuth();
	            	isMoreData = vo.isMoreData();
	        		lastCommentNo = vo.getLastcommentno();
	            	
	            	if( mIsScrollToTop ){
	            		mIsScrollToTop = false;

	            		// Posted through the Handler so the jump to row 0 runs after this block
	            		// finishes, including notifyDataSetChanged below.
	            		handler.post( () -> {
	                        mCommentList.setSelection(0);
	                    });
	            	}
	            	
	            	mCommentAdapter.notifyDataSetChanged();
            	}

                // The spinner is hidden whether or not the response was usable.
                if(mLoadingProgress != null) mLoadingProgress.setVisibility(View.GONE);
        	});
		}

		@Override
		public void onError(ConnectState state, String error, String errorCode, Object parent) {
            mActivity.runOnUiThread( ()-> {
                // Clearing the flag on error lets a later scroll retry the load.
                mIsUpdating = false;
                if(mLoadingProgress != null) mLoadingProgress.setVisibility(View.GONE);
            });
		}
	}
	
	private void setCommentStop(int strid) {
		// Returns when the fragment has no activity or is detached, because getResources() needs
		// one.
		if ( getActivity() == null || isDetached() ) {
			return;
		}
		mCaution.setVisibility(View.VISIBLE);
		mCaution.setText(getResources().getString(strid));

		writeBox.setVisibility(View.GONE);
		writeCommentBtn.setVisibility(View.GONE);
	}
}
