package org.tensorflow.lite;

import java.nio.ByteBuffer;

/**
 * Stand-in for TensorFlow Lite's Interpreter, whose native library loads only on Android
 * devices. It reads no weights: its one output is the mean of all the input floats, so a
 * bright picture scores near 1 and a dark one near 0.
 */
public class Interpreter {

    public Interpreter(ByteBuffer model) {
    }

    public void allocateTensors() {
    }

    /**
     * Any index gives a tensor here; the real Interpreter throws for an index it lacks.
     */
    public Tensor getOutputTensor(int outputIndex) {
        return new Tensor() {
            public DataType dataType() {
                return DataType.FLOAT32;
            }

            public int numDimensions() {
                return 2;
            }

            public int numBytes() {
                return 4;
            }

            public int numElements() {
                return 1;
            }

            public int[] shape() {
                return new int[]{1, 1};
            }

            public int[] shapeSignature() {
                return shape();
            }

            public int index() {
                return outputIndex;
            }

            public String name() {
                return "output";
            }

            public QuantizationParams quantizationParams() {
                return new QuantizationParams(0f, 0);
            }

            public ByteBuffer asReadOnlyBuffer() {
                return ByteBuffer.allocate(4).asReadOnlyBuffer();
            }
        };
    }

    public void run(Object input, Object output) {
        ByteBuffer in = (ByteBuffer) input;
        int count = in.capacity() / 4;
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += in.getFloat(i * 4);
        }
        ((ByteBuffer) output).putFloat(0, (float) (sum / count));
    }
}
