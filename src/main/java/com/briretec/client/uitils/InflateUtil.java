/*
 * Compresses and restores byte arrays in zlib format: deflateData output can be passed to
 * inflateData. Both return null for null or empty input and for any failure. Streams are closed in
 * the normal path and again through IOUtil.safeClose in finally.
 */
package com.briretec.client.uitils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class InflateUtil {

  /**
   * 解压缩一个byte数组
   */
  public static byte[] inflateData(byte[] input) {
    byte[] inflatedData = null;

    // Null or empty input returns null, not an empty array.
    if (input != null && input.length != 0) {
      InflaterInputStream in = null;
      ByteArrayOutputStream out = null;
      ByteArrayInputStream bin = null;
      try {
        out = new ByteArrayOutputStream();
        bin = new ByteArrayInputStream(input);
        in = new InflaterInputStream(bin);
        byte[] buffer = new byte[4096];
        int count;
        // Copies 4096-byte chunks until the stream reports end of data.
        while ((count = in.read(buffer)) != -1) {
          out.write(buffer, 0, count);
        }
        in.close();
        inflatedData = out.toByteArray();
        bin.close();
        out.close();
      } catch (Exception e) {
        //ignore error
      } finally {
        IOUtil.safeClose(in);
        IOUtil.safeClose(bin);
        IOUtil.safeClose(out);
      }
    }
    return inflatedData;
  }

  /**
   * Compress one byte array
   *
   * @return byte []
   */
  public static byte[] deflateData(byte[] input) {
    byte[] deflatedData = null;

    if (input != null && input.length != 0) {
      DeflaterOutputStream out = null;
      ByteArrayOutputStream bout = null;
      try {
        bout = new ByteArrayOutputStream();
        out = new DeflaterOutputStream(bout);
        out.write(input);
        // Closing first finishes the deflater and writes the remaining compressed bytes; taking
        // the array before this would give truncated output.
        out.close();
        deflatedData = bout.toByteArray();
        bout.close();
      } catch (Exception e) {
        //ignore error
      } finally {
        IOUtil.safeClose(out);
        IOUtil.safeClose(bout);
      }
    }
    return deflatedData;
  }
}
