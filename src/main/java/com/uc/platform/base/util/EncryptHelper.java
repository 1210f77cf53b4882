/*
 * Wraps the inner API's encrypt, decrypt and sign calls with input checks and Base64 and URL
 * encoding, logging exceptions through PlatformLog instead of throwing them. Empty input returns
 * before the inner API is called. The string helpers return "" on failure, while the byte-array
 * helpers and securitySign return null. decrpytBase64 undoes encryptAndBase64 by Base64-decoding
 * and then decrypting.
 */
package com.uc.platform.base.util;

import android.text.TextUtils;
import android.util.Base64;

import com.uc.platform.base.PlatformInnerAPI;
import com.uc.platform.base.log.PlatformLog;

import java.net.URLEncoder;
import java.nio.charset.Charset;

public class EncryptHelper {

  private static final String TAG = "EncryptHelper";

  /**
   * 将字符串先进行base64解码，再解密
   *
   * @param string 加密字符串的base64编码字符串
   */
  public static String decrpytBase64(String string) {
    if (TextUtils.isEmpty(string)) {
      return "";
    }

    byte[] base64Bytes = Base64.decode(string, Base64.DEFAULT);
    byte[] decryptBytes = null;
    try {
      // An exception here is logged and leaves decryptBytes null, which the check below turns into
      // "".
      decryptBytes = PlatformInnerAPI.decrypt(base64Bytes);
    } catch (Exception e) {
      PlatformLog.printErrStackTrace(TAG, e, "decrpytBase64 failed");
    }

    if (decryptBytes == null) {
      return "";
    }

    // The bytes become text through the platform default charset.
    return new String(decryptBytes);
  }

  /**
   * 解密密文
   *
   * @param source 待解密
   */
  public static byte[] decrypt(byte[] source) {
    // Null or zero-length input returns null without calling the inner API, the same value as a
    // failed decryption, so callers cannot tell the two apart.
    if (source == null || source.length == 0) {
      return null;
    }

    byte[] result = null;
    try {
      result = PlatformInnerAPI.decrypt(source);
    } catch (Exception e) {
      PlatformLog.printErrStackTrace(TAG, e, "decrypt failed!");
    }
    return result;
  }

  /**
   * 加密原文
   *
   * @param source 待加密
   */
  public static byte[] encrypt(byte[] source) {
    // Empty input and a failed encryption both give null, as in decrypt.
    if (source == null || source.length == 0) {
      return null;
    }

    byte[] result = null;
    try {
      result = PlatformInnerAPI.encrypt(source);
    } catch (Exception e) {
      PlatformLog.printErrStackTrace(TAG, e, "encrypt failed!");
    }
    return result;
  }

  /** 对传入的字符串进行加密后再进行base64转换 */
  public static String encryptAndBase64(String string) {
    if (TextUtils.isEmpty(string)) {
      return "";
    }

    try {
      // The string's UTF-8 bytes are encrypted, then Base64-encoded with NO_WRAP so the output has
      // no line breaks; any exception falls through to the "" return.
      byte[] encryptBytes = PlatformInnerAPI.encrypt(string.getBytes(Charset.forName("UTF-8")));
      return Base64.encodeToString(encryptBytes, Base64.NO_WRAP);
    } catch (Exception e) {
      PlatformLog.printErrStackTrace(TAG, e, "encryptAndBase64 failed");
    }
    return "";
  }

  /** 将传入的字符串加密，并进行base64编码，base64编码完成后再urlencode */
  public static String encryptAndUrlEncode(String string) {
    if (TextUtils.isEmpty(string)) {
      return "";
    }

    try {
      byte[] encryptBytes = PlatformInnerAPI.encrypt(string.getBytes(Charset.forName("UTF-8")));
      String base64Bundle = Base64.encodeToString(encryptBytes, Base64.NO_WRAP);
      // URL-encoding escapes the Base64 characters '+', '/' and '=', so '+' becomes %2B and the
      // value can go into a query string.
      return URLEncoder.encode(base64Bundle, "UTF-8");
    } catch (Exception e) {
      PlatformLog.printErrStackTrace(TAG, e, "encryptAndUrlEncode failed");
    }
    return "";
  }

  /**
   * 对参数进行安全签名
   *
   * @param sourceString 待签名字符串
   */
  public static String securitySign(String sourceString) {
    if (TextUtils.isEmpty(sourceString)) {
      return "";
    }

    // Stays null if signing throws, while empty input returns "" above, so the two failures
    // differ.
    String secBody = null;
    try {
      secBody = PlatformInnerAPI.sign(sourceString);
    } catch (Exception e) {
      PlatformLog.printErrStackTrace(TAG, e, "securitySign failed");
    }
    return secBody;
  }
}
