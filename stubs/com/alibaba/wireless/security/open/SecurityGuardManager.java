// Stand-in for SecurityGuard (outside security SDK): keys are derived on this machine from the key
// name the caller gives (SHA-256), data is encrypted with AES and requests are signed with
// HMAC-SHA256 over the sorted parameters. Nothing is kept in a device vault.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {
    private static final int ERROR_CRYPTO = 103;
    private static SecurityGuardManager sInstance;

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new SecurityGuardManager();
        }
        return sInstance;
    }

    public static IInitializeComponent getInitializer() {
        return context -> {
            if (context == null) {
                throw new SecException("context is null", 101);
            }
            return true;
        };
    }

    private static byte[] keyBytes(String key) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] aes(int mode, String key, byte[] data) throws SecException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes(key), 0, 16, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new SecException(String.valueOf(e.getMessage()), ERROR_CRYPTO);
        }
    }

    public com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent getStaticDataStoreComp() {
        // Every key gives null here, while SecurityGuard returns the data stored under that key.
        return key -> null;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            // The mode and auth code are ignored, so AES-128 on the key name's SHA-256 prefix is
            // always used, where SecurityGuard picks the algorithm by mode.
            @Override
            public byte[] staticBinarySafeEncryptNoB64(int mode, String key, byte[] data, String authCode) throws SecException {
                return aes(Cipher.ENCRYPT_MODE, key, data);
            }

            @Override
            public byte[] staticBinarySafeDecryptNoB64(int mode, String key, byte[] data, String authCode) throws SecException {
                return aes(Cipher.DECRYPT_MODE, key, data);
            }
        };
    }

    /**
     * The auth code is ignored, and the HMAC key is the SHA-256 of appKey, not a secret from the
     * device vault.
     */
    public ISecureSignatureComponent getSecureSignatureComp() {
        return (context, authCode) -> {
            try {
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, String> e : new TreeMap<>(context.paramMap).entrySet()) {
                    text.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(keyBytes(context.appKey), "HmacSHA256"));
                StringBuilder hex = new StringBuilder();
                for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (Exception e) {
                throw new SecException(String.valueOf(e.getMessage()), ERROR_CRYPTO);
            }
        };
    }
}
