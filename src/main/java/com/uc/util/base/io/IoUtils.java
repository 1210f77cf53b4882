/*
 * Static helpers for moving bytes between streams and arrays, packing big-endian integers into
 * byte and char arrays, and closing resources. The stream readers end in different ways. copy and
 * toByteArray report a count beyond the int range as -1 or null, and readBytes returns a
 * fixed-length array even when the stream ends early. readByteArrayFromInputStream and
 * readFullBytes hand failures to ExceptionHandler and return null. readUTFBytes and both
 * writeUTFBytes methods share one format: a two-byte unsigned length followed by the raw bytes.
 * None of the readers close the stream they are given.
 */
package com.uc.util.base.io;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uc.util.base.assistant.ExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipFile;

public final class IoUtils {
	/**
	 * 4 KiB chunk size used by copyLarge and readByteArrayFromInputStream.
	 */
	private final static int DEFAULT_BUFFER_SIZE = 1024 * 4;

	/**
	 * 从输入流拷贝到输出流
	 *
	 * @throws IOException
	 */
	public static int copy(InputStream input, OutputStream output)throws IOException {

		if (input == null || output == null)
			return -1;

		long count = copyLarge(input, output);
		// All bytes have already been written to output; only the returned count becomes -1, as
		// for a 3 GiB stream.
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}

	private static long copyLarge(InputStream input, OutputStream output)throws IOException {
		if(input == null || output == null) return -1;
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		// The count is a long, so it cannot overflow past 2 GiB before copy checks the range.
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * 从一个输入流里面读取到字节数组
	 *
	 * @param input
	 *            输入流对象
	 * @return 字节数组
	 */
	public static byte[] readByteArrayFromInputStream(InputStream input) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int readed = 0;
			// buffer is 4096 bytes, equal to DEFAULT_BUFFER_SIZE, so each read fits. input must be
			// non-null, because the NullPointerException from a null input is not caught.
			while ((readed = input.read(buffer, 0, DEFAULT_BUFFER_SIZE)) != -1) {
				baos.write(buffer, 0, readed);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			ExceptionHandler.processFatalException(e);
		} finally {
			safeClose(baos);
		}
		// Reached only after an IOException has been passed to ExceptionHandler.
		return null;
	}

	/**
	 * 从输入流获取字节
	 *
	 * @param length
	 *            字节长度
	 * @param blockSize
	 *            byte[] 缓存大小,如果blockSize小于等于0，blockSize为2048
	 *
	 * @throws IOException
	 */
	public static byte[] readBytes(InputStream input, int length, int blockSize)throws IOException {
		if (input == null || length <= 0)return null;
		byte[] bytes = new byte[length];

		if (blockSize <= 0) {
			blockSize = 2048;
		}

		int offset = 0;
		// Each pass asks for at most blockSize bytes. With length 5000 and blockSize 2048 it asks
		// for 2048, 2048, then 904, and less when read returns short.
		while (offset < length) {
			int size = 0;
			int count = length - offset;
			if (count < blockSize) {
				size = input.read(bytes, offset, count);
			} else {
				size = input.read(bytes, offset, blockSize);
			}
			// On an early end of stream the loop stops, and the array keeps zeros after offset;
			// the returned length is always the requested length.
			if (-1 == size) {
				break;
			}
			offset += size;
		}
		return bytes;
	}

	/**
	 * 读取字节
	 *
	 * @param input
	 * @param length：字节长度，如果长度 <=
	 *            0，则有多少读多少。
	 * @param blockSize
	 *            byte[] 缓存大小,如果blockSize小于等于0，blockSize为2048
	 * @return
	 * @throws OutOfMemoryError
	 * @throws IOException
	 */
	public static byte[] readBytesEx(InputStream input, int length, int blockSize)throws IOException, OutOfMemoryError {
		if (null == input)return null;
		if (blockSize <= 0)blockSize = 2048;
		// A non-positive length reads to the end of the stream into a growing buffer, and 1024 is
		// only its starting capacity.
		if (length <= 0) {
			final int bufferSize = 1024;
			ByteArrayOutputStream baos = new ByteArrayOutputStream(bufferSize);
			byte[] buffer = new byte[blockSize];
			int readed = 0;
			while ((readed = input.read(buffer, 0, blockSize)) != -1) {
				baos.write(buffer, 0, readed);
			}
			byte[] result = baos.toByteArray();
			baos.close();
			return result;
		} else {
			return readBytes(input, length, blockSize);
		}
	}

	private static final int BUF_SIZE = 32 * 1024;

	public static byte[] readFullBytes(InputStream input) {
		if (input == null)return null;
		byte bytes[] = new byte[BUF_SIZE];
		int bsize = 2 * 1024;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(bsize);
		try {
			int readed = 0;
			// Unlike the other readers, this stops on a read of 0 as well as on -1.
			while ((readed = input.read(bytes, 0, BUF_SIZE)) > 0) {
				baos.write(bytes, 0, readed);
			}
			return baos.toByteArray();
		} catch (Exception e) {
			ExceptionHandler.processSilentException(e);
		} finally {
			safeClose(baos);
		}
		return null;
	}

	/**
	 * 从字节数组读取int数据
	 */
	public static int readInt(byte[] buffer, int offset) {
		// Big-endian: bytes 00 00 01 02 give 258. The array needs offset + 3 within bounds.
		return ((buffer[offset + 0] & 0xff) << 24) + ((buffer[offset + 1] & 0xff) << 16)
				+ ((buffer[offset + 2] & 0xff) << 8) + ((buffer[offset + 3] & 0xff) << 0);
	}

