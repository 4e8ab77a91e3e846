/*
 * Runs a bundled TensorFlow Lite image model, Snap, on a bitmap loaded from a resource or a file,
 * and returns a yes-or-no answer from its output. Each public entry point decodes the image,
 * scales it to 256x256, and converts a 224x224 region into a direct float buffer. That buffer is
 * then passed to the model. The static imgData and intValues fields are reallocated on every call
 * and shared by all callers.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;

import com.alvalio.hookup.dating.trans.ml.Snap;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public class SnapUtils {

    // image dim 224x224x3
    // Batch size
    private static int DIM_BATCH_SIZE = 1;
    // Channels per pixel
    private static int DIM_PIXEL_SIZE = 3;
    // Input image width
    private static int INPUT_WIDTH = 224;
    // Input image height
    private static int INPUT_HEIGHT = 224;
    // Number of bytes per channel value (float)
    private static int BYTES_PER_CHANNEL_NUM = 4;

    private static ByteBuffer imgData;
    private static int[] intValues;

    private static ByteBuffer convertBitmapToByteBuffer(Bitmap bitmap) {

        // The capacity is 1 x 224 x 224 pixels x 3 channels x 4 bytes = 602,112 bytes, one 32-bit
        // float per channel value.
        imgData = ByteBuffer.allocateDirect(DIM_BATCH_SIZE * (INPUT_WIDTH * INPUT_HEIGHT) * (BYTES_PER_CHANNEL_NUM * DIM_PIXEL_SIZE));
        // Byte order is set before any float is written, so every putFloat uses little-endian
        // order.
        imgData.order(ByteOrder.LITTLE_ENDIAN);
        imgData.rewind();
        intValues = new int[(INPUT_WIDTH * INPUT_HEIGHT)];

        // Convert the image to floating point.
        int w = bitmap.getWidth(), h = bitmap.getHeight();

        // For the 256x256 bitmaps passed in, both offsets are (256 - 224) / 2 = 16, which takes
        // the middle region. For an image narrower or shorter than 224, the offset is clamped to
        // 0.
        int startX = Math.max((w - INPUT_WIDTH) / 2, 0);
        int startY = Math.max((h - INPUT_HEIGHT) / 2, 0);
        // A stride of INPUT_WIDTH packs the copied rows one after another in intValues.
        bitmap.getPixels(intValues, 0, INPUT_WIDTH, startY, startX, INPUT_WIDTH, INPUT_HEIGHT);
        long startTime = SystemClock.uptimeMillis();
        // BGR order with per-channel mean subtraction
        for (final int val : intValues) {
            final int r = Color.red(val);
            final int g = Color.green(val);
            final int b = Color.blue(val);
            imgData.putFloat((b - 104));
            imgData.putFloat(g - 117);
            imgData.putFloat((r - 123));
        }

        long endTime = SystemClock.uptimeMillis();
        return imgData;
    }

    // Returns true when the second model output exceeds 0.5
    private static boolean Snap(ByteBuffer imgData, Context context) {
        // A new model is created for each call and closed after its output is read. An IOException
        // returns false, the same answer as a negative result.
        try {
            Snap model = Snap.newInstance(context);

            // Creates inputs for reference.
            TensorBuffer inputFeature0 = TensorBuffer.createFixedSize(new int[]{DIM_BATCH_SIZE, INPUT_HEIGHT, INPUT_WIDTH, DIM_PIXEL_SIZE}, DataType.FLOAT32);
            inputFeature0.loadBuffer(imgData);

            // Runs model inference and gets result.
            Snap.Outputs outputs = model.process(inputFeature0);
            TensorBuffer outputFeature0 = outputs.getOutputFeature0AsTensorBuffer();
            float[] r = outputFeature0.getFloatArray();

            boolean result = false;
            // Only index 1 of the output is compared with 0.5. If the output has fewer than two
            // values, the result stays false.
            for(int i = 0; i < r.length; i++){
                if(i == 1){
                    result = r[i] > 0.5;
                }
            }
            // Releases model resources if no longer used.
            model.close();

            return result;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean SnapResource(Context ct, int int_image){
        Bitmap mBitmap = BitmapFactory.decodeResource(ct.getResources(), int_image);

        // Both dimensions are forced to 256, so the aspect ratio is not kept, and filtering is
        // enabled for the resize.
        mBitmap = Bitmap.createScaledBitmap(mBitmap, 256, 256, true);
        ByteBuffer imgData = convertBitmapToByteBuffer(mBitmap);
        return Snap(imgData, ct);
    }

    public static boolean SnapFile(Context ct, String path){
        Bitmap mBitmap = BitmapFactory.decodeFile(path);
        // A path that cannot be decoded yields a null bitmap and returns false before any scaling.
        if (mBitmap == null) {
            return false;
        }
        mBitmap = Bitmap.createScaledBitmap(mBitmap, 256, 256, true);
        ByteBuffer imgData = convertBitmapToByteBuffer(mBitmap);
        return Snap(imgData, ct);
    }
}
