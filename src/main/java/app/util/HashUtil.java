/*
 * Computes SHA-1 digests of strings and renders bytes as lowercase hex.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * bytes转换为16进制字符串
     * @param bytes
     */
    public static String bytesToHex(byte [] bytes) {
        String hash = null;
        if (bytes != null){
            StringBuilder sbBuilder = new StringBuilder(bytes.length * 2);

            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF treats the byte as unsigned; e.g. -1 becomes 255, "ff", and 10
                // becomes "a", padded to "0a".
                String hex = Integer.toString(bytes[i] & 0xFF, 16);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sbBuilder.append(hex);
            }
            hash = sbBuilder.toString();

        }
        return hash;
    }


    /**
     * sha1
     */
    public static String sha1(String s) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        // getBytes uses the platform default charset; the 20-byte digest gives 40 hex characters.
        messageDigest.update(s.getBytes());
        //获取SHA-1摘要的字节数组
        byte [] md5 = messageDigest.digest();
        String hash = HashUtil.bytesToHex(md5);


        return hash;
    }
}
