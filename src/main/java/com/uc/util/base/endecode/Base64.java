/*
 * Converts between raw bytes and standard Base64 text using the '+' and '/' alphabet. Encoding
 * reads the 64-entry map table, which the static block fills once, and emits four characters per
 * three input bytes, with '=' padding and optional line breaks. Decoding works out character
 * values arithmetically instead of using the table. It skips spaces, tabs, CR and LF, and returns
 * null on any other character outside the alphabet.
 */
package com.uc.util.base.endecode;

import java.io.UnsupportedEncodingException;

/**
 * @brief 实现了Base64算法功能
 */
public class Base64 {
	private static final byte[] map = new byte[64];

	/**
	 * Base64解码
	 * 
	 * @param inbuf 要解码的字节数组元素
	 * @return 解码之后的字节数组
	 * 
	 */
	public static byte[] decode(byte[] inbuf) {
		return decode(inbuf, inbuf.length);
	}

	/**
	 * Base64编码
	 * 
	 * @param inbuf 要编码的字节数组元素
	 * @param charsetName 编码字符集
	 * @return 编码之后的字符串
	 * @throws UnsupportedEncodingException
	 * 
	 */
	public static String encode(byte[] inbuf, String charsetName)
			throws UnsupportedEncodingException {
		return encode(inbuf, charsetName, true);
	}

	/**
	 * Base64解码
	 * 
	 * @param inbuf 要解码的字节数组元素
	 * @param llen 要解码的长度
	 * @return 解码之后的字节数组
	 * 
	 */
	public static byte[] decode(byte[] inbuf, int llen) {
		// Upper bound on output size: each 4 characters give at most 3 bytes, so fewer than 4
		// input characters yields an empty array.
		int dblen = llen / 4 * 3;
		if (dblen == 0) {
			return new byte[0];
		}

		int unlen = 0;
		// Strips trailing whitespace and '=' from the end and counts the pads in unlen, so the
		// main loop sees only data characters.
		while (llen > 0) {
			byte ch = inbuf[llen - 1];

			switch (ch) {
			case 0x0A:
			case 0x0D:
			case 0x20:
			case 0x09:
				llen--;
				continue;
			case '=':
				unlen++;
				llen--;
				continue;
			}
			break;
		}

		byte[] data = new byte[dblen];
		byte ch;
		byte byte0, byte1, byte2;
		int last = 0;
		int elen = 0;
		// number of Base64 characters consumed, whitespace excluded
		int cnt = 0;
		for (int i = 0; i < llen; ++i) {
			ch = inbuf[i];
			switch (ch) {
			case 0x0A:
			case 0x0D:
			case 0x20:
			case 0x09:
				continue;
			}
			if (ch >= 'A' && ch <= 'Z') {
				byte0 = (byte) (ch - 65);
			} else if (ch >= 'a' && ch <= 'z') {
				byte0 = (byte) (ch - 71);
			} else if (ch >= '0' && ch <= '9') {
				byte0 = (byte) (ch + 4);
			} else if (ch == '+') {
				byte0 = (byte) 62;
			} else if (ch == '/') {
				byte0 = (byte) 63;
			} else {
				return null;
			}
			// Each character adds 6 bits; on every fourth character the low 24 bits hold three
			// whole output bytes.
			last = byte0 | last << 6;
			if (cnt % 4 == 3) {
				byte0 = (byte) ((last & 0xFF0000) >> 16);
				byte1 = (byte) ((last & 0xFF00) >> 8);
				byte2 = (byte) (last & 0xFF);
				data[elen++] = byte0;
				data[elen++] = byte1;
				data[elen++] = byte2;
			}
			cnt++;
		}
		if (unlen > 0) {
			// Shifts the partial group left as if the padded characters were zero. Example: "TQ=="
			// gives T=19 and Q=16, so last=1232 and shifted=1232<<12=5046272, whose top byte is 77
			// ('M'). That yields one byte; a single pad would yield two.
			int shifted = last << 6 * unlen;
			byte0 = (byte) ((shifted & 0xFF0000) >> 16);
			data[elen++] = byte0;
			if (unlen == 1) {
				byte1 = (byte) ((shifted & 0xFF00) >> 8);
				data[elen++] = byte1;
			}
		}
		// Trims the buffer to the bytes actually written, since dblen only bounds the count.
		byte[] result = new byte[elen];
		System.arraycopy(data, 0, result, 0, result.length);
		return result;
	}

