package app.codec;

/**
 * Turns hex text into bytes, two digits per byte.
 */
public abstract class HexCodec {

    /**
     * Either case is accepted. An odd length or a non-hex digit throws IllegalArgumentException.
     */
    public static byte[] decode(char[] hex) {
        if ((hex.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of hex digits");
        }
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((digit(hex[2 * i]) << 4) | digit(hex[2 * i + 1]));
        }
        return out;
    }

    private static int digit(char c) {
        int value = Character.digit(c, 16);
        if (value < 0) {
            throw new IllegalArgumentException("Illegal hex digit " + c);
        }
        return value;
    }
}
