package app.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fields are filled only by parse; a directly constructed instance has null arrays.
 */
public class NinePatchChunk {
    /**
     * Represents a padding.
     */
    public Rect padding = new Rect();
    /**
     * Represents all horizontal patches.
     */
    public int[] xDivisions;
    /**
     * Represents all vertical patches.
     */
    public int[] yDivisions;
    /**
     * Represents colors on the nine patch.
     */
    public int[] colors;

    /**
     * Validate the 9-patch scaler chunk
     */
    private static void validateDivisionCount(int size) {
        // Counts must be even and non-zero. For example 2 or 4 pass, while 0 or 3 throw.
        if (size == 0 || (size & 0x01) != 0) {
            throw new RuntimeException("invalid nine-patch: " + size);
        }
    }

    /**
     * Deserialize a serialized a {@link NinePatchChunk} instance from
     * a byte array.
     *
     * @param array The serialized {@link NinePatchChunk} instance.
     * @return The newly created {@link NinePatchChunk} instance.
     */
    public static NinePatchChunk parse(byte[] array) {
        // Multi-byte fields are read in the device's byte order, not in big-endian order.
        ByteBuffer buffer = ByteBuffer.wrap(array).order(ByteOrder.nativeOrder());

        // A zero first byte means no chunk, so null is returned instead of an instance.
        if (buffer.get() == 0) {
            return null;
        }

        NinePatchChunk chunk = new NinePatchChunk();
        // Each count is one signed byte, so only 0 to 127 give a usable array size. Colors are not
        // validated.
        chunk.xDivisions = new int[buffer.get()];
        chunk.yDivisions = new int[buffer.get()];
        chunk.colors = new int[buffer.get()];

        validateDivisionCount(chunk.xDivisions.length);
        validateDivisionCount(chunk.yDivisions.length);

        // skip 8 bytes
        buffer.getInt();
        buffer.getInt();

        // The 32-byte header is 4 count bytes, 8 skipped, 16 of padding and 4 skipped. With 2 x, 2
        // y and 9 colors the array needs 32 + 4 × 13 = 84 bytes.
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();

        // skip 4 bytes
        buffer.getInt();

        readInts(chunk.xDivisions, buffer);
        readInts(chunk.yDivisions, buffer);
        readInts(chunk.colors, buffer);

        return chunk;
    }

    /**
     * Read array of 32-bit signed ints from byte buffer.
     */
    private static void readInts(int[] data, ByteBuffer buffer) {
        int len = data.length;
        for (int i = 0; i < len; i++) {
            data[i] = buffer.getInt();
        }
    }
}
