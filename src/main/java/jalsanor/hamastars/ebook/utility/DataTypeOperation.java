/*
 * Converts between ints and big-endian 4-byte arrays and joins or slices byte arrays. On some bad
 * input these methods return null or a partial result instead of throwing.
 */
package jalsanor.hamastars.ebook.utility;

import java.util.Arrays;

public class DataTypeOperation {

	final static String DEV = "DataTypeOperation";

	/**
	 * 將Integer轉換為一個4byte的byte array
	 */
	public static byte[] intToByteArray(int value) {
		// Counts how many low bytes to write. For 0x1234 there are 19 leading zeros, so bitCount
		// is 21 and byteCount is 2, which fills bytes[3] = 0x34 and bytes[2] = 0x12.
		int bitCount = 40 - Integer.numberOfLeadingZeros(value < 0 ? ~value : value);
		int byteCount = bitCount / 8;
		byte[] bytes = new byte[4];
		if (value < 0)
			Arrays.fill(bytes, (byte) -1);
		// Fills from the end, so the result is big-endian; any high bytes that are not filled stay
		// 0, or 0xFF for a negative value.
		for (int i = 0; i < byteCount; i++) {
			bytes[3 - i] = (byte) (value >>> (i * 8));
		}
		return bytes;
	}

	/**
	 * 將兩個byte list合併為一個list
	 */
	public static byte[] combineTwoByte(byte[] bytes1, byte[] bytes2) {

		byte[] combine;

		// A null first array returns the second array itself, not a copy of it.
		if (bytes1 == null)
			return bytes2;

		combine = new byte[bytes1.length + bytes2.length];

		for (int i = 0; i < combine.length; i++) {
			if (i < bytes1.length)
				combine[i] = bytes1[i];
			else
				combine[i] = bytes2[i - bytes1.length];
		}

		return combine;
	}

	public static byte[] subByte(byte[] temp, int startIdx, int length) {

		byte[] result = null;
		if (length <= 0 || temp.length <= startIdx)
			return result;
		// A range that runs past the end is clamped: for a 10-byte array, start 8 and length 5
		// give a 2-byte result.
		if (startIdx + length >= temp.length)
			length = temp.length - startIdx;

		try {
			result = new byte[length];

			for (int i = startIdx; i < startIdx + length; i++) {
				result[i - startIdx] = temp[i];
			}

		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "subByte", "Exception = " + e.toString());
		}

		return result;
	}

	public static int byteArrayToInt(byte[] b, int startIdx) {
		int value = 0;
		try {
			for (int i = 0; i < 4; i++) {
				int shift = (4 - 1 - i) * 8;
				int idx = startIdx + i;
				value += (b[idx] & 0x000000FF) << shift;// 往高位游
			}
		} catch (Exception e) {
		}
		return value;
	}

}
