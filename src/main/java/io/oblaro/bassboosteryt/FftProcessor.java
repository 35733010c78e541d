/*
 * Computes a magnitude spectrum from a block of float samples with a radix-2 FFT. The constructor
 * rounds the sample count up to a power of two. It then precomputes per-stage sine and cosine
 * tables and a bit-reversal map. transform copies the input into shared real and imag buffers and
 * zero-pads them. It runs the butterfly stages in the order the tables were filled, reorders the
 * results by bit reversal and returns scaled magnitudes. The returned array is the same internal
 * buffer on every call, so the next transform overwrites it.
 */
package io.oblaro.bassboosteryt;

public final class FftProcessor {
    private int[] reverseIndex;
    private int levels;
    private int size;
    private int halfSize;
    private float[] real;
    private float[] imag;
    private float[] magnitudes;
    private float[] sinTable;
    private float[] cosTable;
    
    public FftProcessor(final int sampleCount) {
        // levels is the base-2 logarithm of sampleCount, rounded up. For example, 1000 samples
        // give levels 10, size 1024 and halfSize 512, and each table holds levels*halfSize = 5120
        // entries.
        this.levels = (int)Math.ceil(Math.log(sampleCount) / Math.log(2.0));
        this.size = (int)Math.pow(2.0, this.levels);
        this.halfSize = this.size >> 1;
        this.real = new float[this.size];
        this.imag = new float[this.size];
        this.magnitudes = new float[this.halfSize];
        this.sinTable = new float[this.levels * this.halfSize];
        this.cosTable = new float[this.levels * this.halfSize];
        this.initTables();
    }
    
    /**
     * Moves the value's low bit, value minus twice half, into result once per pass. For example,
     * value 3 with bits 3 gives result 1, then 3, then 6, which reverses 011 into 110.
     */
    private static int reverseBits(int value, final int bits) {
        int i = 0;
        int result = 0;
        while (i < bits) {
            final int half = value >> 1;
            result = (result << 1) + value - (half << 1);
            ++i;
            value = half;
        }
        return result;
    }
    
    private void initTables() {
        int span = this.halfSize;
        int shift = this.levels - 1;
        int index = 0;
        for (int j = 0; j < this.levels; ++j) {
            // The inner loop also advances k, so each block spans 2*span and each stage stores
            // exactly halfSize entries. Both tables are sized to match this.
            for (int k = 0; k < this.size; k += span) {
                for (int l = 0; l < span; ++l) {
                    // Because span equals 2^shift, k >> shift stays the same across a block. Every
                    // entry in a block therefore shares the angle 2π·reverse(block)/size.
                    final float angle = reverseBits(k >> shift, this.levels) * (float) (2 * Math.PI) / this.size;
                    this.sinTable[index] = (float)Math.sin(angle);
                    this.cosTable[index] = (float)Math.cos(angle);
                    ++k;
                    ++index;
                }
            }
            --shift;
            span >>= 1;
        }
        // Maps each position to its bit-reversed position, which the final reordering in transform
        // uses.
        this.reverseIndex = new int[this.size];
        for (int position = 0; position < this.size; ++position) {
            this.reverseIndex[position] = reverseBits(position, this.levels);
        }
    }
    
    public final float[] transform(final float[] array) {
        int span = this.halfSize;
        // array.length must not exceed size, or these writes run past real and imag.
        for (int j = 0; j < array.length; ++j) {
            this.real[j] = array[j];
            this.imag[j] = 0.0f;
        }
        // Zero-pads the rest of the buffers, which also clears data left over from a previous
        // call.
        for (int k = array.length; k < this.size; ++k) {
            this.real[k] = 0.0f;
            this.imag[k] = 0.0f;
        }
        int index = 0;
        for (int l = 0; l < this.levels; ++l) {
            for (int start = 0; start < this.size; start += span) {
                // This loop also advances start, so the outer loop skips the lower half of each
                // pair. index walks the tables in the same order initTables filled them, so the
                // two loops must stay in step.
                for (int step = 0; step < span; ++step) {
                    final float cos = this.cosTable[index];
                    final float sin = this.sinTable[index];
                    // Multiplies the lower element by cos − i·sin. The top element then becomes
                    // top + product and the lower element becomes top − product.
                    final float tempReal = this.real[start + span] * cos + this.imag[start + span] * sin;
                    final float tempImag = this.imag[start + span] * cos - this.real[start + span] * sin;
                    this.real[start + span] = this.real[start] - tempReal;
                    this.imag[start + span] = this.imag[start] - tempImag;
                    this.real[start] += tempReal;
                    this.imag[start] += tempImag;
                    ++index;
                    ++start;
                }
            }
            span >>= 1;
        }
        // The stages leave the outputs in bit-reversed order. Swapping only when target > position
        // exchanges each pair once.
        for (int position = 0; position < this.size; ++position) {
            final int target = this.reverseIndex[position];
            if (target > position) {
                final float swapReal = this.real[position];
                this.real[position] = this.real[target];
                this.real[target] = swapReal;
                final float swapImag = this.imag[position];
                this.imag[position] = this.imag[target];
                this.imag[target] = swapImag;
            }
        }
        for (int bin = 0; bin < this.halfSize; ++bin) {
            // Keeps only the first halfSize bins, each divided by size. For example, 1024 samples
            // that are all 1.0 give bin 0 = 1024/1024 = 1.0.
            this.magnitudes[bin] = Math.abs((float)Math.sqrt(this.real[bin] * this.real[bin] + this.imag[bin] * this.imag[bin]) / this.size);
        }
        return this.magnitudes;
    }
}
