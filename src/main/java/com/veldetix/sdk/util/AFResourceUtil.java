/*
 * Loads images and styled attributes for the SDK's views. Bitmaps and drawables come from assets
 * or from the app's drawable and raw resources. Attribute values are read from a TypedArray at
 * indices found by reflection over the host app's R$styleable class. The loaders catch and discard
 * exceptions and return null or a fallback value, so callers must test the result rather than
 * catch.
 */
package com.veldetix.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.veldetix.sdk.view.AFBannerView;

import java.io.InputStream;
import java.lang.reflect.Field;

public class AFResourceUtil {

    /**
     * Returns null when the asset is missing or unreadable; try-with-resources closes the stream
     * in either case.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        Bitmap bitmap = null;
        try {
            AssetManager assetManager = context.getAssets();
            try (InputStream istr = assetManager.open(path)) {
                bitmap = BitmapFactory.decodeStream(istr);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }
    
    public static Drawable getCloseButtonImageFromXml(Context context, TypedArray a) {
        Drawable drawable = null;
        // The index comes from the R.styleable.veldetix_close_button_image field. If reading at
        // that index throws, the exception is swallowed and null is returned.
        int styleableAttrIndex = AFResourceUtil.getStyleableAttrIndex(context, "veldetix", "close_button_image");
        try {
            drawable = a.getDrawable(styleableAttrIndex);
        } catch (Exception e) {
        }
        return drawable;
    }
    
    public static Drawable getDefaultAdImageFromXml(Context context, TypedArray a) {
        Drawable drawable = null;
        int styleableAttrIndex = AFResourceUtil.getStyleableAttrIndex(context, "veldetix", "default_image");
        try {
            drawable = a.getDrawable(styleableAttrIndex);
        } catch (Exception e) {
        }
        return drawable;
    }
    
    public static Drawable getDrawableFromAsset(Context context, String path) {
        Drawable drawable = null;
        try {
            AssetManager assetManager = context.getAssets();
            try (InputStream istr = assetManager.open(path)) {
                drawable = Drawable.createFromStream(istr, "src");
            }
        } catch (Exception e) {
        }
        return drawable;
    }
    
    /**
     * Tries the path as an asset first, then as a drawable resource, then as a raw resource, and
     * keeps the first non-null result. The do/while(false) exists only so that break can skip the
     * later lookups. If all three fail, the result is null.
     */
    public static Drawable getDrawableFromLocalResources(Context context, String path) {
        Drawable drawable = null;
        do {
            // get drawable from asset
            drawable = getDrawableFromAsset(context, path);
            if (drawable != null) {
                break;
            }

            // get drawable from resource(drawable)
            drawable = getDrawableFromResourceDrawable(context, path);
            if (drawable != null) {
                break;
            }

            // get drawable from resource(raw)
            drawable = getDrawableFromResourceRaw(context, path);
            if (drawable != null) {
                break;
            }

        } while (false);

        return drawable;
    }
    
    public static Drawable getDrawableFromResourceDrawable(Context context, String path) {
        Drawable drawable = null;
        try {
            // Resource names carry no folder or extension, so "images/close.png" is reduced to
            // "close" before the lookup.
            String fileNameWithoutExt = getFileNameWihtoutExtention(getFileName(path));
            Resources r = context.getResources();
            // getIdentifier returns 0 when nothing matches. Opening id 0 throws, and the catch
            // turns that into a null result.
            int resId = r.getIdentifier(fileNameWithoutExt, "drawable", context.getPackageName());
            try (InputStream istr = context.getResources().openRawResource(resId)) {
                drawable = Drawable.createFromStream(istr, "src");
            }
        } catch (Exception e) {
        }
        return drawable;
    }
    
