package com.uc.util.base.file;

import com.uc.util.base.string.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Parses INI text into section name -> (key -> value). Pairs that come before any section header
 * go into DEFAULT_SECTION_NAME.
 */
public class IniReader
{
	protected static final String DEFAULT_SECTION_NAME = "Default";
	protected HashMap<String, HashMap<String, String>> mSectionMap = new HashMap<String, HashMap<String, String>>();

	/** Load the properties from the given file into this object.
	 * @param filename Which file to be parsed and load.
	 * @throws IOException
	 */
	public IniReader(String filename) throws IOException
	{
		load(filename);
	}

	/** Load the properties from the file in filesystem. If the file does not exist, will create a new file. 
	 * @throws IOException */
	public void load(String filename) throws IOException
	{
		File file = new File(filename);
		// A missing file is created empty. The method returns without clearing, so any contents
		// loaded earlier stay in the map.
		if(!file.exists())
		{
			FileUtils.createNewFile(filename);
			return;
		}
		String[] lines = FileUtils.readTextFile(file,"utf-8");
		parseLines(lines);
	}

	/** Load the properties from the input stream. Resource in jar package will be read in this way. */
	public void load(InputStream inputStream) throws IOException
	{
		// A null stream leaves the current contents untouched.
		if(inputStream != null)
		{
			String[] lines = FileUtils.readTextFile(inputStream, "utf-8");
			parseLines(lines);
		}
	}

	public IniReader()
	{
	}

	private void parseLines(String[] lines) throws IOException
	{
		// Each parse replaces the earlier contents instead of merging with them.
		clear();
		if(lines != null && lines.length > 0)
		{
			String line = lines[0];
			// Drops a leading U+FEFF byte order mark so the first header or key matches by name.
			if(line != null && line.length() > 0 && 0xFEFF == line.charAt(0))
			{
				lines[0] = line.substring(1);
			}
			HashMap<String, String> defaultSection = null;
			for(String line1 : lines)
			{
				line1 = line1.trim();
				// Lines shorter than two characters are skipped. "[]" still passes and makes a
				// section named "".
				if (StringUtils.isEmpty(line1) || line1.length() < 2) continue;
				if(line1.charAt(0)=='[' && line1.charAt(line1.length()-1)==']'){
					// Every bracket is removed before trimming, so "[ a ]" gives "a" and "[a]b]"
					// gives "ab". A repeated header replaces the earlier section's map entirely.
					String section = line1.replace("[", "").trim().replace("]", "").trim();
					defaultSection = new HashMap<String, String>();
					mSectionMap.put(section, defaultSection);
					continue;
				}
				int equalIndex = line1.indexOf('=');
				// Lines with no '=' or a leading '=' (an empty key) are ignored. Comment lines get
				// no special handling.
				if(equalIndex>0){
					if(null==defaultSection){
						defaultSection = new HashMap<String, String>();
						mSectionMap.put(DEFAULT_SECTION_NAME, defaultSection);
					}
					String key = line1.substring(0,equalIndex);
					if(key!=null)key = key.trim();
					else key="";
					// Splits at the first '=', so "a=b=c" gives key "a" and value "b=c". A later
					// duplicate key overwrites the earlier one.
					String value = line1.substring(equalIndex+1);
					if(value!=null)value = value.trim();
					defaultSection.put(key, value);
					continue;
				}
			}
		}
	}

	/** Clear all the contents in the mMap. */
	public void clear()
	{
		mSectionMap.clear();
	}

	/** Retrieve a property's value from the underlying hash table.
	 *
	 * @param section The section name
	 * @param key The key for retrieving a value
	 * @return The string value that has the right key, if no property for the key, return defaultValue.
	 */
	public String getValue(String section, String key, String defaultValue)
	{
		if(key==null) return defaultValue;
		String tmpSection = section;
		// A null section reads from the default section.
		if(tmpSection==null)tmpSection = DEFAULT_SECTION_NAME;
		HashMap<String, String> values = mSectionMap.get(tmpSection);
		if(values == null) return defaultValue;

		String result = values.get(key);
		result = (result!=null)?result:defaultValue;
		return result;
	}

	public String getValue(String key){
		return getValue(DEFAULT_SECTION_NAME,key, null);
	}

	public String getValue(String section, String key)
	{
		return getValue(section, key, null);
	}
}
