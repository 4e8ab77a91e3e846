package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alvalio.hookup.dating.trans.ml.Nsfw;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

/**
 * Runs the ml/Nsfw model on a picture, the same way SnapUtils runs ml/Snap: the picture is scaled
 * to 256×256, its centre 224×224 crop becomes BGR floats less the channel means, and the second
 * output is the NSFW score.
 */
public class NsfwUtils {

    // image dim 224x224x3
    private static final int DIM_BATCH_SIZE = 1;
    private static final int DIM_PIXEL_SIZE = 3;
    private static final int INPUT_WIDTH = 224;
    private static final int INPUT_HEIGHT = 224;
    // Number of bytes per channel value (float)
    private static final int BYTES_PER_CHANNEL_NUM = 4;

    private static ByteBuffer convertBitmapToByteBuffer(Bitmap bitmap) {
        ByteBuffer imgData = ByteBuffer.allocateDirect(DIM_BATCH_SIZE * (INPUT_WIDTH * INPUT_HEIGHT) * (BYTES_PER_CHANNEL_NUM * DIM_PIXEL_SIZE));
        imgData.order(ByteOrder.LITTLE_ENDIAN);
        int[] intValues = new int[INPUT_WIDTH * INPUT_HEIGHT];

        // Centred crop; (256 − 224) / 2 = 16 on each side for the 256×256 bitmap.
        int startX = Math.max((bitmap.getWidth() - INPUT_WIDTH) / 2, 0);
        int startY = Math.max((bitmap.getHeight() - INPUT_HEIGHT) / 2, 0);
        bitmap.getPixels(intValues, 0, INPUT_WIDTH, startX, startY, INPUT_WIDTH, INPUT_HEIGHT);
        // BGR order with per-channel mean subtraction
        for (final int val : intValues) {
            imgData.putFloat(Color.blue(val) - 104);
            imgData.putFloat(Color.green(val) - 117);
            imgData.putFloat(Color.red(val) - 123);
        }
        return imgData;
    }

    // Returns true when the second model output exceeds 0.5
    private static boolean Nsfw(ByteBuffer imgData, Context context) {
        try {
            Nsfw model = Nsfw.newInstance(context);

            TensorBuffer inputFeature0 = TensorBuffer.createFixedSize(new int[]{DIM_BATCH_SIZE, INPUT_HEIGHT, INPUT_WIDTH, DIM_PIXEL_SIZE}, DataType.FLOAT32);
            inputFeature0.loadBuffer(imgData);

            Nsfw.Outputs outputs = model.process(inputFeature0);
            float[] r = outputs.getOutputFeature0AsTensorBuffer().getFloatArray();
            // An output with fewer than two values counts as safe.
            boolean result = r.length > 1 && r[1] > 0.5;
            // Releases model resources if no longer used.
            model.close();

            return result;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when the picture at path is judged NSFW.
     */
    public static boolean NsfwFile(Context ct, String path) {
        Bitmap mBitmap = BitmapFactory.decodeFile(path);
        if (mBitmap == null) {
            return false;
        }
        mBitmap = Bitmap.createScaledBitmap(mBitmap, 256, 256, true);
        return Nsfw(convertBitmapToByteBuffer(mBitmap), ct);
    }
}
