/*
 * One ViewPager page that shows a single image item read through StoreCommonData.reader. When
 * setDecypt has supplied a value, the item's bytes are AES-decrypted first. onCreateView starts a
 * background thread that keeps decoding the image with a power-of-two downsampling factor until it
 * gets a bitmap, then posts it to the UI thread; onDestroyView stops that loop and recycles the
 * bitmap. The sample size and the display metrics are static, so the first page decoded fixes them
 * for every page until init() clears the sample size. Taps become direction events for
 * EventManager, except double taps in the centre band, which are consumed.
 */
package jp.drasavia.ui.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

import jp.drasavia.common.R;
import jp.drasavia.manager.EventManager;
import jp.drasavia.security.Aes128CryptUtil;
import jp.drasavia.ui.common.view.ZoomImageView;
import jp.drasavia.utils.OthersUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

/**
 * 세부 페이지의 뷰페이져를 구성하는 프래그먼트
 */
public class StoreDetailFragment extends Fragment {
    private final static String TAG = "#STORE# Fragment";
    private static final String KEY_EPUB_IMAGE_PATH = "key_image_path";
    private String mPathEpubImage = null;
    private ZoomImageView mImageView;
    /**
     * Static cache shared by all pages. -1 means not yet measured: decodeSampledBitmapFromResource
     * then reads the current image's bounds and stores the result for later pages.
     */
    private static int sampleSize = -1;
    /**
     * Static, so one setDecypt call applies to every page. When non-null, each item's bytes pass
     * through decryptByteAes before any decoding.
     */
    private static String mDecypt = null;

    //DisplayMetrics를 공용으로 사용한다.
    public static DisplayMetrics displayMetrics = null;

    /**
     * Loop flag for the loader thread. onDestroyView clears it, which is what ends the retries for
     * an image that never decodes.
     */
    boolean isLoadingImage = true;

    public static void setDecypt(String decypt){
        mDecypt = decypt;
    }

