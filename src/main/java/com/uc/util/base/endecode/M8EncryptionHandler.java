/*
 * Applies a repeating eight-int XOR key to byte arrays and files, and appends a two-byte check so
 * that decoding can detect a wrong key. m8Encode XORs each input byte with key[i % 8] while
 * folding the plain bytes into a running XOR. It then writes that fold, XORed with key[0] and
 * key[1], as two trailer bytes. m8Decode reverses the XOR, recomputes the fold and returns null
 * unless both trailer bytes match. The string and file helpers read whole inputs into memory and
 * call these two, optionally gzipping before encoding or unzipping after decoding; the instance
 * only holds the key type that m8DecodeSmallFile uses.
 */
package com.uc.util.base.endecode;

import android.util.Log;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.assistant.UCAssert;
import com.uc.util.base.config.UtilsContext;
import com.uc.util.base.io.IoUtils;
import com.uc.util.base.string.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class M8EncryptionHandler {
    /**
     * Key type codes understood by getM8Key: 1, 2 and 3 select a key array, while KEY_NONE or any
     * other value yields null, which makes m8Decode return null.
     */
    public static final byte KEY_NONE = 0;
    public static final byte KEY_COMMON = 1;
    public static final byte KEY_INTER = 2;
    public static final byte KEY_LOCAL = 3;
    // 涉及的钥匙
    public static final int[] LOCAL_M8_KEY = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Each key must hold exactly eight ints, or encode and decode return null; only the low eight
     * bits of each int affect the output, because every XOR result is cast to byte.
     */
    public static final int[] INTER_M8_KEY = {0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] COMMON_M8_KEY = {0, 0, 0, 0, 0, 0, 0, 0};
    // 涉及到要加解密的单个文件的文件最大大小
    public static final int MAX_FILE_SIZE = 1024 * 1024 * 8;
    /**
     * Chosen at construction and read only by m8DecodeSmallFile through getM8Key; the no-argument
     * constructor selects KEY_LOCAL.
     */
    protected byte mKeyType = KEY_LOCAL;
    
    public M8EncryptionHandler() {
        this(KEY_LOCAL);
    }

    public M8EncryptionHandler(byte keyType) {
        mKeyType = keyType;
    }

    public int[] getM8Key(int keyType) {
        if (keyType == KEY_LOCAL) {
            return LOCAL_M8_KEY;
        } else if (keyType == KEY_INTER) {
            return INTER_M8_KEY;
        } else if (keyType == KEY_COMMON) {
            return COMMON_M8_KEY;
        } else {
            return null;
        }
    }

    /**
     * Needs offset >= 0, at least two bytes from offset onward, and an eight-int key. The decoded
     * length is everything after offset except the final two check bytes; for example, length 10
     * with offset 3 decodes bt[3..7] and checks against bt[8] and bt[9]. Key indexing restarts at
     * 0 at offset, so the data there must have been encoded as its own block. Exactly two bytes
     * after offset yield an empty array, provided the check passes.
     */
    public static byte[] m8Decode(byte[] bt, int offset, int[] key) {
        if (offset < 0 || bt == null || (bt.length - offset < 2)
                || key == null || key.length != 8) {
            return null;
        }
        final int decodedLen = bt.length - 2 - offset;
        byte[] decodedByte = null;
        byte tmpXor = 0x00;
        try {
            decodedByte = new byte[decodedLen];

            for (int i = 0; i < decodedLen; i++) {
                decodedByte[i] = (byte) (bt[i + offset] ^ key[i % 8]);
                // The fold runs over the decoded plain bytes, matching m8Encode, which folds the
                // input before XOR; folding the cipher bytes instead would fail the check.
                tmpXor = (byte) (tmpXor ^ decodedByte[i]);
            }
            // 对xor信息进行校验， 如果不一致就认为key有问题
            if (bt[decodedLen + offset] == (byte) ((key[0] ^ tmpXor) & 0xFF)
                    && bt[decodedLen + 1 + offset] == (byte) ((key[1] ^ tmpXor) & 0xFF)) {
                return decodedByte;
            } else {
                return null;
            }

        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
            // Every exception ends in null; debuggable builds additionally raise an assertion
            // carrying the stack trace.
            if (!UtilsContext.isDebuggable()) {
                return null;
            } else {
                String traceStr = e.toString() + ", stacktrace:\n"
                        + Log.getStackTraceString(e);
                UCAssert
                        .fail(traceStr + "m8 decode fail, please check if the size of file is too large!");
                return null;
            }
        }
    }

    /**
     * Decodes from index 0, so the whole array is one encoded block plus its two check bytes.
     */
    public static byte[] m8Decode(byte[] bt, int[] key) {
        return m8Decode(bt, 0, key);
    }

    /**
     * 必须转入相同的key
     */
    public static String m8Decode(byte[] bt, int[] key, String charset) {
        return m8Decode(bt, key, charset, 0);
    }

    /**
     * Returns null both when the check bytes fail and when the charset name is unsupported,
     * because strKeyDecoding stays null in the catch.
     */
    public static String m8Decode(byte[] bt, int[] key, String charset,
            int offset) {
        byte[] dByte = m8Decode(bt, offset, key);
        if (dByte != null) {
            String strKeyDecoding = null;
            try {
                strKeyDecoding = new String(dByte, charset);
            } catch (UnsupportedEncodingException e) {
                ExceptionHandler.processFatalException(e);
            }
            return strKeyDecoding;
        } else {
            return null;
        }
    }

    /**
     * 用LOCAL_M8_KEY 对文件解码
     */
    public static String m8DecodeStrFromFile(String absolutePath) {
        return m8DecodeStrFromFile(absolutePath, LOCAL_M8_KEY);
    }

    /**
     * Reads the whole file into one array sized from file.length() and decodes it with key. A
     * single trailing '\n' is dropped, so "abc\n" becomes "abc" and "abc\n\n" becomes "abc\n". The
     * text uses the platform default charset. A missing file, a failed check, an empty decoded
     * result or any exception gives null.
     */
    public static String m8DecodeStrFromFile(String absolutePath, int[] key) {
        String codeStr = null;
        File file = new File(absolutePath);
        FileInputStream fileInput = null;
        if (!file.exists()) {
            return null;
        }
        try {
            fileInput = new FileInputStream(file);
            int len = (int) file.length();
            byte[] buffer = new byte[len];
            fileInput.read(buffer);
            fileInput.close();
            fileInput = null;
            byte[] m8Buffer = m8Decode(buffer, key);
            if (m8Buffer != null && m8Buffer.length >= 1) {
                if (m8Buffer[m8Buffer.length - 1] == '\n') {
                    codeStr = new String(m8Buffer, 0, m8Buffer.length - 1);
                } else {
                    codeStr = new String(m8Buffer);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
        }finally {
            IoUtils.safeClose(fileInput);
        }

        return codeStr;
    }

    /**
     * Same as the two-argument form with LOCAL_M8_KEY.
     */
    public static String m8DecodeStrFromFile(InputStream fileInput) {
        return m8DecodeStrFromFile(fileInput, LOCAL_M8_KEY);
    }


	/**
	 * Reads the stream to its end in 4096-byte chunks, closes it after a complete read, then
	 * decodes with key. One trailing '\n' is dropped, and the text is built as UTF-8, unlike the
	 * path-based overload, which uses the default charset. An empty decoded result or a failure
	 * gives null.
	 */
	public static String m8DecodeStrFromFile(InputStream fileInput, int[] key) {
		String codeStr = null;
		byte[] buffer = null;
		try {
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			byte[] readBuf = new byte[4096];
			int len;
			while ((len = fileInput.read(readBuf)) != -1) {
				byteOutput.write(readBuf, 0, len);
			}
			buffer = byteOutput.toByteArray();
			fileInput.close();
			byte[] m8Buffer = m8Decode(buffer, key);
			if (m8Buffer != null && m8Buffer.length >= 1) {
				if (m8Buffer[m8Buffer.length - 1] == '\n') {
					codeStr = new String(m8Buffer, 0, m8Buffer.length - 1,
							"UTF-8");
				}else{
					codeStr = new String(m8Buffer, "UTF-8");
				}
			}
		} catch (Exception e) {
			ExceptionHandler.processFatalException(e);
			if(UtilsContext.isDebuggable()){
				String traceStr = e.toString() + ", stacktrace:\n"
				        + Log.getStackTraceString(e);
				UCAssert.fail(traceStr + "m8 decode fail, please check if the size of file is too large!");
			}
		}
		return codeStr;
	}

	/**
	 * The output is always two bytes longer than the input: three plain bytes produce five encoded
	 * bytes. An empty input produces just the two check bytes, which m8Decode turns back into an
	 * empty array.
	 */
	public static byte[] m8Encode(byte[] bt, int[] key) {
        if (bt == null || key == null || key.length != 8) {
            return null;
        }
        byte[] encodedByte = null;
        byte tmpXor = 0x00;
        try {
            // Allocation happens inside the try, so a failure here is reported and turned into
            // null rather than propagated.
            encodedByte = new byte[bt.length + 2];

            for (int i = 0; i < bt.length; i++) {
                encodedByte[i] = (byte) (bt[i] ^ key[i % 8]);
                // 每个字符都与一次
                tmpXor = (byte) (tmpXor ^ bt[i]);
            }
            // 将异或的结果放入最后的字节, 用于解码的时候校验
            encodedByte[bt.length] = (byte) (tmpXor ^ key[0]);
            encodedByte[bt.length + 1] = (byte) (tmpXor ^ key[1]);
        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
            if (!UtilsContext.isDebuggable()) {
                return null;
            } else {
                String traceStr = e.toString() + ", stacktrace:\n"
                        + Log.getStackTraceString(e);
                UCAssert
                        .fail(traceStr + "m8 encode fail, please check if the size of file is too large!");
                return null;
            }
        }
        return encodedByte;
    }

    /**
     * Encodes the whole input file into outPutFile with the given key and no size limit. It
     * returns false for empty paths, a missing input, a null encode result or any Throwable.
     */
    public static boolean m8EncodeFile(String inPutFile, String outPutFile,
            int[] key) {
        if (StringUtils.isEmpty(inPutFile) || StringUtils.isEmpty(outPutFile)) {
            return false;
        }
        File file = new File(inPutFile);
        if (!file.exists()) {
            return false;
        }
        File outFile = new File(outPutFile);
        FileInputStream fileInput = null;
        FileOutputStream fileOutput = null;
        try {
            fileInput = new FileInputStream(file);
            // The output file is opened before reading and encoding, so it is created or truncated
            // even when a later step fails.
            fileOutput = new FileOutputStream(outFile);
            long len = file.length();
            byte[] buffer = new byte[(int) len];
            fileInput.read(buffer);
            buffer = m8Encode(buffer, key);
            if (buffer == null || buffer.length < 0) {
                return false;
            }
            fileOutput.write(buffer);
            fileOutput.flush();
        } catch (Throwable e) {
            ExceptionHandler.processFatalException(e);
            if (UtilsContext.isDebuggable()) {
                String traceStr = e.toString() + ", stacktrace:\n"
                        + Log.getStackTraceString(e);
                UCAssert
                        .fail(traceStr + "m8 encode fail, please check if the size of file is too large!");
            }
            return false;
        } finally {
            IoUtils.safeClose(fileInput);
            IoUtils.safeClose(fileOutput);
        }
        return true;
    }
    
    /**
     * Decodes with the key selected by mKeyType, and optionally unzips the decoded bytes, which
     * reverses m8EncodeSmallFile with zip=true. Inputs larger than MAX_FILE_SIZE (8 * 1024 * 1024
     * = 8,388,608 bytes) return false.
     */
    public boolean m8DecodeSmallFile(String inPutFile, String outPutFile,
            boolean unzip) {
        if (StringUtils.isEmpty(inPutFile) || StringUtils.isEmpty(outPutFile)) {
            return false;
        }
        File file = new File(inPutFile);
        if (!file.exists()) {
            return false;
        }
        if (file.length() > MAX_FILE_SIZE) {
            return false;
        }
        boolean fileOperation = false;
        // When decoding in place, the result goes to "<path>.tmp" first, and the original is then
        // deleted and the temporary file renamed over it.
        if (outPutFile.equals(inPutFile)) {
            fileOperation = true;
            outPutFile = outPutFile.concat(".tmp");
        }
        File outFile = new File(outPutFile);
        FileInputStream fileInput = null;
        FileOutputStream fileOutput = null;
        try {
        	fileInput = new FileInputStream(file);
        	long len = file.length();
        	byte[] buffer = new byte[(int) len];
        	fileInput.read(buffer);
            buffer = m8Decode(buffer, getM8Key(mKeyType));
            // An empty decoded result counts as failure, so an encoded empty file cannot be
            // restored through this method.
            if (buffer == null || buffer.length <= 0) {
                return false;
            }
            if (unzip) {
                buffer = EndecodeUtil.unZipData(buffer);
                if (buffer == null) {
                    return false;
                }
            }
            // The output is opened only after decoding and unzipping succeed, so a wrong key or
            // bad zip data leaves no output file behind.
            fileOutput = new FileOutputStream(outFile);
            if (buffer != null) {
                fileOutput.write(buffer);
                fileOutput.flush();
            }
            if (fileOperation) {
                file.delete();
                outFile.renameTo(file);
            }
        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
            if (UtilsContext.isDebuggable()) {
                String traceStr = e.toString() + ", stacktrace:\n"
                        + Log.getStackTraceString(e);
                UCAssert
                        .fail(traceStr + "m8 decode fail, please check if the size of file is too large!");
            }
            return false;
        } finally {
            IoUtils.safeClose(fileInput);
            IoUtils.safeClose(fileOutput);
        }
        return true;
    }

    /**
     * 用LOCAL_M8_KEY 和 压缩
     */

    public static boolean m8EncodeSmallFile(String inPut, String outPut,
            boolean zip) {
    	return m8EncodeSmallFile(LOCAL_M8_KEY, inPut, outPut, zip);
    }
    /**
     *
     * @param enkey 编码key
     */
    public static boolean m8EncodeSmallFile(int[] enkey, String inPut, String outPut,
    		boolean zip) {
    	// Reads the whole input (at most MAX_FILE_SIZE bytes), optionally gzips it, then encodes
    	// it with enkey. Compression must precede encoding so that m8DecodeSmallFile can decode
    	// first and then unzip. The same-path case goes through "<path>.tmp" and a rename, as in
    	// the decoder.
    	if (StringUtils.isEmpty(inPut) || StringUtils.isEmpty(outPut)) {
    		return false;
    	}
    	final File file = new File(inPut);
    	if(!file.exists()){
    		return false;
    	}
        if (file.length() > MAX_FILE_SIZE) {
            return false;
        }
    	boolean fileOperation = false;
    	String m8OutFile = outPut;
    	if (outPut.equals(inPut)) {
    		fileOperation = true;
    		m8OutFile = outPut.concat(".tmp");
    	}
    	final File outFile = new File(m8OutFile);
    	FileInputStream fileInput = null;
    	FileOutputStream fileOutput = null;
    	try {
    		fileInput = new FileInputStream(file);
    		// Unlike the decoder, the output file is opened before any processing, so a failure
    		// can leave an empty or truncated file at m8OutFile.
    		fileOutput = new FileOutputStream(outFile);
    		long len = file.length();
    		byte[] buffer = new byte[(int) len];
    		fileInput.read(buffer);
    		if (zip) {   //先进行gzip压缩
                ByteArrayOutputStream unZipByteStream = new ByteArrayOutputStream();
                GZIPOutputStream writeZip = new GZIPOutputStream(unZipByteStream);
                writeZip.write(buffer);
                unZipByteStream.flush();
                unZipByteStream.close();
                // Closing the GZIPOutputStream writes the gzip trailer into the byte stream, so
                // toByteArray must come after it to get complete data.
                writeZip.close();
	            buffer = unZipByteStream.toByteArray();
	            if (buffer == null || buffer.length <= 0) {
	                return false;
	            }
			}
    		buffer = m8Encode(buffer, enkey);
    		if (buffer == null || buffer.length < 0) {
    			return false;
    		}
    		fileOutput.write(buffer);
    		fileOutput.flush();
    		if (fileOperation) {
    			file.delete();
    			outFile.renameTo(file);
    		}
    	} catch (Exception e) {
    		ExceptionHandler.processFatalException(e);
    		if (UtilsContext.isDebuggable()) {
    			String traceStr = e.toString() + ", stacktrace:\n"
    					+ Log.getStackTraceString(e);
    			UCAssert
    			.fail(traceStr + "m8 encode fail, please check if the size of file is too large!");
    		}
    		return false;
    	} finally {
    		IoUtils.safeClose(fileInput);
    		IoUtils.safeClose(fileOutput);
    	}
    	return true;
    }
}
