package app.meta;

/**
 * Stores the length, flags and array as given; the array is not copied.
 */
public class BinaryChunk
{
    public int length;
    public int flags;
    public byte[] data;

    public BinaryChunk(final int l, final int f, final byte[] d)
    {
        length = l;
        flags = f;
        data = d;
    }
}
