/*
 * Builds the last page of a store detail view. It shows a thumbnail and heading for the next
 * article, or fixed message text when there is none, plus up to three recommendation tiles.
 * newInstance packs the arguments into a Bundle, onCreate unpacks them into fields, and
 * onCreateView builds the page from those fields. Single taps on the page background are sent to
 * EventManager as a direction event. Taps on the next-article area or a tile are sent as a click
 * event carrying the view id. Attaching the fragment also dispatches an event for the last page
 * being viewed.
 */
package jp.drasavia.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import jp.drasavia.common.R;
import jp.drasavia.manager.EventManager;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;

public class StoreDetailLastFragment extends Fragment implements View.OnClickListener{
    private static final String KEY_BE_NEXT_ARTICLE = "key_be_next_article";
    private static final String KEY_PATH_NEXT_ARTICLE_THUM = "key_path_next_article_thum";
    private static final String KEY_NAME_NEXT_ARTICLE = "key_name_next_article";
    private static final String KEY_LIST_RECOMMEND = "key_list_recommend";

    /**
     * Number of tile slots in the layout; list items past the third are ignored.
     */
    private static final int MAX_COUNT_RECOMMEND = 3;

    private boolean mBeNextArticle;
    private String mPathNextArticleThum;
    private String mNameNextArticle;
    /**
     * Filled from the arguments in onCreate; stays null when the arguments or the list were not
     * supplied, which hides the whole recommendation block.
     */
    public ArrayList<RecommendData> listRecommend = null;
    /**
     * Guards the next-article click so it is dispatched at most once per created view;
     * onCreateView resets it.
     */
    private boolean isClickedNext = false;

    /**
     * Values go into the arguments Bundle rather than fields so they survive the system recreating
     * the fragment. The list may be null; its items are stored through RecommendData's Parcelable
     * support.
     */
    public static StoreDetailLastFragment newInstance(boolean beNextAritcle, String pathNextArticleThum, String nameNextAritlce, ArrayList<RecommendData> listReCommend) {
        StoreDetailLastFragment fragment = new StoreDetailLastFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_BE_NEXT_ARTICLE, beNextAritcle);
        bundle.putString(KEY_PATH_NEXT_ARTICLE_THUM, pathNextArticleThum);
        bundle.putString(KEY_NAME_NEXT_ARTICLE, nameNextAritlce);
        bundle.putParcelableArrayList(KEY_LIST_RECOMMEND, listReCommend);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults (false and nulls): fixed messages, no
        // thumbnail, no recommendations.
        if(getArguments() != null) {
            mBeNextArticle = getArguments().getBoolean(KEY_BE_NEXT_ARTICLE, false);
            mPathNextArticleThum = getArguments().getString(KEY_PATH_NEXT_ARTICLE_THUM);
            mNameNextArticle = getArguments().getString(KEY_NAME_NEXT_ARTICLE);
            listRecommend = getArguments().getParcelableArrayList(KEY_LIST_RECOMMEND);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Runs on every attach, so a reattached or recreated fragment reports the last page again.
        EventManager.instance.dispatcher("storedetailviewinglastpage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_book_last, container, false);

        ImageView mImgThumbnail = (ImageView)view.findViewById(R.id.frag_book_last_thumbnail);

        RelativeLayout mLayoutRecommendData = (RelativeLayout)view.findViewById(R.id.frag_book_last_recomment_layout1);
        ImageView mImgRecommendData1 = (ImageView)view.findViewById(R.id.frag_book_last_recomment_1_img);
        ImageView mImgRecommendData2 = (ImageView)view.findViewById(R.id.frag_book_last_recomment_2_img);
        ImageView mImgRecommendData3 = (ImageView)view.findViewById(R.id.frag_book_last_recomment_3_img);
        TextView mTvRecommendData1 = (TextView)view.findViewById(R.id.frag_book_last_recomment_1_tv);
        TextView mTvRecommendData2 = (TextView)view.findViewById(R.id.frag_book_last_recomment_2_tv);
        TextView mTvRecommendData3 = (TextView)view.findViewById(R.id.frag_book_last_recomment_3_tv);
        LinearLayout mLayoutRecommendData1 = (LinearLayout)view.findViewById(R.id.frag_book_last_recomment_1_layout);
        LinearLayout mLayoutRecommendData2 = (LinearLayout)view.findViewById(R.id.frag_book_last_recomment_2_layout);
        LinearLayout mLayoutRecommendData3 = (LinearLayout)view.findViewById(R.id.frag_book_last_recomment_3_layout);
        TextView mTvMent1 = (TextView)view.findViewById(R.id.frag_book_last_ment_1);
        TextView mTvMent2 = (TextView)view.findViewById(R.id.frag_book_last_ment_2);
        FrameLayout mLayoutNext = (FrameLayout)view.findViewById(R.id.frag_book_last_layout_next);
        // Reset for each new view so its next-article area can send one click.
        isClickedNext = false;
        // With a next article, the first message is hidden and the second shows its name. An empty
        // name leaves whatever text the layout already holds.
        if(mBeNextArticle) {
            mTvMent1.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(mNameNextArticle)) {
                mTvMent2.setText(mNameNextArticle);
            }
            mLayoutNext.setOnClickListener(this);
            mLayoutNext.setVisibility(View.VISIBLE);
        }else {
            mTvMent1.setVisibility(View.VISIBLE);
            mTvMent1.setText(R.string.store_book_list_ment_1);
            mTvMent2.setText(R.string.store_book_list_ment_2);
            mLayoutNext.setVisibility(View.GONE);
            mLayoutNext.setOnClickListener(null);
        }

        // The thumbnail is decided only by the path, independently of mBeNextArticle; an empty or
        // null path hides it.
        if(!TextUtils.isEmpty(mPathNextArticleThum)) {
            EmptyImageLoader.getInstance().displayImage(mPathNextArticleThum, mImgThumbnail);
        }else {
            mImgThumbnail.setVisibility(View.GONE);
        }

        // Example: a list of 2 fills tiles 1 and 2. At i = 2, data stays null, so setRecommendData
        // hides tile 3. A list of 5 shows only the first three.
        if(listRecommend != null && listRecommend.size() > 0) {
            mLayoutRecommendData.setVisibility(View.VISIBLE);
            for(int i = 0; i< MAX_COUNT_RECOMMEND; i++) {
                RecommendData  data = null;
                if(i < listRecommend.size()) {
                    data = listRecommend.get(i);
                }
                switch (i) {
                    case 0:
                        setRecommendData(data, mLayoutRecommendData1, mImgRecommendData1, mTvRecommendData1);
                        break;
                    case 1:
                        setRecommendData(data, mLayoutRecommendData2, mImgRecommendData2, mTvRecommendData2);
                        break;
                    case 2:
                        setRecommendData(data, mLayoutRecommendData3, mImgRecommendData3, mTvRecommendData3);
                        break;
                    // Unreached while MAX_COUNT_RECOMMEND is 3; raising the constant needs
                    // matching cases and views.
                    default:
                        break;
                }
            }
        }else {
            mLayoutRecommendData.setVisibility(View.GONE);
        }

        // Only onSingleTapUp acts; every other callback returns false and does nothing.
        final GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The page size is read at tap time and passed along with the event to compute the
                // direction.
                sendDerection(e, view.getWidth(), view.getHeight());
                return false;
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
                return false;
            }
            @Override
            public void onShowPress(MotionEvent e) {
            }
            @Override
            public void onLongPress(MotionEvent e) {
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
                return false;
            }
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

