/*
 * Supplies a pager with a single ReplyPage list fragment. The constructor fixes the comment
 * number, taken from respond when it is non-null and from the commentNo argument otherwise, along
 * with the sort. getItem hands both to a new page through its arguments Bundle, and the page loads
 * the replies through AccountApi into a ReplyAdapter once its activity exists.
 */
package jp.drasavia.ui.comment;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.data.CommentRespond;
import jp.drasavia.data.ReplyListData;
import jp.drasavia.ui.setting.ReplyAdapter;
import jp.drasavia.util.AccountApi;

/**
 * The reply screen's one page: the replies to a comment, in the asked sort.
 */
public class CommentReplyPagerAdapter extends FragmentPagerAdapter {
	private final int commentNo;
	private final int sort;

	public CommentReplyPagerAdapter(Activity activity, FragmentManager fm, CommentRespond respond, int commentNo, int sort, String activityType) {
		super(fm);
		this.commentNo = respond != null ? respond.commentNo : commentNo;
		this.sort = sort;
	}

	@Override
	public Fragment getItem(int position) {
		// Values travel in the arguments Bundle rather than as fields, because the framework
		// recreates fragments with the no-argument constructor and keeps their arguments.
		Bundle args = new Bundle();
		args.putInt("commentNo", commentNo);
		args.putInt("sort", sort);
		ReplyPage page = new ReplyPage();
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return 1;
	}

	public static class ReplyPage extends ListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			final ReplyAdapter adapter = new ReplyAdapter(getActivity());
			setListAdapter(adapter);
			AccountApi.fetchCommentReplies(getArguments().getInt("commentNo"), getArguments().getInt("sort"), new ApiCallbacks.ReplyListCallback() {
				@Override
				public void onSuccess(ReplyListData data) {
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
}
