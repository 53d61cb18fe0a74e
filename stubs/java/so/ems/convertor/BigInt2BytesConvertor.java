// Stand-in for the host's BigInt2BytesConvertor: keeps a file's bytes in a data field as a BigInteger.
package so.ems.convertor;

import java.math.BigInteger;

public final class BigInt2BytesConvertor {

    public static final BigInt2BytesConvertor INSTANCE = new BigInt2BytesConvertor();

    private BigInt2BytesConvertor() {
    }

    /** The field's value for those bytes: a leading 1 byte keeps any leading zero bytes. */
    public BigInteger toData(byte[] bytes) {
        byte[] b = new byte[bytes.length + 1];
        b[0] = 1;
        System.arraycopy(bytes, 0, b, 1, bytes.length);
        return new BigInteger(b);
    }
}
