/*
 * Defines three static catalogues: selectable search fields, site title fields and sort fields.
 * Each entry pairs a display name with one or more comma-separated field codes. The static
 * initialisers fill the lists once, and the getters return them directly, so every caller shares
 * the same instances. getSearchList(String) is the only getter that builds a fresh, filtered list.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchFiled implements Serializable {

    //检索字段的名字
    public String filedname;
    //检索字段代码:多个代码，以英文逗号分割
    public String filedcode;

    /**
     * filedcode may hold several codes separated by commas. SearchFiledItem.toString splits them
     * and joins one condition per code with or.
     */
    public SearchFiled(String filedname, String filedcode) {
        this.filedname = filedname;
        this.filedcode = filedcode;
    }

    public String getFiledcode() {
        return filedcode;
    }

    public String getFiledname() {
        return filedname;
    }

    //  全部检索项
    public static List<SearchFiled> listSearchWhere = new ArrayList<>();
    static {

        //0、篇名
        listSearchWhere.add(new SearchFiled("篇名","art_drop_title"));
        //1、主题
        listSearchWhere.add(new SearchFiled("主题","art_drop_title,art_drop_keyword,art_drop_abstractcn,words"));
        //2、关键字
        listSearchWhere.add(new SearchFiled("关键词","art_drop_keyword"));
        //3、作者
        listSearchWhere.add(new SearchFiled("作者","author_1,author_3,author_4,author_5,author_6,author_7,author_8,author_9"));
        //4、摘要
        listSearchWhere.add(new SearchFiled("摘要","art_drop_abstractcn"));
        //5、刊名
        listSearchWhere.add(new SearchFiled("刊名","journal_cn"));
        //6、作者单位
        listSearchWhere.add(new SearchFiled("作者单位","author_unit"));
    }

    //指南网站主题检索
    public static List<SearchFiled> listSearchSiteWhere = new ArrayList<>();
    static {

        //0、中文篇名
        listSearchSiteWhere.add(new SearchFiled("中文篇名","journal_cn"));
        //1、英文篇名
        listSearchSiteWhere.add(new SearchFiled("英文篇名","journal_en"));
    }


    // 排序字段
    public static List<SearchFiled> listSearchOrder = new ArrayList<>();
    static {
        //0、最新
        listSearchOrder.add(new SearchFiled("最新","art_pub_date"));
        //1、下载
        listSearchOrder.add(new SearchFiled("下载","download_num"));
        //2、阅读
        listSearchOrder.add(new SearchFiled("阅读","read_num"));
        //3、点赞
        listSearchOrder.add(new SearchFiled("点赞","support_num"));
    }



    /**
     * Returns the first entry of listSearchWhere, the title field, so the order in which the
     * static block adds entries matters.
     */
    public static SearchFiled getSearchFiled() {
        return listSearchWhere.get(0);
    }

    /**
     * Returns the shared list itself, not a copy, so anything a caller adds or removes is seen by
     * every later user.
     */
    public static List<SearchFiled> getSearchList() {
        return listSearchWhere;
    }

    //不包括你输入的字段
    public static List<SearchFiled> getSearchList(String curentKey) {

        // Matches on display name, not on code. Passing "作者" returns the other six entries, and a
        // name that matches nothing returns all seven in a new list.
        List<SearchFiled> list = new ArrayList<>();
        for(SearchFiled filed : listSearchWhere) {
            if(!filed.getFiledname().equals(curentKey)) {
                list.add(filed);
            }
        }
        return list;
    }


    public static List<SearchFiled> getListSearchSiteWhere() {
        return listSearchSiteWhere;
    }


    public static List<SearchFiled> getListSearchOrder() {
        return listSearchOrder;
    }
}
