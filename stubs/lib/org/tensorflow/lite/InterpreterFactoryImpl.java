// Stand-in for the native part of TensorFlow Lite (the tensorflow-lite AAR: InterpreterFactoryImpl,
// NativeInterpreterWrapper and libtensorflowlite_jni.so), which is Android native code that cannot load
// on the JVM. TensorFlowLite finds this class by name (org.tensorflow.lite.InterpreterFactoryImpl) for
// the application runtime, as it would the real one. Its interpreter reads the model's input and output
// tensors (types, shapes, names) from the model's flatbuffer and checks and takes the inputs, but it
// computes nothing: after run() every output is filled with zeros.
package org.tensorflow.lite;

import org.tensorflow.lite.nnapi.NnApiDelegate;
import org.tensorflow.lite.schema.Model;
import org.tensorflow.lite.schema.QuantizationParameters;
import org.tensorflow.lite.schema.SubGraph;
import org.tensorflow.lite.schema.TensorType;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

class InterpreterFactoryImpl implements InterpreterFactoryApi {

    @Override
    public InterpreterApi create(File modelFile, InterpreterApi.Options options) {
        try {
            // The options are ignored in this stub, while TensorFlow Lite applies them (thread
            // count, delegates) to the native interpreter it builds.
            return new StandInInterpreter(ByteBuffer.wrap(Files.readAllBytes(modelFile.toPath())));
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read the model file " + modelFile, e);
        }
    }

    @Override
    public InterpreterApi create(ByteBuffer byteBuffer, InterpreterApi.Options options) {
        return new StandInInterpreter(byteBuffer);
    }

    @Override
    public String runtimeVersion() {
        // A fixed string in this stub, unlike TensorFlow Lite, which reports the version of its
        // loaded native runtime.
        return "stand-in";
    }

    @Override
    public String schemaVersion() {
        return "3";
    }

    @Override
    public NnApiDelegate.PrivateInterface createNnApiDelegateImpl(NnApiDelegate.Options options) {
        // Always throws in this stub, where TensorFlow Lite would build an NNAPI delegate.
        throw new UnsupportedOperationException("NNAPI is not available in the TensorFlow Lite stand-in");
    }

    /** The model's first subgraph's inputs and outputs; run() takes the inputs and zeroes the outputs. */
    static final class StandInInterpreter implements InterpreterApi {

        private final StandInTensor[] inputs;
        private final StandInTensor[] outputs;
        private Long lastRunNanos;
        private boolean closed;

        StandInInterpreter(ByteBuffer modelBuffer) {
            ByteBuffer buffer = modelBuffer.duplicate();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            SubGraph subGraph = Model.getRootAsModel(buffer).subgraphs(0);
            if (subGraph == null) {
                throw new IllegalArgumentException("The model has no subgraph");
            }
            inputs = new StandInTensor[subGraph.inputsLength()];
            for (int i = 0; i < inputs.length; i++) {
                inputs[i] = new StandInTensor(subGraph.tensors(subGraph.inputs(i)), i);
            }
            outputs = new StandInTensor[subGraph.outputsLength()];
            for (int i = 0; i < outputs.length; i++) {
                outputs[i] = new StandInTensor(subGraph.tensors(subGraph.outputs(i)), i);
            }
        }

        @Override
        public void run(Object input, Object output) {
            Map<Integer, Object> outputMap = new HashMap<>();
            outputMap.put(0, output);
            runForMultipleInputsOutputs(new Object[]{input}, outputMap);
        }

        @Override
        public void runForMultipleInputsOutputs(Object[] inputValues, Map<Integer, Object> outputValues) {
            checkNotClosed();
            long start = System.nanoTime();
            if (inputValues.length != inputs.length) {
                throw new IllegalArgumentException("The model has " + inputs.length + " inputs, " + inputValues.length + " given");
            }
            for (int i = 0; i < inputs.length; i++) {
                inputs[i].setFrom(inputValues[i]);
            }
            for (Map.Entry<Integer, Object> output : outputValues.entrySet()) {
                // Nothing is computed: the output tensor still holds its zeros.
                ((StandInTensor) getOutputTensor(output.getKey())).copyTo(output.getValue());
            }
            lastRunNanos = System.nanoTime() - start;
        }

        @Override
        public void allocateTensors() {
            // Does nothing past the closed check in this stub, while TensorFlow Lite allocates the
            // native tensor memory here.
            checkNotClosed();
        }

        @Override
        public void resizeInput(int idx, int[] dims) {
            resizeInput(idx, dims, false);
        }

        @Override
        public void resizeInput(int idx, int[] dims, boolean strict) {
            // Every resize throws in this stub, even one to the tensor's current shape, while
            // TensorFlow Lite resizes the input tensor.
            throw new UnsupportedOperationException("The TensorFlow Lite stand-in keeps the model's tensor shapes");
        }

        @Override
        public int getInputTensorCount() {
            return inputs.length;
        }

        @Override
        public int getInputIndex(String opName) {
            return indexOf(inputs, opName);
        }

        @Override
        public Tensor getInputTensor(int inputIndex) {
            checkNotClosed();
            // An index out of range throws ArrayIndexOutOfBoundsException in this stub, where
            // TensorFlow Lite throws IllegalArgumentException.
            return inputs[inputIndex];
        }

        @Override
        public int getOutputTensorCount() {
            return outputs.length;
        }

        @Override
        public int getOutputIndex(String opName) {
            return indexOf(outputs, opName);
        }

