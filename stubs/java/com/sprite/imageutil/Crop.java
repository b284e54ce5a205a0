// Stand-in for com.sprite.imageutil.Crop (an image-crop library, not served by Maven Central), a
// small working replacement written from the project's callers:
// Crop.of(uri).withMaxSize(w, h)[.withAspect(x, y) | .asSquare()].start(activity) opens
// CropImageActivity for result 6001, whose data carries the cropped JPEG's Uri in
// MediaStore.EXTRA_OUTPUT. captrueImage(activity) asks a camera app for a photo into
// getDefaultExtraOutputUri() under request 6002 (callers crop that file next).
package com.sprite.imageutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Crop {
    private static final int REQUEST_CROP = 6001;
    private static final int REQUEST_CAPTURE = 6002;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";

    private final Intent cropIntent = new Intent();

    private Crop(Uri source) {
        cropIntent.setData(source);
    }

    public static Crop of(Uri source) {
        return new Crop(source);
    }

    /** Aspect ratio of the crop (taken from the centre of the image). */
    public Crop withAspect(int x, int y) {
        cropIntent.putExtra(EXTRA_ASPECT_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public Crop asSquare() {
        return withAspect(1, 1);
    }

    /** The cropped image is scaled down to fit within this size. */
    public Crop withMaxSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_X, width);
        cropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getNewtExtraOutput(activity));
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Bitmap getOutputBitmap(Context context, Intent result) {
        return getOutputBitmap(context, getOutput(result));
    }

    /** The image at uri, or null when it cannot be read. */
    public static Bitmap getOutputBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream in = open(context, uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The fixed file a camera photo is taken into. */
    public static Uri getDefaultExtraOutputUri(Context context) {
        return Uri.fromFile(new File(dir(context), "crop_camera.jpg"));
    }

    /** A new file name for an output image (callers create the file). */
    public static Uri getNewtExtraOutput(Context context) {
        return Uri.fromFile(new File(dir(context), "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    /** Asks a camera app for a photo into getDefaultExtraOutputUri(), under request 6002. */
    public static void captrueImage(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getDefaultExtraOutputUri(activity));
        try {
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    static InputStream open(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private static File dir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }
}
