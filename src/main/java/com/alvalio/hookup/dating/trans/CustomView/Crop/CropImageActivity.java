/*
 * Decodes the source picture named in the launching Intent, shows it in a CropImageView with the
 * requested aspect ratio, and on the done button writes the cropped part to a cache file whose Uri
 * goes back as the result. The Intent's extras are read in two places: the aspect values in
 * onCreate and the output size in crop(). A missing or unreadable source ends the screen at once
 * with RESULT_CANCELED, so crop() is only reachable once a picture is showing.
 */
package com.alvalio.hookup.dating.trans.CustomView.Crop;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen started by CropImage.ActivityBuilder. "Crop" writes the part of the picture inside
 * the crop window, at the requested size, as a JPEG in the cache directory and returns its file
 * Uri (CropImage.getActivityResult); "Cancel" or back returns RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {

    /** Longest side the picture is decoded at; larger pictures are sampled down. */
    private static final int MAX_DECODE_SIZE = 2048;

    /**
     * Set from the layout in onCreate; crop() reads the crop region from the picture handed to it
     * there.
     */
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        cropImageView = findViewById(R.id.crop_image_view);

        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        // decode gives null on an IOException or when BitmapFactory cannot read the stream; both
        // cases cancel below, as a missing extra does.
        Bitmap bitmap = source == null ? null : decode(source);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
        // Absent extras default to 1:1; setAspectRatio ignores values that are not above 0 and
        // keeps its previous ratio.
        cropImageView.setAspectRatio(intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));

        findViewById(R.id.crop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.crop_done).setOnClickListener(v -> crop());
    }

    private void crop() {
        Intent intent = getIntent();
        // A width or height of 0, the default when the extra is absent, keeps the crop at the
        // decoded picture's pixel size, because getCroppedImage scales only when both are above 0.
        Bitmap cropped = cropImageView.getCroppedImage(intent.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0),
                intent.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0));
        // The millisecond timestamp gives each crop its own file name, so an earlier result Uri
        // keeps pointing at its own picture.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        finish();
    }

    /**
     * Decodes the picture, sampled so its longest side is at most MAX_DECODE_SIZE, and turned
     * upright from its EXIF orientation when it is a file.
     */
    private Bitmap decode(Uri uri) {
        ContentResolver resolver = getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
                // allocated; the stream is used up here, so a second one is opened for the real
                // decode.
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The sample size doubles until the integer quotient fits. Example: 5000x3000 gives
            // 5000/1 = 5000, 5000/2 = 2500, 5000/4 = 1250 ≤ 2048, so inSampleSize is 4 and the
            // decode is about 1250x750.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                int degree = BitmapUtil.getBitmapDegree(uri.getPath());
                if (degree != 0) {
                    bitmap = BitmapUtil.rotateBitmapByDegree(bitmap, degree);
                }
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
