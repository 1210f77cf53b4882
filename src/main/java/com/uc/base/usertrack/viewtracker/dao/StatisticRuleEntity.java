/*
 * Plain data holder for one statistics rule: a tag, an event id, a page name, four spm segments,
 * arg1 and a map of extra args. args is never null after construction. The full constructor copies
 * the given entries into its own map, so later changes to the caller's map are not seen here; a
 * null or empty map leaves args empty.
 */
package com.uc.base.usertrack.viewtracker.dao;

import java.util.HashMap;
import java.util.Map;

public class StatisticRuleEntity {
    public String arg1;
    public Map<String, String> args;
    public String eventId;
    public String pageName;
    public String spmA;
    public String spmB;
    public String spmC;
    public String spmD;
    public String tag;

    public StatisticRuleEntity() {
        this.args = new HashMap();
    }

    public StatisticRuleEntity(String tag, String eventId, String pageName, String spmA, String spmB, String spmC, String spmD, String arg1, Map<String, String> map) {
        this.args = new HashMap();
        this.tag = tag;
        this.eventId = eventId;
        this.pageName = pageName;
        this.spmA = spmA;
        this.spmB = spmB;
        this.spmC = spmC;
        this.spmD = spmD;
        this.arg1 = arg1;
        if (map != null && !map.isEmpty()) {
            this.args.putAll(map);
        }
    }
}
