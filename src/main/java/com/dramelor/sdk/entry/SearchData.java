/*
 * Holds one date condition for a search and renders it in toString as an OData filter fragment.
 * Where adds that fragment to its query only when the fragment is not empty.
 */
package com.dramelor.sdk.entry;

import android.text.TextUtils;

import java.io.Serializable;

/*
  检索时的日期对象
 */
public class SearchData  implements Serializable {

    //日期的含义
    public String field;
    //开始时间
    public String startTime;
    //结束时间
    public String endTime;

    public SearchData(String field) {
        this.field = field;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getField() {
        return field;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    //to oData String
    @Override
    public String toString(){
        // An empty result means there is no date condition, and Where then leaves it out.
        String retuString = "";

        if(TextUtils.isEmpty(field) || TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return retuString;
        }

        // Equal bounds give an equality test. Otherwise the result is a half-open range: field f,
        // start "10" and end "20" give f ge '10' and f lt '20', so the end value itself is
        // excluded.
        if(startTime.equals(endTime)) {
            retuString = field + " = '" + escapeLiteral(startTime)+"' ";
        }else{
            retuString= field + " ge '" + escapeLiteral(startTime) + "' and " + field + " lt '"+escapeLiteral(endTime)+"'";
        }
        return retuString;
    }

    //字符串常量中的单引号按 OData 规则写成两个单引号
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }
}
