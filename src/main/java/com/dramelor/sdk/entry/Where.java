/*
 * Collects the parts of a literature search: series, document type, user field conditions, site
 * specialties, subscribed subjects, a date range and an app filter. toString renders them as one
 * OData filter string, making each present part a clause, wrapping each clause in parentheses and
 * joining clauses with and. The setters only store state, so callers may set the parts in any
 * order before calling toString. toString reads these parts without changing them.
 */
package com.dramelor.sdk.entry;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 检索条件类
 */
public class Where implements Serializable {
    //文献类别，如 "指南","病例报告"
    public  String dbFrom;

    //指南中查询的专业系列
    public List<Site_Subject> list_site_subject;

    //app 条件
    public String app;

    //用户输入的检索字段
    public List<SearchFiledItem> listSearchField;

    //日期检索条件
    public SearchData searchData;
    //系列
    public int series = -1;

    //订阅专业
    public List<Buy_Subject_Data> subject_zhList;

    //与 app 条件以 or 连接的 content_id
    public static String[] defroutOrder = {};

    /**
     * Synchronized on this object, but no other method is, so it only excludes concurrent toString
     * calls on the same Where.
     */
    public synchronized String toString() {

        List<String> ortherArray = new ArrayList<String>();

        ortherArray.clear();

        //系列
        if (series != -1) {
            // The series code goes in unquoted, so series 3 gives journal_series = 3, and -1 adds
            // nothing.
            ortherArray.add("journal_series = " + series);
        }

        //大别 doc_type eq 指南
        if (!TextUtils.isEmpty(dbFrom)) {
            // dbFrom is inserted without quotes, for example doc_type eq 指南.
            ortherArray.add("doc_type eq " + dbFrom);
        }

        //用户输入的检索字段，去掉最后一项末尾的逻辑关系
        if (listSearchField != null && listSearchField.size()>0) {

            StringBuffer buffer = new StringBuffer();

            List<SearchFiledItem> list = new ArrayList<>();

            // Items whose rendering is blank, such as those with no value, are dropped before
            // joining, so they cannot leave a dangling connector.
            for(int i = 0; i<listSearchField.size();i++) {
                SearchFiledItem item = listSearchField.get(i);
                if(!TextUtils.isEmpty(item.toString().trim())) {
                    list.add(item);
                }
            }


            for (int i = 0; i < list.size(); i++) {
                String itm = list.get(i).toString();
                // Only the last kept item loses its trailing connector. Trimmed text ending in and
                // or not loses three characters and text ending in or loses two, so "a eq XLS
                // ('x') and " becomes "a eq XLS ('x') ".
                if (i == list.size() - 1) {
                    if (itm.trim().endsWith("and") || itm.trim().endsWith("not")) {
                        buffer.append(itm.trim().substring(0, itm.trim().length() - 3));
                    } else if (itm.trim().endsWith("or")) {
                        buffer.append(itm.trim().substring(0, itm.trim().length() - 2));
                    } else {
                        buffer.append(itm);
                    }
                } else {
                    // Earlier items keep their own connector, which links each one to the next
                    // item.
                    buffer.append(itm);
                }
            }

            //过滤掉空的检索条件
            if (!TextUtils.isEmpty(buffer.toString())) {
                ortherArray.add(buffer.toString());
            }
        }

        //指南网站专业
        if (list_site_subject !=null && list_site_subject.size()>0) {
            StringBuffer buffer = new StringBuffer();

            if(list_site_subject.size()>0){

                // Builds ( xueke_name eq A or xueke_name eq B ). With a single entry, the closing
                // parenthesis is added on the first pass.
                for(int i = 0;i<list_site_subject.size();i++) {
                    if(i==0) {
                        buffer.append("( xueke_name eq " + list_site_subject.get(i).getYs_name() + (list_site_subject.size() == 1 ? " ) " : ""));
                    } else if(i==list_site_subject.size()-1) {
                        buffer.append(" or xueke_name eq " + list_site_subject.get(i).getYs_name() + " )");
                    } else {
                        buffer.append(" or xueke_name eq " + list_site_subject.get(i).getYs_name());
                    }
                }
            }

            if(!TextUtils.isEmpty(buffer.toString())) {
                ortherArray.add(buffer.toString());
            }
        }


        //公众号专业
        if(subject_zhList !=null && subject_zhList.size()>0) {

            // Collects only the child subjects of each subscribed entry; an entry without children
            // contributes nothing.
            List<String> list = new ArrayList<>();

            for(Buy_Subject_Data subject: subject_zhList) {
                if(subject.getChdsubject()!=null && subject.getChdsubject().size()>0) {
                    list.addAll(subject.getChdsubject());
                }
            }

            StringBuffer buffer = new StringBuffer();

            if(list.size()>0){
                for(int i = 0;i<list.size();i++) {
                    if(i==0) {
                        buffer.append("( subject_id eq " + list.get(i) +(list.size() == 1 ? " ) " : ""));
                    } else if(i==list.size()-1) {
                        buffer.append(" or subject_id eq " + list.get(i)+" )");
                    } else {
                        buffer.append(" or subject_id eq " + list.get(i));
                    }
                }
            }else {
                // When subscriptions exist but no children were collected, a fixed subject_id
                // condition is still added, so this clause is never skipped.
                buffer.append("( subject_id eq sdsdsdsdsds )");
            }

            if(!TextUtils.isEmpty(buffer.toString())) {
                ortherArray.add(buffer.toString());
            }
        }

        //根据日期检索
        if(searchData!=null) {
            // SearchData.toString is empty unless the field and both times are set, so a
            // half-filled date range adds no clause.
            if(!TextUtils.isEmpty(searchData.toString())) {
                ortherArray.add(searchData.toString());
            }
        }

        //app
        if(!TextUtils.isEmpty(app)) {
            StringBuilder orderString = new StringBuilder("");
            // The app test is joined by or with one content_id test per defroutOrder entry; an
            // empty array leaves only the app test.
            orderString.append("app eq " + app + " ");

            for(int i = 0;i< Where.defroutOrder.length;i++) {
                orderString.append(" or content_id eq " + Where.defroutOrder[i]);
            }
            ortherArray.add(orderString.toString());
        }


        //拼装
        StringBuffer oData = new StringBuffer("");

        //各条件之间都是 and 关系
        int i = 0;

        // Clauses keep the order in which they were added: series, doc type, fields, site
        // specialties, subjects, date, app. Only the first clause has no and prefix.
        while (i  < ortherArray.size()) {

            if(TextUtils.isEmpty(ortherArray.get(i))){
                i++;
                continue;
            }
            if(i==0) {
                oData.append("( " + ortherArray.get(i) + " )");
            }else{
                oData.append(" and ( " + ortherArray.get(i) + " )");
            }
            i++;
        }

        return oData.toString();
    }

