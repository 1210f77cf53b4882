/*
 * Supplies the rule finder that DataProcess fetches on first use, plus a flag about lifecycle
 * registration.
 */
package com.uc.base.usertrack.viewtracker;

/**
 * 注意构建UT的时候请保证tag的id在全局是唯一的
 */

public interface UTDataProvider {

    UTRuleFinder getUTRuleFinder();

    boolean needRegisterActivityLifecycle();
}
