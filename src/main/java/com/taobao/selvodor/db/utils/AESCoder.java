package com.taobao.selvodor.db.utils;

import android.text.TextUtils;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption/decryption tool class
 */
public class AESCoder {

    /**
     * Key
     */
    private static Key key;
    /**
     * Encryption algorithm name (specifies the key generator)
     */
    private static final String KEY_ALGORITHM = "AES";
    /**
     * Default encryption algorithm / encryption mode / filling method
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";


    public static void createKey(String value) {
        if (key == null && !TextUtils.isEmpty(value)) {
            key = toKey(value.getBytes());
        }
    }

    /**
     * Decrypt with the given key bytes
     *
     * @param data Data to be decrypted
     * @param key  key
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return decrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
    }

    /**
     * Decrypt with the stored key
     *
     * @param data Data to be decrypted
     */
    public static byte[] decrypt(byte[] data) throws Exception {
        return decrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
    }

    /**
     * Encrypt with the stored key
     *
     * @param data Data to be encrypted
     */
    public static byte[] encrypt(byte[] data) throws Exception {
        return encrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
    }

    /**
     * Encrypt with the given key bytes
     *
     * @param data Data to be encrypted
     * @param key  key
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return encrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
    }

    public static Key getKey() {
        return key;
    }

    /**
     * Convert the bytes of the key to the key required by javax.crypto.spec.SecretKeySpec
     *
     * @param key key bytes
     */
    private static Key toKey(byte[] key) {
        SecretKey secretKey = new SecretKeySpec(key, KEY_ALGORITHM);
        return secretKey;
    }

    /**
     * Decrypt
     *
     * @param data    Data to be decrypted
     * @param key     key
     * @param cipherAlgorithm The name of the encryption/algorithm mode/filling mode used
     */
    public static byte[] decrypt(byte[] data, byte[] key, String cipherAlgorithm) throws Exception {
        //Recover key
        Key k = toKey(key);
        return decrypt(data, k, cipherAlgorithm);
    }

    /**
     * Decrypt
     *
     * @param data    Data to be decrypted
     * @param key     key
     * @param cipherAlgorithm The name of the encryption/algorithm mode/filling mode used
     */
    public static byte[] decrypt(byte[] data, Key key, String cipherAlgorithm) throws Exception {
		/*Instantiate cipher.getInstance("algorithm / encryption mode / pad mode"); here is the actual decryption process.
         * Here, the encryption algorithm, encryption mode and padding mode used are specified to instantiate
         */
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
		/*Initialize cipher in decryption mode*/
        cipher.init(Cipher.DECRYPT_MODE, key);
		//Execute operation
        byte[] result = cipher.doFinal(data);

        return result;
    }

    /**
     * Encrypt
     *
     * @param data    Data to be encrypted
     * @param key     key
     * @param cipherAlgorithm The name of the encryption/algorithm mode/filling mode used
     */
    public static byte[] encrypt(byte[] data, byte[] key, String cipherAlgorithm) throws Exception {
        //Restore key
        Key k = toKey(key);
        return encrypt(data, k, cipherAlgorithm);
    }

    /**
     * Encrypt
     *
     * @param data    Data to be encrypted
     * @param key     key
     * @param cipherAlgorithm The name of the encryption/algorithm mode/filling mode used
     */
    public static byte[] encrypt(byte[] data, Key key, String cipherAlgorithm) throws Exception {
		/*Instantiate cipher.getInstance("algorithm / encryption mode / pad mode"); here is the actual encryption process.
         * Here, the encryption algorithm, encryption mode and padding mode used are specified to instantiate
         */
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
		/*Initialize cipher in encryption mode*/
        cipher.init(Cipher.ENCRYPT_MODE, key);
		//Execute operation
        byte[] result = cipher.doFinal(data);
        return result;
    }

    /**
     * Generate key seeded from the given value
     */
    public static byte[] initSecretKey(String values) {
        //AES encryption algorithm
        KeyGenerator kg = null;
        try {
            kg = KeyGenerator.getInstance(KEY_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return new byte[0];
        }
        //Random number generator seeded with the value
        SecureRandom secureRandom = new SecureRandom(values.getBytes());
        //Generate a 128 bit key
        kg.init(128, secureRandom);
        //Generate key
        SecretKey secretKey = kg.generateKey();
        //Return byte [] format
        return secretKey.getEncoded();
    }


    /**
     * Display byte array
     *
     * @param sourceArray bytes to show
     */
    private static String showByteArray(byte[] sourceArray) {
        if (sourceArray == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("{");
        for (byte b : sourceArray) {
            sb.append(b);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);//Delete last ","
        sb.append("}");
        return sb.toString();
    }
}