    /**
     * The path goes into the arguments Bundle, so it is kept with the fragment's state; onCreate
     * and onCreateView read it back from there.
     */
    public static StoreDetailFragment newInstance(String pathEpubImage) {
        StoreDetailFragment pageFragment = new StoreDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_EPUB_IMAGE_PATH, pathEpubImage);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    /**
     * Clears the shared sample size, so the next decode measures its own image again instead of
     * reusing the earlier value.
     */
    public static void init(){
        sampleSize = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mPathEpubImage = getArguments().getString(KEY_EPUB_IMAGE_PATH);
        }
    }

    /**
     * Returns the largest power of two for which both halved dimensions still reach the request.
     * Example: for a 4000×6000 image and a request of 864×1536, the halves are 2000×3000. Factor 1
     * passes (3000 ≥ 1536, 2000 ≥ 864), so it becomes 2. At factor 2, 1500 < 1536 stops the loop,
     * so the result is 2 and the image decodes at 2000×3000.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 이미지 원래 사이즈
        int imageHeight = 0;
        int imageWidth = 0;

        // 두배씩으로 설정됨, 결국 원래 이미지의 사이즈에서 해당 inSampleSize를 나눈값이 만들어진다.
        int inSampleSize = 1;

        try {
            imageHeight = options.outHeight;
            imageWidth = options.outWidth;

            DebugUtil.v(TAG, "calculateInSampleSize() height = " + imageHeight + ", width = " + imageWidth);

            // An image already within the request in both dimensions keeps factor 1 and is decoded
            // at full size.
            if (imageHeight > reqHeight || imageWidth > reqWidth) {
                int halfHeight = imageHeight / 2;
                int halfWidth = imageWidth / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (((halfHeight / inSampleSize) >= reqHeight) && ((halfWidth / inSampleSize) >= reqWidth)) {
                    inSampleSize *= 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inSampleSize;
    }

    public Bitmap decodeSampledBitmapFromResource(int reqWidth, int reqHeight) {

        BitmapFactory.Options options = null;
        Bitmap b = null;

        try {

            // 현재 화면 크기의 0.8배를 기준으로 샘플 사이즈를 계산한다.

            options = new BitmapFactory.Options();

            // The bounds pass runs only while the cache is empty. Its stream is consumed and
            // closed, which is why a second stream is opened below for the real decode.
            if (sampleSize == -1) {
                options.inJustDecodeBounds = true;
                // 이미지를 읽기 위한 스트림 생성
                InputStream imgStream = StoreCommonData.reader.getItemStream(mPathEpubImage);
                if (imgStream == null) {
                    return null;
                }

                // 옵션에 의해서 우선 Bitmap 객체를 읽지 말고, 옵션 정보를 디코딩.
                try {
                    if (mDecypt != null) {
                        // Encrypted items must be decrypted even for the bounds pass, because
                        // BitmapFactory can only read the header from the plain image bytes.
                        byte[] bytes = Aes128CryptUtil.decryptByteAes(mDecypt, OthersUtil.getInputStreamToBytes(imgStream));
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    } else {
                        BitmapFactory.decodeStream(imgStream, null, options);
                    }
                } finally {
                    if (imgStream != null) {
                        try {
                            imgStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                DebugUtil.v(TAG, "decodeSampledBitmapFromResource(" + reqWidth + ", " + reqHeight + ")");

                // The request is 80% of the screen, e.g. 1080×1920 pixels gives 864×1536.
                double doubleWaight = 0.8;
                double doubleIimgWidthWeight = reqWidth * doubleWaight;
                double doubleIimgHeightWeight = reqHeight * doubleWaight;

                sampleSize = calculateInSampleSize(options, (int) doubleIimgWidthWeight, (int) doubleIimgHeightWeight);

                DebugUtil.v(TAG, "decodeSampledBitmapFromResource() sampleSize = " + sampleSize);

                // 이제 실제 Bitmap 객체를 읽기 위해서 그동안 true로 설정된 inJustDecode...를 false로 재설정
                options.inJustDecodeBounds = false;
            }

            // When the cached value is reused, this fresh Options has inJustDecodeBounds at its
            // default of false, so only the factor needs setting.
            options.inSampleSize = sampleSize;

            InputStream imgStream = StoreCommonData.reader.getItemStream(mPathEpubImage);
            // 스트림을 이용하여 비트 맵 정보를 디코딩
            if (imgStream == null) {
                return null;
            }

            // The decrypted bytes are decoded with the same options, so the sample size applies to
            // both encrypted and unencrypted items.
            try {
                if (mDecypt != null) {
                    byte[] bytes = OthersUtil.getInputStreamToBytes(imgStream);
                    bytes = Aes128CryptUtil.decryptByteAes(mDecypt, bytes);
                    b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                } else {
                    b = BitmapFactory.decodeStream(imgStream, null, options);
                }
            } finally {
                if (imgStream != null) {
                    try {
                        imgStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_book, container, false);
        try {

            // Reset because onDestroyView cleared it, and a fragment can receive a new view after
            // that.
            isLoadingImage = true;

            mImageView = (ZoomImageView) fragView.findViewById(R.id.frag_book_imageview);
            // A black placeholder is shown until the loader thread posts the bitmap.
            mImageView.setImageResource(R.color.black);

            // The metrics are read once from the first activity that creates a page, then reused
            // by every page and every loader thread.
            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }

            // onDestroyView nulls the path, and a fragment kept alive can get a new view without a
            // new onCreate, so the arguments are read again here.
            if (mPathEpubImage == null && getArguments() != null) {
                mPathEpubImage = getArguments().getString(KEY_EPUB_IMAGE_PATH);
            }

            // Wrapping the field in a new Thread runs its Runnable on a fresh thread for each
            // view. A single Thread object can only be started once.
            new Thread(mThreadLoadImage).start();

            mImageView.setTabListener(new ZoomImageView.TapListener() {

                @Override
                public void onSingleTapConfirmed(MotionEvent e) {
                    if (mImageView != null) {
                        sendDerection(e, mImageView.getWidth(), mImageView.getHeight());
                    }
                }

                @Override
                public boolean onDoubleTapConfirmed(MotionEvent e) {//중앙 더블클릭
                    if (mImageView != null) {

                        // A centre double tap returns true to consume the gesture, so no direction
                        // event is sent for it.
                        boolean isCenter = isCenterClick(e, mImageView.getWidth(), mImageView.getHeight(), StoreCommonData.mIsVerticalMode);

                        if (isCenter == true) {
                            return true;
                        }
                        sendDerection(e, mImageView.getWidth(), mImageView.getHeight());
                    }
                    return false;
                }

            });

        } catch (OutOfMemoryError e) {
            ToastUtil.show(R.string.store_fragment_out_of_memory);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragView;
    }

    private void sendDerection(MotionEvent e, float width, float height) {
        int direction = StoreCommonData.getDerection(e, width, height);
        EventManager.instance.dispatcher("storedetailgesutrelistener",direction);
    }

    /**
     * Uses the middle half of the axis: y in vertical mode, x otherwise. Example: width 1080 gives
     * a band of 270 to 810, so x = 500 is centre and x = 900 is not. Any exception leaves the
     * result as centre.
     */
    private boolean isCenterClick(MotionEvent e, float width, float height, boolean _isVerticalMode){
        boolean isCenter = true;
        try{
            float x = e.getX();
            float y = e.getY();

            float interval = (float)0.25;
            float centerNaviXFront = width * interval;
            float centerNavigXBack = width - centerNaviXFront;

            float centerNavigYFront = height * interval;
            float centerNavigYBack = height - centerNavigYFront;

            float standardFront;
            float standardBack;
            float standard;

            if (_isVerticalMode == true) {
                standard = y;
                standardFront = centerNavigYFront;
                standardBack = centerNavigYBack;
            } else {
                standard = x;
                standardFront = centerNaviXFront;
                standardBack = centerNavigXBack;
            }

            if (standard < standardFront || standard > standardBack) {
                isCenter = false;
            }
        }catch(Exception e2){
            e2.printStackTrace();
        }
        return isCenter;
    }


    @Override
    public void onDestroyView() {
        // Ends the loader loop. A decode already under way may still finish, but its UI post does
        // nothing because mImageView is null by then.
        isLoadingImage = false;
        if(mImageView != null) {
            // The bitmap is recycled while the view still holds it; after setImageDrawable(null)
            // it could no longer be reached from here.
            recycleBitmap(mImageView);
            mImageView.setTabListener(null);
            mImageView.setImageDrawable(null);
            mImageView.destory();
            mImageView = null;
        }

        mPathEpubImage = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs on every visibility change, so a page swiped away or back into view is shown
        // unzoomed.
        if(mImageView != null && mImageView.isZoomed() == true) {
            mImageView.resetZoom();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Recycles the bitmap of a BitmapDrawable and detaches the drawable's callback; exceptions are
     * swallowed so teardown continues.
     */
    private static final void recycleBitmap(ImageView iv) {
        try {
            if(iv != null){
                Drawable d = iv.getDrawable();
                if (d != null) {
                    if(d instanceof BitmapDrawable) {
                        Bitmap b = ((BitmapDrawable) d).getBitmap();
                        if (b != null) {
                            b.recycle();
                        }
                    }
                    d.setCallback(null);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * True only when the image is zoomed and ZoomImageView reports false for getInOutsideX in
     * vertical mode, or getInOutsideY otherwise; any other case gives false.
     */
    public boolean getIsInUseZoomImage(boolean _isVerticalMode){
        boolean isInUseZoom = false;
        boolean isInOutside = false;
        if(mImageView != null){
            isInUseZoom = mImageView.isZoomed();
            if(isInUseZoom == true){
                if(_isVerticalMode == true){
                    isInOutside = mImageView.getInOutsideX();
                } else {
                    isInOutside = mImageView.getInOutsideY();
                }

                if(isInOutside == true){
                    isInUseZoom = false;
                }

                return isInUseZoom;
            }
        }
        return false;
    }

    public final Thread mThreadLoadImage = new Thread(new Runnable() {
        @Override
        public void run() {
            if (StoreCommonData.reader != null) {
                DebugUtil.v(TAG, "displayMetrics.heightPixels = " + displayMetrics.widthPixels + ", displayMetrics.heightPixels = " + displayMetrics.heightPixels);
                // 이미지를 표시할 수 있을 때까지 반복해서 읽는다.
                while (isLoadingImage == true) {
                    final Bitmap b = decodeSampledBitmapFromResource(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    // The bitmap is posted only while an activity is attached and not finishing.
                    // Otherwise the loop decodes again, until isLoadingImage is cleared.
                    if (getActivity() != null && getActivity().isFinishing() != true && b != null) {

                        getActivity().runOnUiThread(() -> {
                            if (mImageView != null) {

                                DebugUtil.v(TAG, "setImageBitmap() mPathEpubImage = " + mPathEpubImage);
                                DebugUtil.v(TAG, "setImageBitmap() bitmap = " + b);

                                mImageView.setImageBitmap(b);
                            }
                        });

                        // Leaves the loop after the first successful post, so each view gets one
                        // bitmap.
                        break;
                    }
                }
            }
        }
    });
}
