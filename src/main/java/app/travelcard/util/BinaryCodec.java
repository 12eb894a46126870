/*
 * Static helpers for the card's bit-level data and for encoding bytes as hex, Base64 or deflate
 * output. getBit locates a bit by counting from the most significant bit of byte 0. readBits,
 * readLongBits, readFlag, readNextFlag and readSignedBits build values from getBit, placing the
 * first bit read in the least significant position. toHex, toBase64 and compress do not depend on
 * the bit readers.
 */
package app.travelcard.util;

import app.text.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;

/**
 * Will dig through the bits and bytes as necessary
 */
public class BinaryCodec {
    public final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public static final char[] BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Reverse lookup for BASE64_CHARS, indexed by ASCII code; the static block fills it, and
     * characters outside the alphabet stay 0.
     */
    public static final int[] BASE64_INDEX = new int[128];

    static {
        for (int i = 0; i < BASE64_CHARS.length; i++)
            BASE64_INDEX[BASE64_CHARS[i]] = i;
    }

    public static int readSignedBits(final byte[] bytes, final int pos, final int length) {
        if (length < 1 || length > 32)
            throw new IllegalArgumentException("Length must has be between 1 and 32!");

        int firstBit = readBits(bytes, pos, length - 1);
        boolean signBit = readFlag(bytes, pos + length - 1);
        if (signBit) {
            // The last bit read is the sign; for example, length 4 with low bits 3 and the sign
            // set gives -(8 - 3) = -5, the two's-complement value of 0b1011.
            int offset = (1 << (length - 1));
            return -(offset - firstBit);
        } else {
            return firstBit;
        }
    }

    public static String toHex(final byte[] bytes) {
        final char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops sign extension, so the byte 0xAF yields indexes 10 and 15
            // and prints "AF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static byte[] compress(final byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);

        // The output stream starts at the input size and grows as needed; the loop drains the
        // deflater in 1024-byte chunks until finished() reports that all input has been written.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);

        deflater.finish();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        byte[] deflateOutput = outputStream.toByteArray();

        // end releases the deflater's native memory; the result is in zlib format at the default
        // compression level.
        deflater.end();
        return deflateOutput;
    }

    public static int getBit(final byte[] bytes, final int pos) {
        final int noOfBits = (bytes.length * 8) - 1;

        if (pos < 0 || pos > noOfBits)
            throw new IllegalArgumentException(StringHelper.newBuilderWith("Index argument [", pos,
                    "] must between 0 and no. of bits in array [")
                    .append(bytes.length * 8).append("]")
                    .toString());

        final int byt = pos / 8;
        // The total bit count is a multiple of 8 minus 1, so index equals 7 - pos % 8: pos 0 reads
        // the top bit of byte 0 and pos 7 its lowest bit.
        final int index = (noOfBits - pos) % 8;

        return ((bytes[byt] >> index) & 0x01);
    }

    public static int readBits(final byte[] bytes, final int pos, final int length) {
        if (length < 1 && length > 31)
            throw new IllegalArgumentException("Length must has be between 1 and 31, since a Java int is signed!");

        int retVal = 0;
        // The bit at pos + i lands in bit i of the result; for example, byte 0xC0 read from pos 0
        // with length 3 gives 1 + 2 + 0 = 3.
        for (int i = 0; i < length; i++)
            retVal |= getBit(bytes, pos + i) << i;

        return retVal;
    }

    public static long readLongBits(
            final byte[] bytes,
            final int pos,
            final int length) {

        if (length > 63)
            throw new IllegalArgumentException("Length has to be less than 63, since a Java long is signed!");

        long retVal = 0;
        // Each bit is widened to long before shifting, because an int shift by 32 or more wraps
        // around and would fold high bits onto low ones.
        for (int i = 0; i < length; i++)
            retVal |= (long) getBit(bytes, pos + i) << i;

        return retVal;
    }

    public static boolean readFlag(byte[] contents, int pos) {
        return readBits(contents, pos, 1) == 1;
    }

    public static boolean readNextFlag(byte[] contents, AtomicInteger pos) {
        // getAndIncrement reads the current position and advances it by one, so repeated calls
        // walk through consecutive flags.
        return readBits(contents, pos.getAndIncrement(), 1) == 1;
    }

    /**
     * @param data
     *         to be encoded
     * @return the encoded string
     */
    public static String toBase64(final byte[] data) {
        //Size is given by 8n bits encoded as (6n rounded up to nearest multiple of 4):
        final int size = ((data.length + 2) / 3) * 4;
        final char[] base64 = new char[size];

        int index = 0;

        // Each group of up to three input bytes becomes four characters; missing bytes are read as
        // 0, and their characters are overwritten with '=' afterwards.
        for (int srcPos = 0; srcPos < data.length; ) {
            final byte b1 = data[srcPos++];
            byte b2 = 0;
            byte b3 = 0;
            if (srcPos < data.length) {
                b2 = data[srcPos++];
                if (srcPos < data.length)
                    b3 = data[srcPos++];
            }

            base64[index++] = BASE64_CHARS[0x3F & (b1 >> 2)];
            // Masking b2 and b3 with 0xFF keeps sign extension out of the shifted-in bits, while
            // the outer 0x3F mask discards b1's high bits.
            base64[index++] = BASE64_CHARS[0x3F & ((b1 << 4) | ((0xFF & b2) >> 4))];
            base64[index++] = BASE64_CHARS[0x3F & ((b2 << 2) | ((0xFF & b3) >> 6))];
            base64[index++] = BASE64_CHARS[0x3F & b3];
        }

        //Paddin' time
        int paddingNeeded = data.length % 3;
        // Case 1 falls through to case 2, so one leftover byte gets two '=' and two leftover bytes
        // get one; for example, the single byte 0x4D encodes as "TQ==".
        switch (paddingNeeded) {
            case 1:
                base64[--index] = '=';
            case 2:
                base64[--index] = '=';
                break;
            default:
                //No need to pad, use result as calculated.
        }

        return new String(base64);
    }
}
