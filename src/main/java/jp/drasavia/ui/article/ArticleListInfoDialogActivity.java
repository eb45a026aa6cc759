/*
 * Dialog-style activity that shows a title's details passed in Intent extras by the article list
 * header: title, artist, synopsis, artist icon, genres and publish day. onCreate sets the layout,
 * binds views in initViews and then fills them in populateInfo; that order matters because
 * populateInfo writes to the bound fields. Genres become GenreItemView chips inside a
 * GenreFlowLayout, which wraps them into rows once its width is known and skips any number in
 * hiddenGenreNos. Tapping a chip opens MainSearchActivity for that genre name, and the close
 * button finishes the activity.
 */
package jp.drasavia.ui.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drasavia.core.AppConfig;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.util.Logger;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.view.DrasaviaCircleView;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.ui.main.search.MainSearchActivity;

import tw.drasavia.R;

public class ArticleListInfoDialogActivity extends BaseActivity implements View.OnClickListener {
	private TextView
		titleText,authorText;
	private DrasaviaCircleView authorImage;
	private ImageView authorImageLowSdk;
	private TextView
		descText,
		genreLabel;
	private RelativeLayout
		genreLayout;
	private TextView
		updateLabel,
		updateText;
	private ImageView closeButton;
	/**
	 * Genre numbers that never get a chip; isHiddenGenre checks them with a linear scan.
	 */
	private static final int hiddenGenreNos[]={18, 19, 20};

	private boolean isHiddenGenre(int genreNo) {
		boolean ret = false;
		for(int tmpNo : hiddenGenreNos){
			if(genreNo == tmpNo){
				ret = true;
				break;
			}
		}
		return ret;
	}