    public static Drawable getDrawableFromResourceRaw(Context context, String path) {
        Drawable drawable = null;
        try {
            String fileNameWithoutExt = getFileNameWihtoutExtention(getFileName(path));
            Resources r = context.getResources();
            int resId = r.getIdentifier(fileNameWithoutExt, "raw", context.getPackageName());
            try (InputStream istr = context.getResources().openRawResource(resId)) {
                drawable = Drawable.createFromStream(istr, "src");
            }
        } catch (Exception e) {
        }
        return drawable;
    }
    
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no slash, lastIndexOf gives -1, so the whole string is returned. "a/b/c.png" yields
        // "c.png", and a trailing slash yields an empty string.
        return path.substring(path.lastIndexOf('/') + 1, path.length());
    }
    
    public static String getFileNameWihtoutExtention(String path) {
        if (path == null) {
            return null;
        }

        String nameWihtoutExt = path;
        int lastDot = path.lastIndexOf(".");
        // Requiring lastDot > 0 keeps names that start with a dot intact: ".png" stays ".png",
        // while "close.9.png" becomes "close.9".
        if (lastDot > 0) {
            nameWihtoutExt = path.substring(0, lastDot);
        }

        return nameWihtoutExt;
    }
    
    public static int getImageSizeIndex(Context context, TypedArray a) {
        int imageSizeIndex = -1;
        int styleableAttrIndex = AFResourceUtil.getStyleableAttrIndex(context, "veldetix", "image_size_index");
        try {
            // -1 is both the default for an unset attribute and the result when the read throws.
            imageSizeIndex = a.getInt(styleableAttrIndex, imageSizeIndex);
        } catch (Exception e) {
        }
        return imageSizeIndex;
    }

    public static AFBannerView.KeepAspectRatio getKeepAspectRatio(Context context, TypedArray a) {
        int styleableAttrIndex = AFResourceUtil.getStyleableAttrIndex(context, "veldetix", "keep_aspect_ratio");
        // The default's ordinal is the fallback integer, so an unset attribute or a failed read
        // passes that ordinal to from().
        int keepAspectRatio = AFBannerView.KeepAspectRatio.DEFAULT().ordinal();
        try {
            keepAspectRatio = a.getInt(styleableAttrIndex, keepAspectRatio);
        } catch (Exception e) {
        }
        return AFBannerView.KeepAspectRatio.from(keepAspectRatio);
    }
    
    /**
     * Returns the int[] held by the R$styleable field with exactly this name. Returns null when
     * the class or field is absent or reflection fails.
     */
    public static final int[] getResourceDeclareStyleableIntArray(Context context, String name) {
        try {
            // get the fields from the app's R$styleable class
            Class<?> r = Class.forName(context.getPackageName() + ".R$styleable");
            Field[] fields = r.getFields();
            // loop through the fields
            for (Field f : fields) {
                if (f.getName().equals(name)) {
                    return (int[]) f.get(null);
                }
            }
        } catch (Throwable throwable) {
        }

        return null;
    }

    /**
     * Looks up the field package_id + "_" + name, e.g. ("veldetix", "default_image") reads
     * R.styleable.veldetix_default_image. Returns -1 for a null context, null or empty arguments,
     * no match, or any reflection error.
     */
    public static int getStyleableAttrIndex(Context context, final String package_id, final String name) {
        int index = -1;
        do {
            if (context == null) {
                break;
            }
            if (package_id == null || package_id.length() == 0) {
                break;
            }
            if (name == null || name.length() == 0) {
                break;
            }
            String id = package_id + "_" + name;
            try {
                // get the fields from the app's R$styleable class
                Class<?> r = Class.forName(context.getPackageName() + ".R$styleable");
                Field[] fields = r.getFields();
                // loop through the fields
                for (Field f : fields) {
                    if (f.getName().equals(id)) {
                        // getInt(null) reads a static field, and the loop stops at the first name
                        // match.
                        index = f.getInt(null);
                        break;
                    }
                }
            } catch (Throwable throwable) {
            }
        } while (false);
        return index;
    }
}
