/*
 * Packs little-endian byte pairs into shorts inside a caller-supplied array.
 */
package com.iflytek.utility;

public final class ByteUtils {
	public static final short[] bytesToShorts(final byte[] bytes, int len, short[] shorts) {
		final int mask = 0x00ff;
		len /= 2;

		for (int i = 0; i < len; i++) {
			// Low byte first: 0x34, 0x12 gives 0x1234.
			shorts[i] = (short) ((bytes[i * 2] & mask) + ((bytes[i * 2 + 1] << 8) & (mask << 8)));
		}

		return shorts;
	}
}
