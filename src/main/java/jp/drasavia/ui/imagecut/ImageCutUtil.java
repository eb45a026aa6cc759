/*
 * Static helpers for an image-cut screen: they resize a selection rectangle while the user drags
 * its edges, then share, upload, save or apply the cut bitmap. Both resize methods take the
 * rectangle as it was when the drag began (tempSelect) plus the drag offset x/y, and write the
 * result into rectSelect, which they return. scaleType is a sum of the edge flags below. The
 * output methods compress the bitmap to JPEG before writing it, and the share and profile paths
 * reuse one cache folder that createImageFile empties on each call.
 */
package jp.drasavia.ui.imagecut;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import androidx.core.content.FileProvider;

import jp.drasavia.core.EventListener.EventCommonListener;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.ToastUtil;

import tw.drasavia.R;

public class ImageCutUtil
{
    /**
     * Static mutable flags, so their values outlive any single Activity and are shared by every
     * caller in the process.
     */
    public static boolean isFreeSelectMode = false;
    public static boolean isEditMode = false;

    // bit flags for the edges being dragged
    private static int scaleLeft = 2;
    /**
     * Each edge is its own bit, so a corner drag is two flags added together, e.g. left+top = 6;
     * getMaxDistance and getScaleNoneFreeMode compare scaleType with == against such sums, so a
     * combination must match exactly.
     */
    private static int scaleTop = 4;
    private static int scaleRight = 8;
    private static int scaleBottom = 16;

    /**
     * Distance of (x, y) from the origin, truncated to int.
     */
    private static int getDistance(float x, float y)
    {
        return (int) getDistance(x, y, 0, 0);
    }

    /**
     * Measures to the point (right/2 + left, bottom/2 + top); for a rect (0, 0, 100, 200) that is
     * (50, 100).
     */
    private static int getDistance(float x, float y, Rect rect)
    {
        return (int) getDistance(x, y, rect.right / 2 + rect.left, rect.bottom / 2 + rect.top);
    }

