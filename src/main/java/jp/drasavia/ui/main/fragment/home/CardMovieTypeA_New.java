/*
 * Shows a video card whose cells are card_movie_a layouts; the player or image is added into their
 * card_movie_layout container at bind time. When an item has an option object and the system is
 * API 16 or newer, a new TextureVideoView shows thumbnail and poster, downloads the thm2 clip and
 * plays it. Otherwise a new CustomImageView shows the thumbnail through ListImageLoader. setData
 * builds the grid from the card_video resources and zeroes the content view's margins.
 */
package jp.drasavia.ui.main.fragment.home;
import jp.drasavia.ui.card.BaseCardView;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.drasavia.app.AppInfo;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.util.FileNameUtil;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.common.view.TextureVideoView;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class CardMovieTypeA_New extends BaseCardView
{
	public CardMovieTypeA_New(Context context, View contentbody)
	{
		super(context, contentbody);
	}

	@Override
	public void setData(JSONObject data)
	{
		super.setData(data);

		createContentView(new ContentAdapter(), R.integer.card_video_columns, R.integer.card_video_line, 0, 0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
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
			RelativeLayout layout = null;
			View view = convertView;

			CustomImageView image = null;

			// image is still null here, so the layout is inflated on every call, and layout is set
			// before the branches below add a child to it.
			if (convertView == null || image == null)
			{
				view = View.inflate(getContext(), R.layout.card_movie_a, null);
				layout = (RelativeLayout)view.findViewById(R.id.card_movie_layout);
			}

			if (mListContent != null)
			{
				try
				{
					JSONObject data = mListContent.getJSONObject(position);
					String thumUrl = getString(data, "thm");
					float rate = getFloat(data, "hrate");

					// setScheme is applied to the inflated root rather than to the player or image
					// added below.
					setScheme(view, data);

					// optJSONObject returns null for a missing or non-object option, so such items
					// fall through to the image branch instead of throwing.
					if (data.optJSONObject("option") != null && Build.VERSION.SDK_INT >= 16)
					{
						JSONObject option = data.getJSONObject("option");
						final String pathVideo = getString(option, "thm2"); //final:anonymous class use
						String pathPoster = getString(option, "thm3");

						// A new player is created on each bind and attached to layout once it is
						// configured.
						final TextureVideoView movie = new TextureVideoView(getContext());

						movie.setSize(rate);
						movie.setImageSources(thumUrl, pathPoster, rate);
						movie.setLooping(getInt(option, "loop"));

						// An empty thm2 means no download; the player then shows only thumbnail
						// and poster.
						if (!pathVideo.isEmpty())
						{
							final ArrayList<String> listMediaFile = new ArrayList<String>();
							listMediaFile.add(pathVideo);

							// On completion the clip's local path is the returned directory plus
							// the file name FileNameUtil takes from thm2; the single-entry list is
							// cleared whether the download succeeds or fails.
							AppInfo.HeaderBuilder.requestDownload(1, listMediaFile, new ApiCallbacks.DownloadCallback()
							{
								@Override
								public void onComplete(String temporaryFileDirectory)
								{
									String pathVideoFile = temporaryFileDirectory + '/' + FileNameUtil.getFileName(pathVideo);// pathVideo:comes final
									movie.setDataSource(pathVideoFile);
									movie.play();
									listMediaFile.clear();
								}

								@Override
								public void onFailure(String errorMessage)
								{
									listMediaFile.clear();
								}
							});
						}
						// The player is added even when there was nothing to download.
						layout.addView(movie);
					}
					else if (thumUrl != null && thumUrl.length() > 0)
					{
						// The image view is added to layout before its rate, scale type and URL
						// are set.
						if (image == null)
						{
							image = new CustomImageView(getContext());
						}
						layout.addView(image);

						image.setRate(rate);
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Thumbnails here load through ListImageLoader, unlike the ImageManager
						// used by CardMovieTypeA.
						ListImageLoader.getInstance().displayImage(thumUrl, (CustomImageView) image);

					}

				}
				catch (Exception e)
				{
					// Any failure while binding is logged, and the inflated view is still
					// returned.
					e.printStackTrace();
				}
			}
			return view;
		}
	}
}
