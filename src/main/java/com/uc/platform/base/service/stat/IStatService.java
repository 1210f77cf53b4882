/*
 * Sends one statistics event: its ids, category and action, an interval flag, and arguments built
 * with StatMapBuilder.
 */
package com.uc.platform.base.service.stat;

import com.uc.platform.base.service.IService;

/** Sends the platform's statistics events. */
public interface IStatService extends IService {
    void statEvent(String featureId, String pageId, String category, String action, boolean interval,
                   StatMapBuilder statMapBuilder);
}
