/*
 * Runnable that rewrites a text file line by line through EncodingConverter.convert with a UTF-8
 * target and writes each line to a new file. The listener gets onfailed on any exception, or
 * onSucceed with all lines joined without separators once both streams are closed.
 */
package app.util;

import com.dramelor.sdk.admin.DramelorManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 文件编码转码
 */

public final class FileCopyTask implements Runnable {
	public final File oldFile;
	public final File newFile;
	public final EncodingConverter.Callback listener;

	public FileCopyTask(File oldFile, File newFile, EncodingConverter.Callback listener) {
		this.oldFile = oldFile;
		this.newFile = newFile;
		this.listener = listener;
	}

	@Override
	public void run() {
		BufferedReader reader = null;
		BufferedWriter writer = null;
		StringBuilder resultString = new StringBuilder();
		boolean failed = false;
		try {
			// A missing file is only logged; FileReader then throws and the failure path runs.
			if (!oldFile.exists()) {
				DramelorManager.Log("文件不存在");
			}
			reader = new BufferedReader(new FileReader(oldFile));
			File outputFile = new File(newFile.getAbsolutePath());
			writer = new BufferedWriter(new FileWriter(outputFile));
			String lineTxt;
			while ((lineTxt = reader.readLine()) != null) {
				lineTxt = EncodingConverter.convert(lineTxt, "UTF-8");
				resultString.append(lineTxt);
				writer.write(lineTxt);
				writer.newLine();
			}
		} catch (Exception e) {
			failed = true;
			if (listener != null) {
				listener.onfailed();
				e.printStackTrace();
			}
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Success is reported only after both streams close and no exception occurred.
			if (listener != null && !failed)
				listener.onSucceed(resultString.toString());
		}
	}
}
