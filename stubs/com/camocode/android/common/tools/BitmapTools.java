package com.camocode.android.common.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

/**
 * Stand-in for the maker's tools library (no registry serves it): decodes images sampled down
 * (by powers of two) to about the asked size; null when the image can't be read.
 */
public class BitmapTools {

    private BitmapTools() {
    }

    public static Bitmap getBitmapFromAsset(Context context, String name, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream bounds = context.getAssets().open(name);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();
            sample(options, width, height);
            InputStream image = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(image, null, options);
            image.close();
            return bitmap;
        } catch (Exception e) {
            Log.e("drawanimated", "Cannot read asset " + name, e);
            return null;
        }
    }

    public static Bitmap getBitmapFromExternalFile(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        sample(options, width, height);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Halves the decode size while the image stays at least width x height; a size of 0 or less
     * decodes at full size.
     */
    private static void sample(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }
}