        @Override
        public Tensor getOutputTensor(int outputIndex) {
            checkNotClosed();
            if (outputIndex < 0 || outputIndex >= outputs.length) {
                throw new IllegalArgumentException("Invalid output Tensor index: " + outputIndex);
            }
            return outputs[outputIndex];
        }

        @Override
        public Long getLastNativeInferenceDurationNanoseconds() {
            // This stub times the Java-side copying of inputs and outputs, not a native inference,
            // so the figure says nothing about model speed.
            return lastRunNanos;
        }

        @Override
        public void close() {
            closed = true;
        }

        private void checkNotClosed() {
            if (closed) {
                throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
            }
        }

        private static int indexOf(StandInTensor[] tensors, String name) {
            for (StandInTensor tensor : tensors) {
                if (tensor.name().equals(name)) {
                    return tensor.index();
                }
            }
            throw new IllegalArgumentException("No tensor named " + name);
        }
    }

    /** A tensor of the model with its own zero-filled data. */
    static final class StandInTensor implements Tensor {

        private final DataType dataType;
        private final int[] shape;
        private final int[] shapeSignature;
        private final int index;
        private final String name;
        private final QuantizationParams quantizationParams;
        private final ByteBuffer data;

        StandInTensor(org.tensorflow.lite.schema.Tensor tensor, int index) {
            this.index = index;
            this.name = tensor.name() == null ? "" : tensor.name();
            this.dataType = toDataType(tensor.type());
            this.shape = new int[tensor.shapeLength()];
            for (int i = 0; i < shape.length; i++) {
                shape[i] = tensor.shape(i);
            }
            if (tensor.shapeSignatureLength() > 0) {
                shapeSignature = new int[tensor.shapeSignatureLength()];
                for (int i = 0; i < shapeSignature.length; i++) {
                    shapeSignature[i] = tensor.shapeSignature(i);
                }
            } else {
                shapeSignature = shape.clone();
            }
            QuantizationParameters q = tensor.quantization();
            quantizationParams = q != null && q.scaleLength() > 0 && q.zeroPointLength() > 0
                    ? new QuantizationParams(q.scale(0), (int) q.zeroPoint(0)) : new QuantizationParams(0f, 0);
            data = ByteBuffer.allocateDirect(numBytes()).order(ByteOrder.nativeOrder());
        }

        private static DataType toDataType(byte type) {
            switch (type) {
                case TensorType.FLOAT32:
                    return DataType.FLOAT32;
                case TensorType.INT32:
                    return DataType.INT32;
                case TensorType.UINT8:
                    return DataType.UINT8;
                case TensorType.INT64:
                    return DataType.INT64;
                case TensorType.STRING:
                    return DataType.STRING;
                case TensorType.BOOL:
                    return DataType.BOOL;
                case TensorType.INT16:
                    return DataType.INT16;
                case TensorType.INT8:
                    return DataType.INT8;
                default:
                    throw new IllegalArgumentException("Tensor type " + TensorType.name(type) + " is not supported by the stand-in");
            }
        }

        /** Takes the bytes of a ByteBuffer input (its start to its limit), which must fill the tensor. */
        void setFrom(Object src) {
            // TensorFlow Lite also takes Java arrays and other buffer types and checks the input's
            // shape; this stub takes ByteBuffers only and checks just the byte count.
            if (!(src instanceof ByteBuffer)) {
                throw new IllegalArgumentException("The TensorFlow Lite stand-in takes ByteBuffer inputs only");
            }
            ByteBuffer in = ((ByteBuffer) src).duplicate();
            in.rewind();
            if (in.limit() != data.capacity()) {
                throw new IllegalArgumentException("Cannot copy to a TensorFlowLite tensor (" + name + ") with "
                        + data.capacity() + " bytes from a Java Buffer with " + in.limit() + " bytes.");
            }
            ByteBuffer target = data.duplicate();
            target.clear();
            target.put(in);
        }

        /** Writes the tensor's bytes at the start of a ByteBuffer output. */
        void copyTo(Object dst) {
            // TensorFlow Lite also fills multidimensional Java arrays as outputs; this stub fills
            // ByteBuffers only.
            if (!(dst instanceof ByteBuffer)) {
                throw new IllegalArgumentException("The TensorFlow Lite stand-in fills ByteBuffer outputs only");
            }
            ByteBuffer out = ((ByteBuffer) dst).duplicate();
            if (out.capacity() < data.capacity()) {
                throw new IllegalArgumentException("Cannot copy from a TensorFlowLite tensor (" + name + ") with "
                        + data.capacity() + " bytes to a Java Buffer with " + out.capacity() + " bytes.");
            }
            out.clear();
            ByteBuffer source = data.duplicate();
            source.clear();
            out.put(source);
        }

        @Override
        public DataType dataType() {
            return dataType;
        }

        @Override
        public int numDimensions() {
            return shape.length;
        }

        @Override
        public int numBytes() {
            return numElements() * dataType.byteSize();
        }

        @Override
        public int numElements() {
            int n = 1;
            for (int dim : shape) {
                n *= dim;
            }
            return n;
        }

        @Override
        public int[] shape() {
            return shape.clone();
        }

        @Override
        public int[] shapeSignature() {
            return shapeSignature.clone();
        }

        @Override
        public int index() {
            return index;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public QuantizationParams quantizationParams() {
            return quantizationParams;
        }

        @Override
        public ByteBuffer asReadOnlyBuffer() {
            return data.asReadOnlyBuffer().order(ByteOrder.nativeOrder());
        }
    }
}
