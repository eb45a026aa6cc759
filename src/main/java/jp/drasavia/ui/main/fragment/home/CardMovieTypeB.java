/*
 * Builds a home-screen card whose grid cells each show a title, a subtitle and either a looping
 * video or a still thumbnail taken from one JSON item. setData hands a ContentAdapter to
 * createContentView and then clears the content view's margins. The adapter reads mListContent and
 * the columns and line fields of the enclosing card. For an item with an "option" object on API 16
 * or later, getView builds a TextureVideoView, starts a download of the "thm2" file and plays it
 * when the download callback reports completion; otherwise it loads "thm" into a CustomImageView.
 */
package jp.drasavia.ui.main.fragment.home;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drasavia.util.FileNameUtil;
import jp.drasavia.manager.AppInfo;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.common.view.TextureVideoView;
import jp.drasavia.ui.detailview.image.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class CardMovieTypeB extends BaseCardView {
    public CardMovieTypeB(Context context, View view) {
        super(context, view);
    }

    @Override
    public void setData(JSONObject mInfo) {
        super.setData(mInfo);

        createContentView(new ContentAdapter(), R.integer.card_video_columns, R.integer.card_video_line, 0, 0);
        // The cast needs the content view's layout params to be LinearLayout.LayoutParams; zeroing
        // all four margins removes any spacing around the grid.
        LinearLayout.LayoutParams aParam = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        aParam.setMargins(0, 0, 0, 0);
    }

    private class ContentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Caps the cell count at columns * line slots: with 2 columns and 2 lines, a list of 3
            // items gives 3 and a list of 6 gives 4.
            int r = columns * line;
            if (r > mListContent.length()) {
                return mListContent.length();
            }
            return r;
        }

        @Override
        public Object getItem(int position) {
            JSONObject mRet = null;
            try {
                // An out-of-range position or a non-object entry raises JSONException, which is
                // logged, so null is returned.
                mRet = mListContent.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return mRet;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomImageView mThumbNail = null;
            TextView mText1 = null;
            TextView mText2 = null;
            RelativeLayout mLayout = null;

            // The four locals are all null at this point, so the condition holds on every call.
            // Each position gets a newly inflated layout and any recycled convertView is replaced,
            // so video or image children added by earlier binds never pile up in one layout.
            if (convertView == null || mThumbNail == null || mText1 == null || mText2 == null) {

                convertView = View.inflate(getContext(), R.layout.card_movie_b, null);
                mLayout = (RelativeLayout) convertView.findViewById(R.id.card_movie_layout);
                mText1 = (TextView) convertView.findViewById(R.id.text_title);
                mText2 = (TextView) convertView.findViewById(R.id.text_sub);
            }

            if (mListContent == null) {
                return convertView;
            }

            try {
                JSONObject info = mListContent.getJSONObject(position);

                String thm = CardMovieTypeB.this.getString(info, "thm");
                float hrate = CardMovieTypeB.this.getFloat(info, "hrate");

                mText1.setText(getString(info, "title"));
                mText2.setText(getString(info, "subtitle"));

                setScheme(convertView, info);

                // The video path is taken only when the item carries an "option" object and the
                // platform is API 16 or later; on older platforms such items fall through to the
                // still thumbnail if "thm" is non-empty.
                if (info.optJSONObject("option") != null && Build.VERSION.SDK_INT >= 16) {

                    JSONObject mOption = info.getJSONObject("option");

                    String pathVideo = getString(mOption, "thm2");
                    String thm3 = CardMovieTypeB.this.getString(mOption, "thm3");
                    // The video view gets the same height rate as the thumbnail plus the "thm" and
                    // "thm3" images, and its looping comes from the option's "loop" integer.
                    final TextureVideoView aVideo = new TextureVideoView(getContext());
                    aVideo.setSize(hrate);
                    aVideo.setImageSources(thm, thm3, hrate);
                    aVideo.setLooping(CardMovieTypeB.this.getInt(mOption, "loop"));

                    if (!pathVideo.isEmpty()) {
                        final ArrayList<String> mMedias = new ArrayList<>();
                        mMedias.add(pathVideo);

                        // The download runs asynchronously. The view is added to the layout at
                        // once below and starts playing only when onComplete supplies the
                        // directory holding the file, to which the file name taken from "thm2" is
                        // appended. Either callback clears the one-entry list afterwards.
                        AppInfo.HeaderBuilder.downloadFiles(1, mMedias, new ApiCallbacks.DownloadCallback() {
                            @Override
                            public void onComplete(String path) {
                                String filename = FileNameUtil.getFileName(pathVideo);
                                aVideo.setDataSource(path + "/" + filename);
                                aVideo.play();
                                mMedias.clear();
                            }

                            @Override
                            public void onFailure(String description) {
                                mMedias.clear();
                            }
                        });
                    }
                    mLayout.addView(aVideo);
                } else if (thm != null && thm.length() > 0) {

                    // mThumbNail is always null here, so a new image view is created for each
                    // bind; it is added to the layout before its rate and scale type are set and
                    // the image load starts.
                    if (mThumbNail == null)
                        mThumbNail = new CustomImageView(getContext());
                    mLayout.addView(mThumbNail);
                    mThumbNail.setRate(hrate);
                    mThumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().load(thm, mThumbNail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
