/*
 * Decodes, shrinks, rotates and re-encodes images. The compress methods first decode bounds only,
 * to learn the source size. They then pick a subsample factor from the larger of the width and
 * height ratios before the real decode. rotateBitmapFile reads the EXIF orientation and bakes the
 * rotation into the pixels. Both it and the upload compressor overwrite the source file through
 * compressToFile at JPEG quality 100. returnBitMap does a blocking HTTP download, so it cannot run
 * on Android's main thread. Most failures are only logged, leaving callers with null or an
 * unchanged file.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
    private static final String TAG = "BitmapUtils";

    /**
     * Default bounds used by the one-argument compressBitmapFileForUpload.
     */
    public static final int MAX_BITMAP_WIDTH = 750;
    public static final int MAX_BITMAP_HEIGHT = 1334;

    public static void compressBitmapFileForUpload(File file) {
        compressBitmapFileForUpload(file, MAX_BITMAP_WIDTH, MAX_BITMAP_HEIGHT);
    }

    /**
     * Example with a 1500x2000 source and 750x1334 bounds: widthScale is 2.0 and heightScale is
     * about 1.499. So scale is 2.0, the target becomes 750x1000, and inSampleSize is 3. The
     * decoder may round that down to a power of two, giving 750x1000 directly.
     */
    public static void compressBitmapFileForUpload(File file, int destWidth, int destHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int sourceWidth = options.outWidth;
            int sourceHeight = options.outHeight;
            Log.i(TAG, "source width: " + sourceWidth + " height: " + sourceHeight);
            // Stays 0 when the image already fits, which gives inSampleSize 1, a full-size decode.
            double scale = 0.0;

            if (sourceWidth > destWidth || sourceHeight > destHeight) {
                double widthScale = sourceWidth * 1.0 / destWidth;
                double heightScale = sourceHeight * 1.0 / destHeight;
                scale = widthScale > heightScale ? widthScale : heightScale;
                sourceWidth = (int) (sourceWidth / scale);
                sourceHeight = (int) (sourceHeight / scale);
            }

            options.inJustDecodeBounds = false;
            options.outWidth = sourceWidth;
            options.outHeight = sourceHeight;
            options.inSampleSize = (int) scale + 1;

            Bitmap bm = BitmapFactory.decodeFile(file.getPath(), options);
            // If subsampling still left the bitmap larger than the bounds, it is scaled with
            // filtering to the exact size computed above.
            if (bm.getWidth() > destWidth || bm.getHeight() > destHeight) {
                bm = Bitmap.createScaledBitmap(bm, sourceWidth, sourceHeight, true);
            }
            // The original file is replaced with the re-encoded JPEG.
            compressToFile(bm, file);

        } catch (Exception ex) {
            // Any failure, including a file that cannot be decoded, is only logged; the caller
            // gets no signal.
            Log.e(TAG, "Compress bitmap failed: " + ex.getMessage());
        }
    }

    /**
     * Unlike the upload variant, this always subsamples and never rescales exactly. Example:
     * 3000x2000 into 750x1334 gives scale 4.0 and inSampleSize 5, which the decoder may round down
     * to 4, giving 750x500. A source smaller than the bounds gives a scale below 1 and
     * inSampleSize 1. Returns whatever decodeFile returns, which can be null for an unreadable
     * file.
     */
    public static Bitmap compressBitmapFileToBitmap(File file, int destWidth, int destHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sourceWidth = options.outWidth;
        int sourceHeight = options.outHeight;

        double widthScale = sourceWidth * 1.0 / destWidth;
        double heightScale = sourceHeight * 1.0 / destHeight;

        double scale = widthScale > heightScale ? widthScale : heightScale;

        options.inJustDecodeBounds = false;
        options.outWidth = destWidth;
        options.outHeight = destHeight;
        options.inSampleSize = (int) scale + 1;

        Bitmap bm = BitmapFactory.decodeFile(file.getPath(), options);
        return bm;
    }

    /**
     * If reading EXIF fails, degree stays 0, but the image is still decoded at full size and
     * rewritten.
     */
    public static void rotateBitmapFile(File file) {
        int degree = 0;

        try {
            ExifInterface exif = new ExifInterface(file.getPath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Orientation values other than the three rotations, such as flips, leave degree at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bm = BitmapFactory.decodeFile(file.getPath());
        Matrix m = new Matrix();
        m.postRotate(degree);
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

        compressToFile(bm, file);
    }

    /**
     * Encodes at JPEG quality 50 in memory, then copies the bytes in 100 KB chunks to a cache file
     * named after the current milliseconds. The path is returned even if the write failed.
     */
    public static String getFilePath(Bitmap bitmap, Context context) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            InputStream swappedDataInputStream = new ByteArrayInputStream(
                    baos.toByteArray());
            byte[] buffer = new byte[1024 * 100];
            int length = 0;
            while ((length = swappedDataInputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    /**
     * Encodes the whole image to memory at quality 100 before writing, so the file is opened only
     * once the encoding has succeeded. Write errors are only printed.
     */
    private static void compressToFile(Bitmap bm, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(baos.toByteArray());
            fo.flush();
            fo.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null on an I/O error or when the stream is not a decodable image. The finally block
     * closes the stream before disconnecting.
     */
    public static Bitmap returnBitMap(String url) {
        Bitmap bm = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL aURL = new URL(url);
            conn = (HttpURLConnection)aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);

        }catch(IOException e){
            e.getMessage();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bm;
    }
    /**
     * Same EXIF mapping as rotateBitmapFile, but returns the angle: 0 when the file has no
     * rotation tag or cannot be read.
     */
    public static int getBitmapDegree(String file) {
        int degree = 0;

        try {
            ExifInterface exif = new ExifInterface(file);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * On OutOfMemoryError the input bitmap is returned unchanged. The source is recycled only when
     * a new bitmap was made, so the caller must stop using bm in that case. With degree 0,
     * createBitmap may hand back the same instance, and the identity check keeps that from being
     * recycled.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;

        Matrix m = new Matrix();
        m.postRotate(degree);
        try {
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }
}
