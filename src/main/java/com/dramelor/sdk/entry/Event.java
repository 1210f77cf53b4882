/*
 * Records one tracking event and turns it into a string map through getMap. The map always holds
 * type and createTime; other keys are added only for certain type values: libraryType for 1,
 * thirdId for 3, 4, 5 and 9, search fields and dbtype for 8, and endTime for 9 and 10. Fields not
 * needed for a type are left out of the map. Setters fill the fields first; getMap then reads
 * them, so the fields a type needs must be set before it is called.
 */
package com.dramelor.sdk.entry;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 埋点事件
 *
 */
public class Event {
    public Date createTime;
    public int type;//类型
    public Date endTime;
    public int libraryType;
    public String thirdId;
    /**
     * Sent only for type 8, together with searchfiled and searchvalue.
     */
    public int dbtype;
    public String searchvalue;
    public String searchfiled;

    public Date getCreateTime() {
        return createTime;
    }

    public int getDbtype() {
        return dbtype;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getLibraryType() {
        return libraryType;
    }

    public Map<String, String> getMap() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "" + getType());
        // createTime must be set, since getTime is called on it; milliseconds are divided by 1000
        // into whole seconds, so 1,500 ms becomes "1".
        map.put("createTime", "" + (createTime.getTime() / 1000));
        if (type == 1) {
            map.put("libraryType", "" + libraryType);
        }
        // Type 9 lands in this branch and also in the endTime branch below, so it carries both
        // keys.
        if (type == 5 || type == 3 || type == 4 || type == 9) {
            map.put("thirdId", thirdId);
        }
        // Type 8 sends the search field, the search value and dbtype as text.
        if (type == 8) {
            map.put("searchfiled", searchfiled);
            map.put("searchvalue", searchvalue);
            map.put("dbtype", dbtype + "");
        }
        // endTime must be set for types 9 and 10, since getTime is called on it; it is converted
        // to seconds like createTime.
        if (type == 10 || type == 9) {
            map.put("endTime", "" + (endTime.getTime() / 1000));
        }

        return map;
    }

    public String getSearchfiled() {
        return searchfiled;
    }

    public String getSearchvalue() {
        return searchvalue;
    }

    public String getThirdId() {
        return thirdId;
    }

    public int getType() {
        return type;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDbtype(int dbtype) {
        this.dbtype = dbtype;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setLibraryType(int libraryType) {
        this.libraryType = libraryType;
    }

    public void setSearchfiled(String searchfiled) {
        this.searchfiled = searchfiled;
    }

    public void setSearchvalue(String searchvalue) {
        this.searchvalue = searchvalue;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