	private void initViews(){
		titleText = (TextView) findViewById(R.id.article_list_info_title);
		authorText = (TextView) findViewById(R.id.article_list_info_auther);
		authorImage = (DrasaviaCircleView) findViewById(R.id.article_list_info_auther_image);
		authorImageLowSdk = (ImageView) findViewById(R.id.article_list_info_auther_image_lowsdk);
		// Only one author image view is shown, and populateInfo loads the icon into the same one
		// it picks by checking isLowSDK again.
		if(AppConfig.isLowSDK){
			authorImage.setVisibility(View.GONE);
			authorImageLowSdk.setVisibility(View.VISIBLE);
		}
		else{
			authorImage.setVisibility(View.VISIBLE);
			authorImageLowSdk.setVisibility(View.GONE);
		}
		descText = (TextView) findViewById(R.id.article_list_info_desc);
		genreLabel = (TextView) findViewById(R.id.article_list_info_genre_label);
		genreLayout = (RelativeLayout) findViewById(R.id.article_list_info_genre_layout);
		updateLabel = (TextView) findViewById(R.id.article_list_info_update_label);
		updateText = (TextView) findViewById(R.id.article_list_info_update);
		closeButton = (ImageView) findViewById(R.id.article_list_info_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	finish();
		    }
		});
	}

	private void populateInfo(){
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String artistName = intent.getStringExtra("artistName");
		String synopsis = intent.getStringExtra("synopsis");
		// genreNos and genreNames are read as parallel arrays: chip i uses genreNos[i] and
		// genreNames[i], so the names array must be at least as long as the numbers array.
		int[] genreNos = intent.getIntArrayExtra("genreNo");
		String[] genreNames = intent.getStringArrayExtra("genreName");
		String authorIconUrl = intent.getStringExtra("pathThumbnailArtist");
		String publishDayText=intent.getStringExtra("publishDayText");
		titleText.setText(title);
		authorText.setText(artistName);
		if(AppConfig.isLowSDK){
			ListImageLoader.getInstance().displayImage(authorIconUrl, authorImageLowSdk);
		}
		else{
			ListImageLoader.getInstance().displayImage(authorIconUrl, authorImage);
		}
		descText.setText(synopsis);
		// Built with the application context, which is why GenreItemView must add
		// FLAG_ACTIVITY_NEW_TASK to start an activity.
		GenreFlowLayout gtl=new GenreFlowLayout(getApplicationContext());
		genreLayout.addView(gtl);
		// Counts the chips actually added; if every genre is hidden or the array is empty, the
		// whole genre section is hidden.
		int cnt = 0;
		for(int i = 0,l = genreNos.length;i < l;i++){
			if(!isHiddenGenre(genreNos[i])){
				cnt ++;
				GenreItemView civ=new GenreItemView(getApplicationContext(),genreNames[i],genreNos[i]);
				gtl.addGenreView(civ);
			}
		}
		if(cnt == 0){
			genreLabel.setVisibility(View.GONE);
			genreLayout.setVisibility(View.GONE);
		}
		// A null or empty publish day hides both the label and the text instead of formatting an
		// empty string.
		if(publishDayText==null||"".equals(publishDayText)){
			updateText.setVisibility(View.GONE);
			updateLabel.setVisibility(View.GONE);
		}else{
			updateText.setText(getResources().getString(R.string.article_publish_day, publishDayText));
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_list_info_dialog_page);
		Window window = getWindow();
		if(window != null)
			window.setBackgroundDrawable(new ColorDrawable(0xdb000000));
		initViews();
		populateInfo();
	}
	@Override
	protected  void onDestroy() {
		super.onDestroy();
		// Detaches the genre flow layout and its chips from the page when the activity is
		// destroyed.
		genreLayout.removeAllViews();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Wraps chips into horizontal rows inside a vertical layout, measuring first and regrouping
	 * them once the layout width is known.
	 */
	private static class GenreFlowLayout extends LinearLayout{
		private ArrayList<View> genreViews;
		/**
		 * True until the first layoutRows call, so rows are computed only once, on the first
		 * changed layout.
		 */
		private boolean needsRelayout = true;
		/**
		 * Row currently receiving chips; setting it to null forces the next chip to start a new
		 * row.
		 */
		private LinearLayout currentRow = null;
		public GenreFlowLayout(Context context) {
			super(context);
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			setOrientation(LinearLayout.VERTICAL);
			genreViews = new ArrayList<>();
		}
		// 幅を超えたら次の行へ折り返して並べ直す
		private void layoutRows(int maxWidth){
			needsRelayout = false;
			// Detaches every chip from this layout first, because a view can have only one parent
			// and each chip is re-added to a row below.
			removeAllViews();

			int widthSum = 0;
			int rowCnt = 0;
			for(View child : genreViews){
				widthSum += child.getMeasuredWidth();
				// Example with maxWidth 300 and widths 120, 120, 100: sums 120, 240, then 340 >
				// 300, so the third chip starts a new row with widthSum reset to 100. A chip wider
				// than maxWidth still gets a row of its own.
				if(widthSum > maxWidth){
					currentRow = null;
					widthSum = child.getMeasuredWidth();
				}
				if(currentRow == null){
					currentRow = new LinearLayout(getContext());
					LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					// Only rows after the first get an 8 dp top gap.
					if(rowCnt>0){
						lp.setMargins(0, (int) DisplayUtil2.dpToPx(8, getContext()), 0, 0);
					}
					currentRow.setLayoutParams(lp);
					currentRow.setOrientation(LinearLayout.HORIZONTAL);
					addView(currentRow);
					rowCnt++;
				}

				if(currentRow != null){
					currentRow.addView(child);
					// Chips become visible only once placed in a row, so the unwrapped first pass
					// is never seen.
					child.setVisibility(View.VISIBLE);
				}
			}
		}
		public void addGenreView(View view){
			// Added invisibly and directly to this layout so each chip is measured in the first
			// pass before layoutRows reads getMeasuredWidth.
			view.setVisibility(View.INVISIBLE);
			addView(view);
			genreViews.add(view);
		}
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// r is the right edge and is used as the maximum width, which equals the width only
			// when the left edge is 0.
			if(changed && needsRelayout){
				layoutRows(r);
			}
			super.onLayout(changed, l, t, r, b);
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Genre chip showing one name; tapping it searches by that genre name, and genreNo is used
	 * only for the debug log.
	 */
	private static class GenreItemView extends RelativeLayout{
		private Context context;
		private int genreNo;
		private String genreName;
		private TextView nameText;
		public GenreItemView(Context context,String name,int no) {
			super(context);
			setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			this.context=context;
			genreNo=no;
			genreName=name;
			initViews();
			setName(name);
		}

		private void initViews() {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.article_list_info_genre_item, this);
			nameText = (TextView)view.findViewById(R.id.article_list_info_genrename);
			nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DisplayUtil.canClick()){
						Logger.debug("///////GenreNo=",genreNo);
						Intent intent =new Intent(context,MainSearchActivity.class);
						intent.putExtra("genreName", genreName);
						// Required because the context here is the application context, and
						// starting an activity from a non-Activity context needs a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			});
		}

		private void setName(CharSequence name){
			nameText.setText(name);
		}
	}

}