	/**
	 * Base64编码
	 * 
	 * @param inbuf 要编码的字节数组元素
	 * @param charsetName 编码字符集
	 * @param is76 是否每76个字符插入换行
	 * @return 编码之后的字符串
	 * @throws UnsupportedEncodingException
	 * 
	 */
	public static String encode(byte[] inbuf, String charsetName, boolean is76)
			throws UnsupportedEncodingException {
		final int bpl = 76;

		// Reserves room for the 4/3 data growth, one newline per 76 characters and 3 spare bytes
		// for the rounding of the padded tail.
		byte[] outbuf = new byte[((inbuf.length << 2) / 3) / bpl + 3
				+ ((inbuf.length << 2) / 3)];

		int relen = (inbuf.length - (inbuf.length % 3));
		int outcp = 0;
		int itoff = relen;
		int onoff = 0;
		for (int i = 0; i < relen; i += 3) {
			outbuf[onoff++] = map[(inbuf[i] & 0xFF) >> 2];
			outbuf[onoff++] = map[((inbuf[i] & 0x03) << 4)
					| ((inbuf[i + 1] & 0xFF) >> 4)];
			outbuf[onoff++] = map[((inbuf[i + 1] & 0x0F) << 2)
					| ((inbuf[i + 2] & 0xFF) >> 6)];
			outbuf[onoff++] = map[inbuf[i + 2] & 0x3F];
			// Subtracting outcp counts data characters only, so a newline follows every 76 encoded
			// characters; the tail never gets one.
			if (is76 && (onoff - outcp) % bpl == 0 && 0 != onoff) {
				outbuf[onoff] = '\n';
				outcp++;
				onoff++;
			}
		}
		// The 1 or 2 leftover bytes starting at itoff are zero-extended into two or three
		// characters, then padded with '=' so the output length stays a multiple of four.
		switch (inbuf.length % 3) {
		case 0:
			break;
		case 1: {
			outbuf[onoff++] = map[(inbuf[itoff] & 0xFF) >> 2];
			outbuf[onoff++] = map[((inbuf[itoff] & 0x03) << 4)];
			outbuf[onoff++] = '=';
			outbuf[onoff++] = '=';
			break;
		}
		case 2: {
			outbuf[onoff++] = map[(inbuf[itoff] & 0xFF) >> 2];
			outbuf[onoff++] = map[((inbuf[itoff] & 0x03) << 4)
					| ((inbuf[itoff + 1] & 0xFF) >> 4)];
			outbuf[onoff++] = map[((inbuf[itoff + 1] & 0x0F) << 2)];
			outbuf[onoff++] = '=';
			break;
		}
		default:
			break;
		}
		// A null charset falls back to US-ASCII, which is enough because every output byte is
		// ASCII.
		return new String(outbuf, 0, onoff, charsetName == null ? "US-ASCII"
				: charsetName);
	}

	static {
		int t = 0;
		int i;
		byte[] m = map;
		// Index order A-Z, a-z, 0-9, '+', '/' must match the arithmetic the decoder uses for each
		// range.
		for (i = 'A'; i <= 'Z'; i++)
			m[t++] = (byte) i;
		for (i = 'a'; i <= 'z'; i++)
			m[t++] = (byte) i;
		for (i = '0'; i <= '9'; i++)
			m[t++] = (byte) i;
		m[t++] = '+';
		m[t++] = '/';
	}
}
