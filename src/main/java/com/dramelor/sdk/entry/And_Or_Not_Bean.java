/*
 * Fixed set of search connector options, each pairing a display label with a code string ("and",
 * "or", "not"), held in a static list that is built once when the class loads.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class And_Or_Not_Bean implements Serializable {

    public String filedname;
    public String filedcode;

    /**
     * Shared by all callers because it is static and public, and it is filled in the fixed order
     * and, or, not.
     */
    public static List<And_Or_Not_Bean> listSearchEQ;

    static {
        listSearchEQ = new ArrayList<>();
        listSearchEQ.add(new And_Or_Not_Bean("并且", "and"));
        listSearchEQ.add(new And_Or_Not_Bean("或者", "or"));
        listSearchEQ.add(new And_Or_Not_Bean("不含", "not"));
    }

    /**
     * Returns the first entry, the "and" option, as the default connector.
     */
    public static And_Or_Not_Bean getSearchEQ() {
        return listSearchEQ.get(0);
    }

    /**
     * Builds a new list of every option whose label differs from the argument; an unknown label or
     * null matches nothing, so all three options come back.
     */
    public static List<And_Or_Not_Bean> getSearchEQList(String fieldname) {

        List<And_Or_Not_Bean> arrayList = new ArrayList<>();
        for (And_Or_Not_Bean bean : listSearchEQ) {
            if (!bean.getFiledname().equals(fieldname)) {
                arrayList.add(bean);
            }
        }
        return arrayList;
    }

    public And_Or_Not_Bean(String filedname, String filedcode) {

        this.filedname = filedname;
        this.filedcode = filedcode;

    }

    public String getFiledcode() {
        return filedcode;
    }

    public String getFiledname() {
        return filedname;
    }
}
