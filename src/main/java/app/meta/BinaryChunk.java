package app.meta;

/**
 * Stores the width, height and PNG bytes of a screenshot as given; the array is not copied.
 */
public class BinaryChunk
{
    public int width;
    public int height;
    public byte[] data;

    public BinaryChunk(final int width, final int height, final byte[] data)
    {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
