/*
 * Turns a stored "yyyy-MM-dd HH:mm:ss" timestamp into a short label. The label depends on whether
 * its calendar day is today, yesterday, the day before, or earlier in the same year. Parsing and
 * comparison use the device's default time zone and locale.
 */
package com.taobao.selvodor.db.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /***
     * 根据时间日期进行比较
     * @param date 数据库存储的时间格式
     *             2016-04-19 05:36:22
     * @return
     * 解析失败则直接返回原字符串
     * 今天：上午/下午 时:分；昨天、前天；同一年 | 月-日：12-05
     * 其他、返回日期：2016-10-10
     */
    public static String compareDay(String date) {
        if(TextUtils.isEmpty(date)){
            return null;
        }
        DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        try {
            date1 = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String myDate = formatter.format(date1);
        Date oldDate = new Date();
        Calendar cal1 = Calendar.getInstance();//获取时间
        Calendar cal2 = Calendar.getInstance();//获取时间
        cal2.setTime(date1);
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        cal1.setTime(oldDate);
        int thisYear = cal1.get(Calendar.YEAR);
        // Despite its name, this holds today's date. cal1 is then stepped back one day at a time
        // to get yesterday and the day before. Comparing formatted day strings, not millisecond
        // gaps, means 00:01 yesterday still counts as yesterday.
        String twoDaysAgo = formatter1.format(cal1.getTime());//今天
        cal1.add(Calendar.DATE,-1);
        String lastDay = formatter1.format(cal1.getTime());//昨天
        cal1.add(Calendar.DATE,-1);
        String lastDeyOfYesterDay = formatter1.format(cal1.getTime());//前天
        if(myDate.equals(twoDaysAgo)) {
            // "ah:mm" gives the locale's AM/PM marker and a 12-hour time, so 17:05 today shows the
            // PM marker followed by "5:05".
            return TimeUtils.format(date1,"ah:mm");
        } else if(myDate.equals(lastDay)) {
            return "昨天";
        } else if(myDate.equals(lastDeyOfYesterDay)){
            return "前天";
        } else if(thisYear == cal2.get(Calendar.YEAR)) {
            return TimeUtils.format(date1,"MM-dd");
        }
        return myDate;
    }

    public static String format(Date date, String pattern){
        SimpleDateFormat format=new SimpleDateFormat(pattern);
        return format.format(date);
    }

}
