/*
 * A FrameLayout that inflates a ListView and shows a selectable list of archive entries. setArray
 * supplies three parallel lists: the item list sets the row count, the str list supplies each
 * row's text, and the term list is read back through getTerm. setCurrentPos marks one row, which
 * gets a transparent background while the other rows keep their layout's default background.
 * setArray must run before any getter or setCurrentPos, since those go through mListAdapter.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.plus.R;

public class ArchiveSelectView extends FrameLayout{
	
	Context mContext;
	ListView mListview;
	ArchiveListAdapter mListAdapter;
	
	public ArchiveSelectView(Context context) {
		super(context);
		mContext = context;
		initView();
		
	}
	public ArchiveSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	/**
	 * Inflates with this view as the root, so the list becomes a child of this FrameLayout.
	 */
	public void initView(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view  = inflater.inflate(R.layout.archive_select_view_layout, this);
		mListview = view.findViewById(R.id.archive_select_view_list);
		
		RelativeLayout rlayout = inflater.inflate(R.layout.archive_select_view_cell_layout, null).findViewById(R.id.archive_select_view_cell_layout);
	}
	/**
	 * Each call builds a new adapter, so the current position resets to 0 and row 0 is highlighted
	 * until setCurrentPos runs. The lists are kept by reference.
	 */
	public void setArray(List<String> array, List<String> str, List<String> term) {
		mListAdapter = new ArchiveListAdapter(mContext, array, str, term);
		mListview.setAdapter(mListAdapter);
		mListAdapter.notifyDataSetChanged();
	}
	public String getItem(int position){
		return (String) mListAdapter.getItem(position);
	}
	public String getItemStr(int position){
		return mListAdapter.getItemStr(position);
	}
	public String getTerm(int position){
		return mListAdapter.getTerm(position);
	}
	/**
	 * This only stores the position. The highlight changes when the rows are next redrawn through
	 * getView, because notifyDataSetChanged is not called here.
	 */
	public void setCurrentPos(int pos){
		mListAdapter.setCurrentPos(pos);
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		mListview.setOnItemClickListener(listener);
	}
	public class ArchiveListAdapter extends BaseAdapter{
		List<String> mList;
		
		List<String> mStrList;
		List<String> mTermList;
		
		Context mContext;
		int mCurrentPos;
		
		public ArchiveListAdapter(Context context, List<String> array, List<String> str, List<String> term){
			mList = array;
			mContext = context;
			mStrList = str;
			mTermList = term;
		}
		/**
		 * The row count comes from the item list, so the str list needs at least as many entries,
		 * or getView throws IndexOutOfBoundsException.
		 */
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		public String getItemStr(int position) {
			return mStrList.get(position);
		}
		public String getTerm(int position) {
			return mTermList.get(position);
		}
		public void setCurrentPos(int pos){
			mCurrentPos = pos;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// On first inflation the layout's own background is saved in the holder, so a recycled
			// row can get it back after being highlighted.
			if(convertView==null){
				convertView = View.inflate(mContext, R.layout.archive_select_view_cell_layout, null);
				ViewHolder holder = new ViewHolder();
				holder.layout = convertView.findViewById(R.id.archive_select_view_cell_layout);
				holder.textview = convertView.findViewById(R.id.archive_select_view_cell_text);
				holder.defaultBg = holder.layout.getBackground();
				
				
				convertView.setTag(holder); 
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			String contstr = (String)mStrList.get(position);
			// Example: with mCurrentPos 2, row 2 gets transparent_bg and rows 0, 1 and 3 get their
			// saved background back. Both branches are needed because convertView may have been
			// the highlighted row before.
			if(mCurrentPos == position)
				holder.layout.setBackgroundResource(R.drawable.transparent_bg);
			else
				holder.layout.setBackground(holder.defaultBg);
			holder.textview.setText(contstr);
			return convertView;
		}
    	/**
    	 * Stored as convertView's tag, so recycled rows skip the findViewById lookups.
    	 */
    	class ViewHolder{
    		TextView textview;
    		RelativeLayout layout;
    		Drawable defaultBg;
    	}
		
	}
	
}
