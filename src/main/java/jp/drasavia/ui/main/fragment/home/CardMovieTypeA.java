/*
 * Shows a video card. On API 16 and above each cell is a TextureVideoView that shows the thumbnail
 * and poster, downloads the clip named in the item's option and plays it once the file is on disk.
 * On older systems the cell is a CustomImageView showing the thumbnail. setData builds the grid
 * from the card_video resources and removes the content view's margins. Unlike the banner cards,
 * getView rebinds data on every call, recycled views included.
 */
package jp.drasavia.ui.main.fragment.home;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.drasavia.app.AppInfo;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.util.FileNameUtil;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.common.view.TextureVideoView;
import jp.drasavia.ui.detailview.image.ImageManager;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class CardMovieTypeA extends BaseCardView
{
	public CardMovieTypeA(Context context, View contentbody)
	{
		super(context, contentbody);
	}

	@Override
	public void setData(JSONObject data)
	{
		super.setData(data);

		createContentView(new ContentAdapter(), R.integer.card_video_columns, R.integer.card_video_line, 0, 0);

		// The cast requires the content view's layout params to be LinearLayout params; all four
		// margins are then set to zero.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		params.setMargins(0,0,0,0);
		setVisibleContentBottomMargin(false);
	}

	private class ContentAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			int count = columns * line;

			if (count > mListContent.length())
			{
				count = mListContent.length();
			}
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			JSONObject item = null;
			try
			{
				item = mListContent.getJSONObject(position);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The API level picks the view type for new cells; the check below repeats it together
			// with instanceof, so a recycled view of either kind goes to the matching branch.
			boolean usable = Build.VERSION.SDK_INT >= 16;
			View view = convertView;

			if (convertView == null)
			{
				if (usable)
				{
					view = new TextureVideoView(getContext());
				}
				else
				{
					view = new CustomImageView(getContext());
				}
			}

			if (mListContent != null)
			{
				try
				{
					JSONObject data = mListContent.getJSONObject(position);
					String thumUrl = getString(data, "thm");
					float rate = getFloat(data, "hrate");

					if (Build.VERSION.SDK_INT >= 16 && (view instanceof TextureVideoView))
					{
						setScheme(view, data);

						final TextureVideoView movie = (TextureVideoView)view;
						// option must be a JSON object: getJSONObject throws otherwise, and the
						// catch below leaves the cell unbound.
						JSONObject option = data.getJSONObject("option");

						// thm2 is the clip to download and thm3 the poster; the option's loop
						// value goes to setLooping as an int.
						final String pathVideo = getString(option, "thm2");
						String pathPoster = getString(option, "thm3");

						movie.setSize(rate);
						movie.setImageSources(thumUrl, pathPoster, rate);
						movie.setLooping(getInt(option, "loop"));

						// An empty thm2 skips the download, so the cell shows only its thumbnail
						// and poster.
						if (!pathVideo.isEmpty()) {
							final ArrayList<String> listMediaFile = new ArrayList<String>();
							listMediaFile.add(pathVideo);

							// The download runs asynchronously. On completion the local path is
							// the returned directory, then '/', then the file name FileNameUtil
							// takes from thm2; that path becomes the data source before play
							// starts. The one-entry list is cleared on success and on failure
							// alike.
							AppInfo.HeaderBuilder.requestDownload(1, listMediaFile, new ApiCallbacks.DownloadCallback() {
								@Override
								public void onComplete(String temporaryFileDirectory) {
									String pathVideoFile = temporaryFileDirectory + '/' + FileNameUtil.getFileName(pathVideo);
									movie.setDataSource(pathVideoFile);
									movie.play();
									listMediaFile.clear();
								}

								@Override
								public void onFailure(String errorMessage) {
									listMediaFile.clear();
								}
							});
						}
					}
					else if (thumUrl != null && thumUrl.length() > 0)
					{
						// Reached on older systems or for a non-video view; a null or empty thm
						// leaves the view blank.
						if (view instanceof CustomImageView)
						{
							((CustomImageView) view).setRate(rate);
							((CustomImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
							ImageManager.getInstance().displayImage(thumUrl, (CustomImageView) view);
						}
					}

				}
				catch (Exception e)
				{
					// Any exception while binding, JSON or otherwise, is logged, and the view is
					// returned as far as it was bound.
					e.printStackTrace();
				}
			}
			return view;
		}
	}
}
