/*
 * Computes MD5 digests of strings, byte arrays, files and streams, returning either the raw
 * 16-byte digest or lowercase hex built by byteToHexString. Any error is swallowed or reported,
 * and the method then returns null.
 */
package com.uc.util.base.endecode;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {
    public Md5Utils() {
    }

    /**
     * Builds lowercase hex with exactly two characters per byte; for example, {0x0A, 0xFF} becomes
     * "0aff". A null or empty array yields null.
     */
    public static String byteToHexString(byte[] bt) {
        if (bt != null && bt.length > 0) {
            StringBuffer strbuf = new StringBuffer(bt.length * 2);
            for (int i = 0; i < bt.length; i++) {
                // Masking with 0xFF maps the signed byte into 0..255, so -1 prints as "ff" rather
                // than a negative number; values below 16 need the leading "0".
                if ((bt[i] & 0xFF) < 0x10) {
                    strbuf.append("0");
                }
                strbuf.append(Long.toString(bt[i] & 0xFF, 16));
            }
            return strbuf.toString();
        } else {
            return null;
        }
    }

    public static String getMD5(String inPut) {
        String md5String = null;
        byte[] tmpByte = null;
        if (inPut == null) {
            return null;
        }

        try {
            // Encodes with the platform default charset, so the same text can hash differently
            // where that default differs.
            tmpByte = inPut.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(tmpByte);
            tmpByte = digest.digest();
            md5String = byteToHexString(tmpByte);
        } catch (Exception e) {
        }
        return md5String;
    }

    /**
     * Streams the file through the digest in 8 KiB chunks, so the file size does not bound memory
     * use. A null file, a missing file or any read error yields null.
     */
    public static String getMD5(File file) {
        String md5Str = null;
        if ( file != null ) {
            FileInputStream fis = null;
            MessageDigest md = null;

            try {
            	md = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(file);
                byte[] buff = new byte[1024 << 3];
                int length;

                while ( (length = fis.read(buff)) != -1 ) {
                	md.update(buff, 0, length);
                }

                byte[] tmpByte = md.digest();

                if ( tmpByte != null ) {
                	md5Str = byteToHexString(tmpByte);
                }
            } catch ( FileNotFoundException e ) {
                ExceptionHandler.processHarmlessException(e);
            } catch ( IOException e ) {
                ExceptionHandler.processHarmlessException(e);
            } catch ( Throwable e ) {
                ExceptionHandler.processHarmlessException(e);
            } finally {
                if ( fis != null ) {
                    try {
                        fis.close();
                    } catch ( IOException e1 ) {
                    }

                    IoUtils.safeClose(fis);
                }
            }
        }

        return md5Str;
    }

	/**
	 * Returns the raw 16-byte digest, or null if an exception occurs, which is then silently
	 * dropped.
	 */
	public static byte[] getMD5(byte[] inPut) {
		byte[] md5 = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(inPut);
			md5 = digest.digest();
		} catch (Exception e) {

		}
		return md5;
	}

	/**
	 * Reads the stream to its end in 8 KiB chunks without closing it, so the caller keeps
	 * ownership. A null stream or any exception yields null.
	 */
	public static byte[] getMD5(final InputStream stream) {
		byte[] md5 = null;
		if (stream == null) {
			return md5;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			if (digest != null) {
				byte[] buffer = new byte[1024 * 8];
				int len = 0;
				while ((len = stream.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
				md5 = digest.digest();
			}

		} catch (Exception e) {
			ExceptionHandler.processSilentException(e);
		}
		return md5;
	}
}
