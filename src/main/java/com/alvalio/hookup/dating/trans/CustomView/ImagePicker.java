/*
 * Keeps a single pending request: the callback, the crop flag and the camera's target file are
 * fields set when a pick starts and read when the host passes on the result, so those results must
 * reach this same instance. A camera start first checks the CAMERA permission and asks for it when
 * missing; the passed-on permission result then opens the camera. onResult turns camera and
 * gallery results into a file Uri, hands it to onPickImage, and can then open the crop screen,
 * whose result comes back through the same method.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alvalio.hookup.dating.trans.CustomView.Crop.CropImage;
import com.alvalio.hookup.dating.trans.Utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery for an Activity or a Fragment, which
 * must pass on their onActivityResult and onRequestPermissionsResult. The picture arrives in
 * Callback.onPickImage as a file:// Uri of a copy in the cache directory; with setCropImage(true)
 * the crop screen then opens (Common.CropImage) and its result arrives in Callback.onCropImage.
 */
public class ImagePicker {

    /**
     * getUriForFile fails when no FileProvider is configured with exactly this authority.
     */
    private static final String AUTHORITY = "com.alvalio.hookup.dating.trans.fileprovider";

    /**
     * onResult tells the results apart by these codes, so they must differ from each other and
     * from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static final int REQUEST_CAMERA = 0x3101;
    private static final int REQUEST_GALLERY = 0x3102;
    private static final int REQUEST_CAMERA_PERMISSION = 0x3103;

    private Callback callback;
    private boolean cropImage;
    /**
     * Replaced each time cameraIntent builds an intent, and read when the camera result comes
     * back, because the camera app writes the photo there instead of returning it.
     */
    private File cameraFile;

    /**
     * Handed the picked picture and, when cropping, the cropped one. cropConfig sets the crop
     * screen's options before it opens; by default the crop window is square.
     */
    public abstract static class Callback {

        public abstract void onPickImage(Uri imageUri);

        public void onCropImage(Uri imageUri) {
        }

        public void cropConfig(CropImage.ActivityBuilder builder) {
        }
    }

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    public void startCamera(Activity activity, Callback callback) {
        this.callback = callback;
        if (hasCameraPermission(activity)) {
            activity.startActivityForResult(cameraIntent(activity), REQUEST_CAMERA);
        } else {
            // If permission is refused, nothing further happens: onRequestPermissionsResult opens
            // the camera only when it was granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    public void startCamera(Fragment fragment, Callback callback) {
        this.callback = callback;
        if (hasCameraPermission(fragment.requireContext())) {
            fragment.startActivityForResult(cameraIntent(fragment.requireContext()), REQUEST_CAMERA);
        } else {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    public void ToImage(Activity activity, Callback callback) {
        this.callback = callback;
        // No permission is checked before the gallery request.
        activity.startActivityForResult(galleryIntent(), REQUEST_GALLERY);
    }

    public void ToImage(Fragment fragment, Callback callback) {
        this.callback = callback;
        fragment.startActivityForResult(galleryIntent(), REQUEST_GALLERY);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION && granted(grantResults)) {
            activity.startActivityForResult(cameraIntent(activity), REQUEST_CAMERA);
        }
    }

    public void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION && granted(grantResults)) {
            fragment.startActivityForResult(cameraIntent(fragment.requireContext()), REQUEST_CAMERA);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        onResult(activity, null, activity, requestCode, resultCode, data);
    }

    public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        onResult(null, fragment, fragment.requireContext(), requestCode, resultCode, data);
    }

    private void onResult(Activity activity, Fragment fragment, Context context, int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped, as are results that reach an instance on which no pick
        // was started.
        if (resultCode != Activity.RESULT_OK || callback == null) {
            return;
        }
        Uri picked;
        if (requestCode == REQUEST_CAMERA) {
            // The camera result carries no picture; the photo is in cameraFile, which cameraIntent
            // passed as EXTRA_OUTPUT.
            picked = Uri.fromFile(cameraFile);
        } else if (requestCode == REQUEST_GALLERY) {
            picked = copyToCache(context, data.getData());
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Returns at once so a cropped picture is not handed to onPickImage again or sent to
            // be cropped a second time.
            callback.onCropImage(CropImage.getActivityResult(data).getUri());
            return;
        } else {
            return;
        }
        // onPickImage is called before the crop screen opens, even when cropping.
        callback.onPickImage(picked);
        if (cropImage) {
            // Exactly one of activity and fragment is non-null, depending on which
            // onActivityResult overload passed the result on.
            Common.CropImage(activity, fragment, picked, callback);
        }
    }

    private static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean granted(int[] grantResults) {
        // Only the first entry is checked because only the CAMERA permission is ever requested.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The camera writes into a new file in the cache directory, shared through the FileProvider.
     */
    private Intent cameraIntent(Context context) {
        cameraFile = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(context, AUTHORITY, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // These flags let the camera app write the photo through the FileProvider content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Callers read the picture through Uri.getPath() as a file, so a gallery content:// Uri is
     * copied into the cache directory first.
     */
    private static Uri copyToCache(Context context, Uri source) {
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A read or write failure escapes from onActivityResult as an unchecked exception, and
            // onPickImage is then not called.
            throw new IllegalStateException("Cannot read picked image " + source, e);
        }
        return Uri.fromFile(file);
    }
}
