/*
 * Builds a full-screen dialog that shows two sections of genre cells taken from a CategoryListVO
 * passed in through the fragment arguments. onCreateDialog creates one GenreView per entry, pads
 * each section up to a full row of three, and hands the cells to a GenreLayout, which regroups
 * them into horizontal rows on its first layout. A tap on a cell that holds data goes back through
 * click() to the registered OnGanreDialogFragmentListener, and then the dialog closes. The
 * listener must be set through setOnListener before a tap for the selection to be delivered.
 */
package jp.drasavia.ui.main.challenge;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.data.CategoryListVO.CategoryVO;
import jp.drasavia.plus.data.CategoryListVO.Type;
import jp.drasavia.ui.common.view.DrasaviaGridView;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.plus.utils.DrasaviaUtil;

import tw.drasavia.R;

public class BestChallengeGanreDialogFragment
    extends DialogFragment
	implements OnItemClickListener
{
    /**
     * Read from the arguments in onCreateDialog. It is the source for both sections and for the
     * items passed to the listener.
     */
    private CategoryListVO mVO;
    private GenreAdapter mAdapter1;
    private GenreAdapter mAdapter2;
    private OnGanreDialogFragmentListener mListener ;
    private ScrollView mScrollView;
    
	private DrasaviaGridView	mGridView1 ;
	private DrasaviaGridView	mGridView2 ;
	
	private LinearLayout mGrid1 ;
	private LinearLayout mGrid2 ;
	
    public BestChallengeGanreDialogFragment() {
    	
    }

    /**
     * Shows one Type of the list to an AdapterView. getCount and getItem both use the same mType,
     * so a position maps straight to that section's entry.
     */
    public class GenreAdapter extends BaseAdapter{
    	private CategoryListVO mListVO;
		private CategoryListVO.Type mType;
		class ViewHolder{
			ImageView mImageView;
			TextView mTextView;
			
			ViewHolder() {
				
			}
		}
    	
    	public GenreAdapter(CategoryListVO.Type type,CategoryListVO tvo) {
    		mListVO = tvo;
    		mType = type;
    	}

		@Override
		public int getCount() {
			return mListVO.getCount(mType);
		}

		@Override
		public Object getItem(int position) {
			return mListVO.getItem(mType, position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates the cell layout only when no recycled view is given, and keeps a ViewHolder
			// in the tag so reused views skip the lookups.
			if(convertView == null ){
				convertView = View.inflate( getActivity().getApplicationContext(), R.layout.challenge_rank_genre_dialog_cell, null );
				ViewHolder vahalControll = new ViewHolder();
				vahalControll.mImageView = (ImageView)convertView.findViewById( R.id.challenge_rank_genre_cell_image );
				convertView.setTag( vahalControll );
			}
    		ViewHolder mControll = (ViewHolder)convertView.getTag();
    		CategoryListVO.CategoryVO vo = mListVO.getItem( mType, position );
    		mControll.mTextView.setText( vo.genreName ); 
    		return convertView;
		}

    }
    /**
     * インスタンスの生成.
     * @return BestChallengeGanreDialogFragment
     */
    public static BestChallengeGanreDialogFragment newInstance(CategoryListVO vo) {

    	// The list is stored under the key "vo", which onCreateDialog reads back. The fragment
    	// therefore has to be created here rather than through the bare constructor.
    	BestChallengeGanreDialogFragment fragment = new BestChallengeGanreDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("vo", vo);
        fragment.setArguments(args);
        
        return fragment;
    }

    public interface OnGanreDialogFragmentListener {
        void onSelectGenre( CategoryListVO.CategoryVO vo );
    }

    public void setOnListener( OnGanreDialogFragmentListener listener) {
    	mListener = listener;
    }

	public void scrollUp(){
		
	}
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// getArguments() is only non-null when the fragment came from newInstance.
    	mVO = (CategoryListVO) getArguments().getSerializable("vo");
    	
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	dialog.setContentView( R.layout.challenge_rank_genre_dialog );
    	// The transparent window background leaves only the inflated layout visible. A touch
    	// outside the dialog cancels it.
    	dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
    	dialog.setCanceledOnTouchOutside( true );
    	
		mScrollView = (ScrollView)dialog.findViewById( R.id.challenge_rank_genre_scroll );
    	// The first on-screen grid is filled from Section2, and the second grid further down from
    	// Section1.
    	mGrid1 = (LinearLayout)dialog.findViewById( R.id.challenge_rank_genre_grid_section1 );
		GenreLayout innerlayout1 = new GenreLayout( getActivity().getApplicationContext() );
		mGrid1.addView( innerlayout1 );
		
		int size = mVO.getCount(Type.Section2 );
		// pad with empty cells so the last row holds three
		int viewCnt = size;
		// Padding example: with size 7, 7 % 3 = 1, so viewCnt = 7 + 2 = 9 and the last two cells
		// get a null vo. Sizes of three or less are never padded, so size 2 stays at 2.
		if ( size > 3 && size % 3 > 0 ) {
			viewCnt = size + (3 - (size % 3));
		}
		for ( int i = 0; i < viewCnt; i ++ ) {
			CategoryVO vo = null;
			if ( i < size ) {
				vo = mVO.getItem(Type.Section2, i);
			}
			// Each cell receives the padded total and its own index, which it uses to decide which
			// borders to hide.
			GenreView view = new GenreView(getActivity().getApplicationContext(),this,vo,viewCnt,i);
			innerlayout1.add( view );
		}
		
    	mGrid2 = (LinearLayout)dialog.findViewById( R.id.challenge_rank_genre_grid_section2 );
		GenreLayout innerlayout2 = new GenreLayout( getActivity().getApplicationContext() );
		mGrid2.addView( innerlayout2 );
		
		// The same padding rule is applied to Section1 for the second grid.
		size = mVO.getCount(Type.Section1 );
		viewCnt = size;
		if ( size > 3 && size % 3 > 0 ) {
			viewCnt = size + (3 - (size % 3));
		}
		for ( int i = 0; i < viewCnt; i ++ ) {
			CategoryVO vo = null;
			if ( i < size ) {
				vo = mVO.getItem(Type.Section1, i);
			}
			GenreView view = new GenreView(getActivity().getApplicationContext(),this,vo,viewCnt,i);
			innerlayout2.add( view );
		}

        return dialog;
    }
    
    public void show(FragmentManager manager, String tag) {
    	super.show( manager, tag );
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated( view, savedInstanceState );
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if( mListener != null ){
			// The parent grid decides which section the position is read from, with the same cross
			// mapping as in onCreateDialog.
			if ( parent == mGridView1 ) {
				mListener.onSelectGenre( mVO.getItem( Type.Section2, position ) );
			} else if ( parent == mGridView2 ) {
				mListener.onSelectGenre( mVO.getItem( Type.Section1, position ) );
			}
		}
    	// Dismisses whether or not a listener is set.
    	dismiss();
	}
	
	/**
	 * Entry point for GenreView taps. The dialog closes even when no listener is registered.
	 */
	public void click( final CategoryListVO.CategoryVO vo  ) {
		if( mListener != null ){
			mListener.onSelectGenre( vo );
		}
    	dismiss();
	}
	
	/**
	 * One grid cell. It inflates the cell layout into itself, fills it from its CategoryVO when
	 * there is one, and hides borders by position so that the grid's outer edges show no lines.
	 */
	static class GenreView extends RelativeLayout {

		BestChallengeGanreDialogFragment mParentFragment;
		CategoryVO mVO;
		private Context	mContext;
		private int		mSize,mGenreNo,mPosition;

		private View  mBorderBottom,mBorderRight;
		private TextView mGenreText;
		private RelativeLayout mGenreIconLayout;
		private ImageView	mImageView;
		private TextView mGenreTextView;		
		
		public GenreView(
				Context context,
				BestChallengeGanreDialogFragment parent,
				CategoryVO vo,
				int size,
				int position
			) {
			super(context);
			
			// WRAP_CONTENT lets each cell take the size of its inflated layout inside the row.
			setLayoutParams(new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			mContext = context;
			mParentFragment = parent;
			mVO = vo;
			mSize = size;
			mPosition = position;
			initView();
			initData(mVO);
		}

		private void initView(){
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View v = inflater.inflate(R.layout.challenge_rank_genre_dialog_cell, this);
			mGenreIconLayout = (RelativeLayout)v.findViewById( R.id.challenge_rank_genre_cell_image_layout );
			mImageView = (ImageView)v.findViewById( R.id.challenge_rank_genre_cell_image );
			mGenreTextView = (TextView)v.findViewById( R.id.challenge_rank_genre_cell_text );
			mBorderBottom = v.findViewById( R.id.challenge_rank_genre_cell_border_bottom );
			mBorderRight = v.findViewById( R.id.challenge_rank_genre_cell_border_right );
						
			mGenreIconLayout.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap goes through only when DrasaviaUtil.enableClickFastCheck() allows it and
					// the cell holds data.
					if( DrasaviaUtil.enableClickFastCheck() && (mVO != null) ) {
						mParentFragment.click( mVO );
					}
				}				
			} );
		}
		
		/**
		 * A null vo marks a padding cell: it keeps an empty image and text and gets no selector
		 * background, so it looks inert.
		 */
		private void initData( CategoryVO vo ) {
			if ( mVO != null ) {
				ListImageLoader.getInstance().displayImage( vo.genreIcon, mImageView );
				mGenreTextView.setText( vo.genreName );
				mGenreIconLayout.setBackgroundResource( R.drawable.list_selector );
			}
			
			// The bottom border is hidden for the last three indexes. With size 9, only positions
			// 6, 7 and 8 satisfy position > 5. With size 2, the limit is -2, so every cell loses
			// its bottom border.
			if ( (mPosition) > (mSize - 1 - 3) ) {
				mBorderBottom.setVisibility( View.GONE );
			} else {
				mBorderBottom.setVisibility( View.VISIBLE );
			}
			
			// The right border is hidden on every third cell (positions 2, 5, 8), which are the
			// right ends of the rows.
			if ( (mPosition+1) >= 3 && (mPosition+1)%3 == 0 ) {
				mBorderRight.setVisibility( View.GONE );
			} else {
				mBorderRight.setVisibility( View.VISIBLE );
			}
		}
	}

	/**
	 * Collects cells in order and lays them out vertically. Rows of three are only built on the
	 * first changed layout pass.
	 */
	private static class GenreLayout extends LinearLayout {
		
		private boolean isInit = true;
		private LinearLayout innerlayout = null;
		private ArrayList<View> listTextView = new ArrayList<View>();

		public GenreLayout(Context context) {
			super( context );
			setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) );
			setOrientation( LinearLayout.VERTICAL );
		}
		
		public void add( View view ) {
			// Cells stay invisible until alignView has placed them in rows, so the flat vertical
			// stack never shows.
			view.setVisibility( View.INVISIBLE );
			addView( view );
			listTextView.add( view );
			
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// isInit limits the regrouping to the first changed layout. Later passes keep the rows
			// that already exist.
			if (changed && isInit) {
				alignView();
			}
			super.onLayout(changed, l, t, r, b);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		// regroups the added views into horizontal rows of three
		private void alignView() {
			// Cleared first, so that the views removed from this layout below are re-added into
			// rows only once.
			isInit = false;
			this.removeAllViews();
			int viewCnt = 1;
			for ( View view :  listTextView ) {
				// viewCnt counts from 1, so a new row starts at cells 4, 7, 10, and so on. Nine
				// cells give three rows of three.
				if ( viewCnt > 3 && viewCnt%3 == 1 ) {
					innerlayout = null;
				}
				if ( innerlayout == null ) {
					innerlayout = new LinearLayout( getContext() );
					LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					innerlayout.setLayoutParams( layoutparams );
					innerlayout.setOrientation( LinearLayout.HORIZONTAL );
					this.addView( innerlayout );
				}
				// After the null check above, innerlayout is always set at this point, so every
				// collected view is added and made visible.
				if ( innerlayout != null ) {
					innerlayout.addView( view );
					view.setVisibility( View.VISIBLE );
					viewCnt++;
				}
			}
		}
		
	}
}
