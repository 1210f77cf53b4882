/*
 * Encrypts text with AES-CBC and PKCS5 padding into Base64, optionally URL-encoding the result;
 * the key and the IV both come from one Base64 key string.
 */
package app.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesCrypto {
    public static Charset CHARSET = Charset.forName("utf-8");


    public static String _encryptUrl(String content, String pwd) throws Exception {

        String result = encode(content, pwd);
        // Base64 output can contain +, / and =, which are percent-encoded here.
        return java.net.URLEncoder.encode(result, "UTF-8");

    }

    /**
     * 加密字符串
     * @param value 需要加密的字符串
     * @param key 密码
     * @return 返回加密后的字符串
     * @throws Exception
     */
    public static String encode(String value, String key) throws Exception {
        if (key == null || key.length() != 43) {
            throw new Exception("秘钥长度必须为43个字符。");
        }
        // The appended = pad makes 44 Base64 characters, which decode to 32 bytes, an AES-256 key.
        key = key + "=";
        byte[] a = Base64.decodeBase64(key.getBytes());
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec k = new SecretKeySpec(a, "AES");
        // The IV is the first 16 bytes of the decoded key.
        IvParameterSpec i = new IvParameterSpec(a, 0, 16);
        c.init(Cipher.ENCRYPT_MODE, k, i);
        byte b[] = c.doFinal(value.getBytes(CHARSET));
        a = Base64.encodeBase64(b);
        return new String(a, "UTF-8");
    }
}
