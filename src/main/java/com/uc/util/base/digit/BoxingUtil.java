package com.uc.util.base.digit;

/**
 * Box类型数据的转换工具类
 *
 */
public class BoxingUtil {	
	/**
	 * @param value 指定对象
	 * @param defaultValue 转换失败返回指定的默认值
	 * @return 对应的Boolean基本数据类型
	 * 
	 */
	public static boolean getBoolValue(Object value, boolean defaultValue) {
		boolean ret = defaultValue;
		// Only an actual Boolean is unboxed; null, a string like "true" or any other type returns
		// defaultValue.
		if (value instanceof Boolean && value != null) {
			ret = (Boolean) value;
		}
		return ret;
	}
	/**
	 * @param value 指定对象
	 * @param defaultValue 转换失败返回指定的默认值
	 * @return 对应的Int基本数据类型
	 * 
	 */
	public static int getIntValue(Object value, int defaultValue) {
		int ret = defaultValue;
		if (value instanceof Integer && value != null) {
			ret = (Integer) value;
		}
		return ret;
	}
	/**
	 * @param value 指定对象
	 * @param defaultValue 转换失败返回指定的默认值
	 * @return 对应的Long基本数据类型
	 * 
	 */
	public static long getLongValue(Object value, long defaultValue) {
		long ret = defaultValue;
		// The type must match exactly, so an Integer passed here returns defaultValue instead of
		// widening.
		if (value instanceof Long) {
			ret = (Long) value;
		}
		return ret;
	}
}
