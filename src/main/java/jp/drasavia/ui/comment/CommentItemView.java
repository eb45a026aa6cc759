/*
 * Builds one comment row by inflating the comment cell layout into itself and handing it to a
 * CommentCellPresenter. The hosting context must be a DetailMainActivity that also implements
 * CommentCellListener, since it is cast to both.
 */
package jp.drasavia.ui.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.drasavia.ui.adapter.cell.CommentCellPresenter;
import jp.drasavia.ui.listener.cell.CommentCellListener;
import jp.drasavia.plus.ui.detail.DetailMainActivity;

import tw.drasavia.R;

public class CommentItemView extends LinearLayout {

	private DetailMainActivity activity;
	private CommentCellPresenter cellPresenter;

	public CommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Any other kind of context fails this cast with a ClassCastException.
		activity = (DetailMainActivity)context;
		inflateCell();
	}
	
	public void inflateCell()
	{
		// 셀뷰 Linear영역을 inflate한다.
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflater);
		// With this view given as the root, inflate attaches the cell as a child and returns this
		// view, so the setClickable(false) below applies to the whole row.
		View cellView = li.inflate(R.layout.comment_cell, this);

		// 경계선과 좋아요 선택자 재개 
		FrameLayout goodlayout = (FrameLayout)cellView.findViewById(R.id.sendGoodBtn);
		goodlayout.setBackgroundResource(R.drawable.selector_comment_item_bg);
		
		// 뷰 셋팅
		cellPresenter = new CommentCellPresenter(cellView, activity);
		cellPresenter.setListener((CommentCellListener)activity);
		cellView.setClickable(false);
	}
}
