package unnamed;

/**
 * Stateful incremental digest accumulator.
 *
 * Maintains a 64-byte internal buffer, an 8-word state (32 bytes) and a
 * block counter. The public methods only provide two operations:
 * - update(byte[], int): feed message bytes (buffer + compress)
 * - digest(): finalize padding and return the 32-byte digest
 *
 * The cryptographic core lives in DigestCore.
 */
public final class IncrementalDigest {
    private int bufferLength;
    private byte[] buffer = new byte[64];
    private byte[] state;

    private int blockCount;

    public IncrementalDigest() {
        // Cloned so that compression never writes into the shared initVector.
        state = DigestCore.initVector.clone();
        blockCount = 0;
    }

    /**
     * Compress a single complete 64-byte block into the internal state.
     * This is a private helper called by update/digest.
     */
    private void processBlock(byte[] block) {
        byte[] hashResult = DigestCore.compressBlock(state, block);
        // Updated in place, so the array returned by digest() is this live state.
        System.arraycopy(hashResult, 0, state, 0, state.length);
        // Counts compressed blocks, which padMessage turns into the bit count already hashed.
        blockCount++;
    }

    /**
     * Flush the internal buffer into the state by processing the whole
     * 64-byte buffer. After flushing, the buffer length resets to 0.
     */
    private void flushBuffer() {
        int processedBytes = 0;
        byte[] currentBlock = new byte[64];

        // This loop body runs exactly once: the whole 64-byte buffer becomes one block.
        while (processedBytes < 64) {
            System.arraycopy(buffer, 0, currentBlock, 0, 64);
            processedBytes += 64;
            processBlock(currentBlock);
        }
        bufferLength = 0;
    }

    /**
     * Add the first `length` bytes of the input to the incremental digest:
     * if the buffer cannot hold the full input, flush buffers and
     * process complete blocks until the remainder fits into the buffer.
     */
    public final void update(byte[] input, int length) {
        int inputPos = 0;
        int spaceAvailable = 64 - bufferLength;

        // If the input exactly fills the free space, nothing is compressed yet. The full buffer is
        // compressed by the next update() or through digest() padding.
        if (spaceAvailable < length) {
            System.arraycopy(input, 0, buffer, bufferLength, spaceAvailable);
            length -= spaceAvailable;
            inputPos += spaceAvailable;
            flushBuffer();

            // The loop stops at 64 or fewer bytes, so a final full block stays buffered instead of
            // being compressed.
            while (length > 64) {
                System.arraycopy(input, inputPos, buffer, 0, 64);
                length -= 64;
                inputPos += 64;
                flushBuffer();
            }
        }

        System.arraycopy(input, inputPos, buffer, bufferLength, length);
        bufferLength += length;
    }

    /**
     * Finalize the digest: copy remaining buffer, pad the message using
     * DigestCore.padMessage, process resulting blocks and return the current
     * state (32 bytes).
     */
    public final byte[] digest() {
        byte[] block = new byte[64];
        // Holds the 0–64 bytes not yet compressed. With 64 bytes, padding yields two blocks.
        byte[] remainingBuffer = new byte[bufferLength];
        System.arraycopy(buffer, 0, remainingBuffer, 0, remainingBuffer.length);

        byte[] paddedData = DigestCore.padMessage(remainingBuffer, blockCount);
        int processedOffset = 0;

        while (processedOffset < paddedData.length) {
            System.arraycopy(paddedData, processedOffset, block, 0, block.length);
            processedOffset += block.length;
            processBlock(block);
        }

        // No reset happens here, and the live state array is returned. Further update() or
        // digest() calls continue from it.
        return state;
    }
}