    public void setList_site_subject(List<Site_Subject> list_site_subject) {
        this.list_site_subject = list_site_subject;
    }

    /**
     * Creates the list on first access, so callers can add to the returned list directly.
     */
    public List<Site_Subject> getList_site_subject() {
        if(list_site_subject==null) {
            list_site_subject = new ArrayList<>();
        }
        return list_site_subject;
    }

    public void setApp(String app) {
        this.app = app;
    }

    //用户输入的检索字段
    public void setSearchField_And_Value(String field, String value) {

        // Replaces any existing conditions with at most one. An empty field or value leaves the
        // list empty, and the new item uses the default eq operator and or connector.
        if(listSearchField == null) {
            listSearchField = new ArrayList<>();
        }else{
            listSearchField.clear();
        }

        if (!TextUtils.isEmpty(field) && !TextUtils.isEmpty(value)) {

            SearchFiledItem filedItem = new SearchFiledItem();
            filedItem.setFiledcode(field);
            filedItem.setFiledvalue(value);
            listSearchField.add(filedItem);
        }
    }

    //用户输入的检索字段，并指定相等或相似
    public void setSearchField_And_Value(String field, String value, String eq_or_like) {

        if(listSearchField == null) {
            listSearchField = new ArrayList<>();
        }else{
            listSearchField.clear();
        }

        if (!TextUtils.isEmpty(field) && !TextUtils.isEmpty(value)) {

            SearchFiledItem filedItem = new SearchFiledItem();
            filedItem.setFiledcode(field);
            // The item ignores any operator other than eq or like and keeps eq.
            filedItem.setEq_or_like(eq_or_like);
            filedItem.setFiledvalue(value);
            listSearchField.add(filedItem);
        }
    }

    // "指南","病例报告",""

    public String getDbFrom() {
        return dbFrom;
    }

    public void setDbFrom(String dbFrom) {
        this.dbFrom = dbFrom;
    }

    public int getDbFromCode() {

        // Maps the two known types to 0 and 1, an empty string to 2, and null or any other value
        // to -1.
        int code = -1;

        if("指南".equals(dbFrom)) {
            code = 0; //for doc_type
        }else if("病例报告".equals(dbFrom)) {
            code = 1;
        }else if("".equals(dbFrom)) {
            code = 2;
        }

        return code;
    }

    /**
     * Appends without clearing, so conditions accumulate in order and each item's connector links
     * it to the next.
     */
    public void addSearchField(SearchFiledItem searchFiledItem) {
        if(listSearchField == null) {
            listSearchField = new ArrayList<>();
        }
        listSearchField.add(searchFiledItem);
    }

    /**
     * Unlike addSearchField, clears the list first, so it holds only this item.
     */
    public void addOneSearchField(SearchFiledItem searchFiledItem) {
        if(listSearchField == null) {
            listSearchField = new ArrayList<>();
        }

        listSearchField.clear();

        listSearchField.add(searchFiledItem);
    }

    public void  ClearSearchField() {
        if(listSearchField != null) {
            listSearchField.clear();
        }
    }

    public  void  removeSearchField() {
        // Removes the most recently added condition; the list must exist and hold at least one
        // item.
        listSearchField.remove(listSearchField.size()-1);
    }

    //系列代码，-1 表示不限系列
    public void setSeries(int series) {
        this.series = series;
    }

    public int getSeries() {

        return series;
    }

    public void setListSearchField(List<SearchFiledItem> listSearchField) {
        this.listSearchField = listSearchField;
    }

    public List<SearchFiledItem> getListSearchField() {
        return listSearchField;
    }

    public SearchData getSearchData() {
        return searchData;
    }

    //检索日期，只在尚未设置时生效
    public void setSearchData(SearchData searchData) {
        // A later call is ignored once a date object is present; change the range through
        // setStartAndEndYear.
        if (this.searchData == null) {
            this.searchData = searchData;
        }
    }

    //按时间检索时的起止日期
    public void setStartAndEndYear(String startYear, String endYear) {
        // Does nothing until setSearchData has supplied a date object.
        if(this.searchData !=null) {
            this.searchData.setStartTime(startYear);
            this.searchData.setEndTime(endYear);
        }
    }

    //订阅专业
    public void setSubject_zhList(List<Buy_Subject_Data> subject_zhList) {
        this.subject_zhList = subject_zhList;
    }

    public List<Buy_Subject_Data> getSubject_zhList() {
        return subject_zhList;
    }
}
