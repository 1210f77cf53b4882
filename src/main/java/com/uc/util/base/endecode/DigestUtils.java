package com.uc.util.base.endecode;

import com.uc.util.base.assistant.ExceptionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密算法工具类
 *
 */
public class DigestUtils {
	private static final String CHAR_SET = "UTF-8";

    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private static final char[] DIGITS_UPPER = {'0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    
    /**
     * Always lowercase; e.g. byte 0xAB appends 'a' then 'b'.
     */
    private static void appendHexPair(final byte b, StringBuffer buffer) {
        final char c0 = DIGITS_LOWER[(b & 0xf0) >> 4];
        final char c1 = DIGITS_LOWER[b & 0x0f];
        buffer.append(c0);
        buffer.append(c1);
        return;
    }

    public static String bufferToHex(byte[] bytes) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    private static String bufferToHex(byte[] bytes, int offset, int length) {
        StringBuffer hexString = new StringBuffer(2 * length);
        // offset + length must stay within the array.
        int endIndex = offset + length;
        for (int i = offset; i < endIndex; i++) {
            appendHexPair(bytes[i], hexString);
        }
        return hexString.toString();
    }

    private static byte[] digest(MessageDigest messageDigest, InputStream inputStream) throws IOException {
        // The stream is read to its end but not closed; the caller owns it.
        return updateDigest(messageDigest, inputStream).digest();
    }

    public static char[] encodeHex(byte[] data) {
        return encodeHex(data, true);
    }

    public static char[] encodeHex(byte[] data, boolean toLowerCase) {
        return encodeHex(data, toLowerCase ? DIGITS_LOWER : DIGITS_UPPER);
    }

    public static char[] encodeHex(byte[] data, char[] toDigits) {
        final int l = data.length;
        final char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the unsigned shift keeps sign extension out of the index, so it is
            // always 0..15.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

    /**
     * Encodes a byte array into a String.
     */
    public static String encodeHexString(byte[] data) {
        return new String(encodeHex(data));
    }

    /**
     * Returns a {@link MessageDigest} for the given algorithm string
     *
     * @param algorithm the algorithm of the digest instance
     */
    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // NoSuchAlgorithmException is rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns an MD5 MessageDigest.
     */
    public static MessageDigest getMd5Digest() {
        return getDigest("MD5");
    }

    /**
     * Returns an SHA-1 digest.
     */
    public static MessageDigest getSha1Digest() {
        return getDigest("SHA1");
    }

    /**
     * Calculates the MD5 digest and returns the value as a 16 element
     * <code>byte[]</code>.
     */
    public static byte[] md5(byte[] data) {
        // Each call gets a new MessageDigest, so no state is shared between calls.
        return getMd5Digest().digest(data);
    }

    /**
     * Calculates the MD5 digest and returns the value as a 16 element
     * <code>byte[]</code>.
     */
    public static byte[] md5(InputStream data) throws IOException {
        return digest(getMd5Digest(), data);
    }

    /**
     * Calculates the MD5 digest and returns the value as a 16 element
     * <code>byte[]</code>.
     */
    public static byte[] md5(String data) throws UnsupportedEncodingException {
        // Strings are hashed as UTF-8 bytes, so a given text hashes the same regardless of the
        // platform default charset.
        return md5(data.getBytes(CHAR_SET));
    }

    /**
     * Calculates the MD5 digest and returns the value as a 32 character hex
     * string.
     */
    public static String md5Hex(byte[] data) {
        return encodeHexString(md5(data));
    }

    /**
     * Calculates the MD5 digest and returns the value as a 32 character hex
     * string.
     */
    public static String md5Hex(InputStream data) throws IOException {
        return encodeHexString(md5(data));
    }

    /**
     * Calculates the MD5 digest and returns the value as a 32 character hex
     * string.
     */
    public static String md5Hex(String data) throws UnsupportedEncodingException {
        return encodeHexString(md5(data));
    }

    /**
     * Calculates the SHA-1 digest and returns the value as a <code>String</code>
     * of hexadecimal digits.
     */
    public static String sha1(String str) {
        final MessageDigest messageDigest = getSha1Digest();
        try {
			// Unlike md5Hex(String), an encoding failure goes to ExceptionHandler and null is
			// returned instead of thrown.
			return bufferToHex(messageDigest.digest(str.getBytes(CHAR_SET)));
		} catch (UnsupportedEncodingException e) {
			ExceptionHandler.processFatalException(e);
			return null;
		}
    }

    public static MessageDigest updateDigest(MessageDigest messageDigest, byte[] valueToDigest) {
        messageDigest.update(valueToDigest);
        return messageDigest;
    }

    public static MessageDigest updateDigest(MessageDigest messageDigest, InputStream data)
            throws IOException {
        byte[] buffer = new byte[1024];
        // Reads 1024-byte chunks until read returns -1. A read of 0 bytes still loops, and the
        // digest keeps any state from before the call.
        for (int read = data.read(buffer, 0, 1024); read > -1; read = data.read(buffer, 0, 1024)) {
            messageDigest.update(buffer, 0, read);
        }
        return messageDigest;
    }

    public static MessageDigest updateDigest(MessageDigest messageDigest, String valueToDigest)
            throws UnsupportedEncodingException {
        messageDigest.update(valueToDigest.getBytes(CHAR_SET));
        return messageDigest;
    }
}
