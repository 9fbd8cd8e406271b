package com.lorneza.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;

/**
 * Photo files: temporary capture files, decoding within a memory limit, EXIF rotation,
 * compression and saving, and the device's gallery.
 */
public class GalleryUtils {

    private static final String TAG = "GalleryUtils";

    /** The app's cache directory for pictures: external when mounted, else internal. */
    private static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A file of that name in the app's cache directory, e.g. for a camera capture. */
    public static File getTempFile(Context context, String fileName) {
        return new File(getCacheDir(context), fileName);
    }

    /** The rotation the photo's EXIF orientation asks for: 0, 90, 180 or 270. */
    public static int getBitmapDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "getBitmapDegree", e);
            return 0;
        }
    }

    /** A copy turned clockwise by degree; the source is recycled when a new bitmap results. */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** JPEG bytes of the bitmap, the quality lowered in steps of 10 until they fit maxBytes. */
    public static byte[] compressToByteArray(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /** The smallest power-of-two sample size that fits the size bounds and the memory limit. */
    private static int sampleSize(BitmapFactory.Options bounds, int reqWidth, int reqHeight, int maxBytes) {
        int sample = 1;
        while ((reqWidth > 0 && bounds.outWidth / sample > reqWidth)
                || (reqHeight > 0 && bounds.outHeight / sample > reqHeight)
                || (long) (bounds.outWidth / sample) * (bounds.outHeight / sample) * 4 > maxBytes) {
            sample *= 2;
        }
        return sample;
    }

    /** Decodes the file subsampled to fit reqWidth x reqHeight and maxBytes of pixels. */
    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight, int maxBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight, maxBytes);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes the file within maxBytes of pixels and turns it upright by its EXIF orientation. */
    public static Bitmap decodeFileRotated(String path, int maxBytes) {
        Bitmap bitmap = decodeSampledFile(path, 0, 0, maxBytes);
        int degree = getBitmapDegree(path);
        if (bitmap != null && degree != 0) {
            bitmap = rotateBitmapByDegree(bitmap, degree);
        }
        return bitmap;
    }

    /** The bitmap scaled to exactly width x height. */
    public static Bitmap scaleBitmapTo(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Paths of the device's images, newest first. */
    public static List<String> getGalleryPhotos(Context context) {
        List<String> photos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).exists()) {
                        photos.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return photos;
    }

    /** The file path of a picked image: a file Uri's path, or a content Uri's DATA column. */
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    private static boolean writeBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "writeBitmap " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close " + file, e);
                }
            }
        }
    }

    /** Saves the bitmap as a JPEG in dir under fileName. */
    public static boolean saveImage(String dir, String fileName, Bitmap bitmap) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return writeBitmap(new File(folder, fileName), bitmap, Bitmap.CompressFormat.JPEG, 80);
    }

    /** Saves the bitmap as a new JPEG in the cache directory; its path, or null on failure. */
    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        File file = new File(getCacheDir(context), "IMG_" + System.currentTimeMillis() + ".jpg");
        return writeBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, 80) ? file.getAbsolutePath() : null;
    }

    /** Saves a signature as a new PNG (keeping its transparency); its path, or null on failure. */
    public static String saveSignatureToFile(Context context, Bitmap bitmap) {
        File file = new File(getCacheDir(context), "SIGN_" + System.currentTimeMillis() + ".png");
        return writeBitmap(file, bitmap, Bitmap.CompressFormat.PNG, 100) ? file.getAbsolutePath() : null;
    }
}
