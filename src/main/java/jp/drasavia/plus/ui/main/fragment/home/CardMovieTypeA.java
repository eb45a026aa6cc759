/*
 * Shows a single movie banner: a thumbnail from the first content entry and, when that entry has
 * an "option" object, a looping video played from a local cache file. setData inflates the layout,
 * adds an image view, and picks the cached file if it exists or downloads it first. startVideo
 * creates a VideoCardView once, starts it, adds it to the content view and pushes back the cached
 * file's expiry. onDestroy removes both views, destroys the video and clears the fields.
 */
package jp.drasavia.plus.ui.main.fragment.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.SavedFilesInfoDAO;
import jp.drasavia.plus.ui.views.VideoCardView;
import jp.drasavia.security.MD5;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONObject;

public class CardMovieTypeA extends BaseCardView{

    public CardMovieTypeA(Context context, View view) {
        super(context, view);
    }

    private VideoCardView mVideo = null;
    private CustomImageView mImageView = null;
    private RelativeLayout mLayout = null;
    private View mRootView = null;

    @Override
    public void setData(JSONObject obj) {
        super.setData(obj);

        View view = View.inflate(getContext(), R.layout.card_movie_a,null);
        mRootView = view;
        mLayout = (RelativeLayout) view.findViewById(R.id.card_movie_layout);
        mImageView = new CustomImageView(getContext());
        mLayout.addView(mImageView);

        mContentView.addView(view);
        try
        {

            // Only the first entry is used. When it is absent, item is null, so at the latest
            // item.isNull throws and the catch skips image and video loading.
            JSONObject item = mListContent.optJSONObject(0);
            String pathFirstFrame = getString(item, "thm");

            setScheme(view, item);

            float contentsAspect = getFloat(item, "hrate");
            mImageView.setRate(contentsAspect);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // isNull is true when "option" is missing or JSON null; only the static thumbnail is
            // then shown.
            if(item.isNull("option"))
            {
                DefaultImageLoader.getInstance().displayImage(pathFirstFrame, mImageView);

            }
            else
            {
                JSONObject movie = item.optJSONObject("option");
                final int loop_count = getInt(movie, "loop");
                String pathVideo = getString(movie, "thm2");
                String pathLastFrame = getString(movie, "thm3");

                // The cache path is the save root for type 1 plus the MD5 hash of the video URL,
                // so the same URL always maps to the same file.
                String localSaveRoot = ApiUtil.getIns().downLoadFileSavePath(1);
                localSaveRoot = localSaveRoot + "/" + MD5.getHash(pathVideo);
                File files = new File(localSaveRoot);
                if (files.exists()) {
                    startVideo(localSaveRoot, loop_count);
                } else {
                    downloadVideo(pathVideo, loop_count);
                }
                // The last-frame image replaces the thumbnail whether the video was cached or is
                // still downloading.
                DefaultImageLoader.getInstance().displayImage(pathLastFrame, mImageView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs after the try, so the margin is hidden even when loading fails.
        setVisibleContentBottomMargin(false);
    }

    public void startVideo(String pathVideo, int loop_count){

        if(mContentView != null){
            // Sets the cached file's expiry to now plus 1000*60*60*24*7 = 604,800,000 ms, which is
            // seven days.
            SavedFilesInfoDAO.getIns().renewFilePath(pathVideo, (System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 7L)));
            // The video view is built only once; later calls just restart it, ignoring their path
            // and loop count.
            if(mVideo == null){
                mVideo = new VideoCardView(getContext());
                mVideo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                mVideo.setVideo(pathVideo, loop_count);
            }
            mVideo.start();
            // The video goes into mContentView next to the inflated layout, not into mLayout.
            if(mVideo.getParent() == null) mContentView.addView(mVideo);
        }
    }

    public void downloadVideo(String path, final int loop_count){
        ArrayList<String> listMediaFile = new ArrayList<>();
        listMediaFile.add(path);
        // onComplete starts playback with the path the download reports. Failure and cancel do
        // nothing, so the last-frame image stays.
        ApiUtil.getIns().downloadCardMovie(path, new Api.IDownloadListener() {
            @Override
            public void onComplete(String path) {
                startVideo(path, loop_count);
            }

            @Override
            public void onProgress(long progress, long total) {

            }

            @Override
            public void onFailure(ConnectState code, Header[] headers, byte body[], Throwable error) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Views are detached from the content view before the video is destroyed and the
        // references are cleared.
        if( mContentView != null ) {
            if(mVideo != null) mContentView.removeView(mVideo);
            if(mRootView != null) mContentView.removeView(mRootView);
        }
        if(mVideo != null) {
            mVideo.destroy();
            mVideo = null;
        }
        mImageView = null;
        mRootView = null;
    }
}
