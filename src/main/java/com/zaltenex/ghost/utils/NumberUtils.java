package com.zaltenex.ghost.utils;

/**
 * Byte and unsigned conversions for the media SDK's packed ids. Byte order is big-endian: the
 * long 0x0000000100000002 gives the bytes 00 00 00 01 00 00 00 02, whose first four read back as
 * the int 1 and last four as 2.
 */
public class NumberUtils {

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xFF);
            value >>>= 8;
        }
        return bytes;
    }

    /**
     * Reads the first four bytes; a shorter array is read as if padded with leading zeros.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        int count = Math.min(4, bytes.length);
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * The int as unsigned, e.g. -1 gives 4294967295.
     */
    public static long intToLong(int value) {
        return value & 0xFFFFFFFFL;
    }

    /**
     * SDK channel ids are unsigned 32-bit values.
     */
    public static long toLong(int value) {
        return intToLong(value);
    }
}
