/*
 * Keeps INI-style sections as an insertion-ordered map of ordered key/value maps, read from and
 * written back to one file path in a configurable charset. The constructor records the path and
 * default section name, then loads the file, creating it and its parent directories when missing.
 * setValue edits only the in-memory maps, and only save() writes them to disk, rewriting the whole
 * file. Because read() adds to the existing map without clearing it, a second load keeps sections
 * the file lacks and replaces the ones it names.
 */
package com.uc.util.base.file;

import com.uc.util.base.io.IoUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parse INI file into object and re-build INI file from object.
 * <p/>
 * <b>IMPORTANT</b>
 * <p/>
 * This class is not thread-safe
 */
public class IniWriter {
	private static final String DEFAULT_SECTION_NAME = "Default";
	private static final String DEFAULT_CODING = "gb2312";

	protected LinkedHashMap<String, LinkedHashMap<String, String>> mSectionMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
	protected String mFilename;

	/**
	 * Section that receives key lines read before any [header], and values set with a null or
	 * empty section name.
	 */
	private String mDefaultSectionName;
	private String mCoding = DEFAULT_CODING;

	/**
	 * 
	 * @param filename
	 *            Which file to be parsed and load.
	 * @param defaultSectionName
	 *            the section used for keys without a section and by
	 *            {@link #setValue(String, String)}
	 * @throws IOException
	 */
	public IniWriter(String filename , final String defaultSectionName) throws IOException {
		mDefaultSectionName = defaultSectionName;
		mFilename = filename;
		// Both fields must be set before this call, since load() opens mFilename and read() files
		// headerless keys under mDefaultSectionName.
		load();
	}
	
	public IniWriter(String filename) throws IOException {
		this(filename,DEFAULT_SECTION_NAME);
	}

	public void load() throws IOException {
		File file = new File(mFilename);
		File parentDir = file.getParentFile();
		if (parentDir != null && !parentDir.exists()) {
			parentDir.mkdirs();
		}
		// A missing file is created empty, and the maps are left as they were.
		if (!file.exists()) {
			file.createNewFile();
			return;
		}
		FileInputStream fileInput = null;
		BufferedReader reader = null;
		try{
			fileInput = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(fileInput, this.mCoding));
			read(reader);
		}finally{
			IoUtils.safeClose(reader);
			IoUtils.safeClose(fileInput);
		}
	}

	public void read(BufferedReader reader) throws IOException {
		String line = null;
		LinkedHashMap<String, String> values = null;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// Only a whole trimmed line in brackets counts as a header. The name is the text
			// between the brackets, untrimmed, and a repeated header replaces the earlier
			// section's map.
			if (line.matches("\\[.*\\]")) {
				String name = line.replaceFirst("\\[(.*)\\]", "$1");
				values = new LinkedHashMap<String, String>();
				mSectionMap.put(name, values);
			} else if (line.matches(".*=.*")) {
				if(null == values){
					values = new LinkedHashMap<String, String>();
					mSectionMap.put(mDefaultSectionName, values);
				}
				// The line is split at the first '=' and neither side is trimmed, so "k = a=b"
				// yields key "k " and value " a=b".
				int i = line.indexOf('=');
				String name = line.substring(0, i);
				String value = line.substring(i + 1);
				values.put(name, value);
			}
		}
	}

	public boolean save() throws IOException {
		File file = new File(mFilename);
		// Make sure the direcotry exists.
		File parentDir = file.getParentFile();
		if (parentDir != null && !parentDir.exists()) {
			parentDir.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		DataOutputStream output = null;
		try {
			output = new DataOutputStream(new FileOutputStream(file));
			for (Map.Entry<String, LinkedHashMap<String, String>> sections : mSectionMap.entrySet()) {
				String section = sections.getKey();
				if (null == section)
					continue;
				// A section with an empty name gets no header line. On the next read its entries
				// land in the section written before it, or in the default section if it comes
				// first. A null-named section is skipped entirely.
				if (section.length() > 0) {
					String name = "[" + section + "]" + "\n";
					output.write(name.getBytes(this.mCoding));
				}
				LinkedHashMap<String, String> item = sections.getValue();
				if (null == item)
					continue;
				for (Map.Entry<String, String> entry : item.entrySet()) {
					String line = entry.getKey() + "=" + entry.getValue() + "\n";
					output.write(line.getBytes(this.mCoding));
				}
				output.flush();
			}
		} finally {
			IoUtils.safeClose(output);
		}
		return true;
	}

	/**
	 * 
	 * @param key
	 * @param value
	 *            maybe an empty string
	 */
	public void setValue(String section, String key, String value) {
		// A null key or value is ignored; an empty value is stored as is.
		if (null == key || null == value)
			return;
		if (null == section || section.length() == 0) {
			section = this.mDefaultSectionName;
		}
		LinkedHashMap<String, String> sectionValues = mSectionMap.get(section);
		if (null == sectionValues) {
			sectionValues = new LinkedHashMap<String, String>();
			mSectionMap.put(section, sectionValues);
		}
		String old = sectionValues.get(key);
		if ((null == old)||(value.compareTo(old) != 0)) {
			sectionValues.put(key, value);
		}
	}

	/**
	 * 
	 * @param key
	 * @param value
	 *            maybe an empty string
	 */
	public void setValue(String key, String value) {
		this.setValue(this.mDefaultSectionName, key, value);
	}

	/**
	 * Charset name used when load() decodes and save() encodes text.
	 */
	public void setCoding(final String coding) {
		// Affects only later load() and save() calls, because the constructor has already read the
		// file with the gb2312 default.
		this.mCoding = coding;
	}
}
