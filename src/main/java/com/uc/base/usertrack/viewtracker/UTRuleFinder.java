/*
 * Maps a tag string to its statistics rule; DataProcess treats a null result as no rule.
 */
package com.uc.base.usertrack.viewtracker;

import com.uc.base.usertrack.viewtracker.dao.StatisticRuleEntity;

/**
 * UT 规则查找者
 */

public interface UTRuleFinder {

    StatisticRuleEntity find(String tag);

}
