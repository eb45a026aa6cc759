/*
 * Binds one title row of a RecyclerView list to its child views. The constructor looks up every
 * child view once and hides the optional pieces (day-icon strip, date text, good-count block).
 * After that, a caller fills the row through the setters: text, thumbnail, status icons, the rank
 * or type badge, the update-day info and the click handlers. Most setters return early when their
 * view is not in the inflated layout, so one holder class can serve several cell layouts. Holders
 * are recycled, so any state a setter does not reset stays from the previous bind.
 */
package jp.drasavia.plus.ui.common.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.ui.search.ToonGenreResultActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DisplayUtil;

/**
 * タイトルCellViewのViewHolder
 */
public class CellListTitleViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Chooses the badge that setTitleRank draws. NovelRank, ChallengeNew and ChallengeComplete
	 * keep the base badge sizing but set no text or colours. Default, NovelChallengeNew,
	 * NovelChallengeComplete and NovelDefault fall to the default branch, which hides the badge.
	 */
	public enum CellType{
		PR,
		New,
		Official,
		PickUp,
		Rank,
		Complete,
		NovelRank,
		Default,
		ChallengeNew,
		ChallengeComplete,
		NovelChallengeNew,
		NovelChallengeComplete,
		NovelDefault,
		OneShot,
	}

	private View view;
	private LinearLayout mWrapperLayout;
	private ThumbnailImageView mThumbnail;
	private LinearLayout mIconDateLayout;
	private TextView mTitleTextView;
	/**
	 * Shared badge view: setTitleRank, setTitleTextRankView and setRankTitleVisible all write to
	 * it, so the last call on a bind decides what shows.
	 */
	private TextView mTitleTextRankView;
	/**
	 * One ImageView holds the up, biweekly and rest icons, so only one of them can show at a time.
	 */
	private ImageView mIconUp;
	private TextView mSynopsisView;
	private TextView mAuthor;
	private TextView mDateView;
	private TextView mRankText;
	private TextView mGenreTextView;
	private RelativeLayout mRankLayout;
	private View mRankLayoutSpace;
	private View mUnderLine;
	private LinearLayout mIconLayout;
	/**
	 * Shared by setAidPoint, setGoodCount and setUsedPointCount; each one rewrites the text of the
	 * same block.
	 */
	private LinearLayout mGoodCntLayout;
	private ImageView mGoodCntIconView;
	private TextView mGoodCntTextView;
	private Context mContext;

	public View getView(){
		return view;
	}

	/**
	 * isChallenge and isNovel only matter when both are false: then the good-count text gets the
	 * drasavia colour and the challenge_heart icon, and later setters may override both.
	 */
	public CellListTitleViewHolder(Context context, View view, boolean isChallenge, boolean isNovel){
		super(view);
		this.mContext = context;
		this.view = view;

		//UI設定
		mWrapperLayout = (LinearLayout)view.findViewById(R.id.cell_list_title_layout);
		mThumbnail = (ThumbnailImageView)view.findViewById(R.id.cell_list_title_thumbnail);
		mIconDateLayout = (LinearLayout)view.findViewById(R.id.cell_list_title_icon_date_layout);
		// Stays hidden until setDateIcons fills it or setDateIconsVisiblity shows it.
		mIconDateLayout.setVisibility(View.GONE);
		mTitleTextView = (TextView)view.findViewById(R.id.cell_list_title_title);
		mTitleTextRankView = (TextView)view.findViewById(R.id.cell_list_title_title_rank);
		mIconUp = (ImageView)view.findViewById(R.id.cell_list_title_icon_up);
		mSynopsisView = (TextView)view.findViewById(R.id.cell_list_title_synopsis);
		mAuthor = (TextView)view.findViewById(R.id.cell_list_title_auther);
		// Below API 17, when the author view sits in a RelativeLayout, its params are replaced
		// with new match-parent/wrap-content params. New RelativeLayout params carry no rules, so
		// any positioning rules from the XML are dropped for that view.
		if(mAuthor.getParent() instanceof RelativeLayout && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
			mAuthor.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mDateView = (TextView)view.findViewById(R.id.cell_list_title_date);
		if(mDateView != null){
			// Hidden until setDate or setDateString gives it text; the null check allows layouts
			// without a date view.
			mDateView.setVisibility(View.GONE);
		}
		mGenreTextView = (TextView)view.findViewById(R.id.cell_list_title_genre_text);

		//Challenge
		mGoodCntLayout = (LinearLayout)view.findViewById(R.id.cell_list_title_goodcount_layout);
		mGoodCntIconView = (ImageView)view.findViewById(R.id.cell_list_title_goodcount_icon);
		mGoodCntTextView = (TextView)view.findViewById(R.id.cell_list_title_goodcount_text);
		if(mGoodCntLayout != null){
			mGoodCntLayout.setVisibility(View.GONE);
		}

		if(!isNovel && !isChallenge){
			mGoodCntTextView.setTextColor(mContext.getResources().getColor(R.color.drasavia));
			mGoodCntIconView.setImageResource(R.drawable.challenge_heart);
		}
		mUnderLine = view.findViewById(R.id.cell_list_title_underline);
		mIconLayout = (LinearLayout)view.findViewById(R.id.cell_list_title_title_icon_layout);
	}

	public void init(){
	}

	public void setOnClick(Context context,final TitleVO titleVO, final String nclickKey){
		// Same as the four-argument form with isStore false.
		setOnClick(context, titleVO, nclickKey, false);
	}

	public void setOnClick(Context context, final TitleVO titleVO, final String nclickKey, final boolean isStore){
		final Context fcontext = context;
		// The listener captures titleVO and nclickKey, so each bind must call this again, or the
		// row keeps opening the title from its earlier bind.
		mWrapperLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is dropped whenever DrasaviaUtil.enableClickFastCheck() returns false.
				if (!DrasaviaUtil.enableClickFastCheck()) {
					return;
				}
				// Logging is skipped for a null or empty key; the title id is turned into a string
				// by concatenation, and the other three arguments are empty strings.
				if(!TextUtils.isEmpty(nclickKey)){
					NClickUtil.nclick(nclickKey, titleVO.titleID+"", "", "");
				}
				// A NullPointerException or IndexOutOfBoundsException from onTitleClick is printed
				// and swallowed so the tap does not crash the list. Any other exception still
				// propagates.
				try{
					titleVO.onTitleClick(fcontext, isStore);
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}
			}
		});
	}

	public void setOnClick(View.OnClickListener click){
		// Replaces the default title-opening listener completely, so no NClick log or fast-click
		// check runs unless the given listener does them.
		mWrapperLayout.setOnClickListener(click);
	}

	/**
	 * 下線の有無を設定する
	 * @param v
	 */
	public void setUnderLineVisible(boolean v){
		if(mUnderLine != null){
			// GONE rather than INVISIBLE, so a hidden underline takes no space.
			mUnderLine.setVisibility((v) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * タイトルのサムネイル画像のURLを設定する
	 * @param thumbnail サムネイル画像のURL
	 */
	public void setThumbnail(String thumbnail){
		if(mThumbnail == null){
			return;
		}
		mThumbnail.setThumbnail(thumbnail);
	}

	/**
	 * タイトルのサムネイル画像のURLとBitmapのscale Typeを設定する
	 * @param url 画像のURL
	 * @param scaleType Bitmapマッピング設定
	 */
	public void setThumbnail(String url, ScaleType scaleType){
		if(mThumbnail == null){
			return;
		}
		mThumbnail.setThumbnail(url, scaleType);
	}

	public void setThumbnail(Bitmap bitmap){
		if(mThumbnail == null){
			return;
		}
		mThumbnail.setThumbnail(bitmap);
	}

	public void setThumbnailSize(int width, int height){
		if(mThumbnail == null){
			return;
		}
		// Changes the existing layout params in place; the new size applies on the view's next
		// layout pass.
		mThumbnail.getLayoutParams().width = width;
		mThumbnail.getLayoutParams().height = height;
	}

	public void setThumbnailIconVisible(boolean v){
		if(mThumbnail == null){
			return;
		}
		mThumbnail.setBulletImageVisiblity(v);
	}

	public void setThumbnailIconNew(boolean v){
		if(mThumbnail == null){
			return;
		}
		mThumbnail.setIconNew(v);
	}

	public void setThumbnailIconComplete(boolean v){
		if(mThumbnail == null){
			return;
		}
		mThumbnail.setIconComplete(v);
	}
	/**
	 * iconのVisibilityを変更する
	 */
	public void setIconVisible(boolean v){
		// Only toggles visibility and keeps whichever of the up, biweekly or rest drawables was
		// set last.
		mIconUp.setVisibility((v) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 【Icon】UPアイコンを表示する
	 * @param v
	 */
	public void setIconUp(boolean v){
		if(mIconUp == null){
			return;
		}
		// Hiding first lets false clear the shared icon. Because setIconBiweekly and setIconRest
		// share mIconUp, the order of calls matters: setIconUp(true) followed by
		// setIconRest(false) leaves the icon hidden.
		mIconUp.setVisibility(View.GONE);
		if(v){
			mIconUp.setImageResource(R.drawable.common_title_icon_up);
			mIconUp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 【Icon】隔週アイコンを表示する
	 * @param v
	 */
	public void setIconBiweekly(boolean v){
		if(mIconUp == null){
			return;
		}
		mIconUp.setVisibility(View.GONE);
		if(v){
			mIconUp.setImageResource(R.drawable.common_title_icon_biweekly);
			mIconUp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 【Icon】休載アイコンを表示する
	 * @param v
	 */
	public void setIconRest(boolean v){
		if(mIconUp == null){
			return;
		}
		mIconUp.setVisibility(View.GONE);
		if(v){
			mIconUp.setImageResource(R.drawable.common_title_icon_stop);
			mIconUp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * タイトルテキストを設定する
	 * @param title titleテキスト
	 */
	public void setTitle(String title){
		if(mTitleTextView == null){
			return;
		}
		mTitleTextView.setText(title);
	}

	/**
	 * タイトルのあらすじをセットする
	 * @param synopsis タイトルのあらすじ
	 */
	public void setSynopsis(String synopsis){
		if(mSynopsisView == null){
			return;
		}
		mSynopsisView.setText(synopsis);
	}

	/**
	 * あらすじのvisibility
	 * @param visible
	 */
	public void setSynopsisVisible(boolean visible){
		if(mSynopsisView == null){
			return;
		}
		// INVISIBLE keeps the synopsis space in the layout, unlike setSynopsisViewVisible, which
		// uses GONE.
		mSynopsisView.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 作者名のテキストを設定する
	 * @param author 作者名
	 */
	public void setAuther(String author){
		if(mAuthor == null){
			return;
		}
		mAuthor.setText(author);
	}

	/**
	 * ジャンルのテキストを表示し、enableClick時はクリックでToonGenreResultActivityに遷移する
	 * @param genreNo
	 * @param genreName
	 * @param enableClick
	 */
	public void setGenreText(final int genreNo,final String genreName,boolean enableClick){
		mGenreTextView.setText(genreName);
		// When enableClick is false no listener is set or cleared, so a listener attached on an
		// earlier bind of this recycled holder stays in place.
		if(enableClick){
			mGenreTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the context given to the constructor, not a per-bind one. Genre number
					// and name go under the extras keys genreno and genrename.
					Intent intent = new Intent(mContext, ToonGenreResultActivity.class);
					intent.putExtra("genreno", genreNo);
					intent.putExtra("genrename", genreName);
					mContext.startActivity(intent);
				}
			});
		}
		// Always shows the genre text, even when genreName is null or empty.
		setGenreTextVisiblity(true);
	}

	/**
	 * ジャンルのテキストのVisibilityを設定する
	 * @param visible boolean
	 */
	public void setGenreTextVisiblity(boolean visible){
		if(mGenreTextView == null){
			return;
		}
		mGenreTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setAidPoint(Context context, long amount){
		if(mGoodCntTextView == null){
			return;
		}
		// %1$,3d groups digits with the default locale's separator and pads to at least three
		// characters, so 1234 becomes "1,234" and 5 becomes "  5". The cheer string is then
		// appended. The heart icon is hidden for this mode.
		mGoodCntTextView.setText(String.format("%1$,3d"+context.getString(R.string.cheer), amount));
		mGoodCntLayout.setVisibility(View.VISIBLE);
		mGoodCntIconView.setVisibility(View.GONE);
	}

	public void setGoodCount(long goodcnt){
		if(mGoodCntTextView == null){
			return;
		}
		// Leaves the icon drawable and text colour as they are, so it shows whatever the
		// constructor, setUsedPointCount or setGoodCountView set last.
		mGoodCntTextView.setText(String.format("%1$,3d", goodcnt));
		mGoodCntLayout.setVisibility(View.VISIBLE);
		mGoodCntIconView.setVisibility(View.VISIBLE);
	}

	public void setUsedPointCount(Context context, long usedpoint){
		if(mGoodCntTextView == null){
			return;
		}
		// Switching to cheer_heart and text_color_00 lasts past this bind, because no other setter
		// here restores the constructor's drawasavia styling except the constructor itself.
		mGoodCntIconView.setImageResource(R.drawable.cheer_heart);
		mGoodCntTextView.setTextColor(context.getResources().getColor(R.color.text_color_00));
		mGoodCntTextView.setText(String.format("%1$,3d", usedpoint));
		mGoodCntLayout.setVisibility(View.VISIBLE);
		mGoodCntIconView.setVisibility(View.VISIBLE);
	}

	public void setGoodCountView(Context context, boolean isNewLatestEpisode, boolean isCheerd){
		// Picks cheer_heart when isCheerd is true and challenge_heart otherwise, and resets the
		// text colour. Visibility and count text are left to the other good-count setters.
		mGoodCntIconView.setImageResource(isCheerd ? R.drawable.cheer_heart : R.drawable.challenge_heart);
		mGoodCntTextView.setTextColor(context.getResources().getColor(R.color.text_color_00));
	}

	/**
	 * GoodCntViewのVisibilityを設定する
	 */
	public void setGoodCountVisible(boolean v){
		if(mGoodCntLayout == null){
			return;
		}
		mGoodCntLayout.setVisibility(v ? View.VISIBLE : View.GONE);
	}

	public void setSynopsisViewVisible(boolean v){
		if(mSynopsisView == null){
			return;
		}
		// GONE removes the synopsis from the layout; compare with setSynopsisVisible, which uses
		// INVISIBLE.
		mSynopsisView.setVisibility(v ? View.VISIBLE : View.GONE);
	}

	/**
	 * 更新のDateを設定する
	 * @param unixTime 更新日時のUNIX時間
	 */
	public void setDate(long unixTime){
		// The value goes to setTimeInMillis, so it is milliseconds since the epoch, read in the
		// default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(unixTime);
		StringBuilder sb = new StringBuilder();
		sb.append(cal.get(Calendar.YEAR)).append(".");
		// Calendar.MONTH counts from zero, so January gives 0 + 1 = 1 before DisplayUtil.pad. The
		// result reads year.month.day separated by dots.
		sb.append(DisplayUtil.pad(cal.get(Calendar.MONTH)+1)).append(".");
		sb.append(DisplayUtil.pad(cal.get(Calendar.DAY_OF_MONTH)));
		setDate(sb.toString());
	}
	/**
	 * 更新日時をテキストで表示する
	 * @param str
	 */
	public void setDate(String str){
		if(mDateView == null){
			return;
		}
		mDateView.setText(str);
		mDateView.setVisibility(View.VISIBLE);
		// A shown date limits the synopsis to one line. This line count is never reset here, so it
		// stays on the recycled holder.
		mSynopsisView.setLines(1);
	}

	/**
	 * 掲載順位のVisibilityを設定する
	 * @param visible
	 */
	public void setRankVisible(boolean visible){
		if(mRankText == null){
			return;
		}
		mRankLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		mRankLayoutSpace.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	/**
	 * NEWアイコン、順位TextViewのVisibilityを設定する
	 * @param visible
	 */
	public void setRankTitleVisible(boolean visible){
		if(mTitleTextRankView == null){
			return;
		}
		mTitleTextRankView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 掲載順位を設定する
	 * @param rank 掲載順位
	 */
	public void setRank(int rank){
		// Converts to decimal text, e.g. 3 becomes "3".
		setRank(""+rank);
	}

	/**
	 * 掲載順位を設定する
	 * @param text 掲載順位
	 */
	public void setRank(String text){
		if(mRankText == null){
			return;
		}
		mRankText.setText(text);
	}

	public void setTitleTextRankViewGone(){
	}

	/**
	 * 掲載順位をTextViewに表示する<br/>
	 * isChallengeでない場合はGoneに設定する
	 * @param rank
	 * @param isChallenge
	 */
	public void setTitleTextRankView(Context context, int rank, boolean isChallenge){
		// A challenge cell shows the bare rank number. Any other cell hides the badge and sets its
		// text to "0".
		if(isChallenge){
            mTitleTextRankView.setVisibility(View.VISIBLE);
            mTitleTextRankView.setText(String.valueOf(rank));
        }else{
            mTitleTextRankView.setVisibility(View.GONE);
            mTitleTextRankView.setText(String.valueOf(0));
        }
	}

	public void setTitleRank(Context context, CellType type, Integer rank){
		// Base styling applies first: visible, fs_10 text, centred, 26×14 dp with a 3 dp right
		// margin. The cases below then override parts of it. The cast to LinearLayout.LayoutParams
		// needs the badge's parent to be a LinearLayout.
		mTitleTextRankView.setVisibility(View.VISIBLE);
		mTitleTextRankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fs_10));
		mTitleTextRankView.setGravity(Gravity.CENTER);
		mTitleTextRankView.setLayoutParams(new LinearLayout.LayoutParams((int)DisplayUtil.pxFromDp(context, 26), (int)DisplayUtil.pxFromDp(context, 14)));
    	((LinearLayout.LayoutParams) mTitleTextRankView.getLayoutParams()).setMargins(0, 0, (int)DisplayUtil.pxFromDp(context, 3), 0);
		switch(type){
		case NovelRank:
			break;
		// Turns the badge into plain text such as "5. " for rank 5, wrap-sized, on a transparent
		// background, with larger text. A null rank is printed as "null. ".
		case Rank:
			mTitleTextRankView.setText(rank+". ");
			mTitleTextRankView.setGravity(Gravity.LEFT);
			mTitleTextRankView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mTitleTextRankView.setBackgroundColor(0x00000000);
			mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.g_15));
			mTitleTextRankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fs_14));
			break;
		case New:
			mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_new));
			mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
			mTitleTextRankView.setBackgroundResource(R.drawable.cell_list_title_rank_shape_c);
			break;
		case Official:
			mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_official));
			mTitleTextRankView.setBackgroundResource(R.drawable.cell_list_title_rank_shape_c);
			mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
			break;
		case PickUp:
			mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_pickup));
			mTitleTextRankView.setBackgroundResource(R.drawable.cell_list_title_rank_shape_y);
			mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
			// PickUp is the only label widened to 36 dp; its margin is reapplied because the
			// params object is new.
			mTitleTextRankView.setLayoutParams(new LinearLayout.LayoutParams((int)DisplayUtil.pxFromDp(context, 36), (int)DisplayUtil.pxFromDp(context, 14)));
	    	((LinearLayout.LayoutParams) mTitleTextRankView.getLayoutParams()).setMargins(0, 0, (int)DisplayUtil.pxFromDp(context, 3), 0);
			break;
		case ChallengeNew:
			break;
		case Complete:
			mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_complete));
			// The background comes from a colour resource here, not a shape drawable, so this
			// badge has square corners unless that resource is something else.
			mTitleTextRankView.setBackgroundResource(R.color.complete_icon_color);
			mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
			break;
		case ChallengeComplete:
			break;
		case OneShot:
			mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_oneshot));
			mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
			mTitleTextRankView.setBackgroundColor(context.getResources().getColor(R.color.oneshot_icon_color));
			break;
		case PR:
			mTitleTextRankView.setText(context.getResources().getString(R.string.title_cell_icon_string_pr));
			mTitleTextRankView.setTextColor(context.getResources().getColor(R.color.white));
			mTitleTextRankView.setBackgroundResource(R.drawable.cell_list_title_rank_shape_c);
			break;
		default:
			// Cases that break without setting text (NovelRank, ChallengeNew, ChallengeComplete)
			// keep the text and background left from the earlier bind, at the new size.
			mTitleTextRankView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 更新日時のアイコンエレメントのViewのVisibiltyを変更する
	 * @param visibility
	 */
	public void setDateIconsVisiblity(int visibility){
		mIconDateLayout.setVisibility(visibility);
	}
	/**
	 * 更新日時のアイコンを追加し載せる
	 */
	public void setDateIcons(Context context, int[] dateIcons,boolean end){
		// Clearing first stops a recycled holder from stacking icons from earlier binds.
		mIconDateLayout.removeAllViews();
		if(!end){
			// With no codes, the method returns before the visibility line, so the empty strip
			// keeps whatever visibility it already had.
			if(dateIcons == null || dateIcons.length == 0){
				return;
			}
			for(int i=0;i<dateIcons.length;i++){
				// Codes 1 to 7 map to Monday through Sunday. Any other code adds nothing but still
				// counts toward the limit below.
				switch (dateIcons[i]) {
				case 1:	//月
					mIconDateLayout.addView(new DateImageView(context, R.drawable.list_cell_mon));
					break;
				case 2:	//火
					mIconDateLayout.addView(new DateImageView(context, R.drawable.list_cell_tue));
					break;
				case 3:	//水
					mIconDateLayout.addView(new DateImageView(context, R.drawable.list_cell_wed));
					break;
				case 4:	//木
					mIconDateLayout.addView(new DateImageView(context, R.drawable.list_cell_tha));
					break;
				case 5:	//金
					mIconDateLayout.addView(new DateImageView(context, R.drawable.list_cell_fri));
					break;
				case 6:	//土
					mIconDateLayout.addView(new DateImageView(context, R.drawable.list_cell_sat));
					break;
				case 7:	//日
					mIconDateLayout.addView(new DateImageView(context, R.drawable.list_cell_sun));
					break;
				}
				// The loop stops after index 2, so only the first three codes are read: {1,3,5,7}
				// shows Monday, Wednesday and Friday.
				if(i>1){
					break;
				}
			}
		}else{
			// A finished title shows only the end icon and ignores dateIcons.
			mIconDateLayout.addView(new DateImageView(context, R.drawable.list_cell_end));
		}
		mIconDateLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新日時をテキストで表示する
	 * @param context
	 * @param dateIcons
	 * @param isComplete
	 * @param isOneShot
	 */
	public void setDateString(Context context, int[] dateIcons, boolean isComplete, boolean isOneShot){
		// One-shot wins over complete. Both go through setDate(String), which also makes the view
		// visible and limits the synopsis to one line, before switching the text to orange.
		if(isOneShot){
			setDate( context.getString(R.string.ranking_ontshot));
			mDateView.setTextColor(ContextCompat.getColor(context, R.color.orange));
			mDateView.setVisibility(View.VISIBLE);
			return;
		}
		if(isComplete){
			setDate( context.getString(R.string.ranking_complete));
			mDateView.setTextColor(ContextCompat.getColor(context, R.color.orange));
			mDateView.setVisibility(View.VISIBLE);
			return;
		}

		// Hides the date view but leaves its text colour from the earlier bind.
		if(dateIcons == null || dateIcons.length == 0){
			mDateView.setVisibility(View.GONE);
			return;
		}
		StringBuilder builder = new StringBuilder();
		// Unlike setDateIcons, every code is used. Each weekday name is followed by a space, and
		// unknown codes add only the space. For example, {1,4} becomes Monday, space, Thursday,
		// space, then the update suffix.
		for(int i=0;i<dateIcons.length;i++){
			switch (dateIcons[i]) {
				case 1:
					builder.append(context.getString(R.string.ranking_monday));
					break;
				case 2:
					builder.append(context.getString(R.string.ranking_tuesday));
					break;
				case 3:
					builder.append(context.getString(R.string.ranking_wednesday));
					break;
				case 4:
					builder.append(context.getString(R.string.ranking_thursday));
					break;
				case 5:
					builder.append(context.getString(R.string.ranking_friday));
					break;
				case 6:
					builder.append(context.getString(R.string.ranking_saturday));
					break;
				case 7:
					builder.append(context.getString(R.string.ranking_sunday));
					break;
			}
			builder.append(" ");
		}
		builder.append(context.getString(R.string.ranking_update));
		// This weekday path sets the text directly, so it does not limit the synopsis to one line
		// as setDate(String) does.
		mDateView.setText(builder);
		mDateView.setTextColor(ContextCompat.getColor(context, R.color.orange));
		mDateView.setVisibility(View.VISIBLE);
	}

	public void clearIconLayout(){
		if(mIconLayout == null){
			return;
		}
		// Call this before addIcon on each bind, so icons do not pile up and the first-child check
		// in addIcon starts from zero.
		mIconLayout.removeAllViews();
	}

	public void addIcon(Context context, int icon){
		if(mIconLayout == null){
			return;
		}
		ImageView iconView = new ImageView(context);
		iconView.setImageResource(icon);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only icons after the first get a 2 dp left margin, so the gaps fall between icons and
		// not before the first one.
		if(mIconLayout.getChildCount() != 0){
			param.setMargins(DisplayUtil.dpToPx(2, context),0,0,0);
		}
		iconView.setLayoutParams(param);
		mIconLayout.addView(iconView);
	}

	/**
	 * Wrap-sized day icon with 5 dp of right padding, so icons placed next to each other in the
	 * day strip have a gap between them.
	 */
	class DateImageView extends AppCompatImageView{
		public DateImageView(Context context, int resId) {
			super(context);
			setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setPadding(0, 0, (int)DisplayUtil.convertDpToPixel(5f, getContext()), 0);
			setImageResource(resId);
		}
	}


}
