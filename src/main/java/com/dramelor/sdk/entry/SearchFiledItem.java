/*
 * Represents one search condition: one or more comma-separated field codes, a value, a match
 * operator and the logical connector to the next condition. toString renders it as an OData
 * fragment that ends with that connector. Where joins these fragments and trims the connector from
 * the last one.
 */
package com.dramelor.sdk.entry;

import android.text.TextUtils;

import java.io.Serializable;

/*
    一项检索条件
 */
public class SearchFiledItem implements Serializable {

    //检索字段的名字
    public String filedname;
    //检索字段代码
    public String filedcode;
    //检索字段的值
    public String filedvalue;
    //检索字段间的逻辑关系
    public String And_Or_Not = "or";
    //检索字段值的相等与相似
    public String eq_or_like = "eq";


    public SearchFiledItem() {

    }

    public SearchFiledItem(SearchFiled filed) {
        this.filedname = filed.getFiledname();
        this.filedcode = filed.getFiledcode();
    }

    public SearchFiledItem(String filedname, String filedcode) {
        this.filedname = filedname;
        this.filedcode = filedcode;
    }


    public String getAnd_Or_Not() {
        return And_Or_Not;
    }

    public String getEq_or_like() {
        return eq_or_like;
    }

    public String getFiledcode() {
        return filedcode;
    }

    public String getFiledname() {
        return filedname;
    }

    public String getFiledvalue() {
        return filedvalue;
    }

    public void setAnd_Or_Not(String and_Or_Not) {

        // Any value other than "and", "or" or "not" is ignored, so the previous connector ("or" by
        // default) is kept. A null argument throws.
        if(and_Or_Not.equals("and") || and_Or_Not.equals("or") || and_Or_Not.equals("not")) {
            And_Or_Not = and_Or_Not;
        }
    }

    public void setEq_or_like(String eq_or_like) {

        // Only "eq" and "like" are accepted; anything else keeps the current operator, which is
        // "eq" by default.
        if(eq_or_like.equals("eq") || eq_or_like.equals("like")) {
            this.eq_or_like = eq_or_like;
        }
    }

    public void setFiledcode(String filedcode) {
        this.filedcode = filedcode;
    }

    public void setFiledname(String filedname) {
        this.filedname = filedname;
    }

    public void setFiledvalue(String filedvalue) {
        this.filedvalue = filedvalue;
    }


    public void setSearchFiled(SearchFiled filed) {
        this.filedname = filed.getFiledname();
        this.filedcode = filed.getFiledcode();
    }

    //字符串常量中的单引号按 OData 规则写成两个单引号
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    //多个字段代码之间用 or 连接，任一部分为空时返回空串
   @Override
    public String toString() {

        String retunString = "";
        StringBuilder filedsString = new StringBuilder("");

        // Each code becomes one condition with the same operator and value. An empty code,
        // operator or value makes the whole item render as an empty string.
        String[] filedsArray = filedcode.split(",");

        for(int i = 0;i<filedsArray.length;i++) {

            String filed= filedsArray[i];

            if(TextUtils.isEmpty(filed) || TextUtils.isEmpty(eq_or_like) || TextUtils.isEmpty(filedvalue)) {
                return retunString;
            }

            if(i !=filedsArray.length-1) {
                filedsString.append(filed +" " +eq_or_like+" XLS ('"+escapeLiteral(filedvalue)+"') or ");
            }else {
                filedsString.append(filed+" " +eq_or_like+" XLS ('"+escapeLiteral(filedvalue)+"') ");
            }
        }

        // A single code is left bare, while several codes are wrapped in parentheses. For example,
        // codes "a,b", value "x", operator eq and connector or give ( a eq XLS ('x') or b eq XLS
        // ('x')  ) or .
        if(filedsArray.length==1) {
            retunString = "" + filedsString.toString()+" " +And_Or_Not+" ";
        }else{
            retunString = "( "+filedsString.toString()+" ) "+ And_Or_Not+" ";
        }
        return retunString;
    }
}
