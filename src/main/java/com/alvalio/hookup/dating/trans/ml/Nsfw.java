/*
 * Loads the TensorFlow Lite model stored as the app asset "nsfw.tflite" and runs inference with
 * one input tensor and one output tensor. A caller gets an instance from newInstance, passes a
 * TensorBuffer to process and reads the FLOAT32 result from the returned Outputs. Each process
 * call allocates a new output buffer, so results from earlier calls are not overwritten. close
 * releases the loaded model.
 */
package com.alvalio.hookup.dating.trans.ml;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public final class Nsfw {
    private final Model model;

    private Nsfw(@NonNull Context context, Model.Options options) throws IOException {
        // createModel reads the named asset through the context with the given options and throws
        // IOException if the asset cannot be loaded.
        model = Model.createModel(context, "nsfw.tflite", options);
        new MetadataExtractor(model.getData());
    }

    @NonNull
    public static Nsfw newInstance(@NonNull Context context) throws IOException {
        // Uses the options builder's defaults.
        return new Nsfw(context, new Model.Options.Builder().build());
    }

    @NonNull
    public static Nsfw newInstance(@NonNull Context context, Model.Options options) throws IOException {
        return new Nsfw(context, options);
    }

    @NonNull
    public Outputs process(@NonNull TensorBuffer inputFeature0) {
        Outputs outputs = new Outputs(model);
        // The input's backing buffer goes in as input 0, and the map from Outputs sends output 0
        // into that object's own TensorBuffer, so run fills it in place.
        model.run(new Object[]{inputFeature0.getBuffer()}, outputs.getBuffer());
        return outputs;
    }

    public void close() {
        model.close();
    }

    public class Outputs {
        private TensorBuffer outputFeature0;

        private Outputs(@NonNull Model model) {
            // The shape is read from the loaded model, so the buffer always matches the model's
            // first output tensor, read as FLOAT32.
            outputFeature0 = TensorBuffer.createFixedSize(model.getOutputTensorShape(0), DataType.FLOAT32);
        }

        @NonNull
        public TensorBuffer getOutputFeature0AsTensorBuffer() {
            return outputFeature0;
        }

        @NonNull
        private Map<Integer, Object> getBuffer() {
            Map<Integer, Object> outputs = new HashMap<>();
            // Key 0 is the output tensor index used when the buffer was sized.
            outputs.put(0, outputFeature0.getBuffer());
            return outputs;
        }
    }
}