	public static int readIntFormCharArray(char[] cArray, int offset) {
		// The first char holds the high 16 bits, mirroring writeInt2CharArray.
		return ((cArray[offset] & 0xffff) << 16) + (cArray[offset+1] & 0xffff);
	}

	/**
	 * 从字节数组读取long数据
	 */
	public static long readLong(byte[] b, int offset) {
		// Each byte is widened to long before shifting, because an int shift by 32 or more would
		// use the distance modulo 32.
		return ((long) (b[offset + 0] & 0xff) << 56) + ((long) (b[offset + 1] & 0xff) << 48)
				+ ((long) (b[offset + 2] & 0xff) << 40) + ((long) (b[offset + 3] & 0xff) << 32)
				+ ((long) (b[offset + 4] & 0xff) << 24) + ((long) (b[offset + 5] & 0xff) << 16)
				+ ((long) (b[offset + 6] & 0xff) << 8) + ((long) (b[offset + 7] & 0xff) << 0);
	}

	/**
	 * 从字节数组读取short数据
	 */
	public static int readShort(byte[] b, int offset) {
		// Returned unsigned: bytes FF FF give 65535, not -1.
		return ((b[offset + 0] & 0xff) << 8) | (b[offset + 1] & 0xff);
	}

	/**
	 * 读取字节数组
	 *
	 * @throws IOException
	 */
	public static byte[] readUTFBytes(DataInput in) throws IOException {
		// The length prefix is unsigned, from 0 to 65535. readFully throws if fewer bytes remain.
		int len = in.readUnsignedShort();
		byte bytes[] = new byte[len];
		in.readFully(bytes, 0, len);
		return bytes;
	}

	public static void safeClose(Closeable closeable) {
		if (closeable != null) {
			try {
				// Exceptions from close are caught, so this can be called in finally blocks
				// without replacing an earlier exception.
				closeable.close();
			} catch (Exception e) {
				ExceptionHandler.processFatalException(e);
			}
		}
	}

	public static byte[] toByteArray(InputStream input) throws IOException {
		if(input != null){
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			int count = copy(input,output);
			// -1 from copy means more than Integer.MAX_VALUE bytes, so null is returned.
			if(count != -1)return output.toByteArray();
		}
		return null;
	}

	/**
	 * 向字节数组写入int数据
	 */
	public static void writeInt(byte[] buffer, int offset, int value) {
		buffer[offset + 0] = (byte) ((value >> 24) & 0xff);
		buffer[offset + 1] = (byte) ((value >> 16) & 0xff);
		buffer[offset + 2] = (byte) ((value >> 8) & 0xff);
		buffer[offset + 3] = (byte) ((value >> 0) & 0xff);
	}

	public static void writeInt2CharArray(char[] cArray, int offset, int value){
		cArray[offset] = (char) ((value >> 16) & 0xffff);
		cArray[offset + 1] = (char) ((value  >> 0) & 0xffff);
	}

	/**
	 * 向字节数组写入long数据
	 */
	public static void writeLong(byte[] b, int offset, long v) {
		b[offset + 0] = (byte) (v >>> 56);
		b[offset + 1] = (byte) (v >>> 48);
		b[offset + 2] = (byte) (v >>> 40);
		b[offset + 3] = (byte) (v >>> 32);
		b[offset + 4] = (byte) (v >>> 24);
		b[offset + 5] = (byte) (v >>> 16);
		b[offset + 6] = (byte) (v >>> 8);
		b[offset + 7] = (byte) (v >>> 0);
	}

	/**
	 * 向字节数组写入short数据
	 */
	public static void writeShort(byte[] buffer, int offset, short value) {
		buffer[offset + 0] = (byte) ((value >> 8) & 0xff);
		buffer[offset + 1] = (byte) ((value >> 0) & 0xff);
	}

	public static void writeUTFBytes(DataOutputStream out, byte[] utfBytes) throws Exception {
		if (utfBytes != null) {
			// Arrays must be at most 65535 bytes to read back through readUTFBytes, because
			// writeShort keeps only the low 16 bits of the length.
			out.writeShort(utfBytes.length);
			out.write(utfBytes, 0, utfBytes.length);
		} else {
			// A null array is written as length 0, so it reads back as an empty array.
			out.writeShort(0);
		}
	}

	public static void writeUTFBytes(byte[] buffer, int offset, byte[] utfBytes){
		if (utfBytes == null ) {
			writeShort(buffer, offset, (short)0);
		} else {
			writeShort(buffer, offset, (short)utfBytes.length);
			// buffer needs room for 2 + utfBytes.length bytes starting at offset.
			System.arraycopy(utfBytes, 0, buffer, offset + 2, utfBytes.length);
		}
	}

	@TargetApi(19)
	public static void safeClose(Cursor c) {
		// The object is closed only when it implements Closeable at runtime; otherwise nothing
		// happens.
		if(c instanceof Closeable){
			safeClose((Closeable)c);
		}
	}

	@TargetApi(19)
	public static void safeClose(ZipFile file) {
		if(file instanceof Closeable){
			safeClose((Closeable)file);
		}else{
			// Older platforms: ZipFile is not Closeable, call close() reflectively
			try{
				// Looks up the public close() method for a ZipFile that is not Closeable at
				// runtime.
				Method m = ZipFile.class.getMethod("close");
				if(null != m){
					m.invoke(file);
				}
			}catch(Exception e){
				ExceptionHandler.processFatalException(e);
			}
		}
	}

	@TargetApi(19)
	public static void safeClose(SQLiteDatabase db) {
		if(db instanceof Closeable){
			safeClose((Closeable)db);
		}
	}
}
