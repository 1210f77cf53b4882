/*
 * Wraps the security library's static-data encryption and request signing behind a key index
 * called the secure number. `encrypt` puts that number as a 2-byte big-endian prefix before the
 * ciphertext, and `decrypt` reads the prefix back to pick the same key for the rest. `sign`
 * returns the same index as 4 hex characters followed by the library's signature. Subclasses
 * supply the default index through `getSecureNo`. Each call fetches the manager for the
 * application afresh and throws SecException with code 101 when the manager or the needed
 * component is null.
 */
package com.uc.platform.base.service.encrypt;

import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.uc.platform.base.PlatformInnerAPI;
import com.uc.platform.base.log.PlatformLog;
import com.uc.platform.base.service.IService;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 加解密等接口调用，内部是调用阿里的 AliSecurity 库的加解密算法
 */
public abstract class ISecurityGuardService implements IService {
    /**
     * Error code carried by every SecException this class throws itself, for a missing manager or
     * component.
     */
    private final static int SEC_ERROR_INIT_CONTEXT_ISNULL = 101;

    /**
     * byte[] -> 小写十六进制字符串，空数组返回 null
     */
    private static String byteToHexString(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) return null;

        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The mask makes each byte unsigned, and the padding keeps every byte at two
            // characters, e.g. 0x0A gives "0a" and 0xFF gives "ff".
            if ((bytes[i] & 0xff) < 0x10) {
                sb.append("0");
            }
            sb.append(Long.toString(bytes[i] & 0xff, 16));
        }
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * @param data  待解密的数据
     * @return 解密后的数据, 解密失败会抛出 SecException 异常
     */
    public byte[] decrypt(final byte[] data) throws SecException {
        SecurityGuardManager manager = SecurityGuardManager.getInstance(PlatformInnerAPI.getApplication());
        if (null == manager) {
            throw new SecException("SecurityGuardManager is null", SEC_ERROR_INIT_CONTEXT_ISNULL);
        }
        IStaticDataEncryptComponent staticDataEnc = manager.getStaticDataEncryptComp();
        if (null == staticDataEnc) {
            throw new SecException("StaticDataEncryptComponent is null", SEC_ERROR_INIT_CONTEXT_ISNULL);
        }
        // The first two bytes are the big-endian index that encrypt wrote, e.g. 0x00 0x7B reads as
        // 123 and becomes the key string "123"; input shorter than two bytes makes arraycopy
        // throw.
        byte[] secureNo = new byte[2];
        System.arraycopy(data, 0,  secureNo, 0, 2);
        String secureNoStr = String.valueOf(fromByteArray(secureNo));
        PlatformLog.d("ISecurityGuardService", "decrypt secureNo: " + secureNoStr);

        // Everything after the prefix is the ciphertext handed to the library.
        byte[] needToDecrypt = new byte[data.length - 2];
        System.arraycopy(data, 2,  needToDecrypt, 0, data.length - 2);

        // Called with the same arguments as in encrypt, so the two stay symmetric.
        return staticDataEnc.staticBinarySafeDecryptNoB64(16, secureNoStr, needToDecrypt, "");
    }

    /**
     * ByteBuffer reads big-endian by default, matching the order toByteArray writes.
     */
    private short fromByteArray(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getShort();
    }

    /**
     * @param data  待加密的数据
     * @return 加密后的数据, 加密失败会抛出 SecException 异常
     */
    public byte[] encrypt(final byte[] data) throws SecException {
        String secNo = getSecureNo();
        return encrypt(secNo, data);
    }

    /**
     * Writes the value big-endian into exactly two bytes, e.g. 123 becomes 0x00 0x7B and -1
     * becomes 0xFF 0xFF.
     */
    private static byte[] toByteArray(short value) {
        return ByteBuffer.allocate(2).putShort(value).array();
    }

    /**
     * Must parse as a short (-32768 to 32767), because encrypt and sign pass it to Short.valueOf,
     * which throws NumberFormatException otherwise.
     */
    public abstract String getSecureNo();

    /**
     * @param data 用于签名的字符串
     * @return 加签名后的字符串，加签失败会抛出 SecException 异常
     */
    public String sign(final String data) throws SecException {
        String secNo = getSecureNo();
        return sign(secNo, data);
    }

    // 传入secureNo，覆盖成别的渠道加密的key，而非默认方法中的key
    public byte[] encrypt(final String secureNo, final byte[] data) throws SecException {
        SecurityGuardManager manager = SecurityGuardManager.getInstance(PlatformInnerAPI.getApplication());
        if (null == manager) {
            throw new SecException("SecurityGuardManager is null", SEC_ERROR_INIT_CONTEXT_ISNULL);
        }
        IStaticDataEncryptComponent staticDataEnc = manager.getStaticDataEncryptComp();
        if (null == staticDataEnc) {
            throw new SecException("StaticDataEncryptComponent is null", SEC_ERROR_INIT_CONTEXT_ISNULL);
        }

        //区别使用哪个的秘钥
        byte[] index = toByteArray(Short.valueOf(secureNo));
        // index is built from the parsed number; decrypt later rebuilds the key string from that
        // number with String.valueOf.
        byte[] enc = staticDataEnc.staticBinarySafeEncryptNoB64(16, secureNo, data, "");
        // Result layout is [2-byte index][ciphertext], the exact shape decrypt expects.
        byte[] res = new byte[index.length + enc.length];
        System.arraycopy(index, 0, res, 0, index.length);
        System.arraycopy(enc, 0, res, index.length, enc.length);
        return res;
    }

    // 传入secureNo，覆盖成别的渠道签名的key，而非默认方法中的key
    @SuppressWarnings("WeakerAccess")
    public String sign(String secureNo, final String data) throws SecException {
        // Null or empty input returns null before the security library is touched.
        if (TextUtils.isEmpty(data)) return null;

        SecurityGuardManager manager = SecurityGuardManager.getInstance(PlatformInnerAPI.getApplication());
        if (null == manager) {
            throw new SecException("SecurityGuardManager is null", SEC_ERROR_INIT_CONTEXT_ISNULL);
        }
        ISecureSignatureComponent secureSignature = manager.getSecureSignatureComp();
        if (null == secureSignature) {
            throw new SecException("StaticDataEncryptComponent is null", SEC_ERROR_INIT_CONTEXT_ISNULL);
        }
        Map<String, String> inputData = new HashMap<>();
        inputData.put("INPUT", data);

        SecurityGuardParamContext param = new SecurityGuardParamContext();
        param.appKey = secureNo;
        param.paramMap = inputData;
        param.requestType = 3;//固定参数
        String sign = secureSignature.signRequest(param, "");

        // The prefix is the index as 4 lowercase hex characters, e.g. secureNo "123" gives "007b"
        // followed by the signature.
        return byteToHexString(toByteArray(Short.valueOf(secureNo)))
                + sign;
    }
}