        // Returning true consumes the whole touch stream on the root, so the detector sees both
        // down and up and can report a tap. Child views with their own click listeners consume
        // their touches first, so taps on them send a click event, not a direction event.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        return view;
    }

    /**
     * A null item hides its slot. Otherwise the slot is shown, made clickable through this
     * fragment's onClick, and filled with the thumbnail and title. noTitle and linkDirect are
     * carried but not used here.
     */
    private void setRecommendData(RecommendData recommendData, LinearLayout layout, ImageView img, TextView tv) {
        if(recommendData == null) {
            layout.setVisibility(View.GONE);
        }else {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(this);
            DefaultImageLoader.getInstance().displayImage(recommendData.pathThumbnail, img);
            tv.setText(recommendData.strTitle);
        }
    }

    /**
     * The direction value comes from StoreCommonData and is dispatched with the gesture event
     * name.
     */
    private void sendDerection(MotionEvent e, float width, float height) {
        int derection = StoreCommonData.getDerection(e, width, height);
        EventManager.instance.dispatcher("storedetailgesutrelistener", derection);
    }

    @Override
    public void onClick(View v) {
        // The next-article click is dispatched only once; further taps fall through to the
        // recommendation check below, which does not match this id.
        if(v.getId() == R.id.frag_book_last_layout_next && !isClickedNext) {
            isClickedNext = true;
            EventManager.instance.dispatcher("storedatailclicklistener", v.getId());
        }

        int id = v.getId();
        // Recommendation tiles dispatch on every click; receivers tell the slots apart by the view
        // id passed along.
        if (id == R.id.frag_book_last_recomment_1_layout || id == R.id.frag_book_last_recomment_2_layout
                || id == R.id.frag_book_last_recomment_3_layout) {
            EventManager.instance.dispatcher("storedatailclicklistener", v.getId());
        }
    }

    /**
     * Parcelable item for one recommendation. It lets the list travel inside the fragment
     * arguments Bundle.
     */
    public static class RecommendData implements Parcelable {
        public String pathThumbnail = null;
        public String strTitle = null;
        /**
         * Default -1 is kept only when the public fields are set directly; both constructors
         * overwrite it.
         */
        public int noTitle = -1;
        public String linkDirect = null;

        public RecommendData(String pathThumbnail, String strTitle, int noTitle, String linkDirect) {
            this.pathThumbnail = pathThumbnail;
            this.strTitle = strTitle;
            this.noTitle = noTitle;
            this.linkDirect = linkDirect;
        }

        /**
         * Reads must follow the writeToParcel order exactly (string, string, int, string), or
         * fields would be filled from the wrong slots.
         */
        protected RecommendData(Parcel in) {
            pathThumbnail = in.readString();
            strTitle = in.readString();
            noTitle = in.readInt();
            linkDirect = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pathThumbnail);
            dest.writeString(strTitle);
            dest.writeInt(noTitle);
            dest.writeString(linkDirect);
        }

        /**
         * Required by Parcelable so getParcelableArrayList can rebuild items through the Parcel
         * constructor.
         */
        public static final Creator<RecommendData> CREATOR = new Creator<RecommendData>() {
            @Override
            public RecommendData createFromParcel(Parcel in) {
                return new RecommendData(in);
            }

            @Override
            public RecommendData[] newArray(int size) {
                return new RecommendData[size];
            }
        };
    }
}
