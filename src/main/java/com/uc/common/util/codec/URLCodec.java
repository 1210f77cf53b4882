/*
 * Form-URL encodes and decodes strings as UTF-8; if UTF-8 is unsupported, it falls back to the
 * platform-default overloads.
 */
package com.uc.common.util.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * encode/decode
 */
public class URLCodec {
	private static final String UTF_8 = "UTF-8";

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, UTF_8);
		} catch (UnsupportedEncodingException e) {
			return URLEncoder.encode(s);
		}
	}

	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (UnsupportedEncodingException e) {
			return URLDecoder.decode(s);
		}
	}

}
