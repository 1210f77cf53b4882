package com.uc.util.base.math;

import java.text.DecimalFormat;

public class MathUtils {

    /**
     * Steps by 1024 and keeps at most two decimals: 1023 gives "1023B", 1536 gives "1.5K", 1048576
     * gives "1M". Negative input gives "0" with no unit, and sizes past 1024G stay in G.
     */
    public static String convertToBinaryUnit(long value) {
        if(value < 0) {
            return "0";
        }
        Double size = value * 1.0;
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            df.format(size);
            return df.format(size) + "B";
        } else if (size < (1024 * 1024)) {
            return df.format(size / 1024) + "K";
        } else if (size < (1024 * 1024 * 1024)) {
            return df.format(size / 1024 / 1024) + "M";
        } else {
            return df.format(size / 1024 / 1024 / 1024) + "G";
        }
    }
    
    public static long convertToUnsignedInt(int a) {

        // Widening then masking keeps only the low 32 bits, so -1 becomes 4294967295.
        return (a) & 0x00000000FFFFFFFFL;
    }

    /**
     * @param beginValue
     *            correct()修正范围beginValue ~ endValue包含此边界值
     * @param value
     * @param endValue
     *            correct()修正范围beginValue ~ endValue包含此边界值
     * @return beginValue <= value <= endValue 时：返回 value ; 否则（value < beginValue)
     *         时返回 beginValue:（value > endValue）时返回endValue
     */
    public static int correct(int beginValue, int value, int endValue) {
        // beginValue is tested first, so if beginValue > endValue, values below beginValue return
        // beginValue and all others return endValue.
        if (value < beginValue) {
            return beginValue;
        } else if (value > endValue) {
            return endValue;
        } else {
            return value;
        }
    }

    /**
     * @param beginValue
     *            correctToDefault()修正范围beginValue ~ endValue包含此边界值
     * @param correctingValue
     * @param endValue
     *            correctToDefault()修正范围beginValue ~ endValue包含此边界值
     * @param value2Default
     * @return correctingValue在范围内时返回correctingValue，否则返回value2Default
     */
    public static int correctToDefault(int beginValue, int correctingValue, int endValue, int value2Default) {

        // value2Default is returned as given, even when it lies outside the range.
        return (beginValue <= correctingValue && correctingValue <= endValue) ? correctingValue : value2Default;
    }

    /**
     * @param target
     *            需要查找的目标值
     * @param begin
     *            待查找范围的起始值
     * @param isIncludeBegin
     *            待查找范围的起始值是否包括在判断条件中
     * @param end
     *            待查找范围的结束值
     * @param isIncludeEnd
     *            待查找范围的结束值是否包括在判断条件中
     * @return target是否在begin, end表述的范围内
     */
    public static boolean inRange(int target, int begin, boolean isIncludeBegin, int end, boolean isIncludeEnd) {
        if (isIncludeBegin) {
            if (isIncludeEnd) {
                return (begin <= target) && (target <= end);
            } else {
                return (begin <= target) && (target < end);
            }
        } else {
            if (isIncludeEnd) {
                return (begin < target) && (target <= end);
            } else {
                return (begin < target) && (target < end);
            }
        }
    }

    /**
     * @param target
     *            需要查找的目标值
     * @param begin
     *            待查找范围的起始值
     * @param isIncludeBegin
     *            待查找范围的起始值是否包括在判断条件中
     * @param end
     *            待查找范围的结束值
     * @param isIncludeEnd
     *            待查找范围的结束值是否包括在判断条件中
     * @return target是否在begin, end表述的范围内
     */
    public static boolean inRange(float target, float begin, boolean isIncludeBegin, float end, boolean isIncludeEnd) {
        // Float.compare orders -0.0 below 0.0 and NaN above everything. A NaN target is in range
        // only when end is NaN and included, and -0.0 falls outside a range starting at an
        // inclusive 0.0.
        int l = Float.compare(begin, target);
        int r = Float.compare(target, end);
        if (isIncludeBegin) {
            if (isIncludeEnd) {
                return (l <= 0) && (r <= 0);
            } else {
                return (l <= 0) && (r < 0);
            }
        } else {
            if (isIncludeEnd) {
                return (l < 0) && (r <= 0);
            } else {
                return (l < 0) && (r < 0);
            }
        }
    }
}
