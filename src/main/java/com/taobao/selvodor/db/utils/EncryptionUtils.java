/*
 * Encrypts and decrypts strings with AES through AESCoder, writing the ciphertext as uppercase
 * hex, and decrypts in place the String fields of an object that carry the Encryption annotation.
 * Both directions create AESCoder's shared static key on first use from a value read from the
 * security data store. AESCoder.createKey only sets the key while none is held, so the first
 * non-empty value fixes the key for the whole process. Any failure is printed and reported to the
 * caller as null.
 */
package com.taobao.selvodor.db.utils;

import android.text.TextUtils;

import com.briretec.client.ahstorage.AHBaseStorage;
import com.taobao.selvodor.db.Encryption;
import com.taobao.wireless.security.sdk.SecurityGuardManager;

import java.lang.reflect.Field;

public class EncryptionUtils {

    /**
     * Only fields declared on t's own class are visited, not inherited ones. A field is
     * overwritten only when decryption gives a non-empty string, so a value that cannot be
     * decrypted keeps its ciphertext. The same object is returned, changed in place.
     */
    public static <T> T decryptAes(T t){
        if(t == null){
            return null;
        }
        Field[] fields = t.getClass().getDeclaredFields();
        for(Field f:fields){
            if(f.isSynthetic() || f.getName().equals("serialVersionUID")){
                continue;
            }
            f.setAccessible(true);
            try {
                Encryption encryption = f.getAnnotation(Encryption.class);
                Object object = f.get(t);
                if(encryption != null && object instanceof String){
                    String fieldStr = decryptAes((String)object);
                    if (fieldStr != null && !TextUtils.isEmpty(fieldStr)) {
                        f.set(t, fieldStr);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * The value's bytes use the platform default charset. Two cipher bytes 0x0A and 0xFF become
     * "0AFF". A null value or a missing key ends in the catch and returns null.
     */
    public static String encryptionAes(String value){
        try {
            if (AESCoder.getKey() == null) {
                AESCoder.createKey(getSecurityValue());
            }
            return parseByte2HexStr(AESCoder.encrypt(value.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null if the manager is unavailable or the lookup throws. createKey ignores null or
     * empty input, so the key stays unset and the next encrypt or decrypt call tries the lookup
     * again.
     */
    public static String getSecurityValue() {
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(AHBaseStorage.getInstance().getApplication());
            if (securityGuardManager != null) {
                return securityGuardManager.getStaticDataStoreComp().getExtraData("dr_secret");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 二进制转十六进制字符串
     */
    public static String parseByte2HexStr(byte b[]) {
        StringBuffer sb = new StringBuffer();
        String tmp = null;
        for (int n = 0; n < b.length; n++) {
            // 整数转成十六进制表示
            tmp = (Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            sb.append((tmp).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转二进制
     */
    public static byte[] parseHexStr2Byte(String str) {
        if (str.length() < 1)
            return null;
        // Each pair of hex characters forms one byte. "0AFF" gives 0*16+10=10, then 15*16+15=255,
        // which the cast stores as -1. An empty string returns null.
        byte[] result = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            int high = Integer.parseInt(str.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(str.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * Reverses encryptionAes: hex to bytes, AES decrypt with the shared key, then decode as UTF-8.
     * Bad hex, a wrong key or bad padding all end in the catch and return null.
     */
    public static String decryptAes(String str){
        try {
            if (AESCoder.getKey() == null) {
                AESCoder.createKey(getSecurityValue());
            }
            byte[] bytes = AESCoder.decrypt(parseHexStr2Byte(str));
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