    /**
     * Plain Euclidean distance, kept as float so the int overloads truncate only once.
     */
    private static float getDistance(float x1, float y1, float x2, float y2)
    {
        return (float) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    /**
     * Moves each flagged edge independently by the drag offset from its start position, first
     * enforcing MIN_SIZE against the opposite edge and only otherwise clamping to mScreenRect.
     * Left wins over right and top over bottom if both are flagged. Example: MIN_SIZE 50,
     * tempSelect.left 100, rectSelect.right 300, x 180 gives left 280, which is past 250, so left
     * becomes 250.
     */
    public static Rect getScaleFreeMode(int MIN_SIZE, Rect mScreenRect, Rect rectSelect, Rect tempSelect, int x, int y, int scaleType)
    {
        if ((scaleLeft & scaleType) > 0)
        {
            rectSelect.left = tempSelect.left + x;
            // The opposite edge read here is rectSelect's current value, not tempSelect's, since
            // only one edge per axis changes.
            if (rectSelect.left > rectSelect.right - MIN_SIZE)
            {
                rectSelect.left = rectSelect.right - MIN_SIZE;

            }
            else if (rectSelect.left < mScreenRect.left)
            {
                rectSelect.left = mScreenRect.left;
            }
        }
        else if ((scaleRight & scaleType) > 0)
        {

            rectSelect.right = tempSelect.right + x;
            if (rectSelect.right < rectSelect.left + MIN_SIZE)
            {
                rectSelect.right = rectSelect.left + MIN_SIZE;
            }
            else if (rectSelect.right > mScreenRect.right)
            {
                rectSelect.right = mScreenRect.right;
            }
        }

        if ((scaleTop & scaleType) > 0)
        {
            rectSelect.top = tempSelect.top + y;
            if (rectSelect.top > rectSelect.bottom - MIN_SIZE)
            {
                rectSelect.top = rectSelect.bottom - MIN_SIZE;

            }
            else if (rectSelect.top < mScreenRect.top)
            {
                rectSelect.top = mScreenRect.top;
            }
        }
        else if ((scaleBottom & scaleType) > 0)
        {
            rectSelect.bottom = tempSelect.bottom + y;
            if (rectSelect.bottom < rectSelect.top + MIN_SIZE)
            {
                rectSelect.bottom = rectSelect.top + MIN_SIZE;

            }
            else if (rectSelect.bottom > mScreenRect.bottom)
            {
                rectSelect.bottom = mScreenRect.bottom;
            }
        }

        return rectSelect;
    }

    /**
     * Gives a left edge that makes the width equal the height: for (10, 20, 110, 70) the height is
     * 50, so the result is 60.
     */
    private static int getLeft(Rect rectSelect)
    {
        return rectSelect.right - rectSelect.bottom + rectSelect.top;
    }

    /**
     * Gives a top edge that makes the height equal the width.
     */
    private static int getTop(Rect rectSelect)
    {
        return rectSelect.bottom - rectSelect.right + rectSelect.left;
    }

    /**
     * Gives a right edge that makes the width equal the height.
     */
    private static int getRight(Rect rectSelect)
    {
        return rectSelect.left + rectSelect.bottom - rectSelect.top;
    }

    private static int getBottom(Rect rectSelect)
    {
        // Gives a bottom edge that makes the height equal the width.
        return rectSelect.top + rectSelect.right - rectSelect.left;
    }

    /**
     * Returns the drag offset at which the moving edges reach mScreenRect, signed the way
     * getScaleNoneFreeMode applies x or y for the same scaleType. Any other scaleType, single
     * edges included, yields 0.
     */
    private static int getMaxDistance(Rect mScreenRect, Rect tempSelect, int scaleType)
    {
        int temp;
        int value = 0;

        if (scaleType == scaleLeft + scaleTop)
        {
            // For a corner, the edge nearer its screen border sets the limit; both gaps are zero
            // or negative here, so the result is a lower bound for x.
            value = Math.abs(mScreenRect.left - tempSelect.left) < Math
                            .abs(mScreenRect.top - tempSelect.top) ? mScreenRect.left - tempSelect.left
                            : mScreenRect.top - tempSelect.top;
        }
        else if (scaleType == scaleLeft + scaleBottom)
        {
            // The bottom gap is negated because getScaleNoneFreeMode moves bottom by -x while left
            // moves by +x.
            value = Math.abs(mScreenRect.left - tempSelect.left) < Math
                            .abs(mScreenRect.bottom - tempSelect.bottom) ? mScreenRect.left
                            - tempSelect.left : tempSelect.bottom - mScreenRect.bottom;
        }
        else if (scaleType == scaleRight + scaleTop)
        {
            value = Math.abs(mScreenRect.right - tempSelect.right) < Math
                            .abs(mScreenRect.top - tempSelect.top) ? tempSelect.right - mScreenRect.right
                            : mScreenRect.top - tempSelect.top;
        }
        else if (scaleType == scaleRight + scaleBottom)
        {
            // The only corner where the limit is positive, and it is used as an upper bound.
            value = Math.abs(mScreenRect.right - tempSelect.right) < Math
                            .abs(mScreenRect.bottom - tempSelect.bottom) ? mScreenRect.right
                            - tempSelect.right : mScreenRect.bottom - tempSelect.bottom;
        }
        else if (scaleType == scaleLeft + scaleBottom + scaleTop)
        {
            // The top and bottom edges move by half the offset, so their gap is compared with half
            // the left gap, and twice the gap is returned when it binds. Example: screen (0, 0,
            // 1000, 1000), select left 300, top 100, bottom 900: temp is 150, the top gap of 100
            // is smaller, so the result is -200, which moves left to 100 and top to 0.
            temp = Math.abs(mScreenRect.left - tempSelect.left) / 2;
            if (Math.abs(mScreenRect.bottom - tempSelect.bottom) < Math.abs(mScreenRect.top
                            - tempSelect.top))
            {
                if (Math.abs(mScreenRect.bottom - tempSelect.bottom) < temp)
                {
                    return (tempSelect.bottom - mScreenRect.bottom) * 2;
                }
            }
            else
            {
                if (Math.abs(mScreenRect.top - tempSelect.top) < temp)
                {
                    return (mScreenRect.top - tempSelect.top) * 2;
                }
            }
            return mScreenRect.left - tempSelect.left;
        }
        else if (scaleType == scaleRight + scaleTop + scaleBottom)
        {
            // Same scheme as the left case, mirrored for a right edge growing in the positive
            // direction.
            temp = Math.abs(mScreenRect.right - tempSelect.right) / 2;
            if (Math.abs(mScreenRect.bottom - tempSelect.bottom) < Math.abs(mScreenRect.top
                            - tempSelect.top))
            {
                if (Math.abs(mScreenRect.bottom - tempSelect.bottom) < temp)
                {
                    return (mScreenRect.bottom - tempSelect.bottom) * 2;
                }
            }
            else
            {
                if (Math.abs(mScreenRect.top - tempSelect.top) < temp)
                {
                    return (tempSelect.top - mScreenRect.top) * 2;
                }
            }
            return mScreenRect.right - tempSelect.right;

        }
        else if (scaleType == scaleTop + scaleRight + scaleLeft)
        {
            // Same scheme with top as the main edge and left/right moving by half.
            temp = Math.abs(mScreenRect.top - tempSelect.top) / 2;
            if (Math.abs(mScreenRect.right - tempSelect.right) < Math.abs(mScreenRect.left
                            - tempSelect.left))
            {
                if (Math.abs(mScreenRect.right - tempSelect.right) < temp)
                {
                    return (tempSelect.right - mScreenRect.right) * 2;
                }
            }
            else
            {
                if (Math.abs(mScreenRect.left - tempSelect.left) < temp)
                {
                    return (mScreenRect.left - tempSelect.left) * 2;
                }
            }
            return mScreenRect.top - tempSelect.top;
        }
        else if (scaleType == scaleBottom + scaleRight + scaleLeft)
        {
            // Same scheme with bottom as the main edge.
            temp = Math.abs(mScreenRect.bottom - tempSelect.bottom) / 2;
            if (Math.abs(mScreenRect.right - tempSelect.right) < Math.abs(mScreenRect.left
                            - tempSelect.left))
            {
                if (Math.abs(mScreenRect.right - tempSelect.right) < temp)
                {
                    return (mScreenRect.right - tempSelect.right) * 2;
                }
            }
            else
            {
                if (Math.abs(mScreenRect.left - tempSelect.left) < temp)
                {
                    return (tempSelect.left - mScreenRect.left) * 2;
                }
            }
            return mScreenRect.bottom - tempSelect.bottom;
        }
        return value;
    }

    /**
     * Resizes while moving the edges by matching amounts, so width and height change together,
     * clamped by getMaxDistance and MIN_SIZE. A scaleType with one edge leaves rectSelect
     * unchanged.
     */
    public static Rect getScaleNoneFreeMode(int MIN_SIZE, Rect mScreenRect, Rect rectSelect, Rect tempSelect, int x, int y, int scaleType)
    {
        int temp = getMaxDistance(mScreenRect, tempSelect, scaleType);

        if (scaleType == scaleLeft + scaleTop)
        {
            // Takes the larger of the two offsets, then raises it to the screen limit; e.g. x -30,
            // y -10, limit -50 gives -10 for both edges.
            x = x > y ? x : y;
            x = temp > x ? temp : x;

            rectSelect.left = tempSelect.left + x;
            rectSelect.top = tempSelect.top + x;

            // If the corner would shrink below MIN_SIZE, both moved edges are pinned so width and
            // height are exactly MIN_SIZE.
            if (rectSelect.left > rectSelect.right - MIN_SIZE)
            {
                rectSelect.left = rectSelect.right - MIN_SIZE;
                rectSelect.top = rectSelect.bottom - MIN_SIZE;
            }
        }
        else if (scaleType == scaleLeft + scaleBottom)
        {
            // Bottom moves opposite to left, so y is negated to share one offset.
            x = Math.abs(x) < Math.abs(y) ? x : y * -1;
            x = temp > x ? temp : x;

            rectSelect.left = tempSelect.left + x;
            rectSelect.bottom = tempSelect.bottom - x;

            if (rectSelect.left > rectSelect.right - MIN_SIZE)
            {
                rectSelect.left = rectSelect.right - MIN_SIZE;
                rectSelect.bottom = rectSelect.top + MIN_SIZE;
            }
        }
        else if (scaleType == scaleRight + scaleTop)
        {
            // Right moves by -x here, so x is negated to match top's direction.
            x = Math.abs(x) < Math.abs(y) ? x * -1 : y;
            x = temp > x ? temp : x;
            rectSelect.right = tempSelect.right - x;
            rectSelect.top = tempSelect.top + x;

            if (rectSelect.right < rectSelect.left + MIN_SIZE)
            {
                rectSelect.right = rectSelect.left + MIN_SIZE;
                rectSelect.top = rectSelect.bottom - MIN_SIZE;
            }
        }
        else if (scaleType == scaleRight + scaleBottom)
        {
            // The smaller offset is used and capped above by the screen limit.
            x = x < y ? x : y;
            x = temp < x ? temp : x;
            rectSelect.right = tempSelect.right + x;
            rectSelect.bottom = tempSelect.bottom + x;

            if (rectSelect.right < rectSelect.left + MIN_SIZE)
            {
                rectSelect.right = rectSelect.left + MIN_SIZE;
                rectSelect.bottom = rectSelect.top + MIN_SIZE;
            }
        }
        else if (scaleType == scaleLeft + scaleBottom + scaleTop)
        {
            // If left would pass right minus MIN_SIZE, x is set so the width becomes exactly
            // MIN_SIZE; the screen limit is applied only otherwise.
            if (tempSelect.left + x > tempSelect.right - MIN_SIZE)
            {
                x = (tempSelect.right - tempSelect.left) - MIN_SIZE;
            }
            else
            {
                x = temp > x ? temp : x;
            }
            rectSelect.left = tempSelect.left + x;
            // Integer halving truncates toward zero. With x -15, left grows by 15 while top and
            // bottom each move 7, so the height grows by 14.
            rectSelect.top = tempSelect.top + x / 2;
            rectSelect.bottom = tempSelect.bottom - x / 2;

        }
        else if (scaleType == scaleRight + scaleTop + scaleBottom)
        {
            // Same scheme as the left case: a negative x large enough to collapse the width is
            // replaced by the offset that leaves MIN_SIZE.
            if (tempSelect.right + x < tempSelect.left + MIN_SIZE)
            {
                x = (tempSelect.left - tempSelect.right) + MIN_SIZE;
            }
            else
            {
                x = temp < x ? temp : x;
            }
            rectSelect.right = tempSelect.right + x;
            rectSelect.top = tempSelect.top - x / 2;
            rectSelect.bottom = tempSelect.bottom + x / 2;

        }
        else if (scaleType == scaleTop + scaleRight + scaleLeft)
        {
            // Top takes the full y and the sides split it. The same MIN_SIZE and screen-limit
            // order holds as for the left edge.
            if (tempSelect.top + y > tempSelect.bottom - MIN_SIZE)
            {
                y = (tempSelect.bottom - tempSelect.top) - MIN_SIZE;
            }
            else
            {
                y = temp > y ? temp : y;
            }
            rectSelect.top = tempSelect.top + y;
            rectSelect.left = tempSelect.left + y / 2;
            rectSelect.right = tempSelect.right - y / 2;
        }
        else if (scaleType == scaleBottom + scaleRight + scaleLeft)
        {
            // Bottom takes the full y and the sides spread by y/2 each.
            if (tempSelect.bottom + y < tempSelect.top + MIN_SIZE)
            {
                y = (tempSelect.top - tempSelect.bottom) + MIN_SIZE;
            }
            else
            {
                y = temp < y ? temp : y;
            }
            rectSelect.bottom = tempSelect.bottom + y;
            rectSelect.left = tempSelect.left - y / 2;
            rectSelect.right = tempSelect.right + y / 2;
        }

        return rectSelect;
    }

    /**
     * Returns rectSelect as given, with no adjustment from MIN_SIZE or mScreenRect.
     */
    public static Rect getScaleCheckRect(int MIN_SIZE, Rect mScreenRect, Rect rectSelect)
    {
        return rectSelect;
    }

    /**
     * Returns a File for a new name in the app's external cache share folder, but does not create
     * it. Every plain file already in that folder is deleted first, so earlier shared images are
     * gone after each call.
     */
    private static File createImageFile(Activity activity)
    {
        String mSdPath = String.format("%s/Android/data/%s/cache/image/share/", Environment.
                        getExternalStorageDirectory().getAbsolutePath(), activity.getPackageName());
        String fileName = "tmp_" + System.
                        currentTimeMillis() + ".jpg";

        File fileDir = new File(mSdPath);
        if (fileDir.exists())
        {
            File[] childFileList = fileDir.listFiles();
            for (File childFile : childFileList)
            {
                if (!childFile.isDirectory())
                {
                    childFile.delete();
                }
            }
        }

        // Checked again because the cleanup branch above never creates the folder.
        if (!fileDir.exists())
        {
            fileDir.mkdirs();
        }

        File mFile = new File(mSdPath, fileName);
        return mFile;
    }

    /**
     * Writes the bitmap to a fresh cache file and opens the system share chooser with it and the
     * text. If writing fails, the method returns without showing anything.
     */
    public static void sendShareImage(Activity activity, Bitmap originalBitmap, String shareWords)
    {
        File mFile = ImageCutUtil.createImageFile(activity);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 is the JPEG maximum; the whole image is held in memory before it is written.
        originalBitmap.compress(CompressFormat.JPEG, 100, bytes);
        try
        {
            mFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(mFile);
            try
            {
                fo.write(bytes.toByteArray());
            }
            finally
            {
                // Closing in finally keeps the stream from staying open when write throws.
                fo.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }

        // Through the app's FileProvider (res/xml/toolkit_file_paths.xml): Android 7 and newer refuse
        // a file: URI handed to another app.
        Uri mImageCaptureUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", mFile);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, mImageCaptureUri);
        // The same text goes into both the text and the title extras, so receivers that read only
        // one still get it.
        share.putExtra(Intent.EXTRA_TEXT, shareWords);
        share.putExtra(Intent.EXTRA_TITLE, shareWords);
        activity.startActivity(Intent.createChooser(share, "Share Image"));
    }

    /**
     * Writes the bitmap to the cache file, hands its path to NetworkUtil.addProfileImage, and on
     * completion calls NetworkUtil.setLogin. Both listeners ignore errors, so a failed upload or
     * login leaves no trace here.
     */
    public static void setProfileImage(final Activity activity, Bitmap originalBitmap)
    {
        File mFile = ImageCutUtil.createImageFile(activity);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        originalBitmap.compress(CompressFormat.JPEG, 100, bytes);
        try
        {
            mFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(mFile);
            try
            {
                fo.write(bytes.toByteArray());
            }
            finally
            {
                fo.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }

        // For a file: URI the path is the file's absolute path, which is what the upload receives.
        Uri mImageCaptureUri = Uri.fromFile(mFile);

        String photoPath = mImageCaptureUri.getPath();
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the UI thread.
        final Handler mHandler = new Handler();
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                NetworkUtil.setLogin(new EventCommonListener()
                {
                    @Override
                    public void onError(String msg)
                    {

                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
            }
        };

        NetworkUtil.addProfileImage(photoPath, new EventCommonListener()
        {

            @Override
            public void onError(String msg)
            {

            }

            @Override
            public void onComplete()
            {
                // The completion callback goes to the UI thread first, then through mHandler, so
                // setLogin runs as a later message on the handler's thread, not inside the
                // callback.
                activity.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mHandler.post(runnable);
                                    }
                                });
            }
        });

    }

    /**
     * Saves into the public Pictures/drasavia folder. The file is written even when activity is
     * null; only the MediaStore entry and the toast need it.
     */
    public static void downloadImage(Activity activity, Bitmap originalBitmap)
    {
        // A public folder under external storage, unlike the app-specific cache used for sharing.
        String mSdPath = new StringBuilder(Environment.
                        getExternalStorageDirectory().getAbsolutePath()).append("/Pictures/drasavia").toString();

        File fileDir = new File(mSdPath);
        if (!fileDir.exists())
        {
            fileDir.mkdirs();
        }

        // The millisecond timestamp makes names unique unless two saves land in the same
        // millisecond.
        String fileName = "drasavia_" + System.
                        currentTimeMillis() + ".jpg";
        File mFile = new File(mSdPath, fileName);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        originalBitmap.compress(CompressFormat.JPEG, 100, bytes);
        try
        {
            mFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(mFile);
            try
            {
                fo.write(bytes.toByteArray());
            }
            finally
            {
                fo.close();
            }

            if (activity != null)
            {
                ContentValues values = new ContentValues();
                // Registering the absolute path in the DATA column is what lets gallery apps list
                // the file without a media scan.
                values.put(Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA, mFile.getAbsolutePath());

                activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
                ToastUtil.show(activity.getResources().
                                getString(R.string.toast_image_cut_downlaod_complete));
            }
        }
        catch (IOException e)
        {
            // On failure neither the MediaStore row nor the toast is produced; a partly written
            // file may remain.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the system wallpaper with the bitmap; an IOException is only printed, so the caller
     * cannot tell it failed.
     */
    public static void setWallpaper(Activity activity, Bitmap originalBitmap)
    {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        try
        {
            wallpaperManager.setBitmap(originalBitmap);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
