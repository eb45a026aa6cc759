/*
 * Custom FrameLayout that inflates one layout holding a thumbnail, a ranking label, two bullet
 * icons and a download mark, then offers setters that swap images or toggle visibility on those
 * children. Both constructors call initViews, which fills every child field, so no setter is
 * usable until construction ends. URL thumbnails go through the shared DefaultImageLoader
 * singleton via thumbnailRef, while resource and bitmap setters write to thumbnailImage directly;
 * both point at the same ImageView.
 */
package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import jp.drasavia.plus.R;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

/**
 * Thumbnail image with a ranking label and a ribbon icon, inflated into this layout.
 */
public class ThumbnailImageView extends FrameLayout {
    private ImageView thumbnailImage;
    private TextView rankingText;
    private ImageView bulletImage;
    private ImageView bulletRightImage;
    private ImageView downloadImage;
    /**
     * Refers to the same ImageView as thumbnailImage and is read only by the URL-loading paths.
     */
    private WeakReference<ImageView> thumbnailRef;
    private int viewType = 0;

    public ThumbnailImageView(Context context) {
        super(context);
        initViews();
    }

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read from the app's custom attribute namespace, defaulting to 0. Only the XML
        // constructor sets it.
        viewType = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/tw.drasavia", "viewType", 0);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the children to this view.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.thumbnail_articlelist_layout, this);
        // If the inflated layout lacks one of these ids, findViewById returns null and the
        // matching setter below throws a NullPointerException.
        bulletImage = (ImageView) view.findViewById(R.id.bullet_image);
        bulletRightImage = (ImageView) view.findViewById(R.id.bullet_right_image);
        downloadImage = (ImageView) view.findViewById(R.id.download_image);
        thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail_image);
        rankingText = (TextView) view.findViewById(R.id.text_ranking);
        // The field above also holds the image strongly, so get() stays non-null while this view
        // lives.
        thumbnailRef = new WeakReference<>(thumbnailImage);
    }

    public void loadThumbnail(String url, ImageView.ScaleType type) {
        // The scale type is applied before the load starts, so the loaded image is drawn with it.
        thumbnailRef.get().setScaleType(type);
        DefaultImageLoader.getInstance().displayImage(url, thumbnailRef.get());
    }

    public ImageView getThumbnailView() {
        return thumbnailImage;
    }

    public void setBulletImageResource(int _resId) {
        bulletImage.setImageResource(_resId);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bullet gives up its layout space.
     */
    public void setBulletImageVisiblity(boolean _flag) {
        if (_flag) {
            bulletImage.setVisibility(View.VISIBLE);
        } else {
            bulletImage.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View visibility constant and hides the whole thumbnail. The boolean overload only
     * dims it.
     */
    public void setDimImageVisibility(int _state) {
        // Any View constant passes straight through: View.INVISIBLE keeps the thumbnail's space,
        // while View.GONE collapses it.
        thumbnailImage.setVisibility(_state);
    }

    public void setDimImageVisibility(boolean _flag) {
        if (_flag) {
            // Alpha uses 0-255, so 150 leaves about 59% opacity.
            thumbnailImage.setAlpha(150);
        } else {
            // 255 is full opacity, undoing the dim set above.
            thumbnailImage.setAlpha(255);
        }
    }

    public void setIcon(int _cond) {

    }

    public void setIconComplete(boolean _flag) {
        // Shares bulletImage with setIconNew, so the last call wins and false hides either ribbon.
        if (_flag) {
            bulletImage.setImageResource(R.drawable.common_ribbon_end);
            bulletImage.setVisibility(View.VISIBLE);
        } else {
            bulletImage.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the same bulletImage as setIconComplete, so setIconNew(true) after
     * setIconComplete(true) swaps the end ribbon for the new one.
     */
    public void setIconNew(boolean _flag) {
        if (_flag) {
            bulletImage.setImageResource(R.drawable.common_ribbon_new);
            bulletImage.setVisibility(View.VISIBLE);
        } else {
            bulletImage.setVisibility(View.GONE);
        }
    }

    public void setRankingBackgGroundImageResource(int _resId) {
        rankingText.setBackgroundResource(_resId);
    }

    public void setRankingIndex(int _index) {
        // Forcing VISIBLE here means setting a rank shows the label again even after
        // setRankingIndexVisiblity(false), and an index of 3 displays as the text "3".
        rankingText.setVisibility(View.VISIBLE);
        rankingText.setText(String.valueOf(_index));
    }

    public void setRankingIndexString(String _text) {
        // Shows the label just as setRankingIndex does, but takes any text, not only a number.
        rankingText.setVisibility(View.VISIBLE);
        rankingText.setText(_text);
    }

    public void setRankingIndexVisiblity(boolean _flag) {
        rankingText.setVisibility(_flag ? View.VISIBLE : View.GONE);
    }

    public void setThumbnail(int _resId) {
        thumbnailImage.setImageResource(_resId);
    }

    public void setThumbnail(Bitmap _bitmap) {
        thumbnailImage.setImageBitmap(_bitmap);
    }

    public void setThumbnail(String _url) {
        // Unlike loadThumbnail, this leaves whatever scale type the ImageView already has.
        DefaultImageLoader.getInstance().displayImage(_url, thumbnailRef.get());
    }

    public void setThumbnail(String _url, ImageView.ScaleType type) {
        // Only hands off to loadThumbnail, so both entry points set the scale type first and then
        // load.
        loadThumbnail(_url, type);
    }

    public void setBulletRightImageResource(int _resId) {
        bulletRightImage.setImageResource(_resId);
    }

    public void setBulletRightImageVisibule(boolean _flag) {
        // Hides with GONE, so the right bullet also frees its layout space.
        bulletRightImage.setVisibility(_flag ? View.VISIBLE : View.GONE);
    }

    /** ダウンロード済みアイコン */
    public void setIconDownload(boolean _flag) {
        // false removes the download mark from the layout instead of leaving an empty gap.
        downloadImage.setVisibility(_flag ? View.VISIBLE : View.GONE);
    }
}
