/*
 * Describes a journal series as a name, a numeric code and a selection flag. A shared static list
 * holds the available series, and a helper stores the chosen code through PrefsStore under
 * "search_series".
 */
package com.dramelor.sdk.entry;

import app.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class Series {

    //系列名字
    public String name;
    //系列代码
    public int code;

    //是否被选中
    public boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Shared by every caller, and getSelectSeries reads the selection flags set on these same
     * instances.
     */
    public static List<Series> list = new ArrayList<>();
    static {
        list.add(new Series("中华系列",0));
        list.add(new Series("中国系列",1));
        list.add(new Series("国际系列",2));
        list.add(new Series("电子系列",3));
        list.add(new Series("平台加盟",4));
        list.add(new Series("英文系列",6));

    }
    public Series(String name,int code){
        this.name = name;
        this.code = code;
    }

    public Series(String name,int code,boolean isSelect){
        this.name = name;
        this.code = code;
        this.isSelect = isSelect;
    }

    public static List<Series> getListSerise() {
        return list;
    }

    public String getName() {
        return name;
    }


    public int getCode(){
        return  code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    //获取选中的系列
    public static Series getSelectSeries() {
        // Returns the first selected entry in list order, or null when none is selected.
        for(Series series : getListSerise()) {
            if(series.isSelect()){
                return series;
            }
        }

        return null;
    }

    /*
      保存用户选中的系列
     */
    public static void setSeriesCode(int code){
        // Any value at or below -1 is stored as -1, so -5 becomes -1 while 3 is stored unchanged.
        if(code<=-1) {
            PrefsStore.getInstance().putUserInt("search_series",-1);
        }else{
            PrefsStore.getInstance().putUserInt("search_series",code);
        }

    }
}
