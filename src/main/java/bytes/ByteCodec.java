package bytes;

/**
 * The codec the byte blobs call. Their payloads are hidden strings, and nothing here decodes them:
 * every call gives an empty array.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    public static byte[] toBytes(String encoded) {
        return new byte[0];
    }
}
