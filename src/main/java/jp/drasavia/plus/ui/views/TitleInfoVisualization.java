/*
 * Renders a title's gender and age-group shares as horizontal percentage bars. setInitDataAndDisp
 * calls the age chart first and then the gender chart. Each chart is hidden with its caption when
 * its map is null. Otherwise each bar gets its width from the map, a rounded color background
 * chosen by GraphType, and an "N%" label. A one-shot layout listener then hides any label, and for
 * gender its person icon, that does not fit inside its bar. The view fields are filled by initView
 * in every constructor, so the display methods can be called any time after construction.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentLayoutHelper;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;

public class TitleInfoVisualization extends LinearLayout {

	// 性別・年齢のキャプション
	RelativeLayout mGenderCaption;
	RelativeLayout mAgeCaption;
	
    // 性別・年齢分布図レイアウト
	RelativeLayout mSexPercentRelativeLayout;
	RelativeLayout mAgePercentRelativeLayout;
	
	// 性別の人型アイコン
	ImageView mManImageView; 
	ImageView mWomanImageView;
	
    // 性別分布図のバー
    View mGenderForMale;
    View mGenderForFemale;
    
	// 年齢層分布図のバー
    View mAgeForTeens;
    View mAgeForTwenties;
    View mAgeForThirties;
    View mAgeForForties;

    // 性別分布図のパーセント表示
    TextView mMalePercentValue;
    TextView mFemalePercentValue;

    // 年齢層分布図のパーセント表示
    TextView mTeensPercentValue;
    TextView mTwentiesPercentValue;
    TextView mThirtiesPercentValue;
    TextView mFortiesPercentValue;

	/**
	 * All three constructors end in initView, so the child view fields are bound whether the view
	 * is built in code or inflated from XML.
	 */
	public TitleInfoVisualization(Context context) {
		super(context);
		initView();
	}

	public TitleInfoVisualization(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView();
	}

	public TitleInfoVisualization(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		initView();
	}

	/**
	 * Turns an integer percent into the fraction PercentLayoutInfo expects, e.g. 24 becomes 0.24f,
	 * then requests layout so the new width takes effect. The target's layout params must be
	 * PercentLayoutHelper.PercentLayoutParams or the cast throws ClassCastException. A null
	 * Integer passed in unboxes with a NullPointerException.
	 */
	public static void setWidthPercent(View target , int percent){ 
        PercentLayoutHelper.PercentLayoutParams params = (PercentLayoutHelper.PercentLayoutParams)target.getLayoutParams(); 
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo(); 
        info.widthPercent = percent/100f; 
        target.requestLayout(); 
	} 

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this LinearLayout and
		// returns this view, so every findViewById below searches the inflated content.
		View rootView = inflater.inflate(R.layout.title_info_visualization_layout, this);
        // キャプションの取得
		mGenderCaption = (RelativeLayout) rootView.findViewById(R.id.gender_caption);
		mAgeCaption = (RelativeLayout) rootView.findViewById(R.id.age_caption);
		// 性別・年齢分布図のレイアウトを取得
		mSexPercentRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.sex_percentRelativeLayout);
		mAgePercentRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.age_percentRelativeLayout);
		// 性別の人型アイコン
		mManImageView = (ImageView) rootView.findViewById(R.id.man_icon_view);
		mWomanImageView = (ImageView) rootView.findViewById(R.id.woman_icon_view);
		
		// 性別分布図のバー
		mGenderForMale = rootView.findViewById(R.id.male);
		mGenderForFemale = rootView.findViewById(R.id.female);
		
		// キャプションの丸アイコンの生成
		rootView.findViewById(R.id.man_maru).setBackgroundDrawable(getGradientDrawable(GraphType.MALE, 30));
		rootView.findViewById(R.id.woman_maru).setBackgroundDrawable(getGradientDrawable(GraphType.FEMALE, 30));
		rootView.findViewById(R.id.teens_maru).setBackgroundDrawable(getGradientDrawable(GraphType.TEENS, 30));
		rootView.findViewById(R.id.twenties_maru).setBackgroundDrawable(getGradientDrawable(GraphType.TWENTIES, 30));
		rootView.findViewById(R.id.thirties_maru).setBackgroundDrawable(getGradientDrawable(GraphType.THIRTIES, 30));
		rootView.findViewById(R.id.forties_maru).setBackgroundDrawable(getGradientDrawable(GraphType.FORTIES, 30));

		// 年齢分布図のバー
		mAgeForTeens = rootView.findViewById(R.id.teens);
		mAgeForTwenties = rootView.findViewById(R.id.twenties);
		mAgeForThirties = rootView.findViewById(R.id.thirties);
		mAgeForForties = rootView.findViewById(R.id.forties);

		// 性別分布図のパーセント表示
		mMalePercentValue = (TextView) rootView.findViewById(R.id.man_percent);
		mFemalePercentValue = (TextView) rootView.findViewById(R.id.woman_percent);

		// 年齢層分布図のパーセント表示
		mTeensPercentValue = (TextView) rootView.findViewById(R.id.teens_percent);
		mTwentiesPercentValue = (TextView) rootView.findViewById(R.id.twenties_percent);
		mThirtiesPercentValue = (TextView) rootView.findViewById(R.id.thirties_percent);
		mFortiesPercentValue = (TextView) rootView.findViewById(R.id.forties_percent);
	}

	/**
	 *  「性別・年齢」の統計情報を表示します
	 */
	public void setInitDataAndDisp(final TitleVO _title) {
		// The two charts are independent, so one can be hidden while the other shows.
		dispAgeGrahpView(_title);

		dispSexGrahpView(_title);
	}
	/** グラフ描画時の属性指定 */
	enum GraphType {
		MALE(R.color.title_info_male, R.drawable.ic_man),
		FEMALE(R.color.title_info_female, R.drawable.ic_woman),
		TEENS(R.color.title_info_age10, -1),      // 10代
		TWENTIES(R.color.title_info_age20, -1),   // 20代
		THIRTIES(R.color.title_info_age30, -1),   // 30代
		FORTIES(R.color.title_info_age40, -1);    // 40代

		int idResColor;
		int idResIcon;
		private GraphType(int color, int icon) {
			idResColor = color;
			idResIcon = icon;
		}
	}

	/** 指定属性の GradientDrawable を返却します */
	public GradientDrawable getGradientDrawable(GraphType typeVal, int roundValue) {
		// A new drawable is built on each call, so no two views share one instance; the stroke has
		// width 0, so only the fill color and the corner radius show.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setStroke(0, getResources().getColor(R.color.transparent));
		gradientDrawable.setCornerRadius(roundValue);
		gradientDrawable.setColor(getResources().getColor(typeVal.idResColor));
		return gradientDrawable;
	}

	/** 指定属性の GradientDrawable を返却します */
	public GradientDrawable getGradientDrawable(GraphType typeVal) {
		return getGradientDrawable(typeVal, 10 /* roundValue */);
	}

	public void dispAgeGrahpView (final TitleVO _title) {
		// When percentAge is present it must hold Integer values for "teens", "twenties",
		// "thirties" and "forties". Each value sets a bar width and a label, e.g. teens 12 gives
		// width 0.12 and the text "12%".
		if (_title.percentAge == null) {
			mAgePercentRelativeLayout.setVisibility(View.GONE);
			mAgeCaption.setVisibility(View.GONE);
		} else {
			mAgePercentRelativeLayout.setVisibility(View.VISIBLE);
			mAgeCaption.setVisibility(View.VISIBLE);
			setWidthPercent(mAgeForTeens, _title.percentAge.get("teens"));
			setWidthPercent(mAgeForTwenties, _title.percentAge.get("twenties"));
			setWidthPercent(mAgeForThirties, _title.percentAge.get("thirties"));
			setWidthPercent(mAgeForForties, _title.percentAge.get("forties"));

			// 背景設定
			mAgeForTeens.setBackgroundDrawable(getGradientDrawable(GraphType.TEENS));
			mAgeForTwenties.setBackgroundDrawable(getGradientDrawable(GraphType.TWENTIES));
			mAgeForThirties.setBackgroundDrawable(getGradientDrawable(GraphType.THIRTIES));
			mAgeForForties.setBackgroundDrawable(getGradientDrawable(GraphType.FORTIES));

			mTeensPercentValue.setText(_title.percentAge.get("teens") + "%");
			mTwentiesPercentValue.setText(_title.percentAge.get("twenties") + "%");
			mThirtiesPercentValue.setText(_title.percentAge.get("thirties") + "%");
			mFortiesPercentValue.setText(_title.percentAge.get("forties") + "%");

			// 小さい分布図に関してパーセンテージ表示しない様にする
			resize(mAgeForTeens, mTeensPercentValue, null);
			resize(mAgeForTwenties, mTwentiesPercentValue, null);
			resize(mAgeForThirties, mThirtiesPercentValue, null);
			resize(mAgeForForties, mFortiesPercentValue, null);
		}
	}

	public void dispSexGrahpView(final TitleVO _title) {
		// 性別のデータがなければ非表示にする
		if (_title.percentGender == null) {
			mSexPercentRelativeLayout.setVisibility(View.GONE);
			mGenderCaption.setVisibility(View.GONE);
		} else {
			mSexPercentRelativeLayout.setVisibility(View.VISIBLE);
			mGenderCaption.setVisibility(View.VISIBLE);
			setWidthPercent(mGenderForMale, _title.percentGender.get("male"));
			setWidthPercent(mGenderForFemale, _title.percentGender.get("female"));

			// 背景設定
			mGenderForMale.setBackgroundDrawable(getGradientDrawable(GraphType.MALE));
			mGenderForFemale.setBackgroundDrawable(getGradientDrawable(GraphType.FEMALE));

			// パーセント表示 例）24%
			mMalePercentValue.setText(_title.percentGender.get("male") + "%");
			mFemalePercentValue.setText(_title.percentGender.get("female") + "%");

			// 人型アイコンも表示しない様にする
			resize(mGenderForMale, mMalePercentValue, mManImageView);
			resize(mGenderForFemale, mFemalePercentValue, mWomanImageView);
		}
	}

	/**
	 * 分布図の幅が少ないと[男性、女性〓%]の表示がおかしくなってしまう。
	 * 見栄などの関係上ですが表示しないようにするためにサイズを計測
	 */
	private void resize(final View view, final TextView textview, final ImageView imageView) {
	    // Runs after layout because the bar's width is only known once the percent layout has been
	    // applied. The listener removes itself after its first run.
	    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	        	// Removing the listener first limits it to one run per resize call; each new
	        	// display call registers a fresh listener.
	        	view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        	
	        	// テキストの幅を計測
				Float textWidth = textview.getTextSize();
				Paint textPaint = new Paint();
				textPaint.setTextSize(textWidth);
				int defIconWidth = 0;
				float textWidthSum = 0;
				
			   	// アイコンの幅（性別用）
	        	if (imageView != null) {
	        		// getMeasuredWidth is 0 until the icon has been measured.
	        		defIconWidth = imageView.getMeasuredWidth();
	        	}
				
			   	// アイコンとテキストの合計幅
	        	textWidthSum = defIconWidth + textPaint.measureText(textview.getText().toString());
	        	
	        	// Hides the label, and the icon if given, when the bar is narrower than icon plus
	        	// text. Otherwise both are shown again.
	        	if (view.getWidth() < textWidthSum ) {
	        		if (imageView != null) {
	        			imageView.setVisibility(View.GONE);
	        		}
	        		textview.setVisibility(View.GONE);
	        	} else {
	        		if (imageView != null) {
	        			imageView.setVisibility(View.VISIBLE);
	        		}
	        		textview.setVisibility(View.VISIBLE);
	        	}
	        }
	    });
	}
}
