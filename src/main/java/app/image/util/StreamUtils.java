/*
 * Stream helpers: a buffered copy that reports progress and can be cancelled, a drain that reads a
 * stream to its end, and quiet closing. None of them closes the streams passed to copyStream; the
 * caller keeps ownership.
 */
package app.image.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

	public static boolean copyStream(InputStream is, OutputStream os, ProgressListener listener, int bufferSize) throws IOException {
		int current = 0;
		// available() is only an estimate and is often 0, so 512,000 bytes stands in as the total.
		// Progress can therefore pass the total on large streams.
		int total = is.available();
		if (total <= 0) {
			total = 512_000;
		}

		byte[] bytes = new byte[bufferSize];
		int count;
		// Checked once before the first read, so a listener can cancel before any byte is copied.
		if (shouldAbortCopy(listener, current, total)) return false;
		while ((count = is.read(bytes, 0, bufferSize)) != -1) {
			os.write(bytes, 0, count);
			current += count;
			if (shouldAbortCopy(listener, current, total)) return false;
		}
		// Flushes only after a complete copy; a cancelled copy returns false without flushing.
		os.flush();
		return true;
	}

	// Aborts only if the listener asks to stop before 75% has been copied
	public static boolean shouldAbortCopy(ProgressListener listener, int current, int total) {
		boolean shouldAbort = listener != null && !listener.shouldContinue(current, total);
		// With a total of 512,000, a stop request at 300,000 bytes is 58% and aborts, while one at
		// 400,000 bytes is 78% and is ignored.
		return shouldAbort && current * 100 / total < 75;
	}

	/**
	 * Reads to the end and discards the data. A read error ends draining silently, and the stream
	 * is closed in every case.
	 */
	public static void drainStream(InputStream stream) {
		byte[] bytes = new byte[32_768];
		try {
			while (stream.read(bytes, 0, 32_768) != -1) ;
		} catch (IOException ignored) {
		} finally {
			closeQuietly(stream);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception ignored) {
		}
	}

	public interface ProgressListener {

		/**
		 * Return false to ask the copy to stop; copyStream passes the running byte count and the
		 * estimated total.
		 */
		boolean shouldContinue(int current, int total);
	}
}
