/*
 * Vertical menu of ImageButtonView items with single selection. Its builder methods return this so
 * calls can be chained. A click is mapped to the child's index, and select then unselects the
 * previous button, selects the new one and notifies the listener. This happens only when the
 * selection actually changes.
 */
package jp.drasavia.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.drasavia.ui.common.view.ImageButtonView;

public class SideMenuView extends LinearLayout implements View.OnClickListener
{
	public static interface OnMenuSelectListener{
		void onItemSelected(int index);
	}
	private ImageButtonView selectedButton;
	private OnMenuSelectListener listener;
	public SideMenuView(Context context) {
		super(context);
		this.initView();
	}
	public SideMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initView();
	}
	private void initView(){
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * An index at or past the child count is ignored. Selecting the already selected button does
	 * nothing and sends no callback.
	 */
	public SideMenuView select(int index){
		if(index < this.getChildCount()){
			ImageButtonView b = (ImageButtonView)this.getChildAt(index);
			if(b != selectedButton){
				if(selectedButton != null)
					selectedButton.unselect();
				b.select();
				selectedButton = b;
				if(this.listener != null)
					listener.onItemSelected(index);
			}
		}
		return this;
	}
	public SideMenuView addItem(int iconsrc, int textRes){
		// The icon resource also serves as the item id.
		return this.addItem(iconsrc, textRes, iconsrc);
	}
	public SideMenuView addItem(int iconsrc,int textRes,int id){
		ImageButtonView b = new ImageButtonView(this.getContext());
		b.setItem(iconsrc, textRes, id);
		b.setOnClickListener(this);
		// The order of addItem calls sets each item's index for select and disableItem.
		this.addView(b);
		return this;
	}

	/**
	 * Selections made before a listener is set are not reported.
	 */
	public SideMenuView setListener(OnMenuSelectListener listener){
		this.listener = listener;
		return this;
	}
	public SideMenuView disableItem(int index){
		if(index < this.getChildCount()){
			ImageButtonView b = (ImageButtonView)this.getChildAt(index);
			b.setEnabled(false);
		}
		return this;
	}
	@Override
	public void onClick(View v) {
		// Finds the clicked child's index by comparing it against each child in turn.
		for(int i=0;i<this.getChildCount();i++){
			if(this.getChildAt(i) == v){
				this.select(i);
			}
		}
	}
}
