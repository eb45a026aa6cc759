/*
 * Shows a tail view inside a vertical scroll container. The constructor inflates a scroll layout
 * into this view, hides that layout's horizontal strip, and gives the tail view the picture width
 * plus top and bottom margins. setData passes content to the tail view, and destroy releases it.
 */
package jp.drasavia.plus.ui.detail.layout.touch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.ui.detail.item.tail.DetailTailViewLayout;
import jp.drasavia.utils.DisplayUtil;

public class DetailTouchTailLayout extends ScrollView {

	private DetailTailViewLayout mTailView;

	public DetailTouchTailLayout(Context ctx, int pictureWidth){
		super(ctx);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.detail_scroll_layout, this);

		// The inflated layout also holds a horizontal scroller that this container does not use,
		// so it is removed from layout with GONE.
		HorizontalScrollView tmpView = (HorizontalScrollView)layout.findViewById(R.id.detail_scroll_horizonview);
		tmpView.setVisibility(View.GONE);

		mTailView = (DetailTailViewLayout)layout.findViewById(R.id.tail_view_layout);
		mTailView.getLayoutParams().width = pictureWidth;
		// Copies the existing params, including the width just set, into margin params and wraps
		// them as LinearLayout params, so the width, height and the 34dp/40dp margins are applied
		// together.
		MarginLayoutParams mlp = new MarginLayoutParams(mTailView.getLayoutParams());
		mlp.setMargins(0, (int)DisplayUtil.convertDpToPixel(34, getContext()), 0, (int)DisplayUtil.convertDpToPixel(40, getContext()));
		mTailView.setLayoutParams(new LinearLayout.LayoutParams(mlp));
		mTailView.setVisibility(View.VISIBLE);
	}

	public void setData(ContentListVO data){
		if(mTailView != null)
			mTailView.setContentListVO(data);
	}

	public void destroy(){
		if(mTailView != null)	mTailView.destroy();
	}
}
