package bytes;

/**
 * Base of the byte blobs in com.google.android.gms.common: each is made with a byte array and
 * gives its own encoded bytes.
 */
public abstract class ByteBlobBase {
    private final byte[] bytes;

    protected ByteBlobBase(byte[] bytes) {
        this.bytes = bytes;
    }

    protected abstract byte[] computeBytes();
}
